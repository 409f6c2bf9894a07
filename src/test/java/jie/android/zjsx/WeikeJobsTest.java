/*
 * Drives the weike tab of MainFrameActivity through Robolectric against StandInServer. weikeTab
 * logs in and opens the tab; each test then taps views, follows the screens that start with next,
 * open or started, and waits with waitUntil because replies come in asynchronously. The list
 * helpers read the unwrapped adapter and offset rows by header count. pull calls the
 * pull-to-refresh library's private listeners by reflection, and pullUnreachable points
 * http.proxyPort at a closed port for one pull. Before each test, a 150-second video is registered
 * in three formats, and every player the app creates is recorded so that play can take the newest.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import jie.android.zjsx.activity.CommentSubmitActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MySettingActivity;
import jie.android.zjsx.activity.MySettingWeikeActivity;
import jie.android.zjsx.activity.WeikeExamActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.activity.WeikeSearchListActivity;
import jie.android.zjsx.utils.LocalPreference;
import standin.CommentApi;
import standin.StandInServer;
import standin.WeikeApi;

/**
 * The weike jobs, from the weike tab against the stand-in: the list (pages, sorts, classes), search,
 * detail, video, exam, comments, and the video settings.
 */
public class WeikeJobsTest extends StandInTest {

	/** The stand-in's video of every weike, without the format's extension. */
	private static final String VIDEO = HOST + "/files/videos/lesson";

	/**
	 * Set by weikeTab, which every test calls first; open, returnTo and the page lookups rely on
	 * it.
	 */
	private MainFrameActivity frame;
	/**
	 * Every MediaPlayer the app creates, in creation order; play and the resume check take the
	 * last entry.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void registerVideos() {
		// Recording players at creation lets tests reach a player the app keeps privately.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (String extension : new String[] { ".mp4", ".m3u8", ".flv" }) {
			// MediaInfo(150000, 0) gives each format a 150000 ms duration and no preparation
			// delay; the seek and resume checks depend on that length.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + extension), new ShadowMediaPlayer.MediaInfo(150000, 0));
		}
	}

	@Test
	public void listPagesSortsAndFiltersByClass() throws Exception {
		PullToRefreshListView list = weikeTab();
		// The first page holds 12 weikes; the most-hit one, with 450 hits, comes first.
		assertEquals(12, items(list).size());
		assertEquals("新时代党的建设", text(list, 0, R.id.textView54));
		assertEquals("450", text(list, 0, R.id.textView59));

		// Pulling up loads the last page (12 to 15 rows), so only pulling down stays possible;
		// pulling down reloads page one and turns both directions back on.
		pull(list, true);
		waitUntil(() -> items(list).size() == 15);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		pull(list, false);
		waitUntil(() -> items(list).size() == 12 && list.getMode() == PullToRefreshBase.Mode.BOTH);

		View tab = page(frame, 1).getView();
		// The first tap on a column sorts up and the second sorts down; each call waits for 12
		// rows with the expected title on top.
		sort(list, tab, R.id.ll_weike_sort_hits, "危机应对"); // hits up
		assertTrue(tab.findViewById(R.id.textView50).isSelected());
		sort(list, tab, R.id.ll_weike_sort_hits, "新时代党的建设"); // hits down
		sort(list, tab, R.id.ll_weike_sort_comment, "会议纪要写作"); // comments up: none
		sort(list, tab, R.id.ll_weike_sort_comment, "公文写作基础"); // comments down: 14
		sort(list, tab, R.id.ll_weike_sort_submit, "危机应对"); // oldest first
		sort(list, tab, R.id.ll_weike_sort_score, "会议纪要写作"); // score up: none
		sort(list, tab, R.id.ll_weike_sort_score, "课堂教学设计"); // score down: 4.5
		// Only the column tapped last shows as selected.
		assertTrue(tab.findViewById(R.id.textView53).isSelected());
		assertFalse(tab.findViewById(R.id.textView50).isSelected());

		// The ten classes added here plus the stored ones make 14. The first page then shows 13
		// rows ("全部" plus 12), and page two adds the last 2, for 15.
		for (int i = 0; i < 10; i++) { // 14 classes: a full first page
			WeikeApi.WeikeClass more = new WeikeApi.WeikeClass();
			more.id = "c" + (10 + i);
			more.className = "专题" + i;
			server.api(WeikeApi.class).classes.add(more);
		}
		// The title's type view opens the fragment tagged leftMenu, whose list holds the classes.
		tab.findViewById(R.id.tv_title_type).performClick();
		waitUntil(() -> frame.getSupportFragmentManager().findFragmentByTag("leftMenu") != null
				&& frame.getSupportFragmentManager().findFragmentByTag("leftMenu").getView() != null);
		PullToRefreshListView classes = (PullToRefreshListView) frame.getSupportFragmentManager()
				.findFragmentByTag("leftMenu").getView().findViewById(R.id.view);
		waitUntil(() -> items(classes).size() == 13);
		assertEquals("全部", text(classes, 0, R.id.textView61));
		assertEquals("公文写作", text(classes, 2, R.id.textView61));
		// The failed pull only shows a toast; the following pull asks for page two again, and
		// after the last page the list disables pulling.
		pullUnreachable(classes); // the failed page 2 comes with the next pull
		pull(classes, true);
		waitUntil(() -> classes.getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(15, items(classes).size());
		// Row 2 is the class 公文写作: the weike list is reloaded with its 4 weikes, and the title
		// takes its name.
		clickRow(classes, 2);
		waitUntil(() -> items(list).size() == 4);
		assertEquals("公文写作", ((TextView) tab.findViewById(R.id.tv_title_title)).getText().toString());
		assertEquals("公文写作基础", text(list, 0, R.id.textView54));
		assertEquals("公文格式规范", text(list, 3, R.id.textView54));

		// The list also shows the user's messages as notifications, the newest first.
		NotificationManager nm = (NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification first = shadowOf(nm).getNotification(0);
		assertEquals("本年度学分统计将于月底截止。", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void searchByNameWithHistory() throws Exception {
		weikeTab();
		// The right title icon starts the search screen.
		page(frame, 1).getView().findViewById(R.id.iv_title_right_1).performClick();
		WeikeSearchListActivity search = (WeikeSearchListActivity) next(frame);
		PullToRefreshListView result = (PullToRefreshListView) search.findViewById(R.id.view_result_list);
		EditText input = (EditText) search.findViewById(R.id.ed_include_search_input);
		input.setText("公文");
		// Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> items(result).size() == 2);
		assertEquals("公文写作基础", text(result, 0, R.id.textView54));
		assertEquals("公文格式规范", text(result, 1, R.id.textView54));

		input.setText("不存在");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// textView197 appears when a search finds nothing, and the result list is emptied.
		waitUntil(() -> search.findViewById(R.id.textView197).getVisibility() == View.VISIBLE);
		assertEquals(0, items(result).size());
		search.findViewById(R.id.tv_include_search_cancel).performClick();
		assertTrue(search.isFinishing());
		// Robolectric does not deliver results by itself, so each closed screen is handed back to
		// the one that started it.
		returnTo(frame, WeikeSearchListActivity.class);

		page(frame, 1).getView().findViewById(R.id.iv_title_right_1).performClick();
		WeikeSearchListActivity again = (WeikeSearchListActivity) next(frame);
		ListView history = (ListView) again.findViewById(R.id.view_search_list);
		// Row 1 of the history holds the earlier query 公文; clicking that position runs the search
		// again without typing.
		assertEquals("公文", text(history.getAdapter().getView(1, null, history), R.id.textView194));
		history.performItemClick(null, 1, 1);
		PullToRefreshListView found = (PullToRefreshListView) again.findViewById(R.id.view_result_list);
		waitUntil(() -> items(found).size() == 2);
		clickRow(found, 0);
		// The first result, 公文写作基础, opens the detail with weike_id w1.
		assertEquals("w1", next(again).getIntent().getStringExtra("weike_id"));
	}

	@Test
	public void detailShowsCreditsAndRelatedWeikes() throws Exception {
		WeikeInfoActivity info = open(weikeTab(), 1);
		View detail = page(info, 0).getView();
		assertEquals("公文写作基础", text(detail, R.id.textView62));
		CommentApi comments = server.api(CommentApi.class);
		// The expected score and comment count are computed from CommentApi for type "38" and w1,
		// so the checks follow the server's comments rather than fixed numbers.
		double score = comments.averageScore("38", "w1");
		// The score is shown with one decimal, formatted with Locale.US so the decimal point is a
		// dot.
		assertEquals(String.format(Locale.US, "%.1f", score), text(detail, R.id.textView63));
		assertEquals("王建国", text(detail, R.id.textView66));
		assertEquals("320", text(detail, R.id.textView67));
		assertEquals(String.valueOf(comments.topLevel("38", "w1").size()), text(detail, R.id.textView68));
		assertEquals("2017-10-09", text(detail, R.id.textView70));
		assertEquals("3分钟", text(detail, R.id.textView_timeline));
		assertEquals("3.0分(学习1.0分,考试1.5分,评论0.5分)", text(detail, R.id.textView69_w));
		assertEquals(R.drawable.icon_rating_full, star(detail, R.id.imageView53));
		// star reads which drawable resource the ImageView was built from; imageView54 is expected
		// to be half only from a score of 4.5 upward.
		assertEquals(score >= 4.5 ? R.drawable.icon_rating_half : R.drawable.icon_rating_empty, star(detail, R.id.imageView54));
		// The exam button is gone because this user has already passed w1's exam.
		assertEquals(View.GONE, detail.findViewById(R.id.button3).getVisibility()); // passed

		// Related weikes come in a later reply, so the test waits for their section before
		// counting two rows.
		waitUntil(() -> detail.findViewById(R.id.ll_related).getVisibility() == View.VISIBLE);
		ViewGroup related = (ViewGroup) detail.findViewById(R.id.view33);
		assertEquals(2, related.getChildCount());
		assertEquals("会议纪要写作", text(related.getChildAt(0), R.id.textView266));
		assertEquals("讲师：王建国", text(related.getChildAt(0), R.id.textView267));
		assertEquals("通知与通报", text(related.getChildAt(1), R.id.textView266));
		// Opening a related weike finishes this detail and starts a new one for w4.
		related.getChildAt(0).findViewById(R.id.ll_related_1).performClick();
		assertTrue(info.isFinishing());

		WeikeInfoActivity w4 = detail(next(info));
		View detail4 = page(w4, 0).getView();
		assertEquals("w4", w4.getWeikeId());
		assertEquals("1.0分(评论1.0分)", text(detail4, R.id.textView69_w));
		// w4 has not been watched, so its exam button stays disabled.
		assertFalse(detail4.findViewById(R.id.button3).isEnabled()); // not watched
		w4.findViewById(R.id.imageView101).performClick();
		assertTrue(w4.isFinishing());
	}

	@Test
	public void videoPlaysReportsProgressAndResumesThere() throws Exception {
		// Wi-Fi is marked connected; without it the play icon is hidden, as the settings test
		// shows.
		wifi(true);
		PullToRefreshListView list = weikeTab();
		clickRow(list, 0);
		// started is used instead of open so the controller can later pause, stop and destroy the
		// screen.
		ActivityController<? extends Activity> controller = started(frame);
		WeikeInfoActivity info = detail(controller.get());
		assertEquals("w3", info.getWeikeId());
		View detail = page(info, 0).getView();
		assertFalse(detail.findViewById(R.id.button3).isEnabled());

		MediaPlayer player = play(info);
		// With no stored format, "1" selects the .m3u8 file.
		assertEquals(DataSource.toDataSource(VIDEO + ".m3u8"), shadowOf(player).getDataSource()); // format "1" by default
		// Starting playback counted one hit on the server: w3 went from the listed 450 to 451.
		assertEquals(451, server.api(WeikeApi.class).weike("w3").hits);

		// A touch on the video surface shows the controller bar.
		touch(info.findViewById(R.id.surfaceView2));
		View bar = bar(info);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(R.id.iv_video_controller_play).performClick();
		assertFalse(player.isPlaying());
		bar.findViewById(R.id.iv_video_controller_play).performClick();
		assertTrue(player.isPlaying());

		View frameView = info.findViewById(R.id.include_weike_info_play);
		int height = frameView.getLayoutParams().height;
		// Full screen asks for landscape and stretches the frame to the display width; the second
		// tap restores portrait, MATCH_PARENT width and the height saved above.
		bar.findViewById(R.id.tv_video_controller_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.getRequestedOrientation());
		assertEquals(info.getResources().getDisplayMetrics().widthPixels, frameView.getLayoutParams().width);
		assertEquals("退出全屏", text(bar, R.id.tv_video_controller_full_screen));
		bar.findViewById(R.id.tv_video_controller_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frameView.getLayoutParams().width);
		assertEquals(height, frameView.getLayoutParams().height);

		// A minute of playing is reported; leaving with the bar shown stops the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		WeikeApi.Learning learning = server.api(WeikeApi.class).learning(server.store().user("zhangwei"), server.api(WeikeApi.class).weike("w3"));
		waitUntil(() -> learning.lessonNos >= 61);
		// Pausing and resuming must not create another player: the newest recorded one is still
		// the same.
		controller.pause().resume(); // e.g. a dialog over the screen: the player stays
		assertSame(player, players.get(players.size() - 1));
		touch(info.findViewById(R.id.surfaceView2));
		// With the bar shown, the back icon and then the teardown are expected to stop the player;
		// the extra 4 seconds let pending main-thread work run.
		info.findViewById(R.id.imageView101).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		returnTo(frame, WeikeInfoActivity.class);

		WeikeInfoActivity again = open(list, 0);
		MediaPlayer resumed = play(again);
		shadowOf(Looper.getMainLooper()).idle();
		// The new player must start where the report left off. For example, with lessonNos at 61
		// the position lies between 61000 and 65999 ms.
		assertTrue(resumed.getCurrentPosition() >= learning.lessonNos * 1000);
		assertTrue(resumed.getCurrentPosition() < learning.lessonNos * 1000 + 5000);

		// Played to the end, the weike counts as watched and its exam opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		View detail2 = page(again, 0).getView();
		waitUntil(() -> detail2.findViewById(R.id.button3).isEnabled());
		assertTrue(learning.watched);
	}

	@Test
	public void seekingNeedsThePassedExam() throws Exception {
		wifi(true);
		PullToRefreshListView list = weikeTab();
		WeikeInfoActivity w3 = open(list, 0);
		// A video that can't be reached brings back the cover and the play icon, to try again.
		WeikeApi.Weike weike = server.api(WeikeApi.class).weike("w3");
		String video = weike.video;
		// The video path is pointed at a file registered to throw IOException, so the play attempt
		// fails before the path is restored.
		weike.video = "/files/videos/gone";
		ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + weike.video + ".m3u8"), new IOException("unreachable"));
		w3.findViewById(R.id.imageView100).performClick();
		// After the failure the loading dialog closes, and the cover (view27) and the play icon
		// show again for a retry.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, w3.findViewById(R.id.view27).getVisibility());
		assertEquals(View.VISIBLE, w3.findViewById(R.id.imageView100).getVisibility());
		weike.video = video;
		play(w3);
		touch(w3.findViewById(R.id.surfaceView2));
		// The seek bar stays disabled on w3, whose exam is not passed, and is enabled on w1, whose
		// exam is.
		assertFalse(bar(w3).findViewById(R.id.sb_video_controller_progress).isEnabled());
		w3.findViewById(R.id.imageView101).performClick();
		returnTo(frame, WeikeInfoActivity.class);

		WeikeInfoActivity w1 = open(list, 1);
		MediaPlayer player = play(w1);
		touch(w1.findViewById(R.id.surfaceView2));
		SeekBar seekBar = (SeekBar) bar(w1).findViewById(R.id.sb_video_controller_progress);
		assertTrue(seekBar.isEnabled());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		// A finished drag to 500 must move playback to about 75000 ms, half of the 150000 ms
		// video, within one second.
		seekBar.setProgress(500);
		drag.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Math.abs(player.getCurrentPosition() - 75000) < 1000);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void examFailsWithExplanationThenPassesAndUnlocksComments() throws Exception {
		// Row 2 is w2, already watched, so its exam button is enabled.
		WeikeInfoActivity info = open(weikeTab(), 2);
		assertEquals("w2", info.getWeikeId());
		View detail = page(info, 0).getView();
		assertTrue(detail.findViewById(R.id.button3).isEnabled()); // watched
		detail.findViewById(R.id.button3).performClick();
		WeikeExamActivity exam = (WeikeExamActivity) next(info);

		String path = "/rs/mobile/weike/weikeExamResult";
		// The registered grader is fetched by reflection and wrapped. The wrapper records how many
		// answers each submission carries, then lets the original grader answer.
		Field endpoints = StandInServer.class.getDeclaredField("endpoints");
		endpoints.setAccessible(true);
		StandInServer.Endpoint grade = ((Map<String, StandInServer.Endpoint>) endpoints.get(server)).get(path);
		List<Integer> sent = new ArrayList<Integer>();
		server.register(path, call -> {
			sent.add(call.json("userExamAnswerList").getAsJsonArray().size());
			grade.answer(call);
		});
		// Question 1 gets B, which is wrong; question 2 gets A and C, which are right, so this
		// attempt fails.
		answer(exam, "1/2", R.id.checkBox3); // B: wrong
		answer(exam, "2/2", R.id.checkBox2, R.id.checkBox4); // A and C: right
		// A second press comes before the result; the assertion below expects two graded
		// submissions, each with both answers.
		exam.findViewById(R.id.button6).performClick(); // again before the result
		waitUntil(() -> exam.findViewById(R.id.include_result).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList(2, 2), sent);
		assertEquals("很遗憾，考试未通过", text(exam, R.id.textView97));
		// The failure page explains each wrong question with its right answer.
		assertEquals("第1题：正确答案是A。教学设计从教学目标出发。", text(exam, R.id.textView98));
		assertEquals("重新考试", text(exam, R.id.button7));
		exam.findViewById(R.id.button7).performClick();

		// Question 1 is single choice: checking A after B leaves only A checked.
		answer(exam, "1/2", R.id.checkBox3, R.id.checkBox2); // single choice: A replaces B
		assertFalse(((CheckBox) exam.findViewById(R.id.checkBox3)).isChecked());
		answer(exam, "2/2", R.id.checkBox2, R.id.checkBox4);
		waitUntil(() -> "恭喜您，考试通过！".equals(text(exam, R.id.textView97)));
		assertTrue(server.api(WeikeApi.class).learning(server.store().user("zhangwei"), server.api(WeikeApi.class).weike("w2")).passed);

		// After passing, the same button starts the comment screen for type "38" and w2, and the
		// exam finishes with RESULT_OK.
		exam.findViewById(R.id.button7).performClick();
		Intent comment = shadowOf(exam).getNextStartedActivity();
		assertEquals(CommentSubmitActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("38", comment.getStringExtra(CommentSubmitActivity.INTENT_TYPE));
		assertEquals("w2", comment.getStringExtra(CommentSubmitActivity.INTENT_PARENTID));
		assertTrue(exam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());

		// Handing back RESULT_OK makes the detail hide the exam button and enable comments.
		returnTo(info, WeikeExamActivity.class, Activity.RESULT_OK);
		waitUntil(() -> detail.findViewById(R.id.button3).getVisibility() == View.GONE);
		info.findViewById(R.id.ll_indicator_2).performClick();
		waitUntil(() -> page(info, 1) != null && page(info, 1).getView() != null);
		assertTrue(page(info, 1).getView().findViewById(R.id.button4).isEnabled());
	}

	@Test
	public void commentsPageAndTakeCommentsAndReplies() throws Exception {
		wifi(true);
		WeikeInfoActivity info = open(weikeTab(), 1);
		info.findViewById(R.id.ll_indicator_2).performClick();
		waitUntil(() -> page(info, 1) != null && page(info, 1).getView() != null);
		View tab = page(info, 1).getView();
		PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.view);
		// The comments page shows 12 top-level comments; textView77 of the first row holds its
		// reply count, 2.
		waitUntil(() -> items(list).size() == 12);
		View row = row(list, 0);
		assertEquals("王强", text(row, R.id.textView74));
		assertEquals("讲得不错，略快。", text(row, R.id.textView75));
		assertEquals("2", text(row, R.id.textView77));
		ViewGroup replies = (ViewGroup) row.findViewById(R.id.ll_comment_sub);
		assertEquals("张伟", text(replies.getChildAt(0), R.id.textView78));
		assertEquals("可以调慢播放速度。", text(replies.getChildAt(0), R.id.textView82));

		// Playing the video does not take the page's replies away.
		play(info);
		// After the failed pull, the next one loads the remaining comments; once all are shown,
		// pulling is disabled.
		pullUnreachable(list);
		pull(list, true);
		List<CommentApi.Comment> all = server.api(CommentApi.class).topLevel("38", "w1");
		waitUntil(() -> items(list).size() == all.size());
		assertEquals(all.get(12).content, text(list, 12, R.id.textView75));
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());

		assertTrue(tab.findViewById(R.id.button4).isEnabled());
		tab.findViewById(R.id.button4).performClick();
		CommentSubmitActivity submit = (CommentSubmitActivity) next(info);
		assertEquals("w1", submit.getIntent().getStringExtra(CommentSubmitActivity.INTENT_PARENTID));
		String text = "讲解清楚，学完后写通知心里更有底了。";
		// imageView62 is the fourth rating star, stored as score "4".
		submit.findViewById(R.id.imageView62).performClick(); // 4 stars
		((EditText) submit.findViewById(R.id.editText3)).setText(text);
		submit.findViewById(R.id.button5).performClick();
		waitUntil(submit::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment comes first among the server's top-level comments for w1.
		CommentApi.Comment mine = server.api(CommentApi.class).topLevel("38", "w1").get(0);
		assertEquals(text, mine.content);
		assertEquals("4", mine.score);
		returnTo(info, CommentSubmitActivity.class, Activity.RESULT_OK);
		// On RESULT_OK the list reloads its first page of 12 with the new comment on top, and only
		// pulling up is possible again.
		waitUntil(() -> items(list).size() == 12 && text.equals(text(list, 0, R.id.textView75)));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());

		// Tapping a comment opens a reply of type "39", which has no rating.
		clickRow(list, 1);
		CommentSubmitActivity reply = (CommentSubmitActivity) next(info);
		assertEquals("39", reply.getIntent().getStringExtra(CommentSubmitActivity.INTENT_TYPE));
		assertEquals(View.GONE, reply.findViewById(R.id.ll_rating).getVisibility());
		((EditText) reply.findViewById(R.id.editText3)).setText("同意");
		reply.findViewById(R.id.button5).performClick();
		waitUntil(reply::isFinishing);
		returnTo(info, CommentSubmitActivity.class, Activity.RESULT_OK);
		// The reply count of row 1 goes from 2 to 3, and the new reply is the third in repliesTo
		// of comment 2013.
		waitUntil(() -> "3".equals(text(list, 1, R.id.textView77)));
		assertEquals("同意", server.api(CommentApi.class).repliesTo(server.api(CommentApi.class).comment("2013")).get(2).content);

		((ViewGroup) row(list, 1).findViewById(R.id.ll_comment_sub)).getChildAt(0).performClick();
		Intent level2 = shadowOf(info).getNextStartedActivity();
		assertEquals("40", level2.getStringExtra(CommentSubmitActivity.INTENT_TYPE));
		assertEquals("2100", level2.getStringExtra(CommentSubmitActivity.INTENT_PARENTID));
	}

	@Test
	public void settingsChooseTheFormatAndLiftTheWifiGate() throws Exception {
		PullToRefreshListView list = weikeTab();
		WeikeInfoActivity gated = open(list, 0);
		// Without Wi-Fi and with the default setting, the play icon is invisible and a toast
		// explains why.
		assertEquals(View.INVISIBLE, gated.findViewById(R.id.imageView100).getVisibility());
		assertEquals("当前不是WiFi网络，已禁止播放视频", ShadowToast.getTextOfLatestToast());
		gated.findViewById(R.id.imageView101).performClick();
		returnTo(frame, WeikeInfoActivity.class);

		frame.findViewById(R.id.ll_indicator_1).performClick();
		waitUntil(() -> page(frame, 0).getView() != null);
		// For a student, the self-management row opens the settings screen.
		page(frame, 0).getView().findViewById(R.id.fl_self_management).performClick(); // settings, for a student
		MySettingActivity settings = (MySettingActivity) next(frame);
		Switch wifi = (Switch) settings.findViewById(R.id.switch1);
		Switch cache = (Switch) settings.findViewById(R.id.switch2);
		assertTrue(wifi.isChecked());
		assertFalse(cache.isChecked());
		// One tap on each switch turns the Wi-Fi gate off and caching on; they are stored as 0 and
		// 1 below.
		wifi.performClick();
		cache.performClick();
		settings.findViewById(R.id.ll_my_setting_weike).performClick();
		MySettingWeikeActivity format = (MySettingWeikeActivity) next(settings);
		CheckBox flv = (CheckBox) format.findViewById(R.id.checkBox7);
		CheckBox mu = (CheckBox) format.findViewById(R.id.checkBox8);
		CheckBox mp = (CheckBox) format.findViewById(R.id.checkBox9);
		assertTrue(mu.isChecked());
		// The format boxes act as a single choice: checking flv clears the others, and the flv box
		// is stored as format "2".
		flv.performClick();
		assertTrue(flv.isChecked());
		assertFalse(mu.isChecked() || mp.isChecked());
		flv.performClick(); // unchecking the chosen one keeps it
		assertTrue(flv.isChecked());
		format.findViewById(R.id.iv_title_back).performClick();
		returnTo(settings, MySettingWeikeActivity.class);
		settings.findViewById(R.id.iv_title_back).performClick();
		returnTo(frame, MySettingActivity.class);

		// The settings are read back from the stored preferences to confirm that both screens
		// saved them.
		LocalPreference stored = new LocalPreference(frame);
		assertEquals(0, stored.getInt("setting_weike_wifi", 1));
		assertEquals(1, stored.getInt("setting_weike_cache", 0));
		assertEquals("2", stored.getString("weike_format"));

		frame.findViewById(R.id.ll_indicator_2).performClick();
		waitUntil(() -> items(list).size() == 12);
		WeikeInfoActivity open = open(list, 0);
		// With the gate off, the play icon shows without Wi-Fi, and format "2" plays the .flv
		// file.
		assertEquals(View.VISIBLE, open.findViewById(R.id.imageView100).getVisibility());
		MediaPlayer player = play(open);
		assertEquals(DataSource.toDataSource(VIDEO + ".flv"), shadowOf(player).getDataSource());
	}

	/** Logs zhangwei in and opens the weike tab; returns its list once the first page shows. */
	private PullToRefreshListView weikeTab() throws Exception {
		// Page 1 of the frame's pager is the weike tab; its list is ready once it holds any item.
		frame = (MainFrameActivity) startWithStoredLogin("zhangwei", "123456");
		frame.findViewById(R.id.ll_indicator_2).performClick();
		waitUntil(() -> page(frame, 1) != null && page(frame, 1).getView() != null);
		PullToRefreshListView list = (PullToRefreshListView) page(frame, 1).getView().findViewById(R.id.view);
		waitUntil(() -> items(list).size() > 0);
		return list;
	}

	/** Taps the list's row and returns the detail screen it starts, once the details show. */
	private WeikeInfoActivity open(PullToRefreshListView list, int row) throws Exception {
		clickRow(list, row);
		return detail(next(frame));
	}

	/**
	 * A detail screen counts as ready once getWeikeInfo returns a value, so field checks come
	 * after its reply.
	 */
	private static WeikeInfoActivity detail(Activity activity) throws Exception {
		WeikeInfoActivity info = (WeikeInfoActivity) activity;
		waitUntil(() -> info.getWeikeInfo() != null);
		return info;
	}

	/** Taps the play icon; returns the player once it plays. */
	private MediaPlayer play(WeikeInfoActivity info) throws Exception {
		info.findViewById(R.id.imageView100).performClick();
		// The newest recorded player is taken as the one this click created.
		MediaPlayer player = players.get(players.size() - 1);
		waitUntil(player::isPlaying);
		return player;
	}

	/** Like next(), but hands back the controller, to take the screen through its lifecycle. */
	private static ActivityController<? extends Activity> started(Activity from) throws Exception {
		// A one-element array lets the lambda hand the started intent out; the activity is then
		// built from that intent and set up.
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** Hands the result of the finished screen of that class back to the screen that started it. */
	private static void returnTo(Activity parent, Class<? extends Activity> child, int resultCode) {
		// The intent names the finished screen's class; the shadow matches it to what the parent
		// started, so onActivityResult runs with resultCode and no data.
		shadowOf(parent).receiveResult(new Intent(parent, child), resultCode, null);
	}

	private static void returnTo(Activity parent, Class<? extends Activity> child) {
		// RESULT_CANCELED, as when a screen is left with back.
		returnTo(parent, child, Activity.RESULT_CANCELED);
	}

	private static void wifi(boolean connected) {
		// Sets the shadow's Wi-Fi network info to connected or disconnected.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The video controller's bar over the video. */
	private static View bar(Activity info) {
		// The bar is found by its tag inside the play frame.
		return info.findViewById(R.id.fl_weike_info_play).findViewWithTag("weike_video_controller");
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (10, 10) is sent; that is enough for the video view to show or hide
		// the bar.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** Waits for the question, checks the boxes in order and presses next / submit. */
	private static void answer(Activity exam, String number, int... boxes) throws Exception {
		// Waits until the question panel shows the number, such as "2/2", then taps the boxes in
		// order and presses next.
		waitUntil(() -> exam.findViewById(R.id.include_test).getVisibility() == View.VISIBLE && number.equals(text(exam, R.id.textView87)));
		for (int box : boxes) {
			exam.findViewById(box).performClick();
		}
		exam.findViewById(R.id.button6).performClick();
	}

	/** Taps the sort column and waits until the list's first row is the named weike. */
	private static void sort(PullToRefreshListView list, View tab, int column, String first) throws Exception {
		tab.findViewById(column).performClick();
		// Waiting for 12 rows as well makes sure a fresh page has replaced the old one, not only
		// that the title matches.
		waitUntil(() -> items(list).size() == 12 && first.equals(text(list, 0, R.id.textView54)));
	}

	private static Fragment page(FragmentActivity activity, int index) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>"; null means
		// the page has not been created yet.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	private static List<Object> items(PullToRefreshListView list) {
		// With headers or footers, the list wraps its adapter in HeaderViewListAdapter; unwrapping
		// counts only data rows. A missing adapter gives an empty list.
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** The row as the list draws it. */
	private static View row(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		// getView with a null convertView builds a fresh row; the header count shifts data index 0
		// to its list position.
		return view.getAdapter().getView(index + view.getHeaderViewsCount(), null, view);
	}

	private static String text(PullToRefreshListView list, int index, int id) {
		return text(row(list, index), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int star(View root, int id) {
		// getCreatedFromResId tells which drawable resource the star shows.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void clickRow(PullToRefreshListView list, int index) {
		ListView view = list.getRefreshableView();
		// Positions are offset by the header count, so index 0 is the first data row.
		view.performItemClick(null, index + view.getHeaderViewsCount(), 0);
	}

	/** Pulls the list from its end while the stand-in can't be reached, as in a network error. */
	private void pullUnreachable(PullToRefreshListView list) throws Exception {
		// Binding to port 0 and closing the socket gives a port with nothing listening.
		// http.proxyPort points there until the pull's toast shows, then goes back to
		// server.getPort().
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		// Resetting the toasts makes the count below reflect only this pull.
		ShadowToast.reset();
		pull(list, true);
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Pulls the list from its end (up) or its start (down), as a finished drag does. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list, boolean up) throws Exception {
		// Pulling is only allowed in a direction the current mode offers.
		assertTrue(up ? list.getMode().showFooterLoadingLayout() : list.getMode().showHeaderLoadingLayout());
		// The library keeps a two-way listener and a single listener in private fields; when only
		// the single one is set, it refreshes whatever the direction.
		Field both = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		both.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener2 = (PullToRefreshBase.OnRefreshListener2<ListView>) both.get(list);
		if (listener2 == null) {
			Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			one.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) one.get(list)).onRefresh(list);
		} else if (up) {
			listener2.onPullUpToRefresh(list);
		} else {
			listener2.onPullDownToRefresh(list);
		}
	}
}
