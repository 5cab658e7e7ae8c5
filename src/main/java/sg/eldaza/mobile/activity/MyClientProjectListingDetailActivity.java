/*
 * Shows one listing from a client shortlist and lets the user contact its agent or open the chat
 * for that shortlist. setViews binds the views from the intent extras and then starts three flows:
 * the full-details request, the unread-notes check and the listener setup. The details response
 * fills the text fields, the facility and amenity sections and the map. It then starts
 * DownloadImageTask, which loads the agent images off the UI thread and builds the photo gallery
 * and pager. Fields filled by the response, such as the image URL lists, agent email and
 * coordinates, are read later by the click handlers.
 */
package sg.eldaza.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.XValueWidget;
import sg.com.evnefen.xvaluewidget.view.XValueWidgetView;
import sg.eldaza.mobile.adapter.GalleryProjectImageAdapter;
import sg.eldaza.mobile.adapter.ImagePagerAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.AmenitiesGroupPO;
import sg.eldaza.mobile.domain.AmenityPO;
import sg.eldaza.mobile.domain.FacilityPO;
import sg.eldaza.mobile.domain.ListingPhotoPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientProjectListingDetailActivity extends BaseActivity {

	/**
	 * Cleared in onDestroy along with the pager adapter's image caches.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * Set once by setUpGoogleMap; while it is non-null, later calls do not add another marker.
	 */
	private GoogleMap map;

	// chat
	private NotesDao notesDao;
	/**
	 * Sent with every notes request made for the badge.
	 */
	private String encryptedUserId;
	private RelativeLayout badge;
	private TextView textViewBadge;
	private AutoChangeBackgroundButton buttonChatBox;
	/**
	 * Handed to NotesDao on each checkNotes call; it is the same list instance every time.
	 */
	private List<SsmMessagesPO> messagesPO = new ArrayList<SsmMessagesPO>();
	
	private TextView textviewProjectName, textviewListingHeader, textviewBedroom, textviewBathroom,
		textviewDateList, textviewAvailableFrom, textviewLeaseTerm, textviewUtilitiesCost, textviewRoomType, textviewDescription,
		textviewSaleOrRent, textviewAskingPrice, textviewAddress, textviewXValue, textviewXValueLabel,
		textviewPropertyType, textviewPSF, textviewPSFBuild, textviewSize, textviewSizeBuild, textviewTenure, textviewDistrict, 
		textviewAgentName, textviewAgentCEANo, textviewAgencyName, textviewTelNo, textviewDesSign, textviewFacSign;
	
	/**
	 * Written on the background thread by populatePhotoInfo and read on the UI thread in
	 * onPostExecute. That order is safe only because AsyncTask runs onPostExecute after
	 * doInBackground returns.
	 */
	private Bitmap bmpAgentPhoto, bmpAgencyLogo;
	/**
	 * The previous and current gallery thumbnails; the previous one has its green highlight
	 * removed when the selection moves.
	 */
	private ImageView mOldImageView, mNewImageView;
	private ImageView imageviewAgencyLogo, imageviewAgentPhoto;
	private RelativeLayout rlButtonCall, rlButtonSMS, relDescription;
	private LinearLayout linearDescription,linearBedroom, linearBathroom, linearSize, linearPSF, linearTenure,
		linearXValue, linearRentalAdditional, linearAvailableFrom, linearLeaseTerm, linearUtilitiesCost;
	
	/**
	 * Lead-generation contact options; the details response hides any whose contact data is
	 * missing.
	 */
	private LinearLayout leadGenCall, leadGenSMS, leadGenEmail, leadGen;
	private String loadingTitle, loadingMsg;
	private RelativeLayout relFacilityTitle;
	private LinearLayout linearFac;
	private RelativeLayout relFacility;
	private RelativeLayout relBusStation, relNearbyMRT, relNearbySchool,relSupermarket, relNerbyMall;
	/**
	 * Amenity names per category; each entry lines up by index with the same category's distance
	 * list below.
	 */
	private List<String> nearbyMRTsName, busStationName, nearbySchoolsName, supermarketName, nearbyMallsName;
	/**
	 * Distances that pair by index with the name lists. Both lists are appended together, so their
	 * sizes always match.
	 */
	private List<String> nearbyMRTsDistance, busStationDistance,nearbySchoolsDistance,supermarketDistance, nearbyMallsDistance;
	private ViewPager pagerBImage;
	private Gallery gallery;
	/**
	 * Kept as the raw strings from the response; they are parsed to doubles only when the map is
	 * zoomed.
	 */
	private String lati,longi;
	private View viewMap;
	/**
	 * When true, onDestroy removes the embedded map fragment; opening the full map screen sets it
	 * to false.
	 */
	private boolean isDestroyForMap;
	/**
	 * Thumbnail and full-size photo URLs, in the same order, so gallery position i and pager page
	 * i show the same photo.
	 */
	private List<String> sImageURL,bImageURL;

	/**
	 * The fields from postalCode to unitNo come from the listing's ProjectPO and are the inputs to
	 * the value-trend widget.
	 */
	private String type, xValue , postalCode, cdResearchSubtype, floor, unitNo;
	/**
	 * Whole square-metre size passed to the trend widget; 0 when the listing has no size.
	 */
	private int sizeForXTrend;
	/**
	 * Holds the agent photo path at index 0 and the agency logo path at index 1; populatePhotoInfo
	 * and onPostExecute rely on that order.
	 */
	private List<String> agentPhotosUrlList;
	/**
	 * refType goes with encryptedId in the details request; shortListId keys the notes queries and
	 * the chat screen.
	 */
	private String refType,shortListId;
	
	/**
	 * Filled from the intent; price and size are shown as passed in. agentEmail is set later from
	 * the details response.
	 */
	private String projectSaleOrRent, projectName, encryptedId, price, size, agentEmail;

	private RelativeLayout relXTrendTitle,relXTrend;
	private TextView textviewXTrend;
	private View viewXTrendDivider;
	private XValueWidgetView xTrendView;
	private ImagePagerAdapter pagerAdapter;
	
	/**
	 * False until the trend section has been opened once; the first opening skips the expand
	 * animation.
	 */
	private boolean isLoadXTrend = false;
	
	/**
	 * Read from preferences when the chat button is tapped.
	 */
	private String sharedStatus;
	/**
	 * Server-relative paths; the base URL is prefixed before each download.
	 */
	private String agentPhotoURL, agencyLogoURL;

	/**
	 * Layout inflated by the base activity for this screen.
	 */
	@Override
	int getRootLayout() {
		return R.layout.my_client_project_listings_details;
	}

	/**
	 * Reads every listing value the caller passed; "projectSaleOrRent" must be present because
	 * setViews calls equals on it.
	 */
	@Override
	void getParametersFromIntent() {
		encryptedId = getIntent().getStringExtra("encryptedId");
		refType = getIntent().getStringExtra("refType");
		shortListId = getIntent().getStringExtra("shortListId");
		projectSaleOrRent = getIntent().getStringExtra("projectSaleOrRent");
		projectName = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		xValue = getIntent().getStringExtra("xvalue");
		size = getIntent().getStringExtra("size");
	}

	/**
	 * Runs after the layout is set and the intent extras are read; the remote requests start only
	 * after all views are bound.
	 */
	@Override
	void setViews() {
		// Starts with the map fragment marked for removal on destroy.
		isDestroyForMap = true;

		// textViewTitleGlobal is inherited from BaseActivity.
		textViewTitleGlobal.setText("Listing Details");
		
		// Needed by both notes requests, so it is read before checkNotes runs.
		encryptedUserId = UserDao.getEncryptedUserId(this);
		
		// Created here and opened and closed around each query in checkNotes.
		notesDao = new NotesDao(this);
		
		buttonChatBox = (AutoChangeBackgroundButton) findViewById(R.id.button_chat);
		badge = (RelativeLayout) findViewById(R.id.badge);
		textViewBadge = (TextView) findViewById(R.id.textViewBadge);
		
		textviewProjectName = (TextView) findViewById(R.id.textview_ProjectName);
		textviewListingHeader = (TextView) findViewById(R.id.textview_ListingHeader);
		textviewSaleOrRent = (TextView) findViewById(R.id.textview_SaleOrRent);
		textviewAskingPrice = (TextView) findViewById(R.id.textview_Price);
		textviewAddress = (TextView) findViewById(R.id.textview_Address);
		textviewXValueLabel = (TextView) findViewById(R.id.textview_XValue);
		textviewXValue = (TextView) findViewById(R.id.textview_XValuePrice);
		textviewDistrict = (TextView) findViewById(R.id.textview_DistrictNo);
		textviewPropertyType = (TextView) findViewById(R.id.textview_PropertyType);
		textviewPSF = (TextView) findViewById(R.id.textview_PSF);
		textviewPSFBuild = (TextView) findViewById(R.id.textview_PSFBuildUp);
		textviewSize = (TextView) findViewById(R.id.textview_Size);
		textviewSizeBuild = (TextView) findViewById(R.id.textview_SizeBuildUp);
		textviewTenure = (TextView) findViewById(R.id.textview_Tenure);
		textviewBedroom = (TextView) findViewById(R.id.textview_Bedroom);
		textviewBathroom = (TextView) findViewById(R.id.textview_Bathrooms);
		textviewDateList = (TextView) findViewById(R.id.textview_DateListed);
		textviewDescription = (TextView) findViewById(R.id.textview_Description);
		textviewRoomType = (TextView) findViewById(R.id.textview_RoomType);
		
		textviewAvailableFrom = (TextView) findViewById(R.id.textview_AvailableFrom);
		textviewLeaseTerm = (TextView) findViewById(R.id.textview_LeaseTerm);
		textviewUtilitiesCost = (TextView) findViewById(R.id.textview_UtilitiesCost);
		linearBedroom = (LinearLayout) findViewById(R.id.linearLayoutBedroom);
		linearBathroom = (LinearLayout) findViewById(R.id.linearLayoutBathroom);
		
		linearSize = (LinearLayout) findViewById(R.id.linearLayoutSize);
		linearPSF = (LinearLayout) findViewById(R.id.linearLayoutPSF);
		linearTenure = (LinearLayout) findViewById(R.id.linearLayoutTenure);
		linearXValue = (LinearLayout) findViewById(R.id.linearLayoutXValue);
		linearRentalAdditional = (LinearLayout) findViewById(R.id.linearLayout_RentalAdditionalInfo);
		
		linearAvailableFrom = (LinearLayout) findViewById(R.id.linearLayoutAvailableFrom);
		linearLeaseTerm = (LinearLayout) findViewById(R.id.linearLayoutLeaseTerm);
		linearUtilitiesCost = (LinearLayout) findViewById(R.id.linearLayoutUtilitiesCost);
		
		textviewAgentName = (TextView) findViewById(R.id.textview_agnetName);
		textviewAgentCEANo = (TextView) findViewById(R.id.textview_agnetCEANo);
		textviewAgencyName = (TextView) findViewById(R.id.textview_agnecyName);
		textviewTelNo = (TextView) findViewById(R.id.textview_TelNo);
		imageviewAgentPhoto = (ImageView) findViewById(R.id.imageView_Agent);
		imageviewAgencyLogo = (ImageView) findViewById(R.id.imageView_Agency);
		rlButtonCall = (RelativeLayout) findViewById(R.id.rl_call);
		rlButtonSMS = (RelativeLayout) findViewById(R.id.rl_sms);
		
		leadGenCall = (LinearLayout) findViewById(R.id.ll_lead_generation_call);
		leadGenSMS = (LinearLayout) findViewById(R.id.ll_lead_generation_sms);
		leadGenEmail = (LinearLayout) findViewById(R.id.ll_lead_generation_email);
		leadGen = (LinearLayout) findViewById(R.id.lead_generation);
		
		relDescription = (RelativeLayout) findViewById(R.id.relativeDescriptionTitle);
		linearDescription = (LinearLayout) findViewById(R.id.linearLayoutDescription);
		textviewDesSign = (TextView) findViewById(R.id.textview_DescriptionSign);

		relXTrendTitle = (RelativeLayout) findViewById(R.id.relativeXTrendTitle);
		viewXTrendDivider = findViewById(R.id.view_XTrendDivider);
		relXTrend = (RelativeLayout) findViewById(R.id.relLayoutXTrend);
		textviewXTrend = (TextView) findViewById(R.id.textview_XTrendSign);

		relFacilityTitle = (RelativeLayout) findViewById(R.id.relativeFacilityTitle);
		linearFac = (LinearLayout) findViewById(R.id.linearLayoutFacContent);
		textviewFacSign = (TextView) findViewById(R.id.textview_FacilitySign);
		
		relFacility = (RelativeLayout) findViewById(R.id.relativeLFacilitiesBar);
		relNearbyMRT = (RelativeLayout) findViewById(R.id.relativeLNearbyMRTBar);
		relBusStation = (RelativeLayout) findViewById(R.id.relativeBusStationBar);
		relNearbySchool = (RelativeLayout) findViewById(R.id.relativeNearbySchoolBar);
		relSupermarket = (RelativeLayout) findViewById(R.id.relativeSupermarketBar);
		relNerbyMall = (RelativeLayout) findViewById(R.id.relativeNearbyMallBar);
		
		viewMap = findViewById(R.id.view_Map);
		gallery = (Gallery) findViewById(R.id.GallerySavePhoto);
		pagerBImage = (ViewPager) findViewById(R.id.pager_BigImage);

		nearbyMRTsName = new ArrayList<String>();
		busStationName = new ArrayList<String>();
		nearbySchoolsName = new ArrayList<String>();
		supermarketName = new ArrayList<String>();
		nearbyMallsName = new ArrayList<String>();
		nearbyMRTsDistance = new ArrayList<String>();
		busStationDistance = new ArrayList<String>();
		nearbySchoolsDistance = new ArrayList<String>();
		supermarketDistance = new ArrayList<String>();
		nearbyMallsDistance = new ArrayList<String>();
		agentPhotosUrlList = new ArrayList<String>();
		
		// Opens the chat for this shortlist; the badge is refreshed in onRestart when the user
		// comes back.
		buttonChatBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored status is read fresh on each tap, with an empty string as the default
				// when the key is missing.
				SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(MyClientProjectListingDetailActivity.this);
				sharedStatus = prfs.getString("sharedStatus", "");

				// The chat screen gets only the shortlist id.
				Intent intent = new Intent(MyClientProjectListingDetailActivity.this, MyClientChatActivity.class);
				intent.putExtra("shortListId", shortListId);
				startActivity(intent);
			}
		});
		
		
		// Only "S" counts as a sale; any other value, including an empty one, shows the rental
		// layout with its extra rows.
		if (projectSaleOrRent.equals("S")) {
			textviewSaleOrRent.setText("For Sale:");
			
			linearRentalAdditional.setVisibility(View.GONE);
		} else {
			textviewSaleOrRent.setText("For Rent:");
			
			linearRentalAdditional.setVisibility(View.VISIBLE);
		}
		
		// Shows the values passed in at once; the address stays blank until the details response
		// fills it.
		textviewProjectName.setText(projectName);
		textviewAddress.setText("");
		textviewAskingPrice.setText(price);
		// The value row is hidden when no value was passed in; otherwise it shows the passed
		// string unchanged.
		if (StringUtil.isNullOrEmpty(xValue)) {
			linearXValue.setVisibility(View.GONE);
		} else {
			textviewXValue.setText(xValue);
		}
		
		// Asynchronous; the fields it fills are blank or default until its response arrives.
		retreiveListingDetails();
		
		// Sets the unread-notes badge.
		checkNotes();
		
		// Listeners can fire before the details load, so the handlers may see null URL lists or an
		// empty phone number.
		registerListener();
	}
	
	/**
	 * Runs when the user returns from another screen such as the chat, so the badge count is
	 * rechecked.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		checkNotes();
	}

	/**
	 * Tears down what this screen created: the map fragment, the memory cache and the pager's
	 * image caches.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy = ", "true");
		// The fragment is looked up again rather than kept in a field.
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);
		// The fragment is kept when the user has opened the full map screen, because that click
		// clears the flag.
		if (isDestroyForMap == true && f != null)
			getFragmentManager().beginTransaction().remove(f).commit();
		
		// Releases the cached bitmaps held in this screen's cache.
		memoryCache.clear();
		// pagerAdapter exists only after DownloadImageTask has finished, so it is null if the
		// screen closes first.
		if (pagerAdapter != null)
		{
			pagerAdapter.imageLoader.clearMemoryCache();
			pagerAdapter.imageLoader.clearDiscCache();
		}
		
	}

	/**
	 * Attaches every click and selection handler. The handlers read fields at tap time, so they
	 * see whatever the details response has filled by then.
	 */
	private void registerListener() {
		// Tapping a thumbnail moves the big-image pager to the same index, since both lists share
		// one order.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pagerBImage.setCurrentItem(position);
			}
		});

		// Selection also happens when scrolling the gallery and when setSelection(0) runs in
		// onPostExecute.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			@SuppressLint("ResourceAsColor")
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pagerBImage.setCurrentItem(position);
				// The selected item view is assumed to be an ImageView produced by the gallery
				// adapter.
				mNewImageView = (ImageView) view;
				// Resource 0 clears the earlier highlight before the new thumbnail is marked.
				if (mOldImageView != null)
					mOldImageView.setBackgroundResource(0);
				if (mNewImageView != null) {
					// Only a non-null view becomes the new "old" view, so a null selection leaves
					// the earlier highlight tracked.
					mNewImageView.setBackgroundColor(getResources().getColor(R.color.green));
					mOldImageView = mNewImageView;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Opens the full-screen viewer on the page now showing.
		pagerBImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The cast assumes bImageURL is the ArrayList built in the details response.
				bundle.putStringArrayList("bImageURL", (ArrayList<String>) bImageURL);
				// The position is sent as a string, not an int.
				bundle.putString("currentPos", String.valueOf(pagerBImage.getCurrentItem()));
				Intent intent = new Intent(MyClientProjectListingDetailActivity.this, MyClientProjectListingDetailShowBigImageActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Opens the full map screen with the raw coordinate strings and the project name.
		viewMap .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("latitude", lati);
				bundle.putString("longitude", longi);
				bundle.putString("projectName", projectName);
				// Cleared before the new screen starts, so a later onDestroy leaves the map
				// fragment in place.
				isDestroyForMap = false;
				Intent intent = new Intent(MyClientProjectListingDetailActivity.this, MyClientProjectListingDetailShowMapActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The description panel toggles on its visibility; the sign shows "-" when open and "+"
		// when closed.
		relDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linearDescription.getVisibility() == View.GONE) {
					UIUtil.expand(linearDescription);
					textviewDesSign.setText("-");
				} else {
					UIUtil.collapse(linearDescription);
					textviewDesSign.setText("+");
				}
			}
		});

		// The trend widget view was added to relXTrend by the details response; this only toggles
		// it.
		relXTrendTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (relXTrend.getVisibility() == View.GONE)
				{
					// On the first opening the container is shown directly, since UIUtil.expand is
					// used only for later openings.
					if(!isLoadXTrend)
					{
						relXTrend.setVisibility(View.VISIBLE);
						textviewXTrend.setText("-");

						// Later openings go through UIUtil.expand.
						isLoadXTrend = true;
					} else {
						UIUtil.expand(relXTrend);
						textviewXTrend.setText("-");
					}
				}
				else
				{
					// Closing always animates with UIUtil.collapse.
					UIUtil.collapse(relXTrend);
					textviewXTrend.setText("+");
				}
			}
		});

		// Same expand and collapse toggle as the description, applied to the facilities panel.
		relFacilityTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linearFac.getVisibility() == View.GONE) {
					UIUtil.expand(linearFac);
					textviewFacSign.setText("-");
				} else {
					UIUtil.collapse(linearFac);
					textviewFacSign.setText("+");
				}
			}
		});
		
		// Confirms before opening the dialer with the agent's number.
		rlButtonCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is captured when the button is tapped, so a later change to the text
				// view does not affect this dialog.
				final String phoneNo = textviewTelNo.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyClientProjectListingDetailActivity.this);
                builder.setTitle("Notice");
                builder.setMessage("Would you want to call to this agent?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// ACTION_DIAL only opens the dialer with the number filled in; the user
                    	// still places the call.
                    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNo));
                    	startActivity(intent);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                    	dialog.cancel();
                    }
                });
                builder.show();
			}
		});
		
		// Confirms, then opens the SMS app addressed to the agent with a prefilled enquiry.
		rlButtonSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String phoneNo = textviewTelNo.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyClientProjectListingDetailActivity.this);
                builder.setTitle("Notice");
                builder.setMessage("Would you want to send message to this agent?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Picks the size-or-rooms phrase for the message. For a property type
                    	// starting with "HDB" the type text itself is used. Otherwise the land
                    	// size is used, falling back to the build-up size when the land size is
                    	// empty.
                    	String sizeOrRooms;
                    	
                    	if (textviewPropertyType.getText().toString().startsWith("HDB"))
                    	{
                    		sizeOrRooms = textviewPropertyType.getText().toString();
                    	}
                    	else 
                    	{
                    		if (!StringUtil.isNullOrEmpty(textviewSize.getText().toString()))
                    		{
                    			sizeOrRooms = textviewSize.getText().toString();
                    		}
                    		else
                    		{
                    			sizeOrRooms = textviewSizeBuild.getText().toString();
                    		}
                    	}
                    	
                    	Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.fromParts("sms", phoneNo, null));
                        // Passing true for the call flag makes the message ask for "SMS/Call"
                        // rather than "Email".
                        smsIntent.putExtra("sms_body", getEmailSMSEnquiry(projectSaleOrRent.equals("S"), projectName, sizeOrRooms, true, textviewAgentName.getText().toString()));
                        startActivity(smsIntent);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                    	dialog.cancel();
                    }
                });
                builder.show();
			}
		});
		
		
		// Lead-generation call: the dialog shows the agent's name and number, and YES opens the
		// dialer.
		leadGenCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyClientProjectListingDetailActivity.this);

			builder.setTitle(
					("Call "
					+ textviewAgentName.getText().toString()));
			// The message is the raw phone text as shown on screen.
			builder.setMessage(textviewTelNo.getText()
					.toString());

			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The number is read again when YES is pressed, not captured when the
							// dialog opens.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + textviewTelNo.getText()));
							startActivity(intent);
						}
					});

			// A null listener lets NO simply dismiss the dialog.
			builder.setNegativeButton("NO", null);

			AlertDialog dialog = builder.create();
			dialog.show();
			}
		
		});

		// Lead-generation SMS, built like the SMS button above but reading the number when YES is
		// pressed.
		leadGenSMS.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyClientProjectListingDetailActivity.this);

			builder.setTitle(
					("SMS " + textviewAgentName.getText()
							.toString()));
			builder.setMessage(textviewTelNo.getText()
					.toString());

			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Same rule for choosing the size phrase as in the SMS button handler.
							String sizeOrRooms;
		                	
		                	if (textviewPropertyType.getText().toString().startsWith("HDB"))
		                	{
		                		sizeOrRooms = textviewPropertyType.getText().toString();
		                	}
		                	else 
		                	{
		                		if (!StringUtil.isNullOrEmpty(textviewSize.getText().toString()))
		                		{
		                			sizeOrRooms = textviewSize.getText().toString();
		                		}
		                		else
		                		{
		                			sizeOrRooms = textviewSizeBuild.getText().toString();
		                		}
		                	}
		                	
		                	Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		                    smsIntent.setData(Uri.fromParts("sms", textviewTelNo.getText().toString(), null));
		                    // The body is built by getEmailSMSEnquiry with the SMS/Call wording.
		                    smsIntent.putExtra("sms_body", getEmailSMSEnquiry(projectSaleOrRent.equals("S"), projectName, sizeOrRooms, true, textviewAgentName.getText().toString()));
		                    startActivity(smsIntent);
						}
					});

			builder.setNegativeButton("NO", null);

			AlertDialog dialog = builder.create();
			dialog.show();
			}
		
		});

		// Lead-generation email: after confirmation it builds a mailto URI and lets the user pick
		// an email app.
		leadGenEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyClientProjectListingDetailActivity.this);

			builder.setTitle(
					("Send an Email to "
					+ textviewAgentName.getText().toString() + "?"));

			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Same rule for choosing the size phrase as in the SMS paths.
							String sizeOrRooms;
		                	
		                	if (textviewPropertyType.getText().toString().startsWith("HDB"))
		                	{
		                		sizeOrRooms = textviewPropertyType.getText().toString();
		                	}
		                	else 
		                	{
		                		if (!StringUtil.isNullOrEmpty(textviewSize.getText().toString()))
		                		{
		                			sizeOrRooms = textviewSize.getText().toString();
		                		}
		                		else
		                		{
		                			sizeOrRooms = textviewSizeBuild.getText().toString();
		                		}
		                	}
		                    
		                    Intent email = new Intent(Intent.ACTION_SENDTO);
		                    // Subject and body are percent-encoded with Uri.encode so spaces and
		                    // the newline survive in the mailto URI; agentEmail is inserted as it
		                    // stands.
		                    String uriText = "mailto:" + agentEmail + "?subject=" + 
		                    Uri.encode("Listing Enquiry from SRX Home Search") + "&body=" + Uri.encode(getEmailSMSEnquiry(projectSaleOrRent.equals("S"), projectName, sizeOrRooms, false, textviewAgentName.getText().toString()));
		                    	
		                    Uri uri = Uri.parse(uriText);
		                    
		                    email.setData(uri);
		                    // Shows a chooser titled "Send Email" over ACTION_SENDTO.
		                    startActivity(Intent.createChooser(email, "Send Email"));
						}
					});

			builder.setNegativeButton("NO", null);

			AlertDialog dialog = builder.create();
			dialog.show();
			}
		
		});
	}


	/**
	 * Chooses which notes query sets the badge. With no messages stored locally for this shortlist
	 * it asks for notes before the current time. Otherwise it asks for notes after the newest
	 * stored one.
	 */
	private void checkNotes()
	{
		// The DAO is open only for this single read, so each check reopens it.
		notesDao.open();
		List<SsmMessagesPO> po = notesDao.getSsmMessagesFromDB(messagesPO, shortListId);
		notesDao.close();

		// An empty local store means there is no timestamp to query after.
		if (po.size() == 0)
		{
			RetrieveNotesBeforeTime();
		}
		else
		{
			RetrieveNotesAfterTime(po);
		}
	}
	
	/**
	 * Counts every note the server returns for the shortlist and shows that number on the badge.
	 */
	private void RetrieveNotesBeforeTime()
	{
		// Starts from the shared base parameters built by the chat activity, then adds this
		// query's action and ids.
		Map<String, String> parameters = MyClientChatActivity.simpleKeyAndValue(this);
		
		parameters.put("action", "getNotesByShortlistIdBeforeTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortListId);
		


		new SimpleRequestResponseTask(this, 
				PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "data", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {

				// A missing or null "data" leaves the badge in its current state; an empty array
				// hides it.
				if (!json.isNull("data")) {

					JSONArray array = json.getJSONArray("data");
					if (array.length() > 0) {
						// For example, 5 notes show "5" on the badge.
						textViewBadge.setText  (Integer.toString(array.length()));
						badge.setVisibility(View.VISIBLE);
					}
					else {
						badge.setVisibility(View.GONE);
					}
				}
			}
		}).setShowProgressBar(false).execute();
	}

	/**
	 * Asks for notes after the newest stored message's send time and shows how many arrived.
	 */
	private void RetrieveNotesAfterTime(List<SsmMessagesPO> po)
	{
		
		Map<String, String> parameters = MyClientChatActivity.simpleKeyAndValue(this);
		
		parameters.put("action", "getNotesByShortlistIdAfterTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortListId);
		// Uses the last element's send time, so the list is assumed to be ordered oldest first; po
		// is non-empty here because checkNotes checked its size.
		parameters.put("timestamp", po.get(po.size() - 1).getDateSent());


		new SimpleRequestResponseTask(this, 
				PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "data", 
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {

				JSONArray array = json.getJSONArray("data");
				// The count shown is the array length minus one: 4 items give "3", and 0 or 1 item
				// hides the badge.
				if ((array.length()-1) > 0) {
					
					textViewBadge.setText  (Integer.toString((array.length()-1)));
					badge.setVisibility(View.VISIBLE);
				}
				else {
					badge.setVisibility(View.GONE);
				}

			}
		}).setShowProgressBar(false).execute();
	}
	
	
	/**
	 * Loads the full listing and fills nearly every section of the screen from one response. It
	 * also starts the map setup and the image download.
	 */
	private void retreiveListingDetails() {
		// This request uses the listing endpoint rather than the consumer API used by the notes
		// queries.
		String url = PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadFullListingDetails");
		parametersMap.put("encryptedListingRefId", encryptedId);
		parametersMap.put("refType", refType);
		
		// The callback runs after the task's request completes, and it updates views directly.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, parametersMap, "listing", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// Each nested part of the listing is read as text and decoded with Gson into its
				// domain object.
				JSONObject listing = (JSONObject)json.get("listing");
				
				Type collectionType_photo = new TypeToken<ListingPhotoPO>(){}.getType();
				ListingPhotoPO listingPhotos = new Gson().fromJson(listing.getString("listingPhotoPO"), collectionType_photo);
				// The URL lists are built only on the first response, so a repeat call does not
				// duplicate photos.
				if(sImageURL==null&&bImageURL==null){
					sImageURL = new ArrayList<String>();
					bImageURL = new ArrayList<String>();
					for (int x = 0; x < listingPhotos.getListingImageLinks().size(); x++) {
						PhotoPO photoPO = listingPhotos.getListingImageLinks().get(x);
	
						sImageURL.add(photoPO.getThumbnailUrl());
						bImageURL.add(photoPO.getUrl());
						
					}
				}
				
				// Logs the thumbnail list.
				Log.v("sImageURL = ", String.valueOf(sImageURL));
				
				// listingDetailPO holds the project data, address, facilities, amenities and
				// coordinates.
				JSONObject listingDetail = (JSONObject)listing.get("listingDetailPO");
				Type projectPOType = new TypeToken<ProjectPO>(){}.getType();
				ProjectPO projectDetails = new Gson().fromJson(listingDetail.getString("listingPO"), projectPOType);

				// These values feed the trend widget below.
				postalCode = projectDetails.getPostalCode();
				cdResearchSubtype = projectDetails.getSubtype();
				type = projectDetails.getType();
				floor = projectDetails.getFloor();
				unitNo = projectDetails.getUnitNumber();
				//x-value
				if(!StringUtil.isNullOrEmpty(projectDetails.getSize())){
					// This local size shadows the field; the field from the intent is what the
					// size row shows further down. The size is parsed into whole square metres.
					String size = projectDetails.getSize();
					size =size.trim();
					// A string containing "sqft" is handled in the branches below; any other
					// string must parse as a plain number, for example "85" gives 85.
					if(size.indexOf("sqft") != -1){
						// When both units appear, the number before the first space is taken as
						// square metres: "111.5 sqm / 1,200 sqft" gives 111.5, rounded to 112.
						if(size.indexOf("sqm") != -1){
							// indexOf(" ") must find a space here, or substring gets a negative
							// end.
							double sizeSqm = Double.valueOf(size.substring(0,size.indexOf(" ")));

							sizeForXTrend = (int)Math.round(sizeSqm);
								
						}
						else{
							// Takes the text before the first space and removes commas: "1,200
							// sqft" becomes "1200". Without a space the whole string is kept, so
							// "1200sqft" stays as is and is cut at "sqft" below.
							String sizeSqft = (size.indexOf(" ") != -1 ? size.substring(0,size.indexOf(" ")) : size).replaceAll(",", "");
							double sizeSqm = 0.0;
							// An empty number leaves the size at 0.0.
							if(!StringUtil.isNullOrEmpty(sizeSqft)){
								if(sizeSqft.contains("sqft"))
									sizeSqm = StringUtil.sqftToSqm(Double.valueOf(sizeSqft.substring(0,sizeSqft.indexOf("sqft"))));
								else
									sizeSqm = StringUtil.sqftToSqm(Double.valueOf(sizeSqft));
							}
							
								
							sizeForXTrend = (int)Math.round(sizeSqm);

						}
					}else{
						
						// Also reached for values without any unit text.
						sizeForXTrend = (int)Math.round(Double.valueOf(size));

					}
				}else{

					// No size at all sends 0 to the widget.
					sizeForXTrend = 0;


				}
				// Floor and unit are sent only when both are integers; otherwise both go as empty
				// strings and the widget gets no unit position.
				if (StringUtil.isInteger(floor)&&StringUtil.isInteger(unitNo)) {
					xTrendView = XValueWidget.getXValue(MyClientProjectListingDetailActivity.this, 
							postalCode, cdResearchSubtype, floor, unitNo, sizeForXTrend, type, false);
				} else {
					// Same call without floor and unit.
					xTrendView = XValueWidget.getXValue(MyClientProjectListingDetailActivity.this, 
							postalCode, cdResearchSubtype, "", "", sizeForXTrend, type, false);
				}
				
				// The widget view is added each time the response is handled; the section's
				// visibility is decided at the end of this method.
				relXTrend.addView(xTrendView);
				
				//detail
				
				if (StringUtil.isNullOrEmpty(projectDetails.getListingHeader())) {
					textviewListingHeader.setVisibility(View.GONE);
				} else {
					textviewListingHeader.setVisibility(View.VISIBLE);
					textviewListingHeader.setText(projectDetails.getListingHeader());
				}
				
				// fullAddress replaces the blank set in setViews.
				textviewAddress.setText(listingDetail.getString("fullAddress"));
				textviewPropertyType.setText(projectDetails.getPropertyType());
				// An empty room value hides the bedroom row.
				if (StringUtil.isNullOrEmpty(projectDetails.getRooms())) {
					linearBedroom.setVisibility(View.GONE);
				} else {
					// Only the first character of the rooms string is shown.
					textviewBedroom.setText(projectDetails.getRooms().substring(0, 1));
				}
				
				// This size is the field from the intent, not the parsed local above.
				textviewSize.setText(size);
				if (StringUtil.isNullOrEmpty(projectDetails.getBathroom())) {
					linearBathroom.setVisibility(View.GONE);
				} else {
					textviewBathroom.setText(projectDetails.getBathroom());
				}
				
				if (StringUtil.isNullOrEmpty(projectDetails.getPsf())) {
					linearPSF.setVisibility(View.GONE);
				} else {
					textviewPSF.setText(projectDetails.getPsf());
				}
				
				if (StringUtil.isNullOrEmpty(projectDetails.getTenure())) {
					linearTenure.setVisibility(View.GONE);
				} else {
					textviewTenure.setText(projectDetails.getTenure());
				}
				
				// The posting date is shown as the string the server sent.
				textviewDateList.setText(projectDetails.getDatePosted());
				
				// An empty remark hides the description title bar, so the panel can't be opened.
				if (StringUtil.isNullOrEmpty(projectDetails.getRemarks())) {
					relDescription.setVisibility(View.GONE);
				} else {
					textviewDescription.setText(projectDetails.getRemarks());
				}
				
				// Room type 0 means a master room and 1 a common room; any other value leaves the
				// text view unchanged.
				if (projectDetails.getRoomType().intValue() == 0) {
					textviewRoomType.setText("Master Room");
				} else if (projectDetails.getRoomType().intValue() == 1) {
					textviewRoomType.setText("Common Room");
				}
				
				
				// A missing date hides the row; otherwise it is formatted as day/month/year.
				if (projectDetails.getDateAvailableFrom() == null) {
					linearAvailableFrom.setVisibility(View.GONE);
				} else {
					linearAvailableFrom.setVisibility(View.VISIBLE);
					// The pattern uses the device's default locale and time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					String time = "";
					try {
						time = sdf.format(new Date(projectDetails.getDateAvailableFrom().getTime()));
						textviewAvailableFrom.setText(time);
					} catch (NumberFormatException e) {

					}
				}

				// A lease term of 0 hides the row. 1 shows "1 Month", 2 to 24 show "N Months", and
				// any other value, such as 36 or a negative one, shows "24 Months".
				if ((projectDetails.getLeaseTerm() == 0)) {
					linearLeaseTerm.setVisibility(View.GONE);
				} else {
					linearLeaseTerm.setVisibility(View.VISIBLE);

					if (projectDetails.getLeaseTerm() == 1) {
						textviewLeaseTerm.setText("1 Month");
					} else if ((projectDetails.getLeaseTerm() > 1) && 
							(projectDetails.getLeaseTerm() <= 24)) {
						textviewLeaseTerm.setText(projectDetails.getLeaseTerm() + " Months");
					} else {
						textviewLeaseTerm.setText("24 Months");
					}
				}

				// A utilities cost of 0 hides the row; otherwise a dollar sign is put in front of
				// the value as it stands.
				if (projectDetails.getMonthlyUtilitiesCost() == 0) {
					linearUtilitiesCost.setVisibility(View.GONE);
				} else {
					linearUtilitiesCost.setVisibility(View.VISIBLE);
					textviewUtilitiesCost.setText("$" + projectDetails.getMonthlyUtilitiesCost());
				}
				
				//agent detail
				Type collectionType_agent = new TypeToken<AgentPO>(){}.getType();
				// The agent's details fill the contact card and provide the number and email used
				// by the contact handlers.
				AgentPO agent = new Gson().fromJson(listing.getString("agentPO"), collectionType_agent);
				
				textviewAgentName.setText(agent.getName());
				textviewAgentCEANo.setText(agent.getCeaRegNo());
				textviewAgencyName.setText(agent.getAgencyName());
				textviewTelNo.setText(agent.getMobile());
				agentEmail = agent.getEmail();
				
				// With neither an email nor a mobile the whole lead-generation block is hidden.
				// Otherwise each option whose data is missing is hidden on its own.
				if((StringUtil.isNullOrEmpty(agent.getEmail()))&&(StringUtil.isNullOrEmpty(agent.getMobile()))){
					leadGen.setVisibility(View.GONE);
				}else{
					if(StringUtil.isNullOrEmpty(agent.getEmail())){
						leadGenEmail.setVisibility(View.GONE);
					}

					// Both SMS and call need the mobile number.
					if(StringUtil.isNullOrEmpty(agent.getMobile())){
						leadGenSMS.setVisibility(View.GONE);
						leadGenCall.setVisibility(View.GONE);
					}
				}
				// Photo first, then logo, matching the index order populatePhotoInfo reads; both
				// are added even when empty.
				agentPhotoURL = agent.getPhoto();
				// Entries are appended, so each repeat response grows this list.
				agentPhotosUrlList.add(agentPhotoURL);
				agencyLogoURL = agent.getAgencyLogo();
				agentPhotosUrlList.add(agencyLogoURL);
					
					
				//facilities
				Type collectionType_eventFac = new TypeToken<List<FacilityPO>>(){}.getType();
				// One bullet row is inflated per facility; an empty list hides the whole
				// facilities bar.
				List<FacilityPO> facilityList = new Gson().fromJson(listingDetail.getString("facilities"), collectionType_eventFac);
				if (facilityList.size() == 0) {
					relFacility.setVisibility(View.GONE);
				} else {
					relFacility.setVisibility(View.VISIBLE);
					// Rows are appended to the container without clearing it first.
					ViewGroup viewValuerContainer = (ViewGroup) findViewById(R.id.linearLayout_Facilities);
					for (int i = 0; i < facilityList.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.facilities_layout, null);
						viewValuerContainer.addView(viewValuerRoot);
						ImageView imageViewFacility = (ImageView) viewValuerRoot.findViewById(R.id.imageview_Facilities);
						imageViewFacility.setImageResource(R.drawable.bullet);
						TextView textviewFacName = (TextView) viewValuerRoot.findViewById(R.id.textview_Facilities);
						textviewFacName.setText(facilityList.get(i).getName());
					}
				}
				

				//amenity
				Type collectionType_eventAmenity = new TypeToken<List<AmenitiesGroupPO>>(){}.getType();
				// Sorts the amenities into five categories. Trains, supermarkets, bus stops and
				// malls match by exact category name; schools match any category containing
				// "School". Categories that match none of these are dropped.
				List<AmenitiesGroupPO> amenitiesGroup = new Gson().fromJson(listingDetail.getString("primaryAmenitiesGroups"), collectionType_eventAmenity);
				// The else-if order means a category goes into only the first bucket it matches.
				for(int j = 0 ; j < amenitiesGroup.size();j++){
					if(amenitiesGroup.get(j).getCategory().equals("Trains (MRT & LRT)")){
						List<AmenityPO> amenity = amenitiesGroup.get(j).getAmenities();
						for(int k = 0 ; k < amenity.size();k++){
							nearbyMRTsName.add(amenity.get(k).getName());
							nearbyMRTsDistance.add(amenity.get(k).getDistance());
						}
					}
					else if(amenitiesGroup.get(j).getCategory().toString().indexOf("School")!=-1){
						List<AmenityPO> amenity = amenitiesGroup.get(j).getAmenities();
						for(int k = 0 ; k < amenity.size();k++){
							nearbySchoolsName.add(amenity.get(k).getName());	
							nearbySchoolsDistance.add(amenity.get(k).getDistance());	
						}
					}
					else if(amenitiesGroup.get(j).getCategory().equals("Groceries & Supermarts")){
						List<AmenityPO> amenity = amenitiesGroup.get(j).getAmenities();
						for(int k = 0 ; k < amenity.size();k++){
							supermarketName.add(amenity.get(k).getName());	
							supermarketDistance.add(amenity.get(k).getDistance());	
						}
					}
					else if(amenitiesGroup.get(j).getCategory().equals("Bus Stops")){
						List<AmenityPO> amenity = amenitiesGroup.get(j).getAmenities();
						for(int k = 0 ; k < amenity.size();k++){
							busStationName.add(amenity.get(k).getName());	
							busStationDistance.add(amenity.get(k).getDistance());	
						}
					}
					else if(amenitiesGroup.get(j).getCategory().equals("Shopping Malls")){
						List<AmenityPO> amenity = amenitiesGroup.get(j).getAmenities();
						for(int k = 0 ; k < amenity.size();k++){
							nearbyMallsName.add(amenity.get(k).getName());	
							nearbyMallsDistance.add(amenity.get(k).getDistance());	
						}
					}
				}
				
				// Each category section is hidden when empty; otherwise one row per amenity shows
				// its name and its distance from the same index.
				if (nearbyMRTsName.size() == 0) {
					relNearbyMRT.setVisibility(View.GONE);
				} else {
					relNearbyMRT.setVisibility(View.VISIBLE);
					// Like the facilities, rows are added to the existing container without
					// clearing it.
					ViewGroup viewValuerContainerMRT = (ViewGroup) findViewById(R.id.linearLayout_NearByMRT);
					for (int i = 0; i < nearbyMRTsName.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.nearby_layout, null);
						viewValuerContainerMRT.addView(viewValuerRoot);
						ImageView imageViewNearby = (ImageView) viewValuerRoot.findViewById(R.id.imageview_Nearby);
						imageViewNearby.setImageResource(R.drawable.bullet);
						TextView textviewNearbyName = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyName);
						textviewNearbyName.setText(nearbyMRTsName.get(i));
						TextView textviewNearbyDis = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyDistance);
						textviewNearbyDis.setText(nearbyMRTsDistance.get(i));
					}
				}
				
				// Bus stops use their own row layout, which has no bullet image.
				if (busStationName.size() == 0) {
					relBusStation.setVisibility(View.GONE);
				} else {
					relBusStation.setVisibility(View.VISIBLE);
					ViewGroup viewValuerContainerBus = (ViewGroup) findViewById(R.id.linearLayout_BusStation);
					for (int i = 0; i < busStationName.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.bus_station_layout, null);
						viewValuerContainerBus.addView(viewValuerRoot);
						TextView textviewBusName = (TextView) viewValuerRoot.findViewById(R.id.textview_BusName);
						textviewBusName.setText(busStationName.get(i));
						TextView textviewBusDis = (TextView) viewValuerRoot.findViewById(R.id.textview_BusDistance);
						textviewBusDis.setText(busStationDistance.get(i));
					}
				}

				// Schools, supermarkets and malls share the bullet row layout used for trains.
				if (nearbySchoolsName.size() == 0) {
					relNearbySchool.setVisibility(View.GONE);
				} else {
					relNearbySchool.setVisibility(View.VISIBLE);
					ViewGroup viewValuerContainerNearSchool = (ViewGroup) findViewById(R.id.linearLayout_nearbySchool);
					for (int i = 0; i < nearbySchoolsName.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.nearby_layout, null);
						viewValuerContainerNearSchool.addView(viewValuerRoot);
						ImageView imageViewNearby = (ImageView) viewValuerRoot.findViewById(R.id.imageview_Nearby);
						imageViewNearby.setImageResource(R.drawable.bullet);
						TextView textviewNearbyName = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyName);
						textviewNearbyName.setText(nearbySchoolsName.get(i));
						TextView textviewNearbyDis = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyDistance);
						textviewNearbyDis.setText(nearbySchoolsDistance.get(i));
					}
				}
				
				// Same pattern for supermarkets.
				if (supermarketName.size() == 0) {
					relSupermarket.setVisibility(View.GONE);
				} else {
					relSupermarket.setVisibility(View.VISIBLE);
					ViewGroup viewValuerContainerSup = (ViewGroup) findViewById(R.id.linearLayout_Supermarket);
					for (int i = 0; i < supermarketName.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.nearby_layout, null);
						viewValuerContainerSup.addView(viewValuerRoot);
						ImageView imageViewNearby = (ImageView) viewValuerRoot.findViewById(R.id.imageview_Nearby);
						imageViewNearby.setImageResource(R.drawable.bullet);
						TextView textviewNearbyName = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyName);
						textviewNearbyName.setText(supermarketName.get(i));
						TextView textviewNearbyDis = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyDistance);
						textviewNearbyDis.setText(supermarketDistance.get(i));
					}
				}
				
				// Same pattern for malls.
				if (nearbyMallsName.size() == 0) {
					relNerbyMall.setVisibility(View.GONE);
				} else {
					relNerbyMall.setVisibility(View.VISIBLE);
					ViewGroup viewValuerContainerNearMall = (ViewGroup) findViewById(R.id.linearLayout_NearbyMall);
					for (int i = 0; i < nearbyMallsName.size(); i++) {
						View viewValuerRoot = View.inflate(MyClientProjectListingDetailActivity.this, R.layout.nearby_layout, null);
						viewValuerContainerNearMall.addView(viewValuerRoot);
						ImageView imageViewNearby = (ImageView) viewValuerRoot.findViewById(R.id.imageview_Nearby);

						imageViewNearby.setImageResource(R.drawable.bullet);
						TextView textviewNearbyName = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyName);
						textviewNearbyName.setText(nearbyMallsName.get(i));
						TextView textviewNearbyDis = (TextView) viewValuerRoot.findViewById(R.id.textview_NearbyDistance);
						textviewNearbyDis.setText(nearbyMallsDistance.get(i));
					}
				}
				
				//gis
				lati = listingDetail.getString("latitude");
				// Both coordinates must parse as doubles, since zoomToMap reads them when the map
				// becomes available.
				longi = listingDetail.getString("longitude");
				Log.v("Latitude = ", lati);
				// Must come after lati and longi are set, because it may zoom right away.
				setUpGoogleMap();
				// Starts after the URL lists are filled, since onPostExecute builds the gallery
				// and pager from them.
				new DownloadImageTask().execute(agentPhotosUrlList);
				
				
				// The trend title and divider are hidden when the widget reports no chart and no
				// transactions; otherwise they are shown.
				if(xTrendView.isNoChartAndTransaction()){
					relXTrendTitle.setVisibility(View.GONE);
					viewXTrendDivider.setVisibility(View.GONE);
				}else{
					relXTrendTitle.setVisibility(View.VISIBLE);
					viewXTrendDivider.setVisibility(View.VISIBLE);
				}
			}
		});
		// Starts the request; the handler above runs when the task completes.
		task.execute();
	}
	
	/**
	 * Runs on the background thread. It relies on the list holding the photo path at index 0 and
	 * the logo at index 1; an empty list leaves both bitmaps null.
	 */
	private void populatePhotoInfo(List<String> agentURL) {
		if (agentURL.size() > 0) {
			bmpAgentPhoto = downloadAgentPhoto(agentURL.get(0));
			// The logo uses the same download path as the photo.
			bmpAgencyLogo = downloadAgentPhoto(agentURL.get(1));
		} 
	}
	
	/**
	 * Downloads one image synchronously and returns null on any failure, so it must stay off the
	 * UI thread.
	 */
	private Bitmap downloadAgentPhoto(String url) {
		Bitmap bmp = null;
		HttpClient httpclient = null;
		try {
			// Spaces are percent-encoded first because java.net.URI rejects a raw space and would
			// throw.
			URI uri  = new URI(PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + url.replaceAll(" ", "%20"));
			HttpGet httpGet = new HttpGet(uri.toString());

			// A new client is created per download and shut down in the finally block.
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			InputStream is = response.getEntity().getContent();
			try {
				// decodeStream returns null for data it can't decode.
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}

		} catch (Exception e) {
			// The error is only logged, and the method returns the null bitmap.
			e.printStackTrace();
		} finally {
			// httpclient is null when building the URI failed, since that happens before the
			// client is created.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bmp;
	}
	
	/**
	 * Downloads the two agent images in the background, then sets up the image views, the gallery
	 * and the pager on the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<List<String>, Void, Void> {

		/**
		 * Only the first list argument is read.
		 */
		@Override
		protected Void doInBackground(List<String>... listSmallImageURL) {

			populatePhotoInfo(listSmallImageURL[0]);

			return null;
		}

		/**
		 * Fills in the default loading texts when none are set.
		 */
		protected void onPreExecute() {
			if (StringUtil.isNullOrEmpty(loadingTitle)) {
				loadingTitle = "Please wait...";
			}

			if (StringUtil.isNullOrEmpty(loadingMsg)) {
				loadingMsg = "Retrieving data ...";
			}
		}

		/**
		 * Runs on the UI thread after doInBackground. It shows the downloaded bitmaps, then
		 * requests the same two images through ImageLoader, which sets them again when they load.
		 */
		protected void onPostExecute(Void result) {

			// A failed download is a null bitmap, which clears the image view.
			imageviewAgentPhoto.setImageBitmap(bmpAgentPhoto);
			imageviewAgencyLogo.setImageBitmap(bmpAgencyLogo);
			//new imageloader for agent photo and agency logo
			if(agentPhotosUrlList.size()>0){
				// The "agent" argument is passed as given to ImageLoader; each path is prefixed
				// with the base URL.
				ImageLoader imageLoader = new ImageLoader(MyClientProjectListingDetailActivity.this, "agent");
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + agentPhotosUrlList.get(0), imageviewAgentPhoto);
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(MyClientProjectListingDetailActivity.this) + agentPhotosUrlList.get(1), imageviewAgencyLogo);
			}
			
			// sImageURL is non-null here only because the details handler filled it before
			// starting this task.
			GalleryProjectImageAdapter galleryAdapter = new GalleryProjectImageAdapter(MyClientProjectListingDetailActivity.this, sImageURL);
			gallery.setAdapter(galleryAdapter);
			gallery.setSelection(0);

			galleryAdapter.notifyDataSetChanged();

			gallery.setSpacing(10);

			// The pager shows the full-size photos in the same order as the gallery thumbnails.
			pagerAdapter = new ImagePagerAdapter(MyClientProjectListingDetailActivity.this,bImageURL, false);
			pagerBImage.setAdapter(pagerAdapter);
			pagerBImage.setCurrentItem(0);

			// Hides the progress dialog.
			hideProgressDialog();
		}
	}

	/**
	 * Gets the map from the embedded fragment only on the first call.
	 */
	private void setUpGoogleMap() {
		if (map == null) {
			// Assumes the layout contains the R.id.map fragment; the cast fails otherwise.
			map = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			// When getMap returns no map, no marker is placed and map stays null, so a later call
			// tries again.
			if (map != null) {
				zoomToMap();
			}
		}
	}

	/**
	 * Places one marker titled with the project name and centres the camera on it at zoom level
	 * 15.
	 */
	private void zoomToMap() {
		// A non-numeric coordinate string makes parseDouble throw.
		LatLng latlng = new LatLng(Double.parseDouble(lati),
				Double.parseDouble(longi));
		map.addMarker(new MarkerOptions().position(latlng).title(
				projectName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}

	/**
	 * Builds the enquiry text shared by the SMS and email paths. The greeting names the agent and
	 * the listing type and project. It adds " and <size or rooms>" when that phrase is non-empty,
	 * then asks for an "SMS/Call" or "Email" reply depending on the call flag.
	 */
	private String getEmailSMSEnquiry(boolean sale, String projectName, String numberOfRoom, boolean call, String agentName) {

		String message;
		
		// sale picks "Sale" or "Rental", so a rental listing gives "...your Rental listing...".
		message = "Hi " + agentName + ", I am interested in your " + ((sale == true)? "Sale" : "Rental") + " listing on Agent Connect app: " + projectName;
		
		// An empty size phrase drops the " and ..." part, so the project name is followed directly
		// by the period.
		if (!StringUtil.isNullOrEmpty(numberOfRoom))
		{
			message += " and " + numberOfRoom;
		}
		
		// With call true the text ends with a newline and "Please SMS/Call me back"; with call
		// false it ends with "Please Email me back".
		message += ".\nPlease " + ((call == true)? "SMS/Call" : "Email") + " me back";
		return message;
	}
}
