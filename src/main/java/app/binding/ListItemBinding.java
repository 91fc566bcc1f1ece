/*
 * Holds typed references to the list_item views: a LinearLayout root, an image and a text label.
 * The three-argument inflate builds the tree and passes the root to bind. bind looks up the two
 * children and throws a NullPointerException naming the first missing ID. The content field and
 * getRoot return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding
{
	private final LinearLayout root;
	public final ImageView capaImage;
	public final LinearLayout content;
	public final TextView tituloLabel;
	
	private ListItemBinding(final LinearLayout root, final ImageView capaImage, final LinearLayout content, final TextView tituloLabel)
	{
		this.root = root;
		this.capaImage = capaImage;
		this.content = content;
		this.tituloLabel = tituloLabel;
	}
	
	public LinearLayout getRoot()
	{
		return this.root;
	}
	
	public static ListItemBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// The parent supplies layout params only; the flag controls attaching, and a true flag
		// needs a non-null parent.
		final var root = inflater.inflate(R.layout.list_item, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return ListItemBinding.bind(root);
	}
	
	public static ListItemBinding bind(final View root)
	{
		int id;
		missingId:
		{
			// The capaImage field is bound from the leading_image ID.
			id = R.id.leading_image;
			final var capaImage = (ImageView)ViewBindings.findChildViewById(root, id);
			
			if (capaImage == null)
			{
				break missingId;
			}
			
			// content is the root cast. A root that is not a LinearLayout throws
			// ClassCastException after the image lookup. tituloLabel is then filled from the label
			// ID.
			final var content = (LinearLayout)root;
			id = R.id.label;
			final var tituloLabel = (TextView)ViewBindings.findChildViewById(root, id);
			
			if (tituloLabel == null)
			{
				break missingId;
			}
			
			return new ListItemBinding((LinearLayout)root, capaImage, content, tituloLabel);
		}
		
		// Example: if leading_image is found but label is not, id is R.id.label, and the exception
		// message carries its full resource name.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
