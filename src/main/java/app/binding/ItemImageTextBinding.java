/*
 * Binds the item_image_text layout, a ConstraintLayout root with an image on each side and a
 * title. inflate builds the tree and passes the root to bind. bind finds icon, image_right and
 * title_text in that order and throws naming the first id it could not find. The root doubles as
 * container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ItemImageTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the icon id.
   */
  @NonNull
  public final ImageView imageLeft;

  /**
   * The root itself cast to ConstraintLayout, the same object that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final TextView titleText;

  private ItemImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageLeft,
      @NonNull ConstraintLayout container, @NonNull ImageView imageRight,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageLeft = imageLeft;
    this.container = container;
    this.imageRight = imageRight;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent without attaching; addView attaches on request and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView imageLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, so it can never be missing; only a root of
      // another type fails, with ClassCastException, and only after icon was found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.image_right;
      ImageView imageRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemImageTextBinding((ConstraintLayout) rootView, imageLeft, container, imageRight,
          titleText);
    }
    // id holds whichever of the three lookups returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
