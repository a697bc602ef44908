/*
 * A stop-state overlay for the video controller, kept hidden except when the player reports play
 * state 4. The view is a FrameLayout that inflates its own layout and wires three buttons: two
 * restart playback through the ControlWrapper, and one forces portrait and leaves fullscreen. The
 * wrapper is stored only by attach, and the click handlers and both state callbacks use it without
 * a null check, so attach must run before any click or state change reaches the view. On
 * player-state changes it also shifts the exit-fullscreen button by the cutout height when the
 * requested orientation is landscape.
 */
package xyz.doikki.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class StopView extends FrameLayout implements IControlComponent {
    /**
     * Set only in attach; it stays null until then, so any click or state callback that arrives
     * earlier dereferences null.
     */
    private ControlWrapper mControlWrapper;
    /**
     * The exit-fullscreen button; both state callbacks change its visibility, so its shown state
     * follows whichever callback ran last.
     */
    private ImageView mStopFullscreen;

    public StopView(@NonNull Context context) {
        super(context);
        // Starts hidden and becomes visible only when onPlayStateChanged receives state 4.
        setVisibility(GONE);
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_stop_view, this, true);
        // Both this button and view_start call the same start on the wrapper, so either one
        // resumes playback.
        findViewById(R.id.iv_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        findViewById(R.id.view_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        mStopFullscreen = findViewById(R.id.stop_fullscreen);
        mStopFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside fullscreen the click does nothing.
                if (mControlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    // Both the orientation change and stopFullScreen are skipped when no Activity
                    // is found in the context chain or the Activity is finishing.
                    if (activity !=null && !activity.isFinishing()){
                        // The Activity is locked to portrait first, then the wrapper is told to
                        // leave fullscreen.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mControlWrapper.stopFullScreen();
                    }
                }
            }
        });

        // A clickable overlay consumes touches, so taps on empty areas of this view do not reach
        // the views beneath it.
        setClickable(true);
    }

    /**
     * Repeats the one-argument constructor's setup step for step; any change must be made in all
     * three constructors.
     */
    public StopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_stop_view, this, true);
        findViewById(R.id.iv_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        findViewById(R.id.view_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        mStopFullscreen = findViewById(R.id.stop_fullscreen);
        mStopFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity !=null && !activity.isFinishing()){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mControlWrapper.stopFullScreen();
                    }
                }
            }
        });

        setClickable(true);
    }

    /**
     * Same setup again, with a default style attribute passed to FrameLayout.
     */
    public StopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_stop_view, this, true);
        findViewById(R.id.iv_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        findViewById(R.id.view_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
        mStopFullscreen = findViewById(R.id.stop_fullscreen);
        mStopFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity !=null && !activity.isFinishing()){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mControlWrapper.stopFullScreen();
                    }
                }
            }
        });

        setClickable(true);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        // Must be called before the view gets clicks or state callbacks, because every one of them
        // uses this wrapper.
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // only visible in play state 4
        if (playState == 4) {
            setVisibility(VISIBLE);
            // The exit button is shown only if the player is already in fullscreen when state 4
            // arrives.
            mStopFullscreen.setVisibility(mControlWrapper.isFullScreen() ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // 11: full screen, 10: normal
        if (playerState == 11) {
            mStopFullscreen.setVisibility(VISIBLE);
        } else if (playerState == 10) {
            mStopFullscreen.setVisibility(GONE);
        }

        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Without an Activity there is no requested orientation to read, so the margin is left as
        // it is.
        if (activity == null) return;

        // On devices with no cutout the margins are never changed.
        if (!mControlWrapper.hasCutout()) return;
        int orientation = activity.getRequestedOrientation();
        int cutoutHeight = mControlWrapper.getCutoutHeight();
        FrameLayout.LayoutParams lp = (LayoutParams) mStopFullscreen.getLayoutParams();
        // Example: with a cutout height of 80 in landscape the left margin becomes 80 and clears
        // the cutout, while portrait and reverse landscape reset it to 0. Any other orientation
        // value, such as a sensor mode, keeps the previous margins.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            lp.setMargins(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp.setMargins(cutoutHeight, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            lp.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }
}
