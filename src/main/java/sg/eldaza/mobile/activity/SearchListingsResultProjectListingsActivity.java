/*
 * Shows one set of search results as three switchable tabs (listings, nearby projects, agents).
 * Each tab is a fragment created on its first visit and then kept inside the R.id.tinny_fragment
 * container. The criteria object hPO and the flags are read from the launching intent in
 * getParametersFromIntent, and setViews relies on them, so that step must come first. setViews
 * wires the header and tab buttons, decides which controls are visible and opens the first tab.
 * The three sortBy methods then swap tabs by hiding the others and adding or showing the chosen
 * one, while the back button can reopen the advanced search, whose cancellation closes this screen
 * through onActivityResult.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.AgentListingsFragment;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.fragment.ViewNearbyProjectsFragment;

public class SearchListingsResultProjectListingsActivity extends
		BaseActivity {
	/**
	 * Search criteria shared by every tab: each sortBy method mutates this same object before
	 * handing it to a new fragment, and getSearchCriteria exposes it to other code.
	 */
	private HomeSearchCriteriaPO hPO;
	private ViewNearbyProjectsFragment projectFragment;
	private ViewByListingsFragment listingFragment;
	private AgentListingsFragment agentFragment;
	private FragmentManager fm;
	private boolean isCommercial = false;
	/**
	 * When set, the title becomes "FSBO/FROB", the tab header is hidden and the flag is passed on
	 * to the listings tab.
	 */
	private boolean FSBO_ONLY = false;
	final SearchListingsResultProjectListingsActivity activity = this;
	private TextView sortByProjectTV, sortByListingTV;
	private TextView	sortByAgentTV;
	private TextView textViewTitle,textViewSort;
	private ImageView imageViewSort,imageViewBack;
	/**
	 * Origin marker from the "from_type" extra, left null when that extra is absent;
	 * "currentLocation" opens the project tab first and changes the back button, and
	 * "AgentListingsFragment" hides the tab header and the sort controls.
	 */
	private String from_Type;
	protected static final String PARAM_NAME = "name";
	
	private ViewGroup sub_header_layout; 
	@Override
	int getRootLayout() {
		return R.layout.search_listings_result_by_project;
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("on resume Search Result");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("on start Search Result");
	}
	@Override
	void setViews() {
		// Dereferences hPO, so the criteria must already have been read from the intent.
		hPO.setSourceUserId(UserDao.getUserId(this));
		fm=getFragmentManager();
		textViewTitle=(TextView) findViewById(R.id.textView_title);
		textViewSort=(TextView) findViewById(R.id.textViewSort);
		
		imageViewSort=(ImageView) findViewById(R.id.titleBarAction);
		imageViewBack=(ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Coming from a current-location search, back reopens AdvancedSearchActivity with
				// the current criteria under request code SHAKE_LOCATION instead of leaving, and
				// onActivityResult then closes this screen if that search is cancelled.
				if(!StringUtil.isNullOrEmpty(from_Type) && from_Type.equalsIgnoreCase("currentLocation")){
					Intent i = new Intent(
							SearchListingsResultProjectListingsActivity.this,
							AdvancedSearchActivity.class);
					i.putExtra("keywordText", hPO.getSearchText());
					i.putExtra("showCommercial", isCommercial);
					i.putExtra("SearchCriteria", hPO);
					i.putExtra("FSBO_Only", FSBO_ONLY);
					i.putExtra("landMarkSearchOpt", "CURRENTLOCATION");
					startActivityForResult(i, SHAKE_LOCATION);
				}else{
					onBackPressed();
				}
			}
		});
		
		imageViewSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorting applies only to the listings tab, so nothing happens until that fragment
				// exists; both sort controls anchor the popup on the icon.
				if(listingFragment!=null){
					listingFragment.showPopupMenu(imageViewSort);
				}
			}
		});
		textViewSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            if(listingFragment!=null){
					listingFragment.showPopupMenu(imageViewSort);
				}
			}
		});
		// Title rule: "FSBO/FROB" for FSBO-only results, otherwise the search text, or "Listings"
		// when it is empty; the search text must be non-null, and sortByProject and sortByAgent
		// repeat this rule.
		if(FSBO_ONLY){
			textViewTitle.setText("FSBO/FROB");
		}else{
			if(hPO.getSearchText().equals("")){
				textViewTitle.setText("Listings");
			}
			else{
				textViewTitle.setText(hPO.getSearchText());
			}
		}
		sortByProjectTV = (TextView) findViewById(R.id.textView_sortByProjectListing);
		sortByAgentTV=(TextView) findViewById(R.id.textView_sortByAgent);
		sortByListingTV = (TextView) findViewById(R.id.textView_viewByListings);
		sortByListingTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortByListing();
			}
		});
		sortByProjectTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortByProject();
			}
		});
		sortByAgentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortByAgent();
			}
		});
		sub_header_layout=(ViewGroup) findViewById(R.id.sub_header_layout);
		if(FSBO_ONLY || "AgentListingsFragment".equalsIgnoreCase(from_Type)){
			sub_header_layout.setVisibility(View.GONE);
		}else{
			sub_header_layout.setVisibility(View.VISIBLE);
		}
		if("AgentListingsFragment".equalsIgnoreCase(from_Type)){
			textViewSort.setVisibility(View.GONE);
			imageViewSort.setVisibility(View.GONE);
		}else{
			textViewSort.setVisibility(View.VISIBLE);
			imageViewSort.setVisibility(View.VISIBLE);

		}
		// For a feature search the project tab is hidden whenever the amenity id string holds a
		// comma, whatever the district ids are: "3,7" hides it, "3" keeps it; the search type and
		// amenity ids must be non-null here.
		if(hPO.getSearchType().equals("feature")){
			if((hPO.getSelectedAmenitiesIds().contains(",") &&  hPO.getSelectedDistrictIds().contains(","))||
					(hPO.getSelectedAmenitiesIds().contains(","))){
				sortByProjectTV.setVisibility(View.GONE);
			}
		}
		// An empty keyword search also hides the project tab.
		if(hPO.getSearchType().equals("keyword") && hPO.getSearchText().equals("")){
			sortByProjectTV.setVisibility(View.GONE);
		}
		// Chooses the opening tab: projects for a current-location search, listings in every other
		// case, since the agent branch gives the same result.
		if(!StringUtil.isNullOrEmpty(from_Type) && from_Type.equalsIgnoreCase("currentLocation")){
			sortByProject();
		}else if("AgentListingsFragment".equalsIgnoreCase(from_Type)){
			sortByListing();
		}else{
		  sortByListing();
		}
	}
	/**
	 * Lets other code replace the header title, for example after a sortBy method has set it.
	 */
	public void setListingTitle(String title){
		textViewTitle.setText(title);
	}
	/**
	 * show is unboxed, so it must not be null.
	 */
	public void showSortingView(Boolean show){
		if(show){
			textViewSort.setVisibility(View.VISIBLE);
			imageViewSort.setVisibility(View.VISIBLE);
			
		}else{
			textViewSort.setVisibility(View.GONE);
			imageViewSort.setVisibility(View.GONE);
		}
	}
	 /**
	  * Returns the live shared object itself, so changes made through it reach tabs that are
	  * created later.
	  */
	 public HomeSearchCriteriaPO getSearchCriteria(){
		 return this.hPO;
	 }
	private void sortByProject() {
		if(FSBO_ONLY){
			textViewTitle.setText("FSBO/FROB");
		}else{
			if(hPO.getSearchText().equals("")){
				textViewTitle.setText("Listings");
			}
			else{
				textViewTitle.setText(hPO.getSearchText());
			}
		}
		sortByProjectTV
				.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		sortByProjectTV.setTextColor(getResources().getColor(R.color.white));
		sortByListingTV.setBackgroundColor(getResources().getColor(
				R.color.blueTransparent99));
		sortByListingTV.setTextColor(getResources().getColor(R.color.textBlue));
		sortByAgentTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		sortByAgentTV.setTextColor(getResources().getColor(R.color.textBlue));
		// The fragment and its arguments are built only on the first visit; later visits reuse it,
		// so criteria changes made afterwards do not rebuild it.
		if (projectFragment == null) {
			projectFragment = new ViewNearbyProjectsFragment();
			Bundle b = new Bundle();

			// Sets the page size on the shared criteria; the agent tab sets "100", so the value
			// left in hPO depends on which tab was opened most recently.
			hPO.setMaxResults("50");
			b.putSerializable("SearchCriteria", hPO);
			b.putBoolean("showCommercial", isCommercial);
			if(from_Type!=null){
				b.putString("from_Type", from_Type);
			}
			// These assignments change the shared hPO object, which the other tabs are also given.
			hPO.setWantedListingGroups("srxstp,tableLP");
			hPO.vt360Filter = "";
			hPO.spvFilter="";
			hPO.pcFilter="";
			projectFragment.setArguments(b);
		}
		FragmentTransaction ft = fm.beginTransaction();
		// An empty container means this is the first tab shown, so the fragment is just added;
		// otherwise the other tabs are hidden rather than removed, keeping their state, and this
		// one is added or shown again.
		if (fm.findFragmentById(R.id.tinny_fragment) == null) {
			ft.add(R.id.tinny_fragment, projectFragment).commit();
		} else {
			if(listingFragment!=null &&listingFragment.isAdded()){
				ft.hide(listingFragment);
			}
			
			if(agentFragment!=null &&agentFragment.isAdded()){
				ft.hide(agentFragment);
			}
			if (!projectFragment.isAdded()) {
				ft.add(R.id.tinny_fragment, projectFragment);
			} else {
				ft.show(projectFragment);
			}
			ft.commit();

		}

	}
	private void sortByAgent() {
		if(FSBO_ONLY){
			textViewTitle.setText("FSBO/FROB");
		}else{
			if(hPO.getSearchText().equals("")){
				textViewTitle.setText("Listings");
			}
			else{
				textViewTitle.setText(hPO.getSearchText());
			}
		}
		sortByProjectTV
				.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		sortByProjectTV.setTextColor(getResources().getColor(R.color.textBlue));
		sortByListingTV.setBackgroundColor(getResources().getColor(
				R.color.blueTransparent99));
		sortByListingTV.setTextColor(getResources().getColor(R.color.textBlue));
		sortByAgentTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		sortByAgentTV.setTextColor(getResources().getColor(R.color.white));
		// Built once; asks for up to 100 results and, unlike the other tabs, receives neither the
		// origin marker nor the FSBO flag.
		if (agentFragment == null) {
			agentFragment = new AgentListingsFragment();
			Bundle b = new Bundle();
			hPO.setMaxResults("100");
			b.putSerializable("SearchCriteria", hPO);
			b.putBoolean("showCommercial", isCommercial);
			agentFragment.setArguments(b);
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Same add-or-swap transaction as in sortByProject, with the agent fragment as the visible
		// one.
		if (fm.findFragmentById(R.id.tinny_fragment) == null) {
			ft.add(R.id.tinny_fragment, agentFragment).commit();
		} else {
			
			if(listingFragment!=null &&listingFragment.isAdded()){
				ft.hide(listingFragment);
			}
			if(projectFragment !=null &&projectFragment.isAdded()){
				ft.hide(projectFragment);
			}
			
			if (!agentFragment.isAdded()) {
				ft.add(R.id.tinny_fragment, agentFragment);
			} else {
				ft.show(agentFragment);
			}
			ft.commit();

		}

	}

	/**
	 * Read from the intent and passed only to the listings tab as Show_Phone and Show_Search.
	 */
	private boolean showPhone = false;
	private boolean showSearch = false;

	/**
	 * Unlike the other two tabs, this leaves the header title as it is.
	 */
	private void sortByListing() {
		sortByProjectTV.setBackgroundColor(getResources().getColor(
				R.color.blueTransparent99));
		sortByProjectTV.setTextColor(getResources().getColor(R.color.textBlue));
		sortByListingTV.setBackgroundColor(getResources().getColor(
				R.color.tab_blue));
		sortByListingTV.setTextColor(getResources().getColor(R.color.white));
		sortByAgentTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		sortByAgentTV.setTextColor(getResources().getColor(R.color.textBlue));
		// Built once with a page size of 50 plus the FSBO, phone and search flags.
		if (listingFragment == null) {
			listingFragment = new ViewByListingsFragment();
			Bundle b = new Bundle();
			hPO.setMaxResults("50");
			b.putSerializable("SearchCriteria", hPO);
			b.putBoolean("showCommercial", isCommercial);
			b.putBoolean("FSBO_Only", FSBO_ONLY);
			b.putBoolean("Show_Phone", showPhone);
			b.putBoolean("Show_Search", showSearch);
			listingFragment.setArguments(b);
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.findFragmentById(R.id.tinny_fragment) == null) {
			ft.add(R.id.tinny_fragment, listingFragment).commit();
		} else {
			if(projectFragment !=null && projectFragment.isAdded()){
				ft.hide(projectFragment);
			}
			if(agentFragment !=null && agentFragment.isAdded()){
				ft.hide(agentFragment);
			}
			if (!listingFragment.isAdded()) {
				ft.add(R.id.tinny_fragment, listingFragment);
			} else {
				ft.show(listingFragment);
			}
			ft.commit();
		}
	}

	@Override
	void getParametersFromIntent() {
		// Null if the extra is missing, in which case setViews fails on its first use of hPO.
		hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra(
				"SearchCriteria");
		isCommercial = getIntent().getBooleanExtra("showCommercial", false);
		FSBO_ONLY = getIntent().getBooleanExtra("FSBO_Only", false);
		showPhone = getIntent().getBooleanExtra("Show_Phone", false);
		showSearch = getIntent().getBooleanExtra("Show_Search", false);
		// from_Type keeps its null default when the extra is absent.
		if(getIntent().hasExtra("from_type")){
			 from_Type=getIntent().getStringExtra("from_type");
		}
		System.out.println("show_PhoneNo in Search Listing Result"+showPhone);
	}

	/**
	 * Request code that ties the AdvancedSearchActivity launch to its result.
	 */
	private final  static int SHAKE_LOCATION = 17;

	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        // leave this screen too when the location search was cancelled
        if(requestCode == SHAKE_LOCATION){
	    	// Any other result leaves this screen open.
	    	if(resultCode == Activity.RESULT_CANCELED){    
	            finish();
	        }    		
    	}
   }
	public static final String KEY_PROEJCT_PO = "SearchListingsResultProjectListingsActivity_projectPO";
	public static String ACTION_AGENT_CONNECT_ADD_SEARCH_CRITERIA = "addCobrokeListingSearchCriteria";
	public static final String PARAM_COBROKE_ID="cobrokeListingID";

}
