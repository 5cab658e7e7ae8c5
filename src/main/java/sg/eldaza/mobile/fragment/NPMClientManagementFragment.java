/*
 * Shows a new project's clients as a list that is filtered and sorted on the device, and reloads
 * that list from the server. onCreateView wires the views, draws the current list (empty at first)
 * and then calls refresh(true). loadClients posts the request, and its callback turns the reply
 * into clients through readClients before redrawing. Every search edit, sort tap and reply goes
 * through populateClientList, which rebuilds the adapter from the shared clients field. Row taps
 * pass through getAppointment to showUpdateStatus, and the static helpers take the activity as a
 * parameter, so they need no instance of this fragment.
 */
package sg.eldaza.mobile.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.NPMClientPOSortByNameComparator;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectRemarksPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Client management tab: the project's clients (action loadClients), searched by name, mobile or
 * email and sorted by name. Tapping a client opens the status popup of its appointment, from which
 * its details can be updated; its remarks link opens the remarks popup.
 */
public class NPMClientManagementFragment extends NPMBaseFragment {
	/**
	 * The root inflated in onCreateView; it is passed as the container to the popups opened from
	 * this tab and to recycleViews on teardown.
	 */
	private View clientManagementView;
	private ListView clientsListView;
	private EditText searchEditText;
	private TextView sortTV;
	/**
	 * false means ascending first; each tap on sortTV flips it, and populateClientList sets the
	 * label from it.
	 */
	private boolean sortDesc = false;
	/**
	 * Starts as an empty list, so the first populateClientList call, made before any reply
	 * arrives, shows no rows instead of failing; each reply replaces the whole list.
	 */
	private List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the base teardown and hands the root view from onCreateView to recycleViews.
		recycleViews(clientManagementView);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to container
		// itself.
		clientManagementView = inflater.inflate(R.layout.npm_client_management, container, false);
		populatePageTitle(clientManagementView, getString(R.string.menu_clientManagement));

		clientsListView = (ListView) clientManagementView.findViewById(R.id.listView_clients);
		clientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, which holds the filtered and sorted copy, so
				// position maps to the right client; clients.get(position) would pick the wrong
				// one once a search or sort is active.
				NewProjectClientPO clientPO = (NewProjectClientPO) parent.getItemAtPosition(position);
				// A client with no appointment at all gets an info alert from showUpdateStatus
				// instead of the popup.
				showUpdateStatus(NPMClientManagementFragment.this, clientManagementView, activity, clientPO, getAppointment(clientPO));
			}
		});

		searchEditText = (EditText) clientManagementView.findViewById(R.id.editText_search);
		// Every edit refilters the list and rebuilds the adapter; only afterTextChanged acts, and
		// the other two methods are empty because the interface requires them.
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				populateClientList();
			}
		});

		sortTV = (TextView) clientManagementView.findViewById(R.id.textView_sort);
		sortTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				// The flag is flipped before redrawing so that populateClientList sorts in the new
				// order and relabels sortTV to match.
				sortDesc = !sortDesc;
				populateClientList();
			}
		});

		// Must come after all the view lookups, since populateClientList reads searchEditText,
		// sortTV and clientsListView. It draws the still-empty list and the sort label before
		// refresh(true) starts the request with a progress dialog.
		populateClientList();
		refresh(true);
		return clientManagementView;
	}

	@Override
	public void refresh() {
		// The no-argument form reloads without a progress dialog.
		refresh(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) {
		loadClients(activity, showProgressDialog, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject json) throws Exception {
				// The reply replaces clients wholesale, then the list is redrawn with the current
				// search text and sort order.
				clients = readClients(activity, json);
				populateClientList();
			}
		});
	}

	private void populateClientList() {
		// Lowercased once here because matches lowercases only the client values.
		String keyword = searchEditText.getText().toString().toLowerCase();
		List<NewProjectClientPO> shownClients = new ArrayList<NewProjectClientPO>();
		for (NewProjectClientPO clientPO : clients) {
			if (matches(clientPO, keyword)) {
				shownClients.add(clientPO);
			}
		}
		// Only the filtered copy is sorted, so clients keeps the order of the reply.
		Collections.sort(shownClients, new NPMClientPOSortByNameComparator(sortDesc));
		sortTV.setText(sortDesc ? R.string.npm_clientManagement_sortNameDesc : R.string.npm_clientManagement_sortNameAsc);

		// A new adapter for each redraw. Resource id 0 is never inflated because getView is
		// overridden to build rows with getClientRow.
		clientsListView.setAdapter(new ArrayAdapter<NewProjectClientPO>(activity, 0, shownClients) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getClientRow(getItem(position), convertView, parent);
			}
		});
	}

	private View getClientRow(final NewProjectClientPO clientPO, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field below is set on each bind; otherwise a recycled
		// row would show the previous client's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.npm_client_management_row, parent, false);
		}
		// The status text is set to empty when there is no appointment, which clears any status
		// left on a recycled row.
		NewProjectAppointmentPO apptPO = getAppointment(clientPO);
		((TextView) convertView.findViewById(R.id.textView_name)).setText(clientPO.getName());
		((TextView) convertView.findViewById(R.id.textView_mobile)).setText(clientPO.getMobile());
		((TextView) convertView.findViewById(R.id.textView_email)).setText(clientPO.getEmail());
		((TextView) convertView.findViewById(R.id.textView_status)).setText(apptPO == null ? "" : apptPO.getStatusName());
		// Rebound on each bind so that a recycled row opens the remarks of the client it now
		// shows, not its former one.
		convertView.findViewById(R.id.textView_remarks).setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
				showRemarks(clientPO);
			}
		});
		return convertView;
	}

	private void showRemarks(NewProjectClientPO clientPO) {
		// A client the reply gave no remarks for starts with an empty list
		if (clientPO.getRemarks() == null) {
			clientPO.setRemarks(new ArrayList<NewProjectRemarksPO>());
		}
		// The result of getScreenShot is kept in the inherited blurBitMap and also given to the
		// remarks helper, together with the client whose remarks list the helper works on.
		blurBitMap = getScreenShot(activity, clientManagementView);
		new UpdateClientRemarkHelper(clientManagementView, this, activity, clientPO, blurBitMap);
	}

	/**
	 * Case-insensitive substring test on name, mobile or email; an empty keyword matches all.
	 */
	static boolean matches(NewProjectClientPO clientPO, String keyword) {
		// The keyword must already be lowercase, as populateClientList makes it. Null fields are
		// skipped. Example: mobile "91234567" with keyword "234" is found at index 1, so the
		// client matches.
		String[] values = { clientPO.getName(), clientPO.getMobile(), clientPO.getEmail() };
		for (String value : values) {
			if (value != null && value.toLowerCase().indexOf(keyword) > -1) {
				return true;
			}
		}
		// Reached only when no field matched. An empty keyword already matches any non-null field
		// at index 0, so this line decides only for a client whose three fields are all null.
		return keyword.length() == 0;
	}

	/**
	 * Posts loadClients for the project; the reply must hold "clients".
	 */
	static void loadClients(NPMProjectInformationActivity activity, boolean showProgressDialog,
			SimpleRequestResponseTask.SimpleRequestResponseTaskInterface callback) {
		// The endpoint is built from PackageUtil.getBaseUrl, and the action parameter selects the
		// client load on it.
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		// The project is identified by its encrypted id and the user by the email from UserDao.
		parametersMap.put("newProjectId", activity.getProjectPO().getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));

		// The task gets "clients" as its expected key and passes the reply to the caller's
		// callback.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "clients", showProgressDialog, callback);
		task.setCloseWhenError(false);
		task.execute();
	}

	static List<NewProjectClientPO> readClients(NPMProjectInformationActivity activity, JSONObject json) throws Exception {
		List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
		// getJSONArray throws JSONException if "clients" is missing or is not an array, and the
		// exception propagates out of this method; an empty array gives an empty list.
		JSONArray clientArray = json.getJSONArray("clients");
		for (int i = 0; i < clientArray.length(); i++) {
			// Each element is turned back into JSON text and mapped by the activity's Jackson
			// mapper, so unexpected fields are handled according to that mapper's settings.
			clients.add(activity.getJacksonObjMapper().readValue(clientArray.getJSONObject(i).toString(), NewProjectClientPO.class));
		}
		return clients;
	}

	/**
	 * The client's current appointment, else the first of its appointments, else null.
	 */
	static NewProjectAppointmentPO getAppointment(NewProjectClientPO clientPO) {
		// Example: with appointment null and appointments [a1, a2], the method returns a1; with
		// appointment null and appointments null or empty, it falls through and returns null.
		if (clientPO.getAppointment() == null && clientPO.getAppointments() != null && !clientPO.getAppointments().isEmpty()) {
			return clientPO.getAppointments().get(0);
		}
		return clientPO.getAppointment();
	}

	/**
	 * Opens the status popup of the appointment inside containerView, with "update client info"
	 * leading to the client's details. Saving refreshes the fragment.
	 */
	static void showUpdateStatus(NPMBaseFragment fragment, View containerView, NPMProjectInformationActivity activity,
			NewProjectClientPO clientPO, NewProjectAppointmentPO apptPO) {
		// Null means the client has neither a current appointment nor any listed one; an info
		// alert is shown instead of the popups, and no helper is built.
		if (apptPO == null) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.info), activity.getString(R.string.npm_clientManagement_noAppointment)).show();
			return;
		}
		// Both helpers are built only for what their constructors do, and neither reference is
		// kept; the client info helper is created first and the status helper second.
		new NPMUpdateClientInfoHelper(containerView, activity, clientPO);
		new NPMUpdateAppointmentStatusHelper(containerView, fragment, activity, apptPO, clientPO);
	}
}
