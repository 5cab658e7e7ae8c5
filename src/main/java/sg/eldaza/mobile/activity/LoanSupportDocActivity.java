/*
 * Runs a three-step loan document wizard in a pager whose paging is turned off. Page 0 collects
 * applicant and property details, page 1 gathers supporting-document images in ten photo grids,
 * and page 2 offers PDF generation and email sharing. All three pages read and write one
 * CollateDocumentPO held in request. Each page view carries a PageDataViewHandler in its tag, and
 * the pager adapter calls its loadPage and overrideTitle when that page becomes current. Moving
 * forward goes through saveMortgageApplication, which either stores request in SQLite and fills
 * request.id, or posts it to the server and takes the server's copy back. Images chosen after a
 * grid's upload tile opens the PhotoPickerDialog arrive in onActivityResult, go just before that
 * grid's trailing tile, and are then saved or uploaded one at a time by uploadMcDocument.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.dialog.PhotoPickerDialog.ActionsListener;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.MultipartRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements ActionsListener so the photo picker dialog can report the camera output path through
 * onClickCamera. Implements OnClickListener so the six step circles and step labels share the
 * single switch in onClick.
 */
public class LoanSupportDocActivity extends BaseActivity implements ActionsListener, OnClickListener {
	/**
	 * View.setTag(int, Object) needs a resource id as its key. The pager's own id is reused so
	 * each page view can carry its PageDataViewHandler, and getPageDataViewHandler reads it back
	 * with the same key.
	 */
	private final static int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	
	/**
	 * Loads Dropbox thumbnails and server-hosted document images into grid cells by URL;
	 * generateAndHandleImage also asks it for a Dropbox bitmap when the item has no rotation
	 * angle.
	 */
	private ImageLoader imageLoader;
	/**
	 * Holds decoded thumbnails for camera and library items, keyed by file path. Entries are
	 * removed when a path is added again, so a reused path is decoded afresh.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	
	private final List<View> pages = new ArrayList<View>();
	private CustomViewPager viewPagerPages;
	/**
	 * Stays -1 until finishUpdate first runs. After that it records the last page whose handler
	 * was loaded, so a repeated finishUpdate for the same page does not call loadPage twice.
	 */
	private int currentPage = -1;
	
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private ImageView actionBar;
	// components in Step 1.
	private Spinner spinnerPropertyType;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	private TextView textViewLabelSize;
	private EditText editText_Floor;
	private EditText editText_Unit;
	private EditText editText_Size;
	private CurrencyEditText editTextLoanAmount;
	private EditText editTextName;
	private Spinner spinnerSalutation;
	private EditText editText_Email;
	private EditText editText_Contact;
	
	private EditText editTextPostalCode;
	
	// step 2. Upload support documents.
	private RadioButton rdoCitizen;
	private RadioButton rdoForeigner;
	private RadioButton rdoEmployed;
	private RadioButton rdoUnEmployed;
	private ViewGroup viewGroupCPF;
	private ViewGroup viewGroupFinaicial;
	private ExpandableHeightGridView gridViewICPassport;
	private ExpandableHeightGridView gridView3_Months_Payslip;
	private ExpandableHeightGridView gridViewCPF;
	private ExpandableHeightGridView gridViewIRAS;
	private ExpandableHeightGridView gridViewHDBFinantialInfo;
	private ExpandableHeightGridView gridViewUnsecuredLoans;
	private ExpandableHeightGridView gridViewSecuredLoans;
	private ExpandableHeightGridView gridViewOtherDocuments;
	private ExpandableHeightGridView gridViewSignedAppForm;
	private ExpandableHeightGridView gridViewOptionToPurchase;
	private Button btnCollate;
	private TextView textViewStep1;
	private TextView textViewStep2;
	private TextView textViewStep3;
	private TextView textViewLabelStep1;
	private TextView textViewLabelStep2;
	private TextView textViewLabelStep3;
	// step 3.
	private Button btnDone;
	
	private Button btnGeneratePdf;
	private ImageView btnShareEmail;
	// common
	private static final int REQUEST_CODE_MORTGAGOR_INFO = 13;
	
	private PhotoAdapter ic_passport_adapter;
	private PhotoAdapter three_months_paySlip_adapter;
	private PhotoAdapter cpf_adapter;
	private PhotoAdapter iras_adapter;
	private PhotoAdapter hdb_finantial_adapter;
	private PhotoAdapter unSecured_loan_adapter;
	private PhotoAdapter secured_loan_adapter;
	private PhotoAdapter option_to_purchase_adapter;
	private PhotoAdapter signed_app_form_adapter;
	private PhotoAdapter other_documents_adapter;
	private Button btnNext;
	
	
	/**
	 * Replaced with a new list at the start of every onActivityResult. It then receives the whole
	 * item list of the grid that got new images, and findImageToUpload picks pending entries out
	 * of it.
	 */
	private List<ImageItem> imageItemsToUpload;
	/**
	 * Maps each grid cell's ImageView to the item last bound to it. The thumbnail task checks this
	 * map before setting its bitmap, because a recycled cell may show another item by the time
	 * decoding finishes. Weak keys let discarded views drop out of the map.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	
	/**
	 * Set by PhotoAdapter when its upload tile is tapped. onActivityResult compares it with the
	 * Mortgage_Document types to choose the grid that receives the result, and any unmatched value
	 * goes to the signed-form grid.
	 */
	private String currentSelectedPhotoType;
	/**
	 * Filled by onClickCamera before the camera returns. The CAMERA_REQUEST branch builds its item
	 * from this path and reads the rotation angle from it.
	 */
	private String currentImagePath;

	private SegmentedGroup segmentedGroupApplicationType;
	private SegmentedGroup segmentedGroupCitizenShip;
	private SegmentedGroup segmentedGroupEmployment;
	/**
	 * The three request codes and REQUEST_CODE_MORTGAGOR_INFO are told apart by onActivityResult,
	 * so each value must differ from the others.
	 */
	private static final int CAMERA_REQUEST = 90838765;
	
	private static final int LOAD_IMG = 2783456;
	private static final int MC_DOCS_IMG_DROPBOX = 21111111;
	/**
	 * Replaced with a fresh object on every postal-code lookup in clickSearchSuggestion, so fields
	 * missing from the latest response stay null rather than keeping older values.
	 */
	private AddressResult selectedAddressResult = new AddressResult();
	
	
	/**
	 * Reset to null by every search-text change and every property-type selection.
	 */
	private ValuationProjectPo projectSelected;
	/**
	 * Built once by initialPropertyTypes from two parallel string arrays. The spinner shows
	 * propertyTypesCurrent, so a spinner position is used directly as an index into it.
	 */
	private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
	private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
	
	/**
	 * The address search in flight, if any. SearchTextWatcher cancels it before starting the next
	 * query.
	 */
	private SimpleRequestResponseTask taskSearch;
	private TextWatcher textWatcherSearch;
	private RadioButton rdoLetterOffer;
	private RadioButton rdoFormIPA;
	/**
	 * The application being edited. It is replaced wholesale by the intent extra, by the server's
	 * response in saveMortgageApplication and by the database reload in notifyDataSetChanged.
	 * Listeners therefore read the field each time instead of keeping a reference.
	 */
	private CollateDocumentPO request = new CollateDocumentPO();
	private String BankerEmail;
	/**
	 * Holds the last non-empty search response in the same order as the suggestion strings.
	 * clickSearchSuggestion indexes into it.
	 */
	private final List<AddressResult> searchResult = new ArrayList<AddressResult>();
	
	/**
	 * Chooses between SQLite storage with app-private image copies (true) and server requests with
	 * multipart uploads (false). Save, upload, delete, PDF and share paths all branch on it.
	 */
	private boolean saveLocally = true;
	
	/**
	 * Supplies the photo type of the signed application form grid. Because that value is not one
	 * of the Mortgage_Document constants checked first, documents of this type reach the final
	 * else branches in loadPhotoData and onActivityResult.
	 */
	private applicationFormsPO selectedBankPO = new applicationFormsPO();


	@Override
	int getRootLayout() {
		return R.layout.activity_mortgage_connect;
	}

	@Override
	void getParametersFromIntent() {
		// A saved application reopened from elsewhere arrives as the CollateDoc extra and replaces
		// the blank default. Without it the wizard starts from an empty CollateDocumentPO with no
		// id.
		if (getIntent().hasExtra("CollateDoc")) {
			request = (CollateDocumentPO)getIntent().getSerializableExtra("CollateDoc");
		}
		// BankerEmail becomes the only recipient of the share intent in shareByEmail; without this
		// extra it stays null.
		if (getIntent().hasExtra("BankerEmail"))
			BankerEmail = getIntent().getStringExtra("BankerEmail");
		
	}

	@Override
	void setViews() {
		// RESULT_CANCELED is set first so leaving without any save reports a cancel. Saves,
		// uploads, deletes and searches later switch it to RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		// imageViewBack.
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoanSupportDocActivity.this.onBackPressed();
				
			}
		});
		
		// textViewTitle.
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText("Collate Documents");
		// step circles and labels.
		textViewStep1 = (TextView) findViewById(R.id.textViewStep1);
		textViewStep2 = (TextView) findViewById(R.id.textViewStep2);
		textViewStep3 = (TextView) findViewById(R.id.textViewStep3);
		{
			textViewLabelStep1 = (TextView) findViewById(R.id.textViewLabelStep1);
			textViewLabelStep2 = (TextView) findViewById(R.id.textViewLabelStep2);
			textViewLabelStep3 = (TextView) findViewById(R.id.textViewLabelStep3);
			textViewStep1.setOnClickListener(this);
			textViewStep2.setOnClickListener(this);
			textViewStep3.setOnClickListener(this);
			textViewLabelStep1.setOnClickListener(this);
			textViewLabelStep2.setOnClickListener(this);
			textViewLabelStep3.setOnClickListener(this);
		}
		
		actionBar = (ImageView) findViewById(R.id.titleBarAction);
		
		actionBar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dlg = UIUtil
								.getAlertDialogBuilder(LoanSupportDocActivity.this)
								.setTitle("Save Documents ").setMessage("Do you want to save your documents?")
								.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// The positive button finishes only on the last page
												// (index 2). On pages 0 and 1 it saves and advances,
												// because step -1 means the next page. For example,
												// on page 1 it calls saveMortgageApplication(false,
												// true, -1), which in local mode saves and moves to
												// page 2. The isCollate argument is true on any page
												// after the first.
												int currentPage = viewPagerPages.getCurrentItem();
												if (currentPage != 2) {
													saveMortgageApplication(false,currentPage > 0 ? true: false, -1);
												} else {
													saveMortgageApplication(true,currentPage > 0 ? true: false, -1);
												}
											}
						}) .setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The neutral button saves with isFinishedApplication true
										// whatever the page, so the activity closes after the save
										// completes.
										int currentPage = viewPagerPages.getCurrentItem();
										saveMortgageApplication(true,currentPage >0, -1);
									}
						}) .setNegativeButton(R.string.cancel, null).create();
								dlg.show();
							
						}
					});
		// viewPagerPages.
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		imageLoader = new ImageLoader(this, "listing");
		imageItemsToUpload = new ArrayList<ImageItem>();
		// Keeps the soft keyboard closed when the activity opens, even though page 0 begins with
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// propertyTypesCurrent must be filled before page 0's loadPage binds the property-type
		// spinner from it, so this runs before the pages are built.
		initialPropertyTypes();
		initializeViewPager();
		
	}
	@Override
	public void onBackPressed() {
		// Back steps to the previous page instead of leaving. Only from page 0 does it fall
		// through to the default back handling.
		int position = viewPagerPages.getCurrentItem();
		if (position > 0) {
			viewPagerPages.setCurrentItem(position - 1, true);
		} else {
			super.onBackPressed();
		}
	}
	
	private void initializeViewPager() {
		// The order matters: index 0 is the detail form, 1 the document upload page and 2 the
		// collate page. onClick, the step arguments to saveMortgageApplication and changeStep all
		// use these positions.
		pages.clear();
		pages.add(initialzeMortgageDetail());
		pages.add(initializeUploadSupportDocs());
		pages.add(initializeCollateDocuments());
		
		// With paging off, the user cannot swipe past page 0's validation. Every page change goes
		// through setCurrentItem.
		viewPagerPages.setPagingEnabled(false);
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				
				int page = viewPagerPages.getCurrentItem();
				// finishUpdate runs after every adapter update, not only after a page change.
				// Comparing with currentPage makes loadPage and overrideTitle run once per
				// arrival. For example, moving from 0 to 1 gives page 1 and currentPage 0, so the
				// handler runs; a later finishUpdate with page 1 and currentPage 1 skips it.
				if ((currentPage == -1) || currentPage != page) {
					getPageDataViewHandler(page).loadPage();
					getPageDataViewHandler(page).overrideTitle();
				}
				currentPage = page;
			}
		});
		
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The keyboard opened on page 0 is hidden whenever another page is selected.
				UIUtil.hideKeyboard(LoanSupportDocActivity.this);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	// Highlights the circle and label of the given step (1 to 3).
	private void changeStep(int stepNo) {
		// Each page's overrideTitle passes its index plus one. Values other than 1, 2 and 3 leave
		// both indicators unchanged.
		switch (stepNo) {
		
		case 0:
			break;
		case 1:
			textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
			textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewLabelStep1.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
			textViewLabelStep2.setTextColor(getResources().getColor(R.color.gray));
			textViewLabelStep3.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 2:
			textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
			textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewLabelStep1.setTextColor(getResources().getColor(R.color.gray));
			textViewLabelStep2.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
			textViewLabelStep3.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 3:
			textViewStep1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewStep2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray));
			textViewStep3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
			textViewLabelStep1.setTextColor(getResources().getColor(R.color.gray));
			textViewLabelStep2.setTextColor(getResources().getColor(R.color.gray));
			textViewLabelStep3.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
			break;
		}

	}

	// step 2 view of upload support docs
	private View initializeUploadSupportDocs() {
		// View references are captured once here. The ten adapters are created later in
		// bindPhotoData, which loadPage runs through refreshPage on every visit.
		View page = View.inflate(this, R.layout.layout_capture_support_docs, null);
		btnCollate = (Button) page.findViewById(R.id.buttonCollate);
		segmentedGroupCitizenShip = (SegmentedGroup) page.findViewById(R.id.segmentedGroupCitizenShip);
		segmentedGroupEmployment = (SegmentedGroup) page.findViewById(R.id.segmentedGroupEmployment);
		rdoCitizen = (RadioButton) page.findViewById(R.id.rdoSingaporeanPR);
		rdoForeigner = (RadioButton) page.findViewById(R.id.rdoForeigner);
		rdoEmployed = (RadioButton) page.findViewById(R.id.rdoEmployed);
		rdoUnEmployed = (RadioButton) page.findViewById(R.id.rdoUnEmployed);
		gridViewICPassport = (ExpandableHeightGridView) page.findViewById(R.id.gridView_Ic_Passport);
		gridView3_Months_Payslip = (ExpandableHeightGridView) page.findViewById(R.id.gridView_3_Months_Payslip);
		gridViewCPF = (ExpandableHeightGridView) page.findViewById(R.id.gridView_CPF);
		gridViewIRAS = (ExpandableHeightGridView) page.findViewById(R.id.gridView_IRAS);
		gridViewHDBFinantialInfo = (ExpandableHeightGridView) page.findViewById(R.id.gridView_HDB_Financial);
		gridViewUnsecuredLoans = (ExpandableHeightGridView) page.findViewById(R.id.gridView_Unsecured_Loan);
		gridViewSecuredLoans = (ExpandableHeightGridView) page.findViewById(R.id.gridView_secured_Loan);
		gridViewOptionToPurchase = (ExpandableHeightGridView) page.findViewById(R.id.gridView_option_to_purchase);
		gridViewSignedAppForm = (ExpandableHeightGridView) page.findViewById(R.id.gridView_signed_app_declaration);
		gridViewOtherDocuments = (ExpandableHeightGridView) page.findViewById(R.id.gridView_other_docs);
		viewGroupFinaicial = (ViewGroup) page.findViewById(R.id.viewGroupFinaicial);
		viewGroupCPF = (ViewGroup) page.findViewById(R.id.viewGroupCPF);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				// On the first visit refreshPage runs before the radio-group listeners below are
				// attached, so its initial checks only set the buttons and do not write back into
				// request.
				refreshPage();
				btnCollate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Collate saves and moves from page 1 to page 2 (step -1 means current
						// plus one). It passes isCollate true, which only the server path sends.
						saveMortgageApplication(false,true, -1);
					}
				});

				segmentedGroupCitizenShip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The flags are stored as the strings "true" and "false". refreshPage
						// compares them case-insensitively with "true", so null or any other text
						// shows the foreigner choice.
						if (checkedId == R.id.rdoSingaporeanPR) {
							request.citizenshipInd = "true"; 
						} else if (checkedId == R.id.rdoForeigner){
							request.citizenshipInd = "false";
						}
						
						// Choosing foreigner hides the financial-info section and deletes every
						// stored document of that type. Switching back shows an empty section; the
						// deleted documents do not return.
						if (rdoForeigner.isChecked()) {
							gridViewHDBFinantialInfo.setVisibility(View.GONE);
							viewGroupFinaicial.setVisibility(View.GONE);
							changeToForeignerState();
							refreshTextViewNumbering();
						} else {
							gridViewHDBFinantialInfo.setVisibility(View.VISIBLE);
							viewGroupFinaicial.setVisibility(View.VISIBLE);
							refreshTextViewNumbering();
						}
					}
					
				});
				
				segmentedGroupEmployment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rdoEmployed) {
							request.employedInd = "true";
						} else if (checkedId == R.id.rdoUnEmployed) {
							request.employedInd = "false";
						}
						
						// Choosing unemployed hides the CPF section and deletes that section's
						// stored documents. The numbering refresh runs before the deletion here,
						// but neither step depends on the other.
						if (rdoUnEmployed.isChecked()) {
							gridViewCPF.setVisibility(View.GONE);
							viewGroupCPF.setVisibility(View.GONE);
							refreshTextViewNumbering();
							changeToUnEmployedState();
						} else {
							gridViewCPF.setVisibility(View.VISIBLE);
							viewGroupCPF.setVisibility(View.VISIBLE);
							refreshTextViewNumbering();
						}
					}
				});
				
				page.findViewById(R.id.img3monthsPayslipInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("Latest 3 months PaySlip",v);
					}
				});
				
				page.findViewById(R.id.imgIRASInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("Login MyTaxPortal > Correspondence & notices > Individual Income Tax Letters/Notices > Letters/Notices > Latest NOA (2 years for self-employed and commission earners)",v);
					}
				});
				
				page.findViewById(R.id.imgFinancialInfo).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSupportingDocs("Login MyHDBPage > My Flat > Purchased Flat > Financial Info\n",v);
					}
				});
				
				page.findViewById(R.id.imgCPFInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("Login CPF website > My Account Summary Page > Click here if you have more than 1 property",v);
					}
				});
				
				page.findViewById(R.id.imgUnsecuredInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("E.g. Latest credit card statements",v);
						
					}
				});
				
				page.findViewById(R.id.imgsecuredInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("E.g. Latest existing housing loan statement",v);
					}
				});
				
				page.findViewById(R.id.optionToPurchaseInfo).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSupportingDocs("The contract that gives you the rights to sell or buy the house",v);
					}
				});

			
			}
			
			// Renumbers the visible section headers as 1., 2., ...
			private void refreshTextViewNumbering () {
				// Walks two levels: each child of formDetails is a section group, and each direct
				// TextView in it whose resource entry name contains "Header" is renumbered when
				// its section is visible. Every direct TextView child must have an id, because
				// getResourceName throws for a view without one.
				ViewGroup viewGroup = (ViewGroup)findViewById(R.id.formDetails);
				int number = 1;
				for (int i = 0;i < viewGroup.getChildCount();i++){
					ViewGroup childViewGroup = (ViewGroup) viewGroup.getChildAt(i);
					for (int j = 0; j < childViewGroup.getChildCount(); j++) {
						View view = childViewGroup.getChildAt(j);
						if (view instanceof TextView) {
							TextView textView = (TextView)view;
							String idName = getResources().getResourceName(textView.getId());
							String orginalText = textView.getText().toString();
							if (idName.contains("Header") && childViewGroup.getVisibility() == View.VISIBLE) {
								
								// Everything up to and including the last dot is dropped before
								// the new number is added. For example, with one section hidden
								// above it, "3.Payslip" becomes "2.Payslip". Text without a dot
								// keeps its whole value, since lastIndexOf gives -1 and substring
								// starts at 0.
								orginalText = orginalText.substring(orginalText.lastIndexOf(".") + 1);
								textView.setText(number+ "." + orginalText);
								number ++;
							} 

							}
						} 
					}

				}
			
			private void changeToForeignerState() {
				List<ImageItem> imageItemsHDBFinantial = null;
				// getCount includes the trailing upload tile, so this branch runs even when the
				// grid holds no documents. The tile is passed over because its
				// applicationDocumentPO is null.
				if (hdb_finantial_adapter.getCount() > 0) {
					imageItemsHDBFinantial = hdb_finantial_adapter.imageItems;
					for (int i =0; i < imageItemsHDBFinantial.size();i++) {
						ImageItem item = imageItemsHDBFinantial.get(0);
							if (item.applicationDocumentPO != null) {
								// delete data in DB first
								MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
								mortgageAppSource.open();
								mortgageAppSource.deleteDocument(String.valueOf(item.applicationDocumentPO.id));
								mortgageAppSource.close();
								// delete local file 
								if (!StringUtil.isNullOrEmpty(item.applicationDocumentPO.url)) {
									deleteFile(new File(item.applicationDocumentPO.url));
								}
								// set request
								if (request.documents.contains(item.applicationDocumentPO)) {
									request.documents.remove(item.applicationDocumentPO);
									Log.d("LoanSupportDocActivity", "yes it has hdb in request.doc");

									
								}
								// local adapter 
								hdb_finantial_adapter.imageItems.remove(item);
							}
							
						}
						hdb_finantial_adapter.notifyDataSetChanged();
				}
			}
			
			private void changeToUnEmployedState() {
				List<ImageItem> imageItems = null;
				// Works like changeToForeignerState but on the CPF grid. The grid is notified
				// after each removed item.
				if (cpf_adapter.getCount() > 0) {
					imageItems = cpf_adapter.imageItems;
					for (int i =0; i < imageItems.size();i++) {
						ImageItem item = imageItems.get(i);
							if (item.applicationDocumentPO != null) {
								// delete data in DB first
								MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
								mortgageAppSource.open();
								mortgageAppSource.deleteDocument(String.valueOf(item.applicationDocumentPO.id));
								mortgageAppSource.close();
								// delete local file 
								if (!StringUtil.isNullOrEmpty(item.applicationDocumentPO.url)) {
									deleteFile(new File(item.applicationDocumentPO.url));
								}
								// set request
								if (request.documents.contains(item.applicationDocumentPO)) {
									request.documents.remove(item.applicationDocumentPO);
									Log.d("LoanSupportDocActivity", "yes it has in request.doc");

									
								}
								// local adapter 
								cpf_adapter.imageItems.remove(item);
								cpf_adapter.notifyDataSetChanged();
								
							}	
						}
				}
			}
			
			@Override
			public void refreshPage() {
				// refreshPage rebuilds all ten grids from request.documents, so after it runs the
				// grids mirror request. A null or non-"true" citizenship flag checks the foreigner
				// button, and a null or non-"true" employment flag checks unemployed.
				if (!StringUtil.isNullOrEmpty(request.citizenshipInd) && request.citizenshipInd.equalsIgnoreCase("true")){
					
					segmentedGroupCitizenShip.check(R.id.rdoSingaporeanPR);
				} else {
					rdoForeigner.setChecked(true);
					segmentedGroupCitizenShip.check(R.id.rdoForeigner);
				}
				
				if (!StringUtil.isNullOrEmpty(request.employedInd) && request.employedInd.equalsIgnoreCase("true")) {
					rdoEmployed.setChecked(true);
				} else {
					rdoUnEmployed.setChecked(true);
				}
				
				// bindPhotoData replaces all ten adapters with fresh ones holding only the upload
				// tile. loadPhotoData then refills them from request.documents. Both must finish
				// before the checks below, because changeToForeignerState and
				// changeToUnEmployedState read the new adapters' items.
				bindPhotoData();
				loadPhotoData();
				
				if (rdoForeigner.isChecked()){	
					gridViewHDBFinantialInfo.setVisibility(View.GONE);
					viewGroupFinaicial.setVisibility(View.GONE);
					changeToForeignerState();
					refreshTextViewNumbering ();
				}  else {
					gridViewHDBFinantialInfo.setVisibility(View.VISIBLE);
					viewGroupFinaicial.setVisibility(View.VISIBLE);
					refreshTextViewNumbering ();
				}
				
				if (rdoUnEmployed.isChecked()) {
					gridViewCPF.setVisibility(View.GONE);
					viewGroupCPF.setVisibility(View.GONE);
					changeToUnEmployedState();
					refreshTextViewNumbering ();
				}  else {
					gridViewCPF.setVisibility(View.VISIBLE);
					viewGroupCPF.setVisibility(View.VISIBLE);
					refreshTextViewNumbering ();
				}

			}

			@Override
			public String validateData() {
				// The upload page never blocks navigation; returning null means no error.
				return null;
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
				
			}

			@Override
			public void overrideTitle() {
				changeStep(2);
				
				}
			
			public void loadPhotoData(){
				// Each document is inserted at size - 1 so the upload tile stays last. Types are
				// compared case-insensitively, and a type that matches none of the nine constants
				// goes to the signed-form grid. For example, documents [IC, OTP, "SignAppDecForm"]
				// give the IC grid [IC, tile], the OTP grid [OTP, tile] and the signed-form grid
				// [form, tile].
				if (request.documents != null && request.documents.size() > 0) {
					// In local mode photo.url is a file path, so items are marked FROM_LIBRARY and
					// PhotoAdapter decodes a thumbnail from the file. Otherwise they are
					// FROM_SERVER and the ImageLoader fetches them by URL.
					if (saveLocally) {
						for (MortgageApplicationDocumentPO photo : request.documents) {
							if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.CPF_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								cpf_adapter.imageItems.add(cpf_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.IRAS_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								iras_adapter.imageItems.add(iras_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.OTP.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								option_to_purchase_adapter.imageItems.add(option_to_purchase_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size()-1, item);
							}// signed app form
							else {	
								ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "",
										true);
								signed_app_form_adapter.imageItems.add(signed_app_form_adapter.imageItems.size()-1, item);
							}
							// All ten adapters are notified after every document, not only the one
							// that changed.
							ic_passport_adapter.notifyDataSetChanged();
							three_months_paySlip_adapter.notifyDataSetChanged();
							cpf_adapter.notifyDataSetChanged();
							iras_adapter.notifyDataSetChanged();
							hdb_finantial_adapter.notifyDataSetChanged();
							unSecured_loan_adapter.notifyDataSetChanged();
							secured_loan_adapter.notifyDataSetChanged();
							option_to_purchase_adapter.notifyDataSetChanged();
							signed_app_form_adapter.notifyDataSetChanged();
							other_documents_adapter.notifyDataSetChanged();
						}
					}else {
						for (MortgageApplicationDocumentPO photo : request.documents) {
							if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								ic_passport_adapter.imageItems.add(ic_passport_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								three_months_paySlip_adapter.imageItems.add(three_months_paySlip_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.CPF_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								cpf_adapter.imageItems.add(cpf_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.IRAS_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								iras_adapter.imageItems.add(iras_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								hdb_finantial_adapter.imageItems.add(hdb_finantial_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								unSecured_loan_adapter.imageItems.add(unSecured_loan_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								secured_loan_adapter.imageItems.add(secured_loan_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.OTP.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								option_to_purchase_adapter.imageItems.add(option_to_purchase_adapter.imageItems.size()-1, item);
							} else if (Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(photo.documentType)) {
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								other_documents_adapter.imageItems.add(other_documents_adapter.imageItems.size()-1, item);
							}// signed app form
							else {	
								ImageItem item = new ImageItem(ImageItemType.FROM_SERVER, photo.url, photo, 0, "",
										true);
								signed_app_form_adapter.imageItems.add(signed_app_form_adapter.imageItems.size()-1, item);
							}
							ic_passport_adapter.notifyDataSetChanged();
							three_months_paySlip_adapter.notifyDataSetChanged();
							cpf_adapter.notifyDataSetChanged();
							iras_adapter.notifyDataSetChanged();
							hdb_finantial_adapter.notifyDataSetChanged();
							unSecured_loan_adapter.notifyDataSetChanged();
							secured_loan_adapter.notifyDataSetChanged();
							option_to_purchase_adapter.notifyDataSetChanged();
							signed_app_form_adapter.notifyDataSetChanged();
							other_documents_adapter.notifyDataSetChanged();
						}
					}
				} 
			}
			
			public void bindPhotoData() {
				
				List<ImageItem> ic_passport_imageItems = new ArrayList<ImageItem>();
				// Each grid starts with one FROM_RESOURCE tile whose resource is the upload
				// drawable id written as a string. PhotoAdapter parses it back with
				// Integer.parseInt and opens the photo picker when that tile is tapped.
				ic_passport_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				
				ic_passport_adapter = new PhotoAdapter(ic_passport_imageItems, LoanSupportDocActivity.this,
						Mortgage_Document.IC_Passport_Type);
				gridViewICPassport.setExpanded(true);
				gridViewICPassport.setAdapter(ic_passport_adapter);
				ic_passport_adapter.notifyDataSetChanged();
				
				List<ImageItem> three_months_paySlip_imageItems = new ArrayList<ImageItem>();
				three_months_paySlip_imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				three_months_paySlip_adapter = new PhotoAdapter(three_months_paySlip_imageItems, LoanSupportDocActivity.this,
						Mortgage_Document.Three_Months_Payslip_Type);
				gridView3_Months_Payslip.setExpanded(true);
				gridView3_Months_Payslip.setAdapter(three_months_paySlip_adapter);
				three_months_paySlip_adapter.notifyDataSetChanged();
				
				List<ImageItem> cpf_ImagesItems = new ArrayList<ImageItem>();
				cpf_ImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				cpf_adapter = new PhotoAdapter(cpf_ImagesItems, LoanSupportDocActivity.this,
						Mortgage_Document.CPF_Type);
				gridViewCPF.setExpanded(true);
				gridViewCPF.setAdapter(cpf_adapter);
				cpf_adapter.notifyDataSetChanged();
				
				List<ImageItem> irasImagesItems = new ArrayList<ImageItem>();
				irasImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				iras_adapter = new PhotoAdapter(irasImagesItems, LoanSupportDocActivity.this,
						Mortgage_Document.IRAS_Type);
				gridViewIRAS.setExpanded(true);
				gridViewIRAS.setAdapter(iras_adapter);
				iras_adapter.notifyDataSetChanged();
				
				List<ImageItem> hdbFinancialImagesItems = new ArrayList<ImageItem>();
				hdbFinancialImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				hdb_finantial_adapter = new PhotoAdapter(hdbFinancialImagesItems, LoanSupportDocActivity.this,
						Mortgage_Document.Current_HDB_Type);
				gridViewHDBFinantialInfo.setExpanded(true);
				gridViewHDBFinantialInfo.setAdapter(hdb_finantial_adapter);
				hdb_finantial_adapter.notifyDataSetChanged();
				
				List<ImageItem> unSecuredLoanImagesItems = new ArrayList<ImageItem>();
				unSecuredLoanImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				unSecured_loan_adapter = new PhotoAdapter(unSecuredLoanImagesItems, LoanSupportDocActivity.this,
						Mortgage_Document.Unsecured_Loans_Type);
				gridViewUnsecuredLoans.setExpanded(true);
				gridViewUnsecuredLoans.setAdapter(unSecured_loan_adapter);
				unSecured_loan_adapter.notifyDataSetChanged();
				
				List<ImageItem> securedImageItems = new ArrayList<ImageItem>();
				securedImageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				secured_loan_adapter = new PhotoAdapter(securedImageItems, LoanSupportDocActivity.this,
						Mortgage_Document.Secured_Loans_Type);
				gridViewSecuredLoans.setExpanded(true);
				gridViewSecuredLoans.setAdapter(secured_loan_adapter);
				secured_loan_adapter.notifyDataSetChanged();
				
				List<ImageItem> optional_to_purchase_Items = new ArrayList<ImageItem>();
				optional_to_purchase_Items.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				option_to_purchase_adapter = new PhotoAdapter(optional_to_purchase_Items, LoanSupportDocActivity.this,
						Mortgage_Document.OTP);
				gridViewOptionToPurchase.setExpanded(true);
				gridViewOptionToPurchase.setAdapter(option_to_purchase_adapter);
				option_to_purchase_adapter.notifyDataSetChanged();

				
				List<ImageItem> signed_App_Form_Items = new ArrayList<ImageItem>();
				signed_App_Form_Items.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));

				// The signed-form grid takes its photo type from selectedBankPO rather than from
				// Mortgage_Document, so a tap on its tile sets currentSelectedPhotoType to
				// "SignAppDecForm".
				signed_app_form_adapter = new PhotoAdapter(signed_App_Form_Items, LoanSupportDocActivity.this,
						selectedBankPO.documentType);
				gridViewSignedAppForm.setExpanded(true);
				gridViewSignedAppForm.setAdapter(signed_app_form_adapter);
				signed_app_form_adapter.notifyDataSetChanged();
				
				List<ImageItem> otherDocumentsImagesItems = new ArrayList<ImageItem>();
				otherDocumentsImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo),
						"", null, 0, "",false));
				other_documents_adapter = new PhotoAdapter(otherDocumentsImagesItems, LoanSupportDocActivity.this,
						Mortgage_Document.Other_Docs_Type);
				gridViewOtherDocuments.setExpanded(true);
				gridViewOtherDocuments.setAdapter(other_documents_adapter);
				
				other_documents_adapter.notifyDataSetChanged();

				
			}
		});

		return page;
	}
	
	private View initialzeMortgageDetail() {
		// Builds page 0. Its loadPage attaches listeners that copy every field into request as the
		// user edits, so request already holds the latest values when validateData runs.
		View page = View.inflate(this, R.layout.mortgage_connect_detail_form, null);
		
		segmentedGroupApplicationType = (SegmentedGroup) page.findViewById(R.id.segmentedGroupApplicationType);
		spinnerSalutation = (Spinner) page.findViewById(R.id.spinnerSalutation);
		editTextLoanAmount = (CurrencyEditText) page.findViewById(R.id.editTextLoanAmount);
		editTextName = (EditText) page.findViewById(R.id.editTextName);
		editText_Email = (EditText) page.findViewById(R.id.editText_Email);
		editText_Contact = (EditText) page.findViewById(R.id.editText_Contact);
		autoCompleteTextViewSearch = (AutoCompleteTextView) page.findViewById(R.id.editTextSearchPrpoertyAddress);
		spinnerPropertyType = (Spinner) page.findViewById(R.id.spinnerPropertyType);
		editText_Unit = (EditText) page.findViewById(R.id.editText_Unit);
		editText_Floor = (EditText) page.findViewById(R.id.editText_Floor);
		editText_Size = (EditText) page.findViewById(R.id.editText_Size);
		textViewLabelSize = (TextView) page.findViewById(R.id.textViewLabelSize);
		rdoFormIPA = (RadioButton) page.findViewById(R.id.buttonInPrincipleApproval);
		rdoLetterOffer = (RadioButton) page.findViewById(R.id.buttonLetterOfOffer);
		editTextPostalCode = (EditText)page.findViewById(R.id.editText_postalCode);
		btnNext = (Button) page.findViewById(R.id.buttonNext);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

			@Override
			public void loadPage() {
				
				// The spinner is bound first. refreshPage at the end of loadPage then selects the
				// entry matching request.cdResearchSubtype.
				bindPropertyType();		
				
				// Seeds request.salutation with the spinner's current item so the field is not
				// empty for validateData before any selection event fires.
				if (spinnerSalutation.getSelectedItem() != null) {
					request.salutation = spinnerSalutation.getSelectedItem().toString();
				}
				segmentedGroupApplicationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.buttonInPrincipleApproval) {
							request.applicationType = Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL;
						} else if (checkedId == R.id.buttonLetterOfOffer) {
							request.applicationType = Mortgage_Document.APPLICATION_TYPE_LETTER_OF_OFFER;
						}
					}
				});

				// Fills applicationType from whichever button is checked now. When both are
				// unchecked and request has no type, refreshPage checks rdoFormIPA, which fires
				// the listener above and stores the in-principle value.
				if (rdoLetterOffer.isChecked()) {
					request.applicationType = Mortgage_Document.APPLICATION_TYPE_LETTER_OF_OFFER;
				} else if (rdoFormIPA.isChecked()) {
					request.applicationType = Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL;
				}
				
				spinnerSalutation.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (spinnerSalutation.getSelectedItem() != null) {
							request.salutation = spinnerSalutation.getSelectedItem().toString();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				
				editTextLoanAmount.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							// The loan amount is stored from getNumberString rather than from the
							// displayed text.
							request.loanAmount = editTextLoanAmount.getNumberString();
						}
					}
				});
				
				editTextName.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.applicantName = s.toString();
						}
					}
				});
				
				editText_Email.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.applicantEmail = s.toString();
						}
					}
				});
				
				editText_Contact.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.applicantMobileNum = s.toString();
						}
					}
				});
				
				editText_Size.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.size = s.toString();
						}
					}
				});
				
				editText_Floor.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.unitFloor = s.toString();
						}
					}
				});
				
				editText_Unit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							request.unitNo = s.toString();
						}
					}
				});
				
				// The search watcher is created once and kept so that the same instance can be
				// removed and re-added around the setText below.
				if (textWatcherSearch == null) {
					textWatcherSearch = new SearchTextWatcher();
				}
				
				// A new empty adapter clears any suggestions left from an earlier visit.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoanSupportDocActivity.this, R.layout.autocomplete_result_row_small_font,
						R.id.textView_row, new ArrayList<String>());
				autoCompleteTextViewSearch.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Removing the watcher first keeps the restored address from starting an address
				// search. The watcher is added again right after the text is set.
				autoCompleteTextViewSearch.removeTextChangedListener(textWatcherSearch);
				if ((request != null) && !StringUtil.isNullOrEmpty(request.address)) {
						autoCompleteTextViewSearch.setText(request.address);
				}
				autoCompleteTextViewSearch.addTextChangedListener(textWatcherSearch);
				autoCompleteTextViewSearch.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped string is looked up in searchResult by address, and the first
						// equal address wins. If no address matches, the raw list position is
						// used.
						Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
						int index = position;
						for (int i = 0; i < searchResult.size(); i++) {
							if (item != null && item.equals(searchResult.get(i).address)) {
								index = i;
								break;
							}
						}
						clickSearchSuggestion(index);
						
					}
				});

				btnNext.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Next validates page 0, then saves with step 1. In local mode this gives
						// request an id and jumps to page 1; a validation error stays on the page
						// and shows an alert.
						String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
						if (StringUtil.isNullOrEmpty(error)) {
							saveMortgageApplication(false,false, 1);
						} else {
							UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, error).show();
						}
					}
				});
				refreshPage();

			}
			
			public void bindPropertyType(){
				// Spinner labels follow propertyTypesCurrent in order, which lets
				// selectPropertyType use the selected position directly as an index.
				ArrayAdapter<String> adapterpropertyType = new ArrayAdapter<String>(
						LoanSupportDocActivity.this, android.R.layout.simple_spinner_item, getPropertyTypeList());
				adapterpropertyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerPropertyType.setAdapter(adapterpropertyType);
				
				spinnerPropertyType.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						selectPropertyType();
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
				});
			}

			@Override
			public void refreshPage() {
				// An empty applicationType falls back to in-principle approval. Any non-empty
				// value other than that one checks letter of offer.
				if (!StringUtil.isNullOrEmpty(request.applicationType)) {
					if (Mortgage_Document.APPLICATION_TYPE_PRINCIPAL_APPROVAL.equalsIgnoreCase(request.applicationType)) {
						rdoFormIPA.setChecked(true);
					} else {
						rdoLetterOffer.setChecked(true);
					}
				} else {
					rdoFormIPA.setChecked(true);
				}
				
				if (!StringUtil.isNullOrEmpty(request.applicantName)) {
					// Only non-empty values are written back into the fields, so an empty request
					// leaves whatever the views already show. The watchers attached above fire on
					// each setText and store the same values again.
					editTextName.setText(request.applicantName);
				}
				
				if (!StringUtil.isNullOrEmpty(request.salutation)) {
					// The saved salutation's index in the salution array is used as the spinner
					// position, so the spinner is expected to list its entries in that array's
					// order.
					String[] salu = getResources().getStringArray(R.array.salution);
					List<String> saluList = new ArrayList<String>(Arrays.asList(salu));
					if (saluList.contains(request.salutation)) {
						int position = saluList.indexOf(request.salutation);
						spinnerSalutation.setSelection(position);
						
					}

				}
				
				if (!StringUtil.isNullOrEmpty(request.loanAmount)) {
					editTextLoanAmount.setText(request.loanAmount);
				}
				
				if (!StringUtil.isNullOrEmpty(request.applicantMobileNum)) {
					editText_Contact.setText(request.applicantMobileNum);
				}
				
				if (!StringUtil.isNullOrEmpty(request.applicantEmail)) {
					editText_Email.setText(request.applicantEmail);
				}
				
				if (!StringUtil.isNullOrEmpty(request.unitNo)) {
			
					editText_Unit.setText(request.unitNo);
				}
				
				if (!StringUtil.isNullOrEmpty(request.unitFloor)) {
					editText_Floor.setText(request.unitFloor);
				}
				
				if (!StringUtil.isNullOrEmpty(request.postalCode)) {
					editTextPostalCode.setText(request.postalCode);
				}
				
				if (!StringUtil.isNullOrEmpty(request.cdResearchSubtype)) {
					// The spinner position comes from the key's index in mortgagePropertyTypeKey,
					// which matches the spinner because propertyTypesCurrent was built from that
					// array in order. The key is then parsed as an int, so keys must be numeric.
					// The HDB check picks the square-metre label, and any other type gets square
					// feet.
					String[] propertyTypeKeys = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
					List<String> propertyTypeList = Arrays.asList(propertyTypeKeys);
					if (propertyTypeList.contains(request.cdResearchSubtype)) {
						spinnerPropertyType.setSelection(propertyTypeList.indexOf(request.cdResearchSubtype));
						boolean isHDB = CommonUtil.isHDB(Integer.parseInt(request.cdResearchSubtype));
						if (isHDB) {
							textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqm));

						} else {
							textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqft));

						}
					}
						
				
				}
				
				if (!StringUtil.isNullOrEmpty(request.size)) {
					editText_Size.setText(request.size);
				}
		}

			@Override
			public String validateData() {

				// The first missing field wins, in this order: application type, salutation, name,
				// loan amount, email, phone. Only presence is checked, not format; address,
				// property type and size are not required to move on.
				if (StringUtil.isNullOrEmpty(request.applicationType)){
					return "Please Choose Application Type";
				} else if (StringUtil.isNullOrEmpty(request.salutation)) {
					return "Pleas Choose Salutation";
				}
				else if (StringUtil.isNullOrEmpty(request.applicantName)) {
					return "Please provide client's name";
				} else if (StringUtil.isNullOrEmpty(request.loanAmount)) {
					return "Please provide loan amount";
				} else if (StringUtil.isNullOrEmpty(request.applicantEmail)) {
					return "Please provide email address";
				} else if (StringUtil.isNullOrEmpty(request.applicantMobileNum)) {
					return "Please provide phone no";
				}
				return null;
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
				
			}

			@Override
			public void overrideTitle() {
				
				changeStep(1);
				
			}
			});
		
		return page;
	}
		

	private View initializeCollateDocuments() {
		// Builds page 2. Its loadPage attaches the Done, PDF and email buttons; refreshPage has
		// nothing to redraw.
		View page = View.inflate(this, R.layout.collate_layout, null);
		btnDone = (Button) page.findViewById(R.id.buttonDone);
		btnShareEmail = (ImageView) page.findViewById(R.id.ImageViewChannelEmail);
		btnGeneratePdf = (Button) page.findViewById(R.id.btnDownloadPDF);
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void loadPage() {
				refreshPage();
				btnDone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Done closes the activity without saving; the result stays whatever the
						// last save or upload set.
						finish();
						
					}
				});
				
				btnGeneratePdf.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (saveLocally) {
							SimpleTask task = new SimpleTask(LoanSupportDocActivity.this) {
								
								@Override
								protected void inTask() throws Exception {
									
								}
								
								@Override
								protected void afterTask() throws Exception {
									
								}
								
							};
						
							task.setShowProgressBar(true).execute();
						} else {
							// Server mode: the PDF request uses request.id, which the save made
							// before reaching this page supplies.
							generateMortgageApplicationPDF();
						}
						}


				});
				
				btnShareEmail.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareByEmail(request);
							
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
			public void setTopRightAction(TextView textViewAction) {
				
			}

			@Override
			public void overrideTitle() {
				changeStep(3);
				
				}

			public void generateMortgageApplicationPDF() {
			Map<String, String> parameters = new HashMap<String, String>();
			// The server builds the PDF from the stored application. A successful response carries
			// its address in url, which DownloadFile saves to external storage and then opens.
			parameters.put("action", "generateMortgageApplicationPDF");
			parameters.put("mortgageApplicationId", request.id);

			new SimpleRequestResponseTask(LoanSupportDocActivity.this,
					PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke",
					parameters, "url",
					new SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json) throws Exception {
							setResult(Activity.RESULT_OK);
							String url = json.getString("url");
							// An empty url skips the download without any message.
							if (!StringUtil.isNullOrEmpty(url)) {
								DownloadFile(url);
							}
						
						}
					}).setCheckResponse(true).setCloseWhenError(false).execute();
		}
		});


		return page;
	}
	
	private PageDataViewHandler getPageDataViewHandler(int position) {
		// Positions 0 to 2 match the order set in initializeViewPager. Any other position throws
		// from pages.get.
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}
	
	@Override
	public void onClickCamera(String filePath) {
		// The picker reports the camera output path here before the camera opens. The
		// CAMERA_REQUEST result is later built from this stored path.
		currentImagePath = filePath;
	}
	
	private boolean appInstalledOrNot(String uri){
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed.
			// That exception is how this method detects absence.
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e){
			app_installed = false;
		}
		return app_installed;
	}
	
	
	public void shareByEmail(CollateDocumentPO po) {
		if (saveLocally) {
			SimpleTask task = new SimpleTask(LoanSupportDocActivity.this) {
				
				@Override
				protected void inTask() throws Exception {
					
				}
				
				@Override
				protected void afterTask() throws Exception {
				}
				
			};
			
			task.setShowProgressBar(true).execute();
		} else {
		// Server mode shares a link instead of a file. The pdfUrl is appended directly after the
		// colon, so the message reads "…here:" followed by the URL with no space.
		String shareMessage = "Please download the collated information here:";
		shareMessage = shareMessage + po.pdfUrl;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { BankerEmail });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, " Collated information for "+po.applicantName);
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
		
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		}
		catch (android.content.ActivityNotFoundException ex) {
			// Thrown when nothing can handle the chooser intent; a toast replaces the mail screen.
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		}
}
	
	public void saveMortgageApplication(final boolean isFinishedApplication, boolean isCollate,final int step) {
		// isFinishedApplication closes the activity after saving. isCollate is sent only in the
		// server JSON. step is an absolute page index, or -1 for the next page. dateCreate is
		// overwritten on every save, in Date.toString format.
		Calendar c = Calendar.getInstance(); 
		request.dateCreate = c.getTime().toString();
		if (saveLocally) {
			saveMortgageAppLocally();
			setResult(Activity.RESULT_OK);
			if (isFinishedApplication) {
				finish();
			} else {
				// Local mode moves only when request.id is set after the save. For example, step 1
				// from page 0 goes to page 1, and step -1 from page 1 goes to page 2.
				if (!StringUtil.isNullOrEmpty(request.id)) {
					if (step != -1) {
						viewPagerPages.setCurrentItem(step, true);
						
					} else {
						viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1,
								true);
					}					
				}
					
			}
		} else {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", "saveMortgageApplication");
			// Server mode sends every field of request as one JSON object. A serialization error
			// is printed, and the partly built object is still sent.
			JSONObject jObjectData = new JSONObject();
			try {
				jObjectData.put("applicationType", request.applicationType);
				jObjectData.put("applicantName", request.applicantName);
				jObjectData.put("salutation", request.salutation);
				jObjectData.put("applicantEmail", request.applicantEmail);
				jObjectData.put("applicantMobileNum", request.applicantMobileNum);
				jObjectData.put("citizenshipInd", request.citizenshipInd);
				jObjectData.put("employedInd", request.employedInd);
				jObjectData.put("loanAmount", request.loanAmount);
				jObjectData.put("id", request.id);
				jObjectData.put("postalCode", request.postalCode);
				jObjectData.put("size", request.size);
				jObjectData.put("cdResearchSubtype", request.cdResearchSubtype);
				jObjectData.put("crunchResearchStreetId", request.crunchResearchStreetId);
				jObjectData.put("unitFloor", request.unitFloor);
				jObjectData.put("unitNo", request.unitNo);
				jObjectData.put("address", request.address);
				jObjectData.put("isCollate", String.valueOf(isCollate));
				
				// Jackson writes the lists to JSON text, which is parsed into JSONArray so they
				// nest as arrays rather than quoted strings. An empty or null list is left out
				// instead of being sent as [].
				if (request.documents != null && request.documents.size() > 0) {
					String mortgageApplicationJson = new ObjectMapper().writeValueAsString(request.documents);
					JSONArray mortgageAppArray = new JSONArray(mortgageApplicationJson);
					jObjectData.put("documents", mortgageAppArray);	
				}
				if ( request.selectedBanksId != null && request.selectedBanksId.size() > 0) {
					String banksList = new ObjectMapper().writeValueAsString(request.selectedBanksId);
					JSONArray bankListArray = new JSONArray(banksList);
					jObjectData.put("selectedBanksId", bankListArray);
				}
				
				
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			parameters.put("mortgageApplication", jObjectData.toString());
			
			new SimpleRequestResponseTask(LoanSupportDocActivity.this,
					PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke",
					parameters, "Success", new SimpleRequestResponseTaskInterface() {
						
						@Override
						public void handleResponse(JSONObject json) throws Exception {
							setResult(Activity.RESULT_OK);
							if (isFinishedApplication) {
								finish();
							} else {
							Type collectionType = new TypeToken<CollateDocumentPO>() {}.getType();
							// The server's copy in the application field replaces request,
							// bringing back the server-assigned id and document ids. This path
							// ignores step and always advances by one page, and only when the
							// returned id is non-empty.
							CollateDocumentPO savedDoc = new Gson().fromJson(json.getString("application"), collectionType);
							request = savedDoc;
							
								if (!StringUtil.isNullOrEmpty(request.id)) {
									viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);
								}
							}
						}
					}).setCheckResponse(true).execute();
		}
	}
	
	private void saveMortgageAppLocally() {
		// An existing id means update; otherwise the row is created and its returned id is stored
		// in request.id. That id gates navigation in saveMortgageApplication and in the step taps,
		// and every saved document row is created under it.
		MortgageAppDataSource mortgageDataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
		if (!StringUtil.isNullOrEmpty(request.id)) {
			mortgageDataSource.open();
			mortgageDataSource.updateMortgageConnect(request);
			mortgageDataSource.close();
		} else {
			mortgageDataSource.open();
			String requestID = mortgageDataSource.createMortgageApplication(request);
			request.id = requestID;
			mortgageDataSource.close();
		}
	}

	@Override
	public void onClick(View v) {
		// Step 1 can always be reached. Steps 2 and 3 jump straight to their page when request.id
		// exists, without validating or saving.
		switch (v.getId()) {
		case R.id.textViewStep1:
			viewPagerPages.setCurrentItem(0, true);
			break;
		
		case R.id.textViewLabelStep1:
			viewPagerPages.setCurrentItem(0, true);
			break;
		case R.id.textViewStep2:
			// Without an id, the current page is validated and then saved with the target step.
			// For example, on a new application on page 0 with all required fields filled, tapping
			// step 3 validates, saves locally, receives an id and jumps to page 2.
			if (StringUtil.isNullOrEmpty(request.id)) {
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (StringUtil.isNullOrEmpty(error)) {
					saveMortgageApplication(false,false, 1);
				} else {
					UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, error).show();
				}
			} else {

				viewPagerPages.setCurrentItem(1, true);
			}
			
			break;
		case R.id.textViewLabelStep2:
			if (StringUtil.isNullOrEmpty(request.id)) {
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (StringUtil.isNullOrEmpty(error)) {
					saveMortgageApplication(false,false, 1);
				} else {
					UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, error).show();
				}
			} else {
				viewPagerPages.setCurrentItem(1, true);
			}
			break;
		case R.id.textViewStep3:
			if (StringUtil.isNullOrEmpty(request.id)) {
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (StringUtil.isNullOrEmpty(error)) {
					saveMortgageApplication(false,false, 2);
				} else {
					UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, error).show();
				}
			} else {
			viewPagerPages.setCurrentItem(2, true);
			}
			break;
		case R.id.textViewLabelStep3:
			if (StringUtil.isNullOrEmpty(request.id)) {
				String error = getPageDataViewHandler(viewPagerPages.getCurrentItem()).validateData();
				if (StringUtil.isNullOrEmpty(error)) {
					saveMortgageApplication(false,false, 2);
				} else {
					UIUtil.getAlertDialogWithoutTitle(LoanSupportDocActivity.this, error).show();
				}
			} else {
			viewPagerPages.setCurrentItem(2, true);
			}
			break;
			
		}


	}
	
	private void initialPropertyTypes() {
		propertyTypesAll.clear();
		String[] propertyTypeKeys = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
		String[] propertyTypeValues = getResources().getStringArray(R.array.mortgagePropertyTypeValue);
		// Keys and values are paired by index, so the value array must be at least as long as the
		// key array. Each key is the subtype code that selectPropertyType later stores and parses
		// as an int.
		for (int i = 0; i < propertyTypeKeys.length; i++) {
			PropertyType propertyType = new PropertyType();
			propertyType.propertySubType = propertyTypeKeys[i];
			propertyType.name = propertyTypeValues[i];
			propertyTypesAll.add(propertyType);
		}
		propertyTypesCurrent.clear();
		propertyTypesCurrent.addAll(propertyTypesAll);
	}
	
	private void showSupportingDocs(String textToShow, View view) {
		LayoutInflater layoutInflater
           = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		// Inflates the pop-over layout and fills its description with the given text.
		View popupView = layoutInflater.inflate(R.layout.pop_over_layout, null);  
		TextView textViewInfo = (TextView) popupView.findViewById(R.id.textViewDescription);
		
		PopupWindow documentsInfoWindow = new PopupWindow(this);  
		documentsInfoWindow.setContentView(popupView);  
		documentsInfoWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		textViewInfo.setText(textToShow);
		int[] location = new int[2];
		// Get the x, y location and store it in the location[] array
		// location[0] = x, location[1] = y.
		view.getLocationOnScreen(location);
		//Initialize the Point with x, and y positions
		Point p = new Point();
		p.x = location[0];
		p.y = location[1];
		// The offsets are raw pixels, not dp. For example, an icon at screen position (100, 400)
		// places the popup at (130, 430).
		int OFFSET_X = 30;
		int OFFSET_Y = 30;
		// Dismiss when touched outside
		documentsInfoWindow.setOutsideTouchable(true);

		// Show near the tapped view
		documentsInfoWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		
}
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A search starts only once the trimmed text reaches four characters. For example,
			// "abc " trims to "abc" and is skipped, while "12 a" starts a search. Up to 50 results
			// are requested.
			String text = s.toString().trim();

			if (text.length() >= 4) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", text);
				parameters.put("limit", "50");

				if (taskSearch != null) {
					// Cancelling the previous task before creating the next keeps only one search
					// running at a time.
					taskSearch.cancel(true);
				}
				taskSearch = new SimpleRequestResponseTask(LoanSupportDocActivity.this,
						PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup",
						parameters, "data", new SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject json) throws Exception {
								// A successful search is enough on its own to set RESULT_OK for
								// the caller.
								setResult(Activity.RESULT_OK);
								Type collectionType = new TypeToken<List<AddressResult>>() {
								}.getType();
								// Gson fills the private fields of AddressResult by name from the
								// data array.
								List<AddressResult> map = new Gson().fromJson(json.getString("data"), collectionType);
								// An empty result keeps the previous suggestions. The item click
								// listener finds the tapped address in searchResult and passes
								// that index to clickSearchSuggestion.
								if (!map.isEmpty()) {
									searchResult.clear();
									List<String> list = new ArrayList<String>();
									for (AddressResult result : map) {
										searchResult.add(result);
										list.add(result.address);
									}

									ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoanSupportDocActivity.this,
											R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
									// A fresh adapter replaces the suggestion list each time. Its
									// strings are added in the same order as searchResult, which
									// the item click handler relies on.
									autoCompleteTextViewSearch.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}

						}).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
				taskSearch.execute();
			}
			if (projectSelected != null) {
				projectSelected = null;
			}
		}
	}
	
	/**
	 * position indexes the current searchResult.
	 */
	private void clickSearchSuggestion(int position) {
		// The tapped result's postal code and address go into request at once. The lookup then
		// replaces the postal code with the server's value when one is present and shows it in the
		// postal code field.
		request.postalCode = searchResult.get(position).postalCode;
		request.address = searchResult.get(position).address;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", request.postalCode);
		parameters.put("subType", "0");
		new SimpleRequestResponseTask(LoanSupportDocActivity.this,
				PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
				parameters, "data", new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						setResult(Activity.RESULT_OK);
						json.getJSONObject("data").getString("propertyType");
						json.getJSONObject("data").getString("propertySubType");
						// Each field is copied only when the key exists and is not JSON null, so
						// absent fields stay null in the new selectedAddressResult.
						if (json.has("data")){
							JSONObject jsonAddress = json.getJSONObject("data");
							selectedAddressResult = new AddressResult();
							if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
								selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
							}
							if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
								selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
							}
							if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
								selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
							}
							if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
								selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
							}
							if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
								selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
							}
							if (jsonAddress.has("postalCode") && !jsonAddress.isNull("postalCode")) {
								selectedAddressResult.postalCode = jsonAddress.getString("postalCode");
								request.postalCode = jsonAddress.getString("postalCode");
							}
							
							editTextPostalCode.setText(request.postalCode);
						}
					
					}

				}).setCloseWhenError(false).execute();
	}
	
	private List<String> getPropertyTypeList() {
		// The labels come out in propertyTypesCurrent order, the same order selectPropertyType
		// indexes by.
		List<String> list = new ArrayList<String>();
		for (PropertyType pt : propertyTypesCurrent) {
			list.add(pt.name);
		}
		return list;
	}
	
	private void selectPropertyType() {
		// A position of -1 (nothing selected) leaves request unchanged.
		int position = spinnerPropertyType.getSelectedItemPosition();
		if (position >= 0) {
			request.cdResearchSubtype = propertyTypesCurrent.get(position).propertySubType;
			if ((request != null) && !StringUtil.isNullOrEmpty(request.cdResearchSubtype)) {
				// For landed types the unit and floor are cleared in request and in the fields.
				// Clearing the fields also fires their watchers, which write empty strings back
				// into unitFloor and unitNo.
				boolean landed = CommonUtil.isLanded(Integer.parseInt(request.cdResearchSubtype));
				if (landed) {
					request.unitNo = null;
					request.unitFloor = null;
					editText_Floor.setText("");
					editText_Unit.setText("");
				}
			}
			
			projectSelected = null;
			// HDB subtypes label the size in square metres; every other type, or an empty subtype,
			// in square feet.
			if (!StringUtil.isNullOrEmpty(request.cdResearchSubtype)
					&& CommonUtil.isHDB(Integer.parseInt(request.cdResearchSubtype))) {
				textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqm));
			} else {
				textViewLabelSize.setText(getString(R.string.newIndicativeValuation_sizeSqft));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each result starts a new queue. Every branch below appends to the chosen grid before its
		// tile, then copies that grid's whole list into imageItemsToUpload. The list therefore
		// also holds the tile and already stored items, which findImageToUpload passes over.
		imageItemsToUpload = new ArrayList<ImageItem>();
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				// The rotation angle read from the file defaults to 0 when none is found. It is
				// stored on the item and applied to both the thumbnail and the uploaded image.
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				ImageItem item = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", false);
				if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.IC_Passport_Type;
					int size = ic_passport_adapter.imageItems.size();
					ic_passport_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					ic_passport_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
				}else if (Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
					int size = three_months_paySlip_adapter.imageItems.size();
					three_months_paySlip_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
				} else if (Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.CPF_Type;
					int size = cpf_adapter.imageItems.size();
					cpf_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);
				} else if (Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.IRAS_Type;
					int size = iras_adapter.imageItems.size();
					iras_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);
				} else if (Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
					int size = hdb_finantial_adapter.imageItems.size();
					hdb_finantial_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
				} else if (Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
					int size = unSecured_loan_adapter.imageItems.size();
					unSecured_loan_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
				} else if (Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
					int size = secured_loan_adapter.imageItems.size();
					secured_loan_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
				} else if (Mortgage_Document.OTP.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.OTP;
					int size = option_to_purchase_adapter.imageItems.size();
					option_to_purchase_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(option_to_purchase_adapter.imageItems);
				} else if (Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
					int size = other_documents_adapter.imageItems.size();
					other_documents_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(other_documents_adapter.imageItems);
				} else {// signed app declaration forms
					item.mortgage_document_type = currentSelectedPhotoType; 	 
					int size = signed_app_form_adapter.imageItems.size();
					signed_app_form_adapter.imageItems.add(size-1, item);
					memoryCache.remove(currentImagePath);
					signed_app_form_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);
				}			
				// Runs after every pending item has been stored. In local mode it saves request
				// and reloads it from the database, which rebuilds the grids from the stored
				// document rows.
				uploadMcDocument(new UploadPhotosInterface() {
					@Override
					public void onUploadSuccessfully() {
						setResult(Activity.RESULT_OK);
						if (saveLocally) {
							saveMortgageAppLocally();
							notifyDataSetChanged();
						}
					}
				});
			}
		} else if (requestCode == LOAD_IMG) {
			if (resultCode == RESULT_OK) {
				// The picked paths are read from the tempData shared preference as a JSON array of
				// strings. currentSelectedPhotoType must have been set by a tile tap, because this
				// branch calls equalsIgnoreCase on it directly.
				String paths = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
				List<String> filePaths = new Gson().fromJson(paths, new TypeToken<List<String>>() {
				}.getType());
				if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IC_Passport_Type)) {
					for (String path : filePaths) {
						// Each picked file gets its own rotation angle.
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.IC_Passport_Type;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					ic_passport_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
				}else if(currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Three_Months_Payslip_Type)){
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems.size();
						three_months_paySlip_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
				}else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.CPF_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.CPF_Type;
						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.IRAS_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Current_HDB_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Unsecured_Loans_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Secured_Loans_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type; 
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.OTP)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.OTP; 
						int size = option_to_purchase_adapter.imageItems.size();
						option_to_purchase_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					option_to_purchase_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(option_to_purchase_adapter.imageItems);
				} else if (currentSelectedPhotoType.equalsIgnoreCase(Mortgage_Document.Other_Docs_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(other_documents_adapter.imageItems);
				} else {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
						item.mortgage_document_type = currentSelectedPhotoType; 
						int size = signed_app_form_adapter.imageItems.size();
						signed_app_form_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					signed_app_form_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);
				}
				uploadMcDocument(new UploadPhotosInterface() {
			               @Override
			               public void onUploadSuccessfully() {
			            	   setResult(Activity.RESULT_OK);
			            	   if (saveLocally) {
			            		   saveMortgageAppLocally();
			            		   notifyDataSetChanged();
			            	   }

			               }
			             });
			}
		} else if (requestCode == MC_DOCS_IMG_DROPBOX) {
			if (resultCode == RESULT_OK) {
				// A Dropbox pick gives a link and a thumbnail map. The item keeps the link as its
				// resource and the "200x200" thumbnail for display.
				DbxChooser.Result result = new DbxChooser.Result(data);
				if (result != null && result.getLink() != null) {
					Map<String, Uri> thumbs = result.getThumbnails();
					ImageItem item = new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null, null,
							0, thumbs.get("200x200").toString(), false);
					if (Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.IC_Passport_Type;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size-1, item);
						imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
					} else if (Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems.size();
						three_months_paySlip_adapter.imageItems.add(size-1, item);
						imageItemsToUpload.addAll(three_months_paySlip_adapter.imageItems);
					} else if (Mortgage_Document.CPF_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.CPF_Type;
						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(cpf_adapter.imageItems);
					} else if (Mortgage_Document.IRAS_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(iras_adapter.imageItems);
					} else if (Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);
					} else if (Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);
					} else if (Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
					} else if (Mortgage_Document.OTP.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.OTP;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(other_documents_adapter.imageItems);
					} else if (Mortgage_Document.Other_Docs_Type.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(other_documents_adapter.imageItems);
					} else{
						item.mortgage_document_type = currentSelectedPhotoType;
						int size = signed_app_form_adapter.imageItems.size();
						signed_app_form_adapter.imageItems.add(size-1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(signed_app_form_adapter.imageItems);
					}
					// imageItemsToUpload is filled before refreshPage rebuilds the adapters from
					// request.documents. The new item stays queued for upload even though the
					// rebuilt grid no longer lists it until the upload finishes.
					getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
				}
				uploadMcDocument(new UploadPhotosInterface() {
	               @Override
	               public void onUploadSuccessfully() {
	            	   setResult(Activity.RESULT_OK);
	            	   if (saveLocally) {
	            		   saveMortgageAppLocally();
	            		   notifyDataSetChanged();
	            	   }
	               }
	          });
			}
		} else if (requestCode == REQUEST_CODE_MORTGAGOR_INFO) {
			// The child screen's result is passed on as this activity's result, and the activity
			// closes either way.
			if (resultCode == RESULT_OK) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
		// The superclass still receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void notifyDataSetChanged() {
			// Reloads request by id so request.documents includes rows just created by
			// uploadMcDocument, then refreshes the current page. Unqualified
			// notifyDataSetChanged() calls in the upload callbacks resolve to this method, not to
			// an adapter's.
			MortgageAppDataSource source = new MortgageAppDataSource(LoanSupportDocActivity.this);
			source.open();
			System.out.println("requestID notify "+request.id);
			request = source.selectMortgageApplicationByID(request.id);
			source.close();
			getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
	}
	
	private ImageItem findImageToUpload() {
		// Returns the first item that is not the upload tile, not loaded from the server and not
		// yet stored. For example, [A stored, B new, tile] returns B. A null result ends the
		// upload chain.
		if (imageItemsToUpload != null) {
			for (ImageItem item : imageItemsToUpload) {
				if ((item.imageItemType != ImageItemType.FROM_RESOURCE) && (item.imageItemType != ImageItemType.FROM_SERVER) && !item.isUploaded) {
					return item;
				}
			}
		}
		return null;
	}
	
	private interface UploadPhotosInterface {

		void onUploadSuccessfully();
	}

	// Saves or uploads the next pending item, then calls itself until none are left.
	private void uploadMcDocument(final UploadPhotosInterface callback) {
		// A new Volley queue is made for every item.
		RequestQueue queue = Volley.newRequestQueue(LoanSupportDocActivity.this);
		final ImageItem itemToUpload = findImageToUpload();
		System.out.println("itemToUpload "+itemToUpload);
		// Every successful step sets isUploaded before calling itself, which is what moves the
		// chain forward. A step that stops without setting it, such as a null bitmap, an empty
		// saved path or an upload error, ends the chain, and the callback does not run.
		if (itemToUpload != null) {
			UserDao.getUserId(this);
			// Dropbox items are first downloaded in full from their link. Local mode stores the
			// bitmap in app-private storage and a document row. Server mode writes a JPEG at
			// quality 90 under agentconnect/mortgage, uploads it and deletes it.
			if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {
				URL url;
				try {
					url = new URL(itemToUpload.resource);
					new DownloadImageTask(new OnTaskCompleted() {
						
						@Override
						public void onTaskCompleted(final Bitmap bitmap) {
							if (bitmap ==  null) {
								 Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
								UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Image loader get bitmap not working ").show();
							} else {
								Bitmap toSaveBitmap = bitmap;
									if (saveLocally) {
										String savedImage = SaveImage(toSaveBitmap);
										if (!StringUtil.isNullOrEmpty(savedImage)) {
											MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
											MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
											docPo.documentType = itemToUpload.mortgage_document_type;
											docPo.url = savedImage;
											docPo.selectedInd = true;
											dataSource.open();
											// createMortgageAppDocs returns the new row's id.
											// Reading the row back gives a PO with both id and
											// url, which the delete button needs later.
											String documentID = dataSource.createMortgageAppDocs(docPo, request.id);
											MortgageApplicationDocumentPO po = dataSource.selectMortgageDocumentsByMortgageId(documentID);
											dataSource.close();
											itemToUpload.applicationDocumentPO = po;
											itemToUpload.isUploaded = true;
											uploadMcDocument(callback);
										}
									} else {
										if (isExternalStorageWritable()) {
											System.out.println("Writable");
											String root = Environment.getExternalStorageDirectory().toString();
											File dir = new File(root + "/agentconnect/mortgage" );
										    dir.mkdirs();
										    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
										    String imageFileName = "from_dropbox_" + timeStamp + ".jpg";
										    
										    File file = new File (dir, imageFileName);
										    try {
										        FileOutputStream out = new FileOutputStream(file);
										        toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
										        out.flush();
										        out.close();
										        final File imageFile = file;
										        if(imageFile.exists()) {
										        	System.out.println("File image "+imageFile);
										        	String userID = UserDao.getUserId(LoanSupportDocActivity.this);
										        	Map<String, String> parameters = new HashMap<String, String>();
										        	parameters.put("action", "uploadMcDocument");
										        	parameters.put("mortgageApplicationId", request.id);
										        	parameters.put("docType", itemToUpload.mortgage_document_type);
										        	parameters.put("userId", userID);
										        	parameters.put("userid", userID);
										        	String url = PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke";
										        	MultipartRequest request = new MultipartRequest(LoanSupportDocActivity.this, url, new Response.ErrorListener() {
										        		@Override
										        		public void onErrorResponse(VolleyError error) {
										        			System.out.println("error "+error.toString());
										        			UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "UploadFailed ").show();
										        		}
										        	}, new Response.Listener<JSONObject>() {
										        		@Override
										        		public void onResponse(JSONObject response) {
										        			System.out.println("response uploadDoc "+response.toString());
										        			Type collectionType = new TypeToken<MortgageApplicationDocumentPO>() {}.getType();
										        			try {
										        				// A missing document field only logs. The item is
										        				// still marked stored so the chain moves on, but it
										        				// keeps no applicationDocumentPO, and its delete
										        				// button does nothing.
										        				itemToUpload.applicationDocumentPO = new Gson().fromJson(response.getString("document"), collectionType);
										        			} catch (JSONException e) {
										        				e.printStackTrace();
										        			}
										        			itemToUpload.isUploaded = true;
										        			deleteFile(imageFile);
										        			uploadMcDocument(callback);
										        		}
										        	}, imageFile, parameters);
										        	queue.add(request);
										        } else {
										        	UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "File Creation failed ").show();
										        }

											    } catch (Exception e) {}
												} else {
													 UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Unable File Creation ").show();
												}
									 
									}
								}
							}
						}).execute(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {	
				// Camera and library items are first re-encoded by generateAndHandleImage into a
				// JPEG on external storage.
				final File imageFile = generateAndHandleImage(itemToUpload);
				// Local mode copies that JPEG into app-private storage off the main thread,
				// records a row and deletes the external copy. afterTask then calls
				// uploadMcDocument again to continue the chain.
				if (saveLocally) {
					 SimpleTask task = new SimpleTask(LoanSupportDocActivity.this) {
						
						@Override
						protected void inTask() throws Exception {
							String savedImage = copyFileFromString(imageFile.getAbsolutePath());
							if (!StringUtil.isNullOrEmpty(savedImage)) {
								MortgageAppDataSource dataSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
								MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
								docPo.documentType = itemToUpload.mortgage_document_type;
								docPo.url = savedImage;
								docPo.selectedInd = true;
								dataSource.open();
								String documentID = dataSource.createMortgageAppDocs(docPo, request.id);
								System.out.println("requestID"+request.id+" documentID "+documentID);
								MortgageApplicationDocumentPO po = dataSource.selectMortgageDocumentsByMortgageId(documentID);
								dataSource.close();
								itemToUpload.applicationDocumentPO = po;
								itemToUpload.isUploaded = true;
								deleteFile(imageFile);
							}
						}
						
						@Override
						protected void afterTask() throws Exception {
							uploadMcDocument(callback);
							
						}
					};
					task.setShowProgressBar(true).execute();
				} else {
				// Server mode uploads the external JPEG as multipart form data, tagged with the
				// application id and document type.
				String userID = UserDao.getUserId(this);
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "uploadMcDocument");
				parameters.put("mortgageApplicationId", request.id);
				parameters.put("docType", itemToUpload.mortgage_document_type);
				parameters.put("userId", userID);
				parameters.put("userid", userID);
				String url = PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke";
				MultipartRequest request = new MultipartRequest(LoanSupportDocActivity.this, url, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// After a failed upload the temporary file is removed and the chain stops
						// here; the item stays pending.
						UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "UploadFailed ").show();
						deleteFile(imageFile);
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type collectionType = new TypeToken<MortgageApplicationDocumentPO>() {
						}.getType();
						try {
							itemToUpload.applicationDocumentPO = new Gson().fromJson(
									response.getString("document"), collectionType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						itemToUpload.isUploaded = true;
						deleteFile(imageFile);
						uploadMcDocument(callback);
					}
				}, imageFile, parameters);
				queue.add(request);
				}
			}
		} else {
			// Nothing is left to store, so the caller's completion step runs.
			callback.onUploadSuccessfully();
		}
	}
	public void deleteFile(File imageFile) {
		// Takes a File, so it overloads rather than replaces Context.deleteFile(String). The
		// result of delete is ignored.
		if(imageFile.exists()){
			imageFile.delete();
		}
	}
	
	public boolean isExternalStorageWritable() {
		    String state = Environment.getExternalStorageState();
		    // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        return true;
		    }
		    return false;
		}
	
	
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    if (cursor == null) { // Source is Dropbox or other similar local file path
	        return contentURI.getPath();
	    } else { 
	        // The first row's DATA column gives the file path for a media store image URI.
	        cursor.moveToFirst(); 
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	        String result = cursor.getString(idx);
	        cursor.close();
	        return result; 
	    }
	}
	
	private File generateAndHandleImage(ImageItem item) {
		Bitmap bitmap = null;
		File imageFileToUpload = null;
		// Camera and library files are decoded with 300 and 500 passed as size bounds, then
		// rotated by the item's angle. A Dropbox item with a positive angle is decoded as a local
		// file; otherwise its bitmap comes from the ImageLoader by URL.
		if (item.imageItemType == ImageItemType.FROM_CAMERA || item.imageItemType == ImageItemType.FROM_LIBRARY) {
			bitmap = ImageUtil.decodeFile(new File(item.resource), this, 300, 500);
			bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
		} else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
			if (item.angle > 0) {
				Bitmap thumbnail = ImageUtil.decodeFile(new File(item.resource), this, 300, 500);
				bitmap = ImageUtil.RotateBitmap(thumbnail, item.angle);
			} else {
				bitmap = imageLoader.getBitmap(item.resource);
			}
			
			if(bitmap == null) {
                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
            }
		}
		Bitmap toSaveBitmap = bitmap;
		
			
		// The result is a JPEG at quality 50 under agentconnect, named imageUploadMortgage plus a
		// yyyyMMdd_HHmmss time stamp. The method returns null when storage is not writable or the
		// write throws.
		if (isExternalStorageWritable()) {
			System.out.println("Writable");
			File dir =  new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/agentconnect" );
	        dir.mkdirs();
		    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		    String imageFileName = "imageUploadMortgage" + timeStamp + ".jpg";
		    
		    File file = new File (dir, imageFileName);
		    try {
		        FileOutputStream out = new FileOutputStream(file);
		        toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		        out.flush();
		        out.close();
		        imageFileToUpload = file;
		        
		    } catch (Exception e) {
		       
		    }	    
		} else {
			UIUtil.getAlertDialog(LoanSupportDocActivity.this, null, "Unable File Creation ").show();
		}
				
		return imageFileToUpload;
	}
	
	public void DownloadFile(final String fileURL) {
		SimpleTask task = new SimpleTask(LoanSupportDocActivity.this) {
			private Bitmap bitmap;
			private String fileName;
			private boolean downloaded;
			
			@Override
			protected void inTask() throws Exception {
				// Every file already in pdf/agentconnect is deleted first, so only the newest
				// collated PDF is kept there.
				File dir = new File(Environment.getExternalStorageDirectory(), "pdf/agentconnect");
				if (dir.isDirectory())
				{
					System.out.println("has Directory ");
				    String[] children = dir.list();
				    for (int i = 0; i < children.length; i++)
				    {
				    	System.out.println("has Directory "+children[i]);
				        new File(dir, children[i]).delete();
				    }
				}
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				File folder = new File(extStorageDirectory + "/pdf/", "agentconnect");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				Calendar calendar = Calendar.getInstance();
		      	// The name is collated_pdf followed by the day in dd-MMM-yyyy form, with month
		      	// names in the device's default locale.
		      	SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		      	String formattedDate = df.format(calendar.getTime());
		      	fileName = "collated_pdf" + formattedDate + ".pdf";
		      	final File file = new File(folder, fileName);
		      	try {
		      		file.createNewFile();
		      	} catch (IOException e1) {
		      		e1.printStackTrace();
		      	}
		      
		      	FileOutputStream f = null;
		      	InputStream in = null;
		      	HttpURLConnection connection = null;
		      	try {
		      		f = new FileOutputStream(file);
		      		URL url = new URL(fileURL);
		      		connection = (HttpURLConnection) url.openConnection();
		      		connection.setRequestMethod("GET");
		      		connection.setDoOutput(false);
		      		connection.connect();
		      		final int status = connection.getResponseCode();
		      		System.out.println("conStatus "+status);
		      		// Only HTTP 200 is copied. Any other status, or an exception, leaves
		      		// downloaded false and possibly an empty file, and afterTask then asks the
		      		// user to try again.
		      		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
		      		{
		      			
		      			in =connection.getInputStream();
		      			byte[] buffer = new byte[1024];
		      			int bytesRead = 0;
	      			// Copies in 1 KB chunks until read reports no more bytes.
	      			while ( (bytesRead = in.read(buffer)) > 0 )
	      			{
	      				f.write(buffer,0, bytesRead);
	      			}
	      			f.close();
	      			downloaded = true;
	      		} 
	      		} catch (Exception e) {
		      		e.printStackTrace();
		      	} finally {
		      		Utils.closeQuietly(in);
		      		Utils.closeQuietly(f);
		      		if (connection != null) {
		      			connection.disconnect();
		      		}
		      	}
				
			}
			
			@Override
			protected void afterTask() throws Exception {
				// The file is opened only when the download completed.
				if (downloaded) {
					// afterTask opens the file by name through showPdf, which rebuilds the same
					// pdf/agentconnect path used here.
					showPdf(fileName);
				} else {
					UIUtil.getAlertDialog(LoanSupportDocActivity.this, "Agent Connect", "Please try to generate again").show();
				}
			}
		};
		
		task.execute();
	}
	
	public void showPdf(String fileName)
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/"+fileName);
        Uri uri = Uri.fromFile(file);

        viewPdf(uri);
        
       
    }
	
	public void viewPdf(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks any installed app that handles application/pdf to open the file.
        intent.setDataAndType(file, "application/pdf");
        try {  
            startActivity(intent);
        } 
        catch(ActivityNotFoundException e) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("No Application Found");
    		builder.setMessage("Download one from Android Market?");
    		builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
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

	/**
	 * Names are "Mortgage-" plus a random number from 0 to 9999 that no existing file uses.
	 */
	private String SaveImage(Bitmap finalBitmap) {
		// app-private directory "app_mortgage_images"
	    ContextWrapper cw = new ContextWrapper(getApplicationContext());
	    // This method and copyFileFromString both write into the same mortgage_images directory.
	    File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
	    File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".png");

	    try {
	           FileOutputStream out = new FileOutputStream(myDir);
	           finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
	           out.flush();
	           out.close();
	    } catch (Exception e) {
	           e.printStackTrace();
	    }
	    return myDir.getAbsolutePath();
	}
	
	/**
	 * Uses the same random naming with .jpg.
	 */
	private String copyFileFromString(String source) {
		File sourceDir = new File(source);
		// app-private directory "app_mortgage_images"
	    ContextWrapper cw = new ContextWrapper(getApplicationContext());
	    // The absolute path of the destination is returned and stored as the document row's url.
	    File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
	    File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".jpg");
	    try {
	    	copyFile(sourceDir, myDir);
	    } catch (IOException e) {
          e.printStackTrace();
	    }
	    
	    return myDir.getAbsolutePath();
	}
	
	// Re-encodes the source image as a downscaled JPEG at the destination.
	private void copyFile(File sourceFile, File destFile) throws IOException {
	    // A missing source returns without creating the destination file.
	    if(!sourceFile.exists())
	        return;
	    Bitmap out;
	    out = ImageUtil.decodeFile(sourceFile, this, 300, 500);
	    try {
	        java.io.FileOutputStream fOut = new java.io.FileOutputStream(destFile);
	        out.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
	        fOut.flush();
	        fOut.close();
	        // The decoded bitmap is not used after it is written, so its pixel memory is freed
	        // here.
	        out.recycle();
	    } catch (Exception e) {
	    	   System.out.println("Is Exception");
	    }
	   
	}
	
	/**
	 * Backs one document grid. The activity reads and changes imageItems directly, and the last
	 * entry is the upload tile.
	 */
	private class PhotoAdapter extends SimpleBaseAdapter {
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		Context photo_context;
		public List<ImageItem> imageItems;
		float cellWidthDp = 0;
		
		String currentPhotoType;
		
			public PhotoAdapter(List<ImageItem> images, Context context, String photoType) {
			photo_context = context;
			// The given list is copied, so later changes must go through imageItems, not the list
			// passed in.
			imageItems = new ArrayList<ImageItem>();
			imageItems.addAll(images);
			currentPhotoType = photoType;
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			// Four columns fill the screen width less 12 dp. For example, a 360 dp wide screen
			// gives (360 - 12) / 4 = 87 dp per cell.
			cellWidthDp = ((outMetrics.widthPixels / density) - 12) / 4;
		}
		
		
		@Override
		public int getCount() {
			// The count includes the upload tile, so a grid with no documents still reports 1.
			return (imageItems == null) ? 0 : imageItems.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(LoanSupportDocActivity.this, R.layout.mortgage_document_row, null);
				int sizepx = 0;
				Resources r = Resources.getSystem();
				// Each new cell is a square 8 dp narrower than the column. For example, 87 dp
				// gives 79 dp, converted to pixels with system display metrics.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellWidthDp - 8, r.getDisplayMetrics());
				sizepx = (int) px;
				
				convertView.setLayoutParams(new AbsListView.LayoutParams(sizepx, sizepx));
			} 
			
			final ImageItem imageItem = imageItems.get(position);
			final ImageView holder = (ImageView) convertView.findViewById(R.id.imageViewValuationPhoto);
			
			final ImageView btnDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
			imageMaps.put(holder, imageItem);
			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
				// A cache miss decodes a thumbnail of 145 by 100 dp in the background, rotates it
				// by the item's angle and caches it by file path.
				Bitmap bitmap = memoryCache.get(imageItem.resource);
				if (bitmap == null) {
					new SimpleTask(LoanSupportDocActivity.this) {
						private Bitmap bitmap;
						
						@Override
						protected void inTask() throws Exception {
							bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(LoanSupportDocActivity.this, 145), (int) PackageUtil.dpToPixels(LoanSupportDocActivity.this, 100), imageItem.resource);
							bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
							memoryCache.put(imageItem.resource, bitmap);
						}
						
						@Override
						protected void afterTask() throws Exception {
							// The bitmap is set only if this cell still shows the same item, so a
							// recycled cell never receives an image meant for another item.
							if ((holder != null) && imageMaps.containsKey(holder)
									&& (imageItem == imageMaps.get(holder))) {
								holder.setImageBitmap(bitmap);
							}
						}
					}.setShowProgressBar(false).execute();
				} else {
					holder.setImageBitmap(bitmap);
				}
				btnDelete.setVisibility(View.VISIBLE);
			} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
				// Pending remote loads on this view are cancelled so an earlier image cannot
				// replace the tile. The tile has no delete button.
				imageLoader.cancelLoadImage(holder);
				btnDelete.setVisibility(View.INVISIBLE);
				holder.setImageResource(Integer.parseInt(imageItem.resource));
			} else 	if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
				btnDelete.setVisibility(View.VISIBLE);
				// Spaces in Dropbox thumbnail and server URLs are replaced with %20 before
				// loading.
				imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), holder);
			}  else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
				btnDelete.setVisibility(View.VISIBLE);
				imageLoader.cancelLoadImage(holder);
				imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), holder);
			} 
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the upload tile opens the picker, and only while external storage is
					// mounted. This grid's type is recorded first so the result comes back to the
					// same grid.
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
							currentSelectedPhotoType = currentPhotoType;
							new PhotoPickerDialog(LoanSupportDocActivity.this, LoanSupportDocActivity.this).show();
						} else {
							UIUtil.getAlertDialog(LoanSupportDocActivity.this, getString(R.string.error),
									getString(R.string.externalStorageNotMounted)).show();
						}
					}
				}
			});
			
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only stored items, which have an applicationDocumentPO, can be deleted.
					// Items still pending upload have none, so their delete button does nothing.
					if (imageItem.applicationDocumentPO != null) {
						
						if (saveLocally) {
							// delete data in DB first
							MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(LoanSupportDocActivity.this);
							mortgageAppSource.open();
							mortgageAppSource.deleteDocument(String.valueOf(imageItem.applicationDocumentPO.id));
							mortgageAppSource.close();
							// delete local file 
							if (!StringUtil.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
								deleteFile(new File(imageItem.applicationDocumentPO.url));
							}
							
							imageItems.remove(position);
							PhotoAdapter.this.notifyDataSetChanged();
							
						} else {
							// Server mode asks the server to delete the document by id and removes
							// the grid entry only after a response arrives.
							Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("action", "deleteMcDocument");
							parameters.put("mortgageApplicationId", String.valueOf(request.id));
							parameters.put("docId", String.valueOf(imageItem.applicationDocumentPO.id));
							new SimpleRequestResponseTask(LoanSupportDocActivity.this,
									PackageUtil.getBaseUrl(LoanSupportDocActivity.this) + "/mobile/cobroke/mortgageConnect.cobroke", parameters, "photos",
									new SimpleRequestResponseTaskInterface() {

										@Override
										public void handleResponse(JSONObject json) throws Exception {
											setResult(Activity.RESULT_OK);

											System.out.println("return "+json.toString());
											imageItems.remove(position);
											PhotoAdapter.this.notifyDataSetChanged();
										
										}
									}).setCloseWhenError(false).setCheckResponse(false).execute();
						}
					}
				}
			});
			
			return convertView;
		}
	}
	
	public interface OnTaskCompleted {
        /**
         * Receives null when the image could not be downloaded or decoded.
         */
        void onTaskCompleted(Bitmap bitmap);
	}
	
	public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {
		
		FileCache fileCache;
		
		
	     OnTaskCompleted listener;

	     public DownloadImageTask(OnTaskCompleted listener) {
	          this.listener = listener;
	     }

	     @Override
	     protected Bitmap doInBackground(URL... imgURL) {
	    	 fileCache =  new FileCache(getApplicationContext());
	          Bitmap bitmap = null;
			try {
				// Only the first URL is used. An IOException is printed and yields null.
				bitmap = BitmapFactory.decodeStream(imgURL[0].openConnection().getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
	          
	          return bitmap;
	     }

	     @Override
	     protected void onPostExecute(Bitmap bitmap) {
	          // Runs on the main thread after the download, so the listener can show alerts and
	          // start further work there.
	          listener.onTaskCompleted(bitmap);
	          super.onPostExecute(bitmap);
	     }
	}
	
	/**
	 * propertySubType holds a key from mortgagePropertyTypeKey, parsed as an int by the landed and
	 * HDB checks; name is the label the spinner shows.
	 */
	private class PropertyType {
		private String propertySubType;
		private String name;
	}
	
	/**
	 * Address and postal code come from the search response by Gson; the other fields are filled
	 * by hand from the postal-code lookup in clickSearchSuggestion.
	 */
	private class AddressResult {
		private String address;
		private String buildingKey;
		private String postalCode;
		private String propertyType;
		private String propertySubType;
		private String buildingNum;
		private Boolean possiblyNoUnit;
	}
	
	private class applicationFormsPO{
		/**
		 * The signed application form grid uses this type, and saved documents carry it into the
		 * catch-all branches.
		 */
		public String documentType = "SignAppDecForm";
		public String bankName = "";
		public String bankId ="";
		
			
	}
}
