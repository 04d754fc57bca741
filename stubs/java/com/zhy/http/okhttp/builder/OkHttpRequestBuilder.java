/*
 * Stand-in for okhttputils' OkHttpRequestBuilder (not served by any registry): what its GET and
 * form POST builders share, the url, parameters and headers of a request. A parameter or header
 * added again replaces its value.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's builder also offers tag(), id() and headers(Map); none of these exist here.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return self();
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** A call for the url with the parameters and headers as they are now. */
    public abstract RequestCall build();
}
