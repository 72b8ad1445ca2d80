// Small working replacement for PagerBullet (not served): a ViewPager with a row of bullets marking the current page.
package com.robohorse.pagerbullet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PagerBullet extends FrameLayout {

    private static final int BULLET_SIZE_DP = 8;
    private static final int BULLET_MARGIN_DP = 4;

    private final ViewPager viewPager;
    private final LinearLayout bulletLayout;
    private int activeColor = Color.WHITE;
    private int inactiveColor = Color.GRAY;

    public PagerBullet(Context context) {
        this(context, null);
    }

    public PagerBullet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerBullet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bulletLayout = new LinearLayout(context);
        bulletLayout.setOrientation(LinearLayout.HORIZONTAL);
        bulletLayout.setGravity(Gravity.CENTER);
        int padding = dp(BULLET_MARGIN_DP * 2);
        bulletLayout.setPadding(padding, padding, padding, padding);
        addView(bulletLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markBullets(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        invalidateBullets();
    }

    // Rebuilds the bullet row: one bullet per page of the adapter.
    public void invalidateBullets() {
        bulletLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = dp(BULLET_SIZE_DP);
        int margin = dp(BULLET_MARGIN_DP);
        for (int i = 0; i < count; i++) {
            View bullet = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            bullet.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            bulletLayout.addView(bullet, params);
        }
        markBullets(viewPager.getCurrentItem());
    }

    public void setIndicatorTintColorScheme(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        markBullets(viewPager.getCurrentItem());
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    private void markBullets(int current) {
        for (int i = 0; i < bulletLayout.getChildCount(); i++) {
            View bullet = bulletLayout.getChildAt(i);
            ((GradientDrawable) bullet.getBackground()).setColor(i == current ? activeColor : inactiveColor);
            bullet.setSelected(i == current);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
