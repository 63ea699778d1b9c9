/*
 * Three distinct stateless singleton instances, compared only by identity.
 */
package unnamed;

public final class ScreenMarker {
        public static final ScreenMarker first = new ScreenMarker();
        public static final ScreenMarker second = new ScreenMarker();
        public static final ScreenMarker third = new ScreenMarker();
    }
