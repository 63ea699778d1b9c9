/*
 * Holds a drawable field; the constructor ignores its context argument.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableHolder {
    public Drawable icon;

    public DrawableHolder(Context context) {
    }
}
