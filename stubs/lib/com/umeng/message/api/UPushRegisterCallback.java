// Stand-in for Umeng push's UPushRegisterCallback: the answer to PushAgent.register (stubs/).
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
