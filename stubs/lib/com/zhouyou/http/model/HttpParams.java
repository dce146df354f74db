// Replacement for RxEasyHttp's HttpParams: the app only constructs it (stubs/).
package com.zhouyou.http.model;

public class HttpParams {
}
