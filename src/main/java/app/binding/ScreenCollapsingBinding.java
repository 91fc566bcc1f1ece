/*
 * Binds the screen_collapsing layout, a CoordinatorLayout screen with an app bar and collapsing
 * toolbar, a header, text and image views, buttons, a progress bar, tabs with a pager, and a
 * floating action button. Either inflate overload builds the tree and passes the root to bind.
 * bind looks up twenty-five children by id in a fixed order, casting each to its field type, and
 * throws at the first one missing with that id's resource name. It also casts the root for
 * coordinatorCheckPlano, so a returned binding holds twenty-six non-null public view references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;
import app.R;

public final class ScreenCollapsingBinding {
  /**
   * The same object as coordinatorCheckPlano.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final FrameLayout frame;

  /**
   * Found under app_bar.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Found under screen_title.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Found under action_button; retryButton is a separate Button found under retry_button.
   */
  @NonNull
  public final Button button3;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final ImageView imageThree;

  /**
   * Found under image_four; the other numbered images keep field names that match their ids.
   */
  @NonNull
  public final ImageView imagemPrincipal;

  /**
   * Found under caption_text.
   */
  @NonNull
  public final TextView stringTitulo;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Not a child lookup: this is the root cast to CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorCheckPlano;

  /**
   * Typed as a plain View and found under screen_divider, so its class is never checked.
   */
  @NonNull
  public final View divider;

  /**
   * Found under info_text.
   */
  @NonNull
  public final TextView percentText;

  /**
   * Found under footer_text.
   */
  @NonNull
  public final TextView stringDescricao;

  @NonNull
  public final TabLayout tabs;

  /**
   * A ViewPager, checked by cast right after tabs is found.
   */
  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ImageView imageFive;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes the twenty-seven references in the same order that bind passes them. Several
   * neighbouring parameters share a type, so swapping two of them at the call would still compile
   * and would store views in the wrong fields.
   */
  private ScreenCollapsingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout header, @NonNull FrameLayout frame, @NonNull AppBarLayout appBarLayout,
      @NonNull TextView titleText, @NonNull Button button3,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull TextView subtitleText,
      @NonNull TextView dateText, @NonNull Button retryButton, @NonNull TextView statusText,
      @NonNull TextView countText, @NonNull FloatingActionButton fab, @NonNull ImageView imageOne,
      @NonNull ImageView imageTwo, @NonNull ImageView imageThree, @NonNull ImageView imagemPrincipal,
      @NonNull TextView stringTitulo, @NonNull ProgressBar progressBar,
      @NonNull CoordinatorLayout coordinatorCheckPlano, @NonNull View divider, @NonNull TextView percentText,
      @NonNull TextView stringDescricao, @NonNull TabLayout tabs, @NonNull ViewPager pager,
      @NonNull ImageView imageFive, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.frame = frame;
    this.appBarLayout = appBarLayout;
    this.titleText = titleText;
    this.button3 = button3;
    this.collapsingToolbar = collapsingToolbar;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.retryButton = retryButton;
    this.statusText = statusText;
    this.countText = countText;
    this.fab = fab;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imagemPrincipal = imagemPrincipal;
    this.stringTitulo = stringTitulo;
    this.progressBar = progressBar;
    this.coordinatorCheckPlano = coordinatorCheckPlano;
    this.divider = divider;
    this.percentText = percentText;
    this.stringDescricao = stringDescricao;
    this.tabs = tabs;
    this.pager = pager;
    this.imageFive = imageFive;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenCollapsingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root comes back detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenCollapsingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching happens in the addView below, which works only
    // with a non-null parent.
    View root = inflater.inflate(R.layout.screen_collapsing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenCollapsingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The lookups run in this fixed order, so when several views are absent, the first one in
      // this order is the one reported.
      id = R.id.header;
      LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.screen_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Cast to Button, so a view here of another class throws ClassCastException instead of
      // producing the missing-id message.
      id = R.id.action_button;
      Button button3 = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar =
          (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.screen_subtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.count_text;
      TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.image_one;
      ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.image_two;
      ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = R.id.image_three;
      ImageView imageThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      // The image_four id feeds imagemPrincipal.
      id = R.id.image_four;
      ImageView imagemPrincipal = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imagemPrincipal == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView stringTitulo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stringTitulo == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Taken from the root by cast, not searched for. It sits mid-sequence, so a root that is not
      // a CoordinatorLayout fails here only after the eighteen lookups before it have succeeded.
      CoordinatorLayout coordinatorCheckPlano = (CoordinatorLayout) rootView;

      id = R.id.screen_divider;
      // No cast here, so a view of any class with the screen_divider id passes.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView percentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView stringDescricao = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stringDescricao == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.image_five;
      ImageView imageFive = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageFive == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // coordinatorCheckPlano is passed both as the root and as the coordinatorCheckPlano field, so getRoot() and
      // coordinatorCheckPlano return the same object.
      return new ScreenCollapsingBinding(coordinatorCheckPlano, header, frame, appBarLayout,
          titleText, button3, collapsingToolbar, subtitleText, dateText, retryButton,
          statusText, countText, fab, imageOne, imageTwo, imageThree, imagemPrincipal, stringTitulo,
          progressBar, coordinatorCheckPlano, divider, percentText, stringDescricao, tabs, pager, imageFive, toolbar);
    }
    // For example, if both tabs and toolbar are missing, tabs is checked first, so id holds
    // R.id.tabs and the message names tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
