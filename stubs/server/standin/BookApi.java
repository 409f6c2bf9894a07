// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Books: categories, the paged book list, a book's introduction, its chapters and their text, the
 * table of contents, each user's reading progress and bookmarks. State from books.json; a chapter's
 * text from books/<bookId>/<chapterNo>.txt (one paragraph a line), served GBK-encoded with the
 * paragraphs joined by "&lt;br/&gt;" under /files/books/.
 */
public class BookApi {

	public static class Category {
		public String id;
		public String name;
	}

	public static class Chapter {
		public String no;
		public String name;
	}

	public static class Volume {
		public String tomeid;
		public String name;
		public List<Chapter> chapters;
	}

	public static class Book {
		public String id;
		public String classId;
		public String name;
		public String author;
		public String cover;
		public String longDesc;
		public String description;
		/** "yyyy-MM-dd". */
		public String submitTime;
		public int hits;
		public boolean recommended;
		public List<Volume> volumes;
	}

	/** A user's last reading position in a book; the offsets are the reader's, kept as sent. */
	public static class Progress {
		public String userName;
		public String bookId;
		public String chapterId;
		public String startWord;
		public String endWord;
	}

	public static class Mark {
		public String id;
		public String userName;
		public String bookId;
		public String chapterId;
		public String desc;
		public String startWord;
	}

	private static class Seed {
		List<Category> categories;
		List<Book> books;
		List<Progress> progress;
		List<Mark> marks;
	}

	/** BookListPacket's classId of the default list. */
	private static final String RECOMMENDED = "recommendBookId";
	private static final String TEXT_PATH = "/files/books/";

	private final StandInServer server;
	public final List<Category> categories;
	public final List<Book> books;
	public final List<Progress> progress;
	public final List<Mark> marks;
	/** Paragraphs of each chapter, by chapter no. */
	private final Map<String, List<String>> texts = new HashMap<String, List<String>>();
	private int lastMarkId = 0;

	public BookApi(StandInServer server) {
		this.server = server;
		Store store = server.store();
		Seed seed = store.load("books.json", Seed.class);
		categories = seed.categories;
		books = seed.books;
		progress = seed.progress;
		marks = seed.marks;
		for (Mark mark : marks) {
			lastMarkId = Math.max(lastMarkId, Integer.parseInt(mark.id.substring(1)));
		}
		for (Book book : books) {
			for (Chapter chapter : chapters(book)) {
				List<String> paragraphs = new ArrayList<String>();
				File file = new File(store.seedDir, "books/" + book.id + "/" + chapter.no + ".txt");
				try {
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
						// The reader parts paragraphs at a TAB too: none are served, so a line stays one paragraph.
						if (!line.trim().isEmpty()) {
							paragraphs.add(line.replace('\t', ' ').trim());
						}
					}
					store.files.put(textPath(book, chapter), String.join("<br/>", paragraphs).getBytes("GBK"));
				} catch (IOException e) {
					throw new IllegalStateException("chapter text " + file, e);
				}
				texts.put(chapter.no, paragraphs);
			}
		}
		server.register("/rs/mobile/book/categoryList", this::categoryList);
		server.register("/rs/mobile/book/bookList", this::bookList);
		server.register("/rs/mobile/book/introduce", this::introduce);
		server.register("/rs/mobile/book/readInfo", this::readInfo);
		server.register("/rs/mobile/book/progressMemory", this::progressMemory);
		server.register("/rs/mobile/book/catalogue", this::catalogue);
		server.register("/rs/mobile/book/addBookMark", this::addBookMark);
		server.register("/rs/mobile/book/bookMarkList", this::bookMarkList);
		server.register("/rs/mobile/book/deleteBookMark", this::deleteBookMark);
	}

	private void categoryList(Call call) {
		call.user();
		call.put("MCateroryInfoList", categories);
	}

	/**
	 * classId "recommendBookId" = the recommended books, else a category's; searchName filters by
	 * name; orderType "1"/"2" hits, "3"/"4" comments, "5"/"6" upload time, "9"/"10" score, odd
	 * ascending, even descending, "" the seed's order.
	 */
	private void bookList(Call call) {
		call.user();
		String classId = call.str("classId");
		String searchName = call.str("searchName");
		List<Book> list = new ArrayList<Book>();
		for (Book book : books) {
			boolean inClass = RECOMMENDED.equals(classId) ? book.recommended : book.classId.equals(classId);
			if (inClass && (searchName == null || book.name.contains(searchName.trim()))) {
				list.add(book);
			}
		}
		Comparator<Book> order = null;
		int orderType = call.integer("orderType");
		switch ((orderType + 1) / 2) {
		case 1:
			order = Comparator.comparingInt(b -> b.hits);
			break;
		case 2:
			order = Comparator.comparingInt(b -> comments().topLevel("2", b.id).size());
			break;
		case 3:
			order = Comparator.comparing(b -> b.submitTime);
			break;
		case 5:
			order = Comparator.comparingDouble(b -> comments().averageScore("2", b.id));
			break;
		}
		if (order != null) {
			list.sort(orderType % 2 == 0 ? order.reversed() : order);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Book book : call.page(list)) {
			JsonObject row = new JsonObject();
			row.addProperty("id", book.id);
			row.addProperty("cover", call.url(book.cover));
			row.addProperty("name", book.name);
			row.addProperty("commentScore", score(book));
			row.addProperty("longDesc", book.longDesc);
			row.addProperty("author", book.author);
			row.addProperty("hits", String.valueOf(book.hits));
			row.addProperty("commentNum", String.valueOf(comments().topLevel("2", book.id).size()));
			row.add("starList", stars(book));
			rows.add(row);
		}
		call.put("MBookInfoList", rows);
	}

	/** Counts a hit; the last* fields are the user's last progress ("" when never read). */
	private void introduce(Call call) {
		Store.User user = call.user();
		Book book = book(call.str("bookId"));
		book.hits++;
		Progress last = progressOf(user.userName, book.id);
		String className = "";
		for (Category category : categories) {
			if (category.id.equals(book.classId)) {
				className = category.name;
			}
		}
		int numbers = 0;
		for (Chapter chapter : chapters(book)) {
			for (String paragraph : texts.get(chapter.no)) {
				numbers += paragraph.length();
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("coverPath", call.url(book.cover));
		info.addProperty("name", book.name);
		info.addProperty("commentScore", score(book));
		info.addProperty("author", book.author);
		info.addProperty("numbers", String.valueOf(numbers));
		info.addProperty("className", className);
		info.addProperty("hits", String.valueOf(book.hits));
		info.addProperty("commentNum", String.valueOf(comments().topLevel("2", book.id).size()));
		info.add("starList", stars(book));
		info.addProperty("description", book.description);
		info.addProperty("lastCharpterId", last == null ? "" : last.chapterId);
		info.addProperty("lastSubmitStartWord", last == null ? "" : last.startWord);
		info.addProperty("lastSubmitEndWord", last == null ? "" : last.endWord);
		info.addProperty("readBookRate", readRate(book, last));
		call.put("MBookInfo", info);
	}

	/** The chapters in reading order, each with the URL of its text on the asked host. */
	private void readInfo(Call call) {
		call.user();
		Book book = book(call.str("bookId"));
		List<Chapter> chapters = chapters(book);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = 0; i < chapters.size(); i++) {
			JsonObject item = new JsonObject();
			item.addProperty("name", chapters.get(i).name);
			item.addProperty("no", chapters.get(i).no);
			item.addProperty("nextNo", i + 1 < chapters.size() ? chapters.get(i + 1).no : "");
			item.addProperty("txtPath", call.url(textPath(book, chapters.get(i))));
			list.add(item);
		}
		call.put("bookChapterInfoList", list);
	}

	/** Keeps each entry as the user's last position in its book; answers each book's read rate. */
	private void progressMemory(Call call) {
		Store.User user = call.user();
		JsonElement entries = call.json("progressList");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : entries == null ? new JsonArray() : entries.getAsJsonArray()) {
			JsonObject entry = e.getAsJsonObject();
			Book book = book(entry.get("bookId").getAsString());
			String chapterId = entry.get("chapterId").getAsString();
			chapter(book, chapterId);
			Progress p = progressOf(user.userName, book.id);
			if (p == null) {
				p = new Progress();
				p.userName = user.userName;
				p.bookId = book.id;
				progress.add(p);
			}
			p.chapterId = chapterId;
			p.startWord = entry.get("startWord").getAsString();
			p.endWord = entry.get("endWord").getAsString();
			JsonObject stat = new JsonObject();
			stat.addProperty("bookId", book.id);
			stat.addProperty("processRate", Double.parseDouble(readRate(book, p)));
			list.add(stat);
		}
		call.put("list", list);
	}

	/** Volumes with their chapters; a chapter starts at word 0 of its own text. */
	private void catalogue(Call call) {
		Store.User user = call.user();
		Book book = book(call.str("bookId"));
		Progress last = progressOf(user.userName, book.id);
		int lastIndex = last == null ? -1 : chapters(book).indexOf(chapter(book, last.chapterId));
		int index = 0;
		List<JsonObject> volumes = new ArrayList<JsonObject>();
		for (Volume volume : book.volumes) {
			int words = 0;
			JsonArray chapterList = new JsonArray();
			for (Chapter chapter : volume.chapters) {
				int length = length(chapter);
				int read = index < lastIndex ? length : index == lastIndex ? Math.min(length, Integer.parseInt(last.endWord)) : 0;
				JsonObject item = new JsonObject();
				item.addProperty("chapterName", chapter.name);
				item.addProperty("chapterNo", chapter.no);
				item.addProperty("chapterStartWords", "0");
				item.addProperty("chapterReadRate", String.valueOf(read * 100 / length));
				item.addProperty("chapterFinished", read == length ? "1" : "0");
				chapterList.add(item);
				words += length;
				index++;
			}
			JsonObject item = new JsonObject();
			item.addProperty("name", volume.name);
			item.addProperty("tomeid", volume.tomeid);
			item.addProperty("words", words);
			item.add("chapterList", chapterList);
			volumes.add(item);
		}
		call.put("MBookCatalogueInfoList", volumes);
		call.put("readBookRate", readRate(book, last));
	}

	private void addBookMark(Call call) {
		Store.User user = call.user();
		Book book = book(call.str("bookId"));
		Mark mark = new Mark();
		mark.id = "m" + (++lastMarkId);
		mark.userName = user.userName;
		mark.bookId = book.id;
		mark.chapterId = chapter(book, call.str("chapterId")).no;
		mark.desc = call.str("desc") == null ? "" : call.str("desc");
		mark.startWord = call.str("startWord");
		marks.add(mark);
	}

	/** The user's marks in the book, in reading order. */
	private void bookMarkList(Call call) {
		Store.User user = call.user();
		final Book book = book(call.str("bookId"));
		List<Mark> list = new ArrayList<Mark>();
		for (Mark mark : marks) {
			if (mark.userName.equals(user.userName) && mark.bookId.equals(book.id)) {
				list.add(mark);
			}
		}
		list.sort(Comparator.<Mark>comparingInt(m -> chapters(book).indexOf(chapter(book, m.chapterId)))
				.thenComparingInt(m -> Integer.parseInt(m.startWord)));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Mark mark : list) {
			JsonObject row = new JsonObject();
			row.addProperty("id", mark.id);
			row.addProperty("chapterId", mark.chapterId);
			row.addProperty("name", chapter(book, mark.chapterId).name);
			row.addProperty("desc", mark.desc);
			row.addProperty("startWords", mark.startWord);
			rows.add(row);
		}
		call.put("MBookMarkInfoList", rows);
	}

	private void deleteBookMark(Call call) {
		Store.User user = call.user();
		for (Mark mark : marks) {
			if (mark.id.equals(call.str("markId")) && mark.userName.equals(user.userName)) {
				marks.remove(mark);
				return;
			}
		}
		throw new Call.Failure(-1, "书签不存在");
	}

	public Progress progressOf(String userName, String bookId) {
		for (Progress p : progress) {
			if (p.userName.equals(userName) && p.bookId.equals(bookId)) {
				return p;
			}
		}
		return null;
	}

	private Book book(String id) {
		for (Book book : books) {
			if (book.id.equals(id)) {
				return book;
			}
		}
		throw new Call.Failure(-1, "书籍不存在");
	}

	private static List<Chapter> chapters(Book book) {
		List<Chapter> list = new ArrayList<Chapter>();
		for (Volume volume : book.volumes) {
			list.addAll(volume.chapters);
		}
		return list;
	}

	private static Chapter chapter(Book book, String no) {
		for (Chapter chapter : chapters(book)) {
			if (chapter.no.equals(no)) {
				return chapter;
			}
		}
		throw new Call.Failure(-1, "章节不存在");
	}

	private static String textPath(Book book, Chapter chapter) {
		return TEXT_PATH + book.id + "/" + chapter.no + ".txt";
	}

	/**
	 * A chapter's length counted as the reader counts it: each "<br/>" becomes three spaces of
	 * indent.
	 */
	private int length(Chapter chapter) {
		List<String> paragraphs = texts.get(chapter.no);
		int length = 3 * (paragraphs.size() - 1);
		for (String paragraph : paragraphs) {
			length += paragraph.length();
		}
		return length;
	}

	/** Percent of the book read up to the end of the last position, "" when never read. */
	private String readRate(Book book, Progress last) {
		if (last == null) {
			return "";
		}
		int total = 0;
		int read = 0;
		for (Chapter chapter : chapters(book)) {
			if (chapter.no.equals(last.chapterId)) {
				read = total + Math.min(length(chapter), Integer.parseInt(last.endWord));
			}
			total += length(chapter);
		}
		return String.valueOf(total == 0 ? 0 : read * 100 / total);
	}

	private String score(Book book) {
		return String.format(Locale.ROOT, "%.1f", comments().averageScore("2", book.id));
	}

	private JsonArray stars(Book book) {
		JsonArray stars = new JsonArray();
		for (Float star : CommentApi.starList(comments().averageScore("2", book.id))) {
			stars.add(star);
		}
		return stars;
	}

	private CommentApi comments() {
		return server.api(CommentApi.class);
	}
}
