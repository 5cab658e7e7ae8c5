/*
 * Shows the user's valuation requests under three tabs (awaiting payment, awaiting valuation,
 * completed), swapping one fragment per tab inside a single container. setViews wires the tab
 * labels, then picks the starting tab from the optional "valuationType" intent extra, or awaiting
 * payment when that extra is absent or empty. Each tab method underlines its own label, hides the
 * other fragments, and adds or reloads its own fragment in one transaction. On the first visit
 * only, a full-screen benefit dialog appears; it can copy a bundled sample PDF to external storage
 * and open it in any installed PDF viewer.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.fragment.CurrentRequestFragment;
import sg.eldaza.mobile.fragment.PastRequestFragment;
import sg.eldaza.mobile.fragment.WaitingValuationFragment;

public class ValuationRequestListingActivity extends BaseActivity {
    
    /**
     * Tab codes, compared case-insensitively with the "valuationType" extra; a non-empty extra
     * that matches none of them selects no tab and adds no fragment.
     */
    public static final String AWAITING_PAYMENT_VALUATION = "P";
    public static final String AWAITING_VALUATION = "A";
    public static final String COMPLETED_REQUESTS = "C";
    
    /**
     * A result with this request code switches to the awaiting-payment tab; any other result goes
     * to the current-request fragment instead.
     */
    private static final int CREATE_NEW_X_VALUE_REQUEST = 13;
    
    /**
     * Set at the start of setViews; every tab method uses it, so none of them may run before
     * setViews.
     */
    private FragmentManager fm;
    
    TextView textViewAwaitingPaymentRequest;
    TextView textViewAwaitingValuation;
    TextView textViewAwaitingCompletedRequest;
    
    /**
     * Restored by tag from the fragment manager when one already exists, otherwise created on
     * first use by the matching tab method.
     */
    CurrentRequestFragment currentRequestFragment;
    WaitingValuationFragment waitingFragment;
    PastRequestFragment pastRequestFragment;
    
    // Command from Outside
    String valuationType;
    
    @Override
    int getRootLayout() {
        return R.layout.activity_valuation_request_listing;
    }

    @Override
    void getParametersFromIntent() {
        // Only read when present; otherwise the field stays null and setViews falls back to the
        // awaiting-payment tab.
        if (getIntent().hasExtra("valuationType")) {
            valuationType = getIntent().getStringExtra("valuationType");
        }
    }

    @Override
    void setViews() {
        // Looking the fragments up by tag lets a recreated activity reuse fragments the manager
        // already holds instead of adding a second copy to the container.
        fm = getFragmentManager();
        currentRequestFragment = (CurrentRequestFragment) fm.findFragmentByTag("currentRequest");
        waitingFragment = (WaitingValuationFragment) fm.findFragmentByTag("waitingValuation");
        pastRequestFragment = (PastRequestFragment) fm.findFragmentByTag("pastRequest");
        
        textViewAwaitingPaymentRequest = (TextView) findViewById(R.id.textViewAwaitingPayment);
        textViewAwaitingValuation = (TextView) findViewById(R.id.textViewAwaitingValuation);
        textViewAwaitingCompletedRequest = (TextView) findViewById(R.id.textViewCompletedRequest);
        
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        findViewById(R.id.imageViewFAndQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ValuationRequestListingActivity.this, FAQAndFeesActivity.class));
            }
        });
        
        textViewAwaitingPaymentRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentRequest();
            }
        });
        
        textViewAwaitingValuation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAwaitingValuationRequest();
            }
        });
        
        textViewAwaitingCompletedRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPastRequest();
            }
        });
        
        // The one-time dialog is opened before the first tab is chosen, so it sits above the tab
        // content.
        showOneTimeDialog();
        
        if (!StringUtil.isNullOrEmpty(valuationType)) {
            if (AWAITING_PAYMENT_VALUATION.equalsIgnoreCase(valuationType)) {
                getCurrentRequest();
                
            } else if (AWAITING_VALUATION.equalsIgnoreCase(valuationType)) {
                getAwaitingValuationRequest();
                
            } else if (COMPLETED_REQUESTS.equalsIgnoreCase(valuationType)) {
                getPastRequest();
            }
            
        } else {
            getCurrentRequest();
        }
    }
    
    /**
     * Switches to the awaiting-payment tab; the other two tab methods follow the same steps for
     * their own fragment and tag.
     */
    void getCurrentRequest() {
        textViewAwaitingValuation.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(0);
        textViewAwaitingPaymentRequest.setBackgroundResource(R.drawable.textunderline);
        
        if (currentRequestFragment == null) {
            currentRequestFragment = new CurrentRequestFragment();
        }
        
        FragmentTransaction ft = fm.beginTransaction();
        
        // With an empty container there is nothing to hide, so the fragment is simply added and
        // committed.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, currentRequestFragment, "currentRequest").commit();
        } else {
            if (pastRequestFragment != null && pastRequestFragment.isAdded()) {
                ft.hide(pastRequestFragment);
            }
            if (waitingFragment != null && waitingFragment.isAdded()) {
                ft.hide(waitingFragment);
            }
            // Adding a fragment that is already added would fail, so an added one is detached and
            // reattached instead, which rebuilds its view and reloads its content.
            if(!currentRequestFragment.isAdded()){    // if currentRequestFragment is not added yet
                ft.add(R.id.tinny_fragment, currentRequestFragment, "currentRequest");
                
            } else {
                ft.detach(currentRequestFragment);
                ft.attach(currentRequestFragment);
                ft.show(currentRequestFragment);
            }
            ft.commit();
        }
    }

    void getAwaitingValuationRequest() {
        textViewAwaitingPaymentRequest.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(0);
        textViewAwaitingValuation.setBackgroundResource(R.drawable.textunderline);
        
        if (waitingFragment == null) {
            waitingFragment = new WaitingValuationFragment();
        }
        
        FragmentTransaction ft = fm.beginTransaction();
        
        // Empty container: add the awaiting-valuation fragment on its own, without hiding
        // anything.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, waitingFragment, "waitingValuation").commit();
        } else {
            if (pastRequestFragment != null && pastRequestFragment.isAdded()) {
                ft.hide(pastRequestFragment);
            }
            if (currentRequestFragment != null && currentRequestFragment.isAdded()) {
                ft.hide(currentRequestFragment);
            }
            // Same add-or-reload rule as the awaiting-payment tab: detach and attach rebuild the
            // view of an already added fragment.
            if (!waitingFragment.isAdded()) {
                ft.add(R.id.tinny_fragment, waitingFragment, "waitingValuation");
                
            } else {
                ft.detach(waitingFragment);
                ft.attach(waitingFragment);
                ft.show(waitingFragment);
            }
            ft.commit();
        }
    }

    void getPastRequest() {
        textViewAwaitingValuation.setBackgroundResource(0);
        textViewAwaitingPaymentRequest.setBackgroundResource(0);
        textViewAwaitingCompletedRequest.setBackgroundResource(R.drawable.textunderline);
        
        if (pastRequestFragment == null) {
            pastRequestFragment = new PastRequestFragment();
        }
        
        FragmentTransaction ft = fm.beginTransaction();
        
        // Empty container: add the completed-requests fragment on its own.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            ft.add(R.id.tinny_fragment, pastRequestFragment, "pastRequest").commit();
            
        } else {
            if (currentRequestFragment != null && currentRequestFragment.isAdded()) {
                ft.hide(currentRequestFragment);
            }
            if (waitingFragment != null && waitingFragment.isAdded()) {
                ft.hide(waitingFragment);
            }
            // Same add-or-reload rule as the other two tabs, applied to the completed-requests
            // fragment.
            if (!pastRequestFragment.isAdded()) {
                ft.add(R.id.tinny_fragment, pastRequestFragment, "pastRequest");
                
            } else {
                ft.detach(pastRequestFragment);
                ft.attach(pastRequestFragment);
                ft.show(pastRequestFragment);
            }
            ft.commit();
        }
    }
    
    /**
     * The flag is saved before the dialog opens, so leaving the screen by any route still counts
     * as having seen it.
     */
    public void showOneTimeDialog(){
        // check shared_prefernce 
        if(!readFromSharePrefernce().equals("YES")){
            // the valuation benefit dialog is shown only once
            savedInSharePreference("YES");
            showSuccessfullDialog();
        }
    }
    
    public String readFromSharePrefernce(){
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        
        // Defaults to "NO" when nothing is stored, so on a fresh install the check in
        // showOneTimeDialog differs from "YES" and the dialog shows.
        return prefs.getString("valuationbenefit", "NO");
    }
    
    /**
     * Null or empty values are ignored and nothing is stored; commit writes the value
     * synchronously before returning.
     */
    public void savedInSharePreference(String deadline){
        if (!StringUtil.isNullOrEmpty(deadline)) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("valuationbenefit", deadline);
            editor.commit();
        }
    }
    
    /**
     * Full-screen dialog; "start now" only dismisses it, while the sample button opens the PDF and
     * leaves the dialog open behind the viewer.
     */
    private void showSuccessfullDialog() {
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.srx_valuation_benefit);
        // change the size of Dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Start from the window's current attributes so only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        Button buttonStartNow = (Button) dialog
                .findViewById(R.id.btnStartNow);
        buttonStartNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnDownloadSample = (Button) dialog
                .findViewById(R.id.btnDownloadSample);
        btnDownloadSample.setVisibility(View.VISIBLE);
        btnDownloadSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXValuationReport();
            }
        });

        dialog.show();
    }
    
    /**
     * Reuses the copy already on external storage if it exists; otherwise copies the raw resource
     * there first and then opens the copy.
     */
    private void showXValuationReport() {
        File readfile = new File(Environment.getExternalStorageDirectory()
                + "/agentconnect/example.pdf");
        if (readfile.exists()) {
            viewPdf(Uri.fromFile(readfile));
        } else {
            InputStream fileResourceStream = ValuationRequestListingActivity.this
                    .getResources().openRawResource(R.raw.example);
            BufferedInputStream bIS = new BufferedInputStream(
                    fileResourceStream);
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/agentconnect");
            // Creates the folder if needed; if the folder cannot be made, opening the output
            // stream fails and the catch block below runs.
            dir.mkdirs();
            File file = new File(dir, "example.pdf");
            BufferedOutputStream bOS = null;
            try {
                bOS = new BufferedOutputStream(
                        new FileOutputStream(file, false));
                byte[] buff;
                int BUFFER_SIZE = 4096;
                int bytesAvailable = 0;
                buff = new byte[BUFFER_SIZE];
                bytesAvailable = bIS.read(buff, 0, BUFFER_SIZE);
                // read returns -1 at end of stream, which ends the loop; for example a 10000-byte
                // resource is written as 4096, 4096 and 1808 bytes.
                while (bytesAvailable >= 0) {
                    bOS.write(buff, 0, bytesAvailable);
                    bytesAvailable = bIS.read(buff, 0, BUFFER_SIZE);
                }
                bIS.close();
                bOS.flush();
                bOS.close();
                viewPdf(Uri.fromFile(file));
            } catch (Exception e) {
                 // Removes a partly written file so the exists() check does not later open a
                 // truncated PDF.
                 file.delete();
                 UIUtil
                 .showHelpDialog(ValuationRequestListingActivity.this,
                 "AgentConnect",
                 "Exception in Copying File "); 
            } finally {
                // Runs on both paths; on success the streams are already closed and these calls
                // only guard the failure path.
                Utils.closeQuietly(bOS);
                Utils.closeQuietly(bIS);
            }
        }
    }

    /**
     * Hands the file to whatever app handles PDFs; when none is installed, it offers a dialog that
     * links to a viewer's store page.
     */
    public void viewPdf(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Application Found");
            builder.setMessage("Download one from Android Market?");
            builder.setPositiveButton("Yes, Please",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri
                                    .parse("market://details?id=com.adobe.reader"));
                            startActivity(marketIntent);
                        }
                    });
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();
        }
    }

    /**
     * Each request code not reserved here is passed to the current-request fragment, if that
     * fragment exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("ValuationRequestListing onActivityResult");
        if (requestCode == CREATE_NEW_X_VALUE_REQUEST) {
            getCurrentRequest();
        } else {
            if (currentRequestFragment != null) {
                currentRequestFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
