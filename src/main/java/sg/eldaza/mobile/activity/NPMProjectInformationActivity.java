/*
 * Shows one project's information screen: a sliding menu of bouncing tabs behind the content, and
 * a content area whose fragment changes as tabs are selected. onCreate reads the encrypted project
 * id and a start flag from the intent, sets up the menu and marks the first tab, then loadProject
 * fetches the project; its response handler stores projectPO, shows the first fragment, hides tabs
 * the project's menu rights don't allow and updates the unattended-client badge. Tab selections
 * reach stateWillChange, which collapses other selected tabs and passes the tab's numeric tag to
 * refreshSubContainer. Each fragment change is pushed on the back stack, and a back-stack listener
 * finishes the activity once the stack is empty. While resumed, an ordered broadcast receiver
 * shows server messages and refreshes currentFragment when a notice targets the loaded project.
 */
package sg.eldaza.mobile.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenuActivity;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.NotificationSoundUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.BoucingTabDelegate;
import sg.eldaza.mobile.component.BouncingTabView;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.fragment.NPMBaseFragment;
import sg.eldaza.mobile.fragment.NPMClientManagementFragment;
import sg.eldaza.mobile.fragment.NPMDutyRosterFragment;
import sg.eldaza.mobile.fragment.NPMElevationPlanFragment;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;
import sg.eldaza.mobile.fragment.NPMProjectTeamFragment;
import sg.eldaza.mobile.fragment.NPMStatusViewFragment;
import sg.eldaza.mobile.fragment.SummaryFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMProjectInformationActivity extends SlidingMenuActivity implements BoucingTabDelegate{
	
	int GLOBAL_TOUCH_POSITION_X = 0;
	int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
	
	private BouncingTabView projectTab;
	private BouncingTabView elevationTab;
	private BouncingTabView clientTab;
	private BouncingTabView dutyTab;
	private BouncingTabView statusViewTab;
	private BouncingTabView summaryTab;
	
	private ImageView menuImage;
	private ImageView homeImage;
	
	
	/**
	 * Held so the anonymous broadcast receiver can pass this activity as the Context for dialog
	 * and sound helpers.
	 */
	private NPMProjectInformationActivity activity = this;
	RelativeLayout mainContainer;
	/**
	 * Fragment last placed in the content area, set by the initial load and by
	 * refreshSubContainer; the broadcast receiver calls refresh() on it.
	 */
	private NPMBaseFragment currentFragment = null;
	
	/**
	 * Lets the first turnOn call in onCreate style a tab even though the menu is closed; turnOn
	 * clears it after that one use.
	 */
	private boolean initLoad = true;
	
	/**
	 * Set from the "FromCommunictaion" intent extra; when true the elevation plan is opened first
	 */
	private boolean StartElvationPlanOrNot = false;
	
	
	private Drawable[] splashArray;
	
	/**
	 * Read from the launching intent and sent as newProjectId in the load request.
	 */
	private String encryptedProjectId;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras come from the launching intent's bundle; a missing boolean extra reads as
		// false, so the project details tab opens first by default.
		encryptedProjectId = getIntent().getExtras().getString("encryptedProjectId");		
		StartElvationPlanOrNot = getIntent().getExtras().getBoolean("FromCommunictaion");
		Log.e("encryptedProjectId",encryptedProjectId);
		
		setContentView(R.layout.npm_empty_container);
        setBehindContentView(R.layout.npm_menu);
        
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int windowScreenWidth = windowManager.getDefaultDisplay().getWidth();
		
		int menuWidth = (int)(getResources().getDimension(R.dimen.menu_width));
		Log.e("windowScreenWidth", windowScreenWidth+"");
		Log.e("menuWidth",menuWidth+"");
		
		// getDimension returns pixels, so the offset is the part of the screen left showing the
		// content when the menu is open; for example a 1280 px screen with a 400 px menu gives an
		// offset of 880.
		setBehindOffset(windowScreenWidth-menuWidth);
        setBehindScrollScale(0.5f);
        menuImage = (ImageView) findViewById(R.id.imageview_menu);
        // The touch helper's doAction toggles the sliding menu open or closed.
        menuImage.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View v) {
				NPMProjectInformationActivity.this.toggle();
				
			}
		});
         
        
        //Home Page
        homeImage =  (ImageView)getMenuView().findViewById(R.id.imageview_home);
        homeImage.setOnTouchListener(new View.OnTouchListener() {
        	private Drawable drawableOriginal;
    		@Override
			public boolean onTouch(View v, MotionEvent event) {
    			if (isMenuShowing()) {
    				if(drawableOriginal==null){
    					drawableOriginal = ((ImageView) v).getDrawable();
    				}
    				switch (event.getAction() & MotionEvent.ACTION_MASK) {
    				
     				case MotionEvent.ACTION_DOWN:
    					((ImageView) v).setBackgroundResource(R.drawable.lpi_main_s);
    					
     					break;
     				case MotionEvent.ACTION_MOVE:
      					break;
     				case MotionEvent.ACTION_UP:
     					((ImageView) v).setImageDrawable(drawableOriginal);
     					break;
     				case MotionEvent.ACTION_OUTSIDE:
     					break;
     				case MotionEvent.ACTION_CANCEL:
     					((ImageView) v).setImageDrawable(drawableOriginal);
     					break;
     				default:
     					break;
     				}
    			}
    			return true;
    		}
        	
     	});
        
        projectTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_projectInfo);
        elevationTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_elevationPlan);
        clientTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_clientMgt);
        dutyTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_dutyRoster);
        statusViewTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_statusView);
        
        summaryTab = (BouncingTabView)getMenuView().findViewById(R.id.bouncingtab_summary);
        		
        // Marks the starting tab as selected and styles it as active; initLoad is set so turnOn
        // runs though the menu is closed. The matching fragment is shown only after the project
        // has loaded.
        if(StartElvationPlanOrNot){
        	System.out.println("StartElvationPlanOrNot true arrive");
        	elevationTab.selected=true;	
            initLoad = true;
            turnOn(elevationTab ,elevationTab.getOnClickImageRes());
        }else{
        	projectTab.selected=true;	
            initLoad = true;
            turnOn(projectTab ,projectTab.getOnClickImageRes());        	
        }
        
        
        
       
        homeImage =  (ImageView)getMenuView().findViewById(R.id.imageview_home);
        // Home icon handling acts only while the menu is open, yet returns true so every touch on
        // the icon is consumed.
        homeImage.setOnTouchListener(new View.OnTouchListener() {
        	private Drawable drawableOriginal;
    		@Override
			public boolean onTouch(View v, MotionEvent event) {
    			if (isMenuShowing()) {
    				// The icon's image drawable is captured on the first touch so up and cancel
    				// can restore it.
    				if(drawableOriginal==null){
    					drawableOriginal = ((ImageView) v).getDrawable();
    				}
    				switch (event.getAction() & MotionEvent.ACTION_MASK) {
    				
     				case MotionEvent.ACTION_DOWN:
    					((ImageView) v).setBackgroundResource(R.drawable.lpi_main_s);
    					
     					break;
     				case MotionEvent.ACTION_MOVE:
      					break;
     				case MotionEvent.ACTION_UP:
     					// Pops every back-stack entry; the back-stack listener then sees zero
     					// entries and finishes the activity.
     					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
     					((ImageView) v).setImageDrawable(drawableOriginal);
     					break;
     				case MotionEvent.ACTION_OUTSIDE:
     					break;
     				case MotionEvent.ACTION_CANCEL:
     					((ImageView) v).setImageDrawable(drawableOriginal);
     					break;
     				default:
     					break;
     				}
    			}
    			return true;
    		}
        	
     	});
        
        // Because every fragment is pushed with addToBackStack, emptying the stack by home, back
        // or a pop of the first fragment closes this activity.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){

			@Override
			public void onBackStackChanged() {
				if(getFragmentManager().getBackStackEntryCount()==0){
					NPMProjectInformationActivity.this.finish();
				}
				
			}
        	
        });
		// Runs after all menu views are looked up, because the response handler changes tab
		// visibility.
		loadProject();
	}
	
	/**
	 * Needs projectPO, so it only runs from the load response. Project details, elevation plan and
	 * summary depend only on their menu rights; client management, duty roster and status view
	 * also need non-empty showroom management data, and without it they and the showroom image are
	 * hidden.
	 */
	private void implementAccessControl(){
		projectTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_PROJECT_DETAILS) ? View.VISIBLE : View.GONE);
		elevationTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN) ? View.VISIBLE : View.GONE);
		summaryTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_SUMMARY) ? View.VISIBLE : View.GONE);
		if (!StringUtil.isNullOrEmpty(projectPO.getShowroomMgmt())) {
			clientTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_CLIENT_MGT) ? View.VISIBLE : View.GONE);
			dutyTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_DUTY_ROSTER) ? View.VISIBLE : View.GONE);
			statusViewTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_STATUS_VIEW) ? View.VISIBLE : View.GONE);
		} else {
			clientTab.setVisibility(View.GONE);
			dutyTab.setVisibility(View.GONE);
			statusViewTab.setVisibility(View.GONE);
			findViewById(R.id.imageView_srm).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Returns null until loadProject's response has been handled.
	 */
	public MarketingCircleNewProjectProfilePO getProjectPO() {
		return projectPO;
	}	
	
	private MarketingCircleNewProjectProfilePO projectPO;
	private void loadProject() {
		// SimpleRequestResponseTask sends the parameters from populateRequestParameterMap to this
		// URL and hands the JSON reply to handleResponse.
		String url = PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4";
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), 
				"newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {	
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONObject projectObj = (JSONObject) json.get("newProjectPO");
						// The mapper ignores JSON fields the profile class lacks, so extra server
						// fields don't stop parsing.
						projectPO = getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
						Log.i("projectPO", projectPO.getProjectName());
						// Open the elevation plan if requested, otherwise the project details
						if(StartElvationPlanOrNot){
							NPMElevationPlanFragment newFragment = new NPMElevationPlanFragment();
							currentFragment = newFragment;
							// Committed without custom animations, as in
							// showProjectDetailsFragment, while tab changes go through
							// startFragment with slide animations.
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.replace(R.id.fragment_content, newFragment);
							transaction.addToBackStack(null);
							transaction.commit();

						}else{
							showProjectDetailsFragment();
						}
						// Both calls run after the first fragment is committed and read the same
						// response; access control needs projectPO already set.
						implementAccessControl();
						updateUnattendedClientNumber(json);
					}
				}).execute();				
	}
	
	/**
	 * Update menu drawer with # of unattended clients for this project
	 * @param json response holding "numUnattendedClients"
	 */
	public void updateUnattendedClientNumber(JSONObject json) {
		try {
			// getInt throws when the key is missing or not numeric; the catch logs it and leaves
			// the badge as it was. A count of 3 shows "3", while 0 hides the badge.
			int count = json.getInt("numUnattendedClients");
			TextView tv = (TextView) findViewById(R.id.textView_menuUnattendedCount);
			if(count>0){
				tv.setVisibility(View.VISIBLE);
				tv.setText(""+count);
			}else{
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("Error",e.toString());
		}
	}
	
	
	/**
	 * Load the project details fragment into the content container
	 */
	private void showProjectDetailsFragment() {
		// Used for the default first screen; pushed on the back stack so a later pop of it empties
		// the stack and closes the activity.
		NPMProjectDetailsFragment newFragment = new NPMProjectDetailsFragment();
		currentFragment = newFragment;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	private ObjectMapper mapper;
	
	/**
	 * Creates the mapper once and reuses it; the unknown-properties setting is applied again on
	 * every call.
	 */
	public ObjectMapper getJacksonObjMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}
	
	public Map<String, String> populateRequestParameterMap() {
		// Holds the three form fields the load endpoint receives: a fixed action name, the
		// encrypted project id and the signed-in user's email from UserDao.
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadNewProjectsDetailsById");
		parametersMap.put("newProjectId", encryptedProjectId);		
		parametersMap.put("username", UserDao.getUserEmail(this));
		return parametersMap;
	}
	
	@Override
	public void turnOn(View view,int onClickImageRes) {
		// Runs while the menu is open, or once during onCreate via initLoad. The active tab gets a
		// left margin of 0 and the top margin from menu_marginTop, so it sits further left than
		// inactive tabs, which turnOff places at menu_marginLeft.
		if (isMenuShowing()||initLoad) {
			initLoad = false;
			
			UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_width));
			UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_height));
			float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
			// move on the View
			RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			currentParams.setMargins(0, (int)(marginTop), 0, 0);
			view.setLayoutParams(currentParams);
		
			// A resource id of 0 leaves the tab's background unchanged.
			if(onClickImageRes!=0){
				view.setBackgroundResource(onClickImageRes);
			}
		}
		
		
	}

	@Override
	public void turnOff(View view,int originalImageRes) {
		// Moves the tab back to the menu_marginLeft inset and restores its normal image; ignored
		// while the menu is closed.
		if (isMenuShowing()) {
			
			UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_width));
			UIUtil.getPxFromDp(this, getResources().getDimension(R.dimen.menu_height));			
			float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
			float marginLeft = getResources().getDimension(R.dimen.menu_marginLeft);
			// move off the View
			RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			currentParams.setMargins((int)(marginLeft), (int)(marginTop), 0, 0);
			view.setLayoutParams(currentParams);
			
			
			if(originalImageRes != 0 ){
				view.setBackgroundResource(originalImageRes);
			}
		}
	}
	
	@Override
	public void enableTouches(View v) {
		
	}

	@Override
	public void disableTouches(View v) {
		
	}
	
	
	@Override
	public void stateWillChange(View v) {
		// Acts only with the menu open and only on a tab that is now selected. Every other
		// selected tab among its siblings is moved back in so one tab stays active, then the tab's
		// string tag, such as "4", is parsed into the mode for refreshSubContainer; a non-numeric
		// tag makes parseInt throw.
		if (isMenuShowing()) {
			if(((BouncingTabView)v).selected){
					RelativeLayout parent = (RelativeLayout) v.getParent();
					for (int i = 0; i < parent.getChildCount(); i++) {
						Class<? extends View> childType = parent.getChildAt(i).getClass();
						// Exact class comparison, so subclasses of BouncingTabView are not
						// collapsed here.
						if (childType == BouncingTabView.class) {
							BouncingTabView child = (BouncingTabView) parent.getChildAt(i);
							if (child.getId() != v.getId()) {
								if (child.selected) {
									child.moveIn();
								}
							}
						}
					}
					String tabString = (String)v.getTag();
					int currentMode = Integer.parseInt(tabString);
					
					refreshSubContainer(currentMode);

			}
		}
	}
	
	
	/**
	 * Maps modes to fragments: 3 details, 4 elevation plan, 5 client management, 7 duty roster, 8
	 * status view, 11 project team, 12 summary. Modes 6, 9 and any unlisted value create nothing
	 * and leave the current fragment in place.
	 */
	public void refreshSubContainer(int currentMode) {
		Fragment newFragment = null;
		if (currentMode == 3) {
			newFragment = new NPMProjectDetailsFragment();
		} else if (currentMode == 4) {
			newFragment = new NPMElevationPlanFragment();
		} else if (currentMode == 5) {
			newFragment = new NPMClientManagementFragment();
		} else if (currentMode == 6) {
			// no fragment for this mode
		} else if (currentMode == 7) {
			newFragment = new NPMDutyRosterFragment();
		} else if (currentMode == 8) {
			newFragment = new NPMStatusViewFragment();
		} else if (currentMode == 9) {
			// no fragment for this mode
		} else if (currentMode == 11) {
			newFragment = new NPMProjectTeamFragment();
		} else if (currentMode == 12) {
			newFragment = new SummaryFragment();
		}
		if (newFragment != null) {
			// The cast requires each mapped fragment to extend NPMBaseFragment, otherwise a
			// ClassCastException is thrown.
			currentFragment = (NPMBaseFragment)newFragment;
			startFragment(newFragment, R.animator.animation_slide_in_right, R.animator.animation_slide_out_left);
		}
	}
	
	private void startFragment(Fragment newFragment, int animIn, int animOut) {
		// Slides the new fragment in from the right and the old one out to the left, and pushes
		// the change on the back stack.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(animIn, animOut);
		transaction.replace(R.id.fragment_content,newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * resize all the images that are tagged with "resize"
	 * @param v
	 * @param ratio
	 */
	protected void setImageSize(ViewGroup v,float ratio ){
		// Walks the view tree depth-first and scales width and height of each child tagged
		// "resize" by ratio, truncating to int; for example 101 by 50 with ratio 1.5 becomes 151
		// by 75. Children of a ViewPager are not visited.
		for (int n = 0; n < v.getChildCount(); n++) {
			View vin = v.getChildAt(n);
			if (vin.getTag()!=null &&vin.getTag().equals("resize")) {
				vin.getLayoutParams().height = (int)(vin.getLayoutParams().height*ratio);
				vin.getLayoutParams().width = (int)(vin.getLayoutParams().width*ratio);
			}
			if (vin instanceof ViewGroup && vin.getClass() != ViewPager.class) {
				setImageSize((ViewGroup) vin,ratio);
			}
		}
		
	}	
	
	
	
	public Drawable[] getSplashArray() {
		return splashArray;
	}

	public void setSplashArray(Drawable[] splashArray) {
		this.splashArray = splashArray;
	}

	/**
	 * Show a default progress bar
	 */
	public void showProgressDialog() {
		// Replaces the stored dialog reference, so hideProgressDialog acts only on the most
		// recently shown dialog.
		progressDialog = UIUtil.getProgressDialog(this,
				"Please wait...", "Retrieving data ...");
		progressDialog.show();
	}
	
	public void showProgressDialog(String title,String content) {
		progressDialog = UIUtil.getProgressDialog(this,
				title,content);
		progressDialog.show();
	}

	public void hideProgressDialog() {
		// Expects one of the show methods to have run first, since progressDialog starts as null.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public boolean progressDialogIsShowing() {
		return progressDialog.isShowing();
	}

	public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
		this.projectPO = projectPO;
	}
	
	@Override
	public void onBackPressed() {
		// Back clears the whole back stack rather than one entry; the listener added in onCreate
		// then finishes the activity.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		return;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Constants.logHeap();
		// Paired with registration in onResume, so notices are handled only while this screen is
		// in the foreground; the two calls must stay matched.
		unregisterReceiver(onNotice);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
		// With priority 2 this receiver runs before lower-priority receivers of the ordered
		// broadcast, which abortBroadcast can then stop.
		filter.setPriority(2);
		registerReceiver(onNotice, filter);		
	}
	
	
	private BroadcastReceiver onNotice= new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// Acts only when the npm extra is "yes". A non-empty payload cancels the message
			// notification, stops the broadcast, shows the payload in an alert and may play a
			// sound; with no payload but a projectId, the refresh notification is cancelled and
			// the broadcast stopped. Either way currentFragment refreshes only if the id matches
			// the loaded project.
			Log.e("msg recevied","Message Received in Project Main Activity");
			String projectId =null;
			String serverMessage =null;
			String sound = null;
			String npm = null;
			if (intent.getExtras() != null) {
				serverMessage = intent.getExtras().getString("payload");
				projectId = intent.getExtras().getString("projectId");
				sound = intent.getExtras().getString("sound");
				npm = intent.getExtras().getString("npm");
			}
			if (!StringUtil.isNullOrEmpty(serverMessage)) {
				Log.e("serverMessage", serverMessage);
			}
			if (!StringUtil.isNullOrEmpty(projectId)) {
				Log.e("projectId", projectId);
			}
			
			if (!StringUtil.isNullOrEmpty(npm) && "yes".equals(npm)) {
				
				if(!StringUtil.isNullOrEmpty(serverMessage)){
					Log.e("msg recevied","In serverMessage not null");
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel("sg.eldaza.mobile.activity.message",1);					
					// Stops lower-priority receivers from also handling this notice.
					abortBroadcast();
					UIUtil.getAlertDialogWithoutTitle(activity, serverMessage).show();
					//Only allow refresh when the broadcast is targetted at this project.
					if (projectPO != null && projectPO.getEncryptedId().equals(projectId)) {
						currentFragment.refresh();
					}
				}else if(!StringUtil.isNullOrEmpty(projectId)){
					String notifId = "sg.eldaza.mobile.activity.refresh";
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(notifId,1);		
					abortBroadcast();
					//Only allow refresh when the broadcast is targetted at this project.
					if (projectPO != null && projectPO.getEncryptedId().equals(projectId)) {
						currentFragment.refresh();
					}
				}
				// A sound plays only alongside a message payload, and the literal string "null"
				// counts as no sound.
				if (!StringUtil.isNullOrEmpty(sound) && !"null".equals(sound)) {
					if (!StringUtil.isNullOrEmpty(serverMessage)) {
						NotificationSoundUtil.playSound(activity, sound);
					}
				}
			
			}	
		}
	};
	

}
