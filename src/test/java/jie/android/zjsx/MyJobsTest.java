/*
 * Drives the app's personal tab and the screens it opens, end to end, against a local server whose
 * store each test reads and edits. Each test logs in through `frame` or `management`, taps views,
 * and waits with `waitUntil` for asynchronous loads before asserting on adapter rows, started
 * intents and server state. Activities are not chained automatically: the next screen is fetched
 * with `next` or built from a captured intent, and results are handed back by hand with
 * `receiveResult`. The list helpers unwrap pull-to-refresh wrappers and header adapters, so row
 * indexes always count data rows only.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Base64;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.activity.ChangeAvatarMenuActivity;
import jie.android.zjsx.activity.ExchangeArticleDetailActivity;
import jie.android.zjsx.activity.LocalLoginActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MessageDetailActivity;
import jie.android.zjsx.activity.MyManagementActivity;
import jie.android.zjsx.activity.MyManagementDetailPhoneMenuActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.activity.ReferArticleActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.activity.fragment.SelfFragment;
import jie.android.zjsx.utils.LocalPreference;
import standin.CommentApi;

/**
 * The "me" jobs: profile header, avatar, learning, credits, my articles/comments/news, messages and
 * their notifications, and user management.
 */
public class MyJobsTest extends StandInTest {

	/** A 1×1 PNG. */
	private static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	// The profile header.
	@Test
	public void theHeaderShowsTheUserCreditAndUnreadDot() throws Exception {
		// The title under the name comes from the local preference, so it must be stored before
		// the frame is built and reads it.
		new LocalPreference(app()).setAcademyName("行政学院");
		MainFrameActivity frame = frame("chenjing", "cj2017");
		assertEquals("陈静", text(frame, R.id.textView127));
		assertEquals("行政学院", text(frame, R.id.tv_self_title));
		assertEquals("学分：15.5", text(frame, R.id.textView132));
		// With no uploaded avatar, the header image points at the server's placeholder file.
		assertEquals(HOST + "/files/placeholder.png", ((NetworkImageView) frame.findViewById(R.id.view15)).getImageURL());
		// Both the message icon and the tab indicator switch to their dotted drawables while the
		// store holds unread messages.
		assertEquals(R.drawable.icon_self_message_with_new, drawable(frame, R.id.imageView84));
		assertEquals(R.drawable.frame_indicator_my_list_with_point, drawable(frame, R.id.imageView22));
	}

	// A new avatar.
	@Test
	public void aPictureFromTheAlbumIsCroppedUploadedAndShownInTheHeader() throws Exception {
		MainFrameActivity frame = frame("chenjing", "cj2017");
		// The header image starts the avatar menu for a result; request code 2 is what the frame
		// later matches when the result is forwarded.
		frame.findViewById(R.id.view15).performClick();
		IntentForResult avatar = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(2, avatar.requestCode);
		// The menu is built from the captured intent, because Robolectric records the start but
		// does not create the started activity.
		Activity menu = Robolectric.buildActivity(ChangeAvatarMenuActivity.class, avatar.intent).setup().get();

		menu.findViewById(R.id.textView_avatar_pick_image).performClick();
		IntentForResult album = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// No real media exists behind this URI; only its identity matters, since the crop intent
		// must carry it on.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(menu).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop intent names the file the cropper should write. Nothing writes it here, so the
		// test fills it with the PNG bytes before reporting success.
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
			out.write(PICTURE);
		}
		// The crop result carries no data; the menu reads the image from the output file it chose
		// itself.
		shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload is asynchronous, and the menu finishes only after it has sent its result, so
		// waiting for finishing orders the store checks after the upload.
		waitUntil(menu::isFinishing);

		// The store keeps the uploaded bytes under the new path, and the app keeps the same path
		// prefixed with the host.
		String headPic = server.store().user("chenjing").headPic;
		assertArrayEquals(PICTURE, server.store().file(headPic));
		assertEquals(HOST + headPic, app().getGlobal().getUserInfo().getHeadPic());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertEquals(cropped.getPath(), shadowOf(menu).getResultIntent().getStringExtra("file"));
		// Forwarding the menu's result lets the frame refresh the header. The URL is set
		// asynchronously, hence the wait that follows.
		shadowOf(frame).receiveResult(avatar.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		NetworkImageView header = (NetworkImageView) frame.findViewById(R.id.view15);
		waitUntil(() -> (HOST + headPic).equals(header.getImageURL()));
	}

	// My learning.
	@Test
	public void myLearningListsCoursesBooksAndFinishedOnesThatOpenThem() throws Exception {
		Activity learning = open(frame("chenjing", "cj2017"), R.id.fl_self_learning);
		ListView courses = list(page(learning, 0), R.id.view);
		// Each list loads asynchronously after its page is created, so row counts are polled
		// rather than read once.
		waitUntil(() -> rows(courses) == 2);
		assertEquals("公文写作基础", text(row(courses, 0), R.id.textView18));
		assertEquals("75%", text(row(courses, 1), R.id.textView20));
		tap(courses, 1);
		assertStarted(learning, WeikeInfoActivity.class, "weike_id", "w2");

		learning.findViewById(R.id.ll_my_learning_indicator_2).performClick();
		ListView books = list(page(learning, 1), R.id.view);
		waitUntil(() -> rows(books) == 2);
		assertEquals("基层治理创新", text(row(books, 1), R.id.textView18));
		assertEquals("60%", text(row(books, 1), R.id.textView20));
		tap(books, 1);
		assertStarted(learning, BookIntroduceActivity.class, "book_id", "b3");

		learning.findViewById(R.id.ll_my_learning_indicator_3).performClick();
		View finished = page(learning, 2);
		// The finished page shows a sub-menu that switches between finished courses and finished
		// books, and each opens a different screen.
		assertEquals(View.VISIBLE, finished.findViewById(R.id.include_menu).getVisibility());
		finished.findViewById(R.id.textView195).performClick();
		ListView done = list(finished, R.id.view);
		waitUntil(() -> rows(done) == 2);
		assertEquals("会议纪要写作", text(row(done, 1), R.id.textView18));
		assertEquals("100%", text(row(done, 1), R.id.textView20));
		tap(done, 1);
		assertStarted(learning, WeikeInfoActivity.class, "weike_id", "w4");

		learning.findViewById(R.id.ll_my_learning_indicator_3).performClick();
		finished.findViewById(R.id.textView196).performClick();
		waitUntil(() -> rows(done) == 1);
		assertEquals("机关公文写作", text(row(done, 0), R.id.textView18));
		tap(done, 0);
		assertStarted(learning, BookIntroduceActivity.class, "book_id", "b2");
	}

	// Credits.
	@Test
	public void creditsShowTheSummaryTheYearsAndTheTraining() throws Exception {
		Activity history = open(frame("chenjing", "cj2017"), R.id.fl_self_record);
		// Finished weikes 3.5 + finished book 3 + 13 articles 6.5 + exams 1, and 0.1 a comment.
		long comments = server.api(CommentApi.class).comments.stream().filter(c -> c.userName.equals("chenjing")).count();
		String total = new BigDecimal("14").add(new BigDecimal("0.1").multiply(BigDecimal.valueOf(comments))).stripTrailingZeros().toPlainString();
		ListView summary = list(page(history, 0), R.id.listView6);
		waitUntil(() -> rows(summary) > 0);
		assertEquals("总学分：" + total, text(row(summary, 0), R.id.textView153));
		assertEquals("完成课程：2门", text(row(summary, 3), R.id.textView151));
		assertEquals("学分：3.5", text(row(summary, 3), R.id.textView210));
		assertEquals("发表文章：13篇", text(row(summary, 9), R.id.textView151));
		assertEquals("学分：6.5", text(row(summary, 9), R.id.textView210));
		assertEquals("参加测验：2次", text(row(summary, 18), R.id.textView151));

		history.findViewById(R.id.ll_my_history_indicator_1).performClick();
		ListView years = list(page(history, 1), R.id.view);
		// 21 rows is the count of all year headers and item rows together, not the number of
		// years.
		waitUntil(() -> rows(years) == 21);
		assertEquals("2017", text(row(years, 0), R.id.textView34));
		assertEquals(String.valueOf(Double.parseDouble(total)), text(row(years, 1), R.id.textView35));
		assertEquals("2016", text(row(years, 7), R.id.textView34));
		assertEquals("11.3", text(row(years, 8), R.id.textView35));
		assertEquals("原创文章", text(row(years, 11), R.id.textView37));
		assertEquals("2.5", text(row(years, 11), R.id.textView38));

		history.findViewById(R.id.ll_my_history_indicator_2).performClick();
		PullToRefreshListView training = (PullToRefreshListView) page(history, 2).findViewById(R.id.view);
		// The training list is reached through getRefreshableView because the pull-to-refresh
		// wrapper is not itself a ListView.
		waitUntil(() -> rows(training.getRefreshableView()) == 13);
		assertEquals("课程思政研讨班", text(row(training.getRefreshableView(), 0), R.id.textView28));
		assertEquals("2017-12-15至2017-12-17", text(row(training.getRefreshableView(), 0), R.id.textView31));
		// Every record came at once: pulling, which would only fetch them again, is off.
		assertEquals(Mode.DISABLED, training.getMode());
	}

	// My articles.
	@Test
	public void myArticlesPageAndOpenTheArticle() throws Exception {
		Activity articles = open(frame("chenjing", "cj2017"), R.id.fl_self_article);
		PullToRefreshListView view = (PullToRefreshListView) articles.findViewById(R.id.view18);
		ListView list = view.getRefreshableView();
		// The first page holds 12 articles; the pull later loads the single remaining one.
		waitUntil(() -> rows(list) == 12);
		assertEquals("[调研报告]应急管理案例分析", text(row(list, 0), R.id.textView147));
		assertEquals("2017-10-25 10:12:00", text(row(list, 0), R.id.textView148));
		// A pull without the network ends; the next pull asks for that page again.
		System.setProperty("http.proxyPort", "1");
		pull(view);
		// The failed pull must end its refreshing state; otherwise the second pull could not
		// start, and `pull` asserts that it does.
		waitUntil(() -> !view.isRefreshing());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		pull(view);
		waitUntil(() -> rows(list) == 13);
		// Once a page brings fewer rows than were asked for, pulling is turned off.
		assertEquals(Mode.DISABLED, view.getMode());
		tap(list, 0);
		// Rows are newest first, so the first row is the article with the highest id.
		assertStarted(articles, ExchangeArticleDetailActivity.class, "intent_article_id", "e13");
	}

	// My comments.
	@Test
	public void myCommentsFilterByTypeAndOpenTheirSource() throws Exception {
		Activity comments = open(frame("chenjing", "cj2017"), R.id.fl_self_comment);
		ListView list = list(comments, R.id.view19);
		waitUntil(() -> rows(list) == 12);

		// Each type button reloads the list from the server.
		comments.findViewById(R.id.textView157).performClick();
		waitUntil(() -> rows(list) == 3);
		assertEquals("[教材]机关公文写作", text(row(list, 1), R.id.textView160));
		row(list, 1).findViewById(R.id.textView160).performClick();
		assertStarted(comments, BookIntroduceActivity.class, "book_id", "b2");

		comments.findViewById(R.id.textView156).performClick();
		// The previous filter also left 3 rows, so the count alone cannot show the reload
		// finished; the type prefix of the first row confirms it.
		waitUntil(() -> rows(list) == 3 && text(row(list, 0), R.id.textView160).startsWith("[微课]"));
		row(list, 1).findViewById(R.id.textView160).performClick();
		assertStarted(comments, WeikeInfoActivity.class, "weike_id", "w3");

		comments.findViewById(R.id.textView158).performClick();
		// The article filter may bring many rows, so the row is found by the start of its text
		// instead of a fixed index.
		waitUntil(() -> rows(list) > 3 && text(row(list, 0), R.id.textView160).startsWith("[文章]"));
		int cut = rowWith(list, R.id.textView162, "心得写得真切");
		// Long comment text is cut and ends with "..." until it is tapped.
		assertTrue(text(row(list, cut), R.id.textView162).endsWith("..."));
		row(list, cut).findViewById(R.id.textView162).performClick();
		// `row` builds a fresh view from the adapter, so the full 58-character text shows only if
		// the adapter keeps the expanded state.
		assertEquals(58, text(row(list, cut), R.id.textView162).length());
		assertEquals("[文章]学习新时代党建的心得", text(row(list, cut), R.id.textView160));
		row(list, cut).findViewById(R.id.textView160).performClick();
		assertStarted(comments, ExchangeArticleDetailActivity.class, "intent_article_id", "e3");

		comments.findViewById(R.id.textView159).performClick();
		waitUntil(() -> rows(list) > 0 && text(row(list, 0), R.id.textView160).startsWith("[资料]"));
		// The resource comment is found by its text, because its position depends on which
		// comments are in the store.
		row(list, rowWith(list, R.id.textView162, "条例解读清楚")).findViewById(R.id.textView160).performClick();
		assertStarted(comments, ReferArticleActivity.class, "intent_article_id", "r2");
	}

	// My news.
	@Test
	public void myNewsIsGroupedByDay() throws Exception {
		Activity news = open(frame("chenjing", "cj2017"), R.id.fl_self_news);
		PullToRefreshListView view = (PullToRefreshListView) news.findViewById(R.id.view17);
		ListView list = view.getRefreshableView();
		// The 16 rows mix day header rows and entry rows, which is why row 0 carries a date and
		// row 1 a time.
		waitUntil(() -> rows(list) == 16);
		assertEquals("10-12", text(row(list, 0), R.id.textView142));
		assertEquals("20:00", text(row(list, 1), R.id.textView144));
		assertEquals("陈静学习了《公文写作基础》", text(row(list, 1), R.id.textView145));
		assertEquals("来自网页", text(row(list, 1), R.id.textView146));
		assertEquals("来自Android", text(row(list, 2), R.id.textView146));
		// Header rows and date labels use different text views: textView142 for the first group,
		// textView143 for later groups.
		assertEquals("10-11", text(row(list, 4), R.id.textView143));
		assertEquals("刘洋评论了《行政管理学概论》", text(row(list, 6), R.id.textView145));
		pull(view);
		// The pull adds three rows, a day header and its entries, with the header landing at index
		// 16.
		waitUntil(() -> rows(list) == 19);
		assertEquals("10-08", text(row(list, 16), R.id.textView143));
	}

	// Messages.
	@Test
	public void readingAMessageMarksItReadAndClearsTheDot() throws Exception {
		MainFrameActivity frame = frame("chenjing", "cj2017");
		assertEquals(R.drawable.icon_self_message_with_new, drawable(frame, R.id.imageView84));
		Activity messages = open(frame, R.id.fl_self_message);
		PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.view);
		ListView list = view.getRefreshableView();
		waitUntil(() -> rows(list) == 12);
		assertEquals("您的微课《公文写作基础》尚未学完。", text(row(list, 0), R.id.textView39));
		pull(view);
		waitUntil(() -> rows(list) == 14);
		assertEquals(Mode.DISABLED, view.getMode());

		tap(list, 0);
		// Tapping a message opens the detail screen, and loading it marks the message read on the
		// server.
		Activity detail = next(messages);
		assertTrue(detail instanceof MessageDetailActivity);
		waitUntil(() -> text(detail, R.id.textView46).length() > 0);
		assertEquals("学习提醒", text(detail, R.id.textView46));
		assertEquals("您的微课《公文写作基础》尚未学完。", text(detail, R.id.textView48));
		// Once every message is read, the unread count is zero, so the dot can clear.
		assertEquals(0, server.store().unreadCount(server.store().user("chenjing")));

		detail.findViewById(R.id.iv_title_back).performClick();
		// Results are delivered by hand at each level, back through the messages screen to the
		// frame, which then reloads the unread state.
		shadowOf(messages).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		messages.onBackPressed();
		shadowOf(frame).receiveResult(messages.getIntent(), Activity.RESULT_CANCELED, null);
		// The frame reloads asynchronously, so the plain icon is awaited before the tab indicator
		// is checked.
		waitUntil(() -> drawable(frame, R.id.imageView84) == R.drawable.icon_self_message);
		assertEquals(R.drawable.frame_indicator_my_list, drawable(frame, R.id.imageView22));
	}

	// Pushed messages.
	@Test
	public void theTabPostsMessageNotificationsThatOpenTheMessages() throws Exception {
		frame("chenjing", "cj2017");
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Loading the frame posts one notification per unread message; the first page of 10 is
		// expected here.
		waitUntil(() -> shadowOf(manager).size() == 10);
		Notification first = shadowOf(manager).getNotification(0);
		assertEquals("您的微课《公文写作基础》尚未学完。", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A tap after the process restarted, when no self page has been made.
		Field self = SelfFragment.class.getDeclaredField("selfFragment");
		// The field is private, so setAccessible is needed before it can be written.
		self.setAccessible(true);
		// A null instance suits a static field.
		self.set(null, null);
		first.contentIntent.send();
		// Idling the main looper runs the work the pending intent posted, so the start is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(MyMessageActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Opening from the notification cancels it.
		assertNull(shadowOf(manager).getNotification(0));
		Activity messages = Robolectric.buildActivity(MyMessageActivity.class, started).setup().get();
		waitUntil(() -> rows(list(messages, R.id.view)) == 12);
	}

	// Management.
	@Test
	public void aDepartmentManagerPicksADepartmentAndSeesItsUsers() throws Exception {
		MyManagementActivity manage = management("wangqiang", "abc123");
		ListView tree = (ListView) manage.findViewById(R.id.listView9);
		// A department manager sees only their own department as a single top-level row.
		waitUntil(() -> tree.getAdapter().getCount() == 1);
		assertEquals("经济管理系", text(tree.getAdapter().getView(0, null, tree), R.id.textView228));
		// Tapping the department expands it in place, so the same adapter grows to 3 rows.
		tap(tree, 0);
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("经济学教研室", text(tree.getAdapter().getView(1, null, tree), R.id.textView228));
		// A child row opens the users screen for that department, passed as its id in the intent.
		tap(tree, 1);

		Activity users = next(manage);
		assertEquals("1021", users.getIntent().getStringExtra("department"));
		PullToRefreshListView view = (PullToRefreshListView) users.findViewById(R.id.view29);
		ListView list = view.getRefreshableView();
		waitUntil(() -> rows(list) == 12);
		assertEquals("陈静", text(row(list, 0), R.id.textView222));
		assertEquals("电话：13900000001", text(row(list, 0), R.id.textView224));
		assertEquals("职务：讲师", text(row(list, 0), R.id.textView225));
		assertEquals("学分：15.5", text(row(list, 0), R.id.textView226));
		pull(view);
		// The second page brings the thirteenth user, appended at index 12.
		waitUntil(() -> rows(list) == 13);
		assertEquals("周杰", text(row(list, 12), R.id.textView222));

		tap(list, 0);
		Activity detail = next(users);
		assertEquals("姓名：陈静", text(detail, R.id.textView230));
		assertEquals("13900000001", text(detail, R.id.textView234));
		assertEquals("单位：行政学院", text(detail, R.id.textView235));
		LinearLayout history = (LinearLayout) detail.findViewById(R.id.ll_item_2);
		LinearLayout training = (LinearLayout) detail.findViewById(R.id.ll_item_3);
		// The detail screen fills its three sections as rows of child views. The training section
		// is awaited because it finishes last; the others are read after.
		waitUntil(() -> training.getChildCount() == 13);
		View study = ((LinearLayout) detail.findViewById(R.id.ll_item_1)).getChildAt(0);
		assertEquals("学分：15.5", text(study, R.id.textView239));
		// The qualifying threshold is shown next to the earned credit, and each year's pass flag
		// follows from the two.
		assertEquals("合格学分：10.0", text(study, R.id.textView240));
		assertEquals(2, history.getChildCount());
		assertEquals("年度：2016", text(history.getChildAt(0), R.id.textView243));
		assertEquals("是否合格：是", text(history.getChildAt(0), R.id.textView247));
		assertEquals("是否合格：否", text(history.getChildAt(1), R.id.textView247));
		assertEquals("班级：课程思政研讨班", text(training.getChildAt(0), R.id.textView249));
	}

	@Test
	public void resettingAPasswordLetsTheUserLogInWithTheNewOne() throws Exception {
		// Opens the learner's detail screen through the manager's search.
		Activity detail = detailOfChenJing();
		// The title's right button opens a popup menu; its reset item asks for confirmation in a
		// dialog.
		detail.findViewById(R.id.iv_title_right_1).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.textView253).performClick();
		assertEquals("确定重置chenjing的密码？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_text)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitUntil(() -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
		// The reset sets the stored password to a fixed value.
		assertEquals("111111", server.store().user("chenjing").password);
		// Logging in with the new password must reach the main frame.
		assertTrue(startWithStoredLogin("chenjing", "111111") instanceof MainFrameActivity);
	}

	@Test
	public void thePhoneNumberIsCalledTextedAddedAndCopied() throws Exception {
		Activity detail = detailOfChenJing();
		detail.findViewById(R.id.textView234).performClick();
		// A tap asks for confirmation before the call intent is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		// The arrays run in parallel: each menu item and the action it must start, with null for
		// copy, which starts nothing.
		String[] actions = { Intent.ACTION_SENDTO, Intent.ACTION_INSERT, null };
		int[] items = { R.id.textView_phone_sendMessage, R.id.textView_phone_addTo, R.id.textView_phone_copy };
		for (int i = 0; i < items.length; i++) {
			// Each pass opens a new menu, because the chosen item finishes the menu.
			detail.findViewById(R.id.textView234).performLongClick();
			Activity menu = next(detail);
			assertTrue(menu instanceof MyManagementDetailPhoneMenuActivity);
			assertEquals("陈静", menu.getIntent().getStringExtra("userNameCn"));
			menu.findViewById(items[i]).performClick();
			// The menu finishes as soon as an item is chosen, whether or not it starts anything.
			assertTrue(menu.isFinishing());
			Intent sent = shadowOf(menu).getNextStartedActivity();
			assertEquals(actions[i], sent == null ? null : sent.getAction());
			if (i == 0) {
				assertEquals("smsto:13900000001", sent.getDataString());
			} else if (i == 1) {
				assertEquals("陈静", sent.getStringExtra("name"));
				assertEquals("13900000001", sent.getStringExtra("phone"));
			}
		}
		// Copy was the last item, so the clipboard holds the number afterwards.
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13900000001", clipboard.getText().toString());
	}

	@Test
	public void aCollegeManagerPicksACollege() throws Exception {
		MyManagementActivity manage = management("lina", "654321");
		ListView colleges = (ListView) manage.findViewById(R.id.listView9);
		// A college manager sees colleges at the top level instead of departments, and a tap opens
		// users at once.
		waitUntil(() -> colleges.getAdapter().getCount() == 2);
		assertEquals("师范学院", text(colleges.getAdapter().getView(1, null, colleges), R.id.textView227));
		tap(colleges, 1);
		Activity users = next(manage);
		// The users screen receives the college's code, not its display name.
		assertEquals("sfxy", users.getIntent().getStringExtra("college"));
		ListView list = list(users, R.id.view29);
		waitUntil(() -> rows(list) == 1);
		assertEquals("赵敏", text(row(list, 0), R.id.textView222));

		// A user without a phone number on record is not called.
		server.store().user("zhaomin").mobile = null;
		tap(colleges, 1);
		Activity none = next(manage);
		waitUntil(() -> rows(list(none, R.id.view29)) == 1);
		tap(list(none, R.id.view29), 0);
		Activity detail = next(none);
		detail.findViewById(R.id.textView234).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		// With no number there is no call to start, even after the dialog is confirmed.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aSearchFindsOnlyTheManagersOwnUsers() throws Exception {
		MyManagementActivity manage = management("wangqiang", "abc123");
		EditText search = (EditText) manage.findViewById(R.id.editText10);
		// The search is submitted through the IME search action, not a button; each search opens a
		// new users screen.
		search.setText("赵");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity none = next(manage);
		// With no match, an empty-state label is shown and the list stays empty.
		waitUntil(() -> none.findViewById(R.id.textView261).getVisibility() == View.VISIBLE);
		assertEquals("暂无学员", text(none, R.id.textView261));
		assertEquals(0, rows(list(none, R.id.view29)));

		search.setText("林");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity found = next(manage);
		ListView list = list(found, R.id.view29);
		waitUntil(() -> rows(list) == 1);
		assertEquals("林芳", text(row(list, 0), R.id.textView222));
	}

	// Helpers.

	private static WLApplication app() {
		// The application object is the app's own subclass, which holds the logged-in user's info.
		return (WLApplication) RuntimeEnvironment.getApplication();
	}

	/** The main frame with the user's profile loaded. */
	private static MainFrameActivity frame(String user, String password) throws Exception {
		// startWithStoredLogin logs in with stored credentials and returns the first screen, which
		// must be the main frame.
		MainFrameActivity frame = (MainFrameActivity) startWithStoredLogin(user, password);
		// A non-empty credit line shows the profile request has returned.
		waitUntil(() -> text(frame, R.id.textView132).length() > 0);
		return frame;
	}

	/** Taps a row of the "me" tab and returns the screen it opens. */
	private static Activity open(MainFrameActivity frame, int row) throws Exception {
		frame.findViewById(row).performClick();
		// `next` yields the activity started last from the frame.
		return next(frame);
	}

	/** The management screen, past the password gate. */
	private static MyManagementActivity management(String user, String password) throws Exception {
		MainFrameActivity frame = frame(user, password);
		frame.findViewById(R.id.fl_self_management).performClick();
		Activity gate = next(frame);
		assertTrue(gate instanceof LocalLoginActivity);
		((EditText) gate.findViewById(R.id.editText9)).setText(password);
		gate.findViewById(R.id.textView219).performClick();
		// The gate's result code is forwarded to the frame, which opens the management screen only
		// on success.
		shadowOf(frame).receiveResult(gate.getIntent(), shadowOf(gate).getResultCode(), null);
		return (MyManagementActivity) next(frame);
	}

	/** wangqiang's view of chenjing. */
	private static Activity detailOfChenJing() throws Exception {
		MyManagementActivity manage = management("wangqiang", "abc123");
		EditText search = (EditText) manage.findViewById(R.id.editText10);
		search.setText("陈静");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity users = next(manage);
		ListView list = list(users, R.id.view29);
		// The search must match exactly one user before its row is tapped.
		waitUntil(() -> rows(list) == 1);
		tap(list, 0);
		return next(users);
	}

	private static View page(Activity activity, int index) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
		// is found by tag. The page must have been created; otherwise the lookup returns null and
		// getView throws.
		return ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
	}

	private static ListView list(Object root, int id) {
		// Accepts an activity or a view as the search root. Any other object fails the View cast.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		// A pull-to-refresh wrapper is unwrapped to its inner ListView; any other view must
		// already be a ListView.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	private static ListAdapter data(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Header and footer views wrap the adapter; unwrapping keeps counts and indexes to data
		// rows. For example, 12 articles plus a header still count as 12.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int rows(ListView list) {
		return data(list).getCount();
	}

	/** The data row as the list shows it. */
	private static View row(ListView list, int index) {
		// A null convertView makes the adapter build a new view, so its text reflects adapter
		// state, not an on-screen view.
		return data(list).getView(index, null, list);
	}

	/** The first data row whose view shows text starting with the prefix. */
	private static int rowWith(ListView list, int id, String prefix) {
		// Rows are rebuilt on every step, so a row whose state changed is read fresh.
		for (int i = 0; i < rows(list); i++) {
			if (text(row(list, i), id).startsWith(prefix)) {
				return i;
			}
		}
		// No match fails the test.
		throw new AssertionError("no row " + prefix);
	}

	/** A tap on a data row. */
	private static void tap(ListView list, int index) {
		// The click position counts header rows while the id is the data index. With one header,
		// data row 0 is clicked at position 1.
		list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), index);
	}

	/**
	 * Scrolls to the last row and pulls the list up: a slow drag of 400 pixels, then release.
	 */
	private static void pull(PullToRefreshListView view) throws Exception {
		ListView list = view.getRefreshableView();
		// Selecting near the end puts the list at its bottom, which pull-up refresh requires
		// before a drag counts.
		list.setSelection(list.getCount() - 2);
		// Scrolling is applied on layout, so the last visible position is awaited.
		waitUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		float x = view.getWidth() / 2f;
		// The drag starts 10 pixels above the bottom edge.
		float y = view.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// 40 moves of 10 pixels, 10 ms apart, move the finger 400 pixels up slowly enough to read
		// as a drag. The release follows at 410 ms.
		for (int i = 1; i <= 40; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 410, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Refreshing must start as soon as the finger lifts; if the list was not at its bottom,
		// the drag does nothing and this fails.
		assertTrue(view.isRefreshing());
	}

	private static void assertStarted(Activity from, Class<? extends Activity> type, String key, String value) {
		// Takes the next recorded start, so assertions must match the order the starts happened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(View view) {
		// The view must be a TextView; a missing view gives a null and fails here.
		return ((TextView) view).getText().toString();
	}

	private static int drawable(Activity activity, int id) {
		// Compares drawables by the resource they were built from, since drawable objects don't
		// compare by content.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
