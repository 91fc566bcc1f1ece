/*
 * setViewPager fills the inner TabStrip with one TextView per adapter page and registers a
 * PageListener on the pager. That listener passes the position and offset to TabStrip.onMoved,
 * which redraws the bar between the current and next tab. It also scrolls the row to follow the
 * bar and forwards each callback to the optional listener. setFittingChildren and setTitleColor
 * must come before setViewPager to shape the new tabs; setTitleColor also recolours existing tabs,
 * but a later setFittingChildren needs setViewPager again.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, one per page title, with a bar under the selected tab that
 * follows the pager's scrolling. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** How the tabs show their page: by its title. */
    public enum TabType { TEXT }

    /**
     * The strip is this scroll view's only child, and it holds both the tabs and the bar.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * This flag is read only while setViewPager builds the tabs.
     */
    private boolean fittingChildren;
    /**
     * A value of 0 means no colour was set, so tabs keep the TextView default.
     */
    private int titleColorRes;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width, which weight-based fitting needs to
        // share that width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Tabs share the whole width equally. */
    public void setFittingChildren(boolean fittingChildren) {
        this.fittingChildren = fittingChildren;
    }

    public void setTabType(TabType tabType) {
    }

    /** Colour resource of the tab titles. */
    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
        // The cast holds because setViewPager adds only TextViews to the strip.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    /** Colours of the selected tab's bar, used in turn by position. */
    public void setSelectedIndicatorColors(int... colors) {
        // The array must be non-empty, because TabStrip.onDraw takes position % colors.length.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared first so repeated calls do not stack tabs; passing null leaves the
        // row empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter, because getAdapter() is dereferenced here.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Applies 16 dp of padding on every side; at density 2 that is 32 px.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (titleColorRes != 0) {
                tab.setTextColor(ContextCompat.getColor(getContext(), titleColorRes));
            }
            final int position = i;
            // Each listener captures its own final copy of the index, so a tap selects that tab's
            // page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Fitting tabs get width 0 with weight 1, so they split the width equally; three tabs
            // in 300 px get 100 px each.
            LinearLayout.LayoutParams params = fittingChildren
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        // Places the bar under the pager's current page before any scrolling happens.
        tabStrip.onMoved(pager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset runs from 0 to 1 as the pager moves from position toward position + 1.
            tabStrip.onMoved(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls the row to the tab's left edge plus the same fraction of its width; left
                // 200, width 100 and offset 0.5 give 250.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset to 0 so the bar settles fully under the selected tab.
            tabStrip.onMoved(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The tabs, and the bar drawn under the selected one. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        /**
         * The strip starts with one colour, so every position uses it until
         * setSelectedIndicatorColors is called.
         */
        private int[] colors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // Without this call LinearLayout skips onDraw, and the bar would never be painted.
            setWillNotDraw(false);
        }

        void onMoved(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // With no tabs, or a position beyond them, nothing is drawn.
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                // Interpolates both edges toward the next tab; left 0, next left 100 and offset
                // 0.25 move the left edge to 25.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // Colours cycle by position; with two colours, position 3 uses colors[1].
            paint.setColor(colors[position % colors.length]);
            // The bar is 3 dp tall and sits flush with the strip's bottom edge.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
        }
    }
}
