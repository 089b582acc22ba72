// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** The answer the WeChat stand-in gives to this request. */
    public abstract BaseResp answer(String appId, String packageName);

    /** Simple name of the app's own activity (in its package's wxapi folder) that WeChat hands the answer to. */
    public abstract String entryActivity();
}
