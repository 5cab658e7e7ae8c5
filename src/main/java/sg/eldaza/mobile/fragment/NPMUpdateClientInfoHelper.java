/*
 * Drives an in-place panel for editing a client's details inside the project information screen.
 * The constructor looks up views in the given container, wires touch, focus and check listeners,
 * then fills the form from the client object. showUpdateClientInfo and closeUpdateClientInfo slide
 * the panel in and out. A postal code triggers a background lookup whose result fills the address
 * label. Pressing update runs validation first and, only on an empty result, builds a new client
 * object from the form, copies most of its values back onto the shared client object, and posts
 * the new one to the server.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressPropertyTypePO;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateClientInfoHelper {

	/* Client Update - Inner Update Client Info View */
	private View containerView;
	/**
	 * The panel that slides in and out. It reuses the add-appointment content layout, which is why
	 * the appointment date, serve type and register controls are hidden during setup.
	 */
	private RelativeLayout updateClientInfoRL;
	private NPMProjectInformationActivity activity;
	private TextView baseUpdateClientTV;
	private TextView baseCancelUpdateClientTV;
	private TextView baseRegisterClientTV;
	private TextView baseUpdateClientInfoTV;

	private LinearLayout baseUpdateClientApptDateLL;
	private LinearLayout baseUpdateServeTypeLL;

	// Form fields
	private TextView baseUpdateClientTitleTV;
	private EditText baseUpdateClientNameET;
	private EditText baseUpdateClientMobileET;
	private EditText baseUpdateClientEmailET;
	private EditText baseUpdateClientPostalET;
	private EditText baseUpdateClientUnitET;
	private CheckBox baseUpdateClientPRCB;
	private CheckBox baseUpdateClientLocalCB;
	private CheckBox baseUpdateClientForeignerCB;
	private TextView baseUpdateClientAddressTV;

	// Preferred contact checkboxes
	private CheckBox baseUpdateClientPreferedMobileCB;
	private CheckBox baseUpdateClientPreferedEmailCB;

	/**
	 * The caller's client object. It seeds the form and decides whether the mobile is masked, and
	 * it is overwritten with the edited values when an update is built.
	 */
	private NewProjectClientPO clientPO;

	/**
	 * All view lookups happen here, so containerView must already hold every id used below.
	 * Otherwise findViewById returns null and the following casts and listener calls fail.
	 */
	public NPMUpdateClientInfoHelper(View containerView, NPMProjectInformationActivity activity, NewProjectClientPO clientPO) {
		this.containerView = containerView;
		this.activity = activity;
		this.clientPO = clientPO;
		initUpdateClientInfoPopup();
	}

	private void initUpdateClientInfoPopup() {
		updateClientInfoRL = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_addApptContent);
		baseUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_updateClientInfo);
		baseUpdateClientTV.setVisibility(View.VISIBLE);
		baseUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				showUpdateClientInfo();
			}
		});

		baseCancelUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_cancelAppt);
		baseCancelUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				closeUpdateClientInfo();
			}
		});

		// The register action belongs to the add flow and is hidden, so only the update action
		// submits.
		baseRegisterClientTV = (TextView) containerView.findViewById(R.id.textView_registerAppt);
		baseRegisterClientTV.setVisibility(View.GONE);

		baseUpdateClientInfoTV = (TextView) containerView.findViewById(R.id.textView_update);
		baseUpdateClientInfoTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				// Validation returns an empty string when the form passes. Any other value is the
				// first error found; it is shown in a dialog and nothing is sent.
				String error = validateUpdateClientInfo();
				if (StringUtil.isNullOrEmpty(error)) {
					updateClientInfo();
				} else {
					UIUtil.getAlertDialog(activity, activity.getString(R.string.error), error).show();
				}
			}
		});

		baseUpdateClientApptDateLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_apptDate);
		baseUpdateClientApptDateLL.setVisibility(View.GONE);
		baseUpdateServeTypeLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_serveType);
		baseUpdateServeTypeLL.setVisibility(View.GONE);

		baseUpdateClientTitleTV = (TextView) containerView.findViewById(R.id.textView_addNewApptTitle);
		baseUpdateClientTitleTV.setText(activity.getString(R.string.npm_clientManagement_updateClientInfo));

		baseUpdateClientNameET = (EditText) containerView.findViewById(R.id.editText_name);
		baseUpdateClientMobileET = (EditText) containerView.findViewById(R.id.editText_mobile);
		baseUpdateClientEmailET = (EditText) containerView.findViewById(R.id.editText_email);
		baseUpdateClientPostalET = (EditText) containerView.findViewById(R.id.editText_postalCode);
		baseUpdateClientUnitET = (EditText) containerView.findViewById(R.id.editText_unit);
		ImageView infoImageView = (ImageView) containerView.findViewById(R.id.imageView_info);
		infoImageView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				showInfo();
			}
		});

		baseUpdateClientLocalCB = (CheckBox) containerView.findViewById(R.id.checkbox_nLocal);
		baseUpdateClientPRCB = (CheckBox) containerView.findViewById(R.id.checkbox_nPR);
		baseUpdateClientForeignerCB = (CheckBox) containerView.findViewById(R.id.checkbox_nForeigner);

		baseUpdateClientAddressTV = (TextView) containerView.findViewById(R.id.textView_address);
		baseUpdateClientPreferedMobileCB = (CheckBox) containerView.findViewById(R.id.checkbox_mobile);
		baseUpdateClientPreferedEmailCB = (CheckBox) containerView.findViewById(R.id.checkbox_email);

		// Look up the address once the postal code field loses focus
		baseUpdateClientPostalET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs only when focus leaves the field with a non-empty code, so
				// typing does not fire a request for each keystroke.
				if (!hasFocus) {
					String postal = baseUpdateClientPostalET.getText().toString();
					if (!StringUtil.isNullOrEmpty(postal)) {
						retrieveAddressInformation(activity, postal);
					}
				}
			}
		});

		// Nationality checkboxes behave as a single-choice group
		baseUpdateClientLocalCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked event acts. Unchecking a box leaves the others alone, so all
				// three can end up unchecked, and the nationality is then sent as an empty string.
				// Setting an already checked box to true does not fire again, so the three
				// listeners do not loop.
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(true);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});
		baseUpdateClientPRCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(true);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});
		baseUpdateClientForeignerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(true);
				}
			}
		});

		// Runs after the listeners are attached, so setting the nationality boxes here also passes
		// through the single-choice listeners.
		populateUpdateClientForm(activity, clientPO);
	}

	private void populateUpdateClientForm(NPMProjectInformationActivity activity, NewProjectClientPO clientPO) {
		baseUpdateClientNameET.setText(clientPO.getName());
		String mobileNum = clientPO.getMobile();
		boolean editable = true;
		// A short mobile number is a masked one: show it padded and read-only
		if (!StringUtil.isNullOrEmpty(mobileNum) && mobileNum.length() < 8) {
			editable = false;
			mobileNum = StringUtil.padLeft(mobileNum, 8, 'X');
		}
		if (!editable) {
			baseUpdateClientMobileET.setInputType(InputType.TYPE_NULL);
		}
		baseUpdateClientMobileET.setText(mobileNum);
		baseUpdateClientEmailET.setText(clientPO.getEmail());
		baseUpdateClientPostalET.setText(clientPO.getPostalCode());
		// A stored postal code starts a lookup right away. Without one, the address label is
		// cleared.
		if (!StringUtil.isNullOrEmpty(clientPO.getPostalCode())) {
			retrieveAddressInformation(activity, clientPO.getPostalCode());
		} else {
			baseUpdateClientAddressTV.setText("");
		}
		baseUpdateClientUnitET.setText(clientPO.getUnit());

		String preferredContact = clientPO.getPreferredContact();
		// The stored code is a set of letters: M checks mobile and E checks email, so EM checks
		// both. With no stored value, both boxes keep their layout state.
		if (!StringUtil.isNullOrEmpty(preferredContact)) {
			baseUpdateClientPreferedMobileCB.setChecked(clientPO.getPreferredContact().contains("M"));
			baseUpdateClientPreferedEmailCB.setChecked(clientPO.getPreferredContact().contains("E"));
		}

		// Only the codes L, P or F check a box. Any other code leaves all three unchecked.
		baseUpdateClientLocalCB.setChecked("L".equals(clientPO.getNationalityType()));
		baseUpdateClientPRCB.setChecked("P".equals(clientPO.getNationalityType()));
		baseUpdateClientForeignerCB.setChecked("F".equals(clientPO.getNationalityType()));

	}

	private void retrieveAddressInformation(NPMProjectInformationActivity activity, String postalCode) {
		// Address lookups and client updates post to the same endpoint and are told apart by the
		// action parameter.
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getAddressByPostalCode");
		parametersMap.put("postalCode", postalCode);

		// Clearing first means a failed lookup leaves the label blank rather than showing the
		// previous address.
		this.baseUpdateClientAddressTV.setText("");
		new SearchPostalCodeTask(activity, url, parametersMap).execute();
	}

	/**
	 * Posts on a background thread and hands the formatted address to the UI thread in
	 * onPostExecute, which is the only place the label is set.
	 */
	private class SearchPostalCodeTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private Map<String, String> parameters;
		private JSONObject json;
		private String address;

		public SearchPostalCodeTask(Context context, String url, Map<String, String> parameters) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any failure in the post or the parsing is swallowed, and address stays null.
			try {
				json = JSONHTTPPoster.doPost(context, url, parameters);
				// The Success field holds the address as JSON text, which Jackson maps to
				// AddressPropertyTypePO. For building number 10, street Main Street and building
				// name Tower A, the label reads 10 Main Street, Tower A. An empty building name
				// drops the comma part.
				String addressJSON = json.getString("Success");
				AddressPropertyTypePO addressPO = activity.getJacksonObjMapper().readValue(addressJSON.toString(), AddressPropertyTypePO.class);
				address = addressPO.getBuildingNum() + " " + addressPO.getStreetName();
				if (!StringUtil.isNullOrEmpty(addressPO.getBuildingName())) {
					address += ", " + addressPO.getBuildingName();
				}

			} catch (Exception e) {
				// Do nothing
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// TextView shows an empty label for null, so a failed lookup ends blank.
			baseUpdateClientAddressTV.setText(address);
		}
	}

	/**
	 * Shows the status content first so that it sits underneath while the panel slides out over
	 * 500 ms.
	 */
	public void closeUpdateClientInfo() {
		((RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent)).setVisibility(View.VISIBLE);
		Animation outAnimation = AnimationUtils.makeOutAnimation(activity, true);
		outAnimation.setDuration(500);
		updateClientInfoRL.startAnimation(outAnimation);
		updateClientInfoRL.setVisibility(View.GONE);
	}

	/**
	 * Slides the panel in over 500 ms and gives it the status container's background. The status
	 * container is hidden after 450 ms, so it stays behind the panel for almost the whole slide.
	 */
	public void showUpdateClientInfo() {
		final RelativeLayout statusContainer = ((RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent));
		Animation inAnimation = AnimationUtils.makeInAnimation(activity, false);
		inAnimation.setDuration(500);
		updateClientInfoRL.startAnimation(inAnimation);
		updateClientInfoRL.setVisibility(View.VISIBLE);
		updateClientInfoRL.setBackgroundDrawable(statusContainer.getBackground());
		// new Handler() binds to the calling thread's looper, so this must be called on the UI
		// thread, as the touch listener does.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				statusContainer.setVisibility(View.GONE);
			}
		}, 450);
	}

	/**
	 * Reached only after validation passes. populateClientPOForUpdate writes the form values into
	 * the shared clientPO before the request is sent, so that object holds the edits whatever the
	 * server answers. The callback only closes the panel.
	 */
	private void updateClientInfo() {
		try {
			MarketingCircleNewProjectProfilePO projectPO = activity.getProjectPO();
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", "updateClientInformation");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", UserDao.getUserEmail(activity));
			parametersMap.put("client", activity.getJacksonObjMapper().writeValueAsString(populateClientPOForUpdate()));
			String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
			new SimpleRequestResponseTask(activity, url, parametersMap, "pendingAppts", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					closeUpdateClientInfo();
				}
			}).execute();
		} catch (Exception e) {
			// A failure while building the request, such as serialising the client, is only
			// logged, and the panel stays open.
			Log.e("Error updating appointment status", e.getMessage());
		}
	}

	private NewProjectClientPO populateClientPOForUpdate() {
		NewProjectClientPO po = new NewProjectClientPO();
		po.setId(clientPO.getId());
		po.setName(baseUpdateClientNameET.getText().toString());
		String mobileNum = clientPO.getMobile();
		// A masked mobile is sent as an empty string rather than the padded X text shown in the
		// field.
		if (!StringUtil.isNullOrEmpty(mobileNum) && mobileNum.length() < 8) {
			po.setMobile("");
		} else {
			po.setMobile(baseUpdateClientMobileET.getText().toString());
		}
		po.setEmail(baseUpdateClientEmailET.getText().toString());

		// Email is appended before mobile, so checking both gives EM, the letters
		// populateUpdateClientForm tests for.
		String preferred = "";
		if (baseUpdateClientPreferedEmailCB.isChecked()) {
			preferred = preferred + "E";
		}
		if (baseUpdateClientPreferedMobileCB.isChecked()) {
			preferred = preferred + "M";
		}

		po.setPreferredContact(preferred);

		// Later checks win, F over P over L, though the listeners normally leave at most one box
		// checked.
		String nationality = "";
		if (baseUpdateClientLocalCB.isChecked()) {
			nationality = "L";
		}
		if (baseUpdateClientPRCB.isChecked()) {
			nationality = "P";
		}
		if (baseUpdateClientForeignerCB.isChecked()) {
			nationality = "F";
		}

		po.setNationalityType(nationality);
		po.setPostalCode(baseUpdateClientPostalET.getText().toString());
		po.setUnit(baseUpdateClientUnitET.getText().toString());

		// Every edited field is copied back except the mobile, which follows the rule below. The
		// id is not copied because the new object already took it from clientPO.
		clientPO.setName(po.getName());
		// The caller's clientPO keeps its masked mobile. Its mobile is overwritten only when the
		// original was empty or at least 8 characters long.
		if (StringUtil.isNullOrEmpty(mobileNum) || mobileNum.length() >= 8) {
			clientPO.setMobile(po.getMobile());
		}
		clientPO.setEmail(po.getEmail());
		clientPO.setPreferredContact(po.getPreferredContact());
		clientPO.setNationalityType(po.getNationalityType());
		clientPO.setPostalCode(po.getPostalCode());
		clientPO.setUnit(po.getUnit());
		return po;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: name, then mobile unless masked,
	 * then email when email is preferred, then at least one preferred contact, then email format
	 * when an email is given. Returns an empty string when all pass.
	 */
	private String validateUpdateClientInfo() {
		String message;
		if (StringUtil.isNullOrEmpty(baseUpdateClientNameET.getText().toString())) {
			focusTo(activity, baseUpdateClientNameET);
			message = activity.getString(R.string.npm_clientManagement_addClientNameNotEntered);
		} else {

			String mobileNum = clientPO.getMobile();
			// The mobile is required only when it is not masked: the original must be empty or
			// at least 8 characters.
			if (StringUtil.isNullOrEmpty(mobileNum) || mobileNum.length() >= 8) {
				String phone = baseUpdateClientMobileET.getText().toString();
				if (StringUtil.isNullOrEmpty(phone)) {
					focusTo(activity, baseUpdateClientMobileET);
					return activity.getString(R.string.npm_clientManagement_addClientMobileNotEntered);
				}
			}
			String email = baseUpdateClientEmailET.getText().toString();
			if (baseUpdateClientPreferedEmailCB.isChecked() && StringUtil.isNullOrEmpty(email)) {
				focusTo(activity, baseUpdateClientEmailET);
				message = activity.getString(R.string.npm_clientManagement_addClientEmailNotEntered);
			} else if (!baseUpdateClientPreferedEmailCB.isChecked() && !baseUpdateClientPreferedMobileCB.isChecked()) {
				message = activity.getString(R.string.npm_clientManagement_addClientNoPreferredContact);
			} else if (!StringUtil.isNullOrEmpty(email) && StringUtil.isValidEmail(email) == false) {
				message = activity.getString(R.string.npm_clientManagement_addClientEmailNotValid);
			} else {
				message = "";
			}
		}
		return message;
	}

	/**
	 * The keyboard is forced visible only when the field actually took focus.
	 */
	protected void focusTo(NPMProjectInformationActivity activity, EditText myEditText) {
		boolean focused = myEditText.requestFocus();
		if (focused) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Shown when the info icon is touched. The title and note text come from string resources.
	 */
	public void showInfo() {
		UIUtil.showHelpDialog(activity, activity.getString(R.string.info), activity.getString(R.string.npm_clientManagement_addClientMobileNote));
	}
}
