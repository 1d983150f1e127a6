/*
 * Read-only answer filled by Gson. There are no setters, so a key the answer leaves out stays
 * null.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * An upload token for the file store. A stored file's URL is domain + "/" + key.
 */
public class FileUploadToken {
    @SerializedName("token")
    private String token;
    @SerializedName("domain")
    private String domain;

    public String getToken() {
        return token;
    }

    public String getDomain() {
        return domain;
    }
}
