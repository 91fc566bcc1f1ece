/*
 * Binds the drawer_main layout to typed references for its app bar, fragment container, navigation
 * view, progress bar and toolbar, with a DrawerLayout as root. inflate builds the tree from the
 * layout resource and hands the root to bind. bind checks five child IDs in order and throws a
 * NullPointerException naming the first missing one, so a binding always has all views set. The
 * drawerLayout field and getRoot return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class DrawerMainBinding
{
	private final DrawerLayout root;
	public final AppBarLayout appBar;
	public final DrawerLayout drawerLayout;
	public final FragmentContainerView fragmentContainer;
	public final NavigationView navigationView;
	public final ProgressBar progressBar;
	public final Toolbar toolbar;
	
	private DrawerMainBinding(final DrawerLayout root, final AppBarLayout appBar, final DrawerLayout drawerLayout, final FragmentContainerView fragmentContainer, final NavigationView navigationView, final ProgressBar progressBar, final Toolbar toolbar)
	{
		this.root = root;
		this.appBar = appBar;
		this.drawerLayout = drawerLayout;
		this.fragmentContainer = fragmentContainer;
		this.navigationView = navigationView;
		this.progressBar = progressBar;
		this.toolbar = toolbar;
	}
	
	public DrawerLayout getRoot()
	{
		return this.root;
	}
	
	/**
	 * Inflates without a parent and without attaching; the caller must place the returned root
	 * itself.
	 */
	public static DrawerMainBinding inflate(final LayoutInflater inflater)
	{
		return DrawerMainBinding.inflate(inflater, null, false);
	}
	
	public static DrawerMainBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// attach is false at inflation so that attaching depends only on attachToParent; the
		// parent still supplies layout params, and a null parent with a true flag fails in
		// addView.
		final var root = inflater.inflate(R.layout.drawer_main, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return DrawerMainBinding.bind(root);
	}
	
	public static DrawerMainBinding bind(final View root)
	{
		// id records the ID currently being looked up so that the error after the block can name
		// it.
		int id;
		missingId:
		{
			id = R.id.app_bar;
			final var appBar = (AppBarLayout)ViewBindings.findChildViewById(root, id);
			
			if (appBar == null)
			{
				break missingId;
			}
			
			// drawerLayout is the root cast in place. A root of any other type throws
			// ClassCastException once app_bar is found, before the remaining lookups.
			final var drawerLayout = (DrawerLayout)root;
			id = R.id.fragment_container;
			final var fragmentContainer = (FragmentContainerView)ViewBindings.findChildViewById(root, id);
			
			if (fragmentContainer == null)
			{
				break missingId;
			}
			
			id = R.id.navigation_view;
			final var navigationView = (NavigationView)ViewBindings.findChildViewById(root, id);
			
			if (navigationView == null)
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
			
			// The first argument casts the same root again, so root and drawerLayout are one
			// object.
			return new DrawerMainBinding((DrawerLayout)root, appBar, drawerLayout, fragmentContainer, navigationView, progressBar, toolbar);
		}
		
		// Example: if app_bar and fragment_container are found but navigation_view is not, id
		// holds R.id.navigation_view when the exception is built.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
