/*
 * Shows a remarks panel for one unit, fetches that unit's remarks from the server, draws them as
 * coloured rows, and lets the user post a new remark. The constructor first binds the panel's
 * child views, then creates the remarks buffer, then slides the panel in and starts the first
 * load. Posting a remark sends the input text and, on success, clears the box and runs the same
 * load again, so the list always comes from server data. Closing hides the keyboard, shows the
 * update popup again and slides the remarks panel out.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectRemarksPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateUnitRemarkHelper {
	
	/**
	 * Root view holding both the remarks panel and the update popup, and every view lookup starts
	 * from it.
	 */
	private View containerView;
	private NPMProjectInformationActivity activity;

	private RelativeLayout remarksContainer;
	private ScrollView remarksScrollView;
	private EditText addRemarkEditText;
	private TextView viewRemarksTitle;
	private TextView viewRemarksAddRemarkTV;
	private TextView viewRemarksClose;
	 
	/**
	 * Unit whose id is sent with both requests and whose floor and stack build the panel title.
	 */
	private NewProjectElevationPlanUnitPO unitPO;
	/**
	 * Buffer that each load response empties and refills before it is drawn.
	 */
	private List<NewProjectRemarksPO> remarksList;

	
	public NPMUpdateUnitRemarkHelper(View containerView, NPMProjectInformationActivity activity, NewProjectElevationPlanUnitPO unitPO) {
		super();
		this.containerView = containerView;
		this.activity = activity;
		this.unitPO = unitPO;

		// Must run before doShowViewRemarksPopup, which uses remarksContainer and
		// viewRemarksTitle; reversing the order would hit null fields.
		initRemarksPopUp();
		
		remarksList = new ArrayList<NewProjectRemarksPO>();
		doShowViewRemarksPopup();
	}

	/**
	 * Child views are looked up under remarksContainer, so the ids must belong to the remarks
	 * panel layout.
	 */
	private void initRemarksPopUp() {
		remarksContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_viewRemarksContent);
		remarksScrollView = (ScrollView) remarksContainer.findViewById(R.id.scrollView_remarks);
		addRemarkEditText = (EditText) remarksContainer.findViewById(R.id.editText_addRemark);
		viewRemarksTitle = (TextView) remarksContainer.findViewById(R.id.textView_remarkTitle);
		viewRemarksAddRemarkTV = (TextView) remarksContainer.findViewById(R.id.textView_addRemarks);
		
		viewRemarksClose = (TextView) remarksContainer.findViewById(R.id.textView_close);
		viewRemarksClose.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				closeViewRemarksPopUp();
			}
		});
		
		// Starts the panel with an empty input box.
		addRemarkEditText.setText("");
		
	}
	
	/**
	 * The keyboard is hidden before the panel goes away so it does not stay over the re-shown
	 * update popup.
	 */
	private void closeViewRemarksPopUp() {
		UIUtil.hideKeyboard(activity);
        
		// show the update popup again
		((RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup)).setVisibility(View.VISIBLE);

        // makeOutAnimation with true slides the panel out to the right over 500 ms, and GONE is
        // set right after the animation starts.
        Animation outAnimation = AnimationUtils.makeOutAnimation(activity, true);
        outAnimation.setDuration(500L);
        remarksContainer.startAnimation(outAnimation);
    	
        remarksContainer.setVisibility(View.GONE);
	}
	
	
	/**
	 * Sends action loadUnitRemarks with the project's encrypted id, the user's email and the unit
	 * id, then rebuilds the list from the "remarks" array in the response.
	 */
	private void loadUnitRemarksData() {
		MarketingCircleNewProjectProfilePO projectPO = activity.getProjectPO();
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadUnitRemarks");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
		parametersMap.put("unitId", unitPO.getId());
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "remarks",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                    	JSONArray remarksJS = (JSONArray)json.get("remarks");
            			// Cleared first so a reload after adding a remark replaces the rows
            			// instead of appending to them.
            			remarksList.clear();
            			
    					for(int i=0;i<remarksJS.length();i++) {
    						
    						JSONObject remarkObj = remarksJS.getJSONObject(i);   						
    						// Each array item is turned back into JSON text and mapped by the
    						// activity's Jackson mapper; for example, a three-item array gives
    						// three NewProjectRemarksPO objects and three rows.
    						NewProjectRemarksPO po = activity.getJacksonObjMapper().readValue(remarkObj.toString(), NewProjectRemarksPO.class);
    						remarksList.add(po);
    					}
    					
    					populateRemarksList(remarksList);
                    }
                });
        task.setCloseWhenError(false);
        task.execute();		
	}
	
	private void doShowViewRemarksPopup() {
		RelativeLayout updatePopupLayout = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup);

		// makeInAnimation with false slides the panel in from the right.
		Animation inAnimation = AnimationUtils.makeInAnimation(activity, false);
		inAnimation.setDuration(500L);
		remarksContainer.startAnimation(inAnimation);
		remarksContainer.setVisibility(View.VISIBLE);
		
		// The load starts as the panel appears, and rows fill in when the response arrives.
		loadUnitRemarksData();
		
		// The floor and stack are joined with a dash, so floor "05" and stack "12" give "05-12",
		// which goes into the title string resource.
		viewRemarksTitle.setText(activity.getString(R.string.npm_viewRemarksTitle, unitPO.getFloor() + "-" + unitPO.getStack()));
		viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				addRemarks();
				
			}
		});
		
	}	
	

	/**
	 * Posts the input text as "remarks" with action updateUnitInformation for this unit, and on
	 * success clears the box and reloads the list.
	 */
	private void addRemarks(){ 
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		String unitId = unitPO.getId();
		MarketingCircleNewProjectProfilePO projectPO = activity.getProjectPO();
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", "updateUnitInformation");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserDao.getUserEmail(activity));
		parametersMap.put("unitId", unitId);
		parametersMap.put("remarks", addRemarkEditText.getText().toString());
		

		// Catches only exceptions thrown while building or starting the task, which are logged
		// with their message.
		try {
            SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
							addRemarkEditText.setText("");
							loadUnitRemarksData();
                        }
                    });
            task.execute();
        } catch (Exception e) {
            Log.e("Error updating appointment status", e.getMessage());
        }		
	}	

	private void handleAddRemarkResponse(JSONObject json) {
		try {

			JSONArray clientsJS = (JSONArray) json.get("clients");

			for (int i = 0; i < clientsJS.length(); i++) {
				JSONObject clientObj = clientsJS.getJSONObject(i);
				NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
				if (clientPO.getId().equals(clientPO.getId())) {

					populateRemarksList(clientPO.getRemarks());
					break;
				}
			}
		} catch (Exception e) {
			return;
		}

	}	
	
	
	/**
	 * Rebuilds the rows from scratch by inflating one npm_remarks_row per remark and filling name,
	 * date and text.
	 */
	private void populateRemarksList(List<NewProjectRemarksPO> remarksList) {
		LinearLayout remarksLayout = (LinearLayout) remarksContainer.findViewById(R.id.linearlayout_remarks);
		// Old rows are removed first so repeated loads do not stack up.
		remarksLayout.removeAllViews();
		for (NewProjectRemarksPO remarksPO : remarksList) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View remarkView = inflater.inflate(R.layout.npm_remarks_row, null);
			
			TextView nameTV = (TextView) remarkView.findViewById(R.id.textView_name);
			TextView dateTV = (TextView) remarkView.findViewById(R.id.textView_datetime);
			TextView remarkTV = (TextView) remarkView.findViewById(R.id.textView_remarks);

			nameTV.setText(remarksPO.getName());
			dateTV.setText(remarksPO.getDatePosted());
			remarkTV.setText(remarksPO.getRemark());
			
			// The colour comes without a leading '#', so "FF0000" becomes "#FF0000" (red); a value
			// parseColor cannot read makes it throw, and that exception leaves handleResponse.
			nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			dateTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarkTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			
			remarksLayout.addView(remarkView);
		}
		
		// Scrolls back to the top after each rebuild.
		remarksScrollView.smoothScrollTo(0, 0);
		
	}
}
