// Stand-in for the Alibaba NUI speech SDK's Constants (com.alibaba.idst.nui, not served by the
// registries here): the modes, events and audio states that the keyboard's voice input uses.
package com.alibaba.idst.nui;

public class Constants {

    public enum ModeType {
        MODE_DIALOG
    }

    public enum LogLevel {
        LOG_LEVEL_NONE
    }

    /** TYPE_P2T: the caller says when speaking starts and stops; sentences are split by silence. */
    public enum VadMode {
        TYPE_P2T
    }

    public enum NuiEvent {
        EVENT_VAD_START,
        EVENT_VAD_END,
        EVENT_SENTENCE_START,
        EVENT_SENTENCE_END,
        EVENT_TRANSCRIBER_STARTED,
        EVENT_ASR_PARTIAL_RESULT,
        EVENT_TRANSCRIBER_COMPLETE,
        EVENT_ASR_ERROR,
        EVENT_MIC_ERROR,
        EVENT_DIALOG_EX
    }

    public enum AudioState {
        STATE_OPEN,
        STATE_PAUSE,
        STATE_CLOSE
    }

    /** Voiceprint events: this stand-in has no voiceprint service and sends none. */
    public enum NuiVprEvent {
    }
}
