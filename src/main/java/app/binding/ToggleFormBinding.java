/*
 * Binds the toggle_form layout, a ConstraintLayout root with a title, a button, an icon, a
 * subtitle, a thumbnail and a ToggleButton. The no-parent inflate delegates to the three-argument
 * one, which inflates the layout and calls bind. bind resolves the six children by their ids in
 * order, casting each to its field type, and throws at the first missing one with its resource
 * name. The root is cast and the binding built only after all six lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ToggleFormBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  /**
   * Found under form_button.
   */
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Found under toggle_button; a view there that is not a ToggleButton fails the cast with
   * ClassCastException.
   */
  @NonNull
  public final ToggleButton toggleButton;

  private ToggleFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull Button actionButton, @NonNull ImageView icon, @NonNull TextView subtitleText,
      @NonNull ImageView thumbnail, @NonNull ToggleButton toggleButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.icon = icon;
    this.subtitleText = subtitleText;
    this.thumbnail = thumbnail;
    this.toggleButton = toggleButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a detached binding, because the root gets no parent and no layout params from one.
   */
  @NonNull
  public static ToggleFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToggleFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params; addView attaches the view when attachToParent is true,
    // and that needs a non-null parent.
    View root = inflater.inflate(R.layout.toggle_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleFormBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The fixed order decides which id is reported when several views are missing: form_title is
      // checked before all the rest.
      id = R.id.form_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.form_button;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.form_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.form_subtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.form_thumbnail;
      ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.toggle_button;
      ToggleButton toggleButton = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after every child has been found.
      return new ToggleFormBinding((ConstraintLayout) rootView, titleText, actionButton, icon,
          subtitleText, thumbnail, toggleButton);
    }
    // For example, a layout lacking both form_icon and toggle_button leaves R.id.form_icon here,
    // because that lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
