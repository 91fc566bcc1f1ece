/*
 * Holds typed references to the views of the card_image_text layout, so callers need no id lookups
 * of their own. inflate builds the view tree from that layout and hands its root to bind. bind
 * finds each required child by id, casts it to its field type and passes all of them to the
 * private constructor. It stops at the first lookup that fails and throws with that id's resource
 * name, so a returned binding never holds a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class CardImageTextBinding {
  /**
   * The root CardView, which is also exposed as container because bind casts the same root for
   * both.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CardView container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Bound to the title_text id, while titleText is bound to card_title.
   */
  @NonNull
  public final TextView footerText;

  @NonNull
  public final View badge;

  private CardImageTextBinding(@NonNull CardView rootView, @NonNull ImageView icon,
      @NonNull CardView container, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull ImageView thumbnail, @NonNull TextView footerText, @NonNull View badge) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.thumbnail = thumbnail;
    this.footerText = footerText;
    this.badge = badge;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without adding
    // the view, and the addView below attaches it only on request. That requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.card_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardImageTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This is the root itself, not a child: findChildViewById searches only below the root, so
      // the card is taken by casting rootView, which throws ClassCastException if the root is not
      // a CardView.
      CardView container = (CardView) rootView;

      id = R.id.card_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.badge;
      View badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      return new CardImageTextBinding((CardView) rootView, icon, container, titleText, subtitleText,
          thumbnail, footerText, badge);
    }
    // Reached only through a break, with id still holding the failed lookup's id. For example, a
    // missing thumbnail leaves R.id.thumbnail here, and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
