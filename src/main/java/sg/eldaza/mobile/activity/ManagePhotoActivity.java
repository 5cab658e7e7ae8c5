/*
 * Shows the photos of one listing and lets the user add or delete them. The photo records come
 * from the server in getPhotoInformation, and DownloadImageTask then fetches each thumbnail into
 * the gallery. Picking a gallery item shows a larger version above it, fetched on a plain thread
 * unless listStoreMap already caches it. Adding a photo goes through the camera or picker, then
 * ShowPictureAndSetCaptionActivity, after which the list is reloaded with times set to 5.
 * listPhotoPO and listBitMap are read by matching index, and the fields url and bmp carry the
 * selected photo between background threads and UI-thread runnables.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Handles clicks on the add-photo button and on the large image, and item clicks in the gallery.
 */
public class ManagePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Gallery gallery;
    private AgentConnectGalleryShowBigPhotoAdapter galleryAdapter;
    private GridView gridViewSavePhoto;
    /**
     * Thumbnails backing the gallery adapter, appended on the UI thread in download order.
     */
    private List<Bitmap> listBitMap;
    private List<Bitmap> listBitMapOld;
    /**
     * Cache of large photos; each entry is a one-entry map from a full-size URL to its bitmap,
     * searched front to back.
     */
    private List<HashMap<String, Bitmap>> listStoreMap;
    private List<String> listURL;
    /**
     * Photo records from the server, in the order the gallery shows them.
     */
    private List<PhotoPO> listPhotoPO;
    /**
     * Snapshot of the records taken before the reload that follows an upload, compared in
     * onPostExecute to find the new photo.
     */
    private List<PhotoPO> listPhotoPOOld;
    /**
     * The photo shown large; written by background threads and read on the UI thread; null means
     * the last fetch or decode failed.
     */
    private Bitmap bmp;
    private Runnable showPhoto;
    private ImageView imageSwitcher;
    private Button takePhoto;
    private String propertyName;
    private String listingId;
    private static String URL = "url";
    private static String TYPE = "Type";
    /**
     * Full-size URL of the selected photo, also the key into listStoreMap.
     */
    private String url;
    private int ThumbNailURL;
    private String caption;
    private TextView textViewTitle;
    private String type;
    private TextView textViewPageTitle;
    private int screenHeight;
    private int screenWidth;
    private WindowManager windowManager;
    /**
     * Index into listPhotoPO of the photo shown large; reset to -1 after a delete.
     */
    private int positionClick;
    private Runnable DeletePhoto;
    private Handler printToast;
    /**
     * Server's "Error" text from the last delete; null or empty means it succeeded.
     */
    private String errorMsg;
    private Runnable ViewResult;
    /**
     * The value "YES" swaps the return button for a Done button.
     */
    private String isFromCreateNewCircleListing;
    // 0 on the first load, 5 after a photo has been uploaded
    static int times = 0;

    /**
     * Action names and parameter keys sent to the cobroke endpoint.
     */
    protected static String ACTION_LOAD_SRX_PHOTOS = "loadSRXPhotos";
    protected static String ITEM_LISTING_ID = "listingId";
    protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
    protected static String ITEM_PHOTO_ID = "photoId";

    @Override
    int getRootLayout() {
        return R.layout.listings_photo;
    }

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        // Requires the launching intent to carry extras; getExtras returns null otherwise and the
        // next line throws.
        Bundle data = intent.getExtras();
        this.propertyName = data.getString("projectName");
        listingId = data.getString("listingId");
        isFromCreateNewCircleListing = data.getString("isFromCreateNewCircleListing");
    }

    @Override
    void setViews() {
        // Any exception during setup is only logged, leaving the screen partly built.
        try {
            // Reset so the first load selects photo 0 and fetches its large version.
            times = 0;
            textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
            listPhotoPO = new ArrayList<PhotoPO>();
            listBitMap = new ArrayList<Bitmap>();
            listStoreMap = new ArrayList<HashMap<String, Bitmap>>();
            listURL = new ArrayList<String>();
            imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
            imageSwitcher.setOnClickListener(this);
            // Written as a constant's equals so a missing extra counts as "no" instead of
            // throwing.
            if ("YES".equals(isFromCreateNewCircleListing)) {
                findViewById(R.id.ButtonReturn).setVisibility(View.GONE);
                findViewById(R.id.ButtonDone).setVisibility(View.VISIBLE);
                findViewById(R.id.ButtonDone).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), MyCircleListingsProjectListingsActivity.class);
                        i.putExtra("isPostedCircleListing", true);
                        startActivity(i);
                    }
                });
            }
            else {
                findViewById(R.id.ButtonReturn).setVisibility(View.VISIBLE);
                findViewById(R.id.ButtonDone).setVisibility(View.GONE);
            }
            textViewTitle.setText(propertyName);
            galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this, listBitMap);
            takePhoto = (Button) findViewById(R.id.ButtonTakePhoto);
            gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
            textViewPageTitle = (TextView) findViewById(R.id.TextViewPageTitle);
            gallery.setAdapter(galleryAdapter);
            takePhoto.setOnClickListener(this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            gallery.setOnItemClickListener(this);
            // Created on the UI thread, so the toast is shown there; the text is fixed and msg.obj
            // is ignored.
            printToast = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(ManagePhotoActivity.this, "Delete Successfully", Toast.LENGTH_SHORT).show();
                }
            };
            // Started last, once the adapter and listeners are in place for the results.
            getPhotoInformation();
        }
        catch (Exception e) {
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }

    /**
     * Appends to listPhotoPO without clearing it, so a caller reloading must clear both lists
     * first, as onActivityResult does.
     */
    private void getPhotoInformation() {
        String uri = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", ACTION_LOAD_SRX_PHOTOS);
        parameterMap.put(ITEM_LISTING_ID, listingId);
        new SimpleRequestResponseTask(this, uri, parameterMap, "photoPOs",
            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                public void handleResponse(JSONObject json) throws Exception {
                    JSONArray data = json.getJSONArray("photoPOs");
                    for (int i = 0; i < data.length(); i++) {
                        // Each JSON element is mapped to a PhotoPO with the Jackson mapper from
                        // the base class.
                        PhotoPO photoPO = getJacksonObjMapper().readValue(data.getJSONObject(i).toString(),
                            PhotoPO.class);
                        listPhotoPO.add(photoPO);
                    }
                    // The dialog stays up until DownloadImageTask.onPostExecute hides it.
                    showProgressDialog();
                    new DownloadImageTask().execute(listPhotoPO);
                }
            }
            ).execute();
    }

    /**
     * Runs on the AsyncTask's worker thread and downloads the thumbnails one by one, with a new
     * HttpClient for each.
     */
    private void populatePhotoInfo(List<PhotoPO> photos) {
        for (int i = 0; i < photos.size(); ++i) {
            try {
                // Spaces become %20 so java.net.URI accepts the string; for example "/img/a b.jpg"
                // becomes "/img/a%20b.jpg", which is relative and so gets the base URL prefixed.
                // Any other illegal character throws here and that photo is skipped.
                URI uri = new URI(photos.get(i).getThumbnailUrl().replaceAll(" ", "%20"));
                HttpGet httpGet;
                if (uri.isAbsolute()) {
                    httpGet = new HttpGet(uri.toString());
                }
                else {
                    httpGet = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
                }
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpResponse response = httpclient.execute(httpGet);
                    InputStream is = response.getEntity().getContent();
                    try {
                        // decodeStream returns null for undecodable data, and that null is still
                        // added to the list.
                        final Bitmap bmp = BitmapFactory.decodeStream(is);
                        // The list behind the adapter is changed only on the UI thread; posts run
                        // in order, so thumbnails keep the record order.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                listBitMap.add(bmp);
                                galleryAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    finally {
                        // Stream closed and connection manager shut down even when decoding or the
                        // request fails.
                        is.close();
                    }
                }
                finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            catch (IOException e) {
                Log.e("error", String.valueOf(e.getMessage()));
            }
            catch (Exception e) {
                Log.e("error", String.valueOf(e.getMessage()));
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ButtonTakePhoto) {
            // Choice 0 opens the camera with request code 0 and choice 1 the image picker with
            // code 10; both results come back through onActivityResult.
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setSingleChoiceItems(
                new String[] {"Take Photo", "Choose From Library"}, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (which == 0) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 0);
                            dialog.dismiss();
                        }
                        else if (which == 1) {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, 10);
                            dialog.dismiss();
                        }
                    }
                }
            ).setNeutralButton("Cancel", null).show();
        }
        else if (v.getId() == R.id.ImageSwitcher01 && positionClick >= 0) {
            // Deletes the photo at positionClick, the one shown large; -1 means none is shown.
            new AlertDialog.Builder(this).setTitle("Delete Photo")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDeletePhoto();
                        textViewPageTitle.setText("");
                    }
                }
                )
                .setNegativeButton("Cancel", null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == -1) {
                // when capture an image from camera
                Bundle extra = data.getExtras();
                extra.putString("listingId", listingId);
                Intent intent = new Intent(this, ShowPictureAndSetCaptionActivity.class);
                intent.putExtras(extra);
                startActivityForResult(intent, 5);
            }
        }
        else if (requestCode == 5) {
            // The caption screen reports a finished upload with result code 10; any other result
            // leaves the screen unchanged.
            if (resultCode == 10) {
                // Copied element by element before the clear below empties listPhotoPO.
                listPhotoPOOld = new ArrayList<PhotoPO>();
                for (int i = 0; i < listPhotoPO.size(); ++i) {
                    listPhotoPOOld.add(listPhotoPO.get(i));
                }
                // Makes onPostExecute select the newly added photo instead of the first.
                times = 5;
                // Both lists are emptied because getPhotoInformation appends to listPhotoPO and
                // the thumbnails are downloaded again.
                listBitMap.clear();
                listPhotoPO.clear();
                Bundle extra = data.getExtras();
                listingId = extra.getString("listingId");
                this.caption = extra.getString("caption");
                byte[] bytes = extra.getByteArray("bytes");
                // The uploaded image, as bytes returned by the caption screen, is shown large
                // without a new download.
                bmp = Bytes2Bimap(bytes);
                getPhotoInformation();
                // Signalled after the clear so the gallery empties until the new thumbnails
                // arrive.
                galleryAdapter.notifyDataSetChanged();
                textViewPageTitle.setText(this.caption);
                setPictureSize();
                Toast.makeText(this, "Successfully Upload the Photo", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == 10 && resultCode == -1) {
            // when select an image from library
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bundle extra = new Bundle();
            extra.putString("listingId", listingId);
            // The picker's result intent, still holding the chosen image's Uri, is reused to open
            // the caption screen.
            data.setClass(this, ShowPictureAndSetCaptionActivity.class);
            data.putExtras(extra);
            startActivityForResult(data, 5);
        }
    }

    /**
     * Serves the large photo from listStoreMap when its full-size URL is cached, and fetches it
     * otherwise.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        positionClick = position;
        URL = listPhotoPO.get(position).getThumbnailUrl();
        type = listPhotoPO.get(position).getType();
        url = listPhotoPO.get(position).getUrl();
        caption = listPhotoPO.get(position).getCaption();
        int i = 0;
        String storeAlready = "false";
        // Every cache entry is checked without stopping, so a duplicated URL just sets bmp again.
        for (i = 0; i < listStoreMap.size(); ++i) {
            try {
                if (listStoreMap.get(i).get(url) != null) {
                    bmp = listStoreMap.get(i).get(url);
                    setPictureSize();
                    storeAlready = "true";
                }
            }
            catch (Exception e) {
            }
        }
        if (storeAlready == "false") {
            // The fetch runs on a background thread, while the caption below is shown at once.
            startRetriveBigPhoto();
        }
        textViewPageTitle.setText(caption);
    }

    private void startRetriveBigPhoto() {
        showPhoto = new Runnable() {
            public void run() {
                retrieveBigPhoto();
            }
        };
        // retrieveBigPhoto runs on this thread; the dialog shown next is hidden in
        // finishResizePhoto.
        Thread thread = new Thread(null, showPhoto, "MagentBackground");
        thread.start();
        showProgressDialog();
    }

    /**
     * Reads the url field when the thread runs; any failure sets bmp to null.
     */
    private void retrieveBigPhoto() {
        try {
            URI uri = new URI(url.replaceAll(" ", "%20"));
            HttpGet httpGet;
            if (uri.isAbsolute()) {
                httpGet = new HttpGet(uri.toString());
            }
            else {
                httpGet = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
            }
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httpGet);
                InputStream is = response.getEntity().getContent();
                try {
                    bmp = BitmapFactory.decodeStream(is);
                }
                finally {
                    is.close();
                }
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
        catch (Exception e) {
            bmp = null;
            e.printStackTrace();
        }
        // Posted on success and on failure, so the progress dialog is always hidden.
        runOnUiThread(finishResizePhoto);
    }

    /**
     * Runs on the UI thread after each large-photo fetch: shows the photo, hides the dialog and
     * caches it.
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
            // A null bmp is cached too, but onItemClick only uses non-null values, so that photo
            // is fetched again on the next click.
            storeMap.put(url, bmp);
            listStoreMap.add(storeMap);
            listURL.add(url);
        }
    };

    /**
     * A null bmp shows a retry dialog; otherwise the display is treated as landscape when it is
     * wider than tall.
     */
    private void setPictureSize() {
        if (bmp == null) {
            new AlertDialog.Builder(this).setMessage("Problem retrieving photo, please try again")
                .setNeutralButton(R.string.ok, null).show();
        }
        else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            if (screenWidth > screenHeight) {
                setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
            }
            else {
                setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both paths read bmp, which must not be null.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
        }
    }

    /**
     * For a taller-than-wide photo the height scale fills the screen and the width scale is
     * adjusted by both ratios; e.g. screen 800x480 and photo 600x900 give scaleHeight 480/900 =
     * 0.533, screenRatio 0.6, bitmapRatio 1.5 and scaleWidth 0.6 × 1.5 × 0.533 = 0.48, or 288x480.
     * Other photos are scaled to the exact screen size.
     */
    private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        float scaleWidth;
        float scaleHeight;
        if (width < height) {
            scaleHeight = ((float) screenHeight / height);
            float screenRatio = (float) screenHeight / screenWidth;
            float bitmapRatio = height / width;
            scaleWidth = (screenRatio * bitmapRatio) * scaleHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        else {
            scaleWidth = ((float) screenWidth / width);
            scaleHeight = ((float) screenHeight / height);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        imageSwitcher.setImageBitmap(bmp);
    }

    /**
     * A taller-than-wide photo is scaled to the exact screen size; otherwise, e.g. screen 480x800
     * and photo 900x600, scaleWidth is 480/900 = 0.533, screenRatio 0.6, bitmapRatio 1.5 and
     * scaleHeight 0.6 × 1.5 × 0.533 = 0.48, or 480x288.
     */
    private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        if (width < height) {
            float scaleWidth = ((float) screenWidth / width);
            float scaleHeight = ((float) screenHeight / height);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        else {
            float scaleWidth = ((float) screenWidth / width);
            float screenRatio = (float) screenWidth / screenHeight;
            float bitmapRatio = width / height;
            float scaleHeight = (screenRatio * bitmapRatio) * scaleWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        imageSwitcher.setImageBitmap(bmp);
    }

    /**
     * An empty array gives null, a null array throws, and bytes that cannot be decoded give null
     * from decodeByteArray.
     */
    private Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

    /**
     * beginToDelete runs on this thread; the dialog is hidden in finishRunDeletePhoto.
     */
    private void startDeletePhoto() {
        DeletePhoto = new Runnable() {
            public void run() {
                beginToDelete();
            }
        };
        Thread thread = new Thread(null, DeletePhoto, "MagentoBackground");
        thread.start();
        showProgressDialog();
    }

    /**
     * Posts the delete synchronously on the calling background thread; the reply's "Error" field
     * decides whether the local lists change.
     */
    private void beginToDelete() {
        try {
            String Uri = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("action", ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO);
            // Captured before the network call so a click during the request cannot change which
            // record is removed locally.
            final int deletedPosition = positionClick;
            // An index outside listPhotoPO throws here, and the catch below hands the error to
            // ExceptionHandler.
            String photoId = listPhotoPO.get(deletedPosition).getId();
            parameterMap.put(ITEM_LISTING_ID, listingId);
            parameterMap.put(ITEM_PHOTO_ID, photoId);
            JSONObject object = JSONHTTPPoster.doPost(this, Uri, parameterMap);
            errorMsg = null;
            // A reply without "Error" throws here and leaves errorMsg null.
            try {
                errorMsg = object.getString("Error");
            }
            catch (Exception e) {
            }
            // The URL is read before removal so its cached bitmap can still be found. The local
            // lists are updated on the UI thread, only when the server reported no error.
            if (StringUtil.isNullOrEmpty(errorMsg)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String deletedUrl = listPhotoPO.get(deletedPosition).getUrl();
                        listPhotoPO.remove(deletedPosition);
                        // Relies on listBitMap and listPhotoPO sharing positions; a failed
                        // thumbnail leaves listBitMap shorter, and a throw on the UI thread ends the app.
                        if (deletedPosition < listBitMap.size()) {
                            listBitMap.remove(deletedPosition);
                        }
                        for (int i = 0; i < listStoreMap.size(); ++i) {
                            if (listStoreMap.get(i).get(deletedUrl) != null) {
                                // The i-- keeps the loop on the entry that moves into the removed
                                // slot.
                                listStoreMap.remove(i--);
                            }
                        }
                        imageSwitcher.setImageBitmap(null);
                        positionClick = -1;
                    }
                });
            }
            // Posted after the removal runnable; the UI thread runs both in order, so the gallery
            // refresh sees the updated lists.
            runOnUiThread(finishRunDeletePhoto);
        }
        catch (Exception e) {
            runOnUiThread(new ExceptionHandler(this, e));
            Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows the server's error in a dialog, or sends the success toast through printToast.
     */
    private Runnable finishRunDeletePhoto = new Runnable() {
        public void run() {
            hideProgressDialog();
            galleryAdapter.notifyDataSetChanged();
            imageSwitcher.setBackgroundColor(Color.BLACK);
            if (!StringUtil.isNullOrEmpty(errorMsg)) {
                showAlertDialog(getString(R.string.app_name), errorMsg);
            }
            else {
                Message msg = printToast.obtainMessage();
                msg.obj = "successfully";
                printToast.sendMessage(msg);
            }
        }
    };

    /**
     * The thumbnail download step; its parameter is the list to fetch.
     */
    private class DownloadImageTask extends AsyncTask<List<PhotoPO>, Void, Void> {
        @Override
        protected Void doInBackground(List<PhotoPO>... params) {
            // onPostExecute is queued on the main thread after this returns, so the thumbnail adds
            // posted from populatePhotoInfo have already run.
            populatePhotoInfo(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            galleryAdapter.notifyDataSetChanged();
            hideProgressDialog();
            if (listPhotoPO.size() > 0) {
                // The first load selects photo 0; times becomes 1, so later reloads without an
                // upload select nothing.
                if (times == 0) {
                    type = listPhotoPO.get(0).getType();
                    url = listPhotoPO.get(0).getUrl();
                    caption = listPhotoPO.get(0).getCaption();
                    textViewPageTitle.setText(caption);
                    startRetriveBigPhoto();
                    times++;
                }
                else if (times == 5) {
                    for (int i = 0; i < listPhotoPOOld.size(); ++i) {
                        if (!listPhotoPOOld.get(i).getId().equals(listPhotoPO.get(i).getId())) {
                            gallery.setSelection(i);
                            url = listPhotoPO.get(i).getUrl();
                            HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
                            storeMap.put(url, bmp);
                            listStoreMap.add(storeMap);
                            listURL.add(url);
                        }
                    }
                    // The new photo is taken to be the one after the old ones; with 3 old photos
                    // and 4 new ones, index 3 is selected and its URL cached with the uploaded
                    // bitmap, which requires more entries than the snapshot.
                    gallery.setSelection(listPhotoPOOld.size());
                    positionClick = listPhotoPOOld.size();
                    url = listPhotoPO.get(listPhotoPOOld.size()).getUrl();
                    HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
                    storeMap.put(url, bmp);
                    listStoreMap.add(storeMap);
                    listURL.add(url);
                }
            }
        }
    }
}
