/*
 * Self-rescheduling runnable that drives a repeating scale effect on one image. Each run starts
 * the animation and reposts this same instance on the handler held by ImageAnimationCanceller.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solravex.imemodule.R;

// Replays the scale animation every 6 seconds while the image stays attached.
public final class ScaleAnimationRunnable implements Runnable {
    public final ImageView imageView;
    public final Context context;

    public ScaleAnimationRunnable(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.imageView.isAttachedToWindow()) {
            // The animation is reloaded from resources on every pass rather than kept between
            // runs.
            Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scale_animation);
            this.imageView.startAnimation(loadAnimation);
            // Reposting this instance keeps a single chain going; it ends only through the branch
            // below, which posts nothing further.
            ImageAnimationCanceller.mainHandler.postDelayed(this, 6000L);
            return;
        }
        // A detached view has its animation cancelled instead of rescheduled, which ends the loop.
        ImageAnimationCanceller.cancelAnimation(this.imageView);
    }
}
