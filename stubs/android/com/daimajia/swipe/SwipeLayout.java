// Stand-in for AndroidSwipeLayout's SwipeLayout (not served here): a small working replacement; the last child is the surface, the first the bottom view, which a horizontal swipe (or open/close) uncovers and covers again.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only horizontal swipes are handled here, and the first child always serves as the bottom view.
 * The library also offers Top and Bottom edges and can bind a bottom view to each edge.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getTranslationX() == 0) {
            return Status.Close;
        }
        View bottom = getBottomView();
        return bottom != null && Math.abs(surface.getTranslationX()) >= bottom.getWidth() ? Status.Open : Status.Middle;
    }

    /**
     * Jumps straight to the open offset with no animation or listener calls, whereas the library's
     * open slides the surface there. A Top or Bottom edge is handled here like Right.
     */
    public void open(DragEdge edge) {
        dragEdge = edge;
        View bottom = getBottomView();
        if (bottom != null) {
            setOffset(edge == DragEdge.Left ? bottom.getWidth() : -bottom.getWidth());
        }
    }

    /**
     * Likewise snaps shut at once, whereas the library animates the close.
     */
    public void close() {
        setOffset(0);
    }

    /**
     * Moves the surface sideways; in PullOut the bottom view moves with it, in LayDown it stays
     * underneath. It sits against the edge being uncovered.
     */
    private void setOffset(float offset) {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        surface.setTranslationX(offset);
        int width = getWidth();
        float bottomX = dragEdge == DragEdge.Left ? -bottom.getLeft() : width - bottom.getWidth() - bottom.getLeft();
        if (showMode == ShowMode.PullOut) {
            bottomX += dragEdge == DragEdge.Left ? offset - bottom.getWidth() : offset + bottom.getWidth();
        }
        bottom.setTranslationX(bottomX);
        bottom.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            setOffset(surface.getTranslationX());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canDrag(dx)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    private boolean canDrag(float dx) {
        if (startOffset != 0) {
            return true;
        }
        return dx < 0 ? rightSwipeEnabled : leftSwipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
            if (dragging) {
                // The press turns into a swipe: it is no longer a tap.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!dragging) {
            boolean handled = super.onTouchEvent(ev);
            return handled || (swipeEnabled && getBottomView() != null);
        }
        View bottom = getBottomView();
        float offset = startOffset + ev.getX() - downX;
        if (startOffset == 0) {
            dragEdge = offset < 0 ? DragEdge.Right : DragEdge.Left;
        }
        float max = bottom.getWidth();
        offset = dragEdge == DragEdge.Right ? Math.max(-max, Math.min(0, offset)) : Math.min(max, Math.max(0, offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(offset) > max / 2) {
                    open(dragEdge);
                } else {
                    close();
                }
                break;
        }
        return true;
    }
}
