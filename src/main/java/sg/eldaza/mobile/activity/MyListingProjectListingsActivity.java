/*
 * Shows the current user's own listings, grouped by project and street, reloaded from the server
 * each time the screen resumes. retrieveListings posts the map from populateRequestParameterMap to
 * the cobroke endpoint and passes the "matchingProjectStreetListings2" array to
 * ProjectListingsLayout. That layout owns display, selection, sorting and PDF export. The
 * interface methods and the View-taking click handlers only forward to it, so the layout must be
 * bound in setViews before any of them runs.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@Deprecated
public class MyListingProjectListingsActivity extends BaseActivity implements ProjectListingsInterface{
	
	/**
	 * Request parameter names sent to the cobroke endpoint.
	 */
	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_INCLUDE_CIRCLE_LISTINGS = "includeCircleListings";
	protected static final String PARAM_INCLUDE_EXCLUSIVE_LISTINGS = "includeExclusiveListings";
	protected static final String PARAM_AGENT_TAGID = "agentConnectTagId";
	
	/**
	 * Action value for the request; unlike the names above, it is not final.
	 */
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";
	
	private ProjectListingsLayout listingLayout;
	
	@Override
	int getRootLayout() {
		return R.layout.my_listings_project_listings;
	}


	@Override
	void getParametersFromIntent() {
	}


	@Override
	void setViews() {
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		// These flags give the shared layout its own-listings behaviour: not entered from search,
		// and listings can be deleted.
		listingLayout.setFromSearchListing("NO");
		listingLayout.setShowDeleteListing(true);

	}

	@Override
	protected void onResume() {
		super.onResume();	// Always call the superclass method first
		// Fetching on every resume means returning from another screen, for example after a
		// deletion, shows fresh data.
		retrieveListings();
	}


	@SuppressWarnings("unchecked")
	private void retrieveListings(){
		
		final Context context = this;
		
		String baseUrl = PackageUtil.getBaseUrl(context);
		String url = baseUrl+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = populateRequestParameterMap();

		new SimpleRequestResponseTask(this, url, params, "matchingProjectStreetListings2", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jObj) throws Exception {
				
				// The key read here must match the key handed to the task. Clearing first stops
				// repeated resumes from stacking the same listings twice.
				JSONArray categoriesArray = (JSONArray)jObj.get("matchingProjectStreetListings2");

				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(categoriesArray);
				
			}
		}).execute();	
	}
	
	
	public Map<String, String> populateRequestParameterMap() {
		
		Map<String, String> m = new HashMap<String, String>();
		m.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTING);
		// Values are sent as strings: results grouped by project and street, and circle and
		// exclusive listings left out.
		m.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");
		m.put(PARAM_INCLUDE_CIRCLE_LISTINGS, "false");
		m.put(PARAM_INCLUDE_EXCLUSIVE_LISTINGS, "false");
	
		
		return m;
	}

	@Override
	public void checkAllSectionsProjects (boolean allSelected) {
		listingLayout.checkAllSectionsProjects(allSelected);

	}

	@Override
	public void checkAllProjectsInSection (int sectionPosition, boolean sectionSelect){
		listingLayout.checkAllProjectsInSection(sectionPosition,  sectionSelect);

	}

	@Override
	public void addSelectedProject(ProjectPO selectedProject) {
		listingLayout.addSelectedProject(selectedProject);
	}

	@Override
	public void removeSelectedProject (ProjectPO removeProject) {
		listingLayout.removeSelectedProject(removeProject);
	}

	@Override
	public void checkSectionHeaderCheckBox (boolean sectionCheck, int sectionPO_Position) {
		listingLayout.checkSectionHeaderCheckBox(sectionCheck,  sectionPO_Position);

	}		

	/**
	 * The View argument is ignored; the signature fits a handler bound from the layout XML.
	 */
	public void showActionBar(final View view) {
		listingLayout.showActionBar(true);

	}

	public void exportPDF(final View v) {
		// Passes null because the layout call expects a View that this handler does not forward.
		listingLayout.exportPDF(null);

	}

	public void hideActionBar(final View view) {
		hideActionButtons();
	}

	private void hideActionButtons(){
		listingLayout.showActionBar(false);
	}

	@Override
	public void sort(int selectedOrderType) {
		listingLayout.sort(selectedOrderType);
	}

	public void goToMyCircleListings(final View v) {
		// The global menu marker is set before the new screen starts, so it sees the
		// circle-listings menu as current.
		GlobalVariables.currentMenu="myCircleListings";
		final Intent intent = new Intent(this,MyCircleListingsProjectListingsActivity.class);
		startActivity(intent);
	}

	public void goToMyExclusives(final View view) {
		final Intent intent = new Intent(this, MyExclusivesListActivity.class);
		startActivity(intent);
	}
}
