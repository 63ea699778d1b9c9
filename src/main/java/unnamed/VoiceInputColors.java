/*
 * Immutable value of eight int colour fields for voice input, with equality, hashing and a
 * readable string that each cover all eight fields. Two instances built from the same eight
 * arguments are equal and hash alike.
 */
package unnamed;

public final class VoiceInputColors {
    public final int accent;
    public final int accentSoft;
    public final int error;
    public final int onAccent;
    public final int secondary;
    public final int success;
    public final int successSoft;
    public final int text;

    /**
     * Matches only when all eight fields are equal. A null or a different type fails the
     * instanceof check and gives false.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VoiceInputColors)) {
            return false;
        }
        VoiceInputColors voiceInputColors = (VoiceInputColors) other;
        return this.text == voiceInputColors.text && this.secondary == voiceInputColors.secondary && this.accent == voiceInputColors.accent && this.onAccent == voiceInputColors.onAccent && this.accentSoft == voiceInputColors.accentSoft && this.success == voiceInputColors.success && this.successSoft == voiceInputColors.successSoft && this.error == voiceInputColors.error;
    }

    public int hashCode() {
        // Starts from text times 31, for example 62 when text is 2. Each of the next six fields is
        // folded in through HashUtils.combineHash with 31 passed along. Error is added last
        // without a multiplier, and int overflow wraps silently.
        int result = this.text * 31;
        result = HashUtils.combineHash(this.secondary, result, 31);
        result = HashUtils.combineHash(this.accent, result, 31);
        result = HashUtils.combineHash(this.onAccent, result, 31);
        result = HashUtils.combineHash(this.accentSoft, result, 31);
        result = HashUtils.combineHash(this.success, result, 31);
        result = HashUtils.combineHash(this.successSoft, result, 31);
        return this.error + result;
    }

    public String toString() {
        return "VoiceInputColors(text=" + this.text + ", secondary=" + this.secondary + ", accent=" + this.accent + ", onAccent=" + this.onAccent + ", accentSoft=" + this.accentSoft + ", success=" + this.success + ", successSoft=" + this.successSoft + ", error=" + this.error + ")";
    }

    /**
     * Arguments are taken in the same order that toString prints the fields.
     */
    public VoiceInputColors(int text, int secondary, int accent, int onAccent, int accentSoft, int success, int successSoft, int error) {
        this.text = text;
        this.secondary = secondary;
        this.accent = accent;
        this.onAccent = onAccent;
        this.accentSoft = accentSoft;
        this.success = success;
        this.successSoft = successSoft;
        this.error = error;
    }

    /**
     * Returns the same value as the public accent field.
     */
    public final int getAccent() {
        return this.accent;
    }
}
