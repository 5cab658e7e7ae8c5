/*
 * Logs the stored user in again in the background, then updates the app from the result on the UI
 * thread. doInBackground reads the saved user's email, posts login parameters to the login.mobile3
 * endpoint and keeps the response in json. onPostExecute asks LoginHelper whether the login
 * succeeded. On success the returned user object is saved and an upgrade prompt may open;
 * otherwise the saved user is cleared and the login dialog shown.
 */
package sg.eldaza.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Written by doInBackground and read by onPostExecute; it stays null if the request throws.
	 */
	private JSONObject json;
	private Activity activity;

	
	public LoginAsyncTask(Activity activity) {
		this.activity = activity;
		Log.d(this.getClass().getSimpleName(), "Constructing LoginAsyncTask...");
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		try
		{
			boolean loginSuccessful = LoginHelper.isLoginSuccessful(json);
			if (loginSuccessful)
			{
				processLoginUserInformation(activity, json);
			}
			else
			{
				UserDao.clearUser(activity);
				
				// The dialog is shown only while the activity is still open and not finishing.
				if(activity != null && !activity.isFinishing()) {
				    LoginDialog loginDiaolg = new LoginDialog(activity);
				    loginDiaolg.show();
				}
			}
			Log.d(this.getClass().getSimpleName(), "Login status: " + loginSuccessful);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes no argument, so AsyncTask does not invoke it; it runs only when called directly and
	 * then follows the same steps as onPostExecute(Void).
	 */
	protected void onPostExecute() {
		try {
            boolean loginSuccessful = LoginHelper.isLoginSuccessful(json);

            if(loginSuccessful) {
                processLoginUserInformation(activity, json);
            } else {
                UserDao.clearUser(activity);

                if(activity != null && !activity.isFinishing()) {
                    LoginDialog loginDiaolg = new LoginDialog(activity);
                    loginDiaolg.show();
                }
            }
            Log.d(this.getClass().getSimpleName(), "Login status: " + loginSuccessful);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected Void doInBackground(Void... arg) 
	{
		try
		{
			// log in again with the stored user's email
			UserDao userDAO = new UserDao(activity);
			UserPO userPO = userDAO.getUser();
			// Sends the stored email with an empty string as the third argument; if no user is
			// stored, this line throws and json stays null.
			Map<String, String> parameters = LoginHelper.getLoginParameter(activity, userPO.getEmail(), "");
			json = JSONHTTPPoster.doPost(activity, PackageUtil.getBaseUrl(activity) + "/mobile/android/login.mobile3", parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
    
    private void processLoginUserInformation(Context context, JSONObject jsonResponse)
    {
        JSONObject userObj = null;
        try
        {
        	// A response without a user object leaves userObj null, and nothing is saved.
        	userObj = (JSONObject)jsonResponse.get("user");
        }
        catch(JSONException jsonExp)
        {
        	
        }
        
        if (userObj != null)
        {
            try
            {
                // A missing upgradeAvailable field throws JSONException, which is ignored, so the
                // account and statistics below are still saved; a non-empty value becomes the
                // prompt text.
                String upgradeAvailable = (String)userObj.get("upgradeAvailable");
                if(!StringUtil.isNullOrEmpty(upgradeAvailable) && activity != null && !activity.isFinishing()) {
                    showUpgradeBoxPrompt(context.getString(R.string.app_name), upgradeAvailable, context);
                }
            }
            catch(JSONException jsonExp)
            {
            	
            }

            LoginHelper.saveUserAccount(activity, userObj, true, null, null);
            LoginHelper.saveStatistics(activity, userObj);
        }
        
        
    }
    
    protected void showUpgradeBoxPrompt(String title, String mymessage, final Context context)
    {
    	// The positive button opens the Play Store address from PackageUtil with ACTION_VIEW. The
    	// neutral button has no listener and just closes the dialog, as does the back key, since
    	// the dialog is cancelable.
    	new AlertDialog.Builder(context)
        .setMessage(mymessage)
        .setTitle(title)
        .setPositiveButton(R.string.login_upgrade,
            new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton)
           {
               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setData(Uri.parse(PackageUtil.getPlayStoreUrl(context)));
               context.startActivity(i);
           }
       }
        )
            .setCancelable(true)
        .setNeutralButton(R.string.login_notNow, null)
        .show();
    }
}
