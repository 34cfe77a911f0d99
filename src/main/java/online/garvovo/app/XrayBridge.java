/*
 * Runs the Xray core binary from the app's native library directory as a child process, and
 * reports whether it came up as a Pair of a success flag and a user-facing message. start first
 * stops any earlier process and writes the JSON config into the files directory. When root
 * certificates are available it exports a bundle through SSL_CERT_FILE. It then launches the
 * binary and polls the local SOCKS port for up to three seconds. Merged output is read on a daemon
 * thread, and on failure the tail of the buffered lines becomes the message. stop destroys the
 * process and forces it after a short wait.
 */
package online.garvovo.app;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Запускает ядро Xray (libxray.so) отдельным процессом и ждёт, пока откроется локальный SOCKS-порт.
 */
public final class XrayBridge {

    private static final String TAG = "VpnXray";

    public static final int SOCKS_PORT = 20809;

    /** Последние строки вывода xray (не больше MAX_LOG_LINES) — для диагностики, если xray не запустился. */
    private static final int MAX_LOG_LINES = 24;
    /**
     * Guarded by synchronizing on the deque itself, because readOutput appends to it while start
     * clears and reads it from another thread.
     */
    final ArrayDeque<String> logLines = new ArrayDeque<>();

    public static final Companion Companion = new Companion();

    /**
     * Holds helpers that work without an instance. start also resolves the binary path through
     * binaryFile.
     */
    public static final class Companion {
        private Companion() {}
        public final File binaryFile(Context ctx) {
            return new File(ctx.getApplicationInfo().nativeLibraryDir, "libxray.so");
        }
        public final boolean isAvailable(Context ctx) {
            File f = binaryFile(ctx);
            // Requires both that the file exists and that its execute permission is set.
            return f.exists() && f.canExecute();
        }
    }

    private final Context context;
    /**
     * Declared volatile so that a process stored by start is visible to stop when stop runs on
     * another thread.
     */
    private volatile Process proc;

    public XrayBridge(Context context) {
        this.context = context;
    }

    /** Читает вывод процесса xray построчно и хранит последние строки в {@link #logLines}. */
    public static void readOutput(Process process, XrayBridge bridge) {
        // readLine returns null once the process closes its output, which ends the loop. Read
        // errors also end it without being reported.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8), 8192)) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (bridge.logLines) {
                    // Keeps at most MAX_LOG_LINES. With 24 lines held, the 25th line evicts the
                    // oldest one first.
                    if (bridge.logLines.size() >= MAX_LOG_LINES) {
                        bridge.logLines.removeFirst();
                    }
                    bridge.logLines.addLast(line);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final Pair<Boolean, String> start(String xrayConfigJson) {
        // Called first so that a second start never leaves an earlier process running on the port.
        stop();
        File bin = Companion.binaryFile(context);
        // Only existence is checked here. A file that cannot be executed makes pb.start throw, and
        // the catch below reports that.
        if (!bin.exists()) {
            return new Pair<>(Boolean.FALSE,
                "Ядро Xray недоступно на этой архитектуре устройства");
        }
        // Overwritten on every start, so the file holds the config of the latest run.
        File cfg = new File(context.getFilesDir(), "xray_runtime.json");
        try {
            FilesKt.writeText(cfg, xrayConfigJson, Charsets.UTF_8);
            ProcessBuilder pb = new ProcessBuilder(bin.getAbsolutePath(), "run", "-c", cfg.getAbsolutePath());
            pb.directory(context.getFilesDir());
            // Передаём xray корневые сертификаты Android файлом через SSL_CERT_FILE.
            try {
                Collection anchors =
                    LibboxBridge.Companion.loadAndroidRootCerts();
                // An empty collection skips the bundle and leaves SSL_CERT_FILE unset.
                if (!anchors.isEmpty()) {
                    File bundle = new File(context.getFilesDir(), "ca-certificates.crt");
                    // An existing bundle of 4096 bytes or more is reused as is. A missing or
                    // shorter one is rewritten from the current anchors.
                    if (!bundle.exists() || bundle.length() < 4096L) {
                        // Joins each anchor's string form with newlines. A limit of -1 means
                        // nothing is truncated.
                        FilesKt.writeText(bundle,
                            CollectionsKt.joinToString(anchors, "\n", "", "", -1, "...", null), Charsets.UTF_8);
                    }
                    pb.environment().put("SSL_CERT_FILE", bundle.getAbsolutePath());
                }
            } catch (Throwable ignored) {
            }
            // Merging stderr into stdout lets the single reader see both streams, so neither pipe
            // fills up unread.
            pb.redirectErrorStream(true);
            final Process p = pb.start();
            proc = p;
            // Cleared after the new process starts, so lines from an earlier run do not end up in
            // this run's failure message.
            synchronized (logLines) { logLines.clear(); }
            // Вывод xray читается в фоне в буфер последних строк (см. readOutput).
            Thread reader = new Thread(new VpnServiceStringTask(p, 13, this));
            // A daemon thread, so the reader alone never keeps the runtime alive.
            reader.setDaemon(true);
            reader.start();
            // The budget is 3000 ms. A refused connect costs about 100 ms of sleep, and a
            // timed-out one about 220 ms, so roughly 14 to 30 attempts fit.
            long deadline = System.currentTimeMillis() + 3000;
            // Ends early once the process has exited.
            while (System.currentTimeMillis() < deadline && p.isAlive()) {
                try (Socket s = new Socket()) {
                    // A successful connect returns immediately, and try-with-resources closes the
                    // probe socket. The process and the reader thread keep running.
                    s.connect(new InetSocketAddress("127.0.0.1", SOCKS_PORT), 120);
                    return new Pair<>(Boolean.TRUE, "Подключено · Xray");
                } catch (Exception ignored) {
                    // An interruption here reaches the outer catch, which stops the process and
                    // reports an error.
                    Thread.sleep(100);
                }
            }
            String tail;
            synchronized (logLines) {
                tail = CollectionsKt.joinToString(logLines, " | ", "", "", -1, "...", null);
            }
            // Runs whether the deadline passed with the process still alive or the process had
            // already exited.
            stop();
            // Keeps only the last 180 characters of the joined log. A 500-character tail keeps
            // characters 320 to 499, and a blank log leaves only the fixed text.
            String msg = "Xray не запустился" + (StringsKt.isBlank(tail)
                ? ""
                : ": " + tail.substring(Math.max(0, tail.length() - 180)));
            return new Pair<>(Boolean.FALSE, msg);
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            stop();
            return new Pair<>(Boolean.FALSE, "Ошибка запуска Xray: " + e.getMessage());
        }
    }

    public final void stop() {
        // Clearing proc before destroying makes a later stop call do nothing.
        Process p = proc;
        proc = null;
        if (p != null) {
            try {
                p.destroy();
                // After destroy, waits up to 8 × 50 = 400 ms for the process to exit before
                // forcing it.
                for (int i = 0; i < 8 && p.isAlive(); i++) Thread.sleep(50);
                if (p.isAlive()) p.destroyForcibly();
            } catch (Exception ignored) {
            }
        }
    }
}
