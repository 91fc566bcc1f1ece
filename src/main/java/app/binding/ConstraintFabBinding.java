/*
 * Binds the constraint_fab layout, a ConstraintLayout root with a frame, an image and two floating
 * action buttons. The one-argument inflate delegates with a null parent and no attach. The
 * three-argument form inflates the layout and passes the root to bind. bind finds the children by
 * id in order, casts the root for content, and throws with the first missing id's name. content
 * and getRoot() both refer to the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ConstraintFabBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  /**
   * Found under the icon id, not under one named image.
   */
  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final FloatingActionButton primaryFab;

  @NonNull
  public final FloatingActionButton secondaryFab;

  private ConstraintFabBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frame,
      @NonNull ImageView image, @NonNull ConstraintLayout content,
      @NonNull FloatingActionButton primaryFab, @NonNull FloatingActionButton secondaryFab) {
    this.rootView = rootView;
    this.frame = frame;
    this.image = image;
    this.content = content;
    this.primaryFab = primaryFab;
    this.secondaryFab = secondaryFab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the root's
   * layout_ attributes are not applied and the result stays detached.
   */
  @NonNull
  public static ConstraintFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when asked; attachToParent true with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.constraint_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintFabBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup: a root that is not a ConstraintLayout throws
      // ClassCastException here, after frame and icon have already been found.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.primary_fab;
      FloatingActionButton primaryFab =
          (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (primaryFab == null) {
        break missingId;
      }

      id = R.id.secondary_fab;
      FloatingActionButton secondaryFab =
          (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (secondaryFab == null) {
        break missingId;
      }

      // content fills both the root slot and the content slot.
      return new ConstraintFabBinding(content, frame, image, content,
          primaryFab, secondaryFab);
    }
    // For example, a missing secondary_fab leaves R.id.secondary_fab in id, and the message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
