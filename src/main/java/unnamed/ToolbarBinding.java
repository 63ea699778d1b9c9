/*
 * View binding pairing a toolbar with its ConstraintLayout root, which getRoot returns.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the toolbar layout into a {@link ConstraintLayout} root.
 */
public final class ToolbarBinding implements ViewBinding {
    /**
     * The caller passes in both views already found; nothing here inflates or looks them up.
     */
    public final ConstraintLayout rootLayout;
    public final Toolbar toolbar;

    public ToolbarBinding(ConstraintLayout constraintLayout, Toolbar toolbar) {
        this.rootLayout = constraintLayout;
        this.toolbar = toolbar;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
