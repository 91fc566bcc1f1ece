/*
 * Binds the toolbar_header layout, a CoordinatorLayout root with a frame, an app bar, an image, a
 * title, a toolbar and a collapsing toolbar layout. The single-argument inflate delegates with no
 * parent. The three-argument one inflates the layout and gives the root to bind. bind finds the
 * six children by id, casting each to its field type, and throws naming the first id that is
 * absent. The root has no alias field and is exposed only through getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ToolbarHeaderBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout frame;

  /**
   * Found under header_app_bar.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView image;

  /**
   * Found under toolbar_title and separate from the Toolbar itself.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Found under header_collapsing_toolbar.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  private ToolbarHeaderBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout frame,
      @NonNull AppBarLayout appBar, @NonNull ImageView image, @NonNull TextView titleText,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.frame = frame;
    this.appBar = appBar;
    this.image = image;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Gives a detached result, with a null parent and no attach.
   */
  @NonNull
  public static ToolbarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; addView attaches only on request, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.toolbar_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.header_app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // toolbar is looked up after toolbar_title, so if both are missing, toolbar_title is the one
      // reported.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.header_collapsing_toolbar;
      CollapsingToolbarLayout toolbarLayout =
          (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here, after all six lookups, so a root of
      // another type throws ClassCastException rather than the missing-id message.
      return new ToolbarHeaderBinding((CoordinatorLayout) rootView, frame, appBar, image, titleText,
          toolbar, toolbarLayout);
    }
    // For example, a missing header_collapsing_toolbar, the last lookup, is reported only when the
    // five lookups before it have succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
