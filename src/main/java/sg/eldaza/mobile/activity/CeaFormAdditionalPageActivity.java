/*
 * Shows an extra page of CEA form rows that arrives as a JSON string extra, lets the user fill
 * them in, and on save posts the values and opens the confirmation page. getParametersFromIntent
 * has to run before setViews, because setViews calls getFormDetails, which parses the stored JSON
 * string. Rows are drawn by asking the agreement adapter for views and adding them straight into a
 * scrolling container, while the inherited ListView stays hidden. The adapter's change listener
 * rebinds those same child views in place. The id, type and signature extras read here are passed
 * unchanged to the confirmation page.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormAgreementAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Additional Page Activity for CEA Form
 */
public class CeaFormAdditionalPageActivity extends MyExclusivesCeaFormBaseActivity {
    private ImageView imageViewBack;
    private ActionsLinearLayout actionBar;
    private ViewGroup viewGroupRowContainer;
    private ScrollView scrollViewRows;
    /**
     * Replaced by the "signaturesList" extra, which gives null when the extra is absent, and is
     * only forwarded to the confirmation page.
     */
    private ArrayList<String> signaturesArrayList = new ArrayList<>();

    private static final String PARAM_DATA_DICTIONARY = "dataDictionary";
    /**
     * Stays null unless the "dataArray" extra is present.
     */
    String jsonRowArrayString;
    JSONArray rowArray;

    protected MyExclusivesCeaFormBaseAdapter ceaFormBaseAdapter;

    @Override
    int getRootLayout() {
        return R.layout.activity_cea_form_additional_page;
    }

    @Override
    void getParametersFromIntent() {
        super.getParametersFromIntent();

        // formType and formId come straight from the extras and are only used again when they are
        // put on the confirmation intent.
        formType = getIntent().getStringExtra("formType");
        formId = getIntent().getStringExtra("formId");

        if (getIntent().hasExtra("dataArray")) {
            jsonRowArrayString = getIntent().getStringExtra("dataArray");
        }
        signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
    }

    @Override
    void setViews() {
        super.setViews();

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.imageView_save).setVisibility(View.GONE);

        // The listener rebinds each row by passing container child i as the convertView for
        // adapter position i. This relies on the container holding exactly one child per adapter
        // position, in the same order.
        ceaFormBaseAdapter = new MyExclusivesCeaFormAgreementAdapter(CeaFormAdditionalPageActivity.this, new MyExclusivesCeaFormAgreementAdapter.OnNotifyDataChangeListener() {
            @Override
            public void notifyChange() {

                // The container is only looked up further down in setViews, so a notification that
                // arrives before then does nothing.
                if (viewGroupRowContainer != null) {
                    int adapterCount = ceaFormBaseAdapter.getCount();
                    for (int i = 0; i < adapterCount; i++) {
                        ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
                    }
                }
            }
        });
        ceaFormBaseAdapter.setFormatCurrencyMode(true);
        ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
        ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
        // The ListView is hidden; rows are shown in the scroll view instead, and the ListView is
        // only set to let items take focus.
        ceaFormBaseListView.setVisibility(View.GONE);
        ceaFormBaseListView.setItemsCanFocus(true);

        viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
        // Tapping an empty part of the container takes focus off whichever row field currently has
        // it.
        viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
            }
        });

        scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
        scrollViewRows.setVisibility(View.VISIBLE);

        // This must come after the container is found, because getFormDetails adds the row views
        // to it.
        getFormDetails();

        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Focus is cleared before the required fields are checked, so the field being
                // edited is no longer focused when validation runs.
                clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());

                if (validateAllRequiredFields()) {
                    // Post the additional page data and move on to the confirmation page
                    String url = PackageUtil.getBaseUrl(CeaFormAdditionalPageActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

                    Map<String, String> parametersMap = new HashMap<String, String>();
                    parametersMap.put("action", "getCeaFormConfirmationPageThroughAdditionalPage");
                    parametersMap.put(PARAM_DATA_DICTIONARY, generateDataDictionary());

                    // The response's "dataArray" is sent on with the same extra keys this activity
                    // reads, so the next page gets the same shape of input.
                    new SimpleRequestResponseTask(CeaFormAdditionalPageActivity.this, url, parametersMap, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            JSONArray retrievedDataArray = json.getJSONArray("dataArray");

                            Intent intent = new Intent(getApplicationContext(), MyExclusivesConfirmationPageActivity.class);
                            intent.putExtra("dataArray", retrievedDataArray.toString());
                            intent.putExtra("signaturesList", signaturesArrayList);
                            intent.putExtra("formId", formId);
                            intent.putExtra("formType", formType);
                            startActivity(intent);
                        }
                    }).setCloseWhenError(false).setCheckResponse(true).setShowProgressBar(true).execute();

                } else {
                    // ask the user to fill in all required fields
                    showFillAllRequiredFieldsAlertDialog();
                }
            }
        }));
        actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
        actionBar.drawActionBar();
    }

    @Override
    protected void getFormDetails() {
        super.getFormDetails();

        try {
            // Any JSONException below stops all remaining work. Because row views are only created
            // after the section loop, a malformed later section leaves the container empty even
            // though earlier sections were already added to the adapter.
            JSONArray retrievedDataArray = new JSONArray(jsonRowArrayString);

            int i;
            for (i = 0; i < retrievedDataArray.length(); i++) {
                JSONObject ceaFormSectionJsonPO = retrievedDataArray.getJSONObject(i);

                try {
                    // A section that Jackson cannot map is logged and skipped, so none of its rows
                    // or titles are added.
                    ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonPO.toString(), CeaFormSectionPO.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                // The shared inherited field is overwritten for each section and ends up holding
                // the last mapped section's rows.
                ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();

                // title/description rows go on top of the section's rows
                ArrayList<CeaFormRowPO> rowsAndTitlesPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);

                // Add picker selectionArray
                JSONArray rowArray = ceaFormSectionJsonPO.getJSONArray("rowArray");
                // Mapped row i is paired with JSON row i by index. Every JSON row must have a
                // "pickerSelection" array, and the JSON array needs at least as many entries as
                // the mapped list, or a JSONException aborts the whole load.
                for (int rowIndex = 0; rowIndex < ceaFormPerSectionRowPOList.size(); rowIndex++) {
                    JSONObject jsonRowPO = rowArray.getJSONObject(rowIndex);
                    JSONArray pickerSelectionArray = jsonRowPO.getJSONArray("pickerSelection");

                    CeaFormRowPO rowPo = ceaFormPerSectionRowPOList.get(rowIndex);
                    // Each row's picker choices are replaced with the ones from that row's raw
                    // JSON.
                    rowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));

                    ceaFormPerSectionRowPOList.set(rowIndex, rowPo);
                }

                // Titles come first and then the section's rows. The same combined list goes to
                // both the adapter and the all-sections list, so their positions match.
                rowsAndTitlesPOList.addAll(ceaFormPerSectionRowPOList);
                ceaFormBaseAdapter.addRows(rowsAndTitlesPOList);
                ceaFormAllSectionsRowPOList.addAll(rowsAndTitlesPOList);
            }

            // Each position gets a fresh view, built with no convertView. For example, two
            // sections that each have one title row and three rows give eight children, and child
            // i matches adapter position i, as notifyChange expects.
            int adapterCount = ceaFormBaseAdapter.getCount();
            for (i = 0; i < adapterCount; i++) {
                View item = ceaFormBaseAdapter.getView(i, null, null);
                viewGroupRowContainer.addView(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
