/*
 * Shows availability and price breakdowns for one project, as a table or a graph, chosen from a
 * drop-down of summary options whose list depends on the user role. The project comes from the
 * host activity, and loadProject then fetches a server copy, rebuilds the local block and unit
 * tables from it and fills the price-type spinner. Each view switch runs a LoadSummaryTask whose
 * onPostExecute picks a load method by option text. That method queries ElevationPlanUnitDao, pads
 * the rows to the project's own list of blocks, types or bedrooms, and swaps a freshly inflated
 * layout into dataContainer. The fields grpToggle, currentLayoutId and currentBreakdownTitle are
 * shared state that those methods read, so they must be set before a load runs.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.SummaryBreakdownLayout;
import sg.eldaza.mobile.component.SummarySummaryLayout;
import sg.eldaza.mobile.dao.ElevationPlanBlockDao;
import sg.eldaza.mobile.dao.ElevationPlanUnitDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectBedroomsPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPriceTypesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPricesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.domain.SummaryBreakdownPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SummaryFragment extends NPMBaseFragment {

	private View summaryView;
	/**
	 * Starts as the activity's copy and is replaced by the server copy in loadProject; every load
	 * method reads the project id, blocks, unit types and room types from whichever copy is
	 * current.
	 */
	protected MarketingCircleNewProjectProfilePO projectPO;
	private LinearLayout summaryTagDropDown;
	private ListView optListView;
	private TextView tagsTV, tableOpt, graphOpt;
	private RelativeLayout dataContainer;
	/**
	 * popUpFlag is true when the next tap on tagsTV should open the option list. grpToggle selects
	 * graph (true) or table (false) output in every load method and in the Summary branch of
	 * onPostExecute.
	 */
	private boolean popUpFlag = true, grpToggle = false;
	// breakdown data
	private List<SummaryBreakdownByPricePO> priceBreakdownListWithEntity;
	/**
	 * Per-entity availability rows from the last breakdown load, rebuilt on every call rather than
	 * reused.
	 */
	private List<SummaryBreakdownByStatusPO> byStatusPOList;
	/**
	 * Raw DAO rows of the last availability breakdown. getAvailabilityTotalCountStatusPO sums this
	 * list, so it must be assigned before that method is called.
	 */
	private List<SummaryBreakdownPO> availablitySummaryList;
	/**
	 * Option text of the view last rendered, set at the end of LoadSummaryTask.onPostExecute. The
	 * table, graph, refresh and Done handlers and refresh() all re-run this option.
	 */
	private String currentLayoutId;
	/**
	 * Whole-project price totals, passed to the price list layout next to the per-entity rows.
	 */
	private SummaryBreakdownByPricePO priceTotalPO;

	// summary data
	private List<SummarySummaryPO> summaryList;

	private ElevationPlanUnitDao unitDao;
	private ElevationPlanBlockDao blockdb;
	/**
	 * Full option list. LoadSummaryTask matches option text against these entries, so the order
	 * here decides which load method each entry reaches.
	 */
	private String[] optArr = { "Summary", "Bedroom (Breakdown)",
			"Bedroom (Prices)", "Blocks (Breakdown)", "Block (Prices)",
			"Room Types (Breakdown)", "Room Types (Price)",
			"Unit Types (Breakdown)", "Unit Types (Prices)" };

	/**
	 * Reduced option list for roles other than "A" and "O". Each entry has the same text as one
	 * optArr entry (for example "Block (Prices)" equals optArr[4]), which is how these options
	 * still reach the right load method.
	 */
	private String[] optArrforIC = new String[] { "Bedroom (Prices)",
			"Block (Prices)", "Room Types (Price)", "Unit Types (Prices)" };

	/**
	 * Adapter data for optListView, filled in onCreateView from one of the two arrays, so a list
	 * position indexes the same array the item click handler reads.
	 */
	private List<String> optLst = new ArrayList<String>();

	/**
	 * Option text placed into the breakdown title. onPostExecute sets it before calling a load
	 * method, because the list layout getters read it while inflating.
	 */
	private String currentBreakdownTitle;

	/**
	 * versionName stays null if the package lookup in onCreateView fails, and is then sent as such
	 * in the request parameters.
	 */
	private String userRole, versionName;

	private AutoChangeBackgroundButton advanceMenuBtn;

	/**
	 * Full-screen, focusable popup holding the price-type spinner. Its Done button applies the
	 * chosen type.
	 */
	private PopupWindow advanceMenuPopup;

	private Spinner spinner_advanceMenu;
	private ArrayAdapter<String> adapter_priceTypes;

	private TextView priceTypeNameTV;
	/**
	 * Index of the chosen price type in priceTypeList. saveElevationPlanToLocalDB uses the same
	 * index into each unit's price list, so each unit's prices must be ordered like the project's
	 * price types.
	 */
	private int priceTypePos = 0;
	private List<NewProjectElevationPlanUnitPriceTypesPO> pricesType;
	/**
	 * Text of the spinner's current item. It is shown in priceTypeNameTV only when Done is
	 * pressed, not at selection time.
	 */
	private String priceTypeName = "";

	/**
	 * Starts with a single blank entry so the spinner has an item before the server response
	 * arrives; loadProject clears it and refills it with the project's price types.
	 */
	private List<String> priceTypeList = new ArrayList<String>();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Reads the installed app's version name for the version request parameter; on failure
			// the stack trace is printed and loading goes on.
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		summaryView = inflater.inflate(R.layout.summary_view, container, false);

		populatePageTitle(summaryView, getString(R.string.menu_summary));

		// Set project and the options available to the user role
		projectPO = activity.getProjectPO();
		// Roles "A" and "O" get all nine options; any other role gets only the four price options.
		userRole = projectPO.getUserRole();
		System.out.println("userRole" + userRole);
		if (userRole.equalsIgnoreCase("A") || userRole.equalsIgnoreCase("O")) {
			for (int i = 0; i < optArr.length; i++) {
				optLst.add(optArr[i]);
			}
		} else {
			for (int i = 0; i < optArrforIC.length; i++) {
				optLst.add(optArrforIC[i]);
			}
		}
		unitDao = new ElevationPlanUnitDao(activity);
		blockdb = new ElevationPlanBlockDao(activity);

		tableOpt = (TextView) summaryView.findViewById(R.id.textView_tableOpt);
		graphOpt = (TextView) summaryView.findViewById(R.id.textView_graphOpt);

		summaryTagDropDown = (LinearLayout) summaryView
				.findViewById(R.id.relativelayout_popup);

		optListView = (ListView) summaryView
				.findViewById(R.id.listview_summaryTags);

		// optLst is added to before this adapter is created, so the list shows the role's options
		// from the start.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.npm_elevation_plan_block_filter_row, optLst);
		optListView.setAdapter(adapter);

		optListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				String optVal = "";

				// Picks from the same array that filled optLst, so the clicked position maps to
				// the text the user saw.
				if (userRole.equalsIgnoreCase("A")
						|| userRole.equalsIgnoreCase("O")) {
					optVal = optArr[position];
				} else {
					optVal = optArrforIC[position];
				}

				// tagsTV is assigned further down in this method; that is fine because a click can
				// only happen after onCreateView has returned.
				tagsTV.setText(optVal);
				optionPopupVisibility(false);
				// The popup is hidden, so the next tap on tagsTV must show it again. A new
				// selection also always starts in table mode with the table tab highlighted.
				popUpFlag = true;
				grpToggle = false;
				setViewOption(true);
				new LoadSummaryTask(optVal).execute();

			}

		});

		dataContainer = (RelativeLayout) summaryView
				.findViewById(R.id.relativeLayout_dataContainer);

		// load table data
		tableOpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to table mode and redraws the current option. grpToggle must be set
				// before the task runs because the load method reads it in onPostExecute.
				setViewOption(true);
				grpToggle = false;
				new LoadSummaryTask(currentLayoutId).execute();
			}
		});

		// load graph data
		graphOpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewOption(false);
				grpToggle = true;
				new LoadSummaryTask(currentLayoutId).execute();

			}
		});

		// Set Summary Type
		tagsTV = (TextView) summaryView.findViewById(R.id.textView_tags);

		// Both option arrays are non-empty, so index 0 always exists. It is the same first option
		// that the initial LoadSummaryTask below loads.
		tagsTV.setText(optLst.get(0));
		tagsTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Shows the list when popUpFlag is true and hides it when false, then flips the
				// flag, so taps alternate between opening and closing.
				optionPopupVisibility(popUpFlag);
				popUpFlag = (popUpFlag) ? false : true;
			}
		});

		View refreshIcon = summaryView.findViewById(R.id.imageView_refresh);
		refreshIcon.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// refresh
				new LoadSummaryTask(currentLayoutId).execute();

			}
		});

		// Starts the server fetch. Its handler uses adapter_priceTypes, spinner_advanceMenu and
		// priceTypeNameTV, which are assigned further down in this method, so they must exist
		// before the response is handled.
		loadProject();

		// First load uses the first option of the role's list: "Summary" for "A" or "O", otherwise
		// "Bedroom (Prices)". For "Summary" this fills summaryList, which the Summary graph later
		// reuses.
		if (userRole.equalsIgnoreCase("A") || userRole.equalsIgnoreCase("O")) {
			new LoadSummaryTask(optArr[0].toString()).execute();
		} else {
			new LoadSummaryTask(optArrforIC[0].toString()).execute();
		}

		advanceMenuBtn = (AutoChangeBackgroundButton) summaryView
				.findViewById(R.id.advance_Btn);

		View advanceMenu = inflater.inflate(
				R.layout.summaryfragment_advance_menu, null);
		// The last argument makes the popup focusable, so the spinner inside it can take input.
		advanceMenuPopup = new PopupWindow(advanceMenu, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		AutoChangeBackgroundButton done = (AutoChangeBackgroundButton) advanceMenu
				.findViewById(R.id.DoneBtn);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters here: the label takes the chosen name, then the local DB is
				// rebuilt with prices at priceTypePos, and only then is the current view reloaded
				// from that DB.
				advanceMenuPopup.dismiss();
				priceTypeNameTV.setText(priceTypeName);
				saveElevationPlanToLocalDB(projectPO);
				new LoadSummaryTask(currentLayoutId).execute();
			}
		});
		advanceMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the advance menu anchored below the button with no offset.
				advanceMenuPopup.showAsDropDown((advanceMenuBtn),0,0);
			}
		});

		spinner_advanceMenu = (Spinner) advanceMenu
				.findViewById(R.id.advanceSpinner);

		// Blank placeholder so setSelection(0) below has an item to select.
		priceTypeList.add(" ");
		priceTypeNameTV = (TextView) summaryView
				.findViewById(R.id.textView_priceTypeName);
		adapter_priceTypes = new ArrayAdapter<String>(getActivity(),
				R.layout.custom_spinner_layout, priceTypeList);

		adapter_priceTypes
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_advanceMenu.setAdapter(adapter_priceTypes);
		spinner_advanceMenu.setSelection(priceTypePos);
		spinner_advanceMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position" + position);
				// Only records the choice; prices are not recomputed until Done rebuilds the local
				// DB.
				priceTypePos = position;
				priceTypeName = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return summaryView;
	}

	/**
	 * Fetches the project from the loadNewProject endpoint at the base URL. The response's
	 * "newProjectPO" object is then deserialized with the activity's Jackson mapper.
	 */
	private void loadProject() {
		String url = PackageUtil.getBaseUrl(getActivity())
				+ "/mobile/ipad/loadNewProject.mobile4";

		new SimpleRequestResponseTask(
				activity,
				url,
				populateRequestParameterMap(),
				"newProjectPO",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						// Replaces projectPO with the server copy. The local DB is rewritten from
						// it once priceTypePos points at the default price type. The summary on
						// screen is not reloaded here.
						JSONObject projectObj = (JSONObject) json
								.get("newProjectPO");
						projectPO = activity
								.getJacksonObjMapper().readValue(
										projectObj.toString(),
										MarketingCircleNewProjectProfilePO.class);

						System.out.println("PHOTO uPdated date"
								+ projectPO.getLatestPhotoPriceUpdDate());

						// The first loop lists every price type in server order and keeps the last
						// one flagged "1" as the default. Example: types [X, Y(flag 1), Z] give
						// list [X, Y, Z] and default "Y".
						pricesType = projectPO.getPriceTypes();
						String indicatorpricetype = "";
						priceTypeList.clear();

						for (int i = 0; i < pricesType.size(); i++) {
							priceTypeList.add(pricesType.get(i)
									.getPriceType());
							if(pricesType.get(i).getDefaultDisplayInd().equals("1")){
								indicatorpricetype = pricesType.get(i).getPriceType();
							}
						}

						// Finds the default's index with a case-insensitive match, keeping the
						// last match. In the example priceTypePos becomes 1. If no type is
						// flagged, the default is an empty string, nothing matches and
						// priceTypePos keeps its earlier value.
						for (int j = 0; j < priceTypeList.size(); j++) {
							if (priceTypeList.get(j).equalsIgnoreCase(
									indicatorpricetype)) {
								priceTypePos = j;
							}
						}
						// Runs after priceTypePos is updated, so the rebuilt unit rows carry
						// prices of the default type.
						saveElevationPlanToLocalDB(projectPO);

						adapter_priceTypes.notifyDataSetChanged();
						// The adapter is set again after the list was cleared and refilled, then
						// the default is selected and its name shown as the current price type.
						spinner_advanceMenu.setAdapter(adapter_priceTypes);
						spinner_advanceMenu.setSelection(priceTypePos);
						priceTypeNameTV.setText(spinner_advanceMenu
								.getSelectedItem().toString());

					}
				}).setCloseWhenError(false).execute();
	}

	/**
	 * Builds the request parameters for loadProject: the action name, the project's encrypted id,
	 * the stored user email and the app version.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadNewProjectsById");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
		parametersMap.put("version", versionName);
		return parametersMap;
	}

	/**
	 * Renders one summary option. doInBackground does no work, so the DAO queries and view
	 * inflation all run in onPostExecute on the main thread, between showing and hiding the
	 * progress dialog.
	 */
	private class LoadSummaryTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Option text to render, compared against optArr entries.
		 */
		private String textViewId = null;

		public LoadSummaryTask(String option) {
			textViewId = option;

		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog("Please wait...", "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			System.out.println("textViewId" + textViewId);

			// Only "Summary" branches on grpToggle here; the other options read grpToggle inside
			// their own load methods. Text matching no entry renders nothing but is still stored
			// as currentLayoutId.
			if (textViewId.equals(optArr[0].toString()) && !grpToggle) {
				System.out.println("optArr[0].toString()" + optArr[0]);
				loadSummaryTab();
			} else if (textViewId.equals(optArr[0].toString()) && grpToggle) {
				loadSummaryGraph();
			} else if (textViewId.equals(optArr[1].toString())) {
				currentBreakdownTitle = optArr[1].toString();
				loadBedroomBreakdown();
			} else if (textViewId.equals(optArr[2].toString())) {
				currentBreakdownTitle = optArr[2].toString();
				System.out.println("loadBedroomPrice();");
				loadBedroomPrice();
			} else if (textViewId.equals(optArr[3].toString())) {
				currentBreakdownTitle = optArr[3].toString();
				loadBlockBreakdown();
			} else if (textViewId.equals(optArr[4].toString())) {
				currentBreakdownTitle = optArr[4].toString();
				loadBlockPrice();
			} else if (textViewId.equals(optArr[5].toString())) {
				currentBreakdownTitle = optArr[5].toString();
				loadRoomTypeBreakdown();
			} else if (textViewId.equals(optArr[6].toString())) {
				currentBreakdownTitle = optArr[6].toString();
				loadRoomTypePrice();
			} else if (textViewId.equals(optArr[7].toString())) {
				currentBreakdownTitle = optArr[7].toString();
				loadUnitTypeBreakdown();
			} else if (textViewId.equals(optArr[8].toString())) {
				currentBreakdownTitle = optArr[8].toString();
				loadUnitTypePrice();
			}
			// Recorded after rendering, so later table, graph and refresh actions redraw this
			// option.
			currentLayoutId = textViewId;

			activity.hideProgressDialog();
		}
	}

	/**
	 * Rewrites the local copy of the project's blocks and units. Existing rows for the project id
	 * are deleted first, so the DB ends up holding exactly the blocks and units in the given
	 * project object.
	 */
	private void saveElevationPlanToLocalDB(
			MarketingCircleNewProjectProfilePO projectPO) {
		System.out.println("saveElevationPlanToLocalDB");
		List<NewProjectElevationPlanBlockPO> epBlocks = projectPO
				.getEpBlocks();

		blockdb.open();
		unitDao.open();
		// Deleting before inserting keeps repeated saves, from loadProject and from Done, from
		// piling up duplicate rows.
		blockdb.deleteBlockByProjectId(projectPO.getEncryptedId());
		unitDao.deleteUnitByProjectId(projectPO.getEncryptedId());

		if (epBlocks != null) {
			for (NewProjectElevationPlanBlockPO blockPO : epBlocks) {
				blockdb.addBlock(blockPO);
				List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
				if (units != null) {
					for (NewProjectElevationPlanUnitPO unitPO : units) {
						// Stamps each unit with its block name, block id and project id before
						// storing it.
						unitPO.setBlock(blockPO.getName());
						unitPO.setBlockId(blockPO.getId());
						unitPO.setProjectId(projectPO.getEncryptedId());
					
						// Copies the price and update time at priceTypePos into the unit's single
						// price fields. If the index is out of range or a price entry fails, the
						// catch stores an empty price and the constant update time instead. A unit
						// with an empty price list keeps whatever values it already had.
						try {
							if(unitPO.getPrices().size() > 0){
							unitPO.setPrice(unitPO.getPrices().get(priceTypePos).getPrice());
							unitPO.setPriceUpd(unitPO.getPrices().get(priceTypePos).getPriceUpdDte());
							}
						} catch (Exception e) {
							e.printStackTrace();
							unitPO.setPriceUpd("1900-01-01 00:00:00");
							unitPO.setPrice("");
						}
						
						unitDao.addUnit(unitPO);
					}
				}
			}
		}
		// Both DAOs are closed here, and the load methods open unitDao again for each query.
		blockdb.close();
		unitDao.close();
	}

	/**
	 * true highlights the table tab and false highlights the graph tab; this is the only place
	 * either tab's background changes.
	 */
	private void setViewOption(boolean flag) {
		if (flag) {
			tableOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_selected_button);
			graphOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_non_selected_button);
		} else {
			graphOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_selected_button);
			tableOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_non_selected_button);
		}
	}

	/**
	 * Sums availablitySummaryList into one project-wide row. Counts add up by status: "A" goes to
	 * available, "R" to reserved and "S" to sold, and any other label is ignored. Example: rows
	 * (A,5), (A,3), (S,2) give 8 available, 0 reserved, 2 sold. A count that is not an integer
	 * makes Integer.parseInt throw.
	 */
	private SummaryBreakdownByStatusPO getAvailabilityTotalCountStatusPO() {
		SummaryBreakdownByStatusPO po = new SummaryBreakdownByStatusPO();
		int availableCount = 0;
		int reservedCount = 0;
		int soldCount = 0;
		for (SummaryBreakdownPO breakdownPO : availablitySummaryList) {
			int count = Integer.parseInt(breakdownPO.getCount());
			if ("A".equals(breakdownPO.getxLabel())) {
				availableCount += count;
			} else if ("R".equals(breakdownPO.getxLabel())) {
				reservedCount += count;
			} else if ("S".equals(breakdownPO.getxLabel())) {
				soldCount += count;
			}
		}
		po.setAvailableCount(availableCount);
		po.setReservedCount(reservedCount);
		po.setSoldCount(soldCount);
		return po;
	}

	/**
	 * Turns raw rows into one status object per entity, in the order of entityTypes. Matching is
	 * exact string equality on yLabel, so the entity names built by the callers must match the
	 * DAO's yLabel text. Example: entities [Block A, Block B] with rows (Block A, A, 4) and (Block
	 * A, S, 1) give Block A 4/0/1 and Block B 0/0/0. Rows whose yLabel is not in the list are
	 * dropped.
	 */
	private List<SummaryBreakdownByStatusPO> getSummaryBreakdownStatusPOList(
			List<SummaryBreakdownPO> breakdownSummaryList, List<String> entityTypes) {

		List<SummaryBreakdownByStatusPO> byStatusPOList = new ArrayList<SummaryBreakdownByStatusPO>();

		for (String entity : entityTypes) {

			boolean entityFound = false;

			for (SummaryBreakdownPO breakdownPO : breakdownSummaryList) {

				if (entity.equals(breakdownPO.getyLabel())) {
					entityFound = true;
					SummaryBreakdownByStatusPO statusPO = null;
					// Looks for an object already made for this label, so several rows for one
					// entity merge into a single entry.
					for (SummaryBreakdownByStatusPO statusPOFromList : byStatusPOList) {
						// search for the matching status PO
						if (breakdownPO.getyLabel().equals(
								statusPOFromList.getyLabel())) {
							statusPO = statusPOFromList;
						}
					}

					if (statusPO == null) {
						statusPO = new SummaryBreakdownByStatusPO();
						statusPO.setyLabel(breakdownPO.getyLabel());
						byStatusPOList.add(statusPO);
					}
					// The setters overwrite rather than add, so if two rows share an entity and a
					// status, the later row's count wins.
					int count = Integer.parseInt(breakdownPO.getCount());
					if ("A".equals(breakdownPO.getxLabel())) {
						statusPO.setAvailableCount(count);
					} else if ("R".equals(breakdownPO.getxLabel())) {
						statusPO.setReservedCount(count);
					} else if ("S".equals(breakdownPO.getxLabel())) {
						statusPO.setSoldCount(count);
					}
				}
			}

			// Entities with no rows still get an all-zero entry, so every block or type the
			// project defines appears in the output.
			if (!entityFound) {
				SummaryBreakdownByStatusPO statusPO = new SummaryBreakdownByStatusPO();
				statusPO.setyLabel(entity);
				statusPO.setAvailableCount(0);
				statusPO.setReservedCount(0);
				statusPO.setSoldCount(0);
				byStatusPOList.add(statusPO);
			}

		}

		return byStatusPOList;
	}

	/**
	 * Availability by unit type. Names are prefixed with "Type " to match the DAO's row labels.
	 * The table and graph paths build the same data and differ only in the layout they fill.
	 */
	private void loadUnitTypeBreakdown() {
		List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO.getEpUnitTypes();
		List<String> unitTypeList = new ArrayList<String>();

		for (NewProjectElevationPlanUnitTypePO unitTypePO : unitTypes) {
			String unitType = "Type " + unitTypePO.getName();
			unitTypeList.add(unitType);
		}

		unitDao.open();
		availablitySummaryList = unitDao.getUnitTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();

		if (grpToggle) {// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, unitTypeList);
			summaryLayout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(),	byStatusPOList);

		} else {// Load list data

			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, unitTypeList);
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
	}

	/**
	 * Price breakdown by unit type. Per-type rows are padded to the project's type list, and the
	 * whole-project totals are read in the same DAO session.
	 */
	private void loadUnitTypePrice() {
		List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO.getEpUnitTypes();
		List<String> unitTypeList = new ArrayList<String>();
		for (NewProjectElevationPlanUnitTypePO unitTypePO : unitTypes) {
			String unitType = "Type " + unitTypePO.getName();
			unitTypeList.add(unitType);
		}

		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getUnitTypePriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(
				priceBreakdownList, unitTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		unitDao.close();

		if (grpToggle) {// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
		} else {// Load list data	
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, unitTypeList);
		}
	}

	/**
	 * Orders price rows by entityTypes and adds a placeholder for each entity without rows, with
	 * min, max and average PSF all set to "0". Unlike the status version this keeps every matching
	 * row, so two rows for one label both appear. Rows whose label is not listed are dropped.
	 */
	private List<SummaryBreakdownByPricePO> getSummaryBreakdownByPricePOListWithEntity(
			List<SummaryBreakdownByPricePO> breakdownPriceList, List<String> entityTypes) {

		List<SummaryBreakdownByPricePO> completeList = new ArrayList<SummaryBreakdownByPricePO>();

		for (String entity : entityTypes) {

			boolean found = false;

			for (SummaryBreakdownByPricePO summaryPO : breakdownPriceList) {

				if (entity.equals(summaryPO.getyLabel())) {
					completeList.add(summaryPO);
					found = true;
				}
			}

			if (!found) {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setAvgPSF("0");
				po.setMaxPrice("0");
				po.setMinPrice("0");
				po.setyLabel(entity);
				completeList.add(po);
			}
		}

		return completeList;
	}

	/**
	 * Availability by room type. The raw bedroom names are used as labels with no prefix or
	 * grouping.
	 */
	private void loadRoomTypeBreakdown() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> roomTypeList = new ArrayList<String>();
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			String roomType = bedroomPO.getBedrooms();
			roomTypeList.add(roomType);
		}

		unitDao.open();
		availablitySummaryList = unitDao.getRoomTypeAvailabilityBreakdownByProjectId(projectPO
				.getEncryptedId());
		unitDao.close();

		if (grpToggle) {// Load Graph data

			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, roomTypeList);
			summaryLayout.populateDataForAvailabilityGraph(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);

		} else {// Load list data

			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, roomTypeList);
			summaryLayout.populateDataForAvailablityBreakdown(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
	}

	/**
	 * Price breakdown by room type, with the raw bedroom names as labels.
	 */
	private void loadRoomTypePrice() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> roomTypeList = new ArrayList<String>();
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			String roomType = bedroomPO.getBedrooms();
			roomTypeList.add(roomType);
		}

		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao
				.getRoomTypePriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(
				priceBreakdownList, roomTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO
				.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		unitDao.close();

		if (grpToggle) {// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout
					.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
		} else {// Load list data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(
					priceBreakdownListWithEntity, priceTotalPO, roomTypeList);
		}
	}

	/**
	 * Availability by block. Names are prefixed with "Block " to match the DAO's row labels.
	 */
	private void loadBlockBreakdown() {
		List<NewProjectElevationPlanBlockPO> blocks = projectPO.getEpBlocks();
		List<String> blockNameList = new ArrayList<String>();
		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			String blockName = "Block " + blockPO.getName();
			blockNameList.add(blockName);
			Log.i("blk count", blockName);
		}

		unitDao.open();
		availablitySummaryList = unitDao
				.getBlockAvailabilityBreakdownByProjectId(projectPO
						.getEncryptedId());
		unitDao.close();

		if (grpToggle) {// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, blockNameList);
			summaryLayout.populateDataForAvailabilityGraph(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);
		} else {// Load list data
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, blockNameList);
			summaryLayout.populateDataForAvailablityBreakdown(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
	}

	/**
	 * Price breakdown by block, with the same "Block " labels as loadBlockBreakdown.
	 */
	private void loadBlockPrice() {
		List<NewProjectElevationPlanBlockPO> blocks = projectPO.getEpBlocks();
		List<String> blockNameList = new ArrayList<String>();
		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			String blockName = "Block " + blockPO.getName();
			blockNameList.add(blockName);
		}

		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getBlockPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, blockNameList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		unitDao.close();

		if (grpToggle) {
			// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout
					.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
		} else {
			// Load list data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(
					priceBreakdownListWithEntity, priceTotalPO, blockNameList);
		}
	}

	/**
	 * Price breakdown by bedroom group. Room-type names whose first character is a digit collapse
	 * to "<digit> bedrooms", other names stay as they are, and duplicates are removed, keeping the
	 * first-seen order.
	 */
	private void loadBedroomPrice() {
		System.out.println("Reach loadBedroomPrice();");
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> filteredRoomTypes = new ArrayList<String>();
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			String bedroomName = bedroomPO.getBedrooms();
			System.out.println("bedroomName!!!!!!" + bedroomName);
			// Names starting with a digit are grouped as "<n> bedrooms"
			if (!StringUtil.isNullOrEmpty(bedroomName)) {
				// Only the first character is examined. Example: "3BR" and "3+Study" both become
				// "3 bedrooms" and share one entry.
				if (StringUtil.isInteger(""
						+ String.valueOf(bedroomName.charAt(0)))) {

					int bedroomCount = Integer.parseInt(""
							+ String.valueOf(bedroomName.charAt(0)));
					bedroomName = bedroomCount + " bedrooms";
				}
			}
			boolean found = false;

			for (String filteredBedroomName : filteredRoomTypes) {
				if (filteredBedroomName.equals(bedroomName)) {
					found = true;
					break;
				}
			}

			if (!found) {
				filteredRoomTypes.add(bedroomName);
			}
		}

		unitDao.open();
		// Numeric and non-numeric bedroom rows come from two queries. addAll appends to the list
		// returned by the first one, and the combined list is then ordered by the filtered names.
		priceBreakdownListWithEntity = unitDao
				.getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(
						projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		priceBreakdownListWithEntity
				.addAll(unitDao
						.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(
								projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate()));
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(
				priceBreakdownListWithEntity, filteredRoomTypes);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO
				.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
		unitDao.close();

		if (grpToggle) {// Load Graph data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout
					.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
		} else {// Load list data
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(
					priceBreakdownListWithEntity, priceTotalPO,
					filteredRoomTypes);
		}
	}

	/**
	 * Availability by bedroom group, using the same name collapsing as loadBedroomPrice and the
	 * two bedroom count queries merged into one list.
	 */
	private void loadBedroomBreakdown() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> filteredRoomTypes = new ArrayList<String>();
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			String bedroomName = bedroomPO.getBedrooms();

			if (!StringUtil.isNullOrEmpty(bedroomName)) {
				if (StringUtil.isInteger(""
						+ String.valueOf(bedroomName.charAt(0)))) {

					int bedroomCount = Integer.parseInt(""
							+ String.valueOf(bedroomName.charAt(0)));
					bedroomName = bedroomCount + " bedrooms";
				}
			}
			boolean found = false;

			for (String filteredBedroomName : filteredRoomTypes) {
				if (filteredBedroomName.equals(bedroomName)) {
					found = true;
					break;
				}
			}

			if (!found) {
				filteredRoomTypes.add(bedroomName);
			}
		}
		// The merged list is kept in availablitySummaryList, because the total row below is summed
		// from that field.
		unitDao.open();
		availablitySummaryList = unitDao
				.getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(projectPO
						.getEncryptedId());
		availablitySummaryList
				.addAll(unitDao
						.getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(projectPO
								.getEncryptedId()));
		unitDao.close();

		if (grpToggle) {// Load Graph data

			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, filteredRoomTypes);
			summaryLayout.populateDataForAvailabilityGraph(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);

		} else {// Load list data

			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(
					availablitySummaryList, filteredRoomTypes);
			summaryLayout.populateDataForAvailablityBreakdown(
					getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
	}

	/**
	 * Each getter inflates a new layout, clears dataContainer and adds the layout, so exactly one
	 * result view is shown. This one and the list variant put currentBreakdownTitle into the title
	 * string.
	 */
	private SummaryBreakdownLayout getSummaryPriceListLayout() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout) inflater
				.inflate(R.layout.summary_bedroom_price_container, null);
		TextView titleTV = (TextView) summaryLayout
				.findViewById(R.id.textView_npm_breakdownTitle);
		titleTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title,
				currentBreakdownTitle));
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		return summaryLayout;
	}

	/**
	 * Price graph container; unlike the list layouts it sets no title.
	 */
	private SummaryBreakdownLayout getSummaryPriceGraphLayout() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout) inflater
				.inflate(R.layout.summary_bedroom_price_graph_container, null);
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		return summaryLayout;
	}

	private SummaryBreakdownLayout getSummaryBreakdownGraphicLayout() {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout) inflater
				.inflate(R.layout.summary_summary_breakdown_graph_container,
						null);
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		return summaryLayout;
	}

	private SummaryBreakdownLayout getSummaryBreakdownListLayout() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout) inflater
				.inflate(R.layout.summary_breakdown_list_container, null);
		TextView titleTV = (TextView) summaryLayout
				.findViewById(R.id.textView_breakdownTitle);
		titleTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title,
				currentBreakdownTitle));
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		return summaryLayout;
	}

	/**
	 * Draws the graph from summaryList as left by the last loadSummaryTab call; it does not query
	 * the DAO itself.
	 */
	private void loadSummaryGraph() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummarySummaryLayout summaryLayout = (SummarySummaryLayout) inflater
				.inflate(R.layout.summary_summary_container_graph, null);

		summaryLayout.populateGraphData(summaryList);
		// Clears any earlier result view so the new one replaces it instead of stacking on top.
		if (dataContainer.getChildCount() > 0) {
			dataContainer.removeAllViews();
		}
		dataContainer.addView(summaryLayout);
	}

	/**
	 * Queries per-status unit counts for the whole project, caches them in summaryList for the
	 * graph view, and shows them as a table.
	 */
	private void loadSummaryTab() {
		unitDao.open();
		Log.i("SumList", projectPO.getProjectName());
		summaryList = unitDao.getAllUnitsAvailbilityCountByProjectId(projectPO
				.getEncryptedId());
		unitDao.close();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SummarySummaryLayout summaryLayout = (SummarySummaryLayout) inflater
				.inflate(R.layout.summary_summary_container_calculation,
						null);

		summaryLayout.populateData(summaryList);
		if (dataContainer.getChildCount() > 0) {
			dataContainer.removeAllViews();
		}
		dataContainer.addView(summaryLayout);
	}

	/**
	 * Redraws the current option with the current table or graph mode.
	 */
	@Override
	public void refresh() {
		new LoadSummaryTask(currentLayoutId).execute();

	}

	/**
	 * GONE rather than INVISIBLE, so the hidden list takes no layout space.
	 */
	private void optionPopupVisibility(boolean flag) {
		if (flag) {
			summaryTagDropDown.setVisibility(View.VISIBLE);
		} else {
			summaryTagDropDown.setVisibility(View.GONE);
		}
	}
}
