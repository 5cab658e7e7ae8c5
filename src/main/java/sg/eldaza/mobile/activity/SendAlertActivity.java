/*
 * Shows the success message and agent count handed over in the starting Intent, and lets the user
 * either resend the listing notice over the network or pick an SMS option. Values read in
 * getParametersFromIntent are kept in fields and used later by setViews and the click handlers, so
 * that method must run first. The send button goes through a confirmation dialog before
 * notifyExclusiveListing posts the listing id to the cobroke endpoint and shows the server's reply
 * text.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SendAlertActivity extends BaseActivity implements View.OnClickListener {

    private static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
    /**
     * Sent as the "action" request parameter so the endpoint treats the post as an
     * exclusive-listing notification.
     */
    private static String ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING = "notifyExclusiveListing";

    private String exclusiveListingId;
    private String numAgentsNotified;
    private String successMsg;
    private String sms;


    private TextView messageDescText;
    private TextView totalMatchedDescText;
    private Button sendButton;
    private ImageView smsImage;
    private ImageView helpImage;


    private String notifyErrorMsg;
    private Runnable notifyRunnable;
    private String notifySuccessMessage;
    /**
     * These three fields stay null until a server reply has been handled in
     * notifyExclusiveListing's callback.
     */
    private String notifyNumAgentsNotified = null;
    private String notifySuccess = null;
    private String notifySuccessSMS = null;


    @Override
    int getRootLayout() {
        return R.layout.send_alert_layout;
    }

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the Intent must carry extras; a missing key
        // just leaves that field null.
        exclusiveListingId = intent.getExtras().getString("exclusiveListingId");
        numAgentsNotified = intent.getExtras().getString("numAgentsNotified");
        successMsg = intent.getExtras().getString("Success");
        sms = intent.getExtras().getString("SuccessSMS");
    }

    @Override
    void setViews() {
        sendButton = (Button) findViewById(R.id.ButtonSendNow);
        sendButton.setOnClickListener(this);

        smsImage = (ImageView) findViewById(R.id.ImageViewSMS);
        smsImage.setOnClickListener(this);

        messageDescText = (TextView) findViewById(R.id.TextViewMessageDesc);
        totalMatchedDescText = (TextView) findViewById(R.id.TextViewTotalMatchedDesc);

        messageDescText.setText(successMsg);
        // Plain concatenation, so "3" gives "3 " followed by the resource text, and a null count
        // shows as "null".
        String matchText = numAgentsNotified + " " + getString(R.string.searchResultListings_noSalesPersonsNotified);
        totalMatchedDescText.setText(matchText);
    }

    private void sendViaNetwork() {
        Resources res = getResources();
        // The count placed in the confirmation is the one from the Intent, not from any later
        // server reply.
        String message = String.format(res.getString(R.string.searchResultListings_totalAgentToSend), numAgentsNotified);

        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyExclusiveListing();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }


    private void notifyExclusiveListing() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING);
        parametersMap.put(PARAM_LISTING_PROPERTY_ID, exclusiveListingId);

        // json.get throws if a key is absent, and handleResponse may throw, so a reply missing any
        // of the three keys ends before the dialog appears.
        new SimpleRequestResponseTask(this, url, parametersMap, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {

                notifyNumAgentsNotified = json.get("numAgentsNotified").toString();
                notifySuccess = json.get("Success").toString();
                notifySuccessSMS = json.get("SuccessSMS").toString();

                // Only the Success text is shown; the agent count and SMS text are kept in fields
                // but not displayed.
                showAlertDialog(getString(R.string.app_name), notifySuccess);
            }
        }).setLoadingTitleMessage(getString(R.string.app_name), getString(R.string.ssm_sendingMessage)).execute();


    }


    @Override
    public void onClick(View v) {
        // Both views were given this listener in setViews, so the view id decides which action
        // runs.
        if (v.getId() == R.id.ImageViewSMS) {
            // The adapter gets an empty string and the SMS text from the Intent.
            new SimpleRowsDialog(SendAlertActivity.this, null, new SmsChoiceAdapter(this, "", sms)).show();
        } else if (v.getId() == R.id.ButtonSendNow) {
            sendViaNetwork();
        }
    }
}
