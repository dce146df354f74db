// Replacement for RxEasyHttp's PostRequest: a POST with the given body, or an empty form body (stubs/).
package com.zhouyou.http.request;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {
    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    void setMethod(Request.Builder builder) {
        builder.post(body != null ? body : new FormBody.Builder().build());
    }
}
