/*
 * Inflates main_bottom_nav and collects typed references to its app bar, coordinator, fragment
 * container, bottom navigation, progress bar and toolbar. inflate builds the tree from the layout
 * resource and passes the root to bind. bind checks each ID in a fixed order and throws a
 * NullPointerException naming the first one not found, so no binding exists with a null view.
 * getRoot and container return the same ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.R;
import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of main_bottom_nav. navView is bound from the
 * navigation_view ID, not an ID named after the field.
 */
public final class MainBottomNavBinding
{
	private final ConstraintLayout root;
	public final AppBarLayout appBar;
	public final ConstraintLayout container;
	public final CoordinatorLayout coordinator;
	public final FragmentContainerView fragmentContainer;
	public final BottomNavigationView navView;
	public final ProgressBar progressBar;
	public final Toolbar toolbar;
	
	private MainBottomNavBinding(final ConstraintLayout root, final AppBarLayout appBar, final ConstraintLayout container, final CoordinatorLayout coordinator, final FragmentContainerView fragmentContainer, final BottomNavigationView navView, final ProgressBar progressBar, final Toolbar toolbar)
	{
		this.root = root;
		this.appBar = appBar;
		this.container = container;
		this.coordinator = coordinator;
		this.fragmentContainer = fragmentContainer;
		this.navView = navView;
		this.progressBar = progressBar;
		this.toolbar = toolbar;
	}
	
	public ConstraintLayout getRoot()
	{
		return this.root;
	}
	
	/**
	 * Inflates with no parent and leaves the root detached, so it gets no parent-derived layout
	 * params and must be attached by the caller.
	 */
	public static MainBottomNavBinding inflate(final LayoutInflater inflater)
	{
		return MainBottomNavBinding.inflate(inflater, null, false);
	}
	
	public static MainBottomNavBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// Inflation never attaches; the parent only provides layout params, and the flag below
		// decides whether addView runs, which requires a non-null parent.
		final var root = inflater.inflate(R.layout.main_bottom_nav, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return MainBottomNavBinding.bind(root);
	}
	
	public static MainBottomNavBinding bind(final View root)
	{
		int id;
		missingId:
		{
			id = R.id.app_bar;
			final var appBar = (AppBarLayout)ViewBindings.findChildViewById(root, id);
			
			if (appBar == null)
			{
				break missingId;
			}
			
			// container is the root itself, cast rather than looked up. A root that is not a
			// ConstraintLayout throws ClassCastException.
			final var container = (ConstraintLayout)root;
			id = R.id.coordinator;
			final var coordinator = (CoordinatorLayout)ViewBindings.findChildViewById(root, id);
			
			if (coordinator == null)
			{
				break missingId;
			}
			
			// fragmentContainer is filled from fragment_container_view.
			id = R.id.fragment_container_view;
			final var fragmentContainer = (FragmentContainerView)ViewBindings.findChildViewById(root, id);
			
			if (fragmentContainer == null)
			{
				break missingId;
			}
			
			id = R.id.navigation_view;
			final var navView = (BottomNavigationView)ViewBindings.findChildViewById(root, id);
			
			if (navView == null)
			{
				break missingId;
			}
			
			id = R.id.progress_bar;
			final var progressBar = (ProgressBar)ViewBindings.findChildViewById(root, id);
			
			if (progressBar == null)
			{
				break missingId;
			}
			
			id = R.id.toolbar;
			final var toolbar = (Toolbar)ViewBindings.findChildViewById(root, id);
			
			if (toolbar == null)
			{
				break missingId;
			}
			
			// The root is cast a second time for the private root field; it is the same object as
			// container.
			return new MainBottomNavBinding((ConstraintLayout)root, appBar, container, coordinator, fragmentContainer, navView, progressBar, toolbar);
		}
		
		// Example: if app_bar, coordinator and fragment_container_view are found but
		// navigation_view is not, id holds R.id.navigation_view and the message gives its full
		// resource name.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
