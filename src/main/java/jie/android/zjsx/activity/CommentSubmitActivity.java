/*
 * Lets the user write a comment, optionally with a one-to-five-star rating, and submit it. The
 * intent supplies a type, query type, parent id and source id. Types "2", "38", "15" and "35"
 * select first-level mode, which shows the rating row, takes length limits from the global
 * settings and sends a status query whose reply can hide the rating row again. Text changes and
 * star taps both call checkSubmitEnabled, which reads its state back from the score and
 * character-count labels. A successful submit shows a toast, sets RESULT_OK and finishes.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.QueryCommentStatus;
import jie.android.zjsx.json.SubmitCommentPacket;
import jie.android.zjsx.utils.LocalPreference;

public class CommentSubmitActivity extends BaseActivity implements View.OnClickListener {
	private static String Tag = CommentSubmitActivity.class.getSimpleName();
	
	public static String INTENT_TYPE = "comment_type";
	public static String INTENT_QUERY_TYPE = "comment_query_type";
	public static String INTENT_PARENTID = "comment_parentid";
	public static String INTENT_SOURCEID = "comment_sourceid";
	
	private int tokenPacket = -1;
	/**
	 * Two tokens let the single listener tell the submit reply from the status-query reply.
	 */
	private int tokenQuery = -1;
	private String parentId = "";
	private String sourceId = "";
	
	private ViewHolder viewHolder;
	private String type,queryType;
	private LocalPreference localPreference;
	
	private boolean isFirstLevel = false;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_comment_submit);
		localPreference = new LocalPreference(this);
		// Uses type, so initIntent must already have set it; initIntent returns true only when all
		// four extras are present.
		if (type.equals("2")||type.equals("38") ||type.equals("15") ||type.equals("35")) {
			isFirstLevel = true;
		}
		else {
			isFirstLevel = false;
		}
		
		initTitle();
		
		initView();
		
		// The listener is set before the query is sent, so its reply has somewhere to go.
		setJSONPacketListener(new OnPacketListener(this));
		
		if (isFirstLevel) {
			sendQueryRequest();
		}
		
		
	}

	@Override
	protected boolean initIntent() {
		boolean result = false;
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra(INTENT_TYPE);
			if (type != null) {
				queryType = intent.getStringExtra(INTENT_QUERY_TYPE);
				if (queryType != null) {
					parentId = intent.getStringExtra(INTENT_PARENTID);
					if (parentId != null) {
						sourceId = intent.getStringExtra(INTENT_SOURCEID);
						if (sourceId != null) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	private void initView() {
		viewHolder = new ViewHolder();
		viewHolder.ratingLayout = findViewById(R.id.ll_rating);
		viewHolder.rating = new ImageView[5];
		viewHolder.rating[0] = (ImageView) findViewById(R.id.imageView58);
		viewHolder.rating[1] = (ImageView) findViewById(R.id.imageView60);
		viewHolder.rating[2] = (ImageView) findViewById(R.id.imageView61);
		viewHolder.rating[3] = (ImageView) findViewById(R.id.imageView62);
		viewHolder.rating[4] = (ImageView) findViewById(R.id.imageView63);
		viewHolder.score = (TextView) findViewById(R.id.textView86);
		viewHolder.input = (EditText) findViewById(R.id.editText3);
		viewHolder.charNum = (TextView) findViewById(R.id.textView89);
		viewHolder.submit = (Button) findViewById(R.id.button5);
		
		// Stars get the listener even when the rating row is hidden; a hidden row simply stops the
		// score from mattering in checkSubmitEnabled.
		for (int i = 0; i < viewHolder.rating.length; ++i) {
			viewHolder.rating[i].setOnClickListener(this);
		}
		if (isFirstLevel) {
			viewHolder.ratingLayout.setVisibility(View.VISIBLE);
			viewHolder.input.setHint(String.format(
					getString(R.string.activity_weiki_comment_submit_input_hint),
					app.getGlobal().getCommentMin(),
					app.getGlobal().getCommentMax()));
		}
		else {
			viewHolder.ratingLayout.setVisibility(View.GONE);
			viewHolder.input.setHint(R.string.activity_weiki_comment_submit_input_hint_1);
		}
		viewHolder.input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				onInputChanged(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		viewHolder.submit.setOnClickListener(this);
		// Submit starts disabled and is switched on only by checkSubmitEnabled.
		viewHolder.submit.setEnabled(false);
	}

	private void initTitle() {
		TextView title = (TextView)findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_commit_submit_title));
		LinearLayout linear_title = (LinearLayout)findViewById(R.id.include_title);
		if(localPreference.getSkin()!=null&&!localPreference.getSkin().equals("")){
		linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}else{
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		}
		ImageView back = (ImageView)findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View view) {
				CommentSubmitActivity.this.finish();
			}}
		);
	}
	
	private void onInputChanged(String s) {
		int size = s.length();
		// This label is both what the user sees and the length that checkSubmitEnabled parses
		// back.
		viewHolder.charNum.setText(String.valueOf(size));
		viewHolder.submit.setEnabled(checkSubmitEnabled());
	}

	@Override
	public void onClick(View view) {
		int rating = 0;
		switch (view.getId()) {
		case R.id.imageView58:
			rating = 1;
			break;
		case R.id.imageView60:
			rating = 2;
			break;
		case R.id.imageView61:
			rating = 3;
			break;
		case R.id.imageView62:
			rating = 4;
			break;
		case R.id.imageView63:
			rating = 5;
			break;
		case R.id.button5:
			onSubmitButtonClick();
			return;
		default:
			break;
		}
		onRatingClick(rating);
	}
	
	/**
	 * Tapping an unselected star selects it and every star before it and clears the rest, so
	 * tapping star 3 gives a score of 3. Tapping a selected star clears it and every later star,
	 * so tapping a selected star 3 gives 2, and a selected star 1 gives 0.
	 */
	private void onRatingClick(int rating) {
		boolean enabled = (!viewHolder.rating[rating-1].isSelected());
		if (enabled) {
			for (int i = 0; i < rating ; ++i) {
				viewHolder.rating[i].setSelected(enabled);
			}
			for (int i = rating; i < viewHolder.rating.length; ++i) {
				viewHolder.rating[i].setSelected(!enabled);
			}
		}
		else {
			for (int i = rating-1; i < viewHolder.rating.length; ++i) {
				viewHolder.rating[i].setSelected(enabled);
			}
			if (--rating < 0) {
				rating = 0;
			}
		}
		viewHolder.score.setText(String.valueOf(rating));
		viewHolder.submit.setEnabled(checkSubmitEnabled());
	}
	
	private void onSubmitButtonClick() {
		SubmitCommentPacket packet = new SubmitCommentPacket();
		SubmitCommentPacket.Request req = (SubmitCommentPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setCommentType(type);
		req.setContent(viewHolder.input.getText().toString());
		req.setFrom(app.getGlobal().getUserInfo().getUserName());
		// The score is sent as the label's text, so it matches whatever the stars last set.
		req.setScore(viewHolder.score.getText().toString());
		req.setParentId(parentId);
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onPacketResult(int token, SubmitCommentPacket packet) {
		Log.d(Tag, "get Respoonse.");
		Toast.makeText(this, 
				getString(R.string.activity_comment_submit_succ), Toast.LENGTH_LONG).show();
		
		setResult(RESULT_OK);
		finish();
	}
	
	private void sendQueryRequest() {
		QueryCommentStatus packet = new QueryCommentStatus();
		QueryCommentStatus.Request req = (QueryCommentStatus.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setType(queryType);
		req.setSourceId(sourceId);
		tokenQuery = sendJSONPacket(packet);
	}
	
	private void onQueryResult(int token, QueryCommentStatus packet) {
		QueryCommentStatus.Response resp = 
				(QueryCommentStatus.Response) packet.getResponse();
		// The rating row stays visible only when the reply's score is "0"; hiding it removes the
		// rating requirement in checkSubmitEnabled.
		viewHolder.ratingLayout.setVisibility(resp.getCommentStatus().getScore().equals("0") ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Both tests read the labels' text. A visible rating row with a score of 0 blocks submit.
	 * First-level comments must fit the global min and max; others must be 1 to 140 characters, so
	 * 0 or 141 characters fail and 140 passes.
	 */
	private boolean checkSubmitEnabled() {
		boolean result = true;
		if (viewHolder.ratingLayout.getVisibility() == View.VISIBLE) {
			int score = Integer.valueOf(viewHolder.score.getText().toString());
			if (score == 0) {
				return false;
			}
		}
		int size = Integer.valueOf(viewHolder.charNum.getText().toString());
		if (isFirstLevel) {
			if (size<app.getGlobal().getCommentMin()||size>app.getGlobal().getCommentMax()) {
				result = false;
			}
		}
		else {
			if (size<1||size>140) {
				result = false;
			}
		}
		return result;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onPacketResult(token, (SubmitCommentPacket) packet);
			}
			else if (token == tokenQuery) {
				onQueryResult(token, (QueryCommentStatus) packet);
			}
		}
	}
	
	/**
	 * Widgets of the form, filled once in initView.
	 */
	private class ViewHolder {
		public ImageView[] rating;
		public TextView score;
		public EditText input;
		public TextView charNum;
		public Button submit;
		public View ratingLayout;
	}
}
