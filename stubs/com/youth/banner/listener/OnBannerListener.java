// Stand-in for com.youth.banner.listener.OnBannerListener (Banner 1.4.x, not served by any registry):
// told the position of the slide the user tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
