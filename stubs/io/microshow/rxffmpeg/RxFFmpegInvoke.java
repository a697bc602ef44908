// Stand-in for the RxFFmpeg library: no ffmpeg can run here, so "-i <in> ... <out>" copies <in> to <out> unchanged (no re-encode).
package io.microshow.rxffmpeg;

import android.util.Log;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The command is carried out by copying, with progress by bytes copied. The copy runs on an io thread; results are delivered on the main thread. Without "-y" an
 * existing output is an error. exit() stops the running command: the partial output is deleted
 * and the subscriber gets onCancel().
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;
    private volatile boolean exitRequested;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void exit() {
        exitRequested = true;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            exitRequested = false;
            if (debug) Log.d("RxFFmpeg", "run " + Arrays.toString(command));
            // Only "-i", the argument after it, "-y" and the last argument are read; every other
            // option, such as codecs, filters or seeking, is ignored here, while ffmpeg applies
            // them to the output.
            int in = Arrays.asList(command).indexOf("-i");
            if (in < 0 || in + 1 >= command.length - 1) {
                emitter.onError(new IllegalArgumentException("command needs -i <input> ... <output>"));
                return;
            }
            File src = new File(command[in + 1]);
            File dst = new File(command[command.length - 1]);
            boolean overwrite = Arrays.asList(command).contains("-y");
            if (!src.isFile()) {
                emitter.onError(new FileNotFoundException(src + ": No such file or directory"));
                return;
            }
            if (dst.exists() && !overwrite) {
                emitter.onError(new IOException(dst + " already exists"));
                return;
            }
            long start = System.currentTimeMillis(), total = Math.max(src.length(), 1), done = 0;
            int last = -1;
            try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = is.read(buf)) > 0; ) {
                    if (exitRequested || emitter.isCancelled()) break;
                    os.write(buf, 0, n);
                    done += n;
                    int pct = (int) (done * 100 / total);
                    if (pct != last) {
                        last = pct;
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, pct,
                                System.currentTimeMillis() - start));
                    }
                }
            } catch (IOException e) {
                dst.delete();
                emitter.onError(e);
                return;
            }
            if (exitRequested || emitter.isCancelled()) {
                dst.delete();
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, last, System.currentTimeMillis() - start));
                emitter.onComplete();
                return;
            }
            if (last < 100) emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, 100, System.currentTimeMillis() - start));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
