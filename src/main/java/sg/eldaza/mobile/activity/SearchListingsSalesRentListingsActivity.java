/*
 * Shows one project's details and its listings in a sectioned list. getParametersFromIntent
 * restores the project from a JSON string kept in shared preferences. getListingsResult then
 * builds the project-info section at once. It parses the project's sale and rental listing JSON
 * arrays on a background thread into the inherited salesListingPOList, then passes that list to
 * setUpListingDetailsSection on the UI thread. The info section shows only the project fields that
 * are non-empty.
 */
package sg.eldaza.mobile.activity;

import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchListingsSalesRentListingsActivity extends SearchResultListingsActivity
{
    /**
     * Set by getParametersFromIntent and read by getListingsResult and its worker thread; Gson
     * returns null here when the looked-up string is null.
     */
    private ProjectPO projectPO;

    @Override
    void getParametersFromIntent()
    {
        super.getParametersFromIntent();

        // The intent's "ProjectPO" extra is not the JSON itself but the key under which the JSON
        // was stored in shared preferences.
        String projectPOJson = PackageUtil.getValueByKeyFromSharedPreference(
                this, null, getIntent().getStringExtra( "ProjectPO" ), null );
        projectPO = new Gson().fromJson( projectPOJson, ProjectPO.class );
    }

    @Override
    void getListingsResult()
    {
        // The info section is built synchronously, so it shows while the listings are still being
        // parsed.
        setUpProjectDetailsSection( projectPO );

        // A fresh list on each call; the worker fills it, and the UI runnable reads it only after
        // the worker has finished adding.
        salesListingPOList = new ArrayList<HomeListingPO>();

        try
        {
            showProgressDialog();

            new Thread( new Runnable()
            {
                public void run()
                {
                    try
                    {
                        String listingsString = projectPO.getSaleListing();
                        // Each array element is turned back into JSON text and mapped to a
                        // HomeListingPO with Jackson.
                        JSONArray listingHolder = new JSONArray( listingsString );
                        for ( int j = 0 ; j < listingHolder.length() ; j++ )
                        {
                            HomeListingPO homeListingPO =
                                    getJacksonObjMapper().readValue(
                                            listingHolder.get( j ).toString(), HomeListingPO.class );
                            salesListingPOList.add( homeListingPO );
                        }

                        // Rental listings are appended to the same list after the sale ones, so a
                        // project with 3 sale and 2 rental listings yields one list of 5, sales
                        // first.
                        listingsString = projectPO.getRentalListing();
                        JSONArray rentListingHolder = new JSONArray( listingsString );
                        for ( int j = 0 ; j < rentListingHolder.length() ; j++ )
                        {
                            HomeListingPO homeListingPO =
                                    getJacksonObjMapper().readValue(
                                            rentListingHolder.get( j ).toString(), HomeListingPO.class );
                            salesListingPOList.add( homeListingPO );
                        }

                        // Views may only be touched on the UI thread, so building the section and
                        // dismissing the dialog are posted there.
                        runOnUiThread( new Runnable()
                        {
                            public void run()
                            {
                                setUpListingDetailsSection( salesListingPOList );

                                hideProgressDialog();
                            }
                        } );
                    }
                    catch (Exception e)
                    {
                        // Any parse or mapping failure skips the section update, and the handler
                        // is posted to the UI thread instead.
                        runOnUiThread( new ExceptionHandler( SearchListingsSalesRentListingsActivity.this, e ) );
                    }
                }
            } ).start();
        }
        catch (Exception e)
        {
            // Catches failures while showing the dialog or starting the thread; the handler runs
            // directly because this code is already on the calling thread.
            new ExceptionHandler( this, e ).run();
        }
    }

    /**
     * Rows are added only for non-empty values, in the order name, property type, median PSF, PSF
     * range, price range, then a fixed "show help" row; the result goes into the section with id
     * "Info".
     */
    @Override
    protected void setUpProjectDetailsSection( BasicInfoPO po )
    {
        ProjectPO projectPO = (ProjectPO) po;
        // Each row map's "description" and "data" values are bound by position to the two text
        // views of the row layout.
        String[] from = new String[]{"description", "data"};
        int[] to = new int[]{R.id.textview_description, R.id.textview_data};

        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

        if ( !StringUtil.isNullOrEmpty( projectPO.getName() ) )
        {
            createRow( po, fillMaps, getString( R.string.searchResultListings_name ), projectPO.getName(), true );
        }
        if ( !StringUtil.isNullOrEmpty( projectPO.getPropertyType() ) )
        {
            createRow( po, fillMaps, getString( R.string.searchResultListings_propertyType ),
                    projectPO.getPropertyType(), false );
        }
        if ( !StringUtil.isNullOrEmpty( po.getMedianPSF() ) )
        {
            createRow( po, fillMaps, getString( R.string.searchResultListings_medianPSF ), po.getMedianPSF(), false );
        }
        if ( !StringUtil.isNullOrEmpty( po.getPsfRange() ) )
        {
            createRow( po, fillMaps, getString( R.string.searchResultListings_psfRange ), po.getPsfRange(), false );
        }
        if ( !StringUtil.isNullOrEmpty( po.getPriceRange() ) )
        {
            createRow( po, fillMaps, getString( R.string.searchResultListings_priceRange ), po.getPriceRange(), false );
        }

        createRow( po, fillMaps, "show help", "show help", false );

        SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter( this,
                fillMaps,
                R.layout.search_result_by_listings_project_info_row,
                from, to, projectPO );

        adapter.updateOrAddSection( "Info",
                new SimpleSectionTitleAdapter( this, getString( R.string.searchResultListings_projectDetails ) ), false,
                projectInfoAdapter );

        adapter.notifyDataSetChanged();
    }
}
