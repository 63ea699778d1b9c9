/*
 * Single-method listener taking a view and an integer index.
 */
package unnamed;

import android.view.View;

public interface ViewIndexListener {
    void onIndexChanged(View view, int index);
}
