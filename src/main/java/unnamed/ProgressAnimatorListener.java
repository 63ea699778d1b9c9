/*
 * Settles a ProgressSlider's fields when its animator ends or is cancelled. Only a normal end also
 * reports the final progress to the slider's listener.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that finalizes the slider's animation state on completion/cancel.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
  public final ProgressSlider progressView;

  public ProgressAnimatorListener(ProgressSlider view) {
    this.progressView = view;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    ProgressSlider v = this.progressView;
    // With start 0, end 100, elapsed 250, duration 1000 and offset 0, this gives
    // (100-0)*250/1000+0 = 25.
    v.currentValue = (v.endValue - v.startValue) * v.elapsedTime / v.duration + v.baseOffset;
    v.animating = false;
    v.animationFinished = true;
    v.invalidate();

    ProgressSlider view = this.progressView;
    ProgressListener listener = view.progressListener;
    if (listener != null) {
      // This end callback is the only caller shown, and it passes true as the last argument.
      listener.getProgressOnFinally(view, view.getProgress(), this.progressView.getProgressFloat(), true);
    }
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    // Same settling as the end path, but the listener is not called.
    ProgressSlider v = this.progressView;
    v.currentValue = (v.endValue - v.startValue) * v.elapsedTime / v.duration + v.baseOffset;
    v.animating = false;
    v.animationFinished = true;
    v.invalidate();
  }
}
