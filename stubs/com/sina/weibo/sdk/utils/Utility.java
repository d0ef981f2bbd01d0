// Stand-in for com.sina.weibo.sdk.utils.Utility (Weibo SDK 4.x, not served at this API).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
