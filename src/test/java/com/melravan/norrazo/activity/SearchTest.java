/*
 * Drives the dictionary search screen under Robolectric, reached from the main screen's tile, by
 * typing into its input, tapping rows and buttons, and comparing the texts its lists and word
 * detail views show. setUp opens a fresh SearchActivity into the shared field before each test,
 * and every instance helper reads its views from it. The action helpers (type, open, lookUp,
 * openAndClear, pullUp, confirm) work with the readers (rows, texts, shown), which flatten views
 * into strings for exact comparison. Tests needing synonym and sentence data call downloadPackages
 * first, and one points the HTTP proxy at a closed port so online requests fail.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.view.WordDetailView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dictionary, from the Study tab's tile: prefix search, the history, the English and the
 * Chinese word detail, on the shipped basics, the stand-in's dictionary packages and its online
 * word lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StartedApp {

	/**
	 * Replaced before every test, so state in the screen's views never carries from one test to
	 * the next.
	 */
	private SearchActivity search;

	@Before
	public void setUp() throws Exception {
		// The search screen is reached through the main screen's tile, as a user would;
		// Screens.next picks up the activity that the tap started.
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.iv_en_dict);
		search = Screens.next(main, SearchActivity.class);
	}

	/** The three dictionary packages, downloaded from the stand-in. */
	private void downloadPackages() {
		// Each name also names its file, dict/<name>.db under the temporary folder.
		String[] names = { "dictionary", "dictionary_synonym", "dictionary_sentence" };
		for (String name : names) {
			// All three downloads start before the wait, so they can run together and the wait
			// covers them at once.
			DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, name, false, "test");
		}
		// A package counts as done only when it is neither queued nor pending and its file exists,
		// so a download that ends without writing the file keeps the wait going.
		Screens.waitFor(() -> {
			for (String name : names) {
				if (DownloadHelper.isQueued(name) || DownloadHelper.isPending(name)
						|| !new File(tmp.getRoot(), "dict/" + name + ".db").exists()) {
					return false;
				}
			}
			return true;
		});
	}

	private void type(String word) {
		// While a detail shows, the input is replaced by this title, so typing straight into the
		// edit field would not return to the result list.
		if (search.findViewById(R.id.tv_search_input).getVisibility() == View.VISIBLE) {
			// A detail shows: its title leads back to the input.
			Screens.tap(search, R.id.tv_search_input);
		}
		((EditText) search.findViewById(R.id.edit_search_input)).setText(word);
	}

	private ListView results() {
		return (ListView) search.findViewById(R.id.search_list_result);
	}

	/** Types the word and taps it in the list of words it starts. */
	private void open(String word) {
		type(word);
		ListView results = results();
		Screens.waitFor(() -> results.getVisibility() == View.VISIBLE
				&& rows(results, R.id.text_search).startsWith(word + "|"));
		// Adapter position 0 is a row without a visible text_search field, so rows() skips it; the
		// wait makes the typed word the first listed one, and position 1 is that word.
		Screens.tap(results.getAdapter().getView(1, null, results));
	}

	/** Types a word that starts no listed word and taps Search. */
	private void lookUp(String word) {
		type(word);
		Screens.tap(search, R.id.search_button);
	}

	/** Opens the word, then clears the input, a moment before the next word. */
	private void openAndClear(String word) {
		open(word);
		// Waiting for the detail's title makes sure the look-up finished and reached the history
		// before the input is cleared.
		Screens.waitFor(() -> search.findViewById(R.id.tv_search_input).getVisibility() == View.VISIBLE);
		Screens.tap(search, R.id.button_clear_input);
		// The history is ordered by the time of each look-up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ListView history() {
		ListView history = (ListView) search.findViewById(R.id.search_list_history);
		// The history list appears only once the input is empty and the history has loaded.
		Screens.waitFor(() -> history.getVisibility() == View.VISIBLE);
		return history;
	}

	/** The given fields of the list's rows where they show, each followed by "|". */
	private static String rows(ListView list, int... ids) {
		// Each row is built fresh through getView with no recycled view, so the string reflects
		// the adapter's data even for rows not laid out on screen. A field that is visible but
		// empty still adds its "|", so two rows with a word and a blank meaning give "书||书包||".
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : ids) {
				View field = row.findViewById(id);
				if (field != null && field.getVisibility() == View.VISIBLE) {
					rows.append(((TextView) field).getText()).append('|');
				}
			}
		}
		return rows.toString();
	}

	private WordDetailView detail() {
		return (WordDetailView) search.findViewById(R.id.search_word_detail);
	}

	/** Whether the view and all that hold it show. */
	private static boolean shown(View root, int id) {
		// Walks up the parents until getParent yields something that is not a View, so a hidden
		// ancestor such as a folded section makes the view count as not shown.
		for (Object v = root.findViewById(id); v instanceof View; v = ((View) v).getParent()) {
			if (((View) v).getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The visible texts under view, one per line. */
	private static String texts(View view) {
		// Depth-first, with each parent's own text before its children's; a hidden view drops its
		// whole subtree, and empty TextViews add nothing. A header holding "big" and two phonetic
		// lines gives "big\nUK [bɪɡ]\nUS [bɪɡ]\n".
		StringBuilder texts = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	private static String texts(View root, int id) {
		return texts(root.findViewById(id));
	}

	private static void confirm() {
		// Takes the dialog Robolectric recorded last; asserting that it shows makes a missing
		// prompt fail here rather than as a timeout in a later wait.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Screens.tap(dialog.findViewById(R.id.button_ok));
	}

	/** Drags the list's end upwards, as a finger pulls for more, on a screen tall enough to show it. */
	private void pullUp(ListView list) {
		// Without a measure and layout the list has no size and ignores touches; a 480 by 2400
		// window puts its end on screen.
		View root = search.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2400);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
		// Nine moves of 50 pixels each drag 400 pixels upwards, all stamped with the same time t.
		for (int y = 1500; y >= 1100; y -= 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1100, 0));
		// Lets the load that the pull starts run on the main looper.
		Screens.idle();
	}

	@Test
	public void prefixesListEnglishThenChineseWordsAndLoadMoreAddsFifteen() {
		type("s");
		ListView list = results();
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Fifteen words, the first page, follow the row at position 0, which rows() skips.
		assertEquals("sad|school|sea|see|sheep|ship|shirt|shoe|short|sing|sister|sit|six|sky|sleep|",
				rows(list, R.id.text_search));
		assertEquals("adj.\t难过的", Screens.text(list.getAdapter().getView(1, null, list), R.id.text_shiyi));

		pullUp(list);
		// Sixteen rows before the pull, so more than seventeen means the next page has arrived.
		Screens.waitFor(() -> list.getAdapter().getCount() > 17);
		// Every lower-case word, then the upper-case ones the flipped first letter finds.
		assertTrue(rows(list, R.id.text_search).endsWith("|sleep|slow|small|snake|snow|sock|song|sun|swim|September|Sunday|"));

		type("书");
		// Chinese input lists the Chinese words with blank meanings; the header row adds nothing.
		Screens.waitFor(() -> rows(list, R.id.text_search, R.id.text_shiyi).equals("书||书包||"));
	}

	@Test
	public void emptyQueryShowsTheLookedUpWordsUntilTheHistoryIsCleared() {
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_prompt).getVisibility());
		openAndClear("cat");
		openAndClear("dog");
		ListView history = history();
		// Three rows are the header row plus the two words, newest first.
		Screens.waitFor(() -> history.getAdapter().getCount() == 3);
		assertEquals("dog|n.\t狗|cat|n.\t猫|", rows(history, R.id.text_search, R.id.text_shiyi));

		// A history row opens its word again.
		Screens.tap(history.getAdapter().getView(2, null, history));
		Screens.waitFor(() -> detail().getVisibility() == View.VISIBLE);
		assertEquals("cat", ((TextView) search.findViewById(R.id.tv_search_input)).getText().toString());

		Screens.tap(search, R.id.tv_search_input);
		// The clear option sits in the header row at position 0; after the confirmation only that
		// row remains, so the count is 1 while the list hides.
		Screens.tap(history.getAdapter().getView(0, null, history).findViewById(R.id.header_option));
		confirm();
		Screens.waitFor(() -> search.findViewById(R.id.search_result_prompt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.getVisibility());
		assertEquals(1, history.getAdapter().getCount());
	}

	@Test
	public void historyKeepsTheLastFifteenWords() {
		// Sixteen words, one more than the history keeps, so the oldest word, apple, drops out.
		String[] words = { "apple", "banana", "bird", "book", "cat", "dog", "fish", "friend", "glad", "good",
				"happy", "sad", "school", "small", "teacher", "water" };
		for (String word : words) {
			openAndClear(word);
		}
		ListView history = history();
		// The last clear's reload replaces the fifteen words shown before it.
		Screens.waitFor(() -> rows(history, R.id.text_search).startsWith("water|"));
		// Fifteen words plus the header row.
		assertEquals(16, history.getAdapter().getCount());
		assertTrue(rows(history, R.id.text_search).endsWith("|banana|"));
	}

	@Test
	public void everySectionShowsForBigAndHappy() {
		downloadPackages();

		open("big");
		WordDetailView detail = detail();
		// The sections fill in asynchronously, so all three must show before their texts are read.
		Screens.waitFor(() -> shown(detail, R.id.word_detail_shuangyuliju_content_line_id)
				&& shown(detail, R.id.word_detail_tongfanyi_content_line_id) && shown(detail, R.id.word_detail_cixing_line_id));
		assertEquals("big\nUK [bɪɡ]\nUS [bɪɡ]\n", texts(detail, R.id.word_detail_header_line_id));
		assertEquals("Meanings\nadj.\n大的\n", texts(detail, R.id.word_detail_simple_shiyi_line_id));
		assertEquals("A\nadj.\nadjective\n1.\n大的\nThis is a big house.\n这是一座大房子。\n"
				+ "2.\n重要的\nToday is a big day.\n今天是个重要的日子。\n", texts(detail, R.id.word_detail_cixing_line_id));
		assertEquals("Synonyms\nA\nadj.\nadjective\n大的\nlarge\nhuge\n", texts(detail, R.id.word_detail_tongyi_content_line_id));
		assertEquals("Antonyms\nA\nadj.\nadjective\n小的\nsmall\nlittle\n", texts(detail, R.id.word_detail_fanyi_line_id));
		assertEquals("Telling them apart\nbig,large,都有“大”的意思\n1)\nbig\n大小、程度上的大\n2)\nlarge\n面积、数量上的大\n",
				texts(detail, R.id.word_detail_tongyi_bianxi_line_id));
		assertEquals("1)\nAn elephant is a big animal.\n大象是一种大动物。\n2)\nMy brother is bigger than me.\n我哥哥比我大。\n",
				texts(detail, R.id.word_detail_shuangyuliju_content_line_id));
		// The sentences measure without a given width too, as in a parent that scrolls sideways.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// No assertion follows: the step passes as long as measuring with no width bound returns
		// normally.
		detail.findViewById(R.id.word_detail_shuangyuliju_content_line_id).measure(unspecified, unspecified);

		// The same view shows the next word in place.
		open("happy");
		Screens.waitFor(() -> texts(detail, R.id.word_detail_shuangyuliju_content_line_id).contains("She looks happy."));
		assertEquals("happy\nUK [ˈhæpi]\nUS [ˈhæpi]\n", texts(detail, R.id.word_detail_header_line_id));
		assertEquals("A\nadj.\nadjective\n1.\n快乐的；高兴的\nI am happy today.\n我今天很高兴。\nHappy birthday!\n生日快乐！\n",
				texts(detail, R.id.word_detail_cixing_line_id));
		assertTrue(texts(detail, R.id.word_detail_tongyi_content_line_id).contains("高兴的\nglad\ncheerful\n"));
		assertTrue(texts(detail, R.id.word_detail_fanyi_line_id).contains("难过的\nsad\nunhappy\n"));
		assertTrue(texts(detail, R.id.word_detail_tongyi_bianxi_line_id).startsWith("Telling them apart\nhappy,glad,"));
		assertEquals("1)\nI am happy to see you.\n见到你我很高兴。\n2)\nShe looks happy.\n她看起来很快乐。\n",
				texts(detail, R.id.word_detail_shuangyuliju_content_line_id));

		// Close all folds the three sections, expand all opens them again.
		int[] contents = { R.id.word_detail_cixing_line_id, R.id.word_detail_tongfanyi_content_line_id,
				R.id.word_detail_shuangyuliju_content_line_id };
		// Each content id is checked through shown(), which also covers a fold applied to a parent
		// of the section.
		Screens.tap(detail.findViewById(R.id.word_detail_close_all));
		for (int id : contents) {
			assertFalse(shown(detail, id));
		}
		Screens.tap(detail.findViewById(R.id.word_detail_expandable_all));
		for (int id : contents) {
			assertTrue(shown(detail, id));
		}
		// One section folds on its own header.
		Screens.tap(detail.findViewById(R.id.word_detail_tongfanyi_line_header));
		assertFalse(shown(detail, R.id.word_detail_tongfanyi_content_line_id));

		// The UK voice, allowed on mobile data, is fetched from the stand-in.
		Screens.tap(Screens.find(detail.findViewById(R.id.word_detail_voice_line_id), TextView.class));
		// The confirmation is the mobile-data prompt that the voice tap raises.
		confirm();
		// The wait passes once AudioDownloader reports the audio for the UK URL of happy as
		// stored.
		String voice = WordDetailView.buildVoiceUrl("happy" + WordDetailView.UK_VOICE_TAG_SUFFIX);
		Screens.waitFor(() -> AudioDownloader.isAudioDownloaded(voice));
	}

	@Test
	public void withoutPackagesTheOnlineWordGivesThePartsOfSpeechAndPromptsFetchTheRest() {
		// No packages are downloaded in this test, so synonyms and sentences are absent until
		// their option buttons fetch them.
		open("happy");
		WordDetailView detail = detail();
		Screens.waitFor(() -> shown(detail, R.id.word_detail_cixing_line_id));
		assertEquals("A\nadj.\nadjective\n1.\n快乐的；高兴的\nI am happy today.\n我今天很高兴。\n",
				texts(detail, R.id.word_detail_cixing_line_id));
		assertFalse(shown(detail, R.id.word_detail_tongfanyi_content_line_id));

		Screens.tap(detail.findViewById(R.id.word_detail_tongfanyi_line_option_btn));
		confirm();
		Screens.waitFor(() -> shown(detail, R.id.word_detail_tongfanyi_content_line_id));
		// Once its data has loaded, the section's option row hides.
		assertFalse(shown(detail, R.id.word_detail_tongfanyi_line_option));
		assertTrue(texts(detail, R.id.word_detail_tongyi_content_line_id).contains("glad\ncheerful\n"));

		Screens.tap(detail.findViewById(R.id.word_detail_shuangyuliju_line_option_btn));
		confirm();
		Screens.waitFor(() -> shown(detail, R.id.word_detail_shuangyuliju_content_line_id));
		assertTrue(texts(detail, R.id.word_detail_shuangyuliju_content_line_id).contains("She looks happy."));
	}

	@Test
	public void aMissInEachDatabaseHidesItsPart() {
		downloadPackages();
		WordDetailView detail = detail();

		// After a word with every part, an online one and one in the basics only: each without the parts it lacks.
		open("big");
		// The English-Chinese, synonym and sentence section headers, in that order.
		int[] headers = { R.id.word_detail_ec_line_header, R.id.word_detail_tongfanyi_line_header,
				R.id.word_detail_shuangyuliju_line_header };
		Screens.waitFor(() -> shown(detail, headers[0]) && shown(detail, headers[1]) && shown(detail, headers[2]));
		// Not in the basics: the online word gives its phonetics, meanings and parts of speech,
		// and none of big's synonyms or sentences.
		lookUp("zebra");
		Screens.waitFor(() -> texts(detail, R.id.word_detail_header_line_id).startsWith("zebra"));
		assertEquals("zebra\nUK [ˈzebrə]\nUS [ˈziːbrə]\n", texts(detail, R.id.word_detail_header_line_id));
		assertEquals("Meanings\nn.\n斑马\n", texts(detail, R.id.word_detail_simple_shiyi_line_id));
		// The synonym and sentence headers hide for zebra, so nothing left over from big shows.
		assertFalse(shown(detail, headers[1]) || shown(detail, headers[2]));

		open("glad");
		// The title text is checked too, because the hidden headers alone could match a state left
		// over from zebra.
		Screens.waitFor(() -> shown(detail, R.id.word_detail_text_id) && Screens.text(detail, R.id.word_detail_text_id).equals("glad")
				&& !shown(detail, headers[0]) && !shown(detail, headers[1]) && !shown(detail, headers[2]));
		assertEquals("glad\nUK [ɡlæd]\nUS [ɡlæd]\n", texts(detail, R.id.word_detail_header_line_id));

		// Nowhere: the empty prompt.
		lookUp("qwerty");
		Screens.waitFor(() -> shown(detail, R.id.word_detail_empty_prompt));
		assertEquals(context.getString(R.string.word_detail_empty_prompt), Screens.text(detail, R.id.word_detail_empty_prompt));
		assertFalse(shown(detail, R.id.word_detail_header_line_id));

		// No Chinese word: the empty prompt, and the word can be reported.
		lookUp("斑马");
		// Chinese input is shown in a separate detail view, not in the English WordDetailView.
		View chinese = search.findViewById(R.id.search_word_chinese_detail);
		Screens.waitFor(() -> shown(chinese, R.id.word_chinese_detail_empty_report));
		assertEquals("斑马", ((TextView) search.findViewById(R.id.tv_search_input)).getText().toString());
		Screens.tap(chinese.findViewById(R.id.word_chinese_detail_empty_report));
		// The report button's own text changes to confirm the report.
		Screens.waitFor(() -> Screens.text(chinese, R.id.word_chinese_detail_empty_report)
				.equals(context.getString(R.string.already_report)));
	}

	@Test
	public void failedOnlineLookupOffersTheDictionaryThatThenFillsIn() throws Exception {
		// Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
		// so every request through the proxy is refused.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		WordDetailView detail = detail();
		try {
			lookUp("zebra");
			Screens.waitFor(() -> shown(detail, R.id.word_detail_empty_prompt));
			assertEquals(context.getString(R.string.word_detail_empty_prompt), Screens.text(detail, R.id.word_detail_empty_prompt));

			open("cat");
			// cat is in the basics, so its header shows, but its parts of speech come from the
			// dictionary package, offered here through the option button.
			Screens.waitFor(() -> shown(detail, R.id.word_detail_ec_line_option_btn));
			assertFalse(shown(detail, R.id.word_detail_cixing_line_id));
			assertEquals("cat\nUK [kæt]\nUS [kæt]\n", texts(detail, R.id.word_detail_header_line_id));
		} finally {
			// Restored before the download below, which needs the proxy to work again.
			System.setProperty("http.proxyPort", port);
		}

		Screens.tap(detail.findViewById(R.id.word_detail_ec_line_option_btn));
		confirm();
		Screens.waitFor(() -> shown(detail, R.id.word_detail_cixing_line_id));
		// The package's parts-of-speech entry replaces what the failed online lookup could not
		// give.
		assertEquals("A\nn.\nnoun\n1.\n猫\nI have a black cat.\n我有一只黑猫。\n", texts(detail, R.id.word_detail_cixing_line_id));
	}

	@Test
	public void chineseWordListsItsEnglishWordsWhichOpenTheirDetailAndJoinTheHistory() {
		open("红色");
		ListView list = (ListView) search.findViewById(R.id.word_chinese_list_result);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Each part of speech heads its own group, so red appears once under n. and once under
		// adj., giving four rows.
		assertEquals("n.|red|adj.\t红色的\nn.\t红色|adj.|red|adj.\t红色的\nn.\t红色|", rows(list, R.id.text_search, R.id.text_shiyi));
		// Separates the history times of the two Chinese look-ups.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		open("快乐");
		Screens.waitFor(() -> rows(list, R.id.text_search, R.id.text_shiyi).startsWith("adj.|happy"));
		// An adj. group header, then happy and glad, so position 2 is glad.
		assertEquals("adj.|happy|adj.\t快乐的|glad|adj.\t高兴的|", rows(list, R.id.text_search, R.id.text_shiyi));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// An English word tapped in a Chinese list opens in its own activity, not in the search
		// screen's detail.
		BookWordDetailActivity word = Screens.next(search, BookWordDetailActivity.class);
		WordDetailView detail = (WordDetailView) word.findViewById(R.id.word_detail);
		Screens.waitFor(() -> texts(detail, R.id.word_detail_header_line_id).startsWith("glad"));
		assertEquals("Meanings\nadj.\n高兴的\n", texts(detail, R.id.word_detail_simple_shiyi_line_id));

		// Back on the search screen, the history holds the tapped word and both Chinese words.
		Screens.tap(search, R.id.tv_search_input);
		Screens.tap(search, R.id.button_clear_input);
		ListView history = (ListView) search.findViewById(R.id.search_list_history);
		// Four rows are the header row plus three entries.
		Screens.waitFor(() -> history.getVisibility() == View.VISIBLE && history.getAdapter().getCount() == 4);
		// glad is newest, followed by the two Chinese words with blank meanings.
		assertEquals("glad|adj.\t高兴的|快乐||红色||", rows(history, R.id.text_search, R.id.text_shiyi));
	}
}
