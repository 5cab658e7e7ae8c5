/*
 * Shows one project's details with its sale and rental listings as separate list sections, fetched
 * from the server by listing keys. getListingsResult posts the project's sale keys, rental keys
 * and street id, then maps the response into listing lists keyed "S" and "R". It builds one
 * section for each list that is present through setUpListingDetailsSection. Deletion, filtering,
 * sorting and check-all handling all work on these two lists and rebuild or refresh the section
 * whose id equals the type. Every title and details adapter that is built is also kept in two
 * lists, so showCheckbox can reach all of them.
 */
package sg.eldaza.mobile.activity;

import android.text.TextUtils;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ListingPOSortByDateComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPSFComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPriceComparator;
import sg.eldaza.mobile.comparator.ListingPOSortBySizeComparator;
import sg.eldaza.mobile.domain.AgentConnectProjectStreetListingsHolder;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsSalesRentListingsByKeysActivity extends SearchResultListingsActivity
{
	/**
	 * Sent as the "action" parameter of the listings request.
	 */
	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";

	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";
	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";

	/**
	 * Key of the response object that holds the listings; the same key is handed to the request
	 * task.
	 */
	protected static final String RESPONSE_PROJECT_STREET_LISTING_PO = "projectStreetListingPO";

	private ProjectPO projectPO;

    private static final String PROJECT_DETAILS_TAG_SALE = "Sale";
    private static final String PROJECT_DETAILS_TAG_RENT = "Rent";
    
    /**
     * These type codes serve as keys of the response listings map, as section ids in the adapter
     * and as the type set on each adapter.
     */
    private static final String SALES_TYPE = "S";
    private static final String RENT_TYPE = "R";

	/**
	 * Each list grows by one every time a section is built and is never cleared here, so it also
	 * holds adapters of sections that were later replaced.
	 */
	private List<SearchResultListingDetailsAdapter> detailsAdapterList = new ArrayList<SearchResultListingDetailsAdapter>();
	private List<SearchResultListingSectionTitleAdapter> titleAdapterList = new ArrayList<SearchResultListingSectionTitleAdapter>();

	@Override
	void getParametersFromIntent()
	{
		super.getParametersFromIntent();

		// As in the sale-only screen, the intent extra is the shared-preference key under which
		// the project JSON is stored.
		String projectPOJson = PackageUtil.getValueByKeyFromSharedPreference(
				this, null, getIntent().getStringExtra( "ProjectPO" ), null );
		projectPO = new Gson().fromJson( projectPOJson, ProjectPO.class );
	}

	@Override
	void getListingsResult()
	{
		// The request carries the project's sale keys, rental keys and street id; handleResponse
		// reads the object under RESPONSE_PROJECT_STREET_LISTING_PO and maps it with Jackson.
		String url = PackageUtil.getBaseUrl( this ) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put( "action", ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS );
        parametersMap.put(PARAM_LISTING_PROPERTY_ID, projectPO.getSaleListingKeys());
        parametersMap.put(PARAM_LISTING_PROPERTY_ID2, projectPO.getRentalListingKeys());
		parametersMap.put( PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getCrunchResearchStreetId() );

		new SimpleRequestResponseTask( this, url, parametersMap,
				RESPONSE_PROJECT_STREET_LISTING_PO,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
				{
					public void handleResponse( JSONObject json ) throws Exception
					{
						JSONObject projectStreetListingPO = (JSONObject) json.get( RESPONSE_PROJECT_STREET_LISTING_PO );
						AgentConnectProjectStreetListingsHolder holder =
								getJacksonObjMapper().readValue(projectStreetListingPO.toString(),
									AgentConnectProjectStreetListingsHolder.class);

						Map<String, List<HomeListingPO>> listings = holder.getListings();
						// A type missing from the map leaves its field null, which the checks
						// below and most later methods test before use.
						salesListingPOList = listings.get(SALES_TYPE);
                        rentListingPOList = listings.get(RENT_TYPE);

						// Each list that is present is shown as its own section, with its type id.
						if ( salesListingPOList != null )
						{
							setUpListingDetailsSection( salesListingPOList, SALES_TYPE );
						}
						if ( rentListingPOList != null )
						{
							setUpListingDetailsSection( rentListingPOList, RENT_TYPE );
						}
					}
				} ).execute();
	}

	/**
	 * Removes the first listing with the same id, searching sales before rentals; returning right
	 * after remove stops the for-each loop from going on over the changed list. With no match, the
	 * view is still refreshed.
	 */
	@Override
	protected void handleDeleteResponse(HomeListingPO po)
	{
		if(salesListingPOList != null)
        {
            for(HomeListingPO homePO : salesListingPOList)
            {
                if( homePO.getId().equals(po.getId()) )
                {
                    salesListingPOList.remove( homePO );
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        if(rentListingPOList != null)
        {
            for(HomeListingPO homePO : rentListingPOList)
            {
                if( homePO.getId().equals(po.getId()) )
                {
                    rentListingPOList.remove( homePO );
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        adapter.notifyDataSetChanged();
	}

	@Override
	protected void showAllListing()
	{
		// Builds a separate section for each list that is present, with ids "S" and "R".
		if ( this.salesListingPOList != null )
			setUpListingDetailsSection( this.salesListingPOList, SALES_TYPE);
        if ( this.rentListingPOList != null )
            setUpListingDetailsSection( this.rentListingPOList, RENT_TYPE);
	}

	/**
	 * Keeps only listings whose getSellerHasToken text parses as true. Boolean.valueOf ignores
	 * case and returns false for null or any other text. A list that is absent is skipped.
	 */
	@Override
	protected void setUpListingDetailsWithSSM()
	{
        List<HomeListingPO> ssmList = new ArrayList<HomeListingPO>();
                
                if ( salesListingPOList != null ) {
                for(HomeListingPO po : salesListingPOList){
                    if(Boolean.valueOf(po.getSellerHasToken())){
                        ssmList.add(po);
                    }
                }

                // checkAll is reset so that handleCheckAll, run inside setUpListingDetailsSection,
                // unchecks and unselects every listing of the filtered section.
                checkAll = false;
                setUpListingDetailsSection(ssmList, SALES_TYPE);
                }

                if ( rentListingPOList != null ) {
                ssmList = new ArrayList<HomeListingPO>();
                for(HomeListingPO po : rentListingPOList){
                    if(Boolean.valueOf(po.getSellerHasToken())){
                        ssmList.add(po);
                    }
                }

                checkAll = false;
                setUpListingDetailsSection(ssmList, RENT_TYPE);
                }

            // Checkboxes are turned on even when neither list is present.
            showCheckbox();
	}

    /**
     * Builds a new title adapter and a new details adapter over the given list, records both, and
     * puts them in the section whose id is the type. For type "S" with 3 listings the title reads
     * "Sale Listings (3)".
     */
    protected void setUpListingDetailsSection( List<HomeListingPO> listings, String type )
	{
        // Any type other than "S" is labelled as rent.
        String typeDesc;
        if(SALES_TYPE.equals(type)){
            typeDesc = PROJECT_DETAILS_TAG_SALE;
        } else {
            typeDesc = PROJECT_DETAILS_TAG_RENT;
        }
        
        boolean found = false;
        
        if(!found){          
            titleAdapter = new SearchResultListingSectionTitleAdapter(
                    this, typeDesc + " Listings (" + listings.size() + ")", sortDesc, currentSortOption, initialLoad, showCheckBox );
            titleAdapter.setType(type);
            detailsAdapter = new SearchResultListingDetailsAdapter( this, listings, showCheckBox );
            detailsAdapter.setCallerClass( callerClassName );
            detailsAdapter.setType(type);
            detailsAdapterList.add(detailsAdapter);

            titleAdapterList.add(titleAdapter);
        } else{
            titleAdapter.setTitle( typeDesc + " Listings (" + listings.size() + ")" );
        }

		// The value is passed on only when it is non-empty.
		if (!StringUtil.isNullOrEmpty(fromSearchListing))
		{
			detailsAdapter.setFromSearchListing(fromSearchListing);
		}

		// The section must be in the adapter before handleCheckAll runs, because that method finds
		// the details adapter by looking up the section with this id; it then applies the current
		// checkAll to the new section.
		adapter.updateOrAddSection(type, titleAdapter, false, detailsAdapter);
        handleCheckAll( checkAll, type );
	}
    
    /**
     * For each listing of the details adapter now shown in the section of the given type, the
     * listing is removed from selectedList and
     * re-added only when checkAll is true. Blacklisted listings always end unchecked and
     * unselected. checkBoxState is indexed in step with getListings, so it must be at least as
     * long as that list.
     */
    @Override
    public void handleCheckAll( boolean checkAll, String type )
    {
        this.checkAll = checkAll;
        // only the details adapter now shown in the section of this type is updated
        SearchResultListingDetailsAdapter detailsAdapter = null;
        // If more than one section has this id, the last one found is used.
        for ( MultiSectionsAdapter.Section section : adapter.getSections() )
        {
            if ( TextUtils.equals( type, section.getSectionId() ) )
            {
                detailsAdapter = (SearchResultListingDetailsAdapter) section.getContentAdapter();
            }
        }
        if ( detailsAdapter != null ) {
            boolean[] checkBoxState = detailsAdapter.getCheckBoxState();
            List<HomeListingPO> poList = detailsAdapter.getListings();
            for (int i = 0; i < poList.size(); i++)
            {
                HomeListingPO po = poList.get(i);

                removeSelectedListingPO(po);

                if (po.listingIsBlacklisted())
                {
                    checkBoxState[i] = false;
                    continue;
                }
                checkBoxState[i] = checkAll;
                if (checkAll)
                {
                    selectedList.add(po);
                }
            }

            detailsAdapter.setCheckBoxState(checkBoxState);
            detailsAdapter.notifyDataSetChanged();
        }

        // The outer adapter is refreshed even when no section of this type exists.
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the list by type, where any type but "S" means rentals. Option 0 sorts by price, 1 by
     * PSF, 2 by size and 3 by date, each in the given direction; for example option 1 with
     * sortDesc true uses the PSF comparator built with true.
     */
    @Override
    protected void sortRunnable( int sortOption, boolean sortDesc, String type )
	{
		List<HomeListingPO> poList;
		if(SALES_TYPE.equals(type)){
			poList = this.salesListingPOList;
		} else {
			poList = this.rentListingPOList;
		}
        
		// Stored so that setUpListingDetailsSection passes them to the next title adapter.
		currentSortOption = sortOption;
		this.sortDesc = sortDesc;

		Comparator<HomeListingPO> listingPOComparator = null;
		if ( sortOption == 0 ) /** price */
		{
			listingPOComparator = new ListingPOSortByPriceComparator( sortDesc );
		}
		else if ( sortOption == 1 ) /** psf */
		{
			listingPOComparator = new ListingPOSortByPSFComparator( sortDesc );
		}
		else if ( sortOption == 2 ) /** size */
		{
			listingPOComparator = new ListingPOSortBySizeComparator( sortDesc );
		}
		else if ( sortOption == 3 ) /* date */
		{
			listingPOComparator = new ListingPOSortByDateComparator( sortDesc );
		}

		// A copy is sorted because Arrays.asList wraps poArray, so SortingRunnable can clear
		// poList and refill it from that view without losing the elements.
		HomeListingPO[] poArray = new HomeListingPO[poList.size()];
		poArray = poList.toArray( poArray );

		Arrays.sort( poArray, listingPOComparator );

		// The list refill, section rebuild and adapter refresh are posted through runOnUiThread.
		this.runOnUiThread( new SortingRunnable( poList, Arrays.asList( poArray ), type ) );
	}

	// runnable run by activity
	class SortingRunnable implements Runnable
	{
		/**
		 * The list held by the activity's field, refilled in place so the field keeps the same
		 * object.
		 */
		private List<HomeListingPO> poList;
		private List<HomeListingPO> sortedList;
        String type;

		SortingRunnable( List<HomeListingPO> poList, List<HomeListingPO> sortedList, String type )
		{
			this.poList = poList;
			this.sortedList = sortedList;
            this.type = type;
		}

		/**
		 * Refills the list in the sorted order and rebuilds the section for this type from it,
		 * then refreshes the list and hides the progress dialog.
		 */
		public void run()
		{
			poList.clear();
			poList.addAll( sortedList );
            setUpListingDetailsSection(poList, type);
			adapter.notifyDataSetChanged();
			hideProgressDialog();
		}
	}
    
    /**
     * Sets the flag for sections built later and turns on checkboxes in every recorded adapter,
     * including adapters whose section has since been replaced.
     */
    @Override
    protected void showCheckbox()
	{
		showCheckBox = true;
		
		for(SearchResultListingSectionTitleAdapter titleAdapter: titleAdapterList){
			titleAdapter.setShowCheckBox( true );
		}
		
		for(SearchResultListingDetailsAdapter detailsAdapter: detailsAdapterList){
			detailsAdapter.setShowCheckBox( true );
		}
		
		adapter.notifyDataSetChanged();
	}
    
    /**
     * Rows are added for each non-empty value in the order name, property type, median PSF, PSF
     * range, price range, rental median PSF, rental PSF range and rental price range, ending with
     * a fixed "show help" row in the section with id "Info".
     */
    @Override
    void setUpProjectDetailsSection( BasicInfoPO po )
	{
		ProjectPO projectPO = (ProjectPO) po;
		String[] from = new String[] { "description", "data" };
		int[] to = new int[] { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		if ( !StringUtil.isNullOrEmpty( projectPO.getName() ) )
		{
			createRow( po, fillMaps, getString( R.string.searchResultListings_name ), projectPO.getName(), true );
		}
		if ( !StringUtil.isNullOrEmpty( projectPO.getPropertyType() ) )
		{
			createRow( po, fillMaps,getString( R.string.searchResultListings_propertyType ),
					projectPO.getPropertyType(), false );
		}
		if ( !StringUtil.isNullOrEmpty( po.getMedianPSF() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_medianPSF), po.getMedianPSF(), false );
		}
		if ( !StringUtil.isNullOrEmpty( po.getPsfRange() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_psfRange), po.getPsfRange(), false );
		}
		if ( !StringUtil.isNullOrEmpty( po.getPriceRange() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_priceRange), po.getPriceRange(), false );
		}

		if ( !StringUtil.isNullOrEmpty( projectPO.getRentMedianPSF() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_rentMedianPSF),
                    projectPO.getRentMedianPSF(), false );
		}
		if ( !StringUtil.isNullOrEmpty( projectPO.getRentPSFRange() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_rentPsfRange),
                    projectPO.getRentPSFRange(), false );
		}
		if ( !StringUtil.isNullOrEmpty( projectPO.getRentPriceRange() ) )
		{
			createRow( po, fillMaps, getString(R.string.searchResultListings_rentPriceRange),
                    projectPO.getRentPriceRange(), false );
		}

		createRow( po, fillMaps, "show help", "show help", false );

		SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter( this,
				fillMaps,
				R.layout.search_result_by_listings_project_info_row,
				from, to, projectPO );

		adapter.updateOrAddSection( "Info", 
				new SimpleSectionTitleAdapter( this, getString( R.string.searchResultListings_projectDetails ) ), false, projectInfoAdapter );

		adapter.notifyDataSetChanged();
	}
    
    /**
     * Turns a position within one type's listings into a list view position by counting the rows
     * before it: all Info title and content rows, plus the whole sale section and the rent title
     * for rent, or only the sale title for sale. Example: with Info at 1 title and 5 rows and sale
     * at 1 title and 10 rows, rent pos 2 gives 6 + 11 + 1 + 2 = 20, and sale pos 2 gives 6 + 1 + 2
     * = 9.
     */
    public void scrollListViewToSelectedItem( int pos, String type )
    {
        int totalCount = 0;
        List<MultiSectionsAdapter.Section> sections = adapter.getSections();
        for ( MultiSectionsAdapter.Section section : sections )
        {
            if ( "Info".equals( section.getSectionId() ) )
            {
                totalCount += section.getContentAdapter().getCount();
                totalCount += section.getTitleAdapter().getCount();
            }
            if(RENT_TYPE.equals(type)){
                if ( SALES_TYPE.equals( section.getSectionId() ) )
                {
                    totalCount += section.getContentAdapter().getCount();
                    totalCount += section.getTitleAdapter().getCount();
                }
                if ( RENT_TYPE.equals( section.getSectionId() ) )
                {
                    totalCount += section.getTitleAdapter().getCount();
                }
            } else {                
                if ( SALES_TYPE.equals( section.getSectionId() ) )
                {
                    totalCount += section.getTitleAdapter().getCount();
                }
            }
        }

        // Final so the delayed runnable can capture it.
        final int actualPos = totalCount + pos;

        // The scroll is posted to the list view with a 600 ms delay, not performed during this
        // call.
        listView.postDelayed( new Runnable()
        {
            public void run()
            {
                listView.smoothScrollToPosition( actualPos );
            }
        }, 600 );
    }
}
