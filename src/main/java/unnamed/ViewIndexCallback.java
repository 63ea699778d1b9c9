/*
 * Single-method callback taking a view and an integer index.
 */
package unnamed;

import android.view.View;

public interface ViewIndexCallback {
    void onIndexChanged(View view, int index);
}
