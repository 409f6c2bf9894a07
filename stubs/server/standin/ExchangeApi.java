// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Exchange articles with their flowers (state in exchange.json), and everyone's study comments: the
 * top-level comments of {@link CommentApi} on books, weikes, refer and exchange articles. An article's
 * grade is the average score of its rated comments (type 15).
 */
public class ExchangeApi {

	public static class Article {
		public String id;
		/** "1".."6". */
		public String category;
		public String userName;
		public String title;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String time;
		public String credit;
		/** The users who gave a flower. */
		public List<String> flowers;
		/** HTML; an image src starting with "/" is a path of this server. */
		public String content;
	}

	private static class Seed {
		Map<String, String> categories;
		List<Article> articles;
	}

	/** The top-level comment types study comments are: book, weike, refer and exchange article. */
	private static final List<String> STUDY_TYPES = Arrays.asList("2", "38", "35", "15");

	private static final int SUMMARY_LENGTH = 40;

	private final StandInServer server;
	private final Store store;
	public final Map<String, String> categories;
	public final List<Article> articles;

	public ExchangeApi(StandInServer server) {
		this.server = server;
		store = server.store();
		Seed seed = store.load("exchange.json", Seed.class);
		categories = seed.categories;
		articles = seed.articles;
		server.register("/rs/mobile/exchangemng/getArticleInfo", this::articleInfo);
		server.register("/rs/mobile/exchangemng/getArticleDetail", this::articleDetail);
		server.register("/rs/mobile/exchangemng/flowerInfo", this::flower);
		server.register("/rs/mobile/exchangemng/getStudyComments", this::studyComments);
	}

	/** Articles of the category ("0" or none = all) whose title or text contains content, newest first, paged. */
	private void articleInfo(Call call) {
		call.user();
		String category = call.str("category");
		String text = call.str("content") == null ? "" : call.str("content").trim();
		List<Article> found = new ArrayList<Article>();
		for (Article a : articles) {
			boolean inCategory = category == null || category.isEmpty() || category.equals("0") || category.equals(a.category);
			if (inCategory && (a.title.contains(text) || text(a).contains(text))) {
				found.add(a);
			}
		}
		found.sort((a, b) -> b.time.compareTo(a.time));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Article a : call.page(found)) {
			String summary = text(a);
			JsonObject item = new JsonObject();
			item.addProperty("id", a.id);
			item.addProperty("title", a.title);
			item.addProperty("author", store.user(a.userName).nameCn);
			item.addProperty("time", a.time);
			item.addProperty("summary", summary.length() > SUMMARY_LENGTH ? summary.substring(0, SUMMARY_LENGTH) + "…" : summary);
			list.add(item);
		}
		call.put("exchangArticleInfoList", list);
	}

	private void articleDetail(Call call) {
		Store.User user = call.user();
		Article a = article(call.str("articleId"));
		double grade = server.api(CommentApi.class).averageScore("15", a.id);
		JsonObject info = new JsonObject();
		info.addProperty("title", a.title);
		info.addProperty("author", store.user(a.userName).nameCn);
		info.addProperty("time", a.time);
		info.addProperty("categoryName", categories.get(a.category));
		info.addProperty("credit", a.credit);
		info.addProperty("flowerNum", String.valueOf(a.flowers.size()));
		info.addProperty("grade", String.valueOf(Math.round(grade * 10) / 10.0));
		info.addProperty("isFlowered", a.flowers.contains(user.userName) ? "1" : "0");
		info.addProperty("content", call.urls(a.content));
		call.put("exchangArticleDetailInfo", info);
	}

	/** One flower per user and article. */
	private void flower(Call call) {
		Store.User user = call.user();
		Article a = article(call.str("articleId"));
		if (a.flowers.contains(user.userName)) {
			throw new Call.Failure(-1, "您已经献过花了");
		}
		a.flowers.add(user.userName);
	}

	/**
	 * Everyone's top-level comments of the type ("" all; "3" course = weike comments) whose text, author
	 * or source title contains key, newest first, paged.
	 */
	private void studyComments(Call call) {
		call.user();
		String type = call.str("type") == null ? "" : call.str("type");
		String key = call.str("key") == null ? "" : call.str("key").trim();
		List<String> types = type.isEmpty() ? STUDY_TYPES : Arrays.asList(type.equals("3") ? "38" : type);
		List<CommentApi.Comment> found = new ArrayList<CommentApi.Comment>();
		for (CommentApi.Comment c : server.api(CommentApi.class).comments) {
			if (types.contains(c.type) && (c.content.contains(key) || store.user(c.userName).nameCn.contains(key)
					|| sourceTitle(c).contains(key))) {
				found.add(c);
			}
		}
		found.sort((a, b) -> a.time.equals(b.time) ? Integer.parseInt(b.fmId) - Integer.parseInt(a.fmId) : b.time.compareTo(a.time));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (CommentApi.Comment c : call.page(found)) {
			Store.User author = store.user(c.userName);
			JsonObject item = new JsonObject();
			item.addProperty("url", call.url(author.headPic));
			item.addProperty("author", author.nameCn);
			item.addProperty("title", sourceTitle(c));
			item.addProperty("time", c.time);
			item.addProperty("content", c.content);
			item.addProperty("type", c.type);
			item.addProperty("sourceId", c.parentId);
			list.add(item);
		}
		call.put("commentList", list);
	}

	/** The title of the commented item, "" when unknown. */
	private String sourceTitle(CommentApi.Comment c) {
		String title = server.title(c.parentId);
		return title == null ? "" : title;
	}

	/** The article's text without its HTML. */
	public static String text(Article a) {
		return a.content.replaceAll("<[^>]*>", "");
	}

	private Article article(String id) {
		Article a = findArticle(id);
		if (a == null) {
			throw new Call.Failure(-1, "文章不存在");
		}
		return a;
	}

	public Article findArticle(String id) {
		for (Article a : articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}
}
