/*
 * Inflates or binds the caminho_perguntas layout: an androidx Toolbar, a Material TabLayout and a
 * ViewPager under a LinearLayout root. inflate creates the tree and calls bind. bind resolves the
 * three children in order and either returns an immutable instance or throws naming the first one
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import app.R;
import com.google.android.material.tabs.TabLayout;

/**
 * A toolbar over tabs and their pager.
 */
public final class CaminhoPerguntasBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    /**
     * Private; bind is the only caller and passes only views it has checked for null.
     */
    private CaminhoPerguntasBinding(LinearLayout rootView, Toolbar toolbar, TabLayout tabLayout, ViewPager viewPager) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CaminhoPerguntasBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null; otherwise parent is used only for the
     * root's layout params.
     */
    public static CaminhoPerguntasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.caminho_perguntas, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order is toolbar, tabLayout, then viewPager. If the toolbar is missing, the error names it
     * even when the others are missing too. The search covers rootView's descendants but not
     * rootView itself.
     */
    public static CaminhoPerguntasBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new CaminhoPerguntasBinding((LinearLayout) rootView, toolbar, tabLayout, viewPager);
        }
        // id holds the ID from the step that broke out of the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
