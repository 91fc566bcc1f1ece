/*
 * Ties the tab_pager layout to typed fields for the tab strip, the pager under it and the ad
 * frame. inflate creates the view tree and defers to bind, which resolves each child by id and
 * throws if any is missing. A returned binding therefore has all three fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import app.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout;

/**
 * Tabs over their pager, with an ad frame.
 */
public final class TabPagerBinding {
    private final LinearLayout rootView;
    public final SlidingTabLayout tabLayout;
    public final ViewPager viewPager;
    public final FrameLayout frameLayout;

    private TabPagerBinding(LinearLayout rootView, SlidingTabLayout tabLayout, ViewPager viewPager, FrameLayout frameLayout) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.frameLayout = frameLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TabPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the tree itself. When attachToParent is true the tree is
        // added to parent afterwards, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.tab_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TabPagerBinding bind(View rootView) {
        int id;
        // Lookups run tabLayout, then viewPager, then frameLayout. The first null breaks out with
        // id still naming that view, and getResourceName turns it into the name shown in the
        // NullPointerException.
        missingId: {
            id = R.id.tabLayout;
            SlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            return new TabPagerBinding((LinearLayout) rootView, tabLayout, viewPager, frameLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
