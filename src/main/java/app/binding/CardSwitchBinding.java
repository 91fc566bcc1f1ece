/*
 * Gives typed access to the card_switch layout, a CardView root holding a text view, an image and
 * a Switch. inflate builds the tree and calls bind. bind looks up the three children by id in
 * order and throws at the first one missing, naming its id. The root is stored twice, as the
 * private root and as container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class CardSwitchBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView container;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final ImageView photoURL;

  /**
   * Bound to toggle_switch; a view with that id that is not a Switch makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final Switch switch2;

  private CardSwitchBinding(@NonNull CardView rootView, @NonNull CardView container,
      @NonNull TextView displayName, @NonNull ImageView photoURL, @NonNull Switch switch2) {
    this.rootView = rootView;
    this.container = container;
    this.displayName = displayName;
    this.photoURL = photoURL;
    this.switch2 = switch2;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so layout params come from parent; addView
    // attaches only on request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.card_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardSwitchBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a CardView fails with ClassCastException
      // before a missing child could be reported.
      CardView container = (CardView) rootView;

      id = R.id.card_text;
      TextView displayName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.card_icon;
      ImageView photoURL = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (photoURL == null) {
        break missingId;
      }

      id = R.id.toggle_switch;
      Switch switch2 = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (switch2 == null) {
        break missingId;
      }

      // container fills both the root and container slots, so getRoot() and container are the same
      // object.
      return new CardSwitchBinding(container, container, displayName, photoURL, switch2);
    }
    // For example, if card_icon is absent, id still holds R.id.card_icon and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
