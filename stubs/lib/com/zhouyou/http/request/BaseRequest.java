// Replacement for RxEasyHttp's BaseRequest: sends one request through okhttp3 and reports on the main thread (stubs/).
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;

    BaseRequest(String url) {
        this.url = url;
    }

    abstract void setMethod(Request.Builder builder);

    /** onStart now; onSuccess(body) for a 2xx reply, else onError; then onCompleted, on the main thread. */
    public void execute(final CallBack<String> callBack) {
        callBack.onStart();
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : EasyHttp.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        setMethod(builder);
        final Handler main = new Handler(Looper.getMainLooper());
        EasyHttp.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(main, callBack, body, null);
                    } else {
                        deliver(main, callBack, null, new ApiException("HTTP " + response.code() + " " + response.message(), null));
                    }
                } catch (IOException e) {
                    deliver(main, callBack, null, new ApiException(e.toString(), e));
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callBack, null, new ApiException(e.toString(), e));
            }
        });
    }

    private static void deliver(Handler main, final CallBack<String> callBack, final String body, final ApiException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onError(error);
                }
                // onCompleted runs after onError too, unlike RxEasyHttp, where onCompleted comes
                // from RxJava's onComplete and so follows only a successful reply.
                callBack.onCompleted();
            }
        });
    }
}
