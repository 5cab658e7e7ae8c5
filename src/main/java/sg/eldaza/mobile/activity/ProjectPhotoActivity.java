/*
 * Shows a project's photos as a thumbnail gallery plus one full-size image. getPhotoInformation
 * requests the photo list, DownloadImageTask fetches every thumbnail on a background thread, and
 * onPostExecute selects the first photo. Each selection stores url, type and caption in fields and
 * starts a worker thread (retrieveBigPhoto) that writes bmp; finishResizePhoto then runs on the UI
 * thread to show it. Full-size bitmaps that were fetched are kept in listStoreMap by url, so
 * tapping a photo already loaded shows it without a new request.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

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
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ProjectPhotoActivity extends BaseActivity implements OnItemClickListener {

    /**
     * photoType picks the endpoint in getPhotoInformation; any value other than these two leaves
     * the request uri empty.
     */
    public static final String PHOTO_TYPE_DEFAULT = "default";
    public static final String PHOTO_TYPE_HDB = "hdb";

    static int times;

    private static String URL = "url";

    protected static String ACTION_LOAD_PROJECT_PHOTOS = "loadProjectPhotos";
    protected static String ITEM_LISTING_ID = "listingId";
    protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
    protected static String ITEM_PHOTO_ID = "photoId";

    /**
     * Current full-size bitmap: the worker thread writes it and finishResizePhoto reads it on the
     * UI thread; null means nothing has loaded or the last fetch failed.
     */
    private Bitmap bmp;
    private Gallery gallery;
    private List<PhotoPO> listPhotoPO;
    /**
     * The list given to galleryAdapter when it is built; it is filled later on a background
     * thread, and the adapter is notified in onPostExecute.
     */
    private List<Bitmap> listBitMap;

    /**
     * One single-entry map per full-size fetch, keyed by its url; each fetch appends one, even
     * when the bitmap is null.
     */
    private List<HashMap<String, Bitmap>> listStoreMap;
    private List<String> listURL;
    private AgentConnectGalleryShowBigPhotoAdapter galleryAdapter;
    private int screenWidth;
    private int screenHeight;
    private WindowManager windowManager;
    private int positionClick;
    private TextView textViewTitle;
    private TextView textViewPageTitle;
    private ImageView imageSwitcher;
    private ProjectPO projectPO;

    private String photoType;
    private String url;
    private String type;
    private String caption;
    private Runnable showPhoto;

    @Override
    int getRootLayout() {
        return R.layout.photo_gallery;
    }

    @Override
    void getParametersFromIntent() {
        projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
        photoType = getIntent().getStringExtra("photoType");
        // A missing or empty extra falls back to the default project endpoint.
        if (StringUtil.isNullOrEmpty(photoType))
            photoType = PHOTO_TYPE_DEFAULT;
    }

    @Override
    void setViews() {
        try {
            times = 0;
            textViewTitle = (TextView) findViewById(R.id.TextViewTitle);

            listPhotoPO = new ArrayList<PhotoPO>();
            listBitMap = new ArrayList<Bitmap>();
            listStoreMap = new ArrayList<HashMap<String, Bitmap>>();
            listURL = new ArrayList<String>();

            imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);

            // A null projectPO throws here; the catch below logs it, and no photos are requested.
            textViewTitle.setText(projectPO.getName());

            galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this, listBitMap);
            gallery = (Gallery) findViewById(R.id.GallerySavePhoto);

            textViewPageTitle = (TextView) findViewById(R.id.TextViewPageTitle);

            gallery.setAdapter(galleryAdapter);

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            gallery.setOnItemClickListener(this);

            // The request starts last, so the adapter and click listener are ready when results
            // arrive.
            getPhotoInformation();
        }
        catch (Exception e) {
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }

    private void getPhotoInformation() {
        String uri = "";

        Map<String, String> parameterMap = new HashMap<String, String>();
        if (photoType.equals(PHOTO_TYPE_DEFAULT)) {
            uri = PackageUtil.getBaseUrl(this) + "/srx/project/loadProjectPhotos/redefinedSearch.srx";
            parameterMap.put("action", ACTION_LOAD_PROJECT_PHOTOS);
            // The crunch research street id takes precedence over the project id whenever it is
            // non-null.
            parameterMap.put("projectId", projectPO.getCrunchResearchStreetId() != null ? projectPO.getCrunchResearchStreetId() : projectPO.getId());
            parameterMap.put("oneImageOnly", "No");
            parameterMap.put("includeStreetView", "Yes");
        }
        else if (photoType.equals(PHOTO_TYPE_HDB)) {
            uri = PackageUtil.getBaseUrl(this) + "/srx/project/loadHdbBlkPhotos/redefinedSearch.srx";
            // HDB photos are keyed by intent extras, not by projectPO.
            parameterMap.put("blk", getIntent().getStringExtra("block"));
            parameterMap.put("projectId", getIntent().getStringExtra("encryptedProjectId"));
        }

        new SimpleRequestResponseTask(ProjectPhotoActivity.this, uri, parameterMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray data = json.getJSONArray("result");
                for (int i = 0; i < data.length(); i++) {
                    // Each array element goes back to a JSON string so the Jackson mapper can bind
                    // it to PhotoPO.
                    PhotoPO photoPO = getJacksonObjMapper().readValue(data.getJSONObject(i).toString(), PhotoPO.class);
                    listPhotoPO.add(photoPO);
                }

                // The progress dialog stays up through the thumbnail download and is hidden in
                // onPostExecute.
                showProgressDialog();
                new DownloadImageTask().execute(listPhotoPO);
            }
        }).execute();
    }

    private class DownloadImageTask extends AsyncTask<List<PhotoPO>, Void, Void> {

        @Override
        protected Void doInBackground(List<PhotoPO>... photoLists) {
            // Only the first argument list is used; it is listPhotoPO itself.
            populatePhotoInfo(photoLists[0]);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            galleryAdapter.notifyDataSetChanged();
            hideProgressDialog();
            // The first photo becomes the current selection; url must be set before
            // startRetriveBigPhoto because the worker thread reads that field.
            if (listPhotoPO != null && listPhotoPO.size() > 0) {
                type = listPhotoPO.get(0).getType();
                url = listPhotoPO.get(0).getUrl();
                caption = listPhotoPO.get(0).getCaption();
                textViewPageTitle.setText(caption);

                startRetriveBigPhoto();
            } else {
                showAlertDialog(getString(R.string.app_name), "No Photos Found.");
            }

        }
    }

    /**
     * Runs on the AsyncTask thread and uses a new HttpClient for each photo, shut down in finally,
     * so one bad URL does not affect the others.
     */
    private void populatePhotoInfo(List<PhotoPO> photoList) {
        // A failed download adds null, so listBitMap keeps the same length as listPhotoPO.
        for (int i = 0; i < photoList.size(); i++) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String type = photoList.get(i).getType();

                // Only spaces are encoded; other illegal characters make the URI constructor
                // throw, which is caught below and records a null thumbnail.
                URI uri = new URI(photoList.get(i).getThumbnailUrl().replaceAll(" ", "%20"));
                HttpGet httpGet;
                // Relative paths get the base URL prefixed, for example "/img/a.jpg" becomes base
                // URL + "/img/a.jpg".
                if (uri.isAbsolute())
                    httpGet = new HttpGet(uri.toString());
                else
                    httpGet = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
                HttpResponse response = httpclient.execute(httpGet);
                InputStream is = response.getEntity().getContent();

                // decodeStream returns null for data that is not a decodable image, so a null can
                // be added with no exception.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                listBitMap.add(bmp);
            }
            catch (IOException e) {
                e.printStackTrace();
                listBitMap.add(null);
            }
            catch (Exception e) {
                e.printStackTrace();
                listBitMap.add(null);
            }
            finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listPhotoPO and matches listBitMap, because failed thumbnails still
        // take a slot.
        positionClick = position;
        URL = listPhotoPO.get(position).getThumbnailUrl();

        type = listPhotoPO.get(position).getType();
        url = listPhotoPO.get(position).getUrl();
        caption = listPhotoPO.get(position).getCaption();

        String storeAlready = "false";
        // Scans every cached map; a match sets bmp and redraws at once.
        for (int i=0; i<listStoreMap.size(); i++) {
            try {
                // An entry holding a null bitmap is not a hit, so a photo whose earlier fetch
                // failed is requested again.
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
            startRetriveBigPhoto();
        }
        textViewPageTitle.setText(caption);
    }

    /**
     * Each call starts a new thread that reads the shared url field; the dialog shown here is
     * hidden by finishResizePhoto.
     */
    private void startRetriveBigPhoto() {
        showPhoto = new Runnable() {
            @Override
            public void run() {
                retrieveBigPhoto();
            }
        };
        Thread thread = new Thread(null, showPhoto, "MagentBackground");
        thread.start();
        showProgressDialog();
    }

    /**
     * Runs off the UI thread and resolves url the same way populatePhotoInfo resolves thumbnails.
     */
    private void retrieveBigPhoto() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            URI uri = new URI(url.replaceAll(" ", "%20"));
            HttpGet httpGet;
            if (uri.isAbsolute())
                httpGet = new HttpGet(uri.toString());
            else
                httpGet = new HttpGet(PackageUtil.getBaseUrl(this) + uri.toString());
            HttpResponse response = httpclient.execute(httpGet);
            InputStream is = response.getEntity().getContent();

            // On failure bmp is set to null. finishResizePhoto still runs, so the progress
            // dialog is always hidden.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Views may only be touched on the main thread, so the result is handed back through
        // runOnUiThread.
        runOnUiThread(finishResizePhoto);
    }

    /**
     * Order: show the image or an error alert, refresh the gallery, hide the dialog, then cache
     * url and bmp.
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
     * Width greater than height counts as landscape, so a square display takes the portrait path;
     * for example 1080x1920 is portrait.
     */
    private void setPictureSize() {
        if (bmp == null) {
            new AlertDialog.Builder(this).setMessage("Problem retrieving photo, please try again").setNeutralButton(R.string.ok, null).show();
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();

            if (screenWidth > screenHeight) {
                setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
            }  else {
                setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
            }
        }
    }

    /**
     * Re-fits after rotation. Both helpers dereference bmp, so nothing is re-fitted until a photo has loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bmp == null)
            return;
        // Other orientation values match neither branch and leave the image as it is.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
        }
    }

    /**
     * For a photo narrower than it is tall, y maps its height onto the screen height and x is y
     * times the screen and photo ratios. For example, screen 1920x1080 and photo 600x800 give y =
     * 1080/800 = 1.35 and x = (1080/1920)·(800/600)·1.35 ≈ 1.01. Otherwise both axes are stretched
     * to the screen, so an 800x600 photo gives x = 2.4 and y = 1.8.
     */
    private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        float bmpWidth = bmp.getWidth();
        float bmpHeight = bmp.getHeight();

        if (bmpWidth < bmpHeight) {
            // The int screen size divided by a float gives float division, so ratios below 1 are
            // not truncated.
            float y = screenHeight / bmpHeight;
            float x = (screenHeight / (float) screenWidth) * bmpHeight / bmpWidth * y;
            Matrix matrix = new Matrix();
            matrix.postScale(x, y);
            Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        } else {
            float x = screenWidth / bmpWidth;
            float y = screenHeight / bmpHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(x, y);
            Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }

        imageSwitcher.setImageBitmap(bmp);
    }


    /**
     * For a photo narrower than it is tall, both axes are stretched to the screen. Otherwise x
     * fits the width and y = (width/height of screen)·(photo width/height)·x; for example, screen
     * 1080x1920 and photo 800x600 give x = 1.35 and y ≈ 1.01. Only this branch asks for filtering.
     */
    private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        float bmpWidth = bmp.getWidth();
        float bmpHeight = bmp.getHeight();

        if (bmpWidth < bmpHeight) {
            float x = screenWidth / bmpWidth;
            float y = screenHeight / bmpHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(x,y);
            Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(), matrix, false);

        } else {
            float x = screenWidth / bmpWidth;
            float y = screenWidth / (float) screenHeight * bmpWidth / bmpHeight * x;
            Matrix matrix = new Matrix();
            matrix.postScale(x,y);
            Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
        }

        imageSwitcher.setImageBitmap(bmp);
    }

    /**
     * An empty array returns null without decoding; decodeByteArray also yields null for bytes it
     * cannot decode.
     */
    private Bitmap Bytes2Bimap(byte[] bytes) {
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }
}
