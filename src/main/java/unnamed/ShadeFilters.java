/*
 * Builds a black SRC_OVER color filter from an alpha percentage, scaled to 0–255 with integer
 * division: 50 gives 127.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public abstract class ShadeFilters {
    public static final PorterDuffColorFilter createAlphaFilter(final int alphaPercent) {
        final int alpha = 255 * alphaPercent / 100;
        return new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_OVER);
    }
}
