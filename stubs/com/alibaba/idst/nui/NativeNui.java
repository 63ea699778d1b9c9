// Stand-in for the Alibaba NUI speech SDK's NativeNui (com.alibaba.idst.nui, not served by the
// registries here), a client of a cloud speech service. It reaches no service: it drives the
// registered callback as a dialog does (audio opened, transcriber started, audio asked for, events,
// audio closed, complete) and answers only what it can compute from the audio it is given: it
// finds where speech starts and ends by its loudness and reports those sentences with their times
// and no text, since it recognises no words. Silence gives no sentence at all.
package com.alibaba.idst.nui;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class NativeNui {
    private static final String TAG = "NativeNui";
    private static final int SUCCESS = 0;
    /** A call in the wrong state, such as startDialog before initialize or during a dialog. */
    private static final int ERROR_STATE = 1;
    /** Parameters that are not JSON or lack what is needed. */
    private static final int ERROR_PARAMS = 2;

    /** Frames of 20 ms are judged speech or not. */
    private static final int FRAME_MS = 20;
    /** A frame whose RMS (16-bit samples) reaches this is speech: about -36 dB below full scale. */
    private static final double SPEECH_RMS = 500;
    /** Speech for this long starts a sentence. */
    private static final int SPEECH_START_MS = 60;
    /** Audio is asked for in chunks of this length. */
    private static final int CHUNK_MS = 100;

    private final Constants.ModeType mode;
    private INativeNuiCallback callback;
    private int sampleRate = 16000;
    private int maxSentenceSilenceMs = 800;
    private Thread dialog;
    private volatile boolean stopRequested;
    private volatile boolean cancelled;

    public NativeNui(Constants.ModeType mode) {
        this.mode = mode;
    }

    /** Takes the callback; parameters must be JSON naming the service url and an existing workspace folder. */
    public synchronized int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
        if (callback == null) return ERROR_PARAMS;
        try {
            JSONObject json = new JSONObject(parameters);
            if (json.optString("url").isEmpty()) return ERROR_PARAMS;
            if (!new File(json.optString("workspace")).isDirectory()) return ERROR_PARAMS;
        } catch (JSONException e) {
            return ERROR_PARAMS;
        }
        this.callback = callback;
        return SUCCESS;
    }

    /** Reads nls_config's sample_rate and max_sentence_silence (ms). */
    public synchronized int setParams(String params) {
        if (callback == null) return ERROR_STATE;
        try {
            JSONObject config = new JSONObject(params).optJSONObject("nls_config");
            if (config != null) {
                sampleRate = config.optInt("sample_rate", sampleRate);
                maxSentenceSilenceMs = config.optInt("max_sentence_silence", maxSentenceSilenceMs);
            }
        } catch (JSONException e) {
            return ERROR_PARAMS;
        }
        return sampleRate > 0 ? SUCCESS : ERROR_PARAMS;
    }

    /** Starts a dialog on its own thread. */
    public synchronized int startDialog(Constants.VadMode vadMode, String dialogParams) {
        if (callback == null || mode != Constants.ModeType.MODE_DIALOG) return ERROR_STATE;
        if (dialog != null && dialog.isAlive()) return ERROR_STATE;
        stopRequested = false;
        cancelled = false;
        final INativeNuiCallback target = callback;
        final int rate = sampleRate;
        final int silenceMs = maxSentenceSilenceMs;
        dialog = new Thread(() -> runDialog(target, rate, silenceMs), "nui-dialog");
        dialog.setDaemon(true);
        dialog.start();
        return SUCCESS;
    }

    /** Ends the dialog: the audio still in hand is judged, then the dialog completes. */
    public synchronized int stopDialog() {
        if (dialog == null || !dialog.isAlive()) return ERROR_STATE;
        stopRequested = true;
        return SUCCESS;
    }

    /** Ends the dialog without completing it. */
    public int cancelDialog() {
        Thread running;
        synchronized (this) {
            running = dialog;
            cancelled = true;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return SUCCESS;
    }

    public int release() {
        cancelDialog();
        synchronized (this) {
            callback = null;
            dialog = null;
        }
        return SUCCESS;
    }

    private void runDialog(INativeNuiCallback cb, int rate, int silenceMs) {
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED, SUCCESS, 0, null, null);
        Segmenter segmenter = new Segmenter(cb, rate, silenceMs);
        byte[] buffer = new byte[rate * 2 * CHUNK_MS / 1000];
        boolean micError = false;
        while (!stopRequested && !cancelled) {
            int read = cb.onNuiNeedAudioData(buffer, buffer.length);
            if (cancelled) break;
            if (read < 0) {
                cb.onNuiEventCallback(Constants.NuiEvent.EVENT_MIC_ERROR, read, 0, null, null);
                micError = true;
                break;
            }
            if (read == 0) {
                sleep(FRAME_MS);
                continue;
            }
            segmenter.feed(buffer, Math.min(read, buffer.length));
        }
        if (!cancelled && !micError) segmenter.end();
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        if (!cancelled && !micError) {
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, SUCCESS, 0, null, null);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Splits 16-bit little-endian mono PCM into sentences by loudness. */
    private static final class Segmenter {
        private final INativeNuiCallback cb;
        private final int rate;
        private final int frameSamples;
        private final int startFrames;
        private final int endFrames;
        private double frameEnergy;
        private int frameFill;
        private long frames;
        private int speechRun;
        private int silenceRun;
        private boolean inSentence;
        private long sentenceBeginFrame;
        private int index;
        private int pendingByte = -1;

        Segmenter(INativeNuiCallback cb, int rate, int silenceMs) {
            this.cb = cb;
            this.rate = rate;
            this.frameSamples = Math.max(1, rate * FRAME_MS / 1000);
            this.startFrames = Math.max(1, SPEECH_START_MS / FRAME_MS);
            this.endFrames = Math.max(1, silenceMs / FRAME_MS);
        }

        void feed(byte[] data, int length) {
            double chunkEnergy = 0;
            int chunkSamples = 0;
            int i = 0;
            if (pendingByte >= 0 && length > 0) {
                double s = (short) (pendingByte | (data[0] << 8));
                addSample(s);
                chunkEnergy += s * s;
                chunkSamples++;
                pendingByte = -1;
                i = 1;
            }
            for (; i + 1 < length; i += 2) {
                double s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                addSample(s);
                chunkEnergy += s * s;
                chunkSamples++;
            }
            if (i < length) pendingByte = data[i] & 0xff;
            if (chunkSamples > 0) {
                double rms = Math.sqrt(chunkEnergy / chunkSamples);
                cb.onNuiAudioRMSChanged(rms > 0 ? (float) (20 * Math.log10(rms / 32768.0)) : -160f);
            }
        }

        private void addSample(double s) {
            frameEnergy += s * s;
            if (++frameFill == frameSamples) {
                judge(Math.sqrt(frameEnergy / frameSamples) >= SPEECH_RMS);
                frameEnergy = 0;
                frameFill = 0;
            }
        }

        private void judge(boolean speech) {
            frames++;
            if (speech) {
                speechRun++;
                silenceRun = 0;
                if (!inSentence && speechRun >= startFrames) {
                    inSentence = true;
                    sentenceBeginFrame = frames - speechRun;
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_VAD_START, SUCCESS, 0, null, null);
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_START, SUCCESS, 0, null, null);
                }
            } else {
                speechRun = 0;
                silenceRun++;
                if (inSentence && silenceRun >= endFrames) endSentence(frames - silenceRun);
            }
        }

        /** The audio has ended: a sentence still open ends where its speech did. */
        void end() {
            if (inSentence) endSentence(frames - silenceRun);
        }

        private void endSentence(long endFrame) {
            inSentence = false;
            index++;
            String json;
            try {
                JSONObject payload = new JSONObject()
                        .put("index", index)
                        .put("begin_time", msOf(sentenceBeginFrame))
                        .put("time", msOf(endFrame))
                        // No words are recognised here, so the sentence has no text.
                        .put("result", "");
                json = new JSONObject().put("payload", payload).toString();
            } catch (JSONException e) {
                Log.w(TAG, "sentence " + index, e);
                json = "{}";
            }
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, SUCCESS, 0, null, new AsrResult(json, json));
            cb.onNuiEventCallback(Constants.NuiEvent.EVENT_VAD_END, SUCCESS, 0, null, null);
        }

        private long msOf(long frame) {
            return frame * frameSamples * 1000L / rate;
        }
    }
}
