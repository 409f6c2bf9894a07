/*
 * Shows a book as paged bitmaps, one chapter at a time, with tools for seeking, font size,
 * background, night mode, brightness, bookmarks and saving reading progress. initContentView
 * builds the views, starts HttpTransport with OnTextListener, loads the stored look and creates
 * the page view. Each onResume asks for the book info; onInfoResponse builds chapterList, finds
 * the target chapter and fetches its text. Text replies reach LocalHandler as messages and go
 * through onTextResult, which caches chapters in pageContentHolder, shows the current one and
 * prefetches a neighbour. Touch gestures flip pages through BookPageFactory, and at a chapter edge
 * getPrevChapter or getNextChapter load the adjacent chapter. They share currentChapter,
 * loadFinished, orientation, refStartWord and the request tokens.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.paging.BookPageFactory;
import jie.android.zjsx.activity.paging.BookPageView;
import jie.android.zjsx.activity.paging.PageContentHolder;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseHandler;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MBookChapterInfo;
import jie.android.zjsx.data.MBookProgressMemory;
import jie.android.zjsx.http.HttpTransport;
import jie.android.zjsx.http.OnHttpRequestListener;
import jie.android.zjsx.json.BookAddMarkPacket;
import jie.android.zjsx.json.BookProgressMemoryPacket;
import jie.android.zjsx.json.BookReadInfoPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;

public class BookReadActivity extends BaseActivity {
	/**
	 * These keys are read from the launching intent in initIntent and from the catalogue result in
	 * onActivityResult; start word and read rate travel as decimal strings parsed with
	 * Integer.valueOf.
	 */
	public static final String INTENT_BOOK_ID = "book_id";
	public static final String INTENT_BOOK_TITLE = "book_title";
	public static final String INTENT_CHAPTER_ID = "chapter_id";
	public static final String INTENT_START_WORD = "start_word";
	public static final String INTENT_END_WORD = "end_word";
	public static final String INTENT_READ_RATE = "read_rate";
	/**
	 * Touch distance in pixels: an UP within 10 on both axes of the DOWN point counts as a tap,
	 * and a horizontal MOVE of 10 or more counts as a flip.
	 */
	public static final float ALLOWED_DEVIATION = 10.0f;
	private static final String Tag = "wwwwww";

	/**
	 * Codes for LocalHandler; MSG_TEXT_RESULT and MSG_TEXT_FAIL carry the chapter index in arg1
	 * and the request token in arg2, MSG_PAGE_CHANGED carries a page index in arg1.
	 */
	private static final int MSG_TEXT_RESULT = 1;
	private static final int MSG_TEXT_FAIL = 2;
	private static final int MSG_PAGE_CHANGED = 3;

	/**
	 * Decides where a freshly loaded chapter opens: INIT and NEXT at the page initContent returns,
	 * PREVIOUS at its last page; onTextFail also uses it to know which way to step back.
	 */
	private static final int ORIENTATION_INIT = 0;
	private static final int ORIENTATION_PREVIOUS = 1;
	private static final int ORIENTATION_NEXT = 2;

	/**
	 * Hooks fired around page flips, seeks and look changes; the one implementation below links
	 * them to toolbar refresh, progress submission and saving preferences.
	 */
	private interface PageListener {
		void onBeforePageDown(); // 翻下一页之前

		void onAfterPageDown(); // 翻下一页之后

		void onBeforePageUp();

		void onAfterPageUp();

		void onChanged(); // 翻页，修改进度之后

		void onFontChanged(int fontSize); // 修改字体之后

		void onThemeChanged(); // 修改主题之后，换背景或白天黑夜模式都会触发
	}

	private ViewHolder viewHolder;
	private BookPageView mBookPageView;
	private BookPageFactory pagefactory;
	/**
	 * The current bitmap holds the page drawn at touch down, the next bitmap the page being turned
	 * to; BookPageView gets both through setBitmaps.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private String bookId;
	private String bookTitle;
	private String refChapterId; // 需要定位的章节id
	private int refStartWord; // 需要定位的起始章节字节数
	/**
	 * Rebuilt on every info response; its indices are the chapter numbers used by
	 * pageContentHolder, sendTextRequest and the text replies.
	 */
	private List<ChapterData> chapterList; // 全部章节

	/**
	 * ARGB colours; toggleDisplayTheme tells day from night mode by comparing the factory's text
	 * colour with DAY_COLOR_FONT.
	 */
	private int NIGHT_COLOR_FONT = 0xff8b8784;
	private int NIGHT_COLOR_BG = 0xff332f27;
	private int DAY_COLOR_FONT = 0xff000000;

	/**
	 * onChanged restarts startTick, so submitProgress measures the time spent on the page now
	 * shown; paging back submits nothing.
	 */
	private PageListener pageListener = new PageListener() {
		@Override
		public void onChanged() {
			updateToolProgress();
			startTick = System.currentTimeMillis();
		}

		@Override
		public void onBeforePageDown() {
			hideTool();
		}

		@Override
		public void onBeforePageUp() {
			hideTool();
		}

		@Override
		public void onFontChanged(int fontSize) {
			updateToolFontSize(fontSize);
		}

		@Override
		public void onThemeChanged() {
			savePreference();
		}

		@Override
		public void onAfterPageDown() {
			submitProgress();
		}

		@Override
		public void onAfterPageUp() {

		}
	};

	/**
	 * Tokens returned when a request is sent; replies carrying any other token are dropped, so
	 * only the latest request of each kind is answered.
	 */
	private HttpTransport httpTransport;
	private int tokenInfoPacket = -1;
	private int tokenMarkPacket = -1;
	private int tokenProgressPacket = -1;
	/**
	 * Holds only the most recent text request, so a reply to an earlier text request is ignored by
	 * LocalHandler.
	 */
	private int tokenText = -1;
	/**
	 * -1 means no rate is known, and submitProgress then uses a fixed 3 s threshold, as it does
	 * for a rate of 0.
	 */
	private int readRate = -1; // 阅读速率 字节/秒

	/**
	 * Stays -1 until onInfoResponse sets it; from then on it indexes chapterList.
	 */
	private int currentChapter = -1;// 当前章节在chapterList中的位置
	/**
	 * Touch-down point stored by actionDownEvent; every tap and drag test measures from it.
	 */
	private float mXposition;
	private float mYposition;
	private boolean pageTurned = false;

	/**
	 * Defaults replaced by loadPreference. bgColor -1 marks day mode with a background image
	 * chosen by bgItem, any other value night mode; bgItem 1 to 4 names one of the four
	 * backgrounds.
	 */
	private int fontSize = 48;
	private int fontColor = 0xffffff;
	private int bgColor = 0;
	private int bgItem = 0;
	// 用来判断什么时候该发送保存阅读进度的请求
	private long startTick = 0; // 开始阅读的时间

	/**
	 * While loadFinished is false, touches are ignored and false is returned, so no flip starts
	 * during a chapter load. Only the gesture whose flip started the load is followed to its UP,
	 * which ends that flip on the waiting page.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			if (loadFinished || pageTurned) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					actionDownEvent(event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// pageTurned allows one page flip per gesture. The first MOVE that passes the 10
					// px threshold flips, and later MOVEs do nothing until UP clears the flag.
					if (!pageTurned) {
						// Example: DOWN at x 300 and MOVE at x 288 gives 12, at least 10, so the
						// next page opens; x 312 would open the previous page instead.
						if (isMoveToLeft(event.getX())) {
							actionDragToLeft(event);
							pageTurned = true;
						} else if (isMoveToRight(event.getX())) {
							actionDragToRight(event);
							pageTurned = true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: DOWN at (100, 200) and UP at (105, 206) differ by less than 10 on
					// both axes, so it is a tap that toggles the toolbars.
					if (isSamePosition(event.getX(), event.getY())) {
						actionUpEvent(event);
					} else {
						if (pageTurned) {
							actionDragUpEvent(event);
						}
					}
					// Cleared on every UP so the next gesture can flip again; it also ends the
					// exception that lets a gesture continue during a chapter load.
					pageTurned = false;
				}
				// Every accepted event, including the ones that flipped, is also passed to
				// BookPageView.doTouchEvent, whose result becomes this listener's return value.
				ret = actionTouchEvent(event);
			}
			return ret;
		}
	};
	private boolean loadFinished = false; // 是否加载完成
	private int orientation = ORIENTATION_INIT;
	private PageContentHolder pageContentHolder = new PageContentHolder();

	/**
	 * Order matters: initView must create viewHolder before loadPreference sets the night icon,
	 * and loadPreference must run before initReadView reads fontSize, fontColor and bgColor.
	 */
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_book_read);
		initView();
		initTitle();
		httpTransport = new HttpTransport(new OnTextListener());
		httpTransport.start();
		loadPreference();
		initReadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The book info is fetched on every resume, so the chapter list is rebuilt and the page is
		// found again from refChapterId and refStartWord.
		sendRequest();
	}

	/**
	 * The page shown becomes the place to re-locate, so the resume opens where the reader left.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (loadFinished) {
			refChapterId = chapterList.get(currentChapter).id;
			refStartWord = pagefactory.getCurrentIndex();
		}
	}

	private void initView() {
		viewHolder = new ViewHolder();
		// Allocates 50 * 1024 * 16 = 819,200 chars, which is about 1.6 MB since each char takes
		// two bytes.
		viewHolder.buffer = CharBuffer.allocate(50 * 1024 * 16);

		viewHolder.title = findViewById(R.id.include_title);
		// The title, tool, progress and setting panels start hidden; a tap on the page shows the
		// title and tool bars.
		viewHolder.title.setVisibility(View.GONE);

		viewHolder.tool = findViewById(R.id.include_tool);
		viewHolder.tool.setVisibility(View.GONE);

		viewHolder.progress = findViewById(R.id.include_tool_progress);
		viewHolder.progress.setVisibility(View.GONE);
		viewHolder.progressTitle = (TextView) findViewById(R.id.textView207);
		viewHolder.progressBar = (SeekBar) findViewById(R.id.seekBar);

		viewHolder.setting = findViewById(R.id.include_tool_setting);
		viewHolder.setting.setVisibility(View.GONE);
		viewHolder.fontSize = (TextView) findViewById(R.id.textView209);
		viewHolder.night = (ImageView) findViewById(R.id.imageView128);
		viewHolder.lightBar = (SeekBar) findViewById(R.id.seekBar2);
		// 0 to 255 matches the range of the system brightness setting read in initLightBar.
		viewHolder.lightBar.setMax(255);
		viewHolder.lightBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// This listener does not check fromUser, so the setProgress in
						// initLightBar also sets the window brightness to the system value
						// whenever that value is not 0.
						onLightChanged(progress);
					}
				});

		viewHolder.progressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The fromUser check is needed because updateToolProgress sets the bar
						// from code; without it, each refresh would call onPageChanged, which
						// calls onChanged and refreshes the bar again.
						if (fromUser) {
							onPageChanged(progress);
						}
					}
				});

		findViewById(R.id.ll_book_read_bar_catalogue).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showToolCatalogue();
					}
				});

		findViewById(R.id.ll_book_read_bar_process).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToolProgress();
					}
				});

		findViewById(R.id.ll_book_read_bar_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToolSetting();
					}
				});

		findViewById(R.id.imageView122).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fontSmaller();
					}
				});

		findViewById(R.id.imageView123).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fontBigger();
					}
				});

		findViewById(R.id.imageView124).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBackground(R.drawable.background_book_read_1);
					}
				});

		findViewById(R.id.imageView125).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBackground(R.drawable.background_book_read_4);
					}
				});

		findViewById(R.id.imageView126).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBackground(R.drawable.background_book_read_3);
					}
				});

		findViewById(R.id.imageView127).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBackground(R.drawable.background_book_read_2);
					}
				});

		viewHolder.night.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDisplayTheme();
			}
		});

		initLightBar();
	}

	private void onLightChanged(int progress) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Maps the bar to the window's 0.0 to 1.0 brightness: 127 gives 127 / 255 ≈ 0.498.
		lp.screenBrightness = progress / 255.0f;
		getWindow().setAttributes(lp);
	}

	private void initLightBar() {
		try {
			int initialBrightness = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);

			viewHolder.lightBar.setProgress(initialBrightness);

		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();
			// Falls back to 127, about half of the 0 to 255 range.
			viewHolder.lightBar.setProgress(127);
		}
	}

	private void initReadView() {
		// Both bitmaps and the factory are sized to the whole display; at 1080 x 1920 each
		// ARGB_8888 bitmap takes 4 bytes a pixel, about 8.3 MB.
		Display disp = getWindowManager().getDefaultDisplay();
		int screenWidth = disp.getWidth();
		int screenHeight = disp.getHeight();

		mBookPageView = new BookPageView(this, screenWidth, screenHeight);
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		pagefactory = new BookPageFactory(this, screenWidth, screenHeight);

		pagefactory.setM_fontSize(fontSize);
		pagefactory.setM_textColor(fontColor);

		// bgColor -1 means day mode with the bgItem image; any other stored value gives the night
		// background colour and no image.
		if (bgColor == -1) {
			int resId = getBgResId();
			pagefactory.setM_book_bg(((BitmapDrawable) getResources().getDrawable(resId)).getBitmap());
		} else {
			pagefactory.setM_backColor(NIGHT_COLOR_BG);
			pagefactory.setM_book_bg(null);
		}

		LinearLayout linlayout = (LinearLayout) findViewById(R.id.contentContainer);
		linlayout.addView(mBookPageView);

		// Both slots get the same bitmap; nothing is drawn into it until the first chapter arrives
		// in showPage.
		mBookPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mBookPageView.setOnTouchListener(onTouchListener);
	}

	/**
	 * After a flip gesture ends away from its start, the target page goes into both slots so it
	 * stays on screen.
	 */
	private void actionDragUpEvent(MotionEvent event) {
		mBookPageView.setBitmaps(mNextPageBitmap, mNextPageBitmap);
	}

	/**
	 * The title's visibility stands for the toolbar as a whole: hiding hides all four panels,
	 * showing brings back only title and tool and refreshes them through initTool.
	 */
	private void actionUpEvent(MotionEvent event) {
		if (viewHolder.title.getVisibility() == View.VISIBLE) {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.tool.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.setting.setVisibility(View.GONE);
		} else {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.tool.setVisibility(View.VISIBLE);
			initTool();
		}
	}

	/**
	 * Stops any running animation and redraws the current page into the current bitmap, so the
	 * flip starts from what is shown; the touch point is kept for the later tap and drag tests.
	 */
	private void actionDownEvent(MotionEvent event) {
		mBookPageView.abortAnimation();
		mBookPageView.calcCornerXY(event.getX(), event.getY());
		pagefactory.drawPage(mCurPageCanvas);
		mXposition = event.getX();
		mYposition = event.getY();
	}

	private void actionDragToRight(MotionEvent event) {
		Log.d(Tag, "actionDragToRight");
		// prePage must run before drawPage so the next bitmap holds the page being turned to; on
		// the chapter's first page the previous chapter is loaded instead.
		if (!pagefactory.isfirstPage()) {
			pageListener.onBeforePageUp();
			pagefactory.prePage();
			pagefactory.drawPage(mNextPageCanvas);
			mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			pageListener.onAfterPageUp();
			pageListener.onChanged();
		} else {
			getPrevChapter();
		}
	}

	private void actionDragToLeft(MotionEvent event) {
		Log.d(Tag, "actionDragToLeft");
		// Same as paging back; onAfterPageDown runs before onChanged so submitProgress measures
		// the time spent on the page just left, before startTick is reset.
		if (!pagefactory.islastPage()) {
			pageListener.onBeforePageDown();
			pagefactory.nextPage();
			pagefactory.drawPage(mNextPageCanvas);
			mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			pageListener.onAfterPageDown();
			pageListener.onChanged();
		} else {
			getNextChapter();
		}
	}

	private boolean actionTouchEvent(MotionEvent event) {
		return mBookPageView.doTouchEvent(event, false);
	}

	private boolean isSamePosition(float x, float y) {
		return Math.abs(mXposition - x) < ALLOWED_DEVIATION
				&& Math.abs(mYposition - y) < ALLOWED_DEVIATION;
	}

	private boolean isMoveToLeft(float x) {
		return mXposition - x >= ALLOWED_DEVIATION;
	}

	private boolean isMoveToRight(float x) {
		return x - mXposition >= ALLOWED_DEVIATION;
	}

	/**
	 * Behaves the same as the overload taking a MotionEvent.
	 */
	private void actionUpEvent() {
		if (viewHolder.title.getVisibility() == View.VISIBLE) {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.tool.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.setting.setVisibility(View.GONE);
		} else {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.tool.setVisibility(View.VISIBLE);
			initTool();
		}
	}

	/**
	 * Same hiding as in actionUpEvent, but does nothing while the toolbar is already hidden.
	 */
	private void hideTool() {
		if (viewHolder.title.getVisibility() == View.VISIBLE) {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.tool.setVisibility(View.GONE);
			viewHolder.progress.setVisibility(View.GONE);
			viewHolder.setting.setVisibility(View.GONE);
		}
	}

	private void initTool() {
		updateToolProgress();
		updateToolFontSize(pagefactory.getM_fontSize());
	}

	/**
	 * The loadFinished check stops a second chapter load from starting while one is pending. It is
	 * set back to true in showPage or showNextChapterPage, or in onTextFail.
	 */
	private void getPrevChapter() {
		// Chapter 0 has no previous chapter, so only a toast is shown and nothing loads.
		if (currentChapter == 0) {
			Toast.makeText(BookReadActivity.this, "已经是首页了！",
					Toast.LENGTH_LONG).show();
		} else {
			if (loadFinished) {
				drawWaitingPage("请稍候，正在加载上一章！");
				loadFinished = false;
				orientation = ORIENTATION_PREVIOUS;
				currentChapter--;
				pagefactory.setContentPage(0);
				getChapterText(false, currentChapter);
			} else {
				Toast.makeText(
						BookReadActivity.this,
						"不要着急！不要着急！休息！休息一会儿！我们正在嘿哟嘿哟的加载中！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * At the last index of chapterList there is no next chapter, so only a toast is shown.
	 */
	private void getNextChapter() {
		int size = chapterList.size();
		if (currentChapter == size - 1) {
			Toast.makeText(BookReadActivity.this, "已经是末页了！",
					Toast.LENGTH_LONG).show();
		} else {
			if (loadFinished) {
				drawWaitingPage("请稍候，正在加载下一章！");
				loadFinished = false;
				orientation = ORIENTATION_NEXT;
				currentChapter++;
				pagefactory.setContentPage(0);
				getChapterText(true, currentChapter);
			} else {
				Toast.makeText(
						BookReadActivity.this,
						"不要着急！不要着急！休息！休息一会儿！我们正在嘿哟嘿哟的加载中！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uses the cached text when present and prefetches one more chapter in the same direction,
	 * dropping the one two steps behind. Example: moving forward to cached chapter 5 requests 6
	 * and clears 3, leaving 4, 5 and 6; moving back to 5 requests 4 and clears 7. sendTextRequest
	 * ignores indices outside chapterList, so at either end no request is sent.
	 */
	private void getChapterText(boolean next, int current) {
		String content = pageContentHolder.getData(current);
		if (content != null) {
			Log.d(Tag, "get context in holder - chapter = " + current);
			showNextChapterPage(content);
		} else {
			// Not fetched yet: onTextResult shows it, then fetches its neighbours.
			sendTextRequest(current);
			return;
		}
		if (next) {
			sendTextRequest(current + 1);
			pageContentHolder.clearData(current - 2);
			Log.d(Tag, "getChapterText() - request next chapter = "
					+ (current + 1) + " remove chapter = " + (current - 2));
		} else {
			sendTextRequest(current - 1);
			pageContentHolder.clearData(current + 2);
			Log.d(Tag, "getChapterText() - request prev chapter = "
					+ (current - 1) + " remove chapter = " + (current + 2));
		}
	}

	/**
	 * Only the next bitmap gets the message; the current one keeps the page shown, so the flip in
	 * progress turns onto the waiting page.
	 */
	private void drawWaitingPage(String waitingInfo) {
		pagefactory.drawWaitingPage(mNextPageCanvas, waitingInfo);
		mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
	}

	@Override
	protected void onDestroy() {
		// The null checks cover a destroy that comes before initContentView created the transport
		// and bitmaps.
		if (httpTransport != null) {
			httpTransport.stop();
		}

		if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
			mCurPageBitmap.recycle();
		}
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
			mNextPageBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void initHandler() {
		handler = new LocalHandler();
	}

	@Override
	protected boolean initIntent() {
		// Returns true only when book id and title are non-empty and a chapter id is present; an
		// empty chapter id makes onInfoResponse open the first chapter.
		boolean ret = false;
		Intent intent = getIntent();
		if (intent != null) {
			bookId = intent.getStringExtra(INTENT_BOOK_ID);
			if (bookId != null && !bookId.isEmpty()) {
				bookTitle = intent.getStringExtra(INTENT_BOOK_TITLE);
				if (bookTitle != null && !bookTitle.isEmpty()) {
					refChapterId = intent.getStringExtra(INTENT_CHAPTER_ID);
					if (refChapterId != null) {
						String extra = intent.getStringExtra(INTENT_START_WORD);
						if (extra != null && !extra.isEmpty()) {
							// A missing or empty start word opens the chapter at character 0, and
							// a missing read rate leaves readRate at -1.
							refStartWord = Integer.valueOf(extra);
						} else {
							refStartWord = 0;
						}
						extra = intent.getStringExtra(INTENT_READ_RATE);
						if (extra != null && !extra.isEmpty()) {
							readRate = Integer.valueOf(extra);
						} else {
							readRate = -1;
						}
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(bookTitle);

		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView ivMark = (ImageView) findViewById(R.id.iv_title_right_1);
		ivMark.setImageResource(R.drawable.icon_title_book_mark);
		ivMark.setVisibility(View.VISIBLE);
		ivMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMarkMenuClick();
			}
		});
	}

	private void sendRequest() {
		BookReadInfoPacket packet = new BookReadInfoPacket();
		BookReadInfoPacket.Request req = (BookReadInfoPacket.Request) packet.makeRequest();
		// Each request carries the login token from the global app state; the reply is matched by
		// tokenInfoPacket in OnPacketListener.
		req.setToken(app.getGlobal().getLoginToken());
		req.setBookId(bookId);
		tokenInfoPacket = sendJSONPacket(packet);
	}

	private void sendMarkRequest() {
		// The bookmark text is the first line of the current page, cut to 20 characters: a
		// 35-character line keeps its first 20. The mark position is the page's start index.
		Vector<String> lines = pagefactory.getM_lines();
		String line = lines.get(0);

		ChapterData chapter = chapterList.get(currentChapter);
		BookAddMarkPacket packet = new BookAddMarkPacket();
		BookAddMarkPacket.Request req = (BookAddMarkPacket.Request) packet
				.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setBookId(bookId);
		req.setChapterId(chapter.id);
		if (line.length() > 20) {
			req.setDesc(line.substring(0, 20));
		} else {
			req.setDesc(line);
		}
		req.setStartWord(String.valueOf(pagefactory.getCurrentIndex()));
		tokenMarkPacket = sendJSONPacket(packet);
	}

	/**
	 * Reports the shown range: a page starting at index 1200 with 600 characters is sent as start
	 * "1200" and end "1800".
	 */
	private void sendProgressRequest() {
		int start = pagefactory.getCurrentIndex();
		int length = pagefactory.getCurrentSize();
		ChapterData chapter = chapterList.get(currentChapter);

		MBookProgressMemory info = new MBookProgressMemory();
		info.setBookId(bookId);
		info.setChapterId(chapter.id);
		info.setStartWord(String.valueOf(start));
		info.setEndWord(String.valueOf(start + length));
		List<MBookProgressMemory> list = new ArrayList<MBookProgressMemory>();
		list.add(info);
		BookProgressMemoryPacket packet = new BookProgressMemoryPacket();
		BookProgressMemoryPacket.Request req = (BookProgressMemoryPacket.Request) packet
				.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setProgressList(list);
		tokenProgressPacket = sendJSONPacketWithoutProgress(packet);
	}

	private void onInfoResponse(BookReadInfoPacket packet) {
		Log.d(Tag, "==========onInfoResponse");
		BookReadInfoPacket.Response resp = (BookReadInfoPacket.Response) packet.getResponse();
		// Orientation goes back to INIT so the target chapter opens at the page holding
		// refStartWord rather than at its last page.
		orientation = ORIENTATION_INIT;
		chapterList = new ArrayList<BookReadActivity.ChapterData>();
		for (MBookChapterInfo info : resp.getBookChapterInfoList()) {
			// The chapter number from MBookChapterInfo becomes the ChapterData id, which is what
			// refChapterId is compared with.
			chapterList.add(new ChapterData(info.getName(), info.getNo(), info
					.getTxtPath()));
		}
		currentChapter = 0;
		if (refChapterId != null && !refChapterId.isEmpty()) {
			boolean found = false;
			int pos = 0;
			for (ChapterData data : chapterList) {
				if (refChapterId.equals(data.id)) {// 找到当前章节的id
					currentChapter = pos;
					found = true;
					break;
				}
				pos++;
			}
			Log.d("ww---", "found---"+found);
			// An id that matches no chapter only shows a toast; no text is requested, so
			// loadFinished stays as it was.
			if (!found) {
				onChapterNotFound();
				return;
			}
		}
		sendTextRequest(currentChapter);
	}

	private void onMarkResponse(BookAddMarkPacket packet) {
		Log.d(Tag, "=======onMarkResponse");
		ToastHelper.show(this, R.string.activity_book_read_mark_succ);
	}

	private void onProgressResponse(BookProgressMemoryPacket packet) {
		Log.d(Tag, "=======onProgressResponse");
	}

	private void onMarkMenuClick() {
		sendMarkRequest();
	}

	private void onChapterNotFound() {
		Toast.makeText(this, "章节未找到", Toast.LENGTH_LONG).show();
	}

	private void onBookEnd() {

	}

	/**
	 * Stores the new token in tokenText, so replies to any earlier text request are dropped from
	 * now on.
	 */
	private void sendTextRequest(int chapter) {
		if (chapter >= 0 && chapter < chapterList.size()) {
			Log.d(Tag, "sendTextRequest() - get chapter = " + chapter);
			ChapterData data = chapterList.get(chapter);
			tokenText = httpTransport.sendRequest(chapter, data.url);
		}else{
			Log.d("ww---", "chapter=="+chapter+"--chapterList="+chapterList.size());
		}
	}

	/**
	 * A chapter change whose text failed goes back to the page it left, the last page of the
	 * previous chapter or the first of the next, so paging goes on and can fetch it again.
	 */
	private void onTextFail(int chapter, int ret) {
		Toast.makeText(this, "HTTP GET FAIL - chapter = " + chapter + " ret = "
				+ ret, Toast.LENGTH_SHORT).show();
		// Only a failure of the chapter being opened during a chapter change steps back; a failed
		// prefetch or first load only shows the toast. Example: failing chapter 6 while going
		// forward from 5 sets currentChapter to 5 and opens its last page.
		if (chapter == currentChapter && !loadFinished && orientation != ORIENTATION_INIT) {
			currentChapter = orientation == ORIENTATION_NEXT ? chapter - 1 : chapter + 1;
			pagefactory.setContentPage(orientation == ORIENTATION_NEXT ? pagefactory.getMaxPageIndex() : 0);
			pagefactory.drawPage(mCurPageCanvas);
			pagefactory.drawPage(mNextPageCanvas);
			mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mBookPageView.invalidate();
			loadFinished = true;
		}
	}

	/**
	 * Turns every "<br/>" into a line break followed by three spaces: "a<br/>b" becomes "a\n   b".
	 * The pattern is compiled again on each call.
	 */
	private final String replaceBR(String input) {
		final String lineBreaker = "\n   ";
		final String brReg = "<br\\/>";
		Pattern p = Pattern.compile(brReg);
		Matcher m = p.matcher(input);
		input = m.replaceAll(lineBreaker);
		return input;
	}

	/**
	 * refStartWord positions only the first load after a jump or a resume. It is cleared right away,
	 * so later chapter changes open at their start or at their last page. The page is drawn into both
	 * bitmaps, so a flip that ends after the chapter has come ends on it.
	 */
	private void showPage(String content) {
		pagefactory.setmChapterTitle(chapterList.get(currentChapter).title);
		int page = pagefactory.initContent(content, refStartWord);
		refStartWord = 0;
		switch (orientation) {
		case ORIENTATION_PREVIOUS:
			pagefactory.setContentPage(pagefactory.getMaxPageIndex());
			break;
		case ORIENTATION_NEXT:
			pagefactory.setContentPage(page);
			break;
		default:
			pagefactory.setContentPage(page);
			break;
		}
		pagefactory.drawPage(mCurPageCanvas);
		pagefactory.drawPage(mNextPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		mBookPageView.invalidate();
		loadFinished = true;
		// Calling onAfterPageDown submits progress for the load as well; on the first load
		// startTick is still 0, so it is always sent.
		pageListener.onAfterPageDown();
		pageListener.onChanged();
	}

	/**
	 * Differs from showPage by drawing only into the next bitmap: the current one keeps the page
	 * from touch down, so the flip turns from the old chapter onto the cached one.
	 */
	private void showNextChapterPage(String content) {
		pagefactory.setmChapterTitle(chapterList.get(currentChapter).title);
		int page = pagefactory.initContent(content, refStartWord);
		refStartWord = 0;
		switch (orientation) {
		case ORIENTATION_PREVIOUS:
			pagefactory.setContentPage(pagefactory.getMaxPageIndex());
			break;
		case ORIENTATION_NEXT:
			pagefactory.setContentPage(page);
			break;
		default:
			pagefactory.setContentPage(page);
			break;
		}
		pagefactory.drawPage(mNextPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		mBookPageView.invalidate();
		loadFinished = true;
		pageListener.onAfterPageDown();
		pageListener.onChanged();
	}

	/**
	 * Caches the reply, shows it if it is the current chapter, then requests at most one missing
	 * neighbour, the previous one first. Only one is requested at a time because tokenText keeps
	 * only the newest token. Example: current 5 with nothing cached: reply 5 is shown and 4
	 * requested; reply 4 is cached and 6 requested; after reply 6 both neighbours are cached and
	 * no request follows.
	 */
	private void onTextResult(int chapter, String resp) {
		pageContentHolder.setData(chapter, resp);

		if (chapter == currentChapter) {
			showPage(pageContentHolder.getData(chapter));
		}
		int prev = currentChapter - 1;
		if (prev >= 0) {
			if (!pageContentHolder.checkData(prev)) {
				sendTextRequest(prev);
				return;
			}
		}
		int next = currentChapter + 1;
		if (next < chapterList.size())
			if (!pageContentHolder.checkData(next)) {
				sendTextRequest(next);
				return;
			}
	}

	/**
	 * The setting panel takes the tool bar's place; the title bar stays visible.
	 */
	private void showToolSetting() {
		viewHolder.tool.setVisibility(View.GONE);
		viewHolder.setting.setVisibility(View.VISIBLE);
	}

	private void showToolProgress() {
		// Refreshed before the bar is shown, since updateToolProgress skips a hidden bar.
		updateToolProgress();
		viewHolder.tool.setVisibility(View.GONE);
		viewHolder.progress.setVisibility(View.VISIBLE);
	}

	/**
	 * The bar is skipped while hidden, so showToolProgress refreshes it before showing. Its value
	 * is the page index that onPageChanged opens, up to getMaxPageIndex(); the maximum is set first
	 * so the value is not clamped to the old one.
	 */
	private void updateToolProgress() {
		if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
			viewHolder.progressBar.setMax(pagefactory.getMaxPageIndex());
			viewHolder.progressBar.setProgress(pagefactory.getCurrentPage() - 1);
			viewHolder.progressTitle.setText(String.format("%d/%d",
					(pagefactory.getCurrentPage()),
					(pagefactory.getMaxPageIndex() + 1)));
		}
	}

	/**
	 * The label is updated only while a panel showing it is visible, but the size is always stored
	 * and written to preferences.
	 */
	private void updateToolFontSize(int fontSize) {
		if (viewHolder.setting.getVisibility() == View.VISIBLE
				|| viewHolder.tool.getVisibility() == View.VISIBLE) {
			viewHolder.fontSize.setText(String.valueOf(fontSize));
		}
		this.fontSize = fontSize;
		savePreference();
	}

	private void showToolCatalogue() {
		Intent intent = new Intent(this, BookCatalogueActivity.class);
		intent.putExtra(INTENT_BOOK_ID, bookId);
		intent.putExtra(INTENT_BOOK_TITLE, bookTitle);
		// The catalogue gets the current chapter id, and its result comes back in onActivityResult
		// under ACTIVITY_REQUEST_READ_CATALOGUE.
		intent.putExtra(INTENT_CHAPTER_ID,
				chapterList.get(currentChapter).id);
		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_READ_CATALOGUE);
	}

	/**
	 * progress is a 0-based page index from the seek bar: 4 opens the page shown as 5 in the
	 * "page/total" title.
	 */
	private void onPageChanged(int progress) {
		pagefactory.setContentPage(progress);
		pagefactory.drawPage(mCurPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		mBookPageView.invalidate();
		pageListener.onChanged();
	}

	private void fontBigger() {
		// Checks the limit before stepping; reloadFactory repaginates from the same character,
		// then onFontChanged updates the label and saves the size.
		if (pagefactory.getM_fontSize() + BookPageFactory.FONT_STEP > BookPageFactory.MAX_FONT_SIZE) {// 翻页逻辑中字体通过getM_fontSize获取
			Toast.makeText(BookReadActivity.this, "已经是最大值！", Toast.LENGTH_LONG)
					.show();
		} else {
			pagefactory.setM_fontSize(pagefactory.getM_fontSize() + BookPageFactory.FONT_STEP);
			reloadFactory();
			pageListener.onFontChanged(pagefactory.getM_fontSize());
		}
	}

	private void fontSmaller() {
		if (pagefactory.getM_fontSize() - BookPageFactory.FONT_STEP < BookPageFactory.MIN_FONT_SIZE) {
			Toast.makeText(BookReadActivity.this, "已经是最小值！", Toast.LENGTH_LONG)
					.show();
		} else {
			pagefactory.setM_fontSize(pagefactory.getM_fontSize() - BookPageFactory.FONT_STEP);
			reloadFactory();
			pageListener.onFontChanged(pagefactory.getM_fontSize());
		}
	}

	private void reloadFactory() {
		// Index, text and title must be read before resetAll, which the code follows by setting
		// the title and content again; initContent then returns the page holding the old index, so
		// the reader stays at the same text in the new font.
		int curPosition = pagefactory.getCurrentIndex();
		String content = pagefactory.getContent();
		String title = pagefactory.getmChapterTitle();
		pagefactory.resetAll();
		pagefactory.setmChapterTitle(title);
		int n = pagefactory.initContent(content, curPosition);
		pagefactory.setContentPage(n);
		pagefactory.drawPage(mCurPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mBookPageView.invalidate();
	}

	/**
	 * Draws the new background at once and maps the resource to bgItem for saving; bgColor is not
	 * changed here.
	 */
	private void setBackground(int resId) {
		pagefactory
				.setM_book_bg(((BitmapDrawable) getResources().getDrawable(resId)).getBitmap());

		pagefactory.drawPage(mCurPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mBookPageView.invalidate();

		switch (resId) {
		// The mapping is not in view order: imageView124 gives 1, 125 gives 4, 126 gives 3 and 127
		// gives 2.
		case R.drawable.background_book_read_1:
			bgItem = 1;
			break;
		case R.drawable.background_book_read_2:
			bgItem = 2;
			break;
		case R.drawable.background_book_read_3:
			bgItem = 3;
			break;
		case R.drawable.background_book_read_4:
			bgItem = 4;
			break;
		default:
			bgItem = 0;
			break;
		}
		pageListener.onThemeChanged();
	}

	// 切换日夜主题
	private void toggleDisplayTheme() {

		// The mode is told from the current text colour: black text means day mode, so the switch
		// goes to night colours and shows the light icon.
		if (pagefactory.getM_textColor() == DAY_COLOR_FONT) {
			pagefactory.setM_backColor(NIGHT_COLOR_BG);
			pagefactory.setM_textColor(NIGHT_COLOR_FONT);
			fontColor = NIGHT_COLOR_FONT;
			bgColor = NIGHT_COLOR_BG;
			viewHolder.night
					.setImageResource(R.drawable.icon_book_read_setting_light);
		} else {
			// -1 marks day mode for savePreference, so loadPreference and initReadView bring back
			// the bgItem image next time.
			bgColor = -1;

			if (bgColor == -1) {
				int resId = getBgResId();
				pagefactory
						.setM_book_bg(((BitmapDrawable) getResources().getDrawable(resId))
								.getBitmap());
			} else {
				pagefactory.setM_backColor(NIGHT_COLOR_BG);
				pagefactory.setM_book_bg(null);
			}

			pagefactory.setM_textColor(DAY_COLOR_FONT);
			fontColor = DAY_COLOR_FONT;
			viewHolder.night
					.setImageResource(R.drawable.icon_book_read_setting_night);
		}
		pagefactory.drawPage(mCurPageCanvas);
		mBookPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mBookPageView.invalidate();
		pageListener.onThemeChanged();
	}

	/**
	 * Each stored value of -1 is taken as unset and gets a default: size 48, black text,
	 * background 1; bgColor keeps -1, which means day mode.
	 */
	private void loadPreference() {
		LocalPreference pref = new LocalPreference(this);
		fontSize = pref.getInt(LocalPreference.BOOK_READ_FONT_SIZE);
		if (fontSize == -1) {
			fontSize = 48;
		}
		fontColor = pref.getInt(LocalPreference.BOOK_READ_FONT_COLOR);
		if (fontColor == -1) {
			fontColor = DAY_COLOR_FONT;
		}
		bgColor = pref.getInt(LocalPreference.BOOK_READ_BG_COLOR);
		bgItem = pref.getInt(LocalPreference.BOOK_READ_BG_ITEM);
		if (bgItem == -1) {
			bgItem = 1;
		}
		if (bgColor == -1) {
			viewHolder.night
					.setImageResource(R.drawable.icon_book_read_setting_night);
		} else {
			viewHolder.night
					.setImageResource(R.drawable.icon_book_read_setting_light);
		}
	}

	/**
	 * Saves all four values together; it runs on every font or theme change.
	 */
	private void savePreference() {
		LocalPreference pref = new LocalPreference(this);
		pref.setInt(LocalPreference.BOOK_READ_FONT_SIZE, fontSize);
		pref.setInt(LocalPreference.BOOK_READ_FONT_COLOR, fontColor);
		pref.setInt(LocalPreference.BOOK_READ_BG_COLOR, bgColor);
		pref.setInt(LocalPreference.BOOK_READ_BG_ITEM, bgItem);
	}

	/**
	 * Any bgItem outside 1 to 4, such as the 0 set by the default case of setBackground, falls
	 * back to background 1.
	 */
	private int getBgResId() {
		int resId = R.drawable.background_book_read_1;
		switch (bgItem) {
		case 1:
			resId = R.drawable.background_book_read_1;
			break;
		case 2:
			resId = R.drawable.background_book_read_2;
			break;
		case 3:
			resId = R.drawable.background_book_read_3;
			break;
		case 4:
			resId = R.drawable.background_book_read_4;
			break;
		}
		return resId;
	}

	/**
	 * Progress is sent only if the reader stayed long enough since the last onChanged. With no
	 * reading rate, or a rate of 0, that means more than 3 s. With a rate, threshold =
	 * getCurrentSize() / readRate whole seconds: 600 chars at 5 per second needs more than 120000
	 * ms. When startTick is 0 (nothing timed yet), it always sends.
	 */
	private void submitProgress() {
		boolean ok = true;
		if (startTick != 0) {
			long current = System.currentTimeMillis();
			long duration = current - startTick;
			if (readRate <= 0) {
				ok = duration > 3000;
			} else {
				long threshold = pagefactory.getCurrentSize() / readRate;
				ok = duration > threshold * 1000;
			}
		}
		Log.d("ww--", "ok---"+ok);
		if (ok) {
			sendProgressRequest();
		} else {
			ToastHelper.show(this, R.string.activity_book_read_submit_fail);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.ACTIVITY_REQUEST_READ_CATALOGUE) {
			// With no result data, or no chapter id in it, the method returns before hideTool, so
			// the toolbar stays as it was.
			if (data == null) {
				return;
			}
			refChapterId = data.getStringExtra(INTENT_CHAPTER_ID);
			if (refChapterId != null) {
				String extra = data.getStringExtra(INTENT_START_WORD);
				if (extra != null && !extra.isEmpty()) {
					refStartWord = Integer.valueOf(extra);
				} else {
					refStartWord = 0;
				}
				extra = data.getStringExtra(INTENT_READ_RATE);
				if (extra != null && !extra.isEmpty()) {
					readRate = Integer.valueOf(extra);
				} else {
					readRate = -1;
				}
				// A new info request rebuilds chapterList and opens the chosen chapter at
				// refStartWord.
				sendRequest();
			} else {
				return;
			}
		}
		hideTool();
	}

	private class OnTextListener implements OnHttpRequestListener {
		@Override
		public void onResult(int token, int reqIndex, String resp) {
			// Results are handed to the handler as messages instead of touching the page or
			// views from this callback. arg1 carries the chapter index, arg2 the token: the
			// handler compares it with tokenText, as a fast reply may come before
			// sendTextRequest has stored tokenText.
			Message msg = handler.obtainMessage(MSG_TEXT_RESULT, reqIndex,
					token, resp);
			msg.sendToTarget();
		}

		@Override
		public void onFail(int token, int reqIndex, int ret) {
			// The failure code is boxed into msg.obj and cast back to Integer in LocalHandler.
			Message msg = handler.obtainMessage(MSG_TEXT_FAIL, reqIndex,
					token, ret);
			msg.sendToTarget();
		}
	}

	/**
	 * Sends each successful reply to its handler by token; replies matching none of the three
	 * stored tokens are ignored here.
	 */
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenInfoPacket) {
				onInfoResponse((BookReadInfoPacket) packet);
			} else if (token == tokenMarkPacket) {
				onMarkResponse((BookAddMarkPacket) packet);
			} else if (token == tokenProgressPacket) {
				onProgressResponse((BookProgressMemoryPacket) packet);
			}
		}
	}

	/**
	 * Runs the text replies on the handler's thread and drops those whose token is not tokenText;
	 * unknown messages go to BaseHandler.
	 */
	private class LocalHandler extends BaseHandler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TEXT_RESULT) {
				if (msg.arg2 == tokenText) {
					onTextResult(msg.arg1, (String) msg.obj);
				}
			} else if (msg.what == MSG_TEXT_FAIL) {
				if (msg.arg2 == tokenText) {
					onTextFail(msg.arg1, (Integer) msg.obj);
				}
			} else if (msg.what == MSG_PAGE_CHANGED) {
				onPageChanged(msg.arg1);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Views found once in initView and used by the tool and setting methods.
	 */
	private class ViewHolder {
		public TextView progressTitle;
		public SeekBar progressBar;
		public View title;
		public View tool;
		public View progress;
		public View setting;
		public TextView fontSize;
		public ImageView night;
		public CharBuffer buffer;
		public SeekBar lightBar;
	}

	/**
	 * id is matched against refChapterId and sent with marks and progress; url is the address the
	 * text request fetches.
	 */
	private class ChapterData {
		public final String title;
		public final String id;
		public final String url;

		public ChapterData(String title, String id, String url) {
			this.title = title;
			this.id = id;
			this.url = url;
		}
	}
}
