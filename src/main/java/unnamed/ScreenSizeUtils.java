/*
 * Shrinks a width and height to fit a bound chosen by orientation (1280×720 landscape, 720×1280
 * portrait, 720×720 square), keeping the aspect ratio and never enlarging.
 */
package unnamed;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.math.MathKt;

public abstract class ScreenSizeUtils {

    public static Size2 computeScaledSize(int width, int height) {
        // Both sides must be positive, which also rules out division by zero below.
        if (!(width > 0 && height > 0)) {
            String message = "Failed requirement.".toString();
            throw new IllegalArgumentException(message);
        } else {
            Pair limit;
            if (width > height) {
                limit = TuplesKt.to(1280, 720);
            } else if (height > width) {
                limit = TuplesKt.to(720, 1280);
            } else {
                limit = TuplesKt.to(720, 720);
            }

            int maxW = ((Number)limit.component1()).intValue();
            int maxH = ((Number)limit.component2()).intValue();
            // The smaller ratio wins and is capped at 1: 4000×1000 gives min(0.32, 0.72) = 0.32,
            // so 1280×320; 640×480 stays unchanged.
            float scale = Math.min(1.0F, Math.min((float)maxW / (float)width, (float)maxH / (float)height));
            // Each side is rounded and kept at least 1, so 10000×1 gives 1280×1 rather than a zero
            // height.
            int newWidth = Math.max(1, MathKt.roundToInt((float)width * scale));
            int newHeight = Math.max(1, MathKt.roundToInt((float)height * scale));
            Size2 sizeObject = new Size2(newWidth, newHeight); 
            return sizeObject;
        }
    }
}
