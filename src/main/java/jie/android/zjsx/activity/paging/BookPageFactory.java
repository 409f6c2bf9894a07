/*
 * Splits a chapter's text into screen-sized pages of wrapped lines, and draws the current page
 * with its title and page number on a Canvas. initContent cleans the markup, splits paragraphs at
 * newlines and tabs, and sizes the page with countLine. It then calls pageDown until the text runs
 * out, storing each page with its starting character position. pageDown advances a shared cursor
 * made of a paragraph index, an offset within that paragraph and a character count, and
 * analysisLine does the wrapping by measuring with the shared Paint. After that, navigation only
 * moves currentPage over the stored pages and drawPage renders the page at that index, so set the
 * title and font sizes before initContent.
 */
package jie.android.zjsx.activity.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookPageFactory {
	private static final String Tag = BookPageFactory.class.getSimpleName();
	private MappedByteBuffer m_mbBuf = null;

	private String mChapterTitle = "";

	/**
	 * Chapter title wrapped at the title font size by setmChapterTitle; countLine subtracts the
	 * room each of its lines takes from the body.
	 */
	private List<LineShowModel> m_titles = new ArrayList<LineShowModel>();

	private String m_strCharsetName = "UTF-8";
	private Bitmap m_book_bg = null;
	private Vector<String> m_lines = new Vector<String>();// 分行之后文本

	private List<Vector<String>> mLinesList = new ArrayList<Vector<String>>();// 分页之后文本，每一页存放这一页的文本行
	/**
	 * Starting character position of each page, kept in step with mLinesList so that index i in
	 * both lists describes the same page.
	 */
	private List<Integer> mIndexList = new ArrayList<Integer>();

	/**
	 * Zero-based index into mLinesList of the page drawPage shows.
	 */
	private int currentPage = 0;

	private int m_titlefontSize = 44;
	private int m_fontSize = 48;

	private int m_textColor = Color.BLACK;
	private int m_backColor = Color.rgb(254, 250, 232); // 背景颜色

	private Paint backgroupPaint = new Paint();
	private int marginWidth = 50;
	private int marginHeight = 40;

	private int mLineCount; // 每页可以显示的行数
	/**
	 * Set by countLine; drawPage places the page number relative to it, so it stays 0 until
	 * initContent runs.
	 */
	private float mVisibleHeight;
	private float mVisibleWidth;
	private int mWidth;
	private int mHeight;

	private Paint mPaint;
	// 文件内容缓冲
	private List<String> mContent = null;
	private String content = "";

	private int lineSpacing = 35;

	private int beginParagraphIndex = 0; // 开始段落
	private int nextParagraphIndex = 0; // 下个段落
	/**
	 * Character offsets inside the paragraphs at beginParagraphIndex and nextParagraphIndex where
	 * the current page starts and where the next page will start; pageUp uses -1 to mean the whole
	 * paragraph.
	 */
	private int innerBeginParagraphIndex = 0;
	private int innerNextParagraphIndex = 0;

	private int totalCount = 0; // 总字数
	private int curCount = 0; // 当前阅读到多少
	private int curPosition = 0; // 当前页开始位置

	public static final int MIN_FONT_SIZE = 24;
	public static final int MAX_FONT_SIZE = 96;
	public static final int FONT_STEP = 4;

	public BookPageFactory(Context context, int w, int h) {
		this.mWidth = w;
		this.mHeight = h;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(m_textColor);
		mVisibleWidth = mWidth - marginWidth * 2;
	}

	/**
	 * Body height is the view height minus one bottom margin, one reserved line slot, every title
	 * line, and the top margin plus one spacing. For 1920 px at font 48 with no title this is 1880
	 * - 83 - 0 - 75 = 1722, and 1722 / 83 gives 20 lines.
	 */
	private void countLine() {
		// 大字号时使用更大的行距
		lineSpacing = m_fontSize >= 72 ? 55 : 35;
		mVisibleHeight = mHeight - marginHeight;
		int contentHeight = (int) (mVisibleHeight - (lineSpacing + m_fontSize) - m_titles.size() * (lineSpacing + m_titlefontSize)) - (marginHeight + lineSpacing);
		// At least one line, or a small screen at a large font would give pages without lines.
		mLineCount = Math.max(1, contentHeight / (lineSpacing + m_fontSize)); // 可显示的行数
	}

	/**
	 * Turns each <br/> into a paragraph break followed by three spaces of indent.
	 */
	private final String replaceBR(String input) {
		Pattern p = Pattern.compile("<br\\/>");
		Matcher m = p.matcher(input);
		return m.replaceAll("\n   ");
	}

	/**
	 * Returns the zero-based page containing character curIndex by counting the pages whose end is
	 * at or before it. With pages ending at 100, 200 and 300, curIndex 150 gives 1 and 200 gives
	 * 2; a curIndex at or past the end gives the page count, which setContentPage rejects. A null
	 * text returns 0 and leaves the previous pages in place.
	 */
	public int initContent(String strContent, int curIndex) {
		int curPage = 0;
		if (strContent == null) {
			return curPage;
		}
		resetAll();
		content = replaceBR(strContent);
		content = content.replaceAll("&middot", "·");
		content = content.replaceAll("&nbsp", "");

		// Must run after resetAll and before pageDown, since pageDown fills each page up to
		// mLineCount.
		countLine();
		// 分段
		mContent = Arrays.asList(content.replaceAll("\t", "\n").split("\n"));

		// Newlines and tabs are left out because curCount counts only characters placed on lines.
		totalCount = content.replaceAll("[\t\n]", "").length();

		Log.v("curIndex==>", "" + curIndex);
		// Builds every page up front; later navigation only moves currentPage over this list.
		while (curCount < totalCount) {
			mLinesList.add(pageDown());
			mIndexList.add(getCurPosition());
			Log.v("curCount==>", "" + curCount);
			if (curIndex >= curCount) {
				curPage += 1;
				Log.v("curPage=>", "" + curPage);
			}
		}
		Log.v("curPage==>", "" + curPage);
		return curPage;
	}

	public void setContentPage(int page) {
		if (mLinesList != null && page <= mLinesList.size() - 1 && page >= 0) {
			currentPage = page;
		}
	}
	
	public int getMaxPageIndex()
	{
		return mLinesList.size() - 1;
	}

	// position>0&&<=contentlength
	public void setContentPosition(int position) {
		Vector<String> vector = null;
		if (position > 0 && position <= totalCount) {

			// Continues from the current cursor, not from the start. m_lines ends up holding the
			// page that reaches position, or keeps its page when the cursor is already at the end.
			do {
				vector = pageDown();
				if (vector != null) {
					m_lines = vector;
				}
			} while (curCount < position);
		}
	}

	// 得到下一页内容
	protected Vector<String> pageDown() {
		// Returns null once curCount reaches totalCount. Otherwise it starts where the previous
		// page stopped, records that start in curPosition, and fills up to mLineCount lines one
		// paragraph at a time.
		String strParagraph = "";
		Vector<String> lines = null;
		if (curCount < totalCount) {
			lines = new Vector<String>();
			beginParagraphIndex = nextParagraphIndex;
			innerBeginParagraphIndex = innerNextParagraphIndex;
			curPosition = curCount;
			int lineCount = 0;
			boolean isEnd = false;
			while (!isEnd && nextParagraphIndex < mContent.size()) {
				// Only the unread tail of the paragraph is wrapped, so a paragraph split across
				// pages continues from the same character.
				strParagraph = mContent.get(nextParagraphIndex).substring(innerNextParagraphIndex);

				// 分析每一段有多少行
				List<LineShowModel> showContentList = analysisLine(strParagraph, -1, m_fontSize);
				int showCount = 0;
				// Takes whichever is smaller: the paragraph's lines or the lines left on the page.
				if (mLineCount - lineCount > showContentList.size()) {
					showCount = showContentList.size();
				} else {
					showCount = mLineCount - lineCount;
				}
				for (int i = 0; i <  showCount; i++) {
					lines.add(showContentList.get(i).getContent());
					curCount += showContentList.get(i).getContent().length();
					innerNextParagraphIndex += showContentList.get(i).getContent().length();
				}
				// With 20 lines per page and 18 used, a 5-line paragraph gives 2 lines here and
				// the middle branch keeps its offset, so the next page opens on its third line; an
				// empty paragraph still yields one blank line.
				if (mLineCount - lineCount == showContentList.size()) {
					// 一页刚刚结束
					nextParagraphIndex++;
					isEnd = true;
					innerNextParagraphIndex = 0;
				} else if (mLineCount - lineCount < showContentList.size()) {
					// 上一页结束时，当前段落还有剩余的字没拿
					isEnd = true;
				} else {
					// 往下一段移动
					nextParagraphIndex++;
					innerNextParagraphIndex = 0;
					lineCount = lineCount + showContentList.size();
				}
			}
		}
		return lines;
	}

	/**
	 * Rebuilds the page before the one starting at beginParagraphIndex and
	 * innerBeginParagraphIndex by wrapping backwards from that point, collecting lines last-first
	 * until mLineCount or the first paragraph. Leaves currentPage unchanged; it rewinds the cursor
	 * so curPosition is the new page's start and curCount and nextParagraphIndex point at the old
	 * page's start.
	 */
	protected Vector<String> pageUp() {
		if (!isfirstPage()) {
			Vector<String> lines = new Vector<String>();
			int lineCount = 0;
			nextParagraphIndex = beginParagraphIndex;
			innerNextParagraphIndex = innerBeginParagraphIndex;
			// A page that began at a paragraph start has nothing before it in that paragraph, so
			// the walk begins with the previous paragraph.
			if (innerBeginParagraphIndex == 0) {
				beginParagraphIndex--;
			}
			List<LineShowModel> showContentList = null;
			int showCount = 0;
			while (beginParagraphIndex >= 0) {
				String strParagraph = "";
				if (innerBeginParagraphIndex > 0) {
					// Only the part before the page start is wrapped, so the positions from
					// analysisLine are offsets from the paragraph start.
					strParagraph = mContent.get(beginParagraphIndex).substring(0, innerBeginParagraphIndex);
				} else {
					strParagraph = mContent.get(beginParagraphIndex);
				}
				showContentList = analysisLine(strParagraph, -1, m_fontSize);
				int startIndex = 0;
				if ((mLineCount - lineCount) < showContentList.size()) {
					startIndex = showContentList.size() - (mLineCount - lineCount);
				}
				for (int i = showContentList.size() - 1; i >= startIndex; i--) {
					lines.add(showContentList.get(i).getContent());
					showCount += showContentList.get(i).getContent().length();
					// Ends as the offset of the earliest line taken, which becomes the new page's
					// start within this paragraph.
					innerBeginParagraphIndex = showContentList.get(i).getPosition();
				}
				if (beginParagraphIndex == 0) {
					break;
				}
				if (mLineCount - lineCount <= showContentList.size()) {
					break;
				} else {
					lineCount = lineCount + showContentList.size();
				}
				beginParagraphIndex--;
				// -1 makes the next pass take the whole earlier paragraph.
				innerBeginParagraphIndex = -1;
				
			}
			// 行是倒序收集的，这里翻转回正序
			Vector<String> result = new Vector<String>();
			for (int i = lines.size() - 1; i >= 0; i--) {
				result.add(lines.get(i));
			}
			// showCount holds the characters on the rebuilt page.
			curPosition -= showCount;
			curCount = curPosition + showCount;

			return result;
		} else {
			return null;
		}
	}

	/**
	 * 分析显示的行
	 * 
	 * @param textSize
	 *            文字大小
	 */
	public List<LineShowModel> analysisLine(String line, int showIndex, int textSize) {
		// Leaves the shared Paint at textSize; drawing sets the size again before use. Wraps to
		// the width inside both side margins, and each model holds a line with its character
		// offset in the input. A 30-character input with 12 fitting per row gives offsets 0, 12
		// and 24, with lengths 12, 12 and 6; null or empty input yields one empty line at 0.
		mPaint.setTextSize(textSize);
		List<LineShowModel> resultContent = new ArrayList<LineShowModel>();
		boolean isEnd = false;
		int position = 0;
		int showWidth = 0;
		showWidth = mWidth - marginWidth * 2;

		if (line == null || line.equals("")) {
			resultContent.add(new LineShowModel("", 0));
		} else {
			String curLine = line;
			while (!isEnd) {
				// 单行最大可以显示的字符数
				int nSize = mPaint.breakText(curLine, true, showWidth, null);
				// 当前行显示的内容
				String showLine = curLine.substring(0, nSize);
				resultContent.add(new LineShowModel(showLine, position));
				if (curLine.length() > nSize) {
					curLine = curLine.substring(nSize, curLine.length());
					position += nSize;
				} else {
					isEnd = true;
				}
			}
		}
		return resultContent;
	}

	public void prePage() {
		if (currentPage != 0) {
			currentPage -= 1;
		}
	}

	/**
	 * Stops at the last stored page.
	 */
	public void nextPage() {
		if (currentPage != mLinesList.size() - 1) {
			currentPage += 1;
		}
	}

	/**
	 * Clears the cursor, the counts and the stored pages, but keeps the title, fonts, colours and
	 * background.
	 */
	public void resetAll() {
		content = null;
		m_lines.clear();
		beginParagraphIndex = 0; // 开始段落
		nextParagraphIndex = 0; // 下个段落
		innerBeginParagraphIndex = 0;
		innerNextParagraphIndex = 0;
		totalCount = 0; // 总字数
		curCount = 0; // 当前阅读到多少
		curPosition = 0; // 当前页开始位置
		currentPage = 0;
		mLinesList.clear();
		mIndexList.clear();
		mContent = null;
	}

	/**
	 * The bitmap is drawn at its own size from the origin here, while drawPage scales it to the
	 * full view.
	 */
	public void drawWaitingPage(Canvas c, String waitingInfo) {
		if (m_book_bg == null) {
			c.drawColor(m_backColor);
		} else {
			c.drawBitmap(m_book_bg, 0, 0, null);
		}
		mPaint.setTextSize(m_titlefontSize);
		c.drawText(waitingInfo, marginWidth, marginHeight, mPaint);
	}

	public void drawPage(Canvas c) {
		Log.d(Tag, "drawPage = " + currentPage);
		// Needs initContent to have produced at least one page and currentPage to be in range,
		// since this indexes mLinesList directly.
		m_lines = mLinesList.get(currentPage);

		if (m_book_bg == null)
			c.drawColor(m_backColor);
		else {
			backgroupPaint.setFilterBitmap(true);
			c.drawBitmap(m_book_bg, null, new Rect(0, 0, mWidth, mHeight), backgroupPaint);
		}
		// y is a text baseline that steps by font size plus spacing, the same per-line height
		// countLine assumed.
		int y = marginHeight + lineSpacing;
		mPaint.setTextSize(m_titlefontSize);
		for (LineShowModel lineShowModel : m_titles) {
			c.drawText(lineShowModel.getContent(), marginWidth, y, mPaint);
			y += m_titlefontSize + lineSpacing;
		}
		// Width for right-aligning "n/total" is one title-font size per character: on index 4 of
		// 25 pages, (1 + 2 + 1) * 44 = 176 px in from the right edge.
		int length = (getBits(currentPage) + getBits(mLinesList.size()) + 1) * m_titlefontSize;// 页码
		c.drawText((currentPage + 1) + "/" + mLinesList.size(), mWidth - length, mVisibleHeight - m_titlefontSize,
				mPaint);
		// One extra spacing separates the title block from the body.
		y += lineSpacing;
		mPaint.setTextSize(m_fontSize);
		for (String strLine : m_lines) {
			c.drawText(strLine, marginWidth, y, mPaint);
			y += m_fontSize + lineSpacing;
		}
	}

	public void setBgBitmap(Bitmap bg) {
		m_book_bg = bg;
	}

	public boolean isfirstPage() {
		return (currentPage == 0);
	}

	public boolean islastPage() {

		return (currentPage == (mLinesList.size() - 1));
	}

	public int getCurrentPage() {
		return currentPage + 1;
	}

	public int getTotalPage() {
		return mLinesList == null ? 0 : mLinesList.size();
	}

	/**
	 * Character position where the current page starts.
	 */
	public int getCurrentIndex() {
		return mIndexList == null ? 0 : mIndexList.get(currentPage);
	}

	public int getCurPosition() {
		return curPosition;
	}

	/**
	 * Stores the index as given, without the range check that setContentPage applies.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getmChapterTitle() {
		return mChapterTitle;
	}

	public void setmChapterTitle(String mChapterTitle) {
		this.mChapterTitle = mChapterTitle;
		// countLine reads these title lines, so set the title before initContent for the body to
		// leave room for it.
		m_titles = analysisLine(mChapterTitle, -1, m_titlefontSize);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getM_backColor() {
		return m_backColor;
	}

	public void setM_backColor(int m_backColor) {
		this.m_backColor = m_backColor;
		// Dropping the bitmap makes drawing fall back to this colour.
		m_book_bg = null;
	}

	public Bitmap getM_book_bg() {
		return m_book_bg;
	}

	public void setM_book_bg(Bitmap m_book_bg) {
		this.m_book_bg = m_book_bg;
	}

	public int getM_titlefontSize() {
		return m_titlefontSize;
	}

	/**
	 * Existing title lines keep their old wrapping until setmChapterTitle runs again.
	 */
	public void setM_titlefontSize(int m_titlefontSize) {
		this.m_titlefontSize = m_titlefontSize;
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	/**
	 * Only stored; wrapping and lines per page change at the next initContent.
	 */
	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
	}

	public int getM_textColor() {
		return m_textColor;
	}

	public void setM_textColor(int m_textColor) {
		this.m_textColor = m_textColor;
		mPaint.setColor(m_textColor);
	}
	
	public final Vector<String> getM_lines()
	{
		return mLinesList.get(currentPage);
	}
	
	public String getContent()
	{
		return content;
	}
	
	/**
	 * Next page's start minus this page's start, or totalCount minus the start on the last page;
	 * starts 0, 480 and 950 with 1300 in total give 480, 470 and 350.
	 */
	public int getCurrentSize()
	{
		return mIndexList == null ? 0 : 
			(currentPage<mLinesList.size()-1 ? (mIndexList.get(currentPage+1) -mIndexList.get(currentPage))   : 
				totalCount - mIndexList.get(currentPage));
	}

	/**
	 * Counts decimal digits, with 0 as one digit: 9 gives 1, 25 gives 2.
	 */
	private int getBits(int value) {
		int ret = 1;
		int temp = value / 10;
		while (temp >= 1) {
			temp /= 10;
			ret++;
		}
		return ret;
	}
}
