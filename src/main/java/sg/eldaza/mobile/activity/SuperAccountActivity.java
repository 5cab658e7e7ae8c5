/*
 * Lets a logged-in non-agent user mark their own account as the super account after a server
 * check. For an agent login, the email field shows a fixed refusal message and the button does
 * nothing. For other users, the button posts an action request. A "result" of "true" stores the
 * user's id and email through PackageUtil.setSuperAccount and closes the screen; any other value
 * shows an error dialog.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SuperAccountActivity extends BaseActivity {

    @Override
    int getRootLayout() {
        return R.layout.super_account;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        findViewById(R.id.imageView_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        TextView textViewEmail=(TextView)findViewById(R.id.textView_email);
        // The display and the button action each check the agent flag separately, so the click
        // handler repeats this check.
        if(!UserDao.getIsAgentLogin(this)){
            textViewEmail.setText(UserDao.getUserEmail(this));
        } else {
            textViewEmail.setText("Cannot set as Super Account");
        }
        findViewById(R.id.button_setSuperAccount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!UserDao.getIsAgentLogin(SuperAccountActivity.this)){

                            // The request carries only the action parameter, so the server decides
                            // from that alone.
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("action", "isStreetSineUser");
                            new SimpleRequestResponseTask(SuperAccountActivity.this,
                                    "https://www.property-portal.example/mobile/cobroke/postCobrokeListing2.cobroke",
                                    parameters,
                                    "result",
                                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                        @Override
                                        public void handleResponse(JSONObject json)
                                                throws Exception {
                                            String value = json.getString("result");
                                            // The match ignores case, so "TRUE" also passes. A
                                            // missing "result" key makes getString throw, and then
                                            // neither branch runs.
                                            if ("true".equalsIgnoreCase(value)) {
                                                PackageUtil.setSuperAccount(SuperAccountActivity.this,
                                                        UserDao.getUserId(SuperAccountActivity.this),
                                                        UserDao.getUserEmail(SuperAccountActivity.this));
                                                // The screen closes only after the super account is
                                                // stored.
                                                finish();
                                            } else {
                                                // A non-true result keeps the screen open and shows
                                                // the superAccount_youCanOnlySet message under the
                                                // error title.
                                                UIUtil.getAlertDialog(SuperAccountActivity.this,
                                                        getString(R.string.error),
                                                        getString(R.string.superAccount_youCanOnlySet)
                                                ).show();
                                            }
                                        }
                                    }

                            ).setCloseWhenError(false).execute();
                        }
                    }
                });
    }

}
