package com.welnelin.android.arch.http;

import java.util.HashMap;

/**
 * Supplies the headers and the common parameters that CommonInterceptor adds to every request.
 */
public interface HeaderProvider {

    /**
     * @param url the full request URL, query included
     */
    HashMap<String, String> getHeaders(String url);

    /**
     * @param url the full request URL, query included
     */
    HashMap<String, String> getParams(String url);
}
