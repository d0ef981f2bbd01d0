// Stand-in for com.sina.weibo.sdk.api.TextObject (Weibo SDK 4.x, not served at this API): the text part
// of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
