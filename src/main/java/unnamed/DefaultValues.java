/*
 * Holds three setting values, which the constructor and reset() both set to the same fixed
 * defaults.
 */
package unnamed;

/**
 * 默认值容器
 */
public final class DefaultValues {

    public ScreenMarker themeSetting;

    public SentinelValue modeSetting;

    public ChoiceMarker layoutSetting;

    public DefaultValues() {
        reset();
    }

    public final void reset() {
        themeSetting = ScreenMarker.first;
        modeSetting = SentinelValue.secondary;
        layoutSetting = ChoiceMarker.first;
    }
}
