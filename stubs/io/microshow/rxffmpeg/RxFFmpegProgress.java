// Stand-in for the RxFFmpeg library: one progress report of a running command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_CANCEL = 1;

    public final int state;
    /** 0-100. */
    public final int progress;
    /** Milliseconds since the command started. */
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
