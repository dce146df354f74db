// Replacement for RxEasyHttp's ApiException: a non-2xx reply or a failed connection (stubs/).
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
