/*
 * Shows the agent's CV screen, which switches between the CV view and a marketing panel depending
 * on whether the agent already has a CV. setViews wires the controls and starts the AgentCvView
 * load. When that load finishes, CheckAndReloadAgentCV sets which panel is visible, and the result
 * is stored under "AGENT_CV" in the default shared preferences. The create button and the edit
 * link both lead to EditAgentCvActivity with a "pageId" extra. onRestart reloads the CV view so
 * the screen reflects any edits made there.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AgentCvView;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog;
import sg.eldaza.mobile.image.ImageLoader;

public class ViewAgentCvActivity extends BaseActivity {
    private ViewGroup viewGroupAgentCVMarketing;
    private TextView textViewEdit;
    private AgentCvView viewGroupAgentCv;
    private TextView textViewAgentName;
    private ImageView imgAgentPhoto;
    private ImageLoader imgLoader;
    private Button btnCreateCV;
    private TextView textViewCreditential;
    private TextView textViewUrl;

    @Override
    int getRootLayout() {
        return R.layout.view_agent_cv;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        imgLoader = new ImageLoader(this,"agent");

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewGroupAgentCv = (AgentCvView) findViewById(R.id.viewGroup_agentCv);
        viewGroupAgentCVMarketing = (ViewGroup) findViewById(R.id.layout_agent_cv);

        textViewAgentName = (TextView) findViewById(R.id.textViewBankerName);
        imgAgentPhoto = (ImageView) findViewById(R.id.imageViewAgentPhoto);
        btnCreateCV = (Button) findViewById(R.id.btnCreateAgentCV);
        textViewCreditential = (TextView) findViewById(R.id.textViewCredential);
        textViewCreditential.setText(Html.fromHtml("Put your <font color='#6097F9'>CREDENTIALS</font> 24/7 online"));
        textViewUrl = (TextView) findViewById(R.id.textViewURL);



        // The create button and the edit link both call loadAgentCV, so the dialog shown depends
        // on hasAgentCv at the moment of the tap.
        btnCreateCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgentCV();
            }
        });


        textViewEdit = (TextView) findViewById(R.id.textView_edit);
        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgentCV();
            }
        });

        // hasAgentCv only reflects loaded data inside this callback, so the panel switch and the
        // preference write wait for it.
        viewGroupAgentCv.initialize(new AfterAgencyLoadLoadedListener() {
            @Override
            public void afterDataLoaded() {
                CheckAndReloadAgentCV();
                if (viewGroupAgentCv.hasAgentCv()) {
                    savedInSharePreference(true);
                }
                else
                {
                    savedInSharePreference(false);
                }

            }
        });
    }

    /**
     * Writes whether the agent has a CV, true or false, under the key "AGENT_CV". apply() saves
     * the value in the background, so the call returns without waiting for the write.
     */
    public void savedInSharePreference(Boolean firstTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("AGENT_CV", firstTime);
        editor.apply();
    }

    private void loadAgentCV() {
        // With a CV, the user picks one of five sections to edit. Without one, a confirm dialog
        // sends them to the profile settings page.
        if (viewGroupAgentCv.hasAgentCv()) {
            // The same array is passed to the dialog twice, and the callback receives one of these
            // labels as item.
            final String[] actions = {
                    getString(R.string.editAgentCv_updateProfile),
                    getString(R.string.editAgentCv_testimonials),
                    getString(R.string.editAgentCv_credentialAndAwards),
                    getString(R.string.editAgentCv_whoAmI),
                    getString(R.string.editAgentCv_areaOfSpecialization),
            };
            new SimpleActionSelectionDialog(ViewAgentCvActivity.this, getString(R.string.viewAgentCv_editDialogTitle), actions, actions, new SimpleActionSelectionDialog.Actions() {
                @Override
                public void onActionSelected(int position, String item) {
                    // Maps the chosen label back to a page id by comparing it with the localized
                    // strings. For example, picking the testimonials label sends "testimonial". If
                    // no label matches, pageId stays null and is still put in the intent.
                    String pageId = null;
                    if (item.equals(getString(R.string.editAgentCv_updateProfile))) {
                        pageId = "settings";
                    }
                    else if (item.equals(getString(R.string.editAgentCv_testimonials))) {
                        pageId = "testimonial";
                    }else if (item.equals(getString(R.string.editAgentCv_credentialAndAwards))) {
                        pageId = "credentialAndAwards";
                    }else if (item.equals(getString(R.string.editAgentCv_whoAmI))) {
                        pageId = "whoAmI";
                    }else if (item.equals(getString(R.string.editAgentCv_areaOfSpecialization))) {
                        pageId = "areaOfSpecialisaction";
                    }else if (item.equals(getString(R.string.editAgentCv_regionsCovered))) {
                        pageId = "regionsConvered";
                    }else if (item.equals(getString(R.string.editAgentCv_hdbEstateCovered))) {
                        pageId = "hdbEstateConvered";
                    }
                    Intent intent = new Intent(ViewAgentCvActivity.this, EditAgentCvActivity.class);
                    intent.putExtra("pageId", pageId);
                    startActivity(intent);
                }
            }).show();
        } else {
            // OK opens the editor on the "settings" page. Cancel passes a null listener, so it
            // only closes the dialog.
            UIUtil.getAlertDialogBuilder(this).setMessage(R.string.viewAgentCv_forceToUpdateUrl)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ViewAgentCvActivity.this, EditAgentCvActivity.class);
                            intent.putExtra("pageId", "settings");
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }
    /**
     * With no CV, shows the marketing panel, hides the CV view and the edit link, and fills the
     * greeting, URL text and photo from the agent's data. With a CV, shows the CV view and the
     * edit link and hides the marketing panel.
     */
    private void CheckAndReloadAgentCV() {
        if (!viewGroupAgentCv.hasAgentCv()) {
            viewGroupAgentCVMarketing.setVisibility(View.VISIBLE);
            viewGroupAgentCv.setVisibility(View.GONE);
            if (!StringUtil.isNullOrEmpty(viewGroupAgentCv.getAgentName())) {
                textViewAgentName.setText("Hi " +viewGroupAgentCv.getAgentName()+",");
                // Spaces are removed for the URL text, so "Sam Lee" is shown as
                // "agentcv.example/SamLee".
                String agentName = viewGroupAgentCv.getAgentName().replace(" ","");
                textViewUrl.setText("agentcv.example/"+agentName);
            }
            String photoUrl = viewGroupAgentCv.getAgentPhoto();

            System.out.println("photoUrl "+photoUrl);
            // A null or empty photo URL leaves the image view unchanged.
            if( !StringUtil.isNullOrEmpty(photoUrl)) {

                // Absolute http or https URLs are passed to the loader unchanged.
                if( URLUtil.isHttpsUrl(photoUrl) || URLUtil.isHttpUrl(photoUrl)) {
                    imgLoader.DisplayRoundImage(photoUrl,imgAgentPhoto,this);
                }else {
                    // relative photo path: resolve against the base URL
                    if( URLUtil.isHttpsUrl(PackageUtil.getBaseUrl(this)+photoUrl)|| URLUtil.isHttpUrl(PackageUtil.getBaseUrl(this)+photoUrl)){
                        String fullUrl = PackageUtil.getBaseUrl(this)+photoUrl;
                        imgLoader.DisplayRoundImage(fullUrl.replace(" ","%20"),imgAgentPhoto,this);
                    }
                }
            }

            // In this state the create button is the only way into the editor.
            textViewEdit.setVisibility(View.GONE);
        } else {

            viewGroupAgentCVMarketing.setVisibility(View.GONE);
            viewGroupAgentCv.setVisibility(View.VISIBLE);
            textViewEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns to this screen, for example from EditAgentCvActivity. Unlike
        // the first load, this callback does not rewrite the "AGENT_CV" preference.
        viewGroupAgentCv.reload(new AfterAgencyLoadLoadedListener() {
            @Override
            public void afterDataLoaded() {
                CheckAndReloadAgentCV();
            }
        });
    }

    /**
     * Callback that AgentCvView runs once its data has loaded, used by both initialize and reload.
     */
    public interface AfterAgencyLoadLoadedListener {
        public void afterDataLoaded();
    }
}
