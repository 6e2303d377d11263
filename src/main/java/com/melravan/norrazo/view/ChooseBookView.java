/*
 * Shows a list of publishers, each row with up to two book covers, and turns a cover tap into
 * either an immediate selection or a download, update or continue flow. The adapter binds each row
 * from the PressBooks list and recomputes each book's state from DownloadHelper on every bind, so
 * the state badge and the later tap both use that fresh value. selectedBookId and selectedKey are
 * shared between the adapter and the outer class: a tap writes them first, and
 * notifySelectionChanged later reports them to the listener. The start methods choose between a
 * confirmation dialog on mobile data, a direct download on Wi-Fi, and a toast when neither network
 * is available.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.book.BookDao;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.PressDao;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.norrazo.provider.SettingStore;

import java.util.ArrayList;

public class ChooseBookView extends LinearLayout {

	public static interface OnBookClickListener {
		/**
		 * Receives the values last written to selectedBookId and selectedKey.
		 */
		public void onBookSelected(int bookId, String bookKey);
	}

	/**
	 * One list row: a publisher and its books, of which getView draws only the first two.
	 */
	public static class PressBooks {

		public PressDao.Press press;
		public ArrayList<BookItem> books;

		public PressBooks(PressDao.Press p, ArrayList<BookItem> b) {
			this.press = p;
			this.books = b;
		}
	}

	public static class BookItem {

		public BookDao.Book info;
		/**
		 * Holds one of the STATE_ constants once the row has been bound; until then it is 0, which
		 * setStateIcon treats as unknown.
		 */
		public int state;

		public BookItem(BookDao.Book info) {
			this.info = info;
			this.state = 0;
		}
	}

	/**
	 * These values come from stateFor: HIDDEN means no local file exists for the book, and the
	 * other three describe an existing file, split by completeness and by whether an update is
	 * available.
	 */
	public static final int STATE_HIDDEN = 1;

	public static final int STATE_DOWNLOAD = 2;

	public static final int STATE_UPDATE = 3;

	public static final int STATE_CONTINUE = 4;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PressBooks> books;
	private BookAdapter adapter;
	private ListView listView;
	private OnBookClickListener listener;

	/**
	 * Preloaded in init from SettingStore and overwritten on each cover tap; rows compare book ids
	 * against it to decide whether to show the choose icon.
	 */
	private int selectedBookId;
	private String selectedKey;

	public ChooseBookView(Context context) {
		super(context);
		init(context);
	}

	public ChooseBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		books = new ArrayList<PressBooks>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout to it, so findViewById below can
		// find the list.
		inflater.inflate(R.layout.view_choose_book, this);
		listView = (ListView) findViewById(R.id.choose_book_list);
		adapter = new BookAdapter();
		listView.setAdapter(adapter);
		selectedBookId = SettingStore.getBookId(this.context);
		// A stored id of 0 or below counts as no selection, and selectedKey then starts as an
		// empty string.
		if (selectedBookId > 0) {
			selectedKey = BookPackageUtils.getBookResource(this.context);
		} else {
			selectedKey = "";
		}
	}

	public void setBookInfo(ArrayList<PressBooks> b) {
		// A null or empty list is ignored and the previous rows stay; otherwise the given list
		// reference is kept as is, so later changes by the caller appear on the next redraw.
		if (b != null && b.size() != 0) {
			this.books = b;
			adapter.notifyDataSetChanged();
			// Scrolls back to the first publisher after each replacement.
			listView.setSelection(0);
		}
	}

	class BookAdapter extends BaseAdapter implements OnClickListener {
		final ChooseBookView chooseView = ChooseBookView.this;

		class ViewHolder {
			public TextView nameView;
			private ImageView cover1;
			private ImageView cover2;
			private ImageView chooseIcon1;
			private ImageView chooseIcon2;
			private ImageView stateIcon1;
			private ImageView stateIcon2;
			private TextView bookName1;
			private TextView bookName2;
			private View coverLine2;
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		public PressBooks getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			PressBooks pressBooks = books.get(position);
			ViewHolder holder;
			// A new row view gets its holder cached in the tag, and recycled views reuse that
			// holder; both covers share this adapter as their click listener.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_item_choose_book,
						null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.choose_book_press_name);
				holder.cover1 = (ImageView) convertView
						.findViewById(R.id.book_cover1);
				holder.cover2 = (ImageView) convertView
						.findViewById(R.id.book_cover2);
				holder.chooseIcon1 = (ImageView) convertView
						.findViewById(R.id.book_cover_choose1);
				holder.chooseIcon2 = (ImageView) convertView
						.findViewById(R.id.book_cover_choose2);
				holder.stateIcon1 = (ImageView) convertView
						.findViewById(R.id.book_cover_state1);
				holder.stateIcon2 = (ImageView) convertView
						.findViewById(R.id.book_cover_state2);
				holder.bookName1 = (TextView) convertView
						.findViewById(R.id.bookname1);
				holder.bookName2 = (TextView) convertView
						.findViewById(R.id.bookname2);
				holder.coverLine2 = convertView
						.findViewById(R.id.book_cover_line2);
				holder.cover1.setOnClickListener(this);
				holder.cover2.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When the publisher has no books, or the first entry is null or lacks info, only a
			// log entry is written and no part of the row is rebound, so a recycled view keeps its
			// earlier content.
			if (pressBooks.books.size() == 0) {
				Logger.logEmptyState();
			} else {
				BookItem item1 = pressBooks.books.get(0);
				if (item1 == null || item1.info == null) {
					Logger.logEmptyState();
				} else {
					holder.nameView.setText(pressBooks.press.name);

					ImageCacheManager.getInstance(
							context.getApplicationContext()).displayImage(
							item1.info.cover, holder.cover1,
							R.drawable.default_cover_image_blue);

					holder.bookName1.setText(item1.info.name);
					// The cover's tag carries the BookItem that onClick reads back.
					holder.cover1.setTag(item1);

					if (selectedBookId == item1.info.id) {
						holder.chooseIcon1.setVisibility(View.VISIBLE);
					} else {
						holder.chooseIcon1.setVisibility(View.GONE);
					}
					// The state is stored on the item so onClick acts on the value from this bind;
					// for example, a book whose file exists but is incomplete, with no update
					// available, gets STATE_DOWNLOAD and the download badge.
					item1.state = stateFor(item1.info.resource);
					setStateIcon(holder.stateIcon1, item1.state);

					// A second cover is bound only when the list has at least two entries;
					// otherwise, or when the second entry is null, coverLine2 is made invisible
					// and the second cover's other views are not rebound.
					if (pressBooks.books.size() > 1) {

						BookItem item2 = pressBooks.books.get(1);
						if (item2 == null || item2.info == null) {
							holder.coverLine2.setVisibility(View.INVISIBLE);
						} else {
							ImageCacheManager.getInstance(
									context.getApplicationContext())
									.displayImage(item2.info.cover,
											holder.cover2,
											R.drawable.default_cover_image_blue);
							holder.bookName2.setText(item2.info.name);
							holder.cover2.setTag(item2);
							holder.coverLine2.setVisibility(View.VISIBLE);

							if (selectedBookId == item2.info.id) {
								holder.chooseIcon2.setVisibility(View.VISIBLE);
							} else {
								holder.chooseIcon2.setVisibility(View.GONE);
							}
							item2.state = stateFor(item2.info.resource);
							setStateIcon(holder.stateIcon2, item2.state);
						}

					} else {
						holder.coverLine2.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;

		}

		/**
		 * STATE_UPDATE and STATE_CONTINUE share the update badge; an unknown value such as the
		 * initial 0 is only logged, and the view's visibility stays as it was.
		 */
		private void setStateIcon(ImageView view, int state) {
			if (state == STATE_HIDDEN) {
				view.setVisibility(View.GONE);
			} else if (state == STATE_DOWNLOAD) {
				view.setBackgroundResource(R.drawable.choose_book_download_state);
				view.setVisibility(View.VISIBLE);
			} else if (state == STATE_UPDATE) {
				view.setBackgroundResource(R.drawable.choose_book_update_state);
				view.setVisibility(View.VISIBLE);
			} else if (state == STATE_CONTINUE) {
				view.setBackgroundResource(R.drawable.choose_book_update_state);
				view.setVisibility(View.VISIBLE);
			} else {
				Logger.logUnknownState(state);
			}
		}

		@Override
		public void onClick(View v) {
			// The tag is the BookItem set in getView, so a recycled cover reports the book from
			// its latest bind.
			BookItem item = (BookItem) v.getTag();
			if (item != null && item.info != null) {
				// The selection is recorded before either branch, so any later
				// notifySelectionChanged call reports this book.
				selectedBookId = item.info.id;
				selectedKey = item.info.resource;
				// Only STATE_DOWNLOAD selects at once; every other state, HIDDEN included, opens
				// ChooseBookDialog for that state with a callback holding this adapter and the
				// item.
				if (item.state == STATE_DOWNLOAD) {
					notifySelectionChanged();
				} else {
					ChooseBookDialog dialog = new ChooseBookDialog(context);
					dialog.setChooseBookListener(new ChooseBookPopupCallback(
							this, item));
					dialog.showForType(item.state);
				}
			}
		}

		private int stateFor(String key) {
			int state;
			// The checks run in a fixed order: no file gives HIDDEN, a complete file gives
			// CONTINUE, and an incomplete file gives UPDATE when hasUpdate is true and DOWNLOAD
			// otherwise.
			if (DownloadHelper.isFileExists(1, key)) {
				if (!DownloadHelper.isComplete(1, key)) {
					if (!DownloadHelper.hasUpdate(context, 1, key)) {
						state = STATE_DOWNLOAD;
					} else {
						state = STATE_UPDATE;
					}
				} else {
					state = STATE_CONTINUE;
				}
			} else {
				state = STATE_HIDDEN;
			}

			return state;
		}
	}

	// 根据课本的下载状态决定直接选择、更新或下载
	final void onBookTapped(String key, String logPre) {
		// Queued, stopped and deleting books are checked first and only report the selection,
		// without starting anything. For example, onBookTapped("k", "p") with no local file and
		// isFileComplete true calls startDownload("k", "p_22"); on Wi-Fi this reaches
		// downloadQuietly with "p_22_25", which tags the download "p_22_25_30".
		if (DownloadHelper.isQueued(key)) {
			notifySelectionChanged();
		} else if (DownloadHelper.isStopped(key)) {
			notifySelectionChanged();
		} else if (DownloadHelper.isDeleting(key)) {
			notifySelectionChanged();
		}
		else if (DownloadHelper.isFileExists(1, key)) {
			// A complete existing file leads to an update, while an incomplete one only reports
			// the selection.
			if (DownloadHelper.isComplete(1, key)) {
				startUpdate(key, logPre + "_21");
			} else {
				notifySelectionChanged();
			}
		}
		else {
			Context appContext = context.getApplicationContext();
			// Both branches start a download; isFileComplete only changes the log suffix, _22 or
			// _23.
			if (DownloadHelper.isFileComplete(appContext, key)) {
				startDownload(key, logPre + "_22");
			} else {
				startDownload(key, logPre + "_23");
			}
		}
	}

	public void startDownload(final String key, String logPre) {
		// Mobile data is checked before Wi-Fi, so a device that reports both gets the confirmation
		// dialog. The size in the message is getCacheLimit in bytes divided twice by 1024 with
		// integer division, so 5,500,000 bytes shows as 5.
		if (NetworkUtils.isMobileNetwork(context)) {
			showConfirmDialog(
					key,
					String.format(
							getResources().getString(
									R.string.all_book_mobiledata_book_package_download),
							Long.toString(BookPackageUtils.getCacheLimit(key)
									/ 1024 / 1024)),
					R.string.book_catalog_downloading_toast_text, logPre
							+ "_24");
		} else if (NetworkUtils.isWifiConnected(context)) {
			downloadQuietly(key, R.string.book_catalog_downloading_toast_text,
					logPre + "_25");
			// The selection is reported right after downloadQuietly, even when that call started
			// no download.
			notifySelectionChanged();
		} else {
			Toast.makeText(context, R.string.all_book_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows startDownload, with the update texts and the _26 and _27 suffixes.
	 */
	public void startUpdate(final String key, String logPre) {
		if (NetworkUtils.isMobileNetwork(context)) {
			showConfirmDialog(
					key,
					String.format(
							getResources().getString(
									R.string.all_book_mobiledata_book_package_update),
							Long.toString(BookPackageUtils.getCacheLimit(key)
									/ 1024 / 1024)),
					R.string.book_catalog_updating_toast_text,
					logPre + "_26");
		} else if (NetworkUtils.isWifiConnected(context)) {
			downloadQuietly(key, R.string.book_catalog_updating_toast_text,
					logPre + "_27");
			notifySelectionChanged();
		} else {
			Toast.makeText(context, R.string.all_book_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows startDownload again with the continue texts, except that the Wi-Fi branch does not
	 * call notifySelectionChanged.
	 */
	public void startContinue(final String key, String logPre) {
		if (NetworkUtils.isMobileNetwork(context)) {
			showConfirmDialog(
					key,
					String.format(
							getResources().getString(
									R.string.all_book_mobiledata_book_package_continue),
							Long.toString(BookPackageUtils.getCacheLimit(key)
									/ 1024 / 1024)),
					R.string.book_catalog_downloading_toast_text, logPre
							+ "_28");
		} else if (NetworkUtils.isWifiConnected(context)) {
			downloadQuietly(key,
					R.string.book_catalog_downloading_toast_text, logPre
							+ "_29");
		} else {
			Toast.makeText(context, R.string.all_book_network_to_download,
					Toast.LENGTH_SHORT).show();
		}

	}

	final void downloadQuietly(String key, final int textResId, String logPre) {
		// When the key's download is stopped or FileUtils3.canDownload refuses, nothing happens
		// and no toast is shown; otherwise the download starts and the given text is shown.
		if (!DownloadHelper.isStopped(key) && FileUtils3.canDownload(context, key)) {
			DownloadHelper.startDownload(context, 1, key, false, logPre + "_30");
			Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
		}
	}

	private void showConfirmDialog(final String key, String msg,
			final int textResId, final String logPre) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(msg);
		dialog.setNegativeText(R.string.no);
		dialog.setPositiveText(R.string.yes);
		dialog.setNegativeListener(new ChooseBookCancelListener(this, dialog));
		// The yes listener receives the key, the toast text and the log prefix for this book; both
		// listeners also get the dialog.
		dialog.setPositiveListener(new ChooseBookConfirmListener(this,key,textResId,logPre,dialog));
		dialog.show();
	}

	final void notifySelectionChanged() {
		if (listener != null) {
			listener.onBookSelected(selectedBookId, selectedKey);
		}
		// The analytics event is sent on every call, with or without a listener, and carries the
		// network type as a decimal string.
		int networkType = NetworkUtils.getNetworkType(context);
		AnalyticsHelper.trackEventWithParam(context, "network_type",
				"network_type_choose_book", String.valueOf(networkType));
	}

	public void setOnBookClickListener(OnBookClickListener listener) {
		this.listener = listener;
	}

}
