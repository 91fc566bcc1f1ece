/*
 * Binds the recycler_view container layout to typed references for a FrameLayout and a
 * RecyclerView under a ConstraintLayout root. inflate builds the tree from the layout resource and
 * passes it to bind. bind looks up both children and throws a NullPointerException naming the
 * first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class RecyclerContainerBinding
{
	private final ConstraintLayout root;
	public final FrameLayout frame;
	public final RecyclerView recyclerView;
	
	private RecyclerContainerBinding(final ConstraintLayout root, final FrameLayout frame, final RecyclerView recyclerView)
	{
		this.root = root;
		this.frame = frame;
		this.recyclerView = recyclerView;
	}
	
	public ConstraintLayout getRoot()
	{
		return this.root;
	}
	
	/**
	 * Inflates without a parent and without attaching, so the caller must add the root to a
	 * hierarchy.
	 */
	public static RecyclerContainerBinding inflate(final LayoutInflater inflater)
	{
		return RecyclerContainerBinding.inflate(inflater, null, false);
	}
	
	public static RecyclerContainerBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// The parent only supplies layout params here; attaching depends on the flag, and a true
		// flag requires a non-null parent.
		final var root = inflater.inflate(R.layout.recycler_container, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return RecyclerContainerBinding.bind(root);
	}
	
	public static RecyclerContainerBinding bind(final View root)
	{
		int id;
		missingId:
		{
			id = R.id.frame;
			final var frame = (FrameLayout)ViewBindings.findChildViewById(root, id);
			
			if (frame == null)
			{
				break missingId;
			}
			
			id = R.id.recycler_view;
			final var recyclerView = (RecyclerView)ViewBindings.findChildViewById(root, id);
			
			if (recyclerView == null)
			{
				break missingId;
			}
			
			// The root is cast after both lookups succeed; a root of another type throws
			// ClassCastException.
			return new RecyclerContainerBinding((ConstraintLayout)root, frame, recyclerView);
		}
		
		// Example: if frame exists but recycler_view does not, id is R.id.recycler_view and the
		// exception names it.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
