/*
 * Plays one video full screen, either streamed from a URL or read from a downloaded local file,
 * with a title bar and a bottom control bar that slide in and auto-hide after three seconds.
 * onCreate reads the intent extras, builds the views, attaches the listeners and then sets the
 * source. When the player is prepared, onPrepared reveals the controls, seeks to savedPosition and
 * starts playback. While running is true, a ProgressThread polls every 100 ms and posts a
 * ProgressUpdater to the UI thread to refresh the time labels and seek bar. The click handler, the
 * completion callback and these threads share the running and paused flags; onDestroy clears
 * running and all pending handler work.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.VideoDownloader;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkStateListener;
import com.melravan.norrazo.view.KKVedioView;

public class VedioPlayerActivity extends BaseVolumnDialogActivity
	implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnClickListener, OnTouchListener {

	/**
	 * Intent extra keys read in onCreate; a missing url, title, id or grade id is only logged, and
	 * the activity carries on.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_GRADE_ID = "grade_id";
	/**
	 * Any non-empty value selects streaming mode; without it, the url names a downloaded video
	 * whose local path is looked up.
	 */
	public static final String EXTRA_IS_ONLINE = "is_online";

	private View videoContainer;
	View loadingView;
	KKVedioView videoView;
	private View optionPanel;
	private SeekBar progressBar;
	View bottomPanel;
	private View backButton;
	private TextView titleView;
	View titlePanel;
	private View playButton;
	private View pauseButton;
	private TextView durationView;
	private TextView timeView;

	/**
	 * Loop condition for every ProgressThread; setting it false ends each running loop within
	 * about 100 ms.
	 */
	private boolean running = true;
	/**
	 * Decides whether a tap on the picture hides or shows the panels.
	 */
	boolean panelsVisible = true;
	/**
	 * Position in milliseconds that restorePlayback seeks to when the player is prepared;
	 * onCompletion resets it to 0.
	 */
	int savedPosition;
	/**
	 * True after a user pause or after the video finishes, so the next option-panel tap resumes
	 * playback instead of pausing.
	 */
	boolean paused;
	int seekProgress;
	/** Position in milliseconds at the last buffering check (VideoProgressRunnable). */
	int playbackStatus;
	private String videoUrl;
	private String videoTitle;
	private int videoId = -1;

    private final Handler uiHandler = new Handler();
    /**
     * Delay before the posted runnable hides the panels; each touch on the controls restarts it.
     */
    private static final int HIDE_DELAY_MS = 3000;

	/**
	 * Runs progressRunnable, which onPrepared posts with no delay.
	 */
	Handler progressHandler = new Handler();
	final Runnable progressRunnable = new VideoProgressRunnable(this);
	
	private String gradeId;
	
	/**
	 * 是否线上
	 */
	private boolean onlineMode;
	
	private VolumePauseListener volumeListener;
	private HomeKeyReceiver homeKeyReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra(EXTRA_URL);
		videoTitle = getIntent().getStringExtra(EXTRA_TITLE);
		videoId = getIntent().getIntExtra(EXTRA_ID, -1);
		gradeId = getIntent().getStringExtra(EXTRA_GRADE_ID);
		if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoTitle) || videoId == -1 || TextUtils.isEmpty(gradeId)) {
			Logger.logUnexpectedState();
		}
		setContentView(R.layout.activity_vedio_player);
		// Without the online flag, the url is replaced by the downloaded video's local path. With
		// it, the url is kept and three analytics events record the play, the video id and the
		// grade id.
		if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_IS_ONLINE))) {
			videoUrl = VideoDownloader.getVideoPath(videoUrl);
		} else {
			onlineMode = true;
			AnalyticsHelper.trackEvent(this, "vedio_online_play_count");
			AnalyticsHelper.trackEventWithParam(getApplicationContext(), "vedio_online_play_id", "vedio_online_play_key", String.valueOf(videoId));
			AnalyticsHelper.trackEventWithParam(getApplicationContext(), "vedio_online_grade_id", "vedio_online_grade_key", gradeId);
		}
		// Views must exist before listeners attach to them. The prepared, completion and error
		// listeners are set before setVideoSource so that the player's callbacks reach this
		// activity.
		initViews();
		initListeners();
		setVideoSource();
		showPanels();
	}

	private void setVideoSource() {
		// Streaming uses a parsed URI, while a downloaded file is opened by path.
		if (onlineMode) {
			videoView.setVideoURI(Uri.parse(videoUrl));
		} else {
			videoView.setVideoPath(videoUrl);
		}
	}

	@Override
	protected void onResume() {
		// 友盟ummeng跟踪页面访问
		MobclickAgent.onPageStart(getClass().getName());
		AnalyticsHelper.onActivityResumed(this);
		super.onResume();
		AnalyticsHelper.trackEvent(this, "true_activity_resume");
		AnalyticsHelper.trackEvent(this, "vedio_play_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onActivityPaused(this);
		AnalyticsHelper.trackPageEnd(getClass().getName());
	}

	private void showPanels() {
        // Clearing first cancels any hide animation still running, so a quick tap reverses the
        // slide instead of stacking both animations.
        titlePanel.clearAnimation();
        bottomPanel.clearAnimation();
        Animation title = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_in);
        Animation bottom = AnimationUtils.loadAnimation(this, R.anim.vedio_bottom_panel_in);
        titlePanel.startAnimation(title);
        bottomPanel.startAnimation(bottom);
        titlePanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        bottom.setAnimationListener(new ShowPanelsListener(this));
    }

	/**
	 * Only starts the slide-out animations and leaves the panels VISIBLE here; HidePanelsListener
	 * on the bottom animation handles its events.
	 */
	final void hidePanels() {
	    titlePanel.clearAnimation();
	    bottomPanel.clearAnimation();
	    Animation title = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_out);
	    Animation bottom = AnimationUtils.loadAnimation(this, R.anim.vedio_bottom_panel_out);
	    titlePanel.startAnimation(title);
	    bottomPanel.startAnimation(bottom);
	    bottom.setAnimationListener(new HidePanelsListener(this));
	}

	final void scheduleHidePanels() {
        // Each call posts another runnable; onTouch clears uiHandler first, so its call leaves a
        // single pending hide.
        uiHandler.postDelayed(new VideoPlayerDismissRunnable(this), HIDE_DELAY_MS);
	}
	
	@Override
	protected void onDestroy() {
		// Stops every ProgressThread loop. The receiver and network callback are released only if
		// initListeners created them. Both handlers drop pending hide and progress work so nothing
		// touches the views after destruction.
		this.running = false;
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
		if (volumeListener != null) {
			NetworkStateListener.getInstance((Context) this).removeCallback(volumeListener);
		}
		uiHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initListeners() {
		// The volume dialog is set up before the callback on NetworkStateListener is registered.
		showVolumeDialog();
		videoContainer.setOnClickListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		optionPanel.setOnClickListener(this);
		titlePanel.setOnTouchListener(this);
		progressBar.setOnTouchListener(this);
		bottomPanel.setOnTouchListener(this);
		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		volumeListener = new VolumePauseListener();
		NetworkStateListener.getInstance((Context) this).addCallback(volumeListener);
		homeKeyReceiver = new HomeKeyReceiver();
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	@Override
	protected boolean shouldShowVolumeDialog() {
		// The base class's volume dialog is offered only while the video is actually playing.
		return videoView.isPlaying();
	}

	private void initViews() {
		videoContainer = findViewById(R.id.fl_video_container);
		loadingView = findViewById(R.id.view_loading);
		videoView = (KKVedioView) findViewById(R.id.vv_videoview);
		optionPanel = findViewById(R.id.rl_option);
		progressBar = (SeekBar) findViewById(R.id.sb_vedio_progress);
		bottomPanel = findViewById(R.id.rl_bottom);
		backButton = findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titlePanel = findViewById(R.id.rl_title);
		playButton = findViewById(R.id.iv_play);
		pauseButton = findViewById(R.id.iv_pause);
		durationView = (TextView) findViewById(R.id.tv_duration);
		timeView = (TextView) findViewById(R.id.tv_time);
		titleView.setText(videoTitle);
		// Play controls and the seek bar stay hidden until onPrepared shows them, so nothing can
		// be pressed before the player is ready.
		optionPanel.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		if(view.equals(backButton)) {
			finish();
		} else if (view.equals(optionPanel)) {
			// Resuming sets running true and starts a fresh ProgressThread, because onCompletion
			// may have cleared running and ended the previous loop.
			if (paused) {
				if (!videoView.isPlaying()) {
					paused = false;
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
					running = true;
					videoView.start();
					new ProgressThread().start();
				}
			} else {
				pauseVideo();
			}
		} else if (view.equals(videoContainer) || view.equals(videoView)) {
			// The video covers the container, so a tap on the picture lands on the video view.
            if (panelsVisible) {
                // Cancelling the pending auto-hide before hiding stops it from firing on panels
                // that are already sliding out.
                uiHandler.removeCallbacksAndMessages(null);
                hidePanels();
            } else {
                showPanels();
            }
        }
	}

	/**
	 * Shows the play button even if nothing is playing, but sets paused only when the player
	 * really was playing. The pending auto-hide is cancelled so the panels stay up while paused.
	 * VolumePauseListener also calls this when the network is lost.
	 */
	private void pauseVideo() {
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		try {
			if (videoView.isPlaying()) {
				videoView.pause();
				paused = true;
		        uiHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
		optionPanel.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// Starts the progress runnable at once, then restores the saved position and pause state
		// before deciding whether to start playback.
		progressHandler.postDelayed(progressRunnable, 0);
		restorePlayback();
		// restorePlayback may have left the player paused. This guard only starts playback when
		// nothing is playing and the player is not paused.
		if(!paused && !videoView.isPlaying()) { 
			videoView.start();
			setVolumeDialogEnabled(true);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		hideVolumeDialog();
		savedPosition = 0;
		running = false;
		paused = true;
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		progressBar.setProgress(0);
	}

	/**
	 * Seeks both the seek bar and the player to savedPosition in milliseconds, the same unit as
	 * the seek bar's max taken from getDuration. A paused player stays paused with the panels
	 * shown; otherwise a ProgressThread begins polling. Player exceptions are printed and ignored.
	 */
	private void restorePlayback() {
		try {
			progressBar.setProgress(savedPosition);
			videoView.seekTo(savedPosition);
			if (paused) {
				videoView.pause();
				showPanels();
			} else {
				new ProgressThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把毫秒转换成 分:秒
	 * @param milliseconds 毫秒
	 */
	private String formatTime(int milliseconds) {
		// Days and hours are subtracted before minutes are taken, so minutes stay below 60, and
		// only two-digit minutes and seconds are returned. For 125000 ms, minutes is 2 and seconds
		// is 5, giving "02:05".
		long days = milliseconds / (1000 * 60 * 60 * 24);
		long hours = (milliseconds - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (milliseconds - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (milliseconds - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
		String minute = null;
		if (minutes < 10) {
			minute = "0" + minutes;
		} else {
			minute = minutes + "";
		}
		String second = null;
		if (seconds < 10) {
			second = "0" + seconds;
		} else {
			second = seconds + "";
		}
		return minute + ":" + second;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the title bar, bottom bar or seek bar restarts the three-second auto-hide
		// countdown, and the return value comes from the activity's own touch handling.
		uiHandler.removeCallbacksAndMessages(null);
        scheduleHidePanels();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Finishes the player when system dialogs close because the home key was pressed, recognised
	 * by the reason extra equalling homeKeyValue.
	 */
	private class HomeKeyReceiver extends BroadcastReceiver {
		  String reasonKey = "reason";
		  String homeKeyValue = "homekey";

		  @Override
		  public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
		      String reason = intent.getStringExtra(reasonKey);
		      if (TextUtils.equals(reason, homeKeyValue)) {
		    	  finish();
		      }
		    }
		  }
	}
	
	/**
	 * Sets the seek bar's max to the duration in milliseconds, finishing the activity if the
	 * player throws. It then posts one shared ProgressUpdater to the UI thread every 100 ms until
	 * running turns false.
	 */
	class ProgressThread extends Thread {
		public void run() {
			try {
				progressBar.setMax(videoView.getDuration());
			} catch (Exception e) {
				finish();
			}
			ProgressUpdater progressUpdate = new ProgressUpdater();
			while (running) {
				runOnUiThread(progressUpdate);
				SystemClock.sleep(100L);
			}
		}
	}
	/**
	 * Runs on the UI thread. It reads the duration and current position from the player and
	 * swallows any exception, so a failed read does not stop the polling.
	 */
	class ProgressUpdater implements Runnable {
		public void run() {
			try {
				durationView.setText(formatTime(videoView.getDuration()));
				int position = videoView.getCurrentPosition();
				timeView.setText(formatTime(position));
				progressBar.setProgress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a lost network (NetworkStateListener) acts on playback. The other events are ignored.
	 */
	class VolumePauseListener implements NetworkStateListener.NetworkStateCallback {
		@Override
		public void onNetworkChanged(String event) {
		}
		@Override
		public void onNetworkRestored(String event) {
		}
		@Override
		public void onNetworkLost(String event) {
			pauseVideo();
		}
	}
	
}
