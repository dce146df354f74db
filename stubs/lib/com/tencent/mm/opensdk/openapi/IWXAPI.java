// Stand-in for the WeChat OpenSDK's IWXAPI. The extras below carry an answer to the app's
// wxapi activities; a test may build such an intent itself (stubs/).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** int: ConstantsAPI.COMMAND_SENDAUTH or COMMAND_PAY_BY_WX. */
    String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    /** int: a BaseResp.ErrCode value. */
    String EXTRA_ERR_CODE = "wxapi_err_code";
    /** String: the sign-in authorisation code. */
    String EXTRA_AUTH_CODE = "wxapi_auth_code";
    /** String: the state the sign-in request carried. */
    String EXTRA_STATE = "wxapi_state";

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
