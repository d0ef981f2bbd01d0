// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served by any registry): a frame
// with a menu behind the content; showing the menu slides the content aside (leaving the behind offset
// of it in view, with the shadow drawn at its edge) and a tap on that part slides it back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final FrameLayout behind;
    private final FrameLayout content;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        content = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(int layoutResId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutResId, content, false));
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehindPadding();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateBehindPadding();
    }

    /** How far the menu is faded when it starts to open (0 none, 1 fully). */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The menu opens only through this call; unlike the library's SlidingMenu, a swipe on the
     * content does not drag it open.
     */
    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        behind.setAlpha(1 - fadeDegree);
        behind.animate().alpha(1);
        int distance = getWidth() - behindOffset;
        content.animate().translationX(mode == LEFT ? distance : -distance).setUpdateListener(a -> invalidate());
    }

    /** There is one menu, so the secondary menu is that menu. */
    public void showSecondaryMenu() {
        showMenu();
    }

    public void showContent() {
        menuShowing = false;
        content.animate().translationX(0).setUpdateListener(a -> invalidate())
                .withEndAction(() -> behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE));
    }

    private void updateBehindPadding() {
        behind.setPadding(mode == RIGHT ? behindOffset : 0, 0, mode == LEFT ? behindOffset : 0, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && content.getTranslationX() != 0) {
            int edge = (int) (content.getLeft() + content.getTranslationX());
            if (mode == LEFT) {
                shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            } else {
                shadow.setBounds(edge + content.getWidth(), 0, edge + content.getWidth() + shadowWidth, getHeight());
            }
            shadow.draw(canvas);
        }
    }

    /** While the menu shows, a touch on the content that is still in view closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && isOnContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(event)) {
            showContent();
        }
        return menuShowing;
    }

    private boolean isOnContent(MotionEvent event) {
        float left = content.getLeft() + content.getTranslationX();
        return event.getX() >= left && event.getX() < left + content.getWidth();
    }
}
