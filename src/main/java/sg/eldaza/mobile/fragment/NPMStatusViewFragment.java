package sg.eldaza.mobile.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMQueueAgentsAdapter;
import sg.eldaza.mobile.adapter.NPMStatusViewUnattendedClientAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.NPMAppointmentClientPOSortByNameComparator;
import sg.eldaza.mobile.comparator.NPMAppointmentPOSortByApptDateComparator;
import sg.eldaza.mobile.comparator.NPMAppointmentPOSortByStartDateComparator;
import sg.eldaza.mobile.comparator.NPMMemberPOSortByNameComparator;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Status view tab. Built from the reply of loadClients: the pending appointments (status "") of
 * all clients, and the unattended clients (no agent and nobody serving them), each with a "Serve"
 * that opens the status popup of the client's appointment. Below, the core team members on duty
 * today (getAllCoreTeam). One search box filters all three lists.
 */
public class NPMStatusViewFragment extends NPMBaseFragment {
	private View statusView;
	private LinearLayout pendingApptsLayout;
	private ListView unattendedClientsListView;
	private ListView queueAgentsListView;
	private EditText searchEditText;
	private TextView sortTV;
	private int apptSortMode = 0;
	private List<NewProjectAppointmentPO> pendingAppts = new ArrayList<NewProjectAppointmentPO>();
	private NPMStatusViewUnattendedClientAdapter unattendedClientAdapter;
	private NPMQueueAgentsAdapter queueAgentsAdapter;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(statusView);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		statusView = inflater.inflate(R.layout.npm_status_view, container, false);
		populatePageTitle(statusView, getString(R.string.menu_statusView));

		pendingApptsLayout = (LinearLayout) statusView.findViewById(R.id.linearlayout_pendingAppts);
		unattendedClientsListView = (ListView) statusView.findViewById(R.id.listView_unattendedClients);
		queueAgentsListView = (ListView) statusView.findViewById(R.id.listView_queueAgents);

		searchEditText = (EditText) statusView.findViewById(R.id.editText_search);
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				filterLists();
			}
		});

		sortTV = (TextView) statusView.findViewById(R.id.textView_sort);
		sortTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				apptSortMode = (apptSortMode + 1) % 3;
				populatePendingAppts();
			}
		});

		populatePendingAppts();
		refresh(true);
		return statusView;
	}

	@Override
	public void refresh() {
		refresh(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) {
		NPMClientManagementFragment.loadClients(activity, showProgressDialog, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject json) throws Exception {
				populateClients(NPMClientManagementFragment.readClients(activity, json));
			}
		});
		loadQueueAgents();
	}

	/**
	 * Serve an unattended client (its row's "Serve"): opens the status popup of its appointment.
	 */
	public void addNewClient(NewProjectClientPO clientPO) {
		NPMClientManagementFragment.showUpdateStatus(this, statusView, activity, clientPO, NPMClientManagementFragment.getAppointment(clientPO));
	}

	private void populateClients(List<NewProjectClientPO> clients) {
		List<NewProjectClientPO> unattendedClients = new ArrayList<NewProjectClientPO>();
		pendingAppts.clear();
		for (NewProjectClientPO clientPO : clients) {
			if (clientPO.getAgent() == null && StringUtil.isNullOrEmpty(clientPO.getServedBy())) {
				unattendedClients.add(clientPO);
			}
			List<NewProjectAppointmentPO> appts = new ArrayList<NewProjectAppointmentPO>();
			if (clientPO.getAppointments() != null) {
				appts.addAll(clientPO.getAppointments());
			} else if (clientPO.getAppointment() != null) {
				appts.add(clientPO.getAppointment());
			}
			for (NewProjectAppointmentPO apptPO : appts) {
				if (NewProjectAppointmentPO.STATUS_PENDING.equals(apptPO.getStatus())) {
					apptPO.setClient(clientPO);
					pendingAppts.add(apptPO);
				}
			}
		}
		populatePendingAppts();

		if (unattendedClientAdapter == null) {
			unattendedClientAdapter = new NPMStatusViewUnattendedClientAdapter(activity, this, unattendedClients);
		} else {
			unattendedClientAdapter.setClients(unattendedClients);
		}
		unattendedClientsListView.setAdapter(unattendedClientAdapter);
		unattendedClientAdapter.getFilter().filter(searchEditText.getText().toString());
	}

	private void populatePendingAppts() {
		Comparator<NewProjectAppointmentPO> comparator;
		if (apptSortMode == 1) {
			comparator = new NPMAppointmentPOSortByStartDateComparator(false);
		} else if (apptSortMode == 2) {
			comparator = new NPMAppointmentClientPOSortByNameComparator(false);
		} else {
			comparator = new NPMAppointmentPOSortByApptDateComparator(false);
		}
		Collections.sort(pendingAppts, comparator);
		sortTV.setText(getResources().getStringArray(R.array.npm_statusView_apptSortOptions)[apptSortMode]);

		String keyword = searchEditText.getText().toString().toLowerCase();
		pendingApptsLayout.removeAllViews();
		for (final NewProjectAppointmentPO apptPO : pendingAppts) {
			if (!NPMClientManagementFragment.matches(apptPO.getClient(), keyword)) {
				continue;
			}
			View row = LayoutInflater.from(activity).inflate(R.layout.npm_status_view_appt_row, pendingApptsLayout, false);
			((TextView) row.findViewById(R.id.textView_name)).setText(apptPO.getClient().getName());
			((TextView) row.findViewById(R.id.textView_apptDate)).setText(apptPO.getDateAppointment());
			((TextView) row.findViewById(R.id.textView_type)).setText(apptPO.getTypeName());
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					NPMClientManagementFragment.showUpdateStatus(NPMStatusViewFragment.this, statusView, activity, apptPO.getClient(), apptPO);
				}
			});
			pendingApptsLayout.addView(row);
		}
	}

	private void filterLists() {
		populatePendingAppts();
		String keyword = searchEditText.getText().toString();
		if (unattendedClientAdapter != null) {
			unattendedClientAdapter.getFilter().filter(keyword);
		}
		if (queueAgentsAdapter != null) {
			queueAgentsAdapter.getFilter().filter(keyword);
		}
	}

	private void loadQueueAgents() {
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getAllCoreTeam");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "allDutyMembers", false, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray membersJS = json.getJSONArray("allDutyMembers");
				List<NewProjectMemberPO> members = new ArrayList<NewProjectMemberPO>();
				for (int i = 0; i < membersJS.length(); i++) {
					NewProjectMemberPO memberPO = activity.getJacksonObjMapper().readValue(membersJS.getJSONObject(i).toString(), NewProjectMemberPO.class);
					if (Boolean.TRUE.equals(memberPO.getOnDutyToday())) {
						members.add(memberPO);
					}
				}
				Collections.sort(members, new NPMMemberPOSortByNameComparator(false));
				queueAgentsAdapter = new NPMQueueAgentsAdapter(activity, members, true);
				queueAgentsListView.setAdapter(queueAgentsAdapter);
				queueAgentsAdapter.getFilter().filter(searchEditText.getText().toString());
			}
		});
		task.setCloseWhenError(false);
		task.execute();
	}
}
