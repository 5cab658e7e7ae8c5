/*
 * Drives a pop-up for sending an introduction email about a project. init wires the address and
 * message fields, a clients sub-panel, and the send and cancel controls. It must run after the
 * child views exist, since it finds them with findViewById. On send, the address field is checked,
 * the parameters are posted by an AsyncTask and a lead-generation task is run. The owning fragment
 * then hides the pop-up and both fields are cleared. A comma-separated address list is checked
 * entry by entry, and the clients panel follows focus changes and clicks on the address field.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class ProjectDetailsEmailPopupLayout extends RelativeLayout {

	private EditText emailAddressET;
	private EditText emailContentET;
	private LinearLayout emailClientPopUp;
	/**
	 * Kept from the constructor and used for string resources, dialogs, toasts and the tasks
	 * started on send.
	 */
	private Context context;
	/**
	 * Supplies the encrypted project id sent with each email and lead record; set by init or
	 * setProjectPO, and read only when a send runs.
	 */
	private MarketingCircleNewProjectProfilePO projectPO;
	/**
	 * Owner whose hideEmailPopup is called after a send goes ahead or on cancel.
	 */
	private NPMProjectDetailsFragment projectFragment;
	private TextView sendEmailTV;
	private TextView cancelTV;

	/**
	 * Toggled on each click of the address field: when false the click shows the clients panel,
	 * when true it hides it. Focus changes show or hide the panel without updating this flag.
	 */
	private boolean vFlag = true; // control visible

	public ProjectDetailsEmailPopupLayout(Context context) {
		super(context);
		this.context = context;
	}

	public ProjectDetailsEmailPopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ProjectDetailsEmailPopupLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Binds the child views and listeners; call once after inflation and before the user can
	 * interact, since every later handler reads the fields set here.
	 */
	public void init(NPMProjectDetailsFragment projectFragment,
			MarketingCircleNewProjectProfilePO projectPO) {
		this.projectPO = projectPO;
		this.projectFragment = projectFragment;

		emailClientPopUp = (LinearLayout) findViewById(R.id.npm_LL_emailClients);
		emailAddressET = (EditText) findViewById(R.id.editText_emailAdd);
		emailAddressET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field validates it; when some entry fails, validEmailString may
				// already have rewritten the field to its valid entries before the alert shows.
				if (!hasFocus) {
					if (!validEmailString()) {
						UIUtil.getAlertDialog(
								context,
								"Error",
								context.getString(R.string.projectDetails_emailFormatError))
								.show();
					}
					hideClientsPopUp();
				} else if (hasFocus) {
					showClientsPopUp();
				}
			}
		});
		emailAddressET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!vFlag) {
					showClientsPopUp();
				} else {
					hideClientsPopUp();
				}
				vFlag = !vFlag;
			}
		});
		emailClientPopUp.findViewById(R.id.npm_clients_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideClientsPopUp();
					}
				});

		emailContentET = (EditText) findViewById(R.id.editText_emailContent);

		sendEmailTV = (TextView) findViewById(R.id.textView_sendEmail);
		sendEmailTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				// validate returns null when the input passes, otherwise the message to show.
				String error = validate();
				if (StringUtil.isNullOrEmpty(error)) {
					// The fields are read here before being cleared below; clearing first would
					// send empty strings.
					sendIntroEmailAction(emailAddressET.getText().toString(),
							emailContentET.getText().toString());
					ProjectDetailsEmailPopupLayout.this.projectFragment
							.hideEmailPopup();
					emailAddressET.setText("");
					emailContentET.setText("");
				} else {
					UIUtil.getAlertDialog(context,
							"Error", error).show();
					// The failure is reported by both a dialog and a toast, and the fields are
					// left as typed so the user can correct them.
					Toast.makeText(ProjectDetailsEmailPopupLayout.this.context,
							"Sending message fail!", Toast.LENGTH_SHORT)
							.show();				
				}
				// Runs after both branches, so the touched view stays visible whether or not the
				// send went ahead.
				view.setVisibility(View.VISIBLE);
			}
		});

		cancelTV = (TextView) findViewById(R.id.textView_cancelSendEmail);
		cancelTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				// Cancel discards any typed address and message.
				ProjectDetailsEmailPopupLayout.this.projectFragment
						.hideEmailPopup();
				emailAddressET.setText("");
				emailContentET.setText("");
			}
		});
	}

	/**
	 * An empty field counts as valid here; validate reports emptiness separately. Each
	 * comma-separated entry is checked as split, with no trimming.
	 */
	private boolean validEmailString() {
		boolean valid = true;
		String emailAdressesInput = emailAddressET.getText().toString();
		if (StringUtil.isNullOrEmpty(emailAdressesInput)) {
			// address is empty, do nothing
		} else {
			List<String> validEmails = new ArrayList<String>();
			String[] emailAddressArray = emailAdressesInput.split(",");
			for (int i = 0; i < emailAddressArray.length; i++) {
				String email = emailAddressArray[i];
				if (StringUtil.isValidEmail(email)) {
					validEmails.add(email);
				} else {
					valid = false;
				}
			}

			// replace email input
			if (!valid) {
				String amendedEmail = "";
				for (String validEmail : validEmails) {
					amendedEmail += validEmail + ",";
				}

				// If no entry was valid the joined string is empty and the field keeps its text;
				// otherwise the trailing comma is cut off.
				if (!StringUtil.isNullOrEmpty(amendedEmail)) {
					amendedEmail = amendedEmail.substring(0,
							amendedEmail.length() - 1);
					emailAddressET.setText(amendedEmail);
				}
			}
		}
		return valid;
	}

	/**
	 * Empty input gets its own message before the format check, and since validEmailString can
	 * rewrite the field, a failed check here also trims the invalid entries.
	 */
	private String validate() {
		String emailInput = this.emailAddressET.getText().toString();
		if (StringUtil.isNullOrEmpty(emailInput)) {
			return context.getString(R.string.projectDetails_emailEmptyError);
		} else if (!validEmailString()) {
			return context.getString(R.string.projectDetails_emailFormatError);
		} else {
			return null;
		}
	}

	/**
	 * Builds the form parameters for the server action, starts the post in the background, then
	 * records a lead with the same project id and message. Any exception, such as one from a null
	 * projectPO, is logged and swallowed, so the caller still hides and clears the pop-up.
	 */
	private void sendIntroEmailAction(String email, String message) {
		try {
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action",
					"sendIntroEmail");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username",
					UserDao.getUserEmail(context));
			parametersMap.put("email", email);
			parametersMap.put("message", message);
			
			String url = PackageUtil.getBaseUrl(context) + "/mobile/ipad/loadNewProject.mobile4";
			// execute returns at once; the toast reporting the result appears later from
			// onPostExecute.
			new SendIntroEmailTask(context, url, parametersMap).execute();

			// Runs whether or not the post later succeeds, because nothing waits for the task.
			new LeadGenerationTask(context).setFeature("3")
					.setFromUserId(UserDao.getUserId(context))
					.setMarketingCircleNewProjectId(projectPO.getEncryptedId())
					.setMedium("2").setMessage(message).run();
		} catch (Exception e) {
			Log.e("Error updating appointment status", e.getMessage());
		}
	}

	/**
	 * Posts the parameters off the main thread; the outcome of the post is shown when it finishes.
	 */
	private class SendIntroEmailTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private String address;
		private Map<String, String> parameters;
		/**
		 * Written on the background thread and read in onPostExecute; null, whether set by the
		 * catch or returned by the poster, is shown as a failure.
		 */
		private JSONObject json;

		public SendIntroEmailTask(Context context, String url,
				Map<String, String> parameters) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				json = JSONHTTPPoster.doPost(context, url, parameters);
			} catch (Exception e) {
				json = null;
				Log.e("SendIntroEmailTask", "Error sending intro email", e);
			}

			return null;
		}

		protected void onPostExecute(Void n) {
			if (json == null) {
				Toast.makeText(context, "Sending message fail!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Message has successfully sent...",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	public MarketingCircleNewProjectProfilePO getProjectPO() {
		return projectPO;
	}

	public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
		this.projectPO = projectPO;
	}

	/**
	 * Looks the panel up again if init has not yet set it.
	 */
	private void showClientsPopUp() {
		if (emailClientPopUp == null) {
			emailClientPopUp = (LinearLayout) findViewById(R.id.npm_LL_emailClients);
		}
		emailClientPopUp.setVisibility(View.VISIBLE);
	}

	/**
	 * Relies on init having set the panel.
	 */
	private void hideClientsPopUp() {
		emailClientPopUp.setVisibility(View.GONE);
	}
}
