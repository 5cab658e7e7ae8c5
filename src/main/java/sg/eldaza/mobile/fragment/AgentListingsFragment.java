/*
 * Shows search results grouped by agent as a paged list of 100 agents per page, loaded from the
 * cobroke endpoint with request parameters built from the search criteria passed in the fragment
 * arguments. An action bar switches the list between four modes: browsing, blacklist selection,
 * SSM selection and SMS selection. Each mode sets which buttons, row checkboxes and paging
 * controls are visible. The ticked agents live in selectedAgents, which the check-all box and the
 * AgentListingsInterface callbacks fill, and every send, lead-logging and blacklist action reads
 * from it. Blacklist changes are posted on a background thread, and rows are updated on the UI
 * thread only after a reply without an error key.
 */
package sg.eldaza.mobile.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.AgentListingsInterface;
import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMMessageActivity;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SearchListingResultAgentAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Hosted by a BaseActivity. The agent adapter is built with this fragment as its
 * AgentListingsInterface, so it can call the selection methods below.
 */
public class AgentListingsFragment extends Fragment implements AgentListingsInterface {

    private ActionsLinearLayout agentActions;
    private ListView listViewAgents;
    private SearchListingResultAgentAdapter agentAdapter;
    private MultiSectionsAdapter2 agentMSA2;
    private BaseActivity baseActivity;
    private HomeSearchCriteriaPO hPO;
    /**
     * Agents currently ticked. Entering or leaving a mode clears it. When the check-all box fills
     * it, it holds the adapter's own AgentPO objects, so indexOf against the adapter list finds
     * their row positions.
     */
    private ArrayList<AgentPO> selectedAgents = new ArrayList<AgentPO>();
    private CheckBox checkAll;
    /**
     * Request parameters shared by every page load. They are created once in onCreateView and
     * changed in place for the paging index, the action and the grouping keys.
     */
    private Map<String, String> agentParamMap;
    /**
     * -1 means the total is not yet known. The first response sets it, and later pages reuse that
     * value without asking again.
     */
    private int totalCount = -1;
    /**
     * Total number of pages at 100 agents each. It stays 0 until a non-empty response arrives, so
     * the Next controls do nothing before then.
     */
    private int pageNo;
    private LinearLayout sort;
    private TextView count;
    private TextView textViewPaging;
    private Button btnNext;
    private Button btnPrevious;
    /**
     * One-based page currently shown, derived from startResultIndex by the prepareToLoad methods.
     */
    private int CurrentPageNo;
    /**
     * At most one of these two flags is true. The ssm and sms handlers set them and cancel clears
     * both. They choose which subset the count label and the check-all box work on.
     */
    private Boolean ssmOnly = false;
    private boolean smsOnly = false;
    /**
     * Subsets of the agents on the loaded page: ssmOnlyAgents is refilled by rebuildSsmOnlyAgents,
     * and smsAgents by the sms handler and the check-all box.
     */
    ArrayList<AgentPO> ssmOnlyAgents = new ArrayList<AgentPO>();
    ArrayList<AgentPO> smsAgents = new ArrayList<AgentPO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the search result criteria
        hPO = (HomeSearchCriteriaPO) this.getArguments().getSerializable("SearchCriteria");
        // The host must be a BaseActivity, because dialogs, progress display and the base URL all
        // go through it.
        baseActivity = (BaseActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View v = inflater.inflate(R.layout.listings_sort_by_agents_fragment, container, false);
        agentActions = (ActionsLinearLayout) v.findViewById(R.id.sort_by_agents_actions);
        count = (TextView) v.findViewById(R.id.textview_total_agent_count);
        sort = (LinearLayout) v.findViewById(R.id.layout_sort_agents);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpPopUpMenu();
            }
        });
        this.btnNext = (Button) v.findViewById(R.id.btnNext);
        this.btnPrevious = (Button) v.findViewById(R.id.btnPrevious);
        this.textViewPaging = (TextView) v.findViewById(R.id.textViewNext);
        // The paging text view acts as a second Next control, with the same guard as btnNext.
        this.textViewPaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads only while pages remain. For example, with 250 agents pageNo is 3, so on
                // page 3 a click does nothing.
                if (CurrentPageNo < pageNo) {
                    // The start index must be advanced before reloading, because
                    // findResultGroupedByAgents sends whatever agentParamMap holds at that moment.
                    prepareToLoadNext(agentParamMap);
                    findResultGroupedByAgents();
                }
            }
        });
        this.btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 has no previous page. prepareToLoadPrevious also leaves start indexes
                // below 100 unchanged.
                if (CurrentPageNo > 1) {
                    prepareToLoadPrevious(agentParamMap);
                    findResultGroupedByAgents();
                }
            }
        });
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CurrentPageNo < pageNo) {
                    prepareToLoadNext(agentParamMap);
                    findResultGroupedByAgents();
                }
            }
        });
        // Paging controls are shown only in browsing mode. The action, ssm and sms handlers hide
        // them, so the page cannot change while a selection is being made.
        this.textViewPaging.setVisibility(View.VISIBLE);
        this.btnNext.setVisibility(View.VISIBLE);
        this.btnPrevious.setVisibility(View.VISIBLE);

        checkAll = (CheckBox) v.findViewById(R.id.agents_checkAll);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Create a boolean array of the same size as agents list, and
                // set all elements to the checked status of the check all check
                // box
                boolean[] states = new boolean[agentAdapter.getAgents().size()];
                Arrays.fill(states, isChecked);
                // When the box is unchecked every state is false, so isAllChecked fails and the
                // selection is emptied. When it is checked, the selection becomes the whole page
                // and is then narrowed to the active mode's subset.
                agentAdapter.setCheckBoxState(states);
                if (agentAdapter.isAllChecked()) {
                    selectedAgents.clear();
                    selectedAgents.addAll(agentAdapter.getAgents());
                    if (ssmOnly) {
                        // Rebuilt here so that the subset reflects the rows currently loaded.
                        rebuildSsmOnlyAgents();
                        selectedAgents.clear();
                        selectedAgents.addAll(ssmOnlyAgents);
                        count.setText(ssmOnlyAgents.size() + " Agents" + " -" + ssmOnlyAgents.size() + " agents selected");
                    } else if (smsOnly) {
                        smsAgents.clear();
                        List<AgentPO> agentList = agentAdapter.getAgents();
                        for (AgentPO agent : agentList) {
                            // SMS eligibility: not blacklisted as "Yes", agency name present and
                            // not the NIL placeholder, and a registration number present. The sms
                            // handler uses the same test. getBlacklisted() must not be null, or
                            // equals throws.
                            if (!agent.getBlacklisted().equals("Yes") && !StringUtil.isNullOrEmpty(agent.getAgencyName())
                                    && agent.getAgencyName().length() > 0
                                    && !agent.getAgencyName().equals("NIL(Not registered under any estate agent)")
                                    && !StringUtil.isNullOrEmpty(agent.getCeaRegNo()) && agent.getCeaRegNo().length() > 0) {
                                smsAgents.add(agent);
                            }
                        }
                        selectedAgents.clear();
                        selectedAgents.addAll(smsAgents);
                        count.setText(smsAgents.size() + " Agents" + " -" + smsAgents.size() + " agents selected");
                    } else {
                        // In blacklist mode the label shows only the page size, with no "selected"
                        // suffix.
                        count.setText(selectedAgents.size() + " Agents ");
                    }

                } else {
                    selectedAgents.clear();
                    if (ssmOnly) {
                        count.setText(ssmOnlyAgents.size() + " Agents");
                    } else if (smsOnly) {
                        count.setText(smsAgents.size() + " Agents");
                    } else {
                        count.setText(agentAdapter.getAgents().size() + " Agents");
                    }

                }
                // Redraws the visible rows so their checkboxes show the new states.
                listViewAgents.invalidateViews();
            }
        });
        listViewAgents = (ListView) v.findViewById(R.id.listview_present_agents);
        // Starts empty. findResultGroupedByAgents fills rows by appending to the list returned by
        // getAgents().
        agentAdapter = new SearchListingResultAgentAdapter(baseActivity, this, new ArrayList<AgentPO>(), false);
        agentAdapter.setSearchCriteria(hPO);
        // The ListView sees only the section wrapper, with the agent adapter as its single
        // "agents" section. That is why loads and blacklist updates call notifyDataSetChanged on
        // agentMSA2.
        agentMSA2 = new MultiSectionsAdapter2(baseActivity);
        agentMSA2.updateOrAddSection("agents", null, false, agentAdapter);
        listViewAgents.setAdapter(agentMSA2);
        // This call also sets maxResults to "100" on hPO itself.
        agentParamMap = populateRequestParameterMap(this.hPO);
        // Set before the first load so that the first label reads "Page 1".
        this.CurrentPageNo = 1;
        agentAdapter.setOnDataChangeListener(new SearchListingResultAgentAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(int size) {
                // The adapter reports size as the number of ticked rows. For example, in SMS mode
                // with 12 eligible agents and 3 ticked, the label reads "12 Agents- 3 agents
                // selected".
                if (size <= 0) {
                    if (ssmOnly) {
                        count.setText(ssmOnlyAgents.size() + " Agents");
                    } else if (smsOnly) {
                        count.setText(smsAgents.size() + " Agents");
                    } else {
                        count.setText(agentAdapter.getAgents().size() + " Agents");
                    }

                } else {
                    if (ssmOnly) {
                        count.setText(ssmOnlyAgents.size() + " Agents" + "- " + size + " " + "agents selected");
                    } else if (smsOnly) {
                        count.setText(smsAgents.size() + " Agents" + "- " + size + " " + "agents selected");
                    } else {
                        count.setText(agentAdapter.getAgents().size() + " Agents" + "- " + size + " " + "agents selected");
                    }
                }
            }
        });
        // The first page is requested before the action bar is built. The response arrives
        // asynchronously, so the bar is drawn first.
        findResultGroupedByAgents();
        configureActions();
        return v;
    }

    /**
     * startResultIndex and maxResults must both be present and numeric, or parseInt throws. For
     * example, start 0 with max 100 becomes start 100 and page 100/100+1 = 2, and start 200
     * becomes page 3.
     */
    public void prepareToLoadNext(Map<String, String> map) {
        int start = Integer.parseInt(map.get("startResultIndex"));
        int max = Integer.parseInt(map.get("maxResults"));
        start += max;
        // The page formula assumes 100 agents per page, the value populateRequestParameterMap
        // sets.
        this.CurrentPageNo = (start < 100) ? 1 : start / 100 + 1;
        map.put("startResultIndex", "" + start);
    }

    public void prepareToLoadPrevious(Map<String, String> map) {
        int start = Integer.parseInt(map.get("startResultIndex"));
        int max = Integer.parseInt(map.get("maxResults"));
        // Steps back by one page only from index 100 upward. For example, 200 becomes 100 (page
        // 2), 100 becomes 0 (page 1), and 0 stays 0.
        start = (start >= 100) ? start - max : start;
        this.CurrentPageNo = (start < 100) ? 1 : start / 100 + 1;
        map.put("startResultIndex", "" + start);
    }

    /**
     * Converts the criteria into a flat String map by writing it to JSON with Gson and reading it
     * back, so each top-level field becomes one entry. Gson leaves out null fields by default, so
     * startResultIndex must be set on the criteria for paging to parse it. maxResults is written
     * to the caller's object, not to a copy.
     */
    public static Map<String, String> populateRequestParameterMap(HomeSearchCriteriaPO po) {
        po.setMaxResults("100");
        Gson g = new Gson();
        String s = g.toJson(po);
        return g.fromJson(s, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    private void findResultGroupedByAgents() {
        // Rows are cleared and the list refreshed before the request, so the previous page does
        // not stay on screen while the new one loads.
        agentAdapter.clearAgents();
        agentAdapter.notifyDataSetChanged();
        agentParamMap.put("action", "findCobrokeOpportunitiesByContacts");
        agentParamMap.put("resultGrouping", "byAgent");
        new SimpleRequestResponseTask(baseActivity, PackageUtil.getBaseUrl(baseActivity) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                agentParamMap, "matchedContacts", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray contacts = json.getJSONObject("matchedContacts").getJSONArray("contacts");
                // The total is read only from the first response. Later pages keep it, and cancel
                // uses it to rebuild the label.
                if (totalCount == -1) {
                    totalCount = json.getJSONObject("matchedContacts").getInt("numContacts");
                }
                if (totalCount == 0) {
                    // When there are no results, the list's parent shows its first child and hides
                    // every later sibling, so the layout must place the view meant for zero
                    // results first.
                    ViewGroup parent = (ViewGroup) listViewAgents.getParent();
                    parent.getChildAt(0).setVisibility(View.VISIBLE);
                    for (int i = 1; i < parent.getChildCount(); i++) {
                        parent.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    for (int i = 0; i < contacts.length(); i++) {
                        // Each contact's contactInformation object becomes an AgentPO appended
                        // straight to the adapter's backing list.
                        JSONObject info = contacts.getJSONObject(i).getJSONObject("contactInformation");
                        AgentPO po = SearchListingResultAgentAdapter.jsonToAgentPO(info);
                        agentAdapter.getAgents().add(po);
                    }
                    // Whole pages plus one for any remainder. For example, 250 gives 2 + 1 = 3
                    // pages, and 200 gives exactly 2.
                    pageNo = totalCount / 100;
                    int left = totalCount % 100;
                    if (left > 0) {
                        pageNo = pageNo + 1;
                    }
                    count.setText(totalCount + " Agents | " + "Page " + CurrentPageNo + " of " + pageNo);
                    // A fresh all-false array sized to the new rows, so no ticks carry over from a
                    // previous page.
                    agentAdapter.setCheckBoxState(new boolean[agentAdapter.getAgents().size()]);
                    agentMSA2.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    private void configureActions() {
        // The third argument is true only for action, ssm and sms, the same three items the cancel
        // handler makes visible.
        final ActionsLinearLayout.ActionItem action = new ActionsLinearLayout.ActionItem(null, baseActivity.getString(R.string.action), true, null);
        final ActionsLinearLayout.ActionItem ssm = new ActionsLinearLayout.ActionItem(null, baseActivity.getString(R.string.SSM_TEXT), true, null);
        final ActionsLinearLayout.ActionItem sms = new ActionsLinearLayout.ActionItem(null, baseActivity.getString(R.string.sms), true, null);
        final ActionsLinearLayout.ActionItem blacklist = new ActionsLinearLayout.ActionItem(null,
                baseActivity.getString(R.string.searchListingsAgentresult_blacklist), false, null);
        final ActionsLinearLayout.ActionItem unblacklist = new ActionsLinearLayout.ActionItem(null,
                baseActivity.getString(R.string.searchListingsAgentresult_unblacklist), false, null);
        final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, baseActivity.getString(R.string.cancel), false, null);
        final ActionsLinearLayout.ActionItem ssmSend = new ActionsLinearLayout.ActionItem(null, "Send SSM", false, null);
        final ActionsLinearLayout.ActionItem smsSend = new ActionsLinearLayout.ActionItem(null, "Send SMS", false, null);

        // Enters blacklist mode: shows blacklist, unblacklist and cancel, adds row checkboxes, and
        // hides paging.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked(false) triggers the check-all listener only when the box was checked,
                // which then also clears the selection.
                checkAll.setChecked(false);
                action.setVisible(false);
                ssm.setVisible(false);
                ssmSend.setVisible(false);
                sms.setVisible(false);
                blacklist.setVisible(true);
                unblacklist.setVisible(true);
                cancel.setVisible(true);
                smsSend.setVisible(false);
                agentActions.drawActionBar();
                sort.setVisibility(View.GONE);
                checkAll.setVisibility(View.VISIBLE);
                agentAdapter.setShowCheckBox(true);
                // All rows start unticked, and the selection is cleared just below to match.
                agentAdapter.setCheckBoxState(new boolean[agentAdapter.getAgents().size()]);
                listViewAgents.invalidateViews();
                selectedAgents.clear();
                textViewPaging.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.GONE);
            }
        });

        // Returns to browsing mode: resets both flags and the adapter's filters, hides the
        // checkboxes, restores paging, and rebuilds the page label from totalCount.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAll.setChecked(false);
                action.setVisible(true);
                ssm.setVisible(true);
                ssmSend.setVisible(false);
                smsSend.setVisible(false);
                sms.setVisible(true);
                blacklist.setVisible(false);
                unblacklist.setVisible(false);
                cancel.setVisible(false);
                agentActions.drawActionBar();
                ssmOnly = false;
                smsOnly = false;
                sort.setVisibility(View.GONE);
                checkAll.setVisibility(View.GONE);
                agentAdapter.setSSMAgentsOnly(false);
                agentAdapter.setShowCheckBox(false);
                agentAdapter.setCheckBoxState(new boolean[agentAdapter.getAgents().size()]);
                agentAdapter.setUnBlacklistedOnly(false);
                agentAdapter.notifyDataSetChanged();
                listViewAgents.invalidateViews();
                selectedAgents.clear();
                textViewPaging.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnPrevious.setVisibility(View.VISIBLE);
                count.setText(totalCount + " Agents | " + "Page " + CurrentPageNo + " of " + pageNo);
            }
        });

        // Enters SSM mode, where ssmSend and cancel are the only visible items and the label
        // counts agents eligible for SSM.
        ssm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ssm send ");
                action.setVisible(false);
                ssm.setVisible(false);
                ssmSend.setVisible(true);
                sms.setVisible(false);
                blacklist.setVisible(false);
                unblacklist.setVisible(false);
                cancel.setVisible(true);
                smsSend.setVisible(false);
                agentActions.drawActionBar();
                sort.setVisibility(View.GONE);
                checkAll.setVisibility(View.VISIBLE);
                ssmOnly = true;
                smsOnly = false;
                agentAdapter.setShowCheckBox(true);
                agentAdapter.setCheckBoxState(new boolean[agentAdapter.getAgents().size()]);
                agentAdapter.setUnBlacklistedOnly(true);
                // Sets the adapter flags before the redraw. ssmOnlyAgents is rebuilt from the full
                // page list, separately from whatever the adapter shows.
                agentAdapter.setSSMAgentsOnly(true);
                listViewAgents.invalidateViews();
                selectedAgents.clear();
                textViewPaging.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.GONE);
                rebuildSsmOnlyAgents();
                count.setText(ssmOnlyAgents.size() + " Agents");

            }
        });
        ssmSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ssmSend");
                // The subscription check runs before the empty-selection check, so users below the
                // professional tier see the limitation message even when nothing is ticked.
                if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(getActivity()))) {
                    baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                            baseActivity.getString(R.string.featurelimited));
                } else if (selectedAgents.size() == 0) {
                    baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                            baseActivity.getString(R.string.ssm_noRecipientSelected));
                } else {
                    String toUserIds = "";
                    String positions = "";
                    for (int n = 0; n < selectedAgents.size(); n++) {
                        AgentPO agentPO = selectedAgents.get(n);
                        // Builds parallel comma-separated lists of user ids and row positions. For
                        // example, agents on rows 0 and 5 give positions "0,5", and an agent
                        // missing from the adapter list gives -1.
                        toUserIds += (n == 0 ? "" : ",") + agentPO.getUserId();
                        int index = agentAdapter.getAgents().indexOf(agentPO);
                        positions += (n == 0 ? "" : ",") + index;
                    }
                    // The lead is logged for every selected agent before goToComposeSSM applies
                    // its own eligibility filter.
                    new LeadGenerationTask(baseActivity).setFeature("4")
                            .setFromUserId(UserDao.getUserId(baseActivity)).setMedium("4").setToUserId(toUserIds).setPosition(positions).run();
                    goToComposeSSM();
                }
            }
        });
        // Enters SMS mode and counts the agents on the page that are eligible for SMS.
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.setVisible(false);
                ssm.setVisible(false);
                ssmSend.setVisible(false);
                sms.setVisible(false);
                blacklist.setVisible(false);
                unblacklist.setVisible(false);
                cancel.setVisible(true);
                smsSend.setVisible(true);
                agentActions.drawActionBar();
                sort.setVisibility(View.GONE);
                checkAll.setVisibility(View.VISIBLE);
                smsOnly = true;
                ssmOnly = false;
                agentAdapter.setUnBlacklistedOnly(true);
                agentAdapter.setShowCheckBox(true);
                agentAdapter.setCheckBoxState(new boolean[agentAdapter.getAgents().size()]);
                if (smsOnly) {
                    smsAgents.clear();
                    List<AgentPO> agentList = agentAdapter.getAgents();
                    for (AgentPO agent : agentList) {
                        if (!agent.getBlacklisted().equals("Yes") && !StringUtil.isNullOrEmpty(agent.getAgencyName())
                                && agent.getAgencyName().length() > 0
                                && !agent.getAgencyName().equals("NIL(Not registered under any estate agent)")
                                && !StringUtil.isNullOrEmpty(agent.getCeaRegNo()) && agent.getCeaRegNo().length() > 0) {
                            smsAgents.add(agent);
                        }
                    }
                    count.setText(smsAgents.size() + " Agents");
                }
                agentAdapter.setUnBlacklistedOnly(true);
                agentAdapter.setSSMAgentsOnly(false);
                listViewAgents.invalidateViews();
                selectedAgents.clear();
                textViewPaging.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.GONE);
                count.setText(smsAgents.size() + " Agents");
            }
        });
        // Sending SMS needs at least one ticked agent; massSMS checks this.
        smsSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                massSMS();
            }
        });


        blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending requires a selection. The confirmation dialog and the server call
                // follow, and the rows are actually changed later in handleBlacklistResponse.
                if (selectedAgents.size() == 0) {
                    baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                            baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
                } else {
                    blacklistAgent();
                    agentAdapter.notifyDataSetChanged();
                }
            }
        });
        unblacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAgents.size() == 0) {
                    baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                            baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
                } else {
                    unblackListAgent();
                    agentAdapter.notifyDataSetChanged();
                }
            }
        });

        // Every item is added once and the bar is drawn once. The handlers then only toggle
        // visibility and redraw.
        this.agentActions.addActionItem(action);
        this.agentActions.addActionItem(sms);
        this.agentActions.addActionItem(ssm);
        this.agentActions.addActionItem(ssmSend);
        this.agentActions.addActionItem(smsSend);
        this.agentActions.addActionItem(blacklist);
        this.agentActions.addActionItem(unblacklist);
        this.agentActions.addActionItem(cancel);
        this.agentActions.drawActionBar();
    }

    public void addAllAgentsToSelectedList() {
    }

    public void removeAllAgentsFromSelectedList() {
    }

    public void handleCheckAllAgents(boolean checkAll) {
    }

    /**
     * Appends without a duplicate check, so adding the same agent twice lists it twice.
     */
    public void addSelectedAgent(AgentPO po) {
        this.selectedAgents.add(po);
    }

    public void checkAgentSectionHeaderCheckBox(boolean checked) {
    }

    public void removeSelectedAgent(AgentPO selectedPO) {
        // ArrayList.remove(Object) removes only the first element equal to the argument.
        this.selectedAgents.remove(selectedPO);

    }

    private void goToComposeSSM() {
        ArrayList<AgentPO> agentsWithSsm = new ArrayList<AgentPO>();
        // For a single agent, three checks each show the same error message. After they pass, an
        // existing local conversation is reused if there is one.
        if (selectedAgents.size() == 1) {
            AgentPO agentPO = selectedAgents.get(0);
            if (StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())) {
                baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                        baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
            } else if (!StringUtil.parseBoolean(agentPO.getHasToken())) {
                baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                        baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
            } else if (StringUtil.isNullOrEmpty(agentPO.getAgencyName())
                    || agentPO.getAgencyName().equals("NIL(Not registered under any estate agent)")) {
                baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                        baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
            } else {
                SSMConversationDao ssmConversationDao = new SSMConversationDao(baseActivity);
                // The DAO is opened just for this lookup and closed before any activity starts.
                ssmConversationDao.open();
                SsmConversationPO conversationPO = ssmConversationDao.getSsmConversationByUserId(agentPO.getUserId());
                ssmConversationDao.close();
                if (conversationPO != null) {
                    // Reopens the existing conversation by id, type and last-load marker instead
                    // of starting a new one.
                    Intent i = new Intent(baseActivity, SSMMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("conversationId", conversationPO.getConversationId());
                    bundle.putString("conversationType", conversationPO.getType());
                    bundle.putString("dateLastLoad", conversationPO.getMessageDateLastLoad());
                    i.putExtras(bundle);
                    baseActivity.startActivity(i);
                } else {
                    for (AgentPO agent : selectedAgents) {
                        // Keeps agents that have a token, an agency name and a registration
                        // number.
                        if (StringUtil.parseBoolean(agent.getHasToken()) && !StringUtil.isNullOrEmpty(agent.getAgencyName())
                                && !StringUtil.isNullOrEmpty(agent.getCeaRegNo())) {
                            agentsWithSsm.add(agent);
                        }
                    }
                    // The list is created at the top of the method and never null, so only the
                    // size check decides.
                    if (agentsWithSsm == null || agentsWithSsm.size() == 0) {
                        baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                                baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
                    } else {
                        Intent intent = new Intent(baseActivity, SSMMessageActivity.class);
                        // The list travels as a Serializable extra, so AgentPO must be
                        // serializable.
                        intent.putExtra("AgentPOList", agentsWithSsm);
                        baseActivity.startActivity(intent);
                    }

                }
            }

        } else {
            // Several agents: no per-agent error is shown. Agents without a token, agency name or
            // registration number are dropped, and an error appears only if none remain.
            for (AgentPO agent : selectedAgents) {
                if (StringUtil.parseBoolean(agent.getHasToken()) && !StringUtil.isNullOrEmpty(agent.getAgencyName())
                        && !StringUtil.isNullOrEmpty(agent.getCeaRegNo())) {
                    agentsWithSsm.add(agent);
                }
            }
            if (agentsWithSsm == null || agentsWithSsm.size() == 0) {
                baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                        baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
            } else {
                Intent intent = new Intent(baseActivity, SSMMessageActivity.class);
                intent.putExtra("AgentPOList", agentsWithSsm);
                baseActivity.startActivity(intent);
            }
        }
    }

    private void massSMS() {
        if (selectedAgents == null || selectedAgents.size() == 0) {
            baseActivity.showAlertDialog(baseActivity.getString(R.string.error),
                    baseActivity.getString(R.string.searchListingsAgentresult_smsNoRecipientError));
        } else {
            // The dialog offers two targets: selected agents without SSM, or all selected agents.
            // Each opens an SMS chooser and logs a lead.
            final Dialog dialog = new Dialog(baseActivity);
            dialog.setContentView(R.layout.sms_dialog_row);

            dialog.setTitle(baseActivity.getString(R.string.searchResultListings_smsTitle));
            // Computed once when the dialog is built, from agents with no token who are not
            // blacklisted as "Yes". The "All" button instead reads selectedAgents when it is
            // clicked.
            final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();
            for (AgentPO agent : selectedAgents) {
                if (!StringUtil.parseBoolean(agent.getHasToken()) && !agent.getBlacklisted().equals("Yes")) {
                    agentsWithoutSsm.add(agent);
                }
            }
            Button withoutSSMTV = (Button) dialog.findViewById(R.id.textView_withoutSSM);
            withoutSSMTV.setText(baseActivity.getString(R.string.searchResultListings_smsWithoutSSM, agentsWithoutSsm.size()));
            withoutSSMTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agentsWithoutSsm.size() != 0) {
                        // Contact numbers are joined with ";" and passed to the chooser, which
                        // opens over this dialog. This dialog stays open.
                        new SimpleRowsDialog(baseActivity, null, new SmsChoiceAdapter(baseActivity, StringUtil.listToString(agentsWithoutSsm, ";",
                                "contactNumber"))).show();
                        String toUserIds = "";
                        String positions = "";
                        for (int n = 0; n < agentsWithoutSsm.size(); n++) {
                            AgentPO agentPO = agentsWithoutSsm.get(n);
                            toUserIds += (n == 0 ? "" : ",") + agentPO.getUserId();
                            int index = agentAdapter.getAgents().indexOf(agentPO);
                            positions += (n == 0 ? "" : ",") + index;
                        }
                        new LeadGenerationTask(baseActivity).setFeature("4")
                                .setFromUserId(UserDao.getUserId(baseActivity)).setMedium("1").setToUserId(toUserIds).setPosition(positions).run();
                    }

                }
            });
            Button allTV = (Button) dialog.findViewById(R.id.textView_all);
            // This count includes blacklisted agents, because it is simply the size of the
            // selection.
            allTV.setText(baseActivity.getString(R.string.searchResultListings_smsAll, this.selectedAgents.size()));
            allTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedAgents.size() != 0) {
                        new SimpleRowsDialog(baseActivity, null, new SmsChoiceAdapter(baseActivity, StringUtil.listToString(selectedAgents, ";",
                                "contactNumber"))).show();
                        String toUserIds = "";
                        String positions = "";
                        for (int n = 0; n < selectedAgents.size(); n++) {
                            AgentPO agentPO = selectedAgents.get(n);
                            // Blacklisted agents are skipped only in the lead log. The chooser
                            // above still receives every selected contact number.
                            if (!agentPO.getBlacklisted().equals("Yes")) {
                                toUserIds += (n == 0 ? "" : ",") + agentPO.getUserId();
                                int index = agentAdapter.getAgents().indexOf(agentPO);
                                positions += (n == 0 ? "" : ",") + index;
                            }
                        }
                        new LeadGenerationTask(baseActivity).setFeature("4")
                                .setFromUserId(UserDao.getUserId(baseActivity)).setMedium("1").setToUserId(toUserIds).setPosition(positions).run();
                    }
                }
            });
            Button cancelButton = (Button) dialog.findViewById(R.id.textView_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The warning is shown after the SMS dialog, so it appears on top. Tapping outside
            // dismisses it.
            Dialog warning = UIUtil.getAlertDialog(getActivity(), "Warning",
            		getString(R.string.searchAgentSendSMSWarning));
            warning.setCancelable(true);
        	warning.setCanceledOnTouchOutside(true);
            warning.show();
        }
    }

    private void blacklistAgent() {
        // The confirmation cannot be dismissed by back or outside taps. Cancel does nothing, and
        // the positive button starts the server request.
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(baseActivity);
        confirmationDialogBuilder.setMessage(baseActivity.getString(R.string.searchListingsAgentresult_blacklistAgentConfirmation));
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
        confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_blacklist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AgentListingsFragment.this.startBlacklistingAgent();
            }
        });
        confirmationDialogBuilder.create().show();
    }

    /**
     * Refills ssmOnlyAgents from the agents on the loaded page. An agent can receive SSM only if it
     * has a token, is not marked "Yes" as blacklisted, has an agency name other than the NIL
     * placeholder, and has a CEA registration number. This must match the filter in
     * goToComposeSSM.
     */
    private void rebuildSsmOnlyAgents() {
        // Cleared first so that repeated calls do not add the same agents again.
        ssmOnlyAgents.clear();
        for (AgentPO agent : agentAdapter.getAgents()) {
            if (StringUtil.parseBoolean(agent.getHasToken()) && !agent.getBlacklisted().equals("Yes")
                    && !StringUtil.isNullOrEmpty(agent.getAgencyName()) && agent.getAgencyName().length() > 0
                    && !agent.getAgencyName().equals("NIL(Not registered under any estate agent)")
                    && !StringUtil.isNullOrEmpty(agent.getCeaRegNo()) && agent.getCeaRegNo().length() > 0) {
                ssmOnlyAgents.add(agent);
            }
        }
    }

    /**
     * Builds the request from the selected agents. The adapter rows are marked only after the
     * server reports success.
     */
    private Map<String, String> generateBlackListParameterMap(String action) {
        Map<String, String> parametersMap = new HashMap<String, String>();

        parametersMap.put("action", action);
        String number = "";
        for (AgentPO po : selectedAgents) {
            // Each number gets a trailing comma. For example, contacts "A" and "B" give "A,B,",
            // and a null contact number becomes "null,".
            number += po.getContactNumber() + ",";
        }
        parametersMap.put("mobile", number);
        parametersMap.put("appName", "Cobroke");
        return parametersMap;
    }

    private void startBlacklistingAgent() {
        // The progress dialog and the parameters are prepared on the UI thread, so the request
        // uses the selection as it was at confirmation.
        baseActivity.showProgressDialog();
        final Map<String, String> parametersMap = generateBlackListParameterMap("blackListAgent");
        // Android does not allow network calls on the main thread, so the post runs on its own
        // thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = PackageUtil.getBaseUrl(baseActivity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    final JSONObject jsonResponse = JSONHTTPPoster.doPost(baseActivity, url, parametersMap);
                    // The response is handled back on the UI thread because it updates dialogs and
                    // list rows.
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            handleBlacklistResponse(jsonResponse);
                            baseActivity.hideProgressDialog();
                        }

                    });
                } catch (Exception e) {
                    // ExceptionHandler is a Runnable posted to the UI thread, so error reporting
                    // also happens there.
                    baseActivity.runOnUiThread(new ExceptionHandler(baseActivity, e));
                }
            }

        }).start();
    }

    private void handleBlacklistResponse(JSONObject jsonResponse) {
        try {
            // The error key is checked both exactly and case-insensitively.
            if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
                String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
                UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.error), errorMsg).show();
            } else {
                UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.app_name),
                        baseActivity.getString(R.string.searchListingsAgentresult_blacklistSuccess)).show();
                for (AgentPO selectedPO : selectedAgents) {
                    // The adapter is notified of each selected agent before the list is reordered.
                    agentAdapter.blackListedAgent(selectedPO);
                }
                List<AgentPO> agentList = agentAdapter.getAgents();
                List<AgentPO> blacklistedAgents = new ArrayList<AgentPO>();
                for (AgentPO selectedPO : selectedAgents) {
                    for (AgentPO po : agentList) {
                        // Rows are matched by contact number, and only the first match per
                        // selected agent is marked and moved. Removing inside the for-each loop
                        // works only because break follows at once. For example, [A,B,C] with B
                        // selected becomes [A,C,B].
                        if (po.getContactNumber() != null && po.getContactNumber().equals(selectedPO.getContactNumber())) {
                            // Blacklisted agents are moved to the end of the list
                            po.setBlacklisted("Yes");
                            blacklistedAgents.add(po);
                            agentList.remove(po);
                            break;
                        }
                    }
                }
                // Moved agents are appended in selection order.
                agentList.addAll(blacklistedAgents);
                agentAdapter.setAgents(agentList);
                // Row positions have changed, so all checkboxes are reset to unticked.
                agentAdapter.setCheckBoxState(new boolean[agentList.size()]);
                agentMSA2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new ExceptionHandler(baseActivity, e).run();
        }
    }

    /**
     * Same confirm-then-post pattern as blacklistAgent, but it sends the remove-from-blacklist
     * action.
     */
    public void unblackListAgent() {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(baseActivity);
        confirmationDialogBuilder.setMessage(baseActivity.getString(R.string.searchListingsAgentresult_unblacklistAgentConfirmation));
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
        confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_unblacklist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AgentListingsFragment.this.startUnblacklistingAgent();
            }
        });
        confirmationDialogBuilder.create().show();
    }

    private void startUnblacklistingAgent() {
        baseActivity.showProgressDialog();
        // The same parameter builder is used as for blacklisting; only the action name differs.
        final Map<String, String> parametersMap = generateBlackListParameterMap("removeAgentFromBlackList");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = PackageUtil.getBaseUrl(baseActivity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    final JSONObject jsonResponse = JSONHTTPPoster.doPost(baseActivity, url, parametersMap);
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            handleUnblacklistResponse(jsonResponse);
                            baseActivity.hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    baseActivity.runOnUiThread(new ExceptionHandler(baseActivity, e));
                }
            }

        }).start();
    }

    private void handleUnblacklistResponse(JSONObject jsonResponse) {
        try {
            // On an error response the message is shown in a dialog, and the list is left as it
            // is.
            if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
                String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
                UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.error), errorMsg).show();
            } else {
                UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.app_name),
                        baseActivity.getString(R.string.searchListingsAgentresult_unblacklistSuccess)).show();
                for (AgentPO selectedPO : selectedAgents) {
                    // The adapter is notified of each selected agent, then the matching rows are
                    // updated below.
                    agentAdapter.unblackListedAgent(selectedPO);
                }
                List<AgentPO> agentList = agentAdapter.getAgents();
                for (AgentPO selectedPO : selectedAgents) {
                    for (AgentPO po : agentList) {
                        if (po.getContactNumber() != null && po.getContactNumber().equals(selectedPO.getContactNumber())) {
                            // "NO" counts as not blacklisted, because every other check compares
                            // only with "Yes". Rows keep their current position and are not moved
                            // back.
                            po.setBlacklisted("NO");
                            break;
                        }
                    }
                }
                agentMSA2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new ExceptionHandler(baseActivity, e).run();
        }
    }

    private void setUpPopUpMenu() {
        // The popup is anchored to the sort layout that opens it.
        PopupMenu sortByPopup = new PopupMenu(this.getActivity(), sort);
        sortByPopup.getMenuInflater().inflate(R.menu.sort_projects_menu, sortByPopup.getMenu());
        sortByPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.sort_by_total_listings_menu_option) {
                }
                if (item.getItemId() == R.id.sort_by_name_menu_option) {
                }
                // Returning true marks the menu click as handled.
                return true;
            }

        });
        sortByPopup.show();
    }
}
