/*
 * Shows a listing's photos as a strip of thumbnails in a gallery, with one large image above it.
 * setViews builds the empty lists and adapter, then getPhotoInformation posts the listing id to
 * the server. Its response fills listPhotoPO and starts DownloadImageTask, which fetches each
 * thumbnail off the UI thread and appends it to the list the gallery adapter shows. When that task
 * ends, the first photo's full-size image is fetched; tapping a thumbnail fetches that photo's
 * image unless listStoreMap already holds it. The fields url, type, caption and bmp describe the
 * current selection and are shared by the click handler, the fetch thread and finishResizePhoto,
 * so each new fetch overwrites them.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ViewListingPhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * URL is static, and onItemClick overwrites it with the tapped photo's thumbnail url.
	 */
	private static String URL = "url", TYPE = "Type";
	private int ThumbNailURL;
	private WindowManager windowManager;
	private Gallery gallery;
	private ImageView imageSwitcher;
	private AgentConnectGalleryShowBigPhotoAdapter galleryAdapter;
	private TextView textViewPageTitle;
	private String type, url, caption;
	private Runnable showPhoto;
	private Bitmap bmp;
	/**
	 * Thumbnails in the same order as listPhotoPO, with null where a download failed. The gallery
	 * adapter wraps this exact list, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Bitmap> listBitMap;
	/**
	 * Cache of full-size bitmaps, one single-entry map per fetched photo, keyed by the photo's
	 * full url; onItemClick scans it from start to end.
	 */
	private List<HashMap<String, Bitmap>> listStoreMap;
	private List<String> listURL;
	private int screenWidth, screenHeight, positionClick;
	private List<PhotoPO> listPhotoPO;
	private HomeListingPO listingPO;
	private TitleBar2 t2;
	protected static String ACTION_LOAD_LISTING_PHOTOS = "loadListingPhotos";
	protected static String ITEM_LISTING_ID = "listingId";
	protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
	protected static String ITEM_PHOTO_ID = "photoId";
	static int times;
	
	@Override
	int getRootLayout() {
		return R.layout.photo_gallery;
	}

	@Override
	void getParametersFromIntent() {
		Intent i = getIntent();
		listingPO = (HomeListingPO) i.getSerializableExtra("HomeListingPO");
		
	}

	@Override
	void setViews() {
		try {

			times=0;
			t2 = (TitleBar2) findViewById(R.id.titlebar2);
			t2.setTitle(listingPO.getAddress());
			listPhotoPO = new ArrayList<PhotoPO>();
			listBitMap = new ArrayList<Bitmap>();
			listStoreMap = new ArrayList<HashMap<String, Bitmap>>();
			listURL = new ArrayList<String>();
			imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
			galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this,
					listBitMap);
			gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
			textViewPageTitle = (TextView) findViewById(R.id.TextViewPageTitle);
			gallery.setAdapter(galleryAdapter);
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			gallery.setOnItemClickListener(this);			
			// Runs last, so the adapter, gallery and title view already exist when the response
			// and the bitmaps arrive.
			getPhotoInformation();

		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}

	}

	private void getPhotoInformation() {
		String uri = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("action", ACTION_LOAD_LISTING_PHOTOS);
		String listingPropertyString = listingPO.getId();
		parameterMap.put("listingPropertyId", listingPropertyString);
		parameterMap.put("exclusive", listingPO.getExclusive());
		String isAlms;
        // A unique ALMS listing sends "Yes"; any other value of almsUniqueListing sends the
        // listing's almsListing value instead.
        if (listingPO.getAlmsUniqueListing().equals("Yes")) {
            isAlms = listingPO.getAlmsUniqueListing();
        } else {
            isAlms = listingPO.getAlmsListing();
        }
		parameterMap.put("almsListing", isAlms);
		new SimpleRequestResponseTask(this, uri, parameterMap, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					// Expects the photos under data.listingImageLinks. Each element is mapped to a
					// PhotoPO by Jackson, and the progress dialog shown here is hidden in
					// DownloadImageTask.onPostExecute.
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray listingImageLinks =  json.getJSONObject("data").getJSONArray("listingImageLinks");
						for(int i=0;i<listingImageLinks.length();i++){
							PhotoPO photoPO = getJacksonObjMapper().readValue(listingImageLinks.getJSONObject(i).toString(), PhotoPO.class);
							listPhotoPO.add(photoPO);
						}
						showProgressDialog();
						new DownloadImageTask().execute(listPhotoPO);
					}
				}).execute();
	}
	
	/**
	 * Runs on the AsyncTask's background thread. Spaces become %20 because java.net.URI rejects
	 * raw spaces. A relative path is prefixed with the base url. A photo that fails to load is
	 * added as null, so the bitmaps stay in step with the photos.
	 */
	private void populatePhotoInfo(List<PhotoPO> listPhotoPO){
		for (int i = 0; i < listPhotoPO.size(); i++) {
			Bitmap bmp = null;
			try {
				String t = listPhotoPO
						.get(i).getType();
				URI uri = new URI(listPhotoPO
						.get(i).getThumbnailUrl()
						.replaceAll(" ", "%20"));
				String photoUrl;
				if (uri.isAbsolute()) {
					photoUrl = uri.toString();
				} else {
					// fall back
					photoUrl = PackageUtil
							.getBaseUrl(this)
							+ uri.toString();
				}
				bmp = ImageUtil.getBitmapFromURL(photoUrl);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// The loop's bmp changes on each pass, so it is copied to a final local that the
			// Runnable can capture.
			final Bitmap thumbnail = bmp;
			// Each add is posted to the UI thread before the task's onPostExecute is posted, so
			// every thumbnail is in the list by the time notifyDataSetChanged runs.
			runOnUiThread(new Runnable() {
				public void run() {
					listBitMap.add(thumbnail);
				}
			});
		}
	}

	/**
	 * Makes the tapped photo the current selection. On a cache hit the bitmap is shown at once
	 * through setPictureSize; otherwise a background fetch starts. The caption is set either way.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		positionClick = position;
		URL = listPhotoPO.get(position).getThumbnailUrl();
		type = listPhotoPO.get(position).getType();
		url = listPhotoPO.get(position).getUrl();
		caption = listPhotoPO.get(position).getCaption();

		String storeAlready = "false";
		for (int i = 0; i < listStoreMap.size(); i++) {
			try {
				// A cached null counts as a miss, so a photo whose earlier fetch failed is fetched
				// again when tapped.
				if (listStoreMap.get(i).get(url) != null) {
					bmp = listStoreMap.get(i).get(url);
					setPictureSize();
					storeAlready = "true";
				}
			} catch (Exception e1) {
			}
		}
		if (storeAlready == "false") {
			startRetriveBigPhoto();
		}
		textViewPageTitle.setText(caption);
	}

	/**
	 * Runs retrieveBigPhoto on a plain thread and shows the progress dialog. finishResizePhoto
	 * hides it on the UI thread once the fetch ends.
	 */
	private void startRetriveBigPhoto() {
		this.showPhoto = new Runnable() {
			public void run() {
				retrieveBigPhoto();

			}
		};

		Thread thread = new Thread(null, this.showPhoto, "MagentBackground");
		thread.start();
		showProgressDialog();

	}

	/**
	 * Posted to the UI thread after every full-size fetch. It shows bmp, or an alert if bmp is
	 * null, and then caches url to bmp even when bmp is null.
	 */
	public Runnable finishResizePhoto = new Runnable() {
		public void run() {
			setPictureSize();
			galleryAdapter.notifyDataSetChanged();
			hideProgressDialog();
			storeDataInList();
		}

		private void storeDataInList() {
			HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
			storeMap.put(url, bmp);
			listStoreMap.add(storeMap);
			listURL.add(url);

		}
	};

	/**
	 * Reads the url field when the thread runs. For example, a relative "photos/a b.jpg" becomes
	 * "photos/a%20b.jpg" and is prefixed with the base url.
	 */
	private void retrieveBigPhoto() {
		try {

			URI uri = new URI(url.replaceAll(" ", "%20"));
			String photoUrl;
			if (uri.isAbsolute()) {
				photoUrl = uri.toString();
			} else {
				// fall back
				photoUrl = PackageUtil.getBaseUrl(this)
						+ uri.toString();
			}
			// null when the download fails or the data cannot be decoded.
			bmp = ImageUtil.getBitmapFromURL(photoUrl);

		} catch (Exception e) {
			bmp = null;
			e.printStackTrace();
		}
		// Views may only be touched on the UI thread, so showing the image is handed back there
		// whether the fetch succeeded or not.
		runOnUiThread(finishResizePhoto);

	}

	/**
	 * Treats the screen as landscape when the display is wider than it is tall. A square display
	 * takes the portrait branch.
	 */
	private void setPictureSize() {
		if (bmp == null) {
			new AlertDialog.Builder(this)
					.setMessage(
							"Problem retrieving photo, please try again")
					.setNeutralButton(R.string.ok, null).show();
		} else {

			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();

			// reset bitmap
			if (screenWidth > screenHeight) {
				setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
			} else {
				setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
			}

		}
	}

	/**
	 * Picks the layout from the configuration's orientation rather than from the display size. Any
	 * other orientation value leaves the image as it is.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}

	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
		// The display size is read again here because onConfigurationChanged calls this method
		// directly. Callers must ensure bmp is non-null, which setPictureSize checks.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		float bmpWidth = bmp.getWidth();
		float bmpHeight = bmp.getHeight();
		if (bmpWidth < bmpHeight) {
			float scaleWidth;
			float scaleHeight;
			scaleHeight = screenHeight / bmpHeight;
			scaleWidth = (float) screenHeight / screenWidth * bmpHeight / bmpWidth * scaleHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);
		} else {
			float scaleWidth;
			float scaleHeight;
			scaleWidth = (screenWidth / bmpWidth);
			scaleHeight = (screenHeight / bmpHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);
		}
		imageSwitcher.setImageBitmap(bmp);
	}

	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
		// The display size is read again for the same reason as in the landscape method, and bmp
		// must again be non-null.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		float bmpWidth = bmp.getWidth();
		float bmpHeight = bmp.getHeight();
		if (bmpWidth < bmpHeight) {
			float scaleWidth;
			float scaleHeight;
			scaleWidth = (screenWidth / bmpWidth);
			scaleHeight = (screenHeight / bmpHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, false);

		} else {
			
			float scaleWidth;
			float scaleHeight;
			scaleWidth = screenWidth / bmpWidth;
			scaleHeight = (float) screenWidth / screenHeight * bmpWidth / bmpHeight * scaleWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);

		}

		imageSwitcher.setImageBitmap(bmp);
	}

	/**
	 * An empty array returns null without calling the decoder.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * execute receives listPhotoPO as its single argument, so doInBackground reads index 0.
	 */
	private class DownloadImageTask extends AsyncTask<List<PhotoPO>, Void, Void> {
		protected Void doInBackground(List<PhotoPO>... photoPO) {
			populatePhotoInfo(photoPO[0]);
			return null;
		}

		/**
		 * Runs on the UI thread after every thumbnail add has run. It selects the first photo and
		 * fetches its full-size image, or shows an alert when the server returned no photos.
		 */
		protected void onPostExecute(Void result) {
			galleryAdapter.notifyDataSetChanged();
			hideProgressDialog();
			if(listPhotoPO != null && listPhotoPO.size()>0){
				type=listPhotoPO.get(0).getType();
				url= listPhotoPO.get(0).getUrl();
				caption=listPhotoPO.get(0).getCaption();
				textViewPageTitle.setText(caption);
				startRetriveBigPhoto();	
			}else{
				showAlertDialog(getString(R.string.app_name),"No Photos Found.");
			}
			
		}


	}

}
