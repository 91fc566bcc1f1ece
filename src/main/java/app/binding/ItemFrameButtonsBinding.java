/*
 * Binds the item_frame_buttons layout, a ConstraintLayout root holding a frame, two AppCompat
 * buttons, a label, a divider and a card. Both inflate overloads end in bind. bind looks up the
 * six children by id in a fixed order and stops at the first one missing, throwing with its
 * resource name. The root has no alias field and is reached only through getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ItemFrameButtonsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final TextView label;

  /**
   * Typed only as View, so a view of any class with the divider id is accepted and no cast can
   * fail for it.
   */
  @NonNull
  public final View divider;

  /**
   * A child CardView found by id, distinct from the ConstraintLayout root.
   */
  @NonNull
  public final CardView card;

  private ItemFrameButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frame, @NonNull AppCompatButton firstButton,
      @NonNull AppCompatButton secondButton, @NonNull TextView label, @NonNull View divider,
      @NonNull CardView card) {
    this.rootView = rootView;
    this.frame = frame;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.label = label;
    this.divider = divider;
    this.card = card;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFrameButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFrameButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by the addView below when
    // requested, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_frame_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFrameButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.first_button;
      // A view with this id that is not an AppCompatButton throws ClassCastException instead of
      // reaching the missing-view path.
      AppCompatButton firstButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      AppCompatButton secondButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups succeed, so a wrong root type shows up
      // only once every child has been found.
      return new ItemFrameButtonsBinding((ConstraintLayout) rootView, frame, firstButton,
          secondButton, label, divider, card);
    }
    // For example, if label and card are both absent, label is checked first, so the message names
    // label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
