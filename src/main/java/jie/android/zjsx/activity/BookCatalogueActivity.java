/*
 * Shows a book's table of contents and its bookmarks as two fixed pager pages with swiping turned
 * off, under the book's title. initIntent reads the book id, the title and an optional chapter id
 * from the launching Intent, and the pages read them back through getBookId and getChapterId. When
 * a chapter is picked, gotoChapter hands its id and start word back to the caller as the activity
 * result and closes the screen.
 */
package jie.android.zjsx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.BookCatalogueFragment;
import jie.android.zjsx.activity.fragment.BookMarkFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;

/**
 * 书籍目录
 * 传入的value：书籍的ID，书籍的标题
 */
public class BookCatalogueActivity extends BasePageFragmentActivity {

    public static final String INTENT_BOOK_ID = "book_id";
    public static final String INTENT_BOOK_TITLE = "book_title";
    public static final String INTENT_CHAPTER_ID = "chapter_id";

    private static final String Tag = BookCatalogueActivity.class.getSimpleName();

    private String bookId;
    private String bookTitle;
    private String chapterId;

    @Override
    protected boolean initIntent() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra(INTENT_BOOK_ID);
            if (bookId != null && !bookId.isEmpty()) {
                bookTitle = intent.getStringExtra(INTENT_BOOK_TITLE);
                if (bookTitle != null) {
                    chapterId = intent.getStringExtra(INTENT_CHAPTER_ID);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_book_catalogue);
        initTitle();
    }

    @Override
    protected void initFragments() {
        // Each fragment receives its page index through its arguments, 0 for the catalogue and 1
        // for bookmarks, matching the indicator positions set below.
        BookCatalogueFragment f1 = new BookCatalogueFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
        f1.setArguments(arguments);
        BookMarkFragment f2 = new BookMarkFragment();
        arguments = new Bundle();
        arguments.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);
        f2.setArguments(arguments);
        fragments = new BasePageFragment[]{f1, f2};
    }

    @Override
    protected void initIndicators() {
        Indicator p1 = new Indicator(0, findViewById(R.id.ll_indicator_1), findViewById(R.id.imageView1));
        Indicator p2 = new Indicator(1, findViewById(R.id.ll_indicator_2), findViewById(R.id.imageView2));
        indicators = new Indicator[]{p1, p2};
    }

    @Override
    protected void initPagerAdapter() {
        super.initPagerAdapter();
        // Runs after the base setup, so the pager it prepared can no longer be swiped between the
        // two pages.
        viewPager.setSwipingEnabled(false);
    }

    /**
     * Shows bookTitle, so initIntent must have filled it first; the back arrow just closes this
     * screen.
     */
    private void initTitle() {
        TextView titleTitle = (TextView) findViewById(R.id.tv_title_title);
        titleTitle.setText(bookTitle);

        ImageView titleBack = (ImageView) findViewById(R.id.iv_title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Selection is shown only on the extra image view, not on the indicator view handed to the
     * base class.
     */
    private class Indicator extends BasePageFragmentActivity.Indicator {

        private final View iv1;

        public Indicator(int position, View indicatorView, View iv1) {
            super(position, indicatorView);
            this.iv1 = iv1;
        }

        @Override
        public void setSelected(boolean selected) {
            iv1.setSelected(selected);
        }
    }

    public final String getBookId() {
        return bookId;
    }

    public final String getChapterId() {
        return chapterId;
    }

    /**
     * Returns the chosen chapter and start word to the launcher with RESULT_OK, using the same
     * chapter key this activity reads on entry.
     */
    public void gotoChapter(String chapterId, String startWord) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_CHAPTER_ID, chapterId);
        intent.putExtra(BookReadActivity.INTENT_START_WORD, startWord);
        setResult(RESULT_OK, intent);
        finish();
    }
}
