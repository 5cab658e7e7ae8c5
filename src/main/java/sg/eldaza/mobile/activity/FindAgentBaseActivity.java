/*
 * Base for agent-search screens: a keyword becomes a request map, SimpleRequestResponseTask sends
 * it to the cobroke endpoint, and the JSON reply is parsed into AgentPO objects. Those objects
 * fill a single titled section of a MultiSectionsAdapter. search checks the keyword and runs a
 * task it does not keep. searchInBackground keeps its task in a field, so a newer search or
 * cancelBackgroundSearch can cancel it. setViews must run before any result arrives, because
 * setUpListView clears and refills the adapter that setViews creates; subclasses supply the
 * section header through getTitleAdapter.
 */
package sg.eldaza.mobile.activity;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FindAgentAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SSMFindAgentAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public abstract class FindAgentBaseActivity extends BaseActivity {

       protected static final String PARAM_NAME = "name";

       protected static final String PARAM_MOBILE = "mobile";

       /**
        * Not final, so this action value, and the one below, can be reassigned;
        * populateRequestParameterMap reads them each time it builds a request.
        */
       protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";

       protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";

       /**
        * Rebuilt on each result for screens other than SSMNewChatActivity; agentSSMDataAdapter is
        * rebuilt instead for that screen.
        */
       protected FindAgentAdapter agentDataAdapter;

       protected SSMFindAgentAdapter agentSSMDataAdapter;

       /**
        * Created in setViews and reused across searches; setUpListView clears it and adds one
        * agent section per result.
        */
       protected MultiSectionsAdapter adapter;

       protected BaseAdapter agentTitleAdapter;

       /**
        * Replaced by a fresh list on each response before handleAgentSearchResult fills it, so it
        * holds only the latest result's agents.
        */
       protected List<AgentPO> agentPOList;

       private final FindAgentBaseActivity activity = this;

       /**
        * Latest background search, kept so it can be cancelled; null until searchInBackground
        * first runs.
        */
       private SimpleRequestResponseTask task;

       @Override
       void setViews() {
              adapter = new MultiSectionsAdapter(this, 50);
       }

       /**
        * Runs one search with a task that is not stored in the field, so cancelBackgroundSearch
        * cannot reach it; listview and both flags pass through unchanged to
        * handleAgentSearchResult.
        */
       public void search(String keyword, final ListView listview, final boolean showSSM, final boolean showNextArrow) {

              // Example: "ab" fails the length check and only shows the alert, with no request;
              // "abc" goes on to the request.
              if (StringUtil.isNullOrEmpty(keyword) || keyword.length() < 3) {
                     showAlertDialog(getString(R.string.error), getString(R.string.atLeast3Chars));
              } else {
                     String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke"
                                  + "/postCobrokeListing2.cobroke";
                     // The callback passes a null count, so the title count comes from numContacts
                     // in the response or else from the list size.
                     new SimpleRequestResponseTask(this, url, populateRequestParameterMap(keyword), "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                   agentPOList = new ArrayList<AgentPO>();
                                   handleAgentSearchResult(listview, showSSM, showNextArrow, json, agentPOList, null);
                            }
                     }).execute();
              }
       }

       /**
        * Unlike search, applies no length check to the keyword; the layout views go to the task
        * with the progress constant and the "Searching..." text.
        */
       public void searchInBackground(String keyword, final ListView listview, final boolean showSSM, final boolean showNextArrow,
                                      LinearLayout originalTitle, RelativeLayout displayProgress, TextView textviewLoadingTitle) {

              String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke"
                           + "/postCobrokeListing2.cobroke";

              // Cancel any search that is still running before starting a new one
              if (task != null) {
                     if (task.getStatus() != AsyncTask.Status.FINISHED) {
                            task.cancel(true);
                     }
              }
              // Stored in the field before it starts so the next call or cancelBackgroundSearch
              // can cancel it.
              task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(keyword), "data", false, Constants.SSM_SEARCH_AGENT_PROGRESS,
                                                   "Searching...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                     @Override
                     public void handleResponse(JSONObject json) throws Exception {
                            agentPOList = new ArrayList<AgentPO>();
                            handleAgentSearchResult(listview, showSSM, showNextArrow, json, agentPOList, null);
                     }
              });
              // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
              // other AsyncTasks on the default serial executor.
              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       }

       /**
        * Requests interruption of the latest background search if it has not finished; does
        * nothing when none was started or it already completed.
        */
       public void cancelBackgroundSearch() {
              if (task != null) {
                     if (task.getStatus() != AsyncTask.Status.FINISHED) {
                            task.cancel(true);
                     }
              }
       }

       /**
        * Expects data to hold a contacts array and optionally numContacts. If data, contacts,
        * contactInformation, listings or listingKeys is missing, org.json throws JSONException out
        * of this method before setUpListView runs. The cobrokeListingCount argument is only a
        * fallback that a non-null numContacts overwrites.
        */
       protected void handleAgentSearchResult(ListView listview, boolean showSSM, boolean showNextArrow, JSONObject json, List<AgentPO> agentList, String cobrokeListingCount) throws Exception {
              JSONObject matchedListings = (JSONObject) json.get("data");
              JSONArray agentsArray = (JSONArray) matchedListings.get("contacts");

              // Example: numContacts "120" with 50 contacts in the array gives "Agents (120)";
              // without it, the null passed by the callers leads setUpListView to count the list.
              if (matchedListings.has("numContacts") && !matchedListings.isNull("numContacts")) {
                     cobrokeListingCount = matchedListings.getString("numContacts");
              }

              String priceRange;
              String psfRange;
              String medianPSF;
              for (int i = 0; i < agentsArray.length(); i++) {
                     JSONObject agentListingDetail = (JSONObject) agentsArray.getJSONObject(i);

                     JSONObject agentInfo = (JSONObject) agentListingDetail.getJSONObject("contactInformation");
                     JSONArray agentListingArray = (JSONArray) agentListingDetail.getJSONArray("listings");
                     JSONObject agentListingKeysArray = (JSONObject) agentListingDetail.getJSONObject("listingKeys");

                     // Jackson maps the contact object onto AgentPO. Each of the three range
                     // values below is set only when present: JSONObject.get throws JSONException
                     // for a missing key, and the empty catch leaves that field as Jackson set it.
                     AgentPO agentPO = getJacksonObjMapper().readValue(agentInfo.toString(), AgentPO.class);
                     try {
                            priceRange = agentInfo.get("Price Range").toString();
                            agentPO.setPriceRange(priceRange);
                     } catch (JSONException e) {

                     }
                     try {
                            psfRange = agentInfo.get("PSF Range").toString();
                            agentPO.setPsfRange(psfRange);
                     } catch (JSONException e) {

                     }
                     try {
                            medianPSF = agentInfo.get("Median PSF").toString();
                            agentPO.setMedianPSF(medianPSF);
                     } catch (JSONException e) {

                     }

                     // Listing size is the count of entries in listings, so three listings give
                     // "3"; listings and listingKeys are stored as their JSON text.
                     agentPO.setListingSize(String.valueOf(agentListingArray.length()));
                     agentPO.setListingProperties(agentListingArray.toString());
                     agentPO.setListingKeysProperties(agentListingKeysArray.toString());
                     // The rental (R) and sales (S) key arrays are optional: if a key is absent or
                     // not an array, getJSONArray throws and that property stays unset.
                     try {
                            JSONArray rentalListingKeysArray = agentListingKeysArray.getJSONArray("R");
                            agentPO.setRentalListingKeysProperties(rentalListingKeysArray.toString());
                     } catch (JSONException e) {

                     }
                     try {
                            JSONArray salesListingKeysArray = agentListingKeysArray.getJSONArray("S");
                            agentPO.setSalesListingKeysProperties(salesListingKeysArray.toString());
                     } catch (JSONException e) {

                     }
                     agentList.add(agentPO);
              }

              // Also reached when contacts is empty, so the section then reads "Agents (0)" unless
              // numContacts gives a count.
              setUpListView(listview, showSSM, showNextArrow, agentList, cobrokeListingCount);
       }

       /**
        * Subclasses return the header adapter for the section title; it is requested only for
        * screens other than SSMNewChatActivity.
        */
       abstract BaseAdapter getTitleAdapter(String title);

       /**
        * A null list leaves the adapter as it was; otherwise the adapter is cleared, so only the
        * newest result's section remains.
        */
       protected void setUpListView(ListView listview, boolean showSSM, boolean showNextArrow, List<AgentPO> agentList, String cobrokeAgentsCount) {
              if (agentList != null) {

                     String title;
                     // A non-empty count string wins over the list size; with a null count and 7
                     // agents the title is "Agents (7)".
                     if (!StringUtil.isNullOrEmpty(cobrokeAgentsCount)) {
                            title = "Agents (" + cobrokeAgentsCount + ")";
                     } else {
                            title = "Agents (" + agentList.size() + ")";
                     }
                     adapter.clear();

                     // SSMNewChatActivity gets an SSM adapter with no header adapter, and showSSM
                     // and showNextArrow are not passed to it; every other screen gets
                     // FindAgentAdapter with the subclass header.
                     if (this instanceof SSMNewChatActivity) {
                            agentSSMDataAdapter = new SSMFindAgentAdapter(activity, agentList, false);
                            adapter.updateOrAddSection(title, null, false, agentSSMDataAdapter);
                     } else {
                            agentDataAdapter = new FindAgentAdapter(activity, agentList, showSSM, showNextArrow);
                            adapter.updateOrAddSection(title, getTitleAdapter(title), false, agentDataAdapter);
                     }

                     adapter.notifyDataSetChanged();
              }
       }

       /**
        * A keyword that StringUtil.isInteger accepts becomes action=findAgentsByMobile plus
        * mobile; any other keyword becomes action=findAgentsByName plus name. ssmCapable is added
        * only on the name path and only for the two SSM screens; both checks write the same key
        * and value.
        */
       private Map<String, String> populateRequestParameterMap(String keyword) {
              Map<String, String> parametersMap = new HashMap<String, String>();
              if (StringUtil.isInteger(keyword)) {
                     parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE);
                     parametersMap.put(PARAM_MOBILE, keyword);
              } else {
                     parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME);
                     parametersMap.put(PARAM_NAME, keyword);
                     if (this instanceof SSMSearchAgentActivity) {
                            parametersMap.put("ssmCapable", "true");
                     }
                     if (this instanceof SSMNewChatActivity) {
                            parametersMap.put("ssmCapable", "true");
                     }
              }
              return parametersMap;
       }

       /**
        * This selection hook and the two below are empty in this class; subclasses may override
        * them.
        */
       public void addSelectedAgent(AgentPO po) {
       }

       public void removeSelectedAgent(AgentPO selectedPO) {
       }

       public void checkAgentSectionHeaderCheckBox(boolean b) {
       }


}
