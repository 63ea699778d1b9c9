package unnamed;

import com.solravex.imemodule.gridlayout.BangRunseGridMarker;

/**
 * Marker binding that holds a grid layout source fixed at construction.
 */
public final class GridAdapterBinding implements BangRunseGridMarker {

    public final GridLayoutSource source;

    public GridAdapterBinding(GridLayoutSource gridLayoutSource) {
        this.source = gridLayoutSource;
    }
}
