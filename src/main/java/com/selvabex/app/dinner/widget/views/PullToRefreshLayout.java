/*
 * One offset, pullDownY plus pullUpY, is built from finger travel in dispatchTouchEvent and
 * applied in onLayout, where it moves the content, the head above it and the footer below it
 * together. A state field gates everything: only INIT lets a gesture move things, release() moves
 * to REFRESHING or LOADING and calls the listener, and the finish calls lead through DONE back to
 * INIT. The content must be the layout's first child, because onFinishInflate takes child 0 before
 * adding the head and the footer.
 */
package com.selvabex.app.dinner.widget.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pull to refresh and pull up to load more, around one Pullable content child. Pulling down past
 * the head's height and letting go refreshes; pulling up past the footer's height at the end
 * loads more; each only as the content's Pullable allows. The listener ends them with
 * refreshFinish / loadmoreFinish (SUCCEED or FAIL), which show the outcome for a moment.
 */
public class PullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;
    /** Finger travel per pixel of pull. */
    private static final float RESISTANCE = 2f;
    private static final long RESULT_SHOW_MS = 800;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private final TextView head;
    private final TextView footer;
    private View content;
    private int state = INIT;
    /**
     * pullDownY is never below zero and pullUpY never above it, and at most one of them is
     * nonzero: a pull down can start only while pullUpY is zero, and a pull up is reached only
     * when pullDownY is zero.
     */
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private final Handler handler = new Handler();

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        head = new TextView(context);
        head.setGravity(Gravity.CENTER);
        head.setPadding(0, pad, 0, pad);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pad, 0, pad);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(head);
        addView(footer);
    }

    private Pullable pullable() {
        return content instanceof Pullable ? (Pullable) content : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the travel means a 60px drag moves the content 30px.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                Pullable p = pullable();
                if (state == INIT && p != null) {
                    // Once started, a pull down follows the finger both ways until Math.max stops
                    // it at zero, so dragging back up cannot turn it into a pull up within the
                    // same move.
                    if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && p.canPullDown())) {
                        pullDownY = Math.max(0, pullDownY + dy);
                        // The hint uses the same threshold as release(): with a 60px head, a 40px
                        // pull shows the pull hint and a pull of 60px or more shows the release
                        // hint.
                        head.setText(pullDownY >= head.getHeight() ? "释放立即刷新" : "下拉刷新");
                    } else if (pullUpY < 0 || (dy < 0 && p.canPullUp())) {
                        pullUpY = Math.min(0, pullUpY + dy);
                        footer.setText(-pullUpY >= footer.getHeight() ? "释放立即加载" : "上拉加载更多");
                    }
                    if (pullDownY > 0 || pullUpY < 0) {
                        requestLayout();
                        // The content must not scroll or take a click while it is being pulled.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == INIT) {
                    release();
                }
                break;
        }
        // The children always get the event, cancelled while a pull is moving them, and returning
        // true keeps this layout receiving the rest of the gesture whatever the children answer.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void release() {
        // Past the threshold, the offset is pinned to exactly one head height, so the head stays
        // fully in view while the listener works; any shorter pull springs back to zero.
        if (pullDownY > 0 && pullDownY >= head.getHeight()) {
            state = REFRESHING;
            pullDownY = head.getHeight();
            head.setText("正在刷新...");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (pullUpY < 0 && -pullUpY >= footer.getHeight()) {
            state = LOADING;
            pullUpY = -footer.getHeight();
            footer.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            pullDownY = 0;
            pullUpY = 0;
        }
        requestLayout();
    }

    public void refreshFinish(int refreshResult) {
        head.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        hideLater();
    }

    public void loadmoreFinish(int refreshResult) {
        footer.setText(refreshResult == SUCCEED ? "加载成功" : "没有更多了");
        hideLater();
    }

    /**
     * Until the delayed task runs, the state is DONE, so no new pull can start while the result
     * text shows; after RESULT_SHOW_MS the offset returns to zero.
     */
    private void hideLater() {
        state = DONE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                pullDownY = 0;
                pullUpY = 0;
                requestLayout();
            }
        }, RESULT_SHOW_MS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // With pullDownY at 80, the content is laid out 80px down and the head fills the 80px
        // above it; with pullUpY at -80, the content rises 80px and the footer follows its bottom
        // edge.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        content.layout(0, offset, width, offset + content.getMeasuredHeight());
        head.layout(0, offset - head.getMeasuredHeight(), width, offset);
        footer.layout(0, offset + content.getMeasuredHeight(), width,
                offset + content.getMeasuredHeight() + footer.getMeasuredHeight());
    }
}
