// Stand-in for the Alibaba NUI speech SDK's INativeNuiCallback (com.alibaba.idst.nui, not served
// by the registries here): what NativeNui asks of and tells its user, on its own thread.
package com.alibaba.idst.nui;

public interface INativeNuiCallback {
    /** A dialog event; asrResult is set for sentence results. */
    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult);

    /** Fills buffer with up to bufferSize bytes of 16-bit mono PCM; returns the count, 0 for none yet, below 0 for an error. */
    int onNuiNeedAudioData(byte[] buffer, int bufferSize);

    /** STATE_OPEN: audio is wanted from now on; STATE_CLOSE: no more. */
    void onNuiAudioStateChanged(Constants.AudioState state);

    /** The level of the latest audio, in dB below full scale (0 is loudest). */
    void onNuiAudioRMSChanged(float value);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
