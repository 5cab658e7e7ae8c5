/*
 * Shows the agents matched to a set of cobroke listings in a sectioned list and lets the user pick
 * agents to text, message in the app, blacklist or unblacklist. loadSortByAgents fetches the
 * agents, builds one AgentPO per JSON entry into agentPOList, and addAgentSectionToAdapter shows a
 * list (all agents, or only SSM-capable ones) as the single section of the shared
 * MultiSectionsAdapter. Public methods add and remove entries in selectedAgents and set checkbox
 * states, and every send or blacklist action reads that list. Buttons are looked up in onLayout,
 * so the action-bar methods need a completed layout pass first. Blacklist calls post on a worker
 * thread and pass the reply to a UI-thread handler through the jsonResponse field.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchListingResultAgentAdapter;
import sg.eldaza.mobile.adapter.SectionTitleWithCheckboxAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.listener.SearchListingSortByAgentCheckBoxOnClickListener;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Custom RelativeLayout that holds the result ListView plus a LinearLayout bar of action buttons,
 * and owns the agent selection state for the hosting screen.
 */
public class AgentListingsLayout extends RelativeLayout {

    private BaseActivity baseActivity;
    /**
     * Same object as baseActivity, seen through the interface that the row and header checkbox
     * listeners call back into.
     */
    private AgentListingsInterface interfaceActivity;
    protected ListView listView;
    /**
     * Agents the user has ticked, as matched by user id in addSelectedAgent and
     * removeSelectedAgent; every SMS, SSM and blacklist action works on this list.
     */
    private ArrayList<AgentPO> selectedAgents;
    private Button actionButton;
    private Button smsButton;
    private Button ssmButton;
    private Button sendMassSSMButton;
    private Button blackListButton;
    private Button unblackListButton;
    private Button crossButton;

    protected static final String PARAM_MOBILE = "mobile";
    /**
     * Value written into an agent's blacklisted flag after a successful unblacklist; the blacklist
     * path writes "YES" instead.
     */
    private static final String FEEDBACK_NO = "NO";
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_COBROKE_ID = "cobrokeListingID";
    protected static String ACTION_AGENT_CONNECT_FIND_LISTING_BY_AGENT = "findCobrokeOpportunitiesByContacts";
    private SearchListingResultAgentAdapter agentDataAdapter;
    private SectionTitleWithCheckboxAdapter agentTitleAdapter;

    /**
     * Every agent from the last server reply, in server order; its indexes are the positions
     * reported to LeadGenerationTask, and the SSM-only view is filtered from it.
     */
    protected List<AgentPO> agentPOList = new ArrayList<AgentPO>();

    /**
     * Written by the blacklist worker threads and read by the response handlers on the UI thread,
     * so each handler sees the reply of the most recent post.
     */
    protected JSONObject jsonResponse;

    /**
     * True while the list shows only SSM-capable agents; showActionBar(false) uses it to rebuild
     * the full list and reset the mass-SSM button.
     */
    private boolean massSSMView;

    protected MultiSectionsAdapter adapter;

    /**
     * The context must be a BaseActivity that also implements AgentListingsInterface, because it
     * is cast to both; any other context throws ClassCastException here.
     */
    public AgentListingsLayout(Context context, AttributeSet attr) {
        super(context, attr);
        baseActivity = (BaseActivity) context;
        interfaceActivity = (AgentListingsInterface) context;
        selectedAgents = new ArrayList<AgentPO>();
        adapter = new MultiSectionsAdapter(getContext(), 50);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs on every layout pass and takes the views by type: the ListView becomes listView and
        // the LinearLayout is read as the button bar.
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);

            if (view instanceof ListView) {
                listView = (ListView) view;
            } else if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                // The bar's children are taken by position, so the order of buttons in the layout
                // XML must be action, SMS, mass-SSM send, SSM, blacklist, unblacklist, cross.
                actionButton = (Button) linearLayout.getChildAt(0);
                smsButton = (Button) linearLayout.getChildAt(1);
                sendMassSSMButton = (Button) linearLayout.getChildAt(2);
                ssmButton = (Button) linearLayout.getChildAt(3);
                blackListButton = (Button) linearLayout.getChildAt(4);
                unblackListButton = (Button) linearLayout.getChildAt(5);
                crossButton = (Button) linearLayout.getChildAt(6);
            }
        }
    }

    /**
     * cobrokeListingIDs is sent as a single parameter value; the adapter is cleared and reattached
     * before the request so the old results vanish at once.
     */
    public void loadSortByAgents(String cobrokeListingIDs) {
        // clear old data
        adapter.clear();
        // Looked up again by id rather than relying on onLayout, so this works even before the
        // first layout pass.
        listView = (ListView) findViewById(R.id.listView_result);
        listView.setAdapter(adapter);

        String url = PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_LISTING_BY_AGENT);
        parametersMap.put(PARAM_COBROKE_ID, cobrokeListingIDs);

        // The task posts the parameters and hands the reply to handleResponse; "matchedContacts"
        // is passed along with the callback, and the callback itself reads that key from the
        // reply.
        new SimpleRequestResponseTask(getContext(), url, parametersMap, "matchedContacts",
        		new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            public void handleResponse(JSONObject responseJSONObject) throws Exception {
                JSONObject matchedListings = (JSONObject) responseJSONObject.get("matchedContacts");
                JSONArray agentsArray = (JSONArray) matchedListings.get("contacts");

                // The section title carries the agent count, for example three contacts give the
                // resource text followed by " (3)".
                String title = baseActivity.getString(R.string.searchListingsAgentresult_allAgents) + " (" + agentsArray.length() + ")";
                // Cleared inside the callback, so agents from an earlier load are dropped only
                // once new data has arrived.
                agentPOList.clear();

                for (int i = 0; i < agentsArray.length(); i++) {
                    JSONObject agentListingDetail = agentsArray.getJSONObject(i);
                    JSONObject agentInfo = agentListingDetail.getJSONObject("contactInformation");
                    JSONArray agentListingArray = agentListingDetail.getJSONArray("listings");
                    JSONObject agentListingKeysArray = agentListingDetail.getJSONObject("listingKeys");

                    // Jackson maps the contact information onto AgentPO; the range and median
                    // fields below are read separately because their JSON keys contain spaces.
                    AgentPO agentPO = baseActivity.getJacksonObjMapper().readValue(agentInfo.toString(), AgentPO.class);
                    
                    // Each optional key gets its own try block, so a missing key throws
                    // JSONException, is ignored, and leaves only that field unset while the rest
                    // are still read.
                    try {
	                    String priceRange = agentInfo.get("Price Range").toString();
	                    agentPO.setPriceRange(priceRange);
                    } catch (JSONException e){
                    }
                    
                    try {
	                    String psfRange = agentInfo.get("PSF Range").toString();
	                    agentPO.setPsfRange(psfRange);
                    } catch (JSONException e){
                    }
                    
                    try {
	                    String medianPSF = agentInfo.get("Median PSF").toString();
	                    agentPO.setMedianPSF(medianPSF);
                    } catch (JSONException e){
                    }
                    
                    // The listing count is kept as a string, for example a listings array of four
                    // entries gives "4".
                    agentPO.setListingSize(String.valueOf(agentListingArray.length()));
                    agentPO.setListingProperties(agentListingArray.toString());
                    agentPO.setListingKeysProperties(agentListingKeysArray.toString());

                    // The rental values start as null and are set on the agent whether found or
                    // not, so an agent without rental data gets null rather than a stale value.
                    // The casts assume string values in the JSON.
                    String rentMedianPSF = null; 
                    String rentPsfRange = null; 
                    String rentPriceRange = null;
                    try{
                    	rentMedianPSF = (String) agentInfo.get("Median Rent PSF");
                    }
                    catch(JSONException e){}
                    
                    try{
                    	rentPsfRange = (String) agentInfo.get("Rental PSF Range");
                    }
                    catch(JSONException e){}
                    
                    try{
                    	rentPriceRange = (String) agentInfo.get("Rental Range");
                    }
                    catch(JSONException e){}
                    
                    agentPO.setRentMedianPSF(rentMedianPSF);
                    agentPO.setRentPSFRange(rentPsfRange);
                    agentPO.setRentPriceRange(rentPriceRange);
                    
                    try {
                        // Listing keys are grouped under "R" and "S" inside listingKeys; an agent
                        // may lack either group, in which case that property is simply not set.
                        JSONArray rentalListingKeysArray = agentListingKeysArray.getJSONArray("R");
                        agentPO.setRentalListingKeysProperties(rentalListingKeysArray.toString());
                    } catch (JSONException je) {
                    }
                    
                    try {
                        JSONArray salesListingKeysArray = agentListingKeysArray.getJSONArray("S");
                        agentPO.setSalesListingKeysProperties(salesListingKeysArray.toString());
                    } catch (JSONException e) {
                    }
                    
                    agentPOList.add(agentPO);
                }

                addAgentSectionToAdapter(title, agentPOList);
            }
        }).execute();
    }

    /**
     * This method is resposible for adding a section to the main
     * ListView Adapter.
     */
    private void addAgentSectionToAdapter(String title, List<AgentPO> agentPOList) {
        // A one-element array shared by the header listener and the title adapter, holding the
        // state of the single section-header checkbox.
        boolean[] checkBoxState = new boolean[1];
        SearchListingSortByAgentCheckBoxOnClickListener listener = new SearchListingSortByAgentCheckBoxOnClickListener(
                interfaceActivity, checkBoxState);

        agentTitleAdapter = new SectionTitleWithCheckboxAdapter(
                getContext(), 0, title, false, false, listener, checkBoxState);

        // Built over the given list itself, so handleCheckAllAgents and the blacklist handlers
        // work through getAgents on the agents shown in this section.
        agentDataAdapter = new SearchListingResultAgentAdapter(getContext(),
                interfaceActivity, agentPOList, false);

        // start with a clean adapter and then add the agent section.
        adapter.clear();
        // The adapter is cleared first so the section replaces the previous one instead of being
        // added beside it; only one agent section exists at a time.
        adapter.updateOrAddSection(title, agentTitleAdapter, false, agentDataAdapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the selection with every shown agent except blacklisted ones, so a blacklisted agent
     * can never be picked through select-all.
     */
    public void addAllAgentsToSelectedList() {
        selectedAgents.clear();
        for (AgentPO po : agentDataAdapter.getAgents()) {
            if (!po.agentIsBlacklisted()) {
                selectedAgents.add(po);
            }
        }
    }

    /**
     * Changes only checkbox states, not selectedAgents. When ticking all, blacklisted rows keep
     * their state; when unticking, every row is cleared and the selection list is emptied too.
     */
    public void handleCheckAllAgents(boolean checkAll) {
        boolean[] checkBoxState = agentDataAdapter.getCheckBoxState();
        List<AgentPO> agents = agentDataAdapter.getAgents();

        // Indexes agents by checkbox position, so the state array and the agent list must be the
        // same length and in the same order.
        for (int i = 0; i < checkBoxState.length; i++) {
            AgentPO po = agents.get(i);
            if (checkAll && po.agentIsBlacklisted()) {
                // do nothing
            } else {
                checkBoxState[i] = checkAll;
            }
        }

        agentDataAdapter.setCheckBoxState(checkBoxState);
        adapter.notifyDataSetChanged();

        if (!checkAll) {
            selectedAgents.clear();
        }
    }
    
    public void removeAllAgentsFromSelectedList() {
        selectedAgents.clear();
    }

    public void addSelectedAgent(AgentPO po) {
        // Removing first by user id keeps a single entry per agent even if the same agent is
        // ticked twice or arrives as a different object.
        removeSelectedAgent(po); //Ensure that it is not added twice
        selectedAgents.add(po);
    }

    /**
     * Matches by user id ignoring case and removes only the first match; the loop stops right
     * after the removal, before the iterator is used again.
     */
    public void removeSelectedAgent(AgentPO selectedPO) {
        for (AgentPO po : selectedAgents) {
            if (po.getUserId().equalsIgnoreCase(selectedPO.getUserId())) {
                selectedAgents.remove(po);
                break;
            }
        }
    }

    /**
     * Sets only the header checkbox, for example unticking it after one row is cleared, without
     * touching the row checkboxes.
     */
    public void checkAgentSectionHeaderCheckBox(boolean checked) {
        boolean[] checkBoxState = agentTitleAdapter.getCheckBoxState();
        checkBoxState[0] = checked;
        agentTitleAdapter.setCheckBoxState(checkBoxState);
        adapter.notifyDataSetChanged();
    }

    private void showCheckBoxForSortByAgent(boolean isVisible) {
        agentTitleAdapter.setShowCheckBox(isVisible);
        agentDataAdapter.setShowCheckBox(isVisible);
        adapter.notifyDataSetChanged();
    }

    public void massSMS() {
        // With nothing selected, an error dialog is shown instead of the choice dialog.
        if (selectedAgents == null || selectedAgents.size() == 0) {
            baseActivity.showAlertDialog(
                    baseActivity.getString(R.string.error),
                    baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
        } else {
            // The dialog offers two sends: only selected agents without an SSM token, or all
            // selected agents. Each button shows its count in its label.
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.sms_dialog_row);
            dialog.setTitle(getContext().getString(R.string.searchResultListings_smsTitle));
            
        	// The split is made once when the dialog opens; a later change to selectedAgents is
        	// not reflected in this list.
        	final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();
            for (AgentPO agent : selectedAgents){
            	if(!StringUtil.parseBoolean(agent.getHasToken()))
            		agentsWithoutSsm.add(agent);
            }
            final Button withoutSSMTV = (Button) dialog.findViewById(R.id.textView_withoutSSM);
            withoutSSMTV.setText(getContext().getString(R.string.searchResultListings_smsWithoutSSM,agentsWithoutSsm.size()));
            withoutSSMTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty list does nothing, so the button can be tapped safely when every
                    // selected agent has a token.
                    if(agentsWithoutSsm.size()!=0){
                        // Contact numbers are joined with ";" and handed to SmsChoiceAdapter to
                        // build the send choices.
                        new SimpleRowsDialog(
                                getContext(),
                                null,
                                new SmsChoiceAdapter(
                                        getContext(),
                                        StringUtil.listToString(agentsWithoutSsm,
                                                ";", "contactNumber")))
                                .show();

                        // Builds comma lists for lead tracking; for example agents with ids u1 and
                        // u2 at indexes 2 and 5 of agentPOList give "u1,u2" and "2,5". An agent
                        // not found in agentPOList gives -1.
                        String toUserIds = "";
                        String positions = "";
                        for (int n = 0; n < agentsWithoutSsm.size(); n++) {
                            AgentPO agentPO = agentsWithoutSsm.get(n);
                            toUserIds += ((n == 0 ? "" : ",") + agentPO.getUserId());
                            int index = agentPOList.indexOf(agentPO);
                            positions += ((n == 0 ? "" : ",") + index);
                        }
                        new LeadGenerationTask(getContext())
                                .setFeature("4")
                                .setFromUserId(
                                        UserDao
                                                .getUserId(getContext()))
                                .setMedium("1")
                                .setToUserId(toUserIds)
                                .setPosition(positions).run();
                    }
                }
            });

            final Button allTV = (Button) dialog.findViewById(R.id.textView_all);
            allTV.setText(getContext().getString(R.string.searchResultListings_smsAll,selectedAgents.size()));
            allTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Reads selectedAgents at tap time, unlike the without-SSM button, which uses
                	// the list copied when the dialog opened.
                	if(selectedAgents.size()!=0){
	                	new SimpleRowsDialog(
	                			getContext(), 
	                			null, new SmsChoiceAdapter(getContext(), 
	                			StringUtil.listToString(selectedAgents, ";", "contactNumber"))).show();
	
	                    String toUserIds = "";
	                    String positions = "";
	                    for(int n=0;n<selectedAgents.size();n++){
	                        AgentPO agentPO = selectedAgents.get(n);
	                        toUserIds += ((n==0?"":",")+agentPO.getUserId());
	                        int index = agentPOList.indexOf(agentPO);
	                        positions += ((n==0?"":",")+index);
	                    }
	                    new LeadGenerationTask(getContext())
	                    .setFeature("4")
	                    .setFromUserId(UserDao.getUserId(getContext()))
	                    .setMedium("1")
	                    .setToUserId(toUserIds)
	                    .setPosition(positions)
	                    .run();
                	}
                }
            });

            final Button cancelButton = (Button) dialog.findViewById(R.id.textView_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This method returns a string with all selected Agents Numbers,
     * each followed by the given seperator.
     */
    private String getSelectedAgentsNumber(String seperator) {
        // Every number, the last one included, is followed by the separator, so numbers 111 and
        // 222 with "," give "111,222,".
        String number = "";
        for (AgentPO po : selectedAgents) {
            number += po.getContactNumber() + seperator;
        }
        return number;
    }

    /**
     * The confirmation dialog cannot be dismissed by back or outside touch; only its positive
     * button starts the blacklist request.
     */
    public void blacklistAgent() {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getContext());
        confirmationDialogBuilder.setMessage(baseActivity.getString(R.string.searchListingsAgentresult_blacklistAgentConfirmation));
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
        confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_blacklist,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startBlacklistingAgent();
                    }
                });
        confirmationDialogBuilder.create().show();
    }

    private void startBlacklistingAgent() {
        // The progress dialog stays up until the UI-thread handler runs; the failure path hands
        // the exception to ExceptionHandler without calling hideProgressDialog here.
        baseActivity.showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                	String url = PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    Map<String, String> parametersMap = generateBlacklistParameterMap("blackListAgent");
                    // The network post runs off the main thread; the reply is stored in the shared
                    // field before the handler is queued, so the handler reads this reply.
                    jsonResponse = JSONHTTPPoster.doPost(getContext(), url, parametersMap);

                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            handleBlacklistResponse();
                            baseActivity.hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    baseActivity.runOnUiThread(new ExceptionHandler(getContext(), e));
                }
            }
        }).start();
    }

    private void handleBlacklistResponse() {
        try {
            // An error is detected either by an exact "error" key or by any case variant of it,
            // and the message is then read case-insensitively.
            if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
                String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
                UIUtil.getAlertDialog(
                        getContext(),
                        baseActivity.getString(R.string.error),
                        errorMsg).show();
            } else {
                UIUtil.getAlertDialog(
                        getContext(),
                        baseActivity.getString(R.string.app_name),
                        baseActivity.getString(R.string.searchListingsAgentresult_blacklistSuccess))
                        .show();

                // Agents matched by contact number are marked "YES", taken out of the list and
                // added back at its end, so blacklisted agents sink below the others.
                List<AgentPO> agentList = agentDataAdapter.getAgents();
                List<AgentPO> blacklistedAgents = new ArrayList<AgentPO>();
                for (AgentPO selectedPO : selectedAgents) {
                    for (AgentPO po : agentList) {
                        if(po.getContactNumber()!=null && po.getContactNumber().equals(selectedPO.getContactNumber())){
                            po.setBlacklisted("YES");
                            blacklistedAgents.add(po);
                            // Removing inside the inner loop is followed straight away by break,
                            // so the iteration over agentList never continues after the change.
                            agentList.remove(po);
                            break;
                        }
                    }
                }
                
                // Order after the move, for example A, B, C with B blacklisted, becomes A, C, B.
                agentList.addAll(blacklistedAgents);
                
                agentDataAdapter.setAgents(agentList);
                // A fresh all-false array means every checkbox is unticked after blacklisting,
                // since row positions have shifted; selectedAgents itself is left as it was.
                agentDataAdapter.setCheckBoxState(new boolean[agentList.size()]);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new ExceptionHandler(getContext(), e).run();
        }
    }

    private Map<String, String> generateBlacklistParameterMap(String action) {
        Map<String, String> parametersMap = new HashMap<String, String>();

        parametersMap.put("action", action);
        // All selected numbers go into one parameter, comma-joined with a trailing comma as built
        // by getSelectedAgentsNumber.
        parametersMap.put(PARAM_MOBILE, getSelectedAgentsNumber(","));
        parametersMap.put(PARAM_APP_NAME, "Cobroke");

        return parametersMap;
    }

    /**
     * Same confirm-then-post flow as blacklistAgent, with its own message and action name.
     */
    public void unblackListAgent() {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getContext());
        confirmationDialogBuilder.setMessage(baseActivity.getString(R.string.searchListingsAgentresult_unblacklistAgentConfirmation));
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
        confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_unblacklist,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startUnblacklistingAgent();
                    }
                });
        confirmationDialogBuilder.create().show();
    }

    /**
     * Mirrors startBlacklistingAgent; only the action name and the response handler differ.
     */
    private void startUnblacklistingAgent() {
        baseActivity.showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                	String url = PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";

                    Map<String, String> parametersMap = generateBlacklistParameterMap("removeAgentFromBlackList");
                    jsonResponse = JSONHTTPPoster.doPost(getContext(), url, parametersMap);

                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            handleUnblacklistResponse();
                            baseActivity.hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    baseActivity.runOnUiThread(new ExceptionHandler(getContext(), e));
                }
            }
        }).start();
    }

    private void handleUnblacklistResponse() {
        try {
            if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
                String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
                UIUtil.getAlertDialog(
                        getContext(),
                        baseActivity.getString(R.string.error),
                        errorMsg).show();
            } else {
                UIUtil.getAlertDialog(
                        getContext(),
                        baseActivity.getString(R.string.app_name),
                        baseActivity.getString(R.string.searchListingsAgentresult_unblacklistSuccess))
                        .show();

                // Unlike blacklisting, matching agents are only flagged back to "NO" in place; the
                // list order and checkbox states stay as they are.
                List<AgentPO> agentList = agentDataAdapter.getAgents();

                for (AgentPO selectedPO : selectedAgents) {
                    for (AgentPO po : agentList) {
                        if (po.getContactNumber() != null
                                && po.getContactNumber().equals(selectedPO.getContactNumber())) {
                            po.setBlacklisted(FEEDBACK_NO);
                            break;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new ExceptionHandler(getContext(), e).run();
        }
    }

    /**
     * show true means action mode: the action button hides and the SMS, blacklist, unblacklist and
     * cross buttons plus the checkboxes appear; false reverses that.
     */
    public void showActionBar(boolean show) {
        actionButton.setVisibility(show ? View.GONE : View.VISIBLE);
        smsButton.setVisibility(!show ? View.GONE : View.VISIBLE);
        ssmButton.setVisibility(!show ? View.GONE : View.VISIBLE);
        blackListButton.setVisibility(!show ? View.GONE : View.VISIBLE);
        unblackListButton.setVisibility(!show ? View.GONE : View.VISIBLE);
        showCheckBoxForSortByAgent(show);
        crossButton.setVisibility(!show ? View.GONE : View.VISIBLE);

        // This later call decides the SSM button's final state, hidden in action mode and visible
        // otherwise, overriding the one set above.
        ssmButton.setVisibility(show ? View.GONE : View.VISIBLE);
        
        // Leaving action mode from the SSM-only view rebuilds the full agent list and hides the
        // mass-SSM send button.
        if(!show && this.massSSMView){
            //if the massSSMView is active and action button is cancelled / reversed back to all agents view.
            addAgentSectionToAdapter("All Agents (" + agentPOList.size() + ")", agentPOList);
            this.massSSMView = false;
            sendMassSSMButton.setVisibility(View.GONE);
        }

        // Leaving action mode also unticks every row and empties selectedAgents through
        // handleCheckAllAgents.
        if (!show) {
            handleCheckAllAgents(false);
        }
    }

    public void massSSM() {
        // Switches to SSM mode: only the cross and send buttons stay available, and the list is
        // rebuilt with SSM-capable agents.
        massSSMView = true;
        ssmButton.setVisibility(View.GONE);
        crossButton.setVisibility(View.VISIBLE);
        sendMassSSMButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        setUpListingDetailsWithSSM();
    }

    private void setUpListingDetailsWithSSM() {
        List<AgentPO> ssmList = new ArrayList<AgentPO>();
        for (AgentPO po : agentPOList) {
            // Boolean.valueOf is true only for the text "true", ignoring case; a null or other
            // token value leaves the agent out.
            if (Boolean.valueOf(po.getHasToken())) {
                ssmList.add(po);
            }
        }

        addAgentSectionToAdapter("SSM Capable Agents (" + ssmList.size() + ")", ssmList);
        // The checkboxes are shown right away because this view exists only for picking
        // recipients.
        this.showCheckBoxForSortByAgent(true);
    }

    public void sendMassSSM() {
        // The subscription tier is checked before the selection, so a user below the required tier
        // gets the limited-feature error even with agents selected.
        if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(baseActivity))) {
            baseActivity.showAlertDialog(baseActivity.getString(R.string.error), baseActivity.getString(R.string.featurelimited));
        } else {
            if (selectedAgents == null || selectedAgents.size() == 0) {
                baseActivity.showAlertDialog(
                        baseActivity.getString(R.string.error),
                        baseActivity.getString(R.string.ssm_noRecipientSelected));
            } else {
                String toUserIds = "";
                String positions = "";
                // Same id and position lists as the SMS path, e.g. "u1,u2" and "2,5", but the lead
                // is recorded with medium "4" instead of "1".
                for (int n = 0; n < selectedAgents.size(); n++) {
                    AgentPO agentPO = selectedAgents.get(n);
                    toUserIds += ((n == 0 ? "" : ",") + agentPO.getUserId());
                    int index = agentPOList.indexOf(agentPO);
                    positions += ((n == 0 ? "" : ",") + index);
                }
                new LeadGenerationTask(getContext())
                        .setFeature("4")
                        .setFromUserId(UserDao.getUserId(getContext()))
                        .setMedium("4")
                        .setToUserId(toUserIds)
                        .setPosition(positions).run();

                goToComposeSSM();
            }
        }
    }

    private void goToComposeSSM() {
        // With exactly one recipient who already has a stored conversation, that conversation is
        // opened; otherwise a new compose screen gets the whole selection.
        if (selectedAgents.size() == 1) {
            SSMConversationDao ssmConversationDao = new SSMConversationDao(baseActivity);
            // The DAO is opened only for this lookup and closed before the result is used, so no
            // database handle stays open while the next activity starts.
            ssmConversationDao.open();
            AgentPO agentPO = selectedAgents.get(0);
            SsmConversationPO conversationPO = ssmConversationDao.getSsmConversationByUserId(agentPO.getUserId());
            ssmConversationDao.close();
            
            if (conversationPO != null) {
                Intent i = new Intent(baseActivity, SSMMessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("conversationId", conversationPO.getConversationId());
                bundle.putString("conversationType", conversationPO.getType());
                bundle.putString("dateLastLoad", conversationPO.getMessageDateLastLoad());
                i.putExtras(bundle);
                baseActivity.startActivity(i);
                return;
            }
        }

        Intent intent = new Intent(baseActivity, SSMMessageActivity.class);
        // The selected list is passed under the key "AgentPOList" for the new conversation screen.
        intent.putExtra("AgentPOList", selectedAgents);
        baseActivity.startActivity(intent);
    }
}
