/*
 * Wraps the card_edit layout, whose root is a CardView, and exposes its title TextView and the
 * Material text input pair as fields. inflate creates the tree and delegates to bind. bind looks
 * up each child by ID in a fixed order and either builds the holder with all of them or throws,
 * naming the first absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import app.R;

public final class CardEditBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  private CardEditBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull TextView titleText, @NonNull TextInputEditText editText,
      @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.titleText = titleText;
    this.editText = editText;
    this.inputLayout = inputLayout;
  }

  @NonNull
  public CardView getRootView() {
    return rootView;
  }

  @NonNull
  public static CardEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so that bind receives the inflated CardView, not the parent;
    // parent, if given, still provides layout params. Setting attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.card_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // The root itself serves as cardView, so rootView and cardView refer to the same object.
      // This cast also throws ClassCastException before any lookup if the root is not a CardView.
      CardView cardView = (CardView) rootView;

      id = R.id.card_title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.edit_text;
      TextInputEditText editText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      return new CardEditBinding((CardView) rootView, cardView, titleText, editText, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
