/*
 * Inflates a control bar into the anchor and drives it from one main-looper Handler that runs two
 * Runnables: a hide timeout and a progress poll. setInteraction and setAnchorView must both be
 * called before toggleShow does anything. Play, seek and full-screen actions call into the
 * interaction, refresh the views they affect and then go through show(), which restarts the
 * timeout. hide() cancels both Runnables, and the showing and dragging flags keep the poll from
 * starting twice or overwriting a drag.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import jie.android.zjsx.R;

/**
 * A control bar (play/pause, time, seek bar, full screen) laid over the bottom of the anchor view.
 * It plays nothing itself: every action and every value goes through InteractionInterface. The bar
 * is hidden until toggleShow, and hides again after a few seconds without use. The progress and the
 * play state are polled on the main looper only while the bar is shown and attached.
 */
public class WeikeVideoController {
    private static final String Tag = WeikeVideoController.class.getSimpleName();
    private static final String BAR_TAG = "weike_video_controller";
    /**
     * Milliseconds after the latest show() before hideRunnable hides the bar.
     */
    private static final int SHOW_TIMEOUT = 3000;
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * Seek bar scale: progress p stands for duration × p / 1000 ms, so one step of a 600000 ms
     * video is 600 ms.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Times are in milliseconds; getBufferPercentage is expected to be 0 to 100, since it is
     * scaled by PROGRESS_MAX / 100.
     */
    public interface InteractionInterface {
        void onHide();
        void onShow();
        void onStartClick();
        void onPauseClick();
        long getDuration();
        long getCurrentPosition();
        void onSeekTo(long pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void onTaggleFullScreen();
    }

    private Context context;
    /**
     * The main looper makes both Runnables touch the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private InteractionInterface interaction;

    private View bar;
    private ImageView playButton;
    private TextView timeText;
    private SeekBar seekBar;
    private TextView fullScreenButton;
    /**
     * showing mirrors the bar's visibility; dragging is true between the start and the stop of a
     * seek-bar touch.
     */
    private boolean showing = false;
    private boolean dragging = false;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // A bar taken off its parent is left alone, and interaction.onHide is not called for
            // it.
            if (isAttached()) {
                hide();
            }
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while the bar is shown and attached, so hide() or a detach ends
            // the loop.
            if (showing && isAttached()) {
                updatePlayButton();
                updateProgress();
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public WeikeVideoController(Context context) {
        this.context = context;
    }

    public void setInteraction(InteractionInterface interaction) {
        this.interaction = interaction;
    }

    /**
     * Puts a new, hidden bar over the bottom of anchor, replacing a bar an earlier controller left
     * there. The seek bar takes touches only when seekable.
     */
    public void setAnchorView(ViewGroup anchor, boolean seekable) {
        Log.d(Tag, "setAnchorView() - seekable = " + seekable);
        // Cancels runs queued for the previous bar, whose views are about to be replaced.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        // Searches the anchor and its descendants, and removes the old bar from whichever parent
        // holds it.
        View old = anchor.findViewWithTag(BAR_TAG);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }

        // Inflated with the anchor as parent but not attached, so the bar gets layout params of
        // the anchor's type; addView then appends it last among the anchor's children.
        bar = LayoutInflater.from(context).inflate(R.layout.view_weike_video_controller, anchor, false);
        bar.setTag(BAR_TAG);
        playButton = (ImageView) bar.findViewById(R.id.iv_video_controller_play);
        timeText = (TextView) bar.findViewById(R.id.tv_video_controller_time);
        seekBar = (SeekBar) bar.findViewById(R.id.sb_video_controller_progress);
        fullScreenButton = (TextView) bar.findViewById(R.id.tv_video_controller_full_screen);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClick();
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.onTaggleFullScreen();
                // Relabels the button from the new isFullScreen state, then restarts the hide
                // timeout.
                updateFullScreen();
                show();
            }
        });
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setEnabled(seekable);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's touches change the time here; setProgress from updateProgress
                // reports fromUser as false. Example: duration 120000 ms and progress 250 give
                // 30000 ms, shown as 00:30/02:00.
                if (fromUser) {
                    long duration = interaction.getDuration();
                    updateTime(duration * progress / PROGRESS_MAX, duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Stops the timeout so the bar stays up during a drag.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before onSeek so that its updateProgress is not skipped.
                dragging = false;
                onSeek(seekBar.getProgress());
                show();
            }
        });

        showing = false;
        bar.setVisibility(View.GONE);
        anchor.addView(bar);
    }

    /**
     * Shows the bar if hidden, hides it if shown. Does nothing before setAnchorView.
     */
    public void toggleShow() {
        // Also returns when setInteraction has not been called.
        if (bar == null || interaction == null) {
            return;
        }
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Shows the bar (if not yet shown), tells the interaction so that its own views follow the
     * play state, and restarts the bar's hide timeout.
     */
    private void show() {
        if (!showing) {
            showing = true;
            bar.setVisibility(View.VISIBLE);
            updatePlayButton();
            updateFullScreen();
            updateProgress();
            // Posted only on the change from hidden to shown, so repeated show() calls do not
            // start a second poll.
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
        }
        // Runs on every call, including when the bar was already shown.
        interaction.onShow();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    private void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (showing) {
            showing = false;
            bar.setVisibility(View.GONE);
            interaction.onHide();
        }
    }

    private boolean isAttached() {
        return bar != null && bar.getParent() != null;
    }

    private void onPlayClick() {
        // When playing but canPause is false, nothing is sent, yet the button is still refreshed
        // and the timeout restarted.
        if (interaction.isPlaying()) {
            if (interaction.canPause()) {
                interaction.onPauseClick();
            }
        } else {
            interaction.onStartClick();
        }
        updatePlayButton();
        show();
    }

    /**
     * Seeks to the dragged position if seeking that way is allowed, then shows the real position.
     */
    private void onSeek(int progress) {
        long duration = interaction.getDuration();
        long target = duration * progress / PROGRESS_MAX;
        long position = interaction.getCurrentPosition();
        // An equal target and position count as forward. Example: duration 120000 ms, progress 250
        // and position 40000 ms give target 30000, so canSeekBackward decides.
        boolean allowed = target >= position ? interaction.canSeekForward() : interaction.canSeekBackward();
        Log.d(Tag, "onSeek() - target = " + target + " allowed = " + allowed);
        if (allowed) {
            interaction.onSeekTo(target);
        }
        // Resets the thumb and the time to the real position, which undoes the drag when the seek
        // was refused.
        updateProgress();
    }

    private void updatePlayButton() {
        playButton.setImageResource(interaction.isPlaying() ?
                R.drawable.icon_weike_info_pause : R.drawable.icon_weike_info_play);
    }

    private void updateFullScreen() {
        fullScreenButton.setText(interaction.isFullScreen() ?
                R.string.weike_video_controller_exit_full_screen : R.string.weike_video_controller_full_screen);
    }

    private void updateProgress() {
        if (dragging) {
            return;
        }
        long duration = interaction.getDuration();
        long position = interaction.getCurrentPosition();
        // Example: position 30000 of 120000 ms gives 250; a duration of 0 or less gives 0 instead
        // of dividing by zero.
        seekBar.setProgress(duration > 0 ? (int) (PROGRESS_MAX * position / duration) : 0);
        // A 40 percent buffer gives 40 × 1000 / 100 = 400.
        seekBar.setSecondaryProgress(interaction.getBufferPercentage() * PROGRESS_MAX / 100);
        updateTime(position, duration);
    }

    private void updateTime(long position, long duration) {
        timeText.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(long ms) {
        // Fractions of a second are dropped. Examples: 3725000 ms gives 1:02:05; 65000 ms gives
        // 01:05, since the hours part appears only from one hour up.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
