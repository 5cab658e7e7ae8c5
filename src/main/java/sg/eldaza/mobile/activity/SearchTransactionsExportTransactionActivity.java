/*
 * Runs the export screen for transaction reports. setViews finds the spinner and the client-name
 * field, then asks the loadHomeReport endpoint which export options are enabled. The response
 * handler fills the spinner with a label for each enabled option. generateReport sends a second
 * request to the same endpoint, carrying the client name and the key for the chosen label, and
 * shows the server's message in a dialog. Both requests are built by populateRequestParameterMap
 * from projectPO and unitPO, so both intent extras must be present before setViews runs.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsExportTransactionActivity extends BaseActivity {
    private static final String PARAM_BLOCK = "block";

	public static final String PARAM_CLIENT_NAME = "clientName";

	public static final String PARAM_EXPORT_TYPE = "exportType";

	private static final String PARAM_ID = "id";

	private static final String PARAM_STREET_KEY = "streetKey";

	private static final String PARAM_UNIT = "unit";

	private static String ACTION_LOAD_EXPORT_OPTIONS = "loadExportOptions";

	private static String ACTION_EXPORT_TRANSACTIONS = "exportTransactions";

	private EditText clientNameEditText;

	private ProjectPO projectPO;

	private Spinner reportTypeSpinner;

	private UnitPO unitPO;

	/**
	 * Each ITEM_KEY value is used twice: as the field name read from the server's exportOptions
	 * object and as the exportType code sent back. Each ITEM_VALUE label is matched to its key by
	 * convertSpinnerContent, so a label change must be made in both places.
	 */
	private String ITEM_KEY_SALE_TRANSACTION_LISTING = "SL";

	private String ITEM_KEY_SALE_TRANSACTION = "S";

	private String ITEM_KEY_RENTAL_TRNASACTION_LISTING = "RL";

	private String ITEM_KEY_RENTAL_TRANSACTION = "R";

	private String ITEM_KEY_ALL_REPORT = "A";

	private String ITEM_VALUE_SALE_TRANSACTION_LISTING = "Sale Transactions + Listings";

	private String ITEM_VALUE_SALE_TRANSACTION = "Sale Transactions";

	private String ITEM_VALUE_RENTAL_TRANSACTION_LISTING = "Rental Transactions + Listings";

	private String ITEM_VALUE_RENTAL_TRANSACTION = "Rental Transactions";

	private String ITEM_VALUE_ALL_REPORT = "Full Report";

	/**
	 * The anonymous callbacks use this field as the adapter's context, because inside them this
	 * refers to the callback.
	 */
	final Activity activity = this;

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_export_transaction;
	}

	@Override
	void getParametersFromIntent() {
		this.projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		this.unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
	}

	@Override
	void setViews() {
		TitleBar2 t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle("Export");

		reportTypeSpinner = (Spinner) findViewById(R.id.spinner_reportType);
		clientNameEditText = (EditText) findViewById(R.id.editText_clientName);

		setUpExportOption();

	}

	/**
	 * Runs from setViews with the load action, so the request has no client name or export type,
	 * since the spinner is still empty at this point.
	 */
	private void setUpExportOption() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(ACTION_LOAD_EXPORT_OPTIONS),
				"exportOptions", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// Full Report is added only when key "A" has the value "A"; the other
						// options need "YES" in any case. A missing key makes getString throw, and
						// the empty catch leaves that option out. The order of these checks is the
						// spinner order, so {"A":"A","R":"yes"} gives [Full Report, Rental
						// Transactions].
						JSONObject exportOptionObject = (JSONObject) json.get("exportOptions");
						List<String> spinnerContent = new ArrayList<String>();
						try {
							if (exportOptionObject.getString(ITEM_KEY_ALL_REPORT).equalsIgnoreCase("A")) {
								spinnerContent.add(ITEM_VALUE_ALL_REPORT);
							}
						} catch (Exception e) {
						}

						try {
							if (exportOptionObject.getString(ITEM_KEY_SALE_TRANSACTION_LISTING).equalsIgnoreCase(
									"YES")) {
								spinnerContent.add(ITEM_VALUE_SALE_TRANSACTION_LISTING);
							}
						} catch (Exception e) {
						}

						try {
							if (exportOptionObject.getString(ITEM_KEY_SALE_TRANSACTION).equalsIgnoreCase("YES")) {
								spinnerContent.add(ITEM_VALUE_SALE_TRANSACTION);
							}
						} catch (Exception e) {
						}

						try {
							if (exportOptionObject.getString(ITEM_KEY_RENTAL_TRNASACTION_LISTING).equalsIgnoreCase(
									"YES")) {
								spinnerContent.add(ITEM_VALUE_RENTAL_TRANSACTION_LISTING);
							}
						} catch (Exception e) {
						}

						try {
							if (exportOptionObject.getString(ITEM_KEY_RENTAL_TRANSACTION).equalsIgnoreCase("YES")) {
								spinnerContent.add(ITEM_VALUE_RENTAL_TRANSACTION);
							}
						} catch (Exception e) {
						}

						// If no option was enabled the adapter is empty, getSelectedItem stays
						// null, and generateReport returns without sending anything.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
								android.R.layout.simple_spinner_item, spinnerContent);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						reportTypeSpinner.setAdapter(adapter);
					}

				}).execute();
	}

	/**
	 * Picks the id sent to the server. For a unit that is not last-sold, a landed project whose
	 * unit has a street id sends that street id, and any other project sends the project id. A
	 * last-sold unit sends its own project ID.
	 */
	private String generateParamID() {
		if (!unitPO.isLastSold()) {
			return CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null ? unitPO
					.getCrunchResearchStreetId().toString()
					: projectPO.getId();
		} else {
			return unitPO.getProjectID();
		}
	}

	private Map<String, String> populateRequestParameterMap(String action) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", action);
		parametersMap.put(PARAM_ID, generateParamID());
		// Block and unit are sent only for units that are not last-sold. For HDB, floors 04 and 06
		// with size 90 give " Flr 04 to 06 (90 sqm)", with a leading space. Otherwise floor 12 and
		// unit 05 give "#12-05", and the unit is left out when the floor is null.
		if (!unitPO.isLastSold()) {
			parametersMap.put(PARAM_BLOCK, unitPO.getBlock());
			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				parametersMap
						.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " ("
								+ unitPO.getSize() + " sqm)");
			} else {
				if (unitPO.getFloor() != null) {
					parametersMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
				}
			}
		}
		parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		// Only the export request reads the two input views. The export type is the key from
		// convertSpinnerContent, which is null for an unmatched label.
		if (!action.equals(ACTION_LOAD_EXPORT_OPTIONS)) {
			parametersMap.put(PARAM_CLIENT_NAME, clientNameEditText.getText().toString());
			parametersMap.put(PARAM_EXPORT_TYPE, convertSpinnerContent(reportTypeSpinner.getSelectedItem().toString()));
		}

		return parametersMap;
	}

	/**
	 * Maps a spinner label back to its key by exact match; for example "Rental Transactions +
	 * Listings" gives "RL".
	 */
	public String convertSpinnerContent(String currentSpinnerContent) {
		if (currentSpinnerContent.equals(ITEM_VALUE_ALL_REPORT)) {
			return ITEM_KEY_ALL_REPORT;
		} else if (currentSpinnerContent.equals(ITEM_VALUE_RENTAL_TRANSACTION)) {
			return ITEM_KEY_RENTAL_TRANSACTION;
		} else if (currentSpinnerContent.equals(ITEM_VALUE_RENTAL_TRANSACTION_LISTING)) {
			return ITEM_KEY_RENTAL_TRNASACTION_LISTING;
		} else if (currentSpinnerContent.equals(ITEM_VALUE_SALE_TRANSACTION)) {
			return ITEM_KEY_SALE_TRANSACTION;
		} else if (currentSpinnerContent.equals(ITEM_VALUE_SALE_TRANSACTION_LISTING)) {
			return ITEM_KEY_SALE_TRANSACTION_LISTING;
		} else {
			return null;
		}

	}

	public void generateReport(View view) {
		// Stops here while the spinner has no selection, which is the case until the options
		// request has filled it with at least one option.
		if (reportTypeSpinner.getSelectedItem() == null) {
			return;
		}
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(ACTION_EXPORT_TRANSACTIONS), "message",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The task is given "message" as its key, and the handler shows that
						// string in an untitled alert.
						String message = json.getString("message");
						showAlertDialog(null, message);

					}

				}).setLoadingTitleMessage("Please Wait...", "Generating...").execute();

	}
}
