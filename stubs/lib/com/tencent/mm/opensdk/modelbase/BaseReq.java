// Stand-in for the WeChat OpenSDK's BaseReq: a request sent to WeChat (stubs/).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
