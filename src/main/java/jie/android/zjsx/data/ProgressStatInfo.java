/*
 * A book id and its reading progress rate. The rate is a boxed Double, so it can be null.
 */
package jie.android.zjsx.data;

public class ProgressStatInfo {
	private String bookId;
	private Double processRate;
	
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public Double getProcessRate() {
		return processRate;
	}
	public void setProcessRate(Double processRate) {
		this.processRate = processRate;
	}
}
