/*
 * Wraps a StyleAdapter in a BangRunseGridMarker, keeping it in a public final field.
 */
package unnamed;

import com.solravex.imemodule.gridlayout.BangRunseGridMarker;

public final class GridAdapterBinding implements BangRunseGridMarker {

    public final StyleAdapter source;

    public GridAdapterBinding(StyleAdapter gridLayoutSource) {
        this.source = gridLayoutSource;
    }
}
