/*
 * Drives the refer and exchange screens through Robolectric against the server started by
 * StandInTest, checking what the screens show against what that server's APIs hold. Each test logs
 * in with a stored account, opens a tab of MainFrameActivity, and follows lists, searches and
 * comment screens by clicking views and pulling lists up. Server work lands asynchronously, so
 * each step waits with waitUntil on a condition rather than asserting at once. The private helpers
 * at the end read rows straight from list adapters and answer the comment-submit screen, so the
 * tests depend on them for every row, click and comment.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.activity.CommentSubmitActivity;
import jie.android.zjsx.activity.ExchangeArticleDetailActivity;
import jie.android.zjsx.activity.ExchangeSearchListActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.ReferArticleActivity;
import jie.android.zjsx.activity.ReferListActivity;
import jie.android.zjsx.activity.ReferSearchListActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.view.CommentLayout;
import standin.CommentApi;
import standin.ExchangeApi;
import standin.ReferApi;

/**
 * The refer (tab 4) and exchange (tab 5) jobs: categories, periods, articles, searches, comments and
 * flowers.
 */
public class ReferExchangeJobsTest extends StandInTest {

	/**
	 * Article bodies on both tabs must contain an img tag with exactly this absolute address, as
	 * the loaded WebView data is checked for it.
	 */
	private static final String IMAGE = HOST + "/files/placeholder.png";

	// Refer categories and a category's articles.
	@Test
	public void theReferTabListsCategoriesAndACategoryItsCurrentPeriodsArticles() throws Exception {
		// The category list sits in rows of two cells, each with a name text view and a clickable
		// frame.
		MainFrameActivity frame = start();
		ListView categories = referCategories(frame);
		assertEquals(2, rows(categories));
		assertEquals("基层治理", text(row(categories, 0), R.id.textView49));
		assertEquals("公文处理", text(row(categories, 0), R.id.textView119));
		assertEquals("党建工作", text(row(categories, 1), R.id.textView49));
		// Only three categories exist, so the second row's second cell is hidden.
		assertEquals(View.INVISIBLE, row(categories, 1).findViewById(R.id.fl_refer_item_2).getVisibility());
		// A tap on a row beside its cells opens nothing.
		click(categories, 0);
		// The row's own item click starts nothing; only the cell frames open a category.
		assertNull(shadowOf(frame).getNextStartedActivity());

		row(categories, 0).findViewById(R.id.fl_refer_item_1).performClick();
		ReferListActivity refer = (ReferListActivity) next(frame);
		ListView articles = list(refer, R.id.view14);
		waitUntil(() -> rows(articles) == 8);
		assertEquals("2017年第2期", text(refer, R.id.tv_title_title));
		assertEquals("政策文件", text(row(articles, 0), R.id.textView121));
		View r1 = row(articles, 1);
		assertEquals("关于加强基层治理的意见", text(r1, R.id.textView122));
		assertEquals("120", text(r1, R.id.textView125));
		// The comment count shown is the number of top-level type "35" comments on r1 that the
		// comment API holds, so adding comments to the data keeps this assert true.
		assertEquals(String.valueOf(commentApi().topLevel("35", "r1").size()), text(r1, R.id.textView123));
		assertEquals("案例分析", text(row(articles, 4), R.id.textView121));

		// Back from reading an article, the list shows its hit.
		click(articles, 1);
		Activity article = next(refer);
		waitUntil(() -> "关于加强基层治理的意见".equals(text(article, R.id.textView192)));
		article.finish();
		// Delivering the result by hand makes the list activity reload; without it the hit count
		// on the row would stay at 120.
		shadowOf(refer).receiveResult(article.getIntent(), Activity.RESULT_CANCELED, null);
		waitUntil(() -> "121".equals(text(row(articles, 1), R.id.textView125)));
		// The server counted the read: 120 before, 121 after one article view.
		assertEquals(121, server.api(ReferApi.class).article("r1").hits);
	}

	// A period from the drawer.
	@Test
	public void aPeriodPickedInTheDrawerReplacesTheList() throws Exception {
		ReferListActivity refer = openCategory("基层治理");
		// The left title button opens the period drawer, which loads its groups asynchronously.
		refer.findViewById(R.id.iv_title_left).performClick();
		ExpandableListView periods = ((PullToRefreshExpandableListView) refer.findViewById(R.id.view10)).getRefreshableView();
		ExpandableListAdapter adapter = periods.getExpandableListAdapter();
		waitUntil(() -> adapter.getGroupCount() == 2);
		assertTrue(refer.findViewById(R.id.textView13).isShown());
		assertEquals("基层治理", text(refer, R.id.textView13));
		assertEquals("2017年", text(adapter.getGroupView(0, true, null, periods), R.id.textView116));
		// The first year starts expanded, with the current period shown selected.
		assertTrue(periods.isGroupExpanded(0));
		TextView current = (TextView) adapter.getChildView(0, 0, false, null, periods).findViewById(R.id.textView117);
		assertEquals("2017年第2期", current.getText().toString());
		assertTrue(current.isSelected());
		assertEquals("2017年第1期", text(adapter.getChildView(0, 1, true, null, periods), R.id.textView117));

		// Tapping a year header expands that group and collapses the open one, so only one year is
		// open at a time.
		adapter.getGroupView(1, false, null, periods).findViewById(R.id.textView116).performClick();
		assertTrue(periods.isGroupExpanded(1));
		assertFalse(periods.isGroupExpanded(0));
		// performItemClick needs the flat list position, so the packed (group 1, child 0) position
		// is converted first.
		long child = ExpandableListView.getPackedPositionForChild(1, 0);
		periods.performItemClick(adapter.getChildView(1, 0, true, null, periods), periods.getFlatListPosition(child), 0);
		// Picking a period closes the drawer, hiding its category title.
		assertFalse(refer.findViewById(R.id.textView13).isShown());
		ListView articles = list(refer, R.id.view14);
		waitUntil(() -> rows(articles) == 4);
		assertEquals("2016年第1期", text(refer, R.id.tv_title_title));
		assertEquals("政务公开试点方案", text(row(articles, 1), R.id.textView122));
		assertEquals("社区服务体系建设规划", text(row(articles, 3), R.id.textView122));
	}

	// Search within a category, with the search history.
	@Test
	public void aSearchInACategoryPagesItsResultsAndKeepsTheHistory() throws Exception {
		ReferListActivity refer = openCategory("基层治理");
		refer.findViewById(R.id.iv_title_right_1).performClick();
		ReferSearchListActivity search = (ReferSearchListActivity) next(refer);
		ListView results = list(search, R.id.view_result_list);
		search(search, "基层");
		// A page of results is twelve rows; the pull-up below adds the remaining two for fourteen.
		waitUntil(() -> rows(results) == 12);
		assertTrue(results.isShown());
		assertFalse(search.findViewById(R.id.view_search_list).isShown());
		assertEquals("村务公开的典型做法", text(row(results, 0), R.id.textView122));
		pullUp((PullToRefreshListView) search.findViewById(R.id.view_result_list));
		waitUntil(() -> rows(results) == 14);
		assertEquals("政务公开试点方案", text(row(results, 13), R.id.textView122));
		// No result may come from the other category in row 0, so the search stays within the
		// opened category.
		for (int i = 0; i < 14; i++) {
			assertFalse(text(row(results, i), R.id.textView122).contains("公文"));
		}

		search(search, "没有这样的文章");
		// With no match the list empties and the empty-result text view is shown instead.
		waitUntil(() -> search.findViewById(R.id.textView197).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(results));

		// The history, newest first, picks a search again.
		search.findViewById(R.id.ed_include_search_input).requestFocus();
		ListView history = (ListView) search.findViewById(R.id.view_search_list);
		assertTrue(history.isShown());
		assertEquals(3, history.getAdapter().getCount());
		// History is newest first, so index 1 is the earlier search, as the input text checked
		// below confirms.
		click(history, 1);
		waitUntil(() -> rows(results) == 12);
		assertEquals("基层", text(search, R.id.ed_include_search_input));
		click(results, 0);
		Activity article = next(search);
		assertTrue(article instanceof ReferArticleActivity);
	}

	// Read a refer article, its comments, comment and reply.
	@Test
	public void aReferArticleShowsItsBodyAndPagedCommentsAndTakesCommentsAndReplies() throws Exception {
		ReferListActivity refer = openCategory("基层治理");
		click(list(refer, R.id.view14), 1);
		ReferArticleActivity article = (ReferArticleActivity) next(refer);
		CommentLayout comments = (CommentLayout) article.findViewById(R.id.view26);
		waitUntil(() -> comments.getChildCount() == 8);
		assertEquals("民政部", text(article, R.id.textView190));
		assertEquals("2017-09-02", text(article, R.id.textView191));
		// The article body goes to the WebView through loadDataWithBaseURL, read back from the
		// shadow.
		String html = shadowOf((WebView) article.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src=\"" + IMAGE + "\"/>"));
		View top = comments.getChildAt(0);
		assertEquals("基层治理的重心在社区，这一点说得透彻。", text(top, R.id.textView75));
		assertEquals("李娜", text(top, R.id.textView74));
		// The reply count of the top comment.
		assertEquals("1", text(top, R.id.textView77));
		ViewGroup reply = (ViewGroup) ((ViewGroup) top.findViewById(R.id.ll_comment_sub)).getChildAt(0);
		assertEquals("同意，社区是第一线。", text(reply, R.id.textView79));
		assertEquals("还要给社区减负。", text(reply, R.id.textView82));
		// The comments hold eight per page; pulling up loads the rest until every top-level
		// comment on r1 is shown.
		pullUp((PullToRefreshBase<?>) article.findViewById(R.id.view25));
		waitUntil(() -> comments.getChildCount() == commentApi().topLevel("35", "r1").size());

		article.findViewById(R.id.button10).performClick();
		// A top-level comment on a refer article is type "35" with the article id as parent, rated
		// four stars here, which the server stores as score "4".
		comment(article, "35", "r1", "文件精神要结合本地实际落实好。", 4);
		// The new comment goes first and the list shows a first page of eight again.
		waitUntil(() -> comments.getChildCount() == 8 && "文件精神要结合本地实际落实好。".equals(text(comments.getChildAt(0), R.id.textView75)));
		CommentApi.Comment mine = commentApi().topLevel("35", "r1").get(0);
		assertEquals("zhangwei", mine.userName);
		assertEquals("4", mine.score);

		comments.getChildAt(0).performClick();
		// A reply to a comment is type "36" with the comment's id as parent; its arrival shows as
		// reply count "1" on the comment.
		comment(article, "36", mine.fmId, "欢迎大家一起讨论", 0);
		waitUntil(() -> shows(comments.getChildAt(0), R.id.textView77, "1"));
		CommentApi.Comment replied = commentApi().repliesTo(mine).get(0);
		ViewGroup myReply = (ViewGroup) ((ViewGroup) comments.getChildAt(0).findViewById(R.id.ll_comment_sub)).getChildAt(0);
		assertEquals("欢迎大家一起讨论", text(myReply, R.id.textView79));

		myReply.performClick();
		// A reply to a reply is type "47" with the reply's id as parent.
		comment(article, "47", replied.fmId, "好的", 0);
		waitUntil(() -> shows(comments.getChildAt(0), R.id.textView82, "好的"));
		assertEquals("47", commentApi().repliesTo(replied).get(0).type);
	}

	// Exchange articles by category, study comments by type.
	@Test
	public void theExchangeTabPagesArticlesByCategoryAndStudyCommentsByType() throws Exception {
		MainFrameActivity frame = start();
		View exchange = exchangeTab(frame);
		ListView articles = list(exchange, R.id.view19);
		// Articles of all categories come twelve to a page; one pull-up brings the count to
		// eighteen.
		waitUntil(() -> rows(articles) == 12);
		assertEquals("学院举办公文写作培训班", text(row(articles, 0), R.id.textView163));
		assertEquals("李娜", text(row(articles, 0), R.id.textView164));
		assertEquals("2017-10-30 16:00:00", text(row(articles, 0), R.id.textView170));
		pullUp((PullToRefreshListView) exchange.findViewById(R.id.view19));
		waitUntil(() -> rows(articles) == 18);
		assertEquals("基层调研中的几点体会", text(row(articles, 17), R.id.textView163));

		// This category filter replaces the list with its five articles and marks its tab
		// selected.
		exchange.findViewById(R.id.textView180).performClick();
		waitUntil(() -> rows(articles) == 5);
		assertTrue(exchange.findViewById(R.id.textView180).isSelected());
		assertEquals("基层工作三年的心得", text(row(articles, 0), R.id.textView163));

		// The second indicator switches to the study-comment page, a separate list.
		exchange.findViewById(R.id.ll_my_exchange_indicator_2).performClick();
		ListView comments = list(exchange, R.id.view20);
		waitUntil(() -> rows(comments) == 12);
		exchange.findViewById(R.id.textView168).performClick();
		// The wait checks both the count and the first row's title, since the old unfiltered rows
		// also number twelve.
		waitUntil(() -> rows(comments) == 12 && text(row(comments, 0), R.id.textView172).contains("新时代基层党建工作要点"));
		View first = row(comments, 0);
		assertEquals("[询证大课] 新时代基层党建工作要点", text(first, R.id.textView172));
		assertEquals("赵敏", text(first, R.id.textView206));
		assertEquals("2017-10-25", text(first, R.id.textView173));
		assertEquals("提升组织力是当前党建的重点。", text(first, R.id.textView174));
		pullUp((PullToRefreshListView) exchange.findViewById(R.id.view20));
		// After the pull-up the list holds every type "35" comment the comment API has, each
		// titled with the refer-study prefix.
		int referComments = (int) commentApi().comments.stream().filter(c -> c.type.equals("35")).count();
		waitUntil(() -> rows(comments) == referComments);
		for (int i = 0; i < referComments; i++) {
			assertTrue(text(row(comments, i), R.id.textView172).startsWith("[询证大课]"));
		}

		first.findViewById(R.id.textView172).performClick();
		// The title opens the commented refer article, identified by its id in the intent.
		Intent opened = shadowOf(frame).getNextStartedActivity();
		assertEquals(ReferArticleActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("r18", opened.getStringExtra("intent_article_id"));
	}

	// Search exchange articles or study comments, with the history; a result opens its source.
	@Test
	public void theExchangeSearchFindsArticlesOfTheCategoryOrStudyComments() throws Exception {
		MainFrameActivity frame = start();
		View exchange = exchangeTab(frame);
		// This is the category at index 2 of the tab array in exchangeArticle; its id reaches the
		// search screen as class_id "2".
		exchange.findViewById(R.id.textView177).performClick();
		waitUntil(() -> rows(list(exchange, R.id.view19)) == 3);
		exchange.findViewById(R.id.iv_title_right_1).performClick();
		ExchangeSearchListActivity search = (ExchangeSearchListActivity) next(frame);
		assertEquals("2", search.getIntent().getStringExtra("class_id"));
		ListView results = list(search, R.id.view_result_list);
		search(search, "调研");
		waitUntil(() -> rows(results) == 2);
		assertTrue(results.isShown());
		assertEquals("关于青年干部学习情况的调研", text(row(results, 0), R.id.textView163));
		assertEquals("关于社区治理的调研报告", text(row(results, 1), R.id.textView163));
		click(results, 1);
		Activity detail = next(search);
		assertEquals("e4", detail.getIntent().getStringExtra("intent_article_id"));
		detail.finish();
		// Handing the cancelled result back returns control to the search screen before its
		// history is read.
		shadowOf(search).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		search.findViewById(R.id.ed_include_search_input).requestFocus();
		// The search just made heads the history.
		assertEquals("调研", ((ListView) search.findViewById(R.id.view_search_list)).getAdapter().getItem(0));

		search.findViewById(R.id.tv_include_search_cancel).performClick();
		assertTrue(search.isFinishing());
		// The frame must get the search screen's result before the exchange tab is used again.
		shadowOf(frame).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
		exchange.findViewById(R.id.ll_my_exchange_indicator_2).performClick();
		waitUntil(() -> rows(list(exchange, R.id.view20)) == 12);
		// Opened from the comment page, the same search screen searches study comments instead of
		// articles.
		exchange.findViewById(R.id.iv_title_right_1).performClick();
		ExchangeSearchListActivity comments = (ExchangeSearchListActivity) next(frame);
		ListView found = list(comments, R.id.view_result_list);
		search(comments, "听真话");
		waitUntil(() -> rows(found) == 1);
		assertEquals("基层调研中的几点体会", text(row(found, 0), R.id.textView172));
		assertEquals("王强", text(row(found, 0), R.id.textView206));
		assertEquals("2017-10-16 08:40:00", text(row(found, 0), R.id.textView173));
		// A comment found opens its source: this one is on an exchange article.
		click(found, 0);
		ExchangeArticleDetailActivity source = (ExchangeArticleDetailActivity) next(comments);
		assertEquals("e1", source.getIntent().getStringExtra("intent_article_id"));
	}

	// Read an exchange article, comment, reply and give a flower.
	@Test
	public void anExchangeArticleTakesCommentsRepliesAndOneFlower() throws Exception {
		MainFrameActivity frame = start();
		ExchangeArticleDetailActivity article = exchangeArticle(frame, exchangeTab(frame), "e1");
		CommentLayout comments = (CommentLayout) article.findViewById(R.id.view26);
		// Exchange article comments are type "15" with the article id as parent.
		List<CommentApi.Comment> onE1 = commentApi().topLevel("15", "e1");
		waitUntil(() -> comments.getChildCount() == onE1.size());
		assertEquals("基层调研中的几点体会", text(article, R.id.textView182));
		assertEquals("陈静", text(article, R.id.textView183));
		assertEquals("心得体会", text(article, R.id.textView185));
		assertEquals("学分：2", text(article, R.id.textView186));
		assertEquals("4.5", text(article, R.id.textView188));
		assertEquals("3", text(article, R.id.textView200));
		String html = shadowOf((WebView) article.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src=\"" + IMAGE + "\"/>"));
		// Comment 4001 is located by its place in the API's list, the same order the screen shows.
		View replied = comments.getChildAt(onE1.indexOf(commentApi().comment("4001")));
		assertEquals("调研提纲的做法值得推广。", text(replied, R.id.textView75));
		assertEquals("提纲模板能否分享？", text(replied, R.id.textView82));

		article.findViewById(R.id.ll_exchange_article_good).performClick();
		// The first flower raises the count from 3 to 4 and records the user on the article.
		waitUntil(() -> "献花成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", text(article, R.id.textView200));
		assertTrue(server.api(ExchangeApi.class).findArticle("e1").flowers.contains("zhangwei"));
		// A second tap is refused with a toast and the server keeps four flowers.
		article.findViewById(R.id.ll_exchange_article_good).performClick();
		assertEquals("您已经献过花了", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.api(ExchangeApi.class).findArticle("e1").flowers.size());

		article.findViewById(R.id.button10).performClick();
		// The three-star comment moves the rating from 4.5 to 4.0 and leaves the flower count at
		// 4.
		comment(article, "15", "e1", "调研报告写得扎实，很受启发。", 3);
		waitUntil(() -> "4.0".equals(text(article, R.id.textView188)) && comments.getChildCount() == onE1.size() + 1);
		assertEquals("调研报告写得扎实，很受启发。", text(comments.getChildAt(0), R.id.textView75));
		assertEquals("4", text(article, R.id.textView200));

		comments.getChildAt(0).performClick();
		CommentApi.Comment mine = commentApi().topLevel("15", "e1").get(0);
		// A reply to an exchange comment is type "16".
		comment(article, "16", mine.fmId, "补充：问卷也很重要", 0);
		waitUntil(() -> shows(comments.getChildAt(0), R.id.textView77, "1"));
		CommentApi.Comment reply = commentApi().repliesTo(mine).get(0);
		assertEquals("补充：问卷也很重要", reply.content);

		((ViewGroup) comments.getChildAt(0).findViewById(R.id.ll_comment_sub)).getChildAt(0).performClick();
		// A reply to a reply on an exchange article is type "50".
		comment(article, "50", reply.fmId, "问卷附在文末", 0);
		waitUntil(() -> shows(comments.getChildAt(0), R.id.textView82, "问卷附在文末"));
	}

	// A page switch shows the "all" tab over an unfiltered list.
	@Test
	public void switchingPagesResetsTheFilterToAll() throws Exception {
		// Filters the article page, leaves it, and comes back to see the filter reset.
		MainFrameActivity frame = start();
		View exchange = exchangeTab(frame);
		ListView articles = list(exchange, R.id.view19);
		exchange.findViewById(R.id.textView180).performClick();
		waitUntil(() -> rows(articles) == 5);
		exchange.findViewById(R.id.ll_my_exchange_indicator_2).performClick();
		waitUntil(() -> rows(list(exchange, R.id.view20)) == 12);
		exchange.findViewById(R.id.ll_my_exchange_indicator_1).performClick();
		waitUntil(() -> rows(articles) == 12);
		// textView175 is the first category tab, index 0 in exchangeArticle's array.
		assertTrue(exchange.findViewById(R.id.textView175).isSelected());
		assertFalse(exchange.findViewById(R.id.textView180).isSelected());
		assertEquals("学院举办公文写作培训班", text(row(articles, 0), R.id.textView163));
	}

	// A flower tapped before the detail arrives; the stand-in refuses a second one.
	@Test
	public void aFlowerTappedBeforeTheDetailArrivesIsRefusedWhenAlreadyGiven() throws Exception {
		// Eight more comments on e2: a second page of comments.
		for (int i = 0; i < 8; i++) {
			// Ids 9000 to 9007, one per loop pass.
			CommentApi.Comment c = new CommentApi.Comment();
			c.fmId = String.valueOf(9000 + i);
			c.type = "15";
			c.parentId = "e2";
			c.userName = "lina";
			c.content = "第" + i + "条评论";
			c.score = "0";
			// i + 1 runs 1 to 8, one digit, so the day stays two characters; a loop past nine
			// would break the time format.
			c.time = "2017-11-0" + (i + 1) + " 09:00:00";
			commentApi().comments.add(c);
		}
		// The app starts only after the extra comments are in the API's list, so the first load
		// already sees them.
		MainFrameActivity frame = start();
		ExchangeArticleDetailActivity article = exchangeArticle(frame, exchangeTab(frame), "e2");
		// The tap comes right after the screen opens, before its detail has arrived, and is still
		// answered.
		article.findViewById(R.id.ll_exchange_article_good).performClick();
		waitUntil(() -> "您已经献过花了".equals(ShadowToast.getTextOfLatestToast()) && "浅谈公文写作的规范".equals(text(article, R.id.textView182)));
		// e2 already has one flower from this user, so the count stays at one.
		assertEquals("1", text(article, R.id.textView200));
		assertEquals(1, server.api(ExchangeApi.class).findArticle("e2").flowers.size());
		// The next page of comments comes below the first.
		CommentLayout comments = (CommentLayout) article.findViewById(R.id.view26);
		// The first page holds eight comments; the pull-up brings in the rest, nine in all.
		waitUntil(() -> comments.getChildCount() == 8);
		pullUp((PullToRefreshBase<?>) article.findViewById(R.id.view25));
		waitUntil(() -> comments.getChildCount() == 9);
	}

	// Study comment rows open their source by its type; the course tab holds weike comments.
	@Test
	public void studyCommentsOpenBooksAndWeikesAndTheCourseTabHoldsWeikeComments() throws Exception {
		// Each study-comment row opens its source by the comment's type, whichever text view is
		// tapped.
		MainFrameActivity frame = start();
		View exchange = exchangeTab(frame);
		exchange.findViewById(R.id.ll_my_exchange_indicator_2).performClick();
		ListView comments = list(exchange, R.id.view20);
		exchange.findViewById(R.id.textView166).performClick();
		waitUntil(() -> rows(comments) > 0 && text(row(comments, 0), R.id.textView172).startsWith("[微课]"));
		for (int i = 0; i < rows(comments); i++) {
			assertTrue(text(row(comments, i), R.id.textView172).startsWith("[微课]"));
		}
		// A weike comment row's date text opens the weike, passing an id that starts with "w".
		row(comments, 0).findViewById(R.id.textView173).performClick();
		Intent weike = shadowOf(frame).getNextStartedActivity();
		assertEquals(WeikeInfoActivity.class.getName(), weike.getComponent().getClassName());
		assertTrue(weike.getStringExtra("weike_id").startsWith("w"));

		exchange.findViewById(R.id.textView167).performClick();
		waitUntil(() -> rows(comments) > 0 && text(row(comments, 0), R.id.textView172).startsWith("[教材]"));
		// The textbook title follows the prefix, so the row is more than the prefix alone.
		assertTrue(text(row(comments, 0), R.id.textView172).length() > "[教材] ".length());
		row(comments, 0).findViewById(R.id.textView172).performClick();
		Intent book = shadowOf(frame).getNextStartedActivity();
		assertEquals(BookIntroduceActivity.class.getName(), book.getComponent().getClassName());
		assertTrue(book.getStringExtra("book_id").startsWith("b"));
	}

	/**
	 * The comment API of the running server, holding every comment the screens read and write.
	 */
	private CommentApi commentApi() {
		return server.api(CommentApi.class);
	}

	/**
	 * Logs in as the fixture user; the comment and flower asserts expect this user name.
	 */
	private static MainFrameActivity start() throws Exception {
		return (MainFrameActivity) startWithStoredLogin("zhangwei", "123456");
	}

	/**
	 * Indicator 4 shows pager page 3; the wait covers the fragment, its view and the first
	 * category rows all arriving.
	 */
	private static ListView referCategories(MainFrameActivity frame) throws Exception {
		frame.findViewById(R.id.ll_indicator_4).performClick();
		waitUntil(() -> page(frame, 3) != null && page(frame, 3).getView() != null && rows(list(page(frame, 3).getView(), R.id.view)) > 0);
		return list(page(frame, 3).getView(), R.id.view);
	}

	/** From the start to the category's article list. */
	private ReferListActivity openCategory(String name) throws Exception {
		// Goes through the tab to the category, clicking the cell whose name text matches in
		// either column.
		MainFrameActivity frame = start();
		ListView categories = referCategories(frame);
		for (int i = 0; i < rows(categories); i++) {
			View row = row(categories, i);
			if (name.equals(text(row, R.id.textView49))) {
				row.findViewById(R.id.fl_refer_item_1).performClick();
			} else if (name.equals(text(row, R.id.textView119))) {
				row.findViewById(R.id.fl_refer_item_2).performClick();
			}
		}
		// If no cell matched, nothing starts and next times out.
		ReferListActivity refer = (ReferListActivity) next(frame);
		waitUntil(() -> rows(list(refer, R.id.view14)) > 0);
		return refer;
	}

	/**
	 * Indicator 5 shows pager page 4; the wait requires the article list to hold rows.
	 */
	private static View exchangeTab(MainFrameActivity frame) throws Exception {
		frame.findViewById(R.id.ll_indicator_5).performClick();
		waitUntil(() -> page(frame, 4) != null && page(frame, 4).getView() != null && page(frame, 4).getView().findViewById(R.id.view19) != null
				&& rows(list(page(frame, 4).getView(), R.id.view19)) > 0);
		return page(frame, 4).getView();
	}

	/** Through the exchange tab's article list of the article's category to the article (not yet loaded). */
	private ExchangeArticleDetailActivity exchangeArticle(MainFrameActivity frame, View exchange, String id) throws Exception {
		// The category string of the article indexes the tab array below, e.g. category "5" picks
		// textView180.
		ExchangeApi.Article wanted = server.api(ExchangeApi.class).findArticle(id);
		exchange.findViewById(new int[] { R.id.textView175, R.id.textView176, R.id.textView177, R.id.textView178,
				R.id.textView179, R.id.textView180, R.id.textView181 }[Integer.parseInt(wanted.category)]).performClick();
		ListView articles = list(exchange, R.id.view19);
		// The click happens inside the wait, on the first row whose title matches, once the
		// filtered list has loaded it.
		waitUntil(() -> {
			for (int i = 0; i < rows(articles); i++) {
				if (wanted.title.equals(text(row(articles, i), R.id.textView163))) {
					click(articles, i);
					return true;
				}
			}
			return false;
		});
		return (ExchangeArticleDetailActivity) next(frame);
	}

	/**
	 * Answers the comment screen the activity started: the intent's type and parent, then the text and
	 * stars (0 = none) submitted, then the result handed back.
	 */
	private static void comment(Activity from, String type, String parentId, String content, int stars) throws Exception {
		// Reads the intent the activity started for a result and checks its type and parent extras
		// before building the screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type, intent.getStringExtra(CommentSubmitActivity.INTENT_TYPE));
		assertEquals(parentId, intent.getStringExtra(CommentSubmitActivity.INTENT_PARENTID));
		CommentSubmitActivity submit = Robolectric.buildActivity(CommentSubmitActivity.class, intent).setup().get();
		((EditText) submit.findViewById(R.id.editText3)).setText(content);
		// Star n taps the n-th star view, e.g. 4 taps index 3; 0 leaves the rating unset.
		if (stars > 0) {
			submit.findViewById(new int[] { R.id.imageView58, R.id.imageView60, R.id.imageView61, R.id.imageView62,
					R.id.imageView63 }[stars - 1]).performClick();
		}
		// The submit button must be enabled once text is entered, or the click below would do
		// nothing.
		assertTrue(submit.findViewById(R.id.button5).isEnabled());
		submit.findViewById(R.id.button5).performClick();
		// The submit screen finishes after the server has taken the comment.
		waitUntil(() -> submit.isFinishing());
		// Returning RESULT_OK makes the calling screen reload its comments.
		shadowOf(from).receiveResult(intent, Activity.RESULT_OK, null);
	}

	private static void search(Activity screen, String text) {
		EditText input = (EditText) screen.findViewById(R.id.ed_include_search_input);
		input.setText(text);
		// Fires the keyboard's search action, as the input expects, instead of clicking a button.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Scrolls to the end and drags up, farther than the footer, and lets go. */
	private static void pullUp(PullToRefreshBase<?> view) throws Exception {
		// A ListView is moved to its end by selection; any other inner view is scrolled by its
		// first child's height.
		View inner = view.getRefreshableView();
		if (inner instanceof ListView) {
			((ListView) inner).setSelection(((ListView) inner).getCount() - 2);
		} else {
			inner.scrollTo(0, ((ViewGroup) inner).getChildAt(0).getHeight());
		}
		// Lets the scroll settle before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * 3 / 4f;
		// All events share one timestamp; only the positions change.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves are measured from the down point, ending 600 px above it, where the finger is
		// released.
		for (float dy : new float[] { 20, 30, 600 }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/**
	 * Finds the pager's fragment by the tag FragmentPagerAdapter gives it, pager id plus the
	 * zero-based page index.
	 */
	private static Fragment page(MainFrameActivity frame, int page) {
		return frame.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	/**
	 * Each list id belongs to a pull-to-refresh wrapper; the inner ListView is what holds the
	 * rows.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/**
	 * Unwraps the header/footer adapter so counts and positions cover only data rows.
	 */
	private static Adapter items(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Data rows only, not the pull-to-refresh header and footer.
	 */
	private static int rows(ListView list) {
		return items(list).getCount();
	}

	/** The row as the list's adapter makes it. */
	private static View row(ListView list, int i) {
		// A fresh view with no convert view, so it reflects the adapter's data now, not a stale
		// on-screen row.
		return items(list).getView(i, null, list);
	}

	private static void click(ListView list, int i) {
		// The list position includes header views, while the row index passed as id does not, e.g.
		// row 1 under one header is position 2.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether the view holds a text view of that id showing the text. */
	private static boolean shows(View view, int id, String text) {
		// Returns false when the row or the text view is absent, so waits can call it before
		// comments exist.
		View shown = view == null ? null : view.findViewById(id);
		return shown != null && text.equals(((TextView) shown).getText().toString());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
