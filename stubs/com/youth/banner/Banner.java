// Stand-in for com.youth.banner.Banner (Banner 1.4.x, not served by any registry): shows one slide at a
// time, each drawn by the image loader, turns to the next every few seconds while auto play runs, and
// reports taps to the OnBannerListener. Style 1 (circle indicator) shows a dot row for the slides.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final int NOT_INDICATOR = 0;
    private static final int DELAY_TIME = 2000;

    private final List<View> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView indicator;
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = NOT_INDICATOR;
    private int current;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (slides.size() > 1) {
                show((current + 1) % slides.size());
            }
            handler.postDelayed(this, DELAY_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setTextColor(0xFFFFFFFF);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        show(current);
        return this;
    }

    /** Replaces the slides with one per item, drawn by the image loader, and shows the first. */
    @SuppressWarnings("unchecked")
    public void update(List<?> items) {
        for (View slide : slides) {
            removeView(slide);
        }
        slides.clear();
        for (int i = 0; i < items.size(); i++) {
            View slide = imageLoader.createImageView(getContext());
            if (slide instanceof ImageView) {
                ((ImageView) slide).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageLoader.displayImage(getContext(), items.get(i), slide);
            final int position = i;
            slide.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            });
            addView(slide, slides.size(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            slides.add(slide);
        }
        show(0);
    }

    public void startAutoPlay() {
        handler.removeCallbacks(turnTask);
        handler.postDelayed(turnTask, DELAY_TIME);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turnTask);
    }

    private void show(int position) {
        current = position;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            slides.get(i).setVisibility(i == position ? VISIBLE : GONE);
            dots.append(i == position ? '\u25CF' : '\u25CB');
        }
        indicator.setText(dots);
        indicator.setVisibility(bannerStyle != NOT_INDICATOR && slides.size() > 1 ? VISIBLE : GONE);
    }
}
