/*
 * Holds typed references to the views of collapsing_header, a CoordinatorLayout root with an app
 * bar, a collapsing toolbar, a photo container, an image, a list, a title, a button and a toolbar.
 * inflate creates the tree from the layout resource and passes its root to bind. bind looks up
 * eight children in a fixed order and throws a NullPointerException naming the first ID it cannot
 * find, so a returned binding has no null views. The coordinator field aliases the root. Several
 * fields take IDs whose names differ from the field names, so a field's name does not tell which
 * ID fills it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class CollapsingHeaderBinding
{
	private final CoordinatorLayout root;
	public final AppBarLayout appBar;
	public final CollapsingToolbarLayout collapsingToolbar;
	public final CoordinatorLayout coordinator;
	public final RelativeLayout container;
	public final ImageView image;
	public final RecyclerView recyclerView;
	public final TextView title;
	public final Button saveButton;
	public final Toolbar toolbar;
	
	private CollapsingHeaderBinding(final CoordinatorLayout root, final AppBarLayout appBar, final CollapsingToolbarLayout collapsingToolbar, final CoordinatorLayout coordinator, final RelativeLayout container, final ImageView image, final RecyclerView recyclerView, final TextView title, final Button saveButton, final Toolbar toolbar)
	{
		this.root = root;
		this.appBar = appBar;
		this.collapsingToolbar = collapsingToolbar;
		this.coordinator = coordinator;
		this.container = container;
		this.image = image;
		this.recyclerView = recyclerView;
		this.title = title;
		this.saveButton = saveButton;
		this.toolbar = toolbar;
	}
	
	public CoordinatorLayout getRoot()
	{
		return this.root;
	}
	
	/**
	 * Inflates detached and without a parent, so the root gets no parent-derived layout params and
	 * the caller must attach it.
	 */
	public static CollapsingHeaderBinding inflate(final LayoutInflater inflater)
	{
		return CollapsingHeaderBinding.inflate(inflater, null, false);
	}
	
	public static CollapsingHeaderBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// attach is false here even when attachToParent is true; the parent only supplies layout
		// params, and addView below does the attaching, which fails if parent is null.
		final var root = inflater.inflate(R.layout.collapsing_header, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return CollapsingHeaderBinding.bind(root);
	}
	
	public static CollapsingHeaderBinding bind(final View root)
	{
		// Each step writes its ID into id before the lookup, so the ID in id on exit from the
		// block is always the one that failed.
		int id;
		missingId:
		{
			id = R.id.app_bar;
			final var appBar = (AppBarLayout)ViewBindings.findChildViewById(root, id);
			
			if (appBar == null)
			{
				break missingId;
			}
			
			id = R.id.collapsing_toolbar;
			final var collapsingToolbar = (CollapsingToolbarLayout)ViewBindings.findChildViewById(root, id);
			
			if (collapsingToolbar == null)
			{
				break missingId;
			}
			
			// The root is cast, not looked up. Because the cast sits after the collapsing_toolbar
			// check, a root that is not a CoordinatorLayout throws ClassCastException before
			// photo_container and later IDs are checked.
			final var coordinator = (CoordinatorLayout)root;
			// container comes from photo_container, and image, just below, from profile_image.
			id = R.id.photo_container;
			final var container = (RelativeLayout)ViewBindings.findChildViewById(root, id);
			
			if (container == null)
			{
				break missingId;
			}
			
			id = R.id.profile_image;
			final var image = (ImageView)ViewBindings.findChildViewById(root, id);
			
			if (image == null)
			{
				break missingId;
			}
			
			id = R.id.recycler_view;
			final var recyclerView = (RecyclerView)ViewBindings.findChildViewById(root, id);
			
			if (recyclerView == null)
			{
				break missingId;
			}
			
			id = R.id.title;
			final var title = (TextView)ViewBindings.findChildViewById(root, id);
			
			if (title == null)
			{
				break missingId;
			}
			
			// saveButton is filled from the ID named button.
			id = R.id.button;
			final var saveButton = (Button)ViewBindings.findChildViewById(root, id);
			
			if (saveButton == null)
			{
				break missingId;
			}
			
			id = R.id.toolbar;
			final var toolbar = (Toolbar)ViewBindings.findChildViewById(root, id);
			
			if (toolbar == null)
			{
				break missingId;
			}
			
			return new CollapsingHeaderBinding((CoordinatorLayout)root, appBar, collapsingToolbar, coordinator, container, image, recyclerView, title, saveButton, toolbar);
		}
		
		// Example: if every lookup succeeds up to title and then button is missing, id is
		// R.id.button and the message names that ID, not saveButton.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
