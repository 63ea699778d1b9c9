/*
 * Single-method callback that receives a Theme when notified.
 */
package unnamed;

import com.solravex.imemodule.data.theme.Theme;

public interface ThemeListener {
    void onThemeChanged(Theme theme);
}
