/*
 * Stops both the animation running on an ImageView and any runnable for that view still queued on
 * the main-thread handler, using the identity map where pending runnables are registered per view.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.IdentityHashMap;

// 统一取消 ImageView 当前与排队中的动画
public abstract class ImageAnimationCanceller {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by reference with one pending runnable per view; an entry left here keeps its view
     * reachable.
     */
    public static final IdentityHashMap<ImageView, Runnable> pendingRunnables = new IdentityHashMap<>();

    public static void cancelAnimation(ImageView imageView) {
        if (imageView == null) return;
        // Removing the entry drops the map's hold on the view; withdrawing the runnable stops it
        // from starting anything after clearAnimation.
        Runnable pending = pendingRunnables.remove(imageView);
        if (pending != null) mainHandler.removeCallbacks(pending);
        imageView.clearAnimation();
    }
}
