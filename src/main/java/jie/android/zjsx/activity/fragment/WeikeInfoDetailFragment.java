/*
 * Loads and shows the details of one item whose id is read from the parent WeikeInfoActivity when
 * the fragment attaches. On each activation sendRequest asks for the details. onResponse fills the
 * header views and stores the info in the activity, where the comment fragment reads it.
 * onResponse then always chains a request for related items. Both requests go out through one
 * listener and are told apart by their tokens. The exam button starts WeikeExamActivity for a
 * result. Tapping a related item opens a new WeikeInfoActivity and finishes the current one.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.WeikeExamActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.RelativeWeikeInfo;
import jie.android.zjsx.data.WeikeDetailInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.RelativeWeikeListPacket;
import jie.android.zjsx.json.WeikeInfoPacket;
import jie.android.zjsx.utils.StarRateHelper;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.WeikeRelatedView;

public class WeikeInfoDetailFragment extends BasePageFragment{

	private static String Tag = WeikeInfoDetailFragment.class.getSimpleName();

	private ViewHolder viewHolder;
	/**
	 * Built in the constructor so that it already exists when createView attaches it to the
	 * related view.
	 */
	private WeikeRelatedView.OnLayoutListener relatedlistener;

	private WeikeInfoActivity parentActivity;
	private String weikeId;

	/**
	 * Two tokens let the single listener send the details reply and the related-list reply to
	 * different handlers.
	 */
	private int tokenPacket = -1;
	private int tokenRelatedPacket = -1;

	private class ViewHolder {
		public TextView title;
		public TextView points;
		public TextView score_w;
		public TextView score_test;
		public TextView score_commont;
		public TextView desc;
		public TextView teacher;
		public TextView hits;
		public TextView comments;
		public TextView submit;

		public ImageView[] rating;

		public Button button;
		public TextView tv_timeline;

		public View relatedView;
		public WeikeRelatedView relatedLayout;
	}

	public WeikeInfoDetailFragment() {
		super();
		relatedlistener = new WeikeRelatedView.OnLayoutListener() {

			@Override
			public void onLayoutClick(RelativeWeikeInfo info) {
				onRelatedClick(info);
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (WeikeInfoActivity)activity;
		// The id is captured once at attach time, and every request in this fragment uses it.
		weikeId = parentActivity.getWeikeId();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weike_info_detail, container, false);

		viewHolder = new ViewHolder();
		viewHolder.title = (TextView)view.findViewById(R.id.textView62);
		viewHolder.points = (TextView)view.findViewById(R.id.textView63);
		viewHolder.score_w = (TextView)view.findViewById(R.id.textView69_w);
		viewHolder.score_test=(TextView)view.findViewById(R.id.textView69_test);
		viewHolder.score_commont=(TextView)view.findViewById(R.id.textView69_commont);
		viewHolder.desc = (TextView)view.findViewById(R.id.textView64);
		viewHolder.teacher = (TextView)view.findViewById(R.id.textView66);
		viewHolder.hits = (TextView)view.findViewById(R.id.textView67);
		viewHolder.comments = (TextView)view.findViewById(R.id.textView68);
		viewHolder.submit = (TextView)view.findViewById(R.id.textView70);
		viewHolder.tv_timeline = (TextView)view.findViewById(R.id.textView_timeline);

		// The five star images, in display order, are passed to StarRateHelper.render.
		viewHolder.rating = new ImageView[]{
				(ImageView)view.findViewById(R.id.imageView49),
				(ImageView)view.findViewById(R.id.imageView51),
				(ImageView)view.findViewById(R.id.imageView52),
				(ImageView)view.findViewById(R.id.imageView53),
				(ImageView)view.findViewById(R.id.imageView54),
		};

		viewHolder.button = (Button)view.findViewById(R.id.button3);
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExamButtonClick();
			}
		});

		viewHolder.relatedView = view.findViewById(R.id.ll_related);

		viewHolder.relatedLayout = (WeikeRelatedView)view.findViewById(R.id.view33);
		viewHolder.relatedLayout.setImageLoader(VolleyUtils.instance(getActivity()).getImageLoader());
		viewHolder.relatedLayout.setListener(relatedlistener);

		// The related section starts hidden and is shown only when a non-empty related list
		// arrives.
		viewHolder.relatedView.setVisibility(View.GONE);
		return view;
	}

	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}

	@Override
	public void onActivated() {
		super.onActivated();

		sendRequest();
	}

	private void sendRequest() {
		WeikeInfoPacket packet = new WeikeInfoPacket();
		WeikeInfoPacket.Request req = (WeikeInfoPacket.Request)packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setWeikeId(weikeId);

		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(WeikeInfoPacket packet) {
		WeikeInfoPacket.Response resp =
				(WeikeInfoPacket.Response)packet.getResponse();

		WeikeDetailInfo info = resp.getWeikeBaseInfo();
		if (info != null) {
			// Shared through the activity: WeikeInfoCommentFragment reads this value in its
			// onActivated via getWeikeInfo.
			parentActivity.setWeikeInfo(info);

			viewHolder.title.setText(info.getWeikeName());

			viewHolder.points.setText(info.getCommentScore());

			viewHolder.desc.setText(info.getDesc());
			viewHolder.teacher.setText(info.getTeacherName());
			viewHolder.hits.setText(info.getHits());
			viewHolder.comments.setText(info.getCommentCount());

			String weikeCredit=info.getWeikeCredit();
			String creditComment=info.getCreditComment();
			String creditEaxm=info.getCreditEaxm();
			String creditLearn=info.getCreditLearn();
			// Each partial credit equal to the exact string "0.0" is dropped. Any other value,
			// including "0" or "0.00", is wrapped as label plus value plus unit.
			if(creditComment.equals("0.0"))creditComment="";else creditComment=getString(R.string.activity_weike_info_detail_3)+creditComment+getString(R.string.index_score);
			if(creditEaxm.equals("0.0"))creditEaxm="";else creditEaxm=getString(R.string.activity_weike_info_detail_2)+creditEaxm+getString(R.string.index_score);
			if(creditLearn.equals("0.0"))creditLearn=""; else creditLearn=getString(R.string.activity_weike_info_detail_1)+creditLearn+getString(R.string.index_score);
			// The branches below join the non-empty parts, comma-separated, in the order learn,
			// exam, comment. For example, learn "2.0", exam "0.0" and comment "1.0" give the learn
			// part, a comma, then the comment part.
			String creditLeftValue;
			if(!creditLearn.equals("")){
				if(!creditEaxm.equals("")){
					creditLeftValue=creditLearn+","+creditEaxm;
					if(!creditComment.equals("")){
						creditLeftValue=creditLearn+","+creditEaxm+","+creditComment;
					}else{
						creditLeftValue=creditLearn+","+creditEaxm;
					}
				}else{
					if(!creditComment.equals("")){
						creditLeftValue=creditLearn+","+creditComment;
					}else{
						creditLeftValue=creditLearn;
					}
				}		
			}else{
				if(!creditEaxm.equals("")){
					if(!creditComment.equals("")){
						creditLeftValue=creditEaxm+","+creditComment;
					}else{
						creditLeftValue=creditEaxm;
					}
				}else{
					if(!creditComment.equals("")){
						creditLeftValue=creditComment;
					}else{
						creditLeftValue="";
					}
				}
			}
			// For example, a total of "3.0" gives "3.0" plus the unit and then the joined parts in
			// brackets. When all three parts are empty, the brackets are empty: "()".
			viewHolder.score_w.setText(weikeCredit+getString(R.string.index_score)+"("+creditLeftValue+")");
			
			// Hides the timeline only when getTime is null. Otherwise it shows the time followed
			// by the time_index suffix.
			if(info.getTime()==null && info.getTime()==null){
				viewHolder.tv_timeline.setText("");
				viewHolder.tv_timeline.setVisibility(View.GONE);
			}else{
				viewHolder.tv_timeline.setText(info.getTime()+getString(R.string.time_index));
			}
			viewHolder.submit.setText(info.getOnlineTime());

			boolean pass = false;
			if (info.getWeikeLearnStatus().charAt(1) == '1') {
				pass = true;
			} else {
				pass = false;
			}

			// If the status says passed, the exam button is hidden. Otherwise it is enabled only
			// when the first character is '1'. For example, "10" gives an enabled button, "00" a
			// disabled one, and "01" hides it.
			if (pass) {
				viewHolder.button.setVisibility(View.GONE);
			} else {
				viewHolder.button.setEnabled(info.getWeikeLearnStatus().charAt(0) == '1');
			}

			StarRateHelper.render(info.getStarList(), viewHolder.rating);
		}

		// Sent after every details response, even when the base info was null, so the related list
		// follows the details each time.
		sendRelatedRequest();
	}

	private void sendRelatedRequest() {
		RelativeWeikeListPacket packet = new RelativeWeikeListPacket();
		RelativeWeikeListPacket.Request req =
				(RelativeWeikeListPacket.Request)packet.makeRequest();

		req.setToken(app.getGlobal().getLoginToken());
		req.setWeikeId(weikeId);

		tokenRelatedPacket = sendJSONPacket(packet);	
	}

	private void onRelatedResponse(RelativeWeikeListPacket packet) {
		RelativeWeikeListPacket.Response resp =
				(RelativeWeikeListPacket.Response)packet.getResponse();

		List<RelativeWeikeInfo> infos = resp.getRelativeWeikeInfoList();
		if (infos.size() > 0) {
			viewHolder.relatedLayout.addData(infos);
			viewHolder.relatedView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.relatedView.setVisibility(View.GONE);			
		}

	}

	private void onExamButtonClick() {
		Intent intent = new Intent(getActivity(), WeikeExamActivity.class);
		intent.putExtra(WeikeExamActivity.INTENT_WEIKEID, weikeId);

		// The result goes to the host activity, which then reactivates this fragment.
		getActivity().startActivityForResult(intent, Constants.ACTIVITY_REQUEST_WEIKE_EXAM);
	}

	@Override
	public void onReactivatedByActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilding the listener and asking for the details again updates the learn status and
		// exam button after the exam screen returns.
		initListener();
		sendRequest();
	}

	private void onRelatedClick(RelativeWeikeInfo info) {
		Intent intent = new Intent(getActivity(), WeikeInfoActivity.class);
		intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, info.getWeikeId());
		getActivity().startActivity(intent);
		// The current screen is finished, so the related item opens in its place instead of
		// stacking on top of it.
		getActivity().finish();
	}

	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Replies with unknown tokens are ignored. Failures are left to the onFail inherited
			// from DefaultJSONPacketListener, since this class does not override it.
			if (token == tokenPacket) onResponse((WeikeInfoPacket)packet);
			else if (token == tokenRelatedPacket) onRelatedResponse((RelativeWeikeListPacket)packet);
		}		
	}
}
