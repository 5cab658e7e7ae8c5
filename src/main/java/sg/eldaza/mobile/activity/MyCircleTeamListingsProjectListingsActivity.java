/*
 * Shows team circle listings for one property category (private, HDB or commercial), chosen by the
 * "type" intent extra and defaulting to private. setViews colours the action bar and category tabs
 * for that category, disables its own tab and asks the server for the listings. The JSON "result"
 * array goes to a ProjectListingsLayout. That layout also receives every selection, sort, export
 * and action-bar call forwarded by the ProjectListingsInterface methods. Tapping another category
 * tab starts a fresh copy of this activity for that category instead of reloading in place.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyCircleTeamListingsProjectListingsActivity extends BaseActivity implements ProjectListingsInterface, OnClickListener {

	private ProjectListingsLayout listingLayout;
	private Button submitCircleListingButton;
	private Button myListingButton;

	@Override
	int getRootLayout() {
		return R.layout.srx_circles_team_project_listings;
	}

	@Override
	void getParametersFromIntent() {
		// A missing or empty extra falls back to the private code "2", so later code gets a
		// non-empty type whenever this has run first.
		type = getIntent().getStringExtra("type");
		if(StringUtil.isNullOrEmpty(type))
			type=TYPE_PRIVATE;
	}

	/**
	 * Holds the category code sent to the server: "2" private, "1" HDB, "3" commercial, or
	 * whatever other value the extra carried.
	 */
	private String type;
	private LinearLayout actionBar;

	@Override
	void setViews() {
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);

		myListingButton=(Button) findViewById(R.id.button_myCircleListings);
		myListingButton.setVisibility(View.VISIBLE);
		myListingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MyCircleListingsProjectListingsActivity.class);
				startActivity(i);
			}

		});
		submitCircleListingButton=(Button) findViewById(R.id.button_submitCircleListings);
		submitCircleListingButton.setVisibility(View.VISIBLE);
		submitCircleListingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SrxCirclesPostEditListingActivity.class);
				startActivity(i);
			}

		});
		privateTV = (TextView) findViewById(R.id.textView_private);
		privateTV.setOnClickListener(this);
		hdbTV = (TextView) findViewById(R.id.textView_hdb);
		hdbTV.setOnClickListener(this);
		commercialTV = (TextView) findViewById(R.id.textView_commercial);
		commercialTV.setOnClickListener(this);

		actionBar = (LinearLayout) findViewById(R.id.linearLayout_actionBar);

		// A type matching none of the three codes colours nothing and disables no tab, but it is
		// still sent to the server by retrieveListings below.
		if (StringUtil.isNullOrEmpty(type) || TYPE_PRIVATE.equals(type)) {
			actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
			privateTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
			// Must come after setOnClickListener above, because setting a listener makes the view
			// clickable again; this stops the current category's tab from relaunching the same
			// screen.
			privateTV.setClickable(false);
			hdbTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));

			commercialTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
		} else {
			if (TYPE_HDB.equals(type)) {
				actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));
				hdbTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
				hdbTV.setClickable(false);
				privateTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
				commercialTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
			} else if (TYPE_COMMERCIAL.equals(type)) {
				actionBar.setBackgroundColor(getResources().getColor(R.color.circlelisting_commercial_green));
				commercialTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
				commercialTV.setClickable(false);
				privateTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_private_blue));
				hdbTV.setBackgroundColor(getResources().getColor(R.color.circlelisting_hdb_red));
			}
		}

		// Listings are fetched only once the views exist, because the response handler writes into
		// listingLayout.
		retrieveListings(type);
	}

	/**
	 * Starts a new copy of this screen above the current one; the current one is not finished
	 * here, so Back returns to the category shown before.
	 */
	private void goToNextTab(String type) {
		Intent i = new Intent(getApplicationContext(), MyCircleTeamListingsProjectListingsActivity.class);
		i.putExtra("type", type);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// The three ids differ, so at most one of these branches runs for a given tap.
		if (v.getId() == R.id.textView_private) {
			goToNextTab(TYPE_PRIVATE);
		} else if (v.getId() == R.id.textView_hdb) {
			goToNextTab(TYPE_HDB);
		}

		if (v.getId() == R.id.textView_commercial) {
			goToNextTab(TYPE_COMMERCIAL);
		}
	}

	protected static final String PARAM_CD_RESEARCH_TYPE = "cdResearchType";
	protected static String ACTION_AGENT_CONNECT_FIND_TEAM_LISTING = "searchCircleListingsForTeam";

	private TextView privateTV;
	private TextView hdbTV;
	private TextView commercialTV;

	/**
	 * Worked example: tapping the HDB tab relaunches with type "1", so the request carries
	 * action=searchCircleListingsForTeam and cdResearchType=1.
	 */
	private final String TYPE_PRIVATE = "2";
	private final String TYPE_HDB = "1";
	private final String TYPE_COMMERCIAL = "3";

	private void retrieveListings(String type) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		// The response handler casts "result" straight to a JSONArray. It clears the layout before
		// displaying, so rows from an earlier response are not kept.
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(type), "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray categoriesArray = (JSONArray) json.get("result");
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(categoriesArray);
			}
		}).execute();
	}

	/**
	 * Builds a new map on each call, holding only the action name and the category code.
	 */
	public Map<String, String> populateRequestParameterMap(String type) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_TEAM_LISTING);
		parametersMap.put(PARAM_CD_RESEARCH_TYPE, type);
		return parametersMap;
	}

	/**
	 * Each interface method from here on delegates unchanged to listingLayout, which owns the
	 * selection and sort state.
	 */
	@Override
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}

	@Override
	public void checkAllProjectsInSection(int position, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(position, isChecked);
	}

	@Override
	public void addSelectedProject(ProjectPO po) {
		listingLayout.addSelectedProject(po);
	}

	@Override
	public void removeSelectedProject(ProjectPO po) {
		listingLayout.removeSelectedProject(po);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean isChecked, int position) {
		listingLayout.checkSectionHeaderCheckBox(isChecked, position);
	}

	/**
	 * Hides both navigation buttons while the listing layout's action bar is shown; hideActionBar
	 * restores them. The View argument matches Android's layout onClick handler form and is not
	 * read.
	 */
	public void showActionBar(View view) {
		submitCircleListingButton.setVisibility(View.GONE);
		myListingButton.setVisibility(View.GONE);
		listingLayout.showActionBar(true);
	}

	public void exportPDF(View view) {
		// Passes null as the argument; the layout decides how the export proceeds.
		listingLayout.exportPDF(null);
	}

	public void hideActionBar(View view) {
		submitCircleListingButton.setVisibility(View.VISIBLE);
		myListingButton.setVisibility(View.VISIBLE);
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	@Override
	public void sort(int option) {
		listingLayout.sort(option);
	}
}
