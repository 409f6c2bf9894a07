// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Refer ("询证大课") categories, their periods and articles; state in refer.json. A category's current
 * period is its newest one; an article read counts a hit; comment counts come from {@link CommentApi}
 * (type 35).
 */
public class ReferApi {

	public static class Category {
		public String id;
		public String name;
		public String cover;
	}

	public static class Period {
		public String id;
		public String categoryId;
		public String year;
		public String name;
		/** "yyyy-MM-dd", orders the periods. */
		public String time;
	}

	public static class Article {
		public String id;
		public String periodId;
		public String topic;
		public String title;
		public String from;
		public String publishTime;
		public int hits;
		/** HTML; an image src starting with "/" is a path of this server. */
		public String content;
	}

	private static class Seed {
		List<Category> categories;
		List<Period> periods;
		List<Article> articles;
	}

	private final StandInServer server;
	public final List<Category> categories;
	public final List<Period> periods;
	public final List<Article> articles;

	public ReferApi(StandInServer server) {
		this.server = server;
		Seed seed = server.store().load("refer.json", Seed.class);
		categories = seed.categories;
		periods = seed.periods;
		articles = seed.articles;
		server.register("/rs/mobile/refermng/categoryList", this::categoryList);
		server.register("/rs/mobile/refermng/getArticleList", this::articleList);
		server.register("/rs/mobile/refermng/getPeroidInfo", this::periodInfo);
		server.register("/rs/mobile/refermng/searchArticleList", this::searchArticleList);
		server.register("/rs/mobile/refermng/articleDetailInfo", this::articleDetail);
	}

	private void categoryList(Call call) {
		call.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Category c : categories) {
			JsonObject item = new JsonObject();
			item.addProperty("id", c.id);
			item.addProperty("name", c.name);
			item.addProperty("cover", call.url(c.cover));
			list.add(item);
		}
		call.put("MInfoCategoryList", list);
	}

	/** categoryId is a category (its current period is meant) or a period. */
	private void articleList(Call call) {
		call.user();
		String id = call.str("categoryId");
		Period period = period(id);
		if (period == null) {
			if (category(id) == null) {
				throw new Call.Failure(-1, "分类不存在");
			}
			List<Period> ofCategory = periodsOf(id);
			period = ofCategory.isEmpty() ? null : ofCategory.get(0);
		}
		Map<String, JsonArray> topics = new LinkedHashMap<String, JsonArray>();
		if (period != null) {
			for (Article a : articles) {
				if (a.periodId.equals(period.id)) {
					if (!topics.containsKey(a.topic)) {
						topics.put(a.topic, new JsonArray());
					}
					JsonObject item = new JsonObject();
					item.addProperty("articleId", a.id);
					item.addProperty("title", a.title);
					item.addProperty("hits", String.valueOf(a.hits));
					item.addProperty("commentNum", commentNum(a));
					topics.get(a.topic).add(item);
				}
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonArray> topic : topics.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("topicName", topic.getKey());
			item.add("articleResInfoList", topic.getValue());
			list.add(item);
		}
		call.put("topicResInfoList", list);
		call.put("periodName", period == null ? "" : period.name);
	}

	/** The category's periods by year, newest first. */
	private void periodInfo(Call call) {
		call.user();
		String categoryId = call.str("categoryId");
		if (category(categoryId) == null) {
			throw new Call.Failure(-1, "分类不存在");
		}
		Map<String, JsonArray> years = new LinkedHashMap<String, JsonArray>();
		for (Period p : periodsOf(categoryId)) {
			if (!years.containsKey(p.year)) {
				years.put(p.year, new JsonArray());
			}
			JsonObject item = new JsonObject();
			item.addProperty("peroidId", p.id);
			item.addProperty("periodName", p.name);
			years.get(p.year).add(item);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonArray> year : years.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("year", year.getKey());
			item.add("MPeriodInfoList", year.getValue());
			list.add(item);
		}
		call.put("MYearPeriodInfoList", list);
	}

	/**
	 * Articles whose title or text contains searchContent, within the category or period of categoryId
	 * ("" = all), newest first, paged.
	 */
	private void searchArticleList(Call call) {
		call.user();
		String scope = call.str("categoryId") == null ? "" : call.str("categoryId");
		String text = call.str("searchContent") == null ? "" : call.str("searchContent").trim();
		List<Article> found = new ArrayList<Article>();
		for (Article a : articles) {
			Period p = period(a.periodId);
			boolean inScope = scope.isEmpty() || scope.equals(p.id) || scope.equals(p.categoryId);
			if (inScope && (a.title.contains(text) || a.content.replaceAll("<[^>]*>", "").contains(text))) {
				found.add(a);
			}
		}
		found.sort((a, b) -> b.publishTime.compareTo(a.publishTime));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Article a : call.page(found)) {
			list.add(articleInfo(call, a, false));
		}
		call.put("MArticleInfoList", list);
	}

	/** Counts a hit. */
	private void articleDetail(Call call) {
		call.user();
		Article a = article(call.str("articleId"));
		if (a == null) {
			throw new Call.Failure(-1, "文章不存在");
		}
		a.hits++;
		call.put("MArticleInfo", articleInfo(call, a, true));
	}

	private JsonObject articleInfo(Call call, Article a, boolean withContent) {
		JsonObject item = new JsonObject();
		item.addProperty("id", a.id);
		item.addProperty("title", a.title);
		item.addProperty("from", a.from);
		item.addProperty("publishTime", a.publishTime);
		item.addProperty("hits", String.valueOf(a.hits));
		item.addProperty("commentNum", commentNum(a));
		if (withContent) {
			item.addProperty("content", call.urls(a.content));
		}
		return item;
	}

	private String commentNum(Article a) {
		return String.valueOf(server.api(CommentApi.class).topLevel("35", a.id).size());
	}

	/** The category's periods, newest first. */
	private List<Period> periodsOf(String categoryId) {
		List<Period> list = new ArrayList<Period>();
		for (Period p : periods) {
			if (p.categoryId.equals(categoryId)) {
				list.add(p);
			}
		}
		list.sort((a, b) -> b.time.compareTo(a.time));
		return list;
	}

	private Category category(String id) {
		for (Category c : categories) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private Period period(String id) {
		for (Period p : periods) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public Article article(String id) {
		for (Article a : articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}
}
