/*
 * Binds the card_form layout, whose root must be a CardView, to typed references for its images,
 * texts, button, input field and layout, and inner content. inflate builds the tree from the
 * layout resource and passes its root to bind. bind checks eight child IDs in a fixed order and
 * throws a NullPointerException naming the first one not found, so every returned binding has all
 * views set. The card field and getRoot both return the root, since bind casts it instead of
 * looking it up. Callers must use the three-argument inflate, the only one here.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class CardFormBinding
{
	private final CardView root;
	public final ImageView leadingImage;
	public final CardView card;
	public final ImageView trailingImage;
	public final TextView titleText;
	public final TextView subtitleText;
	public final Button submitButton;
	public final TextInputEditText inputField;
	public final TextInputLayout inputLayout;
	public final ConstraintLayout content;
	
	private CardFormBinding(final CardView root, final ImageView leadingImage, final CardView card, final ImageView trailingImage, final TextView titleText, final TextView subtitleText, final Button submitButton, final TextInputEditText inputField, final TextInputLayout inputLayout, final ConstraintLayout content)
	{
		this.root = root;
		this.leadingImage = leadingImage;
		this.card = card;
		this.trailingImage = trailingImage;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.submitButton = submitButton;
		this.inputField = inputField;
		this.inputLayout = inputLayout;
		this.content = content;
	}
	
	public CardView getRoot()
	{
		return this.root;
	}
	
	public static CardFormBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// The parent is given to the inflater only for layout params; attach stays false there,
		// and attaching happens below when the flag is true, which then needs a non-null parent.
		final var root = inflater.inflate(R.layout.card_form, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return CardFormBinding.bind(root);
	}
	
	public static CardFormBinding bind(final View root)
	{
		// id always holds the ID of the lookup in progress, so leaving the labeled block by break
		// carries the failing ID to the error below.
		int id;
		missingId:
		{
			id = R.id.leading_image;
			final var leadingImage = (ImageView)ViewBindings.findChildViewById(root, id);
			
			if (leadingImage == null)
			{
				break missingId;
			}
			
			// The root is cast here instead of being looked up. A root of another type throws
			// ClassCastException as soon as leading_image has been found, before trailing_image
			// and later IDs are checked.
			final var card = (CardView)root;
			id = R.id.trailing_image;
			final var trailingImage = (ImageView)ViewBindings.findChildViewById(root, id);
			
			if (trailingImage == null)
			{
				break missingId;
			}
			
			id = R.id.title_text;
			final var titleText = (TextView)ViewBindings.findChildViewById(root, id);
			
			if (titleText == null)
			{
				break missingId;
			}
			
			id = R.id.subtitle_text;
			final var subtitleText = (TextView)ViewBindings.findChildViewById(root, id);
			
			if (subtitleText == null)
			{
				break missingId;
			}
			
			id = R.id.submit_button;
			final var submitButton = (Button)ViewBindings.findChildViewById(root, id);
			
			if (submitButton == null)
			{
				break missingId;
			}
			
			id = R.id.input_field;
			final var inputField = (TextInputEditText)ViewBindings.findChildViewById(root, id);
			
			if (inputField == null)
			{
				break missingId;
			}
			
			id = R.id.input_layout;
			final var inputLayout = (TextInputLayout)ViewBindings.findChildViewById(root, id);
			
			if (inputLayout == null)
			{
				break missingId;
			}
			
			id = R.id.content;
			final var content = (ConstraintLayout)ViewBindings.findChildViewById(root, id);
			
			if (content == null)
			{
				break missingId;
			}
			
			// root and card receive the same CardView.
			return new CardFormBinding((CardView)root, leadingImage, card, trailingImage, titleText, subtitleText, submitButton, inputField, inputLayout, content);
		}
		
		// Example: if every view up to submit_button is found but input_field is not, id is
		// R.id.input_field and the exception names it in full.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
