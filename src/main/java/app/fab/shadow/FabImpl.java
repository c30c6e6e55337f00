/*
 * Base for the shadow handling of a FloatingActionButton: subclasses supply the current elevation
 * and react to elevation, state, tint and preview changes, while this class turns elevation into
 * shadow padding and hands it to the caller's ShadowViewDelegate. The elevation fields are public
 * and mutable and are read when padding is computed, so they must hold current values before
 * updateCompatPadding runs. The static interpolator and state sets are not read in this class;
 * they are shared with code in the same package.
 */
package app.fab.shadow;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Rect;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;

/**
 * Base of the shadow handling for a caller's FloatingActionButton: holds the button, the caller's
 * ShadowViewDelegate and the elevations, and hands the padding the shadow needs to the delegate.
 */
public abstract class FabImpl {
  static final TimeInterpolator INTERPOLATOR = new FastOutLinearInInterpolator();

  static final int[] PRESSED_ENABLED_STATE_SET = {
      android.R.attr.state_pressed, android.R.attr.state_enabled};
  static final int[] FOCUSED_ENABLED_STATE_SET = {
      android.R.attr.state_focused, android.R.attr.state_enabled};
  static final int[] HOVERED_ENABLED_STATE_SET = {
      android.R.attr.state_hovered, android.R.attr.state_enabled};
  static final int[] HOVERED_FOCUSED_ENABLED_STATE_SET = {
      android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
  static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
  static final int[] EMPTY_STATE_SET = new int[0];

  public final FloatingActionButton fab;
  public final ShadowViewDelegate shadowViewDelegate;
  public float elevation;
  public float focusedTranslationZ;
  /**
   * Read by onPaddingUpdated; while it is still 0 the padding covers only the resting elevation.
   */
  public float pressedTranslationZ;

  public FabImpl(FloatingActionButton fab, ShadowViewDelegate shadowViewDelegate) {
    this.fab = fab;
    this.shadowViewDelegate = shadowViewDelegate;
  }

  public abstract float getElevation();

  public abstract void onElevationsChanged(
      float elevation, float focusedTranslationZ, float pressedTranslationZ);

  public abstract void onCompatShadowReset();

  public abstract void onDrawableStateChanged(int[] state);

  public abstract boolean shouldAddPadding();

  public abstract boolean requirePreDrawListener();

  public abstract void setBackgroundTintList(ColorStateList tint);

  public abstract void onPreviewChanged();

  public abstract void updateShadowState();

  /**
   * The padding the shadow needs on each side: as far as it reaches with the button pressed.
   */
  public void onPaddingUpdated(Rect padding) {
    // Rounded up so a fractional reach is never cut off: elevation 4 and pressed lift 8.5 give
    // 12.5, so 13 on every side.
    final int shadowPadding = (int) Math.ceil(getElevation() + pressedTranslationZ);
    padding.set(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
  }

  /**
   * A shadow shows while the button is raised.
   */
  public boolean shouldShowShadow() {
    // Zero or a negative elevation gives false.
    return getElevation() > 0f;
  }

  public final void updateCompatPadding() {
    final Rect padding = new Rect();
    // onPaddingUpdated is not final, so a subclass override decides what reaches the delegate on
    // this path.
    onPaddingUpdated(padding);
    shadowViewDelegate.setShadowPadding(padding.left, padding.top, padding.right, padding.bottom);
  }
}
