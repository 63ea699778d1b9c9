/*
 * Three distinct stateless singleton instances, told apart only by identity.
 */
package unnamed;

public final class ChoiceMarker {
        public static final ChoiceMarker first = new ChoiceMarker();
        public static final ChoiceMarker second = new ChoiceMarker();
        public static final ChoiceMarker third = new ChoiceMarker();
    }
