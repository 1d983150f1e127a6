/*
 * Rewrites outgoing navigation URLs for tracking. addSpmToUrl reads a TrackSPM from the URL's
 * query and makes it current through TrackSPM.switchTo. rewritePreSpm then sets the pre_spm
 * parameter from TrackSPM.previousSpm, which it reads only after switchTo has run. It replaces an
 * existing pre_spm value or appends a new one through appendPreSpm.
 */
package com.welnelin.android.arch.tracker;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlProvider {

    /**
     * 将当前spm应用到跳转链接上
     */
    public static String addSpmToUrl(String url) {
        // Any failure while parsing or rewriting is swallowed, and the URL is returned as last
        // assigned, so at worst the caller gets its input back unchanged.
        try {
            if (TextUtils.isEmpty(url)) return url;
            TrackSPM spm = TrackSPM.fromUri(Uri.parse(url));
            if (spm != null && !spm.isEmpty()) {
                TrackSPM.switchTo(spm);
            }
            url = rewritePreSpm(url);
        } catch (Throwable throwable) {
            // ignore this
        }
        return url;
    }

    private static String rewritePreSpm(String url) {
        TrackSPM preSpm = TrackSPM.previousSpm;

        // The pattern matches the key and its value up to the next "&", so "a?pre_spm=x&b=1"
        // becomes "a?pre_spm=NEW&b=1", and replaceAll rewrites every occurrence.
        String regex = String.format("(%s=)[^&]*", "pre_spm");
        Matcher m = Pattern.compile(regex).matcher(url);
        if (m.find()) {
            // replace
            return url.replaceAll(regex,
                    String.format("%s=%s",
                            "pre_spm",
                            preSpm != null && !preSpm.isEmpty() ? preSpm.toSpmString() : ""));
        } else {
            // append
            return appendPreSpm(url, preSpm);
        }
    }

    private static String appendPreSpm(String url, TrackSPM preSpm) {
        if (url.contains("pre_spm=")) return url;
        StringBuilder builder = new StringBuilder(url);
        // The separator depends on an existing query: "a?b=1" becomes "a?b=1&pre_spm=...", while
        // "a" becomes "a?pre_spm=...".
        if (url.contains("?")) {
            builder.append('&');
            builder.append("pre_spm");
            builder.append('=');
        } else {
            builder.append('?');
            builder.append("pre_spm");
            builder.append('=');
        }
        // A missing or empty previous spm still leaves the key in place with an empty value.
        if (preSpm != null && !preSpm.isEmpty()) {
            builder.append(preSpm.toSpmString());
        }
        return builder.toString();
    }
}
