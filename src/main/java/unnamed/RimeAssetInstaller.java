/*
 * Installs the Rime runtime files listed in a bundled manifest from app assets into the shared
 * data directory, checking each file's size and SHA-256. prepareRimeAssets is the entry point: it
 * takes a file lock shared across processes and reads the manifest. It then skips the work when
 * the completion marker and file sizes already match, and otherwise runs installRuntimeAssets.
 * Progress goes to in-process listeners through notifyProgress, and to other processes through a
 * tab-separated progress file that waiting processes poll.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class RimeAssetInstaller
 {
    public static final Object lock;
    /**
     * Written only in notifyProgress, which clamps it to 0..100.
     */
    public static volatile int progressPercent = 0;
    /**
     * Copy-on-write, so notifyProgress iterates a snapshot while listeners are added or removed
     * from other threads.
     */
    public static final CopyOnWriteArraySet progressListeners;
    /**
     * Starts as IDLE from the static block and is read through getState.
     */
    public static volatile PrepareState state;
    public static volatile String statusMessage = "正在准备输入法";
    public static volatile long lastProgressAt;
    public static volatile Throwable lastError;

    /**
     * Stores the clamped percent and message, then calls every listener with the static fields
     * just set. For example, 150 becomes 100 and -5 becomes 0, and a null or empty message falls
     * back to the default text.
     */
    public static void notifyProgress(PrepareState prepareState, int percent, String message) {
        progressPercent = Math.max(0, Math.min(100, percent));
        statusMessage = message == null || message.isEmpty() ? "正在准备输入法" : message;
        Iterator<ProgressListener2> iterator = RimeAssetInstaller.progressListeners.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            try {
                ((ProgressListener2) next).onProgress(prepareState, RimeAssetInstaller.progressPercent, RimeAssetInstaller.statusMessage);
            } catch (Throwable th) {
                // A failing listener is logged and skipped, so the remaining listeners still get
                // the update.
                Log.w("solraVexSDK-RimePrep", "progress listener failed", th);
            }
        }
    }

    /**
     * Produces lowercase hex with two digits per byte; masking with 255 turns a byte such as -1
     * into 255, printed as ff, and Locale.ROOT keeps the digits ASCII.
     */
    public static String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (byte b2 : bArr) {
            sb.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(b2 & 255)));
        }
        return sb.toString();
    }

    /**
     * Runs under the lock taken in prepareRimeAssets. Copies every manifest file that fails a full
     * hash check, reports progress per file, re-verifies all files, then writes the completion
     * marker. Returns true only when at least one file was copied.
     */
    public static boolean installRuntimeAssets(Context context, File target, File progressFile, ResultGroup manifest) throws IOException, NoSuchAlgorithmException {
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("Unable to create Rime shared data directory");
        }
        long startedAt = System.currentTimeMillis();
        int copied = 0;
        int copiedFiles = 0;
        Iterator it = manifest.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            TimedText file = (TimedText) it.next();
            File target3 = new File(target, file.text);
            // The canonical path must stay inside target, so an entry such as ../x, or a symlink
            // leading out of the directory, is rejected.
            if (!target3.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                throw new IOException("Unsafe Rime asset path: " + file.text);
            }
            // Files already present with a matching size and hash are left alone.
            if (!isAssetValid(target3, file, true)) {
                AssetManager assets = context.getAssets();
                File parentFile = target3.getParentFile();
                if (parentFile == null || (!parentFile.isDirectory() && !parentFile.mkdirs())) {
                    throw new IOException("Unable to create Rime asset parent: " + target3);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(android.os.Process.myPid());
                sb.append("-");
                sb.append(Thread.currentThread().getId());
                // Temporary names carry the process id and thread id, so concurrent copiers in
                // different processes or threads use different temp files.
                File copyingFile = new File(parentFile, "." + target3.getName() + "." + sb + ".copying");
                File previousFile = new File(parentFile, "." + target3.getName() + "." + sb + ".previous");
                // Leftovers from an interrupted earlier attempt with the same pid and thread id
                // are removed first.
                copyingFile.delete();
                previousFile.delete();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                try {
                    long copiedBytes = 0;
                    try (InputStream openInputStream = assets.open("rime/" + file.text);
                         FileOutputStream output = new FileOutputStream(copyingFile)) {
                        byte[] bytes = new byte[262144];
                        while (true) {
                            int read = openInputStream.read(bytes);
                            if (read == -1) {
                                break;
                            }
                            output.write(bytes, 0, read);
                            messageDigest.update(bytes, 0, read);
                            copiedBytes += read;
                        }
                        output.flush();
                    }
                    // The item's timestamp field holds the expected byte length here; both the
                    // copied byte count and the digest must match.
                    if (copiedBytes != file.timestamp || !file.hash.equals(toHex(messageDigest.digest()))) {
                        throw new IOException("Rime asset checksum mismatch: " + file.text);
                    }
                    // The old file is moved aside rather than deleted, so it can be restored if
                    // the final rename fails.
                    if (target3.exists() && !target3.renameTo(previousFile)) {
                        throw new IOException("Unable to preserve Rime asset: " + target3);
                    }
                    if (!copyingFile.renameTo(target3)) {
                        if (previousFile.exists()) {
                            previousFile.renameTo(target3);
                        }
                        throw new IOException("Unable to install Rime asset: " + target3);
                    }
                    previousFile.delete();
                    copied++;
                } catch (Throwable th3) {
                    // On any failure, the partial copy is removed and, if the target is gone, the
                    // preserved old file is put back before rethrowing.
                    copyingFile.delete();
                    if (!target3.exists() && previousFile.exists()) {
                        previousFile.renameTo(target3);
                    }
                    throw th3;
                }
            }
            int processed = copiedFiles + 1;
            copiedFiles = processed;
            // Skipped files count as processed too. With 250 files, file 1 gives 100/250 = 0,
            // which the max raises to 1; file 125 gives 50.
            int percent = Math.max(1, (processed * 100) / manifest.items.size());
            String message = "正在准备输入法 " + percent + "%";
            writeSharedProgress(progressFile, percent, message);
            notifyProgress(PrepareState.RUNNING, percent, message);
        }
        // The second pass re-hashes every file after copying, so the marker is written only when
        // all of them verify.
        Iterator it2 = manifest.items.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            TimedText file2 = (TimedText) it2.next();
            File target5 = new File(target, file2.text);
            if (!target5.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                throw new IOException("Unsafe Rime asset path: " + file2.text);
            }
            if (!isAssetValid(target5, file2, true)) {
                throw new IOException("Rime runtime validation failed after copy");
            }
        }
        File userData = new File(RimePaths.getUserDataPath());
        if (!userData.isDirectory() && !userData.mkdirs()) {
            throw new IOException("Unable to create Rime user data directory");
        }
        // The marker lines hold the manifest version and digest in the exact form that
        // isRuntimeInstalled searches for.
        AtomicFileWriter.writeTextAtomically(new File(target, ".runtime_manifest_complete"), "version=" + manifest.code + "\n" + "manifest=" + manifest.title + "\n", true);
        writeSharedProgress(progressFile, 100, "输入法资源已就绪");
        // manifest.title is the 64-character hex digest from readManifest, so substring(0, 12) has
        // enough characters.
        Log.i("solraVexSDK-RimePrep", "prepared files=" + manifest.items.size() + " copied=" + copied + " cost=" + (System.currentTimeMillis() - startedAt) + "ms digest=" + manifest.title.substring(0, 12));
        return copied > 0;
    }

    /**
     * Quick check used before installing: the marker must name this manifest's version and digest,
     * and every listed file must exist with the expected size, without recomputing hashes. A path
     * outside target throws instead of returning false.
     */
    public static boolean isRuntimeInstalled(File target, ResultGroup manifest) throws IOException, NoSuchAlgorithmException {
        File marker = new File(target, ".runtime_manifest_complete");
        if (!marker.isFile()) {
            return false;
        }
        String complete = readFileText(marker);
        // The trailing newline makes each match exact, so a marker line version=12 does not
        // satisfy a search for version=1.
        if (complete.contains("version=" + manifest.code + "\n") &&
                complete.contains("manifest=" + manifest.title + "\n")) {
            Iterator it = manifest.items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return true;
                }
                TimedText file = (TimedText) it.next();
                File target3 = new File(target, file.text);
                if (!target3.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    throw new IOException("Unsafe Rime asset path: " + file.text);
                }
                if (!isAssetValid(target3, file, false)) {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false when the path is not a regular file or its length differs from the timestamp
     * field. With calculateHash false, that size check alone decides; otherwise the file's SHA-256
     * must equal the item's hash.
     */
    public static boolean isAssetValid(File assetFile, TimedText manifest, boolean calculateHash) throws IOException, NoSuchAlgorithmException {
        if (!assetFile.isFile() || assetFile.length() != manifest.timestamp) {
            return false;
        }
        String expectedHash = manifest.hash;
        if (!calculateHash) {
            return true;
        }
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream input = new FileInputStream(assetFile);
        try {
            byte[] buffer = new byte[262144];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            input.close();
            return expectedHash.equals(toHex(messageDigest.digest()));
        } catch (Throwable th) {
            try {
                input.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }

    /**
     * Blocks until the lock is free. Returns true when files were copied and false when the
     * runtime was already installed, and throws on copy or manifest errors.
     */
    public static boolean prepareRimeAssets(Context context) throws IOException, InterruptedException, NoSuchAlgorithmException {
        File dataDir = context.getNoBackupFilesDir();
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("Unable to create no-backup data directory");
        }
        File progressFile = new File(dataDir, "solravex_rime_assets.progress");
        File lockFile = new File(dataDir, "solravex_rime_assets.lock");
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
             FileChannel channel = randomAccessFile.getChannel()) {
            FileLock lock = null;
            // While another process holds the lock, mirror its shared progress
            while (true) {
                try {
                    // tryLock returns null while another process holds the lock, and
                    // OverlappingFileLockException means this process already holds a lock on the
                    // file; both cases keep waiting.
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException ignored) {
                }
                if (lock != null) {
                    break;
                }
                ProgressStatus status;
                try {
                    // The progress file holds a percent, a tab and a message. readFileText appends
                    // a newline that replaceFirst removes, and the split limit of 2 keeps any
                    // later tabs inside the message, so 42, tab, text gives progress 42.
                    String[] parts = readFileText(progressFile).replaceFirst("\\n\\z", "").split("\\t", 2);
                    status = new ProgressStatus(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "正在准备输入法");
                } catch (Throwable th) {
                    // A missing file or a bad number shows 0 with the waiting message instead of
                    // failing.
                    status = new ProgressStatus(0, "正在等待输入法资源");
                }
                notifyProgress(PrepareState.RUNNING, status.progress, status.message);
                // Polls every 100 ms; an interrupt during the sleep throws InterruptedException
                // and ends the wait.
                Thread.sleep(100L);
            }
            try (FileLock heldLock = lock) {
                ResultGroup manifest = readManifest(context.getAssets());
                File sharedData = new File(RimePaths.getSharedDataPath());
                // When the runtime is already installed, progress is still set to 100 so waiting
                // processes see completion.
                if (isRuntimeInstalled(sharedData, manifest)) {
                    writeSharedProgress(progressFile, 100, "输入法资源已就绪");
                    return false;
                }
                return installRuntimeAssets(context, sharedData, progressFile, manifest);
            }
        }
    }

    /**
     * Reads the whole manifest into memory and hashes the raw bytes for the digest. It then parses
     * tab-separated lines: either version and a number, or file with a path, a byte size and a
     * SHA-256 hex.
     */
    public static ResultGroup readManifest(AssetManager assetManager) throws IOException, NoSuchAlgorithmException {
        byte[] manifestBytes;
        InputStream input = assetManager.open("rime/runtime_manifest.tsv");
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                manifestBytes = output.toByteArray();
                output.close();
            } catch (Throwable th) {
                try {
                    output.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (Throwable th3) {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
            }
            throw th3;
        }
        input.close();
        String digest = toHex(MessageDigest.getInstance("SHA-256").digest(manifestBytes));
        ArrayList<TimedText> items = new ArrayList<>();
        int versionCode = 0;
        for (String line : new String(manifestBytes, StandardCharsets.UTF_8).split("\\r?\\n")) {
            // Empty lines and lines starting with # are skipped, lines of any other shape are
            // ignored, and a later version line overrides an earlier one.
            if (!line.isEmpty() && line.charAt(0) != '#') {
                String[] parts = line.split("\\t");
                if (parts.length == 2 && "version".equals(parts[0])) {
                    versionCode = Integer.parseInt(parts[1]);
                } else if (parts.length == 4 && "file".equals(parts[0])) {
                    items.add(new TimedText(Long.parseLong(parts[2]), parts[1], parts[3]));
                }
            }
        }
        // Only this one version code is accepted, and an empty file list is also rejected.
        if (versionCode == 2026071501 && !items.isEmpty()) {
            return new ResultGroup(versionCode, digest, items);
        }
        throw new IOException("Invalid Rime manifest version=" + versionCode + " files=" + items.size());
    }

    /**
     * Writes a percent, a tab and the message, the format the wait loop in prepareRimeAssets
     * parses; errors are only logged, so progress reporting cannot abort an install.
     */
    public static void writeSharedProgress(File progressFile, int percent, String message) {
        try {
            AtomicFileWriter.writeTextAtomically(progressFile, percent + "\t" + message, false);
        } catch (Throwable th) {
            Log.w("solraVexSDK-RimePrep", "write shared progress failed", th);
        }
    }

    public static PrepareState getState() {
        return state;
    }

    /**
     * Reads UTF-8 text line by line and appends a newline after each line, so CRLF becomes LF and
     * non-empty output always ends in a newline.
     */
    public static String readFileText(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        while (true) {
            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    sb.append(line);
                    sb.append('\n');
                } else {
                    String sb2 = sb.toString();
                    bufferedReader.close();
                    return sb2;
                }
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
    }

    static {
        CopyOnWriteArraySet<ProgressListener2> listeners = new CopyOnWriteArraySet<>();
        progressListeners = listeners;
        lock = new Object();
        state = PrepareState.IDLE;
    }
}
