// Stand-in for com.jingchen.pulltorefresh.PullToRefreshLayout (circulates as source, not served by any
// registry): holds a list; pulling down while the list is at its top refreshes, pulling up while it is at
// its end loads more. While a refresh or load is running, further requests are ignored until the caller
// ends it with refreshFinish/loadmoreFinish.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final int touchSlop;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (state == IDLE && listener != null) {
            state = REFRESHING;
            listener.onRefresh(this);
        }
    }

    public void refreshFinish(int refreshResult) {
        // The result is ignored here; the library's layout shows it as a success or failure mark
        // before hiding its header.
        if (state == REFRESHING) state = IDLE;
    }

    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) state = IDLE;
    }

    private void loadMore() {
        if (state == IDLE && listener != null) {
            state = LOADING;
            listener.onLoadMore(this);
        }
    }

    /** The pullable child: the first list among the children, else the first child. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) return getChildAt(i);
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Takes over a drag that pulls down at the top or up at the end of the list. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return dy > touchSlop && !content.canScrollVertically(-1) || dy < -touchSlop && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) return false;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                content.setTranslationY(0);
                if (dy > touchSlop) {
                    autoRefresh();
                } else if (dy < -touchSlop) {
                    loadMore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                return true;
        }
        return false;
    }
}
