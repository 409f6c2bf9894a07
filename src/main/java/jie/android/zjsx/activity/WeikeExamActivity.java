/*
 * Runs a multiple-choice exam for one item id passed by the caller, one question at a time, then
 * submits the answers and shows pass or fail. onCreate fetches the question set; its response
 * resets the answer list and shows the question at examPos. Each button tap appends the current
 * answer and advances; on the last question it submits everything. The result response selects the
 * result panel, whose button either opens comment submission after a pass or resets to question
 * one and fetches the questions again. Both requests share one listener that routes responses by
 * their tokens.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.UserExamAnswerInfo;
import jie.android.zjsx.data.WeikeExamInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.WeikeExamInfoPacket;
import jie.android.zjsx.json.WeikeExamResultPacket;
import jie.android.zjsx.utils.LocalPreference;

/**
 * 考试页面
 */
public class WeikeExamActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	public static String Tag = WeikeExamActivity.class.getSimpleName();

    /**
     * Extra carrying the exam's item id; without it the activity finishes.
     */
    public static String INTENT_WEIKEID = "exam_weikeid";

    private LocalPreference localPreference;
    private String weikeId;
    /**
     * Tokens of the latest question and result requests, which the listener uses to tell the two
     * responses apart.
     */
    private int tokenExamPacket = -1;
    private int tokenResultPacket = -1;

    /**
     * Index of the question on screen. finished is true while it sits on the last index.
     */
    private int examPos = 0;
    private boolean finished = false;

    private List<WeikeExamInfo> examInfos;
    /**
     * Value returned with the question set and sent back unchanged with the submitted answers.
     */
    private String key;
    /**
     * Answers in question order, one per question collected, so index i holds the answer to
     * question i.
     */
    private List<UserExamAnswerInfo> resultInfos;

    private TestViewHolder holderTest;
    private ResultViewHolder holderResult;

    /**
     * Outcome of the last submission; it decides what the result button does.
     */
    private boolean passed = false;
    /**
     * True when the current question's type is "1"; it makes the check boxes behave as a single
     * choice.
     */
    private boolean isOneAnswer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must exist before initTitle reads the skin color, and the views must be
        // found before the listener is set and the request is sent, because the response fills
        // those views.
        localPreference = new LocalPreference(this);
        Intent intent = getIntent();
        if(null == intent){
            finish();
        }
        weikeId = intent.getStringExtra(INTENT_WEIKEID);
        if(null == weikeId){
            finish();
        }
        setContentView(R.layout.activity_weike_exam);
        initTitle();
        initView();

        setJSONPacketListener(new OnPacketListener(this));
        sendRequest();
    }

    private void initView(){
        holderTest = new TestViewHolder();
        holderTest.layout = findViewById(R.id.include_test);
        holderTest.number = findViewById(R.id.textView87);
        holderTest.title = findViewById(R.id.textView90);
        // Rows, labels and check boxes are three parallel arrays of five; row i contains box i.
        // Options are laid out by this index.
        holderTest.rows = new View[]{
                findViewById(R.id.ll_exam_1),
                findViewById(R.id.ll_exam_2),
                findViewById(R.id.ll_exam_3),
                findViewById(R.id.ll_exam_4),
                findViewById(R.id.ll_exam_5)
        };
        holderTest.q = new TextView[]{
                (TextView)findViewById(R.id.textView91),
                (TextView)findViewById(R.id.textView92),
                (TextView)findViewById(R.id.textView93),
                (TextView)findViewById(R.id.textView94),
                (TextView)findViewById(R.id.textView95)
        };
        holderTest.checkBoxes = new CheckBox[]{
                (CheckBox)findViewById(R.id.checkBox2),
                (CheckBox)findViewById(R.id.checkBox3),
                (CheckBox)findViewById(R.id.checkBox4),
                (CheckBox)findViewById(R.id.checkBox5),
                (CheckBox)findViewById(R.id.checkBox6)
        };
        for(int i=0; i<holderTest.checkBoxes.length; i++){
            holderTest.checkBoxes[i].setOnCheckedChangeListener(this);
        }
        holderTest.button = (Button)findViewById(R.id.button6);
        holderTest.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTestButtonClick();
            }
        });

        holderResult = new ResultViewHolder();
        holderResult.layout = findViewById(R.id.include_result);
        holderResult.iv = (ImageView)findViewById(R.id.imageView64);
        holderResult.result = (TextView)findViewById(R.id.textView97);
        holderResult.note = (TextView)findViewById(R.id.textView98);
        holderResult.button = (Button)findViewById(R.id.button7);
        holderResult.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResultButtonClick();
            }
        });
    }
    private void initTitle(){
        TextView title = (TextView)findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_weike_exam_title));

        LinearLayout linear_title= (LinearLayout)findViewById(R.id.include6);

        if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        }else {
            linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
        }

        ImageView back = (ImageView)findViewById(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void sendRequest(){
        WeikeExamInfoPacket packet = new WeikeExamInfoPacket();
        WeikeExamInfoPacket.Request req = (WeikeExamInfoPacket.Request)packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setWeikeId(weikeId);
        tokenExamPacket = sendJSONPacket(packet);
    }

    private void onExamResponse(WeikeExamInfoPacket packet){
        Log.d(Tag, "==========onResponse");
        WeikeExamInfoPacket.Response resp = (WeikeExamInfoPacket.Response)packet.getResponse();
        // Replaces the questions and key, and starts a new answer list, so a retake never mixes in
        // answers from an earlier try.
        examInfos = resp.getWeikeExamList();
        key = resp.getExamQuestionAnswer();
        resultInfos = new ArrayList<UserExamAnswerInfo>();
        showExam();
    }

    private void onResultResponse(WeikeExamResultPacket packet){
        WeikeExamResultPacket.Response resp = (WeikeExamResultPacket.Response)packet.getResponse();
        // A pass is signalled by the string "1"; the wrong-answer explanation is shown only when
        // it is absent.
        showExamResult(resp.getIsPassExam().equals("1"), resp.getWrongAnswerExplain());
    }

    private void showExam(){
        if(examInfos.size() > 0){
            // For example, with 3 questions and examPos 2, finished becomes true and the button
            // shows the finish text. With no questions the button is disabled instead.
            finished = examPos >= examInfos.size() -1;
            showExamLayout(examInfos.get(examPos));
        }else{
            holderTest.button.setEnabled(false);
        }
    }

    private void showExamLayout(WeikeExamInfo info){
        holderResult.layout.setVisibility(View.GONE);
        holderTest.layout.setVisibility(View.VISIBLE);
        // All five rows are hidden first, then one is shown per option, so rows left over from a
        // longer previous question disappear.
        for(int i=0; i<holderTest.rows.length; i++){
            holderTest.rows[i].setVisibility(View.INVISIBLE);
        }
        // Shown one-based: the second of five questions reads "2/5".
        holderTest.number.setText(String.format("%d/%d", examPos + 1, examInfos.size()));
        holderTest.title.setText(info.getQuestionName());
        isOneAnswer = info.getQuestionType().equals("1");
        Log.d(Tag, "====answer type = " + isOneAnswer);
        int i = 0;
        for(WeikeExamInfo.WeikeQuestionOption option : info.getQuestionOption()){
            holderTest.rows[i].setVisibility(View.VISIBLE);
            // Unchecking fires onCheckedChanged with false, which does nothing, so clearing the
            // boxes cannot disturb the others.
            holderTest.checkBoxes[i].setChecked(false);
            holderTest.checkBoxes[i].setText(String.format("%s %s", option.getOption(), option.getTitle()));
            i++;
        }
        if(!finished){
            holderTest.button.setText(R.string.activity_weike_exam_button_next);
        }else{
            holderTest.button.setText(R.string.activity_weike_exam_button_finished);
        }
    }

    private void collectAnswer(){
        if(examInfos.size() > 0){
            WeikeExamInfo info = examInfos.get(examPos);
            UserExamAnswerInfo answer = new UserExamAnswerInfo();
            String result = "";
            answer.setKey(info.getQuestionId());

            // Each checked box in a visible row adds its letter, A for the first row through E for
            // the fifth, in row order. Boxes 1 and 3 checked give "AC"; nothing checked gives an
            // empty string.
            for(int i=0; i<5; i++){
                if(holderTest.rows[i].getVisibility() == View.VISIBLE &&
                        holderTest.checkBoxes[i].isChecked()){
                    result += String.format("%c",'A' + i);
                }
            }
            answer.setValue(result);
            resultInfos.add(answer);
        }
    }

    private void showExamResult(boolean pass, String explain){
        holderResult.layout.setVisibility(View.VISIBLE);
        holderTest.layout.setVisibility(View.GONE);
        passed = pass;
        if(passed){
            holderResult.iv.setImageResource(R.drawable.icon_weike_exam_finished);
            holderResult.result.setText(R.string.activity_weike_exam_result_pass);
            holderResult.note.setVisibility(View.INVISIBLE);
            holderResult.button.setText(R.string.activity_weike_exam_button_comment);
        }else{
            holderResult.iv.setImageResource(R.drawable.icon_weike_exam_failed);
            holderResult.result.setText(R.string.activity_weike_exam_result_fail);
            holderResult.note.setVisibility(View.VISIBLE);
            holderResult.note.setText(explain);
            holderResult.button.setText(R.string.activity_weike_exam_button_reload);
        }
    }

    /**
     * Submits every collected answer together with the key from the question response, for a
     * separately tracked token.
     */
    private void sendResult(){
        WeikeExamResultPacket packet = new WeikeExamResultPacket();
        WeikeExamResultPacket.Request req = (WeikeExamResultPacket.Request)packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setWeikeId(weikeId);
        req.setExamQuestionAnswer(key);
        req.setUserExamAnswerList(resultInfos);
        tokenResultPacket = sendJSONPacket(packet);
    }

    private void onTestButtonClick(){
        // collectAnswer reads the question at examPos, so it must run before examPos advances. On
        // the last question the answer is collected and everything is submitted without advancing;
        // a further tap there replaces the answer collected by the tap before.
        if(!finished){
            collectAnswer();
            examPos++;
            showExam();
        }else{
            // The answer for the last question sits at index examPos because answers are appended
            // one per question in order, so the size check finds one collected by an earlier tap.
            if(resultInfos.size() > examPos){
                resultInfos.remove(examPos);
            }
            collectAnswer();
            sendResult();
        }
    }

    /**
     * After a pass, opens comment submission for this item with fixed type codes, reports
     * RESULT_OK and closes. After a failure, it restarts at the first question and fetches the
     * questions again.
     */
    private void onResultButtonClick(){
        if(passed){
            Intent intent = new Intent(this, CommentSubmitActivity.class);
            intent.putExtra(CommentSubmitActivity.INTENT_TYPE, "38");
            intent.putExtra(CommentSubmitActivity.INTENT_PARENTID, weikeId);
            intent.putExtra(CommentSubmitActivity.INTENT_QUERY_TYPE, "4");
            intent.putExtra(CommentSubmitActivity.INTENT_SOURCEID, weikeId);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }else{
            examPos = 0;
            sendRequest();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(Tag, "click = " + compoundButton.getId() + " checked = " + isChecked);
        if(isChecked && isOneAnswer){
            //单选选中后其他的不能选
            for(int i=0; i<holderTest.checkBoxes.length; i++){
                if(compoundButton.getId() != holderTest.checkBoxes[i].getId()){
                    holderTest.checkBoxes[i].setChecked(false);
                }
            }
        }
    }

    private class TestViewHolder{
        public View layout;  //外围视图
        public TextView number;    //题号
        public TextView title;   //考试标题
        public View[] rows;    //选项
        public TextView[] q;
        public CheckBox[] checkBoxes;   //选项内容
        public Button button;   //按钮
    }

    private class ResultViewHolder{
        public View layout;  //外围视图
        public ImageView iv;  //考试结果图标
        public TextView result;     //考试结果
        public TextView note;      //失败时提示
        public Button button;    //按钮提示
    }

    /**
     * Routes success responses by token; a response matching neither token is ignored.
     */
    private class OnPacketListener extends DefaultJSONPacketListener{
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenExamPacket) {
                onExamResponse((WeikeExamInfoPacket) packet);
            }else if (token == tokenResultPacket) {
                onResultResponse((WeikeExamResultPacket) packet);
            }
        }
    }
}
