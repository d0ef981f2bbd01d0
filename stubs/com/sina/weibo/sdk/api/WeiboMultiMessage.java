// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK 4.x, not served at this API): the
// parts of one Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
