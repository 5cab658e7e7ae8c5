/*
 * Shows nearby projects grouped into one list section per project type, loads them page by page
 * from the server, and lets the user re-sort them or select some and request an emailed PDF
 * report. onCreate reads the search criteria from the arguments, and onCreateView builds the views
 * and request parameters, then starts the first fetch. Each response is merged into sections keyed
 * by project type, and presentPropertyTypes maps each section's sequence number back to its type
 * for checkbox callbacks. The Action, Cancel and PDF items switch checkbox mode on and off, and
 * selectedProjects holds the picks that the export sends.
 */
package sg.eldaza.mobile.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationRequestsActivity;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SearchListingsByProjectSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchListingsResultProjectAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.listener.SearchListingSortByProjectCheckBoxListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ViewNearbyProjectsFragment extends Fragment implements ProjectListingsInterface {
	
	/**
	 * Numbers are handed out as 1, 2, 3… in the order types first appear in responses, and section
	 * adapters and listeners keep that number, so clearing this map must go together with removing
	 * the type sections.
	 */
	private HashMap<Integer, String> presentPropertyTypes = new HashMap<Integer, String>(); // sequence number, property type
	
	private ListView projectsListView;
	private MultiSectionsAdapter2 projectsMSA2;
	private ActionsLinearLayout projectsActions;
	private LinearLayout sort;
	private CheckBox checkAll;
	/**
	 * Keyed by encrypted id, so selecting the same project twice keeps one entry; cleared whenever
	 * selection mode is entered or left.
	 */
	private HashMap<String, ProjectPO> selectedProjects = new HashMap<String, ProjectPO>();
	/**
	 * Built once from the criteria, then changed in place for grouping, sort and paging; every
	 * fetch, including load more, sends its current contents.
	 */
	private Map<String, String> projectsParamMap;
	private HomeSearchCriteriaPO hPO;
	private TextView projectCount;
	/**
	 * Picks which subscription rule gates the PDF export.
	 */
	private boolean isCommercial = false;
	/**
	 * Only "currentLocation" (any case) changes the initial sort criteria.
	 */
	private String from_Type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// hPO is used in onCreateView without a null check, so the "SearchCriteria" argument must
		// be supplied.
		hPO = (HomeSearchCriteriaPO) args.getSerializable("SearchCriteria");
		isCommercial = args.getBoolean("showCommercial");
		from_Type = args.getString("from_Type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.listings_nearby_projects_fragment, container, false);
		projectsListView = (ListView) v.findViewById(R.id.listview_nearby_projects);
		projectCount = (TextView)v.findViewById( R.id.textview_projects_found_count );
		sort = (LinearLayout) v.findViewById( R.id.layout_sort_projects );
		// Tapping the sort row opens the sort popup anchored to it.
		sort.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setUpPopUpMenu();
			}
		});
		
		// set the header and project checkboxes of every section to the state of check all
		checkAll = (CheckBox) v.findViewById(R.id.projects_checkAll);
		// Walks every known sequence number and reuses the same two methods the per-section
		// callbacks use.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Iterator<Integer> it = presentPropertyTypes.keySet().iterator();
				while (it.hasNext()) {
					int i = it.next();
					checkSectionHeaderCheckBox(isChecked, i);
					checkAllProjectsInSection(i, isChecked);
				}
			}});
		
		projectsActions = (ActionsLinearLayout) v.findViewById(R.id.view_nearby_projects_actions);
		// Must run after projectsActions, checkAll and sort are looked up, because it draws the
		// action bar at once and its listeners use those views.
		configureActions();
		// Created before the first fetch because the response handler adds sections to this
		// adapter.
		projectsMSA2 = new MultiSectionsAdapter2(getActivity());
		projectsListView.setAdapter(projectsMSA2);
		
		// A current-location search sorts by the variation subtype first; any other source sorts
		// by subtype; both then sort by distance.
		if((from_Type != null)  && from_Type.equalsIgnoreCase("currentLocation")){
			hPO.setSortCriteria( "cdResearchSubtypeVariation1,distance" );
		}else{
			hPO.setSortCriteria( "cdResearchSubtype,distance" );
		}
		// Cleared on the criteria object before the map is built, so none of these filters reaches
		// the request.
		hPO.spvFilter="";
		hPO.vt360Filter ="";
		hPO.pcFilter=""; // reset filters
		projectsParamMap = ViewByListingsFragment.populateRequestParameterMap(hPO);
		// Starts the first page; results arrive asynchronously in the handler below.
		findResultGroupedByProjects();
		return v;
	}

	/**
	 * Sends the current parameter map and merges the reply into the existing sections, so results
	 * accumulate; callers wanting a fresh list remove the type sections and clear
	 * presentPropertyTypes first.
	 */
	private void findResultGroupedByProjects() {
		// Set on every call so they survive when a sort option rewrites other entries.
		projectsParamMap.put( "resultGrouping", "byCrunchResearchStreet" );
		projectsParamMap.put( "useS3PhotoUrl", "true" );
		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/srx/project/findCrunchResearchStreets/redefinedSearch.srx", projectsParamMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				JSONArray projectsJSONArray = response.getJSONObject("result").getJSONArray("srxProjectDetailsPOs");
				int totalProjects = response.getJSONObject("result").getInt("total");
				// total is the server's count for the whole search; zero hides the list, actions
				// and sort row and shows only the message.
				if (totalProjects == 0) {
					projectCount.setText(getString(R.string.your_search_returned_no_results));
					projectsListView.setVisibility(View.GONE);
					projectsActions.setVisibility(View.GONE);
					sort.setVisibility(View.GONE);
				} else {
					ProjectPO pPO = null;
					for (int i = 0; i < projectsJSONArray.length(); i++) {
						pPO = SearchListingsResultProjectAdapter.jsonToProjectPO(projectsJSONArray.getJSONObject(i));
						String propertyType = pPO.getProjectType();
						// No section yet means this is the first project of its type; e.g. types
						// Condo, Landed, Condo give Condo number 1 and Landed number 2, and the
						// second Condo joins section 1.
						if (projectsMSA2.findSection(propertyType) == null) {
							presentPropertyTypes.put(presentPropertyTypes.size() + 1, propertyType);
							// The same one-element array goes to both the header listener and the
							// title adapter for the header checkbox state.
							boolean[] projectCheckBoxes = new boolean[1];
							// The listener gets the sequence number so its callbacks can find the
							// section again through presentPropertyTypes.
							SearchListingSortByProjectCheckBoxListener projectCheckBoxListener = new SearchListingSortByProjectCheckBoxListener(ViewNearbyProjectsFragment.this, presentPropertyTypes.size(), false, projectCheckBoxes);
							SearchListingsByProjectSectionTitleAdapter sBPSTA = new SearchListingsByProjectSectionTitleAdapter(getActivity(), presentPropertyTypes.size(), propertyType, false, false, projectCheckBoxListener, projectCheckBoxes);
							SearchListingsResultProjectAdapter sRPA = new SearchListingsResultProjectAdapter(getActivity(), ViewNearbyProjectsFragment.this, presentPropertyTypes.size(), new ArrayList<ProjectPO>(), false);
							sRPA.setSearchCriteria(hPO);
							sRPA.getProjects().add(pPO);
							projectsMSA2.updateOrAddSection(propertyType, sBPSTA, true, sRPA);
						} else {
							SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(propertyType).getContentAdapter();
							sRPA.getProjects().add(pPO);
						}
					}
					// After the page is merged, each section gets a fresh all-false checkbox array
					// sized to its projects, which also clears checks made on earlier pages.
					int cumulativeProjectsFound = 0;
					Iterator<String> it = presentPropertyTypes.values().iterator();
					while (it.hasNext()) {
						String type = it.next();
						SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(type).getContentAdapter();
						sRPA.setCheckBoxState(new boolean[sRPA.getProjects().size()]);
						// reset check boxes
						cumulativeProjectsFound = cumulativeProjectsFound + sRPA.getProjects().size();
					}
					// Counts what is shown against the server total, e.g. a first page of 10 with
					// total 37 reads "10 of 37 projects found", and after one load more "20 of
					// 37".
					projectCount.setText(cumulativeProjectsFound + " of " + totalProjects + " projects found");
					projectsMSA2.notifyDataSetChanged();
					// Removed and re-added so exactly one load-more section exists, added after
					// any type section created for this page.
					projectsMSA2.removeSection("loadMore");
					projectsMSA2.updateOrAddSection("loadMore", null, false, new ValuationRequestsActivity.LoadMoreAdapter(getActivity(), new ValuationRequestsActivity.LoadMoreListener() {
						@Override
						public void loadMore() {
							// The shared map goes through ViewByListingsFragment.prepareToLoadMore
							// before the next request uses it; that page appends to the existing
							// sections.
							ViewByListingsFragment.prepareToLoadMore(projectsParamMap);
							findResultGroupedByProjects();
						}
					}));
				}
			}
		}).execute();
	}
	
	/**
	 * Action is visible at first while PDF and Cancel are hidden; Action enters checkbox mode and
	 * Cancel leaves it.
	 */
	private void configureActions(){
		final ActionsLinearLayout.ActionItem action = new ActionsLinearLayout.ActionItem(null, getString(R.string.action), true, null);
		final ActionsLinearLayout.ActionItem pdf = new ActionsLinearLayout.ActionItem(null, getString(R.string.myListings_pdfListing), false, null);
		final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, getString(R.string.cancel), false, null);
		action.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unchecking fires the check-all listener only if it was checked; the loop below
				// resets every section either way.
				checkAll.setChecked(false);
				action.setVisible(false);
				pdf.setVisible(true);
				cancel.setVisible(true);
				checkAll.setVisibility(View.VISIBLE);
				sort.setVisibility(View.GONE);
				// Redraws the bar so the changed item visibility takes effect.
				projectsActions.drawActionBar();
				// uncheck all checkboxes when action pane is displayed
				Iterator<String> it = presentPropertyTypes.values().iterator();
				while (it.hasNext()) {
					String s = it.next();
					SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(s).getContentAdapter();
					sRPA.setCheckBoxState(new boolean[sRPA.getProjects().size()]);
					sRPA.setShowCheckBox(true);
					SearchListingsByProjectSectionTitleAdapter sLSTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(s).getTitleAdapter();
					sLSTA.setShowCheckBox(true);
					sLSTA.setCheckBoxState(new boolean[] { false });
				}
				// Checkbox arrays were just reset, so the remembered selection is dropped to
				// match.
				selectedProjects.clear();
				// Redraws the visible rows so checkboxes appear with their new state.
				projectsListView.invalidateViews();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirrors the Action handler but hides the checkboxes and brings the sort row
				// back.
				checkAll.setChecked(false);
				action.setVisible(true);
				pdf.setVisible(false);
				cancel.setVisible(false);
				checkAll.setVisibility(View.GONE);
				sort.setVisibility(View.VISIBLE);
				projectsActions.drawActionBar();
				// uncheck all checkboxes when action pane is cancelled
				Iterator<String> it = presentPropertyTypes.values().iterator();
				while (it.hasNext()) {
					String s = it.next();
					SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(s).getContentAdapter();
					sRPA.setCheckBoxState(new boolean[sRPA.getProjects().size()]);
					sRPA.setShowCheckBox(false);
					SearchListingsByProjectSectionTitleAdapter sLSTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(s).getTitleAdapter();
					sLSTA.setShowCheckBox(false);
					sLSTA.setCheckBoxState(new boolean[] { false });
				}
				selectedProjects.clear();
				projectsListView.invalidateViews();
			}
		});
		pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty subscription becomes "" so the equalsIgnoreCase calls below have
				// a string to work on.
				String subscripation = UserDao.getSubscriptionType(getActivity());
				if (StringUtil.isNullOrEmpty(subscripation)) {
					subscripation = "";
				}
				if (isCommercial) {
					// Commercial export is allowed only for HRB or HRD, compared ignoring case.
					if ((subscripation.equalsIgnoreCase("HRB") || subscripation.equalsIgnoreCase("HRD"))) {
						AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getActivity());
						confirmationDialogBuilder.setMessage("A PDF report of the selected projects will be sent to your email.");
						confirmationDialogBuilder.setCancelable(false);
						confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
						confirmationDialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Export runs only after the user confirms this dialog.
								exportProjectListingAsPDF();
							}
						});
						AlertDialog confirmationDialog = confirmationDialogBuilder.create();
						confirmationDialog.show();
					} else {
						UIUtil.getAlertDialog(getActivity(), "AgentConnect", getString(R.string.packagewarning)).show();
					}
				} else {
					// Residential export is refused for an empty subscription or exactly "LTE" or
					// "TRI" (case-sensitive); any other value gets the confirmation dialog.
					if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE") || subscripation.equals("TRI")) {
						UIUtil.getAlertDialog(getActivity(), "AgentConnect", getString(R.string.packagewarning)).show();
					} else {
						AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getActivity());
						confirmationDialogBuilder.setMessage("A PDF report of the selected projects will be sent to your email.");
						confirmationDialogBuilder.setCancelable(false);
						confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
						confirmationDialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exportProjectListingAsPDF();
							}
						});
						AlertDialog confirmationDialog = confirmationDialogBuilder.create();
						confirmationDialog.show();
					}
				}
			}
		});
		// Items are added in this order, then drawn once with only Action showing.
		projectsActions.addActionItem(action);
		projectsActions.addActionItem(pdf);
		projectsActions.addActionItem(cancel);
		projectsActions.drawActionBar();
	}

	@Override
	public void checkAllSectionsProjects(boolean checkBoxIsChecked) {
	}

	@Override
	public void checkAllProjectsInSection(int sequenceNo, boolean headerCheckBoxIsChecked) {
		String propertyType = presentPropertyTypes.get(sequenceNo);
		SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter)projectsMSA2.findSection(propertyType).getContentAdapter();
		boolean[] projectsCheckBoxes = new boolean[sRPA.getProjects().size()];
		for (int i = 0; i < projectsCheckBoxes.length; i++) {
			projectsCheckBoxes[i] = headerCheckBoxIsChecked;
		}
		sRPA.setCheckBoxState(projectsCheckBoxes);
		SearchListingsByProjectSectionTitleAdapter sLSTA = (SearchListingsByProjectSectionTitleAdapter)projectsMSA2.findSection(propertyType).getTitleAdapter();
		sLSTA.setCheckBoxState(new boolean[] { headerCheckBoxIsChecked });
		projectsListView.invalidateViews();
	}

	@Override
	public void addSelectedProject(ProjectPO pPO) {
		selectedProjects.put(pPO.getEncryptedId(), pPO);
	}

	@Override
	public void removeSelectedProject(ProjectPO pPO) {
		selectedProjects.remove(pPO.getEncryptedId());
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean checkBoxIsChecked, int sequenceNo) {
		String propertyType = presentPropertyTypes.get(sequenceNo);
		SearchListingsByProjectSectionTitleAdapter sLSTA = (SearchListingsByProjectSectionTitleAdapter)projectsMSA2.findSection(propertyType).getTitleAdapter();
		sLSTA.setCheckBoxState(new boolean[] { checkBoxIsChecked });
		projectsListView.invalidateViews();
	}

	@Override
	public void sort(int sortCriterion) {
	}

	/**
	 * Total-listings and distance options discard all type sections and fetch again from the first
	 * page, while name sorts what is already loaded without a request.
	 */
	private void setUpPopUpMenu() {
		PopupMenu sortByPopup = new PopupMenu(getActivity(), sort);
        sortByPopup.getMenuInflater().inflate(R.menu.sort_projects_menu, sortByPopup.getMenu());
        sortByPopup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.sort_by_total_listings_menu_option){
                	Iterator<String> it = presentPropertyTypes.values().iterator();
					while (it.hasNext()) {
						String propertyType = it.next();
						projectsMSA2.removeSection(propertyType);
					}
					presentPropertyTypes.clear();
					// Resets paging that load more may have advanced, so the new order starts at
					// result 0 with pages of 10.
					projectsParamMap.put("maxResults", "10");
					projectsParamMap.put("startResultIndex", "0");
					// A sale flag such as "true" sorts by sale volume; anything not starting with
					// "t" sorts by rent volume.
					if (hPO.getIsSale().startsWith("t")) {
						projectsParamMap.put("sortCriteria", "saleVolume");
					} else {
						projectsParamMap.put("sortCriteria", "rentVolume");
					}
					findResultGroupedByProjects();
                }
                if(menuItem.getItemId() == R.id.sort_by_name_menu_option){
                	// no new search; sort the project list under each property type
                	Iterator<String> it = presentPropertyTypes.values().iterator();
					while (it.hasNext()) {
						String propertyType = it.next();
						SearchListingsResultProjectAdapter sRPA = (SearchListingsResultProjectAdapter)projectsMSA2.findSection(propertyType).getContentAdapter();
						// Sorts only within each section; sections keep their place.
						Collections.sort(sRPA.getProjects(), new ProjectPO.NameComparator());
					}
					projectsListView.invalidateViews();
                }
                if(menuItem.getItemId() == R.id.sort_by_distance_menu_option){
                	Iterator<String> it = presentPropertyTypes.values().iterator();
					while (it.hasNext()) {
						String propertyType = it.next();
						projectsMSA2.removeSection(propertyType);
					}
					presentPropertyTypes.clear();
					projectsParamMap.put("maxResults", "10");
					projectsParamMap.put("startResultIndex", "0");
					projectsParamMap.put("sortCriteria", "distance");
					findResultGroupedByProjects();
                }
                // Returning true marks every click as handled, including the name option that
                // sends no request.
                return true;
            }
        });
        sortByPopup.show();
	}
	
	/**
	 * Refuses to send anything with an empty selection; otherwise posts the criteria plus the
	 * selected project ids and ignores the reply.
	 */
	private void exportProjectListingAsPDF(){
		if (selectedProjects.size()==0){
			UIUtil.getAlertDialog(getActivity(), getString(R.string.error), "You must select at least one project").show();
		}else{
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Same reference as hPO, so these setters change the fragment's own criteria.
			HomeSearchCriteriaPO hPOForRelease = hPO;
			if (hPOForRelease != null) {
				hPOForRelease.setFilterUserId("");
				hPOForRelease.setResultGrouping("");
				hPOForRelease.setPropertySubType("");
				hPOForRelease.setWantedListingGroups("srxstp,tableLP");
				
		
				Gson g = new Gson();
				String s = g.toJson(hPOForRelease);
				// Round-trips the criteria through Gson to flatten its fields into string request
				// parameters; with null criteria the map stays empty.
				paramsMap = g.fromJson(s, new TypeToken<Map<String, String>>(){}.getType());
				
			}

			// Uses getId, not the encrypted key of the map; ids 12 and 34 become "12,34," and the
			// trim below gives "12,34", which is sound because the selection is known to be
			// non-empty.
			String ids = "";
			Iterator it = selectedProjects.values().iterator();
			while ( it.hasNext() ) {
				ProjectPO p = (ProjectPO) it.next();
				ids += p.getId() + ",";
			}
			ids = ids.substring( 0, ids.length() - 1 );
			paramsMap.put( "crunchResearchStreetIds", ids );
			paramsMap.put ("action", "exportProjectListingAsPDF");
			paramsMap.put( "channelsFilter", "1");
			Context context = getActivity();
			new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke", paramsMap, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject response) throws Exception {
				}
			}).setCheckResponse( false ).execute();
		}
	}
	
	

}
