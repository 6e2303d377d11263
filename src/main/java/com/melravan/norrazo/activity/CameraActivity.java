/*
 * Runs a camera screen that either scans a barcode or photographs a book cover or a page, then
 * lists the matching books or pages for the user to pick from. onCreate sets the starting mode
 * from the "input" extra. The surface callbacks and onResume start the preview through the
 * mining.app.zxing classes, and decoded output comes back to handleDecodeResult, which branches on
 * the current mode. Barcodes are looked up through DictQueryWorker and arrive in onResult. Cover
 * and page photos are saved to the cache, uploaded by RecognizeTask, parsed into ids, looked up in
 * the local book store and posted to resultHandler. The results field is shared by onResult, the
 * adapter and showResults, and retryCount is sent to the server as "rid" so that replies from an
 * abandoned attempt can be recognized and dropped.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDao.Book;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.PageDao;
import com.melravan.norrazo.book.PageDao.Page;
import com.melravan.norrazo.book.PressDao.Press;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.HttpUploader;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.ImageLoader;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.LoadingView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mining.app.zxing.view.ViewfinderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,WorkerBase.ResultListener{
	public static final int REQUEST_CODE_CAMERA = 0x01;
	/**
	 * Intent extra key whose value must be EXTRA_INPUT_BOOK or EXTRA_INPUT_PAGE; onCreate finishes
	 * the activity for an empty value or for any other value.
	 */
	public static final String EXTRA_INPUT = "input";
	public static final String EXTRA_INPUT_BOOK = "input_book";
	public static final String EXTRA_INPUT_PAGE = "input_page";
	private String inputType;
	mining.app.zxing.c.b cameraHandler;
	/**
	 * Both scanResults and cameraCharset are set to null by startCameraPreview and are handed over
	 * only when initCamera first builds cameraHandler.
	 */
	private Vector<com.google.zxing.BarcodeFormat> scanResults;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startCameraPreview uses it to choose
	 * between initializing the camera now and waiting for the surface callback.
	 */
	private boolean surfaceReady;
	/**
	 * Recomputed on every preview start: it is false unless the ringer is in normal mode, and it
	 * controls both creating and starting beepPlayer.
	 */
	private boolean beepEnabled;
	private boolean vibrateEnabled;
	private SurfaceView previewView;
	ViewfinderView viewfinderView;
	private TextView shotCoverText;
	private TextView shotBarCodeText;
	private TextView exitText;
	private ToggleButton flashToggle;
	private TextView shotButton;
	mining.app.zxing.c.g inactivityTimer;
	private String cameraCharset;
	TextView seatLeftText;
	TextView seatRightText;
	private TextView remakeButton;
	private View chooseOptionLine;
	private View resultLine;
	private View buttonLine;
	ImageView shotResultImage;
	private TextView emptyListText;
	private ListView resultList;
	private BookResultAdapter resultAdapter;
	/**
	 * Backs resultAdapter; onResult replaces the whole list, and the adapter always reads
	 * whichever list this field holds at that moment.
	 */
	List<ResultItem> results;
	/**震动0.2秒*/
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Created at most once, by initBeepSound; it stays null when sound is off or when preparing
	 * the player failed.
	 */
	private MediaPlayer beepPlayer;
	private static final float BEEP_VOLUME = 0.10f;
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new CameraPlaybackCompletionListener(this);
	/**
	 * The mode the user chose, one of BAR_CODE, COVER or PAGE. Unlike the value passed to
	 * e.d().a(), it is never set to COMPLETE, so resetToScanning and onResume restore the scanning
	 * mode from it.
	 */
	private mining.app.zxing.b.g captureMode;
	LoadingView loadingView;
	/**
	 * Attempt counter sent as the rid upload parameter. A confirmed back press while loading
	 * increments it, and any later response whose rid differs from it is marked as discarded.
	 */
	int retryCount;
	/**
	 * Blocks a second capture while one is in progress; only resetToScanning clears it.
	 */
	private boolean isRecognizing;
	/**
	 * Moves a view from its own position to one full width to the right; animateCoverIn sets its
	 * duration.
	 */
	Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
	/**
	 * Moves a view one full width to the left; animateBarCodeIn uses it.
	 */
	Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
	/**
	 * Created among the field initializers, so it is bound to the looper of the thread that
	 * constructs the activity, which is the main thread. RecognizeTask posts its result messages
	 * here.
	 */
	private final Handler resultHandler = new CameraMessageHandler(this);
	/**
	 * Time of the back press that showed the cancel hint; it is used for the two-second
	 * double-press check.
	 */
	private long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	inputType = getIntent().getStringExtra(EXTRA_INPUT);
    	// With no extra the activity finishes before setContentView, which leaves every view field
    	// and inactivityTimer null.
    	if(TextUtils.isEmpty(inputType) ){
    		finish();
    	}else{
    		setContentView(R.layout.activity_camera);
    		mining.app.zxing.b.e.a(getApplication());
    		// Only BAR_CODE and PAGE can be entry modes; COVER is reached later through
    		// switchToCover.
    		if(inputType.equals(EXTRA_INPUT_BOOK)){
    			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.BAR_CODE);
    			captureMode = mining.app.zxing.b.g.BAR_CODE;
    		}else if(inputType.equals(EXTRA_INPUT_PAGE)){
    			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.PAGE);
    			captureMode = mining.app.zxing.b.g.PAGE;
    		}else{
    			// An unknown value is logged and the activity closes; the return skips all the
    			// view setup below.
    			Logger.logMessage(inputType);
    			finish();
    			return;
    		}
    		previewView = (SurfaceView)findViewById(R.id.preview_view);
    		viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
    		shotCoverText = (TextView)findViewById(R.id.tv_shot_cover);
    		shotBarCodeText = (TextView)findViewById(R.id.tv_shot_bar_code);
    		seatLeftText = (TextView)findViewById(R.id.tv_seat_left);
    		seatRightText = (TextView)findViewById(R.id.tv_seat_right);
    		chooseOptionLine = findViewById(R.id.line_choose_option);
    		
    		exitText = (TextView)findViewById(R.id.camera_exit);
    		flashToggle = (ToggleButton)findViewById(R.id.camera_flash_light);
    		shotButton = (TextView)findViewById(R.id.btn_shot);
    		resultLine = findViewById(R.id.camera_result_line);
    		buttonLine = findViewById(R.id.camera_button_line);
    		remakeButton = (TextView)findViewById(R.id.camera_remake_btn);
    		loadingView = (LoadingView)findViewById(R.id.camera_view_loading_info);
    		resultList = (ListView)findViewById(R.id.camera_result_list);
    		emptyListText = (TextView)findViewById(R.id.camera_result_empty_list_view);
    		shotResultImage = (ImageView)findViewById(R.id.camera_shot_result_image);
    		// The empty view appears whenever the adapter reports zero rows; setupViewsForMode
    		// chooses its text per mode.
    		resultList.setEmptyView(emptyListText);
    		shotCoverText.setOnClickListener(this);
    		shotBarCodeText.setOnClickListener(this);
    		exitText.setOnClickListener(this);
    		flashToggle.setOnClickListener(this);
    		shotButton.setOnClickListener(this);
    		remakeButton.setOnClickListener(this);
    		// Starts as an empty list so the adapter's getCount works before any lookup returns.
    		results = new ArrayList<CameraActivity.ResultItem>();
    		resultAdapter = new BookResultAdapter();
    		resultList.setAdapter(resultAdapter);
    		// Cleared here; surfaceCreated sets it once the preview surface exists.
    		surfaceReady = false;
    		inactivityTimer = new mining.app.zxing.c.g(this);
    		setupViewsForMode();
    	}
    }
    
    @Override
    protected void onResume() {
    	setStatusBarDark(true);
    	super.onResume();
    	// Branches on the mode read back from e.d().a(). The three scanning modes just restart the
    	// preview. COMPLETE is passed after a barcode decode or a photo save, and here only a
    	// barcode session is put back to BAR_CODE and laid out again, so cover and page sessions
    	// keep their results on screen.
    	if (mining.app.zxing.b.e.d().a().equals(mining.app.zxing.b.g.BAR_CODE)) {
    		startCameraPreview();
		}else if(mining.app.zxing.b.e.d().a().equals(mining.app.zxing.b.g.COVER)){
			startCameraPreview();
		}else if(mining.app.zxing.b.e.d().a().equals(mining.app.zxing.b.g.PAGE)){
			startCameraPreview();
		}else if(mining.app.zxing.b.e.d().a().equals(mining.app.zxing.b.g.COMPLETE)){
			if(captureMode.equals(mining.app.zxing.b.g.BAR_CODE)){
				mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.BAR_CODE);
				startCameraPreview();
				setupViewsForMode();
			}
		}else{
			Logger.logMessage(mining.app.zxing.b.e.d().a().toString());
		}
    	// The last saved photo at the cache path image/img.jpg is loaded only when the image view
    	// is INVISIBLE; resetToScanning sets it to GONE, which keeps it hidden here.
    	if(shotResultImage.getVisibility() == View.INVISIBLE){
    		Bitmap decodeBitmap = decodeBitmap(GlobalConfig.getCachePath() + "image/" + "img.jpg");
    		if(decodeBitmap !=null){
    			shotResultImage.setImageBitmap(decodeBitmap);
    			shotResultImage.setVisibility(View.VISIBLE);
    		}
    	}
    	AnalyticsHelper.trackEvent(CameraActivity.this, "camera_resume");
    }
    
    /**
     * Returns null when the file is missing, cannot be decoded, or reading it throws; exceptions
     * are printed, not rethrown.
     */
    public Bitmap decodeBitmap(String path){
        Bitmap bitmap = null;  
        try {
            File file = new File(path);
            Bitmap bitmap_Correct = null;  
            if(file.exists()){  
            	InputStream inputStream = new FileInputStream(file);
            	bitmap_Correct = BitmapFactory.decodeStream(inputStream);
            }  
            if(bitmap_Correct !=null){
            	bitmap = bitmap_Correct;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    } 
    
    
	private void startCameraPreview() {
		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (surfaceReady) {
			// Activity was paused but not stopped, so the surface still exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
			restartPreview();
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// These values reach the handler created in initCamera, which runs either just above or
		// later from surfaceCreated.
		scanResults = null;
		cameraCharset = null;

		beepEnabled = true;
		// 声音是否可以播放
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration is switched on again on
		// every start.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			beepEnabled = false;
		}
		initBeepSound();
		vibrateEnabled = true;
	}
    
	private void setupViewsForMode() {
		//重置视图
		resultLine.setVisibility(View.GONE);
		flashToggle.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// BAR_CODE hides the shot button and the left seat and shows the right seat, so the guard
		// in switchToCover passes. COVER is the mirror image, so the guard in switchToBarCode
		// passes.
		if(mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.BAR_CODE){
    		chooseOptionLine.setVisibility(View.VISIBLE);
    		shotButton.setVisibility(View.INVISIBLE);
    		seatLeftText.setVisibility(View.GONE);
    		seatRightText.setVisibility(View.VISIBLE);
    		emptyListText.setText(R.string.camera_result_empty_view_cover_text);
    	}else if(mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.COVER){
    		seatRightText.setVisibility(View.GONE);
    		seatLeftText.setVisibility(View.VISIBLE);
    		chooseOptionLine.setVisibility(View.VISIBLE);
    		shotButton.setVisibility(View.VISIBLE);
    		emptyListText.setText(R.string.camera_result_empty_view_cover_text);
    	}else if(mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.PAGE){
    		chooseOptionLine.setVisibility(View.GONE);
    		shotButton.setVisibility(View.VISIBLE);
    		emptyListText.setText(R.string.camera_result_empty_view_text);
    		// PAGE has no mode choice; the button bar is placed again at the bottom with a height
    		// and padding taken from the page-specific dimens.
    		int buttonLineHeight = getResources().getDimensionPixelSize(R.dimen.camera_button_line_page_height);
    		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonLineHeight);
    		param.gravity = Gravity.BOTTOM;
    		int buttonLinePadding = getResources().getDimensionPixelSize(R.dimen.camera_button_line_page_margin);
    		buttonLine.setPadding(0, buttonLinePadding, 0, buttonLinePadding);
    		buttonLine.setLayoutParams(param);
    	}else {
    		Logger.logMessage(mining.app.zxing.b.e.d().a().toString());
		}
	}
    
	@Override
	protected void onPause() {
		// The handler is dropped here, so initCamera builds a new one on the next resume.
		if (cameraHandler != null) {
			cameraHandler.a();
			cameraHandler = null;
		}

		mining.app.zxing.b.e instanceC = mining.app.zxing.b.e.d();
		if (instanceC != null) {
			instanceC.a(false);
			instanceC.e();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// When onCreate finished early, inactivityTimer is still null, and the resulting exception
		// is swallowed here.
		try {
			inactivityTimer.b();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		try {
			// Back from the result list returns to scanning instead of leaving the screen.
			if(resultLine.getVisibility() == View.VISIBLE){
				resetToScanning();
			}else if(loadingView.getVisibility() == View.VISIBLE){
				// While loading, a first press only shows a hint, and a second press within 2000
				// ms of it cancels. For example, presses at 0 ms and 1500 ms cancel, while presses
				// at 0 ms and 2500 ms show the hint twice.
				if((System.currentTimeMillis() - lastBackPressTime) > 2000){
					lastBackPressTime = System.currentTimeMillis();
					Toast.makeText(this, R.string.camera_back_key_up_hint_text, Toast.LENGTH_SHORT).show();
				}else{
					//忽略上一次重试结果
					retryCount++;
					resetToScanning();
				}
			}else{
				super.onBackPressed();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 重启摄像头
	 */
	private void restartPreview() {
		// Calls c() on the handler in any of the three scanning modes. COMPLETE does nothing, so a
		// finished capture is not restarted. A null handler, left when initCamera failed, is
		// skipped.
		if (cameraHandler != null) {
			if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.BAR_CODE) {
				cameraHandler.c();
			} else if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.COVER) {
				cameraHandler.c();
			} else if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.PAGE) {
				cameraHandler.c();
			} else if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.COMPLETE) {
			} else {
				Logger.logMessage(mining.app.zxing.b.e.d().a().toString());
			}
		}
	}
	
	/**
	 * Passes the surface to e.d().a(). On any exception it reports the failure and returns without
	 * creating the handler, so cameraHandler stays null and restartPreview skips it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			mining.app.zxing.b.e.d().a(surfaceHolder);
		} catch (IOException ioe) {
			// The reported location is the file and line of this new Throwable, which points
			// inside initCamera rather than at the failing call.
			StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), ioe.toString(), "error_report_other", "error_other_view");
			return;
		} catch (RuntimeException e) {
			// Only a RuntimeException also shows the blocking dialog, whose button is handled by
			// CameraExitClickListener.
			showErrorDialog();
			StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
			return;
		}catch (Exception e) {
			StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
			return;
		}
		// A handler kept from before is reused; only onPause clears it.
		if (cameraHandler == null) {
			cameraHandler = new mining.app.zxing.c.b(this, scanResults, cameraCharset);
		}
	}
	
	@SuppressLint("SdCardPath")
	public void handleDecodeResult(com.google.zxing.Result result, Bitmap barcode) {
		// BAR_CODE uses the decoded Result, while COVER and PAGE use the Bitmap. Any other mode,
		// including COMPLETE, shows an error toast and goes back to scanning.
		if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.BAR_CODE) {
			handleBarCodeResult(result);
			AnalyticsHelper.trackEvent(CameraActivity.this, "camera_bar_code");
		} else if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.COVER) {
			uploadCoverImage(barcode);
			AnalyticsHelper.trackEvent(CameraActivity.this, "camera_cover");
		} else if (mining.app.zxing.b.e.d().a() == mining.app.zxing.b.g.PAGE) {
			uploadPageImage(barcode);
			AnalyticsHelper.trackEvent(CameraActivity.this, "camera_page");
		} else {
			showToast(R.string.camera_error_toast_text);
			resetToScanning();
			Logger.logMessage(mining.app.zxing.b.e.d().a().toString());
		}
	}
	
	private void handleBarCodeResult(com.google.zxing.Result rawResult) {
		// A null result is ignored. Otherwise COMPLETE is passed to e.d().a() and b() is called on
		// the handler before the query. The answer comes back through onResult with the same first
		// argument, 8.
		if (rawResult != null) {
			inactivityTimer.a();
			playBeepAndVibrate();
			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.COMPLETE);
			viewfinderView.a();
			if (cameraHandler != null) {
				cameraHandler.b();
			}
			//查询结果，完成后展示
			DictQueryWorker.getInstance().queryByKey(8, rawResult.getText(), 543L, CameraActivity.this);
		}
	}
	
	private void uploadPageImage(Bitmap barcode) {
		// Builds the page request with the current book id from SettingStore and the current
		// retryCount as rid, which parsePageIds later compares against the response.
		String captureImagePath = GlobalConfig.getCachePath() + "image/" + "img.jpg";
		String recogmizeUrl = "http://reader.example/api/search/page.do";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("platform", "android");
		params.put("bookId", "" + SettingStore.getBookId(this));
		params.put("rid", "" + retryCount);
		params.put("Key-Content-Name", "img");
		params.put(HttpUploader.CONTENT_TYPE_HEADER, "image/jpeg");
		saveAndUpload(mining.app.zxing.b.g.PAGE, recogmizeUrl, barcode, captureImagePath, params);
	}

	private void uploadCoverImage(Bitmap barcode) {
		// Same as the page request but without bookId and with primary set to 1; the reply is
		// parsed by parseBookIds.
		String captureImagePath =  GlobalConfig.getCachePath() + "image/" + "img.jpg";
		String recogmizeUrl = "http://reader.example/api/search/book.do";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("platform", "android");
		params.put("primary", "1");
		params.put("rid", "" + retryCount);
		params.put("Key-Content-Name", "img");
		params.put(HttpUploader.CONTENT_TYPE_HEADER, "image/jpeg");
		saveAndUpload(mining.app.zxing.b.g.COVER, recogmizeUrl, barcode, captureImagePath, params);
	}
	
	private void saveAndUpload(mining.app.zxing.b.g mode,String url,Bitmap barcode,String captureImagePath,LinkedHashMap<String, String> params){
		// A null bitmap resets to scanning. Otherwise COMPLETE is passed to e.d().a(), the bitmap
		// is written as JPEG at quality 100 to the fixed cache path, replacing the previous
		// capture, and uploadImage then sends the in-memory bitmap rather than the file.
		if (barcode == null) {
			showToast(R.string.camera_error_toast_text);
			resetToScanning();
		} else {
			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.COMPLETE);
			
			//判断文件是否存在 不存在创建文件存储图片
			File file=new File(GlobalConfig.getCachePath() + "image/");
			// mkdirs creates the image folder and any missing parents before the stream is opened.
			if(!file.exists())file.mkdirs();
			
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(captureImagePath);
				barcode.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {
				StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
				AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
				showToast(R.string.camera_error_toast_text);
				resetToScanning();
			} 
			
			uploadImage(mode, url, barcode, params);
		}
	}
	
	@SuppressLint("NewApi") 
	private void uploadImage(mining.app.zxing.b.g type,String url,Bitmap bitmap,Map<String, String> params){
		// A null bitmap or no network each reset to scanning with a toast before any task starts.
		if(bitmap == null){
			showToast(R.string.camera_error_toast_text);
			resetToScanning();
		}else if(!NetworkUtils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.recognize_net_failed, Toast.LENGTH_SHORT).show();
			resetToScanning();
		}else{
			RecognizeTask recognizeTask = new RecognizeTask(type,url,bitmap,params);
			// From API 11 on, execute() runs tasks one at a time on a shared serial executor, so
			// the pool executor is chosen to avoid queuing behind other AsyncTasks.
			if(Build.VERSION.SDK_INT>10){
				recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				recognizeTask.execute();
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated callback from initializing the camera twice.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
			restartPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next startCameraPreview waits for surfaceCreated again.
		surfaceReady = false;
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	
	public Handler getCaptureHandler() {
		return cameraHandler;
	}
	
	/**
	 * 画面刷新
	 */
	public void refreshViewfinder() {
		viewfinderView.a();
	}
	
	private void initBeepSound() {
		// Builds the player once on the music stream at volume 0.10 and points the volume keys at
		// the same stream. Any failure leaves beepPlayer null, which playBeepAndVibrate treats as
		// no sound.
		if (beepEnabled && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed as soon as setDataSource has returned.
				file.close();
				beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				beepPlayer.prepare();
			} catch (Exception e) {
				beepPlayer = null;
			}
		}
	}
	
	/**
	 * 播放提示音并震动
	 */
	public void playBeepAndVibrate() {
		if (beepEnabled && beepPlayer != null) {
			beepPlayer.start();
		}
		// Vibrates for VIBRATE_DURATION, 200 ms.
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
    
	@Override
	public void onClick(View v) {
		// Views are matched against the stored fields. The clickable flags set by setStatusBarMode
		// decide whether these clicks arrive at all.
		if(v.equals(shotCoverText)){
			switchToCover();
			AnalyticsHelper.trackEvent(this, "camera_cover_click");
		}else if(v.equals(shotBarCodeText)){
			switchToBarCode();
			AnalyticsHelper.trackEvent(this, "camera_bar_code_click");
		}else if(v.equals(shotButton)){
			captureImage();
		}else if(v.equals(flashToggle)){
			toggleFlash();
			AnalyticsHelper.trackEvent(this, "camera_flash_click");
		}else if(v.equals(exitText)){
			finish();
		}else if(v.equals(remakeButton)){
			resetToScanning();
		}
	}
	
	/**
	 * 恢复到扫描状态
	 */
	final void resetToScanning() {
		// Returns the screen to live scanning: it re-enables the controls, clears isRecognizing,
		// hides the loading view, the results and the shot image, restores the mode from
		// captureMode and calls c() on the handler when one exists.
		setStatusBarMode(true);
		isRecognizing = false;
		loadingView.setVisibility(View.GONE);
		resultLine.setVisibility(View.GONE);
		flashToggle.setVisibility(View.VISIBLE);
		shotResultImage.setVisibility(View.GONE);
		if(captureMode.equals(mining.app.zxing.b.g.BAR_CODE)){
			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.BAR_CODE);
		}else if(captureMode.equals(mining.app.zxing.b.g.COVER)){
			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.COVER);
		}else if(captureMode.equals(mining.app.zxing.b.g.PAGE)){
			mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.PAGE);
		}else{
			Logger.logMessage(captureMode.toString());
		}
		viewfinderView.a();
		if (cameraHandler != null) {
			cameraHandler.c();
		}
	}
	
	final void setStatusBarMode(boolean stateEnable){
		// Sets clickability of all six controls together; in this file only resetToScanning calls
		// it, passing true.
		exitText.setClickable(stateEnable);
		remakeButton.setClickable(stateEnable);
		shotButton.setClickable(stateEnable);
		shotBarCodeText.setClickable(stateEnable);
		shotCoverText.setClickable(stateEnable);
		flashToggle.setClickable(stateEnable);
	}
	
	/**
	 * 闪光灯开关
	 */
	private void toggleFlash() {
		// Reads the toggle's checked state after the click and passes it to e.d().a(boolean);
		// onPause passes false to the same method.
		if (flashToggle.isChecked()) {
			mining.app.zxing.b.e.d().a(true);
		} else {
			mining.app.zxing.b.e.d().a(false);
		}
	}
    
	/**
	 * 截图识字
	 */
	private void captureImage() {
		if(!isRecognizing){
			// A copy of retryCount is passed to CameraPictureCallback, so a later increment does
			// not change the value it was given.
			int recognizeRetryCount = retryCount;
			isRecognizing = true;
			loadingView.setVisibility(View.VISIBLE);
			try {
				mining.app.zxing.b.e.d().a(new CameraPictureCallback(this,recognizeRetryCount));
			} catch (Exception e) {
				showToast(R.string.camera_error_toast_text);
				resetToScanning();
				Logger.logMessage(e.getMessage());
			} catch (OutOfMemoryError oeme) {
				showToast(R.string.camera_error_toast_text);
				resetToScanning();
				Logger.logMessage(oeme.getMessage());
			} catch (Error err) {
				showToast(R.string.camera_error_toast_text);
				resetToScanning();
				Logger.logMessage(err.getMessage());
			}
		}
	}

	/**
	 * 切换到条码扫描
	 */
	private void switchToBarCode() {
		// 判断按钮是否处于隐藏状态
		if (seatLeftText.getVisibility() != View.GONE) {
			// Acts only when the mode differs; tapping the mode that is already current only logs.
			if (mining.app.zxing.b.e.d().a() != mining.app.zxing.b.g.BAR_CODE) {
				mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.BAR_CODE);
				captureMode = mining.app.zxing.b.g.BAR_CODE;
				viewfinderView.a();
				shotCoverText.setTextColor(getResources().getColor(
						R.color.camera_text_color));
				shotBarCodeText.setTextColor(getResources().getColor(
						R.color.camera_text_selected_color));
				shotButton.setVisibility(View.INVISIBLE);
				animateBarCodeIn();
			} else {
				Logger.logUnexpected();
			}
		}
	}

	/**
	 * 切换到封面拍照
	 */
	private void switchToCover() {
		// 判断按钮是否处于隐藏状态
		if (seatRightText.getVisibility() != View.GONE) {
			// Mirror of switchToBarCode: it marks the cover text as selected and shows the shot
			// button.
			if (mining.app.zxing.b.e.d().a() != mining.app.zxing.b.g.COVER) {
				mining.app.zxing.b.e.d().a(mining.app.zxing.b.g.COVER);
				captureMode = mining.app.zxing.b.g.COVER;
				viewfinderView.a();
				shotCoverText.setTextColor(getResources().getColor(
						R.color.camera_text_selected_color));
				shotBarCodeText.setTextColor(getResources().getColor(
						R.color.camera_text_color));
				shotButton.setVisibility(View.VISIBLE);
				animateCoverIn();
			} else {
				Logger.logUnexpected();
			}
		}
	}

	private void animateCoverIn() {
		// The same Animation object plays on all four views for 250 ms, and
		// BarCodeAnimationListener's counterpart for this direction, CoverAnimationListener, is
		// attached to it.
		slideInAnimation.setDuration(250L);
		seatLeftText.startAnimation(slideInAnimation);
		shotCoverText.startAnimation(slideInAnimation);
		shotBarCodeText.startAnimation(slideInAnimation);
		seatRightText.startAnimation(slideInAnimation);
		slideInAnimation
				.setAnimationListener(new CoverAnimationListener(this));
	}
	
	private void animateBarCodeIn() {
		slideOutAnimation.setDuration(250L);
		seatLeftText.startAnimation(slideOutAnimation);
		shotCoverText.startAnimation(slideOutAnimation);
		shotBarCodeText.startAnimation(slideOutAnimation);
		seatRightText.startAnimation(slideOutAnimation);
		slideOutAnimation
				.setAnimationListener(new BarCodeAnimationListener(this));
	}
	
	/**
	 * Uploads one captured bitmap in the background and turns the server reply into result
	 * messages. HttpUploader reports through onStatus. Status 102 carries the response, which is
	 * parsed according to the capture mode fixed at construction. Status 103, or an exception
	 * during the upload, posts a null list with code 0.
	 */
	private class RecognizeTask extends AsyncTask implements HttpUploader.UploadStatusListener{
		private final mining.app.zxing.b.g captureMode;
		private final String uploadUrl;
		private final Bitmap bitmap;
		private final Map<String, String> params;

		public RecognizeTask(mining.app.zxing.b.g captureMode,String uploadUrl,Bitmap bitmap,Map<String, String> params){
			this.bitmap = bitmap;
			this.params = params;
			this.captureMode = captureMode;
			this.uploadUrl = uploadUrl;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return decodeUploadResponse(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadFinished((Boolean) result);
		}

		/**
		 * Compresses the bitmap again to JPEG in memory and streams those bytes with their exact
		 * length. The bitmap is recycled only on success, and any exception returns false.
		 */
		protected Boolean decodeUploadResponse(Object... params) {
			HttpUploader httpUploader = new HttpUploader();
			httpUploader.setProgressListener(this);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						out.toByteArray());
				BufferedInputStream bis = new BufferedInputStream(
						byteArrayInputStream);
				httpUploader.uploadStream(uploadUrl, this.params, bis,
						out.size());
				out.close();
				byteArrayInputStream.close();
				bitmap.recycle();
			} catch (Exception e) {
				StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
				AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
				return false;
			}
			return true;
		}

		/**
		 * True is ignored here because the parsed results were already posted from onStatus; false
		 * posts a null list with code 0.
		 */
		protected void onUploadFinished(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				postResults(null,0);
			}
		}
		
		@Override
		public void onStatus(int upStatus, long fileLength,
				long contentLength, int remainingTime, String responseText) {
			switch (upStatus) {
			// Statuses 100 and 101 need no action.
			case 100:
			case 101:
				break;
			case 102:
				if(this.captureMode == mining.app.zxing.b.g.COVER){
					// The outer retryCount is read now, not at capture time, so a response whose
					// rid no longer matches it is discarded.
					handleCoverResult(retryCount,responseText);
				}else if(this.captureMode == mining.app.zxing.b.g.PAGE){
					handlePageResult(retryCount,responseText);
				}else{
					Logger.logUnexpected();
				}
				break;
			case 103:
				postResults(null,0);
				break;
			default:
				Logger.logUnexpected();
				break;
			}
		}
		
		/**
		 * 展示封面识别结果
		 */
		private void handleCoverResult(int retryCount, String responseText) {
			// A discarded response posts an empty list with code 3. Otherwise each returned book
			// is paired with its press as a type 1 item and posted with code 1, even when no ids
			// came back.
			List<ResultItem> results = new LinkedList<ResultItem>();
			
			ResultStatus statusToken = new ResultStatus();
			ArrayList<Integer> bookIds = parseBookIds(retryCount,responseText,statusToken);
			if(statusToken.getStatus() == 1){
				postResults(results, 3);
			}else{
				if(bookIds!= null && bookIds.size()>0){
					// Book ids are looked up locally; a null book list leaves the result list
					// empty.
					List<Book> books = BookDownloadItem.getInstance("norrazo_inner").getBooksByIds(bookIds, 543L);
					if(books!=null){
						for (Book book : books) {
							Press press = BookDownloadItem.getInstance("norrazo_inner").getPressById(book.pressId);
							results.add(new ResultItem(1,book, press));
						}
					}
				}
				postResults(results,1);
			}
		}
		
		/**
		 * 展示一页识别结果
		 */
		private void handlePageResult(int retryCount, String response) {
			// Same flow as the cover case but posted with code 2: pages are looked up by id, and
			// every item shares the current book and its press.
			List<ResultItem> results = new LinkedList<ResultItem>();
			ResultStatus statusToken = new ResultStatus();
			ArrayList<Integer> pageIds = parsePageIds(retryCount,response,statusToken);
			if(statusToken.getStatus() == 1){
				postResults(results, 3);
			}else{
				if(pageIds!= null && pageIds.size()>0){
					List<Page> pages = BookDownloadItem.getInstance("norrazo_inner").getPagesByIds(pageIds, 77L);
					if(pages!=null){
						int bookid = SettingStore.getBookId(CameraActivity.this);
						Book book = BookDownloadItem.getInstance("norrazo_inner").getBookById(bookid, 30L);
						// getBookById is assumed to find the current book; a null book here throws
						// on book.pressId inside the upload callback.
						Press press = BookDownloadItem.getInstance("norrazo_inner").getPressById(book.pressId);
						for (Page page : pages) {
							results.add(new ResultItem(2, book,press,page));
						}
					}else{
						Logger.logUnexpected();
					}
				}
				postResults(results, 2);
			}
		}
		
		public void postResults(List<ResultItem> results,int status) {
			// Wraps the list and the code in a message for resultHandler, so the views are touched
			// on the thread it is bound to. Codes used in this task are 0 with a null list, 1 for
			// books, 2 for pages and 3 for a discarded reply.
			Message msg = resultHandler.obtainMessage();
			msg.what = status;
			msg.obj = results;
			msg.sendToTarget();
		}
		
		/**
		 * Returns null for an empty response, a status other than 200, a rid mismatch (which also
		 * sets statusToken to 1) or any parse error. Otherwise it returns the positive bookId
		 * values in list order. Example: with retryCount 2 and data {rid:2,
		 * list:[{bookId:5},{bookId:0},{}]} it returns [5], logging the zero and skipping the item
		 * that has no bookId.
		 */
		private ArrayList<Integer> parseBookIds(int retryCount,String response,ResultStatus statusToken) {
			ArrayList<Integer> bookIds = null;
			if (!TextUtils.isEmpty(response)) {
				ArrayList<Integer> foundIds = new ArrayList<Integer>();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						// rid echoes the value sent with the upload; a mismatch means retryCount
						// has moved on after a cancel.
						if(retryCount != data.getInt("rid")){
							statusToken.setStatus(1);
						}else{
							for (int i = 0; i < list.length(); i++) {
								JSONObject item = list.getJSONObject(i);
								if(item.has("bookId")){
									int bookId = item.getInt("bookId");
									if(bookId>0){
										foundIds.add(bookId);
									}else{
										Logger.logUnexpected();
									}
								}
							}
							bookIds = foundIds;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
					AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
				}
			}
			return bookIds;
		}
		
		/**
		 * Like parseBookIds, except that items naming another book are skipped while items without
		 * a bookId are kept. Example: with current book 12 and list
		 * [{bookId:12,pageId:5},{bookId:9,pageId:6},{pageId:7}] it returns [5,7]. A pageId of zero
		 * or less is dropped, and an item with no pageId is logged.
		 */
		private ArrayList<Integer> parsePageIds(int retryCount,String response,ResultStatus statusToken) {
			ArrayList<Integer> pageIds = null;
			if(!TextUtils.isEmpty(response)){
				ArrayList<Integer> foundIds = new ArrayList<Integer>();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						if(retryCount != data.getInt("rid")){
							statusToken.setStatus(1);
						}else{
							int bookid = SettingStore.getBookId(CameraActivity.this);
							for (int i = 0; i < list.length(); i++) {
								JSONObject item = list.getJSONObject(i);
								Page page = new Page();
								
								if(item.has("bookId")){
									if(bookid == item.getInt("bookId")){
										page.bookId = bookid;
									}else{
										continue;
									}
								}
								
								if(item.has("pageId")){
									int pageId = item.getInt("pageId");
									if(pageId>0){
										foundIds.add(pageId);
									}
								}else{
									Logger.logMessage(item.toString());
								}
								
							}
							pageIds = foundIds;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					StackTraceElement stackTraceElememt = new Throwable().getStackTrace()[0];
					AnalyticsHelper.trackErrorReport(stackTraceElememt.getFileName() + ":" + stackTraceElememt.getLineNumber(), e.toString(), "error_report_other", "error_other_view");
				}
			}
			return pageIds;
		}
		
		/**
		 * 识别状态：0正常，1该次扫描结果被遗弃
		 */
		public class ResultStatus{
			
			void setStatus(int status) {
				this.status = status;
			}
			
			public int getStatus() {
				return status;
			}

			/**
			 * Defaults to 0, so only an explicit setStatus(1) on a rid mismatch marks the response
			 * as discarded.
			 */
			int status;
		}
	}
	
	final void showResults(){
		resultLine.setVisibility(View.VISIBLE);
		flashToggle.setVisibility(View.GONE);
		//展示结果
		if(results != null){
			resultAdapter.notifyDataSetChanged();
			int layoutHeight = getResources().getDimensionPixelSize(R.dimen.camera_result_line_height);
			int count = results.size();
			// Sizes the list to between one and three rows, each camera_result_line_height pixels
			// tall: 0 items gives 1 row, 2 items give 2 rows, 5 items give 3 rows, and longer
			// lists scroll.
			int rowCount = count > 3 ? 3 : count;
			rowCount = rowCount == 0 ? 1 : rowCount;
			int h = rowCount * layoutHeight;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h);
			resultList.setLayoutParams(param);
		}
	}
	
	/**
	 * Renders the rows of results and handles taps on them; each tap finds its row through the
	 * ViewHolder stored as the tag of the tapped view.
	 */
	private class BookResultAdapter extends BaseAdapter implements View.OnClickListener{
		private final ImageLoader imageLoader;
		
		public BookResultAdapter() {
			imageLoader = ImageLoader.getInstance(getApplicationContext());
		}
		
		class ViewHolder{
			public ImageView coverImage;
			public TextView nameText;
			public TextView pressText;
			public TextView settingButton;
			public ResultItem item;
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return getResultItem(position);
		}

		public ResultItem getResultItem(int position){
			return results.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ResultItem item = getResultItem(position);
			// The button colour is picked from the login state only when a row is inflated, so a
			// recycled row keeps the colour it got at inflation.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.view_item_camera_result_book_list, null);
				holder = new ViewHolder();
				holder.coverImage = (ImageView)convertView.findViewById(R.id.camera_result_list_item_iamge);
				holder.nameText = (TextView)convertView.findViewById(R.id.camera_result_list_item_book_name_text);
				holder.pressText = (TextView)convertView.findViewById(R.id.camera_result_list_item_book_press_text);
				holder.settingButton = (TextView)convertView.findViewById(R.id.camera_result_list_item_setting_book_tv);
				if(UiUtil.isLoggedIn(CameraActivity.this)){
					holder.settingButton.setTextColor(getResources().getColor(R.color.selector_color_camera_result_button_text));
				}else{
					holder.settingButton.setTextColor(getResources().getColor(R.color.selector_color_camera_result_button_text_gril));
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(holder!=null){
				holder.item = item;
				// Type 1 is a book row with a tappable setting button whose tag holds the holder.
				// Type 2 is a page row where the whole row is tappable and its own tag already
				// holds the holder.
				if(item.type == 1){
					holder.nameText.setText(item.book.name);
					holder.pressText.setText(item.press.name);
					imageLoader.DisplayImage(item.book.cover,holder.coverImage,R.drawable.default_cover_image_blue);
					holder.settingButton.setOnClickListener(this);
					holder.settingButton.setTag(holder);
					holder.settingButton.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(android.R.color.transparent);
				}else if(item.type == 2){
					// The format string receives the book name and the page number, in that order.
					String detailNameText = String.format(getResources().getString(R.string.camera_result_page_info_text),item.book.name,item.page.pageNo);
					holder.nameText.setText(detailNameText);
					holder.pressText.setText(item.press.name);
					ImageCacheManager.getInstance(CameraActivity.this).displayImageNoDisk(item.page.imageUri, holder.coverImage, R.drawable.default_cover_image);
					holder.settingButton.setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.selector_button_default);
					convertView.setOnClickListener(this);
				}else{
					Logger.logCode(item.type);
				}
			}else{
				Logger.logUnexpected();
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Type 1 with a positive book id clears the download cache, stores the book as
			// current, returns to MainActivity with CLEAR_TOP, reports result code 1 and finishes.
			// Type 2 opens the page's word detail only when FileUtils3.isPressLevelEnough allows
			// it; otherwise it only logs an analytics event.
			ViewHolder holder = (ViewHolder)v.getTag();
			if(holder.item.type == 1){
				if(holder.item.book.id>0){
					FileUtils3.clearDownloadCache(CameraActivity.this);
					SettingStore.setBookId(CameraActivity.this,holder.item.book.id);
					AnalyticsHelper.trackEventWithParam(CameraActivity.this, "current_book_id", "current_book_key", "" + holder.item.book.id);
					Intent intent = new Intent(CameraActivity.this,MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent resultIntent = new Intent();
					setResult(1, resultIntent);
					finish();
					AnalyticsHelper.trackEvent(CameraActivity.this, "camera_set_book_click");
				}
			}else if(holder.item.type == 2){
				if(FileUtils3.isPressLevelEnough(CameraActivity.this)){
					PageDao.Page page = holder.item.page;
					UiUtil.openWordDetailAndFinish(CameraActivity.this, page.unitId, page.pageNo, true);
					AnalyticsHelper.trackEvent(CameraActivity.this, "camera_set_page_click");
				}else {
					AnalyticsHelper.trackEventWithParam(CameraActivity.this, "PRESS_LEVEL", "level_key", "press_level_camera");
				}
			}else{
				Logger.logCode(holder.item.type);
			}
		}
		
	}
	
	/**
	 * Shows a non-cancelable dialog with only a positive button, handled by
	 * CameraExitClickListener; a failure to show it is swallowed.
	 */
	private void showErrorDialog(){
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage(R.string.aop_disabled_description);
		// 设置此对话框不可以用来取消，返回键也不行
		confirmDialog.setCancelable(false);
		confirmDialog.setPositiveListener(new CameraExitClickListener(this,confirmDialog));
		confirmDialog.setPositiveText(R.string.aop_disabled_comfirm);
		confirmDialog.setShowCancel(false);
		try {
			confirmDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * One list row: type 1 uses book and press, and type 2 also uses page. The three-argument
	 * constructor leaves page null.
	 */
	public static class ResultItem{
		public int type;
		public Book book;
		public Press press;
		public Page page;
		
		public ResultItem(int type,Book book,Press press){
			this.type = type;
			this.book = book;
			this.press = press;
		}

		public ResultItem(int type,Book book,Press press,Page page){
			this.type = type;
			this.book = book;
			this.press = press;
			this.page = page;
		}
	}

	@Override
	public void onResult(int method, Object result) {
		// Only the answer to the query made with first argument 8 in handleBarCodeResult is
		// handled. It replaces results before showResults refreshes and resizes the list.
		if(method == 8){
			results = (List<ResultItem>) result;
			showResults();
		}
	}
	
}
