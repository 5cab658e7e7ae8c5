/*
 * Drives an Android screen with two tabs: agent results from a free-text search or a paged
 * cobroke-agent query, and blacklisted agents paged from the server. The integer inEditMode
 * records the current state and decides three things: what load-more fetches, which list the
 * mass-message filters read, and how unblacklist results are applied. The overridden selection
 * methods maintain selectedAgents, and the SMS, SSM, blacklist and unblacklist actions consume
 * that list. Blacklist changes are posted on a worker thread. The response goes into the inherited
 * jsonResponse field, and handlers run on the UI thread read it from there.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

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

public class SearchAgentActivity extends FindAgentBaseActivity implements AdapterView.OnItemClickListener,AgentListingsInterface
{
	/**
	 * Lets anonymous listeners, dialogs and tasks refer to the activity without qualifying this.
	 */
	private final SearchAgentActivity activity = this;

	private EditText searchEditText;
	private ListView listview;
	private TextView searchAgentTextView;
	private TextView blackListTextView;
	private LinearLayout searchAgentLinearLayout;
	private Button actionButton;
	private ImageView smsButton;
	private ImageView ssmButton;
	private ImageView blackListButton;
	private ImageView unblackListButton;
	private ImageView crossButton;
	private Button sendMassSMSButton;
	private Button sendMassSSMButton;
	/**
	 * Agents picked through the checkboxes. Add and remove match them by user id, while blacklist
	 * results match them by contact number. The list is recreated empty on each tab switch.
	 */
	private ArrayList<AgentPO> selectedAgents;
	private ImageView imageViewBack;

	private boolean massSSMView = false;
	private boolean massSMSView = false;
	/**
	 * State code: 0 is the plain list, 1 is selecting with the action bar shown, 2 is the
	 * blacklist view, and 3 is set once a cobroke page has loaded. showActionBar overwrites it
	 * with 0 or 1.
	 */
	private int inEditMode = 0;
	/**
	 * True while the blacklist tab is active. showActionBar leaves it alone, so search and the
	 * list rebuild rely on it to know the tab.
	 */
	private boolean blackListViewMode = false;
	
	protected static final String PARAM_NAME = "name";
	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PARAM_APP_NAME = "appName";
	
	protected List<AgentPO> blacklistAgentList;
	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
	protected static String ACTION_AGENT_CONNECT_FIND_BLACKLISTED_AGENTS = "findBlacklistedAgents";
	/**
	 * Page size sent as limit on every paged request. Each load-more advances the matching start
	 * index by this amount, e.g. 0, 50, 100.
	 */
	private static final int LIMIT = 50;
	/**
	 * Offset for blacklisted-agent pages, reset to 0 whenever the blacklist tab is opened.
	 */
	private int startIndex = 0;
	private int activePage = 0;

	/**
	 * Offset for cobroke-agent pages, kept apart from startIndex so each list pages on its own.
	 */
	private int cobrokeAgentStartIndex = 0;

	@Override
	int getRootLayout()
	{
		return R.layout.search_agent;
	}

	@Override
	void getParametersFromIntent()
	{}

	@Override
	void setViews()
	{
		super.setViews();

		activePage = 0;
		selectedAgents = new ArrayList<AgentPO>();

		searchEditText = (EditText) findViewById(R.id.editText_searchAgent);
		listview = (ListView) findViewById(R.id.listview_agents);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);

		searchAgentTextView = (TextView) findViewById(R.id.textView_searchAgent);
		blackListTextView = (TextView) findViewById(R.id.textView_blacklistAgent);
		searchAgentLinearLayout = (LinearLayout)findViewById(R.id.searchBoxLayout);
		
		
		// activePage was set to 0 just above, so this first branch is the one taken during setup.
		if (activePage == 0)
		{
			searchAgentTextView.setBackgroundResource(R.drawable.textunderline);
			blackListTextView.setBackgroundResource(0);
			
		}
		else
		{
			searchAgentTextView.setBackgroundResource(0);
			blackListTextView.setBackgroundResource(R.drawable.textunderline);
			
		}

		actionButton = (Button) findViewById(R.id.button_agentAction);

		smsButton = (ImageView) findViewById(R.id.button_sms);
		ssmButton = (ImageView) findViewById(R.id.button_ssm);
		blackListButton = (ImageView) findViewById(R.id.button_blacklist);
		unblackListButton = (ImageView) findViewById(R.id.button_unblacklist);
		crossButton = (ImageView) findViewById(R.id.button_cross);
		sendMassSSMButton = (Button) findViewById(R.id.button_sendMassSSM);
		sendMassSMSButton = (Button) findViewById(R.id.button_sendMassSMS);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		// Starts empty so list rebuilds and lead position lookups have a non-null list before any
		// blacklist fetch.
		blacklistAgentList = new ArrayList<AgentPO>();
		((LoadMoreListView)listview).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// In modes 0 and 1 nothing is fetched and the spinner is just stopped. Mode 3
				// pages cobroke agents and mode 2 pages blacklisted agents, each advancing by
				// LIMIT.
				if(inEditMode == 1 || inEditMode== 0) {
					((LoadMoreListView)listview).onLoadMoreComplete();
				}else if(inEditMode== 3){
					cobrokeAgentStartIndex += LIMIT;
					FindCobrokeAgents();
				} else if(inEditMode == 2){
					startIndex += LIMIT;
					searchBlacklistedAgent();
				}
			}
		});

		// The first cobroke page loads as the screen opens, with cobrokeAgentStartIndex still 0.
		FindCobrokeAgents();
	}

	public void search(View view)
	{
		// Hiding the action bar first drops any selection and checkbox state before new results
		// arrive.
		showActionBar(false);
		UIUtil.removeKeyboard(this, searchEditText);
		String keyword = searchEditText.getText().toString();
		// In the blacklist tab the keyword is not passed along here. populateRequestParameterMap
		// reads the same text from the box, and the list restarts at index 0.
		if(blackListViewMode) {
			loadBlackListAgents();
		} else {
			super.search(keyword, listview, true, true);
		}
	}

	public void loadSearchAgent(View view)
	{
		// The flags are reset before showActionBar(false), so its rebuild uses agentPOList rather
		// than the blacklist.
		activePage = 0;
		inEditMode = 0;
		blackListViewMode = false;
		massSSMView =false;
		massSMSView = false;
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.GONE);
		
		selectedAgents = new ArrayList<AgentPO>();
		
		
		showActionBar(false);
		searchAgentTextView.setBackgroundResource(R.drawable.textunderline);
		blackListTextView.setBackgroundResource(0);
		searchAgentLinearLayout.setVisibility(View.VISIBLE);
		// Reuses agent results already held in agentPOList instead of requesting them again. With
		// none held, the list is emptied.
		if (agentPOList != null && agentPOList.size()>0)
		{
			setUpListView(listview, true, true, agentPOList, null);
		}
		else 
		{
			adapter.clear();
		}

	}

	public void loadBlacklistedAgent(View view) {
		loadBlackListAgents();
	}
	
	private void loadBlackListAgents() {
		// Order matters here. showActionBar(false) resets inEditMode to 0, and
		// searchBlacklistedAgent sets it back to 2. startIndex and blacklistAgentList are reset so
		// the fetch starts at the first page.
		activePage = 1;
		inEditMode = 2;
		blackListViewMode = true;
		massSSMView =false;
		massSMSView = false;
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.GONE);

		selectedAgents = new ArrayList<AgentPO>();
		
		showActionBar(false);
		searchAgentTextView.setBackgroundResource(0);
		blackListTextView.setBackgroundResource(R.drawable.textunderline);
		searchAgentLinearLayout.setVisibility(View.VISIBLE);
		startIndex = 0;
		blacklistAgentList = new ArrayList<AgentPO>();
		searchBlacklistedAgent();
	}
	
	private void searchBlacklistedAgent() {
		// Restores mode 2 so that later load-more calls keep paging this list rather than doing
		// nothing.
		inEditMode = 2;
		String url = PackageUtil.getBaseUrl(this)+"/mobile/cobroke/postCobrokeListing2.cobroke";

		// The JSON page goes to the inherited result handler with blacklistAgentList and no title.
		// The load-more spinner is stopped afterwards.
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{
			@Override
			public void handleResponse(JSONObject json) throws Exception
			{
				handleAgentSearchResult(listview, true, true, json, blacklistAgentList, null);
				((LoadMoreListView)listview).onLoadMoreComplete();
			}
		}).execute();
	}

	/**
	 * Builds the findBlacklistedAgents request. For example, startIndex 50, limit 50 and the text
	 * "tan" give four entries. searchText is left out when the box is null or empty.
	 */
	private Map<String, String> populateRequestParameterMap()
	{
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_BLACKLISTED_AGENTS);
		parametersMap.put("startIndex", String.valueOf(startIndex));
		parametersMap.put("limit", LIMIT+"");
		
		String searchText = searchEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(searchText))
		{
			parametersMap.put("searchText", searchText);
		}
		
		return parametersMap;
	}
	
	@Override
	public void onItemClick(AdapterView<?> listview, View itemView, int position, long id)
	{
		// Sets the shared menu marker before opening the agent's listings screen.
		BaseActivity.GlobalVariables.currentMenu = "residentialListing";
		Intent intent = new Intent(activity, SearchListingsAgentListingsProjectListingsActivity.class);
		AgentPO agentsPO = (AgentPO) adapter.getItem(position);
		// Rows whose item is null open nothing.
		if (agentsPO != null)
		{

			intent.putExtra("agentUserID", agentsPO.getUserId());
			intent.putExtra("fromSearchAgent", "YES");
			intent.putExtra("agentMobile", agentsPO.getContactNumber());
			this.startActivity(intent);
		}
	}

	public void showActionBar(View view)
	{
		showActionBar(true);
	}

	public void hideActionBar(View view)
	{
		showActionBar(false);
	}

	public void showActionBar(boolean show)
	{
		// The flag is inverted for these three buttons: true hides them, while the selection
		// controls below are shown.
		actionButton.setVisibility(show ? View.GONE : View.VISIBLE);
		smsButton.setVisibility(show ? View.GONE : View.VISIBLE);
		ssmButton.setVisibility(show ? View.GONE : View.VISIBLE);
		// Showing in blacklist mode leaves the blacklist button as it is. Hiding always hides it.
		if(inEditMode != 2 || !show)
			blackListButton.setVisibility(show ? View.VISIBLE : View.GONE);

		unblackListButton.setVisibility(show ? View.VISIBLE : View.GONE);
		sendMassSMSButton.setVisibility(View.GONE);
		sendMassSSMButton.setVisibility(View.GONE);

		showCheckBox(show);

		crossButton.setVisibility(show ? View.VISIBLE : View.GONE);

		// Overwrites any mode 2 or 3 with 1 or 0.
		if (show)
		{
			inEditMode = 1;
		}
		else
		{
			inEditMode = 0;
		}

		// Hiding rebuilds the list for the active tab, which drops any SSM or SMS filtering.
		if (!show)
			setUpListView(listview, true, true, blackListViewMode ? blacklistAgentList : agentPOList, null);

		// reset the value of the check box when hiding the actionbar
		if (!show)
			handleCheckAll(false);

	}

	public void handleCheckAll(boolean checkAll)
	{
		if (agentDataAdapter != null)
		{
			// Overwrites every row state in place and writes the array back. Unchecking also
			// empties selectedAgents, while checking leaves selection to the callers.
			boolean[] checkBoxState = agentDataAdapter.getCheckBoxState();
			for (int i = 0; i < checkBoxState.length; i++)
			{
				checkBoxState[i] = checkAll;
			}

			agentDataAdapter.setCheckBoxState(checkBoxState);
			adapter.notifyDataSetChanged();
			
			if (checkAll == false)
			{
				selectedAgents.clear();
			}
		}
	}

	private void showCheckBox(boolean isVisible)
	{
		// Acts only once getTitleAdapter has created the header adapter. agentDataAdapter is used
		// without its own null check.
		if (agentTitleAdapter != null)
		{
			SectionTitleWithCheckboxAdapter titleAdapter = (SectionTitleWithCheckboxAdapter) agentTitleAdapter;
			titleAdapter.setShowCheckBox(isVisible);
			agentDataAdapter.setShowCheckBox(isVisible);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	BaseAdapter getTitleAdapter(String title)
	{
		// The same one-element array is passed to both the header listener and the header adapter.
		boolean checkBoxState[] = { false };
		SearchListingSortByAgentCheckBoxOnClickListener listener = new SearchListingSortByAgentCheckBoxOnClickListener(this, checkBoxState);
		agentTitleAdapter = new SectionTitleWithCheckboxAdapter(this, 0, title, false, false, listener, checkBoxState);
		return agentTitleAdapter;
	}

	@Override
	public void addAllAgentsToSelectedList()
	{
		// Rebuilds the selection from scratch. In the blacklist view every shown agent is taken.
		// Otherwise blacklisted agents are skipped, matching handleCheckAllAgents.
		selectedAgents.clear();
		for (AgentPO agentsPO : agentDataAdapter.getAgents())
		{
			if(inEditMode == 2 || blackListViewMode) {
				selectedAgents.add(agentsPO);
			} else {
				if(!agentsPO.agentIsBlacklisted()) {
					selectedAgents.add(agentsPO);
				}
			}
		}
	}

	@Override
	public void removeAllAgentsFromSelectedList()
	{
		selectedAgents.clear();
	}

	@Override
	public void handleCheckAllAgents(boolean checkAll)
	{
		boolean[] checkBoxState = agentDataAdapter.getCheckBoxState();
		List<AgentPO> agents = agentDataAdapter.getAgents();
		// Assumes checkBoxState and agents line up index for index. Outside the blacklist view,
		// checking all leaves blacklisted rows as they were, and unchecking clears every row.
		// Example: A, B (blacklisted), C all false with checkAll true gives true, false, true.
		for (int i = 0; i < checkBoxState.length; i++)
		{
			
			if(inEditMode == 2 || blackListViewMode)
			{
				checkBoxState[i] = checkAll;
			}
			else
			{
				AgentPO agentsPO = agents.get(i);
				if ((checkAll == true) && (agentsPO.agentIsBlacklisted() == true))
					continue;
				
				checkBoxState[i] = checkAll;
			}
		}

		agentDataAdapter.setCheckBoxState(checkBoxState);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void addSelectedAgent(AgentPO agentsPO)
	{
		// Removing first keeps at most one entry per user id, so reselecting an agent does not
		// duplicate it.
		removeSelectedAgent(agentsPO);
		selectedAgents.add(agentsPO);
	}

	@Override
	public void checkAgentSectionHeaderCheckBox(boolean checked)
	{
		SectionTitleWithCheckboxAdapter titleAdapter = (SectionTitleWithCheckboxAdapter) agentTitleAdapter;
		boolean[] checkBoxState = titleAdapter.getCheckBoxState();
		// Only the single header checkbox is changed, then the list is redrawn.
		checkBoxState[0] = checked;
		titleAdapter.setCheckBoxState(checkBoxState);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void removeSelectedAgent(AgentPO selectedPO)
	{
		// Matches by user id ignoring case and removes only the first match. The break is required
		// because continuing a for-each after removal throws ConcurrentModificationException.
		for (AgentPO agentsPO : selectedAgents)
		{
			if (agentsPO.getUserId().equalsIgnoreCase(selectedPO.getUserId()))
			{
				selectedAgents.remove(agentsPO);
				break;
			}
		}
	}

	public void sendmassSMS(View view)
	{
		// A null or empty selection only shows an error; no dialog opens.
		if (selectedAgents == null || selectedAgents.size() == 0)
		{
			showAlertDialog(getString(R.string.error), getString(R.string.searchListingsAgentresult_smsNoRecipientError));
		}
		else
		{
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.sms_dialog_row);
			dialog.setTitle(getString(R.string.searchResultListings_smsTitle));
			
			// Collects agents whose hasToken string does not parse as true. They are offered as a
			// separate choice from all selected agents.
			final List<AgentPO> agentsWithoutSsm = new ArrayList<AgentPO>();
			for(AgentPO agent : selectedAgents)
			{
				if(!StringUtil.parseBoolean(agent.getHasToken()))
					agentsWithoutSsm.add(agent);
			}
			Button withoutSSMTV = (Button) dialog.findViewById(R.id.textView_withoutSSM);
			withoutSSMTV.setText(getString(R.string.searchResultListings_smsWithoutSSM, agentsWithoutSsm.size()));
			
			withoutSSMTV.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(agentsWithoutSsm.size()!=0){
						// Numbers are joined with ";" from each agent's contactNumber field and
						// handed to the SMS choice dialog.
						SimpleRowsDialog rowsDialog = new SimpleRowsDialog(activity, null, new SmsChoiceAdapter(activity, StringUtil.listToString(agentsWithoutSsm, ";", "contactNumber")));
						rowsDialog.show();
						// Log lead generation
						String toUserIds = "";
						String positions = "";
						// Builds comma lists for the lead log, e.g. ids 11 and 42 at positions 3
						// and 7 give "11,42" and "3,7". An agent missing from the list gets -1.
						for(int n=0; n<agentsWithoutSsm.size(); n++)
						{
							AgentPO agentPO = agentsWithoutSsm.get(n);
							toUserIds += (n==0?"":",") + agentPO.getUserId();
							// The position list is blacklistAgentList in mode 2 and agentPOList
							// otherwise.
							int index  = (inEditMode == 2?blacklistAgentList:agentPOList).indexOf(agentPO);
							positions += (n==0?"":",") + index;
						}	
						new LeadGenerationTask(activity)
						.setFeature("4")
						.setFromUserId(UserDao.getUserId(activity))
						.setMedium("1")
						.setToUserId(toUserIds)
						.setPosition(positions)
						.run();
					}
				}
			});
			
			Button allTV = (Button) dialog.findViewById(R.id.textView_all);
			// Same flow as the button above, but over every selected agent.
			allTV.setText(getString(R.string.searchResultListings_smsAll, selectedAgents.size()));
			allTV.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(selectedAgents.size()!=0){
						SimpleRowsDialog simpleRowsDialog = new SimpleRowsDialog(activity, null, new SmsChoiceAdapter(activity, StringUtil.listToString(selectedAgents, ";", "contactNumber")));
						simpleRowsDialog.show();
						// Log lead generation
						String toUserIds = "";
						String positions = "";
						for(int n=0; n<selectedAgents.size(); n++)
						{
							AgentPO agentPO = selectedAgents.get(n);
							toUserIds += (n==0?"":",") + agentPO.getUserId();
							int index  = (inEditMode == 2?blacklistAgentList:agentPOList).indexOf(agentPO);
							positions += (n==0?"":",") + index;
						}	
						new LeadGenerationTask(activity)
						.setFeature("4")
						.setFromUserId(UserDao.getUserId(activity))
						.setMedium("1")
						.setToUserId(toUserIds)
						.setPosition(positions)
						.run();
					}
				}
			});

			Button cancelButton = (Button) dialog.findViewById(R.id.textView_cancel);
			cancelButton.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
			
			// The warning is shown after the choice dialog, so it appears above it. It can be
			// dismissed by touching outside it.
			Dialog warn = UIUtil.getAlertDialog(this, "Warning", getString(R.string.searchAgentSendSMSWarning));
			warn.setCancelable(true);
			warn.setCanceledOnTouchOutside(true);
			warn.show();
		}
	}

	/**
	 * Each number is followed by seperator, the last one included, e.g. "81,82,". An empty
	 * selection gives "".
	 */
	private String getSelectedAgentsNumber(String seperator)
	{
		String number = "";
		
		for (AgentPO agentPO : selectedAgents)
		{
			number += agentPO.getContactNumber()+ seperator;
		}
		
		return number;
	}

	public void blacklistAgent(View view)
	{
		// Nothing is sent until the user confirms; cancel closes the dialog and does nothing.
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
		confirmationDialogBuilder.setMessage(getString(R.string.searchListingsAgentresult_blacklistAgentConfirmation));
		confirmationDialogBuilder.setCancelable(false);
		confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
		confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_blacklist, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startBlacklistingAgent();
			}
		});
		AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		confirmationDialog.show();
	}
	
	private void startBlacklistingAgent()
	{
		// The progress dialog stays up until the UI-thread runnable handles the response and hides
		// it.
		showProgressDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = PackageUtil.getBaseUrl(activity)+"/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = generateBlacklistParameterMap("blackListAgent");
					// The response is stored in the inherited jsonResponse field, which
					// handleBlacklistResponse reads on the UI thread.
					jsonResponse = JSONHTTPPoster.doPost(activity, url, parametersMap);
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							handleBlacklistResponse();
							hideProgressDialog();
						}
					});
				}
				catch (Exception e)
				{
					// Exceptions are reported through ExceptionHandler on the UI thread.
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}

	private void handleBlacklistResponse()
	{
		try
		{
			// The error key is checked exactly, then ignoring case. On an error the message is
			// shown and the list is left unchanged.
			if(jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error"))
			{
				String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				UIUtil.getAlertDialog(activity, getString(R.string.error), errorMsg).show();
			}
			else
			{
				UIUtil.getAlertDialog(this, getString(R.string.app_name),getString(R.string.searchListingsAgentresult_blacklistSuccess)).show();
				List<AgentPO> agentList = agentDataAdapter.getAgents();
				
				List<AgentPO> blacklistedAgents = new ArrayList<AgentPO>();

				// Matches selected agents to shown rows by contact number, so rows with a null
				// number never match. Each match is marked YES, collected and removed. The break
				// is required after removing during iteration.
				for (AgentPO selectedPO : selectedAgents)
				{
					for (AgentPO po : agentList)
					{
						if (po.getContactNumber() != null && po.getContactNumber().equals(selectedPO.getContactNumber()))
						{
							po.setBlacklisted("YES");
							blacklistedAgents.add(po);
							agentList.remove(po);
							break;
						}
					}
				}
				
				// blacklisted agents are moved to the end of the list
				agentList.addAll(blacklistedAgents);

				agentDataAdapter.setAgents(agentList);
				// A new array sized to the reordered list starts all unchecked, since Java
				// zero-fills boolean arrays.
				agentDataAdapter.setCheckBoxState(new boolean[agentList.size()]);
				adapter.notifyDataSetChanged();
				
			}
			
		}
		catch (Exception e)
		{
			new ExceptionHandler(activity, e).run();
		}
	}
	
	/**
	 * generate the map of parameters for either the blacklisting/removing from blacklist api calling
	 */
	private Map<String, String> generateBlacklistParameterMap(String action)
	{
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", action);
		// The mobile value is the comma-joined selection from getSelectedAgentsNumber, trailing
		// comma included.
		parametersMap.put(PARAM_MOBILE, getSelectedAgentsNumber(","));
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		
		return parametersMap;
	}
	
	public void unblackListAgent(View view)
	{
		// Same confirm-then-post flow as blacklistAgent, with the unblacklist action.
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
		confirmationDialogBuilder.setMessage(getString(R.string.searchListingsAgentresult_unblacklistAgentConfirmation));
		confirmationDialogBuilder.setCancelable(false);
		confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
		confirmationDialogBuilder.setPositiveButton(R.string.searchListingsAgentresult_unblacklist, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startUnblacklistingAgent();
			}
		});
		AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		confirmationDialog.show();
	}
	
	private void startUnblacklistingAgent()
	{
		// Runs the same worker-thread post as blacklisting, handing off through jsonResponse to
		// handleUnblacklistResponse.
		showProgressDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = PackageUtil.getBaseUrl(activity)+"/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = generateBlacklistParameterMap("removeAgentFromBlackList");
					jsonResponse = JSONHTTPPoster.doPost(activity, url, parametersMap);

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							handleUnblacklistResponse();
							hideProgressDialog();
						}
					});
				}
				catch (Exception e)
				{
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}
	
	private void handleUnblacklistResponse()
	{
		try
		{
			// Errors are detected and shown as in handleBlacklistResponse, and the list is left
			// unchanged.
			if(jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error"))
			{
				String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				UIUtil.getAlertDialog(activity, getString(R.string.error), errorMsg).show();
			}
			else
			{
				UIUtil.getAlertDialog(this, getString(R.string.app_name),getString(R.string.searchListingsAgentresult_unblacklistSuccess)).show();
				List<AgentPO> agentList = agentDataAdapter.getAgents();

				// Selected agents are matched by contact number and marked "NO". In mode 2 they
				// also leave the list; in other views they stay in place.
				for (AgentPO selectedPO : selectedAgents)
				{
					for (AgentPO po : agentList)
					{
						if (po.getContactNumber() != null && po.getContactNumber().equals(selectedPO.getContactNumber()))
						{
							po.setBlacklisted("NO");
							if(inEditMode == 2) {
								agentList.remove(po);
							}
							break;
						}
					}
				}
				
				// Only a redraw happens here; checkbox state is not resized.
				adapter.notifyDataSetChanged();
				
			}
			
		}
		catch (Exception e)
		{
			new ExceptionHandler(activity, e).run();
		}
	}
	
	/**
	 * Keeps only agents with an SSM token whose blacklisted value is not "Yes" in any case. In the
	 * blacklist view the list is left as it is and only the checkboxes are shown.
	 */
	private void setUpListingDetailsWithSSM()
	{
		List<AgentPO> ssmList = new ArrayList<AgentPO> ();
		// Returns without any change if the list for the current mode is null.
		if((inEditMode == 2 && blacklistAgentList == null) || (inEditMode != 2 && agentPOList == null))
			return;
		for (AgentPO po : (inEditMode == 2)?blacklistAgentList:agentPOList)
		{
			// Boolean.valueOf is true only for "true" in any case. Null or any other text counts
			// as no token.
			if (Boolean.valueOf(po.getHasToken()))
			{
				if(StringUtil.isNullOrEmpty(po.getBlacklisted()))
				{
					ssmList.add(po);
				}
				else
				{
					if(!po.getBlacklisted().equalsIgnoreCase("Yes"))
						ssmList.add(po);
				}
			}
		}
		// Outside the blacklist view the list is replaced with the filtered one. In mode 2 only
		// the checkboxes change.
		if(inEditMode!=2)
			setUpListView(listview, true, true, ssmList, null);
		showCheckBox(true);
	}
	
	/**
	 * Keeps only agents with an agency name other than the "NIL(...)" placeholder and a CEA
	 * registration number, dropping those whose blacklisted value is "Yes" in any case.
	 */
	private void setUpListingDetailsWithSMS()
	{
		List<AgentPO> smsList = new ArrayList<AgentPO> ();
		// Returns without any change if the list for the current mode is null.
		if((inEditMode == 2 && blacklistAgentList == null) || (inEditMode != 2 && agentPOList == null))
			return;
		for (AgentPO po : (inEditMode == 2)?blacklistAgentList:agentPOList)
		{
			// Both the agency name and the CEA number must be non-empty. The agency also must not
			// equal the NIL text exactly, and that comparison is case-sensitive.
			if (!StringUtil.isNullOrEmpty(po.getAgencyName()) && po.getAgencyName().length()>0 && 
				!po.getAgencyName().equals("NIL(Not registered under any estate agent)") &&
				!StringUtil.isNullOrEmpty(po.getCeaRegNo()) && po.getCeaRegNo().length()>0)
			{
			if(StringUtil.isNullOrEmpty(po.getBlacklisted()))
				{
					smsList.add(po);
				}
				else
				{
					if(!po.getBlacklisted().equalsIgnoreCase("Yes"))
						smsList.add(po);
				}
			}
		}
		// massSMS sets mode 1 before calling, so from there agentPOList is filtered and shown.
		if(inEditMode!=2)
			setUpListView(listview, true, true, smsList, null);
		showCheckBox(true);
	}

	public void massSSM(View view)
	{
		massSSMView =true;
		massSMSView = false;
		ssmButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		crossButton.setVisibility(View.VISIBLE);
		sendMassSSMButton.setVisibility(View.VISIBLE);
		// In the blacklist tab the mode stays 2, so the filter reads blacklistAgentList and the
		// list is left as shown.
		inEditMode = blackListViewMode ? 2 : 1;
		setUpListingDetailsWithSSM();
	}
	
	public void massSMS(View view)
	{
		massSMSView = true;
		massSSMView = false;
		actionButton.setVisibility(View.GONE);
		ssmButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		sendMassSSMButton.setVisibility(View.GONE);
		sendMassSMSButton.setVisibility(View.VISIBLE);
		crossButton.setVisibility(View.VISIBLE);
		// Always set to 1, even in the blacklist tab.
		inEditMode = 1;
		setUpListingDetailsWithSMS();
	}

	public void sendMassSSM(View view)
	{
		// The subscription check comes before the recipient check, so limited users never reach
		// the empty-selection error.
		if(!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(this)))
		{
			showAlertDialog(getString(R.string.error), getString(R.string.featurelimited));
		}
		else
		if (selectedAgents == null || selectedAgents.size() == 0)
		{
			showAlertDialog(getString(R.string.error), getString(R.string.ssm_noRecipientSelected));
		}
		else
		{
			// Log lead generation
			String toUserIds = "";
			String positions = "";
			for(int n=0; n<selectedAgents.size(); n++)
			{
				AgentPO agentPO =selectedAgents.get(n);
				toUserIds += (n==0?"":",") + agentPO.getUserId();
				// Positions always come from agentPOList, whichever tab is active. An agent not
				// found gives -1.
				int index  = agentPOList.indexOf(agentPO);
				positions += (n==0?"":",") + index;
			}	
			// Same lead log as the SMS flow, but with medium "4" instead of "1".
			new LeadGenerationTask(this)
			.setFeature("4")
			.setFromUserId(UserDao.getUserId(this))
			.setMedium("4")
			.setToUserId(toUserIds)
			.setPosition(positions)
			.run();
			
			goToComposeSSM();
		}
	}	
	
	private void FindCobrokeAgents()
	{
		Map<String,String> cobrokeagents = new HashMap<String, String>();
		// Pages with cobrokeAgentStartIndex and LIMIT, e.g. a second page sends 50 and 50.
		cobrokeagents.put("startIndex", String.valueOf(cobrokeAgentStartIndex));
		cobrokeagents.put("limit",LIMIT+"");
		cobrokeagents.put("action", "findCobrokeAgents");

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(SearchAgentActivity.this)+"/mobile/cobroke/sms.cobroke", cobrokeagents, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{

			@Override
			public void handleResponse(JSONObject json) throws Exception
			{

				if (json.has("data"))
				{
					// Mode 3 is set only once data arrives, so later load-more calls fetch the
					// next cobroke page.
					inEditMode = 3;
					JSONObject cobrokeJson = json.getJSONObject("data");
					String cobrokeListingCount = "Latest SMS Cobroke Agents ";
					// Example: numContacts "12" gives "Latest SMS Cobroke Agents  (12 )". A
					// missing, null or "0" count leaves the base text.
					if (cobrokeJson.has("numContacts") && !cobrokeJson.isNull("numContacts") && !cobrokeJson.getString("numContacts").equalsIgnoreCase("0"))
					{

						cobrokeListingCount +=" ("+cobrokeJson.getString("numContacts")+" )";
					}

					// The page goes through the same inherited handler as blacklist results, with
					// blacklistAgentList as the list argument and the count as the title.
					handleAgentSearchResult(listview, true, true, json, blacklistAgentList, cobrokeListingCount);
					
					((LoadMoreListView)listview).onLoadMoreComplete();
				}
				else
				{
					((LoadMoreListView)listview).onLoadMoreComplete();
				}
			}

		}).setCheckResponse(false).execute();	
	}	

	private void goToComposeSSM()
	{
		// With exactly one recipient who has a stored conversation, that conversation is reopened.
		// The DAO is opened just before the lookup and closed right after it.
		if(selectedAgents.size()==1)
		{
			SSMConversationDao ssmConversationDao = new SSMConversationDao(this);
			ssmConversationDao.open();
			AgentPO agentPO = selectedAgents.get(0);
			SsmConversationPO conversationPO = ssmConversationDao.getSsmConversationByUserId(agentPO.getUserId());
			ssmConversationDao.close();
			
			if(conversationPO != null)
			{
				Intent i = new Intent(this, SSMMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("conversationId", conversationPO.getConversationId());
				bundle.putString("conversationType", conversationPO.getType());
				bundle.putString("dateLastLoad", conversationPO.getMessageDateLastLoad());
				i.putExtras(bundle);
				this.startActivity(i);
				// Returning here keeps the generic compose screen from also opening.
				return;
			}
		}

		// Otherwise the whole selection is passed as the "AgentPOList" extra.
		Intent intent = new Intent(this, SSMMessageActivity.class);
		intent.putExtra("AgentPOList", selectedAgents);
		this.startActivity(intent);
	}
}
