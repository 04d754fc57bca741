/*
 * Stand-in for okhttputils' OkHttpRequestBuilder (not served by any registry): what its GET and
 * form POST builders share, the url, parameters and headers of a request. A parameter or header
 * added again replaces its value.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder {

    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();

    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder addParams(String key, String val);

    public abstract OkHttpRequestBuilder addHeader(String key, String val);

    /** A call for the url with the parameters and headers as they are now. */
    public abstract RequestCall build();
}
