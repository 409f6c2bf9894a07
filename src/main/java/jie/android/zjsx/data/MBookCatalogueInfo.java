/*
 * A book's table of contents: its name, id, total word count and list of chapters. Each chapter
 * entry holds its name, number, read flag, reading progress and starting word position, all as
 * strings, while the book's word count is an int.
 */
package jie.android.zjsx.data;

import java.util.List;

public class MBookCatalogueInfo {
	private List<MChapterInfo> chapterList;
	private String name;//字符串(书籍名称)
	private String tomeid;//字符串（书籍ID）
	/**
	 * Unlike the chapter positions, which are strings, this is an int, so a string must be parsed
	 * before the two are compared.
	 */
	private int words;//Integer（总字数）
	
	public List<MChapterInfo> getChapterList() {
		return chapterList;
	}
	public void setChapterList(List<MChapterInfo> chapterList) {
		this.chapterList = chapterList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTomeid() {
		return tomeid;
	}
	public void setTomeid(String tomeid) {
		this.tomeid = tomeid;
	}
	public int getWords() {
		return words;
	}
	public void setWords(int words) {
		this.words = words;
	}
	
	/**
	 * An inner class that is not static, so each instance is tied to an enclosing
	 * MBookCatalogueInfo and cannot be created without one.
	 */
	public class MChapterInfo {
		private String chapterFinished;//String(是否读过)
		private String chapterName;//String(章节名称)
		private String chapterNo;//String(第几章)
		private String chapterReadRate;//String(章节阅读进度)
		/**
		 * The word offset where the chapter begins, held as text; it must be parsed before it is
		 * compared with words.
		 */
		private String chapterStartWords;//String(当前章起始位置)
		
		public String getChapterFinished() {
			return chapterFinished;
		}
		public void setChapterFinished(String chapterFinished) {
			this.chapterFinished = chapterFinished;
		}
		public String getChapterName() {
			return chapterName;
		}
		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}
		public String getChapterNo() {
			return chapterNo;
		}
		public void setChapterNo(String chapterNo) {
			this.chapterNo = chapterNo;
		}
		public String getChapterReadRate() {
			return chapterReadRate;
		}
		public void setChapterReadRate(String chapterReadRate) {
			this.chapterReadRate = chapterReadRate;
		}
		public String getChapterStartWords() {
			return chapterStartWords;
		}
		public void setChapterStartWords(String chapterStartWords) {
			this.chapterStartWords = chapterStartWords;
		}
		
		
	}
	
}
