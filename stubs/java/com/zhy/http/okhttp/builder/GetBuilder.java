/*
 * Stand-in for okhttputils' GetBuilder (not served by any registry): collects the url, query
 * parameters and headers of a GET. A parameter or header added again replaces its value.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    /** A call for the url with the parameters and headers as they are now. */
    public RequestCall build() {
        // Id is always 0; the library takes it from id().
        return new RequestCall(url, new LinkedHashMap<String, String>(params),
                new LinkedHashMap<String, String>(headers), 0);
    }
}
