/*
 * One chapter's name, its id, the id of the next chapter and the address of its text, all strings.
 * A reader can follow nextNo to move on chapter by chapter.
 */
package jie.android.zjsx.data;

public class MBookChapterInfo {
	private String name;//章节名称
	private String nextNo;//下章id
	private String no;//当前章节id
	private String txtPath;//章节内容网址
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNextNo() {
		return nextNo;
	}
	public void setNextNo(String nextNo) {
		this.nextNo = nextNo;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getTxtPath() {
		return txtPath;
	}
	public void setTxtPath(String txtPath) {
		this.txtPath = txtPath;
	}
	
}
