/*
 * Draws a horizontally scrolling row of tabs for a ViewPager: one label view per page, titled by
 * the adapter's page titles, plus a trailing add view that calls an AddTabListener. setViewPager
 * builds the row and rebuilds it whenever the pager's adapter changes. The layout then listens for
 * page changes, swaps the selected label's background and animates its own scrollX toward the
 * chosen tab. The two background drawables are tinted by setColorNormal and setColorSelected and
 * are read when tabs are built and highlighted, so those setters need to run before setViewPager
 * for the first tabs to get tinted backgrounds.
 */
package com.tormerel.mywallet.ui.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;

public class NSTabCustomLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    public interface AddTabListener {
        void onAddTabClicked();
    }

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Page last reported through onPageSelected; it is -1 after a rebuild, so the first selection
     * highlights without scrolling.
     */
    private int selectedPosition = -1;
    private int normalBackgroundRes = R.drawable.bg_tab_pager_normal;
    private int selectedBackgroundRes = R.drawable.bg_tab_pager_selected;
    private String colorNormal;
    private String colorSelected;
    private AddTabListener tabListener;

    public void setNsTabCustomListener(AddTabListener nsTabCustomListener) {
        tabListener = nsTabCustomListener;
    }

    /**
     * Replaces normalBackground with a drawable tinted through its layer1 shape; tabs already
     * built keep the drawable they were given, while highlightTab uses the new one from then on
     * when it resets a tab.
     */
    public void setColorNormal(String colorNormal) {
        this.colorNormal = colorNormal;

        try {
            normalBackground = ((LayerDrawable) ContextCompat.getDrawable(getContext(), normalBackgroundRes));
            GradientDrawable inner = (GradientDrawable) normalBackground.findDrawableByLayerId(R.id.layer1);
            inner.setColor(Color.parseColor(colorNormal));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected background has two layers to tint, layer1 directly and the shape inside the
     * rotated layer2, and both get the same color.
     */
    public void setColorSelected(String colorSelected) {
        this.colorSelected = colorSelected;

        try {
            selectedBackground = ((LayerDrawable) ContextCompat.getDrawable(getContext(), selectedBackgroundRes));
            GradientDrawable inner = (GradientDrawable) selectedBackground.findDrawableByLayerId(R.id.layer1);
            GradientDrawable outer = (GradientDrawable) ((RotateDrawable) selectedBackground.findDrawableByLayerId(R.id.layer2)).getDrawable();
            inner.setColor(Color.parseColor(colorSelected));
            outer.setColor(Color.parseColor(colorSelected));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LayerDrawable normalBackground;
    LayerDrawable selectedBackground;
    /**
     * Index of the tab child currently showing selectedBackground, or -1 when none does.
     */
    private int activeTab = -1;

    public NSTabCustomLayout(Context context) {
        super(context);
        initLayout();
    }

    public NSTabCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public NSTabCustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public void initLayout() {
        setClipToPadding(false);

        getWidthAndHeightScreen();

        // The scroll view's single child holds every tab view side by side.
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabContainer.setLayoutParams(layoutParams);
        addView(tabContainer);
    }

    /**
     * Tabs are built right away only when the pager already has an adapter; the listener rebuilds
     * them for each later adapter change.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        if (this.viewPager.getAdapter() != null) {
            refreshTabs();
        }

        viewPager.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> refreshTabs());

    }

    private void refreshTabs() {
        try {
            if (viewPager.getAdapter() != null) {
                // Reset before the old views are removed, so highlightTab doesn't touch a stale
                // index and the first onPageSelected after the rebuild doesn't animate.
                selectedPosition = -1;
                activeTab = -1;
                tabContainer.removeAllViews();
                int tabCount = viewPager.getAdapter().getCount();
                for (int i = 0; i < tabCount; i++) {

                    String tabTitle = "";
                    if (viewPager.getAdapter().getPageTitle(i) != null) {
                        tabTitle = viewPager.getAdapter().getPageTitle(i).toString();
                    }
                    tabContainer.addView(createTabView(i, tabTitle));
                }
                // The add view sits after the page tabs at index tabCount, so child indexes 0 to
                // tabCount-1 still match page positions.
                tabContainer.addView(createAddTabView(tabCount));

                tabContainer.setFocusable(false);

                // registered once, however often the tabs are rebuilt
                viewPager.removeOnPageChangeListener(this);
                viewPager.addOnPageChangeListener(this);
                // ViewPager reports no selection when it is already on page 0, so tab 0 is also
                // highlighted directly.
                viewPager.setCurrentItem(0);

                highlightTab(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps without animation to the first page whose title equals the given text; pages with null
     * titles are skipped, and no match leaves the pager where it is.
     */
    public void selectTab(String title) {
        int size = viewPager.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            if (viewPager.getAdapter().getPageTitle(i) != null && viewPager.getAdapter().getPageTitle(i).toString().equals(title)) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    private View createTabView(int position, String title) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_wallet, this, false);
        // The tag carries the page index that the click listener reads back.
        tabView.setTag(position);

        TextView textView = (TextView) tabView.findViewById(R.id.tvLabelDashTab);

        textView.setBackground(normalBackground);
        textView.setText(title);
        textView.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));

        tabView.setOnClickListener(v -> viewPager.setCurrentItem((int) v.getTag(), true));

        return tabView;
    }

    private View createAddTabView(int position) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_tab_wallet, this, false);
        tabView.setTag(position);

        // Clicks go straight to the listener, so setNsTabCustomListener needs to have been called
        // before the user taps this view.
        tabView.setOnClickListener(view -> tabListener.onAddTabClicked());

        return tabView;
    }

    private void getWidthAndHeightScreen() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            int tabCount = viewPager.getAdapter().getCount();

            // The target is the selected tab's width times position-1, and 1.5 times that on the
            // last page: with 200-pixel tabs and 5 pages, position 2 gives 200 and position 4
            // gives 600*1.5=900.
            int currentTabWidth = tabContainer.getChildAt(position).getWidth();
            int toPosition = currentTabWidth * (position - 1);
            if (selectedPosition != -1) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(NSTabCustomLayout.this, "scrollX", ((position == tabCount - 1)) ? (int) (toPosition * 1.5) : toPosition);
                objectAnimator.setDuration(600).start();
            }
            selectedPosition = position;

            highlightTab(selectedPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void highlightTab(int tabPosition) {
        // Does nothing when the tab is already active; otherwise the old tab gets normalBackground
        // back before the new one gets selectedBackground.
        if (tabPosition != activeTab) {
            if (activeTab != -1) {
                View inactiveTab = tabContainer.getChildAt(activeTab);
                if (inactiveTab != null) {
                    TextView textView = (TextView) inactiveTab.findViewById(R.id.tvLabelDashTab);
                    textView.setBackground(normalBackground);
                }
            }

            TextView textView = (TextView) tabContainer.getChildAt(tabPosition).findViewById(R.id.tvLabelDashTab);
            textView.setBackground(selectedBackground);

            activeTab = tabPosition;
        }
    }

}
