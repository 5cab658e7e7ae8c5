/*
 * Collects a client's details and a set of ticked document checkboxes into a consent object, posts
 * it to the server, and then either hands it back to the calling screen, shows a signature area,
 * or offers remote signing through WhatsApp, SMS or email. The consent from the intent and any
 * signature returned by SignForm are kept in two fields that every button reads. Each action
 * button validates the form, rebuilds the consent from the views, and sends it through
 * addUpdateClientPortfolioConsent. The server's reply replaces the stored consent, so later posts
 * and share messages use the server's copy. Results from the signing screen set the signature;
 * results from any share app return the consent and close the screen.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ContestFormActivity extends BaseActivity {

    // views
    ScrollView scrollViewMain;
    EditText editTextClientName;
    EditText editTextClientNRIC;
    EditText editTextClientMobile;
    EditText editTextClientEmail;
    TextView textViewContestForm;
    TextView textViewAuthorizedAgent;
    ImageView imgclientSignature;
    /**
     * Request code used when opening SignForm; onActivityResult only accepts a signature under
     * this code.
     */
    static int Request_Sign = 7;
    /**
     * The WhatsApp, email and SMS request codes are grouped in onActivityResult: any result under
     * them, whatever its result code, returns the consent and finishes this screen.
     */
    private static int WHATSAPP_REQUEST = 10;
    private static int EMAIL_REQUEST = 11;
    private static int MESSAGE_REQUEST = 12;
    /**
     * Consent being edited: set from the intent, refilled from the form by getRequiredFields, and
     * replaced by the server's reply after each successful post.
     */
    ClientPortfolioConsentPO clientContestPOProperty;
    /**
     * Portfolio whose non-empty fields prefill the form before the consent's own values are
     * applied.
     */
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Base64 signature image from SignForm; null until a signature comes back, and sent with every
     * later post, where it also decides isSignatureIncluded.
     */
    private String encodedImageInString;

    @Override
    int getRootLayout() {
        return R.layout.contest_form_layout;
    }

    @Override
    void getParametersFromIntent() {
        // Read only when the extra is present; otherwise the consent stays null and
        // getRequiredFields creates a fresh one on the first send.
        if (getIntent().hasExtra("CLIENT_PORTFOLIO_CONSENT")) {
            clientContestPOProperty= (ClientPortfolioConsentPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO_CONSENT");
        }
    }

    @Override
    void setViews() {

        scrollViewMain = (ScrollView)findViewById(R.id.scrollViewContestForm);
        editTextClientName=(EditText) findViewById(R.id.editTextClientName);
        editTextClientNRIC=(EditText) findViewById(R.id.editTextClientNRIC);
        editTextClientMobile=(EditText) findViewById(R.id.editTextClientMobile);
        editTextClientEmail=(EditText) findViewById(R.id.editTextClientEmail);
        textViewAuthorizedAgent=(TextView) findViewById(R.id.textViewLabelAuthorizedAgent);
        imgclientSignature=(ImageView) findViewById(R.id.imageViewSignatureTap);
        String userName= UserDao.getUserName(this);
        textViewAuthorizedAgent.setText("I authorized "+userName+" to");

        // The client-details section and the signature section; Sign Now hides the first and shows
        // the second.
        final View viewSignUpForm = findViewById(R.id.layout_addClient);
        final View viewSignCaptureForm = findViewById(R.id.layout_sign_in);


        ImageView imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContestFormActivity.this.onBackPressed();
            }
        });
        Button btnSignUpLater = (Button)findViewById(R.id.btnSignLater);
        btnSignUpLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign Later posts with signLater true, so a successful reply returns the consent
                // to the caller and finishes this screen.
                if (checkRequiredFields()){
                    addUpdateClientPortfolioConsent(getRequiredFields(),false,true);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });
        findViewById(R.id.btnSignNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign Now posts with signLater false, so the screen stays open; the sections are
                // swapped and scrolled straight away, without waiting for the server's reply.
                if (checkRequiredFields()){
                    addUpdateClientPortfolioConsent(getRequiredFields(),false,false);
                    viewSignUpForm.setVisibility(View.GONE);
                    viewSignCaptureForm.setVisibility(View.VISIBLE);
                    scrollViewMain.scrollTo(0, scrollViewMain.getBottom());
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });

        textViewContestForm = (TextView) findViewById(R.id.textView_TabToSign);
        textViewContestForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signature comes back through onActivityResult under Request_Sign.
                Intent i = new Intent(ContestFormActivity.this, SignForm.class);
                startActivityForResult(i, Request_Sign);
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same flags as Sign Later; the difference is that by now a captured
                // signature is usually held and sent with the consent.
                if (checkRequiredFields()){
                    addUpdateClientPortfolioConsent(getRequiredFields(),false,true);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });

        Button btnRemoteSigning = (Button) findViewById(R.id.btnARemoteSigning);
        btnRemoteSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkRequiredFields()){
                    // Remote signing leaves signLater false; the reply handler opens the share
                    // dialog instead of finishing.
                    addUpdateClientPortfolioConsent(getRequiredFields(),true,false);
                }else {
                    UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect ", "Please provide client information").show();
                }
            }
        });

        ImageView imgViewBack = (ImageView) findViewById(R.id.imageView_back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContestFormActivity.this.onBackPressed();
            }
        });

        // Runs after every view is looked up, because it writes into the edit texts.
        initializeData();
    }

    /**
     * Fills the form in two passes; consent values are applied second, so they win over portfolio
     * values, and any null or empty field leaves the view's current text untouched.
     */
    private void initializeData() {
        if (clientPortfolioPO!=null){
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.name)){
                editTextClientName.setText(clientPortfolioPO.name);
            }
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.email)){
                editTextClientEmail.setText(clientPortfolioPO.email);
            }
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.nric)){
                editTextClientNRIC.setText(clientPortfolioPO.nric);
            }
            if (!StringUtil.isNullOrEmpty(clientPortfolioPO.phoneNum)){
                editTextClientMobile.setText(clientPortfolioPO.phoneNum);
            }
        }
        if (clientContestPOProperty!=null){
            if (!StringUtil.isNullOrEmpty(clientContestPOProperty.name)){
                editTextClientName.setText(clientContestPOProperty.name);
            }
            if (!StringUtil.isNullOrEmpty(clientContestPOProperty.email)){
                editTextClientEmail.setText(clientContestPOProperty.email);
            }
            if (!StringUtil.isNullOrEmpty(clientContestPOProperty.nric)){
                editTextClientNRIC.setText(clientContestPOProperty.nric);
            }
            if (!StringUtil.isNullOrEmpty(clientContestPOProperty.phoneNum)){
                editTextClientMobile.setText(clientContestPOProperty.phoneNum);
            }
        }
    }


    private ClientPortfolioConsentPO getRequiredFields() {
        // An id of 0 counts as not yet saved, so a fresh object replaces it; with a non-zero id
        // the same object is reused, so its id and its other fields travel with the post.
        if (clientContestPOProperty == null || clientContestPOProperty.id == 0) {
            clientContestPOProperty = new ClientPortfolioConsentPO();
        }
        clientContestPOProperty.name = editTextClientName.getText().toString();
        clientContestPOProperty.email = editTextClientEmail.getText().toString();
        clientContestPOProperty.phoneNum = editTextClientMobile.getText().toString();
        clientContestPOProperty.nric = editTextClientNRIC.getText().toString();

        CheckBox chkNRCPassport = (CheckBox) findViewById(R.id.chkNRCPassport);
        CheckBox chkIRAS = (CheckBox) findViewById(R.id.chkIRAS);
        CheckBox chkPaySlip = (CheckBox) findViewById(R.id.chkPaySlip);
        CheckBox chkHDBFinancial = (CheckBox) findViewById(R.id.chkhdbFinantial);
        CheckBox chkCPF = (CheckBox) findViewById(R.id.chkCPF);
        CheckBox chkLoanStatement = (CheckBox) findViewById(R.id.chkLoanStatements);

        // Keys 1 to 6 follow the checkbox order above; for example, ticking IRAS and CPF gives
        // items {2, 5}.
        List<Integer> itemKeyList = new ArrayList<Integer>();

        if (chkNRCPassport.isChecked()) {
            itemKeyList.add(1);
        }

        if (chkIRAS.isChecked()) {
            itemKeyList.add(2);
        }

        if (chkPaySlip.isChecked()) {
            itemKeyList.add(3);
        }

        if (chkHDBFinancial.isChecked()) {
            itemKeyList.add(4);
        }

        if (chkCPF.isChecked()) {
            itemKeyList.add(5);
        }

        if (chkLoanStatement.isChecked()) {
            itemKeyList.add(6);
        }

        // With nothing ticked, items stays null on a fresh object and is emptied on a reused one
        // that had items.
        if (itemKeyList.size()>0){
            int array[] = new int[itemKeyList.size()];

            for (int i=0;i<itemKeyList.size();i++) {
                array[i]=itemKeyList.get(i);
            }
            clientContestPOProperty.items = array;
        } else if (clientContestPOProperty.items != null) {
            clientContestPOProperty.items = new int[0];
        }

        return clientContestPOProperty;
    }

    /**
     * Only a non-empty client name makes this true; the NRIC, mobile and email values do not
     * affect the result.
     */
    private boolean checkRequiredFields() {
        String clientName = editTextClientName.getText().toString();
        String clientNRIC = editTextClientNRIC.getText().toString();
        String phoneNumber = editTextClientMobile.getText().toString();
        String clientEmail = editTextClientEmail.getText().toString();
        return (!StringUtil.isNullOrEmpty(clientName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A signature is taken only on RESULT_OK with the extra present, so a cancelled signing
        // keeps any earlier signature.
        if (requestCode == Request_Sign && resultCode == RESULT_OK)
        {
            if (data != null) {
                if (data.hasExtra("encodedImageInString")) {
                    encodedImageInString = data.getStringExtra("encodedImageInString");
                    showClientSignature();
                }
            }
        }else if (requestCode == EMAIL_REQUEST || requestCode== MESSAGE_REQUEST || requestCode == WHATSAPP_REQUEST){
            Intent intent = new Intent();
            intent.putExtra("ConsentForm", clientContestPOProperty);
              setResult(RESULT_OK, intent);
            finish();
        }

        // The superclass still receives every result, including after finish() has been called
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the Base64 string into a bitmap and scales it to a fixed 200 by 200 without keeping
     * the aspect ratio, then shows it in place of the tap-to-sign prompt.
     */
    private void showClientSignature() {

        byte[] decodedString = Base64.decode(encodedImageInString, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        Bitmap signatureBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        signatureBitmap = Bitmap.createScaledBitmap(signatureBitmap, 200, 200, false);
        imgclientSignature.setImageBitmap(signatureBitmap);
        imgclientSignature.setVisibility(View.VISIBLE);
        textViewContestForm.setVisibility(View.GONE);
        scrollViewMain.scrollTo(0, scrollViewMain.getBottom());

    }

    /**
     * Sends the consent as Gson JSON alongside the signature; with no signature the signature
     * parameter is null and isSignatureIncluded is "false". The reply handler acts only when a
     * non-null result is present; in that case the stored consent is replaced, so later posts
     * carry what the server returned.
     */
    private void addUpdateClientPortfolioConsent(ClientPortfolioConsentPO consentPO, final boolean isRemoteSigning, final boolean signLater){
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "addUpdateClientPortfolioConsent");
        parameters.put("clientPortfolioConsent", new Gson().toJson(consentPO));
        parameters.put("signatureEncoded",encodedImageInString);
        parameters.put("isSignatureIncluded", encodedImageInString==null ? String.valueOf(false):String.valueOf(true));
        parameters.put("isRemoteSigning", String.valueOf(isRemoteSigning));

        // The endpoint is built from PackageUtil's base URL, and "result" is passed as the key the
        // handler then reads from the reply.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("result") && !json.isNull("result")) {
                    Type returnType = new TypeToken<ClientPortfolioConsentPO>() {}.getType();
                    ClientPortfolioConsentPO contestPo = new Gson().fromJson(json.getString("result"), returnType);
                    clientContestPOProperty = contestPo;
                    // Remote signing waits for the server's copy, because the share messages use
                    // its remoteSigningUrl.
                    if (isRemoteSigning){
                        if (clientContestPOProperty != null) {
                            showRemoteSigning();
                        }else {
                            UIUtil.getAlertDialog(ContestFormActivity.this, "Agent Connect", "Invalid Data").show();
                        }
                    }else {
                        // With neither flag set (Sign Now), the reply only updates the stored
                        // consent, so a later Submit posts the server's copy.
                        if (signLater) {
                            Intent intent = new Intent();
                            intent.putExtra("ConsentForm", clientContestPOProperty);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        }).setCheckResponse(true).execute();
    }

    /**
     * Builds a title-less, wrap-content dialog with three share choices. Each choice formats the
     * same invitation from the consent's name and remoteSigningUrl and the agent's user name. Each
     * launch uses its own request code, so returning from any share app ends this screen through
     * onActivityResult.
     */
    private void showRemoteSigning() {
        final Dialog d = new Dialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.remote_signing_dialog, null);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        d.setContentView(contentView);

        TextView textViewCancel = (TextView)d.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.findViewById(R.id.textViewWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WhatsApp gets no recipient; the user picks the chat in the app.
                shareByWhatsapp("Dear "+clientContestPOProperty.name+",\n\n"+
                        "Thank you for selecting me as your property advisor.\n\n"+
                        "Please click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n"+
                        " \n Consent Form:"+clientContestPOProperty.remoteSigningUrl+"\n\n"+
                        "Best regards,\n"+UserDao.getUserName(ContestFormActivity.this));
            }
        });

        d.findViewById(R.id.textViewSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS is addressed to the consent's mobile number.
                shareBySMS(clientContestPOProperty.phoneNum,("Dear "+clientContestPOProperty.name+",\n\n"+
                        "Thank you for selecting me as your property advisor.\n\n"+
                        "Please click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n\n"+
                        " Consent Form:"+clientContestPOProperty.remoteSigningUrl+"\n\n"+
                        "Best regards,\n"+UserDao.getUserName(ContestFormActivity.this)));
            }
        });

        d.findViewById(R.id.textViewEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is addressed to the consent's email, with a fixed subject line.
                shareByEmail(clientContestPOProperty.email,"SRX Mortgage Connect - Sign Contest Form","Dear "+clientContestPOProperty.name+",\n\n"+
                        "Thank you for selecting me as your property advisor.\n\n"+
                        "Please click on the link below to sign the Consent Form.  By signing it, you allow me to serve your financing needs and provide you with the full benefits of SRX Mortgage Program.\n"+
                        " \n Consent Form:"+clientContestPOProperty.remoteSigningUrl+"\n\n"+
                        "Best regards,\n"+UserDao.getUserName(ContestFormActivity.this));
            }
        });
        d.show();
    }

    /**
     * Wraps the send intent in a chooser; the chosen app's return is reported under EMAIL_REQUEST.
     */
    private void shareByEmail(String mailBox, String subject, String content){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailBox});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivityForResult(Intent.createChooser(intent, "Send email using"),EMAIL_REQUEST);
    }

    private void shareBySMS(String receipent,String message){ //receipent should be mobile number
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // Addresses the message through an sms: URI built from the trimmed number; the body is put
        // under both EXTRA_TEXT and sms_body so it reaches messaging apps that read either extra.
        Uri data = Uri.parse("sms:" + receipent.trim());
        if (!StringUtil.isNullOrEmpty(message)){
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra("sms_body", message);
        }
        intent.setData(data);
        startActivityForResult(intent, MESSAGE_REQUEST);
    }


    public void shareByWhatsapp(String shareMessage) {
        // Checks for the package first, so a missing app shows a toast; no activity is started,
        // and the screen stays open.
        boolean installed = appInstalledOrNot("com.whatsapp");
        if (installed){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivityForResult(sendIntent, WHATSAPP_REQUEST);
        }else{
            Toast.makeText(this,"whatsapp is not available on your mobile ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses getPackageInfo as the test: it throws NameNotFoundException when the package is absent,
     * which yields false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();

        boolean app_installed = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }
}
