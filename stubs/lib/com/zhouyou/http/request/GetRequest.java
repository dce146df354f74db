// Replacement for RxEasyHttp's GetRequest: a plain GET (stubs/).
package com.zhouyou.http.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    void setMethod(Request.Builder builder) {
        builder.get();
    }
}
