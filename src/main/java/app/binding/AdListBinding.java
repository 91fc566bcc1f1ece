/*
 * Wraps the ad_list layout in an object that holds typed references to its views, so callers reach
 * them without repeated lookups. inflate builds the view tree from the layout resource and passes
 * its root to bind. bind finds six children by ID, casts each one, and throws a
 * NullPointerException naming the first ID it cannot find, so a returned binding never holds a
 * null view. getRoot hands back the ConstraintLayout that the caller installs or attaches.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class AdListBinding
{
	private final ConstraintLayout root;
	public final AdView adView;
	public final Button button;
	public final CardView card;
	public final FrameLayout frame;
	public final ProgressBar progressBar;
	public final RecyclerView recyclerView;
	
	private AdListBinding(final ConstraintLayout root, final AdView adView, final Button button, final CardView card, final FrameLayout frame, final ProgressBar progressBar, final RecyclerView recyclerView)
	{
		this.root = root;
		this.adView = adView;
		this.button = button;
		this.card = card;
		this.frame = frame;
		this.progressBar = progressBar;
		this.recyclerView = recyclerView;
	}
	
	public ConstraintLayout getRoot()
	{
		return this.root;
	}
	
	/**
	 * Inflates with no parent and no attaching, so the root gets no layout params from a parent;
	 * the caller must add it to the hierarchy itself.
	 */
	public static AdListBinding inflate(final LayoutInflater inflater)
	{
		return AdListBinding.inflate(inflater, null, false);
	}
	
	public static AdListBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// The parent goes to the inflater with attach set to false, so the root's layout params
		// can still come from the parent's type; attaching is then done by hand. With
		// attachToParent true, parent must not be null or addView fails.
		final var root = inflater.inflate(R.layout.ad_list, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return AdListBinding.bind(root);
	}
	
	public static AdListBinding bind(final View root)
	{
		// id is set before each lookup so that, when break leaves the labeled block, it still
		// holds the ID that was not found.
		int id;
		missingId:
		{
			id = R.id.ad_view;
			final var adView = (AdView)ViewBindings.findChildViewById(root, id);
			
			if (adView == null)
			{
				break missingId;
			}
			
			id = R.id.action_button;
			final var button = (Button)ViewBindings.findChildViewById(root, id);
			
			if (button == null)
			{
				break missingId;
			}
			
			id = R.id.card;
			final var card = (CardView)ViewBindings.findChildViewById(root, id);
			
			if (card == null)
			{
				break missingId;
			}
			
			id = R.id.frame_layout;
			final var frame = (FrameLayout)ViewBindings.findChildViewById(root, id);
			
			if (frame == null)
			{
				break missingId;
			}
			
			id = R.id.progress;
			final var progressBar = (ProgressBar)ViewBindings.findChildViewById(root, id);
			
			if (progressBar == null)
			{
				break missingId;
			}
			
			id = R.id.recycler_view;
			final var recyclerView = (RecyclerView)ViewBindings.findChildViewById(root, id);
			
			if (recyclerView == null)
			{
				break missingId;
			}
			
			// The root is cast last, so a root that is not a ConstraintLayout throws
			// ClassCastException only after all six children were found.
			return new AdListBinding((ConstraintLayout)root, adView, button, card, frame, progressBar, recyclerView);
		}
		
		// Example: if ad_view and action_button are found but card is not, id still holds
		// R.id.card and the message carries its full resource name.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
