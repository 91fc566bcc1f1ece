/*
 * Holds the options layout: a LinearLayout root with a confirm Button, a RadioGroup and three
 * RadioButtons. Each inflate path leads into bind, which resolves the five children by ID in a
 * fixed order. bind either returns a fully populated holder or throws for the first child not
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.R;

public final class OptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RadioButton firstRadio;

  @NonNull
  public final RadioButton secondRadio;

  @NonNull
  public final RadioButton fundocinza;

  @NonNull
  public final RadioGroup fundoradio;

  private OptionsBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RadioButton firstRadio, @NonNull RadioButton secondRadio,
      @NonNull RadioButton fundocinza, @NonNull RadioGroup fundoradio) {
    this.rootView = rootView;
    this.button = button;
    this.firstRadio = firstRadio;
    this.secondRadio = secondRadio;
    this.fundocinza = fundocinza;
    this.fundoradio = fundoradio;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so root is the inflated LinearLayout rather than the parent. Attaching
    // happens afterwards through addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.confirm_button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Field names differ from their IDs: firstRadio comes from R.id.darkback and secondRadio
      // from R.id.lightback, so searching the layout by field name will not find these entries.
      id = R.id.darkback;
      RadioButton firstRadio = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (firstRadio == null) {
        break missingId;
      }

      id = R.id.lightback;
      RadioButton secondRadio = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (secondRadio == null) {
        break missingId;
      }

      // fundocinza is bound to R.id.mea, and fundoradio below to R.id.radio_group. If both were
      // absent, only R.id.mea is reported, because lookups stop at the first null.
      id = R.id.mea;
      RadioButton fundocinza = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (fundocinza == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup fundoradio = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (fundoradio == null) {
        break missingId;
      }

      return new OptionsBinding((LinearLayout) rootView, button, firstRadio, secondRadio,
          fundocinza, fundoradio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
