/*
 * Shows a new project's elevation plan for one block, both as a grid and as a sectioned list. The
 * grid has one column per stack and one row per floor, and the list groups the same units by
 * floor, unit type or room type. loadProject fetches the project and rebuilds the price-type and
 * currency choices, then populateBlocksInformation starts a PopulateElevationPlanTask whose
 * onPostExecute draws the grid, the stack and level label strips and the grouped list. Tapping a
 * unit opens an update popup, and updateUnitInformation posts status, price or interest changes,
 * then redraws the block and reopens the popup for that unit. Fields such as currentBlk,
 * priceTypeSeq, rate, sign and the status buttons' tags carry the user's choices between these
 * steps. The elevation-plan, price-list and floor-plan tasks share the isLoading flag, so a task
 * that starts while another is running cancels itself.
 */
package sg.eldaza.mobile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.adapter.UnitListsAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.CurrencyConverterUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.CustomScrollView;
import sg.eldaza.mobile.component.CustomScrollView.CustomScrollViewDelegate;
import sg.eldaza.mobile.component.MyEditText;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.PhotoGalleryRelativeLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValue;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPriceTypesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPricesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.mobile.domain.NewProjectPhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class NPMElevationPlanFragment extends NPMBaseFragment implements CustomScrollViewDelegate{
	/**
	 * Row labels for the group-by popup; their positions 0, 1 and 2 become group types 1, 2 and 3
	 * in groupBlkByUnitType.
	 */
	private static final String UNIT = "Unit";
	private static final String FLOOR = "Floor";
	private static final String ROOM = "Room";
	/**
	 * Text shown on the list/grid toggle; it names the view the next tap switches to.
	 */
	private static final String LISTVIEW = "List View";
	private static final String GRIDVIEW = "Grid View";
	private static final int ROOM_TYPE = 1;
	private static final int UNIT_TYPE = 2;
	
	private RelativeLayout relativelayout_content;
	
	private TextView soldTV;
	private TextView availableTV;
	private TextView interestedTV;
	
	private TextView siteMapTV;
	private TextView listBlockTV;
	
	private TextView blockTitleTV;
	private TextView priceTypeTV;
	private TextView currencyTypeTV;
	
	private TextView showInterestSpace;
	
	private TextView updateBlockTV;
	private TextView updateUnitTypeTV;
	private TextView updateCancelUpdatePriceTV;
	private TextView updateSubmitUpdatePriceTV;
	private TextView updateUnitTextView;
	private TextView updateLastUpdateDteTV;
	private TextView updateSizeTextView;
	private TextView updatePriceTV;
	private TextView updatePriceTypeTV;
	private TextView updateBaseCurrencyTV;
	private TextView updateBaseCurrencyTypeTV;
	private TextView updateViewPriceListTV;
	private TextView updateStatusAvailabliltyTextView;
	private TextView updateViewFloorPlanTV;
	private TextView updateEmailFloorPlanTV;
	private TextView updateMarkSpecialTypeTV;
	private TextView updateConfirmSaleTV;
	private TextView updateViewPriceListDummyTV;
	private TextView updateViewRemarksTV;
	private TextView updateCapturedPriceTV;
	private TextView updateUpdatePriceTV;
	private TextView updateViewPromt;
	private TextView rateTV;
	
	private TextView showInterestTV;
	private TextView markSoldTV;
	private TextView markReservedTV;
	private TextView makeAvailableTV;
	
	private TextView unitGroupBy;
	private ImageView refreshIV;
	private ListView filterBlockListView;
	private LinearLayout filterBlockPopup;
	private ListView groupByUnitListView;
	private LinearLayout groupByUnitPopup;
	
	private ImageView updateStatusAvailabliltyImageView;
	private RelativeLayout updateUpdatePriceButtonRL;
	
	private RelativeLayout stackContainer;
	private RelativeLayout levelContainer;
	private RelativeLayout unitsContainer; 
	private RelativeLayout updateContainer;
	private RelativeLayout updateContentContainer;
	private RelativeLayout chooseClientRelativeLayout;
	private RelativeLayout capturePriceContainer;
	
	private LinearLayout textView_lastUpdated_layout;
	
	private AutoChangeBackgroundButton advanceMenuBtn;
	private Spinner spinner_pricetype;
	private Spinner spinner_currencytype;
	private ArrayAdapter<String> adapter_priceTypes;
	
	private MyEditText updatePriceEt;
	private MyEditText searchClientET;
	
	/**
	 * levelHeight and stackWidth are filled by populateDataTable from the measured cell, and the
	 * label strips use them to size each level and stack label to match the grid.
	 */
	private int calLen = 0;
	private int loopCount =0;
	private int totalLen =0;
	private int levelHeight = 0;
	private int stackWidth = 0;
	/**
	 * Holds the status code of the pressed filter button ("A", "R" or "S"), or empty when none is
	 * pressed; changeCellBackgroundForFilterOption dims the cells whose availability differs from
	 * it.
	 */
	private String selectedFilterStatus = "";
	/**
	 * Tag values on the three status buttons; the tags are the constant objects themselves, and
	 * populateElevationPlan reads them with equals, so resetFilters must set them before the first
	 * draw.
	 */
	private static final String STATUS_PRESSED = "1";
	private static final String STATUS_UNPRESSED = "0";
	
	/**
	 * True while the update popup is on screen; refreshPopUp reopens the popup after a server
	 * update only when this is set.
	 */
	private boolean popUpIsShowed = false;
	/**
	 * Set by whichever loading task is running and cleared in its onPostExecute; a second task
	 * that starts meanwhile cancels itself in onPreExecute.
	 */
	private boolean isLoading = false;
	/**
	 * True while the price edit row is open. It keeps a second tap on Update Price or Mark Sold
	 * from saving the already hidden (GONE) visibilities over the ones Cancel restores.
	 */
	private boolean isUpdatePriceShow = false;
	private boolean showChooseClient = false;
	/**
	 * Starts false, so the first tap on the toggle shows the grid and sets the label to "List
	 * View"; each tap flips it.
	 */
	private boolean blkToggle = false;
	
	/**
	 * Name of the block being shown; when it is null or empty, populateBlocksInformation takes the
	 * first block's name. The block filter stores the text after "Block", so it can carry a
	 * leading space.
	 */
	private String currentBlk;
	private String versionName;
	
	private View elevationPlanView;

	/**
	 * The unit whose update popup is open; price and status updates, the floor plan task, remarks
	 * and the email all act on it.
	 */
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	/**
	 * The unit list and group type last given to the list view, kept so the advance menu's Done
	 * button can regroup them with a new price type.
	 */
	private List<NewProjectElevationPlanUnitPO> globalUnitsList;
	/**
	 * Each grid cell's tag joins availability, unit type and price with this divider, e.g.
	 * "S{}2BR{}900000"; changeCellBackgroundForFilterOption reads the part before the first
	 * divider.
	 */
	private static String UNIT_CELL_TAG_DIVIDER = "{}";
	/**
	 * Every cell inflated by the last grid draw, in column order; it is set to null in
	 * onDestroyView so a draw that finishes late returns early.
	 */
	private List<View> cellLayoutList;
	private List<NewProjectElevationPlanBlockPO> epBlocks;
	/**
	 * The price list bitmaps are loaded once and reused by later price list requests, while the
	 * site map array is rebuilt each time it is shown.
	 */
	private Bitmap[] priceListBitmapsArray;
	private Bitmap[] siteMapBitmapsArray;
	
	private PullToRefreshListView unitListView;
	private PhotoGalleryRelativeLayout galleryLayout;
	protected MultiSectionsAdapter adapter;
	/**
	 * Group name to units map built by groupBlkByUnitType before it is copied into a TreeMap for
	 * the list view.
	 */
	protected HashMap<String, List<NewProjectElevationPlanUnitPO>> blockList;
	private PopupWindow advanceMenuPopup;
	
	/**
	 * Created by the first client list response and reused afterwards through setClients; the
	 * search box filters through it.
	 */
	private ElevationPlanEmailClientAdapter emailClientAdapter;
	private ListView emailClientListView; 
	private int emailButtonHeight;
	private int emailButtonMarginBottom;
	/**
	 * Appointment from the last loadProject response; it keeps its previous value when a response
	 * has none. Show Interest sends its client's id.
	 */
	private NewProjectAppointmentPO currentAppt;
	
	private NPMElevationPlanFragment fragment = this;
	private ImageView npmBgIV;
	/**
	 * Update date of the first price list image; grid cells whose own price update is older than
	 * it show no price.
	 */
	private String priceListDateUpd;
	private Date priceListDateUpdDate;
	/**
	 * Lines for every price type of the open unit, rebuilt by doShowUpdatePopup; View Price List
	 * shows it in an alert when showPrice is true.
	 */
	private String showPriceAlert = "";
	private String priceTypeName = "";
	private String currencyTypeName = "";
	/**
	 * Price type id at priceTypeSeq for the open unit, sent with every price update.
	 */
	private String pricetypeId = "";
	
	/**
	 * Backing list of the price-type spinner adapter; loadProject clears it and refills it from
	 * the project's price types.
	 */
	private List<String> priceTypeList = new ArrayList<String>();
	private List<NewProjectElevationPlanUnitPriceTypesPO> pricesType;
	/**
	 * Used both as the price-type spinner position and as the index into every unit's prices list,
	 * so both lists need the same order.
	 */
	private int priceTypeSeq = 0;
	private int globalGrpType = 0;
	/**
	 * Its order gives the currency spinner positions, which currencyHashMap repeats by code.
	 */
	private List<CurrencyConverterUtil> currencyConverterList = new ArrayList<CurrencyConverterUtil>();
	/**
	 * Currency symbol prefix used when prices are formatted; it starts as the base currency's sign
	 * and changes with the currency spinner.
	 */
	private String sign = "";

	/**
	 * Visibilities saved when the price edit row opens, which Cancel restores.
	 */
	private int updatePriceTVVisibility;
	private int updateViewPriceListTVVisibility;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Filled in onCreateView; its numbers must stay aligned with the order of
	 * currencyConverterList, because loadProject selects the base currency in the spinner through
	 * it.
	 */
	private HashMap<String, Integer> currencyHashMap = new HashMap<String, Integer>(); 
	/**
	 * Multiplier applied to every base-currency price before display, 1.0 until a conversion
	 * response arrives; e.g. "1000000" with rate 0.74 shows as 740000.
	 */
	private Double rate = 1.0;
	private Boolean showPhoto = false;
	/**
	 * Set by doShowUpdatePopup from the date check on the open unit's prices; it chooses between
	 * the price view and the photo-date view and changes what View Price List does.
	 */
	private boolean showPrice = false;
	/**
	 * Name of the price type flagged with default display "1", which loadProject turns into
	 * priceTypeSeq.
	 */
	private String indicatorpricetype;
	/**
	 * Project's base currency code, sent as the "from" side of conversion requests and shown in
	 * the popup.
	 */
	private String baseCurrency = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			System.out.println(versionName + "!!!!");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		/* Inflate the layout for this fragment */
		elevationPlanView = inflater.inflate(R.layout.npm_elevation_plan, container, false);
		populatePageTitle(elevationPlanView, getString(R.string.menu_elevationPlan));
		
		relativelayout_content = (RelativeLayout) elevationPlanView.findViewById(R.id.relativelayout_content);
		advanceMenuBtn = (AutoChangeBackgroundButton) elevationPlanView.findViewById(R.id.advance_Btn);
		
		// The advance menu is inflated on its own and hosted in a full-screen focusable
		// PopupWindow anchored to the advance button.
		final View advanceMenu = inflater.inflate(R.layout.elevationplan_advance_menu, null);
		
		AutoChangeBackgroundButton done = (AutoChangeBackgroundButton) advanceMenu.findViewById(R.id.DoneBtn);

		rateTV = (TextView) advanceMenu.findViewById(R.id.textView_Rate);

		advanceMenuPopup = new PopupWindow(advanceMenu,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		
		// Done applies the price type picked in the spinner: it redraws the current block's grid
		// and regroups the last list with the new priceTypeSeq.
		done.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				advanceMenuPopup.dismiss();
				populateBlocksInformation(epBlocks, true, priceTypeSeq);
				groupBlkByUnitType(globalUnitsList, globalGrpType, priceTypeSeq);
				priceTypeTV.setText(priceTypeName);
			}
		});
		
		// The spinner is set back to priceTypeSeq before the menu opens so it shows the price type
		// in use.
		advanceMenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner_pricetype.setSelection(priceTypeSeq);
				advanceMenuPopup.showAsDropDown(advanceMenuBtn, 0, 0);
			}
		});
		
		// Cleared first so that rebuilding the view doesn't add the currencies twice; the order
		// here is the order of the spinner rows.
		currencyConverterList.clear();
		currencyConverterList.add(new CurrencyConverterUtil("Singapore (SGD)", "S$ ", "SGD"));
		currencyConverterList.add(new CurrencyConverterUtil("Australian Dollar (AUD)", "A$ ", "AUD"));
		currencyConverterList.add(new CurrencyConverterUtil("Brazilian Real (BRL)", "R$ ", "BRL"));
		currencyConverterList.add(new CurrencyConverterUtil("Burmese Kyat (MMK)", "Ks ", "MMK"));
		currencyConverterList.add(new CurrencyConverterUtil("Cambodian Riel (KHR)", "៛ ", "KHR"));
		currencyConverterList.add(new CurrencyConverterUtil("Canadian Dollar (CAD)", "CA$ ", "CAD"));
		currencyConverterList.add(new CurrencyConverterUtil("China (CNY)", "¥ ", "CNY"));
		currencyConverterList.add(new CurrencyConverterUtil("Europe (EUR)", "€ ", "EUR"));
		currencyConverterList.add(new CurrencyConverterUtil("Hong Kong (HKD)", "HK$ ", "HKD"));
		currencyConverterList.add(new CurrencyConverterUtil("Indian Rupee (INR)", "₹ ", "INR"));
		currencyConverterList.add(new CurrencyConverterUtil("Indonesia (IDR)", "Rp ", "IDR"));
		currencyConverterList.add(new CurrencyConverterUtil("Japan (JPY)", "¥ ", "JPY"));
		currencyConverterList.add(new CurrencyConverterUtil("Malaysia (MYR)", "RM ", "MYR"));
		currencyConverterList.add(new CurrencyConverterUtil("New Taiwan Dollar (TWD)", "NT$ ", "TWD"));
		currencyConverterList.add(new CurrencyConverterUtil("New Zealand Dollar (NZ$)", "NZ$ ", "NZD"));
		currencyConverterList.add(new CurrencyConverterUtil("Philipines (PHP)", "₱ ", "PHP"));
		currencyConverterList.add(new CurrencyConverterUtil("Russian Ruble (RUB)", "руб ", "RUB"));
		currencyConverterList.add(new CurrencyConverterUtil("Swiss Franc (CHF)", "CHF ", "CHF"));
		currencyConverterList.add(new CurrencyConverterUtil("Thai Baht (THB)", "฿ ", "THB"));
		currencyConverterList.add(new CurrencyConverterUtil("United Arab Emirates Dirham (AED)", "د.إ ", "AED"));
		currencyConverterList.add(new CurrencyConverterUtil("U.K. (GBP)", "£ ", "GBP"));
		currencyConverterList.add(new CurrencyConverterUtil("U.S (USD)", "$ ", "USD"));
		currencyConverterList.add(new CurrencyConverterUtil("Vietnamese Dong (VND)", "₫ ", "VND"));
	
		/* Populate the information */
		priceTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_priceType);
		currencyTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_currencyType);
		spinner_currencytype = (Spinner) advanceMenu.findViewById(R.id.spinnerCurrency);
		spinner_pricetype = (Spinner) advanceMenu.findViewById(R.id.spinnerPrice);

		List<String> currencyTypeList = new ArrayList<String>();
		for (int i = 0; i < currencyConverterList.size(); i++) {
			currencyTypeList.add(currencyConverterList.get(i).getName());
		}
		
		/* Currency code -> position in the currency spinner */
		currencyHashMap.put("SGD", 0);
		currencyHashMap.put("AUD", 1);
		currencyHashMap.put("BRL", 2);
		currencyHashMap.put("MMK", 3);
		currencyHashMap.put("KHR", 4);
		currencyHashMap.put("CAD", 5);
		currencyHashMap.put("CNY", 6);
		currencyHashMap.put("EUR", 7);
		currencyHashMap.put("HKD", 8);
		currencyHashMap.put("INR", 9);
		currencyHashMap.put("IDR", 10);
		currencyHashMap.put("JPY", 11);
		currencyHashMap.put("MYR", 12);
		currencyHashMap.put("TWD", 13);
		currencyHashMap.put("NZD", 14);
		currencyHashMap.put("PHP", 15);
		currencyHashMap.put("RUB", 16);
		currencyHashMap.put("CHF", 17);
		currencyHashMap.put("THB", 18);
		currencyHashMap.put("AED", 19);
		currencyHashMap.put("GBP", 20);
		currencyHashMap.put("USD", 21);
		currencyHashMap.put("VND", 22);
		
		ArrayAdapter<String> adapter_currencyTypes = new ArrayAdapter<String>(getActivity(),R.layout.custom_spinner_layout,
				currencyTypeList);
		
		adapter_currencyTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_currencytype.setAdapter(adapter_currencyTypes);
		// Choosing a currency updates the code, label and sign at once and starts a rate request.
		// The new rate only reaches rate and rateTV when the response is handled, and prices
		// change on the next redraw.
		spinner_currencytype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
				System.out.println(position);
				CurrencyConverterUtil ccUtil = currencyConverterList.get(position);
				currencyTypeName = ccUtil.getCode();
				currencyTypeTV.setText(currencyTypeName);
				sign = ccUtil.getSign();
				rate = getCurrencyRate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		priceTypeList.add("list 1");
		adapter_priceTypes = new ArrayAdapter<String>(getActivity(),R.layout.custom_spinner_layout,priceTypeList);
		adapter_priceTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_pricetype.setAdapter(adapter_priceTypes);
		
		spinner_pricetype.setSelection(priceTypeSeq);			
		// Selecting a price type only records its position and name; the grid and list change when
		// Done is tapped.
		spinner_pricetype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				priceTypeSeq = position;
				priceTypeName = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		/* First Block Number */
		blockTitleTV = (TextView) elevationPlanView.findViewById(R.id.textView_blkTitle);
		// Toggles the block filter popup and hides the group-by popup, so at most one of the two
		// is open.
		blockTitleTV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				showFilterBlockPopup(filterBlockPopup.getVisibility() == View.VISIBLE ? false : true);
				groupByUnitPopup.setVisibility(View.GONE);
			}
		});
		
		/* Group By TextView */
		unitGroupBy = (TextView) elevationPlanView.findViewById(R.id.textView_groupBy);
		unitGroupBy.setVisibility(View.VISIBLE);
		//Default Selection is "Floor"
		unitGroupBy.setText(FLOOR);
		// Tag 0 is Floor's row position; callers add 1 to the tag to get the group type, so Floor
		// means 1.
		unitGroupBy.setTag(0);
		unitGroupBy.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				showFilterGroupByPopup(groupByUnitPopup.getVisibility() == View.VISIBLE ? false : true);
				filterBlockPopup.setVisibility(View.GONE);
			}
		});
		
		/* Refresh TextView */
		refreshIV = (ImageView) elevationPlanView.findViewById(R.id.imageView_refresh);
		// Reloads the whole project with the progress bar, the same as pull-to-refresh.
		refreshIV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				loadProject(true);
			}
		});
		
		
		/* View Site Map TextView */
		siteMapTV = (TextView) elevationPlanView.findViewById(R.id.textView_siteMap);
		siteMapTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				/* Hide the filter popup */
				elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
				elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
				/* Show the site map */
				viewSiteMapAction();
			}
		});
		
		/* View List TextView */
		listBlockTV  = (TextView) elevationPlanView.findViewById(R.id.textView_list);
		listBlockTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				LinearLayout layoutBlock = (LinearLayout) elevationPlanView.findViewById(R.id.blockViewLayout);
				LinearLayout layoutListView = (LinearLayout) elevationPlanView.findViewById(R.id.listBlockLayout);
				elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
				elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
				// When blkToggle is true the list is shown and the toggle offers "Grid View";
				// otherwise the grid is shown with the refresh icon.
				if(blkToggle)
				{ 
					layoutListView.setVisibility(View.VISIBLE);
					layoutBlock.setVisibility(View.GONE);
					unitGroupBy.setVisibility(View.VISIBLE);
					listBlockTV.setText(GRIDVIEW);
					refreshIV.setVisibility(View.GONE);
				}
				else
				{
					layoutBlock.setVisibility(View.VISIBLE);
					layoutListView.setVisibility(View.GONE);
					unitGroupBy.setVisibility(View.GONE);
					listBlockTV.setText(LISTVIEW);
					refreshIV.setVisibility(View.VISIBLE);
					refreshIV.setScaleType(ScaleType.CENTER_CROP);
					refreshIV.setAdjustViewBounds(true);
				}
				blkToggle = !blkToggle;
			}
		});
		
		/* StackIdContainer */
		stackContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_stacks);
		/* LevelIdContainer */
		levelContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_level);
		
		/* Container For Units */
		unitsContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_units);
		
		/*List of Cell Layouts */
		cellLayoutList = new ArrayList<View>();
		
		/* GalleryId Layout */
		galleryLayout = (PhotoGalleryRelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_photoGallery);
		galleryLayout.setFragment(this);
		
		availableTV = (TextView) elevationPlanView.findViewById(R.id.textView_available);
		interestedTV =  (TextView) elevationPlanView.findViewById(R.id.textView_interested);
		soldTV =  (TextView) elevationPlanView.findViewById(R.id.textView_sold);
		
		/* Scroll View */
		CustomScrollView scrollView = (CustomScrollView) elevationPlanView.findViewById(R.id.datascrollview);
		scrollView.delegate = this;
		
		/* Filter Block List View */
		filterBlockListView = (ListView) elevationPlanView.findViewById(R.id.listview_filterBlock);
		filterBlockPopup = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup);
		
		/* Group By List View */
		groupByUnitListView = (ListView) elevationPlanView.findViewById(R.id.listview_groupBy);
		groupByUnitPopup = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_groupByList);
		
		/* Update Information Popup */
		updateContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_updatePopup);
		
		/* Block Listview */
		unitListView = (PullToRefreshListView) elevationPlanView.findViewById(R.id.blockListView);
		// Pulling the list reloads the project; loadProject ends the refresh animation after both
		// success and failure.
		unitListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProject(true);
			}
		});
		
		// Tapping the title bar or the logo closes both filter popups.
		elevationPlanView.findViewById(R.id.linearLayout_titleBar_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
				elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
			}
		});
		
		elevationPlanView.findViewById(R.id.imageView_agencyLogo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
				elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);
			}
		});
		
		/* Block ListView Item On Click Listener */
		unitListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// While a filter popup is open, a row tap only closes the popups. Row 1 and rows
				// that aren't units, such as section titles, are ignored, and units marked "U"
				// open nothing, as in the grid.
				if(elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).isShown()
						|| elevationPlanView.findViewById(R.id.linearlayout_groupByList).isShown())
				{
					elevationPlanView.findViewById(R.id.linearlayout_filterBlockPopup).setVisibility(View.GONE);
					elevationPlanView.findViewById(R.id.linearlayout_groupByList).setVisibility(View.GONE);						
				}
				else
				{
					if (position != 1 && (parent.getItemAtPosition(position)) instanceof NewProjectElevationPlanUnitPO) {
						NewProjectElevationPlanUnitPO projEPU = (NewProjectElevationPlanUnitPO) parent.getItemAtPosition(position);
						if(!projEPU.getAvailability().equals("U")) {
							showUpdatePopup(projEPU);
						}
					}
				}
			}});

        // updateContainer already holds the popup from its earlier lookup, so this search works
        // before the reassignment below.
        textView_lastUpdated_layout = (LinearLayout) updateContainer.findViewById(R.id.textView_lastUpdated_layout);
		
		/* Update Popup Page */
		updateContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_updatePopup);
		updateContentContainer = (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_updateContent);
		updateStatusAvailabliltyImageView = (ImageView) updateContainer.findViewById(R.id.imageView_statusAvailability);
		updateStatusAvailabliltyTextView = (TextView) updateContainer.findViewById(R.id.textView_statusAvailability);
		updateUnitTextView = (TextView) updateContainer.findViewById(R.id.textView_unit);
		updateSizeTextView = (TextView) updateContainer.findViewById(R.id.textView_size);
		updatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_price);
		updateBaseCurrencyTypeTV = (TextView) updateContainer.findViewById(R.id.textView_viewBaseCurrencySign);
		updateViewPromt = (TextView) updateContainer.findViewById(R.id.textView_viewPromt);
		updateBaseCurrencyTV = (TextView) updateContainer.findViewById(R.id.textView_baseCurrency);
		updatePriceTypeTV = (TextView) updateContainer.findViewById(R.id.textView_priceType);
		updateViewPriceListTV = (TextView) updateContainer.findViewById(R.id.textView_viewPriceList);
		updateBlockTV = (TextView) updateContainer.findViewById(R.id.textView_block);
		updateUnitTypeTV = (TextView) updateContainer.findViewById(R.id.textView_type);
		updateLastUpdateDteTV = (TextView) updateContainer.findViewById(R.id.textView_lastUpdated);
		updateUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_updatePrice);
		updatePriceEt = (MyEditText) updateContainer.findViewById(R.id.editText_updatePrice);
		updateUpdatePriceButtonRL = (RelativeLayout) updateContainer.findViewById(R.id.relativelayout_updatePrice);
		updateCancelUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_cancelUpdatePrice);
		updateSubmitUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_submitUpdatePrice);
		updateViewFloorPlanTV = (TextView) updateContainer.findViewById(R.id.textView_viewFloorPlan);
		
		updateEmailFloorPlanTV = (TextView) updateContainer.findViewById(R.id.textView_emailFloorPlan);
		
		showInterestSpace = (TextView) updateContainer.findViewById(R.id.space_interest);
		/* Update Price */
		updateUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				if (!isUpdatePriceShow) {
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					updatePriceEt.setVisibility(View.VISIBLE);
					updateBaseCurrencyTypeTV.setVisibility(View.VISIBLE);
					updateViewPromt.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
					updateSubmitUpdatePriceTV.setVisibility(View.VISIBLE);
					updateConfirmSaleTV.setVisibility(View.GONE);
				}
			}
		});

		
		// Closes the price edit row and puts back the visibilities saved when it opened; INVISIBLE
		// keeps the row's space.
		updateCancelUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				isUpdatePriceShow = false;
				updatePriceTV.setVisibility(updatePriceTVVisibility);
				updateViewPriceListTV.setVisibility(updateViewPriceListTVVisibility);
				updatePriceEt.setVisibility(View.GONE);
				updateBaseCurrencyTypeTV.setVisibility(View.GONE);
				updateViewPromt.setVisibility(View.GONE);
				updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
			}
		});

		/* View FloorPlan */
		updateViewFloorPlanTV.setClickable(true);
		updateViewFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Loads the floor plans of the selected unit's type off the UI thread and opens
				// them in the gallery.
				new PopulateFloorPlanBitmapTask(selectedUnitPO).execute((Void[]) null);
			}
		});
		
		/* View Remarks */
		updateViewRemarksTV = (TextView) updateContainer.findViewById(R.id.textView_viewRemarks);
		updateViewRemarksTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The remark helper gets the plan view, the activity and the selected unit.
				new NPMUpdateUnitRemarkHelper(elevationPlanView, activity, selectedUnitPO);
			}
		});
		
		/* Choose Client Relative Layout */
		chooseClientRelativeLayout = (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_chooseClient);
		
		/* Email FloorPlan */
		updateEmailFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Each tap flips the client chooser; showing it also reloads the client list from
				// the server.
				showChooseClient = !showChooseClient;
				showChooseClientPopup(showChooseClient);
			}
		});
		

		/* View Price List */
		updateViewPriceListTV.setClickable(true);
		updateViewPriceListTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// With showPrice set, the alert lists every price type; otherwise the project's
				// price list images open in the gallery.
				if (showPrice){
					UIUtil.getAlertDialog(activity, "Info",showPriceAlert).show();
				} else {
					new PopulatePriceListBitmapTask(false).execute((Void[]) null);
				}
			}
		});

		/* Submit Update Price Text View */
		updateSubmitUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.hideKeyboard(activity);
				// Commas are stripped, so "1,250,000" is sent as "1250000" together with
				// pricetypeId; no status is sent.
				String price = updatePriceEt.getText().toString().replace(",", "");
				updateUnitInformation(null, price, null);
			}
		});

		/* Set the click listener for the whole update popup root container */
		updateContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeUpdatePopUp();
				return true;
			}
		});

		/* Set the click listener for the update content container */
		updateContentContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		/* Choose Client */
		emailClientListView = (ListView) elevationPlanView.findViewById(R.id.listview_emailClient);

		searchClientET = (MyEditText) elevationPlanView.findViewById(R.id.editText_searchClient);
		searchClientET.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is trimmed before filtering, so leading or trailing spaces don't
				// change the match.
				String keyword = searchClientET.getText().toString();
				emailClientAdapter.getFilter().filter(keyword.trim());
			}});
		
		/*
		 * Confirm Is Special Unit Text Views Click Listeners
		 */
		updateConfirmSaleTV = (TextView) updateContainer.findViewById(R.id.textView_confirmSale);
		// Asks for confirmation, then sends status "S" together with the price typed in the edit
		// row.
		updateConfirmSaleTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				AlertDialog.Builder builder;
				builder = UIUtil.getAlertDialogBuilder(activity);
				builder.setMessage(R.string.npm_elevationPlan_confirmSoldPrompt)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String price = updatePriceEt.getText().toString().replace(",", "");
										updateUnitInformation("S", price, null);
									}
								})
						.setNeutralButton(getString(R.string.cancel), null)
						.create().show();
			}
		});
		/* Mark Sold */
		markSoldTV = (TextView) updateContainer.findViewById(R.id.textView_markSold);
		// Opens the same price edit row as Update Price but shows Confirm Sale instead of Submit,
		// so a sale is sent with a price.
		markSoldTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				if (!isUpdatePriceShow) {
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					updatePriceEt.setVisibility(View.VISIBLE);
					updateBaseCurrencyTypeTV.setVisibility(View.VISIBLE);
					updateViewPromt.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					updateSubmitUpdatePriceTV.setVisibility(View.GONE);
					updateConfirmSaleTV.setVisibility(View.VISIBLE);
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
				}
			}
		});

		/* Show Interest  */
		showInterestTV = (TextView) updateContainer.findViewById(R.id.textView_showInterest);
		showInterestTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Sends only the client id of the current appointment; the unit's status and price
				// are left out of the request.
				updateUnitInformation(null, null, currentAppt.getClient().getId());
			}
		});

		/* Mark Reserved */
		markReservedTV = (TextView) updateContainer.findViewById(R.id.textView_markReserved);
		markReservedTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				AlertDialog.Builder builder;
				builder = UIUtil.getAlertDialogBuilder(activity);
				builder.setMessage(R.string.npm_elevationPlan_confirmReservedPrompt)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// Sends status "R" after confirmation, with no price or
										// client.
										updateUnitInformation("R", null, null);
									}
								})
						.setNeutralButton(getString(R.string.cancel), null).create().show();
			}
		});

		makeAvailableTV = (TextView) updateContainer.findViewById(R.id.textView_makeAvailable);
		makeAvailableTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				AlertDialog.Builder builder;
				builder = UIUtil.getAlertDialogBuilder(activity);
				builder.setMessage(R.string.npm_elevationPlan_confirmAvailablePrompt)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// Sends status "A" after confirmation, with no price or
										// client.
										updateUnitInformation("A", null, null);
									}
								})
						.setNeutralButton(getString(R.string.cancel), null).create().show();
			}
		});

		/* Background */
		npmBgIV = (ImageView) elevationPlanView.findViewById(R.id.imageView_npmBg);

		// The status tags must be set before the first plan is drawn, because
		// populateElevationPlan calls equals on them.
		resetFilters();
		loadProject(true);
		
		return elevationPlanView;
	}
	
	/* Show The SiteMap Bitmap When View Site Map TextView Is Being Clicked */
	private void viewSiteMapAction(){
		// The site map is checked here because the task reads its URL without a null check.
		NewProjectPhotoPO sitemapPhotoPO = projectPO.getSiteMap();
		if(sitemapPhotoPO != null){
			/* Execute Site Map Bitmap Task */
			new PopulateSiteMapBitmapTask().execute((Void[]) null);
		} else {
			UIUtil.getAlertDialog(activity, "Info", "No Site Map Available").show();
		}
	}

	@Override
	public void showMainScreen(boolean show) {
		if (show) {
			elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
			npmBgIV.setVisibility(View.VISIBLE);
		} else {
			elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
			npmBgIV.setVisibility(View.VISIBLE);
			updateContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Callers fill PhotoGalleryRelativeLayout.photos before calling this; it hides the background
	 * image and shows the gallery.
	 */
	private void loadPhotoGallery() {
		npmBgIV.setVisibility(View.GONE);
		galleryLayout.show(true);
		galleryLayout.showGallery();
	}

	/* Check whether the user has full access to the elevation plan */
	private boolean hasAccess() {
		// True only when the project's elevation-plan access value equals full access; the popup
		// hides the status, remarks and price actions otherwise.
		KeyValue accessObj = projectPO
				.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj
				.getValue());
	}
	
	private Double getCurrencyRate(){
		// Asks the server to convert from baseCurrency to the chosen currency. handleResponse
		// assigns rate and shows it in rateTV, so the new value reaches callers through the field
		// once the response is handled.
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", "getConversionRate");
		parametersMap.put("from",baseCurrency);
		parametersMap.put("to", currencyTypeName);

		SimpleRequestResponseTask request = new SimpleRequestResponseTask(activity, url, parametersMap,"rate",
				new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						try {
							// A whole-number rate comes back as an Integer, so the Double cast
							// throws and the catch converts it, e.g. 1 becomes 1.0.
							rate = (Double) json.get("rate");
						} catch (Exception e) {
							e.printStackTrace();
							int rateInt = (Integer) json.get("rate");
							rate = Double.valueOf(rateInt);
						}
						
						rateTV.setText(Double.toString(rate));
						System.out.println("Rate in getCurrencyRate" + rate);
					}
				});
		request.execute((Void[]) null);
		return rate;
	}

	/* Load Project */
	private void loadProject(final boolean showProgressbar) {
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", "loadNewProjectsById");
		// The project id sent is the encrypted one, with the user's email and the app version.
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
		parametersMap.put("version", versionName);
		Log.e("url",url);
		SimpleRequestResponseTask request = new SimpleRequestResponseTask(activity, url, parametersMap,"newProjectPO",
				new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						
						updateUnattendedClientNumber(json);

						/* Update Project PO */
						JSONObject projectObj = (JSONObject) json.get("newProjectPO");
						// Replaces projectPO with the server copy; everything below reads from
						// this new object.
						projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
						baseCurrency = projectPO.getBaseCurrency();
						
						// Looks up the base currency's sign, ignoring case; if no entry matches,
						// the previous sign stays.
						for (int i = 0; i < currencyConverterList.size(); i++) {
							if (baseCurrency.equalsIgnoreCase(currencyConverterList.get(i).getCode())){
								sign = currencyConverterList.get(i).getSign();
								System.out.println("FIRST TIME SIGN" + sign);
							}
						}
						
						pricesType = projectPO.getPriceTypes();
						priceTypeList.clear();
						
						// Rebuilds the price type names in server order; if several are flagged
						// "1", the last one becomes the default.
						for(int i = 0; i < pricesType.size(); i++ ) {
							priceTypeList.add(pricesType.get(i).getPriceType());
							if(pricesType.get(i).getDefaultDisplayInd().equals( "1")){
								indicatorpricetype = pricesType.get(i).getPriceType();
							}
						}
						
						// priceTypeSeq becomes the index of the default price type; with no
						// default it keeps its old value.
						for (int j=0; j<priceTypeList.size(); j++) {
							if (priceTypeList.get(j).equalsIgnoreCase(indicatorpricetype)){
								priceTypeSeq = j;
							}
						}
						
						spinner_pricetype.setSelection(priceTypeSeq);
						// The code is upper-cased so that e.g. "sgd" still finds SGD; a code
						// missing from the map leaves the spinner where it was.
						Integer selectpos = currencyHashMap.get(baseCurrency.toUpperCase(Locale.US));
						currencyTypeTV.setText(baseCurrency);
						if (selectpos != null) {
							spinner_currencytype.setSelection(selectpos);
						}
						// The name is read back from the spinner so the title shows the entry that
						// was actually selected; the adapter is set again so the spinner shows the
						// refilled list.
						priceTypeName = (String) spinner_pricetype.getSelectedItem();
						priceTypeTV.setText(priceTypeName);
						adapter_priceTypes.notifyDataSetChanged();
						spinner_pricetype.setAdapter(adapter_priceTypes);
						
						// A response without an appointment throws here, and the catch keeps the
						// previous currentAppt.
						try {
							/* Get the existing appointment */
							JSONObject apptObj = (JSONObject) json.get("appt");
							currentAppt = activity.getJacksonObjMapper().readValue(apptObj.toString(), NewProjectAppointmentPO.class);
						} catch (Exception exception) {
							/* No available appointment exist */
						}

						/* Get blocks */
						epBlocks = projectPO.getEpBlocks();
						
						/* Get dateupd from pricelists */
						List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
						// The first price list's update date is parsed with "dd MMM yy HH:mm";
						// with no price lists the previous date stays.
						if(priceList != null && !priceList.isEmpty()) {
							NewProjectPhotoPO photoPO = priceList.get(0);
							priceListDateUpd = photoPO.getDateUpd();
							priceListDateUpdDate = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
						}

						/* Populate the drop down of block filter */
						populateBlockFilterDropDown(epBlocks);

						/* Populate project information */
						populateBlocksInformation(epBlocks, showProgressbar, priceTypeSeq);

						unitListView.onRefreshComplete();
					}
				}) {
					@Override
					protected void actionOnFailure() {
						super.actionOnFailure();

						unitListView.onRefreshComplete();
					}
				};

		// Errors don't close the screen, and the progress bar follows the caller's flag.
		request.setCloseWhenError(false).setShowProgressBar(showProgressbar);
		request.execute((Void[]) null);
	}

	/**
	 * Starts the grid task for the block matching currentBlk, taking the first block when
	 * currentBlk is empty. It also inflates a label for every block and colors it with
	 * populateBlockColor.
	 */
	private void populateBlocksInformation(List<NewProjectElevationPlanBlockPO> epBlocks, boolean showProgressBar, int priceTypeSeq) {
		/* Get inflater */
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (NewProjectElevationPlanBlockPO blockPO : epBlocks) {
			if (StringUtil.isNullOrEmpty(currentBlk)) {
				currentBlk = blockPO.getName();
			}

			// currentBlk is trimmed because the block filter keeps the space after "Block", e.g. "
			// A" matches block "A".
			if (blockPO.getName().equals(currentBlk.trim())) {
				new PopulateElevationPlanTask(blockPO, showProgressBar).execute((Void[]) null);
			}
			/* Inflate */
			View epBlkView = inflater.inflate(R.layout.npm_elevation_plan_block_label, null);
			TextView blkTV = (TextView) epBlkView.findViewById(R.id.textView_blk);
			String name = blockPO.getName();
			blkTV.setText(name);

			/* Set color */
			populateBlockColor(blkTV, blockPO);
		}
	}

	@SuppressWarnings("unchecked")
	private void populateBlockFilterDropDown(final List<NewProjectElevationPlanBlockPO> epBlocks) {
		final List <Map<String,String>> groupByValue = new LinkedList <Map<String,String>>();
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("groupBy", FLOOR);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("groupBy", UNIT);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("groupBy", ROOM);
		

		
		SimpleAdapter sAdapter = null;
		if (epBlocks != null && !epBlocks.isEmpty()) {
			final List<Map<String, ?>> blocksList = new LinkedList<Map<String, ?>>();
			for (int i = 0; i < epBlocks.size(); i++) {
				NewProjectElevationPlanBlockPO epBlock = epBlocks.get(i);
				blocksList.add(createSelectedUnitItem("Block " + epBlock.getName()));
			}
			sAdapter = new SimpleAdapter(activity, blocksList,
					R.layout.npm_elevation_plan_block_filter_row,
					new String[] { "blockName" },
					new int[] { R.id.textView_block });
			filterBlockListView.setAdapter(sAdapter);
			filterBlockListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView,View view, int position, long id) {
					Log.e("IN,.,,,,", "On item click");
					String block = (String) blocksList.get(position).get("blockName");
					blockTitleTV.setText(block);
					// Removing the five letters of "Block" keeps the space, so "Block A" gives "
					// A", which populateBlocksInformation trims.
					block = block.substring("Block".length(),block.length());
					Log.e("block,.,,,,", block);
					currentBlk = block;
					populateBlocksInformation(epBlocks, true, priceTypeSeq);
					showFilterBlockPopup(false);
				}
			});
		}
		
		groupByValue.add(map1);
		groupByValue.add(map2);
		groupByValue.add(map3);
		
		SimpleAdapter sAdapterUnit = null;
		sAdapterUnit = new SimpleAdapter(activity, groupByValue,
				R.layout.npm_elevation_plan_block_filter_row,
				new String[] { "groupBy" },
				new int[] { R.id.textView_block });
		groupByUnitListView.setAdapter(sAdapterUnit);
		groupByUnitListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String groupBy = groupByValue.get(position).get("groupBy");
				// Skips the six characters of "Block " in the title, so "Block 12" gives "12",
				// which is compared with each block name.
				String blkNo = blockTitleTV.getText().toString().substring(6);
				unitGroupBy.setText(groupBy);
				unitGroupBy.setTag(position);
				
				int j;

				for(j=0;j<epBlocks.size();j++) {
				Log.e("UnitName",epBlocks.get(j).getName());
				Log.e("len1",String.valueOf(epBlocks.get(j).getName().length()));
				Log.e("len2",String.valueOf(blkNo.length()));
				String blockName=epBlocks.get(j).getName();
				if (blockName.equals(blkNo)){
					List<NewProjectElevationPlanUnitPO> unitP = epBlocks.get(j).getUnits();
					// When a status button is pressed, the list keeps only units with that status
					// before grouping.
					if (availableTV.getTag().equals(STATUS_PRESSED) || soldTV.getTag().equals(STATUS_PRESSED) || interestedTV.getTag().equals(STATUS_PRESSED)) {
						groupBlkByUnitType(getListByStatus(unitP),position+1 ,priceTypeSeq);
					} else {
						groupBlkByUnitType(unitP,position+1 ,priceTypeSeq);
					}
					Log.e("inside","in");
				}
				}
				
				showFilterGroupByPopup(false);
		}});
	}

	private Map<String, ?> createSelectedUnitItem(String block) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("blockName", block);
		return item;
	}

	private void showFilterGroupByPopup(boolean show) {
		 groupByUnitPopup.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	private void showFilterBlockPopup(boolean show) {
		filterBlockPopup.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void populateBlockColor(TextView blkTV, NewProjectElevationPlanBlockPO blockPO) {
		/* Set background */
		if (blockPO.getName().equals(currentBlk)) {
			blkTV.setBackgroundResource(R.drawable.toggled);
		} else {
			blkTV.setBackgroundResource(R.drawable.toggle);
		}
	}
	
	/**
	 * Draws a block's plan after a short pause. onPreExecute cancels the task while another task
	 * holds isLoading; a cancelled AsyncTask skips onPostExecute, so that redraw is dropped.
	 */
	private class PopulateElevationPlanTask extends AsyncTask<Void, Void, Void> {
		NewProjectElevationPlanBlockPO blockPO;
		boolean showProgressBar;
		public PopulateElevationPlanTask(NewProjectElevationPlanBlockPO blockPO, boolean showProgressBar) {
			this.blockPO=blockPO;
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			if (!isLoading) {
				if(showProgressBar){					
					activity.showProgressDialog("Please wait...","Loading...");
				}
				isLoading = true;
			} else {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			/* Short delay before populating the plan */
			try { Thread.sleep(500); } catch (Exception e) { }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and passes the field priceTypeSeq as it is when the task ends.
			populateElevationPlan(blockPO, priceTypeSeq);
			if(showProgressBar) activity.hideProgressDialog();
			isLoading = false;
		}
	}
	
	/* Populate the elevation plan */
	private void populateElevationPlan(NewProjectElevationPlanBlockPO blockPO, int priceTypeSeq) {
		// onDestroyView sets cellLayoutList to null, so a task finishing after the view is gone
		// draws nothing.
		if (cellLayoutList == null) return;
		List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
			
		blockTitleTV.setText("Block " +  blockPO.getName());
		
		/* Group the floor & stack of units together */
		String[] sortedStackDataArray = getSortedStack(units);
		String[] sortedLevelDataArray = getSortedLevel(units);
		
		/* Empty the current cell layouts list */
		cellLayoutList.clear();
		
		
		// The list view gets the status-filtered units, but the grid below is drawn from all
		// units; in the grid the filter only dims cells.
		if (availableTV.getTag().equals(STATUS_PRESSED) || soldTV.getTag().equals(STATUS_PRESSED) || interestedTV.getTag().equals(STATUS_PRESSED)) {
			groupBlkByUnitType(getListByStatus(units),Integer.parseInt(unitGroupBy.getTag().toString())+1 ,priceTypeSeq);
			globalUnitsList = getListByStatus(units);
			globalGrpType = Integer.parseInt(unitGroupBy.getTag().toString())+1; 
		} else {
			groupBlkByUnitType(units,Integer.parseInt(unitGroupBy.getTag().toString())+1 ,priceTypeSeq);
			globalUnitsList = units;
			globalGrpType = Integer.parseInt(unitGroupBy.getTag().toString())+1;
		}
		
		/* Populate the data table, side scroll views */
		populateDataTable(units,sortedStackDataArray,sortedLevelDataArray,priceTypeSeq);
		populateStackScrollView(sortedStackDataArray);
		populateLevelScrollView(sortedLevelDataArray);
		changeCellBackgroundForFilterOption();
		
	}

	/* Group the floor (for the y axis level) together */
	private String[] getSortedLevel(List<NewProjectElevationPlanUnitPO> units) {
		/* Numeric floors, basement floors (Bxx) and other floors are sorted
		 * separately and joined as others, basements, numbers, so the numeric
		 * floors end up at the top of the plan.
		 * */
		Set<String> levelNumberSet = new HashSet<String>();
		// Example: floors "1", "2", "B1" and "G" give others ["G"], basements ["B1"] and numbers
		// ["1", "2"], joined as ["G", "B1", "1", "2"]. populateDataTable walks backward, so "2" is
		// the top row.
		Set<String> levelBasementSet = new HashSet<String>();
		Set<String> levelOthersSet = new HashSet<String>();
		
		for (NewProjectElevationPlanUnitPO unitPO : units) {
			String floor = unitPO.getFloor();
			if(StringUtil.isInteger(floor)){
				levelNumberSet.add(floor);
			} else if (floor.startsWith("B") && StringUtil.isInteger(floor.substring(1, floor.length()))){
				levelBasementSet.add(floor);
			} else {
				levelOthersSet.add(floor);
			}
		}
		
		String[] sortedLevelNumberArray = sortLevel(levelNumberSet);
		String[] sortedBasementArray = sortLevel(levelBasementSet);
		String[] sortedOthersArray = sortLevel(levelOthersSet);
		
		String[] allArrays = new String[sortedLevelNumberArray.length+sortedBasementArray.length+sortedOthersArray.length];
		System.arraycopy(sortedOthersArray,0,allArrays,0,sortedOthersArray.length);
		System.arraycopy(sortedBasementArray,0,allArrays,sortedOthersArray.length,sortedBasementArray.length);
		System.arraycopy(sortedLevelNumberArray,0,allArrays,sortedOthersArray.length+sortedBasementArray.length,sortedLevelNumberArray.length);
		
		return allArrays;
	}

	/**
	 * Sorts a set's strings in natural String order; getSortedStack also uses it for stack names.
	 */
	private String[] sortLevel(Set<String> levelSet) {
		String[] sortedArray = new String[levelSet.size()];
		levelSet.toArray(sortedArray);
		
		Arrays.sort(sortedArray);
		return sortedArray;
	}
	
	/* Collect the distinct stacks (x axis) and sort them */
	private String[] getSortedStack(List<NewProjectElevationPlanUnitPO> units) {
		// A set removes repeated stacks, so each stack gets one column.
		Set<String> stackSet = new HashSet<String>();
		for(NewProjectElevationPlanUnitPO unitPO : units){
			stackSet.add(unitPO.getStack());
		}
		
		String[] sortedArray = sortLevel(stackSet);
		return sortedArray;
	}

	/* Populate the Data Table of Units. */
	private void populateDataTable(List<NewProjectElevationPlanUnitPO> units,String[] sortedStackDataArray,String[] sortedLevelDataArray, int priceType) {
		
		/* Initial X positions */
		int xOffSet = 0;
		/* Initial Y positions */
        int yOffSet = 0;
        LinearLayout columnView = null;
        View cellView = null;
        
     
        /* Remove All Views From The Units Container */
        unitsContainer.removeAllViews();
        
        Log.i("sortedStack length",String.valueOf(sortedStackDataArray.length)); 
        Log.i("sortedLevel",String.valueOf(sortedLevelDataArray.length));
        
        int availableCount = 0;
        int  interestedCount= 0;
        int  soldCount = 0;
        
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < sortedStackDataArray.length; i++){ 
        	/* Stack is the x axis */
        	final String stack = sortedStackDataArray[i];
        	/* Initial vertical positions under a stack layout should be set to 0 */
        	yOffSet = 0;
        	
        	/* 1 column per x axis */
        	columnView = new LinearLayout(getActivity());
        	columnView.setOrientation(LinearLayout.VERTICAL);
        	// Columns are tagged with their 1-based stack position.
        	columnView.setTag("" + String.valueOf(i+1));
        	unitsContainer.addView(columnView);
    		columnView.setX(xOffSet);
        	
        	/* Level is the y axis --> Start from the top. */
        	for(int k = sortedLevelDataArray.length - 1; k >= 0; k--) {
        		final String level = sortedLevelDataArray[k];
        		
        		/* row is matched */
        		boolean found = false;
        		
        		/* Inflate the view and add to the container.
        		 * No need to set the positions */
        		cellView = inflater.inflate(R.layout.npm_elevation_plan_cell_view, unitsContainer, false);	        
            		
        		/* Find the matching Cell Block using floor & stack */
        		TextView priceTV = (TextView) cellView.findViewById(R.id.textView_price);
        		TextView sizeTV = (TextView) cellView.findViewById(R.id.textView_size);
        		TextView interestCountTV = (TextView) cellView.findViewById(R.id.textView_interestCount);
        		ImageView statusIV = (ImageView) cellView.findViewById(R.id.imageView_unitStatus);
        		LinearLayout unitInfoLayout = (LinearLayout) cellView.findViewById(R.id.linearLayout_unitInfo);
        		for(final NewProjectElevationPlanUnitPO unitPO : units) {
        			if(stack.equalsIgnoreCase(unitPO.getStack()) && level.equalsIgnoreCase(unitPO.getFloor())){
        				final NewProjectElevationPlanUnitPO _unitPO = unitPO;
        				sizeTV.setText(unitPO.getSize() + " sqft");
                		List<NewProjectElevationPlanUnitPricesPO> prices = unitPO.getPrices();
                		
                		String price;
						try {
							if (prices.size() > 0) {
								// Takes the price at the chosen price type and multiplies it by
								// rate, dropping the fraction. A missing index or an unparsable
								// price lands in the catch and leaves the cell blank.
								double priceDouble = Double.parseDouble(prices.get(priceType).getPrice()) * rate;
								price = Integer.toString((int)priceDouble);
							} else {
								price = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
							price = "";
						}

                		String priceDateUpd = unitPO.getPriceUpd();
                		
                		String priceStr;
                		Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
                		// With no price list date the price is shown. When the price list is newer
                		// than the unit's own price update, the price is hidden and the cell's tag
                		// gets an empty price; otherwise it is shown.
                		if(priceListDateUpdDate == null) {
                			priceStr = StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencyKformat(price, sign);
                    		priceTV.setText(priceStr);
                    	} else if (priceUpdDate != null && priceListDateUpdDate.after(priceUpdDate)) {
                    		price = "";
                    		priceTV.setText("");
                    	} else{
                    		priceStr = StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencyKformat(price, sign);
                    		priceTV.setText(priceStr);
                    	}
                		interestCountTV.setText("(" + unitPO.getNumInterested() + ")");
                		
                		unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bg));
                		
                		int imageRes = 0;
                		int textColorRes = R.color.white;
                		
                		// Empty or "A" counts as available. "R" counts in the reserved total shown
                		// by interestedTV, and "S" counts as sold. "U" is greyed and disabled with
                		// no icon and isn't counted, and any other code gets no icon and no count.
                		if(!StringUtil.isNullOrEmpty(unitPO.getAvailability()) && !"A".equals(unitPO.getAvailability())){
                			if("R".equals(unitPO.getAvailability())){
                				interestCountTV.setVisibility(View.GONE);
                				imageRes = R.drawable.interested;
                				textColorRes = R.color.yellow;
                				interestedCount ++;
                			} else if("S".equals(unitPO.getAvailability())){
                				interestCountTV.setVisibility(View.GONE);
								imageRes = R.drawable.sold;
                				textColorRes = R.color.npm_ep_sold_red;
                				soldCount ++;
                			} else if("U".equals(unitPO.getAvailability())){
                				interestCountTV.setVisibility(View.GONE);

                				unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
								textColorRes = R.color.gray;
                				unitInfoLayout.setEnabled(false);
	                		}
                		} else {
                			imageRes = R.drawable.available;
            				textColorRes = R.color.white;
            				availableCount ++;
                		}
                		
                		statusIV.setImageResource(imageRes);
                		sizeTV.setTextColor(getResources().getColor(textColorRes));
                		priceTV.setTextColor(getResources().getColor(textColorRes));
                		
                		/* Update the unit type, availability & price as tag */
                		cellView.setTag(unitPO.getAvailability() + UNIT_CELL_TAG_DIVIDER + unitPO.getUnitType() + UNIT_CELL_TAG_DIVIDER + price);
            			
                		// Only units not marked "U" open the update popup from the grid.
                		if(!"U".equals(unitPO.getAvailability())){
									unitInfoLayout.setClickable(true);
								unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface(){
									@Override
                					public void doAction(View v) {
                						showUpdatePopup(_unitPO);
				                	}});
                		} 
                		found = true;
	        				break;
	        			}
	        		}
        			
        			// No unit sits at this stack and level, so the slot is emptied and greyed.
        			if(!found){
        				unitInfoLayout.removeAllViews();
                		unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.grey));
        			}
        			
        			/* Add the view to llayout */
	        		columnView.addView(cellView);
	        		/* Store the reference of the cell layout in list */
	        		cellLayoutList.add(cellView);
	        		// The layout hasn't run yet, so the column is measured here to read its size
	        		// right away.
	        		columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
	        		
	        		/* This calculation is needed as at on this current time, positions are not set to correct vertical offset.*/
	        		yOffSet = yOffSet + columnView.getMeasuredHeight();
        	}
        		
        	/* This calculation is needed as at on this current time, positions is not set to correct horizontal positions.
    		 * by default g it is something like 0, 0. */
    		columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
    	    // Columns sit side by side, e.g. measured widths of 120 put them at x 0, 120 and 240.
    	    xOffSet = xOffSet + columnView.getMeasuredWidth();
    	}
        
        /* Set the height to exactly the same height of each column */
        for(int i = 0; i < unitsContainer.getChildCount(); i++){
        	columnView = (LinearLayout) unitsContainer.getChildAt(i);
        	ViewGroup.LayoutParams lp = columnView.getLayoutParams();
        	lp.height = cellView.getMeasuredHeight() * sortedLevelDataArray.length;
        }
        
        // cellView is null when the block has no stacks; the container size, levelHeight and
        // stackWidth then keep their earlier values.
        if(cellView != null){
        	/* Set the whole Relative Layout to have the width and height the same as initial need. */
        	ViewGroup.LayoutParams lp = unitsContainer.getLayoutParams();
        	// Example: 10 levels at 80 pixels and 6 stacks at 120 pixels size the container to 800
        	// by 720.
        	lp.height = cellView.getMeasuredHeight() * sortedLevelDataArray.length;
        	lp.width = columnView.getMeasuredWidth() * sortedStackDataArray.length;
        	
        	/* Keep track of the height and width of each unit */
        	levelHeight = cellView.getMeasuredHeight();
        	stackWidth = columnView.getMeasuredWidth();
        }
        availableTV.setText(getString(R.string.npm_elevationPlan_available, availableCount));
        interestedTV.setText(getString(R.string.npm_elevationPlan_reserved, interestedCount));
        soldTV.setText(getString(R.string.npm_elevationPlan_sold, soldCount));
        
        /* Listeners for Filter TextView */
        availableTV.setOnClickListener(new StatusButtonOnClickListener("A", new View[] {interestedTV, soldTV, unitGroupBy}, units));
        interestedTV.setOnClickListener(new StatusButtonOnClickListener("R", new View[] {availableTV, soldTV, unitGroupBy},units));
        soldTV.setOnClickListener(new StatusButtonOnClickListener("S", new View[] {interestedTV, availableTV, unitGroupBy},units));
	}
	
	/**
	 * Puts all three status buttons in the unpressed state with the plain background.
	 */
	private void resetFilters() {
		interestedTV.setBackgroundResource(R.drawable.button);
		interestedTV.setTag(STATUS_UNPRESSED);
		soldTV.setBackgroundResource(R.drawable.button);
		soldTV.setTag(STATUS_UNPRESSED);
		availableTV.setBackgroundResource(R.drawable.button);
		availableTV.setTag(STATUS_UNPRESSED);
	}
	
	public void hideGalleryLayout() {
		galleryLayout.setVisibility(View.GONE);
	}
	
	/* Show Update Popup */
	public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO) {
		// Clears the price edit and client chooser state left from any earlier popup before
		// showing this unit.
		Log.e("unitPOID ", unitPO.getId());
		isUpdatePriceShow = false;
		showChooseClient = false;
		showChooseClientPopup(false);
		hideGalleryLayout();

		selectedUnitPO = unitPO;
		
		if (blurBitMap != null){
			blurBitMap = null;
		}
		
		// blurBitMap, which onDestroyView recycles, and the popup background are two separate
		// screenshots of the plan view.
		blurBitMap = getScreenShot(activity,elevationPlanView);
		doShowUpdatePopup(unitPO, getScreenShot(activity,elevationPlanView));
	}

	/**
	 * Fills the update popup for one unit. The price shown depends on showPrice and the sold
	 * state, and the action buttons depend on the unit's availability and on hasAccess.
	 */
	private void doShowUpdatePopup(final NewProjectElevationPlanUnitPO unitPO,Bitmap blurBitMap) {
		/* List the price types for the price alert popup */
		boolean isSold = "S".equals(unitPO.getAvailability());
		
		List<NewProjectElevationPlanUnitPricesPO> Prices = unitPO.getPrices();
		int price=0;
		String pricelastupdateddate;
		String priceTypename;
		showPriceAlert = "";
		
		try {
			
			// Builds one block per price, e.g. "Launch: S$ 740,000", then "Last Updated: <date>"
			// and a blank line. An exception stops the loop and keeps the lines built so far.
			for(int i = 0 ; i < Prices.size() ; i++){
				priceTypename = Prices.get(i).getPriceType();
				price = (int) (Double.parseDouble(Prices.get(i).getPrice())*rate);
				pricelastupdateddate = Prices.get(i).getPriceUpdDte();
				showPriceAlert = showPriceAlert + priceTypename + ": " + NumberUtil.formatPriceCommaWithCurrency(Integer.toString(price),sign) +  
								"\n" + "Last Updated: " + pricelastupdateddate + "\n\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The plan content is hidden while the popup shows; popUpIsShowed lets refreshPopUp reopen
		// it after an update.
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		popUpIsShowed = true;
		updateContainer.setVisibility(View.VISIBLE);
		
		updateContainer.setBackgroundDrawable(new BitmapDrawable(blurBitMap));
		
		/* Hide unrelated widget */
		updatePriceEt.setVisibility(View.GONE);
		updateBaseCurrencyTypeTV.setVisibility(View.GONE);
		updateViewPromt.setVisibility(View.GONE);
		updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
		
		/* Update All Information needed */
		
		
		updateStatusAvailabliltyImageView .setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
		updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));
		
		updatePriceTypeTV.setText(priceTypeName);
		updateUnitTextView.setText("#" + unitPO.getFloor() + "-" +unitPO.getStack());
		updateSizeTextView.setText(unitPO.getSize() + " sqft");
		updateBaseCurrencyTV.setText(baseCurrency);
		
		
		 String price1="";
			String priceDateUpd = "";
			try {
				if (unitPO.getPrices().size() > 0) {
					// Compares each price's update day with the project's latest price photo day,
					// both as yyyy-MM-dd. showPrice ends as the last price's result: false when
					// the photo date is later, true otherwise. A unit with no prices keeps the
					// previous value.
					for (int i = 0;i < unitPO.getPrices().size(); i++){
						try {  
					        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					        Date LatestPhotoPriceUpdDate = sdf.parse(projectPO.getLatestPhotoPriceUpdDate());
					        System.out.println(sdf.format(LatestPhotoPriceUpdDate));
					        String individualDates = unitPO.getPrices().get(i).getPriceUpdDte();
					        Date individualPriceDates = sdf.parse(DateUtil.convert(DateUtil.convert(individualDates, "dd-MM-yy HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
					        System.out.println(sdf.format(individualPriceDates));
					        if(LatestPhotoPriceUpdDate.compareTo(individualPriceDates)>0){
					           System.out.println("LatestPhotoPriceUpdDate is after individualPriceDates");
					           showPrice = false;
					        }
					        else {
					        	showPrice = true;					        			        	
					        }  
					        System.out.println(showPhoto);
					    }
					   catch (ParseException ex){
						 ex.printStackTrace();
					   }
					}
					// The price at priceTypeSeq must parse as an int, e.g. 1250000 becomes the
					// hint "1,250,000". A decimal string throws, skips the price type label and
					// pricetypeId, and clears price1.
					price1 = unitPO.getPrices().get(priceTypeSeq).getPrice();
					int priceInt = Integer.parseInt(price1);
					
						DecimalFormat formatter = new DecimalFormat("#,##0");
						updatePriceEt.setHint(formatter.format(priceInt));
				
					String pricetype = unitPO.getPrices().get(priceTypeSeq).getPriceType();
					pricetypeId = unitPO.getPrices().get(priceTypeSeq).getPriceTypeId();
					priceDateUpd = unitPO.getPrices().get(priceTypeSeq).getPriceUpdDte();
					Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");

					updatePriceTypeTV.setText(pricetype);
				}
			} catch (Exception e) {
				e.printStackTrace();
				price1 = "";
			}
			
			// Three display states: a converted price when showPrice is true, "Sold" for sold
			// units, and otherwise the price hidden with the latest price photo date.
			if (showPrice){
				updatePriceTV.setVisibility(View.VISIBLE);
				
				/* Show the unit price or roughly price if it is not sold */
				System.out.println("price!!!!!!!!!!!!" + price1);

				int priceamout = 0;
				try {
					// Example: "500000" with rate 1.35 displays as 675000.
					priceamout = (int)(Double.parseDouble(price1) * rate);
					price1 = Integer.toString(priceamout);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					price1 = "";
				}
				
				// An empty price shows "Not Available" and hides View Price List and the date row.
				updatePriceTV.setText(StringUtil.isNullOrEmpty(price1) ? "Not Available" : NumberUtil.formatPriceCommaWithCurrency(price1, sign));
				updateViewPriceListTV.setVisibility(View.VISIBLE);
				textView_lastUpdated_layout.setVisibility(View.VISIBLE);
				if (price1.equals("")){
					updateViewPriceListTV.setVisibility(View.GONE);
					textView_lastUpdated_layout.setVisibility(View.INVISIBLE);
				}

			
				/* Set the edit text to be empty */
				updatePriceEt.setText(StringUtil.isNullOrEmpty(unitPO.getPrice()) ? "" : unitPO.getPrice());
				updateLastUpdateDteTV.setText( priceDateUpd == null ? "" : priceDateUpd + ")" );
			} else if (isSold){
				updateViewPriceListTV.setVisibility(View.GONE);
				updatePriceTV.setText("Sold");
				textView_lastUpdated_layout.setVisibility(View.GONE);
				updateLastUpdateDteTV.setVisibility(View.GONE);
			} else {
				updateViewPriceListTV.setVisibility(View.VISIBLE);
				textView_lastUpdated_layout.setVisibility(View.VISIBLE);
				updateLastUpdateDteTV.setVisibility(View.VISIBLE);
				updateLastUpdateDteTV.setText(projectPO.getLatestPhotoPriceUpdDate());
				updatePriceTV.setVisibility(View.GONE);
				updatePriceEt.setText("");
			}
			updateBlockTV.setText(currentBlk);
			updateUnitTypeTV.setText(unitPO.getUnitType() + " ("
					+ unitPO.getRoomType() + ")");
			
			// Without an appointment, the Show Interest button keeps its visibility from the last
			// popup and only the spacer is shown.
			if(currentAppt != null) {
				showInterestTV.setVisibility(isSold ? View.GONE : View.VISIBLE);
				showInterestSpace.setVisibility(isSold ? View.VISIBLE : View.GONE);
			} else {
				showInterestSpace.setVisibility(View.VISIBLE);
			}
			
			/* Update Available Available -> Mark Sold Mark Reserved and no make available 
			 * Update Available Reserved -> Mark Sold Make Available and no mark reserved
			 * Update Available Sold -> Make Available Mark Reserved and no mark sold
			*/
			
			if("S".equals(unitPO.getAvailability())) {
				/* Resize of the Make Available Text View so it looks more alike a button */
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
				float margin = getResources().getDimension(R.dimen.npm_elevationPlan_makeAvail_margin);
				lp.rightMargin = (int)margin;
				
				makeAvailableTV.setVisibility(View.VISIBLE);
				markReservedTV.setVisibility(View.VISIBLE);
				markSoldTV.setVisibility(View.GONE);
			} else if("R".equals(unitPO.getAvailability())) {
				/* Resize of the Make Available Text View so it looks more alike a button */
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
				lp.rightMargin = 0;
				
				makeAvailableTV.setVisibility(View.VISIBLE);
				markReservedTV.setVisibility(View.GONE);
				markSoldTV.setVisibility(View.VISIBLE);
			} else if("A".equals(unitPO.getAvailability())) {
				makeAvailableTV.setVisibility(View.GONE);
				markReservedTV.setVisibility(View.VISIBLE);
				markSoldTV.setVisibility(View.VISIBLE);
			}
			
			/* Check Has Access */
			markSoldTV.setVisibility(!hasAccess() ? View.GONE : markSoldTV.getVisibility());
			markReservedTV.setVisibility(!hasAccess() ? View.GONE : markReservedTV.getVisibility());
			makeAvailableTV.setVisibility(!hasAccess() ? View.GONE : makeAvailableTV.getVisibility());
			updateViewRemarksTV.setVisibility(!hasAccess() ? View.GONE : View.VISIBLE);			
			
			// INVISIBLE keeps the button's space in the row for sold units and for users without
			// full access.
			updateUpdatePriceTV.setVisibility(isSold || !hasAccess() ? View.INVISIBLE : View.VISIBLE );
	}

	/* Filter the units by the currently pressed status button */
	private List<NewProjectElevationPlanUnitPO> getListByStatus(List<NewProjectElevationPlanUnitPO> unitsList) {
		
		List <NewProjectElevationPlanUnitPO> avaList = new  ArrayList <NewProjectElevationPlanUnitPO>();
		String status = null;
		if(availableTV.getTag() == STATUS_PRESSED) {
			status = "A";
			
		} else if(soldTV.getTag() == STATUS_PRESSED) {
			status = "S";
		
		} else if(interestedTV.getTag() == STATUS_PRESSED){
			status = "R";
		}
		if (status.isEmpty() || ( status == null)) { 
			avaList =  unitsList;
		} else {
			for(int i=0;i < unitsList.size();i++) {
				
				if(unitsList.get(i).getAvailability().equals(status)) {
					avaList.add(unitsList.get(i));
				}
				
			}
		}
		return avaList;
	}
	
	/**
	 * Cells without a tag, the empty slots, always take the lighter background. A tagged cell
	 * keeps the normal background when no filter is set or its availability matches, e.g. tag
	 * "S{}2BR{}900000" matches filter "S".
	 */
	private void changeCellBackgroundForFilterOption() {
		/* Check for status filtered option
		 * Loop through the cells & update the cell background 
		 * */
		for (View cell : cellLayoutList) {
			LinearLayout unitInfoLayout = (LinearLayout) cell.findViewById(R.id.linearLayout_unitInfo);
			
			boolean statusTypeFound = false;
			if(cell.getTag() != null){
				String cellTag = cell.getTag().toString();
				String avail = cellTag.substring(0, cellTag.indexOf(UNIT_CELL_TAG_DIVIDER));
				
				if(StringUtil.isNullOrEmpty(selectedFilterStatus) || selectedFilterStatus.equals(avail)) {
					statusTypeFound = true;
				} else {
					statusTypeFound = false;
				}
			}
			
			if(statusTypeFound){
				unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bg));
			} else {
				unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.npm_ep_bgLight));
			}
			
		}
	}

	/**
	 * Places one label per stack at multiples of stackWidth, e.g. 0, 120 and 240, and widens the
	 * strip to the total so it scrolls in step with the grid.
	 */
	private void populateStackScrollView(String[] stackDataArray) {
		if(stackContainer != null){
			stackContainer.removeAllViews();
		}
		
		int xoffset = 0;
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < stackDataArray.length; i++){
			RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.npm_elevation_plan_stack_label, null);
			final String stack = stackDataArray[i];
			itemView.setTag(String.valueOf(i));
			((TextView) itemView.findViewById(R.id.stackLabel)).setText(stack);
			stackContainer.addView(itemView);
			itemView.setX(xoffset);
			itemView.setTag(String.valueOf(i));
			
			/* Set the width */
			ViewGroup.LayoutParams lp = itemView.getLayoutParams();
			lp.width = stackWidth;
			xoffset = xoffset + lp.width;
		}
		/* For Keep track their the vertical scroll view will be shown properly */
		ViewGroup.LayoutParams lp = stackContainer.getLayoutParams();
		lp.width = xoffset;
	}
	
	/**
	 * Hides the keyboard too, since the price input may still have focus.
	 */
	public void closeUpdatePopUp() {
		popUpIsShowed = false;
		UIUtil.hideKeyboard(activity);
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		updateContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		// The blurred bitmap is recycled here. currentBlk is cleared so a recreated view starts at
		// the first block, and nulling cellLayoutList stops a late draw task.
		super.onDestroyView();
		Constants.logHeap();
		if (blurBitMap != null) {
			blurBitMap.recycle();
			blurBitMap = null;
		}
		
		currentBlk = "";
		cellLayoutList.clear();
		cellLayoutList = null;
		
		recycleViews(elevationPlanView);
		Constants.logHeap();
	}

	/**
	 * Walks the levels backward so the highest one is at the top, as in the grid, and stacks the
	 * labels at multiples of levelHeight.
	 */
	public void populateLevelScrollView(String[] levelDataArray) {
		if(levelContainer != null){
			levelContainer.removeAllViews();
		}
		
		int yoffset = 0;
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = levelDataArray.length - 1; i >= 0; i--){
			RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.npm_elevation_plan_level_label, null);
			final String level = levelDataArray[i];
			itemView.setTag(String.valueOf(i));
			((TextView) itemView.findViewById(R.id.levelTextLabel)).setText(level);
			itemView.setTag(String.valueOf(i));
			levelContainer.addView(itemView);
			itemView.setY(yoffset);
			/* Set the height, use existing calculated dimension*/
			ViewGroup.LayoutParams lp = itemView.getLayoutParams();
			lp.height = levelHeight;
			yoffset = yoffset + lp.height;
		}
		/* For Keep track their the vertical scroll view will be shown properly */
		ViewGroup.LayoutParams lp = levelContainer.getLayoutParams();
		lp.height = yoffset;
	}
	
	/**
	 * Sends only the parts given: status as unitAvailability, price with pricetypeId, and the
	 * client id. The response replaces projectPO, passes it to the activity, redraws the current
	 * block and reopens the popup with the fresh unit.
	 */
	private void updateUnitInformation(final String status, final String price, final String clientId){
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";
		String unitId = selectedUnitPO.getId();
	
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateUnitInformation");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
		parametersMap.put("unitId", unitId);
		
		if(status != null) {
			parametersMap.put("unitAvailability", status);
		}
		
		if(price != null) {
			parametersMap.put("priceTypeId", pricetypeId);
			parametersMap.put("price", price);
		}
		
		if(clientId != null) {
			parametersMap.put("clientId", clientId);
		}
		try{
			SimpleRequestResponseTask request = new SimpleRequestResponseTask(activity,url, parametersMap, "newProjectPO", new SimpleRequestResponseTaskInterface(){
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					/* Update Project PO */
					JSONObject projectObj = (JSONObject) json.get("newProjectPO");
					
					projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
					activity.setProjectPO(projectPO);
					populateBlocksInformation(projectPO.getEpBlocks(), true,priceTypeSeq);
					
					refreshPopUp();
				}});
			request.setCloseWhenError(false);
			request.execute((Void[])null);
			
		} catch (Exception e){
			Log.e("Error updating appointment status", e.getMessage());
		}
	}
	
	/**
	 * Searches every block for the open unit's id and reshows its popup; nothing happens when the
	 * popup is closed or the unit is gone.
	 */
	private void refreshPopUp(){
		if(popUpIsShowed){
			String unitId = selectedUnitPO.getId();

			List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();
			for(NewProjectElevationPlanBlockPO epBlock : epBlocks){
				List<NewProjectElevationPlanUnitPO> units = epBlock.getUnits();
				for(NewProjectElevationPlanUnitPO unit : units){
					if(unit.getId().equals(unitId)){
						showUpdatePopup(unit);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Measuring with 0, 0 (an unspecified measure spec) gives the email button's natural height,
	 * and the bottom margin of the height plus emailButtonMarginBottom places the chooser above
	 * it.
	 */
	private void showChooseClientPopup(boolean show) {
		if(show) {
			chooseClientRelativeLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chooseClientRelativeLayout.getLayoutParams();
			updateEmailFloorPlanTV.measure(0 ,0);
			emailButtonHeight = updateEmailFloorPlanTV.getMeasuredHeight();
			params.setMargins(0, 0, params.rightMargin, (emailButtonHeight + emailButtonMarginBottom));
			loadEmailClientListView();
		} else {
			chooseClientRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each response fills a new list; the adapter is created the first time and later gets the
	 * list through setClients.
	 */
	private void loadEmailClientListView() {
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
		
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";		
		Map<String, String> parametersMap = new HashMap<String, String>();		
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
	
		SimpleRequestResponseTask request = new SimpleRequestResponseTask(activity,url, parametersMap, "clients", new SimpleRequestResponseTaskInterface(){
			@Override
			public void handleResponse(JSONObject json) throws Exception {				
				JSONArray clientArray = json.getJSONArray("clients");
				for (int i = 0; i < clientArray.length(); i++) {
					JSONObject clientObj = clientArray.getJSONObject(i);
					NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
					clients.add(clientPO);
				}
				
				if(emailClientAdapter == null) {
					emailClientAdapter = new ElevationPlanEmailClientAdapter(activity,clients, fragment);
					emailClientListView.setAdapter(emailClientAdapter);
				} else {
					emailClientAdapter.setClients(clients);
					emailClientAdapter.notifyDataSetChanged();
				}
			}});
		request.setCloseWhenError(false);
		request.execute((Void[])null);
	}
	
	/**
	 * Builds an HTML mail with the unit and project in the subject and one link per floor plan of
	 * the unit's type; without floor plans the body has only the header lines.
	 */
	public void emailClientFloorPlan(NewProjectClientPO clientPO) {
		String subject = "Floor Plans for Block " + currentBlk + ", Unit #" + selectedUnitPO.getFloor()+ "-" + selectedUnitPO.getStack() + " of Project '"+ projectPO.getProjectName() + "'";
		String content = "Unit Type: " + selectedUnitPO.getUnitType()
				+ " (" + selectedUnitPO.getRoomType() + " - " + selectedUnitPO.getSize() + "sqft)<br/>";
		content += "<br/>";
		content += "Floorplans:<br/>";
		content += "<br/>";
		
		List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
		if (floorPlans != null) {
			for(NewProjectPhotoPO photoPO : floorPlans) {
				String url = "<a href='" + photoPO.getUrl() + "'>" + photoPO.getUrl() + "</a>";
				content += url;
				content += "<br/>";
			}
		}
		
		EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
	}
	
	/**
	 * When several unit types share the name, the last one wins; it returns null when none
	 * matches, and callers check for that.
	 */
	private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO){
		 List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
		 List<NewProjectPhotoPO> floorPlansPhotoList = null;

		 for(NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
			 if(unitTypePO.getName().equals(unitPO.getUnitType())){
				 floorPlansPhotoList = unitTypePO.getFloorPlans();
			 }
		 }
		 
		 return floorPlansPhotoList;
	}

	@Override
	public void scrollPositionChanged(int x, int y, CustomScrollView view) {
		/* Keep the level and stack labels in sync with the data table */
		levelContainer.scrollTo(0, y);
		stackContainer.scrollTo(x, 0);
	}

	@Override
	public void refresh() {
		Log.e("Refreshing............................. ", "Refreshing.............");
		// A refresh from outside reloads without the progress bar.
		loadProject(false);
	}

	/* Fill the list view with one section per group */
	public void fillUpBlockListView(String title, Map<String, List<NewProjectElevationPlanUnitPO>> sortedBlkList, int priceTypeSeq) {
		try {
			adapter = new MultiSectionsAdapter(getActivity().getApplicationContext(), 50);
			adapter.clear();
			if (!StringUtil.isNullOrEmpty(title)) {
				adapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(getActivity(), title), false,
						new EmptySpaceAdapter(getActivity().getBaseContext()));
			}
			for (String key : sortedBlkList.keySet()) {
				adapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(getActivity().getApplicationContext(), key), false,
						new UnitListsAdapter(getActivity().getApplicationContext(), sortedBlkList.get(key), priceTypeSeq, rate, sign));
			}
			adapter.notifyDataSetChanged();
			unitListView.setAdapter(adapter);
		} catch (Exception e) {
			new ExceptionHandler(getActivity().getApplicationContext(), e).run();
		}
	}

	/* Group the units for the list view: 3 = room type, 2 = unit type, 1 = floor */
	private void groupBlkByUnitType(List<NewProjectElevationPlanUnitPO> units, int grpType, int priceTypeSeq) {
		blockList = new HashMap<String, List<NewProjectElevationPlanUnitPO>>();
		// Each group is sorted again after every unit is added: by floor for room-type and
		// unit-type groups, by stack for floor groups. A group type other than 1, 2 or 3 builds
		// nothing.
		if (grpType == 3) {
			for (int i = 0; i < units.size(); i++) {
				String roomType = units.get(i).getRoomType();
				NewProjectElevationPlanUnitPO unit = units.get(i);
				List<NewProjectElevationPlanUnitPO> arr = blockList.get(roomType);
				if (arr == null) {
					List<NewProjectElevationPlanUnitPO> tempList = new ArrayList<NewProjectElevationPlanUnitPO>();
					tempList.add(unit);
					blockList.put(unit.getRoomType(), tempList);
				} else {
					List<NewProjectElevationPlanUnitPO> tmpLst = blockList.get(unit.getRoomType());
					tmpLst.add(unit);
					Collections.sort(tmpLst, new Comparator<NewProjectElevationPlanUnitPO>() {
						@Override
						public int compare(NewProjectElevationPlanUnitPO lhs, NewProjectElevationPlanUnitPO rhs) {
							return lhs.getFloor().compareTo(rhs.getFloor());
						}
					});
					blockList.put(unit.getRoomType(), tmpLst);
				}
			}
			Map<String, List<NewProjectElevationPlanUnitPO>> sortedBlkList = new TreeMap<String, List<NewProjectElevationPlanUnitPO>>(blockList);
			fillUpBlockListView("", sortedBlkList, priceTypeSeq);
		} else if (grpType == 2) {
			for (int i = 0; i < units.size(); i++) {
				String unitType = units.get(i).getUnitType();
				NewProjectElevationPlanUnitPO unit = units.get(i);
				List<NewProjectElevationPlanUnitPO> arr = blockList.get(unitType);
				if (arr == null) {
					List<NewProjectElevationPlanUnitPO> tempList = new ArrayList<NewProjectElevationPlanUnitPO>();
					tempList.add(unit);
					blockList.put(unit.getUnitType(), tempList);
				} else {
					List<NewProjectElevationPlanUnitPO> tmpLst = blockList.get(unit.getUnitType());
					tmpLst.add(unit);
					Collections.sort(tmpLst, new Comparator<NewProjectElevationPlanUnitPO>() {
						@Override
						public int compare(NewProjectElevationPlanUnitPO lhs, NewProjectElevationPlanUnitPO rhs) {
							return lhs.getFloor().compareTo(rhs.getFloor());
						}
					});
					blockList.put(unit.getUnitType(), tmpLst);
				}
			}
			Map<String, List<NewProjectElevationPlanUnitPO>> sortedBlkList = new TreeMap<String, List<NewProjectElevationPlanUnitPO>>(blockList);
			fillUpBlockListView("", sortedBlkList, priceTypeSeq);
		} else if (grpType == 1) {
			for (int i = 0; i < units.size(); i++) {
				// Floor keys carry the "Floor " prefix, so they sort as strings, e.g. "Floor 1"
				// before "Floor 2".
				String floor = "Floor " + units.get(i).getFloor();
				NewProjectElevationPlanUnitPO unit = units.get(i);
				List<NewProjectElevationPlanUnitPO> arr = blockList.get(floor);
				if (arr == null) {
					List<NewProjectElevationPlanUnitPO> tempList = new ArrayList<NewProjectElevationPlanUnitPO>();
					tempList.add(unit);
					blockList.put("Floor " + unit.getFloor(), tempList);
				} else {
					List<NewProjectElevationPlanUnitPO> tmpLst = blockList.get("Floor " + unit.getFloor());
					tmpLst.add(unit);
					Collections.sort(tmpLst, new Comparator<NewProjectElevationPlanUnitPO>() {
						@Override
						public int compare(NewProjectElevationPlanUnitPO lhs, NewProjectElevationPlanUnitPO rhs) {
							return lhs.getStack().compareTo(rhs.getStack());
						}
					});
					blockList.put("Floor " + unit.getFloor(), tmpLst);
				}
			}
			Map<String, List<NewProjectElevationPlanUnitPO>> sortedBlkList = new TreeMap<String, List<NewProjectElevationPlanUnitPO>>(blockList);
			fillUpBlockListView("", sortedBlkList, priceTypeSeq);
		}
	}

	/* Log a long text in chunks of 4000 characters */
	public void longTextLogger(String tag, String str) {
		// Splits long text recursively, e.g. 9000 characters log as 4000, 4000 and 1000.
		if (str.length() > 4000) {
			Log.i(tag, str.substring(0, 4000));
			longTextLogger(tag, str.substring(4000));
		} else {
			Log.i(tag, str);
		}
	}

	private void checkJSON(JSONObject json) {
		String jsonStr = String.valueOf(json);
		String wholejson = null;
		int index = 0;
		// Example: 9000 characters give len 2, so pieces [0, 4000) and [4000, 8000) are logged in
		// the loop and the tail [8000, 9000) after it.
		int len = jsonStr.length() / 4000;
		if (len > 0) {
			for (int i = 0; i <= len; i++) {
				if (i == 0) {
					Log.i("json value" + i, jsonStr.substring(0, (i + 1) * 4000));
					wholejson = wholejson + jsonStr.substring(0, (i + 1) * 4000);
				} else if (i > 0 && i < len) {
					Log.i("json value" + i, jsonStr.substring(i * 4000, (i + 1) * 4000));
					wholejson = wholejson + jsonStr.substring(i * 4000, (i + 1) * 4000);
				}
				index = i;
			}
			Log.i("json value" + index, jsonStr.substring(index * 4000, jsonStr.length()));
			wholejson = wholejson + jsonStr.substring(index * 4000, jsonStr.length());
		} else {
			Log.i("json value", jsonStr);
			wholejson = wholejson + jsonStr;
		}
		Log.e("wholejson", wholejson);
	}

	/**
	 * Logs the availability code of each unit in the list.
	 */
	private void checkUnit(List<NewProjectElevationPlanUnitPO> lstPO) {
		for (NewProjectElevationPlanUnitPO po : lstPO) {
			Log.i("checkUnit", po.getAvailability());
		}
	}

	/* Load the price list images into the photo gallery */
	private class PopulatePriceListBitmapTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads the project's price list images once into priceListBitmapsArray; later runs reuse
		 * that array, even after the project is reloaded.
		 */
		private boolean inMainScreen = false;

		public PopulatePriceListBitmapTask(boolean inMainScreen) {
			this.inMainScreen = inMainScreen;
		}

		@Override
		protected void onPreExecute() {
			if (!isLoading) {
				activity.showProgressDialog("Please wait...","Loading...");
				isLoading = true;
			} else {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();
			if (priceListBitmapsArray == null || priceListBitmapsArray.length == 0) {
				priceListBitmapsArray = new Bitmap[pricelists.size()];
				int counter = 0;
				for (NewProjectPhotoPO pricePhotoPO : pricelists) {
					priceListBitmapsArray[counter++] = ImageUtil.getImageAccordingToScreenSize(activity, pricePhotoPO.getUrl());
				}
			}
			// The gallery reads this static field, so whichever task set it last decides what the
			// gallery shows.
			PhotoGalleryRelativeLayout.photos = priceListBitmapsArray;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.hideProgressDialog();
			isLoading = false;
			// Hides both the plan and the update popup before the gallery opens.
			elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
			updateContainer.setVisibility(View.GONE);
			galleryLayout.setInMainScreen(false);
			loadPhotoGallery();
		}
	}

	/* Load the floor plan images of the unit type into the photo gallery */
	private class PopulateFloorPlanBitmapTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads the floor plans of the unit's type into a fresh array. A null list leaves photos
		 * null, and an empty list gives length 0; both end in the "No Floor Plan Available" alert.
		 */
		private Bitmap[] photos;
		private NewProjectElevationPlanUnitPO unitPO;

		public PopulateFloorPlanBitmapTask(NewProjectElevationPlanUnitPO unitPO) {
			this.unitPO = unitPO;
		}

		@Override
		protected void onPreExecute() {
			if (!isLoading) {
				activity.showProgressDialog("Please wait...","Loading...");
				isLoading = true;
			} else {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NewProjectPhotoPO> floorPlansPhotoList = getFloorPlansForUnit(unitPO);
			if (floorPlansPhotoList != null) {
				photos = new Bitmap[floorPlansPhotoList.size()];
				int counter = 0;
				for (NewProjectPhotoPO photoPO : floorPlansPhotoList) {
					photos[counter++] = ImageUtil.getImageAccordingToScreenSize(activity, photoPO.getUrl());
				}
				PhotoGalleryRelativeLayout.photos = photos;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.hideProgressDialog();
			isLoading = false;
			if (photos != null && photos.length > 0) {
				elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				galleryLayout.setInMainScreen(false);
				// The description uses selectedUnitPO, the unit whose popup started the task.
				String desc = "Unit Type: " + selectedUnitPO.getUnitType() + " ("
						+ selectedUnitPO.getRoomType() + " - " + selectedUnitPO.getSize() + "sqft)";
				galleryLayout.setDescription(desc);
				loadPhotoGallery();
			} else {
				UIUtil.getAlertDialog(activity, "Info", "No Floor Plan Available").show();
			}
		}
	}

	/* Toggles a status filter button and regroups the list view */
	private class StatusButtonOnClickListener implements OnClickListener {
		/**
		 * Turns a status button on or off and regroups the list view. Tapping the pressed button
		 * clears all three, and tapping another presses it alone.
		 */
		private int grpType;
		List<NewProjectElevationPlanUnitPO> avaList = new ArrayList<NewProjectElevationPlanUnitPO>();
		private String status;
		private View[] otherButtons;
		private List<NewProjectElevationPlanUnitPO> unitsList;

		/**
		 * populateDataTable uses the three-argument form; onClick needs unitsList to be set.
		 */
		public StatusButtonOnClickListener(String status, View[] otherButtons) {
			this.status = status;
			this.otherButtons = otherButtons;
		}

		public StatusButtonOnClickListener(String status, View[] otherButtons, List<NewProjectElevationPlanUnitPO> unitsList) {
			this(status, otherButtons);
			this.unitsList = unitsList;
		}

		@Override
		public void onClick(View v) {
			Log.i("Original units", String.valueOf(unitsList.size()));
			TextView tv = (TextView) v;
			// The button's state before the tap decides the new state, since the next lines reset
			// all three buttons.
			boolean prevIsUnPressed = STATUS_UNPRESSED.equals(tv.getTag());
			Log.i("Prev is Unpressed", String.valueOf(prevIsUnPressed));
			availableTV.setBackgroundResource(R.drawable.button);
			soldTV.setBackgroundResource(R.drawable.button);
			interestedTV.setBackgroundResource(R.drawable.button);
			availableTV.setTag(STATUS_UNPRESSED);
			soldTV.setTag(STATUS_UNPRESSED);
			interestedTV.setTag(STATUS_UNPRESSED);
			tv.setBackgroundResource(prevIsUnPressed ? R.drawable.blue_button : R.drawable.button);
			tv.setTag(prevIsUnPressed ? STATUS_PRESSED : STATUS_UNPRESSED);
			// An empty value clears the grid filter in changeCellBackgroundForFilterOption.
			selectedFilterStatus = prevIsUnPressed ? status : "";
			changeCellBackgroundForFilterOption();
			// grpType ends up from the last TextView in the array, which in populateDataTable is
			// always unitGroupBy.
			for (int i = 0; i < otherButtons.length; i++) {
				Log.i("OtherButtons", String.valueOf(otherButtons[i]));
				if (otherButtons[i] instanceof Button) {
					otherButtons[i].setBackgroundResource(R.drawable.button);
					otherButtons[i].setTag(STATUS_UNPRESSED);
				} else if (otherButtons[i] instanceof TextView) {
					TextView grpByTV = (TextView) otherButtons[i];
					// grpType is the group-by row index in the tag plus 1, as groupBlkByUnitType
					// expects.
					grpType = Integer.parseInt(grpByTV.getTag().toString()) + 1;
				}
			}
			// The filtered or full list is also saved in globalUnitsList and globalGrpType so the
			// advance menu can regroup it.
			if (prevIsUnPressed) {
				avaList = getListByStatus(unitsList);
				groupBlkByUnitType(avaList, grpType, priceTypeSeq);
				globalUnitsList = avaList;
				globalGrpType = grpType;
			} else {
				groupBlkByUnitType(unitsList, grpType, priceTypeSeq);
				globalUnitsList = unitsList;
				globalGrpType = grpType;
			}
		}
	}

	/* Load the site map image into the photo gallery */
	private class PopulateSiteMapBitmapTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			activity.showProgressDialog("Please wait...","Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			NewProjectPhotoPO sitemapPhotoPO = projectPO.getSiteMap();
			siteMapBitmapsArray = new Bitmap[] { ImageUtil.getImageAccordingToScreenSize(activity, sitemapPhotoPO.getUrl()) };
			PhotoGalleryRelativeLayout.photos = siteMapBitmapsArray;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.hideProgressDialog();
			elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
			galleryLayout.setInMainScreen(true);
			galleryLayout.setDescription("");
			loadPhotoGallery();
		}
	}

}
