/*
 * Lets the user search for agents by a typed keyword and lists the matches. The search button
 * passes a non-empty keyword to findAgents, which requires at least three characters and builds
 * request parameters: a mobile lookup when the keyword is an integer, a name lookup otherwise. It
 * then runs a SimpleRequestResponseTask against the base URL. The response callback hands the JSON
 * to handleAgentSearchResult, which builds one AgentPO per contact and calls setUpListView to swap
 * in a new adapter. setViews must run before any search, because it binds the list view and
 * creates the adapter that later calls use.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FindAgentForAgentLoginAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class AgentLoginActivity extends BaseActivity {

    ImageView btnSearch;
    ImageView btnImageViewBack;
    EditText editTextViewKeyword;
    LoadMoreListView listviewAgents;
    FindAgentForAgentLoginAdapter findAgentAdapter;

    /**
     * Backing list for the adapter. Each search response assigns a fresh list, so rows from an
     * earlier search are never mixed with new ones.
     */
    private ArrayList<AgentPO> agentPOList;

    /**
     * These two values are sent as the "action" request parameter; populateRequestParameterMap
     * picks one of them.
     */
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_MOBILE = "mobile";

    @Override
    int getRootLayout() {
        return R.layout.activity_agent_login;
    }

    @Override
    void getParametersFromIntent() {
        //NOTHING
    }

    @Override
    void setViews() {
        // Binds the views, attaches an adapter over an initially empty list, and wires the search
        // and back buttons.
        editTextViewKeyword = (EditText) findViewById(R.id.textview_keyword);
        btnSearch = (ImageView) findViewById(R.id.searchImageView2);
        listviewAgents = (LoadMoreListView) findViewById(R.id.listView_agents);

        agentPOList = new ArrayList<AgentPO>();

        findAgentAdapter = new FindAgentForAgentLoginAdapter(this, agentPOList, false, false);
        listviewAgents.setAdapter(findAgentAdapter);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = editTextViewKeyword.getText().toString();

                // An empty keyword is ignored silently here. A non-empty keyword shorter than
                // three characters still reaches findAgents, which shows an alert instead of
                // sending a request.
                if (!StringUtil.isNullOrEmpty(searchText)) {
                    findAgents(searchText);
                }
            }
        });

        btnImageViewBack = (ImageView) findViewById(R.id.imageView_back);
        btnImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findAgents(final String keyword) {
        // For example, "ab" shows the at-least-3-characters error, while "abc" or "987" sends a
        // request.
        if (!StringUtil.isNullOrEmpty(keyword) && keyword.length() >= 3) {
            String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            new SimpleRequestResponseTask(this, url, populateRequestParameterMap(keyword), "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    // A new list is created per response so handleAgentSearchResult appends only
                    // this search's agents.
                    agentPOList = new ArrayList<AgentPO>();
                    handleAgentSearchResult(listviewAgents, false, false, json, agentPOList);
                }
            }).execute();
        } else {
            showAlertDialog(getString(R.string.error), getString(R.string.atLeast3Chars));
        }
    }

    /**
     * Expects json.data.contacts to be an array whose items each hold contactInformation, listings
     * and listingKeys. If any of these is missing, the JSONException propagates to the caller.
     * Appends one AgentPO per contact to agentList, then rebuilds the list view from it.
     */
    protected void handleAgentSearchResult(final ListView listview, boolean showSSM, boolean showNextArrow, final JSONObject json, final List<AgentPO> agentList) throws Exception {
        JSONArray agentsArray = (JSONArray) ((JSONObject) json.get("data")).get("contacts");
        for (int i = 0; i < agentsArray.length(); i++) {
            JSONObject agentListingDetail = agentsArray.getJSONObject(i);
            JSONObject agentInfo = agentListingDetail.getJSONObject("contactInformation");
            JSONArray agentListingArray = agentListingDetail.getJSONArray("listings");
            JSONObject agentListingKeysArray = agentListingDetail.getJSONObject("listingKeys");

            // The Jackson mapper builds the AgentPO from contactInformation. The three keys
            // containing spaces are read separately below.
            AgentPO agentPO = getJacksonObjMapper().readValue(agentInfo.toString(), AgentPO.class);
            // JSONObject.get throws when a key is absent, so each optional range value is set only
            // when present and a missing one is skipped silently.
            try {
                String priceRange = agentInfo.get("Price Range").toString();
                agentPO.setPriceRange(priceRange);
            } catch (JSONException jsonException) {
            }
            try {
                String psfRange = agentInfo.get("PSF Range").toString();
                agentPO.setPsfRange(psfRange);
            } catch (JSONException jsonException) {
            }
            try {
                String medianPSF = agentInfo.get("Median PSF").toString();
                agentPO.setMedianPSF(medianPSF);
            } catch (JSONException jsonException) {
            }
            // Stores the listing count as text, for example 4 listings gives "4". The raw listings
            // and listingKeys JSON is kept as strings.
            String listingSize = String.valueOf(agentListingArray.length());
            agentPO.setListingSize(listingSize);
            agentPO.setListingProperties(agentListingArray.toString());
            agentPO.setListingKeysProperties(agentListingKeysArray.toString());
            // The "R" and "S" arrays under listingKeys are each optional and stored only when
            // present.
            try {
                JSONArray rentalListingKeysArray = agentListingKeysArray.getJSONArray("R");
                agentPO.setRentalListingKeysProperties(rentalListingKeysArray.toString());
            } catch (JSONException jsonException) {
            }
            try {
                JSONArray salesListingKeysArray = agentListingKeysArray.getJSONArray("S");
                agentPO.setSalesListingKeysProperties(salesListingKeysArray.toString());
            } catch (JSONException jsonException) {
            }
            agentList.add(agentPO);
        }

        setUpListView(agentList);
    }

    /**
     * A null list leaves the current adapter untouched. Otherwise a new adapter replaces the old
     * one and the field is updated so later calls see it.
     */
    protected void setUpListView(List<AgentPO> agentList) {
        if(agentList != null) {
            findAgentAdapter = new FindAgentForAgentLoginAdapter(this, agentList, false, false);
            listviewAgents.setAdapter(findAgentAdapter);
            findAgentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * StringUtil.isInteger chooses the lookup. "91234567" sends findAgentsByMobile with a mobile
     * parameter, while "Tan" sends findAgentsByName with a name parameter and ssmCapable=true.
     */
    private Map<String, String> populateRequestParameterMap(String keyword) {
        Map<String, String> parametersMap = new HashMap<>();

        if (StringUtil.isInteger(keyword)) {
            parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE);
            parametersMap.put(PARAM_MOBILE, keyword);
        } else {
            parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME);
            parametersMap.put(PARAM_NAME, keyword);
            parametersMap.put("ssmCapable", "true");
        }

        return parametersMap;
    }
}
