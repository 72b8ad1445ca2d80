/*
 * Reads the page count and current page from a ViewPager in setViewPager, then follows
 * onPageSelected to move the highlight. onMeasure sizes the view to fit the row of dots exactly,
 * and onDraw centres that row. Each dot is filled, then outlined when its stroke width is
 * positive. Colours and stroke widths are set together through configureIndicatorColor, while the
 * radius and spacing are fixed at 4dp and 8dp.
 */
package com.tormerel.mywallet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tormerel.mywallet.helper.DensityUtils;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot drawn in the selected
 * colours.
 */
public class NSCircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Stays 0 until a pager with an adapter is set; with 0, no dots are drawn.
     */
    private int pageCount = 0;
    private int currentPage = 0;

    private int backgroundColor = Color.TRANSPARENT;
    private int selectedStrokeColor = Color.WHITE;
    private int normalStrokeColor = Color.WHITE;
    /**
     * Stroke widths are in pixels; 0 or less means no outline.
     */
    private int selectedStrokeWidth = 0;
    private int normalStrokeWidth = 0;
    private int selectedColor = Color.DKGRAY;
    private int normalColor = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    public NSCircleIndicator(Context context) {
        this(context, null);
    }

    public NSCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtils.dpToPx(4f, context);
        spacing = DensityUtils.dpToPx(8f, context);
    }

    public void configureIndicatorColor(int backgroundColor, int selectedStrokeColor, int normalStrokeColor,
                                        int selectedStrokeWidth, int normalStrokeWidth,
                                        int selectedColor, int normalColor) {
        this.backgroundColor = backgroundColor;
        this.selectedStrokeColor = selectedStrokeColor;
        this.normalStrokeColor = normalStrokeColor;
        this.selectedStrokeWidth = selectedStrokeWidth;
        this.normalStrokeWidth = normalStrokeWidth;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    /**
     * Reads the page count and current page from the pager now and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Takes the listener off any previous pager so that two pagers cannot both move the
        // highlight.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter counts as zero pages. The count is read only here, so a later
        // change in the adapter's size needs another call.
        pageCount = adapter == null ? 0 : adapter.getCount();
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        // requestLayout is needed because the measured width depends on pageCount.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is every dot's diameter plus the gaps between them. For example, 3 pages give
        // 3*8dp + 2*8dp = 40dp plus padding. Math.max keeps 0 pages from producing a negative gap.
        int width = (int) (pageCount * radius * 2 + Math.max(0, pageCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        // Height is one diameter plus one spacing, 16dp before padding, whatever the page count.
        int height = (int) (radius * 2 + spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted only when it is not transparent and there is at least one
        // page.
        if (backgroundColor != Color.TRANSPARENT && pageCount > 0) {
            canvas.drawColor(backgroundColor);
        }
        float rowWidth = pageCount * radius * 2 + Math.max(0, pageCount - 1) * spacing;
        // Starts at the first dot's centre: half the width left over on both sides plus one
        // radius.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            boolean selected = i == currentPage;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            int strokeWidth = selected ? selectedStrokeWidth : normalStrokeWidth;
            if (strokeWidth > 0) {
                // The outline uses the same radius as the fill, and a stroke is centred on the
                // circle's edge.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(selected ? selectedStrokeColor : normalStrokeColor);
                canvas.drawCircle(x, y, radius, paint);
            }
            // Moves one diameter plus one gap to the next dot's centre.
            x += radius * 2 + spacing;
        }
    }
}
