// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK 4.x, not served at this API): Weibo's
// app and web sign-in are a service not rebuilt here, so authorize always reports a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("unavailable", "Weibo sign-in is not available"));
    }

    /** No sign-in screen is ever started, so there is no result to deliver. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
