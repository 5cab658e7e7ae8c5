/*
 * Runs a remarks panel for one client inside an existing view: it hides the main content, shows
 * the remarks container over a blurred bitmap, lists the client's remarks and lets the user post a
 * new one. The constructor must look up the views before it shows the panel. Posting sends an
 * addClientRemarks request, and its response triggers a loadClientRemarks request whose result
 * replaces the client's remark list and redraws the rows. Closing hides the keyboard and brings
 * the main content back.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectRemarksPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class UpdateClientRemarkHelper {

    private NPMProjectInformationActivity activity;
    private NPMBaseFragment fragment;
    private View containerView;
    private Bitmap blurBitMap;
    private NewProjectClientPO clientPO;

    private RelativeLayout remarksContainer;
    private ScrollView remarksScrollView;
    private EditText addRemarkEditText;
    private TextView viewRemarksTitle;
    private TextView viewRemarksAddRemarkTV;
    private TextView viewRemarksClose;

    /**
     * Construction alone opens the panel, because the constructor ends by showing it.
     */
    public UpdateClientRemarkHelper(View containerView, NPMBaseFragment fragment, NPMProjectInformationActivity activity, NewProjectClientPO clientPO, Bitmap blurBitMap) {

        this.containerView = containerView;
        this.fragment = fragment;
        this.activity = activity;
        this.blurBitMap = blurBitMap;
        this.clientPO = clientPO;
        this.initRemarksPopUp();
        showViewRemarks();
    }

    private void initRemarksPopUp() {

        // Every child view is looked up inside remarksContainer, so the layout must hold these ids
        // under that container.
        this.remarksContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_viewRemarksContent);
        this.remarksScrollView = (ScrollView) this.remarksContainer.findViewById(R.id.scrollView_remarks);
        this.addRemarkEditText = (EditText) this.remarksContainer.findViewById(R.id.editText_addRemark);

        this.viewRemarksTitle = (TextView) this.remarksContainer.findViewById(R.id.textView_remarkTitle);
        this.viewRemarksAddRemarkTV = (TextView) this.remarksContainer.findViewById(R.id.textView_addRemarks);
        this.viewRemarksClose = (TextView) this.remarksContainer.findViewById(R.id.textView_close);
        // The close listener is attached once here, while the add listener is attached each time
        // the panel is shown.
        this.viewRemarksClose.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                closeViewRemarksPopUp();
            }
        });

        LinearLayout remarksLayout = (LinearLayout) this.remarksContainer.findViewById(R.id.linearlayout_remarks);
        remarksLayout.removeAllViews();
    }

    private void closeViewRemarksPopUp() {
        // close keyboard
        UIUtil.hideKeyboard(this.activity);

        // Shows the main content again before it hides the panel, which reverses the swap made in
        // doShowViewRemarksPopup.
        this.containerView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
        this.remarksContainer.setVisibility(View.GONE);
    }

    private void showViewRemarks() {
        doShowViewRemarksPopup();
    }

    private void doShowViewRemarksPopup() {

        this.containerView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
        this.remarksContainer.setVisibility(View.VISIBLE);
        // The same blurred bitmap becomes the background each time the panel is shown.
        this.remarksContainer.setBackgroundDrawable(new BitmapDrawable(this.blurBitMap));


        // Starts from the remarks already held by clientPO, so opening the panel makes no request.
        List<NewProjectRemarksPO> remarksList = this.clientPO.getRemarks();

        populateRemarksList(remarksList);

        this.viewRemarksTitle.setText(this.activity.getString(R.string.npm_clientManagement_viewRemarksTitle, clientPO.getName()));


        this.viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                addRemarks();
            }
        });
    }

    private void addRemarks() {

        String url = PackageUtil.getBaseUrl(this.activity) + "/mobile/ipad/loadNewProject.mobile4";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "addClientRemarks");
        parametersMap.put("newProjectId", this.activity.getProjectPO().getEncryptedId());
        parametersMap.put("username", UserDao.getUserEmail(this.activity));
        // The remark text must be read here, before the field is cleared below; clearing it first
        // would send an empty remark.
        parametersMap.put("remarks", this.addRemarkEditText.getText().toString());
        parametersMap.put("clientId", this.clientPO.getId());


        // clear editText
        this.addRemarkEditText.setText("");

        // The field is cleared when the request starts rather than when it succeeds, so if the
        // request fails the typed text is gone.
        new SimpleRequestResponseTask(this.activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                handleAddRemarkResponse(json);
            }
        }).execute();
    }

    /**
     * The response body is not read: a response just starts a fresh load of the remarks, and any
     * exception from starting that load is dropped.
     */
    private void handleAddRemarkResponse(JSONObject json) {

        try {
            // refresh remarks
            this.loadClientRemarks();
        } catch (Exception e) {

        }
    }

    private void loadClientRemarks() {

        String url = PackageUtil.getBaseUrl(this.activity) + "/mobile/ipad/loadNewProject.mobile4";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadClientRemarks");
        parametersMap.put("newProjectId", this.activity.getProjectPO().getEncryptedId());
        parametersMap.put("username", UserDao.getUserEmail(this.activity));
        parametersMap.put("clientId", this.clientPO.getId());


        new SimpleRequestResponseTask(this.activity, url, parametersMap, "remarks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Casts the "remarks" value to JSONArray; a missing key or a value of another type
                // throws, and the exception leaves handleResponse.
                JSONArray remarksJS = (JSONArray)json.get("remarks");

                List<NewProjectRemarksPO> remarks = new ArrayList<NewProjectRemarksPO>();

                for (int i=0; i<remarksJS.length(); i++) {
                    JSONObject remarkObj = remarksJS.getJSONObject(i);
                    // Each element is turned back into a string and read through the activity's
                    // Jackson mapper into a NewProjectRemarksPO.
                    NewProjectRemarksPO remarksPO = activity.getJacksonObjMapper().readValue(remarkObj.toString(), NewProjectRemarksPO.class);
                    remarks.add(remarksPO);
                }

                // update clientPO with remarks
                clientPO.setRemarks(remarks);

                // Redraws from the list just stored, so the panel and clientPO show the same
                // remarks.
                populateRemarksList(clientPO.getRemarks());
            }
        }).execute();
    }

    /**
     * Clears the existing rows first, so calling this again replaces the rows instead of adding to
     * them.
     */
    private void populateRemarksList(List<NewProjectRemarksPO> remarksList) {

        LinearLayout remarksLayout = (LinearLayout) remarksContainer.findViewById(R.id.linearlayout_remarks);
        remarksLayout.removeAllViews();

        for (NewProjectRemarksPO remarksPO : remarksList) {
            Log.e("Remarks :: ", remarksPO.getDatePosted() + "    " + remarksPO.getRemark());
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View remarkView = inflater.inflate(R.layout.npm_client_management_view_remarks_row, null);
            TextView nameTV = (TextView) remarkView.findViewById(R.id.textView_name);
            TextView dateTV = (TextView) remarkView.findViewById(R.id.textView_datetime);
            TextView remarkTV = (TextView) remarkView.findViewById(R.id.textView_remarks);


            nameTV.setText(remarksPO.getName());
            dateTV.setText(remarksPO.getDatePosted());
            remarkTV.setText(remarksPO.getRemark());

            // getColor must be a hex color without the leading #, such as FF0000 or 80FF0000; any
            // other form makes Color.parseColor throw IllegalArgumentException.
            nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
            dateTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
            remarkTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));


            remarksLayout.addView(remarkView);
        }

        // Scrolls back to the top of the list after every redraw.
        this.remarksScrollView.smoothScrollTo(0, 0);
    }
}
