package com.belvora.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Clipboard access for the floating windows. The float has just been made focusable when these are
 * called (a window without focus may not read the clipboard), so the work runs on the main thread
 * after the window update, and the answer comes through the callback.
 */
public class ClipboardServiceHelper {

    public interface ClipboardReadCallback {
        void onClipboardReadSuccess(String content);

        void onClipboardReadError();
    }

    public interface ClipboardWriteCallback {
        void onClipboardWriteSuccess();

        void onClipboardWriteError();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The clipboard's first item as text; "" when the clipboard is empty. */
    public static void readClipboard(Context context, ClipboardReadCallback callback) {
        handler.post(() -> {
            String content;
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
                content = text == null ? "" : text.toString();
            } catch (Exception e) {
                Log.e("ClipboardServiceHelper", "read clipboard failed", e);
                callback.onClipboardReadError();
                return;
            }
            callback.onClipboardReadSuccess(content);
        });
    }

    public static void writeClipboard(Context context, String text, ClipboardWriteCallback callback) {
        handler.post(() -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            } catch (Exception e) {
                Log.e("ClipboardServiceHelper", "write clipboard failed", e);
                callback.onClipboardWriteError();
                return;
            }
            callback.onClipboardWriteSuccess();
        });
    }
}
