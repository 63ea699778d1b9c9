/*
 * Runs background work on one shared cached pool of daemon threads. It also reads a character
 * stream in small pieces for a listener, checking the request attempt before each character so
 * that delivery stops once the attempt is no longer active.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncExecutor {

    /**
     * Numbers pool threads in creation order for their names.
     */
    public static final AtomicInteger threadCounter = new AtomicInteger();
    public static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "solraVexSDK-AI-Request-" + threadCounter.incrementAndGet());
        // Daemon threads never keep the JVM alive on their own.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    // 按字数或时间间隔分段回调，避免拆开代理对
    public static void readStreamInChunks(BufferedReader reader, RequestAttempt attempt, ChunkListener listener) throws IOException {
        StringBuilder buffer = new StringBuilder(26);
        long lastEmitNs = System.nanoTime();
        int c;
        while ((c = reader.read()) != -1) {
            // Checked before each character is buffered, so a cancelled attempt stops reading and
            // drops anything still buffered.
            if (!attempt.isActive()) return;
            buffer.append((char) c);
            long now = System.nanoTime();
            boolean enoughText = buffer.length() >= 24;
            boolean tick = now - lastEmitNs >= 40_000_000L;
            char last = buffer.charAt(buffer.length() - 1);
            // A chunk goes out at 24 characters or 40 ms after the last emit, but not while the
            // buffer ends in a high surrogate, so both halves of a pair such as an emoji land in
            // the same chunk.
            if ((enoughText || tick) && !Character.isHighSurrogate(last)) {
                listener.onChunk(buffer.toString());
                buffer.setLength(0);
                lastEmitNs = now;
            }
        }
        // Flushes the tail at end of stream, unless the attempt was cancelled meanwhile.
        if (buffer.length() > 0 && attempt.isActive()) {
            listener.onChunk(buffer.toString());
        }
        attempt.isActive();
    }
}
