/*
 * Shows one book package's download card: its name, its size in MB, and buttons, a progress bar
 * and a step label whose visibility follows the download state. bind stores the book id, computes
 * the size and derives the starting state from DownloadHelper. Later changes arrive through
 * postState, which wraps the state and progress in a Message for BookDownloadHandler. Download,
 * continue and update clicks pass through network checks: they ask for confirmation on mobile
 * data, start at once on another connection, or show a toast when offline. Delete always asks
 * first.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.BookDao.Book;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.DatabaseInfoTable;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;

public class BookDownloadCardView extends LinearLayout implements View.OnClickListener {

	/**
	 * postState accepts only codes 1 to 7, so STATE_IDLE is never posted.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_NOT_DOWNLOADED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4; // book package completely downloaded
	public static final int STATE_DELETING = 5;
	public static final int STATE_UPDATABLE = 6;
	public static final int STATE_WAITING = 7;
		
	private TextView descText;
	private TextView nameText;

	private ProgressBar progressBar;
	private Button downloadButton;
	private Button continueButton;
	private Button deleteButton;
	private Button updateButton;
	private TextView stepText;
	Context context;
	
	/**
	 * Both are set by bind and read by the click handlers, so bind must run before any click is
	 * handled.
	 */
	private String bookId;
	private long bookSizeMb;
	
	
	public BookDownloadCardView(Context context) {
		super(context);
		initViews(context);
	}

	public BookDownloadCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * init relative views and set their on click listener
	 * @param context the context
	 */
	private void initViews(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this LinearLayout, which makes the child
		// views reachable through findViewById below.
		inflater.inflate(R.layout.view_card_book_download, this, true);

		descText = (TextView) findViewById(R.id.tv_desc);
		nameText = (TextView) findViewById(R.id.tv_name);
		progressBar = (ProgressBar) findViewById(R.id.pb_download_bar);
		downloadButton = (Button) findViewById(R.id.btn_download);
		continueButton = (Button) findViewById(R.id.btn_continue);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		updateButton = (Button) findViewById(R.id.btn_update_backups);
		stepText = (TextView) findViewById(R.id.text_step);

		downloadButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		// The step label doubles as a pause control: while downloading, a tap stops the task.
		stepText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Analytics events are sent as soon as a button is tapped, whatever the user answers in a
		// confirm dialog. The continue button sends no event.
		if(v.equals(downloadButton)){
			confirmMobileDownload(bookId,"BookDownloadCardView12");
			AnalyticsHelper.trackEvent(context, "download_book_download_click");
		} else if(v.equals(stepText)){
			DownloadHelper.stopTask(bookId);
		} else if(v.equals(continueButton)){
			confirmContinueDownload(bookId,"BookDownloadCardView13");
		} else if(v.equals(updateButton)){
			confirmMobileUpgrade(bookId,"BookDownloadCardView14");
			AnalyticsHelper.trackEvent(context, "download_book_update_click");
		} else if(v.equals(deleteButton)){
			confirmDelete(bookId);
			AnalyticsHelper.trackEvent(context, "download_book_delete_click");
		}
	}
	
	public void bind(Book book,String bookId){
		this.bookId = bookId;
		nameText.setText(book.name);
		
		String format = getResources().getString(R.string.book_download_item_size_text);
		int bookVersionCode = BookPackageUtils.getBookCategory(bookId);
		DatabaseInfoTable.DownloadBookInfo downloadInfo = DatabaseInfoTable.queryDownloadInfo(context, book.id, bookVersionCode, 0);
		// The size falls back to the cache limit when there is no download record or its size is
		// 0. Both values are bytes, and integer division truncates: 157286400 / 1024 / 1024 = 150,
		// while anything under 1048576 bytes shows as 0 MB.
		if(downloadInfo == null || downloadInfo.resourceSize == 0){
			this.bookSizeMb = BookPackageUtils.getCacheLimit(bookId) / 1024 / 1024;
		} else {
			this.bookSizeMb = downloadInfo.resourceSize / 1024 / 1024;
		}
		String sizeStr = String.format(format, bookSizeMb);
		descText.setText(sizeStr);

		// The starting state is read straight from DownloadHelper and applied with progress 0.
		applyState(getStatusByType());
	}
	
	private final Handler handler = new BookDownloadHandler(this);
	public void postState(int state, int progress) {
		// Values outside STATE_NOT_DOWNLOADED to STATE_WAITING, STATE_IDLE included, are dropped
		// without a message. The progress travels under the key "step".
		if (state > STATE_IDLE && state <= STATE_WAITING) {
			final Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", state);
			b.putInt("step", progress);
			msg.setData(b);
			msg.sendToTarget();
		}
	}
	void applyState(int state) {
		updateViews(state, 0);
	}

	/**
	 * Each case sets all six controls, so the layout does not depend on the previous state. The
	 * update button is made INVISIBLE rather than GONE so it keeps its space, and only
	 * STATE_UPDATABLE shows it. Progress is written only for STATE_DOWNLOADING; deleting and
	 * waiting show the bar at whatever value it last held. Any other value is only logged and
	 * leaves the views unchanged.
	 */
	void updateViews(int state, int progress) {
		switch (state) {
			case STATE_NOT_DOWNLOADED:
				updateButton.setVisibility(View.INVISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DOWNLOADING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setProgress(progress);
				deleteButton.setVisibility(View.GONE);
				stepText.setText(R.string.pause);
				// Only this state makes the label clickable, so tapping it calls stopTask only
				// during a download.
				stepText.setClickable(true);
				stepText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case STATE_PAUSED:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DOWNLOADED:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DELETING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				stepText.setText(R.string.deleting);
				stepText.setClickable(false);
				stepText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case STATE_UPDATABLE:
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				break;
			case STATE_WAITING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				stepText.setText(R.string.waiting);
				stepText.setClickable(false);
				stepText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			default:
				Logger.logUnknownState(state);
				break;
		}
	}

	private int getStatusByType() {

		// Checks run in this order and the first match wins: a queued book shows as waiting even
		// if its files exist, and a book for which isStopped holds is shown as downloading.
		if (DownloadHelper.isQueued(bookId)) {
			return STATE_WAITING;
		} else if (DownloadHelper.isStopped(bookId)) {
			return STATE_DOWNLOADING;
		} else if (DownloadHelper.isDeleting(bookId)) {
			return STATE_DELETING;
		} else if (DownloadHelper.isFileExists(1, bookId)) {
			if (DownloadHelper.isComplete(1, bookId)
					|| DownloadHelper.hasUpdate(context, 1, bookId)) {
				return STATE_UPDATABLE;
			} else {
				return STATE_DOWNLOADED;
			}
		} else if (DownloadHelper.isFileComplete(context, bookId)) {
			return STATE_PAUSED;
		} else {
			return STATE_NOT_DOWNLOADED;
		}

	}
	
	
	/**
	 * Confirm the network state before downloading.
	 *
	 * @param bookId the book id
	 * @param path the download source tag
	 */
	private void confirmMobileDownload(final String bookId,final String path) {
		String tips = String.format(getResources().getString(R.string.mobiledata_book_package_download), bookSizeMb);

		// On mobile data the download starts only from the dialog's confirm listener. On another
		// connection it starts at once with the tag path+"_22", unless isStopped holds or
		// canDownload refuses, in which case nothing happens and the view is left as it is.
		if (NetworkUtils.isMobileNetwork(context)) {     // currently the network is mobile network.
			final ConfirmDialog dialog = new ConfirmDialog(context);

			dialog.setMessage(tips);
			dialog.setNegativeText(R.string.cancel);
			dialog.setPositiveText(R.string.download);

			dialog.setNegativeListener(new BookDownloadDismissListener(this, dialog));
			dialog.setPositiveListener(new BookDownload21Listener(this, bookId,path, dialog));
			dialog.show();

		} else if (NetworkUtils.isNetworkAvailable(context)) {
			if (!DownloadHelper.isStopped(bookId)
                    && FileUtils3.canDownload(context, bookId)) {
				DownloadHelper.startDownload(context, 1, bookId, false,path+"_22");
				// The card switches to downloading right away rather than waiting for a posted
				// state.
				applyState(STATE_DOWNLOADING);
			}
		} else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}
		
	private void confirmMobileUpgrade(final String bookId,final String path) {
		String tips = String.format(getResources().getString(R.string.mobiledata_book_package_upgrade), bookSizeMb);

		if (NetworkUtils.isMobileNetwork(context)) { // currently the network is mobile network.
			final ConfirmDialog dialog = new ConfirmDialog(context);

			dialog.setMessage(tips);
			dialog.setNegativeText(R.string.cancel);
			dialog.setPositiveText(R.string.download);

			// Only the confirm listener differs from the download dialog's: it tags the download "_24".
			dialog.setNegativeListener(new BookDownloadDismissListener(this, dialog));
			dialog.setPositiveListener(new BookDownload24Listener(this, bookId,path, dialog));
			dialog.show();

		} else if (NetworkUtils.isNetworkAvailable(context)) {
			// Same branches as confirmMobileDownload, but here the direct start is tagged "_25".
			if (!DownloadHelper.isStopped(bookId)
                    && FileUtils3.canDownload(context, bookId)) {
				DownloadHelper.startDownload(context, 1, bookId, false,path+"_25");
				applyState(STATE_DOWNLOADING);
			}
		} else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Confirm the network state before continuing the download.
	 *
	 * @param bookId the book id
	 * @param path the download source tag
	 */
	private void confirmContinueDownload(final String bookId,final String path) {

		// Same three branches with the continue-download message, and the direct start is tagged
		// "_27".
		if (NetworkUtils.isMobileNetwork(context)) {     // currently the network is mobile network.
			final ConfirmDialog dialog = new ConfirmDialog(context);

			dialog.setMessage(String.format(getResources().getString(R.string.mobiledata_book_package_continue_download),
                    bookSizeMb));
			dialog.setNegativeText(R.string.cancel);
			dialog.setPositiveText(R.string.download);

			dialog.setNegativeListener(new BookDownloadDismissListener(this, dialog));
			dialog.setPositiveListener(new BookDownload26Listener(this, bookId,path, dialog));
			dialog.show();

		} else if (NetworkUtils.isNetworkAvailable(context)) {
			if (!DownloadHelper.isStopped(bookId)
                    && FileUtils3.canDownload(context, bookId)) {
				DownloadHelper.startDownload(context, 1, bookId, false,path+"_27");
				applyState(STATE_DOWNLOADING);
			}
		} else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Display confirm dialog of delete the task.
	 *
	 * @param bookId the book id
	 */
	private void confirmDelete(final String bookId) {
		// Unlike the download actions, deleting does not check the network and always asks for
		// confirmation. The confirm listener receives both the dialog and the book id.
		final ConfirmDialog dialog = new ConfirmDialog(context);

		dialog.setMessage(R.string.delete_book_prompt);
		dialog.setNegativeText(R.string.cancel);
		dialog.setPositiveText(R.string.delete);

		dialog.setNegativeListener(new BookDownloadDismissListener(this, dialog));
		dialog.setPositiveListener(new BookDownloadStoreListener(this, dialog,bookId));

		dialog.show();
	}

}
