/*
 * Serializable pair of two strings, built by a generated constructor that takes a presence
 * bitmask.
 */
package unnamed;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class StringPair {
    public static final StringPairCompanion Companion = new StringPairCompanion();
    public final String first;
    public final String second;

    /**
     * Bits 0 and 1 mark first and second as present; unless both are set (mask 3), a missing-field
     * exception is thrown.
     */
    public StringPair(int i, String str, String str2) {
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, PrivacyPolicySerializer.INSTANCE.getDescriptor());
        }
        this.first = str;
        this.second = str2;
    }
}
