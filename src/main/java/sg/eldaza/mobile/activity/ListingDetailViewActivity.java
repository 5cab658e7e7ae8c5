/*
 * Displays one property listing in full and lets the user act on it, using the intent's
 * encryptedId to identify the listing and its fromType to choose the entry point. refreshViews
 * fetches the listing JSON from the server and caches it in jsonListingSource.
 * refreshViewsAfterDataSource then renders the galleries, price, attribute rows, collapsible
 * sections, HDB eligibility table, map and the actions that fromType allows. Price changes,
 * reposts, take-offs and deletes are sent to the server and set the refresh flag, which goes back
 * to the caller as the "isUpdated" extra. Clearing jsonListingSource before calling refreshViews,
 * as onRestart and the success handlers do, forces a fresh fetch; otherwise the cached JSON is
 * only rendered again.
 */
package sg.eldaza.mobile.activity;

import static sg.eldaza.mobile.common.StringUtil.isNullOrEmpty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.XValueWidget;
import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.ChangeListingPriceDialog;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.listener.SMSOnClickListener;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleHTTPRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.TrackListingCalledAsyncTask;

/**
 * Screen for a single listing. It implements EditListingDialog.OnOptionClickListener so that the
 * edit dialogs it opens report the chosen option back to onOptionClicked, which runs the price,
 * media, full edit or post flow.
 */
public class ListingDetailViewActivity extends BaseActivity implements
        EditListingDialog.OnOptionClickListener {

    /**
     * Accepted values of the "fromType" extra. Each value decides which title bar action, share
     * icon and action buttons appear. All are compared with equals, and FROM_LINK_LISTING is also
     * compared ignoring case.
     */
    public static final String FROM_LINK_LISTING = "VALUATION_LINK";
    public static final String FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER = "SearchResultListingDetailsAdapter";
    public static final String FROM_ACTIVE_SRX = "activeSrx";
    public static final String FROM_PAST_TAKEN_OFF = "takenOffSrx";
    public static final String FROM_PAST_EXPIRED = "expiredSrx";
    public static final String FROM_TRANSACTION = "transactionSrx";
    public static final String FROM_AGENT_CV_LISTING = "agentCvListing";
    public static final String FROM_AGENT_CV_TRANSACTION = "agentCvTransaction";
    /**
     * Result string from getIncludePublicListingIndicator. Only the value "1", for an agent
     * listing without FSBO, enables the free SMS button and turns the other button into "More".
     */
    private String includePublicListing;
    /**
     * Bottom buttons used when fromType is the search-result value. Their click handlers are set
     * in generateActionLayoutForListingDetail, and their labels and enabled state are set when the
     * indicator response arrives.
     */
    Button btnPhoneSMS;
    Button btnFreeSMS;
    Button btnMore;
    FrameLayout frameLayoutFreeSMS;

    /**
     * Handles results from screens this activity started. Any result whose data carries
     * "isUpdated" copies that value into refresh and re-renders when it is true. Request code 1
     * always finishes and forwards refresh. Request code 3, started by onOptionClicked option 3,
     * decides by result code: 3 passes the new encryptedId up, 5 finishes with RESULT_OK, and
     * RESULT_OK stays on screen and re-renders.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("isUpdated") && data.hasExtra("isUpdated")) {
            Boolean isUpdated = data.getBooleanExtra("isUpdated", false);
            refresh = isUpdated;
            System.out.println("isUpdated " + isUpdated);
            // refreshViews re-renders from jsonListingSource while it is cached and fetches again
            // only when it is null, so this shows the data already held.
            if (isUpdated) {
                refreshViews();
            }
        }


        // Request code 1 closes this screen whatever the result code is, passing refresh on as
        // "isUpdated".
        if (requestCode == 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isUpdated", refresh);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        if (requestCode == 3) {
            // Result code 3 is passed on unchanged, together with the "encryptedId" from the
            // returned data, so the caller learns both the new id and whether anything changed.
            if (resultCode == 3) {
                String encryptedID = data.getStringExtra("encryptedId");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("encryptedId", encryptedID);
                returnIntent.putExtra("isUpdated", refresh);
                setResult(resultCode, returnIntent);
                finish();
            } else if (resultCode == 5) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("isUpdated", refresh);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // Stays on this screen, but stages RESULT_OK with isUpdated true now, so a later
                // back press already reports the change to the caller.
                if (resultCode == RESULT_OK) {// refresh
                    refreshViews();
                    refresh = true;

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("isUpdated", refresh);
                    setResult(RESULT_OK, returnIntent);

                }
            }

        }

    }

	/**
	 * Optional "listingType" extra. It is sent as refType in the detail fetch only when it is
	 * non-empty.
	 */
	private String listingType;
	private String listingPublicOrSrx;
	/**
	 * Server key of the listing, sent by the detail fetch and by every take-off, price change and
	 * post request.
	 */
	private String encryptedId;
	/**
	 * X-Value from the intent, or from the search-result summary when that extra is empty. It is
	 * shown formatted in the X-Value row and is rounded to an int for the repost dialog.
	 */
	private String xValue;
	/**
	 * Entry point from the intent. Several methods call equals on it directly, so callers must
	 * always pass this extra.
	 */
	private String fromType;

	private ActionsLinearLayout actionBar;
	private ViewGroup listingDetailActionLayout;

	private TitleBar2 t2;
	private Gallery galleryBigView;
	private TextView textViewCurrentNumber;
	private TextView textViewTotalNumber;
	private Gallery gallerySmallView;
	private TextView textViewProject;
	private TextView textViewListingHeader;
	private TextView textViewAddress;
	private TextView textViewPriceLabel;
	private TextView textViewPrice;
	private ViewGroup viewGroupXValueContainer;
	private TextView textViewXValue;
	private ViewGroup viewGroupTypeContainer;
	private TextView textViewType;
	private ViewGroup viewGrouphdpTownContainer;
	private TextView textViewhdpTown;
	private ViewGroup viewGroupDistrictContainer;
	private TextView textViewDistrict;
	private ViewGroup viewGroupBedroomContainer;
	private TextView textViewBedroom;
	private ViewGroup viewGroupBathroomContainer;
	private TextView textViewBathroom;
	private ViewGroup viewGroupSizeContainer;
	private TextView textViewSize;
	private ViewGroup viewGroupPsfContainer;
	private TextView textViewPsf;
	private ViewGroup viewGroupTenureContainer;
	private TextView textViewTenure;
	private ViewGroup viewGroupFurnishContainer;
	private TextView lblTextViewFurnish;
	private TextView textViewFurnish;
	private ViewGroup viewGroupRoomTypeContainer;
	private TextView textViewRoomType;
	private ViewGroup viewGroupAvailableFromContainer;
	private TextView textViewAvailableFrom;
	private ViewGroup viewGroupLeaseTermContainer;
	private TextView textViewLeaseTerm;
	private ViewGroup viewGroupUtilitiesCostContainer;
	private TextView textViewUtilitiesCost;
	private ViewGroup viewGroupDateListedContainer;
	private TextView textViewDateListed;
	private ImageView imageViewAgentPhoto;
	private TextView textViewAgentName;
	private TextView textViewAgentCea;
	private TextView textViewAgentAgency;
	private ImageView imageViewAgencyPhoto;
	private ImageView imageViewCall;
	private TextView textViewPhoneNumber;
	private ImageView imageViewSms;
	private TextView textViewMessage;
	private ViewGroup viewGroupDescriptionBar;
	private ViewGroup viewGroupSpecialFeatureBar;
	private ViewGroup viewGroupSpecialFeatureContainer;
	private ViewGroup viewGroupSpecialMessageToAgents;
	private TextView textViewDescriptionIndicator;
	private TextView textViewDescription;
	private TextView textViewSpecialMessageToAgentsIndicator;
	private TextView textViewSpecialMessageToAgents;
	private ViewGroup viewGroupFacilitiesAndAmenitiesBar;
	private TextView textViewFacilitiesAndAmenitiesIndicator;
	private ViewGroup viewGroupFacilitiesAndAmenitiesContainer;
	private TextView textViewSpecialFeatureIndicator;
	private ViewGroup viewGroupXTrendBar;
	private TextView textViewXTrendIndicator;
	private ViewGroup viewGroupXTrendContainer;
	private ViewGroup viewGroupOtherInfraBar;
	private TextView textViewOtherInfraIndicator;
	private ViewGroup viewGroupOtherInfraContainer;
	private ViewGroup viewGroupDeveloperBar;
	private TextView textViewDeveloperIndicator;
	private TextView textViewDeveloper;
	private TextView textViewFacilitiesIndicator;
	private ViewGroup viewGroupFacilitiesContainer;
	private TextView textViewMrtIndicator;
	private ViewGroup viewGroupMrtContainer;
	private TextView textViewBusStopIndicator;
	private ViewGroup viewGroupBusStopContainer;
	private TextView textViewSchoolsIndicator;
	private ViewGroup viewGroupSchoolsContainer;
	private TextView textViewGroceriesIndicator;
	private ViewGroup viewGroupGroceriesContainer;
	private TextView textViewMallsIndicator;
	private ViewGroup viewGroupMallsContainer;
	private View viewMapCover;
	private ImageLoader imageLoader;

	private BaseAdapter adapterBigView;
	private BaseAdapter adapterSmallView;
	private ImageView imageView_alsdvision;


	private ViewGroup viewGroupFacilitiesBar;
	private ViewGroup viewGroupMrtBar;
	private ViewGroup viewGroupBusStopBar;
	private ViewGroup viewGroupSchoolsBar;
	private ViewGroup viewGroupGroceriesBar;
	private ViewGroup viewGroupMallsBar;

	private TextView textViewPcCode;
	private ViewGroup viewGroupClassifiedsContainer;
	private TextView textViewPcCodePublishing;
	private ImageView imageViewXListingPrice;

	private TextView viewGroupSPRQuotaIndicator;
	private ViewGroup viewGroupSPRQuotaBar;
	private ViewGroup viewGroupSPRQuotaContainer;
	private TextView textViewEthnic;
	private TextView textViewCitizen;
	/**
	 * Eligibility matrix from "sellerBuyerEligibility". The row index is the seller group and the
	 * column index the buyer group, both in the order of R.array.ethnic_plus_citizenship_key, and
	 * a cell of "1" means eligible. It stays null when the detail has no eligibility, which hides
	 * the section.
	 */
	private JSONArray jsonSPRQuotaArray;
	private Spinner spinnerEthnic;
	private Spinner spinnerCitizenship;
	private TableLayout tableViewEthnicSPRQuota;
	private TextView textViewSeller;
	private TextView textViewBuyerSellerAddress;
	private TextView textViewModel;
	private ViewGroup viewGroupModel;
	private ImageView imageViewAnalyzer;



	/**
	 * MemoryCache owned by this activity. onOptionClicked removes the listing photo's entry from
	 * it after starting the edit screens; the key is the base URL plus the photo path with spaces
	 * written as %20.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * "0" hides the X-Value row. The value starts from the intent extra and is replaced by the
	 * fetched listing's display indicator on every render, and option 3 passes it on to the edit
	 * screen.
	 */
	private String showXValue = "0";
	private boolean refresh = false;//Act as Dirty Flag
	/**
	 * Summary passed in the intent for search results; for every other entry point it stays a new,
	 * empty HomeListingPO. refreshViewsAfterDataSource derives its ListingType, and the call, SMS,
	 * free SMS and lead logging all read it.
	 */
	HomeListingPO listingPO = new HomeListingPO();
	/**
	 * Cached "listing" object from the detail response. Null means the next refreshViews fetches
	 * again; the agent and listing-detail objects inside it are read by several methods.
	 */
	private JSONObject jsonListingSource;
	/**
	 * Listing parsed on the last render. Only the share dialog reads it, to build the link and
	 * texts.
	 */
	ListingPO listingForDetail = new ListingPO();
	/**
	 * Approximate coordinates from the listing detail. The map uses them instead of the exact ones
	 * for landed property types.
	 */
	private Double fuzzyLatitude;
	private Double fuzzyLongitude;
	/**
	 * Taken from the map fragment the first time it is non-null. Once set, later renders do not
	 * add a new marker or move the camera.
	 */
	private GoogleMap googleMap;

	// owner type
	private ViewGroup viewGroupOwnerTypeContainer;
	private TextView textViewOwnerType;
	private TextView textViewBuiltYear;
	private ViewGroup viewGroupBuiltContainer;

	/**
	 * True only when the listing's propertyClassification is "3". It switches owner type, the
	 * furnish label and values, facilities and special features to their commercial variants.
	 */
	private boolean isCommercial = false;

	/**
	 * Created on the first render and added to the trend container. Later renders, including
	 * refetches, keep the same widget and do not rebuild it with new listing values.
	 */
	private XValueWidgetView xValueWidgetView;

	private TextView textViewListingID;
	private TextView textViewQuality;
	ProgressBar progressBarQuality;
	RelativeLayout listingQualityLayout;
	/**
	 * Holds at most one video, filled asynchronously by the video metadata response. The video
	 * overlay click prefers its id and falls back to parsing the stored URL while this list is
	 * empty.
	 */
	private final List<YouTubeVideo> youtubeVideos = new ArrayList<>();
	/**
	 * From the "FSBO" extra. When it is true, the indicator response always shows the plain "Call"
	 * button and hides free SMS, whatever the server returned.
	 */
	private boolean FSBO = false;

	/**
	 * Layout inflated for this screen; it must contain every view id that setViews looks up.
	 */
	@Override
	int getRootLayout() {
		return R.layout.listing_detail_view;
	}

	/**
	 * Copies the intent extras into fields. The search-result entry also carries a HomeListingPO
	 * under "ListingPO". setViews reads fromType and showXValue, so these fields must be filled
	 * before it runs.
	 */
	@Override
	void getParametersFromIntent() {
		listingType = getIntent().getStringExtra("listingType");
		encryptedId = getIntent().getStringExtra("encryptedId");
		xValue = getIntent().getStringExtra("xValue");
		fromType = getIntent().getStringExtra("fromType");
		if(getIntent().hasExtra("PublicOrSRX")) {
            listingPublicOrSrx = getIntent().getStringExtra("PublicOrSRX");
        }
		if(getIntent().hasExtra("FSBO"))
		{
            FSBO=getIntent().getBooleanExtra("FSBO",false);
		}
		// Only the search-result entry carries a listing summary. Its xValue is used when the
		// "xValue" extra is missing or empty.
		if(fromType.equals(FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER))
		{
			listingPO = (HomeListingPO) getIntent().getExtras().get("ListingPO");
			if (StringUtil.isNullOrEmpty(xValue)) {
				xValue = listingPO.getxValue();
			}
		}
		 // showXValue is taken from the intent only when extras exist and contain the key;
		 // otherwise it keeps its default "0", which hides the X-Value row until the listing is
		 // fetched.
		 Bundle extras = getIntent().getExtras();
		 if(extras!=null && getIntent().hasExtra("showXValue")){
			 showXValue=getIntent().getStringExtra("showXValue");		     
		    }
		 
	}

	/**
	 * Binds every view and sets up the title bar according to fromType. It also starts the
	 * free-SMS indicator request and ends with refreshViews, which loads and renders the data. The
	 * title set here from listingPO is provisional and is replaced once the fetched listing is
	 * rendered.
	 */
	@Override
	void setViews() {
		// The share dialog here and the one built in showDialogForAndroid both register their
		// callbacks with this manager.
		callbackManager = CallbackManager.Factory.create();
		t2 = (TitleBar2) findViewById(R.id.titleBar);
		// The back button stages refresh as "isUpdated" with RESULT_OK before leaving, so the
		// caller can tell whether to reload its list.
		t2.setBackHandler(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("isUpdated", refresh);
				setResult(RESULT_OK, returnIntent);
				onBackPressed();
			}
		});

        // Share Button
		if (fromType.equals(FROM_ACTIVE_SRX) || fromType.equalsIgnoreCase(FROM_LINK_LISTING)) {
            // The share icon appears only for the active-own-listing and valuation-link entry
            // points. Every other entry point hides it.
            FacebookSdk.sdkInitialize(getApplicationContext());
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });

            // The share icon takes the place of the title bar action, and the icon's click opens
            // showDialogForAndroid.
            t2.removeAction();
            t2.imageShare.setVisibility(View.VISIBLE);
            t2.imageShare.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           showDialogForAndroid();
                        }
                    });
        } else {
            t2.imageShare.setVisibility(View.GONE);
        }

		// The ids below must all exist in R.layout.listing_detail_view. A view missing from the
		// layout leaves its field null, and the render fails on first use.
		galleryBigView = (Gallery) findViewById(R.id.gallery_bigView);
		textViewCurrentNumber = (TextView) findViewById(R.id.textView_currentNumber);
		textViewTotalNumber = (TextView) findViewById(R.id.textView_totalNumber);
		gallerySmallView = (Gallery) findViewById(R.id.gallery_smallView);
		textViewProject = (TextView) findViewById(R.id.textView_project);
		textViewListingHeader = (TextView)findViewById(R.id.textView_listingHeader);
		textViewAddress = (TextView) findViewById(R.id.textView_address);
		textViewPriceLabel = (TextView) findViewById(R.id.textView_priceLabel);
		textViewPrice = (TextView) findViewById(R.id.textView_price);
		viewGroupXValueContainer = (ViewGroup) findViewById(R.id.viewGroup_xValueContainer);
		textViewXValue = (TextView) findViewById(R.id.textview_xValue);
		viewGroupTypeContainer = (ViewGroup) findViewById(R.id.viewGroup_typeContainer);
		textViewType = (TextView) findViewById(R.id.textView_type);
		viewGrouphdpTownContainer = (ViewGroup) findViewById(R.id.viewGroup_hdbTownContainer);
		textViewhdpTown = (TextView) findViewById(R.id.textView_hdbTown);
		viewGroupDistrictContainer = (ViewGroup) findViewById(R.id.viewGroup_districtContainer);
		textViewDistrict = (TextView) findViewById(R.id.textView_district);
		viewGroupBedroomContainer = (ViewGroup) findViewById(R.id.viewGroup_bedroomContainer);
		textViewBedroom = (TextView) findViewById(R.id.textView_bedroom);
		viewGroupBathroomContainer = (ViewGroup) findViewById(R.id.viewGroup_bathroomContainer);
		textViewBathroom = (TextView) findViewById(R.id.textView_bathroom);
		viewGroupSizeContainer = (ViewGroup) findViewById(R.id.viewGroup_sizeContainer);
		textViewSize = (TextView) findViewById(R.id.textView_size);
		viewGroupPsfContainer = (ViewGroup) findViewById(R.id.viewGroup_psfContainer);
		textViewPsf = (TextView) findViewById(R.id.textView_psf);
		viewGroupTenureContainer = (ViewGroup) findViewById(R.id.viewGroup_tenureContainer);
		textViewTenure = (TextView) findViewById(R.id.textView_tenure);
		viewGroupFurnishContainer = (ViewGroup) findViewById(R.id.viewGroup_FurnishedContainer);
		lblTextViewFurnish = findViewById(R.id.lblTextViewFurnish);
		textViewFurnish = (TextView) findViewById(R.id.textView_furnish);
		viewGroupRoomTypeContainer = (ViewGroup) findViewById(R.id.viewGroup_roomTypeContainer);
		textViewRoomType = (TextView) findViewById(R.id.textView_roomType);
		viewGroupOwnerTypeContainer = (ViewGroup) findViewById(R.id.viewGroup_ownerTypeContainer);
		textViewOwnerType = (TextView) findViewById(R.id.textView_ownerType);
		viewGroupAvailableFromContainer = (ViewGroup) findViewById(R.id.viewGroup_availableFromContainer);
		textViewAvailableFrom = (TextView) findViewById(R.id.textView_availableFrom);
		viewGroupLeaseTermContainer = (ViewGroup) findViewById(R.id.viewGroup_leaseTermContainer);
		textViewLeaseTerm = (TextView) findViewById(R.id.textView_leaseTerm);
		viewGroupUtilitiesCostContainer = (ViewGroup) findViewById(R.id.viewGroup_utilitiesCostContainer);
		textViewUtilitiesCost = (TextView) findViewById(R.id.textView_utilitiesCost);
		viewGroupDateListedContainer = (ViewGroup) findViewById(R.id.viewGroup_dateListedContainer);
		textViewDateListed = (TextView) findViewById(R.id.textView_dateListed);
		imageViewAgentPhoto = (ImageView) findViewById(R.id.imageView_agentPhoto);
		textViewAgentName = (TextView) findViewById(R.id.textView_agentName);
		textViewAgentCea = (TextView) findViewById(R.id.textView_agentCea);
		textViewAgentAgency = (TextView) findViewById(R.id.textView_agentAgency);
		imageViewAgencyPhoto = (ImageView) findViewById(R.id.imageView_agencyPhoto);
		imageViewCall = (ImageView) findViewById(R.id.imageView_call);
		textViewPhoneNumber = (TextView) findViewById(R.id.textView_phoneNumber);
		imageViewSms = (ImageView) findViewById(R.id.imageView_sms);
		textViewMessage = (TextView) findViewById(R.id.textView_message);
		viewGroupSpecialFeatureBar = (ViewGroup) findViewById(R.id.viewGroup_specialFeatureBar);
		textViewSpecialFeatureIndicator = (TextView) findViewById(R.id.textView_specialFeatureIndicator);
		viewGroupSpecialFeatureContainer = (ViewGroup) findViewById(R.id.viewGroup_specialFeatureContainer);
		viewGroupDescriptionBar = (ViewGroup) findViewById(R.id.viewGroup_descriptionBar);
		viewGroupSpecialMessageToAgents = (ViewGroup) findViewById(R.id.viewGroup_specialMessageToAgents);
		textViewDescriptionIndicator = (TextView) findViewById(R.id.textView_descriptionIndicator);
		textViewDescription = (TextView) findViewById(R.id.textView_description);
		textViewSpecialMessageToAgentsIndicator = (TextView) findViewById(R.id.textView_specialMessageToAgentIndicator);
		textViewSpecialMessageToAgents = (TextView) findViewById(R.id.textView_specialMessageToAgent);
		viewGroupFacilitiesAndAmenitiesBar = (ViewGroup) findViewById(R.id.viewGroup_facilitiesAndAmenitiesBar);
		textViewFacilitiesAndAmenitiesIndicator = (TextView) findViewById(R.id.textView_facilitiesAndAmenitiesIndicator);
		viewGroupFacilitiesAndAmenitiesContainer = (ViewGroup) findViewById(R.id.viewGroup_FacilitieAndAmenitiesContainer);
		viewGroupXTrendBar = (ViewGroup) findViewById(R.id.viewGroup_xTrendBar);
		textViewXTrendIndicator = (TextView) findViewById(R.id.textView_xTrendIndicator);
		viewGroupXTrendContainer = (ViewGroup) findViewById(R.id.viewGroup_xTrendContainer);
		viewGroupOtherInfraBar = (ViewGroup) findViewById(R.id.viewGroup_otherInfraBar);
		textViewOtherInfraIndicator = (TextView) findViewById(R.id.textView_otherInfraIndicator);
		viewGroupOtherInfraContainer = (ViewGroup) findViewById(R.id.viewGroup_otherInfraContainer);
		viewGroupDeveloperBar = (ViewGroup) findViewById(R.id.viewGroup_developerBar);
		textViewDeveloperIndicator = (TextView) findViewById(R.id.textView_developerIndicator);
		textViewDeveloper = (TextView) findViewById(R.id.textView_developer);
		viewGroupFacilitiesBar = (ViewGroup) findViewById(R.id.viewGroup_facilitiesBar);
		textViewFacilitiesIndicator = (TextView) findViewById(R.id.textView_facilitiesIndicator);
		viewGroupFacilitiesContainer = (ViewGroup) findViewById(R.id.viewGroup_facilitiesContainer);
		viewGroupMrtBar = (ViewGroup) findViewById(R.id.viewGroup_mrtBar);
		textViewMrtIndicator = (TextView) findViewById(R.id.textView_mrtIndicator);
		viewGroupMrtContainer = (ViewGroup) findViewById(R.id.viewGroup_mrtContainer);
		viewGroupBusStopBar = (ViewGroup) findViewById(R.id.viewGroup_busStopBar);
		textViewBusStopIndicator = (TextView) findViewById(R.id.textView_busStopIndicator);
		viewGroupBusStopContainer = (ViewGroup) findViewById(R.id.viewGroup_busStopContainer);
		viewGroupSchoolsBar = (ViewGroup) findViewById(R.id.viewGroup_schoolsBar);
		textViewSchoolsIndicator = (TextView) findViewById(R.id.textView_schoolsIndicator);
		viewGroupSchoolsContainer = (ViewGroup) findViewById(R.id.viewGroup_schoolsContainer);
		viewGroupGroceriesBar = (ViewGroup) findViewById(R.id.viewGroup_groceriesBar);
		textViewGroceriesIndicator = (TextView) findViewById(R.id.textView_groceriesIndicator);
		viewGroupGroceriesContainer = (ViewGroup) findViewById(R.id.viewGroup_groceriesContainer);
		viewGroupMallsBar = (ViewGroup) findViewById(R.id.viewGroup_mallsBar);
		textViewMallsIndicator = (TextView) findViewById(R.id.textView_mallsIndicator);
		viewGroupMallsContainer = (ViewGroup) findViewById(R.id.viewGroup_mallsContainer);
		viewMapCover = findViewById(R.id.view_mapCover);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

		viewGroupBuiltContainer = (ViewGroup) findViewById(R.id.viewGroup_builtContainer);
		textViewBuiltYear = (TextView) findViewById(R.id.textView_builtYear);

		textViewListingID = (TextView) findViewById(R.id.textViewListingID);
		textViewQuality = (TextView) findViewById(R.id.textView_quality);
		progressBarQuality = (ProgressBar) findViewById(R.id.progressBar_address);
		listingQualityLayout = (RelativeLayout) findViewById(R.id.listingQualityLayout);

		viewGroupClassifiedsContainer = (ViewGroup) findViewById(R.id.viewGroup_classifiedsContainer);
		textViewPcCode = (TextView) findViewById(R.id.textView_pcCode);
		textViewPcCodePublishing = (TextView) findViewById(R.id.textView_pcCodePublishing);
		imageViewXListingPrice = (ImageView) findViewById(R.id.imageViewXListingPrice);

		spinnerEthnic = findViewById(R.id.spinnerEthnicBuyer);
		spinnerCitizenship = findViewById(R.id.spinnerCitizenshipBuyer);

		textViewEthnic = (TextView) findViewById(R.id.textViewEthnic);
		textViewCitizen = (TextView) findViewById(R.id.textViewCitizen);

		viewGroupSPRQuotaContainer = (ViewGroup) findViewById(R.id.viewGroup_SPR_Quota_Container);
		viewGroupSPRQuotaBar = (ViewGroup) findViewById(R.id.viewGroup_eligibilityBar);
		viewGroupSPRQuotaIndicator = (TextView) findViewById(R.id.textView_eligibliltyIndicator);
		tableViewEthnicSPRQuota = (TableLayout) findViewById(R.id.spr_quota_tableview);
		textViewSeller = findViewById(R.id.textViewSeller);
		textViewBuyerSellerAddress = findViewById(R.id.textViewEligibility_buyer_address);

		textViewModel = findViewById(R.id.textView_Model);
		viewGroupModel = findViewById(R.id.viewGroup_modelContainer);

		imageViewAnalyzer = findViewById(R.id.imageView_subscription);

		imageLoader = new ImageLoader(this);
		imageView_alsdvision = (ImageView) findViewById(R.id.imageView_alsdvision);

		listingDetailActionLayout =findViewById(R.id.actionLayoutListingDetail);

		frameLayoutFreeSMS = findViewById(R.id.frame_layout_free_sms);
		btnFreeSMS = findViewById(R.id.btnFreeSMS);
		btnMore = findViewById(R.id.btnMore);
		btnPhoneSMS = findViewById(R.id.btnPhoneSMS);
        // Asynchronous request. The bottom buttons change label and visibility when its response
        // arrives, which can be before or after the listing itself is rendered.
        getIncludePublicListingIndicator(false);

		// hide X-Value when its display indicator is "0"
		if (!StringUtil.isNullOrEmpty(showXValue)
				&& showXValue.equals("0")) {
			// The X-Value row is hidden from the start unless the intent asked to show it; the
			// fetched indicator decides again later.
			viewGroupXValueContainer.setVisibility(View.GONE);
		}

		// Uses the name, or the address when the name is empty, from the intent summary. For entry
		// points without a summary both are empty until the fetched listing sets the title again.
		t2.setTitle(StringUtil.isNullOrEmpty(listingPO.getName()) ? listingPO.getAddress() : listingPO.getName());

		// action bar
		if (fromType.equals(FROM_ACTIVE_SRX) || fromType.equals(FROM_PAST_EXPIRED) || fromType.equals(FROM_TRANSACTION)
				|| fromType.equalsIgnoreCase(FROM_LINK_LISTING)) {
			// do nothing!
		} else {
			// "Add to folder" is offered for every entry point except active, expired, transaction
			// and valuation-link listings.
			t2.setActionText("Add to folder");
			t2.setActionHandler(new OnClickListener() {

				@Override
				public void onClick(View v) {
				    // Sends this listing to the folder screen as a one-element JSON array of id
				    // and exclusive flag.
				    Intent i = new Intent(ListingDetailViewActivity.this, AddToClientFolderActivity.class);

					JSONArray arrayObj = new JSONArray();
					JSONObject obj = new JSONObject();

					try {

						// Exclusive and ALMS listings get an "A" prefix unless the id already
						// contains "A": "12345" becomes "A12345", and "A12345" stays the same.
						// Public ("P" or "X" source) and all other listings send the id unchanged.
						if(listingPO.getExclusive().equalsIgnoreCase("Yes")){
							obj.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A"+listingPO.getId());

						}else if(listingPO.getAlmsUniqueListing().equals("Yes")){
							obj.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A"+listingPO.getId());

						}else if(listingPO.getAlmsListing().equals("Yes")){
							obj.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A"+listingPO.getId());

						}else if((listingPO.getSource().equals("P")||listingPO.getSource().equals("X"))){
							obj.put("id", listingPO.getId());
						}else {
							obj.put("id", listingPO.getId());
						}
						obj.put("exclusive", listingPO.getExclusive());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The folder screen receives a string such as
					// [{"id":"A12345","exclusive":"Yes"}]. A JSONException while filling the
					// object still sends whatever keys were set before it.
					arrayObj.put(obj);

					String listingIds = arrayObj.toString();
					if (!StringUtil.isNullOrEmpty(listingIds)) {
						i.putExtra("listingIds", listingIds);
						// Stores where the folder screen was opened from in the default shared
						// preferences before launching. commit writes synchronously, so the value
						// is in place when the next screen starts.
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListingDetailViewActivity.this);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("fromwhere", "listing detail view activity");
						editor.commit();
						startActivity(i);
					}
				}
			});
		}



		refreshViews();
	}



	/**
	 * Loads the listing when no data is cached and renders it. The fetch runs as an asynchronous
	 * task, and its handler stores the "listing" object before calling the renderer. With cached
	 * data, the renderer runs at once without contacting the server.
	 */
	private void refreshViews() {
		// get data
		if (jsonListingSource == null) {
			// The old adapters are dropped before the request so that a refetch builds new ones
			// from the new photo list.
			adapterBigView = null;
			adapterSmallView = null;
			Map<String, String> parameters = new HashMap<>();
			parameters.put("action", "loadFullListingDetails");
			parameters.put("encryptedListingRefId", encryptedId);
			parameters.put("loadXValueCache", "Y");
			// refType is sent only when it is non-empty, so an empty listingType leaves the server
			// to choose the type.
			if (!StringUtil.isNullOrEmpty(listingType)) {
				parameters.put("refType", listingType);
			}
			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "listing",
					new SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject json) throws Exception {
							jsonListingSource = json.getJSONObject("listing");
							refreshViewsAfterDataSource();
						}
					}).execute();

		} else {
			// Cached data: render immediately from jsonListingSource.
			refreshViewsAfterDataSource();
		}
	}

	/**
	 * Renders every section from jsonListingSource in a fixed order. The whole body sits in one
	 * try block, so an exception at any step, such as a missing JSON key or a non-numeric field,
	 * is printed and every later step is skipped, leaving those views as the previous render left
	 * them. Click handlers installed here capture this render's parsed listing.
	 */
	private void refreshViewsAfterDataSource() {
		try {
			JSONObject jsonAgent = jsonListingSource.getJSONObject("agentPO");
			JSONObject jsonListingDetail = jsonListingSource.getJSONObject("listingDetailPO");
			JSONObject jsonEligibility;

			// jsonSPRQuotaArray is replaced only when eligibility is present and not JSON null;
			// otherwise it keeps its value from an earlier render.
			if(jsonListingDetail.has("eligibility")&&!jsonListingDetail.isNull("eligibility")){

				jsonEligibility=jsonListingDetail.getJSONObject("eligibility");
				if(jsonEligibility!=null){
					jsonSPRQuotaArray=jsonEligibility.getJSONArray("sellerBuyerEligibility");
				}
			}

			// listingPO arrives as a JSON string inside the detail object, so it is read with
			// getString and parsed by Gson. The photo links below are handled the same way.
			ListingPO listing = new Gson().fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);
			listingForDetail = listing;
			List<PhotoPO> photos = new Gson().fromJson(jsonListingSource.getJSONObject("listingPhotoPO").getString("listingImageLinks"), new TypeToken<List<PhotoPO>>() {
			}.getType());
			final List<videoPO> videoYouTubes= listing.getVideoPOs();

            // Marketing circle badge. The loop stops at the first circle whose value equals the
            // user's circle id ignoring case, and entries with a null value are skipped. A match
            // then also needs listingPO.alsInd; the image is named after the trimmed circle id.
            // With no circles on the listing, the badge keeps its current visibility.
            String alsCircleId = UserDao.getAlsCircleId(this);
            if (!StringUtil.isNullOrEmpty(alsCircleId)) {
                if(listing.marketingCirclePOs != null && listing.marketingCirclePOs.size()>0) {
					for (CirclePO po : listing.marketingCirclePOs) {
						if (po.getValue() == null) {
							imageView_alsdvision.setVisibility(View.GONE);
							continue;
						}
						if (alsCircleId.equalsIgnoreCase(po.getValue().toString())) {
							imageView_alsdvision.setVisibility(View.VISIBLE);
							break;
						} else {
							imageView_alsdvision.setVisibility(View.GONE);
						}
					}
					if (imageView_alsdvision.getVisibility() == View.VISIBLE) {
						if (!StringUtil.isNullOrEmpty(alsCircleId) && listingPO.alsInd) {
							imageView_alsdvision.setVisibility(View.VISIBLE);
							imageLoader.DisplayImage("http://static.assets.example/Marketing_Circle/" + alsCircleId.trim() + ".png", imageView_alsdvision);
						} else {
							imageView_alsdvision.setVisibility(View.GONE);
						}
					}
				}

            } else {
                imageView_alsdvision.setVisibility(View.GONE);
            }

			// A null or empty classification counts as non-commercial.
			if(listing!=null&& !isNullOrEmpty(listing.propertyClassification)) {
				if (listing.propertyClassification.equals("3")) {
					isCommercial = true;
				} else {
					isCommercial = false;
				}
			}
			else
			{
				isCommercial =false;
			}

			// Quality is a percentage string. The bar shows the parsed value and is tinted green
			// at 100 or more, orange from 50 to 99 and red below 50; for example "72" gives
			// orange. An empty value hides the whole quality row, and a non-numeric one throws and
			// ends the render.
			if(!isNullOrEmpty(listing.getQuality())) {
				textViewQuality.setText(listing.getQuality() + "%");
				progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
				final Integer listing_quality = Integer.parseInt(listing.getQuality());
				if (listing_quality >= 100) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
				} else if (listing_quality <= 99 && listing_quality >= 50) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
				} else {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
				}
			}else {
				listingQualityLayout.setVisibility(View.GONE);
			}

			/** Fetching Youtube video **/
			if(videoYouTubes.size()>0) {
				// Only the first video is used. Its id is the run of letters, digits, underscores
				// and hyphens right after "v/", "V/", "be/", "?v=", "&v=" or "embed/". A match
				// starts a metadata request and adds a "youtube" entry to the gallery; no match,
				// or an empty id, shows "Invalid URL".
				videoPO youtubeVideo=videoYouTubes.get(0);//For 1 Youtube Video Only
				String pattern = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
				Pattern compiledPattern = Pattern.compile(pattern);
				Matcher matcher = compiledPattern.matcher(youtubeVideo.getUrl());
				final String videoUrl=youtubeVideo.getUrl();         			    //youtube video embedded URL
				if (matcher.find()) {
					final String urlID = matcher.group();// video ID
					if (!StringUtil.isNullOrEmpty(urlID)) {

						final String youTubeURL="https://www.googleapis.com/youtube/v3/videos?id="+urlID+"&key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status";
						// The metadata response is handled asynchronously. Only items[0] is kept,
						// and youtubeVideos is cleared first so it never holds more than one
						// video. A response without items leaves the list as it was.
						new SimpleHTTPRequest(youTubeURL, new SimpleHTTPRequest.SimpleHTTPRequestTaskInterface() {
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								System.out.println("json youtube " + json.toString());
								if (json.has("items")) {
									JSONArray jsonItemsArray = json.getJSONArray("items");
									if (jsonItemsArray.length() > 0) {
										JSONObject jsonItems = jsonItemsArray.getJSONObject(0);
										String id = jsonItems.getString("id");
										JSONObject jsonSnippets = jsonItems.getJSONObject("snippet");
										JSONObject thumbnail = jsonSnippets.getJSONObject("thumbnails");
										String duration=jsonItems.getJSONObject("contentDetails").getString("duration");
										String thumbnailDefaultUrl = thumbnail.getJSONObject("default").getString("url");
										String title = jsonSnippets.getString("title");
										String uploader = jsonSnippets.getString("channelTitle");
										String viewCount = jsonItems.getJSONObject("statistics").getString("viewCount");
										youtubeVideos.clear();
										final YouTubeVideo video = new YouTubeVideo(id);
										video.setId(id);
										video.setTitle(title);
										video.setViewCount(viewCount);
										video.setSqDefault(thumbnailDefaultUrl);
										video.setUploader(uploader);
										video.setUrl(videoUrl);
										video.setDuration(duration);
										youtubeVideos.add(video);
									}
								}

							}
						}).execute();
						// Both images come from the video image host keyed by the extracted id:
						// "0.jpg" for the big gallery and "default.jpg" for the thumbnail strip.
						String url = "http://img.youtube.com/vi/" + urlID + "/0.jpg";
						String thumbNailURL = "http://img.youtube.com/vi/" + urlID + "/default.jpg";
						PhotoPO youtubeImage = new PhotoPO();
						youtubeImage.setUrl(url);
						youtubeImage.setThumbnailUrl(thumbNailURL);
						youtubeImage.setType("youtube");
						// Both branches leave the video entry first in the list, whether or not it
						// was empty.
						if (photos.size() > 0) {
							photos.add(0, youtubeImage);
						} else {
							photos.add(youtubeImage);
						}

					} else {

						Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show();// Video ID not valid
					}


				} else {

					Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show();		//video URL not valid
				}
			}

			// A virtual tour with a URL is also put at index 0, after the video, so the order ends
			// as [tour, video, photos...]. Its thumbnail doubles as the big-gallery image, and its
			// virtual URL is opened on tap.
			VirtualTourPO virtualTourPo = listing.getVirtualTour();
				if(virtualTourPo !=null && !isNullOrEmpty(virtualTourPo.getUrl())) {
					PhotoPO v360 = new PhotoPO();
					v360.setVirtualUrl(virtualTourPo.getUrl());
					v360.setThumbnailUrl(virtualTourPo.getThumbnailUrl());
					v360.setType("v360");
					v360.setUrl(virtualTourPo.getThumbnailUrl());
					if (photos.size() > 0) {
						photos.add(0, v360);
					} else {
						photos.add(v360);
					}
				}


			// getDouble throws when the fuzzy coordinates are missing, which ends the render
			// before the galleries are built.
			Double fLatitude= jsonListingDetail.getDouble("fuzzyLatitude");
			Double fLongitude= jsonListingDetail.getDouble("fuzzyLongitude");
			fuzzyLatitude=fLatitude;
			fuzzyLongitude=fLongitude;
			// Big gallery adapter over the final photo list. Video and tour entries get a tappable
			// overlay icon. Each image URL that URLUtil.isValidUrl rejects is prefixed with the
			// base URL and has its spaces turned into %20, so "/p/a b.jpg" loads base +
			// "/p/a%20b.jpg".
			adapterBigView = new SimpleBaseAdapter() {

				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are recycled, so a reused convertView keeps whatever overlay state it
					// had before.
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.listing_detail_view_row_big_view, parent, false);
					}
					final PhotoPO photo = photos.get(position); //For listing_detail_view_row_big_view screen
					if(photo.getType().equals("youtube")){
						ImageView imageViewYoutube= (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
						imageViewYoutube.setVisibility(View.VISIBLE);
						imageViewYoutube.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Uses the id from the metadata response when it has arrived.
								// Otherwise it extracts the id again from the stored URL with the
								// same pattern. An empty id, a failed match or an empty URL each
								// show "Invalid Video".
								if(youtubeVideos.size()>0){
									YouTubeVideo youtubeVideo= youtubeVideos.get(0);//For 1 Youtube Video Only
									if (!StringUtil.isNullOrEmpty(youtubeVideo.id)) {
                                        Intent i = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
                                        i.putExtra("videoID", youtubeVideo.id);
                                        startActivity(i);
                                    } else {
                                        Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                    }

								}else if(videoYouTubes.size()>0){
									videoPO youtubeVideo=videoYouTubes.get(0);
                                    if(!StringUtil.isNullOrEmpty(youtubeVideo.getUrl())) {
										String pattern = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
										Pattern compiledPattern = Pattern.compile(pattern);
										Matcher matcher = compiledPattern.matcher(youtubeVideo.getUrl());
										if (matcher.find()) {
											String urlID = matcher.group();
											if (!StringUtil.isNullOrEmpty(urlID)) {
                                                Intent i = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
                                                i.putExtra("videoID", urlID);
                                                startActivity(i);
                                            } else {
                                                Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
                                    }
								}

							}
						});
					}
					else if(photo.getType().equals("v360")) {
						ImageView imageViewV360 = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
						imageViewV360.setVisibility(View.VISIBLE);
						imageViewV360.setImageResource(R.drawable.icon_360);
						imageViewV360.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the tour URL with whichever installed app handles
								// ACTION_VIEW for it.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(photo.getVirtualUrl()));
								startActivity(intent);
							}
						});
					}
					ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
					imageLoader.cancelLoadImage(imageViewRow);
					String photoUrl = URLUtil.isValidUrl(photo.getUrl()) ? photo.getUrl() : PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
					imageLoader.DisplayImage(photoUrl.replaceAll(" ", "%20"), imageViewRow);
					imageViewRow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(photos.size()!=0){
								// The full-screen viewer gets every entry as JSON plus the tapped
								// position as a string, so it opens on the same image.
								// onActivityResult has no branch for request code 15555, only the
								// generic "isUpdated" check.
								Intent intent = new Intent(ListingDetailViewActivity.this, ViewListingBigPhotosActivity.class);
								intent.putExtra("photos", new Gson().toJson(photos));
								intent.putExtra("position", position + "");
								startActivityForResult(intent, 15555);
							}								
						}
					});


					return convertView;
				}
			};
			galleryBigView.setAdapter(adapterBigView);
			adapterBigView.notifyDataSetChanged();
			// The counter is 1-based: selecting position 0 shows "1".
			galleryBigView.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					textViewCurrentNumber.setText(String.valueOf(position + 1));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Sets the first counter from the current selection and the total from the list size;
			// with 4 entries it reads "1" and "4".
			textViewCurrentNumber.setText(String.valueOf(galleryBigView.getSelectedItemPosition() + 1));
			textViewTotalNumber.setText(String.valueOf(photos == null ? 0 : photos.size()));

			// Thumbnail strip adapter over the same list. It applies the same relative-URL and %20
			// rule to thumbnail URLs and shows a video or 360 icon on those entries, hiding the
			// icon for ordinary photos.
			adapterSmallView = new SimpleBaseAdapter() {

				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.listing_detail_view_row_small_view, parent, false);
					}
					PhotoPO photo = photos.get(position);
					

					ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
					imageLoader.cancelLoadImage(imageViewRow);

					final String url;
					if(URLUtil.isValidUrl(photo.getThumbnailUrl())){
						url=photo.getThumbnailUrl();
					}else {
						url=PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getThumbnailUrl();
					}
					
					imageLoader.DisplayImage(url.replaceAll(" ", "%20"), imageViewRow);

					ImageView imageIcon =  convertView.findViewById(R.id.img360Photo);
					if(photo.getType().equals("youtube")){
						imageIcon.setVisibility(View.VISIBLE);
						imageIcon.setImageResource(R.drawable.youtubeplayericon);

					}else if(photo.getType().equals("v360")){
						imageIcon.setVisibility(View.VISIBLE);
						imageIcon.setImageResource(R.drawable.icon_360);

					}else {
						imageIcon.setVisibility(View.GONE);
					}                   										
					return convertView;
				}
			};
			gallerySmallView.setAdapter(adapterSmallView);
			adapterSmallView.notifyDataSetChanged();
			// Picking a thumbnail moves the big gallery to the same position, and the big
			// gallery's listener then updates the counter.
			gallerySmallView.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					galleryBigView.setSelection(position, true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// The name falls back to the address. The result is used for the header, the title,
			// the SMS text and the map marker title.
			String project = listing.getName();
			
			if (StringUtil.isNullOrEmpty(project)) {
				project = listing.getAddress();				
			}
			textViewProject.setText(project);

			// listing header
			String listingHeader = listing.getListingHeader();
			// The header row is hidden when there is no header text.
			textViewListingHeader.setText(listingHeader);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);

			t2.setTitle(StringUtil.isNullOrEmpty(project) ? listing.getAddress() : project);

			// fullAddress comes from the detail object, not from the listing, and throws if the
			// key is absent.
			String address = jsonListingDetail.getString("fullAddress");
			textViewAddress.setText(address);

			// sell/rent, price
			// trend ind, x value, dot x value
			String askingPrice = listing.getAskingPrice();
			// A type of "S" in any case is labelled for sale; every other value, including null,
			// is labelled for rent.
			String saleOrRent = listing.getType();
			if ("S".equalsIgnoreCase(saleOrRent)) {
				textViewPriceLabel.setText(getString(R.string.forSale));
			} else {
				textViewPriceLabel.setText(getString(R.string.forRent));
			}
			// Agent CV transactions hide both the price label and the price.
			if ("agentCvTransaction".equals(fromType)) {// hide some content
														// here
				textViewPriceLabel.setVisibility(View.GONE);
			}
			// When StringUtil.whetherHasPrice finds no price, the view-to-offer text is shown.
			// Otherwise "$" is stripped, the rest is parsed and formatted with grouping, so
			// 1250000 gives "$1,250,000", and the price model is appended in parentheses when
			// present.
			if (!StringUtil.whetherHasPrice(askingPrice)) {
				textViewPrice.setText(R.string.viewToOffer);
			} else {
				String formattedPrice = new DecimalFormat("$###,###").format(StringUtil.parseSimpleMoneyString(askingPrice.replace("$", "")));
				if (!isNullOrEmpty(listing.getAskingPriceModel())) {
					textViewPrice.setText(formattedPrice + " ( " + listing.getAskingPriceModel()+" )");
				}else{
					textViewPrice.setText(new DecimalFormat("$###,###").format(StringUtil.parseSimpleMoneyString(askingPrice.replace("$", ""))));

				}
			}
			if ("agentCvTransaction".equals(fromType)) {// hide some content
														// here
				textViewPrice.setVisibility(View.GONE);
			}

		// Shows the raw listing id without any "A" prefix.
		textViewListingID.setText("Listing ID :" + listing.getId());

			// The fetched display indicator replaces the intent value. Empty or "0" hides the row.
			// Otherwise xValue is formatted like the price, and an empty xValue or "0" leaves the
			// text blank.
			showXValue=listing.getxValueDisplayInd();
			if (!StringUtil.isNullOrEmpty(showXValue)) {	
				if(showXValue.equals("0")){
					viewGroupXValueContainer.setVisibility(View.GONE);
				}else{
					if (StringUtil.isNullOrEmpty(xValue) || "0".equals(xValue)) {
						textViewXValue.setText(null);
					} else {
						textViewXValue.setText(new DecimalFormat("$###,###").format(Double.parseDouble(xValue)));
					}
				}
			}else{
				viewGroupXValueContainer.setVisibility(View.GONE);
			}
			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXValueContainer.setVisibility(View.GONE);
                imageViewXListingPrice.setVisibility(View.GONE);
			}

			// The X-listing price badge follows listing.xListingInd.
			if(listing!=null && listing.xListingInd){
				imageViewXListingPrice.setVisibility(View.VISIBLE);
			}else{
				imageViewXListingPrice.setVisibility(View.GONE);

			}
			// type
			if (StringUtil.isNullOrEmpty(listing.getPropertyType())) {
				// Each attribute row below follows the same pattern: clear the text and hide the
				// row when the value is empty, otherwise set the text and show the row.
				textViewType.setText(null);
				viewGroupTypeContainer.setVisibility(View.GONE);
			} else {
				textViewType.setText(listing.getPropertyType());
				viewGroupTypeContainer.setVisibility(View.VISIBLE);
			}
			// hdbtown
			// district
			String pType=listing.getPropertyType();
			String district="";
			// The HDB town label comes from parallel arrays: the index of postalHdbTownId in
			// hdbKey picks the label at the same index in hdbValue. An empty id or "0" leaves the
			// label empty.
			if(!StringUtil.isNullOrEmpty(listing.postalHdbTownId)&& !listing.postalHdbTownId.equals("0")){

				district=getResources().getStringArray(R.array.hdbValue)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.hdbKey)), listing.postalHdbTownId)];
			}
			
			if(!isNullOrEmpty(listing.getModel())){
				textViewModel.setText(listing.getModel());
				viewGroupModel.setVisibility(View.VISIBLE);
			}else{
				viewGroupModel.setVisibility(View.GONE);
			}
			// Only "HDB Shop House" shows the HDB town, and that type hides the district row
			// instead.
			if(pType.equals("HDB Shop House")){
				textViewhdpTown.setText(district);
				viewGrouphdpTownContainer.setVisibility(View.VISIBLE);
			}else{
				textViewhdpTown.setText(null);
				viewGrouphdpTownContainer.setVisibility(View.GONE);
			}
			
			if (!StringUtil.isNullOrEmpty(listing.getDistrict()) && !pType.equals("HDB Shop House" ) ) {
				textViewDistrict.setText(listing.getDistrict());
				viewGroupDistrictContainer.setVisibility(View.VISIBLE);
			} else{
				textViewDistrict.setText(null);
				viewGroupDistrictContainer.setVisibility(View.GONE);
			}
			// bedroom
			if (StringUtil.isNullOrEmpty(listing.getRooms())) {
				textViewBedroom.setText(null);
				viewGroupBedroomContainer.setVisibility(View.GONE);
			} else {
				// The word "bedroom" is removed and the result trimmed, so "3 bedroom" shows "3".
				textViewBedroom.setText(listing.getRooms().replace("bedroom", "").trim());
				viewGroupBedroomContainer.setVisibility(View.VISIBLE);
			}
			// bathroom
			if (StringUtil.isNullOrEmpty(listing.getBathroom()) || "0".equals(listing.getBathroom())) {
				// A bathroom count of "0" is treated as absent and hides the row.
				textViewBathroom.setText(null);
				viewGroupBathroomContainer.setVisibility(View.GONE);
			} else {
				textViewBathroom.setText(listing.getBathroom());
				viewGroupBathroomContainer.setVisibility(View.VISIBLE);
			}
			// size
			if (StringUtil.isNullOrEmpty(listing.getSize())) {
				textViewSize.setText(null);
				viewGroupSizeContainer.setVisibility(View.GONE);
			} else {
				textViewSize.setText(listing.getSize().trim());
				viewGroupSizeContainer.setVisibility(View.VISIBLE);
			}
			// psf
			if (StringUtil.isNullOrEmpty(listing.getPsf())) {
				textViewPsf.setText(null);
				viewGroupPsfContainer.setVisibility(View.GONE);
			} else {
				textViewPsf.setText(listing.getPsf());
				viewGroupPsfContainer.setVisibility(View.VISIBLE);
			}
			// tenure
			if (StringUtil.isNullOrEmpty(listing.getTenure())) {
				textViewTenure.setText(null);
				viewGroupTenureContainer.setVisibility(View.GONE);
			} else {
				textViewTenure.setText(listing.getTenure());
				viewGroupTenureContainer.setVisibility(View.VISIBLE);
			}
			// owner type
			
			if(isCommercial){
				// Commercial owner type is looked up through parallel key and value arrays by
				// listing.ownerType. The lookup runs before the emptiness check, so an empty
				// ownerType still passes through getIndexFromList.
				String ownerType=getResources().getStringArray(R.array.srxPostCommercialListing_ownerType)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey)), listing.ownerType)];
				if (StringUtil.isNullOrEmpty(listing.ownerType)) {
					textViewOwnerType.setText(null);
					viewGroupOwnerTypeContainer.setVisibility(View.GONE);
				} else {
					textViewOwnerType.setText(ownerType);
					viewGroupOwnerTypeContainer.setVisibility(View.VISIBLE);
				}
			}else{
				viewGroupOwnerTypeContainer.setVisibility(View.GONE);
			}
			// built year
			if (StringUtil.isNullOrEmpty(listing.getBuiltYear())) {
				// Built year is shown as given, with no formatting.
				viewGroupBuiltContainer.setVisibility(View.GONE);
			} else {
				textViewBuiltYear.setText(listing.getBuiltYear());
				viewGroupBuiltContainer.setVisibility(View.VISIBLE);
			}



			//Public listing category


				if(listingPO!=null) {
					// Derives listingPO.ListingType: "SRX" when the exclusive, ALMS unique or ALMS
					// flag is "Yes" in any case, "P" otherwise. It reads the intent summary, so
					// entry points with an empty HomeListingPO always end up with "P".
					if ("Yes".equalsIgnoreCase(listingPO.getExclusive())) {
						listingPO.ListingType = "SRX";
					} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsUniqueListing())) {
						listingPO.ListingType = "SRX";
					} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsListing())) {
						listingPO.ListingType = "SRX";
					} else if ("P".equalsIgnoreCase(listingPO.getSource()) || "X".equalsIgnoreCase(listingPO.getSource())) {
						listingPO.ListingType = "P";
					} else {
						listingPO.ListingType = "P";
					}
				}


			// The room/rental type row appears only for rentals ("R") whose summary is "SRX".
			if ("R".equalsIgnoreCase(listing.getType()) && "SRX".equalsIgnoreCase(listingPO.ListingType)) {
				// ROOM TYPE
				viewGroupRoomTypeContainer.setVisibility(View.VISIBLE);

                // cdResearchSubType is parsed as an int, so a null or non-numeric subtype throws
                // and ends the render. Commercial subtypes relabel the row "Rental Type" and show
                // "Sublet" for room rentals, otherwise whole unit.
                if(CommonUtil.isCommercial(Integer.parseInt(listing.cdResearchSubType))) {
                    TextView textViewRoomTypeLabel = (TextView)findViewById(R.id.textViewRoomTypeLabel);
                    textViewRoomTypeLabel.setText("Rental Type");
                    if ("true".equals(listing.getRoomRental()) && listing.getRoomType() != null) {
                        textViewRoomType.setText("Sublet");

                    } else {
                        textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
                    }
                } else {
                    // Residential room rentals show master room when roomType is 0 and common room
                    // for any other value. Whole-unit rentals, and rentals without a room type,
                    // show whole unit.
                    if ("true".equals(listing.getRoomRental()) && listing.getRoomType() != null) {
                        textViewRoomType.setText(listing.getRoomType() == 0 ? R.string.masterRoom : R.string.commonRoom);
                    } else {
                        textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
                    }
                }
			} else {
				viewGroupRoomTypeContainer.setVisibility(View.GONE);
			}
			// furnish
			if(isCommercial){

				// Commercial condition codes: "0" shows N.A, "1" Bare, "2" Partially Fitted and
				// "3" Fully Fitted. The label becomes "Condition", and an empty code hides the
				// row.
				String furnishLevel=listing.furnishLevel;
				if (!StringUtil.isNullOrEmpty(furnishLevel)) {
					if(furnishLevel.equals("0")){
						textViewFurnish.setText("N.A");
					}else if(furnishLevel.equals("1")){
						textViewFurnish.setText("Bare");
					}else if(furnishLevel.equals("2")){
						textViewFurnish.setText("Partially Fitted");
					}else if(furnishLevel.equals("3")){
						textViewFurnish.setText("Fully Fitted");
					}
					viewGroupFurnishContainer.setVisibility(View.VISIBLE);
					lblTextViewFurnish.setText("Condition");
				} else {
					viewGroupFurnishContainer.setVisibility(View.GONE);
				}


			}else{
			// Residential furnish codes FULL, HALF and NOT are expanded into words; any other
			// non-empty value is shown as received, under the label "Furnish".
			String furnish = listing.getFurnish();
			if (!StringUtil.isNullOrEmpty(furnish)) {
				if(furnish.equals("FULL")){
					textViewFurnish.setText("Fully Furnished");
				}else if(furnish.equals("HALF")){
					textViewFurnish.setText("Half Furnished");
				}else if(furnish.equals("NOT")){
					textViewFurnish.setText("Not Furnished");
				}else{
					textViewFurnish.setText(furnish);
				}
				viewGroupFurnishContainer.setVisibility(View.VISIBLE);
				lblTextViewFurnish.setText("Furnish");
			} else {
				viewGroupFurnishContainer.setVisibility(View.GONE);
			}
			}

			// date available from
			if (!"true".equals(listing.getRoomRental()) || listing.getDateAvailableFrom()==null||StringUtil.isNullOrEmpty(listing.getDateAvailableFrom().getTime())) {
				textViewAvailableFrom.setText(null);
				viewGroupAvailableFromContainer.setVisibility(View.GONE);
			} else {
				// The available date is shown only for room rentals. getTime holds epoch
				// milliseconds as a string, parsed and formatted as "dd MMM yyyy".
				textViewAvailableFrom.setText(DateUtil.convert(new Date(Long.parseLong(listing.getDateAvailableFrom().getTime())), "dd MMM yyyy"));
				viewGroupAvailableFromContainer.setVisibility(View.VISIBLE);
			}
			// lease term
			if (listing.getLeaseTerm()==null||listing.getLeaseTerm() <= 0) {
				textViewLeaseTerm.setText(null);
				viewGroupLeaseTermContainer.setVisibility(View.GONE);
			} else {
				// A positive lease term is shown through parallel arrays: String.valueOf of the
				// term, for example "12", is found in the key array and the label at the same
				// index is shown. Null, zero or negative hides the row.
				textViewLeaseTerm.setText(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue)[StringUtil.findIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey)), String.valueOf(listing.getLeaseTerm()))]);
				viewGroupLeaseTermContainer.setVisibility(View.VISIBLE);
			}
			// utilities
			if (!"true".equals(listing.getRoomRental()) || listing.getMonthlyUtilitiesCost()==null || listing.getMonthlyUtilitiesCost() == 0) {
				textViewUtilitiesCost.setText(null);
				viewGroupUtilitiesCostContainer.setVisibility(View.GONE);
			} else {
				// Monthly utilities are shown only for room rentals with a non-zero cost,
				// formatted like prices, so 150 shows "$150".
				textViewUtilitiesCost.setText(new DecimalFormat("$###,###").format(listing.getMonthlyUtilitiesCost()));
				viewGroupUtilitiesCostContainer.setVisibility(View.VISIBLE);
			}
			// date posted
			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewDateListed.setText(null);
				viewGroupDateListedContainer.setVisibility(View.GONE);
			} else {
				// The posting date is shown as the server sent it.
				textViewDateListed.setText(listing.getActualDatePosted());
				viewGroupDateListedContainer.setVisibility(View.VISIBLE);
			}

			// agent photo
			// agent name
			// agent cea
			// agent agencyName
			// agent agencyLogo
			// agent tel
			// agent sms number

			String agentPhoto = jsonAgent.getString("photo");
			// Shows the stub first, so a missing or slow photo never leaves the previous agent's
			// image. Absolute http/https URLs are used as they are; other paths get the base URL
			// prefix.
			imageViewAgentPhoto.setImageResource(R.drawable.agent_stub);
			imageLoader.cancelLoadImage(imageViewAgentPhoto);
			if (!StringUtil.isNullOrEmpty(agentPhoto)) {

				if(URLUtil.isHttpUrl(agentPhoto)||URLUtil.isHttpsUrl(agentPhoto)){
					imageLoader.DisplayImage(agentPhoto.replaceAll(" ", "%20"), imageViewAgentPhoto);
				}else{
					imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + agentPhoto.replaceAll(" ", "%20"), imageViewAgentPhoto);
				}
			}
			final String agentName = jsonAgent.getString("name");
			textViewAgentName.setText(agentName);
			String cea = jsonAgent.getString("ceaRegNo");
			textViewAgentCea.setText(cea);
			String agency = jsonAgent.getString("agencyName");
			textViewAgentAgency.setText(agency);
			String agencyPhoto = jsonAgent.getString("agencyLogo");
			imageLoader.cancelLoadImage(imageViewAgencyPhoto);
			if (!StringUtil.isNullOrEmpty(agencyPhoto)) {
				// The agency logo path is always prefixed with the base URL and has its spaces
				// encoded.
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + agencyPhoto.replaceAll(" ", "%20"), imageViewAgencyPhoto);
			}
			String agentSubscriptionType = jsonAgent.getString("subscription");
			// The subscription badge appears only for "expert", compared in lower case.
			if (!isNullOrEmpty(agentSubscriptionType) && agentSubscriptionType.toLowerCase().equals("expert")) {
				imageViewAnalyzer.setVisibility(View.VISIBLE);
			} else {
				imageViewAnalyzer.setVisibility(View.GONE);
			}


			// The call icon and the phone number text both open the same confirmation dialog for
			// the agent's mobile number.
			final String agentNumber = jsonAgent.getString("mobile");
			imageViewCall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					generateCallDialog(agentName, agentNumber).show();
				}
			});
			textViewPhoneNumber.setText(agentNumber);
			textViewPhoneNumber.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					generateCallDialog(agentName, agentNumber).show();
				}
			});
			// Pre-filled SMS text built from the agent's name, Sale or Rent, the project (or
			// address) and, when present, the size. It is captured once per render.
			final String message = "Hi " + jsonAgent.getString("name") + ", I am interested in your " + ("S".equalsIgnoreCase(saleOrRent) ? "Sale" : "Rent") + " listing on AgentConnect app: " + project
					+ (StringUtil.isNullOrEmpty(listing.getSize()) ? "" : " and " + listing.getSize()) + ". Please SMS/Call me back.";
			imageViewSms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The SMS dialog and the warning dialog are shown together; the warning, shown
					// last, sits on top. Tapping the message text shows only the SMS dialog.
					generateSmsDialog(agentName, agentNumber, message).show();
					Dialog warning = UIUtil.getAlertDialog(ListingDetailViewActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
					warning.setCancelable(true);
					warning.setCanceledOnTouchOutside(true);
					warning.show();

				}
			});
			textViewMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					generateSmsDialog(agentName, agentNumber, message).show();
				}
			});


			// description
			// special message to agent
			// bar plus minus
			String description = listing.getRemarks();
			String specialMessage = listing.getRemarksAgent();
			
			// Commercial facilities: one row layout is inflated, and each line shows only when its
			// value is non-empty and not "0"; phase and aircon are compared with their N.A labels
			// instead. isEmpty records whether any line was shown, and the section bar is hidden
			// when none was.
			if(isCommercial){

				//FACILITIES AND AMENITIES

				textViewFacilitiesAndAmenitiesIndicator.setText("+");

				// Unit, phase, lift capacity and aircon labels come from parallel key and value
				// arrays indexed by the listing's codes. All four lookups run before any value is
				// checked.
				String eSupply=getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupply)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey)), listing.electricalSupplyUnit)];
				String ePhase=getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhase)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey)), listing.electricalSupplyPhase)];
				String mLiftCapacity = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacity)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey)), listing.cargoLiftCapacityUnit)];
				String airConditioning=getResources().getStringArray(R.array.srxPostCommercialListing_airCon)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.srxPostCommercialListing_airConKey)), listing.airconType)];


				// The container starts collapsed and is emptied before the new row is added, so
				// repeated renders do not stack rows.
				boolean isEmpty = true;
				viewGroupFacilitiesAndAmenitiesContainer.setVisibility(View.GONE);
				viewGroupFacilitiesAndAmenitiesContainer.removeAllViews();
				View v = View.inflate(this, R.layout.commercial_listing_detail_view_row_facilities, null);

				// The supply amount is shown followed by its unit label, for example an amount and
				// its unit label from the supply array.
				if(!StringUtil.isNullOrEmpty(listing.electricalSupplyUnit)&& !listing.electricalSupplyUnit.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.electricitySupplyLayout).setVisibility(View.VISIBLE);
					TextView textViewElectricitySupply = (TextView) v.findViewById(R.id.textView_electricitySupply);

					textViewElectricitySupply.setText(listing.electricalSupplyUnit+" "+ eSupply);
				}else{
					v.findViewById(R.id.electricitySupplyLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(ePhase) && !ePhase.equals("N.A.")) {
					isEmpty = false;
					v.findViewById(R.id.electricityPhaseLayout).setVisibility(View.VISIBLE);
					TextView textViewElectricityPhase = (TextView) v.findViewById(R.id.textView_electricityPhase);
					textViewElectricityPhase.setText(ePhase);
				}else{
					v.findViewById(R.id.electricityPhaseLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.ceilingHeight) && !listing.ceilingHeight.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.cellingHeighLayout).setVisibility(View.VISIBLE);

					TextView textViewCeilingHeight = (TextView) v.findViewById(R.id.textView_ceilingHeight);

					textViewCeilingHeight.setText(listing.ceilingHeight);
				}else{
					v.findViewById(R.id.cellingHeighLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.floorLoading) && !listing.floorLoading.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.floorLayout).setVisibility(View.VISIBLE);

					TextView textViewFloorLoading = (TextView) v.findViewById(R.id.textView_floorLoading);

					textViewFloorLoading.setText(listing.floorLoading);
				}else{
					v.findViewById(R.id.floorLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.numParkingLot) && !listing.numParkingLot.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.parkingLotLayout).setVisibility(View.VISIBLE);

					TextView textViewNoOfParkingLots = (TextView) v.findViewById(R.id.textView_noOfParkingLots);
					textViewNoOfParkingLots.setText(listing.numParkingLot);

				}else{
					v.findViewById(R.id.parkingLotLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.parkingFees) && !listing.parkingFees.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.parkingFeesLayout).setVisibility(View.VISIBLE);
					v.findViewById(R.id.parkingFeesDetail).setVisibility(View.VISIBLE);

					TextView textViewParkingFees = (TextView) v.findViewById(R.id.textView_parkingFees);

					textViewParkingFees.setText(listing.parkingFees);
				}else {
					v.findViewById(R.id.parkingFeesLayout).setVisibility(View.GONE);
					v.findViewById(R.id.parkingFeesDetail).setVisibility(View.GONE);
				}

				if(!StringUtil.isNullOrEmpty(listing.numPassengerLifts) && !listing.numPassengerLifts.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.passengerLiftsLayout).setVisibility(View.VISIBLE);

					TextView textViewNoOfPassengerLifts = (TextView) v.findViewById(R.id.textView_noOfPassengerLifts);
					textViewNoOfPassengerLifts.setText(listing.numPassengerLifts);

				}else{
					v.findViewById(R.id.passengerLiftsLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.numCargoLifts) && !listing.numCargoLifts.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.cargoLiftsLayout).setVisibility(View.VISIBLE);

					TextView textViewNoOfCargoLifts = (TextView) v.findViewById(R.id.textView_noOfCargoLifts);
					textViewNoOfCargoLifts.setText(listing.numCargoLifts);

				}else{
					v.findViewById(R.id.cargoLiftsLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(listing.cargoLiftCapacity) && !listing.cargoLiftCapacity.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.VISIBLE);

					TextView textViewMaxLiftCapacity = (TextView) v.findViewById(R.id.textView_maxLiftCapacity);

					textViewMaxLiftCapacity.setText(listing.cargoLiftCapacity+" "+mLiftCapacity);
				}else{
					v.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.GONE);
				}
				if(!StringUtil.isNullOrEmpty(airConditioning)&& !airConditioning.equals("N.A")) {
					isEmpty = false;
					v.findViewById(R.id.airconditioningLayout).setVisibility(View.VISIBLE);

					TextView textViewAirConditioning = (TextView) v.findViewById(R.id.textView_airConditioning);
					textViewAirConditioning.setText(airConditioning);

				}else {
					v.findViewById(R.id.airconditioningLayout).setVisibility(View.GONE);
				}
				if( !StringUtil.isNullOrEmpty(listing.airconOperatingHours) && !listing.airconOperatingHours.equals("0")) {
					isEmpty = false;
					v.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.VISIBLE);
					v.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.VISIBLE);

					TextView textViewAirConditioningOperatingHours = (TextView) v.findViewById(R.id.textView_airConditioningOperatingHours);

					textViewAirConditioningOperatingHours.setText(listing.airconOperatingHours);
				} else{
					v.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.GONE);
					v.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.GONE);
				}
				viewGroupFacilitiesAndAmenitiesContainer.addView(v);
				// The bar, and its toggle, are only shown when at least one facility line is
				// visible.
				if (isEmpty) {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				} else {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.VISIBLE);

					viewGroupFacilitiesAndAmenitiesBar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Collapsible section toggle: a visible container collapses and shows
							// "+", a hidden one expands and shows "-". Every section bar below
							// uses the same pattern.
							int visibility = viewGroupFacilitiesAndAmenitiesContainer.getVisibility();
							if (visibility == View.VISIBLE) {
								UIUtil.collapse(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("+");
							} else {
								UIUtil.expand(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("-");
							}
						}
					});
				}

				//Commercial special Feature
				String[] selectedFeature=new String[listing.getFeatures().length];
				// selectedFeature has one slot per listing feature. Each key is matched against
				// the special feature keys, and the label at the same index fills the slot;
				// unmatched keys leave null. For features {"k1","zz"} where only "k1" is a key,
				// the result is [label, null].
				String[] specialFeature=listing.getFeatures();
				String[] specialFeatureKey=getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesKey);
				String[] specialFeatureValue=getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesValue);
				for (int i = 0; i <specialFeature.length ; i++) {
					String key= specialFeature[i];
					for (int j = 0; j <specialFeatureKey.length ; j++) {
						if(key.equals(specialFeatureKey[j])){
							selectedFeature[i]=specialFeatureValue[j];
						}
					}
				}
				boolean isSpecialFeaturesEmpty = true;
				// The bar is shown whenever the listing has features, and hidden again below if
				// none of them matched a label.
				if(selectedFeature!=null &&selectedFeature.length>0){
					viewGroupSpecialFeatureBar.setVisibility(View.VISIBLE);

				}else{
					viewGroupSpecialFeatureBar.setVisibility(View.GONE);


				}
				viewGroupSpecialFeatureBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int visibility = viewGroupSpecialFeatureContainer.getVisibility();
						if (visibility == View.VISIBLE) {
							UIUtil.collapse(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("+");
						} else {
							UIUtil.expand(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("-");
						}
					}
				});
				textViewSpecialFeatureIndicator.setText("+");
				viewGroupSpecialFeatureContainer.setVisibility(View.GONE);
				viewGroupSpecialFeatureContainer.removeAllViews();

				// One row per slot; null or empty slots are added but hidden, and any visible row
				// clears isSpecialFeaturesEmpty.
				for (String s : selectedFeature) {

					View vi = View.inflate(this, R.layout.commercial_listing_special_feature_view, null);
					TextView textViewSpecialFeature = (TextView) vi.findViewById(R.id.textView_specialFeature);

					if (StringUtil.isNullOrEmpty(s)) {
						vi.setVisibility(View.GONE);
					} else {
						isSpecialFeaturesEmpty = false;
						vi.setVisibility(View.VISIBLE);
						textViewSpecialFeature.setText(s);
					}

					viewGroupSpecialFeatureContainer.addView(vi);
				}

                if (isSpecialFeaturesEmpty) {
                    viewGroupSpecialFeatureBar.setVisibility(View.GONE);
                }





			}else{
				// Residential listings hide both commercial sections.
				viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				viewGroupSpecialFeatureBar.setVisibility(View.GONE);

			}



			// The description bar appears only when there is text; the text itself always starts
			// collapsed with "+".
			if (StringUtil.isNullOrEmpty(description)) {
				viewGroupDescriptionBar.setVisibility(View.GONE);
			} else {
				viewGroupDescriptionBar.setVisibility(View.VISIBLE);
			}
			viewGroupDescriptionBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = textViewDescription.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(textViewDescription);
						textViewDescriptionIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDescription);
						textViewDescriptionIndicator.setText("-");
					}
				}
			});
			// Collapsed state is set after the listener so that each render starts with the
			// description closed, whatever it was before.
			textViewDescriptionIndicator.setText("+");
			textViewDescription.setVisibility(View.GONE);
			textViewDescription.setText(description);

			// The special message bar follows the same empty rule. Its indicator is set to "+"
			// again a few lines below, so it always starts collapsed.
			if (StringUtil.isNullOrEmpty(specialMessage)) {
				viewGroupSpecialMessageToAgents.setVisibility(View.GONE);
				textViewSpecialMessageToAgentsIndicator.setText("+");
			} else {
				viewGroupSpecialMessageToAgents.setVisibility(View.VISIBLE);
				textViewSpecialMessageToAgentsIndicator.setText("-");
			}
			viewGroupSpecialMessageToAgents.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = textViewSpecialMessageToAgents.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(textViewSpecialMessageToAgents);
					} else {
						UIUtil.expand(textViewSpecialMessageToAgents);
					}
				}
			});
			textViewSpecialMessageToAgentsIndicator.setText("+");
			textViewSpecialMessageToAgents.setVisibility(View.GONE);
			textViewSpecialMessageToAgents.setText(specialMessage);

			// X trend
			viewGroupXTrendBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same toggle pattern as the other sections, applied to the X trend widget
					// container.
					int visibility = viewGroupXTrendContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupXTrendContainer);
						textViewXTrendIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupXTrendContainer);
						textViewXTrendIndicator.setText("-");
					}
				}
			});

			// Agent CV transactions hide the trend section bar completely.
			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXTrendBar.setVisibility(View.GONE);
				// hide some content here
			}

			textViewXTrendIndicator.setText("+");
			// Widget inputs are derived only on the first render, because the widget is then kept.
			if (xValueWidgetView == null) {
				String size = listing.getBuilt();
				// Built area is converted by StringUtil.sqftToSqm and formatted as a whole number;
				// an empty area becomes "0". Integer.valueOf then parses that string for the
				// widget.
				if (!StringUtil.isNullOrEmpty(size)) {
					size = new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(size)));
				} else {
					size = "0";
				}

				// Floor and unit are kept only when they parse as integers: "05" is kept, "G"
				// becomes an empty string.
				String floor = listing.getUnitFloor();
				try {
					Integer.parseInt(floor);
				} catch (Exception e) {
					floor = "";
				}

				String unit = listing.getUnitNumber();
				try {
					Integer.parseInt(unit);
				} catch (Exception e) {
					unit = "";
				}

				// Active own listings use the overload with an extra trailing false argument;
				// every other entry point uses the shorter one.
				if(fromType.equals(FROM_ACTIVE_SRX)){
					xValueWidgetView = XValueWidget.getXValue(ListingDetailViewActivity.this,
							listing.getPostalCode(), listing.getSubtype(),
							floor, unit, Integer.valueOf(size),
							listing.getType(), false,
							listing.getId(), listing.getListingType(), false);
				}else{
					xValueWidgetView = XValueWidget.getXValue(ListingDetailViewActivity.this, listing.getPostalCode(), listing.getSubtype(), floor, unit, Integer.valueOf(size), listing.getType(), false,
							listing.getId(), listing.getListingType());
				}
				viewGroupXTrendContainer.addView(xValueWidgetView);
			}
			viewGroupXTrendContainer.setVisibility(View.GONE);

			String propertyTypeForSPRQuota = listing.getPropertyType();
			System.out.println("propertyTypeForSPRQuota "+propertyTypeForSPRQuota);
			// The eligibility section appears only for property types containing "HDB" when a
			// matrix was loaded; otherwise its bar is hidden.
			if (!StringUtil.isNullOrEmpty(propertyTypeForSPRQuota)
						&& propertyTypeForSPRQuota.contains("HDB")&&jsonSPRQuotaArray!=null
					) {
				// The address shown in the eligibility text is the block followed by the street
				// address, each part only when non-empty.
				String buyerSellerAddress="";
				if(!StringUtil.isNullOrEmpty(listing.getBlock())){
					buyerSellerAddress=buyerSellerAddress+listing.getBlock();
				}
				if(!StringUtil.isNullOrEmpty(listing.getAddress())){
					buyerSellerAddress=buyerSellerAddress+" "+listing.getAddress();
				}
				final String buyerSellerAddressConst=buyerSellerAddress;
				viewGroupSPRQuotaBar.setVisibility(View.VISIBLE);
				viewGroupSPRQuotaBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int visibility = viewGroupSPRQuotaContainer.getVisibility();
						if (visibility == View.VISIBLE) {
							UIUtil.collapse(viewGroupSPRQuotaContainer);
							viewGroupSPRQuotaIndicator.setText("+");
						} else {
							UIUtil.expand(viewGroupSPRQuotaContainer);
							viewGroupSPRQuotaIndicator.setText("-");
						}
					}
				});

				// The buyer spinners rebuild the buyer-mode table. The code is the two positions
				// joined, so ethnic 2 and citizenship 1 give "21". Any position 0 puts a "0" in
				// the code and skips the rebuild, so spinner positions must line up with the key
				// codes.
				spinnerEthnic.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int selectedposition=position;
						int selectedCitizen= spinnerCitizenship.getSelectedItemPosition();
						String selectedEthnicAndCitizen= String.valueOf(selectedposition)+String.valueOf(selectedCitizen);
						if(!selectedEthnicAndCitizen.contains("0")){
							generateSPRQuotaTableView(selectedEthnicAndCitizen,false,"");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				spinnerCitizenship.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int selectedposition=position;
						int selectedEthnic= spinnerEthnic.getSelectedItemPosition();
						String selectedEthnicAndCitizen= String.valueOf(selectedEthnic)+String.valueOf(selectedposition);
						if(!selectedEthnicAndCitizen.contains("0")){
							generateSPRQuotaTableView(selectedEthnicAndCitizen,false,"");

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});


				// Seller race and citizenship codes are concatenated, for example "1" and "2" give
				// "12".
				String sellerethnic=listing.hdbOwnerRaceType;
				String sellerCitizenShip=listing.hdbOwnerCitizenshipType;
				System.out.println("sellerethnic "+sellerethnic+" citizen "+sellerCitizenShip);
				if(!StringUtil.isNullOrEmpty(sellerethnic)&&!StringUtil.isNullOrEmpty(sellerCitizenShip)){

					String ethnicPlusCitizen=sellerethnic+sellerCitizenShip;
					// parseInt throws on a non-numeric concatenation, which ends the render.
					int integerEthnicPlusCitizen=Integer.parseInt(ethnicPlusCitizen);

					// Codes from 12 to 32 show seller mode, meaning which buyers may buy from this
					// seller. 11, 33 or anything outside that range falls back to buyer mode.
					if(integerEthnicPlusCitizen>11&&integerEthnicPlusCitizen<33){

						setSellerDetail(sellerethnic,sellerCitizenShip,buyerSellerAddressConst);
						generateSPRQuotaTableView(ethnicPlusCitizen,true,buyerSellerAddressConst);
					}else{
						// Buyer-mode fallback: the seller text is cleared, both spinners are set
						// to position 1, and the table is built for code "12".
						setSellerDetail("","",buyerSellerAddressConst);
						String ethnicPlusCitizen1="12";
						spinnerCitizenship.setSelection(1);
						spinnerEthnic.setSelection(1);
						generateSPRQuotaTableView(ethnicPlusCitizen1,false,buyerSellerAddressConst);

					}
				}else{

					// The same fallback is used when either seller code is missing.
					String ethnicPlusCitizen="12";
					spinnerCitizenship.setSelection(1);
					spinnerEthnic.setSelection(1);
					setSellerDetail("","",buyerSellerAddressConst);
					generateSPRQuotaTableView(ethnicPlusCitizen,false,buyerSellerAddressConst);

				}


							}else {
						viewGroupSPRQuotaBar.setVisibility(View.GONE);
					}


			
			// other infra
			viewGroupOtherInfraBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same toggle pattern for the other-infrastructure section, which always
					// starts collapsed.
					int visibility = viewGroupOtherInfraContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("-");
					}
				}
			});
			textViewOtherInfraIndicator.setText("+");
			viewGroupOtherInfraContainer.setVisibility(View.GONE);

			// developer
			String developer = jsonListingDetail.getString("developer");
			// The developer bar appears only when the detail has developer text; the text starts
			// collapsed.
			if (StringUtil.isNullOrEmpty(developer)) {
				viewGroupDeveloperBar.setVisibility(View.GONE);
			} else {
				viewGroupDeveloperBar.setVisibility(View.VISIBLE);
			}
			viewGroupDeveloperBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = textViewDeveloper.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(textViewDeveloper);
						textViewDeveloperIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDeveloper);
						textViewDeveloperIndicator.setText("-");
					}
				}
			});
			textViewDeveloperIndicator.setText("+");
			textViewDeveloper.setVisibility(View.GONE);
			textViewDeveloper.setText(developer);

			// facilities
			List<String> facilities = new ArrayList<String>();
			// getJSONArray throws when "facilities" is missing, which ends the render before the
			// amenities and the map.
			JSONArray jsonFacilities = jsonListingDetail.getJSONArray("facilities");
			if (jsonFacilities != null && jsonFacilities.length() != 0) {
				for (int n = 0; n < jsonFacilities.length(); n++) {
					JSONObject entry = jsonFacilities.getJSONObject(n);
					if (entry != null) {
						String name = entry.getString("name");
						// Entries without a name are skipped, so the bar shows only when at least
						// one named facility exists.
						if (!StringUtil.isNullOrEmpty(name)) {
							facilities.add(name);
						}
					}
				}
			}
			if (facilities.size() == 0) {
				viewGroupFacilitiesBar.setVisibility(View.GONE);
			} else {
				viewGroupFacilitiesBar.setVisibility(View.VISIBLE);
			}
			viewGroupFacilitiesBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupFacilitiesContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("-");
					}
				}
			});
			textViewFacilitiesIndicator.setText("+");
			viewGroupFacilitiesContainer.setVisibility(View.GONE);
			viewGroupFacilitiesContainer.removeAllViews();
			if (facilities.size() != 0) {
				for (String name : facilities) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(name);
					// Facility rows have no distance, so the distance view is hidden.
					view.findViewById(R.id.textView_distance).setVisibility(View.GONE);
					viewGroupFacilitiesContainer.addView(view);
				}
			}

			// MRT				
			List<AmenitiesPO> mrts = new ArrayList<AmenitiesPO>();
			
			// bus stop				
			List<AmenitiesPO> busStops = new ArrayList<AmenitiesPO>();
			// schools, groceries, malls

			List<AmenitiesPO> schools = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> groceries = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> malls = new ArrayList<AmenitiesPO>();

			// Amenity groups are sorted into five lists by a substring of their category, tested
			// in the order Trains, Schools, Groceries, Bus Stops, Malls. The first match wins, and
			// categories matching none are dropped.
			JSONArray jsonAmenities = jsonListingDetail.getJSONArray("primaryAmenitiesGroups");
			if (jsonAmenities != null && jsonAmenities.length() != 0) {
				for (int n = 0; n < jsonAmenities.length(); n++) {
					JSONObject jsonAmenity = jsonAmenities.getJSONObject(n);
					if (jsonAmenity != null) {
						String category = jsonAmenity.getString("category");
						// Each group's "amenities" value is a JSON string, parsed into AmenitiesPO
						// objects by Gson.
						List<AmenitiesPO> amenities = new Gson().fromJson(jsonAmenity.getString("amenities"), new TypeToken<List<AmenitiesPO>>() {
						}.getType());
						if (!StringUtil.isNullOrEmpty(category) && amenities != null && amenities.size() != 0) {
							if (category.contains("Trains")) {
								mrts.addAll(amenities);
							} else if (category.contains("Schools")) {
								schools.addAll(amenities);
							} else if (category.contains("Groceries")) {
								groceries.addAll(amenities);
							} else if (category.contains("Bus Stops")) {
								busStops.addAll(amenities);
							} else if (category.contains("Malls")) {
								malls.addAll(amenities);
							}
						}
					}
				}
			}

			// mrt
			if (mrts.size() == 0) {
				// For each amenity list: the bar is hidden when the list is empty, and the
				// container starts collapsed and is cleared before rows of name and distance are
				// added, so repeated renders do not duplicate rows.
				viewGroupMrtBar.setVisibility(View.GONE);
			} else {
				viewGroupMrtBar.setVisibility(View.VISIBLE);
			}
			viewGroupMrtBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupMrtContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupMrtContainer);
						textViewMrtIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMrtContainer);
						textViewMrtIndicator.setText("-");
					}
				}
			});
			// The same collapse-and-rebuild steps repeat for bus stops, schools, groceries and
			// malls below.
			textViewMrtIndicator.setText("+");
			viewGroupMrtContainer.setVisibility(View.GONE);
			viewGroupMrtContainer.removeAllViews();
			if (mrts.size() != 0) {
				for (AmenitiesPO po : mrts) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(po.getName());
					TextView textViewDistance = (TextView) view.findViewById(R.id.textView_distance);
					
					textViewDistance.setText(po.getDistance());

					viewGroupMrtContainer.addView(view);
				}
			}

			// bus stop
			if (busStops.size() == 0) {
				viewGroupBusStopBar.setVisibility(View.GONE);
			} else {
				viewGroupBusStopBar.setVisibility(View.VISIBLE);
			}
			viewGroupBusStopBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupBusStopContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("-");
					}
				}
			});
			textViewBusStopIndicator.setText("+");
			viewGroupBusStopContainer.setVisibility(View.GONE);
			viewGroupBusStopContainer.removeAllViews();
			if (busStops.size() != 0) {
				for (AmenitiesPO po : busStops) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(po.getName());
					TextView textViewDistance = (TextView) view.findViewById(R.id.textView_distance);
					textViewDistance.setText(po.getDistance());
					viewGroupBusStopContainer.addView(view);
				}
			}

			// schools
			if (schools.size() == 0) {
				viewGroupSchoolsBar.setVisibility(View.GONE);
			} else {
				viewGroupSchoolsBar.setVisibility(View.VISIBLE);
			}
			viewGroupSchoolsBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupSchoolsContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("-");
					}
				}
			});
			textViewSchoolsIndicator.setText("+");
			viewGroupSchoolsContainer.setVisibility(View.GONE);
			viewGroupSchoolsContainer.removeAllViews();
			if (schools.size() != 0) {
				for (AmenitiesPO po : schools) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(po.getName());
					TextView textViewDistance = (TextView) view.findViewById(R.id.textView_distance);
					textViewDistance.setText(po.getDistance());
					viewGroupSchoolsContainer.addView(view);
				}
			}

			// groceries
			if (groceries.size() == 0) {
				viewGroupGroceriesBar.setVisibility(View.GONE);
			} else {
				viewGroupGroceriesBar.setVisibility(View.VISIBLE);
			}
			viewGroupGroceriesBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupGroceriesContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("-");
					}
				}
			});
			textViewGroceriesIndicator.setText("+");
			viewGroupGroceriesContainer.setVisibility(View.GONE);
			viewGroupGroceriesContainer.removeAllViews();
			if (groceries.size() != 0) {
				for (AmenitiesPO po : groceries) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(po.getName());
					TextView textViewDistance = (TextView) view.findViewById(R.id.textView_distance);
					textViewDistance.setText(po.getDistance());
					viewGroupGroceriesContainer.addView(view);
				}
			}

			// malls
			if (malls.size() == 0) {
				viewGroupMallsBar.setVisibility(View.GONE);
			} else {
				viewGroupMallsBar.setVisibility(View.VISIBLE);
			}
			viewGroupMallsBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int visibility = viewGroupMallsContainer.getVisibility();
					if (visibility == View.VISIBLE) {
						UIUtil.collapse(viewGroupMallsContainer);
						textViewMallsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMallsContainer);
						textViewMallsIndicator.setText("-");
					}
				}
			});
			textViewMallsIndicator.setText("+");
			viewGroupMallsContainer.setVisibility(View.GONE);
			viewGroupMallsContainer.removeAllViews();
			if (malls.size() != 0) {
				for (AmenitiesPO po : malls) {
					View view = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(po.getName());
					TextView textViewDistance = (TextView) view.findViewById(R.id.textView_distance);
					textViewDistance.setText(po.getDistance());
					viewGroupMallsContainer.addView(view);
				}
			}

			// google map
			double lat = Double.parseDouble(listing.getLatitude());
			// The exact coordinates are parsed from strings, and a null or non-numeric value
			// throws before the map is set up.
			double lng = Double.parseDouble(listing.getLongitude());
			// The map is set up only once per activity instance. It centres at zoom 15 on a marker
			// titled with the project.
			if (googleMap == null) {
				googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
				if (googleMap != null) {// null when the map is not available
					final String propertyType =listing.getPropertyType();
					// Semi-Detached, Terrace and Detached listings are placed at the fuzzy
					// coordinates instead of the exact ones.
					if(propertyType.equals("Semi-Detached")||propertyType.equals("Terrace")||propertyType.equals("Detached")){
						LatLng latlng=new LatLng(fuzzyLatitude,fuzzyLongitude);
						googleMap.addMarker(new MarkerOptions().position(latlng).title(project));
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
					}else{
						LatLng latlng=new LatLng(lat,lng);
						googleMap.addMarker(new MarkerOptions().position(latlng).title(project));
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
					}
				}
			
			}
			
			// The full map screen gets a postal code. Landed types send the fuzzy postal code when
			// they have one and the real code otherwise.
			viewMapCover.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ListingDetailViewActivity.this, GoogleMapActivity.class);
					final String propertyType =listing.getPropertyType();
					if(propertyType.equals("Semi-Detached")||propertyType.equals("Terrace")||propertyType.equals("Detached")){
						
						if(StringUtil.isNullOrEmpty(listing.getFuzzyPostalCode())){
							intent.putExtra("postalCode", listing.getPostalCode());
						}else{
							intent.putExtra("postalCode", listing.getFuzzyPostalCode());
						}
					}else{
						intent.putExtra("postalCode", listing.getPostalCode());
					}
					intent.putExtra("projectName", listing.getName());
					startActivity(intent);
				}
			});

			if(jsonSPRQuotaArray!=null){
			}




			// The classifieds block appears only with a PC code. Its publishing date, parsed as
			// "yyyy-MM-dd", is shown as "dd MMM (EEE)" only when it is fewer than 30 whole days
			// old: 10 days shows it, 45 hides it.
			if(!StringUtil.isNullOrEmpty(listing.getPcCode())) {
				viewGroupClassifiedsContainer.setVisibility(View.VISIBLE);
				textViewPcCode.setText(listing.getPcCode());

				if (! StringUtil.isNullOrEmpty(listing.getPcCodePublishing())) {
					Date pcPublishingDate =DateUtil.convert(listing.getPcCodePublishing(), "yyyy-MM-dd");
					Date curDate = new Date();
					long diff = curDate.getTime() - pcPublishingDate.getTime();
					// TimeUnit.convert truncates, so 29 days and 23 hours still counts as 29.
					long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					if(days<30) {
						textViewPcCodePublishing.setVisibility(View.VISIBLE);
						textViewPcCodePublishing.setText(DateUtil.convert(pcPublishingDate, "dd MMM (EEE)"));
					}else{
						textViewPcCodePublishing.setVisibility(View.GONE);
					}
				}

			}else{
				viewGroupClassifiedsContainer.setVisibility(View.GONE);
			}
			System.out.println("from type "+fromType);
			// Agent CV entry points show no actions at all. Search results get the bottom button
			// layout, and every other entry point gets the action bar built from
			// generateActionBarItems.
			if ("agentCvListing".equals(fromType) || "agentCvTransaction".equals(fromType)) {
				actionBar.setVisibility(View.GONE);
                listingDetailActionLayout.setVisibility(View.GONE);
			} else {
				if(fromType.equals(FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER)){
                    actionBar.setVisibility(View.GONE);
                    generateActionLayoutForListingDetail();
				}else{
				actionBar.setVisibility(View.VISIBLE);
				actionBar.setActionItems(generateActionBarItems());
				actionBar.drawActionBar();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the listing again from the cached JSON and builds action bar items by fromType: edit,
	 * repost and take off for active listings; edit, repost and delete for taken-off or expired
	 * ones; none for transactions. Any exception is printed and returns the items collected so
	 * far.
	 */
	private List<ActionsLinearLayout.ActionItem> generateActionBarItems() {
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		try {

			JSONObject jsonListingDetail = jsonListingSource.getJSONObject("listingDetailPO");
			final ListingPO listing = new Gson().fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);

			if (fromType.equals(FROM_ACTIVE_SRX)) {
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The edit dialog offers options 0, 1 and 3, which come back through
						// onOptionClicked.
						new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(0, 1, 3), ListingDetailViewActivity.this)
								.setShowExplanation(true).show();
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRepost(listing);
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_takeoff, getString(R.string.takeOff), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Take off asks for confirmation, then posts with post "false" and
						// finaliseChanges "true".
						new AlertDialog.Builder(ListingDetailViewActivity.this)
                                .setMessage(R.string.listingDetailView_takeOffWarning)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.takeOff, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Map<String, String> parameters = new HashMap<String, String>();
                                        parameters.put("action", "createUpdateALMSListing");
                                        parameters.put("encryptedId", encryptedId);
                                        parameters.put("post", "false");
                                        parameters.put("finaliseChanges", "true");
                                        new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this)
                                                + "/mobile/cobroke/postAlmsServices.cobroke", parameters, null,
                                                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                                    @Override
                                                    public void handleResponse(JSONObject json) throws Exception {
                                                        // Success is judged only by a non-null "id" in the
                                                        // response. refresh is then set and RESULT_OK with
                                                        // isUpdated true is staged before the message dialog
                                                        // is shown.
                                                        if (json.has("id") && !json.isNull("id")) {
                                                            refresh = true;
                                                            Intent returnIntent = new Intent();
                                                            returnIntent.putExtra("isUpdated", refresh);
                                                            setResult(RESULT_OK, returnIntent);

                                                            UIUtil.getAlertDialogAndClose(ListingDetailViewActivity.this, "AgentConnect", "Take Off Successfully!").show();
                                                        }
                                                    }
                                                }).setCloseWhenError(false).execute();
                                    }
                                }).create().show();
					}
				}));
			} else if (fromType.equals(FROM_PAST_TAKEN_OFF)) {
				// Taken-off listings offer delete instead of take off; expired listings below get
				// the same three actions.
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(0, 1, 3), ListingDetailViewActivity.this)
								.setShowExplanation(true).show();
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRepost(listing);
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));
			} else if (fromType.equals(FROM_PAST_EXPIRED)) {
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(0, 1, 3), ListingDetailViewActivity.this)
								.setShowExplanation(true).show();
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickRepost(listing);
					}
				}));
				items.add(new ActionsLinearLayout.ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));
			} else if (fromType.equals(FROM_TRANSACTION)) {
				// do nothing!
			} else if(fromType.equals(FROM_SEARCH_RESULT_LISTING_DETAILS_ADAPTER)){
                // Search results take their items from generateActionBarItemsFromSearchListings
                // instead.
                items=generateActionBarItemsFromSearchListings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Fills the seller text and the eligibility explanation. Codes are matched ignoring case after
	 * trimming, through parallel key and value arrays. The ethnic label and the citizenship label
	 * are joined with a space, and the seller line is set only when at least one of them matched.
	 */
	public void setSellerDetail(String ethnic,String citizen,String address){

		String[] ethnic_key = getResources().getStringArray(R.array.ethnickey);
		String[] ethnics_value = getResources().getStringArray(R.array.ethnic);
		String[] citizen_key = getResources().getStringArray(R.array.citizenshipKeys2);
		String[] citizen_ship_value = getResources().getStringArray(R.array.citizenship2);
		String seller="";
		textViewSeller.setVisibility(View.VISIBLE);
		// With either code empty, the seller view is made visible but keeps its previous text.
		if(!isNullOrEmpty(ethnic)&&!isNullOrEmpty(citizen)) {

			// index 0 of the key arrays is skipped
			for (int ec = 1; ec < ethnic_key.length; ec++) {
				String indexKey = ethnic_key[ec];
				if (indexKey.equalsIgnoreCase(ethnic.trim())) {
					seller = ethnics_value[ec];
				}
			}

			// When more than one key matches, each match appends its label, because the loops do
			// not stop early.
			for (int c = 1; c < citizen_key.length; c++) {
				String indexKey = citizen_key[c];
				if (indexKey.equalsIgnoreCase(citizen.trim())) {
					seller =seller+" "+citizen_ship_value[c];
				}
			}
			if(!isNullOrEmpty(seller)) {
				String sellerText = "The seller is - <b><font color='#173862'>" + seller + "</font></b>";
				textViewSeller.setText(Html.fromHtml(sellerText));
			}
		}
		// The address is HTML-escaped before being placed inside the markup passed to
		// Html.fromHtml. String.valueOf turns a null address into the text "null".
		String addressdescription="Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#173862'>"+ TextUtils.htmlEncode(String.valueOf(address)) +"</font></b>,  these are the set of buyers who are eligible to purchase this HDB unit.";
		textViewBuyerSellerAddress.setText(Html.fromHtml(addressdescription));


	}
	/**
	 * Rebuilds the eligibility table from jsonSPRQuotaArray. Seller mode (isSeller true) hides the
	 * spinners and lists every buyer group for the seller's row. Buyer mode shows the spinners and
	 * lists every seller group with the cell for the chosen buyer column. A cell of "1" shows a
	 * tick, anything else a cross; the address argument is not read here.
	 */
	private void generateSPRQuotaTableView(String sellerEthnicCitizen,Boolean isSeller,String address) {

		int i=0;
		String[] ethnic_plus_citizenship_key = getResources().getStringArray(R.array.ethnic_plus_citizenship_key);
		String[] ethnics_plus_citizenship_value = getResources().getStringArray(R.array.ethnic_plus_citizenship_value);

		// Seller mode hides the buyer pickers; buyer mode hides the seller line and shows them.
		if(isSeller){

			textViewEthnic.setVisibility(View.GONE);
			spinnerEthnic.setVisibility(View.GONE);
			textViewCitizen.setVisibility(View.GONE);
			spinnerCitizenship.setVisibility(View.GONE);
		}else{
			textViewSeller.setVisibility(View.GONE);
			textViewEthnic.setVisibility(View.VISIBLE);
			spinnerEthnic.setVisibility(View.VISIBLE);
			textViewCitizen.setVisibility(View.VISIBLE);
			spinnerCitizenship.setVisibility(View.VISIBLE);
		}
		try {
			if(jsonSPRQuotaArray!=null) {



				// The previous table, header included, is cleared before rebuilding, so spinner
				// changes replace the rows instead of adding to them.
				tableViewEthnicSPRQuota.removeAllViewsInLayout();
				TableRow row;
				JSONArray quotaRow;
				TableRow titleRow = new TableRow(getApplicationContext());
				TextView textViewEthnicTitle = new TextView(getApplicationContext());
				TextView textViewEligibleTitle;

				// The header names the other party: "Buyer" in seller mode, because the rows are
				// buyer groups, and "Seller" in buyer mode.
				textViewEthnicTitle.setText("Seller");
				if (isSeller) {
					textViewEthnicTitle.setText("Buyer");
				} else {
					textViewEthnicTitle.setText("Seller");
				}

				textViewEthnicTitle.setBackgroundColor(getResources().getColor(R.color.darkblue));
				textViewEthnicTitle.setTextColor(getResources().getColor(R.color.white));
				textViewEthnicTitle.setPadding(5, 5, 5, 5);
				textViewEligibleTitle = new TextView(getApplicationContext());
				textViewEligibleTitle.setText("Eligible");
				textViewEligibleTitle.setBackgroundColor(getResources().getColor(R.color.darkblue));
				textViewEligibleTitle.setTextColor(getResources().getColor(R.color.white));
				textViewEligibleTitle.setPadding(5, 5, 5, 5);

				titleRow.addView(textViewEthnicTitle);
				titleRow.addView(textViewEligibleTitle);
				tableViewEthnicSPRQuota.addView(titleRow);


				// i counts the keys scanned, so at a match it equals the matching key's index,
				// which is also the seller's row in the matrix. For code "12" at index 1, row 1 is
				// read.
				if (isSeller) {
					for (String selectableBuyer : ethnic_plus_citizenship_key) {


						if (selectableBuyer.equalsIgnoreCase(sellerEthnicCitizen)) {


							quotaRow = jsonSPRQuotaArray.getJSONArray(i);

							for (int q = 0; q < quotaRow.length(); q++) {
								final String value = quotaRow.getString(q);


								// Column q is labelled with the value at index q, so each row of
								// the matrix must have the same order and length as the key and
								// value arrays.
								final String s = ethnic_plus_citizenship_key[q];
								final String buyer_value = ethnics_plus_citizenship_value[q];

								row = new TableRow(getApplicationContext());

								final TextView textViewEthnic = new TextView(getApplicationContext());
								textViewEthnic.setText(buyer_value);
								textViewEthnic.setTextColor(getResources().getColor(R.color.black));


								ImageView imgView = new ImageView(getApplicationContext());

								if (value.equals("1")) {
									imgView.setImageResource(R.drawable.correct_mark);

								} else {
									imgView.setImageResource(R.drawable.red_cross);
								}


								row.addView(textViewEthnic);
								row.addView(imgView);


								tableViewEthnicSPRQuota.addView(row);

							}
						}
						// i advances for every key, matched or not, to stay aligned with the row
						// index.
						i = i + 1;
					}



				}else{


					// Buyer mode walks every seller row. In each row it finds the column whose key
					// equals the chosen buyer code and adds one row labelled with that seller
					// group.
					int a=0;

					while(a<jsonSPRQuotaArray.length()) {

						quotaRow = jsonSPRQuotaArray.getJSONArray(a);
						// Seller labels are indexed by the row number, so the matrix may not have
						// more rows than the value array.
						final String seller_value=ethnics_plus_citizenship_value[a];

						for (int q = 0; q < quotaRow.length(); q++) {

							final String value = quotaRow.getString(q);
							final String buyer_index = ethnic_plus_citizenship_key[q];
							final String s = ethnics_plus_citizenship_value[q];
							if(sellerEthnicCitizen.equals(buyer_index)){

								row = new TableRow(getApplicationContext());

								final TextView textViewEthnic = new TextView(getApplicationContext());
								textViewEthnic.setText(seller_value);
								textViewEthnic.setTextColor(getResources().getColor(R.color.black));


								ImageView imgView = new ImageView(getApplicationContext());

								if (value.equals("1")) {
									imgView.setImageResource(R.drawable.correct_mark);

								} else {
									imgView.setImageResource(R.drawable.red_cross);
								}


								row.addView(textViewEthnic);
								row.addView(imgView);


								tableViewEthnicSPRQuota.addView(row);
								// Only one column can match the buyer code, so the scan of this
								// row stops there.
								break;
							}

						}
						a=a+1;
					}

				}
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}



		
	}
	/**
	 * Builds a Yes/No dialog showing the agent's name and number. On Yes it dials directly below
	 * Android M. From M onward it dials only when CALL_PHONE is already granted; otherwise it
	 * requests the permission with code 131313 and does not dial in this tap.
	 */
	private Dialog generateCallDialog(String agentName, final String agentNumber) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.call).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + agentNumber));
					startActivity(intent);
				} else {

					if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ListingDetailViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 131313);


					} else {

						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + agentNumber));
						startActivity(intent);
					}
				}
			}
		}).setNegativeButton(R.string.no, null).create();
		return dialog;
	}
	
	/**
	 * Builds a Yes/No dialog for the agent. Yes opens a rows dialog whose SmsChoiceAdapter
	 * receives the agent number and the pre-filled message.
	 */
	private Dialog generateSmsDialog(String agentName, final String agentNumber, final String message) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.sms).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SimpleRowsDialog(ListingDetailViewActivity.this, null, new SmsChoiceAdapter(ListingDetailViewActivity.this, agentNumber, message)).show();
			}
		}).setNegativeButton(R.string.no, null).create();
		return dialog;
	}

	/**
	 * Handles the options picked in EditListingDialog. It parses the listing from the cached JSON
	 * again and branches on the option: 0 changes the price, 1 opens media editing, 3 opens the
	 * full edit for result code 3, and 4 posts the listing and finishes. Exceptions are printed
	 * and the click does nothing further.
	 */
	@Override
	public void onOptionClicked(int option) {
		try {
			JSONObject jsonListingDetail = jsonListingSource.getJSONObject("listingDetailPO");
			final ListingPO listing = new Gson().fromJson(jsonListingDetail.getString("listingPO"), ListingPO.class);

			if (option == 0) {
				String askingPrice = listing.getAskingPrice();
				// The dialog starts at the integer part of the parsed asking price, or empty when
				// there is none.
				new ChangeListingPriceDialog(this, StringUtil.isNullOrEmpty(askingPrice) ? null : String.valueOf(StringUtil.parseSimpleMoneyString(askingPrice).intValue()),
						new ChangeListingPriceDialog.OnOptionClickListener() {

							@Override
							public void onUpdateClicked(String askingPrice, final Dialog dialog) {
								if (StringUtil.isNullOrEmpty(askingPrice)) {
									UIUtil.getAlertDialogWithoutTitle(ListingDetailViewActivity.this, getString(R.string.changeListingPrice_pleaseKeyInThePrice)).show();
								} else {
									Map<String, String> parameters = new HashMap<String, String>();
									parameters.put("action", "createUpdateALMSListing");
									parameters.put("encryptedId", encryptedId);
									parameters.put("listedPrice", askingPrice);
									// Changes are finalised immediately only for active listings;
									// other entry points send just the new price.
									if (FROM_ACTIVE_SRX.equals(fromType)) {
										parameters.put("finaliseChanges", "true");
									}
									new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this)
											+ "/mobile/cobroke/postAlmsServices.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {

										@Override
										public void handleResponse(JSONObject json) throws Exception {
											// On success the price dialog closes and the cache is
											// cleared, so refreshViews refetches and shows the new
											// price.
											dialog.dismiss();
											refresh = true;
											jsonListingSource = null;
											refreshViews();
										}
									}).setCloseWhenError(false).execute();
								}
							}
						}).show();
			} else if (option == 1) {
				// The media edit screen is started without a result, so this screen is refreshed
				// by onRestart when the user returns.
				Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
				intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
				intent.putExtra("id", listing.getId());
				intent.putExtra("listingPO", listing);
				intent.putExtra("taggedListingPropertyId",listing.getAgentConnectListingPropertyId());
				intent.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
				startActivity(intent);
			memoryCache.remove(PackageUtil.getBaseUrl(this) + listing.getListingPhoto().replaceAll(" ", "%20"));
				
			} else if (option == 3) {
				Intent intent=new Intent(this,SrxCirclesPostEditListingActivity.class);
				intent.putExtra("postCircleListingFromType", "update");
				intent.putExtra("id", listing.getId());
				// Passes the current display indicator, falling back to the listing's own when
				// showXValue is empty.
				intent.putExtra("showXValue", StringUtil.isNullOrEmpty(showXValue)?listing.getxValueDisplayInd():showXValue);
				intent.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
				intent.putExtra("listingPO", listing);
				// Only the first video is passed to the edit screen.
				if(listing.getVideoPOs().size()>0) {
					final videoPO video = listing.getVideoPOs().get(0);
					intent.putExtra("videos", video);
				}
				// Request code 3 is what onActivityResult checks to pass a changed id up or
				// refresh in place.
				startActivityForResult(intent,3);
				memoryCache.remove(PackageUtil.getBaseUrl(this) + listing.getListingPhoto().replaceAll(" ", "%20"));
			} else if (option == 4) {
				// Posts the listing (post "true", finaliseChanges "true"). Any handled response
				// stages isUpdated true and closes the screen.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "createUpdateALMSListing");
				parameters.put("encryptedId", encryptedId);
				parameters.put("post", "true");
				parameters.put("finaliseChanges", "true");
				new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						refresh = true;
						Intent returnIntent = new Intent();
						returnIntent.putExtra("isUpdated", refresh);
						setResult(RESULT_OK, returnIntent);
						
						finish();
					}
				}).setCloseWhenError(false).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only code 131313 is handled here, from both call flows. The granted branch takes no action,
	 * so the user taps call again after granting. Other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 131313: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}


	/**
	 * Each return to the foreground clears the cache and refetches, so changes made on other
	 * screens appear. Galleries, sections and actions are rebuilt, while the map and trend widget
	 * are kept.
	 */
	@Override
	protected void onRestart() {
		jsonListingSource = null;
		refreshViews();
		super.onRestart();
	}

    /**
     * Call, SMS and SSM action items for a search-result listing. The agent is parsed from the
     * cached JSON; when parsing fails, SSM gets an empty AgentPO. All three listeners receive the
     * intent summary and position 1.
     */
    public List<ActionsLinearLayout.ActionItem> generateActionBarItemsFromSearchListings() {
        List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
        AgentPO agentPO = new AgentPO();
        try {
            agentPO = new Gson().fromJson(jsonListingSource.getString("agentPO"), AgentPO.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        items.add(new ActionsLinearLayout.ActionItem(null, "Call", true, new CallOnClickListener(this, listingPO, 1)));
        items.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.sms), true, new SMSOnClickListener(this, listingPO, 1)));
        items.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.SSM_TEXT), true, new SSMOnClickListener(this, agentPO, listingPO, 1)));
        return items;
    }

    /**
     * Shows the bottom button row and wires it. Free SMS requires an allowed subscription and
     * otherwise shows a warning. More opens a Call/SSM chooser for agent listings and calls
     * directly otherwise. The phone SMS button uses SMSOnClickListener.
     */
    public void generateActionLayoutForListingDetail() {
        listingDetailActionLayout.setVisibility(View.VISIBLE);
        btnFreeSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionGranded()) {
                    Intent i = new Intent(ListingDetailViewActivity.this, SendFreeSMSActivity.class);
                    i.putExtra("individual", listingPO);
                    // The public-or-SRX marker is forwarded only when the intent supplied one.
                    if(!StringUtil.isNullOrEmpty(listingPublicOrSrx)) {
                        i.putExtra("listingPublicOrSrx", listingPublicOrSrx);
                    }
                    startActivity(i);
                } else {

                    UIUtil.getAlertDialog(ListingDetailViewActivity.this, "AgentConnect", getString(R.string.packagewarning)).show();
                }
            }
        });
        btnMore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The agent flag is the string "true" compared ignoring case; any other value goes
				// straight to a call.
				if ( "true".equalsIgnoreCase(listingPO.getAgent())) {
	                showMoreDialog();

	            }
				 else {
	                new CallOnClickListener(ListingDetailViewActivity.this, listingPO, 1).onClick(null);

	            }
			}

        });
        btnPhoneSMS.setOnClickListener(new SMSOnClickListener(ListingDetailViewActivity.this, listingPO, 1));

    }

    /**
     * Free SMS is allowed only for the subscription types HRD, HRC and HRB, compared ignoring
     * case.
     */
    private boolean permissionGranded() {
        String subscripation = UserDao.getSubscriptionType(this);
        if ("HRD".equalsIgnoreCase(subscripation) || "HRC".equalsIgnoreCase(subscripation) || "HRB".equalsIgnoreCase(subscripation)) {
            return true;
        }
        return false;
    }
    /**
     * Untitled chooser with "Call" at index 0, which runs makeACall with position 1, and "SSM" at
     * index 1, which runs the SSM listener with the summary's agent. Cancel only dismisses.
     */
    private void showMoreDialog() {
		String[] listOfOptions = new String[]{"Call", "SSM"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setItems(listOfOptions, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					try {
						makeACall(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (which == 1) {
					new SSMOnClickListener(ListingDetailViewActivity.this, listingPO.getAgentPO(), listingPO, 1).onClick(null);
				}

			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Logs a lead and a click, then dials the seller's contact from the summary. The agent's
	 * mobile from the cached JSON is used only when the summary is null. Without CALL_PHONE the
	 * permission is requested with 131313 and no call is placed in this tap, although the lead and
	 * click were already logged.
	 */
	private void makeACall(Integer position) throws JSONException {

        String agentNumber = jsonListingSource.getJSONObject("agentPO").getString("mobile");
        Intent intent = new Intent(Intent.ACTION_CALL);

        if (listingPO != null) {
            boolean isExclusive = "Yes".equals(listingPO.getExclusive());
            // Exclusive and circle listings send their encrypted id as the circle listing id, and
            // every other listing sends it as the listing id; the other field is null. Feature
            // "1", medium "3" and the position as a string go with it.
            boolean isCircleListing = "Yes".equals(listingPO.getAlmsUniqueListing()) || "Yes".equals(listingPO.getAlmsListing());

            // log lead
            new LeadGenerationTask(this).setCircleListingId(isCircleListing || isExclusive ? listingPO.getEncryptedId() : null).setFeature("1").setFromUserId(UserDao.getUserId(this))
                    .setListingId(isExclusive || isCircleListing ? null : listingPO.getEncryptedId()).setMedium("3").setPosition(position != null ? position.toString() : null)
                    .setToUserId(listingPO.getSellerUserId()).run();

            // log click
            new TrackListingCalledAsyncTask(this).execute(listingPO.getId(), String.valueOf(isExclusive), String.valueOf(isCircleListing));
            // The click tracker receives the id and the two flags as "true" or "false" strings.
            intent.setData(Uri.parse("tel:" + listingPO.getSellerContact()));
        } else {
            intent.setData(Uri.parse("tel:" + agentNumber));
        }

        
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 131313);
        } else {
            startActivity(intent);
        }
      
    }

	/**
	 * Opens the repost dialog filled from the listing: rooms, exclusive flag, full photo URL when
	 * a photo exists, name, price, size and xValue rounded to an int, so "1234567.6" becomes
	 * 1234568. On success a toast is shown and the cache is cleared so refreshViews refetches.
	 */
	private void clickRepost(ListingPO listing) {
		new RepostListingDialog(ListingDetailViewActivity.this, listing.getId(), new RepostListingDialog.OnActionListener() {

					@Override
					public void onRepostSuccessfully(String encryptedId) {
						UIUtil.showToast(ListingDetailViewActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
						refresh = true;
						jsonListingSource = null;
						refreshViews();
					}
				}).setBedroom(listing.getRooms()).setIsExclusive("YES".equalsIgnoreCase(listing.getExclusive()))
				.setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listing.getListingPhoto()) ? null : PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + listing.getListingPhoto())
				.setName(listing.getName()).setPrice(listing.getType(), listing.getAskingPrice()).setSize(listing.getBuilt(), listing.getLand(), listing.getSubtype())
				.setxValue(!StringUtil.isNullOrEmpty(xValue) ? Integer.valueOf((int) Math.round(Double.parseDouble(xValue))) : null).show();
		
	}

	/**
	 * Asks for confirmation and then sends a delete request. The id gets an "A" prefix when it
	 * lacks one, as in the folder action. The success dialog shows the server's "Success" text and
	 * cannot be cancelled; its OK button stages isUpdated true and closes the screen.
	 */
	private void deleteListing(final ListingPO listing) {
		new AlertDialog.Builder(this).setMessage(R.string.listingDetailView_deleteWarning).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "deleteListing");
				parameters.put("listingPropertyId", listing.getId().contains("A") ? listing.getId() : "A" + listing.getId());
				parameters.put("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
				parameters.put("exclusive",listing.getExclusive());
				// The server receives a combined ALMS flag from the listing instead of the two
				// separate flags.
				parameters.put("almsListing",listing.getAlmsListingOrAlmsUniqueListing());
				new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,
						"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject json) throws Exception {

								refresh = true;

								Dialog dialog = new AlertDialog.Builder(ListingDetailViewActivity.this).setMessage(json.getString("Success")).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent returnIntent = new Intent();
										returnIntent.putExtra("isUpdated", refresh);
										setResult(RESULT_OK, returnIntent);
										finish();
									}
								}).create();
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();

							}
						}).setCloseWhenError(false).execute();
			}
		}).create().show();
		
	}

	//Social Media Sharing Dialog for Android
	ShareDialog shareDialog;
	/**
	 * Created in setViews before any share dialog is built, and passed to every ShareDialog
	 * registration.
	 */
	CallbackManager callbackManager;

	/**
	 * Builds the share link and texts from listingForDetail and opens a custom dialog with copy,
	 * Facebook, messaging app, Twitter, e-mail, SMS and cancel options. The link, title and
	 * details are captured as finals for the click handlers.
	 */
	private void showDialogForAndroid() {
		//start preparing content
		String contentUrl = "";
		// The link is base URL + "/listings/" + id. When a name or address exists, "/for" and
		// "-sale" or "-rent" follow, then the trimmed, lowercased text with spaces turned into
		// hyphens. "-sale" is used only for type "S" exactly.
		contentUrl += PackageUtil.getBaseUrl(this)+"/listings/"+listingForDetail.getId();
		if(!StringUtil.isNullOrEmpty(listingForDetail.getName())){
			contentUrl += "/for";
			contentUrl =contentUrl+(listingForDetail.getType().equals("S")?"-sale":"-rent");
			contentUrl =contentUrl+listingForDetail.getName().trim().replaceAll(" ","-").toLowerCase();
		}else if(!StringUtil.isNullOrEmpty(listingForDetail.getAddress())) {
			contentUrl += "/for";
			contentUrl = contentUrl + (listingForDetail.getType().equals("S") ? "-sale" : "-rent");
			contentUrl = contentUrl + listingForDetail.getAddress().trim().replaceAll(" ", "-").toLowerCase();
		}
		final String contentURL = contentUrl;
		String contentTitle = "View latest information on ";
		String contentDetail = "";
		String contentDetail2 = "";
		// The details start with the name, or else the address, directly followed by the property
		// type, then " For ".
		if(!StringUtil.isNullOrEmpty(listingForDetail.getName())){
			contentDetail += listingForDetail.getName()+listingForDetail.getPropertyType()+" For ";
		}else if(!StringUtil.isNullOrEmpty(listingForDetail.getAddress())){
			contentDetail += listingForDetail.getAddress()+listingForDetail.getPropertyType()+" For ";
		}else {
			contentDetail += listingForDetail.getPropertyType()+" For ";
		}
		// Here the sale check ignores case, unlike the link above.
		contentDetail += "S".equalsIgnoreCase(listingForDetail.getType()) ? "Sale " : "Rent ";
		contentTitle += contentDetail;
		// The title ends with "here. #" and the listing id.
		contentTitle += "here. #"+ listingForDetail.getId();
		// The long description adds the asking price and posting date as received.
		contentDetail2 += contentDetail+"for "+listingForDetail.getAskingPrice()+" since "+listingForDetail.getDatePosted()+" Check its X-Value and View Photos on...";

		final String contentTITLE = contentTitle;
		final String contentDetails =contentDetail2;

		final Dialog dialog = new Dialog(ListingDetailViewActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.social_media_sharing);
		// Copies the dialog's current window attributes and sets width and height to wrap the
		// content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);


		ViewGroup viewGroupCopyLink = (ViewGroup) dialog.findViewById(R.id.layoutcopyLink);
		viewGroupCopyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the link on the clipboard as plain text, confirms with a toast and closes
				// the dialog.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Test", contentURL);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(ListingDetailViewActivity.this, "Copy to clipboard", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		// A new ShareDialog replaces the one made in setViews; its callback closes this dialog
		// only after a successful share.
		FacebookSdk.sdkInitialize(getApplicationContext());
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(
				callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});
		ViewGroup viewGroupFacebook = (ViewGroup) dialog.findViewById(R.id.layout_facebook);
		viewGroupFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook share runs only when ShareDialog can show link content; otherwise
				// the tap does nothing and the dialog stays open.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(contentTITLE)
							.setContentDescription(contentDetails)
							.setContentUrl(Uri.parse(contentURL))
							.build();
					shareDialog.show(linkContent);
				}
			}
		});
		ViewGroup viewGroupWhatsapp=(ViewGroup)dialog.findViewById(R.id.layout_whatsapp);
		viewGroupWhatsapp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the link as plain text to the package set on the intent. startActivity is
				// not guarded here.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,contentURL);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.whatsapp");
				startActivity(sendIntent);
				dialog.dismiss();
			}
		});
		ViewGroup viewGroupTwitter = (ViewGroup) dialog.findViewById(R.id.layout_twitter);
		viewGroupTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Looks for an activity that accepts plain-text ACTION_SEND and whose package
				// starts with the Twitter app prefix, and targets the first match directly.
				Intent tweetIntent = new Intent(Intent.ACTION_SEND);
				tweetIntent.putExtra(Intent.EXTRA_TEXT,contentURL);
				tweetIntent.setType("text/plain");
				PackageManager packManager = getPackageManager();
				List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);
				boolean resolved = false;
				for(ResolveInfo resolveInfo: resolvedInfoList){
					if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
						tweetIntent.setClassName(
								resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name );
						resolved = true;
						break;
					}
				}
				if(resolved){
					startActivity(tweetIntent);
				}else{
					// Without the app, a web tweet intent is opened with ACTION_VIEW and fixed
					// text; the link travels only as an extra. A toast says the app is missing and
					// the dialog closes.
					Intent i = new Intent();
					i.putExtra(Intent.EXTRA_TEXT,contentURL);
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
					startActivity(i);
					Toast.makeText(ListingDetailViewActivity.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		});
		ViewGroup viewGroupShareViaEmail = (ViewGroup) dialog.findViewById(R.id.layout_email);
		viewGroupShareViaEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// E-mail goes through a chooser with a fixed recipient, the title as subject and
				// details plus link as body. When no mail app exists, a toast is shown and the
				// dialog stays open.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
				i.putExtra(Intent.EXTRA_SUBJECT, contentTITLE);
				i.putExtra(Intent.EXTRA_TEXT, contentDetails + "  " + contentURL);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
					dialog.dismiss();
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(ListingDetailViewActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ViewGroup viewGroupSMS = (ViewGroup) dialog.findViewById(R.id.layout_sms);
		viewGroupSMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the SMS composer with an empty "sms:" address and the link as extra text.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse("sms:");
				intent.setData(data);
				intent.putExtra(Intent.EXTRA_TEXT,contentURL);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}



	/**
	 * Asks the server whether public listings are included and sets the bottom buttons from the
	 * answer. FSBO always gives "Call" with free SMS hidden. An agent listing with result "1"
	 * gives "More" with free SMS enabled. Anything else matches FSBO. Responses without a non-null
	 * "result" change nothing.
	 */
	public void getIncludePublicListingIndicator(final boolean goToShowDialog) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getIncludePublicListingIndicator");


		// "result" is passed as the key the task expects in the response.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", parameters, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("result") && !json.isNull("result")) {
							includePublicListing = json.getString("result");
							if(FSBO)
							{
								btnMore.setText("Call");
								btnFreeSMS.setEnabled(false);
								frameLayoutFreeSMS.setVisibility(View.GONE);
							}
							else if("true".equalsIgnoreCase(listingPO.getAgent()) && !StringUtil.isNullOrEmpty(includePublicListing) && "1".equalsIgnoreCase(includePublicListing)) {
								// "More" leads to the Call/SSM chooser in
								// generateActionLayoutForListingDetail.
								btnMore.setText("More");
								frameLayoutFreeSMS.setVisibility(View.VISIBLE);
								btnFreeSMS.setEnabled(true);
							} else {
								btnMore.setText("Call");
								btnFreeSMS.setEnabled(false);
								frameLayoutFreeSMS.setVisibility(View.GONE);
							}
							if (goToShowDialog) {
							}
						}

					}
				}).execute();

	}
	/**
	 * Holds the metadata of the one listing video taken from the API response: id, duration,
	 * title, view count, default thumbnail URL and uploader. The response handler creates it with
	 * the id-only constructor and fills every field through setters; the overlay click reads only
	 * id.
	 */
	private class YouTubeVideo {
		private String id,duration,title,viewCount,sqDefault,uploader;

		/**
		 * Full constructor, setting the id, title, thumbnail, duration and view count through the
		 * setters and the uploader directly.
		 */
		public YouTubeVideo(String id, String title, String sqDefaultP, String durationP, String viewcountP,String uploader) {
			super();
			setId(id);
			setTitle(title);
			setSqDefault(sqDefaultP);
			setDuration(durationP);
			setViewCount(viewcountP);
			this.uploader = uploader;
		}

		public void setUrl(String url) {
		}

		public YouTubeVideo(String id) {
		}

		public String getUploader() {
			return uploader;
		}

		public void setUploader(String uploader) {
			this.uploader = uploader;
		}

		public String getSqDefault() {
			return sqDefault;
		}

		public void setSqDefault(String sqDefault) {
			this.sqDefault = sqDefault;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getViewCount() {
			return viewCount;
		}

		public void setViewCount(String viewCount) {
			this.viewCount = viewCount;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
}
