/*
 * Lets the user post an announcement. It fills a project spinner from the shared
 * Constants.broadcastableProjects list, refills the audience spinner from the chosen project's
 * audiences, and sends the typed message through SimpleRequestResponseTask with the project's
 * encrypted id and the audience value. The spinner listeners write newProjectId and type, and
 * createAnnouncement reads them together with the message. The result intent's "msgCreation" extra
 * is true after a send and false when the back button is used. Each spinner adapter keeps a hidden
 * last item that serves as its hint text.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AudiencesPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * New Announcement activity.
 */
public class NewAnnouncement  extends Activity {
    private AutoChangeBackgroundButton backBtn;
    private AutoChangeBackgroundButton createBtn;
    private Spinner spinner_project;
    private Spinner spinner_audience;
    private ArrayAdapter<String> adapter_listofProject;
    private ArrayAdapter<String> adapter_listofAudience;
    private ArrayAdapter<String> adapter_listofAudienceshow;
    /**
     * Reference to the outer instance so the dialog builders inside anonymous listeners can use
     * this activity as their context.
     */
    private NewAnnouncement activity = this;
    private ObjectMapper mapper;
    private EditText messageEditText;
    /**
     * Audiences of the currently selected project, indexed by the audience spinner's position;
     * null until a project selection succeeds.
     */
    private List<AudiencesPO> audArray = null;
    /**
     * An empty string means "not chosen": createAnnouncement refuses to send while type,
     * newProjectId or message is empty.
     */
    private String type = "";
    private String newProjectId="";
    private String message="";
    private List<ProjectBroadcastablePO> broadcastableprojects=new ArrayList<ProjectBroadcastablePO>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_announcement);
        broadcastableprojects.clear();
        // The clear above only empties the freshly created ArrayList; from here the field refers
        // to the shared Constants list itself, so project spinner position i is entry i of that
        // list.
        broadcastableprojects=Constants.broadcastableProjects;
        System.out.println("broadcastableprojects size in on create!!!!!!!!!!"+broadcastableprojects.size());
        setViews();
    }

    /**
     * Set view for UI.
     */
    public void setViews() {
        backBtn = (AutoChangeBackgroundButton) findViewById(R.id.annoucementBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("msgCreation",false);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        spinner_project=(Spinner)findViewById(R.id.spinnerProject);
        spinner_audience=(Spinner)findViewById(R.id.spinnerAudience);

        // Hint adapter: getCount hides the last added item. With three projects plus "Select
        // Projects", the spinner lists three rows, and selecting index 3 (equal to getCount) shows
        // empty text with the hidden item as its hint.
        adapter_listofProject = new ArrayAdapter<String>(this,R.layout.custom_spinner_layout) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Only the hidden hint row is blanked; getItem(getCount()) can still fetch it
                // because the underlying list holds it.
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }

        };
        adapter_listofProject.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        // Names are added in list order so spinner positions match broadcastableprojects indices,
        // and the hint goes last.
        if(broadcastableprojects!=null&&!broadcastableprojects.isEmpty()){
        	adapter_listofProject.clear();
        	System.out.println("broadcastableprojects size first get in adding to adpater!!!!!!!!!!"+broadcastableprojects.size());
        	 System.out.println("adapter_listofProject size after clear!!!!!!!!!!" + adapter_listofProject.getCount());
        	for(int i=0;i<broadcastableprojects.size();i++){
            	adapter_listofProject.add(broadcastableprojects.get(i).getName());
            }
        	System.out.println("broadcastableprojects size in adding to adpater!!!!!!!!!!"+broadcastableprojects.size());
            adapter_listofProject.add("Select Projects");
        }else{
        	// With no projects, "" is the only visible row and "Projects empty" becomes the hint;
        	// the spinner is made non-clickable.
        	adapter_listofProject.clear();
        	adapter_listofProject.add("");
        	adapter_listofProject.add("Projects empty");
        	spinner_project.setClickable(false);
        }
        spinner_project.setAdapter(adapter_listofProject);
        // Selects the hidden hint row so that no project is chosen at start.
        spinner_project.setSelection(adapter_listofProject.getCount());

        adapter_listofAudienceshow = new ArrayAdapter<String>(this,R.layout.custom_spinner_layout) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
        };
        // Placeholder adapter shown until a project is picked: its single visible row is blank,
        // and its hint tells the user to choose a project first.
        adapter_listofAudienceshow.setDropDownViewResource( android.R.layout.simple_spinner_item);
        adapter_listofAudienceshow.add(" ");
        adapter_listofAudienceshow.add("Select Audiences(Select Project first)");
        spinner_audience.setAdapter(adapter_listofAudienceshow);
        spinner_audience.setSelection(adapter_listofAudienceshow.getCount());
        spinner_audience.setClickable(false);

        // The real audience adapter, refilled on every project selection; it uses the same
        // hidden-hint scheme as the project adapter.
        adapter_listofAudience = new ArrayAdapter<String>(this,R.layout.custom_spinner_layout) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
        };
        adapter_listofAudience.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        

        spinner_project.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try{
                    // position indexes broadcastableprojects directly. When the hint row is
                    // selected, position equals the list size, so get throws, the catch prints the
                    // trace, and newProjectId keeps its previous value.
                    newProjectId=broadcastableprojects.get(position).getEncryptedId();
                	audArray=broadcastableprojects.get(position).getAudiences();
                	adapter_listofAudience.clear();
                	 // Clearing type forces a fresh audience choice after every project change,
                	 // because each project has its own audiences.
                	 type="";
                	for(int i=0;i<audArray.size();i++){
                		AudiencesPO adpo=audArray.get(i);
                		adapter_listofAudience.add(adpo.getName());
                	} 
                    	adapter_listofAudience.add("Select Audiences");
                 
                    // Swaps the placeholder for the real adapter and selects its hint row, so no
                    // audience is chosen yet.
                    spinner_audience.setAdapter(adapter_listofAudience);
                    spinner_audience.setSelection(adapter_listofAudience.getCount());
                    spinner_audience.setClickable(true);
                    
                }catch(Exception e){
                    e.printStackTrace();
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_audience.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try{
                	// Reads the audience at the same position in audArray. Selecting the hint row,
                	// or any selection before audArray is set, throws and is ignored, which leaves
                	// type unchanged.
                	type=audArray.get(position).getValue();
                	System.out.println("type"+type);
                    
                }catch(Exception e){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        messageEditText = (EditText) findViewById(R.id.announcement_messageEditText);
        
        createBtn = (AutoChangeBackgroundButton) findViewById(R.id.annoucementCreateBtn);
        createBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createAnnouncement();
            }
        });
    }
    /**
     * create new message.
     */
    private void createAnnouncement() {
    	 // message is stored in a field because populateCreateAnnouncementParameterMap reads it,
    	 // so this assignment must happen before the request map is built below.
    	 message=messageEditText.getText().toString();
    	message=message.replaceAll("\\n","\n");
    	System.out.println(message);
    	// Sending needs a non-empty message plus a selected project and audience; otherwise a
    	// non-cancelable notice is shown and nothing is sent.
    	if(message.equals(null)||message==null||message.equals("")||newProjectId.equals("")||type.equals("")){
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// set dialog message
			alertDialogBuilder
					.setMessage("Please put in all the require fields")

					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
			  });

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
    	}else{
    		String url = PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4";
            // The parameter map is built here from the current field values; handleResponse then
            // shows the server's "success" text in a dialog.
            new SimpleRequestResponseTask(this, url, populateCreateAnnouncementParameterMap(), "success",
    				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
    					String broadcastProjectAnnouncementToTeamMembersResult="";

    			@Override
    			public void handleResponse(JSONObject json) throws Exception {
    				
    				// The cast assumes the "success" value in the response is a string.
    				broadcastProjectAnnouncementToTeamMembersResult= (String) json.get("success");
    				System.out.println(broadcastProjectAnnouncementToTeamMembersResult);
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    	            // set dialog message
    				alertDialogBuilder
    	                    .setMessage(broadcastProjectAnnouncementToTeamMembersResult)
    	                    .setCancelable(false)
    	                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
    	                        public void onClick(DialogInterface dialog,int id) {
    	                            // if this button is clicked, close
    	                            // current activity
    	                        	Intent returnIntent = new Intent();
                                    // True tells the caller that an announcement was created; the
                                    // activity finishes only after the user dismisses the dialog.
                                    returnIntent.putExtra("msgCreation",true);
                                    setResult(RESULT_OK,returnIntent);
                                    finish();
    	                        }
    	                      });
    	 
    	                    // create alert dialog
    	                    AlertDialog alertDialog = alertDialogBuilder.create();
    	 
    	                    // show it
    	                    alertDialog.show();
    			}
    		}).setCloseWhenError(false).execute();

		}
    }
    /**
     * Gets the Object Mapper with FAIL_ON_UNKNOWN_PROPERTIES disabled.
     *
     * @return Object Mapper
     */
    public ObjectMapper getJacksonObjMapper() {
        // The mapper is created once and reused; the feature is re-applied on every call, so the
        // returned mapper always ignores unknown JSON properties.
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Request map for loading the broadcast messages of the user's agency, with the agency id
     * taken from UserDao.
     */
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadBroadcastedMessagesByUser");
        parametersMap.put("cdAgencyId", UserDao.getAgency(this));
        return parametersMap;
    }
    /**
     * Built at send time, so it carries whatever type, newProjectId and message hold when
     * createAnnouncement runs.
     */
    public Map<String, String> populateCreateAnnouncementParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "broadcastProjectAnnouncementToTeamMembers");
        parametersMap.put("type", type);
        parametersMap.put("newProjectId", newProjectId);
        parametersMap.put("message", message);
        
        return parametersMap;
    }
}
