/*
 * Callbacks through which a ProgressSlider reports its progress; each one passes the slider and
 * the value both as an int and as a float.
 */
package unnamed;

public interface ProgressListener {
    public void getProgressOnFinally(ProgressSlider slider, int progressValue,
                                     float fProgressValue, boolean fromUser);

    /**
     * Unlike the other two callbacks, this one has no fromUser flag.
     */
    public void getProgressOnActionUp(ProgressSlider slider, int progressValue,
                                      float fProgressValue);

    public void onProgressChanged(ProgressSlider slider, int progressValue,
                                  float fProgressValue, boolean fromUser);
}
