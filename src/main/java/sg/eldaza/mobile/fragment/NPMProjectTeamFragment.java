/*
 * Shows a project's core team as a list. Creating the view inflates the roster layout, sets the
 * page title and starts an asynchronous server request for the team. The response callback logs
 * the raw JSON, maps each entry of the "allDutyMembers" array to a member object and attaches an
 * adapter to the names list. Destroying the view passes the inflated root to the recycling helper.
 */
package sg.eldaza.mobile.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.NPMProjectTeamAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectTeamFragment extends NPMBaseFragment  implements AdapterView.OnItemClickListener {
	private View projTeamView;
	private ListView namesListView;
	private List<NewProjectMemberPO> memberList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	    // Recycles the root kept from onCreateView.
	    recycleViews(projTeamView);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		projTeamView = inflater.inflate(R.layout.npm_duty_roster, container, false);
		populatePageTitle(projTeamView, getString(R.string.menu_projectTeamView));
		
		namesListView = (ListView) projTeamView.findViewById(R.id.listView_names);
		namesListView.setOnItemClickListener(this);
		// The request is asynchronous, so the list gets its adapter later, inside the response
		// callback.
		loadProjectTeam();
		
		TextView backTV = (TextView) projTeamView.findViewById(R.id.textView_back);
		
		backTV.setOnTouchListener(new OnTouchEffectInterface() {
			public void doAction(View view) {
			}
		 });
		
		return projTeamView;
	}
	
	private void loadProjectTeam() {
		String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
			
		// The action value selects the core-team query. The project is identified by its encrypted
		// id and the caller by the stored user email.
		parametersMap.put("action", "getAllCoreTeam");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username",UserDao.getUserEmail(activity));
			
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "allDutyMembers", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				public void handleResponse(JSONObject json) throws Exception {
					// Parsing and adapter setup happen here, after the task delivers the parsed
					// response.
					populateMemberNameList(json);
				}
		 });
		 task.setCloseWhenError(false);
		 task.execute();	
	}
	
	/**
	 * load every name array in list.
	 * @param json
	 */
	private void populateMemberNameList(JSONObject json) {
		checkJSON(json); 
		try {
			// A missing key or a non-array value throws here. The catch below then shows an alert,
			// and the list keeps whatever adapter it had.
			JSONArray dutyMembersJS = (JSONArray) json.get("allDutyMembers");
			Log.e("dutyMembersSize",String.valueOf(dutyMembersJS.length()));
			// Each response rebuilds the list from scratch rather than appending to it.
			memberList=new ArrayList<NewProjectMemberPO>();
			Map<String,String> tmpMap = new HashMap<String,String>();
			for(int i=0;i<dutyMembersJS.length();i++){
				tmpMap = new HashMap<String,String>();
				JSONObject memberObj=dutyMembersJS.getJSONObject(i);
				// Each element is serialized back to text and read by Jackson into a member
				// object. One bad element aborts the whole list.
				NewProjectMemberPO po = activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				memberList.add(po);
			}
			
			//populate team list.
			 NPMProjectTeamAdapter sAdapter = new NPMProjectTeamAdapter(activity, memberList, projectPO.getEncryptedId());
			 namesListView.setAdapter(sAdapter);
		} catch (Exception e) {
			UIUtil.getAlertDialog(activity, "Alert", "Unexpected Error Occurred. Please Try Again");
			return;
		}
	}
	
	// list view click event
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Logs the JSON in pieces of at most 4000 characters so long responses are not cut off in the
	 * log.
	 */
	private void checkJSON(JSONObject json){
		String jsonStr = String.valueOf(json);
		int chunkSize = 4000;
		String wholejson = null;
		int index=0;
		// len is the number of full chunks. For a 9000-character response, len is 2: the loop logs
		// 0–4000 and 4000–8000, and the tail logs 8000–9000.
		int len = jsonStr.length()/chunkSize;
			if(len>0){
				for(int i = 0;i <= len;i++){
					if(i==0){
					 Log.i("json value", jsonStr.substring(0,(i+1)*chunkSize));
					 wholejson = wholejson+jsonStr.substring(0,(i+1)*chunkSize);
					}else{
						if(i>0 && i <len){
							Log.i("json value", jsonStr.substring(i*chunkSize, (i+1)*chunkSize));
						 wholejson = wholejson+jsonStr.substring(i*chunkSize, (i+1)*chunkSize);
						}
					}
					
					index=i;
				}
					
					// index ends equal to len, so this logs from len*chunkSize; a length that is an
					// exact multiple of chunkSize leaves an empty tail.
					Log.i("json value", jsonStr.substring(index*chunkSize,jsonStr.length()));
					wholejson = wholejson+jsonStr.substring(index*chunkSize, jsonStr.length());
			}else{
					// Text shorter than one chunk is logged in a single call.
					Log.i("json value", jsonStr);
					wholejson = wholejson+jsonStr;
				}
		}
}
