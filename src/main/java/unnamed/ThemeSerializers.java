package unnamed;

import com.solravex.imemodule.data.theme.Theme;

import kotlinx.serialization.KSerializer;

/**
 * Returns the value held in Theme.cachedSerializer, cast to a KSerializer for Theme.
 */
public final class ThemeSerializers {

    public final KSerializer<Theme> serializer() {
        return (KSerializer)Theme.cachedSerializer.getValue();
    }
}
