/*
 * Runs a five-page wizard that builds a print classified ad request for one listing and posts it
 * to the server. Intent extras, or a listing fetched by its encrypted id, fill the model fields;
 * initializeViewPager then inflates the five page views and tags each with a PageDataViewHandler
 * that validates, refreshes, titles and loads that page. The pager adapter's finishUpdate calls
 * loadPage whenever the current item changes, and every refreshPage ends in onPageRefreshDone,
 * which redraws the title bar and the Next or Submit footer for the current page. All pages share
 * the activity's fields: spinner selections, dates per publication, the chosen photo, ad text,
 * sales rep and remarks. Submit turns those fields into JSON parameters, adds the photo just
 * before posting, and sets an activity result that depends on fromType.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog2;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.domain.PcRequestPublicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Place Ad in Newspaper
 */
public class CreatePrintClassifiedsActivity extends BaseActivity {

    /**
     * Compared with the "fromType" extra: on this value confirmsubmitRequest sets result 22 and
     * leaving without saving sets result 3.
     */
    public static final String FROMTYPE_KEY_POST_LISTING = "FromPostListing";
    /**
     * When fromType equals this value, both submitting and leaving without saving finish with the
     * standard RESULT_OK or RESULT_CANCELED codes.
     */
    public static final String FROMTYPE_KEY_REPOST_LISTING = "RepostListing";
    public static final int FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE = 5;
    /**
     * Request codes that onActivityResult tells apart; a result for any other code, such as the
     * 101 used for the listing detail screen, is ignored there.
     */
    private static final int REQUEST_FROM_CAMERA = 1;
    private static final int REQUEST_FROM_PHOTO_GALLERY = 2;
    /**
     * Fallback sales rep. The sales rep watcher stores it when the field is emptied, and page 3's
     * loadPage replaces the field with the saved preference while salesRep equals it.
     */
    private static final String ANYONE = "ANYONE";
    /**
     * Tag key under which each page keeps its PageDataViewHandler
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    /**
     * HTML header for page 3, built once from listingPO by getAdvertText and reused on later
     * refreshes because the refresh only builds it while it is still empty.
     */
    private String HeaderText;
    private ImageLoader imageLoader;
    private Context myContext;
    private ActionsLinearLayout actionBar;
    private ImageView imageViewBack;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    private TextView textViewTitleBarAction;
    private CustomViewPager viewPagerPages;
    /**
     * Last x value entry taken from the getXValue response; its string becomes xValueString and
     * its parsed number becomes xValue.
     */
    MyListingsActivity.XValuePo xValuePO;
    /**
     * Index of the page last loaded, -1 before any page is loaded
     */
    private int currentPage = -1;
    private int firstone = 0;
    // Pages
    /**
     * All the pages
     */
    private final List<View> pages = new ArrayList<View>();
    // Page 1
    /**
     * These 3 rows of spinners are the core which affect everything else
     */
    private Spinner spinnerPropertyType;
    private Spinner spinnerListingType;
    private Spinner spinnerAdClassification;
    /**
     * Backing lists for the three spinners. Each spinner's adapter is built from the labels in the
     * same order, so a spinner position indexes straight into its list to read the key.
     */
    private final List<KeyAndLabel> propertyTypes = new ArrayList<KeyAndLabel>();
    private final List<KeyAndLabel> listingTypes = new ArrayList<KeyAndLabel>();
    private final List<KeyAndLabel> adClassifications = new ArrayList<KeyAndLabel>();
    /**
     * Created once on the first page 1 refresh and then reused, so the same instances can be
     * detached and reattached around each setAdapter call.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerListingType;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerAdClassification;
    // Page 2
    /**
     * The dates selected, per publication key
     */
    private final Map<String, List<Date>> datesSelectedMap = new LinkedHashMap<String, List<Date>>();
    // Pages 3 and 4
    private ImageView imageViewUploadPhoto;
    private ImageView imageViewCustomPhoto;
    /**
     * Bitmap from the camera, the gallery picker or the listing image. Page 4 shows it as the
     * custom photo, and submitRequest encodes it when it is the selected photo.
     */
    private Bitmap userPhoto;
    private ImageView imageViewSelectCustomPhoto;
    private GridView gridViewPhotos;
    private EditText editTextAdText;
    private TextWatcher textWatcherAdText;
    private EditText editTextSalesRep;
    private TextWatcher textWatcherSalesRep;
    private EditText editTextRemarks;
    private TextWatcher textWatcherRemarks;
    private TextView textViewAdTextHeader;
    // X Value Related
    private TextView lblUnderXvalueSaleTag;
    private TextView lblXValue;
    private TextView lblAskingValue;
    private CheckBox showUnderXValueSaleTag;
    /**
     * Month shown by the page 2 calendar. The arrows move it one month at a time, and the date
     * grid is rebuilt from it on every refresh.
     */
    private Date currentMonth;
    // Property values, Page 1
    private String propertyType;
    private String listingType;
    private String district;
    private String districtHDB;
    private String adClassification;
    // Property values, Page 2
    private String publicationSelected;
    // Property values, Page 4
    private PhotoType photoTypeSelected;
    private Object photoSelected;
    // Property values, Page 3
    private String adText;
    private String remarks;
    /**
     * Code fetched by the summary page's loadPage; the summary page's validateData blocks Submit
     * while it is empty.
     */
    private String listingCode;
    /**
     * Grid adapter for the artwork tags, created on the first page 4 refresh and only notified of
     * changes after that.
     */
    private BaseAdapter adapterPhotos;
    /**
     * Artwork tags for the current source tab; clearing it makes page 4's loadPage fetch the full
     * set again.
     */
    private final List<PcSalesTagPO> salesTags = new ArrayList<PcSalesTagPO>();
    private final List<SalesTagSources> saleTagsSources = new ArrayList<SalesTagSources>();
    /**
     * Colour screening flag set by the page 3 checkbox and sent as "1" or "0" in the request.
     */
    private boolean addBackgroundColor = false;
    private TextView textViewCalendarTitle;
    private ImageView imageViewPreviousMonth;
    private ImageView imageViewNextMonth;
    private GridView gridViewDates;
    // Sales rep, set on page 3
    private String salesRep = "Anyone";
    /**
     * The last page box, showing the Ad
     */
    private CreatePrintClassifiedsPrintView classifiedsPrintView;
    private TextView textViewPropertyType;
    private TextView textViewListingType;
    private TextView textViewAdClassification;
    private ViewGroup viewGroupPubContainer;
    private TextView textViewPublicationSelected;
    private TextView textViewSalesRep;
    private TextView textViewRemakrs;
    private ViewGroup viewGroupPublications;
    private TextView textViewCharacterCount;
    /**
     * Listing being advertised, taken from the "listingData" extra or from getPOData. Page 3
     * dereferences it when it loads, when the header is clicked and when it asks for a default ad
     * text.
     */
    private ListingPO listingPO;
    private String listingId;
    private String listingDataPropertyType = "";
    /**
     * Action value sent by the summary page when it asks for the listing code.
     */
    private String pccode = "getPcCode";
    /**
     * Listing image address; page 4 loads it into the custom photo view when no user photo exists
     * yet.
     */
    private String imageUrl = "";
    private String fromType = "";
    /**
     * When this is non-empty, setViews waits for getPOData to load the listing before any view is
     * built.
     */
    private String encryptedID = "";
    /**
     * Whether the under x value sale tag is shown and submitted. showOrhideXValueDependsOnFromType
     * sets it when page 3 loads, and the page 3 checkbox can change it afterwards.
     */
    private Boolean showXValue = false;
    /**
     * Numeric x value parsed from xValueString after "," and "$" are removed; 0 means none is
     * known yet, which lets setViews decide to fetch it.
     */
    private double xValue = 0.0;
    private String xValueString = "";
    private LinearLayout tagLayout;
    /**
     * Listing id used for the x value lookup; "listingData" and getPOData overwrite it with the
     * listing's own id.
     */
    private String poID = "";
    /**
     * Holds at most one sale tag, filled by getUnderXValueData. The summary shows the first entry
     * and generateTheRequestPo sends the list only while showXValue is true.
     */
    List<ExtraSalesTagPO> extrasSalesTag = new ArrayList<ExtraSalesTagPO>();
    private CheckBox chkBackgroundColor;

    @Override
    int getRootLayout() {
        return R.layout.create_print_classifieds;
    }

    @Override
    void getParametersFromIntent() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("listingID")) {
                poID = extras.getString("listingID");
                listingId = extras.getString("listingID");
            }
            if (extras.containsKey("listingData")) {
                // The listing's district, HDB town, id and cached x value are copied out here so
                // that later steps need not reach into listingPO for them.
                listingPO = (ListingPO) getIntent().getSerializableExtra("listingData");
                listingDataPropertyType = listingPO.getPropertyType();
                district = listingPO.getDistrict();
                districtHDB = listingPO.getDistrictHdbTown();
                poID = listingPO.getId();
                listingId = listingPO.getId();
                xValueString = listingPO.getxValueCache();
                // Strips thousands separators and the dollar sign before parsing, so "$1,250,000"
                // becomes "1250000" and then 1250000.0. Any other non-numeric character makes
                // Double.parseDouble throw NumberFormatException.
                String xValueFromString = xValueString == null ? "" : xValueString.replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(xValueFromString))
                    xValue = Double.parseDouble(xValueFromString);
            }
            if (extras.containsKey("listingImageUrl"))
                imageUrl = extras.getString("listingImageUrl");

            if (extras.containsKey("fromType"))
                fromType = extras.getString("fromType");
            if (extras.containsKey("encryptedListingRefId"))
                encryptedID = extras.getString("encryptedListingRefId");
            if (extras.containsKey("adText"))
                adText = extras.getString("adText");
            // The explicit "xValue" extra goes through the same strip and parse as the listing's
            // cached value and replaces it.
            if (extras.containsKey("xValue")) {
                String xValueParams = extras.getString("xValue");
                xValueString = xValueParams;
                if (!StringUtil.isNullOrEmpty(xValueParams)) {
                    xValueString = xValueParams;
                }
                String xValueFromString = xValueString == null ? "" : xValueString.replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(xValueFromString))
                    xValue = Double.parseDouble(xValueFromString);
            }
        }
    }

    @Override
    void setViews() {
        imageLoader = new ImageLoader(this, "listing");
        myContext = getApplicationContext();
        if (StringUtil.isNullOrEmpty(encryptedID)) {
            initializeModels();
            setUpAndInitializeViews();
        } else {
            // getPOData builds the views itself in its response handler, so on this path the pages
            // exist only after that request succeeds.
            getPOData();
        }
        if (!StringUtil.isNullOrEmpty(poID)) {
            if (xValue <= 0 && StringUtil.isNullOrEmpty(xValueString)) {
                // Asynchronous. Page 3 reads xValue when it loads, so a response that arrives
                // later does not change what was already shown.
                getXValue(poID);
            }
        }
    }

    /**
     * Set up / reset the models of all pages
     */
    private void initializeModels() {

        propertyTypes.clear();
        propertyTypes.addAll(generatePropertyTypes());

        listingTypes.clear();
        listingTypes.addAll(generateListingTypes(propertyType));

        adClassifications.clear();
        adClassifications.addAll(generateAdClassifications(propertyType, listingType));

        // Defaults the calendar to the first publication key, so the date grid always has a list
        // to read.
        publicationSelected = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)[0];

        // Initialize the map, to avoid error
        String[] publications = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
        // Every known publication key gets a list here. Because of this,
        // datesSelectedMap.get(publicationSelected) in DatesAdapter and the summary loops never
        // return null for those keys.
        for (String key : publications) {
            datesSelectedMap.put(key, new ArrayList<Date>());
        }

        currentMonth = new Date();
        salesRep = "ANYONE";
    }

    /**
     * To set up the xml so the layout we need to set up the action bar and title bar.
     */
    private void setUpAndInitializeViews() {

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
        textViewTitleBarAction = (TextView) findViewById(R.id.textView_titleBarAction);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        // Pages
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        initializeViewPager();
    }

    /**
     * Loads the full listing by encrypted id. Its handler reads listing.listingDetailPO.listingPO,
     * which the server sends as a JSON string and Gson parses, and then does what setViews would
     * otherwise do directly.
     */
    private void getPOData() {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadFullListingDetails");
        parameters.put("encryptedListingRefId", encryptedID);
        parameters.put("refType", "");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
                + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "listing",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        JSONObject jsonListingDetail = json.getJSONObject("listing").getJSONObject("listingDetailPO");
                        ListingPO listing = new Gson().fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);
                        listingId = listing.getId();
                        listingDataPropertyType = listing.getPropertyType();
                        district = listing.getDistrict();
                        districtHDB = listing.getDistrictHdbTown();
                        // Null when the listing has no photo. An http or https address is kept as
                        // it is, while a relative path gets the base URL in front. Spaces become
                        // %20, so "/img/a b.jpg" turns into the base URL followed by
                        // "/img/a%20b.jpg".
                        imageUrl = StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : (URLUtil.isHttpUrl(listing.getListingPhoto())
                                || URLUtil.isHttpsUrl(listing.getListingPhoto()) ? "" : PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this))
                                + listing.getListingPhoto().replaceAll(" ", "%20");
                        listingPO = listing;
                        // Models are reset before the views are built so that page 1 reads lists
                        // for the loaded listing. getXValue runs in the background at the same
                        // time.
                        initializeModels();
                        poID = listing.getId();
                        getXValue(poID);
                        setUpAndInitializeViews();
                    }
                }).execute();
    }

    /**
     * To initialize the viewpager and when we scroll it do the thing to our pages
     * and bang them with the data.
     */
    private void initializeViewPager() {

        pages.clear();

        pages.add(initializeAdClassification());
        pages.add(initializeStepPubPubDate());
        pages.add(initializeAdText());
        pages.add(initializePhoto());
        pages.add(initializeSummary());

        // Disable swipe
        viewPagerPages.setPagingEnabled(false);

        // Each page's handler lives in the view's tag under KEY_PAGE_DATA_VIEW_HANDLER; the
        // adapter only hosts the views.
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {

                super.finishUpdate(container);

                int page = viewPagerPages.getCurrentItem();

                if (currentPage == -1 || currentPage != page) {
                    // Refresh the page only if the current page has changed
                    getPageDataViewHandler(page).loadPage();
                }

                // Recorded after loadPage, so a refreshPage that loadPage triggers does not count
                // as a page change.
                currentPage = page;
            }
        });

        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

                // Hides the keyboard whenever a page is selected, so typing on page 3 does not
                // cover later pages.
                UIUtil.hideKeyboard(CreatePrintClassifiedsActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initializeDefaultValuesForSoldAd() {
        if (listingPO != null) {
            String[] cdResearchSubTypeMatchKey = getResources().getStringArray(R.array.cdResearchSubTypeKey);
            String[] cdResearchSubTypeMatchValue = getResources().getStringArray(R.array.cdResearchSubTypeValue);
            String[] hdbValue = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
            String roomRental = listingPO.getRoomRental();

            propertyType = listingPO.getPropertyType();
            listingType = listingPO.getType();
            adClassification = listingPO.getDistrict();
            if (StringUtil.isNullOrEmpty(adClassification))
                adClassification = listingPO.getDistrictHdbTown();

            // Pick a default property type from the listing's sub type
            int propertyKey = 0;
            if (!StringUtil.isNullOrEmpty(listingDataPropertyType)) {
                if (Arrays.asList(cdResearchSubTypeMatchValue).contains(listingDataPropertyType)) {
                    int index = Arrays.asList(cdResearchSubTypeMatchValue).indexOf(listingDataPropertyType);
                    String cdReserchSubType = cdResearchSubTypeMatchKey[index];
                    if (isCommerical(cdReserchSubType)) {
                        propertyKey = 6;
                    }
                    if (isHdb(cdReserchSubType)) {
                        if (listingPO.getType().equals("")) {
                            if (roomRental.equals("false")) {
                                propertyKey = 3;
                            } else {
                                propertyKey = 5;
                            }
                        } else if (listingPO.getType().equals("")) {
                            propertyKey = 3;
                        }
                    }
                    if (isLanded(cdReserchSubType)) {
                        propertyKey = 1;
                    }
                    if (isCondo(cdReserchSubType)) {
                        if (listingPO.getType().equals("")) {
                            if (roomRental.equals("false")) {
                                propertyKey = 2;
                            } else {
                                propertyKey = 4;
                            }
                        } else if (listingPO.getType().equals("")) {
                            propertyKey = 2;
                        }
                    }
                    String value = propertyTypes.get(propertyKey).key;
                    if (!value.equals(propertyType)) {
                        propertyType = value;
                        listingType = null;
                        listingTypes.clear();
                        listingTypes.addAll(generateListingTypes(propertyType));
                    }
                    int listingIndex = 0;
                    if (listingPO.getType().equals("")) {
                        listingIndex = 2;
                    } else if (listingPO.getType().equals("")) {
                        listingIndex = 1;
                    }
                    String value1 = "";
                    if (listingIndex > 0) {
                        if (listingTypes.size() > listingIndex) {
                            value1 = listingTypes.get(listingIndex).key;
                        } else {
                            value1 = listingTypes.get(listingIndex - 1).key;
                        }
                    }
                    if (!value1.equals(listingType)) {
                        listingType = value1;
                        adClassification = null;
                        adClassifications.clear();
                        adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                    }
                    if (value.equals("") || value.equals("")) {
                        if (StringUtil.isNullOrEmpty(district)) {
                            adClassification = "";
                        } else {
                            for (int i = 0; i < adClassifications.size(); i++) {
                                if (district.equals(adClassifications.get(i).key)) {
                                    adClassification = adClassifications.get(i).key;
                                }
                            }
                        }
                    } else if (value.equals("") || value.equals("")) {
                    } else if (value.equals("") || value.equals("")) {
                    } else if (value.equals("")) {
                    }
                }
            }
        }
    }

    /**
     * Page 5: The last page, steps summary, the Print Ad view is here.
     */
    private View initializeSummary() {

        View page = View.inflate(this, R.layout.create_print_classifieds_step_summary, null);
        classifiedsPrintView = (CreatePrintClassifiedsPrintView) page.findViewById(R.id.classifiedsPrintView);
        textViewPropertyType = (TextView) page.findViewById(R.id.textView_propertyType);
        textViewListingType = (TextView) page.findViewById(R.id.textView_listingType);
        textViewAdClassification = (TextView) page.findViewById(R.id.textView_adClassification);
        viewGroupPubContainer = (ViewGroup) page.findViewById(R.id.viewGroup_pubsContainer);
        textViewSalesRep = (TextView) page.findViewById(R.id.textView_salesRep);
        textViewRemakrs = (TextView) page.findViewById(R.id.textView_remarks);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public String validateData() {
                // Submit is refused until loadPage has fetched a listing code.
                return StringUtil.isNullOrEmpty(listingCode) ? getString(R.string.createPrintClassifieds_codeIsNotGenerated) : null;
            }

            @Override
            public void refreshPage() {
                // The print view is set up only once; later refreshes just update its contents.
                if (!classifiedsPrintView.isInitialized()) {
                    classifiedsPrintView.initialize(true);
                }
                // The preview follows the photo pairing: a Bitmap is set directly, a sales tag is
                // loaded from its url, and no selection hides the photo.
                if (photoTypeSelected != null) {
                    classifiedsPrintView.getImageViewPhoto().setVisibility(View.VISIBLE);
                    if (photoTypeSelected == PhotoType.USER_PHOTO) {
                        classifiedsPrintView.getImageViewPhoto().setImageBitmap((Bitmap) photoSelected);
                    } else if (photoTypeSelected == PhotoType.SALES_TAG) {
                        imageLoader.DisplayImage(((PcSalesTagPO) photoSelected).url,
                                classifiedsPrintView.getImageViewPhoto());
                    }
                } else {
                    classifiedsPrintView.getImageViewPhoto().setVisibility(View.GONE);
                }

                // The sale tag image shows only when showXValue is true and getUnderXValueData has
                // stored a tag; otherwise it stays hidden.
                if (showXValue) {
                    classifiedsPrintView.imageUnderXValue.setVisibility(View.VISIBLE);
                    if (extrasSalesTag.size() > 0) {
                        ExtraSalesTagPO po = extrasSalesTag.get(0);
                        classifiedsPrintView.setSaleTagImage(po.getUrl());
                    } else {
                        classifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
                    }
                } else {
                    classifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
                }
                classifiedsPrintView.setAdText(adText);
                // The preview always shows "XXXX" as the listing code, not listingCode.
                classifiedsPrintView.setListingCode("XXXX");
                classifiedsPrintView.setClassifiedBackgroundColor(addBackgroundColor);

                // Uses the labels the page 1 spinners show, so the summary matches what the user
                // picked on page 1.
                textViewPropertyType.setText(spinnerPropertyType.getSelectedItem().toString());
                textViewListingType.setText(spinnerListingType.getSelectedItem().toString());
                textViewAdClassification.setText(spinnerAdClassification.getSelectedItem().toString());

                // Rows are rebuilt on each refresh so that dates removed on page 2 disappear.
                viewGroupPubContainer.removeAllViews();

                for (String key : datesSelectedMap.keySet()) {
                    List<Date> dates = datesSelectedMap.get(key);
                    if (dates.size() > 0) {
                        for (int n = 0; n < dates.size(); n++) {
                            Date date = dates.get(n);
                            View pubRow = View.inflate(CreatePrintClassifiedsActivity.this,
                                    R.layout.create_print_classifieds_step_summary_row_pub, null);
                            TextView textViewPub = (TextView) pubRow.findViewById(R.id.textView_pub);
                            // The publication label appears only on the first date row of each
                            // publication. Later rows use INVISIBLE rather than GONE, so they keep
                            // the label's space and the dates stay in one column. The label is
                            // found by the key's index in the key array, so the key and label
                            // arrays must stay parallel.
                            if (n == 0) {
                                textViewPub.setText(getResources().getStringArray(
                                        R.array.createPrintClassifieds_publicationLabel)[StringUtil.getIndexFromList(
                                        Arrays.asList(getResources().getStringArray(
                                                R.array.createPrintClassifieds_publicationKey)), key)]);
                            } else {
                                textViewPub.setVisibility(View.INVISIBLE);
                            }

                            TextView textViewPubDate = (TextView) pubRow.findViewById(R.id.textView_pubDate);
                            textViewPubDate.setText(DateUtil.convert(date, DateUtil.DATE_DDMMMEEE_FORMAT));
                            viewGroupPubContainer.addView(pubRow);
                        }
                    }
                }
                textViewSalesRep.setText(salesRep);
                textViewRemakrs.setText(remarks);
                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText("Confirm Ad");
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepSummarySubtitle);
            }

            @Override
            public void loadPage() {

                if (StringUtil.isNullOrEmpty(listingCode)) {
                    new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this, PackageUtil
                            .getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                            new HashMapStringChain().fill("action", pccode).fill(
                                    "listingPropertyId", listingId), "code",
                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                                @Override
                                public void handleResponse(JSONObject json) throws Exception {
                                    // The code is read from the "code" field inside the response's
                                    // "code" object.
                                    listingCode = json.getJSONObject("code").getString(
                                            "code");
                                    refreshPage();
                                }
                            }) {
                        @Override
                        protected void actionOnFailure() {
                            // Show the page even without a code
                            refreshPage();
                        }
                    }.setCloseWhenError(false).execute();
                } else {

                    refreshPage();
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

                textViewAction.setVisibility(View.GONE);
            }
        });

        return page;
    }

    /**
     * Page 4: The user up load a picture
     */
    private View initializePhoto() {

        View page = View.inflate(this, R.layout.create_print_classifieds_step_photo, null);

        imageViewUploadPhoto = (ImageView) page.findViewById(R.id.imageView_uploadPhoto);
        imageViewCustomPhoto = (ImageView) page.findViewById(R.id.imageView_customPhoto);
        imageViewSelectCustomPhoto = (ImageView) page.findViewById(R.id.imageView_selectCustomPhoto);
        gridViewPhotos = (GridView) page.findViewById(R.id.gridView_photos);
        tagLayout = (LinearLayout) page.findViewById(R.id.tabLayout);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void refreshPage() {

                // Listeners are set again on every refresh; that is harmless, because each set
                // replaces the earlier listener.
                imageViewUploadPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoSelectionDialog();
                    }
                });

                // Display the current photo picture
                if (userPhoto != null) {
                    imageViewCustomPhoto.setImageBitmap(userPhoto);
                } else {
                    // When there is no user photo, the listing image is loaded. If the ImageView
                    // already holds a BitmapDrawable once DisplayImage returns, that bitmap is
                    // adopted as the user photo and preselected.
                    ImageLoader imageLoader = new ImageLoader(CreatePrintClassifiedsActivity.this);
                    imageLoader.DisplayImage(imageUrl, imageViewCustomPhoto);
                    Drawable drawable = imageViewCustomPhoto.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable d = (BitmapDrawable) drawable;
                        Bitmap bitmap = d.getBitmap();
                        userPhoto = bitmap;
                        if (userPhoto != null) {
                            imageViewCustomPhoto.setImageBitmap(userPhoto);
                            photoTypeSelected = PhotoType.USER_PHOTO;
                            photoSelected = userPhoto;
                        }
                    }
                }

                if (userPhoto != null) {
                    // Toggle selection of the user photo
                    imageViewCustomPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Compared by identity, so a second tap on the same bitmap clears the
                            // selection.
                            if (photoSelected == userPhoto) {
                                photoTypeSelected = null;
                                photoSelected = null;
                            } else {
                                photoTypeSelected = PhotoType.USER_PHOTO;
                                photoSelected = userPhoto;
                            }

                            refreshPage();
                        }
                    });
                } else {
                    imageViewCustomPhoto.setOnClickListener(null);
                }
                // The check mark on the custom photo follows the photo type, so selecting a sales
                // tag hides it.
                imageViewSelectCustomPhoto.setVisibility(photoTypeSelected == PhotoType.USER_PHOTO ? View.VISIBLE : View.GONE);

                // The first refresh creates and attaches the adapter and then calls refreshPage
                // again. The nested call finds the adapter set and goes straight to
                // notifyDataSetChanged, so the recursion stops after one level.
                if (adapterPhotos == null) {
                    adapterPhotos = new SimpleBaseAdapter() {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            if (convertView == null) {
                                convertView = View.inflate(CreatePrintClassifiedsActivity.this,
                                        R.layout.create_print_classifieds_step_photo_row, null);
                            }

                            // Positions index straight into salesTags, which the fetch handlers
                            // replace before they call refreshPage.
                            final PcSalesTagPO saleTag = salesTags.get(position);
                            ImageView imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);

                            if (position == 0) {
                                imageLoader.DisplayImage(saleTag.url, imageViewPhoto, true);
                            } else {
                                imageLoader.DisplayImage(saleTag.url, imageViewPhoto, true);
                            }

                            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Tapping a tag selects it, and tapping the selected tag again
                                    // clears it. refreshPage then notifies the adapter, so every
                                    // cell's check mark is redrawn.
                                    if (photoSelected != saleTag) {
                                        photoTypeSelected = PhotoType.SALES_TAG;
                                        photoSelected = saleTag;
                                    } else {
                                        photoTypeSelected = null;
                                        photoSelected = null;
                                    }

                                    refreshPage();
                                }
                            });

                            ImageView imageViewSelect = (ImageView) convertView.findViewById(R.id.imageView_select);
                            imageViewSelect.setVisibility(photoSelected == saleTag ? View.VISIBLE : View.GONE);

                            return convertView;
                        }

                        @Override
                        public int getCount() {
                            return salesTags.size();
                        }
                    };

                    gridViewPhotos.setAdapter(adapterPhotos);
                    refreshPage();
                }

                adapterPhotos.notifyDataSetChanged();

                onPageRefreshDone();
            }

            // Adds one button per tag source, using the source index as the view id and the source
            // name as the tag. A tap clears salesTags and fetches the tags for that source name.
            public void loadTag() {

                for (int i = 0; i < saleTagsSources.size(); i++) {
                    final SalesTagSources tagSources = saleTagsSources.get(i);
                    Button btnTab = new Button(CreatePrintClassifiedsActivity.this);
                    LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bParams.setMargins(5, 5, 5, 5);
                    btnTab.setLayoutParams(bParams);
                    btnTab.setText(tagSources.getDesc());
                    btnTab.setBackgroundColor(btnTab.getContext().getResources().getColor(R.color.lightBluePurple));
                    btnTab.setId(i);
                    btnTab.setTag(tagSources.getName());
                    btnTab.setTextColor(getResources().getColor(R.color.white));
                    btnTab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button btn = (Button) v;
                            salesTags.clear();
                            String tag = (String) btn.getTag();
                            getDatabyselectedTab(tag);

                        }
                    });
                    tagLayout.addView(btnTab);
                }
            }

            // Asks for tags of one source by sending the source name as "source". The list is
            // replaced only when parsing gives a list, but the page is refreshed in either case.
            public void getDatabyselectedTab(String tabName) {

                new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                        PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                        new HashMapStringChain().fill("action", "getPcSalesTags").fill("source", tabName),
                        "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        List<PcSalesTagPO> list = new Gson().fromJson(json.getString("tags"), new TypeToken<List<PcSalesTagPO>>() {
                        }.getType());
                        if (list != null) {
                            salesTags.clear();
                            salesTags.addAll(list);
                        }
                        refreshPage();
                    }
                }).setCloseWhenError(false).execute();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(" Select Artwork ");
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepPhotoSubtitle);
            }

            @Override
            public void loadPage() {

                if (salesTags.size() == 0) {
                    new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                            PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                            new HashMapStringChain().fill("action", "getPcSalesTags"),
                            "tags", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject json) throws Exception {

                            List<PcSalesTagPO> list = new Gson().fromJson(json.getString("tags"), new TypeToken<List<PcSalesTagPO>>() {
                            }.getType());

                            List<SalesTagSources> tagSourses = new Gson().fromJson(json.getString("tagSources"), new TypeToken<List<SalesTagSources>>() {
                            }.getType());
                            if (list != null) {
                                salesTags.clear();
                                salesTags.addAll(list);
                            }

                            if (tagSourses != null) {
                                saleTagsSources.clear();
                                saleTagsSources.addAll(tagSourses);
                            }
                            loadTag();
                            refreshPage();
                        }
                    }) {
                        @Override
                        protected void actionOnFailure() {
                            refreshPage();
                        }
                    }.setCloseWhenError(false).execute();
                } else
                    refreshPage();
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

                textViewAction.setVisibility(View.VISIBLE);

                textViewAction.setText(R.string.skip);

                // Skip clears any photo selection and moves on without validation; validateData
                // always passes on this page anyway.
                textViewAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoTypeSelected = null;
                        photoSelected = null;
                        goToNextPage();
                    }
                });
            }
        });

        return page;
    }


    /**
     * Page 3: Ad Text and Sales representative
     */
    private View initializeAdText() {

        View page = View.inflate(this, R.layout.create_print_classifieds_step_ad_text, null);
        textViewAdTextHeader = (TextView) page.findViewById(R.id.textViewClassifiedHeader);
        editTextAdText = (EditText) page.findViewById(R.id.editText_adText);
        editTextSalesRep = (EditText) page.findViewById(R.id.editText_salesRep);
        editTextRemarks = (EditText) page.findViewById(R.id.editText_remarks);
        chkBackgroundColor = (CheckBox) page.findViewById(R.id.chkAddBackgroundColor);
        textViewCharacterCount = (TextView) page.findViewById(R.id.textViewCharacterCount);

        lblUnderXvalueSaleTag = (TextView) page.findViewById(R.id.lblUnderxvalueSaleTag);
        lblXValue = (TextView) page.findViewById(R.id.lblXValue);
        lblAskingValue = (TextView) page.findViewById(R.id.lblAskingPrice);
        showUnderXValueSaleTag = (CheckBox) page.findViewById(R.id.chkShowUnderXValueSaleTag);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public String validateData() {


                // Only the ad text is required on this page; the sales rep and remarks may be
                // empty.
                return StringUtil.isNullOrEmpty(adText) ? getString(R.string.createPrintClassifieds_pleaseEnterAdText)
                        : null;
            }

            @Override
            public void refreshPage() {

                // The watcher is created once, so the remove and add pairs below always act on the
                // same instance.
                if (textWatcherAdText == null) {
                    textWatcherAdText = new AfterTextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                // The model keeps the text after removeEmoji, not the raw text
                                // typed into the field.
                                adText = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                            // The character count shown is the raw length of the field's contents.
                            String charCount = String.valueOf(s.length());
                            textViewCharacterCount.setText(charCount + " Characters");
                        }
                    };
                }

                if (listingPO != null) {
                    if (StringUtil.isNullOrEmpty(HeaderText)) {
                        // Built once, from the listing the page was opened for.
                        HeaderText = getAdvertText(listingPO);
                    }
                }
                textViewAdTextHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the listing detail with request code 101 and passes the cached x
                        // value only when it is non-empty and not "0".
                        Intent intent = new Intent(CreatePrintClassifiedsActivity.this, ListingDetailViewActivity.class);
                        intent.putExtra("listingType", listingPO.getListingType() == null? "": listingPO.getListingType());
                        intent.putExtra("encryptedId", listingPO.getEncryptedId());
                        String xValue = listingPO.getxValueCache();
                        if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !("0".equals(xValue))) {
                            intent.putExtra("xValue", xValue);
                        }
                        intent.putExtra("fromType", "transactionSrx");
                        startActivityForResult(intent, 101);
                    }
                });

                if (!StringUtil.isNullOrEmpty(HeaderText)) {
                    textViewAdTextHeader.setText(Html.fromHtml(HeaderText));
                }

                // Set the text without triggering the watcher
                editTextAdText.removeTextChangedListener(textWatcherAdText);
                editTextAdText.setText(adText);
                editTextAdText.addTextChangedListener(textWatcherAdText);
                // Fires on both gaining and losing focus and rewrites the field from the model.
                // That setText goes through the watcher, so the model is updated again.
                editTextAdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextAdText.setText(removeEmoji(adText));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

                chkBackgroundColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        addBackgroundColor = isChecked;
                    }
                });

                if (textWatcherSalesRep == null) {

                    textWatcherSalesRep = new AfterTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        // When the field is emptied the rep falls back to ANYONE, so the request
                        // never carries an empty sales rep.
                        @Override
                        public void afterTextChanged(Editable s) {
                            salesRep = s.toString().trim();
                            try {
                                salesRep = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (StringUtil.isNullOrEmpty(salesRep)) {
                                salesRep = ANYONE;
                            }
                        }
                    };
                }

                editTextSalesRep.removeTextChangedListener(textWatcherSalesRep);
                editTextSalesRep.setText(salesRep);
                editTextSalesRep.addTextChangedListener(textWatcherSalesRep);
                editTextSalesRep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextSalesRep.setText(removeEmoji(salesRep));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (textWatcherRemarks == null) {
                    textWatcherRemarks = new AfterTextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                remarks = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }

                editTextRemarks.removeTextChangedListener(textWatcherRemarks);
                editTextRemarks.setText(remarks);
                editTextRemarks.addTextChangedListener(textWatcherRemarks);
                editTextRemarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextRemarks.setText(removeEmoji(remarks));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The checkbox lets the user override the showXValue choice made on load.
                showUnderXValueSaleTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showXValue = isChecked;
                    }
                });

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(getString(R.string.createPrintClassifieds_stepAdTextTitle2));
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepAdTextSubtitle);
            }

            @Override
            public void loadPage() {
                refreshPage();
                showOrhideXValueDependsOnFromType();
                String AdvertimsmentText = editTextAdText.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(AdvertimsmentText)) {
                    addDefaultAdvertismentText();
                } else {
                    String charCount = String.valueOf(AdvertimsmentText.length());
                    textViewCharacterCount.setText(charCount + " Characters");
                }
                // Fills the rep from the saved preference, which is ANYONE when nothing was saved.
                if (ANYONE.equals(salesRep))
                    editTextSalesRep.setText(readFromSharePrefernce());
                if (StringUtil.isNullOrEmpty(remarks))
                    editTextRemarks.setText("None");
                showUnderXValueSaleTag.setChecked(showXValue);
            }

            /**
             * Show x value sale tag only if asking price is less than X value
             */
            public void showOrhideXValueDependsOnFromType() {
                // Strips "," and "$" from the asking price. With asking price "$900,000" and
                // xValue 1000000, 900000 is below the x value, so the labels and checkbox show and
                // the sale tag is fetched. An asking price of 1200000, or an xValue of 0, hides
                // them and sets showXValue false.
                String askingPrice = listingPO.getAskingPrice() == null ? "" : listingPO.getAskingPrice().replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(askingPrice) && StringUtil.isDouble(askingPrice) && xValue > 0) {
                    Double askingpricedouble = Double.valueOf(askingPrice);
                    if (askingpricedouble < xValue) {
                        showXValue = true;
                        lblUnderXvalueSaleTag.setVisibility(View.VISIBLE);
                        lblXValue.setVisibility(View.VISIBLE);
                        lblXValue.setText(Html.fromHtml(" X-Value <sup><small>TM</small></sup> : "
                                + new DecimalFormat("").format(xValue)));
                        lblAskingValue.setVisibility(View.VISIBLE);
                        lblAskingValue.setText("Asking Price:" + new DecimalFormat("").format(Double.parseDouble
                                (askingPrice)));
                        showUnderXValueSaleTag.setVisibility(View.VISIBLE);
                        getUnderXValueData();
                    } else {
                        showXValue = false;
                        lblUnderXvalueSaleTag.setVisibility(View.GONE);
                        lblXValue.setVisibility(View.GONE);
                        lblAskingValue.setVisibility(View.GONE);
                        showUnderXValueSaleTag.setVisibility(View.GONE);
                    }
                } else {
                    showXValue = false;
                    lblUnderXvalueSaleTag.setVisibility(View.GONE);
                    lblXValue.setVisibility(View.GONE);
                    lblAskingValue.setVisibility(View.GONE);
                    showUnderXValueSaleTag.setVisibility(View.GONE);
                }
            }

            //for removing emoji from editText
            public String removeEmoji(String textString) throws UnsupportedEncodingException {
                List<String> matchList = null;

                String unicodeOutliers = "";
                if (!StringUtil.isNullOrEmpty(textString)) {
                    String string = textString;
                    byte[] utf8 = string.getBytes("UTF-8");
                    string = new String(utf8, "UTF-8");

                    // here we compile the Unicode symbols into the regular expression pattern.

                    Pattern unicodeOutlierMatcher = Pattern.compile(unicodeOutliers);
                    Matcher unicodeMatcher = unicodeOutlierMatcher.matcher(string);

                    matchList = new ArrayList<String>();
                    while (unicodeMatcher.find()) {

                        matchList.add(unicodeMatcher.group());
                        string = string.replace(unicodeMatcher.group(), "");

                    }
                    if (string.equals("")) {
                        string = textString;
                    }
                    return string;
                } else {
                    return "";
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

                textViewAction.setVisibility(View.GONE);
            }
        });
        return page;
    }

    /**
     * Asks the server for a template for the listing and puts the reshaped template into the ad
     * text field as HTML. That setText fires the ad text watcher, which stores the result in
     * adText.
     */
    public void addDefaultAdvertismentText() {
        String ID = listingPO.getId();
        new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                new HashMapStringChain().fill("action", "getPcCode").fill(
                        "listingPropertyId", ID), "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        String template = json.getString("template");
                        String formattedTemplate = "";
                        if (!StringUtil.isNullOrEmpty(template)) {
                            String[] splitedtemplate = template.split("");
                            for (int i = 0; i < splitedtemplate.length; i++) {
                                if (i < 3) {
                                    formattedTemplate = formattedTemplate + "" + splitedtemplate[i] + "";
                                } else {
                                    formattedTemplate = formattedTemplate + splitedtemplate[i] + " ";
                                }
                            }
                            editTextAdText.setText(Html.fromHtml(formattedTemplate));
                        }
                    }
                }).setCloseWhenError(false).execute();
    }

    public void getTagSources(String tagName) {
    }

    /**
     * Page 2: Select publication, publication date
     */
    private View initializeStepPubPubDate() {

        View page = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date, null);
        viewGroupPublications = (ViewGroup) page.findViewById(R.id.viewGroup_publicationsContainer);
        textViewPublicationSelected = (TextView) page.findViewById(R.id.textView_publicationSelected);
        textViewCalendarTitle = (TextView) page.findViewById(R.id.textView_calendarTitle);
        imageViewPreviousMonth = (ImageView) page.findViewById(R.id.imageView_previousMonth);
        imageViewNextMonth = (ImageView) page.findViewById(R.id.imageView_nextMonth);
        gridViewDates = (GridView) page.findViewById(R.id.gridView_dates);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public String validateData() {

                // Make sure that there is one of the publication that has
                // select datetime
                boolean empty = true;
                // Passes as soon as any publication has at least one date; the selected
                // publication itself may have none.
                for (String key : datesSelectedMap.keySet()) {
                    List<Date> dates = datesSelectedMap.get(key);
                    if (dates.size() > 0) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {

                    return getString(R.string.createPrintClassifieds_pleaseSelectPublicationDate);
                } else {
                    return null;
                }
            }

            @Override
            public void refreshPage() {

                // Note that we need to re-build everytime because we don't
                // know
                // when something changes
                viewGroupPublications.removeAllViews();

                String[] publicationKeys = getResources().getStringArray(
                        R.array.createPrintClassifieds_publicationKey);
                // One cell per publication key, in resource order; createPublicationCellView
                // highlights the selected one.
                for (String key : publicationKeys) {
                    viewGroupPublications.addView(createPublicationCellView(key));
                }
                // Publication header
                if (StringUtil.isNullOrEmpty(publicationSelected)) {
                    textViewPublicationSelected.setVisibility(View.GONE);
                    textViewPublicationSelected.setText(null);
                } else {
                    textViewPublicationSelected.setVisibility(View.VISIBLE);
                    // The header shows the label whose index matches publicationSelected in the
                    // key array.
                    textViewPublicationSelected
                            .setText(getResources()
                                    .getStringArray(
                                            R.array.createPrintClassifieds_publicationLabel)[StringUtil.findIndexFromList(
                                    Arrays.asList(getResources().getStringArray(
                                            R.array.createPrintClassifieds_publicationKey)),
                                    publicationSelected)]);
                }

                // Calendar
                imageViewPreviousMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The month can move back without limit; dates before minDate show but are
                        // not clickable.
                        currentMonth = DateUtil.addMonth(currentMonth, -1);
                        refreshPage();
                    }
                });
                textViewCalendarTitle.setText(DateUtil.convert(currentMonth, "MMM yyyy"));
                imageViewNextMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentMonth = DateUtil.addMonth(currentMonth, 1);
                        refreshPage();
                    }
                });

                // A new adapter is made on every refresh. minDate is tomorrow, so today and
                // earlier days cannot be chosen, and DatesAdapter adds the six-month upper bound.
                gridViewDates.setAdapter(new DatesAdapter(CreatePrintClassifiedsActivity.this,
                        generateDatesByMonth(currentMonth), DateUtil.addDay(new Date(), 1)) {
                    @Override
                    protected void refreshCalendar() {
                        refreshPage();
                    }
                });

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(R.string.createPrintClassifieds_stepPublicationDateTitle);
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepPubPubDateSubtitle);
            }

            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {
                textViewAction.setVisibility(View.GONE);
            }
        });

        return page;
    }

    /**
     * To generate the publication button. The cell also handles clicks to select
     * the publication.
     *
     * @param key key of a publication select
     * @return the button created
     */
    protected View createPublicationCellView(final String key) {

        View cell = View.inflate(CreatePrintClassifiedsActivity.this,
                R.layout.create_print_classifieds_step_pub_pub_date_publication_cell, null);
        TextView textViewPublication = (TextView) cell.findViewById(R.id.textView_publication);
        // The cell shows the raw key, while the header above the calendar shows the matching
        // label.
        textViewPublication.setText(key);
        if (key.equals(publicationSelected)) {
            textViewPublication.setTextColor(getResources().getColor(R.color.white));
            textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.theVeryMainBlueColor)));
        } else {
            textViewPublication.setTextColor(getResources().getColor(R.color.black));
            textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!key.equals(publicationSelected)) {
                    publicationSelected = key;
                    // Redraw the page for the newly selected publication
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                }
            }
        });

        return cell;
    }

    /**
     * Returns keys or labels in list order, so the result lines up with spinner positions and with
     * the list itself.
     */
    private String[] extractStringsFromKeyAndLabels(List<KeyAndLabel> keyAndLabels, boolean isKey) {
        String[] strings = new String[keyAndLabels.size()];
        for (int n = 0; n < keyAndLabels.size(); n++) {
            if (isKey) {
                strings[n] = keyAndLabels.get(n).key;
            } else {
                strings[n] = keyAndLabels.get(n).label;
            }
        }
        return strings;
    }

    /**
     * Page 1: Ad Classification: Property type, Listing type, district
     */
    private View initializeAdClassification() {

        View page = View.inflate(this, R.layout.create_print_classifieds_step_ad_classification, null);

        spinnerPropertyType = (Spinner) page.findViewById(R.id.spinner_propertyType);
        spinnerListingType = (Spinner) page.findViewById(R.id.spinner_listingType);
        spinnerAdClassification = (Spinner) page.findViewById(R.id.spinner_adClassification);

        page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public String validateData() {
                // Checks property type, then listing type, then classification, and returns the
                // first message that applies; null lets Next continue.
                return StringUtil.isNullOrEmpty(propertyType) ? getString(R.string.createPrintClassifieds_pleaseSelectPropertyType)
                        : StringUtil.isNullOrEmpty(listingType) && !("".equals(propertyType)) ? getString(R.string.createPrintClassifieds_pleaseSelectSaleRentWanted)
                        : StringUtil.isNullOrEmpty(adClassification) ? getString(R.string.createPrintClassifieds_pleaseSelectAdClassification)
                        : null;
            }

            @Override
            public void refreshPage() {

                if (onItemSelectedListenerPropertyType == null) {
                    onItemSelectedListenerPropertyType = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // A new property type clears the listing type and classification and
                            // rebuilds both lists. refreshPage then rebuilds all three spinners
                            // from the new lists.
                            String value = propertyTypes.get(position).key;
                            if (!value.equals(propertyType)) {
                                propertyType = value;
                                listingType = null;
                                listingTypes.clear();
                                listingTypes.addAll(generateListingTypes(propertyType));
                                adClassification = null;
                                adClassifications.clear();
                                adClassifications.addAll(generateAdClassifications(propertyType, listingType));

                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }

                // Every listener only acts when the key differs from the stored field. A repeated
                // callback for the value already stored is therefore a no-op, which keeps
                // refreshPage from looping.
                spinnerPropertyType.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterPropertyType = new ArrayAdapter<String>(
                        CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(propertyTypes, false));
                adapterPropertyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(adapterPropertyType);
                // Each spinner's position is found from its stored key, which keeps the selection
                // across rebuilds.
                spinnerPropertyType.setSelection(StringUtil.getIndexFromList(
                        Arrays.asList(extractStringsFromKeyAndLabels(propertyTypes, true)), propertyType));
                spinnerPropertyType.setOnItemSelectedListener(onItemSelectedListenerPropertyType);

                if (onItemSelectedListenerListingType == null) {
                    onItemSelectedListenerListingType = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            String value = listingTypes.get(position).key;

                            if (!value.equals(listingType)) {
                                listingType = value;
                                adClassification = null;
                                adClassifications.clear();
                                adClassifications.addAll(generateAdClassifications(propertyType, listingType));

                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }

                spinnerListingType.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterListingType = new ArrayAdapter<String>(
                        CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(listingTypes, false));
                adapterListingType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerListingType.setAdapter(adapterListingType);
                spinnerListingType.setSelection(StringUtil.getIndexFromList(
                        Arrays.asList(extractStringsFromKeyAndLabels(listingTypes, true)), listingType));
                spinnerListingType.setOnItemSelectedListener(onItemSelectedListenerListingType);

                if (onItemSelectedListenerAdClassification == null) {
                    onItemSelectedListenerAdClassification = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            String value = adClassifications.get(position).key;

                            // Changing the classification needs no rebuild, because no other
                            // spinner depends on it.
                            if (!value.equals(adClassification)) {
                                adClassification = value;
                                // No dependent lists, so no refresh is needed
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }

                spinnerAdClassification.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterAdClassification = new ArrayAdapter<String>(
                        CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(adClassifications, false));
                adapterAdClassification.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerAdClassification.setAdapter(adapterAdClassification);
                spinnerAdClassification.setSelection(StringUtil.getIndexFromList(
                        Arrays.asList(extractStringsFromKeyAndLabels(adClassifications, true)), adClassification));
                spinnerAdClassification.setOnItemSelectedListener(onItemSelectedListenerAdClassification);

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(R.string.createPrintClassifieds_stepAdClassificationTitle);
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepAdClassificationSubtitle);
            }

            @Override
            public void loadPage() {

                refreshPage();
                if (StringUtil.isNullOrEmpty(propertyType)) {

                    prepareForDefaultValue();
                }
            }

            @Override
            public void setTopRightAction(TextView textViewAction) {

                textViewAction.setVisibility(View.GONE);
            }

            // Derives default selections from the listing. Its property sub type label is found in
            // the value array, and the key at the same index is tested by isCommerical, isHdb,
            // isLanded and isCondo in that order. A later match overwrites an earlier one: sub
            // type 20 passes both isCommerical and isHdb, so the HDB branch decides.
            void prepareForDefaultValue() {
                // Need to set most of these values without
                // refreshPage
                String[] cdResearchSubTypeMatchKey = getResources().getStringArray(R.array.cdResearchSubTypeKey);
                String[] cdResearchSubTypeMatchValue = getResources().getStringArray(R.array.cdResearchSubTypeValue);
                String[] hdbValue = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
                String roomRental = listingPO.getRoomRental();
                if (!StringUtil.isNullOrEmpty(listingDataPropertyType)) {
                    if (Arrays.asList(cdResearchSubTypeMatchValue).contains(listingDataPropertyType)) {
                        int index = Arrays.asList(cdResearchSubTypeMatchValue).indexOf(listingDataPropertyType);
                        String cdReserchSubType = cdResearchSubTypeMatchKey[index];

                        // Pick a default property type from the listing's sub type
                        int propertyKey = 0;
                        if (isCommerical(cdReserchSubType)) {
                            propertyKey = 6;
                        }
                        if (isHdb(cdReserchSubType)) {
                            if (listingPO.getType().equals("")) {
                                if (roomRental.equals("false")) {
                                    propertyKey = 3;
                                } else {
                                    propertyKey = 5;
                                }
                            } else if (listingPO.getType().equals("")) {
                                propertyKey = 3;
                            }
                        }
                        if (isLanded(cdReserchSubType)) {
                            propertyKey = 1;
                        }
                        if (isCondo(cdReserchSubType)) {
                            if (listingPO.getType().equals("")) {
                                if (roomRental.equals("false")) {
                                    propertyKey = 2;
                                } else {
                                    propertyKey = 4;
                                }
                            } else if (listingPO.getType().equals("")) {
                                propertyKey = 2;
                            }
                        }
                        // propertyKey indexes propertyTypes directly, so the property type
                        // resource needs at least seven entries for index 6.
                        String value = propertyTypes.get(propertyKey).key;
                        if (!value.equals(propertyType)) {
                            propertyType = value;
                            listingType = null;
                            listingTypes.clear();
                            listingTypes.addAll(generateListingTypes(propertyType));
                        }
                        // Index 0 leaves the listing type empty. Otherwise it is taken from
                        // listingTypes, stepping back one when the list is too short: with two
                        // entries, index 2 falls back to index 1.
                        int listingIndex = 0;
                        if (listingPO.getType().equals("")) {
                            listingIndex = 2;
                        } else if (listingPO.getType().equals("")) {
                            listingIndex = 1;
                        }
                        String value1 = "";
                        if (listingIndex > 0) {
                            if (listingTypes.size() > listingIndex) {
                                value1 = listingTypes.get(listingIndex).key;
                            } else {
                                value1 = listingTypes.get(listingIndex - 1).key;
                            }
                        }
                        if (!value1.equals(listingType)) {
                            listingType = value1;
                            adClassification = null;
                            adClassifications.clear();
                            adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                            // Rebuilds the spinners from the new lists before a classification row
                            // is chosen.
                            refreshPage();
                        }
                        if (!value.equals("") && !value.equals("")) {
                            if (value.equals("")) {
                                if (!StringUtil.isNullOrEmpty(districtHDB)) {
                                    // Classification row 0 is the dash option, and getAllHdbs uses
                                    // the same label array, so the estate's index plus one is its
                                    // row. An estate that is not found gives indexOf -1, so row 0
                                    // is chosen.
                                    int indexclassified = Arrays.asList(hdbValue).indexOf(districtHDB);
                                    if ((indexclassified + 1) <= hdbValue.length) {
                                        spinnerAdClassification.setSelection(indexclassified + 1, true);
                                    } else {
                                        spinnerAdClassification.setSelection(indexclassified, true);
                                    }
                                } else {
                                    spinnerAdClassification.setSelection(0, true);
                                }
                            } else if (value.equals("")) {
                                spinnerAdClassification.setSelection(0, true);
                            } else if (!value.equals("") && value.equals("")) {
                                spinnerAdClassification.setSelection(0, true);
                            }
                        } else if (!StringUtil.isNullOrEmpty(district)) {
                            // The district is parsed as an integer and used directly as the row; a
                            // non-numeric district makes Integer.parseInt throw.
                            spinnerAdClassification.setSelection(Integer.parseInt(district));
                        } else {
                            spinnerAdClassification.setSelection(0, true);
                        }
                        spinnerPropertyType.setSelection(propertyKey, true);
                    } else {
                        // When the sub type is unknown, all three selections are reset to empty
                        // and both dependent lists are rebuilt from that.
                        propertyType = "";
                        listingType = null;
                        listingTypes.clear();
                        listingTypes.addAll(generateListingTypes(propertyType));
                        listingType = "";
                        adClassification = null;
                        adClassifications.clear();
                        adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                    }
                } else {
                    propertyType = "";
                    listingType = null;
                    listingTypes.clear();
                    listingTypes.addAll(generateListingTypes(propertyType));
                    listingType = "";
                    adClassification = null;
                    adClassifications.clear();
                    adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                }
            }
        });

        return page;
    }

    public static boolean isNumeric(String string) {
        boolean numeric = true;

        try {
            Double num = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            numeric = false;
        }
        return numeric;
    }

    /**
     * Reads the handler from the page view's tag; the position must be within the five pages.
     */
    private PageDataViewHandler getPageDataViewHandler(int position) {

        View viewPage = pages.get(position);
        PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage
                .getTag(KEY_PAGE_DATA_VIEW_HANDLER);

        return pageDataViewHandler;
    }

    private boolean goToNextPage() {

        boolean z = true;
        int position = viewPagerPages.getCurrentItem();
        if (position < pages.size() - 1) {
            viewPagerPages.setCurrentItem(position + 1, true);
        } else {
            z = false;
        }

        return z;
    }

    private boolean goToPreviousPage() {
        // Returns false on the first page; onBackPressed uses that to offer leaving the activity.
        boolean z = true;
        int position = viewPagerPages.getCurrentItem();
        if (position > 0) {
            viewPagerPages.setCurrentItem(position - 1, true);
        } else {
            z = false;
        }

        return z;
    }

    /**
     * Code to execute when the refresh is finished, and therefore are the same for
     * all pages
     */
    private void onPageRefreshDone() {
        // Title

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle(textViewTitle, textViewSubtitle);
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).setTopRightAction(textViewTitleBarAction);

        // Footer, Action buttons
        List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
        // Captured when the page is drawn; the footer click validates this page, not whatever page
        // is current later.
        final int position = viewPagerPages.getCurrentItem();
        if (position < pages.size() - 1) {
            items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String error = getPageDataViewHandler(position).validateData();
                            if (!StringUtil.isNullOrEmpty(error)) {
                                UIUtil.getAlertDialogWithoutTitle(CreatePrintClassifiedsActivity.this, error).show();
                            } else {
                                goToNextPage();
                            }
                        }
                    }));
        } else {
            items.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String error = getPageDataViewHandler(position).validateData();
                            if (!StringUtil.isNullOrEmpty(error)) {
                                UIUtil.getAlertDialogWithoutTitle(CreatePrintClassifiedsActivity.this, error).show();
                            } else {
                                // The sales rep is saved as soon as Submit is tapped, before the
                                // confirmation is answered.
                                confirmsubmitRequest();
                                savedInSharePreference(editTextSalesRep.getText().toString());

                            }
                        }
                    }));
        }

        // Clears the old items first, so the footer holds exactly one action.
        actionBar.clear().setActionItems(items)
                .setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
    }

    /**
     * An empty rep is not saved, so the stored value stays as it was.
     */
    public void savedInSharePreference(String saleRep) {
        if (!StringUtil.isNullOrEmpty(saleRep)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("saleRepValue", saleRep);
            editor.commit();
        }
    }

    public String readFromSharePrefernce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to ANYONE, so an unsaved preference yields the same fallback the sales rep
        // watcher uses.
        return preferences.getString("saleRepValue", "ANYONE");
    }

    private void confirmsubmitRequest() {
        // The result code is set before submitting: FROMTYPE_KEY_POST_LISTING gives 22,
        // FROMTYPE_KEY_REPOST_LISTING gives RESULT_OK, and other values reach the final branch,
        // which gives 1.
        UIUtil.getAlertDialogBuilder(this).setMessage(R.string.createPrintClassifieds_submitWarning)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromType.equals(FROMTYPE_KEY_POST_LISTING)) {
                            setResult(22);
                        } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING)) {
                            setResult(RESULT_OK);
                        } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE)) {
                            setResult(RESULT_OK);
                        } else {
                            setResult(1);
                        }
                        submitRequest();
                    }
                }).setNegativeButton(R.string.no, null).setTitle("AgentConnect").create().show();
    }

    /**
     * Connect to the rest services to submit the request
     */
    public void submitRequest() {

        // Posts submitPcRequest with the request and the publications as JSON. On success a dialog
        // reports it and closes the activity.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                generateParameters(), "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                UIUtil.getAlertDialogAndClose(
                        CreatePrintClassifiedsActivity.this,
                        null,
                        getString(R.string.createPrintClassifieds_createdSuccessfully)).show();
            }
        }) {
            @Override
            protected void doInBackgroundBeforePost(Context context, Map<String, String> parameters) {
                // Overrides this method so we only spend time converting user image when
                // necessary
                if (photoTypeSelected != null) {
                    if (photoTypeSelected == PhotoType.USER_PHOTO) {
                        // The user bitmap is encoded only here, inside the task's background step.
                        // A sales tag sends an empty "photo" because its id travels in the
                        // request, and no selection omits "photo" entirely.
                        parameters.put("photo", ImageUtil.encodeImage((Bitmap) photoSelected));
                    } else {
                        parameters.put("photo", "");
                    }
                }

                super.doInBackgroundBeforePost(context, parameters);
            }
        };

        task.setCloseWhenError(false).execute();
    }

    /**
     * The request and the publications are serialised separately, under "request" and
     * "publications".
     */
    private Map<String, String> generateParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "submitPcRequest");
        parameters.put("request", new Gson().toJson(generateTheRequestPo()));
        parameters.put("publications", new Gson().toJson(generatePublications()));
        System.out.println(parameters);
        return parameters;
    }

    private PcRequestPO generateTheRequestPo() {
        PcRequestPO request = new PcRequestPO();
        if (showXValue)
            request.setExtraSalesTagPOs(extrasSalesTag);
        request.setClassification(adClassification);
        // The listing id must be numeric, or Integer.parseInt throws.
        request.setMarketingCircleListingPropertyId(Integer.parseInt(listingId));
        request.setPcCode(listingCode);
        request.setPropertyType(propertyType);
        request.setRemarks(remarks);
        request.setSalesRep(salesRep);
        request.setColorScreeningInd(addBackgroundColor ? "1" : "0");
        // Only a sales tag selection adds a tag id; a user photo is sent in the "photo" parameter
        // instead.
        if (photoTypeSelected != null && photoTypeSelected == PhotoType.SALES_TAG) {
            request.setSalesTagId(((PcSalesTagPO) photoSelected).id);
        }
        request.setText(adText);
        request.setTransactionType(listingType);
        return request;
    }

    private List<PcRequestPublicationPO> generatePublications() {
        // Publications with no dates are left out. Each remaining publication sends its dates as
        // "yyyy-MM-dd" strings in the order they were tapped.
        List<PcRequestPublicationPO> publications = new ArrayList<PcRequestPublicationPO>();
        for (String key : datesSelectedMap.keySet()) {
            List<Date> dates = datesSelectedMap.get(key);
            if (dates == null || dates.size() == 0)
                continue;
            PcRequestPublicationPO publication = new PcRequestPublicationPO();
            publication.setPublication(key);
            List<String> datesSelected = new ArrayList<String>();
            for (Date date : dates) {
                datesSelected.add(DateUtil.convert(date, "yyyy-MM-dd"));
            }
            publication.setSelectedDates(datesSelected);
            publications.add(publication);
        }
        return publications;
    }

    @Override
    public void onBackPressed() {

        // Back moves to the previous page first. Only on page 1 does it ask before leaving, and
        // there the "yes" button exits: post listing gives 3, repost gives RESULT_CANCELED,
        // anything else gives 6.
        boolean isDone = goToPreviousPage();


        if (!isDone) {
            UIUtil.getAlertDialogBuilder(this).setMessage(R.string.exitWithoutSaving)
                    .setPositiveButton(R.string.no, null)
                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fromType.equals(FROMTYPE_KEY_POST_LISTING)) {
                                setResult(3);
                            } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING)) {
                                setResult(RESULT_CANCELED);
                            } else {
                                setResult(6);
                            }
                            CreatePrintClassifiedsActivity.super.onBackPressed();
                        }
                    }).create().show();
        }
    }

    /**
     * Pads the month out to whole Monday-to-Sunday weeks. A 30-day month that starts on a
     * Wednesday and ends on a Thursday gets 2 leading and 3 trailing days, 35 cells in all. The
     * loop stops before lastDayOfLastWeek, which is then added once.
     */
    private List<Date> generateDatesByMonth(Date thisMonth) {

        Date firstDayOfMonth = DateUtil.getFirstDayOfTheMonth(thisMonth);
        Date firstDayOfFirstWeek = firstDayOfMonth;
        while (DateUtil.getDayOfWeek(firstDayOfFirstWeek) != Calendar.MONDAY) {
            firstDayOfFirstWeek = DateUtil.addDay(firstDayOfFirstWeek, -1);
        }
        Date lastDayOfMonth = DateUtil.getLastDayOfTheMonth(thisMonth);
        Date lastDayOfLastWeek = lastDayOfMonth;
        while (DateUtil.getDayOfWeek(lastDayOfLastWeek) != Calendar.SUNDAY) {
            lastDayOfLastWeek = DateUtil.addDay(lastDayOfLastWeek, 1);
        }

        List<Date> datesAll = new ArrayList<Date>();

        Date dateIn = firstDayOfFirstWeek;
        do {
            datesAll.add(dateIn);
            dateIn = DateUtil.addDay(dateIn, 1);
        } while (!DateUtil.isSameDay(dateIn, lastDayOfLastWeek));
        datesAll.add(lastDayOfLastWeek);

        return datesAll;
    }

    /**
     * Returns the stored instance rather than the argument, so the click handler can remove that
     * same object from the list. Days are compared by calendar day, not by exact time.
     */
    private Date isTheDayInTheList(List<Date> dates, Date dateSelected) {

        if (dates == null || dateSelected == null)
            return null;

        for (Date date : dates) {
            if (DateUtil.isSameDay(date, dateSelected)) {
                return date;
            }
        }

        return null;
    }

    /**
     * Generate the text and key option list
     *
     * @param propertyType The property type select from the first spinner
     * @return the text and key map
     */
    private List<KeyAndLabel> generateListingTypes(String propertyType) {

        List<KeyAndLabel> list = new ArrayList<KeyAndLabel>();

        if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("")) {
            // Only the dashed empty option
            list.add(new KeyAndLabel("", "-"));
        } else if (propertyType.equals("") || propertyType.equals("")
                || propertyType.equals("") || propertyType.equals("")) {
            list.addAll(getAllListingTypesAndEmptyOption());
        } else if (propertyType.equals("") || propertyType.equals("")) {
            List<String> keys = new ArrayList<String>(Arrays.asList(new String[]{""}));
            list.addAll(removeByMatchedKey(getAllListingTypesAndEmptyOption(), keys));
        } else if (propertyType.equals("")) {
            List<String> keys = new ArrayList<String>(
                    Arrays.asList(new String[]{"", ""}));
            list.addAll(removeByMatchedKey(getAllListingTypesAndEmptyOption(), keys));
        }

        return list;
    }

    /**
     * Generate the text and key option list
     *
     * @return the text and key map
     */
    private List<KeyAndLabel> generatePropertyTypes() {

        List<KeyAndLabel> list = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeKey);
        String[] labels = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            list.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return list;
    }

    /**
     * Generate the text and key option list
     *
     * @param propertyType The property type select from the first spinner
     * @param listingType  The listing type select from the second spinner
     * @return the text and key map
     */
    private List<KeyAndLabel> generateAdClassifications(String propertyType, String listingType) {

        List<KeyAndLabel> list = new ArrayList<KeyAndLabel>();

        if (StringUtil.isNullOrEmpty(propertyType)) {
            // Only the dashed empty option
            list.add(new KeyAndLabel("", "-"));
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllDistricts());

                list.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.add(new KeyAndLabel("", "House(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllDistricts());
                list.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.add(new KeyAndLabel("", "Private Apts(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllHdbs());

                list.add(new KeyAndLabel("MIXED", "Mixed/ Other Estates"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.add(new KeyAndLabel("", "HDB/HUDC Apts(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllDistrictsByDirection());

                list.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.add(new KeyAndLabel("", "HDB Rooms Wanted"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllHdbsByDirection());

                list.add(new KeyAndLabel("MIXED", "Mixed HDB Estates"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.add(new KeyAndLabel("", "HDB Rooms Wanted"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));

                list.add(new KeyAndLabel("", "Serviced Apts"));
                list.add(new KeyAndLabel("", "Short-Term Accommodation"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")
                    || listingType.equals("")) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllCommercialTypes());
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                list.add(new KeyAndLabel("", "-"));
                list.addAll(getAllOtherTypes());
            }
        }

        return list;
    }

    /**
     * Each of these loaders pairs a key array and a label array by index, so both arrays must keep
     * the same order and length.
     */
    private Collection<? extends KeyAndLabel> getAllOtherTypes() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_otherTypesKey);
        String[] labels = getResources().getStringArray(R.array.createPrintClassifieds_otherTypesLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllCommercialTypes() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(
                R.array.createPrintClassifieds_commercialTypesKey);
        String[] labels = getResources().getStringArray(
                R.array.createPrintClassifieds_commercialTypesLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllHdbsByDirection() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_hdbsByDirectionKey);
        String[] labels = getResources().getStringArray(
                R.array.createPrintClassifieds_hdbsByDirectionLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllDistrictsByDirection() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(
                R.array.createPrintClassifieds_districtsByDirectionKey);
        String[] labels = getResources().getStringArray(
                R.array.createPrintClassifieds_districtsByDirectionLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return keyAndLabels;
    }

    /**
     * Uses the same estate label array that prepareForDefaultValue searches, which is what makes
     * its index-plus-one row mapping line up.
     */
    private Collection<? extends KeyAndLabel> getAllHdbs() {

        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey);
        String[] labels = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }

        return keyAndLabels;
    }

    /**
     * removeByMatchedKey edits this list in place, so the return value is the filtered list.
     */
    private List<KeyAndLabel> getAllListingTypesAndEmptyOption() {

        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeKey);
        String[] labels = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeLabel);
        for (int n = 0, length = keys.length; n < length; n++) {
            keyAndLabels.add(new KeyAndLabel(keys[n], labels[n]));
        }
        removeByMatchedKey(keyAndLabels, Arrays.asList(new String[]{""}));

        return keyAndLabels;
    }

    private List<KeyAndLabel> getAllDistricts() {

        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();

        String[] keys = getResources().getStringArray(R.array.editAgentCv_districtKey);
        String[] labels = getResources().getStringArray(R.array.editAgentCv_districtLabel);

        for (int n = 0, length = keys.length; n < length; n++) {
            String key = keys[n];
            if (!key.startsWith("")) {
                if (key.length() == 1) {
                    key = "" + key;
                } else {
                    key = "" + key;
                }
            }
            keyAndLabels.add(new KeyAndLabel(key, labels[n]));
        }

        return keyAndLabels;
    }

    /**
     * Removes through the iterator, which is safe while iterating, and returns the same list it
     * was given. A null key list leaves the list unchanged.
     */
    private List<KeyAndLabel> removeByMatchedKey(List<KeyAndLabel> keyAndLabels, List<String> keys) {

        if (keys != null) {
            Iterator<KeyAndLabel> iterator = keyAndLabels.listIterator();
            while (iterator.hasNext()) {
                KeyAndLabel kl = iterator.next();
                if (keys.contains(kl.key)) {
                    iterator.remove();
                }
            }
        }

        return keyAndLabels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; a cancelled camera or picker leaves the current
        // photo as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FROM_CAMERA) {

                // Without EXTRA_OUTPUT, the camera intent returns a small bitmap in the "data"
                // extra, and that bitmap becomes the selected user photo.
                userPhoto = (Bitmap) data.getExtras().get("data");
                photoTypeSelected = PhotoType.USER_PHOTO;
                photoSelected = userPhoto;

                getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();

            } else if (requestCode == REQUEST_FROM_PHOTO_GALLERY) {
                // The picker stores its selection as a JSON list of paths under "tempData". Only
                // the first path is used; it is decoded within 500 by 500 and rotated by the angle
                // from ImageUtil, or by 0 when none is found.
                String paths = PackageUtil.getValueByKeyFromSharedPreference(this, null,
                        "tempData", null);
                List<String> filePaths = new Gson().fromJson(paths, new TypeToken<List<String>>() {
                }.getType());
                String path = filePaths.get(0);
                Integer angle = ImageUtil.getAngleForImage(path);
                if (angle == null) {
                    angle = 0;
                }
                userPhoto = ImageUtil.RotateBitmap(ImageUtil.decodeFile(new File(path), this, 500, 500),
                        angle);

                photoTypeSelected = PhotoType.USER_PHOTO;
                photoSelected = userPhoto;

                getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
            }
        }
    }

    /**
     * Gives the choice between the camera and the in-app photo picker; the picker runs in
     * single-selection mode.
     */
    private void showPhotoSelectionDialog() {

        new SimpleActionSelectionDialog2(this, getString(R.string.photo), Arrays.asList(
                new SimpleActionSelectionDialog2.TextAndAction() {
                    @Override
                    public String getText() {
                        return getString(R.string.camera);
                    }

                    @Override
                    public void doAction() {
                        // use camera
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_FROM_CAMERA);
                    }
                }, new SimpleActionSelectionDialog2.TextAndAction() {
                    @Override
                    public String getText() {
                        return getString(R.string.photoLibrary);
                    }

                    @Override
                    public void doAction() {
                        // gallery
                        Intent intent = new Intent(CreatePrintClassifiedsActivity.this,
                                ExternalPhotoPickerActivity.class);
                        intent.putExtra("singleSelection", true);
                        startActivityForResult(intent, REQUEST_FROM_PHOTO_GALLERY);
                    }
                })).show();
    }

    /**
     * These four checks parse the sub type key as an integer, so a non-numeric key throws. The
     * ranges overlap: 20 passes both isCommerical and isHdb.
     */
    private Boolean isCommerical(String cdResearchSubtype) {
        int val = Integer.parseInt(cdResearchSubtype);
        return (val >= 11 && val <= 15) || val == 82 || val == 20;
    }

    private Boolean isHdb(String cdResearchSubtype) {
        int val = Integer.parseInt(cdResearchSubtype);
        return val < 5 || (val == 16 || val == 17 || val == 18 || val == 19) || val == 20;
    }

    private Boolean isCondo(String cdResearchSubtype) {
        int val = Integer.parseInt(cdResearchSubtype);
        return val == 6 || val == 7;
    }

    private Boolean isLanded(String cdResearchSubtype) {
        int val = Integer.parseInt(cdResearchSubtype);
        return val == 5 || val == 8 || val == 10;
    }

    //Method For get X-Value
    private void getXValue(String poID) {
        System.out.println("get X Value have to use");
        List<String> ids = new ArrayList<String>();
        ids.add("" + poID);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("listingType", "");
        map.put("ids", ids);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("entries", new Gson().toJson(new Map[]{map}));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
                + "/srx/listing/loadXValues/redefinedSearch.srx",
                parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                List<MyListingsActivity.XValuePo> xValuePos = new Gson().fromJson(json.getJSONObject("result").getString(""), new TypeToken<List<MyListingsActivity.XValuePo>>() {
                }.getType());
                if (xValuePos != null) {
                    for (MyListingsActivity.XValuePo po : xValuePos) {
                        if (po != null) {
                            if (!StringUtil.isNullOrEmpty(po.getLisingId())) {
                                xValuePO = po;
                                xValueString = xValuePO.getxValue();
                                String xValueFromString = xValueString.replace(",", "").replace("$", "");
                                if (!StringUtil.isNullOrEmpty(xValueFromString))
                                    xValue = Double.parseDouble(xValueFromString);
                            }
                        }
                    }
                }
            }
        }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).execute();
    }

    /**
     * Fetches the under x value sale tag. Only the first element of "extraSaleTag" is read, and
     * the list is replaced with that single entry.
     */
    public void getUnderXValueData() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "getPcSalesTags");
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "extraSaleTag", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                ExtraSalesTagPO extras = new ExtraSalesTagPO();
                JSONArray jsonExtraSaleTags = json.getJSONArray("extraSaleTag");
                for (int i = 0; i < jsonExtraSaleTags.length(); i++) {
                    JSONObject j = jsonExtraSaleTags.getJSONObject(i);
                    extras.setId(j.getString(""));
                    extras.setType(j.getString("type"));
                    extras.setUrl(j.getString("url"));
                    extras.setUserSubmitted(j.getString("userSubmitted"));
                    break;
                }
                extrasSalesTag.clear();
                extrasSalesTag.add(extras);
            }
        }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();

    }

    /**
     * Builds the HTML header text by sub type group: a condo gives project and rooms, HDB gives
     * the type label, block and address, landed gives rooms, the type label and address, and
     * commercial gives address and model. It always ends with a "<br>" line holding the listing
     * id, which Html.fromHtml renders as a line break.
     */
    private String getAdvertText(ListingPO po) {
        StringBuffer sb = new StringBuffer();

        if (CommonUtil.isCondoAndApartment(Integer.parseInt(po.cdResearchSubType)) == true) {
            if (!StringUtil.isNullOrEmpty(po.getProjectName())) {
                sb.append(po.getProjectName() + " ");
            }
            if (po.getRooms() != null) {
                sb.append(po.getRooms() + " ");
            }
        } else if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubType)) == true) {
            sb.append(CommonUtil.getHousingTypeLabelShort(Integer.parseInt(po.cdResearchSubType)) + " ");
            sb.append(po.getBlock() + " " + po.getAddress() + " ");
        } else if (CommonUtil.isLanded(Integer.parseInt(po.cdResearchSubType)) == true) {
            if (po.getRooms() != null)
                sb.append(po.getRooms() + " ");
            sb.append(CommonUtil.getHousingTypeLabelShort(Integer.parseInt(po.cdResearchSubType)) + " ");
            sb.append(po.getAddress());
        } else if (CommonUtil.isCommercial(Integer.parseInt(po.cdResearchSubType)) == true) {
            if (!StringUtil.isNullOrEmpty(po.getAddress())) {
                sb.append(po.getAddress() + " ");
            }
            if (!StringUtil.isNullOrEmpty(po.getModel())) {
                sb.append(po.getModel() + " ");
            }
        }
        sb.append("<br>Listing ID: " + listingPO.getId());
        return sb.toString();
    }

    /**
     * Artwork tag that Gson fills from the "tags" array, so the field names must match the JSON.
     * Its id is sent as the sales tag id and its url is displayed.
     */
    private class PcSalesTagPO {

        private Integer id;
        private String url;

        public PcSalesTagPO(Integer id, String url) {
            this.id = id;
            this.url = url;
        }

        public Integer getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Source tab: desc is the button text, and name is sent as the "source" parameter when the tab
     * is tapped.
     */
    private class SalesTagSources {

        private String desc;
        private String name;

        public SalesTagSources(String desc, String name) {
            this.desc = desc;
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private enum PhotoType {
        SALES_TAG, USER_PHOTO
    }

    /**
     * key is what the model stores and compares, and label is what the spinner shows.
     */
    private class KeyAndLabel {

        private String key;
        private String label;

        public KeyAndLabel(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Lifecycle per page: loadPage runs when the page becomes current and leads to refreshPage,
     * which ends in onPageRefreshDone; that in turn calls overrideTitle and setTopRightAction.
     * validateData runs on Next or Submit, and a null or empty message means the step passes.
     */
    private interface PageDataViewHandler {

        /**
         * Data validation to forbid user to go next
         *
         * @return Error Message
         */
        String validateData();

        /**
         * Refresh the page view with the data model and this will be called in
         * {@link #loadPage()}
         */
        void refreshPage();

        /**
         * Set the title and subtitle for this page
         */
        void overrideTitle(TextView textViewTitle, TextView textViewSubtitle);

        /**
         * Generate the title bar action view
         */
        void setTopRightAction(TextView textViewAction);

        /**
         * Prepare the page, disregarding what page that user comes from. May be to
         * refresh itself, request new data from internet, etc.
         */
        void loadPage();
    }

    /**
     * Calendar grid for one month. It colours each cell by state and toggles dates in the selected
     * publication's list, limiting clicks to the range from minDate to maxDate. Subclasses supply
     * refreshCalendar to redraw after a toggle.
     */
    private abstract class DatesAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<Date> datesAll;
        private Date minDate; //inclusive
        private Date maxDate; //inclusive, minDate + 6 months

        public DatesAdapter(Context context, List<Date> datesAll, Date minDate) {

            this.context = context;
            this.datesAll = datesAll;
            this.minDate = minDate;

            // maxDate is six calendar months after minDate, so with minDate set to tomorrow the
            // same day six months on is the last clickable date.
            Calendar cal = Calendar.getInstance();
            cal.setTime(minDate);
            cal.add(Calendar.MONTH, 6);
            this.maxDate = cal.getTime();
        }

        @Override
        public int getCount() {
            return datesAll == null ? 0 : datesAll.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Date date;

            if (convertView == null) {
                convertView = View
                        .inflate(context, R.layout.create_print_classifieds_step_pub_pub_date_date_row,
                                null);
            }

            date = datesAll.get(position);
            // Looks the date up in the list of the current publication only, so switching
            // publications shows different highlights.
            final Date dateIn = isTheDayInTheList(datesSelectedMap.get(publicationSelected), date);
            Date firstDayOfTheMonth = DateUtil.getFirstDayOfTheMonth(currentMonth);
            Date lastDayOfTheMonth = DateUtil.getLastDayOfTheMonth(currentMonth);

            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            textViewDate.setText(String.valueOf(DateUtil.getDateField(date, Calendar.DAY_OF_MONTH)));

            // The colours follow a priority: a selected date first, then today, then days of the
            // shown month, then padding days from the weeks around it.
            if (dateIn != null) { // Selected date
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.theVeryMainBlueColor)));
                textViewDate.setTextColor(getResources().getColor(R.color.white));
            } else if (DateUtil.isSameDay(date, new Date())) { // Today's date
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.blackTransparent95)));
                textViewDate.setTextColor(getResources().getColor(R.color.white));
            } else if ((DateUtil.isSameDay(date, firstDayOfTheMonth) || !date
                    .before(firstDayOfTheMonth))
                    && (DateUtil.isSameDay(date, lastDayOfTheMonth) || !date.after(lastDayOfTheMonth))) {
                // Date within the current month
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.white)));
                textViewDate.setTextColor(getResources().getColor(R.color.black));
            } else { // Date outside the current month
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.grayGoose)));
                textViewDate.setTextColor(getResources().getColor(R.color.gray));
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the stored instance or adds the cell's date, then redraws, which
                    // page 2 does by rebuilding the whole page.
                    if (dateIn != null) { // Selected, to be removed
                        datesSelectedMap.get(publicationSelected).remove(dateIn);
                    } else { // Not selected, to be selected
                        datesSelectedMap.get(publicationSelected).add(date);
                    }

                    refreshCalendar();
                }
            };
            // Only dates on or after minDate get a listener.
            if (DateUtil.isSameDay(date, minDate) || date.after(minDate)) {
                textViewDate.setOnClickListener(listener);
            } else {
                textViewDate.setOnClickListener(null);
            }

            // Dates after maxDate lose the listener again, while maxDate itself stays clickable
            // because of the same-day check.
            if (!DateUtil.isSameDay(date, maxDate) && !date.before(maxDate)) {
                textViewDate.setOnClickListener(null);
            }

            return convertView;
        }

        protected abstract void refreshCalendar();
    }
}
