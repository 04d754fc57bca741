/*
 * Stand-in for okhttputils' PostFormBuilder (not served by any registry): collects the url, form
 * parameters and headers of a POST; the parameters go in the body
 * (application/x-www-form-urlencoded), not in the url.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;

public class PostFormBuilder extends OkHttpRequestBuilder {

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public PostFormBuilder addHeader(String key, String val) {
        headers.put(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, new LinkedHashMap<String, String>(params),
                new LinkedHashMap<String, String>(headers), 0, true);
    }
}
