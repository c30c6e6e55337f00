/*
 * Defines a show or hide animation for an extended floating action button. Callers start it with
 * show or hide, can cancel it, can ask whether it is running, and can reach its AnimatorSet and
 * listeners.
 */
package app.fab.shadow;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.List;

public interface ExtendedFabAnimatable {
  void show();

  void setCallback(ExtendedFloatingActionButton.OnChangedCallback callback);

  void hide();

  void cancelAnimation();

  AnimatorSet getAnimatorSet();

  List<Animator.AnimatorListener> getListeners();

  boolean isRunning();

  void onAnimationStart(Animator animator);
}
