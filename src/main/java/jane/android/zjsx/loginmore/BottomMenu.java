package jane.android.zjsx.loginmore;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import jie.android.zjsx.R;

/**
 * A dialog at the bottom of the screen listing the accounts (their "name") with a cancel button.
 * A tap on a row goes to the given listener, which closes the menu with cancel().
 */
public class BottomMenu {
	public PopuwindowAdapter popuwindowAdapter;
	private Dialog dialog;

	public BottomMenu(Activity context, AdapterView.OnItemClickListener listener,
			List<Map<String, String>> list) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_bottom_menu);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popuwindowAdapter = new PopuwindowAdapter(context, list);
		ListView listView = (ListView) dialog.findViewById(R.id.lv_bottom_menu);
		listView.setAdapter(popuwindowAdapter);
		listView.setOnItemClickListener(listener);

		dialog.findViewById(R.id.btn_bottom_menu_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cancel();
					}
				});
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.dismiss();
	}
}
