/*
 * Value object for a vibration request, holding a duration in milliseconds and an amplitude.
 * Equality and hashing both use the two fields, so pulses with equal values are interchangeable as
 * map keys.
 */
package unnamed;

/**
 * 震动请求。
 */
public final class HapticPulse {
    // 震动持续时间，单位毫秒。
    public final long durationMillis;
    // Vibration amplitude.
    public final int amplitude;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HapticPulse)) {
            return false;
        }
        HapticPulse other = (HapticPulse) o;
        if (durationMillis != other.durationMillis) {
            return false;
        }
        return amplitude == other.amplitude;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 × Long.hashCode(duration) plus amplitude, so 50 ms at amplitude 100 gives
        // 50 × 31 + 100 = 1650.
        int result = Long.hashCode(durationMillis) * 31;
        return amplitude + result;
    }

    @Override
    public final String toString() {
        return "HapticPulse(durationMillis=" + durationMillis + ", amplitude=" + amplitude + ")";
    }

    /**
     * Amplitude comes first here, unlike the field order.
     */
    public HapticPulse(int amplitude, long durationMillis) {
        this.durationMillis = durationMillis;
        this.amplitude = amplitude;
    }

    public final long getDurationMillis() {
        return durationMillis;
    }

    public final int getAmplitude() {
        return amplitude;
    }
}
