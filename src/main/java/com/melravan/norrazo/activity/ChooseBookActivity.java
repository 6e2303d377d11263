/*
 * Walks the user through choosing a textbook in three screens, grade, press and book, shown one at
 * a time in a single layout. Back steps from book to press to grade and then closes. The press
 * list appears only after two asynchronous arrivals: the full press list through onResult, and a
 * server-side shield list fetched when a channel is set. Whichever comes second filters the
 * presses and shows them. onCreate also records the network kind and starts a background lookup of
 * the public IP, stored in static fields.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.PressDao;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.HttpRequestUtil;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.ResultHolder;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.QueryPressShieldRequest;
import com.melravan.norrazo.view.ChooseBookView;
import com.melravan.norrazo.view.ChooseGradeView;
import com.melravan.norrazo.view.ChoosePressView;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.FeedbackDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseBookActivity extends BaseActivity implements View.OnClickListener, WorkerBase.ResultListener {

    private Button backButton;
    private TextView titleView;
    private TextView cameraView;
    private View postDataView;

    private ChooseGradeView gradeView;
    ChoosePressView pressView;
    private ChooseBookView bookView;
    private View rootView;
    private View loadingView;
    /**
     * Static, so the last detected values outlive this instance and are shared by all instances.
     * publicIp stays null until the lookup task finishes.
     */
    private static String publicIp;
    private static String networkName;

    private int fromType;
    public static final String EXTRA_FROM = "from";
    public static final String PRESS_IGNORED_URL = "http://press.example/api/press/ignored.do";
    /**
     * A null ignoredPressIds means the shield list has not arrived yet. onCreate sets an empty
     * list when no channel is configured, so the press list can be shown without it.
     */
    public ArrayList<Integer> ignoredPressIds;
    public ArrayList<Integer> ignoredBookIds;

    int currentGrade;
    PressDao.Press currentPress;
    /**
     * Values of the from extra. navigateByFrom treats 0, or any other unknown value, like
     * FROM_FINISH.
     */
    public static final int FROM_DOWNLOAD = 0x01;
    public static final int FROM_WORD = 0x02;
    public static final int FROM_SETTING = 0x03;
    public static final int FROM_FINISH = 0x04;
    /**
     * Cleared whenever a step finishes showing or the user steps back.
     */
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_book);

        fromType = getIntent().getIntExtra(EXTRA_FROM, 0);
        postDataView = findViewById(R.id.btn_post_data);
        backButton = (Button) findViewById(R.id.choose_book_button_back);
        titleView = (TextView) findViewById(R.id.choose_book_title);
        cameraView = (TextView) findViewById(R.id.choose_book_camera);
        gradeView = (ChooseGradeView) findViewById(R.id.choose_book_stage);
        pressView = (ChoosePressView) findViewById(R.id.choose_book_press);
        bookView = (ChooseBookView) findViewById(R.id.choose_book_book);
        rootView = findViewById(R.id.choose_book_root);
        loadingView = findViewById(R.id.choose_book_loading);

        // Each listener receives this activity and acts on it when a grade, press or book is
        // picked.
        gradeView.setOnGradeClickListener(new ChooseGradeSelectionListener(this));
        pressView.setOnPressClickListener(new ChooseBookPressSelectionListener(this));
        bookView.setOnBookClickListener(new ChooseBookSelectionListener(this));
        postDataView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraView.setOnClickListener(this);

        rootView.setBackgroundResource(R.color.main_color_boy);

        // The shielded-press query runs only when a channel is set. Otherwise nothing is shielded.
        if (!TextUtils.isEmpty(FileUtils3.getChannel(this))) {
            queryPressShield(FileUtils3.getChannel(this));
        } else {
            ignoredPressIds = new ArrayList<Integer>();
        }

        detectNetwork();
    }

    final void showMiddleDownloadDialog() {

        int contentId = 0;

        // The mobile-network message is chosen only when a network is available and it is a mobile
        // one. No network, or any other kind, gets the plain message.
        if (NetworkUtils.isNetworkAvailable(this) && NetworkUtils.isMobileNetwork(this)) {
            contentId = R.string.download_middle_yingyu_dialog_content_mobile;
        } else {
            contentId = R.string.download_middle_yingyu_dialog_content;
        }

        ConfirmDialog confirmDlg = new ConfirmDialog(this);
        confirmDlg.setMessage(contentId);
        confirmDlg.setPositiveText(R.string.yes);
        confirmDlg.setNegativeText(R.string.no);
        confirmDlg.setNegativeListener(new ChooseBookDismissClickListener(this, confirmDlg));
        // Cancelling the dialog goes to ChooseBookCancelListener, separate from the no button's
        // listener.
        confirmDlg.setPositiveListener(new ChooseBookYingyuDownloadClickListener(this, confirmDlg));
        confirmDlg.setOnCancelListener(new ChooseBookCancelListener(this));
        confirmDlg.show();

    }

    /**
     * Same flow as showMiddleDownloadDialog, with its own message pair and download listener.
     */
    final void showYuwenDownloadDialog() {

        int contentId = 0;

        if (NetworkUtils.isNetworkAvailable(this) && NetworkUtils.isMobileNetwork(this)) {
            contentId = R.string.download_yuwen_dialog_content_mobile;
        } else {
            contentId = R.string.download_yuwen_dialog_content;
        }

        ConfirmDialog confirmDlg = new ConfirmDialog(this);
        confirmDlg.setMessage(contentId);
        confirmDlg.setPositiveText(R.string.yes);
        confirmDlg.setNegativeText(R.string.no);
        confirmDlg.setNegativeListener(new ChooseBookDismissClickListener(this, confirmDlg));
        confirmDlg.setPositiveListener(new ChooseBookYuwenDownloadClickListener(this, confirmDlg));
        confirmDlg.setOnCancelListener(new ChooseBookCancelListener(this));
        confirmDlg.show();
    }

    final void showHelpDialog() {
        FeedbackDialog helpDialog = new FeedbackDialog(this);
        // The feedback listener receives both this activity and the dialog.
        helpDialog.setFeedbackListener(new ChooseBookUpdateListener(this, helpDialog));
        helpDialog.show();

    }

    /**
     * Has an empty body, so the feedback paths that call it change no selection state.
     */
    final void resetGradeSelection() {

    }

    private void openCamera() {

        Intent intent = new Intent(ChooseBookActivity.this, CameraActivity.class);
        intent.putExtra("input", "input_book");
        startActivity(intent);
    }

    /**
     * FROM_DOWNLOAD and FROM_SETTING use CLEAR_TOP, so an existing instance of that screen in the
     * task is brought forward and everything above it is removed. FROM_WORD starts a new
     * BookWordActivity. Only the last two branches close this screen.
     */
    final void navigateByFrom() {
        if (fromType == FROM_DOWNLOAD) {
            Intent intent = new Intent(this, DownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (fromType == FROM_WORD) {
            startActivity(new Intent(this, BookWordActivity.class));
        } else if (fromType == FROM_SETTING) {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (fromType == FROM_FINISH) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The status bar flag must be set before super.onResume, which is where the base class
        // reads it.
        super.setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, "choose_book_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            handleBack();
        } else if (v.equals(cameraView)) {
            openCamera();
            AnalyticsHelper.trackEvent(this, "choose_press_camera_click");
        } else if (v.equals(postDataView)) {
            // Shows a fixed short toast only; no data is posted.
            UiUtil.showShortToast(getApplicationContext(), "等级不够");
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Steps back one screen. Book to press and press to grade each restore the title and the
     * post-data button, and from grade the activity closes. If none of the three is visible, as
     * while loading, it does nothing.
     */
    private void handleBack() {
        if (gradeView.getVisibility() == View.VISIBLE) {
            finish();
        } else if (pressView.getVisibility() == View.VISIBLE) {
            pressView.setVisibility(View.GONE);
            postDataView.setVisibility(View.GONE);
            titleView.setText(R.string.choose_grade);
            gradeView.setVisibility(View.VISIBLE);
            isLoading = false;
        } else if (bookView.getVisibility() == View.VISIBLE) {
            pressView.setVisibility(View.VISIBLE);
            postDataView.setVisibility(View.VISIBLE);
            isLoading = false;
            titleView.setText(getGradeTitle(currentGrade));
            bookView.setVisibility(View.GONE);
        }
    }

    /**
     * Grades 1 to 6 map to their title strings. Any other value, such as 0 before a grade is
     * picked, falls back to choose_press.
     */
    private int getGradeTitle(int currentStage) {
        int title = R.string.choose_press;
        switch (currentStage) {
            case 1:
                title = R.string.grade_1;
                break;
            case 2:
                title = R.string.grade_2;
                break;
            case 3:
                title = R.string.grade_3;
                break;
            case 4:
                title = R.string.grade_4;
                break;
            case 5:
                title = R.string.grade_5;
                break;
            case 6:
                title = R.string.grade_6;
                break;
        }
        return title;
    }

    private void queryPressShield(String channelId) {
        String url = StrUtil.addUrlParam(PRESS_IGNORED_URL, "channel", channelId);
        url = StrUtil.addUrlParam(url, "platform", "android");

        // The shield lists arrive through onPressDataReady, one of the two arrivals it waits for.
        // On a network failure nothing is shielded, but the press list can still be shown.
        QueryPressShieldRequest request = new QueryPressShieldRequest(url,
                new ChooseBookPressShieldResponseListener(this), new ChooseBookPressShieldErrorListener(this));
        RequestQueueProvider.getQueue(getApplicationContext()).add(request);
    }

    /**
     * 两个数据加载完成后才显示界面 1. 从后台查询屏蔽出版社数据 2. 查询所有出版社数据
     */
    final void onPressDataReady() {
        // A visible loading view marks the case where the press list arrived first and is waiting.
        // Otherwise this call does nothing, and the press result shows the list itself if the
        // shield ids are set by then.
        if (loadingView.getVisibility() == View.VISIBLE) {
            if (allPresses != null) {
                filterPresses();
                showPressList();
            } else {
                Logger.showDebugText(this, R.string.debug_text_choose_book_query_press_error, " mCurrentGrade:"
                        + currentGrade);
            }

            isLoading = false;
        }
    }

    /**
     * Reuses visiblePresses between calls. A non-empty ignoredBookIds takes priority and is
     * matched against press ids; only otherwise is ignoredPressIds used. Example: presses 3, 7 and
     * 9, with ignoredPressIds [7] and no ignoredBookIds, give 3 and 9.
     */
    private void filterPresses() {
        if (visiblePresses == null) {
            visiblePresses = new ArrayList<PressDao.Press>();
        } else {
            visiblePresses.clear();
        }

        if (ignoredBookIds != null && ignoredBookIds.size() > 0) {
            for (PressDao.Press p : allPresses) {
                if (!ignoredBookIds.contains(p.id)) {
                    visiblePresses.add(p);
                }
            }
        } else {
            for (PressDao.Press p : allPresses) {
                if (!ignoredPressIds.contains(p.id)) {
                    visiblePresses.add(p);
                }
            }
        }
    }

    /**
     * Swaps the grade and loading views for the press list and sets the title from the chosen
     * grade.
     */
    private void showPressList() {
        pressView.setPressInfo(visiblePresses);

        gradeView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleView.setText(getGradeTitle(currentGrade));
        pressView.setVisibility(View.VISIBLE);
        postDataView.setVisibility(View.VISIBLE);
        isLoading = false;
    }

    /**
     * Collapses each group of related ids into one id, keeps all other ids as they are, and
     * preserves first-appearance order. Example: [5, 6, 9, 42] gives [7, 10, 42], since 6 finds 7
     * already present. Ids outside the groups are not deduplicated, so [42, 42] stays [42, 42],
     * and a null list gives an empty one.
     */
    ArrayList<Integer> filterShieldedIds(ArrayList<Integer> ids) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (ids != null) {
            for (int i : ids) {
                // each group of ids is reduced to one representative id
                switch (i) {
                    case 5:
                    case 6:
                    case 7:
                        if (!result.contains(7)) {
                            result.add(7);
                        }
                        break;

                    case 17:
                    case 20:
                    case 40:
                        if (!result.contains(40)) {
                            result.add(40);
                        }
                        break;

                    case 34:
                    case 35:
                    case 37:
                        if (!result.contains(37)) {
                            result.add(37);
                        }
                        break;

                    case 9:
                    case 10:
                        if (!result.contains(10)) {
                            result.add(10);
                        }
                        break;

                    case 11:
                    case 12:
                        if (!result.contains(12)) {
                            result.add(12);
                        }
                        break;

                    case 18:
                    case 24:
                        if (!result.contains(24)) {
                            result.add(24);
                        }
                        break;

                    default:
                        result.add(i);
                        break;
                }
            }
        }

        return result;
    }

    /**
     * allPresses holds the unfiltered result of request 2, and filterPresses rebuilds
     * visiblePresses from it.
     */
    public ArrayList<PressDao.Press> allPresses;
    public ArrayList<PressDao.Press> visiblePresses;

    @Override
    public void onResult(int reqType, Object result) {
        switch (reqType) {
            case 2:
                allPresses = (ArrayList<PressDao.Press>) result;
                // If shield ids are already present, the list is shown now; otherwise the loading
                // view is shown and onPressDataReady completes the step. A null list leaves the
                // grade screen in place and only logs a debug message.
                if (allPresses != null) {
                    if (ignoredPressIds != null) {
                        filterPresses();
                        showPressList();
                        isLoading = false;
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    isLoading = false;
                    Logger.showDebugText(this, R.string.debug_text_choose_book_query_press_error, " mCurrentGrade:"
                            + currentGrade);
                }
                break;

            case 3:
                // Request 3 is answered by DictQueryWorker.queryByName. A null list leaves the press step
                // on screen.
                @SuppressWarnings("unchecked")
                ArrayList<ChooseBookView.PressBooks> books = (ArrayList<ChooseBookView.PressBooks>) result;
                if (books != null) {
                    bookView.setBookInfo(books);
                    pressView.setVisibility(View.GONE);
                    postDataView.setVisibility(View.GONE);

                    // With no press recorded, the title falls back to the generic choose-press
                    // string.
                    if (currentPress != null) {
                        titleView.setText(currentPress.shortName);
                    } else {
                        titleView.setText(R.string.choose_press);
                    }
                    bookView.setVisibility(View.VISIBLE);
                    isLoading = false;
                }
                break;

            default:
                Logger.logUnhandledResult(reqType);
                break;
        }
    }

    /**
     * Connected types record a label and start the IP lookup. Any other value records Unknown and
     * skips the lookup.
     */
    private void detectNetwork() {
        int networkType = NetworkUtils.getNetworkType(this);
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                // The mobile label uses the operator name.
                networkName = "(" + FileUtils3.getOperatorName(this) + ")";
                fetchPublicIp();
                break;

            case ConnectivityManager.TYPE_WIFI:
                networkName = "(Wi-Fi)";
                fetchPublicIp();
                break;

            case ConnectivityManager.TYPE_BLUETOOTH:
                networkName = "(BlueTooth)";
                fetchPublicIp();
                break;

            case ConnectivityManager.TYPE_ETHERNET:
                networkName = "(Ethernet)";
                fetchPublicIp();
                break;

            default:
                networkName = "(Unknown)";
                break;
        }

    }

    @SuppressLint("NewApi")
    private void fetchPublicIp() {
        IpLookupTask task = new IpLookupTask();
        // Above API 10, AsyncTask.execute runs tasks one at a time on a shared serial executor.
        // The thread pool is used so this lookup does not wait behind other tasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    private class IpLookupTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Tries four lookup endpoints in order and returns the first dotted IPv4 address found
            // in a 200 response, tagged with a label for its source. If none yields an address, it
            // returns an empty string. The same holder is reused for every request.
            ResultHolder<String> result = new ResultHolder<String>(null);
            int responseCode;

            responseCode = HttpRequestUtil.httpGet("http://api.17mon.cn/api.php?a=ipdb", result);
            if (responseCode == 200 && !TextUtils.isEmpty(result.value)) {
                String patternStr = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(result.value);
                if (matcher.find()) {
                    String ipVal = "" + matcher.group();
                    return ipVal + " (17MON) ";
                }
            }

            // Reached only when the previous endpoint failed or returned no address.
            responseCode = HttpRequestUtil.httpGet("http://ip.chinaz.com/getip.aspx", result);
            if (responseCode == 200 && !TextUtils.isEmpty(result.value)) {
                String patternStr = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(result.value);
                if (matcher.find()) {
                    String ipVal = "" + matcher.group();
                    return ipVal + " (CHINAZ) ";
                }
            }

            responseCode = HttpRequestUtil.httpGet("http://1212.ip138.com/ic.asp", result);
            if (responseCode == 200 && !TextUtils.isEmpty(result.value)) {
                String patternStr = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(result.value);
                if (matcher.find()) {
                    String ipVal = "" + matcher.group();
                    return ipVal + " (IP138) ";
                }
            }

            responseCode = HttpRequestUtil.httpGet("http://resupgrade.duowan.com/ip", result);
            if (responseCode == 200 && !TextUtils.isEmpty(result.value)) {
                String patternStr = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(result.value);
                if (matcher.find()) {
                    String ipVal = "" + matcher.group();
                    return ipVal + " (YY) ";
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Trimming removes the tag's trailing space, and an empty result stays empty.
            publicIp = ((String) result).trim();
        }
    }
}
