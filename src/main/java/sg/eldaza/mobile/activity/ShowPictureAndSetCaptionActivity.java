/*
 * Shows one photo, lets the user give it a caption and uploads it for the listing passed in the
 * intent. setPictureSize loads the bitmap into bitMapTranfer, either from the "data" extra or from
 * the file behind the intent's content URI. One of the two orientation methods then stretches it
 * to the screen. Upload sets up the progress bar, then a background thread shrinks, JPEG-encodes
 * and posts the image and leaves any server or exception message in uploadImageErrorMsg.
 * FinishPhotoUpload then runs on the UI thread and either shows that message or returns result
 * code 10 to the caller; Cancel returns code 5.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class ShowPictureAndSetCaptionActivity extends BaseActivity implements View.OnClickListener {
	Button buttonCallSetCaption;
	TextView buttonUploading;
	Button buttonUpload;
	Button buttonCancel;
	Bitmap bitMapTranfer;
	LinearLayout linearLayoutThreeButton;
	ProgressBar progressBar;
	ImageView imageSwitcherPhoto;
	RelativeLayout relativeLayoutShowPictureAndSetCaption;
	private String propertyName;
	private String listingId;
	private int screenWidth, screenHeight;
	private WindowManager windowManager;
	/**
	 * Limit on the decoded bitmap's in-memory size (rowBytes × height), not on the JPEG size:
	 * 2,097,152 bytes.
	 */
	private static int MAX_UPLOAD_SIZE = 2 * 1024 * 1024;
	TextView textViewTitle;
	/**
	 * Set by the upload thread and read by FinishPhotoUpload on the UI thread; an empty value is
	 * treated as success.
	 */
	protected String uploadImageErrorMsg;
	Runnable SendingPhoto;
	private final ShowPictureAndSetCaptionActivity activity = this;

	/**
	 * On error it hides the progress bar and shows the buttons again so the user can retry. On
	 * success it returns the caption and JPEG bytes to ManagePhotoActivity's caller with result
	 * code 10.
	 */
	public Runnable FinishPhotoUpload = new Runnable() {

		public void run() {

			progressBar.setProgress(100);

			if (!StringUtil.isNullOrEmpty(uploadImageErrorMsg)) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				linearLayoutThreeButton.setVisibility(View.VISIBLE);
				
				showAlertDialog(getString(R.string.app_name), uploadImageErrorMsg);
				
			} else {
				Intent resultIntent = new Intent(ShowPictureAndSetCaptionActivity.this, ManagePhotoActivity.class);
				Bundle extra = new Bundle();
				String caption = "";
				// The caption lives only in the title view, so the placeholder title means no
				// caption was set and an empty caption is sent.
				if (!textViewTitle.getText().toString().equals("Set Caption For Photo")) {
					caption = textViewTitle.getText().toString();
				}
				extra.putString("listingId", listingId);
				// These bytes come from the full displayed bitmap, not the downscaled copy that
				// was uploaded, re-encoded as JPEG at quality 50.
				byte[] bytes = Bitmap2Bytes(bitMapTranfer);
				extra.putByteArray("bytes", bytes);
				extra.putString("caption", caption);

				progressBar.setProgress(0);
				resultIntent.putExtras(extra);
				activity.setResult(10, resultIntent);
				activity.finish();
			}
		}
	};

	@Override
	int getRootLayout() {

		return R.layout.show_picture_and_set_caption_layout;
	}

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		propertyName = data.getString("projectName");
		listingId = data.getString("listingId");

	}

	@Override
	void setViews() {

		textViewTitle = (TextView) findViewById(R.id.TextViewPageTitle);
		linearLayoutThreeButton = (LinearLayout) findViewById(R.id.LinearLayoutThreeButton);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBarUploading);
		buttonUploading = (TextView) findViewById(R.id.ButtonUploading);
		buttonUpload = (Button) findViewById(R.id.ButtonUpload);
		buttonCallSetCaption = (Button) findViewById(R.id.ButtonCallSetCaption);
		buttonCancel = (Button) findViewById(R.id.ButtonCancels);
		imageSwitcherPhoto = (ImageView) findViewById(R.id.ImageSwitcher01);

		buttonUpload.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonCallSetCaption.setOnClickListener(this);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// These dimensions decide in setPictureSize whether the landscape or portrait sizing is
		// used.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Needs windowManager and imageSwitcherPhoto assigned first, because both sizing methods
		// use them.
		setPictureSize();
	}

	private void setPictureSize() {

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		bitMapTranfer = null;

		// again get back the bitmap from the extras and set it
		bitMapTranfer = (Bitmap) extra.get("data");

		// if photo is not from camera, can only get it from intent.getData()
		if (bitMapTranfer == null) {
			Uri selectedImage = intent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Looks up the file path in the MediaStore DATA column; the cursor is read as having
			// at least one row.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, so a 4000x3000 file becomes 2000x1500, a quarter
			// of the pixels.
			options.inSampleSize = 2;
			bitMapTranfer = BitmapFactory.decodeFile(filePath, options);
		}

		if (screenWidth > screenHeight) {

			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();

		} else {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}

	}

	/**
	 * A portrait image is stretched on each axis to fill the screen: on a 720x1280 screen, 600x800
	 * gives scales 1.2 and 1.6 and a 720x1280 result.
	 */
	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
		Bitmap resizeBmp;
		Matrix matrix;
		float scaleWidth;
		float scaleHeight;
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		float imageWidth = (float) bitMapTranfer.getWidth();
		float imageHeight = (float) bitMapTranfer.getHeight();

		if (imageWidth < imageHeight) {

			scaleWidth = screenWidth / imageWidth;
			scaleHeight = screenHeight / imageHeight;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitMapTranfer, 0, 0, bitMapTranfer.getWidth(), bitMapTranfer.getHeight(), matrix, false);

		} else {
			scaleWidth = screenWidth / imageWidth;
			scaleHeight = (float) screenWidth / (float) screenHeight;
			// Width fills the screen, and height is scaled by (screenW/screenH) × (imageW/imageH)
			// × scaleWidth. On a 720x1280 screen, an 800x600 image gives scaleWidth 0.9 and
			// scaleHeight 0.5625 × 1.333 × 0.9 = 0.675, so it becomes 720x405.
			scaleHeight = scaleHeight * imageWidth / imageHeight * scaleWidth;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitMapTranfer, 0, 0, bitMapTranfer.getWidth(), bitMapTranfer.getHeight(), matrix, false);
		}
		// Each call replaces the background, so onConfigurationChanged can redraw from the
		// untouched bitMapTranfer.
		imageSwitcherPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), resizeBmp));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ButtonCancels) {
			Intent intent = getIntent();
			// Result code 5 is sent with the launching intent unchanged, as opposed to 10 for a
			// finished upload.
			setResult(5, intent);
			this.finish();

		} else if (v.getId() == R.id.ButtonCallSetCaption) {

			final EditText editText = new EditText(this);
			new AlertDialog.Builder(this).setTitle("Set Caption").setView(editText).setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					textViewTitle.setText(editText.getText().toString());
				}
			}).setNegativeButton("Cancel", null).show();

		} else if (v.getId() == R.id.ButtonUpload) {
			showActionBar("false");
		}
	}

	/**
	 * Only the value "false" does anything; it swaps the three buttons for the progress bar and
	 * starts the upload.
	 */
	public void showActionBar(String value) {
		if (value.equals("false")) {
			linearLayoutThreeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setProgress(20);
			uploadImage();
		}
	}

	public void uploadImage() {

		SendingPhoto = new Runnable() {
			public void run() {
				startThreadToUploadImage();
			}
		};

		// The post runs on its own thread; its last step hands back to the UI thread through
		// FinishPhotoUpload.
		Thread thread = new Thread(null, SendingPhoto, "MagentToBackground");
		thread.start();
		progressBar.setProgress(40);
	}

	/**
	 * For ARGB_8888, a 2000x1500 bitmap has 8000 row bytes, giving 12,000,000 bytes.
	 */
	protected int sizeOf(Bitmap data) {
		return data.getRowBytes() * data.getHeight();
	}

	public void startThreadToUploadImage() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Intent intent = getIntent();
		Bitmap bm = bitMapTranfer;

		int photoSize = sizeOf(bm);

		if (photoSize > MAX_UPLOAD_SIZE) {
			// s is the square root of the byte ratio and is applied to both axes, so bytes shrink
			// by the byte ratio. For 12,000,000 bytes, s ≈ 0.418 and 2000x1500 becomes about 836x627.
			float s = (float) Math.sqrt(Float.valueOf("" + MAX_UPLOAD_SIZE) / Float.valueOf("" + photoSize));
			Matrix matrix = new Matrix();
			matrix.postScale(s, s);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		}

		progressBar.setProgress(50);
		String listingId = intent.getExtras().getString("listingId");
		String CaptionName = "";
		if (!textViewTitle.getText().toString().equals("Set Caption For Photo")) {

			CaptionName = textViewTitle.getText().toString();
		}

		progressBar.setProgress(60);
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "uploadSRXPhoto");
		parametersMap.put("listingId", listingId);
		parametersMap.put("caption", CaptionName);

		// Scales to the same width and height, so the size stays as computed above.
		bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String encodedImage = "";
		// If compression fails, listingPhoto is sent as an empty string.
		if (bm.compress(Bitmap.CompressFormat.JPEG, 50, baos)) {
			encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}
		progressBar.setProgress(70);

		parametersMap.put("listingPhoto", encodedImage);
		try {
			JSONObject finalResult = JSONHTTPPoster.doPost(this, url, parametersMap);
			boolean hasError = false;
			progressBar.setProgress(80);
			uploadImageErrorMsg = "";
			// A response without an "Error" key throws JSONException, which leaves the message
			// empty and the upload counted as a success.
			try {
				uploadImageErrorMsg = finalResult.getString("Error");
				hasError = true;
			} catch (JSONException e) {
			}
			

			progressBar.setProgress(90);
		} catch (Exception e) {
			// The exception text becomes the error, so FinishPhotoUpload shows an alert instead of
			// finishing; ExceptionHandler also runs on the UI thread.
			uploadImageErrorMsg = String.valueOf(e);
			runOnUiThread(new ExceptionHandler(this, e));
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
		}
		// Runs after both success and exception. After an exception, uploadImageErrorMsg holds
		// the exception text.
		runOnUiThread(FinishPhotoUpload);
	}

	/**
	 * Orientation here comes from the configuration, while setPictureSize compares screen width
	 * with height.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
	}

	/**
	 * A portrait image keeps the screen height, and width is scaled by (screenH/screenW) ×
	 * (imageH/imageW) × scaleHeight. On a 1280x720 screen, 600x800 gives scaleHeight 0.9 and
	 * scaleWidth 0.675, so it becomes 405x720. A landscape image is stretched to fill the screen.
	 */
	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {

		Bitmap resizeBmp;
		float scaleWidth;
		float scaleHeight;

		Matrix matrix;

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		float imageWidth = (float) bitMapTranfer.getWidth();
		float imageHeight = (float) bitMapTranfer.getHeight();

		if (imageWidth < imageHeight) {
			scaleHeight = screenHeight / imageHeight;
			scaleWidth = (float) screenHeight / (float) screenWidth;
			scaleWidth = scaleWidth * imageHeight / imageWidth * scaleHeight;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitMapTranfer, 0, 0, bitMapTranfer.getWidth(), bitMapTranfer.getHeight(), matrix, false);

		} else {
			scaleWidth = screenWidth / imageWidth;
			scaleHeight = screenHeight / imageHeight;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitMapTranfer, 0, 0, bitMapTranfer.getWidth(), bitMapTranfer.getHeight(), matrix, false);
		}
		imageSwitcherPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), resizeBmp));

	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The compress result is ignored; if it fails, an empty array is returned.
		bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

}
