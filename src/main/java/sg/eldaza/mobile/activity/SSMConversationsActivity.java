/*
 * Lists the user's SSM conversations: it shows what the local conversation store holds, then asks
 * the server for up to 50 entries from startIndex, merges them into the store and redraws the list
 * when the stored set differs from the one shown. Pull-to-refresh, returning to the screen, a
 * matching ordered broadcast and a successful delete or blacklist all lead back to
 * getConversations, mostly through reloadSsmConversations. An Edit mode shows per-row checkboxes
 * whose choices collect in selectedConversations, which the delete and blacklist flows read and
 * which reloading empties. A search field filters the adapter once typing pauses, and tapping a
 * row opens SSMMessageActivity with that conversation's details.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask.Status;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SSMConversationsAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.component.BackButton;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class SSMConversationsActivity extends BaseActivity implements OnItemClickListener {

	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String ACTION_LOAD_SSM_CONVERSATIONS_REVAMP = "loadSsmConversations";
	protected static final String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";
	protected static final String ACTION_LOAD_SSM_CONVERSATIONS = "loadSsmConversations";
	protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";

	protected static final String ITEM_CONVERSATION_ID = "conversationId";
	protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
	protected static final String PARAM_IS_CACHE_ENABLED = "isCacheEnabled";
	protected static final String PARAM_INCLUDE_BLAST = "includeBlast";

	private Context context = this;
	private final SSMConversationsActivity activity = this;
	private FrameLayout layoutNoConversations;
	private LinearLayout originalTitle;
	private TextView title;
	private BackButton imageBack;
	private RelativeLayout displayProgress;
	private TextView textviewLoadingTitle;
	private PullToRefreshListView listView;

	private Button btnCompose;
	private Button btnSearch;
	private EditText editTextSearch;
	private TextView textviewCancel;
	private AutoChangeBackgroundImageView cancelImg;

	private boolean showCheckBox = false;
	private boolean checkAll = false;
	private CheckBox checkAllCB;

	private List<SsmConversationPO> selectedConversations;
	private ActionsLinearLayout actionBar, actionBarEdit;
	private FrameLayout frameLayoutActionBarMain;
	private FrameLayout frameLayoutActionBarEdit;
	private FrameLayout frameLayoutSSMEditPopup;
	private FrameLayout frameLayoutSSMEditIcon;

	private SSMConversationDao conversationdb;
	private SSMMessageDao messagedb;
	SharedPreferences pref;
	private SSMConversationsAdapter adapter;
	private List<SsmConversationPO> ssmConversationList;
	private List<SsmConversationPO> convoListTemp;
	List<SsmConversationPO> ssmConversationsListServerSide;
	private Timer timer;
	private SimpleRequestResponseTask task;
	private int startIndex;
	/**
	 * Ordered-broadcast receiver, live only between onResume and onPause; it reloads the list,
	 * clears the matching notification and, with abortBroadcast, stops receivers of lower priority
	 * from also getting the broadcast.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			reloadSsmConversations();
			String notifId = "sg.eldaza.mobile.activityAgentToAgentAlert";
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(notifId, 1);
			abortBroadcast();
		}
	};

	@Override
	int getRootLayout() {
		return R.layout.ssm_conversations_list;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		// Paging offset sent as startIndex; it starts at 0 for each setViews call and grows by 50
		// on every pull-to-refresh.
		startIndex = 0;

		imageBack = (BackButton) findViewById(R.id.imageView_back);
		title = (TextView) findViewById(R.id.titleTextView);
		title.setText(R.string.ssm_title);

		originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
		displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
		textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);

		listView = (PullToRefreshListView) findViewById(R.id.listview_conversations);

		checkAllCB = (CheckBox) findViewById(R.id.checkbox_checkAll);
		editTextSearch = (EditText) findViewById(R.id.edittext_ssmSearch);

		btnCompose = (Button) findViewById(R.id.button_compose);
		btnSearch = (Button) findViewById(R.id.button_ssmSearch);

		pref = getPreferences(Context.MODE_MULTI_PROCESS);
		conversationdb = new SSMConversationDao(this);
		messagedb = new SSMMessageDao(this);
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pleaseWait));
		// A pull first leaves search and selection modes so the reloaded list is not shown
		// filtered or half-selected, then moves the page forward by 50 before requesting, e.g. the
		// first pull asks for entries from 50.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				hideSearchBar();
				hideCheckBox();
				hideKeyboard();
				startIndex = startIndex + 50;
				System.out.println("refresh view ");
				getConversations(Constants.SSM_CONVERSATION_PROGRESS);
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		selectedConversations = new ArrayList<SsmConversationPO>();
		// Select-all toggle: every entry of the adapter's checkbox state array is set to the new
		// value, and the selection list is made to match, either all of the adapter's
		// conversations or none.
		checkAllCB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAll = !checkAll;
				if (adapter != null) {
					boolean[] checkBoxState = adapter.getCheckBoxState();
					for (int i = 0; i < checkBoxState.length; i++) {
						checkBoxState[i] = checkAll;
					}

					if (checkAll) {
						addAllSelectedConversation(adapter.getConversations());
					} else {
						removeAllSelectedConversation();
					}

					adapter.notifyDataSetChanged();
				}
			}
		});

		// filter the list a short while after typing stops
		editTextSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if ((adapter != null) && (adapter.getFilter() != null)) {
					if (timer != null) {
						timer.cancel();
					}

					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							SSMConversationsActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String keyword = editTextSearch.getText().toString();
									adapter.getFilter().filter(keyword.trim());
								}
							});
						}
					}, 300);
				} else {
					if (timer != null) {
						timer.cancel();
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		btnCompose.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.VISIBLE);
		

		// The main bar carries Edit and the edit bar carries Delete, Blacklist and Cancel; the
		// edit bar starts hidden until showCheckBox.
		frameLayoutActionBarMain = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarMain);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm);
		actionBar.setActionItems(generateActionBarItemsMain());
		actionBar.drawActionBar();

		frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarEdit);
		actionBarEdit = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm_edit);
		actionBarEdit.setActionItems(generateActionBarItemsEdit());
		actionBarEdit.drawActionBar();
		frameLayoutActionBarEdit.setVisibility(View.GONE);

		cancelImg = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ssmSearchCancel);
		textviewCancel = (TextView) findViewById(R.id.searchCancel);

		cancelImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchBar();
			}
		});

		textviewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchBar();
			}
		});

		// Must be found before firstLoadFromLocalDB, which toggles it; the local load runs before
		// the server request so stored rows show at once and convoListTemp holds the baseline that
		// getConversations compares against.
		layoutNoConversations = (FrameLayout) findViewById(R.id.frameLayout_ssmNoConversations);
		firstLoadFromLocalDB();
		getConversations(Constants.SSM_CONVERSATION_PROGRESS);
	}

	/**
	 * Reads every stored conversation; with none, the empty layout is shown and no adapter is
	 * created, so adapter stays null until a server response brings rows.
	 */
	private void firstLoadFromLocalDB() {
		conversationdb.open();
		ssmConversationList = conversationdb.getAllSsmConversations();
		conversationdb.close();
		// convoListTemp is given the same list object, not a copy, so later in-place changes to
		// ssmConversationList also show in it.
		convoListTemp = ssmConversationList;
		if ((ssmConversationList == null) || (ssmConversationList.size() <= 0)) {
			showNoConversationLayout();
		} else {
			adapter = new SSMConversationsAdapter(activity, ssmConversationList, showCheckBox);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showConversationLayout();
		}
	}

	@SuppressWarnings("deprecation")
	private void getConversations(String progressType) {
		// When a list is loaded but empty, the progress style is forced to
		// SSM_CONVERSATION_PROGRESS.
		if (ssmConversationList != null && ssmConversationList.size() < 1) {
			progressType = Constants.SSM_CONVERSATION_PROGRESS;
		} else if (ssmConversationList != null && ssmConversationList.size() > 0) {

		}
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/" + "postCobrokeListing3.cobroke";
		// The task posts the request, expects the result under the "Success" key, and shows its
		// progress in the title area by swapping originalTitle and displayProgress.
		task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "Success", false, progressType, "Updating...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTaskInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray data = (JSONArray) json.get("Success");
				// An empty "Success" array leaves the store and ssmConversationList untouched;
				// only the layout choice and refresh completion below still run.
				if (data.length() > 0) {
					conversationdb.open();
					ssmConversationsListServerSide = new ArrayList<SsmConversationPO>();
					SsmConversationPO convoPO;
					for (int i = 0; i < data.length(); i++) {
						convoPO = getJacksonObjMapper().readValue(data.getJSONObject(i).toString(), SsmConversationPO.class);
						ssmConversationsListServerSide.add(convoPO);
					}
					// A server row replaces the stored one, so messageDateLastLoad is copied over
					// first to keep that conversation's message loading point, which onItemClick
					// later passes on as "dateLastLoad".
					for (SsmConversationPO conv : ssmConversationsListServerSide) {
						SsmConversationPO existingConversation = conversationdb.getSsmConversationById(conv.getConversationId());
						if (existingConversation != null) {
							conv.setMessageDateLastLoad(existingConversation.getMessageDateLastLoad());
						}
						conversationdb.addSsmConversation(conv);
					}
					ssmConversationList = conversationdb.getAllSsmConversations();
					conversationdb.close();
				}
				if ((ssmConversationList == null) || (ssmConversationList.size() == 0)) {
					showNoConversationLayout();
				} else {
					showConversationLayout();
				}

				showCheckBox = false;

				// Mutual containsAll treats the lists as equal when each holds every element of
				// the other, as decided by SsmConversationPO equality; only a difference rebuilds
				// the adapter.
				if ((ssmConversationList != null)) {
					if (ssmConversationList.containsAll(convoListTemp) && convoListTemp.containsAll(ssmConversationList)) {

					} else {
						if (ssmConversationList.size() > 0) {
							ssmConversationList.get(0).getDateSent();
							
							 // keep the scroll position when the adapter is replaced
							 int index = listView.getRefreshableView().getFirstVisiblePosition();
							 View v = listView.getRefreshableView().getChildAt(0);
							 int top = (v == null) ? 0 : v.getTop() - 
							 listView.getRefreshableView().getPaddingTop();
							
							adapter = new SSMConversationsAdapter(activity, ssmConversationList, showCheckBox);
							listView.setAdapter(adapter);
							
							 listView.getRefreshableView().setSelectionFromTop(index,
							 top);

							// The shown list becomes the new baseline for the next comparison.
							convoListTemp = ssmConversationList;
							adapter.notifyDataSetChanged();
						}

					}
				}
				// Ends the pull-to-refresh spinner on success; actionOnFailure below does the same
				// when the request fails.
				listView.onRefreshComplete();
			}
		}) {
			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				listView.onRefreshComplete();
			}
		};
		task.execute();
	}

	/**
	 * Builds the load request from the action, the current startIndex and a fixed page size of 50;
	 * the latest stored conversation's send date is read and only logged when the shown list is
	 * non-empty.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_LOAD_SSM_CONVERSATIONS);
		parametersMap.put("startIndex", String.valueOf(startIndex));
		// hard-coded number of entries to load
		parametersMap.put("numOfResults", "50");

		conversationdb.open();
		SsmConversationPO convoPOLatest = conversationdb.getLatestSsmConversation();
		conversationdb.close();
		String dateLastLoad = (convoPOLatest != null) ? convoPOLatest.getDateSent() : null;
		if ((convoPOLatest != null && !StringUtil.isNullOrEmpty(dateLastLoad))) {
			if (ssmConversationList != null && ssmConversationList.size() > 0) {
				Log.i(">>>>>>>> dateLastLoad", dateLastLoad);
			}
		}
		return parametersMap;
	}

	public void showConversationLayout() {
		layoutNoConversations.setVisibility(View.GONE);
		frameLayoutActionBarMain.setVisibility(View.VISIBLE);
		frameLayoutActionBarEdit.setVisibility(View.GONE);
	}

	public void showNoConversationLayout() {
		layoutNoConversations.setVisibility(View.VISIBLE);
		frameLayoutActionBarMain.setVisibility(View.GONE);
		frameLayoutActionBarEdit.setVisibility(View.GONE);
	}

	/**
	 * Enters selection mode: the edit bar replaces the main bar and the adapter redraws rows with
	 * checkboxes.
	 */
	public void showCheckBox(View view) {
		showCheckBox = true;
		frameLayoutActionBarMain.setVisibility(View.GONE);
		frameLayoutActionBarEdit.setVisibility(View.VISIBLE);

		if (adapter != null) {
			adapter.setShowCheckBox(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves selection mode and empties both the selection list and the adapter's checkbox state;
	 * the main bar stays hidden when there are no conversations so the empty layout shows alone.
	 */
	public void hideCheckBox() {
		showCheckBox = false;
		if ((ssmConversationList == null) || (ssmConversationList.size() == 0)) {
			frameLayoutActionBarMain.setVisibility(View.GONE);
		} else {
			frameLayoutActionBarMain.setVisibility(View.VISIBLE);
		}
		frameLayoutActionBarEdit.setVisibility(View.GONE);
		removeAllSelectedConversation();
		if (adapter != null) {
			adapter.clearAllCheckbox();
			adapter.setShowCheckBox(false);
			adapter.notifyDataSetChanged();
		}
	}

	public void hideCheckBox(View view) {
		hideCheckBox();
	}

	/**
	 * A running load is cancelled first so the list does not change under the filter, then the
	 * title row is swapped for the search field and the keyboard is shown.
	 */
	public void showSearchBar(View view) {
		if (task.getStatus() == Status.RUNNING) {
			resetTitle();
			task.cancel(true);
			UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
			listView.onRefreshComplete();
		}

		editTextSearch.setVisibility(View.VISIBLE);
		textviewCancel.setVisibility(View.VISIBLE);
		btnCompose.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		imageBack.setVisibility(View.GONE);
		title.setVisibility(View.GONE);

		editTextSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Clearing the text also fires afterTextChanged, which schedules a filter with an empty
	 * keyword.
	 */
	public void hideSearchBar() {
		editTextSearch.setVisibility(View.GONE);
		editTextSearch.getText().clear();
		textviewCancel.setVisibility(View.GONE);
		btnCompose.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.VISIBLE);
		imageBack.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		hideKeyboard();
	}

	public void hideKeyboard() {
		UIUtil.removeKeyboard(context, editTextSearch);
	}

	public void blacklist(View view) {
		blacklistAgent();
	}

	/**
	 * checkAll becomes true only when no entry is unchecked, so an empty state array also counts
	 * as all checked.
	 */
	public void determineCheckAll() {
		if (adapter != null) {
			boolean[] checkBoxState = adapter.getCheckBoxState();
			boolean hasUncheck = false;
			for (int i = 0; i < checkBoxState.length; i++) {
				if (!checkBoxState[i]) {
					hasUncheck = true;
					break;
				}
			}
			checkAll = !hasUncheck;
			checkAllCB.setChecked(checkAll);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing first keeps the list from holding a conversation twice.
	 */
	public void addAllSelectedConversation(List<SsmConversationPO> conversationList) {
		removeAllSelectedConversation();
		selectedConversations.addAll(conversationList);
	}

	public void removeAllSelectedConversation() {
		selectedConversations.clear();
	}

	public void addSelectedConversation(SsmConversationPO po) {
		removeSelectedConversation(po); // To prevent duplicated
		selectedConversations.add(po);
	}

	/**
	 * Matches by conversationId rather than object identity; the break right after remove ends the
	 * for-each before its iterator advances on the changed list.
	 */
	public void removeSelectedConversation(SsmConversationPO removePO) {
		for (SsmConversationPO po : selectedConversations) {
			if (po.getConversationId().equals(removePO.getConversationId())) {
				selectedConversations.remove(po);
				break;
			}
		}
	}

	public List<SsmConversationPO> getSelectedConversations() {
		return selectedConversations;
	}

	/**
	 * Three outcomes: nothing selected gives an alert, any group or one-to-many conversation gives
	 * a different alert, otherwise the user confirms before the request is sent.
	 */
	private void blacklistAgent() {
		if (StringUtil.isNullOrEmpty(getSelectedAgentsNumber())) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));
		} else if (containsNonBlacklistables()) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_blacklist_contains_nonblacklistables));
		} else {
			new AlertDialog.Builder(activity).setMessage(R.string.ssm_blacklist_warning).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startBlacklistingAgent();
				}
			}).create().show();
		}
	}

	/**
	 * True as soon as one selected conversation has the group-chat or one-to-many type; only other
	 * types may be blacklisted.
	 */
	private boolean containsNonBlacklistables() {
		boolean containsGroupConvo = false;
		for (SsmConversationPO po : selectedConversations) {
			if (po.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT) || po.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
				containsGroupConvo = true;
				break;
			}
		}
		return containsGroupConvo;
	}

	/**
	 * The POST runs on a plain thread; the response is kept in jsonResponse and read on the UI
	 * thread by handleActionResponse, and any exception is shown through ExceptionHandler on the
	 * UI thread.
	 */
	private void startBlacklistingAgent() {
		showProgressDialog(getString(R.string.pleaseWait), getString(R.string.ssm_blacklisting));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SSMConversationsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = generateBlacklistParameterMap();
					jsonResponse = JSONHTTPPoster.doPost(SSMConversationsActivity.this, url, parametersMap);
					// http call success

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleActionResponse(activity.getString(R.string.ssm_blacklistSuccessMsg), false);
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(SSMConversationsActivity.this, e));
				}
			}
		}).start();
	}

	/**
	 * Success means no "error" key, checked exactly and then ignoring case; the local delete must
	 * come before reloadSsmConversations because the reload clears the selection that
	 * deleteFromConversationDB reads.
	 */
	private void handleActionResponse(String message, boolean isToast) {
		try {
			if (!jsonResponse.has("error") && !JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
				if (isToast) {
					Toast.makeText(SSMConversationsActivity.this.context, message, Toast.LENGTH_SHORT).show();
				} else {
					showAlertDialog(this.getString(R.string.app_name), message);
				}
				deleteFromConversationDB();
				reloadSsmConversations();
			} else {
				String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				UIUtil.getAlertDialog(SSMConversationsActivity.this, getString(R.string.error), errorMsg).show();
			}

		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Messages are removed before their conversation, opening and closing each store per
	 * conversation id.
	 */
	private void deleteFromConversationDB() {
		List<String> selectedConversationIds = getSelectedConversationId();
		for (String id : selectedConversationIds) {
			messagedb.open();
			messagedb.deleteSsmMessagesByConversationId(id);
			messagedb.close();

			conversationdb.open();
			conversationdb.deleteSsmConversationById(id);
			conversationdb.close();
		}
	}

	/**
	 * Refills ssmConversationList in place from the store, drops selection and checkbox state,
	 * leaves Edit mode, then starts a server load.
	 */
	private void reloadSsmConversations() {
		ssmConversationList.clear();

		clearSelectedConversation();

		conversationdb.open();
		ssmConversationList.addAll(conversationdb.getAllSsmConversations());
		conversationdb.close();

		if (adapter != null) {
			adapter.clearAllCheckbox();
			adapter.notifyDataSetChanged();
		}

		hideCheckBox();
		getConversations(Constants.SSM_CONVERSATION_PROGRESS);
	}

	private void clearSelectedConversation() {
		selectedConversations.clear();
	}

	private Map<String, String> generateBlacklistParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_BLACKLIST_AGENT);
		parametersMap.put(PARAM_MOBILE, getSelectedAgentsNumber());
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		return parametersMap;
	}

	/**
	 * Joins the other users' numbers with a trailing comma, e.g. two selections give "A,B,"; with
	 * nothing selected the result stays empty, which the delete and blacklist flows read as no
	 * selection.
	 */
	private String getSelectedAgentsNumber() {
		String number = "";
		for (SsmConversationPO po : selectedConversations) {
			number += po.getOtherUserNumber() + ",";
		}
		return number;
	}

	public void delete(View view) {
		deleteConversation();
	}

	private void deleteConversation() {
		if (StringUtil.isNullOrEmpty(getSelectedAgentsNumber())) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));
		} else {
			new AlertDialog.Builder(activity).setMessage(R.string.ssm_chat_delete_warning).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDeletingConversation();
				}
			}).create().show();
		}
	}

	/**
	 * Local rows are deleted before the server call; the selection survives until the response's
	 * reloadSsmConversations clears it, and the ids go as one JSON array string, e.g. two ids
	 * become a two-element array.
	 */
	private void startDeletingConversation() {
		deleteFromConversationDB();
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_DELETE_AND_LEAVE_SSM);
		parametersMap.put(PARAM_CONVERSATION_IDS, new JSONArray(getSelectedConversationId()).toString());
		new SimpleRequestResponseTask(context, url, parametersMap, "Success", true, new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				Toast.makeText(context, R.string.ssm_messageDeletedSuccessfully, Toast.LENGTH_SHORT).show();
				hideSearchBar();
				reloadSsmConversations();
			}
		}).execute();
	}

	private List<String> getSelectedConversationId() {
		List<String> ids = new ArrayList<String>();
		for (SsmConversationPO po : selectedConversations) {
			ids.add(po.getConversationId());
		}
		return ids;
	}

	private void resetTitle() {
		originalTitle.setVisibility(View.VISIBLE);
		displayProgress.setVisibility(View.GONE);
	}

	/**
	 * A running load is cancelled so its response does not replace the adapter while the chat
	 * opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (task.getStatus() == Status.RUNNING) {
			resetTitle();
			task.cancel(true);
			listView.onRefreshComplete();
		}
		Intent i = new Intent(getApplicationContext(), SSMMessageActivity.class);
		// The pull-to-refresh list counts its header row, so position 1 is ssmConversationList
		// index 0.
		SsmConversationPO conversation = ssmConversationList.get(position - 1);

		// The row's current icon is compressed to PNG bytes and sent as the "image" extra so the
		// chat screen can show it without loading it again.
		ImageView imgView = (ImageView) view.findViewById(R.id.imageView_ssmIconStub);
		BitmapDrawable d = ((BitmapDrawable) imgView.getDrawable());
		Bitmap bmpAgent = d.getBitmap();

		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bmpAgent.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] byteArrayAgentImage = bStream.toByteArray();
		i.putExtra("image", byteArrayAgentImage);

		i.putExtra(ITEM_CONVERSATION_ID, conversation.getConversationId());
		i.putExtra("conversationType", conversation.getType());
		i.putExtra("dateLastLoad", conversation.getMessageDateLastLoad());

		// Display name by type: the other user's name for one-to-one, the title or "Group Chat"
		// for group chats, "SSM Blast" for one-to-many; other types add no name.
		if (conversation.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {
			i.putExtra("name", conversation.getOtherUserName());
		} else if (conversation.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)) {
			String groupChatTitle = "Group Chat";
			if (!StringUtil.isNullOrEmpty(conversation.getTitle())) {
				groupChatTitle = conversation.getTitle();
			}
			i.putExtra("name", groupChatTitle);
		} else if (conversation.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
			i.putExtra("name", "SSM Blast");
		}

		i.putExtra("otherUser", conversation.getOtherUser());
		// Marks the conversation read in memory only; the store is not updated here.
		conversation.setUnreadInd(String.valueOf(false));
		startActivity(i);
	}

	/**
	 * With a search keyword still typed, only the filter is reapplied; otherwise the search bar is
	 * closed and the list reloads from the store and the server.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		String keyword = editTextSearch.getText().toString();
		if ((keyword != null) && (keyword.trim().length() > 0) && (adapter != null)) {
			adapter.getFilter().filter(keyword.trim());
		} else {
			if (editTextSearch.getVisibility() == View.VISIBLE) {
				hideSearchBar();
			}

			reloadSsmConversations();
		}
	}

	public void composeMessage(View view) {
		Intent i = new Intent(getApplicationContext(), SSMNewChatActivity.class);
		i.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_NEW_CHAT);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Priority 2 places this receiver ahead of lower-priority ones for the ordered broadcast,
		// which lets onReceive abort it.
		IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
		filter.setPriority(2);
		registerReceiver(onNotice, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(onNotice);
	}

	/************************************** New Action Layout *************************************/
	private List<ActionItem> generateActionBarItemsMain() {
		List<ActionItem> items = new ArrayList<ActionItem>();
		items.add(new ActionItem(null, "Edit", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (task.getStatus() == Status.RUNNING) {
					resetTitle();
					task.cancel(true);
					UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
					listView.onRefreshComplete();
				}
				showCheckBox(v);
			}
		}));
		return items;
	}

	/**
	 * Delete and Blacklist act on selectedConversations; Cancel leaves selection mode and clears
	 * every checkbox.
	 */
	private List<ActionItem> generateActionBarItemsEdit() {
		List<ActionItem> items = new ArrayList<ActionItem>();
		items.add(new ActionItem(null, "Delete", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(v);
			}
		}));
		items.add(new ActionItem(null, "Blacklist", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				blacklist(v);
			}
		}));
		items.add(new ActionItem(null, "Cancel", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCheckBox(v);
				if (adapter != null) {
					adapter.clearAllCheckbox();
					adapter.notifyDataSetChanged();
				}
			}
		}));
		return items;
	}

	/************************************** Caching *************************************/
	protected static MemoryCache memoryCache = new MemoryCache();

	public static MemoryCache getMemoryCache() {
		return memoryCache;
	}

	@Override
	public void onDestroy() {
		memoryCache.clear();
		super.onDestroy();
	}
}
