/*
 * Shows one valuation request as up to four collapsible sections: an X-Value result, an X-Value
 * Plus renovation adjustment, a valuation-price purchase and status panel, and a goodwill-based
 * listing price. An optional linked listing card sits alongside them. The request object read from
 * the intent is the shared state: each initializer reads it, and the server calls
 * (getXValueDetail, calcualteXValuePlus, the goodwill updates) replace or patch it and then re-run
 * the initializers that depend on it. The FROM_TYPE extra decides which sections are visible and
 * which request id and server action are used. Report downloads and the sample report first check
 * storage permission, are written to external storage and are opened with a PDF viewer intent.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Plugs into BaseActivity through getRootLayout, getParametersFromIntent and setViews. setViews
 * uses FROM_TYPE and xValuationRequestPo, so it depends on getParametersFromIntent having filled
 * them first.
 */
public class NewXValueActivity extends BaseActivity {

    /**
     * Request code shared by every payment and photo-upload launch. A RESULT_OK return under it
     * makes onActivityResult reload the whole request with getXValueDetail.
     */
    private static final int MAKE_PAYMENT_REQUEST = 7;
    /**
     * Permission request code for the sample report. When storage access is granted under this
     * code, onRequestPermissionsResult opens showXValuationReport again.
     */
    private static final int SAMPLE_X_VALUE_REPORT = 15;
    /**
     * Passed to showPermissionSettingYesNO after storage permission for report generation is
     * refused. onActivityResult answers a result under this code by asking the user to generate
     * the report again.
     */
    private static final int GENERATE_X_VALUE_REPORT = 16;
    TitleBar2 t2;
    ViewGroup viewGroupMainXValue, viewGroupMainXValuation, viewGroupMainListingPrice, viewGroupMainXValuePlus;
    ViewGroup showHideViewGroupXValuePlus, showHideViewGroupValuePlusResult, showHideViewGroupListingPrice, showHideViewGroupSRXValuationPrice, showHideViewGroupSRXValuationPriceReport;
    ImageView imageViewXValuePlus, imgIndicatorXvaluePlus, imgIndicatorSRXValuation, imgIndicatorListingPrice;
    ImageView imageViewXValuation;
    TextView textViewXValue, textViewExtSize;
    TextView textViewXValuePlus, textViewCalculateXValuePlus, textViewXValuePlustBeforeCombine, textViewXValuePlusResult, textViewXValuePlusAdjust;
    private TextView textViewXValueDetail;
    private TextView textViewXValuationDetail;
    TextView textViewXValuationPrice;
    TextView textViewListingPrice, textViewGoodWill;
    private TextView textViewListingPriceFormulaDescription, textViewListingPriceFormula, textViewListingPriceBeforeCombine, textViewListingPriceResult;
    TextView textViewValuationStatus;
    /**
     * Spinner labels built by generateRenovationYear: a blank first entry followed by eleven
     * years. calcualteXValuePlus reads the selected label back from this list by position.
     */
    ArrayList<String> renovationYears = new ArrayList<>();
    Spinner spinnerRenovationYear;
    EditText editTextRenovationCost;
    private Spinner spinnerGoodWill;

    Button btnCalculateXValue, btnClose, btnReCalculateXValue;
    private Button btnViewSampleReport;
    private Button btnViewSRXValuationReport;
    ViewGroup layoutLinkedListing;
    private Button btnPurchaseSRXValuationPrice;
    List<Integer> goodWillIntegerList;
    List<String> goodWillList;
    /**
     * Counter pair that lets the goodwill spinner ignore its first selection callback.
     * initializeListingPrice sets them to 1 and 0, the first onItemSelected raises defaultGoodWill
     * to 1, and only later selections reach the server.
     */
    Integer initializegoodWill;
    Integer defaultGoodWill;
    /**
     * Values accepted in the FROM_TYPE extra. In setViews, RENT shows only the X-Value and listing
     * price sections, VALUATION hides X-Value and X-Value Plus, and SALE, NEW or any other value
     * shows all four. NEW also makes setViews reload the request from the server instead of using
     * the intent copy as it is.
     */
    public static String FROM_TYPE_X_VALUE_SALE = "FROM_TYPE_X_VALUE_SALE";
    public static String FROM_TYPE_X_VALUE_RENT = "FROM_TYPE_X_VALUE_RENT";
    public static String FROM_TYPE_VALUATION = "FROM_TYPE_VALUATION";
    public static String FROM_TYPE_NEW = "FROM_TYPE_NEW";
    /**
     * Mode read from the intent. It is compared with equals in setViews, initializeXValuation and
     * the toggle handlers, and it also picks which id and server action the goodwill update uses.
     */
    private String FROM_TYPE = "";
    /**
     * The request being shown. Server responses replace it (getXValueDetail,
     * showXValuePlusCalcuationResult) or patch its goodwill and listing price, and every section
     * is redrawn from it.
     */
    private XValuationRequestPo xValuationRequestPo;
    ImageLoader mImageLoader;

    @Override
    int getRootLayout() {
        return R.layout.valuation_pricing;
    }

    @Override
    void getParametersFromIntent() {
        FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
        // Deserialized from the VALUATION_REQUEST extra. setViews dereferences it outside any null
        // check, so it has to be present whatever the mode.
        xValuationRequestPo = (XValuationRequestPo) getIntent().getSerializableExtra("VALUATION_REQUEST");

        // An empty or missing mode closes the screen, because the later setup compares FROM_TYPE
        // with equals at every step.
        if (StringUtil.isNullOrEmpty(FROM_TYPE)) {
            finish();
        }
        // The result defaults to cancelled. Calls that change the request on the server switch it
        // to RESULT_OK so the calling screen can tell whether to refresh.
        setResult(RESULT_CANCELED);
    }

    @Override
    void setViews() {
        t2 = (TitleBar2) findViewById(R.id.header);
        t2.setTitle(getString(R.string.newxvalueTM));
        viewGroupMainXValue = (ViewGroup) findViewById(R.id.xValueMainLayout);
        viewGroupMainXValuePlus = (ViewGroup) findViewById(R.id.xValuePlusLayoutMain);
        viewGroupMainXValuation = (ViewGroup) findViewById(R.id.srxValuationMainLayout);
        viewGroupMainListingPrice = (ViewGroup) findViewById(R.id.srx_listing_price_main_layout);
        showHideViewGroupXValuePlus = (ViewGroup) findViewById(R.id.xValuePlusShowHideLayout);
        showHideViewGroupValuePlusResult = (ViewGroup) findViewById(R.id.xValuePlusResultLayout);
        showHideViewGroupSRXValuationPrice = (ViewGroup) findViewById(R.id.srxValuationPriceShowHideLayout);
        showHideViewGroupSRXValuationPriceReport = (ViewGroup) findViewById(R.id.xValueResultLayout);
        showHideViewGroupListingPrice = (ViewGroup) findViewById(R.id.listingPriceShowHideLayout);
        imgIndicatorXvaluePlus = (ImageView) findViewById(R.id.imageViewXValuePlusIndicator);
        imgIndicatorSRXValuation = (ImageView) findViewById(R.id.imageViewIndicatore_srx_valuation);
        imgIndicatorListingPrice = (ImageView) findViewById(R.id.imageView_listing_price_indicator);
        // Tapping the valuation report area opens the linked listing, if there is one, in
        // ListingDetailViewActivity. The cached X-Value is passed only when it is present and not
        // "0".
        showHideViewGroupSRXValuationPriceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                    Intent intent = new Intent(NewXValueActivity.this, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", xValuationRequestPo.xListing.getListingType() == null ? "" : xValuationRequestPo.xListing.getListingType());
                    String xValue = xValuationRequestPo.xListing.getxValueCache();
                    if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
                        intent.putExtra("xValue", xValue);
                    }
                    intent.putExtra("encryptedId", xValuationRequestPo.xListing.getEncryptedId());
                    intent.putExtra("fromType", "VALUATION_LINK");
                    // Request code 101 has no branch in onActivityResult, so coming back from the
                    // listing detail leaves this screen unchanged.
                    startActivityForResult(intent, 101);
                }
            }
        });
        layoutLinkedListing = (ViewGroup) findViewById(R.id.linkedListing);
        // The linked listing card opens the same detail screen, with the same extras, as the
        // report area above.
        layoutLinkedListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                    Intent intent = new Intent(NewXValueActivity.this, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", xValuationRequestPo.xListing.getListingType() == null ? "" : xValuationRequestPo.xListing.getListingType());
                    String xValue = xValuationRequestPo.xListing.getxValueCache();
                    if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
                        intent.putExtra("xValue", xValue);
                    }
                    intent.putExtra("encryptedId", xValuationRequestPo.xListing.getEncryptedId());
                    intent.putExtra("fromType", "VALUATION_LINK");
                    startActivityForResult(intent, 101);
                }
            }
        });
        // The card is shown only when the request already carries a linked listing. With a
        // valuation request id, or with none, the card stays hidden, so both remaining branches
        // have the same visible effect.
        if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
            layoutLinkedListing.setVisibility(View.VISIBLE);
            initialzeLinkiedListing(xValuationRequestPo.xListing);

        } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId)
                && !xValuationRequestPo.srxValuationRequestId.equalsIgnoreCase("0")) {
            layoutLinkedListing.setVisibility(View.GONE);
        } else {
            layoutLinkedListing.setVisibility(View.GONE);
        }
        // Close ends the screen with the result set so far: RESULT_OK after any successful server
        // update, otherwise RESULT_CANCELED from getParametersFromIntent.
        btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (FROM_TYPE.equals(FROM_TYPE_X_VALUE_RENT)) {
            viewGroupMainXValuePlus.setVisibility(View.GONE);
            viewGroupMainXValuation.setVisibility(View.GONE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        } else if (FROM_TYPE.equals(FROM_TYPE_X_VALUE_SALE)) {
            viewGroupMainXValuePlus.setVisibility(View.VISIBLE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        } else if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            viewGroupMainXValuePlus.setVisibility(View.GONE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.GONE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        } else {
            viewGroupMainXValuePlus.setVisibility(View.VISIBLE);
            viewGroupMainXValuation.setVisibility(View.VISIBLE);
            viewGroupMainXValue.setVisibility(View.VISIBLE);
            viewGroupMainListingPrice.setVisibility(View.VISIBLE);
        }
        // The section initializers all read the intent copy of the request. For FROM_TYPE_NEW the
        // listing price section is skipped here; it is set up once getXValueDetail's response has
        // replaced the request and redrawn the other sections.
        initializeXValue();
        initializeXValuePlus();
        initializeXValuation();

        if (FROM_TYPE.equals(FROM_TYPE_NEW)) {
            getXValueDetail();
        } else {
            initializeListingPrice();
        }

        // The download action in the title bar appears only when an X-Value exists (non-empty and
        // not "0"). It replaces the bar's usual action with a download icon.
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) &&
                !xValuationRequestPo.xValue.equals("0")) {
            t2.imageShare.setImageResource(R.drawable.icon_download_white);
            t2.removeAction();
            t2.imageShare.setVisibility(View.VISIBLE);
            t2.imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Landed property types are gated by the user's subscription type, and only
                    // "HRD" passes. Other types skip that gate and go straight to the storage
                    // permission check.
                    if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType)
                            && CommonUtil.isLandedString(xValuationRequestPo.propertyType)) {
                        String subscriptionType = UserDao.getSubscriptionType(NewXValueActivity.this);
                        if ("HRD".equalsIgnoreCase(subscriptionType)) {
                            if (PermissionUtil.PermissionGrantedForStorage(NewXValueActivity.this)) {
                                generateReport();
                            } else {
                                // No request code is passed, so the answer arrives in
                                // onRequestPermissionsResult under
                                // MY_PERMISSIONS_REQUEST_STORAGE, which retries generateReport.
                                PermissionUtil.requestStoragePermission(NewXValueActivity.this);
                            }
                        } else {
                            UIUtil.getAlertDialog(NewXValueActivity.this, "AgentConnect", getString(R.string.packagewarningExpertOnly)).show();
                        }
                    } else {
                        if (PermissionUtil.PermissionGrantedForStorage(NewXValueActivity.this)) {
                            generateReport();
                        } else {
                            PermissionUtil.requestStoragePermission(NewXValueActivity.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server for a report URL and hands a valid one to DownloadFile. An absent, empty or
     * malformed url ends the flow without any message. The project id is sent under both id and
     * streetkey.
     */
    private void generateReport() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "generateXValuePropertyReport");
        parameters.put("requestId", xValuationRequestPo.requestId);
        parameters.put("id", xValuationRequestPo.projectId);
        parameters.put("streetkey", xValuationRequestPo.projectId);
        // The report flag depends only on the valuation price: empty or "0" sends true and any
        // other value sends false, whatever the subscription gate decided.
        if (StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) || "0".equalsIgnoreCase(xValuationRequestPo.srxValuationPrice)) {
            parameters.put("showFullReport", "true");
        } else {
            parameters.put("showFullReport", "false");
        }

        new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/mobile/android/loadHomeReport.mobile3", parameters,
                "url", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // A download starts only for a string under "url" that passes URLUtil.isValidUrl.
                if (json.has("url")) {
                    String reportUrl = json.getString("url");
                    if (!StringUtil.isNullOrEmpty(reportUrl) && URLUtil.isValidUrl(reportUrl)) {
                        DownloadFile(reportUrl);
                    }
                }
            }
        }).execute();
    }

    /**
     * Downloads the report into pdf/agentconnect on external storage and then opens it. inTask
     * does the file and network work, and afterTask reads the downloaded flag to choose between
     * showing the PDF and a retry prompt.
     */
    public void DownloadFile(String fileURL) {
        new SimpleTask(NewXValueActivity.this) {
            private Bitmap bitmap;
            private String fileName;
            private boolean downloaded;

            @Override
            protected void inTask() throws Exception {
                // Deletes every file already in the folder first, so only the newest report is
                // kept. The cleanup runs only when the path is an existing directory.
                File dir = new File(Environment.getExternalStorageDirectory(), "pdf/agentconnect");
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                // Creates the same folder through the storage root string when it does not exist
                // yet, for example on the first download.
                File folder = new File(extStorageDirectory + "/pdf/", "agentconnect");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df.format(calendar.getTime());
                // The name is projectName, then _X-Value_report_, then today's date in dd-MMM-yyyy
                // form (month abbreviation in the device locale), then .pdf. A second download on
                // the same day reuses the name, and the cleanup above has already removed the
                // older file.
                fileName = xValuationRequestPo.projectName + "_X-Value_report_" + formattedDate + ".pdf";
                File file = new File(folder, fileName);
                try {
                    // A failure here is only logged. FileOutputStream below opens or creates the
                    // file on its own.
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream f = null;
                InputStream in = null;
                HttpURLConnection c = null;
                try {
                    f = new FileOutputStream(file);
                    URL u = new URL(fileURL);
                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    // Any status other than HTTP 200 leaves downloaded false, and the empty file
                    // created above stays until the next download clears the folder.
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = c.getInputStream();
                        // Copies the body in 1 KB chunks until read stops returning data. The flag
                        // is set only after the stream is closed, so a copy cut short by an
                        // exception is reported as a failure.
                        final int MAX_BUFFER_SIZE = 1024;
                        byte[] buffer = new byte[MAX_BUFFER_SIZE];
                        int len1 = 0;
                        while ((len1 = in.read(buffer)) > 0) {
                            f.write(buffer, 0, len1);
                        }
                        f.close();
                        downloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike. The output stream already closed on
                    // success is passed again, and the connection is released last.
                    Utils.closeQuietly(in);
                    Utils.closeQuietly(f);
                    if (c != null) {
                        c.disconnect();
                    }
                }

            }

            @Override
            protected void afterTask() throws Exception {
                // The file is opened only when the download completed; otherwise the user is
                // asked to try again.
                if (downloaded) {
                    showPdf(fileName);
                } else {
                    UIUtil.getAlertDialog(NewXValueActivity.this, "Agent Connect", "Please try to generate again").show();
                }
            }
        }.execute();

    }

    /**
     * Rebuilds the path DownloadFile wrote to from the file name alone, so this folder has to
     * match the one used there. The resulting file Uri is handed to viewPdf.
     */
    public void showPdf(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/" + fileName);

        getPackageManager();
        Uri uri = Uri.fromFile(file);
        viewPdf(uri);
    }

    /**
     * Fills the linked listing card from a ListingPO: title, quality bar, photo, type tag, code,
     * price, X-Value, size and dates. It is called from setViews, after getXValueDetail, and when
     * a listing comes back under request code 13. Each call creates a new ImageLoader.
     */
    private void initialzeLinkiedListing(ListingPO listing) {
        if (listing != null) {
            layoutLinkedListing.setVisibility(View.VISIBLE);
        } else {
            layoutLinkedListing.setVisibility(View.GONE);
        }
        mImageLoader = new ImageLoader(this);
        String listingHeader = listing.getName();
        TextView textViewListingHeader = (TextView) findViewById(R.id.textView_listingHeader);
        textViewListingHeader.setText(listingHeader);
        textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
        TextView textViewQuality = (TextView) findViewById(R.id.textView_quality);
        // Quality is shown as text with a percent sign even when it is empty. The bar and its
        // colour are set only when a value is present, and that value must then be an integer
        // string.
        textViewQuality.setText(listing.getQuality() + "%");
        ProgressBar progressBarQuality = (ProgressBar) findViewById(R.id.progressBar_address);
        if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
            progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
            Integer listing_quality = Integer.parseInt(listing.getQuality());
            // Colour bands are 100 or more green, 50–99 orange and below 50 red. For example,
            // quality "75" sets progress 75 with an orange filter.
            if (listing_quality.intValue() >= 100) {
                progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
            } else if (listing_quality.intValue() <= 99 && listing_quality.intValue() >= 50) {
                progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
            } else {
                progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
            }

        }
        VirtualTourPO virtualTour = listing.getVirtualTour();
        ImageView imgVirtualIcon = (ImageView) findViewById(R.id.img360Photo);
        NetworkImageView imageViewPhoto = (NetworkImageView) findViewById(R.id.imageView_photo);
        // Photo choice: a virtual tour with a URL shows its thumbnail plus the 360 icon. Otherwise
        // a user-uploaded photo is shown, with absolute http or https URLs loaded as they are and
        // relative paths prefixed with the base URL. A listing without an uploaded photo gets the
        // upload placeholder. Spaces become %20 before loading.
        if (virtualTour != null) {
            if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                mImageLoader.DisplayImage(virtualTour.getThumbnailUrl(), imageViewPhoto);
                imgVirtualIcon.setVisibility(View.VISIBLE);
            } else {
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        if (URLUtil.isHttpsUrl(listing.getListingPhoto()) || URLUtil.isHttpUrl(listing.getListingPhoto())) {
                            mImageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                        } else {
                            mImageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                        }
                    }
                } else {
                    imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }
                imgVirtualIcon.setVisibility(View.GONE);
            }
        } else {
            imgVirtualIcon.setVisibility(View.GONE);
            if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                    if (URLUtil.isHttpUrl(listing.getListingPhoto()) || URLUtil.isHttpsUrl(listing.getListingPhoto())) {
                        mImageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                    } else {
                        mImageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                    }
                }
            } else {
                imageViewPhoto.setImageResource(R.drawable.upload_photo);
            }
        }
        TextView textViewPropertyType = (TextView) findViewById(R.id.textView_propertyType);
        textViewPropertyType.setText(listing.getPropertyType());
        ImageView imgView = (ImageView) findViewById(R.id.imageViewXListingIcon);
        imgView.setVisibility(View.VISIBLE);
        TextView textViewTag = (TextView) findViewById(R.id.textView_tag);
        String listingType = "";
        int backroundDrawable = 0;
        // Tag precedence is Exclusive, then Unique, then Standard, then Classified for source P or
        // X, then Public. Only the first match applies, and each has its own rounded background.
        // These getters need to return non-null strings because equals is called on them directly.
        if (listing.getExclusive().equalsIgnoreCase("Yes")) {
            listingType = "Exclusive";
            backroundDrawable = R.drawable.rounded_corner_listing_type_exclusive;
        } else if (listing.getAlmsUniqueListing().equals("Yes")) {
            listingType = "Unique";
            backroundDrawable = R.drawable.rounded_corner_listing_unique;
        } else if (listing.getAlmsListing().equals("Yes")) {
            listingType = "Standard";
            backroundDrawable = R.drawable.rounded_corner_listing_blue;
        } else {
            if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                listingType = "Classified";
                backroundDrawable = R.drawable.rounded_corner_listing_classified;
            } else {
                listingType = "Public";
                backroundDrawable = R.drawable.rounded_corner_listing_gray;
            }
        }
        if (StringUtil.isNullOrEmpty(listingType)) {
            textViewTag.setVisibility(View.GONE);
        } else {
            textViewTag.setVisibility(View.VISIBLE);
            textViewTag.setBackgroundDrawable(getResources().getDrawable(backroundDrawable));
            textViewTag.setText(listingType);
        }
        TextView textViewCode = (TextView) findViewById(R.id.textView_Code);
        String code = listing.getPcCode();
        // The code line and the classified icon are hidden together when the code is empty.
        textViewCode.setVisibility(StringUtil.isNullOrEmpty(code) ? View.GONE : View.VISIBLE);
        textViewCode.setText(Html.fromHtml("Code :<b>" + code + "</b>"));
        ImageView imgViewClassified = (ImageView) findViewById(R.id.imageView_classified);
        if (StringUtil.isNullOrEmpty(code)) {
            imgViewClassified.setVisibility(View.GONE);
        } else {
            imgViewClassified.setVisibility(View.VISIBLE);
        }
        TextView textViewPrice = (TextView) findViewById(R.id.textView_priceValue);
        String price = listing.getAskingPrice();
        // Prices rejected by StringUtil.whetherHasPrice show the view-to-offer string. Others go
        // through parseSimpleMoneyString and are grouped, for example 1250000 becomes
        // "$1,250,000".
        if (!StringUtil.whetherHasPrice(price)) {
            textViewPrice.setText(R.string.viewToOffer);
        } else {
            textViewPrice.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
        }
        TextView textViewXValue = (TextView) findViewById(R.id.textView_xValueValue);
        TextView textViewXValueLabel = (TextView) findViewById(R.id.textView_xValueLabel);
        // The X-Value row appears only when the display indicator is "1" and the cached value is
        // non-empty and not "0". The loading text set first is replaced straight away in both
        // inner branches.
        if (listing.getxValueDisplayInd().equals("1")) {
            textViewXValue.setText(getString(R.string.loading));
            textViewXValue.setVisibility(View.VISIBLE);
            textViewXValueLabel.setVisibility(View.VISIBLE);
            String value = listing.getxValueCache();
            if (!StringUtil.isNullOrEmpty(value) && !value.equals("0")) {
                textViewXValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(value)));
            } else {
                textViewXValue.setText(null);
                textViewXValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            }
        } else {
            textViewXValue.setVisibility(View.GONE);
            textViewXValueLabel.setVisibility(View.GONE);
        }
        TextView textViewSize = (TextView) findViewById(R.id.textView_size);
        String subType = listing.getSubtype();
        String builtSize = listing.getBuilt();
        String landSize = listing.getLand();
        String size = "";
        // An empty subType counts as not landed. Landed listings show land size marked L and fall back
        // to built size marked B. Other listings show built size in both sqft and sqm.
        if (!StringUtil.isNullOrEmpty(subType) && CommonUtil.isLanded(Integer.parseInt(subType))) {
            // Land and built sizes are grouped with no decimals, for example "2500" shows as 2,500
            // followed by the sqft string and the land marker. With both sizes empty the size text
            // is blank.
            if (StringUtil.isNullOrEmpty(landSize)) {
                if (!StringUtil.isNullOrEmpty(builtSize)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + getString(R.string.sqft) + " (" + getString(R.string.b) + ")";
                } else {
                    size = "";
                }
            } else {
                size = new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + getString(R.string.sqft) + " (" + getString(R.string.l) + ")";
            }
        } else {
            if (!StringUtil.isNullOrEmpty(builtSize)) {
                // Non-landed listings show the built size twice: once in sqft and once as the sqm
                // value StringUtil.sqftToSqm returns, both grouped without decimals.
                size = new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + getString(R.string.sqft) + " / " + (new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + getString(R.string.sqm));
            } else {
                size = "";
            }
        }
        // The room count is appended after a bar unless it is empty or "0", for example " | 3".
        // With no size the text then starts with the bar.
        if (!StringUtil.isNullOrEmpty(listing.getRooms()) && !"0".equals(listing.getRooms())) {
            size += " | " + listing.getRooms();
        }
        textViewSize.setText(size);
        TextView textViewDate = (TextView) findViewById(R.id.textView_Expried_date);
        // The expiry date goes through DateUtil twice: it is parsed from dd-MMM-yyyy and rendered
        // again as dd MMM yyyy, so the dashes become spaces.
        textViewDate.setText(getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));
        TextView textViewRepostDate = (TextView) findViewById(R.id.textView_repostDate);
        if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
            textViewRepostDate.setText(null);
            textViewRepostDate.setVisibility(View.GONE);
        } else {
            String dateTime = getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
            // The posting time keeps its first five characters, for example "14:30:00" becomes
            // "14:30".
            if (!StringUtil.isNullOrEmpty(listing.getTimePosted()))
                dateTime = dateTime + ", " + listing.getTimePosted().substring(0, 5);
            textViewRepostDate.setText(dateTime);
            textViewRepostDate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the X-Value headline and the external-area line from the current request. Both views
     * stay as they were when the request is null, and the X-Value text stays unchanged when the
     * value is empty or "0".
     */
    private void initializeXValue() {
        textViewXValue = (TextView) findViewById(R.id.textViewXValueResult);
        textViewExtSize = (TextView) findViewById(R.id.textViewExtSize);
        if (xValuationRequestPo != null) {
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) &&
                    !xValuationRequestPo.xValue.equals("0")) {
                // Formatted with no decimals using DecimalFormat's default half-even rounding, for
                // example "1234567.8" becomes "$1,234,568".
                String xValue = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValue));
                textViewXValue.setText(xValue);
            }
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize)) {
                double pesSize = Double.parseDouble(xValuationRequestPo.pesSize);
                // The property type string is first mapped to a numeric sub-type string, and HDB
                // decides the unit. An HDB external area is converted to sqm and must be an
                // integer string there. Other types show the raw double, for example "120" becomes
                // "Ext: 120.0 sqft".
                String propertyTypeNumber = CommonUtil.getCDResearchSubPropertyTypeString(xValuationRequestPo.propertyType);
                Boolean isHDB = isPropertyHdb(propertyTypeNumber);

                if (pesSize > 0) {
                    if (isHDB) {
                        textViewExtSize.setText("Ext: " + NumberUtil.convertToSqM(Integer.parseInt(xValuationRequestPo.pesSize)) + " sqm");
                    } else {
                        textViewExtSize.setText("Ext: " + pesSize + " sqft");
                    }
                } else {
                    textViewExtSize.setText("");
                }
            } else {
                textViewExtSize.setText("");
            }

        }
    }

    /**
     * An empty sub-type counts as not HDB. Otherwise the string must parse as an int before
     * CommonUtil.isHDB is asked.
     */
    private boolean isPropertyHdb(String cdResearchSubType) {
        return StringUtil.isNullOrEmpty(cdResearchSubType) ? false : CommonUtil.isHDB(Integer.parseInt(cdResearchSubType));
    }

    /**
     * Binds the X-Value Plus section: the renovation inputs, the calculate and recalculate
     * buttons, and the header that shows whether the request already has an X-Value Plus. It runs
     * again after getXValueDetail, which rebuilds the year list and the spinner adapter.
     */
    private void initializeXValuePlus() {
        imageViewXValuePlus = (ImageView) findViewById(R.id.imageViewXValuePlus);
        textViewXValueDetail = (TextView) findViewById(R.id.textViewXValuePlustDetail);
        textViewCalculateXValuePlus = (TextView) findViewById(R.id.textViewCalculationXValuePlus);
        textViewXValuePlustBeforeCombine = (TextView) findViewById(R.id.textViewXValuePlusBeforeCombine);
        textViewXValuePlusResult = (TextView) findViewById(R.id.textViewXValuePlusResult);
        textViewXValuePlusAdjust = (TextView) findViewById(R.id.textViewXValuePlusAdj);
        editTextRenovationCost = (EditText) findViewById(R.id.editTextRenovationCost);
        generateRenovationYear();
        spinnerRenovationYear = (Spinner) findViewById(R.id.spinnerRenovationYear);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, renovationYears);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRenovationYear.setAdapter(adapter);
        btnCalculateXValue = (Button) findViewById(R.id.buttonCalculateXValuePlus);
        btnCalculateXValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcualteXValuePlus();
            }
        });
        // Recalculate reopens the input panel and hides the previous result. Nothing is sent until
        // Calculate is pressed again.
        btnReCalculateXValue = (Button) findViewById(R.id.buttonRecalculateXValuePlus);
        btnReCalculateXValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.expand(showHideViewGroupXValuePlus);
                UIUtil.collapse(showHideViewGroupValuePlusResult);

            }
        });
        textViewXValuePlus = (TextView) findViewById(R.id.textViewXValuePlusHeader);
        if (xValuationRequestPo != null) {
            // An existing X-Value Plus (non-empty and not "0") fills the header and shows the
            // breakdown through showXValuePlusCalcuationResult. Otherwise the row prompts in red
            // for input.
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus)
                    && !xValuationRequestPo.xValuePlus.equals("0")) {
                String xValuePlus = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.xValuePlus));
                textViewXValuePlus.setText(xValuePlus);
                imageViewXValuePlus.setImageResource(R.drawable.icon_tick_green);
                showXValuePlusCalcuationResult(xValuationRequestPo);
            } else {

                imageViewXValuePlus.setImageResource(R.drawable.icon_tick_grey);
                textViewXValueDetail.setText("Key in External Area & Renovation");
                textViewXValueDetail.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Sends the renovation input to the server with action updateRequest and redraws the affected
     * sections from the returned request.
     */
    private void calcualteXValuePlus() {
        String renovationCost = editTextRenovationCost.getText().toString();
        int selectedRenoYearPosition = spinnerRenovationYear.getSelectedItemPosition();
        // Year labels are reduced to their digits, so "Y-10 and below" becomes that year alone and
        // the blank first entry becomes empty.
        String renoYear = renovationYears.get(selectedRenoYearPosition).replaceAll("\\D+", "");
        // A non-zero cost with no year is refused with an alert. When both are empty, both are
        // sent as "0". A year with an empty cost is sent with the empty cost string as it is.
        if (!StringUtil.isNullOrEmpty(renovationCost) && !renovationCost.equals("0")
                && StringUtil.isNullOrEmpty(renoYear)) {
            UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Renovation Year").show();
        } else {
            if (StringUtil.isNullOrEmpty(renovationCost) && StringUtil.isNullOrEmpty(renoYear)) {
                renoYear = "0";
                renovationCost = "0";
            }
            // pesSize starts empty and is therefore sent as "0" on each calculation. Goodwill is
            // sent again unchanged from the current request.
            String pesSize = "";
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "updateRequest");
            parameters.put("id", xValuationRequestPo.requestId);
            parameters.put("renovationCost", renovationCost);
            parameters.put("renovationYear", renoYear);
            if (StringUtil.isNullOrEmpty(pesSize)) {
                pesSize = "0";
            }
            parameters.put("pesSize", pesSize);
            parameters.put("goodWill", xValuationRequestPo.goodWillPercent);
            new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                    "request", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    // The "request" object is parsed with Gson. The result panel opens, the input
                    // panel closes, and the breakdown, valuation section and listing price are
                    // redrawn. showXValuePlusCalcuationResult is the step that stores the parsed
                    // object as the current request, so it has to run before the two initializers
                    // after it.
                    if (json.has("request")) {
                        XValuationRequestPo po = new Gson().fromJson(json.getString("request"), XValuationRequestPo.class);
                        if (po != null) {
                            setResult(RESULT_OK);
                        }
                        UIUtil.expand(showHideViewGroupValuePlusResult);
                        UIUtil.collapse(showHideViewGroupXValuePlus);
                        showXValuePlusCalcuationResult(po);
                        initializeXValuation();
                        initializeListingPrice();
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(true).execute();
        }
    }

    /**
     * Makes po the current request and writes the X-Value Plus breakdown. xValue, renovationCost,
     * pesSize, sizeSqft, renovationYear, pesAdjustment and xValuePlus must all be numeric strings.
     * Example: xValue 1,000,000, size 1,100 sqft and external 100 give 1,000 per sqft of living
     * area. A cost of 50,000 renovated 3 years ago gives (0.8 × 50,000 × 7) / 10 = 28,000. The
     * outdoor part is 100 × 1,000 / 3 ≈ 33,333, so the local total is about $1,061,333.
     */
    private void showXValuePlusCalcuationResult(XValuationRequestPo po) {
        xValuationRequestPo = po;
        double xValue = Double.parseDouble(po.xValue);
        double renovationCost = Double.parseDouble(po.renovationCost);
        double pesSize = Double.parseDouble(po.pesSize);
        double size = Double.parseDouble(po.sizeSqft);
        int renoYear = Integer.parseInt(po.renovationYear);
        // Living area leaves out the external area, so the rate is X-Value over (size − pesSize).
        // The external area is then valued at one third of that rate further down.
        double psflivingarea = xValue / (size - pesSize);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The renovation's age in whole calendar years. The adjustment shrinks by a tenth of 80%
        // of the cost per year and reaches 0 at ten years.
        int renoyearDiff = year - renoYear;
        String xValuePlus = new DecimalFormat("$###,###").format(Double.parseDouble(po.xValuePlus));
        String calculateXValue = "= <font color='#007000'>" + xValue + " </font>+[(" + "$" + po.renovationCost + " x 80% )"
                + "x (10 years -" + renoyearDiff + " years)] /10 years";
        textViewCalculateXValuePlus.setText(Html.fromHtml(calculateXValue));
        double renoAdj = (0.8 * renovationCost * (10 - renoyearDiff)) / 10;
        double pesAdjustment = Double.parseDouble(po.pesAdjustment);
        double privateOutDoorArea = pesSize * ((1.0 * psflivingarea) / 3.0);
        String xvaluePlusBeforeCombine = "= <font color='#007000'>" + xValue + "</font> +$" + renoAdj;
        textViewXValuePlustBeforeCombine.setText(Html.fromHtml(xvaluePlusBeforeCombine));
        double xvalueCalcuate = xValue + renoAdj + privateOutDoorArea;
        textViewXValuePlusResult.setText("= " + new DecimalFormat("$###,###").format((xvalueCalcuate)));
        // The approximate line shows the server's xValuePlus rounded for display, next to the
        // locally summed figure on the line above.
        textViewXValuePlusAdjust.setText("=~ " + new DecimalFormat("$###,###").format(Double.parseDouble(po.xValuePlus)));
        // Header and detail line follow the new value. A non-zero X-Value Plus gets the green tick
        // and a "Reno:" summary with the cost and year; otherwise the row gets a red prompt and a
        // grey tick.
        if (!StringUtil.isNullOrEmpty(po.xValuePlus)
                && !po.xValuePlus.equals("0")) {
            textViewXValuePlus.setText(new DecimalFormat("$###,###").format(Double.parseDouble(po.xValuePlus)));
            textViewXValuePlus.setVisibility(View.VISIBLE);
            textViewXValueDetail.setText("Reno: " + new DecimalFormat("$###,###").format(renovationCost) + " (" + renoYear + ")");
            textViewXValueDetail.setTextColor(getResources().getColor(R.color.black));
            imageViewXValuePlus.setImageResource(R.drawable.icon_tick_green);
        } else {
            textViewXValueDetail.setText("Key in Renovation");
            textViewXValueDetail.setTextColor(getResources().getColor(R.color.red));
            imageViewXValuePlus.setImageResource(R.drawable.icon_tick_grey);
        }
    }

    /**
     * For current year Y the list is blank, Y, Y-1 … Y-9, then "Y-10 and below", twelve entries in
     * total. Clearing first stops repeated calls from appending duplicates.
     */
    private void generateRenovationYear() {
        int currentyear = Calendar.getInstance().get(Calendar.YEAR);
        renovationYears.clear();
        renovationYears.add("");
        for (int i = 0; i < 11; i++) {
            if (i == 10) {
                renovationYears.add(currentyear - i + " and below");
            } else {
                renovationYears.add(String.valueOf(currentyear - i));
            }
        }
    }

    /**
     * Binds the valuation section: the sample-report and report buttons, the status text, the
     * price and reference line, and the purchase button. It is called again after an X-Value Plus
     * calculation and after getXValueDetail, so each call rebinds the listeners to the current
     * request.
     */
    private void initializeXValuation() {
        btnViewSampleReport = (Button) findViewById(R.id.btnDownloadSample);
        btnViewSRXValuationReport = (Button) findViewById(R.id.buttonViewSRXValuationReport);
        textViewXValuationDetail = (TextView) findViewById(R.id.textViewXValuationDetail);
        imageViewXValuation = (ImageView) findViewById(R.id.imageView_srx_valuationPrice);
        textViewXValuationPrice = (TextView) findViewById(R.id.textViewSRXValuationPrice);
        btnPurchaseSRXValuationPrice = (Button) findViewById(R.id.buttonPurchaseSRXValueReport);
        textViewValuationStatus = (TextView) findViewById(R.id.textViewValuationStatus);
        // The sample report needs storage permission. When it is missing, the request carries
        // SAMPLE_X_VALUE_REPORT so a grant reopens the report.
        btnViewSampleReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.PermissionGrantedForStorage(NewXValueActivity.this)) {
                    showXValuationReport();
                } else {
                    PermissionUtil.requestStoragePermission(NewXValueActivity.this, SAMPLE_X_VALUE_REPORT);
                }
            }
        });
        btnViewSRXValuationReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status codes drive the button. M or P opens payment under MAKE_PAYMENT_REQUEST,
                // S opens the request list with type A, and C clears the status text.
                // srxValuationStatus must be non-null when this runs.
                if ("M".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                    intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                    intent.putExtra("ValuationRequest", xValuationRequestPo);
                    intent.putExtra("priceCharge", "");
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                } else if ("S".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {// submitted: open the submitted valuation requests list
                    Intent i = new Intent(NewXValueActivity.this, ValuationRequestListingActivity.class);
                    i.putExtra("valuationType", "A");
                    startActivity(i);
                } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    textViewValuationStatus.setText("");
                } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                    Intent i = new Intent(NewXValueActivity.this, LinkXListingPriceActivity.class);
                    i.putExtra("xValuationRequestPo", xValuationRequestPo);
                    startActivityForResult(i, 13);
                }
            }
        });
        // With a valuation price, the price is shown with a green tick. Without one, a grey tick
        // is shown and the purchase button is wired. In both cases the Ref # shows id in valuation
        // mode and srxValuationRequestId otherwise.
        if (xValuationRequestPo != null) {
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) &&
                    !xValuationRequestPo.srxValuationPrice.equals("0")) {
                String xValuationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.srxValuationPrice));
                textViewXValuationPrice.setText(xValuationPrice);
                imageViewXValuation.setImageResource(R.drawable.icon_tick_green);
                if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.id);
                } else {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.srxValuationRequestId);
                }
            } else {
                textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message));
                if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.id);
                } else {
                    textViewXValuationDetail.setText(getString(R.string.xValuePlus_x_valuation_price_message) + "- Ref #:" + xValuationRequestPo.srxValuationRequestId);
                }

                imageViewXValuation.setImageResource(R.drawable.icon_tick_grey);

                // Both branches start ValuationPaymentActivity with the same extras. A payment
                // that returns RESULT_OK reloads the request through onActivityResult.
                btnPurchaseSRXValuationPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId)
                                && !xValuationRequestPo.srxValuationRequestId.equalsIgnoreCase("0")) {
                            Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                            intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                            intent.putExtra("ValuationRequest", xValuationRequestPo);
                            intent.putExtra("priceCharge", "");
                            startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                        } else {
                            Intent intent = new Intent(NewXValueActivity.this, ValuationPaymentActivity.class);
                            intent.putExtra("valuationRequestId", xValuationRequestPo.srxValuationRequestId);
                            intent.putExtra("ValuationRequest", xValuationRequestPo);
                            intent.putExtra("priceCharge", "");
                            startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                        }
                    }
                });
            }
        }
    }

    /**
     * Swaps the purchase panel for the report panel directly, without the expand and collapse
     * helpers.
     */
    private void showXValuationResult() {
        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
        showHideViewGroupSRXValuationPriceReport.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the goodwill spinner and the listing price section. It resets the first-selection
     * guard, rebuilds the adapter from the goodwillValue array, preselects the current goodwill
     * and attaches the listener that sends later changes to the server. The price and formula
     * appear only when listingPrice is non-empty and not "0".
     */
    private void initializeListingPrice() {
        initializegoodWill = 1;
        defaultGoodWill = 0;
        textViewListingPrice = (TextView) findViewById(R.id.textViewListingPrice);
        textViewGoodWill = (TextView) findViewById(R.id.textViewGoodWill);
        textViewListingPriceFormulaDescription = (TextView) findViewById(R.id.textViewListingPriceFormulaDescription);
        textViewListingPriceFormula = (TextView) findViewById(R.id.textViewListingPriceFormula);
        textViewListingPriceBeforeCombine = (TextView) findViewById(R.id.textViewListingPriceBeforeCombine);
        textViewListingPriceResult = (TextView) findViewById(R.id.textViewListingPriceResult);
        spinnerGoodWill = (Spinner) findViewById(R.id.spinnerGoodWill);
        goodWillList = Arrays.asList(getResources().getStringArray(R.array.goodwillValue));
        ArrayAdapter<String> adaptergoodWill = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, goodWillList);
        adaptergoodWill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGoodWill.setAdapter(adaptergoodWill);
        // Spinner labels are matched by text. A positive goodwill "10" looks up "+10%", while zero
        // or negative values look up "0%" or "-5%" with no extra sign. goodWillPercent must be an
        // integer string.
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.goodWillPercent)) {
            int goodwillint = Integer.parseInt(xValuationRequestPo.goodWillPercent);
            if (goodwillint > 0) {
                int position = goodWillList.indexOf("+" + xValuationRequestPo.goodWillPercent + "%");
                spinnerGoodWill.setSelection(position);
            } else {
                int position = goodWillList.indexOf(xValuationRequestPo.goodWillPercent + "%");
                spinnerGoodWill.setSelection(position);
            }
        }
        spinnerGoodWill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // skip the selection event fired while the spinner is being initialised
                if (defaultGoodWill < initializegoodWill) {
                    defaultGoodWill++;
                } else {
                    // Labels are turned back into integers by removing % and +, for example "+10%"
                    // becomes "10" and "-5%" becomes "-5". The server is called only when this
                    // differs from the stored goodwill string, so choosing the current value again
                    // sends nothing.
                    String goodWill = goodWillList.get(position).replace("%", "").replace("+", "");
                    if (!goodWill.equals(xValuationRequestPo.goodWillPercent)) {
                        updateSrxValuationRequestGoodWill(Integer.parseInt(goodWill));

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.listingPrice)
                && !xValuationRequestPo.listingPrice.equals("0")) {
            String listingPrice = new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice));
            textViewListingPrice.setText(listingPrice);
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.goodWillPercent)) {
                textViewGoodWill.setText("Goodwill " + xValuationRequestPo.goodWillPercent + " %");
            }
            calculateListingPrice();
        }
    }

    /**
     * Returns eleven goodwill steps: positive steps of 5 up to 30, then 0, then negative steps of
     * 5 down to -20.
     */
    private List<Integer> createGoodWillList() {
        List<Integer> goodWillIntegerList = new ArrayList<>();
        goodWillIntegerList.add(5);
        goodWillIntegerList.add(10);
        goodWillIntegerList.add(15);
        goodWillIntegerList.add(20);
        goodWillIntegerList.add(25);
        goodWillIntegerList.add(30);
        goodWillIntegerList.add(0);
        goodWillIntegerList.add(-5);
        goodWillIntegerList.add(-10);
        goodWillIntegerList.add(-15);
        goodWillIntegerList.add(-20);
        return goodWillIntegerList;
    }

    /**
     * Saves a new goodwill percentage on the server and redraws the listing price. In valuation
     * mode it updates the valuation request by id with its own action; otherwise it updates the
     * X-Value request by requestId with updateRequest. Only goodWillPercent and listingPrice are
     * copied back from the response, and the activity result is set to OK.
     */
    private void updateSrxValuationRequestGoodWill(Integer goodwill) {
        if (FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "updateSrxValuationRequestGoodWill");
            parameters.put("requestId", xValuationRequestPo.id);
            parameters.put("goodWill", String.valueOf(goodwill));
            new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                    "request", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("request")) {
                        XValuationRequestPo po = new Gson().fromJson(json.getString("request"), XValuationRequestPo.class);
                        xValuationRequestPo.goodWillPercent = po.goodWillPercent;
                        xValuationRequestPo.listingPrice = po.listingPrice;
                        setResult(RESULT_OK);
                        calculateListingPrice();
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(true).execute();
        } else {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "updateRequest");
            parameters.put("id", xValuationRequestPo.requestId);
            parameters.put("goodWill", String.valueOf(goodwill));
            new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                    "request", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("request")) {
                        XValuationRequestPo po = new Gson().fromJson(json.getString("request"), XValuationRequestPo.class);
                        if (po != null) {
                            setResult(RESULT_OK);
                        }
                        xValuationRequestPo.goodWillPercent = po.goodWillPercent;
                        xValuationRequestPo.listingPrice = po.listingPrice;
                        setResult(RESULT_OK);
                        calculateListingPrice();
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(true).execute();
        }


    }


    /**
     * Writes the goodwill formula lines and the listing price. The base price is the first of
     * valuation price, X-Value Plus and X-Value that is non-empty and not "0". With none of them,
     * the base is 0 and its label is "???".
     */
    private void calculateListingPrice() {
        if (xValuationRequestPo != null) {
            int goodWillPercent = Integer.parseInt(xValuationRequestPo.goodWillPercent);
            // Example: goodwill "10" gives 0.1 and a multiplier of 1.1. A base of 800,000 then
            // shows "=[1 + (0.1)] * $800,000" and "=1.1 * $800,000". goodWillPercent must be an
            // integer string.
            double goodWilldec = (double) goodWillPercent / 100;
            double percentageResult = 1 + goodWilldec;
            double srxValuationPrice = 0.0;
            String priceDescStr = "???";
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) &&
                    !xValuationRequestPo.srxValuationPrice.equals("0")) {
                srxValuationPrice = Double.parseDouble(xValuationRequestPo.srxValuationPrice);
                priceDescStr = "SRX Valuation Price\u2122";
            } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus)
                    && !xValuationRequestPo.xValuePlus.equals("0")) {
                srxValuationPrice = Double.parseDouble(xValuationRequestPo.xValuePlus);
                priceDescStr = getString(R.string.xValuePlusHeader);
            } else if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) &&
                    !xValuationRequestPo.xValue.equals("0")) {
                srxValuationPrice = Double.parseDouble(xValuationRequestPo.xValue);
                priceDescStr = getString(R.string.xvalueTM);
            }

            // The base is turned into a string and parsed back, so the green figure is the same
            // double rounded to whole dollars.
            String srxValuationPriceString = String.valueOf(srxValuationPrice);
            String ListingFormulaDesc = "=[1 + (Goodwill)] * " + priceDescStr;
            String ListingFormula = "=[1 + (" + goodWilldec + ")] * <font color='#007000'>" + new DecimalFormat("$###,###").format(Double.parseDouble(srxValuationPriceString)) + "</font>";
            String ListingBeforeCombine = "=" + percentageResult + " * <font color='#007000'>" + new DecimalFormat("$###,###").format(Double.parseDouble(srxValuationPriceString)) + "</font>";
            textViewListingPriceFormulaDescription.setText(ListingFormulaDesc);
            textViewListingPriceFormula.setText(Html.fromHtml(ListingFormula));
            textViewListingPriceBeforeCombine.setText(Html.fromHtml(ListingBeforeCombine));
            // The result line and header show the server's listingPrice, not a product computed
            // here, so they change only when the server sends a new price. listingPrice must be
            // numeric at this point.
            textViewListingPriceResult.setText("= " + new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice)));
            textViewGoodWill.setText("Goodwill " + xValuationRequestPo.goodWillPercent + " %");
            textViewListingPrice.setText(new DecimalFormat("$###,###").format(Double.parseDouble(xValuationRequestPo.listingPrice)));
        }

    }

    /**
     * Reloads the whole request by requestId with action getXValue and redraws every section from
     * the reply, including the linked listing card when one is present. It is used for
     * FROM_TYPE_NEW at start-up and after a successful payment or photo upload. Nothing is sent
     * when requestId is empty.
     */
    private void getXValueDetail() {
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.requestId)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "getXValue");
            parameters.put("requestId", xValuationRequestPo.requestId);
            new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                    "xValue", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    if (json.has("xValue")) {
                        XValuationRequestPo po = new Gson().fromJson(json.getString("xValue"), XValuationRequestPo.class);
                        xValuationRequestPo = po;
                        initializeXValue();
                        initializeXValuePlus();
                        initializeXValuation();
                        initializeListingPrice();
                        if (xValuationRequestPo != null && xValuationRequestPo.xListing != null) {
                            initialzeLinkiedListing(xValuationRequestPo.xListing);

                        }
                    }
                }
            }).setCloseWhenError(false).setCheckResponse(true).execute();
        }
    }

    /**
     * Submits the valuation request. From the "valuationRequest" reply it builds a new request
     * object holding only the fields the photo upload screen receives, then opens that screen
     * under MAKE_PAYMENT_REQUEST. The local variable shadows the field, so the request shown here
     * is not changed.
     */
    private void submitSRXValuationRequest(String requestID, XValuationRequestPo valuationRequest) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "submitSrxValuationRequest");
        parameters.put("requestId", requestID);
        new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("valuationRequest")) {
                    SrxValuationRequestPO po = new Gson().fromJson(json.getString("valuationRequest"), SrxValuationRequestPO.class);
                    XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
                    xValuationRequestPo.projectName = po.projectName;
                    xValuationRequestPo.fullAddress = po.fullAddress;
                    xValuationRequestPo.sizeSqft = po.sizeSqft;
                    xValuationRequestPo.renovationCost = po.renovationCost;
                    xValuationRequestPo.renovationYear = po.renovationYear;
                    xValuationRequestPo.srxValuationRequestId = po.id;
                    xValuationRequestPo.pesSize = po.pesSize;
                    Intent intent = new Intent(NewXValueActivity.this, ValuationPhotoUploadActivity.class);
                    intent.putExtra("ValuationRequest", xValuationRequestPo);
                    intent.putExtra("priceCharge", po.price);
                    setResult(RESULT_OK);
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).execute();
    }

    /**
     * Header tap handler for X-Value Plus. With both panels closed, it opens the result panel when
     * a value exists and the input panel otherwise. If a panel is already open, it closes that
     * panel. The indicator points down only while the result panel is open.
     */
    public void showXValuePlus(View v) {
        int visibleXPlus = showHideViewGroupXValuePlus.getVisibility();
        int visiblePlusResult = showHideViewGroupValuePlusResult.getVisibility();
        if (visibleXPlus == View.GONE && visiblePlusResult == View.GONE) {
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValuePlus) && !xValuationRequestPo.xValuePlus.equals("0")) {
                showXValuePlusCalcuationResult(xValuationRequestPo);
                UIUtil.expand(showHideViewGroupValuePlusResult);
                imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_down);
            } else {
                UIUtil.expand(showHideViewGroupXValuePlus);
                imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
            }
        } else if (visibleXPlus == View.VISIBLE) {
            UIUtil.collapse(showHideViewGroupXValuePlus);
            imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
        } else if (visiblePlusResult == View.VISIBLE) {
            UIUtil.collapse(showHideViewGroupValuePlusResult);
            imgIndicatorXvaluePlus.setImageResource(R.drawable.indicator_detail);
        }
    }

    /**
     * Header tap handler for the valuation section, ignored in valuation mode. A valuation price
     * toggles the report panel. Failing that, a request id with a status writes the status text
     * and toggles the report panel. Otherwise the purchase panel toggles along with its indicator.
     * Each branch hides the other panel, so the two are not left open together.
     */
    public void showSRXValuationPlus(View v) {
        if (!FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) &&
                    !xValuationRequestPo.srxValuationPrice.equals("0")) {
                if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                    UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);

                } else {
                    UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                }
            } else if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId)
                    && !xValuationRequestPo.srxValuationRequestId.equals("0")) {
                if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationStatus)) {

                    // M or P means payment is still due. Besides the status text, the report
                    // button is relabelled "Make Payment", and its click handler sends these
                    // statuses to ValuationPaymentActivity.
                    if ("M".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("Pending Payment");
                        if (btnViewSRXValuationReport == null)
                            btnViewSRXValuationReport = (Button) findViewById(R.id.buttonViewSRXValuationReport);
                        btnViewSRXValuationReport.setText("Make Payment");
                    } else if ("S".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("Awaiting Valuation");
                    } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("");
                    }
                    if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                    }
                } else {
                    if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                    }
                }
            } else if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                UIUtil.expand(showHideViewGroupSRXValuationPrice);
                showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
            } else {
                UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
            }
        }
    }

    /**
     * Follows the same decision order as the View overload. The only difference is that it leaves
     * the report button's label unchanged for M or P.
     */
    public void showSRXValuationPlus() {
        if (!FROM_TYPE.equals(FROM_TYPE_VALUATION)) {
            if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationPrice) &&
                    !xValuationRequestPo.srxValuationPrice.equals("0")) {
                if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                    UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);

                } else {
                    UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                    showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                }
            } else if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationRequestId)
                    && !xValuationRequestPo.srxValuationRequestId.equals("0")) {
                if (!StringUtil.isNullOrEmpty(xValuationRequestPo.srxValuationStatus)) {

                    if ("M".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase()) || "P".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("Pending Payment");
                    } else if ("S".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("Awaiting Valuation");
                    } else if ("C".equalsIgnoreCase(xValuationRequestPo.srxValuationStatus.toUpperCase())) {
                        textViewValuationStatus.setText("");
                    }
                    if (showHideViewGroupSRXValuationPriceReport.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPriceReport);
                        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPriceReport);
                        showHideViewGroupSRXValuationPrice.setVisibility(View.GONE);
                    }
                } else {
                    if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                        UIUtil.expand(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
                    } else {
                        UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                        showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                        imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
                    }
                }
            } else if (showHideViewGroupSRXValuationPrice.getVisibility() == View.GONE) {
                UIUtil.expand(showHideViewGroupSRXValuationPrice);
                showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_down);
            } else {
                UIUtil.collapse(showHideViewGroupSRXValuationPrice);
                showHideViewGroupSRXValuationPriceReport.setVisibility(View.GONE);
                imgIndicatorSRXValuation.setImageResource(R.drawable.indicator_detail);
            }
        }
    }

    /**
     * Opens the listing price breakdown only when a listing price exists (non-empty and not "0").
     * Closing works at any time.
     */
    public void showListingPrice(View v) {
        if (showHideViewGroupListingPrice.getVisibility() == View.GONE) {
            if (xValuationRequestPo != null && !StringUtil.isNullOrEmpty(xValuationRequestPo.listingPrice)
                    && !xValuationRequestPo.listingPrice.equals("0")) {
                UIUtil.expand(showHideViewGroupListingPrice);
                imgIndicatorListingPrice.setImageResource(R.drawable.indicator_down);
            }
        } else {
            UIUtil.collapse(showHideViewGroupListingPrice);
            imgIndicatorListingPrice.setImageResource(R.drawable.indicator_detail);
        }
    }

    /**
     * Shows the bundled sample PDF. The first call copies the raw resource to
     * agentconnect/example.pdf on external storage in 4 KB chunks, and later calls open that copy
     * directly. A copy failure shows a help dialog instead of opening anything.
     */
    private void showXValuationReport() {
        File readfile = new File(Environment.getExternalStorageDirectory() + "/agentconnect/example.pdf");
        if (readfile.exists()) {
            viewPdf(Uri.fromFile(readfile));
        } else {
            InputStream fileResourceStream;
            fileResourceStream = getResources().openRawResource(R.raw.example);
            BufferedInputStream bIS = new BufferedInputStream(fileResourceStream);
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/agentconnect");
            dir.mkdirs(); //create folders where write files
            File file = new File(dir, "example.pdf");  // file name
            try {
                BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(file, false));
                int BUFFER_SIZE = 4096;
                byte[] buff = new byte[BUFFER_SIZE];
                // The loop ends when read returns -1. The stream is flushed and closed before the
                // file is handed to the viewer, so the viewer sees the complete file.
                for (int bytesRead = bIS.read(buff, 0, BUFFER_SIZE); bytesRead >= 0; bytesRead = bIS.read(buff, 0, BUFFER_SIZE)) {
                    bOS.write(buff, 0, bytesRead);
                }
                bIS.close();
                bOS.flush();
                bOS.close();
                viewPdf(Uri.fromFile(file));
            } catch (Exception e) {
                UIUtil.showHelpDialog(NewXValueActivity.this, "AgentConnect", "Exception in Copying File ");
            }
        }
    }

    /**
     * Opens the Uri with any app that handles application/pdf. When none is installed, a dialog
     * offers to open a store page for a PDF reader through a market: link, and declining simply
     * closes the dialog.
     */
    public void viewPdf(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewXValueActivity.this);
            builder.setTitle("No Application Found");
            builder.setMessage("Download one from Android Market?");
            builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    startActivity(marketIntent);
                }
            });
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();
        }
    }

    public void showFAQ(View view) {
        startActivity(new Intent(this, FAQAndFeesActivity.class));
    }

    /**
     * Opens the similar-transactions screen with the request and its key fields. Landed property
     * types need the HRD subscription and a non-zero X-Value; other subscriptions get the
     * expert-only warning. Other property types open the screen without those checks.
     */
    public void showSRXSaleOrRentTransaction(View view) {

        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType)
                && CommonUtil.isLandedString(xValuationRequestPo.propertyType)) {
            String subscriptionType = UserDao.getSubscriptionType(this);
            System.out.println("subscriptionType " + subscriptionType);
            if ("HRD".equalsIgnoreCase(subscriptionType)) {
                if (!StringUtil.isNullOrEmpty(xValuationRequestPo.xValue) &&
                        !xValuationRequestPo.xValue.equals("0")) {
                    Intent intent = new Intent(this, ValuationViewSimilarTransactions_2Activity.class);
                    intent.putExtra("xValueRequest", xValuationRequestPo);
                    intent.putExtra("valuationId", xValuationRequestPo.requestId);
                    intent.putExtra("address", xValuationRequestPo.fullAddress);
                    intent.putExtra("valuationPrice", xValuationRequestPo.xValue);
                    intent.putExtra("size", xValuationRequestPo.sizeSqft);
                    intent.putExtra("streetId", xValuationRequestPo.projectId);
                    intent.putExtra("pesSize", xValuationRequestPo.pesSize);
                    // includePes is true only for a non-empty external area other than "0". isHdb
                    // is set when the property type text contains "HDB", and isSale when
                    // saleOrRental is "S", which must be non-null. requestId is sent as both
                    // valuationId and rentId.
                    if (StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize) || xValuationRequestPo.pesSize.equals("0")) {
                        intent.putExtra("includePes", false);
                    } else {
                        intent.putExtra("includePes", true);
                    }
                    if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) && xValuationRequestPo.propertyType.contains("HDB")) {
                        intent.putExtra("isHdb", true);
                    } else {
                        intent.putExtra("isHdb", false);
                    }
                    intent.putExtra("isSale", xValuationRequestPo.saleOrRental.equals("S") ? true : false);
                    intent.putExtra("rentId", xValuationRequestPo.requestId);
                    startActivity(intent);

                }
            } else {
                UIUtil.getAlertDialog(NewXValueActivity.this, "AgentConnect", getString(R.string.packagewarningExpertOnly)).show();
            }

        } else {

            Intent intent = new Intent(this, ValuationViewSimilarTransactions_2Activity.class);
            intent.putExtra("xValueRequest", xValuationRequestPo);
            intent.putExtra("valuationId", xValuationRequestPo.requestId);
            intent.putExtra("address", xValuationRequestPo.fullAddress);
            intent.putExtra("valuationPrice", xValuationRequestPo.xValue);
            intent.putExtra("size", xValuationRequestPo.sizeSqft);
            intent.putExtra("streetId", xValuationRequestPo.projectId);
            intent.putExtra("pesSize", xValuationRequestPo.pesSize);
            if (StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize) || xValuationRequestPo.pesSize.equals("0")) {
                intent.putExtra("includePes", false);
            } else {
                intent.putExtra("includePes", true);
            }
            if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) && xValuationRequestPo.propertyType.contains("HDB")) {
                intent.putExtra("isHdb", true);
            } else {
                intent.putExtra("isHdb", false);
            }
            intent.putExtra("isSale", xValuationRequestPo.saleOrRental.equals("S") ? true : false);
            intent.putExtra("rentId", xValuationRequestPo.requestId);
            startActivity(intent);
        }
    }

    /**
     * Loads a valuation request by id and opens the photo upload screen under MAKE_PAYMENT_REQUEST
     * with a new request object built from its fields. Unlike submitSRXValuationRequest, it leaves
     * the activity result unchanged.
     */
    private void loadSrxValuationRequest(String requestID) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadSrxValuationRequest");
        parameters.put("requestId", requestID);
        new SimpleRequestResponseTask(NewXValueActivity.this, PackageUtil.getBaseUrl(NewXValueActivity.this) + "/common/sveMobile.agent", parameters,
                "request", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("request")) {
                    SrxValuationRequestPO po = new Gson().fromJson(json.getString("request"), SrxValuationRequestPO.class);
                    XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
                    xValuationRequestPo.projectName = po.projectName;
                    xValuationRequestPo.fullAddress = po.fullAddress;
                    xValuationRequestPo.sizeSqft = po.sizeSqft;
                    xValuationRequestPo.renovationCost = po.renovationCost;
                    xValuationRequestPo.renovationYear = po.renovationYear;
                    xValuationRequestPo.srxValuationRequestId = po.id;
                    xValuationRequestPo.pesSize = po.pesSize;
                    Intent intent = new Intent(NewXValueActivity.this, ValuationPhotoUploadActivity.class);
                    intent.putExtra("ValuationRequest", xValuationRequestPo);
                    intent.putExtra("priceCharge", po.price);
                    startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
                }
            }
        }).setCloseWhenError(false).setCheckResponse(true).execute();
    }

    /**
     * Routes returning screens. A successful payment or photo upload reloads the request. Code 13
     * stores the returned ListingPO in the current request and redraws the card.
     * GENERATE_X_VALUE_REPORT, the code handed to showPermissionSettingYesNO after a refused
     * report permission, only shows a prompt to generate again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("OnActivityResult " + requestCode + "  " + resultCode);
        if (requestCode == MAKE_PAYMENT_REQUEST && resultCode == RESULT_OK) {
            getXValueDetail();
        }
        if (requestCode == 13) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("ListingPO")) {
                ListingPO po = (ListingPO) data.getSerializableExtra("ListingPO");
                xValuationRequestPo.xListing = po;
                initialzeLinkiedListing(xValuationRequestPo.xListing);
            }
        } else if (requestCode == GENERATE_X_VALUE_REPORT) {
            UIUtil.getAlertDialog(NewXValueActivity.this, "Agent Connect", "Please try to generate again").show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resumes whichever action asked for storage: the sample report under SAMPLE_X_VALUE_REPORT,
     * or report generation under the default storage code. A refusal offers the permission
     * settings prompt with the matching follow-up code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case SAMPLE_X_VALUE_REPORT: {
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                    showXValuationReport();
                } else {
                    PermissionUtil.showPermissionSettingYesNO(this,
                            "Without Storage Permission, report cannot be generated.Do you want to allow storage permission?", SAMPLE_X_VALUE_REPORT);
                }
                break;
            }
            // request code used by PermissionUtil.requestStoragePermission without an explicit code
            case PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE: {
                if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                    generateReport();
                } else {
                    PermissionUtil.showPermissionSettingYesNO(this,
                            "Without Storage Permission, report cannot be generated.Do you want to allow storage permission?", GENERATE_X_VALUE_REPORT);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
