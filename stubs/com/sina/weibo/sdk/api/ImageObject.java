// Stand-in for com.sina.weibo.sdk.api.ImageObject (Weibo SDK 4.x, not served at this API): the image
// part of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
