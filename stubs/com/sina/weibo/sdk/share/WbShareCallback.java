// Stand-in for com.sina.weibo.sdk.share.WbShareCallback (Weibo SDK 4.x, not served at this API): the
// outcome of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
