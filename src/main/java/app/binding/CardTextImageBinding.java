/*
 * Binds the card_text_image layout, a CardView root with one text view and one image. inflate
 * builds the tree and hands the root to bind. bind casts the root, finds card_text and then
 * card_icon, and throws naming the first id it could not find. On success every field is non-null.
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

public final class CardTextImageBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView icon;

  /**
   * bind passes the same root for rootView and container.
   */
  private CardTextImageBinding(@NonNull CardView rootView, @NonNull CardView container,
      @NonNull TextView titleText, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.container = container;
    this.titleText = titleText;
    this.icon = icon;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTextImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the addView below attaches the view when
    // attachToParent is true, so parent must then be non-null.
    View root = inflater.inflate(R.layout.card_text_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTextImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      CardView container = (CardView) rootView;

      id = R.id.card_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.card_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new CardTextImageBinding(container, container, titleText, icon);
    }
    // Only reached when a lookup breaks out; id holds card_text or card_icon, depending on which
    // one was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
