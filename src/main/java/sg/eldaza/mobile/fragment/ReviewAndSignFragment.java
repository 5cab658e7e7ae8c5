/*
 * Runs the review-and-sign step of a mortgage application inside IPAApplicationFormActivity.
 * onCreateView takes the application from the host activity, or builds an empty one, fills up to
 * two borrower slots with names and stored signatures, and wires buttons for report downloads,
 * remote signing and the SignForm signature screen. A signature comes back through
 * onActivityResult as a Base64 string: it is uploaded for the matching applicant and shown at once
 * as a scaled bitmap, and the server's returned applicant later replaces the sent one in the list.
 * Submit and save both post the whole applicationPO as JSON, and the returned copy replaces the
 * field and is pushed back to the activity. After that, submit opens a full-screen success dialog
 * and save finishes the activity with RESULT_OK. Every handler reads the applicationPO field at
 * click time, so onCreateView must set it before any click.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

import sg.eldaza.mobile.activity.ArchiveActivity;
import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SignForm;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Must be attached to IPAApplicationFormActivity, because every cast of getActivity() to that
 * class throws ClassCastException otherwise.
 */
public class ReviewAndSignFragment extends Fragment {
    /**
     * Replaced as a whole after each save response, so click handlers that read this field see the
     * server's latest copy, including its assigned id.
     */
    ApplicationPO applicationPO;
    TextView textViewBorrower1Name,textViewBorrower2Name;
    /**
     * Request code that sends a SignForm result to the main applicant; REQUEST_SIGN_BORROWER2
     * sends it to every applicant whose mainApplicantInd is false.
     */
    private static int REQUEST_SIGN_BORROWER1 = 7;
    private static int REQUEST_SIGN_BORROWER2 = 8;
    /**
     * Holds the most recent success dialog so its Next button can dismiss it through this field
     * before finishing the activity.
     */
    Dialog dialog;
    private TextView textViewTabToResignB1,textViewTabToResignB2;
    private ImageView imageViewBorrower1Sign, imageViewBorrower2Sign;
    /**
     * Only the first consent in this list is used, to link a newly built application to a consent
     * and a portfolio item.
     */
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioItemPO portfolioItemPO;

    /**
     * Two alternative containers, only one visible at a time, chosen by the current application
     * type at the end of onCreateView.
     */
    View viewIPAReviewForm,viewLOReviewForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_and_sign, container, false);

        textViewBorrower1Name = (TextView)rootView.findViewById(R.id.textViewBorrowerOneName);
        textViewBorrower2Name = (TextView)rootView.findViewById(R.id.textViewBorrowerTwoName);
        textViewTabToResignB1 = (TextView)rootView.findViewById(R.id.textView_TabToSign);
        textViewTabToResignB2 = (TextView)rootView.findViewById(R.id.textView_TabToSignB2);
        imageViewBorrower1Sign = (ImageView)rootView.findViewById(R.id.imageViewSignatureTap);
        imageViewBorrower2Sign = (ImageView)rootView.findViewById(R.id.imageViewSignatureTapB2);

        viewIPAReviewForm=rootView.findViewById(R.id.downLoadApplicationForm);
        viewLOReviewForm=rootView.findViewById(R.id.layout_loan);

        // Submit sends isSubmission=true with exist=false, so a successful response opens the
        // success dialog instead of closing the screen.
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUpdateMortgageApplication(true,false);
            }
        });

        // Save and close sends isSubmission=false with exist=true, so a successful response
        // finishes the activity with the saved application as its result.
        rootView.findViewById(R.id.btnSaveAndClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUpdateMortgageApplication(false,true);
            }
        });

        // Reads the shared state from the host activity; any of these three values may be null,
        // and the checks below handle applicationPO and the consent list.
        applicationPO = ((IPAApplicationFormActivity)getActivity()).getApplicationPO();;
        portfolioConsentsList= ((IPAApplicationFormActivity)getActivity()).getPortfolioConsentsList();;
        portfolioItemPO=((IPAApplicationFormActivity)getActivity()).getClientPortfolioItemPO();
        // A null application and one whose id is 0 are both replaced by an empty one, so any
        // applicants held by an id-0 object are dropped and the name slots below stay empty.
        if(applicationPO==null){
            applicationPO=new ApplicationPO();
            applicationPO.applicants=new ArrayList<>();
            // The consent link is set only when consents exist, and portfolioItemPO is
            // dereferenced then, so it must be non-null whenever the consent list is non-empty.
            if(portfolioConsentsList!=null &&portfolioConsentsList.size()>0){
                ClientPortfolioConsentPO contestPO= portfolioConsentsList.get(0);
                applicationPO.clientPortfolioConsentId=contestPO.id;
                applicationPO.clientPortfolioItemId=portfolioItemPO.id;
            }
            // The type comes from the host activity and later decides the Next button label in the
            // success dialog.
            applicationPO.applicationType=(((IPAApplicationFormActivity)getActivity()).getCURRENT_APPLICATION_TYPE());
        }else if(applicationPO.id==0){
            applicationPO=new ApplicationPO();
            applicationPO.applicants=new ArrayList<>();
            if(portfolioConsentsList!=null &&portfolioConsentsList.size()>0){
                ClientPortfolioConsentPO contestPO= portfolioConsentsList.get(0);
                applicationPO.clientPortfolioConsentId=contestPO.id;
                applicationPO.clientPortfolioItemId=portfolioItemPO.id;
            }
            applicationPO.applicationType=(((IPAApplicationFormActivity)getActivity()).getCURRENT_APPLICATION_TYPE());
        }
        // An applicant with an empty givenName is skipped entirely, signature included. A main
        // applicant fills slot 1 and any other fills slot 2, so with two non-main applicants the
        // later one in the list overwrites slot 2.
        if(applicationPO!=null && applicationPO.applicants!=null && applicationPO.applicants.size()>0) {
            for (ApplicantPO applicantPO : applicationPO.applicants) {
                if(!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
                    if (applicantPO.mainApplicantInd) {
                        textViewBorrower1Name.setText(applicantPO.givenName);
                        if(!StringUtil.isNullOrEmpty(applicantPO.signatureUrl)) {
                            // Loads the stored signature from its URL into the slot and hides the
                            // tap-to-sign prompt, so the image view becomes the tap target for
                            // re-signing.
                            ImageLoader imageLoader = new ImageLoader(getActivity());
                            imageLoader.DisplayImage(applicantPO.signatureUrl,imageViewBorrower1Sign);
                            imageViewBorrower1Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB1.setVisibility(View.GONE);
                        }
                    } else {
                        textViewBorrower2Name.setText(applicantPO.givenName);
                        if(!StringUtil.isNullOrEmpty(applicantPO.signatureUrl)) {
                            ImageLoader imageLoader = new ImageLoader(getActivity());
                            imageLoader.DisplayImage(applicantPO.signatureUrl,imageViewBorrower2Sign);
                            imageViewBorrower2Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }


        // Reads applicationPO when clicked, so after a save it uses the id from the server's copy;
        // report type "3" is also used by the loan application form button.
        rootView.findViewById(R.id.downLoadApplicationForm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MortageReportUtil.downloadReport(applicationPO.id, "3",getActivity(),applicationPO,false,"IPA_application_form");
            }
        });
        rootView.findViewById(R.id.masDeclarationForm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report type "1" goes with this declaration button and "2" with the one below;
                // only the last argument differs from the other download calls besides the type.
                MortageReportUtil.downloadReport(applicationPO.id, "1",getActivity(),applicationPO,false,"Mas_Declaration_632_Form");
            }
        });

        rootView.findViewById(R.id.masDeclarationForm645OfCreditFacilities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadReport(applicationPO.id, "2",getActivity(),applicationPO,false,"Mas_Declaration_645A_Form");
            }
        });

        rootView.findViewById(R.id.loan_application_form).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadReport(applicationPO.id, "3",getActivity(),applicationPO,false,"Loan_Application_Form");
            }
        });

        // Remote signing always targets the first applicant in the list, whatever its
        // mainApplicantInd, and does nothing when there are no applicants.
        rootView.findViewById(R.id.btnARemoteSigning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(applicationPO!=null&&applicationPO.applicants!=null && applicationPO.applicants.size()>0){
                    getApplicationRemoteSigningUrl(applicationPO.id,applicationPO.applicants.get(0));
                }
            }
        });

        // The prompt text and the signature image both launch SignForm with the same request code,
        // so tapping an existing signature replaces it.
        rootView.findViewById(R.id.textView_TabToSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SignForm.class);
                startActivityForResult(i, REQUEST_SIGN_BORROWER1);
            }
        });

        rootView.findViewById(R.id.imageViewSignatureTap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SignForm.class);
                startActivityForResult(i, REQUEST_SIGN_BORROWER1);
            }
        });


        // Same pair as for borrower 1, but with REQUEST_SIGN_BORROWER2, so the result goes to the
        // non-main applicants.
        rootView.findViewById(R.id.textView_TabToSignB2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SignForm.class);
                startActivityForResult(i, REQUEST_SIGN_BORROWER2);
            }
        });

        rootView.findViewById(R.id.imageViewSignatureTapB2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SignForm.class);
                startActivityForResult(i, REQUEST_SIGN_BORROWER2);
            }
        });
        // Application type 1 shows the IPA forms, any other type the loan forms
        if (((IPAApplicationFormActivity)getActivity()).getCURRENT_APPLICATION_TYPE()==1) {
            viewIPAReviewForm.setVisibility(View.VISIBLE);
            viewLOReviewForm.setVisibility(View.GONE);
        }else{
            viewIPAReviewForm.setVisibility(View.GONE);
            viewLOReviewForm.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Builds a full-screen dialog for a submitted application. Its handlers capture the parameter,
     * which shadows the field, so they keep working on the copy passed in even if the field is
     * later replaced.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO) {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);

        TextView textViewSubmittedTime=(TextView)dialog.findViewById(R.id.textViewSubmittedTime);
        // Shows dateSubmission exactly as the server returned it, with no formatting here.
        textViewSubmittedTime.setText(applicationPO.dateSubmission);


        Button buttonViewReport = (Button)dialog.findViewById(R.id.btnViewReport);
        buttonViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View report passes null and false, while Send to client passes the application
                // and true; those two arguments are all that tells the two actions apart.
                MortageReportUtil.downloadProgressReport(applicationPO.id,getActivity(),null,false);

            }
        });

        Button buttonSendToClient = (Button)dialog.findViewById(R.id.btnSendToClient);
        buttonSendToClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id,getActivity(),applicationPO,true);
            }
        });
        dialog.findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Type 2 and type 1 get their own labels for the Next button; any other type keeps the
        // label from the layout.
        if(applicationPO.applicationType==2){
            Button buttonNext=((Button)dialog.findViewById(R.id.btnNext));
            buttonNext.setText("Go to Client Financing > Loan Application");
        }else if(applicationPO.applicationType==1){
            Button buttonNext=((Button)dialog.findViewById(R.id.btnNext));
            buttonNext.setText("Go to Client Financing > IPA");
        }

        // Archive prefers the fragment's portfolio item id and falls back to the application's
        // clientPortfolioItemId. When both objects are null, the extra is left out.
        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ArchiveActivity.class);
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                }else if(applicationPO!=null){
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO",applicationPO);
                startActivity(intent);
            }
        });
        // Next has the same effect as save and close: it dismisses the dialog and finishes the
        // host with RESULT_OK and the application in APPLICATION_PO.
        dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("APPLICATION_PO",applicationPO);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        dialog.show();
    }
    /**
     * Asks the server for a signing link for the given application id. The share dialog opens only
     * when the response has a "result" key; otherwise nothing is shown.
     */
    private void getApplicationRemoteSigningUrl(int applicationId, final ApplicantPO applicantPO) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "getApplicationRemoteSigningUrl");
        parameters.put("id", String.valueOf(applicationId));
        new SimpleRequestResponseTask(
                getActivity(),
                PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("result")) {
                    String remoteSigningUrl = json.getString("result");
                    showRemoteSigning(remoteSigningUrl,applicantPO);
                }
            }
        }).execute();
    }
    /**
     * Shows a small dialog, sized to wrap its content, that sends one prepared message containing
     * the signing link through chat, SMS or email.
     */
    private void showRemoteSigning(String remoteSigningUrl, final ApplicantPO applicantPO) {
        final Dialog d = new Dialog(getActivity());
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.remote_signing_dialog, null);
        // The no-title feature is requested before setContentView, because Android accepts window
        // features only before content is set.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        d.setContentView(contentView);

        TextView textViewCancel = (TextView) d.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // Builds the greeting name from the given name and the surname: "Ann" and "Lee" give "Ann
        // Lee", while a surname alone gives " Lee" with a leading space.
        String applicantName = "";
        if (!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
            applicantName = applicantPO.givenName;
        }
        if (!StringUtil.isNullOrEmpty(applicantPO.surname)) {
            applicantName += " " + applicantPO.surname;
        }
        String message = "Dear " + applicantName + " \n";
        message += "\nPlease click on the link below to sign the IPA Application Form.";
        message += "\nIPA Application Form :" + remoteSigningUrl;
        // The message is signed with the user name stored by UserDao.
        message +="\n\nBest Regards,\n"+ UserDao.getUserName(getActivity());

        // Made final so the three click handlers below can share the same text.
        final String finalMessage = message;
        d.findViewById(R.id.textViewWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWhatsapp(finalMessage);
            }
        });
        d.findViewById(R.id.textViewSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS and email targets come from the applicant passed in, that is, the first
                // applicant in the list.
                CallUtil.SendSMS(getActivity(), applicantPO.phoneNum, finalMessage);
            }
        });
        d.findViewById(R.id.textViewEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailUtil.sendTextEmail(getActivity(),applicantPO.email,"SRX Mortgage Connect - Sign IPA Application", finalMessage);
            }
        });
        d.show();
    }

    /**
     * Sends the text straight to the com.whatsapp package when it is installed. setPackage skips
     * the app chooser; without the package, only a short toast appears.
     */
    public void shareByWhatsapp(String shareMessage)
    {
        boolean installed=this.appInstalledOrNot("com.whatsapp");
        if(installed){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");

            sendIntent.setPackage("com.whatsapp");

            startActivity(sendIntent);
        }else{
            Toast.makeText(getActivity(),"whatsapp is not available on your mobile ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and the
     * catch turns that into false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for borrower 1 calls super and returns early. Any other result code falls
        // through the borrower 2 check without matching and reaches the final super call.
        if (requestCode == REQUEST_SIGN_BORROWER1) {
            if (resultCode == getActivity().RESULT_OK) {
                if(data!=null && data.hasExtra("encodedImageInString")) {
                    String encodedImageInStringB1 = data.getStringExtra("encodedImageInString");
                    // Every applicant marked as main gets the signature. If none is marked, the
                    // signature is neither uploaded nor shown.
                    for(ApplicantPO po : applicationPO.applicants) {
                        if (po.mainApplicantInd) {
                            // The upload runs in the background, and the image is decoded locally
                            // right away, so the slot updates before the server replies.
                            addUpdateApplicantSignature(String.valueOf(applicationPO.id),po,encodedImageInStringB1);
                            // Decodes the Base64 text to bytes and then to a bitmap, then
                            // stretches it to 200 by 200 pixels without filtering, so the aspect
                            // ratio is not kept.
                            byte[] decodedString = Base64.decode(encodedImageInStringB1, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                            decodedByte=Bitmap.createScaledBitmap(decodedByte,200,200,false);
                            imageViewBorrower1Sign.setImageBitmap(decodedByte);
                            imageViewBorrower1Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB1.setVisibility(View.GONE);
                        }
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        if (requestCode == REQUEST_SIGN_BORROWER2) {
            if (resultCode == getActivity().RESULT_OK) {
                if(data!=null&&data.hasExtra("encodedImageInString")) {
                    String encodedImageInStringB2 = data.getStringExtra("encodedImageInString");
                    for(ApplicantPO po : applicationPO.applicants) {
                        // Every non-main applicant gets the same signature: with two co-borrowers,
                        // both uploads are sent and slot 2 is set twice with the same image.
                        if (!po.mainApplicantInd) {
                            addUpdateApplicantSignature(String.valueOf(applicationPO.id),po,encodedImageInStringB2);
                            byte[] decodedString = Base64.decode(encodedImageInStringB2, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                            decodedByte=Bitmap.createScaledBitmap(decodedByte,200,200,false);
                            imageViewBorrower2Sign.setImageBitmap(decodedByte);
                            imageViewBorrower2Sign.setVisibility(View.VISIBLE);
                            textViewTabToResignB2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Reached for borrower 2 results, for other request codes and for non-OK borrower 1
        // results.
        super.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Uploads one applicant's signature as a Base64 string together with the applicant id and
     * application id. The response replaces that applicant in the current list.
     */
    private void addUpdateApplicantSignature(String applicationId,final ApplicantPO applicantPO,String encodedImageString) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "addUpdateApplicantSignature");
        parameters.put("id", String.valueOf(applicantPO.id));
        parameters.put("applicationId", applicationId);
        parameters.put("signatureEncoded", encodedImageString);
        // Kept so the response handler can find the exact object that was sent, by reference
        // comparison.
        final ApplicantPO sentApplicantPO = applicantPO;
        new SimpleRequestResponseTask(
                 getActivity(),
                PackageUtil.getBaseUrl( getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The server's copy replaces the stored applicant that was sent, so it also picks
                // up the server-assigned signatureUrl.
                java.lang.reflect.Type returnType=new TypeToken<ApplicantPO>(){}.getType();
                // The result field holds the applicant as JSON, which Gson maps onto ApplicantPO.
                ApplicantPO applicantPO= new Gson().fromJson(json.getString("result"),returnType);
                System.out.println("signature url "+applicantPO.signatureUrl);
                // Replace the stored applicant that was sent with the updated one
                for(ApplicantPO po:applicationPO.applicants){
                    // Matching is by reference. If a save response has replaced applicationPO in
                    // the meantime, the new list holds different objects, no match is found and
                    // this update is not applied.
                    if(po==sentApplicantPO){
                        applicationPO.applicants.set(applicationPO.applicants.indexOf(po),applicantPO);
                        break;
                    }
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Posts the whole applicationPO as JSON, including applicants already updated by signature
     * responses, with isSubmission sent as the text "true" or "false".
     */
    private void addUpdateMortgageApplication(boolean isSumbission, final boolean exist) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "addUpdateMortgageApplication");
        parameters.put("application", new Gson().toJson(applicationPO));
        parameters.put("isSubmission", String.valueOf(isSumbission));
        new SimpleRequestResponseTask(
                getActivity(),
                PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // A "result" key replaces the application and an "Error" key shows an alert. A
                // response with neither changes nothing.
                if (json.has("result")) {
                    Type returnType = new TypeToken<ApplicationPO>(){}.getType();
                    ApplicationPO appPO = new Gson().fromJson(json.getString("result"),returnType);
                    // Storing the copy in both the field and the activity means later clicks and
                    // the activity's getApplicationPO return the saved application with its server
                    // id.
                    applicationPO=appPO;
                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(applicationPO);
                    // exist is true only for save and close, which returns the application to the
                    // caller; submit shows the success dialog built from the same returned copy.
                    if (exist) {
                        Intent intent = new Intent();
                        intent.putExtra("APPLICATION_PO",applicationPO);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        showSuccessDialog(appPO);
                    }
                } else if (json.has("Error")) {
                    UIUtil.getAlertDialog(getActivity(), "Agent Connect ", json.getString("Error")).show();
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    private void downloadReport(String applicationId, String reportType) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "downloadReport");
        parameters.put("applicationId", applicationId);
        parameters.put("reportType", reportType);
        new SimpleRequestResponseTask(
                 getActivity(),
                PackageUtil.getBaseUrl( getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        if (json.has("result")&&!json.isNull("result")) {
                        }
                    }
                }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

}
