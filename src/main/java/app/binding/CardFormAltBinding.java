/*
 * Holds typed references to the views of card_form_alt, whose root must be a CardView. inflate
 * creates the tree from the layout resource and passes it to bind. bind looks up eight children by
 * ID, casts each one, and throws a NullPointerException naming the first missing ID, so no binding
 * exists with a null view. The card field and getRoot return the same object, because bind casts
 * the root rather than searching for it. There is only the three-argument inflate, so callers
 * always pick a parent and decide whether to attach.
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

public final class CardFormAltBinding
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
	
	private CardFormAltBinding(final CardView root, final ImageView leadingImage, final CardView card, final ImageView trailingImage, final TextView titleText, final TextView subtitleText, final Button submitButton, final TextInputEditText inputField, final TextInputLayout inputLayout, final ConstraintLayout content)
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
	
	public static CardFormAltBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// Passing the parent with attach false lets the root take layout params from the parent
		// while attaching stays under the flag below; a true flag with a null parent makes addView
		// fail.
		final var root = inflater.inflate(R.layout.card_form_alt, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return CardFormAltBinding.bind(root);
	}
	
	public static CardFormAltBinding bind(final View root)
	{
		// Each lookup first stores its ID here, so after a break the thrown message can name the
		// exact view that was missing.
		int id;
		missingId:
		{
			id = R.id.leading_image;
			final var leadingImage = (ImageView)ViewBindings.findChildViewById(root, id);
			
			if (leadingImage == null)
			{
				break missingId;
			}
			
			// card is the root itself. Because this cast runs right after the leading_image check,
			// a root that is not a CardView throws ClassCastException before the remaining IDs are
			// checked.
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
			
			// The second cast of root fills the private root field; it refers to the same object
			// as card.
			return new CardFormAltBinding((CardView)root, leadingImage, card, trailingImage, titleText, subtitleText, submitButton, inputField, inputLayout, content);
		}
		
		// Example: if leading_image and trailing_image are present but title_text is absent, id
		// still equals R.id.title_text, and getResourceName turns it into the full name used in
		// the message.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
