package jie.android.zjsx.data;

/**
 * Reading position sent with the progress list: startWord and endWord are character indexes inside
 * the chapter.
 */
public class MBookProgressMemory {
	private String bookId;
	private String chapterId;
	private String startWord;
	private String endWord;
	
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getStartWord() {
		return startWord;
	}
	public void setStartWord(String startWord) {
		this.startWord = startWord;
	}
	public String getEndWord() {
		return endWord;
	}
	public void setEndWord(String endWord) {
		this.endWord = endWord;
	}

}
