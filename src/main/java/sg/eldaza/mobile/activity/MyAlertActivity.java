/*
 * Shows the user's alert criteria in a sectioned list and lets them be removed. Each onResume
 * syncs the pop-out checkbox from UserConfigDao and calls retrieveAlert, which empties the adapter
 * and reloads. The response builds a MyAlertAdapter and puts it under the "Criteria" section.
 * showDelete and cancelDelete switch the adapter's delete mode and swap which of the two buttons
 * is visible. deleteAlertAction posts the removal, shows the server's message, leaves delete mode
 * and reloads the list. Loading and deleting use the same URL and differ only in the action
 * parameter.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.MyAlertAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertActivity extends BaseActivity {

	protected static String ACTION_AGENT_CONNECT_LOAD_AGENT_CONNECT_NETWORKS = "loadAgentConnectNetworksSummary";
	protected static String ACTION_AGENT_CONNECT_REMOVE_AGENT_CONNECT_NETWORK = "removeAgentConnectNetwork";

	protected static final String PARAM_AGENT_CONNECT_NETWORK_ID = "agentConnectNetworkId";

	/**
	 * A stored reference to this activity, used inside the anonymous callbacks where `this` means
	 * the callback.
	 */
	private MyAlertActivity activity = this;
	private CheckBox checkBoxShowPopOut;
	private ListView listview;
	private MultiSectionsAdapter multiAdapter;
	private MyAlertAdapter alertAdapter;
	private Button deleteButton;
	private Button cancelButton;
	/**
	 * Replaced with a fresh list on every retrieveAlert. The response appends to the list created
	 * for that call.
	 */
	private List<AgentConnectUserNetworkPO> alerts;
	@Override
	int getRootLayout() {
		return R.layout.my_alert;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listview = (ListView) findViewById(R.id.listview_alerts);

		multiAdapter = new MultiSectionsAdapter(this, 5);
		listview.setAdapter(multiAdapter);
		
		deleteButton = (Button) findViewById(R.id.button_delete);
		cancelButton = (Button) findViewById(R.id.button_cancel);

		checkBoxShowPopOut = (CheckBox) findViewById(R.id.checkBox_showPopOut);
		// The preference is stored as the string "true" or "false". refreshViews reads it back,
		// matching case-insensitively.
		checkBoxShowPopOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBoxShowPopOut.isChecked()) {
					UserConfigDao.setShowMyAlertPopOut(MyAlertActivity.this, "true");
				} else {
					UserConfigDao.setShowMyAlertPopOut(MyAlertActivity.this, "false");
				}
			}
		});

	}

	private void retrieveAlert() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		// A new list on each load keeps rows from an earlier load out of the new adapter.
		alerts = new ArrayList<AgentConnectUserNetworkPO>();

		// multiAdapter is normally created in setViews. Clearing it removes the old section before
		// the reload fills it again.
		if (multiAdapter == null) {
			multiAdapter = new MultiSectionsAdapter(this, 5);
		} else {
			multiAdapter.clear();
		}

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(),
				"userNetworks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray data = (JSONArray) json.get("userNetworks");

						for (int i = 0; i < data.length(); i++) {
							AgentConnectUserNetworkPO agentConnectUserNetworkPO = getJacksonObjMapper().readValue(
									data.getJSONObject(i).toString(), AgentConnectUserNetworkPO.class);
							alerts.add(agentConnectUserNetworkPO);
						}

						// alertAdapter exists only after the first response arrives. showDelete
						// and cancelDelete leave the adapter alone until it has been set.
						alertAdapter = new MyAlertAdapter(activity, alerts, data);

						// "Criteria" is the section key, so each reload updates the same section
						// instead of adding another one. The title shows the count, e.g. "Criteria
						// (3)".
						multiAdapter.updateOrAddSection("Criteria", new SimpleSectionTitleAdapter(
								MyAlertActivity.this.activity, "Criteria (" + +data.length() + ")", R.layout.my_alert_section_title), false,
								alertAdapter);

						multiAdapter.notifyDataSetChanged();
					}

				});

		task.execute();
	}

	// Webservice method
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_LOAD_AGENT_CONNECT_NETWORKS);
		return parametersMap;
	}
	
	/**
	 * Does nothing until the first response has created alertAdapter.
	 */
	public void showDelete(View view){
		if (alertAdapter == null) {
			return;
		}
		alertAdapter.setShowDelete(true);
		multiAdapter.notifyDataSetChanged();
		deleteButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}
	
	public void cancelDelete(View view){
		cancelDelete();
	}
	
	/**
	 * Also called after a successful delete, so the list leaves delete mode before it reloads.
	 */
	private void cancelDelete(){
		if (alertAdapter != null) {
			alertAdapter.setShowDelete(false);
		}
		multiAdapter.notifyDataSetChanged();
		deleteButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	public void deleteAlertAction(String deleteId){
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		
		// The id is sent as agentConnectNetworkId, with the removal action, to the same endpoint
		// that loads the list.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateDeleteAlertParameterMap(deleteId),
				"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						String successMsg = json.getString("Success");
						activity.showAlertDialog(getString(R.string.app_name),successMsg);
						cancelDelete();
						// Reloads from the server so the list matches the state after removal.
						retrieveAlert();
					}
				});
		task.execute();
	}
	
	// Webservice method
	private Map<String, String> populateDeleteAlertParameterMap(String deleteId) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_REMOVE_AGENT_CONNECT_NETWORK);
		parametersMap.put(PARAM_AGENT_CONNECT_NETWORK_ID, deleteId);
		return parametersMap;
	}
	
	public void goToAddNewCriteria(View view){
		Intent intent = new Intent(this, MyAlertAddNewCriteriaActivity.class);
		intent.putExtra("CALLER", "ALERT");
		intent.putExtra("projectType", "Add Alert Criteria");
		startActivity(intent);
	}

	/**
	 * Runs on first display and whenever the user returns, e.g. from the add-criteria screen, so
	 * the checkbox and the list are refreshed each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
	}

	private void refreshViews() {
		String showPopOut = UserConfigDao.getShowMyAlertPopOut(this);
		// Guards against this running before setViews has found the checkbox.
		if (checkBoxShowPopOut != null) {
			checkBoxShowPopOut.setChecked("true".equalsIgnoreCase(showPopOut));
		}

		retrieveAlert();
	}

}
