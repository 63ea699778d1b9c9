/*
 * Polling step that checks a VoiceRecognizer's recording limits, stops the recording once a limit
 * is reached, and reports the reason through the recognizer's callbacks.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public final class AutoStopRunnable implements Runnable {
    public final VoiceRecognizer owner;
    public AutoStopRunnable(VoiceRecognizer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // If recording has ended, or a stop was requested, or the recognizer is destroyed or
        // finished, polling ends without rescheduling.
        if (VoiceRecognizer.isRecording(owner) && !VoiceRecognizer.getStopRequested(owner).get() && !VoiceRecognizer.getDestroyed(owner).get() && !VoiceRecognizer.getFinished(owner).get()) {
            RecordingLimiter limits = VoiceRecognizer.getLimits(owner);
            if (limits == null) {
                return;
            }
            StopReason reason = limits.checkLimit(SystemClock.elapsedRealtime());
            if (reason == null) {
                // No limit has been hit yet, so check again in 100 ms.
                VoiceRecognizer.getHandler(owner).postDelayed(this, 100);
                return;
            }
            long largeNumber = SystemClock.elapsedRealtime() - VoiceRecognizer.getStartTime(owner);
            Log.i("solraVexSDK-Voice", "auto stop reason=" + reason + " after=" + largeNumber + "ms");
            // Stops first, then passes the limiter's description of the reason to the callbacks.
            owner.stop();
            ((VoiceInputCallback) VoiceRecognizer.getCallbacks(owner)).logMessage(limits.describeReason(reason));
        }
    }
}
