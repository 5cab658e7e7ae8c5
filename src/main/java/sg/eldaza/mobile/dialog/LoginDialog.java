/*
 * A full-screen login panel that cannot be cancelled: it takes a username and password, posts them
 * on a background thread, and reads the JSON reply back on the UI thread. A login first asks the
 * current server which host serves this username and may replace the stored base URL. Only then
 * are the credentials posted to that base. The reply kept in jsonResponse leads to one of four
 * outcomes: an error alert, a reset-account offer, an upgrade prompt, or success. On success the
 * account is saved, local conversations and messages are cleared, and MainActivity opens.
 * showPrompt and firstTimePromptShown decide whether the success path, the first-time message or
 * the upgrade prompt starts MainActivity. Reset and forgot-password requests use the same
 * thread-then-runOnUiThread pattern and show the reply's "Error" text.
 */
package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoginDialog extends Dialog {

	private EditText editTextUsername;
	private EditText editTextPassword;
	private Activity activity;
	private EditText forgetPasswordEditText;
	/**
	 * Latest server reply, written by the worker threads and read on the UI thread by
	 * handleFromServer; reset and forgot-password calls overwrite it too.
	 */
	private JSONObject jsonResponse;
	/**
	 * Set from the trimmed edit texts on each login attempt; doResetAccount later reuses this
	 * username rather than re-reading the field.
	 */
	private String username;
	private String password;
	/**
	 * Becomes true once a success-path prompt takes over navigation; nothing in this class sets it
	 * back to false.
	 */
	private boolean showPrompt = false;
	/**
	 * Tells the upgrade prompt's handlers that the first-time message's OK or cancel will open
	 * MainActivity, so they must not.
	 */
	private boolean firstTimePromptShown = false;

	public LoginDialog(Activity activity) {
		// With setCancelable(false) and no outside-touch cancel, back and outside taps leave the
		// panel up; only dismiss() on a successful login removes it.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.activity = activity;

		setContentView(R.layout.loginpanel);

		findViewById(R.id.textView_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		editTextUsername = (EditText) findViewById(R.id.editText_username);
		editTextPassword = (EditText) findViewById(R.id.editText_password);

		findViewById(R.id.textView_forgetPassword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder forgetPasswordAlert = new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.login_retrievePassword)).setMessage(getContext().getString(R.string.login_enterEmail))
						.setPositiveButton(getContext().getString(R.string.login_retrieve), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								doForgetPassword();
							}
						}).setNegativeButton(getContext().getString(R.string.cancel), null);

				// A fresh field is made each time the prompt opens; doForgetPassword reads this
				// field, so it must be assigned before the Retrieve button can fire.
				forgetPasswordEditText = new EditText(getContext());
				forgetPasswordAlert.setView(forgetPasswordEditText);

				// Prefills the address prompt with whatever is typed as the username.
				forgetPasswordEditText.setText(editTextUsername.getText());
				forgetPasswordAlert.show();
			}
		});
	}

	private void goToMainActivity() {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task and finishes activities above it,
		// rather than stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	private void continueAfterUpgradePrompt() {
		// The first-time prompt, when shown, lies below and opens MainActivity itself.
		if (!firstTimePromptShown) {
			goToMainActivity();
		}
	}

	private void login() {
		((BaseActivity) activity).showProgressDialog();
		// no UI blocking, no sync
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The GeneralException thrown here reaches the outer catch, which posts an
					// ExceptionHandler to the UI thread; no request is made.
					if (!PackageUtil.isNetworkAvailable(activity)) {
						throw new GeneralException("No Network Connection.");
					}
					username = editTextUsername.getText().toString().trim();
					password = editTextPassword.getText().toString().trim();

					// identify the server
					try {
						// Server lookup step: a GeneralException from this post is swallowed and
						// leaves the base URL unchanged, so login goes on against the current
						// server, while any other exception aborts the whole login.
						Map<String, String> parametersForServerChange = new HashMap<String, String>();
						parametersForServerChange.put("action", "getMobileApiHost");
						parametersForServerChange.put("username", username);

						String currentBaseUrl = PackageUtil.getBaseUrl(activity);
						JSONObject jsonObject = JSONHTTPPoster.doPost(activity, currentBaseUrl + "/mobile/cobroke/misc.cobroke", parametersForServerChange);
						if (jsonObject.has("result") && !jsonObject.isNull("result")) {
							JSONObject result = jsonObject.getJSONObject("result");
							if (result.has("url") && !result.isNull("url")) {
								String serverUrl = result.getString("url");
								if (!StringUtil.isNullOrEmpty(serverUrl) && (URLUtil.isHttpsUrl(serverUrl) || (URLUtil.isHttpUrl(serverUrl) && URLUtil.isHttpUrl(currentBaseUrl)))) {
									PackageUtil.setBaseUrl(activity, serverUrl);
								}
							}
						}
					} catch (GeneralException e) {
						// do nothing
					}

					// full login with selected server
					Map<String, String> parameters = LoginHelper.getLoginParameter(activity, username, password);

					// Reads the base URL again so the post goes to the host that may have just
					// been stored.
					jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", parameters);

					((BaseActivity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// If handleFromServer throws, hideProgressDialog is skipped and
								// the exception goes to ExceptionHandler.
								handleFromServer();
								((BaseActivity) activity).hideProgressDialog();
							} catch (Exception e) {
								new ExceptionHandler(activity, e).run();
							}
						}
					});
				} catch (Exception e) {
					((BaseActivity) activity).runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}

	/**
	 * Checks run in order: no reply, then an "error" key, then an "Error" key, and only after that
	 * the "user" object and the success flag.
	 */
	private void handleFromServer() throws JSONException {
		if (jsonResponse == null) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.serverError)).show();
		} else if (jsonResponse.has("error")) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.error), jsonResponse.getString("error")).show();
		} else if (jsonResponse.has("Error")) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.error), jsonResponse.getString("Error")).show();
		} else {
			boolean loginSuccess = LoginHelper.isLoginSuccessful(jsonResponse);
			// A missing "user" key throws JSONException and a non-object value throws
			// ClassCastException; either propagates to the caller's ExceptionHandler.
			JSONObject userObj = (JSONObject) jsonResponse.get("user");

			if (!loginSuccess) {
				// getString turns a boolean true into "true", so both the JSON boolean and
				// any-case string "true" count as resettable.
				if (userObj.has("resetable") && userObj.getString("resetable").equalsIgnoreCase("true")) {
					String errorMessage = null;
					if (userObj.has("errorMsg")) {
						errorMessage = userObj.getString("errorMsg");
					}
					showResetPrompt("Login Failure", errorMessage);
				} else if (userObj.has("upgradeAvailable")) {
					String url = PackageUtil.getPlayStoreUrl(activity);
					if (userObj.has("appURL")) {
						url = userObj.getString("appURL");
					}

					final String urlFinal = url;

					UIUtil.getAlertDialogBuilder(activity).setMessage(userObj.getString("upgradeAvailable")).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(urlFinal));
							activity.startActivity(intent);
						}
					}).show();

				} else {
					String errorMessage = "Login fail";
					if (userObj.has("errorMsg")) {
						errorMessage = userObj.getString("errorMsg");
					}
					UIUtil.getAlertDialog(activity, activity.getString(R.string.error), errorMessage).show();
				}
			} else {
				try {
					// A missing key raises JSONException and a non-string value raises
					// ClassCastException; both land in the catch below, so the message is simply
					// skipped.
					String firstTimeLogin = (String) userObj.get("FirstTimeLoginMessage");
					if (!StringUtil.isNullOrEmpty(firstTimeLogin)) {
						// Setting showPrompt defers navigation to the OK button or back instead of
						// the end of this method.
						showPrompt = true;
						// Set before the upgrade prompt can appear so that prompt's buttons defer
						// to this dialog's OK or cancel and MainActivity is not started twice.
						firstTimePromptShown = true;
						UIUtil.getAlertDialogBuilder(activity).setTitle(R.string.message).setMessage(firstTimeLogin).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToMainActivity();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								goToMainActivity();
							}
						}).show();
					}
				} catch (Exception e) {
					// ignore exception
				}

				try {
					// Same lookup as above; a missing or non-string value skips the upgrade prompt
					// without affecting the rest of the success path.
					String upgradeAvailable = (String) userObj.get("upgradeAvailable");

					if (!StringUtil.isNullOrEmpty(upgradeAvailable)) {
						showPrompt = true;
						showUpgradeBoxPrompt(activity.getString(R.string.message), upgradeAvailable);
					}
				} catch (Exception e) {
					// ignore exception
				}

				// success
				LoginHelper.saveUserAccount(activity, userObj, false, username, password);

				LoginHelper.saveStatistics(activity, userObj);

				// clear locally stored conversations and messages
				SSMConversationDao convoDB = new SSMConversationDao(activity);
				// Each DAO is opened, emptied and closed in turn, so no stored conversation or
				// message from a previous account survives this login.
				convoDB.open();
				convoDB.removeAllConversations();
				convoDB.close();

				SSMMessageDao messageDB = new SSMMessageDao(activity);
				messageDB.open();
				messageDB.removeAllMessages();
				messageDB.close();

				// The panel is dismissed even when a prompt is still pending; that prompt then
				// handles navigation.
				dismiss();

				if (!showPrompt) {
					goToMainActivity();
				}
			}
		}
	}

	/**
	 * Cancelable, with Cancel doing nothing more than closing; the reset button sends the reset
	 * request for the last attempted username.
	 */
	private void showResetPrompt(final String title, final String mymessage) {
		new AlertDialog.Builder(activity).setMessage(mymessage).setTitle(title).setNegativeButton(R.string.cancel, null).setCancelable(true).setPositiveButton(R.string.login_resetAccount, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				doResetAccount();
			}
		}).show();

	}

	/*
	 * to call mobile login using account name to reset account
	 */
	private void doResetAccount() {
		((BaseActivity) activity).showProgressDialog();
		// no UI blocking, no sync
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "resetAccount");
					parameters.put("userName", username);
					// Posts to the same login endpoint with a different action, and the reply also
					// replaces jsonResponse.
					final JSONObject json = jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", parameters);

					((BaseActivity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) activity).hideProgressDialog();
							try {
								// The reply's "Error" value is shown as the result text; if the
								// key is absent getString throws and ExceptionHandler reports it
								// instead.
								final String msg = json.getString("Error");
								((BaseActivity) activity).showAlertDialog(activity.getString(R.string.app_name), msg);
							} catch (Exception e) {
								new ExceptionHandler(activity, e).run();
							}
						}
					});
				} catch (Exception e) {
					((BaseActivity) activity).runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}

	/**
	 * "Not now", back and "Upgrade" all continue to MainActivity, unless the first-time prompt
	 * below does so. "Upgrade" also opens the store page.
	 */
	private void showUpgradeBoxPrompt(final String title, final String mymessage) {
		new AlertDialog.Builder(activity).setMessage(mymessage).setTitle(title).setPositiveButton(R.string.login_upgrade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Navigation is requested before the store intent, so the store page opens on top
				// of MainActivity.
				continueAfterUpgradePrompt();
				// open google play
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(PackageUtil.getPlayStoreUrl(activity)));
				activity.startActivity(intent);
			}
		}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				continueAfterUpgradePrompt();
			}
		}).setNeutralButton(R.string.login_notNow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				continueAfterUpgradePrompt();
			}
		}).show();

	}

	private void doForgetPassword() {
		((BaseActivity) activity).showProgressDialog();
		// no UI blocking, no sync
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "retrievePassword");
					// Sends the prompt's text untrimmed, unlike the login fields.
					parameters.put("userName", forgetPasswordEditText.getText().toString());
					final JSONObject json = jsonResponse = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", parameters);

					((BaseActivity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) activity).hideProgressDialog();
							try {
								final String msg = json.getString("Error");
								((BaseActivity) activity).showAlertDialog(activity.getString(R.string.app_name), msg);
							} catch (Exception e) {
								new ExceptionHandler(activity, e).run();
							}
						}
					});
				} catch (Exception e) {
					((BaseActivity) activity).runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}
}
