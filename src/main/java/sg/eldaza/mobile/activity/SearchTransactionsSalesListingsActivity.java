/*
 * Shows the sale listings for the unit and project passed in the Intent. getParametersFromIntent
 * has to run before getListingsResult, because the request parameters are read from both objects.
 * getListingsResult posts the request on a worker thread. On the UI thread, handleResponse maps
 * the "SaleListings" object into a SaleListingHolder, builds the project details and listing
 * sections, and keeps the listings in salesListingPOList.
 */
package sg.eldaza.mobile.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleListingHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchTransactionsSalesListingsActivity extends SearchResultListingsActivity {
    
    protected static final String PARAM_BLOCK = "block";
    protected static final String PARAM_ID = "id";
    protected static final String PARAM_STREET_KEY = "streetKey";
    protected static final String PARAM_UNIT = "unit";
    protected static final String RESPONSE_PARAM_SALES_LISTING_DATA = "SaleListings";
    
    protected static String ACTION_LOAD_SALES_LISTINGS = "loadHomeReportSaleListings";
        
    private UnitPO unitPO;
    private ProjectPO projectPO;
    private SaleListingHolder holder;
    
    @Override
    void getParametersFromIntent() {
        unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
        projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
    }
    
    /**
     * action and streetKey are always sent. For a unit that is not last sold, id is the street id
     * for a landed subtype that has one, otherwise the project id. block is added too, and so is a
     * unit text. An HDB unit with floors 4 to 6 and size 90 gives " Flr 4 to 6 (90 sqm)". Any
     * other unit with floor 12 and unit 05 gives "#12-05", and none is added when the floor is
     * null. A last-sold unit sends only the project id.
     */
    private Map<String, String> populateRequestParameterMap(){
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_LOAD_SALES_LISTINGS);
        int cdResearchSubtype = projectPO.getCdResearchSubtypeInt();
        
        if(!unitPO.isLastSold()){
            if(CommonUtil.isLanded(cdResearchSubtype) && unitPO.getCrunchResearchStreetId() != null){
                parametersMap.put(PARAM_ID, unitPO.getCrunchResearchStreetId().toString());
            }else{
                parametersMap.put(PARAM_ID, projectPO.getId());
            }
            
            parametersMap.put(PARAM_BLOCK, unitPO.getBlock());
            if(CommonUtil.isHDB(cdResearchSubtype)){
                parametersMap.put(PARAM_UNIT, " Flr "+unitPO.getFloorFr()+" to "+unitPO.getFloorTo()+" ("+unitPO.getSize()+" sqm)");
            }else{
                if(unitPO.getFloor() != null){
                    parametersMap.put(PARAM_UNIT, "#"+unitPO.getFloor()+"-"+unitPO.getUnit());
                }
            }
        }else{
            parametersMap.put(PARAM_ID, projectPO.getId());
        }
        
        parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
       
        return parametersMap;
    }
    
    @Override
    void getListingsResult() {
        showProgressDialog();
        
        // The POST runs off the main thread. The response is kept in the jsonResponse field and
        // read back in handleResponse on the UI thread, because that step touches views.
        new Thread(new Runnable() {
            public void run() {
                
                try {
                    String url = PackageUtil.getBaseUrl(SearchTransactionsSalesListingsActivity.this) + "/mobile/android/loadHomeReport.mobile3";
                    Map<String, String> parametersMap = populateRequestParameterMap();
                    jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsSalesListingsActivity.this, url, parametersMap);
                    
                    runOnUiThread(new Runnable() {
                        public void run() {
                            handleResponse();
                            hideProgressDialog();
                        }
                    });
                }
                catch (Exception e) {
                    // Request failures are shown on the UI thread through ExceptionHandler.
                    runOnUiThread(new ExceptionHandler(SearchTransactionsSalesListingsActivity.this, e));
                }
            }
        }).start();
    }
    
    private void handleResponse() {
        try {
            // A response that fails checkResponse stops here, so the sections and
            // salesListingPOList keep their earlier contents.
            if (!JSONHTTPPoster.checkResponse(this, jsonResponse, RESPONSE_PARAM_SALES_LISTING_DATA, true))
                return;
            
            JSONObject saleListingDataObject = (JSONObject) jsonResponse.get(RESPONSE_PARAM_SALES_LISTING_DATA);
            holder = getJacksonObjMapper().readValue(saleListingDataObject.toString(), SaleListingHolder.class);
            setUpProjectDetailsSection(holder.getSaleBasicInfoPO());
            setUpListingDetailsSection(holder.getListings());
            // Assigned only after both sections are built, so a parse or display error leaves the
            // earlier list in place.
            salesListingPOList = holder.getListings();
        }
        catch (Exception e) {
            new ExceptionHandler(SearchTransactionsSalesListingsActivity.this, e).run();
        }
    }
    
    @Override
    protected void setUpProjectDetailsSection(BasicInfoPO po) {
        String from[] = { "description", "data" };
        int to[] = { R.id.textview_description, R.id.textview_data };
        
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        
        if(!StringUtil.isNullOrEmpty(po.getListingSize()))
            createRow(po, fillMaps, getString(R.string.searchResultListings_listings), po.getListingSize(), false);
        
        if(!StringUtil.isNullOrEmpty(po.getMedianPrice()))
            createRow(po, fillMaps, getString(R.string.searchResultListings_medianPrice), po.getMedianPrice(), false);
        
        if(!StringUtil.isNullOrEmpty(po.getPsfRange()))
            createRow(po, fillMaps, getString(R.string.searchResultListings_psfRange), po.getPsfRange(), false);
        
        if(!StringUtil.isNullOrEmpty(po.getPriceRange()))
            createRow(po, fillMaps, getString(R.string.searchResultListings_priceRange), po.getPriceRange(), false);
        
        if(!StringUtil.isNullOrEmpty(po.getMedianPSF()))
            createRow(po, fillMaps, getString(R.string.searchResultListings_medianPSF), po.getMedianPSF(), false);
        
        createRow(po, fillMaps, "show help", "show help", false);
        
        adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false,
                new SearchResultListingsProjectInfoAdapter(this, fillMaps, R.layout.search_result_by_listings_project_info_row, from, to, null));
        adapter.notifyDataSetChanged();
    }
}
