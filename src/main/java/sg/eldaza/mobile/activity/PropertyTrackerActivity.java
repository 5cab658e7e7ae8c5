/*
 * Runs a multi-page screen for signing a property up for tracking, editing or removing a tracked
 * property, and inviting others through share links. Each page view carries a PageDataViewHandler
 * under a view tag, and the pager adapter's finishUpdate calls its loadPage and overrideTitle
 * whenever the shown page changes. The FOR_TYPE extra picks invite-only, edit or sign-up mode.
 * Form input collects in the shared request object through text watchers, spinner listeners,
 * address lookups and the build-year picker, and signUp or removePropertyTracker posts it. Invite
 * links come from the server and are swapped into the editable message before sharing.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.tasks.SimpleHTTPRequest;
import sg.eldaza.mobile.tasks.SimpleHTTPRequest.SimpleHTTPRequestTaskInterface;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class PropertyTrackerActivity extends BaseActivity {
	/**
	 * Holds one address match. Gson fills the fields by name from the searchWithWalkup response,
	 * and clickSearchSuggestion fills a fresh instance by hand from the postal-code lookup;
	 * possiblyNoUnit stays null when the server leaves it out, which both validators treat as
	 * false.
	 */
	private class AddressResult {
		private String address;
		private String postalCode;
		private String buildingKey;
		private String propertySubType;
		private String propertyType;
		private String buildingNum;
		private String typeOfArea;
		private Boolean possiblyNoUnit;

	}

	/**
	 * Pairs a subtype key with its display name; both come from the same index of two parallel
	 * string-array resources.
	 */
	private class PropertyType {
		private String propertySubType;
		private String name;
	}

	/**
	 * Shared form state for the sign-up and edit flows: text watchers, spinner listeners, the
	 * address lookup and the build-year picker write into it, and findProperty, signUp and the
	 * validators read it. Values stay as strings, and type must parse as an integer wherever
	 * CommonUtil.isLanded or isHDB is consulted.
	 */
	private class PropertyTrackerPostPO {
		private String postal;
		private String type;
		private String floor;
		private String unit;
		private String size;
		private boolean includePes;
		private String pesSize;
		private String askingPrice;
		private String crunchStreetId;
		private String typeOfArea;
		private String tenure;
		/**
		 * builtYear holds the picker key sent to the server and buildYearString the label shown
		 * back in the field; onActivityResult sets both together.
		 */
		private String builtYear;
		private String buildingNum;
		private String buildYearString;
		private String goodWill;

		public void setDefaultValue() {

		}
	}

	/**
	 * Drives address autocomplete: once the trimmed text reaches four characters, for example 5601
	 * but not 560, it asks the server for up to 50 matches and installs a new suggestion adapter
	 * built from them.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString().trim();
			// Shorter input sends nothing and leaves the earlier suggestions and searchResult in
			// place.
			if (text.length() >= 4) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", text);
				parameters.put("limit", "50");
				new SimpleRequestResponseTask(PropertyTrackerActivity.this,
						PackageUtil.getBaseUrl(PropertyTrackerActivity.this)
								+ "/common/sveMobile.agent?action=searchWithWalkup",
						parameters, "data",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject json)
									throws Exception {
								// The data member of the response is read as a JSON array of
								// AddressResult.
								Type collectionType = new TypeToken<List<AddressResult>>() {
								}.getType();
								List<AddressResult> map = new Gson().fromJson(
										json.getString("data"), collectionType);
								// An empty result keeps the previous suggestions and searchResult
								// untouched, so the two stay aligned.
								if (!map.isEmpty()) {

									// searchResult and the adapter list are rebuilt in the same
									// order; the item click handler maps a chosen address back
									// into searchResult by its text rather than by position.
									searchResult.clear();
									List<String> list = new ArrayList<String>();
									for (AddressResult result : map) {
										searchResult.add(result);
										list.add(result.address);
									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											PropertyTrackerActivity.this,
											R.layout.autocomplete_result_row_small_font,
											R.id.textView_row, list);
									autoCompleteTextViewSearch
											.setAdapter(adapter);
									adapter.notifyDataSetChanged();

								}
							}
						}).setCloseWhenError(false)
						.setShowProgressBar(false).execute();
			}

		}
	}

	private class MyClientRowAdapter extends SimpleBaseAdapter {
		private Context context;

		public MyClientRowAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_clients_detail,
						null);
			}
			return convertView;
		}

	}

	/**
	 * Tag key under which each page view stores its PageDataViewHandler; View.setTag(int, Object)
	 * needs an id resource as key, so the pager's own id is reused.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	/**
	 * Indices into pages for the four-page layout built by initializeViewPager; in invite-only
	 * mode the single page sits at index 0.
	 */
	private static final int PAGE_SIGN_UP_PROPERTY_TRACKER = 0;
	private static final int PAGE_PROPERTY_LISTING = 0;
	private static final int PAGE_MARKETING = 1;
	private static final int PAGE_SHARE_REMAINDER = 2;
	private static final int PAGE_INVITE_CLIENT = 3;
	private TextView myOwnPropertyListing;
	private TextView myClientListing;
	ListView myClientListView;
	MyClientRowAdapter myClientRowAdapter;
	private ImageView imageViewBack;
	private ViewGroup clientListingLayout;
	private TextView textViewTitle;
	private TextView textViewSubtitle;
	private ImageView imgTrash;
	private CustomViewPager viewPagerPages;
	/**
	 * Page views in pager order; getPageDataViewHandler indexes this list with the pager's current
	 * item.
	 */
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Last page whose loadPage ran; -1 until the first finishUpdate, so the first shown page is
	 * always loaded.
	 */
	private int currentPage = -1;
	/**
	 * Parallel lists built by generateBuildYear: labels shown in the picker and the key returned
	 * for each.
	 */
	private List<String> buildYears;
	private List<String> buildYearsKeys;
	/**
	 * Request code matched in onActivityResult for the build-year picker.
	 */
	private int REQUEST_PICKER_BUILD_YEAR = 23;
	private Spinner spinnerPropertyType;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	private TextView editTextBuildYear;
	private TextView textViewBuildYear;
	private TextWatcher textWatcherSearch;
	private TextView textViewPersonalURL;
	private OnItemClickListener onItemClickListenerSearch;
	private EditText editTextSize;
	private EditText editTextUnit;
	private EditText editTextFloor;
	private Button btnGetSize;
	/**
	 * Last non-empty autocomplete result, in the same order as the suggestion adapter.
	 */
	private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
	/**
	 * First project returned by findProperty, or null when none matched; its street id and size
	 * feed request.
	 */
	private ValuationProjectPo projectSelected;
	/**
	 * Starts as an empty instance so the possiblyNoUnit checks never meet a null object before any
	 * address is picked.
	 */
	private AddressResult selectedAddressResult = new AddressResult();
	Button btnStartNow;
	Button btnSignUp;
	ShareDialog shareDialog;
	/**
	 * Spinner positions index propertyTypesCurrent while the spinner shows names from
	 * propertyTypesAll; the two only line up because initialPropertyTypes makes the current list a
	 * copy of the full one.
	 */
	private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
	private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
	/**
	 * One instance for the activity's life; values persist across page switches and address picks
	 * until overwritten.
	 */
	private final PropertyTrackerPostPO request = new PropertyTrackerPostPO();
	private Spinner spinnerTypeOfArea;
	private Spinner spinnerTenure;
	private TextView textViewUnit;
	Button btnInviteLater;
	Button btnInviteNow;
	private TextView textViewSize;
	private TextView textViewBuildYearText;
	/**
	 * General invite link from getInviteUrls; it is shown on the page and is what contentURL is
	 * reset to.
	 */
	private String shareBitUrl;
	private ImageView imgWhatsapp;
	private ImageView imgTwitter;
	private ImageView imgFacebook;
	private ImageView imgEmail;
	private ImageView imgSms;
	private ImageView imgQRCode;
	private TextView textViewShareURL;
	/**
	 * Link currently embedded in the editable message; each share method searches the message for
	 * it and replaces it with that channel's own link.
	 */
	private String contentURL;
	private EditText editTextShareMessage;
	private Button btnDoneInviting;
	private TextView textViewCopyToClipBoard;
	/**
	 * Link encoded into the QR code, taken from inviteUrlQrCode.
	 */
	private String shareSRXUrl;
	/**
	 * Per-channel invite links, each fetched on the first tap of its icon and reused on later
	 * taps.
	 */
	private String twitterShareUrl;
	private String whatsappShareUrl;
	private String fbShareUrl;
	private String emailShareUrl;
	private String smsShareUrl;
	private Bitmap qrCodeBitmap;
	private TextView textViewTypeOfArea;
	private TextView textViewSeparateBar;
	private String qrCodeFilePath;
	private String qrCodeShareUrl;
	private ImageView imgInformation;
	PropertyTrackerPO propertyTrackerPOToEdit;
	private TextView textViewRestoreDefaultTemplate;
	ViewGroup newSignUp;
	ViewGroup marketingGroup;
	CallbackManager callbackManager;
	private TextView textViewTrackProperty;
	private TextView textViewTenure;
	private TextView textViewTenureText;
	private TextView textViewUnitText;
	private TextView textViewPropertyType;
	private TextView textViewPostalCode;
	private TextView textViewLabelPropertyUrl;
	private TextView textViewPropertyTypeUrl;
	/**
	 * Intent extra naming the screen mode; its value is stored in FOR_TYPE_KEY and compared
	 * against the FOR_TYPE_* values and PropertyTrackerTotalActivity.INVITE_FRIENDS.
	 */
	public static String FOR_TYPE = "FOR_TYPE";
	public static int FOR_TYPE_REGISTER = 13;
	public static int FOR_TYPE_EDIT = 10;
	/**
	 * Mode read from the intent; 0, the value when the extra is absent, takes the plain sign-up
	 * path.
	 */
	private int FOR_TYPE_KEY = 0;
	public static int FOR_TYPE_FIRST_TIME = 7;

	/**
	 * Returns the handler attached to a page view by its setTag call; position must be within
	 * pages, or List.get throws.
	 */
	@SuppressWarnings("unchecked")
	private PageDataViewHandler getPageDataViewHandler(int position) {
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage
				.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	@Override
	int getRootLayout() {
		return R.layout.main_property_tracker;
	}

	@Override
	void getParametersFromIntent() {
		// Page setup and refresh branch on these two fields, so they need to be read before the
		// pages are built; absent extras give 0 and null.
		FOR_TYPE_KEY = getIntent().getIntExtra(FOR_TYPE, 0);
		propertyTrackerPOToEdit = (PropertyTrackerPO) getIntent()
				.getSerializableExtra("PROPERTY_INFO");
	}

	@Override
	void setViews() {
		setupInitializeViews();
	}

	/**
	 * Binds the header views, builds the property type lists before the pages that read them,
	 * builds the pager, then prepares the Facebook share dialog and its callback manager.
	 */
	void setupInitializeViews() {
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
		imgTrash = (ImageView) findViewById(R.id.imageViewTrash);
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		// Must run before any sign-up page loads: the spinner adapter is built from
		// propertyTypesAll and its handlers index propertyTypesCurrent.
		initialPropertyTypes();
		initializeViewPager();
		// First-time users start on the marketing page instead of the sign-up form.
		if (FOR_TYPE_KEY == FOR_TYPE_FIRST_TIME) {
			getPropertyTrackerListing();
		}

		// The invite page's loadPage registers its own ShareDialog against this same
		// callbackManager.
		callbackManager = CallbackManager.Factory.create();

		FacebookSdk.sdkInitialize(getApplicationContext());

		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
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

	}

	/**
	 * Builds either the single invite page or the four pages sign-up, marketing, share-reminder
	 * and invite, in the order the PAGE_* constants assume.
	 */
	private void initializeViewPager() {
		if (FOR_TYPE_KEY == PropertyTrackerTotalActivity.INVITE_FRIENDS) {
			pages.clear();
			pages.add(initializeInvitePeople());
		} else {
			pages.clear();
			pages.add(initializeSignUpPage());
			pages.add(initializeMarketingPage());
			pages.add(initializeShareRemainder());
			pages.add(initializeInvitePeople());
		}

		// Swiping is turned off, so pages change only through setCurrentItem calls from buttons
		// and sign-up.
		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			// Runs after each adapter update; it loads a page and sets the title only when the
			// current item differs from the last one seen, so moving from 0 to 2 loads page 2 once
			// while later updates on page 2 do nothing.
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				final int page = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != page) {
					getPageDataViewHandler(page).loadPage();
					getPageDataViewHandler(page).overrideTitle();
				}

				currentPage = page;
			}
		});

		// Hides the keyboard whenever a new page is selected.
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				UIUtil.hideKeyboard(PropertyTrackerActivity.this);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Marketing page whose start button jumps straight to the sign-up form at index 0; its title
	 * is blanked.
	 */
	private View initializeMarketingPage() {
		View page = View
				.inflate(this, R.layout.property_tracker_marketing, null);
		btnStartNow = (Button) page.findViewById(R.id.btnStartNow);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				btnStartNow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(PAGE_SIGN_UP_PROPERTY_TRACKER,
								false);
					}
				});
				refreshPage();
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText("");

			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

			}

		});

		return page;
	}

	/**
	 * Builds the sign-up and edit form and binds its views into activity fields that the listeners
	 * and validators share. The handler's loadPage wires the listeners and the build-year list,
	 * refreshPage switches between edit and sign-up layouts, and refreshForLanded shows or hides
	 * land-specific fields by property type.
	 */
	private View initializeSignUpPage() {
		View page = View.inflate(this, R.layout.activity_property_tracker,
				null);
		btnSignUp = (Button) page.findViewById(R.id.buttonSignUp);
		autoCompleteTextViewSearch = (AutoCompleteTextView) page
				.findViewById(R.id.editTextPostalCode);
		spinnerPropertyType = (Spinner) page
				.findViewById(R.id.spinner_propertyType);
		btnGetSize = (Button) page.findViewById(R.id.btnGetSize);
		editTextUnit = (EditText) page.findViewById(R.id.editTextFloor);
		editTextFloor = (EditText) page.findViewById(R.id.editTextUnit);
		editTextSize = (EditText) page.findViewById(R.id.editTextSize);
		textViewTypeOfArea = (TextView) page
				.findViewById(R.id.textViewTypeOfArea);
		spinnerTypeOfArea = (Spinner) page.findViewById(R.id.spinnerTypeOfArea);
		textViewTenure = (TextView) page.findViewById(R.id.textViewTenure);
		spinnerTenure = (Spinner) page.findViewById(R.id.spinnerTenure);
		textViewBuildYear = (TextView) page.findViewById(R.id.textViewBuildYear);
		editTextBuildYear = (TextView) page.findViewById(R.id.editTextBuildYear);
		textViewUnit = (TextView) page.findViewById(R.id.textViewUnit);
		textViewSeparateBar = (TextView) page
				.findViewById(R.id.textViewUnitSeparator);
		textViewSize = (TextView) page.findViewById(R.id.textViewSize);
		textViewPropertyType = (TextView) page
				.findViewById(R.id.editTextPropertyType);
		textViewPostalCode = (TextView) page
				.findViewById(R.id.textViewPostalCode);
		textViewBuildYearText = (TextView) page
				.findViewById(R.id.textViewBuildYearText);
		textViewTenureText = (TextView) page
				.findViewById(R.id.textViewTenureText);
		imgInformation = (ImageView) page.findViewById(R.id.img_icon_information);
		textViewTrackProperty = (TextView) page.findViewById(R.id.textViewTrackOwnProperty);

		textViewUnitText = (TextView) page.findViewById(R.id.textViewUnitText);
		textViewLabelPropertyUrl = (TextView) page.findViewById(R.id.textViewLabelPropertyUrl);
		textViewPropertyTypeUrl = (TextView) page.findViewById(R.id.textViewPropertyUrl);
		
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			@SuppressWarnings("deprecation")
			public void loadPage() {
			// Rebuilds the build-year lists on each load so the range follows the current year.
			generateBuildYear();
				editTextFloor.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Keeps request in step with the field so findProperty and signUp see the
						// latest text.
						request.floor = editTextFloor.getText().toString();
					}
				});
				editTextUnit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						request.unit = editTextUnit.getText().toString();
					}
				});
				
				imgInformation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialog(PropertyTrackerActivity.this, "Agent Connect ", getString(R.string.disclaimer_info)).show();
					}
				});
				// Gaining focus on the size field prompts the user and, outside edit mode, looks
				// up the project to prefill its size.
				editTextSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							Toast toast = Toast.makeText(PropertyTrackerActivity.this, "Check size before you sign up", Toast.LENGTH_LONG);										
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// In edit mode only the type is taken from the stored property and no
							// lookup is made.
							if (FOR_TYPE_KEY==FOR_TYPE_EDIT) {
								request.type = propertyTrackerPOToEdit.cdResearchSubtype;
								
							} else {
							// The spinner position indexes propertyTypesCurrent, which has the
							// same length as the spinner's list.
							int position = spinnerPropertyType
									.getSelectedItemPosition();
							request.type = propertyTypesCurrent.get(position).propertySubType;
							request.unit = editTextUnit.getText().toString();
							request.floor = editTextFloor.getText().toString();
							
							String type = request.type;
							String postal = request.postal;
							String unit=request.unit;
							String	floor=request.floor;
							String typeOfArea = request.typeOfArea;
							// findProperty validates first and may show an alert instead of
							// querying.
							findProperty(type, postal, unit, floor,typeOfArea);
						}
						}
					}
				});
				
				
				// Looks up the project size on demand. A stored property with a subtype supplies
				// both type and postal code; otherwise the spinner type is used only when its
				// position lies within propertyTypesCurrent, leaving request.type unchanged for a
				// negative or out-of-range position.
				btnGetSize.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (propertyTrackerPOToEdit != null
								&& !StringUtil
										.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {
							request.type = propertyTrackerPOToEdit.cdResearchSubtype;
							request.postal = propertyTrackerPOToEdit.postalCode;
						} else {
							int position = spinnerPropertyType
									.getSelectedItemPosition();
							if (propertyTypesCurrent != null
									&& (propertyTypesCurrent.size() > position)
									&& position >= 0) {
								request.type = propertyTypesCurrent.get(
										position).propertySubType;
							}
						}
						request.unit = editTextUnit.getText().toString();
						request.floor = editTextFloor.getText().toString();
						String type = request.type;
						String postal = request.postal;
						String unit=request.unit;
						String	floor=request.floor;
						String typeOfArea = request.typeOfArea;
						findProperty(type, postal, unit, floor,typeOfArea);

					}
				});
				
				btnSignUp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						signUp();
					}
				});
				// The search watcher and click listener are created once and reused on later
				// loads.
				if (textWatcherSearch == null) {
					textWatcherSearch = new SearchTextWatcher();
				}

				if (onItemClickListenerSearch == null) {
					onItemClickListenerSearch = new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							UIUtil.removeKeyboard(PropertyTrackerActivity.this,
									autoCompleteTextViewSearch);
							// Matches the chosen text against searchResult and uses the first
							// equal address, so duplicate addresses resolve to the earliest entry;
							// with no match nothing happens.
							String selectedAddress = (String) autoCompleteTextViewSearch
									.getAdapter().getItem(position);
							for (int i = 0; i < searchResult.size(); i++) {
								if (selectedAddress.equals(searchResult.get(i).address)) {
									clickSearchSuggestion(i);
									break;
								}
							}

						}
					};
					autoCompleteTextViewSearch
							.setOnItemClickListener(onItemClickListenerSearch);
				}

				autoCompleteTextViewSearch
						.addTextChangedListener(textWatcherSearch);
				autoCompleteTextViewSearch
						.setOnItemClickListener(onItemClickListenerSearch);
				// Starts with an empty suggestion adapter; SearchTextWatcher replaces it when
				// results arrive.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PropertyTrackerActivity.this,
						R.layout.autocomplete_result_row_small_font,
						R.id.textView_row, new ArrayList<String>());
				autoCompleteTextViewSearch.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				editTextSize.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						request.size = editTextSize.getText().toString();

					}
				});
				// Spinner names come from propertyTypesAll in resource order.
				ArrayAdapter<String> adapterpropertyType = new ArrayAdapter<String>(
						PropertyTrackerActivity.this,
						android.R.layout.simple_spinner_item,
						getPropertyTypeList());
				adapterpropertyType
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerPropertyType.setAdapter(adapterpropertyType);

				spinnerPropertyType
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Takes the subtype of the selected entry, which must parse as an
								// integer, picks sqm for HDB subtypes and sqft otherwise, then
								// updates the land-only fields.
								int selected = spinnerPropertyType
										.getSelectedItemPosition();
								request.type = propertyTypesCurrent
										.get(selected).propertySubType;
								request.unit = editTextUnit.getText()
										.toString();
								request.floor = editTextFloor.getText()
										.toString();
								if (CommonUtil.isHDB(Integer
										.parseInt(request.type))) {
									textViewUnitText.setText("sqm");
								} else {
									textViewUnitText.setText("sqft");
								}
								refreshForLanded();
								if (!validateTopWithoutAlert()) {
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				// Opens the picker only once the year lists exist; loadPage fills them first.
				editTextBuildYear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (buildYears != null && buildYears.size() > 0) {

							String[] yearSlots = new String[buildYears.size()];
							String[] yearSlotsResult = buildYears
									.toArray(yearSlots);

							String[] keySlots = new String[buildYearsKeys
									.size()];
							String[] keySlotsResult = buildYearsKeys
									.toArray(keySlots);
							// The numeric keys are passed as keys and the labels as values, so the
							// key returned to onActivityResult is the numeric key, for example "0"
							// for "Select".
							goToSinglePickerActivity(keySlotsResult,
									yearSlotsResult, "Agent Connect ",
									REQUEST_PICKER_BUILD_YEAR);
						}
					}
				});
				// Applies mode-specific visibility after the listeners are in place.
				refreshPage();

			}

			// Also called after an address lookup and after the build-year picker returns. In edit
			// mode it fills the form from propertyTrackerPOToEdit and swaps the spinner and search
			// box for read-only text; otherwise it shows the editable controls and restores values
			// already held in request.
			@Override
			public void refreshPage() {

				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
					btnGetSize.setVisibility(View.VISIBLE);
					imgTrash.setVisibility(View.VISIBLE);

					// The trash icon removes the tracked property by its ptUserId.
					imgTrash.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removePropertyTracker(propertyTrackerPOToEdit.ptUserId);
						}
					});
					textViewPropertyTypeUrl.setVisibility(View.VISIBLE);
					textViewLabelPropertyUrl.setVisibility(View.VISIBLE);

					if (propertyTrackerPOToEdit != null
							&& !StringUtil
									.isNullOrEmpty(propertyTrackerPOToEdit.postalCode)) {
						textViewPropertyTypeUrl.setText("www.property-site.example/"+propertyTrackerPOToEdit.postalCode);
					}

					textViewPropertyType.setVisibility(View.VISIBLE);
					spinnerPropertyType.setVisibility(View.GONE);
					textViewPostalCode.setVisibility(View.VISIBLE);
					autoCompleteTextViewSearch.setVisibility(View.GONE);
					// Key and value arrays are parallel; the stored subtype's index among the keys
					// gives its display name, and a subtype not found leaves the label unchanged.
					String[] propertyTypeKeys = getResources()
							.getStringArray(R.array.valuationPropertyTypeKey);
					String[] propertyTypeValues = getResources()
							.getStringArray(R.array.valuationPropertyTypeValue);

					if (propertyTrackerPOToEdit != null
							&& !StringUtil
									.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {
						List<String> propertyTypeKeyLists = new ArrayList<String>(
								Arrays.asList(propertyTypeKeys));
						List<String> propertyTypeValueLists = new ArrayList<String>(
								Arrays.asList(propertyTypeValues));
						int propertyTypeKeyIndex = propertyTypeKeyLists
								.indexOf(propertyTrackerPOToEdit.cdResearchSubtype);
						if (propertyTypeKeyIndex >= 0
								&& propertyTypeKeyIndex < propertyTypeValueLists
										.size()) {
							String propertyTypeValue = propertyTypeValueLists
									.get(propertyTypeKeyIndex);
							textViewPropertyType.setText(propertyTypeValue);
						}
						// The subtype must be numeric here, as Integer.parseInt throws otherwise.
						if (CommonUtil.isHDB(Integer
								.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
							textViewUnitText.setText("sqm");
						} else {
							textViewUnitText.setText("sqft");
						}

						if (CommonUtil.isLanded(Integer
								.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
							refreshForLanded();
						}

						if (!StringUtil
								.isNullOrEmpty(propertyTrackerPOToEdit.landType)) {
							// A landType of L in either case selects spinner position 2 with a
							// land size label; any other non-empty value selects position 1.
							if (propertyTrackerPOToEdit.landType.toUpperCase()
									.equals("L")) {
								PropertyTrackerActivity.this.spinnerTypeOfArea
										.setSelection(2);
								textViewSize.setText("Land Size");
							} else {
								PropertyTrackerActivity.this.spinnerTypeOfArea
										.setSelection(1);
								textViewSize.setText("Build Size");
							}

						}
						editTextUnit.setText(propertyTrackerPOToEdit.unitNo);
						editTextFloor.setText(propertyTrackerPOToEdit.unitFloor);
						editTextSize.setText(propertyTrackerPOToEdit.size);
						
						textViewPostalCode
								.setText(propertyTrackerPOToEdit.postalCode);
						// The same button sends an update instead of a new sign-up in this mode;
						// signUp branches on FOR_TYPE_KEY.
						btnSignUp.setText("Update");
					}
					
				} else {
					textViewPropertyTypeUrl.setVisibility(View.GONE);
					textViewLabelPropertyUrl.setVisibility(View.GONE);
					textViewPropertyType.setVisibility(View.GONE);
					spinnerPropertyType.setVisibility(View.VISIBLE);
					textViewPostalCode.setVisibility(View.GONE);
					autoCompleteTextViewSearch.setVisibility(View.VISIBLE);
					// Restores the picker label after a refresh, such as the one onActivityResult
					// triggers.
					if (request != null
							&& !StringUtil
									.isNullOrEmpty(request.buildYearString))
						editTextBuildYear.setText(request.buildYearString);

					// The tenure listener is only set in sign-up mode; edit mode shows tenure as
					// read-only text.
					spinnerTenure
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									int positionTenure = PropertyTrackerActivity.this.spinnerTenure
											.getSelectedItemPosition();
									// Tenure is stored as the spinner entry's text in capitals,
									// for example "LEASEHOLD".
									request.tenure = String
											.valueOf(spinnerTenure.getItemAtPosition(positionTenure)).toUpperCase();
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});
				}
				// Position 0 is skipped, so request.typeOfArea keeps its previous value; other
				// entries are stored in capitals, for example an entry Land becomes LAND, which
				// refreshForLanded and signUp compare against.
				spinnerTypeOfArea
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								int positionTypeOfArea = PropertyTrackerActivity.this.spinnerTypeOfArea
										.getSelectedItemPosition();
								if (positionTypeOfArea > 0) {
									request.typeOfArea = PropertyTrackerActivity.this.spinnerTypeOfArea
											.getSelectedItem().toString()
											.toUpperCase();
								}
								refreshForLanded();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				// Restores the size held in request, for example after findProperty filled it.
				if (request != null && !StringUtil.isNullOrEmpty(request.size))
					editTextSize.setText(request.size);
			}

			@Override
			public String validateData() {
				return null;
			}

			// The title and the track-own-property hint depend on whether an existing property is
			// being edited.
			@Override
			public void overrideTitle() {
				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
					textViewTitle.setText("Edit Property Information");
					textViewTrackProperty.setVisibility(View.GONE);
				} else {
					textViewTitle.setText("Sign Up For \n my Property Tracker");
					textViewTrackProperty.setVisibility(View.VISIBLE);
				}

			}

			// In edit mode the fields follow the stored property: landed types lose the floor and
			// unit inputs, and a stored tenure or a build year other than 0 replaces its input
			// with read-only text. Otherwise they follow request.type: a landed type shows type of
			// area, tenure and build year, and a LAND area hides floor and unit; a non-landed or
			// unset type hides the land fields and shows floor and unit.
			private void refreshForLanded() {
				if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
					textViewTypeOfArea.setVisibility(View.VISIBLE);
					spinnerTypeOfArea.setVisibility(View.VISIBLE);

					if (propertyTrackerPOToEdit != null
							&& !StringUtil
									.isNullOrEmpty(propertyTrackerPOToEdit.cdResearchSubtype)) {
						if (CommonUtil.isLanded(Integer
								.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
							textViewSeparateBar.setVisibility(View.GONE);
							textViewUnit.setVisibility(View.GONE);
							editTextUnit.setVisibility(View.GONE);
							editTextFloor.setVisibility(View.GONE);
						}
						if (!StringUtil
								.isNullOrEmpty(propertyTrackerPOToEdit.tenureDescription)) {
							textViewTenureText
									.setText(propertyTrackerPOToEdit.tenureDescription);
							textViewTenure.setVisibility(View.VISIBLE);
							textViewTenureText.setVisibility(View.VISIBLE);
							spinnerTenure.setVisibility(View.GONE);
						}
						if (!StringUtil
								.isNullOrEmpty(propertyTrackerPOToEdit.builtYear)&& !propertyTrackerPOToEdit.builtYear.equals("0")) {
							textViewBuildYearText
									.setText(propertyTrackerPOToEdit.builtYear);
							textViewBuildYear.setVisibility(View.VISIBLE);
							editTextBuildYear.setVisibility(View.GONE);
							textViewBuildYearText.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (!StringUtil.isNullOrEmpty(request.type)) {

						if (CommonUtil
								.isLanded(Integer.parseInt(request.type))) {
							textViewTypeOfArea.setVisibility(View.VISIBLE);
							spinnerTypeOfArea.setVisibility(View.VISIBLE);
							textViewTenure.setVisibility(View.VISIBLE);
							spinnerTenure.setVisibility(View.VISIBLE);
							textViewBuildYear.setVisibility(View.VISIBLE);
							editTextBuildYear.setVisibility(View.VISIBLE);
							// With no type of area recorded yet, the spinner and unit fields keep
							// their current state.
							if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
								// LAND selects spinner position 2; any other value selects
								// position 1 and restores the unit inputs.
								if (request.typeOfArea.equals("LAND")) {
									PropertyTrackerActivity.this.spinnerTypeOfArea
											.setSelection(2);
									textViewSeparateBar.setVisibility(View.GONE);
									textViewUnit.setVisibility(View.GONE);
									editTextUnit.setVisibility(View.GONE);
									editTextFloor.setVisibility(View.GONE);
									textViewSize.setText("Land Size");
								} else {
									PropertyTrackerActivity.this.spinnerTypeOfArea
											.setSelection(1);
									textViewSize.setText("Built Size");
									textViewSeparateBar.setVisibility(View.VISIBLE);
									textViewUnit.setVisibility(View.VISIBLE);
									editTextUnit.setVisibility(View.VISIBLE);
									editTextFloor.setVisibility(View.VISIBLE);
								}
							}
						} else {
							textViewTypeOfArea.setVisibility(View.GONE);
							spinnerTypeOfArea.setVisibility(View.GONE);
							textViewTenure.setVisibility(View.GONE);
							spinnerTenure.setVisibility(View.GONE);
							textViewBuildYear.setVisibility(View.GONE);
							editTextBuildYear.setVisibility(View.GONE);
							textViewSeparateBar.setVisibility(View.VISIBLE);
							textViewUnit.setVisibility(View.VISIBLE);
							editTextUnit.setVisibility(View.VISIBLE);
							editTextFloor.setVisibility(View.VISIBLE);
							textViewSize.setText(" Size");
						}
					} else {
						textViewTypeOfArea.setVisibility(View.GONE);
						spinnerTypeOfArea.setVisibility(View.GONE);
						textViewTenure.setVisibility(View.GONE);
						spinnerTenure.setVisibility(View.GONE);
						textViewBuildYear.setVisibility(View.GONE);
						editTextBuildYear.setVisibility(View.GONE);
						textViewSeparateBar.setVisibility(View.VISIBLE);
						textViewUnit.setVisibility(View.VISIBLE);
						editTextUnit.setVisibility(View.VISIBLE);
						editTextFloor.setVisibility(View.VISIBLE);
						textViewSize.setText(" Size");
					}
				}
			}

			// Asks the server for the project at the postal code and type, adding floor and unit
			// for non-landed types, and takes the first project's size. The query is built from
			// request fields, while the type argument only decides whether the empty-type alert
			// shows.
			private void findProperty(String type, String postal,
					String floor, String unit, String typeOfArea) {
				if (validateTop()) {
					if (StringUtil.isNullOrEmpty(type)) {
						UIUtil.getAlertDialog(PropertyTrackerActivity.this, "Agent Connect",
								"Please Property Type").show();

					} else {

						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("postal", request.postal);
						parameters.put("type", request.type);
						if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
							parameters.put("floor", request.floor);
							parameters.put("unit", request.unit);
						}
						parameters.put("limit", "50");
						new SimpleRequestResponseTask(PropertyTrackerActivity.this,
								PackageUtil.getBaseUrl(PropertyTrackerActivity.this)
										+ "/common/sveMobile.agent?action=getProject",
										parameters, "result",
										new SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject json)
											throws Exception {

										Type collectionType = new TypeToken<List<ValuationProjectPo>>() {
										}.getType();
										List<ValuationProjectPo> projects = new Gson()
												.fromJson(json.getString("data"),
														collectionType);
										// No match clears projectSelected and shows an alert;
										// otherwise the first project wins and its size fills the
										// field.
										if (projects.size() == 0) {
											UIUtil.getAlertDialog(
													PropertyTrackerActivity.this,
													getString(R.string.app_name),
													getString(R.string.newIndicativeValuation_noProjectFound))
													.show();
											projectSelected = null;
										} else {
											projectSelected = projects.get(0);
											editTextSize.setText(projectSelected
													.getSize());
										}
										// Called in both cases so request is reset and, when a
										// project exists, receives its street id and size.
										setRequestValuesAfterProjectIsSelected();

									}
								}).setCloseWhenError(false)
								.setResponseCheckingSituation(1).execute();
					}
				}
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

			}

			// Produces 58 entries: Select with key 0, then 56 single years counting down from the
			// current year Y to Y-55, each keyed by itself, then a last entry labelled Before Y-55
			// whose key is Y-56.
			public void generateBuildYear() {
				int currentyear = Calendar.getInstance().get(Calendar.YEAR);

				buildYears = new ArrayList<String>();
				buildYearsKeys = new ArrayList<String>();
				buildYears.add("Select");
				buildYearsKeys.add("0");
				for (int i = 0; i < 57; i++) {

					if (i == 56) {
						// The label uses i - 1 and so names Y-55, the last single year, while the
						// key is Y-56; picking this entry sends Y-56 as the built year.
						buildYears.add("Before " + (currentyear - (i - 1)));
						buildYearsKeys.add(String.valueOf(currentyear - i));
					} else {
						buildYears.add(String.valueOf(currentyear - i));
						buildYearsKeys.add(String.valueOf(currentyear - i));
					}
				}
			}

		});

		return page;
	}

	/**
	 * Edit mode posts updateCurrentAddress for the stored ptUserId and closes with RESULT_OK;
	 * otherwise it posts signup with address, type, size and street id and moves to the
	 * share-reminder page at index 2. Non-landed types send floor and unit; landed ones send land
	 * type and, for new sign-ups, built year and tenure.
	 */
	private void signUp() {

		if (FOR_TYPE_KEY == FOR_TYPE_EDIT) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("ptUserId", propertyTrackerPOToEdit.ptUserId);
			// cdResearchSubtype must be numeric, as Integer.parseInt throws otherwise.
			if (!CommonUtil.isLanded(Integer
					.parseInt(propertyTrackerPOToEdit.cdResearchSubtype))) {
				parameters.put("unitFloor",
						StringUtil.isNullOrEmpty(request.floor) ? ""
								: request.floor.trim());
				parameters.put("unitNo",
						StringUtil.isNullOrEmpty(request.unit) ? ""
								: request.unit.trim());
			} else {
				if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
					// Only sent when a type of area was recorded: LAND in any case maps to L and
					// every other value to S.
					parameters.put("landType",request.typeOfArea.toUpperCase().equals("LAND") ? "L": "S");
				}
			}
			parameters.put("size", request.size);
			parameters.put("action", "updateCurrentAddress");
			new SimpleRequestResponseTask(this,
					PackageUtil.getBaseUrl(this)
							+ "/mobile/iphone/propertyTracker.mobile3",
					parameters, "result",
					new SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json)
								throws Exception {

							System.out
									.println("PROPERTY_TRACKER_REQUEST "
											+ json.toString());
							setResult(RESULT_OK);
							PropertyTrackerActivity.this.finish();
						}
					}).setCloseWhenError(false).setCheckResponse(true)
					.execute();
		} else {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("postalCode", request.postal);
			// buildingNum comes from the chosen address; without one the server receives an empty
			// string.
			parameters
					.put("buildingNumber",
							StringUtil.isNullOrEmpty(request.buildingNum) ? ""
									: request.buildingNum);
			if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
				parameters.put("unitFloor", request.floor);
				parameters.put("unitNo", request.unit);

			} else {
				Log.d("buildYear", String.valueOf(request.builtYear));
				parameters.put("builtYear", request.builtYear);
				System.out.println("request tenure" + request.tenure);
				if (!StringUtil.isNullOrEmpty(request.tenure)) {
					// Tenure is sent as a code: any text containing LEASE, for example LEASEHOLD,
					// becomes 2 and anything else, such as FREEHOLD, becomes 1; with no tenure
					// chosen the parameter is left out.
					if (request.tenure.contains("LEASE")) {
						parameters.put("tenure", "2");
					} else {
						parameters.put("tenure", "1");
					}

				}
			}

			// STRATA maps to S and LAND to L, ignoring case; any other text is passed through
			// unchanged.
			if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
				if (request.typeOfArea.toUpperCase().equalsIgnoreCase(
						"STRATA")) {
					parameters.put("landType", "S");
				} else if (request.typeOfArea.toUpperCase()
						.equalsIgnoreCase("LAND")) {
					parameters.put("landType", "L");
				} else {
					parameters.put("landType", request.typeOfArea);
				}
			} else {
				// With no type of area recorded, the spinner's current entry is read instead, so a
				// form where the spinner was never changed sends the text of its current entry,
				// mapped the same way.
				if (spinnerTypeOfArea != null) {
					request.typeOfArea = spinnerTypeOfArea
							.getSelectedItem().toString();
					if (!StringUtil.isNullOrEmpty(request.typeOfArea)) {
						if (request.typeOfArea.toUpperCase()
								.equalsIgnoreCase("STRATA")) {
							parameters.put("landType", "S");
						} else if (request.typeOfArea.toUpperCase()
								.equalsIgnoreCase("LAND")) {
							parameters.put("landType", "L");
						} else {
							parameters.put("landType",
									request.typeOfArea);
						}
					} else {
						parameters.put("landType", request.typeOfArea);
					}
				}
			}
			parameters.put("cdResearchSubtype", request.type);
			parameters.put("size", request.size);
			parameters.put("streetId", request.crunchStreetId);
			parameters.put("action", "signup");
			new SimpleRequestResponseTask(this,
					PackageUtil.getBaseUrl(this)
							+ "/mobile/iphone/propertyTracker.mobile3",
					parameters, "result",
					new SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json)
								throws Exception {

							System.out
									.println("PROPERTY_TRACKER_REQUEST "
											+ json.toString());
							// Success marks the result OK but keeps the activity open, moving to
							// the share-reminder page.
							setResult(RESULT_OK);
							viewPagerPages
									.setCurrentItem(2, false);
						}
					}).setCloseWhenError(false).setCheckResponse(true)
					.execute();
		}
	}

	/**
	 * Posts removeMyPropertyTracker for the given id and closes the screen with RESULT_OK on
	 * success.
	 */
	private void removePropertyTracker(String ptUsersId) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("ptUserId", ptUsersId);
		parameters.put("action", "removeMyPropertyTracker");
		System.out.println("parameters string " + parameters.toString());
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this)
						+ "/mobile/iphone/propertyTracker.mobile3", parameters,
				"result", new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {

						System.out.println("PROPERTY_TRACKER_REQUEST "
								+ json.toString());
						setResult(RESULT_OK);
						PropertyTrackerActivity.this.finish();
					}
				}).setCloseWhenError(false).setCheckResponse(true).execute();
	}

	/**
	 * Clears the project-derived fields first, so a lookup that finds nothing leaves street id and
	 * size null instead of values from an earlier project.
	 */
	private void setRequestValuesAfterProjectIsSelected() {
		request.crunchStreetId = null;
		request.size = null;
		request.includePes = false;
		request.pesSize = null;

		if (projectSelected != null) {
			request.crunchStreetId = projectSelected.getStreetId();
			request.size = projectSelected.getSize();
		}
	}

	/**
	 * Checks run in order and the first hit decides: a PES size that is included but not an
	 * integer fails; an address flagged possiblyNoUnit passes; a landed type passes without floor
	 * or unit; otherwise floor must be non-empty and match an optional b or B followed by digits,
	 * for example 12 or B1 but not 1A, and unit must be non-empty. Failures show an alert.
	 */
	private boolean validateTop() {
		boolean valid = false;

		if (request.includePes && !StringUtil.isInteger(request.pesSize)) {
			showAlertDialog(
					getString(R.string.app_name),
					getString(R.string.newIndicativeValuation_pesSizeNotValid));
		} else if (selectedAddressResult.possiblyNoUnit != null
				&& selectedAddressResult.possiblyNoUnit) {
			valid = true;
		} else if (StringUtil.isNullOrEmpty(request.type)) {
			UIUtil.getAlertDialog(this, "Agent Connect",
					"Please Choose Property Type").show();
			valid = true;
		} else if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
			valid = true;
		} else if (StringUtil.isNullOrEmpty(request.floor)
				|| !request.floor.matches("((b|B)?[0-9]*)")) {
			showAlertDialog(getString(R.string.app_name),
					getString(R.string.newIndicativeValuation_floorNotValid));
		} else if (StringUtil.isNullOrEmpty(request.unit)) {
			showAlertDialog(getString(R.string.app_name),
					getString(R.string.newIndicativeValuation_unitNotValid));
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Same rules as validateTop without dialogs, plus a non-empty postal code is required and an
	 * empty type fails.
	 */
	private boolean validateTopWithoutAlert() {
		boolean valid = false;

		valid = !StringUtil.isNullOrEmpty(request.postal)
				&& (!request.includePes || StringUtil
						.isInteger(request.pesSize))
				&& ((selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit) || (!StringUtil
						.isNullOrEmpty(request.type) && (CommonUtil
						.isLanded(Integer.parseInt(request.type)) || (!StringUtil
						.isNullOrEmpty(request.floor)
						&& request.floor.matches("((b|B)?[0-9]*)") && !StringUtil
							.isNullOrEmpty(request.unit)))));
		return valid;
	}

	/**
	 * Builds propertyTypesAll from the key and value arrays in step, so the value array must be at
	 * least as long as the keys, then copies it into propertyTypesCurrent.
	 */
	private void initialPropertyTypes() {
		propertyTypesAll.clear();
		String[] propertyTypeKeys = getResources().getStringArray(
				R.array.valuationPropertyTypeKey);
		String[] propertyTypeValues = getResources().getStringArray(
				R.array.valuationPropertyTypeValue);

		for (int i = 0; i < propertyTypeKeys.length; i++) {
			PropertyType propertyType = new PropertyType();
			propertyType.propertySubType = propertyTypeKeys[i];
			propertyType.name = propertyTypeValues[i];
			propertyTypesAll.add(propertyType);
		}
		propertyTypesCurrent.clear();
		propertyTypesCurrent.addAll(propertyTypesAll);

	}

	/**
	 * Stores the chosen postal code in request, then fetches that address's details and copies
	 * each field present and not null into a fresh selectedAddressResult. typeOfArea and
	 * buildingNum then pass into request, and the current page is refreshed to show them.
	 */
	private void clickSearchSuggestion(int position) {

		// The position is the index in searchResult of the result whose address matches the
		// clicked row.
		String postalCodeSelected = searchResult.get(position).postalCode;

		// request.postal is set before the lookup is sent, so findProperty has a postal code even
		// if the details request fails.
		request.postal = postalCodeSelected;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", postalCodeSelected);
		parameters.put("subType", "0");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this)
						+ "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
				parameters, "data", new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						// Fails fast when the response lacks these fields
						json.getJSONObject("data").getString("propertyType");
						json.getJSONObject("data").getString("propertySubType");
						if (json.has("data")) {
							org.json.JSONObject jsonAddress = json
									.getJSONObject("data");
							// Replacing the object drops any possiblyNoUnit or type of area left
							// from the previous pick.
							selectedAddressResult = new AddressResult();

							if (jsonAddress.has("buildingKey")
									&& !jsonAddress.isNull("buildingKey")) {
								selectedAddressResult.buildingKey = jsonAddress
										.getString("buildingKey");
							}
							if (jsonAddress.has("propertySubType")
									&& !jsonAddress.isNull("propertySubType")) {
								selectedAddressResult.propertySubType = jsonAddress
										.getString("propertySubType");
							}
							if (jsonAddress.has("propertyType")
									&& !jsonAddress.isNull("propertyType")) {
								selectedAddressResult.propertyType = jsonAddress
										.getString("propertyType");
							}
							if (jsonAddress.has("buildingNum")
									&& !jsonAddress.isNull("buildingNum")) {
								selectedAddressResult.buildingNum = jsonAddress
										.getString("buildingNum");
							}
							if (jsonAddress.has("possiblyNoUnit")
									&& !jsonAddress.isNull("possiblyNoUnit")) {
								selectedAddressResult.possiblyNoUnit = jsonAddress
										.getBoolean("possiblyNoUnit");
							}
							if (jsonAddress.has("typeOfArea")
									&& !jsonAddress.isNull("typeOfArea")) {
								selectedAddressResult.typeOfArea = jsonAddress
										.getString("typeOfArea");
							}
							if (jsonAddress.has("possiblyNoUnit")
									&& !jsonAddress.isNull("possiblyNoUnit")) {
								Boolean possiblyNoUnit = jsonAddress
										.getBoolean("possiblyNoUnit");
								// A true possiblyNoUnit relabels the unit field as optional.
								if (possiblyNoUnit) {
									textViewUnit.setText("Unit#(Optional)");
								}
							}

						}
						// Empty values leave request.typeOfArea and buildingNum as they were from
						// earlier picks or spinner choices.
						if (selectedAddressResult != null
								&& !StringUtil
										.isNullOrEmpty(selectedAddressResult.typeOfArea)) {

							request.typeOfArea = selectedAddressResult.typeOfArea;
						}
						if (selectedAddressResult != null
								&& !StringUtil
										.isNullOrEmpty(selectedAddressResult.buildingNum)) {
							request.buildingNum = selectedAddressResult.buildingNum;
						}
						// refreshPage re-applies the layout so the new type of area shows.
						getPageDataViewHandler(viewPagerPages.getCurrentItem())
								.refreshPage();
					}
				}).setCloseWhenError(false).execute();
	}

	/**
	 * Names in propertyTypesAll order, matching the positions the spinner listener reads from
	 * propertyTypesCurrent.
	 */
	private List<String> getPropertyTypeList() {
		List<String> list = new ArrayList<String>();
		for (PropertyType pt : propertyTypesAll) {
			list.add(pt.name);
		}
		return list;
	}

	private void setPropertyTypeModel(String propertyType, String propertySubType) {
		if (!StringUtil.isNullOrEmpty(propertySubType)) {
			propertyTypesCurrent.clear();
			if (CommonUtil.isHDB(Integer.parseInt(propertySubType))) {
				String[] propertyTypeKeys = getResources().getStringArray(
						R.array.PropertyTrackerForHDBKey);
				String[] propertyTypeValues = getResources().getStringArray(
						R.array.PropertyTrackerForHDBValue);
				for (int i = 0; i < propertyTypeKeys.length; i++) {
					PropertyType propertyTypeDetail = new PropertyType();
					propertyTypeDetail.propertySubType = propertyTypeKeys[i];
					propertyTypeDetail.name = propertyTypeValues[i];
					propertyTypesCurrent.add(propertyTypeDetail);
				}

			} else if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
				String[] propertyTypeKeys = getResources().getStringArray(
						R.array.PropertyTypeForLandedKey);
				String[] propertyTypeValues = getResources().getStringArray(
						R.array.PropertyTypeForLandedValue);
				for (int i = 0; i < propertyTypeKeys.length; i++) {
					PropertyType propertyTypeDetail = new PropertyType();
					propertyTypeDetail.propertySubType = propertyTypeKeys[i];
					propertyTypeDetail.name = propertyTypeValues[i];
					propertyTypesCurrent.add(propertyTypeDetail);
				}

			} else {
				String[] propertyTypeKeys = getResources().getStringArray(
						R.array.PropertyTypeForPrivateKey);
				String[] propertyTypeValues = getResources().getStringArray(
						R.array.PropertyTypeForPrivateValue);
				for (int i = 0; i < propertyTypeKeys.length; i++) {
					PropertyType propertyTypeDetail = new PropertyType();
					propertyTypeDetail.propertySubType = propertyTypeKeys[i];
					propertyTypeDetail.name = propertyTypeValues[i];
					propertyTypesCurrent.add(propertyTypeDetail);
				}
			}
		}

	}

	/**
	 * Shown after a successful sign-up: invite later finishes the activity and invite now jumps to
	 * the invite page at index 3.
	 */
	private View initializeShareRemainder() {
		View page = View.inflate(this,
				R.layout.property_tracker_share_remainder, null);
		btnInviteLater = (Button) page.findViewById(R.id.btnInviteLater);
		btnInviteNow = (Button) page.findViewById(R.id.btnInviteNow);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				btnInviteLater.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				btnInviteNow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(PAGE_INVITE_CLIENT,
								false);
					}
				});
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.propertyTrackerSignUp));

			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

			}

		});

		return page;
	}

	/**
	 * Reports whether a package is installed by asking PackageManager for it;
	 * NameNotFoundException means it isn't.
	 */
	private boolean appInstalledOrNot(String uri) {

		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;
	}

	/**
	 * Builds the invite page. loadPage fetches the general invite links, then each channel icon
	 * either shares at once, if its own link is already known, or first fetches it with
	 * getShareUrlForDifferentSource, whose response stores the link and runs the share. Sharing
	 * saves the typed message as the template and swaps the general link for the channel link.
	 */
	private View initializeInvitePeople() {
		View page = View.inflate(this,
				R.layout.layout_invite_propertytracker, null);
		imgWhatsapp = (ImageView) page.findViewById(R.id.imageViewWhatsapp);
		imgTwitter = (ImageView) page.findViewById(R.id.imageViewTwitter);
		imgFacebook = (ImageView) page.findViewById(R.id.imageViewFacebook);
		imgEmail = (ImageView) page.findViewById(R.id.imageViewMail);
		imgSms = (ImageView) page.findViewById(R.id.imageViewSMS);
		imgQRCode = (ImageView) page.findViewById(R.id.imageViewQRCode);
		editTextShareMessage = (EditText) page
				.findViewById(R.id.editText_inviteMessage);
		btnDoneInviting = (Button) page.findViewById(R.id.buttonDoneInviting);
		textViewShareURL = (TextView) page.findViewById(R.id.textViewURL);
		textViewCopyToClipBoard = (TextView) page
				.findViewById(R.id.textViewCopyLink);
		textViewPersonalURL = (TextView) page
				.findViewById(R.id.textViewPersonalLink);
		textViewRestoreDefaultTemplate = (TextView) page.findViewById(R.id.textViewRestoreDefaultTemplate);
		

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				// Fills shareBitUrl, contentURL, the default message and the QR code when the
				// response arrives.
				getInviteUrls();
				textViewRestoreDefaultTemplate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Loads the last message saved by sharing or Done Inviting; an empty store
						// leaves the field alone.
						String template = readFromSharePrefernce();
						if(!StringUtil.isNullOrEmpty(template)){
							editTextShareMessage.setText(template);
						}
					}
				});
				btnDoneInviting.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String templateText = editTextShareMessage.getText().toString();
						// Saves the typed message as the template before showing the closing
						// dialog.
						savedInSharePreference(templateText);
						UIUtil.getAlertDialogAndClose(PropertyTrackerActivity.this, "Done Inviting", getResources().getString(R.string.property_tracker_invitation_info)).show();

					}
				});

				imgWhatsapp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullOrEmpty(whatsappShareUrl)) {
							shareByWhatsapp();
						}else{
							getShareUrlForDifferentSource(5);
						}
					}

				});

				textViewPersonalURL.setMovementMethod(LinkMovementMethod
						.getInstance());

				textViewPersonalURL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!StringUtil.isNullOrEmpty(contentURL)) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(contentURL));
							startActivity(i);
						}
					}
				});

				imgTwitter.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullOrEmpty(twitterShareUrl)) {
							shareByTwitter();
						}else{
							getShareUrlForDifferentSource(4);
						}
					}

				});

				// A fresh ShareDialog replaces the one made in setupInitializeViews and reports
				// through the same callbackManager.
				FacebookSdk.sdkInitialize(getApplicationContext());

				shareDialog = new ShareDialog(PropertyTrackerActivity.this);
				shareDialog.registerCallback(callbackManager,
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

				imgFacebook.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullOrEmpty(fbShareUrl)) {
							shareByFacebook();
						}else{
							getShareUrlForDifferentSource(3);
						}
					}
				});

				imgEmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullOrEmpty(emailShareUrl)) {
							shareByEmail();
						}else{
							getShareUrlForDifferentSource(2);
						}
					}
				});

				imgSms.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!StringUtil.isNullOrEmpty(smsShareUrl)) {
							shareBySms();
						}else{
							getShareUrlForDifferentSource(1);
						}
					}
				});

				imgQRCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showQRCode();
					}
				});

				textViewCopyToClipBoard.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip;
						// Copies contentURL, the link currently embedded in the message.
						clip = ClipData.newPlainText("Test", contentURL);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(PropertyTrackerActivity.this,
								"Copy to clipboard", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.brandMyName));

			}

			@Override
			public void setTopRightAction(TextView textViewAction) {

			}

			// Only runs when the target package is installed. Saves the message as the template,
			// replaces the general link with this channel's link, falls back to the shareMessage
			// string when the text is empty, and sends plain text restricted to that package.
			public void shareByWhatsapp() {

				boolean installed = appInstalledOrNot("com.whatsapp");
				if (installed) {
					String shareMessage = editTextShareMessage.getText()
							.toString();
					savedInSharePreference(shareMessage);
					// contentURL can be null before getInviteUrls answers; then the message goes
					// out with its text unchanged.
					if (contentURL != null && shareMessage.contains(contentURL)) {
						Log.d("replace", "replaced");
						shareMessage = shareMessage.replace(contentURL,
								whatsappShareUrl);
					}
					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					sendIntent.setType("text/plain");
					sendIntent.setPackage("com.whatsapp");

					startActivity(sendIntent);
				} else {
					Toast.makeText(PropertyTrackerActivity.this,
							"whatsapp is not available on your mobile ",
							Toast.LENGTH_SHORT).show();
				}
			}

			// Looks for an ACTION_SEND handler whose package name starts with the prefix below and
			// targets that activity directly. Without one it opens a web tweet page through
			// ACTION_VIEW and shows a toast; there the typed text travels only as an extra.
			public void shareByTwitter() {
				Intent tweetIntent = new Intent(Intent.ACTION_SEND);
				String tweet = editTextShareMessage.getText().toString();
				savedInSharePreference(tweet);
				if (contentURL != null && tweet.contains(contentURL)) {
					Log.d("replace", "replaced");
					tweet = tweet.replace(contentURL, twitterShareUrl);
				}
				tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
				tweetIntent.setType("text/plain");

				PackageManager packManager = getPackageManager();
				java.util.List<ResolveInfo> resolvedInfoList = packManager
						.queryIntentActivities(tweetIntent,
								PackageManager.MATCH_DEFAULT_ONLY);

				boolean resolved = false;
				for (ResolveInfo resolveInfo : resolvedInfoList) {
					if (resolveInfo.activityInfo.packageName
							.startsWith("com.twitter.android")) {
						tweetIntent.setClassName(
								resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);
						resolved = true;
						break;
					}
				}
				if (resolved) {
					startActivity(tweetIntent);
				} else {
					Intent i = new Intent();
					i.putExtra(Intent.EXTRA_TEXT, tweet);
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
					startActivity(i);
					Toast.makeText(PropertyTrackerActivity.this,
							"Twitter app isn't found", Toast.LENGTH_LONG)
							.show();
				}
			}

			public void shareByFacebook() {

				// Runs only when the SDK reports a link share can be shown; otherwise nothing
				// happens, not even saving the template. The channel link becomes the shared
				// content URL and the message its description.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					String shareMessage = editTextShareMessage.getText()
							.toString();
					savedInSharePreference(shareMessage);
					if (contentURL != null && shareMessage.contains(contentURL)) {
						Log.d("replace", "replaced");
						shareMessage = shareMessage.replace(contentURL,
								fbShareUrl);
					}
					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle("my Property Tracker")
							.setContentDescription(shareMessage)
							.setContentUrl(Uri.parse(fbShareUrl)).build();
					shareDialog.show(linkContent);
				}
			}

			// Opens a chooser for apps that handle message/rfc822; with none installed,
			// ActivityNotFoundException is caught and a toast shown.
			public void shareByEmail() {
				String shareMessage = editTextShareMessage.getText().toString();
				savedInSharePreference(shareMessage);
				if (contentURL != null && shareMessage.contains(contentURL)) {
					Log.d("replace", "replaced");
					shareMessage = shareMessage.replace(contentURL,
							emailShareUrl);
				}
				if (StringUtil.isNullOrEmpty(shareMessage)) {
					shareMessage = getString(R.string.shareMessage);
				}
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "recipient@example.com" });
				i.putExtra(Intent.EXTRA_SUBJECT, "my Property Tracker");
				i.putExtra(Intent.EXTRA_TEXT, shareMessage);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(PropertyTrackerActivity.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}

			// Does nothing until smsShareUrl is set; then it opens an sms: URI with the body
			// placed in both EXTRA_TEXT and the sms_body extra.
			public void shareBySms() {
				if (!StringUtil.isNullOrEmpty(smsShareUrl)) {
					String shareMessage = editTextShareMessage.getText()
							.toString();
					savedInSharePreference(shareMessage);
					if (contentURL != null && shareMessage.contains(contentURL)) {
						Log.d("replace", "replaced");
						shareMessage = shareMessage.replace(contentURL,
								smsShareUrl);
					}
					if (StringUtil.isNullOrEmpty(shareMessage)) {
						shareMessage = getString(R.string.shareMessage);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.parse("sms:");
					intent.setData(data);
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					intent.putExtra("sms_body", shareMessage);
					startActivity(intent);
				}
			}

			// Fetches the invite link for one channel, coded 1 shareBySms, 2 shareByEmail, 3
			// shareByFacebook, 4 shareByTwitter and 5 shareByWhatsapp as the switch below reads
			// them, stores it and runs that share at once.
			private void getShareUrlForDifferentSource(final int source) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("source", String.valueOf(source));

				new SimpleRequestResponseTask(
						PropertyTrackerActivity.this,
						PackageUtil.getBaseUrl(PropertyTrackerActivity.this)
								+ "/srx/tracker/getInviteUrl/propertyTracker.srx",
						parameters, "result",
						new SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject json)
									throws Exception {
								
								// Without a result member nothing is stored or shared.
								if (json.has("result")) {
									String jsonObj = json.getString("result");
									System.out.print("result "+ contentURL + "  Vs " +jsonObj);
									switch (source) {
									case 1:
										smsShareUrl = jsonObj;
										shareBySms();
										break;
									case 2:
										emailShareUrl = jsonObj;
										shareByEmail();
										break;
									case 3:
										fbShareUrl = jsonObj;
										shareByFacebook();
										break;
									case 4:
										twitterShareUrl = jsonObj;
										shareByTwitter();
										break;
									case 5:
										whatsappShareUrl = jsonObj;
										shareByWhatsapp();
										break;

									default:
										break;
									}
									// The reset happens after the share call above, so the share
									// itself used the typed text; afterwards the field holds the
									// default message, one space and shareBitUrl.
									contentURL = shareBitUrl;
									String shareMessage = getResources()
											.getString(R.string.shareMessage);
									editTextShareMessage.setText(shareMessage+ " "+ contentURL);
									if (!StringUtil.isNullOrEmpty(shareBitUrl)) {
										textViewShareURL
												.setText(shareBitUrl);
									}
								}
							}
						}).setCloseWhenError(false).setCheckResponse(true)
						.execute();
			}

			// inviteUrlQrCode is encoded into the QR bitmap and inviteUrl becomes both shareBitUrl
			// and contentURL; the message field is then set to the default message, two spaces and
			// that link. A missing inviteUrl leaves shareBitUrl as before, which may be null.
			private void getInviteUrls() {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "getInviteUrls");
				new SimpleRequestResponseTask(
						PropertyTrackerActivity.this,
						PackageUtil.getBaseUrl(PropertyTrackerActivity.this)
								+ "/mobile/iphone/propertyTracker.mobile3",
						parameters, "result",
						new SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject json)
									throws Exception {
								JSONObject jsonObj = json
										.getJSONObject("result");
								if (jsonObj.has("inviteUrlQrCode")
										&& !jsonObj.isNull("inviteUrlQrCode")) {
									shareSRXUrl = jsonObj
											.getString("inviteUrlQrCode");
									generateQRCode(shareSRXUrl);
								}
								if (jsonObj.has("inviteUrl")
										&& !jsonObj.isNull("inviteUrl")) {
									shareBitUrl = jsonObj
											.getString("inviteUrl");
								}
								contentURL = shareBitUrl;
								String shareMessage = getResources()
										.getString(R.string.shareMessage);
								editTextShareMessage.setText(shareMessage
										+ "  " + contentURL);
								if (!StringUtil.isNullOrEmpty(shareBitUrl)) {

									textViewShareURL
											.setText(shareBitUrl);
								}
							}
						}).setCloseWhenError(false).setCheckResponse(true)
						.execute();

			}

			// Full-screen dialog with the QR bitmap and the general link. When a bitmap exists,
			// each opening also inserts it into the gallery as a new image.
			private void showQRCode() {

				final Dialog dialog = new Dialog(PropertyTrackerActivity.this,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.property_tracker_qr_code);

				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				// Copies the window's current attributes before changing width and height to wrap
				// content, so the other attributes are kept.
				layoutParams.copyFrom(dialog.getWindow().getAttributes());
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(layoutParams);

				ImageView imgViewQRCode = (ImageView) dialog
						.findViewById(R.id.imageViewQRCode);
				if (qrCodeBitmap != null) {
					imgViewQRCode.setImageBitmap(qrCodeBitmap);
					saveIntoImageGallery();
					Toast.makeText(PropertyTrackerActivity.this,
							"Saved in your gallery !", Toast.LENGTH_LONG)
							.show();
				}
				TextView textViewByteURL = (TextView) dialog
						.findViewById(R.id.textViewByteURL);
				if (!StringUtil.isNullOrEmpty(shareBitUrl)) {
					textViewByteURL
							.setText(shareBitUrl);
				}
				
				textViewByteURL.setMovementMethod(LinkMovementMethod
						.getInstance());
				// Opens shareBitUrl in a browser.
				textViewByteURL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(shareBitUrl));
						startActivity(browserIntent);
					}
				});
				ImageView imgCancel = (ImageView) dialog
						.findViewById(R.id.imageViewCancel);
				imgCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}

			private void generateByteCode() {

				String URL = "https://api-ssl.bitly.com/v3/shorten?access_token=YOUR_BITLY_ACCESS_TOKEN&longUrl="
						+ shareSRXUrl;
				System.out.println("url for share " + shareSRXUrl);
				new SimpleHTTPRequest(URL,
						new SimpleHTTPRequestTaskInterface() {
							@Override
							public void handleResponse(JSONObject json)
									throws Exception {
								if (json.has("status_code")
										&& !json.isNull("status_code")) {
									if (json.getString("status_code").equals(
											"200")) {

										if (json.has("data")
												&& !json.isNull("data")) {
											JSONObject data = json
													.getJSONObject("data");
											if (data.has("url")
													&& !data.isNull("url")) {
												shareBitUrl = data
														.getString("url");
												contentURL = shareBitUrl;
												if (!StringUtil
														.isNullOrEmpty(shareBitUrl)) {
													textViewShareURL
															.setText(shareBitUrl);
												}
											}
										}
									}
								}
								System.out
										.println("json retrun from generate bytecode "
												+ json.toString());
							}
						}).execute();
			}

			// Encodes the link into a 150 by 150 QR matrix with the lowest error-correction level
			// and copies it into a bitmap, black for set modules and white otherwise. A
			// WriterException is printed and leaves qrCodeBitmap as it was.
			private void generateQRCode(String data) {

				final int WIDTH = 150;
				final int HEIGHT = 150;

				File root = Environment.getExternalStorageDirectory();

				new File(
						root.getAbsolutePath() + "/agentconnect/CrunchifyQR.png");
				try {
					Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);

					QRCodeWriter qrCodeWriter = new QRCodeWriter();
					BitMatrix bitMatrix = qrCodeWriter.encode(data,
							BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hintMap);
					Bitmap qrBitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
							Bitmap.Config.ARGB_8888);
					// The outer index is x and the inner y, matching BitMatrix.get(x, y) and
					// Bitmap.setPixel(x, y).
					for (int i = 0; i < WIDTH; i++) {
						for (int j = 0; j < HEIGHT; j++) {
							qrBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK
									: Color.WHITE);
						}
					}

					if (qrBitmap != null) {
						qrCodeBitmap = qrBitmap;
					} else {
						Toast.makeText(getApplicationContext(),
								"the string was wrong", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (WriterException e) {
					e.printStackTrace();
				}

			}
		});

		return page;
	}
	
	/**
	 * Returns the saved invite template, or an empty string if none was saved.
	 */
	public String readFromSharePrefernce(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("InviteTemplate", "");
	}
	
	
	public void savedInSharePreference(String inviteTemplate){
		// Empty or null text is never saved, so an earlier template survives a blank message.
		if(!StringUtil.isNullOrEmpty(inviteTemplate)){
			 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		        SharedPreferences.Editor editor = preferences.edit();
		        editor.putString("InviteTemplate", inviteTemplate);
		        editor.apply();
		}
	}

	private View initializeMyProperty() {
		View page = View
				.inflate(this, R.layout.property_tracker_listing, null);
		myClientListView = (ListView) page.findViewById(R.id.listViewMyClients);
		myOwnPropertyListing = (TextView) page
				.findViewById(R.id.textViewMyOwnListing);
		myClientListing = (TextView) page.findViewById(R.id.textViewMyClients);
		clientListingLayout = (ViewGroup) page
				.findViewById(R.id.myclientListLayout);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {

				myClientRowAdapter = new MyClientRowAdapter(
						PropertyTrackerActivity.this);
				myClientListView.setAdapter(myClientRowAdapter);
				myClientRowAdapter.notifyDataSetChanged();
				myClientListing.setBackgroundResource(0);
				myOwnPropertyListing
						.setBackgroundResource(R.drawable.textunderline);
				myOwnPropertyListing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myClientListing.setBackgroundResource(0);
						myOwnPropertyListing
								.setBackgroundResource(R.drawable.textunderline);
					}
				});
				myClientListing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myOwnPropertyListing.setBackgroundResource(0);
						myClientListing
								.setBackgroundResource(R.drawable.textunderline);
					}
				});

			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText(getString(R.string.myPropertyTracker));
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}

		});

		return page;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Starts the picker for a result under requestCode with parallel key and value arrays, a title
	 * and no preselected key; onActivityResult reads back the key and value extras.
	 */
	private void goToSinglePickerActivity(String[] keys, String[] values,
			String title, int requestCode) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("title", title);
		i.putExtra("selectedKey", "");
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Adds the QR bitmap to the device's image store with no title or description.
	 */
	private void saveIntoImageGallery(){
		MediaStore.Images.Media.insertImage(getContentResolver(), qrCodeBitmap, null, null);
	}
	
/**
 * Moves the pager to the marketing page; setupInitializeViews calls it for first-time visitors.
 */
private void getPropertyTrackerListing(){
	viewPagerPages.setCurrentItem(PAGE_MARKETING, true);
	}
/**
 * Handles only the build-year picker: on RESULT_OK with data, the key becomes request.builtYear
 * and the label request.buildYearString, and the current page is refreshed to show the label.
 * Every result is then passed to the base class.
 */
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == REQUEST_PICKER_BUILD_YEAR)
	{
		if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				String selectedData = data.getStringExtra("key");
				String selectedValue = data.getStringExtra("value");
				request.buildYearString = selectedValue;
				request.builtYear = selectedData;
				getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
			}
		}
		
	}
	super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Per-page callbacks stored on each page view; the pager adapter calls loadPage and
	 * overrideTitle on page change, and refreshPage is called after address lookups and picker
	 * results. setTopRightAction and validateData do nothing or return null in every handler here.
	 */
	private interface PageDataViewHandler {
		void loadPage();

		void overrideTitle();

		void refreshPage();

		void setTopRightAction(TextView textViewAction);

		String validateData();
	}
}
