// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * The "me" area: the avatar, learning records, credits (the current year's summary, earlier years,
 * training), the user's articles, comments and news, messages (reading one marks it read) and, for
 * managers, the users of their departments. State in my.json and my-messages.json (added to the
 * store's messages); the comments are CommentApi's.
 */
public class MyApi {

	public static class Department {
		public String id;
		public String label;
		public List<Department> children;
	}

	public static class Profile {
		public String userName;
		public String duty;
		public String identityCardNo;
		public int examCount;
		public String examCredit;
	}

	public static class Learning {
		public String userName;
		/** "1" weike, "2" book. */
		public String type;
		public String id;
		/** In percent; 100 = finished. */
		public int rate;
		/** Earned when finished. */
		public String credit;
	}

	public static class Year {
		public String userName;
		public String year;
		public String academyName;
		public String courseCredit;
		public String bookCredit;
		public String originalCredit;
		public String commentCredit;
		public String examCredit;
		public String passCredit;
	}

	public static class Training {
		public String userName;
		public String content;
		/** "yyyy-MM-dd". */
		public String beginTime;
		public String endTime;
		public String days;
		public String type;
		public String address;
		public String organizers;
		public String leaveDays;
	}

	public static class News {
		public String userName;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String time;
		public String type;
		public String author;
		public String title;
		/** The client it was done from; "" = the web. */
		public String from;
	}

	private static class Seed {
		String currentYear;
		String passCredit;
		String articleCredit;
		String commentCredit;
		/** What resetPassword sets. */
		String resetPassword;
		List<Department> departments;
		List<Profile> profiles;
		List<Learning> learning;
		List<Year> years;
		List<Training> training;
		List<News> news;
	}

	/** Top-level comment types counted in the summary: weike (the app's "course"), book, refer, exchange. */
	private static final String[] COMMENT_TYPES = { "38", "2", "35", "15" };

	private static final String COVER = "/files/placeholder.png";

	private final StandInServer server;
	private final Store store;
	private final Seed seed;
	private int uploads = 0;

	public MyApi(StandInServer server) {
		this.server = server;
		store = server.store();
		seed = store.load("my.json", Seed.class);
		List<Store.Message> messages = store.load("my-messages.json", new TypeToken<List<Store.Message>>() {}.getType());
		store.messages.addAll(messages);
		server.register("/rs/mobile/myspace/uploadUserPicture", this::uploadUserPicture);
		server.register("/rs/mobile/myspace/learning/course", call -> learning(call, "1", "weikeId", "MCourseInfoList"));
		server.register("/rs/mobile/myspace/learning/book", call -> learning(call, "2", "id", "MBookInfoList"));
		server.register("/rs/mobile/myspace/learning/finished", this::learningFinished);
		server.register("/rs/mobile/myspace/learnInfo", this::learnInfo);
		server.register("/rs/mobile/myspace/learnInfo/hisLearnInfo", this::hisLearnInfo);
		server.register("/rs/mobile/myspace/learnInfo/train", this::train);
		server.register("/rs/mobile/myspace/myArticle", this::myArticle);
		server.register("/rs/mobile/myspace/myComment", this::myComment);
		server.register("/rs/mobile/myspace/myNews", this::myNews);
		server.register("/rs/mobile/message/messageList", this::messageList);
		server.register("/rs/mobile/message/messageDetail", this::messageDetail);
		server.register("/rs/mobile/myspace/myManage/getDepartments", this::getDepartments);
		server.register("/rs/mobile/myspace/myManage/userInfo", this::userInfo);
		server.register("/rs/mobile/myspace/myManage/userDetailInfo", this::userDetailInfo);
		server.register("/rs/mobile/myspace/myManage/resetPassword", this::resetPassword);
	}

	/** Stores the picture (Base64) as a file of this server and makes it the user's headPic. */
	private void uploadUserPicture(Call call) {
		Store.User user = call.user();
		byte[] picture;
		try {
			picture = Base64.getDecoder().decode(call.str("picture") == null ? "" : call.str("picture"));
		} catch (IllegalArgumentException e) {
			picture = new byte[0];
		}
		if (picture.length == 0) {
			throw new Call.Failure(-1, "图片不能为空");
		}
		boolean png = picture.length > 1 && picture[0] == (byte) 0x89 && picture[1] == 'P';
		String path = "/files/avatars/" + user.userName + "-" + (++uploads) + (png ? ".png" : ".jpg");
		store.files.put(path, picture);
		user.headPic = path;
		call.put("headPic", call.url(path));
	}

	private List<Learning> learning(Store.User user, String type, boolean finished) {
		List<Learning> list = new ArrayList<Learning>();
		for (Learning l : seed.learning) {
			if (l.userName.equals(user.userName) && l.type.equals(type) && (l.rate >= 100) == finished) {
				list.add(l);
			}
		}
		return list;
	}

	/** The user's unfinished weikes (type "1") or books ("2"), under the list key the packet reads. */
	private void learning(Call call, String type, String idKey, String listKey) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Learning l : call.page(learning(call.user(), type, false))) {
			JsonObject item = new JsonObject();
			item.addProperty(idKey, l.id);
			item.addProperty("cover", call.url(COVER));
			item.addProperty("name", title(l.id));
			item.addProperty("processRate", l.rate + "%");
			list.add(item);
		}
		call.put(listKey, list);
	}

	/** type "1" finished weikes, "2" finished books. */
	private void learningFinished(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Learning l : call.page(learning(call.user(), call.str("type"), true))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", l.id);
			item.addProperty("type", l.type);
			item.addProperty("cover", call.url(COVER));
			item.addProperty("name", title(l.id));
			list.add(item);
		}
		call.put("MLearnFinishedInfoList", list);
	}

	/** The current year's counts and credits of a user. */
	private class Summary {
		int courseCount;
		int bookCount;
		BigDecimal courseCredit = BigDecimal.ZERO;
		BigDecimal bookCredit = BigDecimal.ZERO;
		final int articleCount;
		final BigDecimal articleCredit;
		/** Per COMMENT_TYPES. */
		final int[] commentCount = new int[COMMENT_TYPES.length];
		final int examCount;
		final BigDecimal examCredit;

		Summary(Store.User user) {
			for (Learning l : learning(user, "1", true)) {
				courseCount++;
				courseCredit = courseCredit.add(new BigDecimal(l.credit));
			}
			for (Learning l : learning(user, "2", true)) {
				bookCount++;
				bookCredit = bookCredit.add(new BigDecimal(l.credit));
			}
			articleCount = articles(user).size();
			articleCredit = new BigDecimal(seed.articleCredit).multiply(BigDecimal.valueOf(articleCount));
			CommentApi commentApi = server.api(CommentApi.class);
			for (CommentApi.Comment c : commentApi.comments) {
				if (c.userName.equals(user.userName)) {
					int i = Arrays.asList(COMMENT_TYPES).indexOf(commentApi.root(c).type);
					if (i >= 0) {
						commentCount[i]++;
					}
				}
			}
			Profile profile = profile(user.userName);
			examCount = profile.examCount;
			examCredit = new BigDecimal(profile.examCredit);
		}

		BigDecimal commentCredit(int i) {
			return new BigDecimal(seed.commentCredit).multiply(BigDecimal.valueOf(commentCount[i]));
		}

		BigDecimal commentCredit() {
			BigDecimal sum = BigDecimal.ZERO;
			for (int i = 0; i < COMMENT_TYPES.length; i++) {
				sum = sum.add(commentCredit(i));
			}
			return sum;
		}

		BigDecimal total() {
			return courseCredit.add(bookCredit).add(articleCredit).add(commentCredit()).add(examCredit);
		}
	}

	private void learnInfo(Call call) {
		Summary s = new Summary(call.user());
		JsonObject info = new JsonObject();
		info.addProperty("total", text(s.total()));
		info.addProperty("courseFinishedCount", String.valueOf(s.courseCount));
		info.addProperty("courseCredit", text(s.courseCredit));
		info.addProperty("bookFinishedCount", String.valueOf(s.bookCount));
		info.addProperty("bookCredit", text(s.bookCredit));
		info.addProperty("articleFinishedCount", String.valueOf(s.articleCount));
		info.addProperty("articleCredit", text(s.articleCredit));
		String[] names = { "course", "book", "refer", "article" };
		for (int i = 0; i < names.length; i++) {
			info.addProperty(names[i] + "CommentCount", String.valueOf(s.commentCount[i]));
			info.addProperty(names[i] + "CommentCredit", text(s.commentCredit(i)));
		}
		info.addProperty("examCount", String.valueOf(s.examCount));
		info.addProperty("examCredit", text(s.examCredit));
		call.put("MLearnInfo", info);
	}

	/** The current year (from the summary), then the earlier years, newest first. */
	private void hisLearnInfo(Call call) {
		Store.User user = call.user();
		Summary s = new Summary(user);
		List<JsonObject> list = new ArrayList<JsonObject>();
		list.add(scoreOfYear(seed.currentYear, user.academyNameCn, s.courseCredit, s.bookCredit, s.articleCredit,
				s.commentCredit(), s.examCredit, new BigDecimal(seed.passCredit), "1"));
		for (Year y : years(user.userName)) {
			list.add(scoreOfYear(y.year, y.academyName, new BigDecimal(y.courseCredit), new BigDecimal(y.bookCredit),
					new BigDecimal(y.originalCredit), new BigDecimal(y.commentCredit), new BigDecimal(y.examCredit),
					new BigDecimal(y.passCredit), "0"));
		}
		call.put("MMyScoreList", list);
	}

	private static JsonObject scoreOfYear(String year, String academyName, BigDecimal course, BigDecimal book,
			BigDecimal original, BigDecimal comment, BigDecimal exam, BigDecimal pass, String isCurAcademy) {
		JsonObject item = new JsonObject();
		item.addProperty("year", year);
		item.addProperty("credit", course.add(book).add(original).add(comment).add(exam));
		item.addProperty("courseCredit", course);
		item.addProperty("bookCredit", book);
		item.addProperty("originalCredit", original);
		item.addProperty("commentCredit", comment);
		item.addProperty("examCredit", exam);
		item.addProperty("passCredit", pass);
		item.addProperty("academyName", academyName);
		item.addProperty("isCurAcademy", isCurAcademy);
		return item;
	}

	private List<Year> years(String userName) {
		List<Year> list = new ArrayList<Year>();
		for (Year y : seed.years) {
			if (y.userName.equals(userName)) {
				list.add(y);
			}
		}
		list.sort((a, b) -> b.year.compareTo(a.year));
		return list;
	}

	private List<Training> training(String userName) {
		List<Training> list = new ArrayList<Training>();
		for (Training t : seed.training) {
			if (t.userName.equals(userName)) {
				list.add(t);
			}
		}
		list.sort((a, b) -> b.beginTime.compareTo(a.beginTime));
		return list;
	}

	/** All of the user's training records (the app asks for no page). */
	private void train(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Training t : training(call.user().userName)) {
			JsonObject item = new JsonObject();
			item.addProperty("trainContent", t.content);
			item.addProperty("trainTime", t.beginTime + "至" + t.endTime);
			item.addProperty("trainDays", t.days);
			item.addProperty("trainType", t.type);
			item.addProperty("trainAddress", t.address);
			item.addProperty("organizers", t.organizers);
			item.addProperty("leaveDays", t.leaveDays);
			list.add(item);
		}
		call.put("trainInfoList", list);
	}

	private List<ExchangeApi.Article> articles(Store.User user) {
		List<ExchangeApi.Article> list = new ArrayList<ExchangeApi.Article>();
		for (ExchangeApi.Article a : server.api(ExchangeApi.class).articles) {
			if (a.userName.equals(user.userName)) {
				list.add(a);
			}
		}
		list.sort((a, b) -> b.time.compareTo(a.time));
		return list;
	}

	private void myArticle(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (ExchangeApi.Article a : call.page(articles(call.user()))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", a.id);
			item.addProperty("type", a.category);
			item.addProperty("title", a.title);
			item.addProperty("time", a.time);
			item.addProperty("content", ExchangeApi.text(a));
			list.add(item);
		}
		call.put("MMyArticleList", list);
	}

	/**
	 * The user's comments and replies, newest first; type "" = all, else the top-level type of a
	 * family ("3", the app's "course", is the weike family). Each carries its family's top-level type
	 * and the source it hangs on.
	 */
	private void myComment(Call call) {
		Store.User user = call.user();
		String type = "3".equals(call.str("type")) ? "38" : call.str("type");
		CommentApi commentApi = server.api(CommentApi.class);
		List<CommentApi.Comment> mine = new ArrayList<CommentApi.Comment>();
		for (CommentApi.Comment c : commentApi.comments) {
			if (c.userName.equals(user.userName) && (type == null || type.isEmpty() || commentApi.root(c).type.equals(type))) {
				mine.add(c);
			}
		}
		mine.sort((a, b) -> a.time.equals(b.time) ? Integer.parseInt(b.fmId) - Integer.parseInt(a.fmId) : b.time.compareTo(a.time));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (CommentApi.Comment c : call.page(mine)) {
			CommentApi.Comment root = commentApi.root(c);
			JsonObject item = new JsonObject();
			item.addProperty("type", root.type);
			item.addProperty("title", title(root.parentId));
			item.addProperty("time", c.time);
			item.addProperty("content", c.content);
			item.addProperty("sourceId", root.parentId);
			list.add(item);
		}
		call.put("MMyCommentList", list);
	}

	private void myNews(Call call) {
		Store.User user = call.user();
		List<News> news = new ArrayList<News>();
		for (News n : seed.news) {
			if (n.userName.equals(user.userName)) {
				news.add(n);
			}
		}
		news.sort((a, b) -> b.time.compareTo(a.time));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (News n : call.page(news)) {
			JsonObject item = new JsonObject();
			item.addProperty("time", n.time);
			item.addProperty("type", n.type);
			item.addProperty("author", n.author);
			item.addProperty("title", n.title);
			item.addProperty("from", n.from);
			list.add(item);
		}
		call.put("newsList", list);
	}

	private void messageList(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.Message message : call.page(store.messagesOf(call.user()))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", message.id);
			item.addProperty("messageType", message.type);
			item.addProperty("content", message.content);
			item.addProperty("time", message.time);
			list.add(item);
		}
		call.put("messageList", list);
	}

	/** One of the user's messages; reading it marks it read. */
	private void messageDetail(Call call) {
		Store.Message message = null;
		for (Store.Message m : store.messagesOf(call.user())) {
			if (m.id.equals(call.str("id"))) {
				message = m;
			}
		}
		if (message == null) {
			throw new Call.Failure(-1, "消息不存在");
		}
		message.read = true;
		JsonObject detail = new JsonObject();
		detail.addProperty("type", message.type);
		detail.addProperty("messageTitle", message.title);
		detail.addProperty("time", message.time);
		detail.addProperty("messageContent", message.content);
		call.put("messageDetail", detail);
	}

	/**
	 * A college manager ("3") picks one of the colleges, a department manager ("2") a department
	 * of their own subtree, any other manager one of the whole tree; students may not.
	 */
	private void getDepartments(Call call) {
		Store.User manager = manager(call);
		List<JsonObject> academies = new ArrayList<JsonObject>();
		List<JsonObject> departments = new ArrayList<JsonObject>();
		if ("3".equals(manager.userLevel)) {
			Set<String> seen = new HashSet<String>();
			for (Store.User u : store.users) {
				if (seen.add(u.academyName)) {
					JsonObject item = new JsonObject();
					item.addProperty("label", u.academyNameCn);
					item.addProperty("value", u.academyName);
					academies.add(item);
				}
			}
		} else {
			List<Department> roots = seed.departments;
			if ("2".equals(manager.userLevel)) {
				roots = new ArrayList<Department>();
				Department own = department(seed.departments, manager.departmentId);
				if (own != null) {
					roots.add(own);
				}
			}
			for (Department d : roots) {
				departments.add(node(d));
			}
		}
		call.put("academyList", academies);
		call.put("mDepartmentList", departments);
	}

	private static JsonObject node(Department d) {
		JsonArray children = new JsonArray();
		for (Department child : d.children) {
			children.add(node(child));
		}
		JsonObject item = new JsonObject();
		item.addProperty("id", d.id);
		item.addProperty("label", d.label);
		item.addProperty("canClick", children.size() == 0 ? "1" : "0");
		item.add("children", children);
		return item;
	}

	private static Department department(List<Department> departments, String id) {
		for (Department d : departments) {
			Department found = d.id.equals(id) ? d : department(d.children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The department's id and those of all departments under it. */
	private Set<String> subtree(String id) {
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		Department d = department(seed.departments, id);
		if (d != null) {
			for (Department child : d.children) {
				ids.addAll(subtree(child.id));
			}
		}
		return ids;
	}

	private Store.User manager(Call call) {
		Store.User user = call.user();
		if ("4".equals(user.userLevel)) {
			throw new Call.Failure(-1, "没有管理权限");
		}
		return user;
	}

	/** The users a manager manages, by userName: a department manager those of their subtree. */
	private List<Store.User> managed(Store.User manager) {
		Set<String> scope = "2".equals(manager.userLevel) ? subtree(manager.departmentId) : null;
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : store.users) {
			if (u != manager && (scope == null || scope.contains(u.departmentId))) {
				list.add(u);
			}
		}
		list.sort((a, b) -> a.userName.compareTo(b.userName));
		return list;
	}

	private Store.User managedUser(Call call) {
		for (Store.User u : managed(manager(call))) {
			if (u.userName.equals(call.str("userName"))) {
				return u;
			}
		}
		throw new Call.Failure(-1, "没有该学员");
	}

	/** "1" when the user's credit reaches passCredit, else "2". */
	private String learnStatus(Store.User user) {
		return new BigDecimal(user.credit).compareTo(new BigDecimal(seed.passCredit)) >= 0 ? "1" : "2";
	}

	/**
	 * The managed users matching every filter given: condition (a keyword of the name, account or
	 * mobile), currentAcademyName, department (with those under it), status (learnStatus).
	 */
	private void userInfo(Call call) {
		List<Store.User> users = managed(manager(call));
		String condition = call.str("condition");
		String academy = call.str("currentAcademyName");
		String department = call.str("department");
		String status = call.str("status");
		Set<String> departments = given(department) ? subtree(department) : null;
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : users) {
			if ((!given(condition) || u.nameCn.contains(condition) || u.userName.contains(condition) || u.mobile.contains(condition))
					&& (!given(academy) || u.academyName.equals(academy))
					&& (departments == null || departments.contains(u.departmentId))
					&& (!given(status) || learnStatus(u).equals(status))) {
				found.add(u);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.User u : call.page(found)) {
			Profile profile = profile(u.userName);
			JsonObject item = new JsonObject();
			item.addProperty("nameCn", u.nameCn);
			item.addProperty("name", u.userName);
			item.addProperty("duty", profile.duty);
			item.addProperty("identityCardNo", profile.identityCardNo);
			item.addProperty("phone", u.mobile);
			item.addProperty("academyName", u.academyNameCn);
			item.addProperty("headPic", call.url(u.headPic));
			item.addProperty("credit", u.credit);
			item.addProperty("learnStatus", learnStatus(u));
			list.add(item);
		}
		call.put("manageUserInfoList", list);
	}

	/** The current year (the user's credit), the earlier years and the training of a managed user. */
	private void userDetailInfo(Call call) {
		Store.User user = managedUser(call);
		String duty = profile(user.userName).duty;
		BigDecimal pass = new BigDecimal(seed.passCredit);
		List<JsonObject> study = new ArrayList<JsonObject>();
		study.add(studyOfYear(seed.currentYear, user.academyNameCn, new BigDecimal(user.credit), pass, duty));
		List<JsonObject> history = new ArrayList<JsonObject>();
		for (Year y : years(user.userName)) {
			BigDecimal credit = new BigDecimal(y.courseCredit).add(new BigDecimal(y.bookCredit))
					.add(new BigDecimal(y.originalCredit)).add(new BigDecimal(y.commentCredit)).add(new BigDecimal(y.examCredit));
			history.add(studyOfYear(y.year, y.academyName, credit, new BigDecimal(y.passCredit), duty));
		}
		List<JsonObject> training = new ArrayList<JsonObject>();
		for (Training t : training(user.userName)) {
			JsonObject item = new JsonObject();
			item.addProperty("className", t.content);
			item.addProperty("duty", duty);
			item.addProperty("trainBeginTime", t.beginTime);
			item.addProperty("trainDays", t.days);
			training.add(item);
		}
		call.put("userStudyInfoList", study);
		call.put("userHisInfoList", history);
		call.put("userTrainInfoList", training);
	}

	private static JsonObject studyOfYear(String year, String academyName, BigDecimal credit, BigDecimal pass, String duty) {
		JsonObject item = new JsonObject();
		item.addProperty("academyName", academyName);
		item.addProperty("credit", credit);
		item.addProperty("duty", duty);
		item.addProperty("isPass", credit.compareTo(pass) >= 0 ? "1" : "0");
		item.addProperty("passCredit", pass);
		item.addProperty("year", year);
		return item;
	}

	private void resetPassword(Call call) {
		managedUser(call).password = seed.resetPassword;
	}

	private Profile profile(String userName) {
		for (Profile p : seed.profiles) {
			if (p.userName.equals(userName)) {
				return p;
			}
		}
		Profile none = new Profile();
		none.duty = "";
		none.identityCardNo = "";
		none.examCredit = "0";
		return none;
	}

	private String title(String id) {
		String title = server.title(id);
		return title == null ? id : title;
	}

	private static String text(BigDecimal value) {
		return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty();
	}
}
