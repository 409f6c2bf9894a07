/*
 * Plays a lesson video on a SurfaceView above two paged fragments for details and comments, and
 * reports watch progress to a server. A detail update through setWeikeInfo shows the cover. A tap
 * on the play icon then sends an init request, and its response supplies the video URL and start
 * second that loadWeikeVideo hands to the MediaPlayer. onPrepared starts playback and a one-second
 * Timer whose SubmitTask submits progress after each further minute of playback, and onCompletion
 * submits the full length. The lifecycle methods release the player on stop and rebuild it on
 * resume; after onSaveInstanceState they restore position and playing state from LocalPreference,
 * with weikeStatus as the state shared by the icon, controller and timer.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.WeikeInfoCommentFragment;
import jie.android.zjsx.activity.fragment.WeikeInfoDetailFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.InitWeikePlay;
import jie.android.zjsx.data.WeikeDetailInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.WeikeInitPlayPacket;
import jie.android.zjsx.json.WeikeProgressMemoryPacket;
import jie.android.zjsx.utils.ConnectionStateHelper;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.WeikeVideoController;

/**
 * Acts as the surface callback and as the player's prepared, completion and error listener; these
 * are registered in initViewHolder and initPlayer.
 */
public class WeikeInfoActivity 
	extends BasePageFragmentActivity 
	implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	
	private static String Tag = WeikeInfoActivity.class.getSimpleName();
	/**
	 * weikeStatus starts at NONE, becomes INFO once the cover is shown, READY then PLAYING or
	 * PAUSE in onPrepared, and FINISHED or ERROR from the player callbacks; SubmitTask reports
	 * only in PLAYING.
	 */
	private enum PlayStatus {
		NONE,
		INFO,
		READY,
		PLAYING,
		PAUSE,
		FINISHED,
		ERROR
	}
	
	/**
	 * player and videoController are replaced by initPlayer, and onStop nulls player, so code
	 * outside the player's own callbacks checks player for null first.
	 */
	private class ViewHolder {
		public ImageView playIcon;
		public NetworkImageView cover;
		public MediaPlayer player;
		public WeikeVideoController videoController;
		/**
		 * Copy of the player frame's layout params from initViewHolder, reapplied when full screen
		 * is left.
		 */
		public LinearLayout.LayoutParams frameParams;
		public ImageView back;
	}
	
	
	
	/**
	 * Last init response, holding the video URL and start second.
	 */
	private InitWeikePlay weikePlayInfo;

	/**
	 * Bridge the video controller calls into; each player call is wrapped because the player may
	 * be null or in a state where it throws IllegalStateException, and then 0 or false is
	 * returned.
	 */
	private WeikeVideoController.InteractionInterface interaction = new WeikeVideoController.InteractionInterface(){
		// Flipped by each toggle and handed to toggleFullScreen; this is the only record of the
		// mode.
		private boolean isFullScreen = false;
		@Override
		public void onHide() {
			onControllerShow(false);
		}

		@Override
		public void onShow() {
			onControllerShow(true);
		}

		@Override
		public void onStartClick() {
			try {
				if(viewHolder.player!=null){
					viewHolder.player.start();
					// The status is updated too, so the play icon and SubmitTask agree with the
					// controller.
					weikeStatus = PlayStatus.PLAYING;
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "onStartClick() - " + e.toString());
			}
		}

		@Override
		public void onPauseClick() {
			try {
				if(viewHolder.player!=null){
					viewHolder.player.pause();
					weikeStatus = PlayStatus.PAUSE;
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "onPauseClick() - " + e.toString());
			}
		}

		@Override
		public long getDuration() {
			try {
				if(viewHolder.player!=null){
					return viewHolder.player.getDuration();
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "getDuration() - " + e.toString());
			}
			
			return 0;
		}

		@Override
		public long getCurrentPosition() {
			try {
				if(viewHolder.player!=null){
					return viewHolder.player.getCurrentPosition();
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "getCurrentPosition() - " + e.toString());
			}
			return 0;
		}

		@Override
		public void onSeekTo(long pos) {
			try {
				if(viewHolder.player!=null){
					// Positions are in milliseconds; the long is narrowed to the int that seekTo
					// takes.
					viewHolder.player.seekTo((int)pos);
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "onSeekTo() - " + e.toString());
			}
		}

		@Override
		public boolean isPlaying() {
			boolean playing = false;
			try {
				if(viewHolder.player!=null){
					playing = viewHolder.player.isPlaying();
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "isPlaying() - " + e.toString());
			}
			return playing;
		}

		@Override
		public int getBufferPercentage() {
			return 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		// Seeking in either direction is allowed only once setWeikeInfo has marked the lesson
		// watched.
		@Override
		public boolean canSeekBackward() {
			return hasWatched;
		}

		@Override
		public boolean canSeekForward() {
			return hasWatched;
		}

		@Override
		public boolean isFullScreen() {
			return isFullScreen;
		}

		@Override
		public void onTaggleFullScreen() {
			isFullScreen = !isFullScreen;
			toggleFullScreen(isFullScreen);
		}
	};
	
	public static final String INTENT_WEIKE_ID = "weike_id";
	public static final String INTENT_PROGRESS_POSITION = "progress_position";
	private ViewHolder viewHolder;
	
	private String weikeId;
	private WeikeDetailInfo weikeInfo;
	private Timer submitTimer;
	private String weikeUrl;
	private String weikeCover;
	/**
	 * Tokens returned by the send calls, matched in OnPacketListener to route responses; -1 before
	 * any request.
	 */
	private int tokenPacket = -1;
	private int tokenSubmitPacket = -1;
	/**
	 * Position in milliseconds, captured in onPause and persisted; on restore, onPrepared seeks to
	 * it.
	 */
	private int weikePosition = 0;
	private boolean hasWatched = false;
	/**
	 * Set by onSaveInstanceState, so onResume reloads saved state and onPrepared resumes at the
	 * saved position instead of starting at once.
	 */
	private boolean isRestored = false;
	/**
	 * Set in onPrepared and never persisted; on restore it decides between reloading the video and
	 * showing the cover.
	 */
	private boolean hasPlayed = false;
	/**
	 * Snapshot in onPause of whether status was PLAYING; on restore it decides whether playback
	 * starts or stays paused.
	 */
	private boolean isPlaying = false;
	/**
	 * Length in seconds, sent with every progress report.
	 */
	private int weikeDuration = 0;
	private PlayStatus weikeStatus = PlayStatus.NONE;
	/**
	 * Playback position in milliseconds at the last progress report.
	 */
	private int progressCounter = 0;
	/**
	 * The frame's declared layout width and height, read before any full-screen change.
	 */
	private int playWidth = -1;
	private int playHeight = -1;
	/**
	 * From the "type" extra; when it is 1, back opens MyMessageActivity before finishing.
	 */
	int type=-1;
	// 恢复播放时使用的起始时间点（秒）
	private String initDuration="0";
	private SurfaceView surface2 = null; // SurfaceView对象：(视图组件)视频显示
	int mediaplayertype=-1;//0:同步准备并跳转到起始时间点 其他:异步准备

	@Override
	protected boolean initIntent() {
		Intent intent = getIntent();
		// Setup continues only with a non-empty id; isRestored starts false, so the first prepare
		// plays at once.
		if( intent != null ) {
			weikeId = intent.getStringExtra(INTENT_WEIKE_ID);
			type=intent.getIntExtra("type", -1);
			if(weikeId != null && !weikeId.isEmpty()) {
				isRestored = false;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_weike_info);
		initTitle();
		initViewHolder();
	}
	
	private void initViewHolder() {
		viewHolder = new ViewHolder();
		viewHolder.back=(ImageView)findViewById(R.id.imageView101);
		viewHolder.cover = (NetworkImageView)findViewById(R.id.view27);
		viewHolder.playIcon = (ImageView)findViewById(R.id.imageView100);
		surface2 = (SurfaceView) this.findViewById(R.id.surfaceView2);

		// The callback binds the player to the surface once the surface exists.
		surface2.getHolder().addCallback(this);
		surface2.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewHolder.videoController.toggleShow();
				return false;
			}
		});
		View frame = findViewById(R.id.include_weike_info_play);
		playWidth = frame.getLayoutParams().width;
		playHeight = frame.getLayoutParams().height;
		// A copy, so full-screen edits to the live params leave these values intact.
		viewHolder.frameParams = new LinearLayout.LayoutParams( frame.getLayoutParams() );
		
		viewHolder.playIcon.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPlayIconClick();
			}
		} );
		
		viewHolder.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(type==1){
					Intent mintent = new Intent(WeikeInfoActivity.this,MyMessageActivity.class);
					startActivity(mintent);
				}
				finish();
				
			}
		});
	}
	
	/**
	 * Called on onResume when there is no player, at the start and after onStop released it; a
	 * pause without a stop keeps the player. A new controller is built each time as well.
	 */
	private void initPlayer() {
		Log.d(Tag, "init play");
		viewHolder.player = new MediaPlayer();
		viewHolder.videoController = new WeikeVideoController( this );
		

		viewHolder.player.setOnPreparedListener( this );
		viewHolder.player.setOnCompletionListener( this );
		viewHolder.player.setOnErrorListener(this );
		
		viewHolder.videoController.setInteraction( interaction );
	}
	
	private void initTitle() {
	}

	@Override
	protected void initFragments() {
		BasePageFragment fragment;
		Bundle args;
		
		fragment = new WeikeInfoDetailFragment();
		args = new Bundle();
		args.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
		fragment.setArguments(args);
		
		BasePageFragment fragment1 = new WeikeInfoCommentFragment();
		args = new Bundle();
		args.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);
		fragment1.setArguments(args);
		
		// Array order matches FRAGMENT_ARG_INDEX and the indicator positions.
		fragments = new BasePageFragment[] { fragment, fragment1 };
	}
	
	@Override
	protected void initIndicators() {
		Indicator indicator1 = new Indicator(0, findViewById(R.id.ll_indicator_1), findViewById(R.id.imageView1));
		Indicator indicator2 = new Indicator(1, findViewById(R.id.ll_indicator_2), findViewById(R.id.imageView2) );
		
		indicators = new Indicator[] { indicator1, indicator2 };
	}

	private class Indicator extends BasePageFragmentActivity.Indicator {

		private final View iv1;

		public Indicator(int pos, View indicator, View iv1) {
			super(pos, indicator);
			this.iv1 = iv1;
		}

		@Override
		public void setSelected(boolean selected) {
			// Only the icon's selected state follows the page selection.
			iv1.setSelected(selected);
		}
	}
	
	/**
	 * Runs on the Timer's thread once a second.
	 */
	private class SubmitTask extends TimerTask {
		@Override
		public void run() {
			if( weikeStatus != PlayStatus.PLAYING ) {
				return;
			}
			// The player is read once, as onStop may release and null it on the main thread in the
			// meantime.
			MediaPlayer player = viewHolder.player;
			try {
				if(player!=null){
					// Example: with the counter at 0 and the position at 61500 ms, diff is 61500,
					// so the counter becomes 61500 and 61 seconds are submitted; the recomputed
					// diff is about 0 and the loop ends. After a backward seek diff is negative,
					// so nothing is sent until the position passes the counter by 60000 again.
					int diff = player.getCurrentPosition() - progressCounter;
					while( diff >= INTERVAL_SUBMIT ) {
						progressCounter += diff;
						submitProgress( progressCounter / 1000 );
						diff = player.getCurrentPosition() - progressCounter;
					}
				}
			} catch (IllegalStateException e) {
				Log.w(Tag, "submittask exception - " + e.toString());
				// Only this task is cancelled; the Timer itself stays until stopTimer.
				cancel();
			}
		}
	}
	
	/**
	 * One minute of playback per report; divided by 60 it also gives the 1000 ms tick.
	 */
	private static final int INTERVAL_SUBMIT = 60000;
	private void initTimer() {
		// The counter restarts at 0, so after a resume seek past one minute the first tick reports
		// at once.
		progressCounter = 0;
		// Any earlier timer is cancelled, so repeated calls leave one task running.
		if( submitTimer != null ) {
			submitTimer.cancel();
		}
		submitTimer = new Timer();
		submitTimer.scheduleAtFixedRate( new SubmitTask(), 0, INTERVAL_SUBMIT / 60 );
		
		// The screen stays on while the timer runs; stopTimer clears the flag.
		keepScreenAwake( true );
	}
	
	private void stopTimer() {
		if( submitTimer != null ) {
			submitTimer.cancel();
			submitTimer = null;
		}
		
		keepScreenAwake( false );
	}
	
	/**
	 * Writes fixed keys read back by restoreCurrentState; hasPlayed and the status are not stored.
	 */
	private void saveCurrentState() {
		LocalPreference lp = new LocalPreference(this);
		lp.setString(LocalPreference.WEIKE_ID, weikeId);
		lp.setInt(LocalPreference.WEIKE_IS_PLAYING, isPlaying?1:0);
		lp.setString(LocalPreference.WEIKE_URL, weikeUrl);
		lp.setInt(LocalPreference.WEIKE_POSITION, weikePosition);
		lp.setString(LocalPreference.WEIKE_COVER, weikeCover);
		lp.setInt(LocalPreference.WEIKE_HAS_WATCHED, hasWatched?1:0);
	}
		
	private boolean restoreCurrentState() {
		LocalPreference lp = new LocalPreference(this);
		weikeId = lp.getString(LocalPreference.WEIKE_ID);
		hasWatched = lp.getInt(LocalPreference.WEIKE_HAS_WATCHED, 0) == 1;
		weikeUrl = lp.getString(LocalPreference.WEIKE_URL);
		// A missing key yields -1, which makes the method return false.
		weikePosition = lp.getInt(LocalPreference.WEIKE_POSITION, -1);
		weikeCover = lp.getString(LocalPreference.WEIKE_COVER);
		isPlaying = lp.getInt(LocalPreference.WEIKE_IS_PLAYING, 0)==1;
		return weikeId != null && !weikeId.isEmpty() && weikePosition != -1;
	}
	
	private void clearCurrentState() {
		LocalPreference lp = new LocalPreference(this);
		lp.removeTag(LocalPreference.WEIKE_ID);
		return;
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveCurrentState();
		// Set after saving, so the next onResume restores from preferences.
		isRestored = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A player exists after a pause alone; after onStop it is rebuilt here.
		if( viewHolder.player == null ) {
			initPlayer();
		}
		
		if( isRestored ) {
			if( restoreCurrentState() ) {
				Log.d(Tag, "play resume - played=" + hasPlayed);
				weikeStatus = PlayStatus.INFO;
				if(hasPlayed) {
					// initDuration is passed as the start second, while the saved position is
					// applied in onPrepared.
					loadWeikeVideo( weikeUrl,initDuration );
				} else {
					loadWeikeCover( weikeCover );
				}
			} else {
				// Without a saved id and position there is nothing to show, so the activity
				// closes.
				finish();
			}
			onControllerShow( true );
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The timer stops before the player is released, so SubmitTask stops polling it.
		stopTimer();
		
		try {
			if(viewHolder.player!=null){
			Log.d(Tag, "play stop");
			// Stop, reset and release, then null, so onResume builds a fresh player.
			viewHolder.player.stop();
			viewHolder.player.reset();
			viewHolder.player.release();
			viewHolder.player = null;
			}
		} catch (IllegalStateException e) {
			Log.w(Tag, "cannot stop with exception - " + e.toString());
		}
	}
	
	@Override
	protected void onPause() {
		try {
			if(viewHolder.player!=null){
			// Position and playing state are recorded before pausing, for saveCurrentState and
			// onPrepared.
			weikePosition = viewHolder.player.getCurrentPosition();
			isPlaying = weikeStatus==PlayStatus.PLAYING;
				if (viewHolder.player.isPlaying()) {
					Log.d(Tag, "play pause");
					viewHolder.player.pause();
				}
			}
		} catch (IllegalStateException e) {
			Log.w(Tag, "cannot pause with exception - " + e.toString());
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if( viewHolder.player != null ) {
			// Binds a player that already exists; the synchronous load path also sets the display
			// itself.
			viewHolder.player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if( viewHolder.player != null ) {
			//置空
			try{
				// Detaches the display so the player no longer draws into the destroyed surface.
				viewHolder.player.setDisplay(null);
			} catch ( IllegalStateException e ) {
				Log.w(Tag, "surfaceDestroyed exception - " + e.toString());
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called again below; each call cancels the earlier timer and resets the counter, so one
		// timer remains.
		initTimer();
		// Milliseconds to seconds, e.g. 305400 becomes 305.
		weikeDuration = viewHolder.player.getDuration() / 1000;
		weikeStatus = PlayStatus.READY;
		// The controller is anchored with hasWatched, the same flag that gates seeking.
		viewHolder.videoController.setAnchorView( (ViewGroup)findViewById( R.id.fl_weike_info_play ), hasWatched  );
		
		if( !isRestored ) {
			viewHolder.player.start();
			weikeStatus = PlayStatus.PLAYING;
		} else {
			// Zero means the saved position is the start, so no seek is needed.
			if( weikePosition != 0 ) {
				viewHolder.player.seekTo( weikePosition );
			}
			if( isPlaying ) {
				viewHolder.player.start();
				weikeStatus = PlayStatus.PLAYING;
				onControllerShow( false );
			} else {
				weikeStatus = PlayStatus.PAUSE;
				onControllerShow( true );
			}
		}
		initTimer();
		hasPlayed = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		weikeStatus = PlayStatus.FINISHED;
		stopTimer();
		// The full length in seconds is reported, since SubmitTask reports only whole minutes.
		submitProgress( viewHolder.player.getDuration()/1000 );
		Log.d(Tag, "==onCompletion");
		// If another page is showing, the pager returns to the first page; otherwise the first
		// fragment is re-activated directly.
		if( current != 0 ) {
			viewPager.setCurrentItem(0);
		} else {
			fragments[0].onActivated();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		weikeStatus = PlayStatus.ERROR;
		stopTimer();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}
	
	private void onControllerShow( boolean show ) {
		// The icon shows pause while playing and play in every other state.
		viewHolder.playIcon.setImageResource(
				weikeStatus == PlayStatus.PLAYING ? R.drawable.icon_weike_info_pause :
					R.drawable.icon_weike_info_play);
		if( show ) {
			viewHolder.playIcon.setVisibility(View.VISIBLE);
		} else if( weikeStatus == PlayStatus.PLAYING ) {
			viewHolder.playIcon.setVisibility(View.GONE);
		}
	}
	
	public String getWeikeId() {
		return weikeId;
	}
	
	public WeikeDetailInfo getWeikeInfo() {
		return weikeInfo;
	}

	/**
	 * Every update is kept; the cover is loaded only in NONE, so later detail updates don't reset an
	 * active player. The second character of the learn status being '1' marks the lesson as
	 * watched, so the status needs at least two characters. Seeking is enabled only when watched.
	 */
	public void setWeikeInfo(WeikeDetailInfo info) {
		this.weikeInfo = info;
		hasWatched = weikeInfo.getWeikeLearnStatus().charAt(1) == '1';
		if( weikeStatus == PlayStatus.NONE ) {
			weikeCover = weikeInfo.getWeikeCover();
			loadWeikeCover( weikeCover );
		}
	}
	
	public void loadWeikeCover( String weikeCover ) {
		viewHolder.cover.setVisibility(View.VISIBLE);
		ImageLoader loader = VolleyUtils.instance(this).getImageLoader();
		
		viewHolder.cover.setImageUrl(weikeCover, loader);
		viewHolder.cover.setDefaultImageResId( R.drawable.icon_weike_cover_default );
		viewHolder.cover.setErrorImageResId( R.drawable.icon_weike_cover_default );
	
		weikeStatus = PlayStatus.INFO;
		viewHolder.playIcon.setImageResource(R.drawable.icon_weike_info_play);

		// The wifi-only setting defaults to on; without wifi the icon is hidden, so no tap can
		// send the init request.
		int wifi = new LocalPreference( this ).getInt( LocalPreference.SETTING_WEIKE_WIFI, 1 );
		if( wifi == 1 ) {
			if( !ConnectionStateHelper.isWifiConnected(this) ) {
				viewHolder.playIcon.setVisibility(View.INVISIBLE);
				ToastHelper.show( this, R.string.activity_weike_play_wifi_failed );
			}
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Responses are routed by comparing the token against the latest token of each request
			// kind.
			if( token == tokenPacket ) {
				onResponse( (WeikeInitPlayPacket)packet );
			} else if( token == tokenSubmitPacket ) {
				onSubmitResponse( (WeikeProgressMemoryPacket) packet );
			}
		}		
	}
	
	private void sendInitRequest() {
		LocalPreference lp = new LocalPreference(this);
		// Format "1" is used when none is stored.
		String fmt = lp.getString( LocalPreference.WEIKE_FORMAT );
		if( fmt == null  ) {
			fmt = "1";
		}
		// A new listener is installed on each request.
		handler.setJsonPhonePacketListener( new OnPacketListener(this) );
		
		WeikeInitPlayPacket packet = new WeikeInitPlayPacket();
		WeikeInitPlayPacket.Request req = (WeikeInitPlayPacket.Request)packet.makeRequest();
		req.setToken( app.getGlobal().getLoginToken() );
		req.setWeikeId( weikeId );
		req.setType(fmt);
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(WeikeInitPlayPacket packet) {
		WeikeInitPlayPacket.Response resp = (WeikeInitPlayPacket.Response)packet.getResponse();
		weikePlayInfo = resp.getInitWeikePlay();
		
		weikeUrl = weikePlayInfo.getVideoUrlYD();
		// 0 selects the synchronous path in loadWeikeVideo.
		mediaplayertype=0;
		
		loadWeikeVideo( weikeUrl ,weikePlayInfo.getBeginTime());
	}
	
	private void loadWeikeVideo( String url,String playDuration ) {
		viewHolder.cover.setVisibility(View.GONE);
		viewHolder.playIcon.setVisibility(View.GONE);
		Uri uri = Uri.parse(url);
		try {
			if(viewHolder.player!=null){
			Log.e("aaaaa","seekto=="+playDuration+"--mediaplayertype=="+mediaplayertype);
			
				if(mediaplayertype == 0){
					viewHolder.player.reset();
					viewHolder.player.setDataSource(this,uri);
					viewHolder.player.prepare();
					
					// The begin time is in seconds, e.g. "90" leads to seekTo(90000).
					int initplayduration=Integer.parseInt(playDuration);
					// The display is attached after prepare on this path.
					viewHolder.player.setDisplay(surface2.getHolder());
					viewHolder.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					viewHolder.player.seekTo(initplayduration*1000);
					
					viewHolder.player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							Log.e("aaaaa--","--完成end");
							
						}
					});
				}else{
					viewHolder.player.reset();
					viewHolder.player.setDataSource(this,uri);
					// Asynchronous path; playback continues in onPrepared, and the display comes
					// from surfaceCreated.
					viewHolder.player.prepareAsync();
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			// The cover and the play icon come back, so a tap asks for the video again.
			viewHolder.playIcon.setVisibility(View.VISIBLE);
			loadWeikeCover( weikeCover );
		}
	}

	private void onPlayIconClick() {
		if(viewHolder.player!=null){
			// INFO requests the video; PLAYING and PAUSE swap with each other; every other state
			// ignores the tap.
			if( weikeStatus == PlayStatus.INFO ) {
				sendInitRequest();
			} else if( weikeStatus == PlayStatus.PLAYING ) {
				viewHolder.player.pause();
				weikeStatus = PlayStatus.PAUSE;
				onControllerShow( true );
			} else if( weikeStatus == PlayStatus.PAUSE ) {
				viewHolder.player.start();
				weikeStatus = PlayStatus.PLAYING;
				onControllerShow( false );
			}
		}
	}
	
	private void submitProgress( int progress ) {
		Log.d(Tag, "submitProgress - " + progress);
		
		WeikeProgressMemoryPacket packet = new WeikeProgressMemoryPacket();
		WeikeProgressMemoryPacket.Request req = (WeikeProgressMemoryPacket.Request)packet.makeRequest();
		req.setToken( app.getGlobal().getLoginToken() );
		// The position in seconds is sent as a string in the lesson-nos field.
		req.setLessonNos( String.valueOf(progress) );
		req.setWeikeId(weikeId);
		req.setVideoLength(weikeDuration);
		// Each submit overwrites the token, so only the latest report's response is routed.
		tokenSubmitPacket = sendJSONPacketWithoutProgress(packet);
	}
	
	private void onSubmitResponse( WeikeProgressMemoryPacket packet ) {
		Log.d(Tag, "onSubmitResponse()");
	}
	
	private void toggleFullScreen( boolean full ) {
		if( full ) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			
			final View frame = findViewById(R.id.include_weike_info_play);
			// The live params are edited in place to the display size, and the back button is
			// hidden.
			LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)frame.getLayoutParams();
			params.width = width;
			params.height = height;
			params.setMargins(0, 0, 0,0 );
			viewHolder.back.setVisibility(View.INVISIBLE);

		} else {
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			final View frame = findViewById(R.id.include_weike_info_play);
			// The saved copy gets the original width and height and is set back on the frame.
			viewHolder.frameParams.width = playWidth;
			viewHolder.frameParams.height = playHeight;
			frame.setLayoutParams(viewHolder.frameParams);
			viewHolder.back.setVisibility(View.VISIBLE);

		}
	}
	
	private void keepScreenAwake( boolean keep ) {
		if(keep){
			// Kept on while the progress timer runs, and cleared by stopTimer.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
