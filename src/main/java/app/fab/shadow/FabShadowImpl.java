/*
 * Drives a floating action button's shadow through the platform's own elevation and translationZ
 * properties rather than a drawn compat shadow. On API 21 exactly, onDrawableStateChanged sets
 * both values by hand from the enabled, pressed, focused and hovered states. On later versions,
 * onElevationsChanged installs a StateListAnimator that animates them for each state. Padding
 * follows shouldAddPadding: with compat padding enabled the FabImpl behaviour applies, otherwise
 * onPaddingUpdated computes its own padding. Several compat hooks are left empty.
 */
package app.fab.shadow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class FabShadowImpl extends FabImpl {
  public FabShadowImpl(FloatingActionButton fab, ShadowViewDelegate shadowViewDelegate) {
    super(fab, shadowViewDelegate);
  }

  @Override
  public float getElevation() {
    return fab.getElevation();
  }

  /**
   * Pairs an instant elevation change with a 100 ms translationZ animation, played together under
   * FabImpl.INTERPOLATOR; each state entry below gets its own copy.
   */
  public final Animator createElevationAnimator(
      final float elevation, final float translationZ) {
    AnimatorSet set = new AnimatorSet();
    set.play(ObjectAnimator.ofFloat(fab, "elevation", elevation).setDuration(0))
          .with(ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z, translationZ).setDuration(100));
    set.setInterpolator(FabImpl.INTERPOLATOR);
    return set;
  }

  @Override
  public void onElevationsChanged(
      final float elevation, final float focusedTranslationZ, final float pressedTranslationZ) {
    // API 21 gets no state animator; instead onDrawableStateChanged applies the values directly on
    // every state change.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      fab.refreshDrawableState();
    } else {
      // A StateListAnimator uses the first state set that matches, so the order below matters:
      // pressed is checked before focused and hovered, and the plain enabled and empty entries
      // come last as fallbacks.
      final StateListAnimator stateListAnimator = new StateListAnimator();

      stateListAnimator.addState(
          FabImpl.PRESSED_ENABLED_STATE_SET,
          createElevationAnimator(elevation, pressedTranslationZ));

      stateListAnimator.addState(
          FabImpl.FOCUSED_ENABLED_STATE_SET,
          createElevationAnimator(elevation, focusedTranslationZ));

      stateListAnimator.addState(
          FabImpl.HOVERED_ENABLED_STATE_SET,
          createElevationAnimator(elevation, focusedTranslationZ));

      stateListAnimator.addState(
          FabImpl.HOVERED_FOCUSED_ENABLED_STATE_SET,
          createElevationAnimator(elevation, focusedTranslationZ));

      // Animate translationZ to 0
      AnimatorSet set = new AnimatorSet();
      // On API 22 through 24 an extra 100 ms step first animates translationZ to its current
      // value, so the sequence is elevation jump, hold, then drop to 0; other versions go straight
      // to 0.
      List<Animator> animators = new ArrayList<>();
      animators.add(ObjectAnimator.ofFloat(fab, "elevation", elevation).setDuration(0));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
          && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        animators.add(
            ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z, fab.getTranslationZ()).setDuration(100));
      }
      animators.add(ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z, 0).setDuration(100));
      set.playSequentially(animators.toArray(new Animator[0]));
      set.setInterpolator(INTERPOLATOR);
      // Because it is added after the pressed, focused and hovered entries, this one applies only
      // when the button is enabled and none of those states hold.
      stateListAnimator.addState(FabImpl.ENABLED_STATE_SET, set);

      // Animate everything to 0
      stateListAnimator.addState(
          FabImpl.EMPTY_STATE_SET, createElevationAnimator(0f, 0f));

      fab.setStateListAnimator(stateListAnimator);
    }

    // Padding is recalculated after every elevation change, but only when shouldAddPadding allows
    // it.
    if (shouldAddPadding()) {
      updateCompatPadding();
    }
  }

  /**
   * No compat shadow is drawn here, so there is nothing to reset.
   */
  @Override
  public void onCompatShadowReset() {
  }

  @Override
  public void onDrawableStateChanged(int[] state) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      float translationZ;
      if (fab.isEnabled()) {
        // Uses the elevation and translation values inherited from FabImpl. Pressed wins over
        // focused or hovered, and a disabled button gets 0 for both elevation and translationZ.
        fab.setElevation(elevation);

        if (fab.isPressed()) {
          translationZ = pressedTranslationZ;
        } else if (fab.isFocused() || fab.isHovered()) {
          translationZ = focusedTranslationZ;
        } else {
          translationZ = 0f;
        }
      } else {
        fab.setElevation(0f);
        translationZ = 0f;
      }

      fab.setTranslationZ(translationZ);
    }
  }

  @Override
  public boolean shouldAddPadding() {
    // Padding is added when the delegate's compat padding is enabled or when no shadow is shown.
    return shadowViewDelegate.isCompatPaddingEnabled() || !shouldShowShadow();
  }

  @Override
  public boolean requirePreDrawListener() {
    return false;
  }

  @Override
  public void onPaddingUpdated(Rect padding) {
    if (shadowViewDelegate.isCompatPaddingEnabled()) {
      super.onPaddingUpdated(padding);
    } else {
      // Without a shadow, every side gets minus half the measured width: a button 56 px wide gets
      // -28 on each side. With a shadow, every side is 0.
      final boolean shouldUseShadowPadding = shouldShowShadow();
      final int shadowPadding = !shouldUseShadowPadding
          ? (0 - fab.getMeasuredWidth()) / 2
          : 0;
      padding.set(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
    }
  }

  /**
   * Left empty, so tint changes are not applied by this class.
   */
  @Override
  public void setBackgroundTintList(ColorStateList tint) {
  }

  @Override
  public void onPreviewChanged() {
    // A preview change only triggers a padding update.
    updateCompatPadding();
  }

  @Override
  public void updateShadowState() {
  }
}
