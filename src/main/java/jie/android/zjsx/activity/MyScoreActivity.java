/*
 * Shows a title bar and a list of score rows, and asks the server for learning info once the
 * screen is created. onCreate builds the title bar and the list with its Adapter, and registers
 * OnPacketListener. It then posts sendPacket to handler, so the request goes out after onCreate
 * itself has run. sendPacket keeps the request token in tokenPacket, and the listener passes only
 * a successful response with that token to onPacketResult, which tells the adapter to redraw. Each
 * row takes its icon and caption from the Data type and its score text from Data.score.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LearnInfoPacket;
import jie.android.zjsx.utils.LocalPreference;

public class MyScoreActivity extends BaseActivity {

    private static final String Tag = MyScoreActivity.class.getSimpleName();
    /**
     * Stays -1 until sendPacket stores the token that sendJSONPacket returns. OnPacketListener
     * compares incoming tokens against it, so only the response to this screen's request reaches
     * onPacketResult.
     */
    private int tokenPacket = -1;
    private Adapter adapter;
    private LocalPreference localPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);

        localPreference = new LocalPreference(this);
        initTitle();
        initView();
        setJSONPacketListener(new OnPacketListener(this));
        // Posted to handler rather than called directly, so the request is built and sent when the
        // handler runs the Runnable, after onCreate has returned and the listener set on the line
        // above is in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendPacket();
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_score_title));

        LinearLayout linear_title = (LinearLayout) findViewById(R.id.include_title);
        // A stored skin is a colour string handed to Color.parseColor, for example "#3F51B5"; null
        // or empty falls back to colour resource c1. A string parseColor cannot read makes it
        // throw IllegalArgumentException.
        if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        } else {
            linear_title.setBackgroundColor(this.getResources().getColor(R.color.c1));
        }

        ImageView back = (ImageView) findViewById(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * One list row: type picks the icon and caption in Adapter.getView (0 to 3), and score is
     * shown as given.
     */
    private class Data {
        public final int type;
        public final String score;

        public Data(int type, String score) {
            this.type = type;
            this.score = score;
        }
    }

    private void initView() {
        adapter = new Adapter(this, R.layout.list_item_my_score);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
    }

    private void sendPacket() {
        LearnInfoPacket packet = new LearnInfoPacket();
        LearnInfoPacket.Request req = (LearnInfoPacket.Request)packet.makeRequest();
        // The request carries the login token held in the app's global state.
        req.setToken(app.getGlobal().getLoginToken());
        tokenPacket = sendJSONPacket(packet);
    }

    private void onPacketResult(int token, LearnInfoPacket packet) {
        Log.d(Tag, "get Respoonse.");
        LearnInfoPacket.Response response = (LearnInfoPacket.Response) packet.getResponse();
        // Redraws the ListView from whatever the adapter currently holds.
        adapter.notifyDataSetChanged();
    }

    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Responses that carry other tokens are ignored here.
            if (token == tokenPacket) {
                onPacketResult(token, (LearnInfoPacket) packet);
            }
        }
    }

    private class Adapter extends ArrayAdapter<Data> {

        /**
         * Kept because getView inflates the row layout itself rather than using ArrayAdapter's
         * default view.
         */
        private final int resId;

        public Adapter(Context context, int resource) {
            super(context, resource);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView passes one, and inflates only a fresh row,
            // with no parent so it is not attached yet.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resId, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView6);
            TextView title = (TextView) convertView.findViewById(R.id.textView3);
            TextView score = (TextView) convertView.findViewById(R.id.textView11);

            Data data = getItem(position);
            if (data != null) {
                // Type 0 is the class row, 1 book, 2 comment and 3 article, all with the same
                // icon; any other type sets nothing on the row.
                switch (data.type) {
                    case 0:
                        iv.setImageResource(R.drawable.icon_default_my_score);
                        title.setText(R.string.activity_my_score_class_title);
                        score.setText(data.score);
                        break;
                    case 1:
                        iv.setImageResource(R.drawable.icon_default_my_score);
                        title.setText(R.string.activity_my_score_book_title);
                        score.setText(data.score);
                        break;
                    case 2:
                        iv.setImageResource(R.drawable.icon_default_my_score);
                        title.setText(R.string.activity_my_score_comment_title);
                        score.setText(data.score);
                        break;
                    case 3:
                        iv.setImageResource(R.drawable.icon_default_my_score);
                        title.setText(R.string.activity_my_score_article_title);
                        score.setText(data.score);
                        break;
                }
            }
            return convertView;
        }
    }
}
