// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Comments on books, weikes, refer and exchange articles, shared by every area: a top-level comment
 * hangs on its source (parentId = the source's id), a reply on a comment, a reply to a reply on a
 * reply (parentId = that comment's fmId). State from every seed file comments*.json.
 */
public class CommentApi {

	public static class Comment {
		public String fmId;
		public String type;
		public String parentId;
		public String userName;
		public String content;
		/** "0" when not rated. */
		public String score;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String time;
	}

	/** The top-level type of each family, then its reply and reply-to-reply types. */
	private static final String[][] FAMILIES = {
			{ "2", "17", "29" }, // book
			{ "38", "39", "40" }, // weike
			{ "35", "36", "47" }, // refer article
			{ "15", "16", "50" }, // exchange article
	};

	/** QueryCommentStatus's type → the top-level types it stands for. */
	private static final Map<String, List<String>> QUERY_TYPES = new HashMap<String, List<String>>();
	static {
		QUERY_TYPES.put("2", Arrays.asList("2"));
		QUERY_TYPES.put("4", Arrays.asList("38"));
		QUERY_TYPES.put("3", Arrays.asList("35", "15"));
	}

	private final Store store;
	public final List<Comment> comments = new ArrayList<Comment>();
	private int lastId = 0;

	public CommentApi(StandInServer server) {
		store = server.store();
		File[] files = store.seedDir.listFiles((dir, name) -> name.startsWith("comments") && name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			List<Comment> seed = store.load(file.getName(), new TypeToken<List<Comment>>() {}.getType());
			comments.addAll(seed);
		}
		for (Comment c : comments) {
			lastId = Math.max(lastId, Integer.parseInt(c.fmId));
		}
		server.register("/rs/mobile/comment/commentList", this::commentList);
		server.register("/rs/mobile/comment/submitComment", this::submitComment);
		server.register("/rs/mobile/comment/queryCommentStatus", this::queryCommentStatus);
	}

	private void commentList(Call call) {
		call.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Comment c : call.page(topLevel(call.str("type"), call.str("sourceId")))) {
			list.add(frmInfo(call, c, 0));
		}
		call.put("frmInfoList", list);
	}

	private JsonObject frmInfo(Call call, Comment c, int level) {
		Store.User author = store.user(c.userName);
		JsonArray subs = new JsonArray();
		if (level < 2) {
			for (Comment reply : repliesTo(c)) {
				subs.add(frmInfo(call, reply, level + 1));
			}
		}
		JsonObject item = new JsonObject();
		item.addProperty("fmId", c.fmId);
		item.addProperty("fmAuthor", author.nameCn);
		item.addProperty("fmAuthorSex", author.sex);
		item.addProperty("fmContent", c.content);
		item.addProperty("headPic", call.url(author.headPic));
		item.addProperty("publishTime", c.time);
		item.addProperty("subCommentNum", String.valueOf(subs.size()));
		item.add("subFrmInfo", subs);
		return item;
	}

	private void submitComment(Call call) {
		Store.User user = call.user();
		String type = call.str("commentType");
		String parentId = call.str("parentId");
		String[] family = family(type);
		if (family == null) {
			throw new Call.Failure(-1, "未知的评论类型");
		}
		if (!type.equals(family[0])) {
			Comment parent = comment(parentId);
			if (parent == null || !family[Arrays.asList(family).indexOf(type) - 1].equals(parent.type)) {
				throw new Call.Failure(-1, "回复的评论不存在");
			}
		}
		Comment c = new Comment();
		c.fmId = String.valueOf(++lastId);
		c.type = type;
		c.parentId = parentId;
		c.userName = user.userName;
		c.content = call.str("content");
		c.score = call.str("score") == null ? "0" : call.str("score");
		c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		comments.add(c);
	}

	private void queryCommentStatus(Call call) {
		Store.User user = call.user();
		String score = "0";
		List<String> types = QUERY_TYPES.get(call.str("type"));
		if (types != null) {
			for (Comment c : comments) {
				if (types.contains(c.type) && c.parentId.equals(call.str("sourceId"))
						&& c.userName.equals(user.userName) && !"0".equals(c.score)) {
					score = c.score;
				}
			}
		}
		JsonObject status = new JsonObject();
		status.addProperty("canBeComment", "1");
		status.addProperty("score", score);
		call.put("commentStatus", status);
	}

	private static String[] family(String type) {
		for (String[] family : FAMILIES) {
			if (Arrays.asList(family).contains(type)) {
				return family;
			}
		}
		return null;
	}

	public Comment comment(String fmId) {
		for (Comment c : comments) {
			if (c.fmId.equals(fmId)) {
				return c;
			}
		}
		return null;
	}

	/** The top-level comments of that type on the source, newest first. */
	public List<Comment> topLevel(String type, String sourceId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.type.equals(type) && c.parentId.equals(sourceId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> a.time.equals(b.time) ? Integer.parseInt(b.fmId) - Integer.parseInt(a.fmId) : b.time.compareTo(a.time));
		return list;
	}

	public List<Comment> repliesTo(Comment parent) {
		String[] family = family(parent.type);
		int level = Arrays.asList(family).indexOf(parent.type);
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (level < 2 && c.type.equals(family[level + 1]) && c.parentId.equals(parent.fmId)) {
				list.add(c);
			}
		}
		return list;
	}

	/** The top-level comment a comment belongs to (itself when it is one). */
	public Comment root(Comment c) {
		while (family(c.type) != null && !c.type.equals(family(c.type)[0])) {
			c = comment(c.parentId);
		}
		return c;
	}

	/** The average of the rated top-level comments on the source, 0 when none. */
	public double averageScore(String type, String sourceId) {
		double sum = 0;
		int n = 0;
		for (Comment c : topLevel(type, sourceId)) {
			if (!"0".equals(c.score)) {
				sum += Double.parseDouble(c.score);
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/** Five stars for a score of 0..5: 1 full, 0.5 half, 0 empty. */
	public static List<Float> starList(double score) {
		List<Float> stars = new ArrayList<Float>();
		for (int i = 0; i < 5; i++) {
			double rest = score - i;
			stars.add(rest >= 1 ? 1f : rest >= 0.5 ? 0.5f : 0f);
		}
		return stars;
	}
}
