/*
 * Wraps VideoView so that one EventListener hears of the player's prepared, completion and error
 * callbacks and of calls to start and pause. The view registers itself as all three MediaPlayer
 * listeners at construction, so replacing any of them through the VideoView setters would stop the
 * matching events. resume, seekTo, stopPlayback and suspend only log before returning.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class WeikeVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String Tag = WeikeVideoView.class.getSimpleName();

    public interface EventListener {
        void onStart();
        void onPause();
        void onError();
        void onCompleted();
        void onPrepared();
    }

    /**
     * Null until setEventListener is called; until then each event only logs.
     */
    private EventListener listener = null;

    public WeikeVideoView(Context context) {
        super(context);
        init();
    }

    public WeikeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeikeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(Tag, "onCompletion()");

        if(listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(Tag, "onError()");

        if(listener != null) {
            listener.onError();
        }

        // Returning false marks the error as not handled, so VideoView's own error handling still
        // runs after the listener has been told.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(Tag, "onPrepared()");

        if(listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void pause() {
        // The listener is told on every call, whether or not the video was playing.
        super.pause();

        Log.d(Tag, "pause()");

        if(listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void resume() {
        super.resume();

        Log.d(Tag, "resume()");
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);

        Log.d(Tag, "seekTo()");
    }

    @Override
    public void start() {
        // Fires on every call, including calls made before the video is prepared, when VideoView
        // only records the request to play.
        super.start();

        Log.d(Tag, "start()");

        if(listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        Log.d(Tag, "stopPlayback()");
    }

    @Override
    public void suspend() {
        super.suspend();

        Log.d(Tag, "suspend()");
    }
}
