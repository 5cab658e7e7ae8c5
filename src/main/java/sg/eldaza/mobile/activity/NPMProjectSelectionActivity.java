/*
 * Shows the user's new projects in a list split into one section per agency, with a search box
 * that filters them and a communications menu whose badge counts notifications and announcements
 * from the server. setViews wires the title, popup menu and list, starts the logo download, then
 * fires getCommunications and loadProjects, both asynchronous. loadProjects stores each project
 * twice, as field strings in allProjMap and as a parsed object in allProjFromJSON, both keyed by
 * encryptedId, and groups the objects by agency into projPOList. setProjectSectionAdapter turns
 * that grouping into adapter sections, adding the user's own agency first when chkAgencyId found
 * it. Each keystroke in the search box rebuilds the adapter from matches, and getCommunications
 * runs again after CommunicationActivity returns with reload or when the registered broadcast
 * arrives while the screen is resumed.
 */
package sg.eldaza.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.NPMProjectSelectionAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectSelectionActivity extends BaseActivity {

    /**
     * Static and assigned from the background logo task, so anything reading it can see null or an
     * old logo until that task finishes.
     */
    public static Drawable AGENCY_LOGO_DRAWABLE;
    /**
     * Used in three ways: as the preference key for the stored date, as the request parameter name
     * for that date, and as the key argument to the communications SimpleRequestResponseTask.
     */
    protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";
    /**
     * Lets the anonymous listeners and the task reach the activity, where this would mean the
     * inner object.
     */
    private NPMProjectSelectionActivity activity = this;
    SharedPreferences pref;
    private Button ComMenuBtn;
	private PopupWindow ComMenupopup;
	private RelativeLayout ComMenuIcon,npmtitleLayout;
	private TableRow tableRowCommunication;
	private TextView smallCountBadge,mainCountBadge;
	private TextView displayProjCount;
	private RelativeLayout SmallBadgeLayout,MainBadgeLayout;

    private EditText searchTxt;
    private String versionName;

    private ListView resultListView;
    /**
     * Length of the search text at the last keystroke; the branch choice in onTextChanged depends
     * on whether it is above 1.
     */
    private int txtLength = 0;
    /**
     * Project count from the last load, put back into the label whenever the search is cleared to
     * fewer than two characters.
     */
    private int projCount = 0;
    private int searchCount = 0;
    /**
     * Agency name of the user's own agency, set by chkAgencyId; it stays null when no project's
     * agency id digits match, and then setProjectSectionAdapter adds sections in map order only.
     */
    private String currentAgency  = null;
    protected MultiSectionsAdapter mAdapter;
    private Map<String,List<MarketingCircleNewProjectProfilePO>> sortedProjPOList;
    /**
     * Agency name to its projects, built from the full load and used to rebuild the unfiltered
     * list after a search is cleared.
     */
    private Map<String,List<MarketingCircleNewProjectProfilePO>> projPOList;
    /**
     * Same shape as projPOList but holding only search matches; cleared and refilled on every
     * keystroke.
     */
    private Map<String,List<MarketingCircleNewProjectProfilePO>> resultMap;
    private List<MarketingCircleNewProjectProfilePO> sorted_List;
    private List<MarketingCircleNewProjectProfilePO> result_List;
    /**
     * Keyed by the project's encryptedId, like allProjMap; a later project with the same
     * encryptedId replaces the earlier one in both maps, though both still appear in projPOList.
     */
    private HashMap<String,MarketingCircleNewProjectProfilePO> allProjFromJSON;
    private HashMap<String,HashMap<String,String>> allProjMap;
    
	private String lastDateFromServer,lastDateStored;
	/**
	 * Number of notifications plus announcements in the latest communications response; zero hides
	 * both badges.
	 */
	private int totalCommunication;
	/**
	 * True for the first communications request; onActivityResult sets it to false and nothing
	 * sets it back, so later refreshes, including broadcast ones, run without the progress bar.
	 */
	private boolean showProgressBar = true;
    
    @Override
    int getRootLayout() {
        return R.layout.npm_project_selection;
    }

    @Override
    void getParametersFromIntent() {
 
    }

    @Override
    void setViews() {

        // The version name is sent as the version parameter of the project request; if the lookup
        // fails it stays null and the error is only printed.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int stringId = getApplicationInfo().labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        
    	npmtitleLayout = (RelativeLayout) findViewById(R.id.npmtitlelayout);
    	textViewTitleGlobal = (TextView)npmtitleLayout.findViewById(R.id.textView_titleGlobal);
		textViewTitleGlobal.setText("New Project Marketing");
		
		// pref must be assigned here before getCommunications runs, because
		// populateRequestCommunicationParameterMap reads the stored date from it.
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lastDateStored = pref.getString(PREF_PARAM_DATE_LAST_LOAD, "");
		System.out.println("lastDateStored in preference"+lastDateStored);
        mainCountBadge = (TextView) findViewById(R.id.mainBadge);
        MainBadgeLayout = (RelativeLayout)findViewById(R.id.mainBadgeLayout);
		
		LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View communicationMenu  = layoutInflater.inflate(R.layout.menu_communiation, null);
		
		    smallCountBadge = (TextView) communicationMenu.findViewById(R.id.smallBadge);
			ComMenupopup = new PopupWindow(communicationMenu,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// The background drawable is set because PopupWindow needs one to close on outside
			// touches and the back key on older platform versions.
			ComMenupopup.setOutsideTouchable(true);
			ComMenupopup.setFocusable(true);		
			ComMenupopup.setBackgroundDrawable(new BitmapDrawable());   
			
			ComMenuIcon = (RelativeLayout) findViewById(R.id.icon_menuCommunication);
			ComMenuIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Drops the menu below the icon, shifted up by 30 pixels so it overlaps the
					// icon slightly.
					ComMenupopup.showAsDropDown(ComMenuIcon, 0, -30);
		
				}
			});
			
				tableRowCommunication = (TableRow) communicationMenu.findViewById(R.id.tableRowCommunication);

				tableRowCommunication.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 1 is the one onActivityResult checks; the badges are hidden
						// and the count zeroed right away rather than waiting for a result.
						Intent communicationActivityIntent = new Intent(activity, CommunicationActivity.class);

						communicationActivityIntent.putExtra("lastDateFromServer", lastDateFromServer);
						startActivityForResult(communicationActivityIntent, 1);
						MainBadgeLayout.setVisibility(View.INVISIBLE);
						smallCountBadge.setVisibility(View.INVISIBLE);
						totalCommunication = 0;
						ComMenupopup.dismiss();
						
					}

				});
		resultListView = (ListView) findViewById(R.id.listView_result);
	      // Any change of scroll state hides the keyboard opened for the search box.
	      resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

	    	    @Override
	    	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    	        //  hide the keyboard here
	    	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(findViewById(R.id.npm_searchBox).getWindowToken(), 0);
	    	    }

	    	    @Override
	    	    public void onScroll(AbsListView view, int firstVisibleItem,
	    	            int visibleItemCount, int totalItemCount) {}

	    	});  
	      // Runs alongside the two requests below; neither request waits for the logo.
	      new RetrieveAgencyLogoDrawableAsyncTask(this).execute();		
			// Communications are requested before projects, but both are asynchronous, so their
			// responses can be handled in either order.
			getCommunications();
   			loadProjects();
        	
    }
    
    // reload communications when CommunicationActivity asks for it
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Boolean reload = false;
        // Only a successful return from CommunicationActivity with a true reload extra triggers a
        // refetch; any other result leaves the badges as they are.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            
            reload = data.getBooleanExtra("reload", false);
            
        }
        
        if(reload == true){
            showProgressBar = false;
            getCommunications();
        }
    }

    /**
     * Builds the logo URL from the user's agency code and loads it scaled to the npm_company_logo
     * dimension in both width and height.
     */
    private class RetrieveAgencyLogoDrawableAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context ctx;

        public RetrieveAgencyLogoDrawableAsyncTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "http://static.assets.example/Agency%20Photos/logo/agency_" + UserDao.getAgency(ctx) + ".png";
            int companylogoSize = (int) getResources().getDimension(R.dimen.npm_company_logo);
            AGENCY_LOGO_DRAWABLE = ImageUtil.getBitmapDrawableFromURL(activity, url, companylogoSize, companylogoSize);
            return null;
        }
    }
    
    /**
     * Keeps only the digits of the agency id, in order, so an id of "AG01X2" gives "012"; an id
     * with no digits gives null, which never equals the user's agency. On a match the project's
     * agency name becomes currentAgency.
     */
    private String chkAgencyId(MarketingCircleNewProjectProfilePO agent){
    	String aID =null;
    	for(int i =0;i<agent.getAgencyId().length();i++){
    		char charInt =  agent.getAgencyId().charAt(i);
    		if(charInt >= '0' && charInt <= '9'){
    			if(aID ==null){
    				aID = String.valueOf(charInt);
    			}else{
    				aID = aID +String.valueOf(charInt);
    			}
    		}
    	}
    	if(UserDao.getAgency(getApplicationContext()).equals(aID)){
    		currentAgency =  agent.getAgency();
			Log.i("currentAgency/id", currentAgency+"/"+aID);				
		}
    	
    	return aID;
    }
    
    /**
     * Needs mAdapter to exist already. When currentAgency is set, its section is added first and
     * then every other agency except that one, so no agency is added twice; otherwise sections
     * follow the HashMap's key order, which is not alphabetical.
     */
    private void setProjectSectionAdapter(){

		    if(!StringUtil.isNullOrEmpty(currentAgency)){

            	mAdapter.updateOrAddSection(currentAgency, new SimpleSectionTitleAdapter(activity,currentAgency),false, new NPMProjectSelectionAdapter(activity, projPOList.get(currentAgency)));

            		 if(projPOList != null){
		       	        	for(String key : projPOList.keySet()){
		       	        		if(!key.equals(currentAgency)){
			                        mAdapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(this,key),false, new NPMProjectSelectionAdapter(activity, projPOList.get(key)));

		       	        			}
		       	        		}
		       	        	}
			    }else{
				 if(projPOList != null){
	       	        	for(String key : projPOList.keySet()){
	       	        		
	                        mAdapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(activity,key), false, new NPMProjectSelectionAdapter(activity, projPOList.get(key)));
	       	        	
	       	        	}
			     	}    
			    }                       
    }
    
/**
 * Posts to the same endpoint as loadProjects but with the broadcasted-messages action and the
 * stored date, and handles the reply on the response callback.
 */
private void getCommunications() {
	    
		SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) +"/mobile/ipad/loadNewProject.mobile4", populateRequestCommunicationParameterMap(),
				PREF_PARAM_DATE_LAST_LOAD, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				
				// Kept so it can be passed to CommunicationActivity when the menu row is tapped.
				lastDateFromServer = (String) json.get("dateLastLoad");
				// Reset before counting, so the badge shows only this response; for example, 2
				// notifications and 3 announcements give a badge of 5.
				totalCommunication = 0;

				JSONArray notificationsArray = (JSONArray) json.get("newProjectNotificationPOs");
				if (notificationsArray.length() > 0) {
					List<ProjectNotificationPO> notificationsFromServer = new ArrayList<ProjectNotificationPO>();
					int notiCount = notificationsArray.length();
					totalCommunication  = totalCommunication + notiCount;
					
					for (int i = 0; i < notificationsArray.length(); i++) {
						HashMap<String,String> keyList = new HashMap<String,String>();
					final JSONObject notificationObj = notificationsArray.getJSONObject(i);
					Iterator it =notificationObj.keys();
					while (it.hasNext()) { 
						String key = (String) it.next();
						keyList.put(key,notificationObj.get(key).toString());
						}
					
					final ProjectNotificationPO po = getJacksonObjMapper().readValue(notificationObj.toString(), ProjectNotificationPO.class);
						notificationsFromServer.add(po);
						
					}

					// The shared list is replaced only inside the non-empty branch, so an empty
					// array in the response leaves the previous notifications in place.
					Constants.notifications.clear();
					Constants.notifications.addAll(notificationsFromServer);
						
					
				}
				
				JSONArray announcementsArray = (JSONArray) json.get("newProjectAnnouncementPOs");
				if (announcementsArray.length() > 0) {
					List<ProjectAnnouncementPO> announcementsFromServer = new ArrayList<ProjectAnnouncementPO>();
					int ancmCount =announcementsArray.length();
					totalCommunication  = totalCommunication+ancmCount;
					
					for (int i = 0; i < announcementsArray.length(); i++) {
						HashMap<String,String> keyList = new HashMap<String,String>();
					final JSONObject announcementObj = announcementsArray.getJSONObject(i);
					Iterator it =announcementObj.keys();
					while (it.hasNext()) { 
						String key = (String) it.next();
						keyList.put(key,announcementObj.get(key).toString());
						}
					
					final ProjectAnnouncementPO po = getJacksonObjMapper().readValue(announcementObj.toString(), ProjectAnnouncementPO.class);
						announcementsFromServer.add(po);
						
					}

					// As with notifications, an empty announcements array keeps the earlier list.
					Constants.announcements.clear();
					Constants.announcements.addAll(announcementsFromServer);
					
				}
				if(totalCommunication==0){
					System.out.println("totalCommunication!!!! zero");
					MainBadgeLayout.setVisibility(View.INVISIBLE);
					smallCountBadge.setVisibility(View.INVISIBLE);
					
				}else{
					MainBadgeLayout.setVisibility(View.VISIBLE);
					smallCountBadge.setVisibility(View.VISIBLE);
					mainCountBadge.setText(Integer.toString(totalCommunication));
					smallCountBadge.setText(Integer.toString(totalCommunication));
				}
				
				JSONArray broadcastableProjectArray = (JSONArray) json.get("broadcastableProjectPos");
				if (broadcastableProjectArray.length() > 0) {
					List<ProjectBroadcastablePO> broadcastableProjectsfromServer = new ArrayList<ProjectBroadcastablePO>();
					int bcProjCount =broadcastableProjectArray.length();
					for (int i = 0; i < bcProjCount; i++) {
						HashMap<String, String> keyList = new HashMap<String, String>();
						final JSONObject broadcastableObj = broadcastableProjectArray.getJSONObject(i);
						final ProjectBroadcastablePO broadcastpo = getJacksonObjMapper().readValue(broadcastableObj.toString(),ProjectBroadcastablePO.class);
						broadcastableProjectsfromServer.add(broadcastpo);
					}
					// Broadcastable projects are stored for other screens and are not counted in
					// the badge.
					Constants.broadcastableProjects.clear();
					Constants.broadcastableProjects.addAll(broadcastableProjectsfromServer);
				}

			}

		});

        // Must be set before execute, since the flag is read from the task when it runs.
        simpleRequestResponseTask.setShowProgressBar(showProgressBar);
		simpleRequestResponseTask.execute();
	}

/**
 * retrieve all projects from json then put it in allProjMap using the encrypted project id as key
 * and allProjFromJSON using the encrypted project id as key
 * call populateRequestParameterMap() to fill parameter to agency and version to retrieve all projects
 * if current agency match then show the one in the first section
 * Once the adapter is ready notifyDataSetChanged()
 * 
 */ 
    private void loadProjects() {
    	// The maps are recreated before the request, so the search watcher sees empty maps until
    	// the response has been handled.
    	allProjMap =new HashMap<String,HashMap<String,String>>();
    	allProjFromJSON = new HashMap<String,MarketingCircleNewProjectProfilePO>();
    	result_List = new ArrayList<MarketingCircleNewProjectProfilePO>();
    	displayProjCount = (TextView)findViewById(R.id.npm_display_proj_count);
    	SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)+"/mobile/ipad/loadNewProject.mobile4", populateRequestParameterMap(),
                "newProjectPOs", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(final JSONObject json) throws Exception {

                // For each project, every JSON field is stored as its string form in keyList for
                // searching, and the same object is parsed into a profile object for display.
                final JSONArray projectsArray = (JSONArray) json.get("newProjectPOs");
                List<MarketingCircleNewProjectProfilePO> projects = new ArrayList<MarketingCircleNewProjectProfilePO>();

                for (int i = 0; i < projectsArray.length(); i++) {
                	HashMap<String,String> keyList = new HashMap<String,String>();
                    final JSONObject projectObj = projectsArray.getJSONObject(i);
                    Iterator it =projectObj.keys();
                    while (it.hasNext()) { 
        				String key = (String) it.next();
        				keyList.put(key,projectObj.get(key).toString());
        				}

                    final MarketingCircleNewProjectProfilePO po = getJacksonObjMapper().readValue(projectObj.toString(),
                            MarketingCircleNewProjectProfilePO.class);
                    projects.add(po);
                    allProjMap.put(keyList.get("encryptedId"), keyList);
                    allProjFromJSON.put(keyList.get("encryptedId"), po);
                    result_List.add(po);
                    
                }
                // The label shows the full count; search later overwrites it and the
                // cleared-search branch puts it back.
                projCount = projects.size();
                displayProjCount.setText("Displaying "+projCount+" new projects");
                
                projPOList = new HashMap<String,List<MarketingCircleNewProjectProfilePO>>();
                sortedProjPOList = new HashMap<String,List<MarketingCircleNewProjectProfilePO>>();
                Log.i("usrDao", UserDao.getAgency(getApplicationContext()));

				if (projects.size() > 0) {

					// Groups projects by agency name, creating a list the first time a name is
					// seen; chkAgencyId runs for each project so currentAgency is set before the
					// sections are built.
					for (int i = 0; i < projects.size(); i++) {
						String agency = projects.get(i).getAgency();

						MarketingCircleNewProjectProfilePO proj = projects.get(i);
						List<MarketingCircleNewProjectProfilePO> arr = projPOList.get(agency);
						chkAgencyId(proj);
						if (arr == null) {

							List<MarketingCircleNewProjectProfilePO> tempList = new ArrayList<MarketingCircleNewProjectProfilePO>();
							tempList.add(proj);
							projPOList.put(proj.getAgency(), tempList);

						} else {
							List<MarketingCircleNewProjectProfilePO> tmpLst = projPOList.get(proj.getAgency());
							tmpLst.add(proj);
							projPOList.put(proj.getAgency(), tmpLst);
						}

					}

					String title = null;

					try {
						// A new adapter is built on each load so sections from an earlier load
						// never carry over.
						mAdapter = new MultiSectionsAdapter(activity,50);
						
						mAdapter.clear();

						if (!StringUtil.isNullOrEmpty(title)) {

							mAdapter.updateOrAddSection(title,
									new SimpleSectionTitleAdapter(activity, title), false, new EmptySpaceAdapter(activity));
						}

						setProjectSectionAdapter();
						mAdapter.notifyDataSetChanged();
						resultListView.setAdapter(mAdapter);
						
						
					} catch (Exception e) {
						new ExceptionHandler(activity, e).run();
					}

					 mAdapter.notifyDataSetChanged();

				}else{

                	// An empty project list shows an information dialog instead of any sections.
                	showAlertDialog("Info", "Contact client service at 55501234 to have your Project listed");
                }
            }

        });

        // Returns at once; the search setup below runs before the response is handled.
        simpleRequestResponseTask.execute();
        sorted_List = new ArrayList<MarketingCircleNewProjectProfilePO>();
        searchTxt = (EditText)findViewById(R.id.npm_searchBox);

        sorted_List.clear();
        resultMap = new HashMap<String,List<MarketingCircleNewProjectProfilePO>>();
        resultMap.clear();
        searchTxt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            	
            	return;

            }


            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
                // For each project, a field matches when it is non-empty, the query has at least
                // two characters, the field is at least as long as the query and contains it
                // ignoring case; the break adds the project once even if several fields match. A
                // query "ma" matches a field "Marina".
                txtLength =searchTxt.length();
	                sorted_List.clear();
	                resultMap.clear();
	                for(String p : allProjMap.keySet()){

	                	HashMap<String,String> initProj = allProjMap.get(p);

		                	for(String k : initProj.keySet() ){
		                		if(!initProj.get(k).toString().isEmpty()){
		                			if(searchTxt.getText().length() > 1){
						                	if(initProj.get(k).toString().length() >=searchTxt.getText().length()){
						                		String value =initProj.get(k).toString();
						                		if(value.toLowerCase().contains(searchTxt.getText().toString().toLowerCase())){
				                				
						                			sorted_List.add(allProjFromJSON.get(p));
						                			break;

						                		}
						                	}
	                					}
		                		}
		                	}
	                	
		                	// Updated after each project, so after the loop it equals the number
		                	// of matches.
		                	searchCount = sorted_List.size();
	                }
	                
	                // This text is kept only when matches exist; the two other branches overwrite
	                // it.
	                displayProjCount.setText("Search results: "+searchCount+" new projects");
        
                    // Two or more characters with matches rebuild the list from resultMap; two or
                    // more with none empty the current adapter; fewer than two characters,
                    // including a one-letter query, restore the full grouped list.
                    if(sorted_List.size() >0 && txtLength > 1){
                                   	   
                    	for(int i =0 ;i<sorted_List.size();i++){
            				String agency = sorted_List.get(i).getAgency();
            				

            				MarketingCircleNewProjectProfilePO proj  =  sorted_List.get(i);
            				List<MarketingCircleNewProjectProfilePO>  arr =  resultMap.get(agency);
            				if(arr == null){
            					List<MarketingCircleNewProjectProfilePO>  tempList= new ArrayList<MarketingCircleNewProjectProfilePO>();
            					tempList.add(proj);
            					resultMap.put(proj.getAgency(), tempList);
            					
            				}else{
            					List<MarketingCircleNewProjectProfilePO> tmpLst =	resultMap.get(proj.getAgency());
            					tmpLst.add(proj);
            					resultMap.put(proj.getAgency(), tmpLst);
            				}
            			}

            			String title=null;

            			try {				
          
            				mAdapter =new MultiSectionsAdapter(activity,50);
            				mAdapter.clear();
            				
            				if(!StringUtil.isNullOrEmpty(title)){			   	        	   		
        					mAdapter.updateOrAddSection(title, 	
        							new SimpleSectionTitleAdapter(activity,title),
        							false, new EmptySpaceAdapter(activity));
        					}

            				// Search results are grouped per agency without putting the user's
            				// agency first.
            				for(String key :resultMap.keySet()){
            					mAdapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(activity,key),false, new NPMProjectSelectionAdapter(activity, resultMap.get(key)));
            				}

            				mAdapter.notifyDataSetChanged();
            				resultListView.setAdapter(mAdapter);
            				
            			} catch (Exception e) {
            				new ExceptionHandler(activity,e).run();
            			}

                    	mAdapter.notifyDataSetChanged();
                    
                    }else if(sorted_List.size() ==0 && txtLength > 1){
                    	displayProjCount.setText("Displaying 0 new projects");
                    	// mAdapter can still be null when typing starts before the project
                    	// response arrives.
                    	if(mAdapter!=null){
        					mAdapter.clear();
        					mAdapter.notifyDataSetChanged();
        					resultListView.setAdapter(mAdapter);
                    		}

                    }else{
                    	displayProjCount.setText("Displaying "+projCount+" new projects");
        	            // Rebuilds the unfiltered sections from projPOList; chkHashMapValue only
        	            // logs each agency's section size.
        	            mAdapter =new MultiSectionsAdapter(activity,50);
        				mAdapter.clear();
        				chkHashMapValue(projPOList);
        				
        				
        				setProjectSectionAdapter();
        				mAdapter.notifyDataSetChanged();
        				resultListView.setAdapter(mAdapter);
	
                    }

            }



        });

    }

    
    /**
     * Uses versionName from setViews, so it must run after that lookup.
     */
    public Map<String, String> populateRequestParameterMap() {

        Map<String, String> parametersMap = new HashMap<String, String>();
        
        parametersMap.put("action", "loadNewProjectsByUser");
        parametersMap.put("cdAgencyId", UserDao.getAgency(this));
        parametersMap.put("version", versionName);

        
        return parametersMap;
    }
    
    /**
     * Sends the stored date so the server can reply relative to the last load; it reads pref,
     * which setViews assigns.
     */
    public Map<String, String> populateRequestCommunicationParameterMap() {

        Map<String, String> parametersMap = new HashMap<String, String>();
        
        parametersMap.put("action", "loadBroadcastedMessagesByUser");
        parametersMap.put("cdAgencyId", UserDao.getAgency(this));
        parametersMap.put(PREF_PARAM_DATE_LAST_LOAD, pref.getString(PREF_PARAM_DATE_LAST_LOAD, ""));
        
        return parametersMap;
    }
    
    /**
     * Logs each key with its list size; a null map logs nothing.
     */
    private void chkHashMapValue(Map<String,List<MarketingCircleNewProjectProfilePO>> chkMap){
    	
    	if(chkMap!=null){
    		
			for(String key :chkMap.keySet()){
				
				Log.i("key/value", key+"/"+chkMap.get(key).size());
				
			}
    	}
    }
    /**
     * Registered here and unregistered in onPause, so communications refresh on broadcast only
     * while the activity is in the foreground.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");//adding a broadcast listener to catch the broadcast
    	filter.setPriority(0);
    	registerReceiver(showAlert, filter);
    }

@Override
public void onPause() {
    	super.onPause();
    	unregisterReceiver(showAlert);
    	
    }

// refreshes the communications and badge counts when the ordered broadcast arrives
	private BroadcastReceiver showAlert = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getCommunications();
		}

	};
    
}
