/*
 * Drives the book tab of the main frame as a user would and checks what the screens show against
 * the data held by the superclass's server. Most tests start from bookTab(), which opens the app
 * with a stored login and waits for the recommended list, then continue through openBook,
 * startReading and the catalogue screens. Gestures are built as MotionEvents, and read() moves
 * both the real clock and the main looper's on, so time-dependent reader behaviour sees time pass.
 * The reader's page is recovered by shown(), which uses reflection to pick the canvas now
 * displayed and rebuilds the text last drawn on it. Server data (server.api, server.store)
 * supplies expected values and is edited to provoke failures.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.fragment.BookListFragment;
import jie.android.zjsx.utils.LocalPreference;
import standin.BookApi;
import standin.CommentApi;

/**
 * The book jobs, from the book tab of the main frame through list, search, introduction, comments,
 * reader, table of contents and bookmarks, against the stand-in.
 */
public class BookJobsTest extends StandInTest {

	@Test
	public void bookListPagesSortsAndFollowsTheCategoryDrawer() throws Exception {
		// A notification dismissed in a new process, before any book list was shown, is cancelled.
		Field current = BookListFragment.class.getDeclaredField("bookListFragment");
		// Passing null as the owner works only because the field is static. Clearing it puts the
		// receiver in the state of a process that has never shown a list.
		current.setAccessible(true);
		current.set(null, null);
		new BookListFragment.NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("notification_cancelled").putExtra(BookListFragment.NotificationBroadcastReceiver.TYPE, 0));
		MainFrameActivity frame = bookTab();
		PullToRefreshListView list = bookList(frame);
		assertEquals(Arrays.asList("行政管理学概论", "机关公文写作", "领导科学与艺术", "行政法学", "中国古代官制"),
				rows(list.getRefreshableView(), R.id.textView54));
		assertEquals("推荐书籍", text(bookPage(frame), R.id.tv_title_title));
		// The recommended list can only be refreshed from its top. Once a category is picked, the
		// mode becomes BOTH, so pulling at the end can fetch further pages.
		assertEquals(Mode.PULL_FROM_START, list.getMode());

		pickCategory(frame, "行政管理");
		assertEquals("行政管理", text(bookPage(frame), R.id.tv_title_title));
		assertEquals(Mode.BOTH, list.getMode());

		// Each header's first tap sorts up (odd code), the second down (even code), by the column shown.
		int[] headers = { R.id.ll_book_sort_hits, R.id.ll_book_sort_comment, R.id.ll_book_sort_submit, R.id.ll_book_sort_score };
		int[] titles = { R.id.textView50, R.id.textView51, R.id.textView52, R.id.textView53 };
		int[] columns = { R.id.textView59, R.id.textView60, 0, R.id.textView55 };
		String[] uploads = { "比较行政制度", "城市管理学" };
		for (int i = 0; i < headers.length; i++) {
			for (int up = 1; up >= 0; up--) {
				bookPage(frame).findViewById(headers[i]).performClick();
				// Every sort tap reloads the category's first page, which holds 12 rows.
				waitUntil(() -> rows(list.getRefreshableView(), R.id.textView54).size() == 12);
				assertTrue(bookPage(frame).findViewById(titles[i]).isSelected());
				if (columns[i] == 0) {
					assertEquals(uploads[1 - up], rows(list.getRefreshableView(), R.id.textView54).get(0));
				} else {
					assertSorted(rows(list.getRefreshableView(), columns[i]), up == 1);
				}
			}
		}

		// Pulling at the end appends the next page. That takes the list to 14 rows and leaves only
		// PULL_FROM_START, as no pages remain.
		pull(list, true);
		waitUntil(() -> rows(list.getRefreshableView(), R.id.textView54).size() == 14);
		assertEquals(Mode.PULL_FROM_START, list.getMode());
		// Pulling at the top reloads the first 12 rows. They must keep the last sort chosen, the
		// score header's second tap, which sorts down, and the mode must become BOTH again.
		pull(list, false);
		waitUntil(() -> rows(list.getRefreshableView(), R.id.textView54).size() == 12);
		assertSorted(rows(list.getRefreshableView(), R.id.textView55), false);
		assertEquals(Mode.BOTH, list.getMode());
	}

	@Test
	public void searchFindsBooksOfTheCategoryAndKeepsTheHistory() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainFrameActivity frame = bookTab();
		pickCategory(frame, "行政管理");
		// The search is opened from the book page after a category has been picked, and only that
		// category's six matching books are expected back.
		bookPage(frame).findViewById(R.id.iv_title_right_1).performClick();
		Activity search = next(frame);
		EditText input = search.findViewById(R.id.ed_include_search_input);
		PullToRefreshListView results = search.findViewById(R.id.view_result_list);
		View notFound = search.findViewById(R.id.textView197);

		input.setText("管理");
		// Calling onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(results.getRefreshableView(), R.id.textView54).size() == 6);
		assertEquals(Arrays.asList("行政管理学概论", "政府绩效管理", "应急管理实务", "公共危机管理", "人力资源管理", "城市管理学"),
				rows(results.getRefreshableView(), R.id.textView54));
		// Search results are never paged. The result list replaces the history list on screen.
		assertEquals(Mode.DISABLED, results.getMode());
		assertTrue(results.getRefreshableView().isShown());
		assertFalse(search.findViewById(R.id.view_search_list).isShown());

		input.setText("小说");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no hits shows the not-found view and empties the result list, rather than
		// keeping the previous six rows.
		waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
		assertTrue(rows(results.getRefreshableView(), R.id.textView54).isEmpty());

		// Tapping the input again shows the history.
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (10, 10), inside the input, make one tap.
		input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ListView history = search.findViewById(R.id.view_search_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The history lists the newest query first and ends with the remove-all row taken from the
		// string resources.
		assertEquals(Arrays.asList("小说", "管理", search.getString(R.string.view_search_list_removeall)), rows(history, R.id.textView194));
		// Tapping a history row runs its query again and puts it in the input. It also hides the
		// not-found view, leaving it INVISIBLE rather than GONE.
		clickRow(history, R.id.textView194, "管理");
		waitUntil(() -> rows(results.getRefreshableView(), R.id.textView54).size() == 6);
		assertEquals(View.INVISIBLE, notFound.getVisibility());
		assertEquals("管理", input.getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // a phone tall enough to show comments under the book's facts
	public void introductionShowsTheBookItsStarsAndItsCommentTree() throws Exception {
		Activity intro = openBook(bookTab(), "行政管理学概论");
		// Expected values are read from the same comment data the screen loads, so the assertions
		// follow any change to that data.
		CommentApi comments = server.api(CommentApi.class);
		List<CommentApi.Comment> all = comments.topLevel("2", "b1");
		double score = comments.averageScore("2", "b1");
		// The tolerance of 0.05 allows for rounding of the score in the shown text.
		assertEquals(score, Double.parseDouble(text(intro, R.id.textView100)), 0.05);
		assertEquals("王明远", text(intro, R.id.textView102));
		assertEquals("399", text(intro, R.id.textView104));
		assertEquals("行政管理", text(intro, R.id.textView106));
		assertEquals("321", text(intro, R.id.textView107));
		assertEquals(String.valueOf(all.size()), text(intro, R.id.textView108));
		int[] stars = { R.id.imageView65, R.id.imageView66, R.id.imageView67, R.id.imageView68, R.id.imageView69 };
		for (int i = 0; i < stars.length; i++) {
			// A star is selected exactly when its index is below the score cut to an integer. For
			// example, a score of 3.6 selects stars 0 to 2 and leaves 3 and 4 clear.
			assertEquals(i < (int) score, intro.findViewById(stars[i]).isSelected());
		}
		// Read before, so the user may comment.
		assertTrue(intro.findViewById(R.id.button9).isEnabled());

		PullToRefreshListView list = intro.findViewById(R.id.view7);
		List<String> page = rows(list.getRefreshableView(), R.id.textView75);
		// The first page holds 8 comments. Pulling at the end loads the rest, and the mode then
		// becomes DISABLED because nothing more is left.
		assertEquals(8, page.size());
		assertEquals(all.get(0).content, page.get(0));
		pull(list, true);
		waitUntil(() -> rows(list.getRefreshableView(), R.id.textView75).size() == all.size());
		assertEquals(all.get(all.size() - 1).content, rows(list.getRefreshableView(), R.id.textView75).get(all.size() - 1));
		assertEquals(Mode.DISABLED, list.getMode());

		// The index comes from rows(), and rowView adds the header count to turn it into an
		// adapter position.
		View commented = rowView(list.getRefreshableView(), rows(list.getRefreshableView(), R.id.textView75).indexOf("读完第一章，对依法行政有了新认识。"));
		assertEquals("赵敏", text(commented, R.id.textView74));
		assertEquals("1", text(commented, R.id.textView77));
		// Replies sit in nested ll_comment_sub layouts, two levels deep here. The second level
		// also names the person being answered.
		View reply = ((LinearLayout) commented.findViewById(R.id.ll_comment_sub)).getChildAt(0);
		assertEquals("李娜", text(reply, R.id.textView78));
		assertEquals("同感，第一章是基础。", text(reply, R.id.textView79));
		View replyToReply = ((LinearLayout) reply.findViewById(R.id.ll_comment_sub)).getChildAt(0);
		assertEquals("王强", text(replyToReply, R.id.textView80));
		assertEquals("李娜", text(replyToReply, R.id.textView83));
		assertEquals("基础打牢了后面好读。", text(replyToReply, R.id.textView82));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void commentWithRatingThenReplyShowOnReturn() throws Exception {
		Activity intro = openBook(bookTab(), "行政管理学概论");
		PullToRefreshListView comments = intro.findViewById(R.id.view7);
		// All comments are loaded before leaving, so that on return the list shrinking back to 8
		// rows shows that it was reloaded.
		int all = server.api(CommentApi.class).topLevel("2", "b1").size();
		pull(comments, true);
		waitUntil(() -> rows(comments.getRefreshableView(), R.id.textView75).size() == all);
		intro.findViewById(R.id.button9).performClick();
		Activity submit = next(intro);
		EditText input = submit.findViewById(R.id.editText3);
		View send = submit.findViewById(R.id.button5);
		read(1);
		assertEquals(View.VISIBLE, submit.findViewById(R.id.ll_rating).getVisibility());
		assertEquals("请输入10-140字的评论", input.getHint().toString());

		// The text "很好" has 2 characters, below the minimum of 10, so send stays disabled even
		// though tapping imageView62 has set the rating to 4.
		input.setText("很好");
		submit.findViewById(R.id.imageView62).performClick();
		assertEquals("4", text(submit, R.id.textView86));
		assertFalse(send.isEnabled());
		// This text has 12 characters, within 10 to 140, so send becomes enabled.
		input.setText("结构清楚，每章都有要点。");
		assertTrue(send.isEnabled());
		send.performClick();
		// The submit screen finishes itself after a successful send, and back() then only hands
		// its result to the introduction.
		waitUntil(submit::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		back(submit, intro);

		waitUntil(() -> rows(comments.getRefreshableView(), R.id.textView75).contains("结构清楚，每章都有要点。"));
		List<String> page = rows(comments.getRefreshableView(), R.id.textView75);
		assertEquals(8, page.size());
		assertEquals("结构清楚，每章都有要点。", page.get(0));
		// After the reload only the first page is shown, with the new comment on top.
		// PULL_FROM_END stays available because more pages remain.
		assertEquals(Mode.PULL_FROM_END, comments.getMode());
		assertEquals("张伟", text(rowView(comments.getRefreshableView(), 0), R.id.textView74));
		// The server must have stored the new comment first, under the logged-in user and with the
		// score 4.
		CommentApi.Comment mine = server.api(CommentApi.class).topLevel("2", "b1").get(0);
		assertEquals("zhangwei", mine.userName);
		assertEquals("4", mine.score);

		// A reply: no rating, 1 to 140 characters.
		clickRow(comments.getRefreshableView(), R.id.textView75, "结构清楚，每章都有要点。");
		Activity reply = next(intro);
		assertEquals(View.GONE, reply.findViewById(R.id.ll_rating).getVisibility());
		((EditText) reply.findViewById(R.id.editText3)).setText("谢谢");
		reply.findViewById(R.id.button5).performClick();
		waitUntil(reply::isFinishing);
		back(reply, intro);
		// The wait ends once the first row shows "1" in textView77, which happens only after the
		// reload that carries the new reply.
		waitUntil(() -> rows(comments.getRefreshableView(), R.id.textView77).indexOf("1") == 0);
		View sub = ((LinearLayout) rowView(comments.getRefreshableView(), 0).findViewById(R.id.ll_comment_sub)).getChildAt(0);
		assertEquals("谢谢", text(sub, R.id.textView79));
		assertEquals(8, rows(comments.getRefreshableView(), R.id.textView75).size());

		// Rated once: a second comment on the book asks for no rating.
		intro.findViewById(R.id.button9).performClick();
		Activity again = next(intro);
		// The rating row is hidden only some time after the screen opens, hence the wait.
		waitUntil(() -> again.findViewById(R.id.ll_rating).getVisibility() == View.GONE);
		((EditText) again.findViewById(R.id.editText3)).setText("第二遍读，体会更深。");
		// The text has exactly 10 characters. That meets the minimum, and with no rating asked
		// send is enabled at once.
		assertTrue(again.findViewById(R.id.button5).isEnabled());
	}

	@Test
	public void readerFlipsAcrossChaptersAndKeepsItsSettings() throws Exception {
		Activity reader = startReading(openBook(bookTab(), "机关公文写作"), "第一章 公文的种类\n1/2\n");
		assertTrue(shown(reader).contains("公文是机关在公务活动中形成的具有法定效力和规范格式的文书。"));
		read(1);
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第一章 公文的种类\n2/2\n选择文种"));
		read(1);
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第二章 公文的格式\n1/2\n公文一般由"));
		// A swipe back from the first page of chapter 2 crosses back to the last page of chapter
		// 1.
		swipe(reader, false);
		assertTrue(shown(reader).startsWith("第一章 公文的种类\n2/2\n"));

		// Font: bigger until the largest; the page keeps its text, one line a page at last.
		tap(reader);
		reader.findViewById(R.id.ll_book_read_bar_setting).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.include_tool_setting).getVisibility());
		// The first tap of the bigger-font button gives 52. Twelve more taps reach the largest
		// size of 96, and the last of them shows the toast saying the maximum is reached. The page
		// that began with "选择文种" is then page 3 of 3 instead of 2 of 2, since a larger font fits
		// less text on each page.
		reader.findViewById(R.id.imageView123).performClick();
		assertEquals("52", text(reader, R.id.textView209));
		for (int i = 0; i < 12; i++) {
			reader.findViewById(R.id.imageView123).performClick();
		}
		assertEquals("已经是最大值！", ShadowToast.getTextOfLatestToast());
		assertEquals("96", text(reader, R.id.textView209));
		assertTrue(shown(reader).startsWith("第一章 公文的种类\n3/3\n选择文种"));
		// The font size is kept in LocalPreference, so a new reader starts with it.
		LocalPreference prefs = new LocalPreference(reader);
		assertEquals(96, prefs.getInt("read_font_size"));

		// Paper, night, brightness.
		reader.findViewById(R.id.imageView126).performClick();
		assertEquals(3, prefs.getInt("read_bg_item"));
		String drawn = shownDescription(reader);
		// The prefix "drawable/background_book_read_" has 30 characters. Starting the check at its
		// last occurrence plus 30 tests the character drawn just after the prefix, which must be
		// the chosen background item 3.
		assertTrue(drawn.startsWith("3", drawn.lastIndexOf("drawable/background_book_read_") + 30));
		reader.findViewById(R.id.imageView128).performClick();
		// In night mode the button shows the light icon, and the font and background colours are
		// stored as preferences.
		assertEquals(R.drawable.icon_book_read_setting_light,
				shadowOf(((ImageView) reader.findViewById(R.id.imageView128)).getDrawable()).getCreatedFromResId());
		assertEquals(0xff8b8784, prefs.getInt("read_font_color"));
		assertEquals(0xff332f27, prefs.getInt("read_bg_color"));
		((SeekBar) reader.findViewById(R.id.seekBar2)).setProgress(51);
		assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void progressIsStoredAndReadingResumesThere() throws Exception {
		BookApi books = server.api(BookApi.class);
		Activity intro = openBook(bookTab(), "行政管理学概论");
		Activity reader = startReading(intro, "第二章 行政职能\n2/3\n");
		read(1);
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第二章 行政职能\n3/3\n"));
		// Turning to page 3 makes the reader send progress, and the server's record for this user
		// and book is polled until it holds the new start word.
		waitUntil(() -> "121".equals(books.progressOf("zhangwei", "b1").startWord));
		assertEquals("183", books.progressOf("zhangwei", "b1").endWord);
		// Left for another app and back: the same page.
		shadowOf((Canvas) field(reader, "mCurPageCanvas")).resetCanvasHistory();
		shadowOf((Canvas) field(reader, "mNextPageCanvas")).resetCanvasHistory();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(reader);
		waitUntil(() -> !shown(reader).isEmpty());
		assertTrue(shown(reader).startsWith("第二章 行政职能\n3/3\n"));

		back(reader, intro);
		// Coming back from the reader makes the introduction reload, which changes textView107
		// from 321 to 322.
		waitUntil(() -> "322".equals(text(intro, R.id.textView107)));
		PullToRefreshListView comments = intro.findViewById(R.id.view7);
		waitUntil(() -> rows(comments.getRefreshableView(), R.id.textView75).size() >= 8);
		read(1);
		// The count is checked again after a second, so a second reload adding rows would be
		// caught.
		assertEquals(8, rows(comments.getRefreshableView(), R.id.textView75).size());
		// Reading again resumes on page 3 of 3, where progress was stored.
		startReading(intro, "第二章 行政职能\n3/3\n");
	}

	@Test
	public void tableOfContentsJumpsToAChapterStart() throws Exception {
		Activity reader = startReading(openBook(bookTab(), "行政管理学概论"), "第二章 行政职能\n2/3\n");
		read(1);
		swipe(reader, false);
		// Two swipes back from page 2 of chapter 2 go to its page 1 and then to page 3 of chapter
		// 1.
		swipe(reader, false);
		// Fetched ahead while reading, so shown at once.
		assertTrue(shown(reader).startsWith("第一章 行政管理的含义\n3/3\n"));

		tap(reader);
		reader.findViewById(R.id.ll_book_read_bar_catalogue).performClick();
		Activity catalogue = next(reader);
		ListView list = catalogue.findViewById(R.id.listView4);
		// The table of contents has five rows, with part headings mixed among the chapter titles.
		waitUntil(() -> rows(list, R.id.textView109).size() == 5);
		assertEquals(Arrays.asList("上篇", "第一章 行政管理的含义", "第二章 行政职能", "下篇", "第三章 行政组织"), rows(list, R.id.textView109));
		// Idling gives the list time to lay out its child views before each child's selection is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.textView109);
			// Only row 1, the chapter being read, is selected, and the failure message names the
			// row text.
			assertEquals(row.getText().toString(), i == 1, row.isSelected());
		}
		// The selected row's view, scrolled away and reused for another chapter.
		assertFalse(((TextView) list.getAdapter().getView(4, list.getChildAt(1), list).findViewById(R.id.textView109)).isSelected());

		clickRow(list, R.id.textView109, "第三章 行政组织");
		// The catalogue finishes after the click, and back() hands its result to the reader, which
		// then jumps to the chapter's first page.
		back(catalogue, reader);
		waitUntil(() -> shown(reader).startsWith("第三章 行政组织\n1/2\n"));
	}

	@Test
	public void bookmarksAreAddedListedDeletedAndJumpedTo() throws Exception {
		Activity reader = startReading(openBook(bookTab(), "机关公文写作"), "第一章 公文的种类\n1/2\n");
		read(1);
		swipe(reader, true);
		tap(reader);
		// With the bars shown, the title bar's right button bookmarks the current page, here page
		// 2 of chapter 1.
		reader.findViewById(R.id.iv_title_right_1).performClick();
		waitUntil(() -> "添加书签成功".equals(ShadowToast.getTextOfLatestToast()));
		// This tap hides the bars again, so the swipe that follows turns the page.
		tap(reader);
		read(1);
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第二章 公文的格式\n1/2\n"));
		tap(reader);
		reader.findViewById(R.id.iv_title_right_1).performClick();
		// The server's marks list is read live, so waitUntil sees the second mark when it arrives.
		List<BookApi.Mark> marks = server.api(BookApi.class).marks;
		waitUntil(() -> marks.size() == 2);
		assertEquals("b2c1", marks.get(0).chapterId);
		assertEquals("59", marks.get(0).startWord);
		assertEquals("   选择文种要看行文目的、行文关系和发", marks.get(0).desc);

		reader.findViewById(R.id.ll_book_read_bar_catalogue).performClick();
		Activity catalogue = next(reader);
		// ll_indicator_2 switches the catalogue to its bookmark list.
		catalogue.findViewById(R.id.ll_indicator_2).performClick();
		ListView list = catalogue.findViewById(R.id.view30);
		waitUntil(() -> rows(list, R.id.textView262).size() == 2);
		assertEquals(Arrays.asList("第一章 公文的种类", "第二章 公文的格式"), rows(list, R.id.textView262));
		assertEquals("公文一般由版头、主体和版记三部分组成。", rows(list, R.id.textView263).get(1));

		// Swipe the second row to the left and tap its delete item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The finger moves left in 30 px steps: x is 300, 270 and so on down to 30 at i = 9.
			// The up at i = 10 stays at 30, since min(i, 9) caps the step, so the whole drag is
			// 270 px.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 300 - Math.min(i, 9) * 30, y, 0));
		}
		// The drag leaves the row scrolled by 220 px, which reveals its delete item.
		assertEquals(220, row.getScrollX());
		// viewWithText finds the delete item only if it is visible, together with every layout
		// holding it.
		viewWithText(row, "删除").performClick();
		waitUntil(() -> rows(list, R.id.textView262).size() == 1);
		assertEquals(1, marks.size());
		assertEquals("b2c1", marks.get(0).chapterId);

		// The remaining bookmark, in chapter 1, makes the reader jump back to the marked page.
		clickRow(list, R.id.textView262, "第一章 公文的种类");
		back(catalogue, reader);
		waitUntil(() -> shown(reader).startsWith("第一章 公文的种类\n2/2\n选择文种"));
	}

	@Test
	public void aChapterNotFetchedYetIsFetchedWhenPagedInto() throws Exception {
		// Opened in chapter 2: chapter 1 is fetched ahead first, chapter 3 only after it.
		Activity reader = startReading(openBook(bookTab(), "行政管理学概论"), "第二章 行政职能\n2/3\n");
		// The first swipe goes from page 2 to page 3 of chapter 2, and the second crosses into
		// chapter 3. That chapter's text is fetched only now, so the result is awaited.
		swipe(reader, true);
		swipe(reader, true);
		waitUntil(() -> shown(reader).startsWith("第三章 行政组织\n1/2\n"));
	}

	@Test
	public void aSwipeAfterCrossingIntoAChapterStillLoadingTurnsItsPage() throws Exception {
		// Chapter 2's text is away while chapter 1 opens, so it is not fetched ahead.
		byte[] chapter2 = server.store().files.remove("/files/books/b2/b2c2.txt");
		Activity reader = startReading(openBook(bookTab(), "机关公文写作"), "第一章 公文的种类\n1/2\n");
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP GET FAIL - chapter = 1"));
		// Crossing while it is still away fails, and the reader goes back to the page it left.
		swipe(reader, true);
		swipe(reader, true);
		waitUntil(() -> !shown(reader).endsWith("请稍候，正在加载下一章！\n"));
		assertTrue(shown(reader).startsWith("第一章 公文的种类\n2/2\n"));
		swipe(reader, false);
		assertTrue(shown(reader).startsWith("第一章 公文的种类\n1/2\n"));
		server.store().files.put("/files/books/b2/b2c2.txt", chapter2);
		// With the file back, the first swipe goes to page 2. The second swipe crosses, and the
		// page ends with the loading message while chapter 2 is fetched.
		swipe(reader, true);
		swipe(reader, true);
		assertTrue(shown(reader).endsWith("请稍候，正在加载下一章！\n"));
		// A swipe made during loading still turns to chapter 2's first page once the text arrives.
		swipe(reader, true);
		waitUntil(() -> shown(reader).startsWith("第二章 公文的格式\n1/2\n"));
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第二章 公文的格式\n2/2\n"));
	}

	@Test
	public void aPageTurnedAtOnceIsNotCountedAsRead() throws Exception {
		BookApi books = server.api(BookApi.class);
		// Begun, under 1% read: the introduction passes a read rate of "0".
		BookApi.Progress begun = new BookApi.Progress();
		begun.userName = "zhangwei";
		begun.bookId = "b2";
		begun.chapterId = "b2c1";
		begun.startWord = "0";
		// A record with an end word of "1" lets the wait below see when the opened reader sends a
		// progress record of its own.
		begun.endWord = "1";
		books.progress.add(begun);
		Activity reader = startReading(openBook(bookTab(), "机关公文写作"), "第一章 公文的种类\n1/2\n");
		waitUntil(() -> !"1".equals(books.progressOf("zhangwei", "b2").endWord));
		// A turn made at once is not sent to the server and shows a toast instead. After four
		// seconds the start word is still "0".
		swipe(reader, true);
		assertEquals("阅读时间过短，进度未提交", ShadowToast.getTextOfLatestToast());
		read(4);
		assertEquals("0", books.progressOf("zhangwei", "b2").startWord);
		// After four seconds of reading, the turn into chapter 2 is counted and stored with
		// chapter b2c2.
		swipe(reader, true);
		assertTrue(shown(reader).startsWith("第二章 公文的格式\n1/2\n"));
		waitUntil(() -> "b2c2".equals(books.progressOf("zhangwei", "b2").chapterId));
		assertEquals("49", books.progressOf("zhangwei", "b2").endWord);
	}

	@Test
	public void theReaderStopsAtBothEndsOfTheBook() throws Exception {
		// The last chapter parts two paragraphs with a TAB.
		String last = "/files/books/b2/b2c3.txt";
		// The file is decoded as GBK, its first "<br/>" is replaced by a TAB, and it is encoded
		// back to GBK. This makes the reader cope with a TAB as a paragraph break.
		server.store().files.put(last, new String(server.store().files.get(last), "GBK").replaceFirst("<br/>", "\t").getBytes("GBK"));
		Activity reader = startReading(openBook(bookTab(), "机关公文写作"), "第一章 公文的种类\n1/2\n");
		swipe(reader, false);
		assertEquals("已经是首页了！", ShadowToast.getTextOfLatestToast());
		// Five forward turns from page 1 of chapter 1 go through chapter 1 page 2, chapter 2 pages
		// 1 and 2, and chapter 3 pages 1 and 2.
		for (int i = 0; i < 5; i++) {
			read(1);
			swipe(reader, true);
		}
		assertTrue(shown(reader).startsWith("第三章 公文的语言\n2/2\n"));
		swipe(reader, true);
		// A forward swipe on the last page only shows the toast and stays on that page.
		assertEquals("已经是末页了！", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(reader).startsWith("第三章 公文的语言\n2/2\n"));
	}

	/* The user's steps. */

	/** Starts the app and opens the book tab, showing the recommended books. */
	private static MainFrameActivity bookTab() throws Exception {
		// In the main frame, ll_indicator_3 selects pager page 2, the page bookPage looks up.
		MainFrameActivity frame = (MainFrameActivity) startWithStoredLogin("zhangwei", "123456");
		frame.findViewById(R.id.ll_indicator_3).performClick();
		// bookPage is null until the pager creates that fragment, so it is tested first. Five rows
		// mark the recommended list as loaded.
		waitUntil(() -> bookPage(frame) != null && rows(bookList(frame).getRefreshableView(), R.id.textView54).size() == 5);
		return frame;
	}

	private static View bookPage(MainFrameActivity frame) {
		Fragment page = frame.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		// The tag is the one FragmentPagerAdapter gives page 2 of the pager. A null fragment or
		// view yields null, not an exception.
		return page == null ? null : page.getView();
	}

	private static PullToRefreshListView bookList(MainFrameActivity frame) {
		return bookPage(frame).findViewById(R.id.view);
	}

	/** Opens the category drawer and picks the category; waits for its first page. */
	private static void pickCategory(MainFrameActivity frame, String name) throws Exception {
		// The back icon on the book page opens the drawer. Its fragment is found by the "leftMenu"
		// tag, and its four categories are awaited before a row is clicked.
		bookPage(frame).findViewById(R.id.iv_title_back).performClick();
		Fragment menu = frame.getSupportFragmentManager().findFragmentByTag("leftMenu");
		PullToRefreshListView categories = menu.getView().findViewById(R.id.view);
		waitUntil(() -> rows(categories.getRefreshableView(), R.id.textView61).size() == 4);
		assertEquals(Arrays.asList("行政管理", "法律法规", "历史文化", "文学艺术"), rows(categories.getRefreshableView(), R.id.textView61));
		clickRow(categories.getRefreshableView(), R.id.textView61, name);
		// Each category opens on a first page of 12 rows.
		waitUntil(() -> rows(bookList(frame).getRefreshableView(), R.id.textView54).size() == 12);
	}

	/** Taps the book in the list; waits for its introduction and first comments. */
	private static Activity openBook(MainFrameActivity frame, String name) throws Exception {
		clickRow(bookList(frame).getRefreshableView(), R.id.textView54, name);
		Activity intro = next(frame);
		PullToRefreshListView comments = intro.findViewById(R.id.view7);
		// Both the title and at least one comment are awaited, because they arrive by separate
		// loads.
		waitUntil(() -> name.equals(text(intro, R.id.textView99)) && !rows(comments.getRefreshableView(), R.id.textView75).isEmpty());
		return intro;
	}

	/** Taps "start reading"; waits until the reader shows a page starting so. */
	private static Activity startReading(Activity intro, String pageStart) throws Exception {
		intro.findViewById(R.id.button8).performClick();
		Activity reader = next(intro);
		// The prefix holds the chapter title and "page/pages", each followed by a newline, in the
		// format shown() returns.
		waitUntil(() -> shown(reader).startsWith(pageStart));
		return reader;
	}

	/** Goes back from a screen started for a result to the one that started it, with its result. */
	private static void back(Activity from, Activity to) {
		// Screens that finished themselves after a send are not backed out of again.
		if (!from.isFinishing()) {
			from.onBackPressed();
		}
		// The result must be handed to the starting activity explicitly. It is matched by the
		// intent that started `from`, and carries the result code and data `from` set.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * The user reads for some seconds while replies come in: the looper's clock and the real one
	 * (which the reader times pages by) both move on.
	 */
	private static void read(int seconds) throws Exception {
		// Each second is ten 100 ms steps. Each step sleeps for real and then runs what the main
		// looper has due in the same 100 ms.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Drags a finger across the page: to the left turns forward, to the right back. */
	private static void swipe(Activity reader, boolean forward) {
		View page = pageView(reader);
		// A forward swipe runs from x 250 to x 50, right to left, with a midpoint move at 150. A
		// backward swipe runs the other way.
		float from = forward ? 250 : 50;
		float to = forward ? 50 : 250;
		touch(page, MotionEvent.ACTION_DOWN, from);
		touch(page, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(page, MotionEvent.ACTION_MOVE, to);
		touch(page, MotionEvent.ACTION_UP, to);
	}

	/** Taps the page, which shows or hides the title and tool bars. */
	private static void tap(Activity reader) {
		// The tap at x 160 falls between the swipe ends, in the middle of the page.
		touch(pageView(reader), MotionEvent.ACTION_DOWN, 160);
		touch(pageView(reader), MotionEvent.ACTION_UP, 160);
	}

	private static void touch(View view, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Every event is at y 200, with its down time equal to its event time.
		MotionEvent event = MotionEvent.obtain(t, t, action, x, 200, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Pulls the list down at its top or up at its end. */
	private static void pull(PullToRefreshListView list, boolean fromEnd) {
		ListView inner = list.getRefreshableView();
		// Selecting the last row before any footers (or the first row), idling, and then scrolling
		// by one list height puts the list at its edge, where a drag can pull it.
		inner.setSelection(fromEnd ? inner.getCount() - 1 - inner.getFooterViewsCount() : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		inner.scrollListBy(fromEnd ? inner.getHeight() : -inner.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = list.getWidth() / 2f;
		float from = list.getHeight() / 2f;
		// The drag starts at the list's middle and moves 30 px in each of ten steps, 300 px in
		// all. Pulling at the end moves up, pulling at the top moves down.
		float step = fromEnd ? -30 : 30;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
	}

	/* What the user sees. */

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts in the view of that id of each row the list's adapter gives (headers left out). */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as the view to reuse inflates a fresh row for every position. Rows
			// without the id, such as pull headers or footers, are skipped, so indexes in the
			// result may differ from adapter positions.
			TextView text = adapter.getView(i, null, list).findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The numbers shown are in order, and not all the same. */
	private static void assertSorted(List<String> column, boolean ascending) {
		for (int i = 1; i < column.size(); i++) {
			double step = Double.parseDouble(column.get(i)) - Double.parseDouble(column.get(i - 1));
			assertTrue(column.toString(), ascending ? step >= 0 : step <= 0);
		}
		// Comparing the first and the last value rules out a column that passes only because all
		// its values are equal. The column needs at least one row.
		assertFalse(column.get(0).equals(column.get(column.size() - 1)));
	}

	private static View rowView(ListView list, int index) {
		// The header count turns an index from rows() into an adapter position. This holds only
		// while headers are the only rows left out.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void clickRow(ListView list, int textId, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView view = row.findViewById(textId);
			if (view != null && text.equals(view.getText().toString())) {
				// The click carries the adapter position and item id, as a real tap on the row
				// would.
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		// A missing row fails the test here rather than letting it time out in a later wait.
		fail("no row " + text);
	}

	private static View viewWithText(ViewGroup group, String text) {
		// The search is depth first and returns the first visible TextView with exactly this text.
		// Hidden children are skipped with all their subtrees, and null comes back when nothing
		// matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup && viewWithText((ViewGroup) child, text) != null) {
				return viewWithText((ViewGroup) child, text);
			}
		}
		return null;
	}

	private static View pageView(Activity reader) {
		// The page view is the first child of contentContainer. swipe, tap and shownCanvas all go
		// through it.
		return ((ViewGroup) reader.findViewById(R.id.contentContainer)).getChildAt(0);
	}

	/**
	 * The page the reader's page view shows, from the text drawn last on the bitmap it shows: the
	 * chapter title, "page/pages", then the lines (each trimmed); "" while there is none.
	 */
	private static String shown(Activity reader) throws Exception {
		ShadowCanvas canvas = shadowOf(shownCanvas(reader));
		int count = canvas.getTextHistoryCount();
		int number = count - 1;
		// The search walks back from the last text drawn to the newest "page/pages" text, and the
		// title is the text drawn just before it. For example, with texts x, title, "1/2", a, b
		// the search stops at index 2, and the loop returns the title, "1/2", a and b, one per
		// line. If the only match is at index 0, or there is none, number ends at 0 and "" is
		// returned.
		while (number > 0 && !canvas.getDrawnTextEvent(number).text.matches("\\d+/\\d+")) {
			number--;
		}
		StringBuilder page = new StringBuilder();
		for (int i = number - 1; number > 0 && i < count; i++) {
			page.append(canvas.getDrawnTextEvent(i).text.trim()).append('\n');
		}
		return page.toString();
	}

	/** What was drawn on the bitmap the page view shows, as Robolectric describes it. */
	private static String shownDescription(Activity reader) throws Exception {
		return shadowOf(shownCanvas(reader)).getDescription();
	}

	private static Canvas shownCanvas(Activity reader) throws Exception {
		// The page view's current bitmap is compared by identity with the reader's own current
		// bitmap. A match means the current canvas is the one on screen; otherwise the next canvas
		// is.
		Object bitmap = field(pageView(reader), "mCurPageBitmap");
		return (Canvas) field(reader, bitmap == field(reader, "mCurPageBitmap") ? "mCurPageCanvas" : "mNextPageCanvas");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the exact runtime class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
