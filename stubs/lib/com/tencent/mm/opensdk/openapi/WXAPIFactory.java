// Stand-in for the WeChat OpenSDK's WXAPIFactory, and the stand-in WeChat app behind it: a sign-in
// is answered with a code made on the device, at <package>.wxapi.WXEntryActivity; every payment is
// answered unpaid (ERR_COMM), at <package>.wxapi.WXPayEntryActivity (stubs/).
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    /**
     * appId and checkSignature are ignored here, while the library binds the API to that app id.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the library reports whether WeChat is really installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Rather than handing the request to the WeChat app, this starts the app's own
                // wxapi activity at once, with a made-up answer in its extras.
                Intent intent = new Intent();
                String activity;
                if (req instanceof SendAuth.Req) {
                    activity = ".wxapi.WXEntryActivity";
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    intent.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    activity = ".wxapi.WXPayEntryActivity";
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                } else {
                    return false;
                }
                intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + activity));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                BaseResp resp;
                int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    resp = new PayResp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
