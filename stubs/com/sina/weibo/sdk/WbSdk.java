// Stand-in for com.sina.weibo.sdk.WbSdk (Weibo SDK 4.x, not served at this API): records the app's
// AuthInfo. The Weibo service itself is not rebuilt.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
