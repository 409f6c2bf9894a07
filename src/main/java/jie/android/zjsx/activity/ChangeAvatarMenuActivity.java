/*
 * Changes the user's avatar as a chain of activity results: the camera writes photoFile or the
 * album returns a URI, either one goes to the crop, and the crop's output in cropFile is read,
 * Base64-encoded and uploaded in an UploadUserPicturePacket. tokenPacket ties that upload to its
 * success callback, which stores the server's headPic, hands the caller the path and broadcasts
 * "update". Both files are set in initContentView, so every later step works on the same two
 * paths.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.UploadUserPicturePacket;
import jie.android.zjsx.utils.ToastHelper;

/**
 * Avatar menu: take a photo or choose one from the album, crop it square, then upload it. On
 * success the caller gets RESULT_OK with the cropped picture's path in "file".
 */
public class ChangeAvatarMenuActivity extends BaseActivity implements OnClickListener {

	private static final String Tag = ChangeAvatarMenuActivity.class.getSimpleName();

	public static final String INTENT_FILE = "file";

	/** SelfFragment reloads the avatar and the profile on this broadcast. */
	private static final String ACTION_UPDATE = "update";

	/**
	 * Crop width and height in pixels; with the 1:1 aspect the crop is asked for a 150 by 150
	 * picture.
	 */
	private static final int AVATAR_SIZE = 150;

	/**
	 * Stays -1 until sendRequest stores the token that sendJSONPacket returns for the upload.
	 */
	private int tokenPacket = -1;

	/** the camera writes here */
	private File photoFile;
	/** the crop writes here, and this file is uploaded */
	private File cropFile;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_change_avatar_menu);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Camera and crop run in other apps, so both files live in the external files dir.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		photoFile = new File(dir, "avatar_photo.jpg");
		cropFile = new File(dir, "avatar.jpg");

		findViewById(R.id.textView_avatar_take_photo).setOnClickListener(this);
		findViewById(R.id.textView_avatar_pick_image).setOnClickListener(this);
		findViewById(R.id.textView_avatar_cancel).setOnClickListener(this);

		TextView cancel = (TextView) findViewById(R.id.textView_avatar_cancel);
		cancel.getPaint().setFakeBoldText(true);
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_avatar_take_photo:
			takePhoto();
			break;
		case R.id.textView_avatar_pick_image:
			pickImage();
			break;
		case R.id.textView_avatar_cancel:
			// Cancel returns RESULT_CANCELED without data, so the caller gets no path.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera saves the picture to photoFile and need not return it in
		// the result intent, which is why the TAKE_PHOTO branch reads the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_TAKE_PHOTO);
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_PICK_IMAGE);
	}

	/**
	 * Crops the picture to a square of AVATAR_SIZE pixels, written to cropFile.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop app can read a content URI from the album only with this grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_SIZE);
		intent.putExtra("outputY", AVATAR_SIZE);
		intent.putExtra("scale", true);
		// Together with EXTRA_OUTPUT this asks the crop to write cropFile instead of returning a
		// bitmap, and the RESIZE_IMAGE branch reads that file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_RESIZE_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(Tag, "request = " + requestCode + " result = " + resultCode);

		// A cancelled camera, album or crop leaves the menu open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case Constants.ACTIVITY_REQUEST_TAKE_PHOTO:
			// The camera's result is in photoFile, so data is not consulted here.
			cropImage(Uri.fromFile(photoFile));
			break;
		case Constants.ACTIVITY_REQUEST_PICK_IMAGE:
			// Without a URI there is nothing to crop, and the menu stays open.
			if (data != null && data.getData() != null) {
				cropImage(data.getData());
			}
			break;
		case Constants.ACTIVITY_REQUEST_RESIZE_IMAGE:
			sendRequest();
			break;
		default:
			break;
		}
	}

	private void sendRequest() {
		byte[] bytes;
		try {
			// A missing or unreadable crop file shows a toast and sends nothing.
			bytes = readFile(cropFile);
		} catch (IOException e) {
			Log.d(Tag, "read " + cropFile + " failed: " + e);
			ToastHelper.show(this, R.string.activity_change_avatar_read_fail);
			return;
		}

		UploadUserPicturePacket packet = new UploadUserPicturePacket();
		UploadUserPicturePacket.Request req = (UploadUserPicturePacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		// NO_WRAP keeps the Base64 text on one line, without the line breaks DEFAULT inserts every
		// 76 characters.
		req.setPicture(Base64.encodeToString(bytes, Base64.NO_WRAP));
		// A later crop overwrites the token, so only the latest upload's success is handled.
		tokenPacket = sendJSONPacket(packet);
	}

	private byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of file, and each pass copies only the len bytes read; a
			// 10000-byte file arrives as 4096, 4096 and 1808.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally happens even when read throws; the IOException still reaches
			// sendRequest.
			in.close();
		}
	}

	/**
	 * The stored user gets the new headPic before "update" makes SelfFragment reload it.
	 */
	private void onRequestResult(int token, UploadUserPicturePacket packet) {
		UploadUserPicturePacket.Response resp = (UploadUserPicturePacket.Response) packet.getResponse();
		app.getGlobal().getUserInfo().setHeadPic(resp.getHeadPic());

		Intent data = new Intent();
		// The caller receives the local path of the uploaded crop, not the server's headPic.
		data.putExtra(INTENT_FILE, cropFile.getAbsolutePath());
		setResult(RESULT_OK, data);

		sendBroadcast(new Intent(ACTION_UPDATE));
		// setResult comes before finish, so the caller sees RESULT_OK with this data.
		finish();
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Success of any packet with another token is ignored.
			if (token == tokenPacket) {
				onRequestResult(token, (UploadUserPicturePacket) packet);
			}
		}
	}
}
