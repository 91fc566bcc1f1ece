/*
 * A checkbox that wraps its context in a material theme overlay, applies an explicit buttonTint
 * from XML when one is given, and can otherwise tint itself from the theme's primary, surface and
 * on-surface colours. The constructor only records the useMaterialThemeColors flag; the theme tint
 * is applied in onAttachedToWindow and only when no tint list is set by then. The theme-derived
 * ColorStateList is built once and cached in tintList.
 */
package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {

  private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  /**
   * Row order lines up with the colors indices in getMaterialThemeColorsTintList; a negative
   * attribute means that state is absent, giving enabled+checked, enabled+unchecked,
   * disabled+checked, disabled+unchecked, and ColorStateList uses the first row that matches.
   */
  private static final int[][] checkedStateSet = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };
  /**
   * Built on first use and then reused, so a later theme change is not reflected.
   */
  private ColorStateList tintList;

  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(
      Context context, AttributeSet attrs, int defStyleAttr) {
    // wrap the context before handing it to the superclass
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

    // Reassigned to the wrapped context so the attribute lookups below see the overlay theme
    // rather than the caller's context.
    context = getContext();

    TypedArray a = ThemeEnforcement.obtainStyledAttributes(
        context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defStyleRes);

    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this,
          MaterialResources.getColorStateList(
              context, a, R.styleable.MaterialCheckBox_buttonTint));
    }

    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // The TypedArray must be recycled once read; the values needed are already stored.
    a.recycle();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Deferred to attach so a tint set from XML or code before then wins; the null check keeps the
    // theme tint from overriding it.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Passing null clears the tint entirely, including one applied from XML.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      int[] colors = new int[checkedStateSet.length];
      int colorPrimary = MaterialColors.getColor(this, R.attr.colorPrimary);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);

      // checked state
      colors[0] = MaterialColors.layer(colorSurface, colorPrimary, 1f);
      // Each colour is layered over the surface: enabled+checked uses full primary,
      // enabled+unchecked uses on-surface at 54%, and both disabled states use on-surface at 38%.
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      tintList = new ColorStateList(checkedStateSet, colors);
    }
    return tintList;
  }
}
