// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Weikes (micro-courses): classes, the list (class, search, sort), details with the user's learn
 * status, related weikes, the video in the asked format with the resume point, the watch progress,
 * and the exam graded against the stored answers. State in weikes.json; comment counts and scores
 * come from {@link CommentApi}.
 */
public class WeikeApi {

	public static class WeikeClass {
		public String id;
		public String className;
	}

	public static class Question {
		public String questionId;
		public String questionName;
		/** "1" single choice, otherwise multiple choice. */
		public String questionType;
		public List<String> options;
		/** The right option letters in ascending order, A = the first option. */
		public String answer;
		public String explain;
	}

	public static class Exam {
		public String id;
		public List<Question> questions;
	}

	public static class Weike {
		public String id;
		public String classId;
		public String weikeName;
		public String teacherName;
		public String desc;
		public String cover;
		public int hits;
		/** "yyyy-MM-dd". */
		public String onlineTime;
		/** Lesson length in minutes. */
		public String time;
		public String isShowNew;
		public String creditLearn;
		public String creditEaxm;
		public String creditComment;
		/** Path of the video files without the extension. */
		public String video;
		/** Seconds. */
		public int videoLength;
		public List<String> related;
		public Exam exam;
	}

	/** A user's state of a weike. */
	public static class Learning {
		public String userName;
		public String weikeId;
		/** Last reported position, seconds. */
		public int lessonNos;
		public boolean watched;
		public boolean passed;
	}

	private static class Seed {
		List<WeikeClass> classes;
		List<Weike> weikes;
		List<Learning> learning;
	}

	/** initWeikePlay's type → the extension of the video file in that format. */
	private static final Map<String, String> FORMATS = new HashMap<String, String>();
	static {
		FORMATS.put("0", ".mp4"); // mp
		FORMATS.put("1", ".m3u8"); // mu
		FORMATS.put("2", ".flv"); // flv
	}

	private static final Gson gson = new Gson();

	private final StandInServer server;
	public final List<WeikeClass> classes;
	public final List<Weike> weikes;
	public final List<Learning> learning;

	public WeikeApi(StandInServer server) {
		this.server = server;
		Seed seed = server.store().load("weikes.json", Seed.class);
		classes = seed.classes;
		weikes = seed.weikes;
		learning = seed.learning;
		server.register("/rs/mobile/weike/weikeClassList", this::weikeClassList);
		server.register("/rs/mobile/weike/weikeList", this::weikeList);
		server.register("/rs/mobile/weike/weikeInfo", this::weikeInfo);
		server.register("/rs/mobile/weike/relativeWeikeList", this::relativeWeikeList);
		server.register("/rs/mobile/weike/initWeikePlay", this::initWeikePlay);
		server.register("/rs/mobile/weike/progressMemory", this::progressMemory);
		server.register("/rs/mobile/weike/weikeExamInfo", this::weikeExamInfo);
		server.register("/rs/mobile/weike/weikeExamResult", this::weikeExamResult);
	}

	private void weikeClassList(Call call) {
		call.user();
		call.put("weikeClassList", call.page(classes));
	}

	/**
	 * Filters by class ("" = all) and by a name containing searchContent, sorts by sortBy (hits
	 * "0" up / "1" down, comment count "2"/"3", online time "4"/"5", score "8"/"9"; otherwise the
	 * newest first) and pages.
	 */
	private void weikeList(Call call) {
		call.user();
		String classId = call.str("weikeClassId");
		String search = call.str("searchContent");
		List<Weike> found = new ArrayList<Weike>();
		for (Weike w : weikes) {
			if ((classId == null || classId.isEmpty() || classId.equals(w.classId))
					&& (search == null || w.weikeName.contains(search))) {
				found.add(w);
			}
		}
		Comparator<Weike> newest = (a, b) -> b.onlineTime.compareTo(a.onlineTime);
		Comparator<Weike> order;
		String sortBy = call.str("sortBy") == null ? "" : call.str("sortBy");
		switch (sortBy) {
		case "0": case "1":
			order = Comparator.comparingInt(w -> w.hits);
			break;
		case "2": case "3":
			order = Comparator.comparingInt(w -> commentCount(w));
			break;
		case "4": case "5":
			order = newest.reversed();
			break;
		case "8": case "9":
			order = Comparator.comparingDouble(w -> score(w));
			break;
		default:
			order = newest;
		}
		if (sortBy.equals("1") || sortBy.equals("3") || sortBy.equals("5") || sortBy.equals("9")) {
			order = order.reversed();
		}
		found.sort(order);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Weike w : call.page(found)) {
			JsonObject item = new JsonObject();
			item.addProperty("id", w.id);
			item.addProperty("weikeName", w.weikeName);
			item.addProperty("weikeCover", call.url(w.cover));
			item.addProperty("desc", w.desc);
			item.addProperty("teacherName", w.teacherName);
			item.addProperty("hits", String.valueOf(w.hits));
			item.addProperty("isShowNew", w.isShowNew);
			addScore(item, w);
			list.add(item);
		}
		call.put("weikeList", list);
	}

	private void weikeInfo(Call call) {
		Store.User user = call.user();
		Weike w = weike(call);
		Learning l = learning(user, w);
		String commented = server.api(CommentApi.class).topLevel("38", w.id).stream()
				.anyMatch(c -> c.userName.equals(user.userName)) ? "1" : "0";
		JsonObject info = new JsonObject();
		info.addProperty("weikeId", w.id);
		info.addProperty("weikeName", w.weikeName);
		info.addProperty("weikeCover", call.url(w.cover));
		info.addProperty("desc", w.desc);
		info.addProperty("teacherName", w.teacherName);
		info.addProperty("hits", String.valueOf(w.hits));
		info.addProperty("onlineTime", w.onlineTime);
		info.addProperty("time", w.time);
		info.addProperty("creditLearn", w.creditLearn);
		info.addProperty("creditEaxm", w.creditEaxm);
		info.addProperty("creditComment", w.creditComment);
		info.addProperty("weikeCredit", String.valueOf(Double.parseDouble(w.creditLearn)
				+ Double.parseDouble(w.creditEaxm) + Double.parseDouble(w.creditComment)));
		info.addProperty("weikeLearnStatus", (l.watched ? "1" : "0") + (l.passed ? "1" : "0") + commented);
		addScore(info, w);
		call.put("weikeBaseInfo", info);
	}

	private void relativeWeikeList(Call call) {
		call.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String id : weike(call).related) {
			Weike r = weike(id);
			JsonObject item = new JsonObject();
			item.addProperty("weikeId", r.id);
			item.addProperty("name", r.weikeName);
			item.addProperty("cover", call.url(r.cover));
			item.addProperty("teacher", r.teacherName);
			list.add(item);
		}
		call.put("relativeWeikeInfoList", list);
	}

	/**
	 * The video in the asked format, from where the user left it (from the start once it was
	 * watched to the end); counts a hit.
	 */
	private void initWeikePlay(Call call) {
		Store.User user = call.user();
		Weike w = weike(call);
		String extension = FORMATS.get(call.str("type"));
		if (extension == null) {
			throw new Call.Failure(-1, "不支持的视频格式");
		}
		Learning l = learning(user, w);
		w.hits++;
		JsonObject play = new JsonObject();
		play.addProperty("beginTime", String.valueOf(l.lessonNos < w.videoLength ? l.lessonNos : 0));
		play.addProperty("videoUrlYD", call.url(w.video + extension));
		play.addProperty("videoUrlDX", call.url(w.video + extension));
		call.put("initWeikePlay", play);
	}

	/** Stores the position; reaching the video's length marks the weike watched. */
	private void progressMemory(Call call) {
		Store.User user = call.user();
		Weike w = weike(call);
		Learning l = learning(user, w);
		l.lessonNos = call.integer("lessonNos");
		if (l.lessonNos >= w.videoLength) {
			l.watched = true;
		}
		call.put("processRate", Math.min(1.0, (double) l.lessonNos / w.videoLength));
	}

	private void weikeExamInfo(Call call) {
		Store.User user = call.user();
		Weike w = weike(call);
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (w.exam != null) {
			for (Question q : w.exam.questions) {
				JsonArray options = new JsonArray();
				for (int i = 0; i < q.options.size(); i++) {
					JsonObject option = new JsonObject();
					option.addProperty("option", String.valueOf((char) ('A' + i)));
					option.addProperty("title", q.options.get(i));
					options.add(option);
				}
				JsonObject item = new JsonObject();
				item.addProperty("questionId", q.questionId);
				item.addProperty("questionName", q.questionName);
				item.addProperty("questionType", q.questionType);
				item.add("questionOption", options);
				list.add(item);
			}
		}
		call.put("weikeExamList", list);
		call.put("examQuestionAnswer", w.exam == null ? "" : w.exam.id);
		call.put("isCanExam", learning(user, w).watched ? "1" : "0");
	}

	/**
	 * Passed when every question's letters equal the stored answer; a pass is stored. On a fail
	 * the explanations of the wrongly answered questions are handed back.
	 */
	private void weikeExamResult(Call call) {
		Store.User user = call.user();
		Weike w = weike(call);
		if (w.exam == null || !w.exam.id.equals(call.str("examQuestionAnswer"))) {
			throw new Call.Failure(-1, "试卷已失效，请重新考试");
		}
		Map<String, String> answers = new HashMap<String, String>();
		for (JsonElement e : call.json("userExamAnswerList").getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			answers.put(a.get("key").getAsString(), a.has("value") ? a.get("value").getAsString() : "");
		}
		StringBuilder explain = new StringBuilder();
		for (int i = 0; i < w.exam.questions.size(); i++) {
			Question q = w.exam.questions.get(i);
			if (!q.answer.equals(answers.get(q.questionId))) {
				explain.append(explain.length() == 0 ? "" : "\n").append(String.format(Locale.US,
						"第%d题：正确答案是%s。%s", i + 1, q.answer, q.explain));
			}
		}
		boolean pass = explain.length() == 0;
		if (pass) {
			learning(user, w).passed = true;
		}
		call.put("weikeId", w.id);
		call.put("isPassExam", pass ? "1" : "0");
		call.put("wrongAnswerExplain", explain.toString());
	}

	/** The request's weike (weikeId); −1 when there is none. */
	private Weike weike(Call call) {
		Weike w = weike(call.str("weikeId"));
		if (w == null) {
			throw new Call.Failure(-1, "微课不存在");
		}
		return w;
	}

	public Weike weike(String id) {
		for (Weike w : weikes) {
			if (w.id.equals(id)) {
				return w;
			}
		}
		return null;
	}

	/** The user's state of the weike, added when there is none yet. */
	public Learning learning(Store.User user, Weike w) {
		for (Learning l : learning) {
			if (l.userName.equals(user.userName) && l.weikeId.equals(w.id)) {
				return l;
			}
		}
		Learning l = new Learning();
		l.userName = user.userName;
		l.weikeId = w.id;
		learning.add(l);
		return l;
	}

	private int commentCount(Weike w) {
		return server.api(CommentApi.class).topLevel("38", w.id).size();
	}

	private double score(Weike w) {
		return server.api(CommentApi.class).averageScore("38", w.id);
	}

	private void addScore(JsonObject item, Weike w) {
		double score = score(w);
		item.addProperty("commentCount", String.valueOf(commentCount(w)));
		item.addProperty("commentScore", String.format(Locale.US, "%.1f", score));
		item.add("starList", gson.toJsonTree(CommentApi.starList(score)));
	}
}
