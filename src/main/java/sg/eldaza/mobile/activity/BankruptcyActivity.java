/*
 * Asks the user to confirm a title search for the application's property address, then posts a
 * requestTitleDeed action carrying the application id to the server's mortgage endpoint. The
 * response's title deed status, title deed id and progress items are copied into applicationPO,
 * which goes back to the caller as a RESULT_OK result before the screen closes. Without an address
 * only an alert is shown.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class BankruptcyActivity extends BaseActivity {
    Button btnSubmit;
    ApplicationPO applicationPO;

    @Override
    int getRootLayout() {
        return R.layout.bankruptcy_check_layout;
    }

    @Override
    void getParametersFromIntent() {
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
    }

    @Override
    void setViews() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A property address is required; a null application or an empty address shows a
                // prompt and sends nothing.
                if (applicationPO != null && !StringUtil.isNullOrEmpty(applicationPO.address)) {
                    UIUtil.getAlertDialogBuilder(BankruptcyActivity.this).setTitle("Agent Connect")
                            .setMessage("You are about to request for\n a title search for "+applicationPO.address+" .Click \"OK\" to proceed.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The numeric application id is sent as its string form in the
                                    // applicationId parameter.
                                    requestTitleDeed(String.valueOf(applicationPO.id));
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    UIUtil.getAlertDialog(BankruptcyActivity.this, "Agent Connect", "Please key in property address first").show();
                }

            }
        });
    }

    private void requestTitleDeed(String applicationID) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "requestTitleDeed");
        parameters.put("applicationId", applicationID);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)+"/mobile/cobroke/mortgage.cobroke",
                parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Each title deed field is updated only when the key exists and is not null, so an
                // earlier value stays in place otherwise.
                if (json.has("titleDeedStatus") && !json.isNull("titleDeedStatus"))
                    applicationPO.titleDeedStatus = json.getInt("titleDeedStatus");
                if (json.has("titleDeedId") && !json.isNull("titleDeedId"))
                    applicationPO.titleDeedId = json.getInt("titleDeedId");
                // The TypeToken supplies the generic List<MortgageProgress> type that Gson needs
                // to parse the progress list.
                Type collectionType = new TypeToken<List<MortgageProgress>>() {
                }.getType();
                // progressItems must be present: getString throws a JSONException when the key is
                // missing, and the exception leaves handleResponse before any result is set.
                List<MortgageProgress>  progressList = new Gson().fromJson(json.getString("progressItems"), collectionType);
                 applicationPO.progressItems=progressList;
                Intent intent=new Intent();
                // The caller receives the updated application under the same APPLICATION_PO key it
                // used to start this activity.
                intent.putExtra("APPLICATION_PO",applicationPO);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).setCheckResponse(true).setCloseWhenError(true).execute();
    }
}
