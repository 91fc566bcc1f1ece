/*
 * Binds the status_list layout, a ConstraintLayout root holding a FrameLayout, a
 * LinearLayoutCompat, two TextViews, an ImageView, a ProgressBar and a RecyclerView. inflate
 * creates the tree and passes it to bind, which looks up these seven children by ID in order. The
 * holder is built only if every lookup succeeds; otherwise bind throws for the first gap.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.R;

public final class StatusListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayoutCompat compatLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout contentLayout;

  private StatusListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayoutCompat compatLayout,
      @NonNull TextView titleText, @NonNull ImageView imageView, @NonNull TextView subtitleText,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.compatLayout = compatLayout;
    this.titleText = titleText;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * getRoot and getRootView return the same field, so the two can be used interchangeably.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself. The explicit addView
    // afterwards gives the same attachment while keeping root the ConstraintLayout that bind
    // expects, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.status_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // Lookups run in field order. For example, if title_text is present but image_view is not,
      // the first three lookups succeed, id then holds R.id.image_view, and the exception names
      // that resource.
      id = R.id.frame_layout;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.compat_layout;
      LinearLayoutCompat compatLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (compatLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // contentLayout is not looked up: it is the root itself cast to ConstraintLayout, so
      // contentLayout, rootView and getRoot all yield one object. A root of any other type throws
      // ClassCastException here, after all seven children were found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new StatusListBinding((ConstraintLayout) rootView, frameLayout, compatLayout, titleText,
          imageView, subtitleText, progressBar, recyclerView, contentLayout);
    }
    // This line is reached only through a break, so id always names a lookup that returned null.
    // The resulting NullPointerException goes to the caller of bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
