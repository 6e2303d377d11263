package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.view.MultiListView;
import com.melravan.norrazo.view.PictureCardView;
import standin.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture-book list from the Study tab's "more": rows of three from the stand-in's books. */
@RunWith(RobolectricTestRunner.class)
public class PictureListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		Screens.install(tmp.getRoot());
	}

	/** Opens the list from the Study tab and waits for its rows. */
	static PictureListActivity openList() {
		return openList(Screens.main());
	}

	static PictureListActivity openList(MainActivity main) {
		Screens.tap(main, R.id.tv_more_huiben);
		PictureListActivity list = Screens.next(main, PictureListActivity.class);
		waitForRows(list);
		return list;
	}

	private static void waitForRows(PictureListActivity list) {
		Screens.waitFor(() -> {
			Screens.layout(list);
			return adapter(list) != null && adapter(list).getCount() > 0;
		});
	}

	static MultiListView listView(PictureListActivity list) {
		return (MultiListView) list.findViewById(R.id.gv_picture_list);
	}

	private static PictureListActivity.PictureListAdapter adapter(PictureListActivity list) {
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) listView(list).getAdapter();
		return wrapper == null ? null : (PictureListActivity.PictureListAdapter) wrapper.getWrappedAdapter();
	}

	/** The cards on screen, in reading order. */
	static List<PictureCardView> cards(PictureListActivity list) {
		List<PictureCardView> cards = new ArrayList<PictureCardView>();
		MultiListView view = listView(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			for (int id : new int[] { R.id.picture_list_item_child0, R.id.picture_list_item_child1, R.id.picture_list_item_child2 }) {
				PictureCardView card = (PictureCardView) view.getChildAt(i).findViewById(id);
				if (card != null && card.getVisibility() == View.VISIBLE) {
					cards.add(card);
				}
			}
		}
		return cards;
	}

	private static List<String> names(PictureListActivity list) {
		List<String> names = new ArrayList<String>();
		for (PictureCardView card : cards(list)) {
			names.add(card.englishTitle.getText().toString());
		}
		return names;
	}

	/** A finger drag on the list from one height to another, in steps. */
	private static void drag(View view, int fromY, int toY) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
		Screens.idle();
	}

	@Test
	public void listShowsTheBooksThreeARowWithTheirDownloadStateAndByGrade() {
		PictureListActivity list = openList();
		assertEquals(2, adapter(list).getCount());
		assertEquals(Arrays.asList("The Little Cat", "My Family", "The Seasons", "At the Zoo"), names(list));
		PictureCardView first = cards(list).get(0);
		assertEquals("A cat and her milk", first.chineseTitle.getText().toString());
		assertEquals(View.VISIBLE, first.downloadButton.getVisibility());
		assertEquals(View.GONE, first.playButton.getVisibility());

		// the grade headers' "more" links open a list of their grade
		new HeaderGrade6ClickListener(adapter(list)).onMore();
		PictureListActivity grade6 = Screens.next(list, PictureListActivity.class);
		waitForRows(grade6);
		assertEquals(Arrays.asList("The Seasons", "At the Zoo"), names(grade6));
		new HeaderGrade3ClickListener(adapter(list)).onMore();
		PictureListActivity grade3 = Screens.next(list, PictureListActivity.class);
		waitForRows(grade3);
		assertEquals(Arrays.asList("The Little Cat", "My Family"), names(grade3));
	}

	@Test
	public void loadMoreAddsNothingForAnEmptyPageAndRefreshStartsOver() {
		PictureListActivity list = openList();
		MultiListView view = listView(list);
		drag(view, 600, 100);
		assertEquals(2, list.page);
		Screens.waitFor(() -> !list.isLoadingWholeOrGrade3);
		assertEquals(2, adapter(list).getCount());
		assertEquals(View.GONE, list.findViewById(R.id.picture_list_btn_load_repeat).getVisibility());

		drag(view, 100, 600);
		assertEquals(1, list.page);
		Screens.waitFor(() -> !list.isLoadingWholeOrGrade3);
		Screens.layout(list);
		assertEquals(Arrays.asList("The Little Cat", "My Family", "The Seasons", "At the Zoo"), names(list));
	}
}
