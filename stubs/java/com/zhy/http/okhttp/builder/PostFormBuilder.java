/*
 * Stand-in for okhttputils' PostFormBuilder (not served by any registry): collects the url, form
 * parameters and headers of a POST; the parameters go in the body
 * (application/x-www-form-urlencoded), not in the url.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    /**
     * No addFile here; the library sends files as multipart.
     */
    public RequestCall build() {
        return new RequestCall(url, new LinkedHashMap<String, String>(params),
                new LinkedHashMap<String, String>(headers), 0, true);
    }
}
