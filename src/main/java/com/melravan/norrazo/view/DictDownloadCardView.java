/*
 * Card for one dictionary download. bind records the name, shows the estimated size, and picks a
 * starting state from DownloadHelper checks. Button clicks go to confirm methods. On a mobile
 * network they show a ConfirmDialog and leave the action to its listeners. On another network they
 * start the download and switch to downloading. With no network they show a toast.
 * setButtonsForState maps each state to widget visibility. postState lets callers send a state and
 * progress through handler. bind must run before any click, because clicks use dictName and the
 * dialogs use sizeMb.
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
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.DownloadDao;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;

public class DictDownloadCardView extends LinearLayout implements View.OnClickListener {
	/**
	 * postState rejects STATE_UNKNOWN (0), and setButtonsForState has no case for it.
	 */
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_NOT_DOWNLOADED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_DELETING = 5;
	public static final int STATE_UPDATABLE = 6;
	public static final int STATE_WAITING = 7;

	/**
	 * Also serves as the prefix of download tags: "BookDownloadCardView" + 12 + "_22" becomes
	 * "BookDownloadCardView12_22".
	 */
	private static final String TAG = "BookDownloadCardView";

	Context context;

	private TextView nameText;
	private TextView descText;
	private ProgressBar progressBar;
	private Button downloadButton;
	private Button continueButton;
	private Button deleteButton;
	private Button updateButton;
	private TextView stepText;

	private String dictName;
	private long sizeMb;

	public DictDownloadCardView(Context context) {
		super(context);
		this.context = context;
		init(this.context);
	}

	public DictDownloadCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(this.context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated widgets become children of this card; the
		// findViewById calls below rely on that.
		layoutInflater.inflate(R.layout.view_card_dict_download, this, true);

		descText = (TextView) findViewById(R.id.dict_tv_desc);
		nameText = (TextView) findViewById(R.id.dict_tv_name);
		progressBar = (ProgressBar) findViewById(R.id.dict_pb_download_bar);
		downloadButton = (Button) findViewById(R.id.dict_btn_download);
		continueButton = (Button) findViewById(R.id.dict_btn_continue);
		deleteButton = (Button) findViewById(R.id.dict_btn_delete);
		updateButton = (Button) findViewById(R.id.dict_btn_update_backups);
		stepText = (TextView) findViewById(R.id.dict_text_step);

		downloadButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		stepText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(downloadButton)) {
			confirmDownload(dictName, TAG + 12);
			AnalyticsHelper.trackEventWithParam(context, "download_dict_download_click",
					"download_dict_name", dictName);

		} else if (v.equals(stepText)) {
			// Reached only while stepText is clickable: the downloading state enables it, while
			// the deleting and waiting states disable it.
			DownloadHelper.stopTask(dictName);
		} else if (v.equals(continueButton)) {
			confirmContinue(dictName, TAG + 13);
		} else if (v.equals(updateButton)) {
			confirmUpgrade(dictName, TAG + 14);
			AnalyticsHelper.trackEventWithParam(context, "download_dict_update_click",
					"download_dict_name", dictName);

		} else if (v.equals(deleteButton)) {
			confirmDelete(dictName);
			AnalyticsHelper.trackEventWithParam(context, "download_dict_delete_click",
					"download_dict_name", dictName);
		}
	}

	public void bind(int resId, String name){
		dictName = name;
		nameText.setText(resId);

		String sizeTextTemplet = getResources().getString(R.string.book_download_item_size_text);
		DownloadDao.DownloadInfo filterDao = DownloadDao.queryByName(context, dictName);
		// Integer division then plus one: 5,000,000 bytes gives 4 + 1 = 5 MB, and exactly
		// 1,048,576 bytes gives 2. A missing record or a size of 0 falls back to 3.
		if (null != filterDao && 0 != filterDao.resourceSize) {
			sizeMb = (filterDao.resourceSize / 1024 / 1024 + 1);
		} else {
			//default size data
			sizeMb = 3;
		}
		String sizeText = String.format(sizeTextTemplet, sizeMb);
		descText.setText(sizeText);

		// Progress is passed as 0, so a card bound mid-download shows an empty bar until a later
		// state update arrives.
		applyState(getStatusByType());
	}

	/**
	 * send message to handler for update state
	 *
	 * @param value    one of STATE_****
	 * @param progress download progress
	 */
	public void postState(int value, int progress) {
		// Only 1 to 7 are sent. Anything else is dropped silently.
		if (value > 0 && value <= STATE_WAITING) {

			// The message targets handler. The bundle carries the state under "state" and the
			// progress under "step".
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("state", value);
			data.putInt("step", progress);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * update UI to the state
	 */
	void applyState(int state) {
		setButtonsForState(state, 0);
	}

	void setButtonsForState(int state, int progress) {
		// Every case sets all six widgets, so the result does not depend on the previous state.
		// updateButton is hidden with INVISIBLE rather than GONE, so it keeps its space. The
		// deleting and waiting states show the bar without setting its progress.
		switch (state) {
			case STATE_NOT_DOWNLOADED:
				updateButton.setVisibility(INVISIBLE);
				continueButton.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				stepText.setVisibility(GONE);
				deleteButton.setVisibility(GONE);
				downloadButton.setVisibility(VISIBLE);
				break;

			case STATE_DOWNLOADING:
				updateButton.setVisibility(INVISIBLE);
				downloadButton.setVisibility(GONE);
				continueButton.setVisibility(GONE);

				progressBar.setProgress(progress);
				deleteButton.setVisibility(GONE);

				stepText.setText(R.string.pause);
				stepText.setClickable(true);
				stepText.setVisibility(VISIBLE);

				progressBar.setVisibility(VISIBLE);
				break;

			case STATE_PAUSED:
				updateButton.setVisibility(INVISIBLE);
				downloadButton.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				stepText.setVisibility(GONE);
				deleteButton.setVisibility(GONE);
				continueButton.setVisibility(VISIBLE);

				break;

			case STATE_DOWNLOADED:
				updateButton.setVisibility(INVISIBLE);
				downloadButton.setVisibility(GONE);
				continueButton.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				stepText.setVisibility(GONE);
				deleteButton.setVisibility(VISIBLE);
				break;

			case STATE_DELETING:
				updateButton.setVisibility(INVISIBLE);
				downloadButton.setVisibility(GONE);
				continueButton.setVisibility(GONE);
				deleteButton.setVisibility(GONE);

				stepText.setText(R.string.deleting);
				stepText.setClickable(false);
				stepText.setVisibility(VISIBLE);
				progressBar.setVisibility(VISIBLE);
				break;

			case STATE_UPDATABLE:

				downloadButton.setVisibility(GONE);
				continueButton.setVisibility(GONE);
				progressBar.setVisibility(GONE);
				stepText.setVisibility(GONE);

				updateButton.setVisibility(VISIBLE);
				deleteButton.setVisibility(VISIBLE);
				break;

			case STATE_WAITING:
				updateButton.setVisibility(INVISIBLE);
				downloadButton.setVisibility(GONE);
				continueButton.setVisibility(GONE);
				deleteButton.setVisibility(GONE);

				stepText.setText(R.string.waiting);
				stepText.setClickable(false);
				stepText.setVisibility(VISIBLE);
				progressBar.setVisibility(VISIBLE);
				break;

			default:
				// Unknown states are only logged, and all widgets keep their previous visibility.
				Logger.log(state);
				break;
		}
	}

	private int getStatusByType(){
		// Checks run in order and the first true one wins. Queued beats everything, and the file
		// checks with type 3 are reached only when the first three fail.
		if(DownloadHelper.isQueued(dictName)){
			return STATE_WAITING;
		}else if(DownloadHelper.isStopped(dictName)){
			return STATE_DOWNLOADING;
		}else if(DownloadHelper.isDeleting(dictName)){
			return STATE_DELETING;
		}else if(DownloadHelper.isFileExists(3, dictName)){
			if(DownloadHelper.isComplete(3,dictName)){
				return STATE_UPDATABLE;
			}else{
				if(DownloadHelper.hasUpdate(context,3, dictName)){
					return STATE_UPDATABLE;
				}else{
					return STATE_DOWNLOADED;
				}
			}
		}else{
			if(DownloadHelper.isFileComplete(context, dictName)){
				return STATE_PAUSED;
			}else{
				return STATE_NOT_DOWNLOADED;
			}
		}
	}

	private void confirmDownload(final String name, final String tag) {
		final String confirmText = String.format(getResources().getString(R.string.mobiledata_function_package_download), sizeMb);
			// Mobile data asks first, and the positive listener receives this card, the name, the
			// tag and the dialog. Any other connection starts at once. No connection shows a
			// toast.
			if (NetworkUtils.isMobileNetwork(context)) {
				ConfirmDialog confirm = new ConfirmDialog(context);
				confirm.setMessage(confirmText);
				confirm.setNegativeText(R.string.cancel);
				confirm.setPositiveText(R.string.ok);
				confirm.setNegativeListener(new DictCardDismissListener(this, confirm));
				confirm.setPositiveListener(new DictDownloadFirstClickListener(this, name, tag, confirm));
				confirm.show();
			} else if (NetworkUtils.isNetworkAvailable(context)) {
				// Returns with no feedback and no state change when either check blocks the
				// download.
				if (DownloadHelper.isStopped(name) || !FileUtils3.canDownload(context, name))
					return;
				DownloadHelper.startDownload(context, 3, name, false, tag + "_22");
				// The UI switches to downloading with progress 0 right away, before any progress
				// report.
				applyState(STATE_DOWNLOADING);
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
	}

	private void confirmUpgrade(final String name, final String tag) {
		final String confirmText = String.format(getResources().getString(R.string.mobiledata_function_package_upgrade), sizeMb);
		if (NetworkUtils.isMobileNetwork(context)) {
			ConfirmDialog confirm = new ConfirmDialog(context);
			confirm.setMessage(confirmText);
			confirm.setNegativeText(R.string.cancel);
			confirm.setPositiveText(R.string.ok);
			confirm.setNegativeListener(new DictCardDismissListener(this, confirm));
			confirm.setPositiveListener(new DictDownloadSecondClickListener(this, name, tag, confirm));
			confirm.show();
		} else {
			if (NetworkUtils.isNetworkAvailable(context)) {
				if (DownloadHelper.isStopped(name) || !FileUtils3.canDownload(context, name))
					return;
				// Same flow as confirmDownload, with upgrade wording and the tag suffix "_25".
				DownloadHelper.startDownload(context, 3, name, false, tag + "_25");
				applyState(STATE_DOWNLOADING);
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void confirmContinue(final String name, final String tag) {
			if (NetworkUtils.isMobileNetwork(context)) {
				ConfirmDialog confirm = new ConfirmDialog(context);
				confirm.setMessage(String.format(getResources().getString(R.string.mobiledata_function_package_continue_download), sizeMb)); // content
				confirm.setNegativeText(R.string.cancel);
				confirm.setPositiveText(R.string.download);
				confirm.setNegativeListener(new DictCardDismissListener(this, confirm));
				confirm.setPositiveListener(new DictDownloadThirdClickListener(this, name, tag, confirm));
				confirm.show();
			} else if (NetworkUtils.isNetworkAvailable(context)) {
				if (DownloadHelper.isStopped(name) || !FileUtils3.canDownload(context, name))
					return;
				// Same flow as confirmDownload, with continue wording and the tag suffix "_27".
				DownloadHelper.startDownload(context, 3, name, false, tag + "_27");
				applyState(STATE_DOWNLOADING);
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
	}

	private void confirmDelete(final String name) {
		// Deleting always asks for confirmation, whatever the network.
		final ConfirmDialog confirm = new ConfirmDialog(context);
		confirm.setMessage(R.string.delete_dict_prompt);
		confirm.setNegativeText(R.string.cancel);
		confirm.setPositiveText(R.string.delete);
		confirm.setNegativeListener(new DictCardDismissListener(this, confirm));
		confirm.setPositiveListener(new DictDownloadStopListener(this, confirm, name));
		confirm.show();
	}

	/**
	 * Field initialisers run before the constructor body, so handler exists before any postState
	 * call.
	 */
	private final Handler handler = new DownloadStateHandler(this);
}
