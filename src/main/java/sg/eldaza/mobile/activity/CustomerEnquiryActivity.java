/*
 * Shows the agent's customer enquiries in a pull-to-refresh list, first from the local database
 * and then merged with the list fetched from the server. setViews wires the views and loads the
 * stored rows, then asks the server at once when nothing was stored, or after 800 ms otherwise;
 * handleSrxEnquiryDisplay writes each server row into the database and rebuilds the adapter from a
 * fresh database read. An edit mode, switched by showCheckBox and hideCheckBox, swaps the main and
 * edit action bars, while selectedEnquiries collects the ids ticked through the row checkboxes or
 * the check-all box. Deleting sends those ids to the server and removes them locally; tapping a
 * row marks it read and opens the detail screen, whose OK result drops that row from the list.
 * customerEnquiryList, adapter and task are the state these paths share.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.CustomerEnquiryAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Customer Enquiry
 */
public class CustomerEnquiryActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Both fields hold this same instance, so anonymous listeners and the adapter constructor can
	 * use it without qualifying the outer class.
	 */
	private Context context = this;
    private CustomerEnquiryActivity activity = this;
    
    /**
     * Values sent as the "action" request parameter: the load one by populateRequestParameterMap
     * and the delete one by populateDeleteRequestParameterMap.
     */
    protected static String ACTION_LOAD_AGENT_ENQUIRIES = "loadAgentEnquiries";
    protected static String ACTION_DELETE_SRX_AGENT_ENQUIRY = "deleteSRXAgentEnquiry";
    
    /**
     * Request parameter keys for the delete call built in populateDeleteRequestParameterMap.
     */
    protected static String PARAM_USER_ID = "userid";
    protected static String PARAM_ENQUIRY_ID = "enquiryId";
    protected static String PARAM_ENQUIRY_IDS = "enquiryIds";
    
    /**
     * originalTitle, displayProgress and textviewLoadingTitle are handed to every load task;
     * resetTitle shows the first and hides the second when a running load is cancelled.
     */
    private LinearLayout originalTitle;
    private RelativeLayout displayProgress;
    private TextView textViewTitle;
    private TextView textviewLoadingTitle;
    private FrameLayout frameLayoutNoCustomerEnquiries;
    private FrameLayout frameLayoutActionBarMain;
    private ActionsLinearLayout actionBar;
    private FrameLayout frameLayoutActionBarEdit;
    private ActionsLinearLayout actionBarEdit;
    private CustomerEnquiryAdapter adapter;
    private PullToRefreshListView listview;
    private CheckBox checkAllCB;
    
    /**
     * showCheckBox is passed into every new adapter, so a rebuilt list keeps the current edit
     * mode; checkAll mirrors the check-all box and flips on each click of it.
     */
    private boolean showCheckBox = false;
    private boolean checkAll = false;
    
    /**
     * customerEnquiryList backs the adapter and is replaced by a fresh database read after each
     * server merge; customerEnquiryListServer holds the last parsed response; selectedEnquiries
     * holds the ids of ticked rows as strings.
     */
    private List<CustomerEnquiryPO> customerEnquiryList;
    private List<CustomerEnquiryPO> customerEnquiryListServer;
    private List<String> selectedEnquiries;
    
	private CustomerEnquiryDao customerEnquiryDb;

	/**
	 * Unread indicator values compared against a PO's unread field: "1" means unread and "0" read.
	 */
	private static final String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	private static final int FROM_CUSTOMER_ENQUIRY = 1110; // customer enquiry detail
    private static final String CUSTOMER_ENQUIRY_IS_READ= "0";
    
	/**
	 * Row opened by the last item click, kept so onActivityResult can find and drop it.
	 */
	private CustomerEnquiryPO clickedPO;

	/**
	 * Current load task; a new load, the Edit action or a row click cancels it while it is still
	 * running.
	 */
	private SimpleRequestResponseTask task;

    @Override
    int getRootLayout() {
        return R.layout.customer_enquiry_list;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
    	textViewTitle = (TextView) findViewById(R.id.titleTextView);
    	
    	// Gives the bare title until a load knows the count; textViewTitle must be found before
    	// this call.
    	setTitleNum(0);
    	
    	originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
    	displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
    	
    	textviewLoadingTitle = (TextView) ((Activity)context).findViewById(R.id.textview_loadingTitle);
        
        frameLayoutNoCustomerEnquiries = (FrameLayout) findViewById(R.id.frameLayout_customerEnquiryNoEnquiries);
        
        frameLayoutActionBarMain = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarMain);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm);
        // Each bar gets its items and then draws them; both start hidden, and the local load or a
        // later merge decides which one shows.
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        
        frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarEdit);
        actionBarEdit = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm_edit);
        actionBarEdit.setActionItems(generateActionBarItemsEdit());
        actionBarEdit.drawActionBar();
        
        frameLayoutActionBarMain.setVisibility(View.GONE);        
        frameLayoutActionBarEdit.setVisibility(View.GONE);  
        
        // Created before any listener can fire, since onRefresh and the check-all box both use it.
        selectedEnquiries = new ArrayList<String>();
        
        listview = (PullToRefreshListView) findViewById(R.id.listview_customerEnquiries);
        listview.getLoadingLayoutProxy().setLoadingDrawable(null);
        listview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pleaseWait));
        // A pull leaves edit mode, unticks every row and empties the selection before reloading,
        // so no ticked ids are carried over to the rebuilt adapter.
        listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset edit
                hideCheckBox();

                if (adapter != null) {
                    adapter.clearAllCheckbox();
                    adapter.notifyDataSetChanged();
                }

                selectedEnquiries.clear();
                
                getCustomerEnquiries(Constants.CUSTOMER_ENQUIRY_PROGRESS);
            }
        });
        
        listview.setOnItemClickListener(this);
        
        checkAllCB = (CheckBox)findViewById(R.id.checkbox_customerEnquiryCheckAll);
        // Does nothing until an adapter exists; otherwise flips checkAll, writes it into every
        // slot of the adapter's state array and makes the selection match.
        checkAllCB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter != null) {
					checkAll = !checkAll;
					boolean[] checkBoxState = adapter.getCheckBoxState();
					for(int i = 0; i < checkBoxState.length; i++) {
						checkBoxState[i] = checkAll;
					}
					
					// Add/remove from array list
					if(checkAll) {
						// addAllSelectedEnquiries clears first, so repeated check-all clicks never
						// duplicate ids.
						addAllSelectedEnquiries(adapter.getEnquiries());
					} else {
						removeAllSelectedEnquiries();
					}
					
					adapter.notifyDataSetChanged();
				}
			}
		});
        
		// The DAO must exist before firstLoadFromLocalDb, which reads through it.
		customerEnquiryDb = new CustomerEnquiryDao(this);

		
		//1.initial load to load from local db
		firstLoadFromLocalDb();
		
        
		//2.getCustomerEnquiries
		if(customerEnquiryList.size() == 0){
			// With no stored rows the request starts at once with the visible progress type.
			getCustomerEnquiries(Constants.CUSTOMER_ENQUIRY_PROGRESS);
		} else {

			// With stored rows already on screen, the request waits 800 ms; the TimerTask runs on
			// the Timer's own thread, so the call is posted back through runOnUiThread because the
			// task touches views.
			Timer timer = new Timer();
			TimerTask timerSearch = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							getCustomerEnquiries(Constants.PROGRESS_WITHOUT_SHOWING_STATUS);
						}
					});
				}
			};
			// wait 0.8s
			timer.schedule(timerSearch, 800);
		}
		
		
    }


	/**
	 * Reads all stored enquiries between open and close; with rows it builds the adapter, shows
	 * the count, e.g. "(3)" for three rows, and shows the main bar, otherwise it shows the
	 * empty-state frame.
	 */
	private void firstLoadFromLocalDb() {
		customerEnquiryDb.open();
		customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
		customerEnquiryDb.close();
	
		if (customerEnquiryList != null && customerEnquiryList.size() > 0) {
		        adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
				listview.setAdapter(adapter);
				
				textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + customerEnquiryList.size() + ")");
				
				showMainActionBar();
		} else {
			hideActionBars();
		}
	}
    
    /**
     * Whatever type the caller passes, an empty list forces CUSTOMER_ENQUIRY_PROGRESS; a
     * still-running earlier task is cancelled and its title progress reset before this.task is
     * replaced.
     */
    private void getCustomerEnquiries(String progressType) {
        //once customerEnquiryList first time load 0 then showright top bar "updating", others "progressType" from parameter
        if (customerEnquiryList != null && customerEnquiryList.size() == 0) {
        	progressType = Constants.CUSTOMER_ENQUIRY_PROGRESS;
        }

        if (this.task != null && this.task.getStatus() == Status.RUNNING) {
            resetTitle();
            this.task.cancel(true);
        }

        // Posts action=loadAgentEnquiries to the search endpoint with the title views for progress
        // display, and runs on the thread pool executor rather than the serial one.
        this.task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/search.mobile3",
                populateRequestParameterMap(), "srxEnquiryInfoList", false, progressType, "Updating...", originalTitle, displayProgress, textviewLoadingTitle,
                new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                    	// A non-empty array goes to the merge; an empty one shows the empty state
                    	// only when the local list is empty too, so stored rows stay visible.
                    	JSONArray enquiryInfoList = (JSONArray) json.get("srxEnquiryInfoList");
                    	//case 1: got some Data on the top srx Enquiry Info List
                        if(enquiryInfoList.length() > 0){
                        	 handleSrxEnquiryDisplay(json);
                        //case 2: No Enquiry, then -------->hidePage
                        } else {
                        	//No data in the local list either
                        	if(customerEnquiryList.size() < 1){
                        		hideActionBars();
                        	}
                        }

                        // Called here and in actionOnFailure, so the pull-to-refresh indicator
                        // ends on success and on failure.
                        listview.onRefreshComplete();
                    }
                }) {
            @Override
            protected void actionOnFailure() {
                super.actionOnFailure();
                listview.onRefreshComplete();
            }
           
        };
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
	/**
	 * The load request carries only the action; no user id is added.
	 */
	private Map<String, String> populateRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_LOAD_AGENT_ENQUIRIES);
        return parametersMap;
    }
    
	/**
	 * newSRXEnquiryInd is set when any server row is new or its unread flag differs;
	 * needReplaceList only when a row is new. Example: the database holds id 5 as "1" and the
	 * server sends 5 as "0" plus a new 6; row 5 sets newSRXEnquiryInd and is updated in memory,
	 * row 6 sets both flags and is appended, and both are written to the database.
	 */
	private void handleSrxEnquiryDisplay(JSONObject json) throws IOException, JsonParseException,JsonMappingException, JSONException {
		boolean newSRXEnquiryInd = false;
		boolean needReplaceList = false;
		
		try {
			// A parse failure is logged and leaves customerEnquiryListServer with its previous
			// value, null before the first success, in which case the merge loop is skipped.
			customerEnquiryListServer = new Gson().fromJson(json.get("srxEnquiryInfoList").toString(),
					new TypeToken<List<CustomerEnquiryPO>>() {}.getType());
		} catch (Exception e) {
			Log.e("srxEnquiryInfoList", e.getStackTrace().toString());
		}


		/*****
		 * Handle maintained customerEnquiry info from webservice
		 *  case 1: POs which from webservice have NOT changes in local DB 
		 *  case 2: POs which from webservice have changes in local DB. -------- CHANGE List show red or not red id (mark not Read or read)
		 *  case 3: POs which from webservice are untracked which means brand new -------- ADD
		 ****/
		
	  // 1.update local DB by server CustomerEnquiryID
      customerEnquiryDb.open();
     //2.Two cases:   2.1getServer() != 0    2.2getServer() == 0
 	 if (customerEnquiryListServer != null && customerEnquiryListServer.size() != 0) {
    		// The database stays open for the whole loop so each row can be looked up and written.
    		for (CustomerEnquiryPO po : customerEnquiryListServer) {
              			// A lookup by server id decides whether the row is new, changed or
              			// unchanged.
              			CustomerEnquiryPO customerEnquiryDB = customerEnquiryDb.getCustomerEnquiryById(po.getId());
                		//case 1:customerEnquiryDB == null   no record from db, then need add
                		// Handle POs which from webservice are untracked which means brand new ---- needReplaceList=true
                		if (customerEnquiryDB == null) {
                			newSRXEnquiryInd = true;
                    		needReplaceList = true;
                    		customerEnquiryList.add(po);
                        //case 2:customerEnquiryDB != null   mean local db has the record, readInd between server and db the same? or changed?
                		} else if (!TextUtils.equals(customerEnquiryDB.getUnReadInd(), po.getUnReadInd())) {

                			newSRXEnquiryInd = true;

                			//update the readInd from DB to list
                			for (CustomerEnquiryPO enquiry : customerEnquiryList) {
                				// Ids are matched ignoring case here and the search stops at the
                				// first hit.
                				if (enquiry.getId().equalsIgnoreCase(po.getId())) {
                					enquiry.setUnReadInd(po.getUnReadInd());
                					break;
                				}
                			}

                		}
                		
                		// Update DB even after new record is added in order to reset all field
                		customerEnquiryDb.addCustomerEnquiry(po);
          	}//end of For loop       
    	}
    	
    	customerEnquiryDb.close();
    	
    	
    	
		/*****
		 * Display
		 ****/
		if(customerEnquiryList.size() > 0) {
			// Title count and main bar change only when something was new or changed; an unchanged
			// response leaves them as they were.
			if (newSRXEnquiryInd) {
			    //show CustomerEnquiry Main Action Bar & View Enquiry
				showMainActionBar();
				//show CustomerEnquiry List Title
				setTitleNum(customerEnquiryList.size());
			}
		} else {
		    //hide actionbar
			hideActionBars();
			//set titleBar num " (0)"
			setTitleNum(0);
		}
		
		/*****
		 * Process redraw/refresh adapter
		 *   if replace list or adapter is null,  new adapter and refresh List
		 *   otherwise, get offset value and set the list current position(offset)
		 ****/
		if(adapter != null && !needReplaceList) {
		    //save current position
			int index = listview.getRefreshableView().getFirstVisiblePosition();
		    View v = listview.getRefreshableView().getChildAt(0);
		    /**
			 * Get current top view(v) offset from the ListView
			 * listview.getRefreshableView().getPaddingTop()  get current top view padding
			 * v.getTop()  the top  value decrease by padding 
			 * 
			 * **/
		    int offset = (v == null) ? 0 : (v.getTop() - listview.getRefreshableView().getPaddingTop());			

		    customerEnquiryDb.open();
		    // Both branches re-read the whole list from the database, so it also shows rows stored
		    // earlier but absent from this response.
		    customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
		    customerEnquiryDb.close();

		    adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
		    listview.setAdapter(adapter);
		    /**
		     *  Set current list position and view position
		     */
		    listview.getRefreshableView().setSelectionFromTop(index, offset);
			
	   } else {
		    //reload the list
			customerEnquiryDb.open();
		    customerEnquiryList = customerEnquiryDb.getAllCustomerEnquiries();
		    customerEnquiryDb.close();
			
	   	    // With new rows, or no adapter yet, the adapter is rebuilt without restoring the
	   	    // scroll position.
	   	    adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
	        listview.setAdapter(adapter);
	        
		    adapter.notifyDataSetChanged();
		}
		
		adapter.notifyDataSetChanged();
	}
    
    /**
     * Once come back this customer enquiry list page, recall refresh to get response from server to update the local DB 
     * 
     * */
    private void refresh(){
    	//1.Initialization Customer Enquiry List view
		selectedEnquiries.clear();
		
		//2.send webservice to server
		getCustomerEnquiries(Constants.PROGRESS_WITHOUT_SHOWING_STATUS);
    }
    
    /**
     * Shows the main bar and hides the edit bar and the empty-state frame.
     */
    private void showMainActionBar() {
        frameLayoutActionBarMain.setVisibility(View.VISIBLE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);

        frameLayoutNoCustomerEnquiries.setVisibility(View.GONE);
    }
    
    /**
     * Hides both bars and shows the empty-state frame.
     */
    private void hideActionBars() {
        frameLayoutActionBarMain.setVisibility(View.GONE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);

        frameLayoutNoCustomerEnquiries.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stores the flag so adapters built later also show checkboxes, and swaps the main bar for the
     * edit bar.
     */
    public void showCheckBox() {
    	showCheckBox = true;
    	
    	if(adapter != null) {
    		adapter.setShowCheckBox(true);
    		adapter.notifyDataSetChanged();
    	}
    	
        frameLayoutActionBarMain.setVisibility(View.GONE);        
        frameLayoutActionBarEdit.setVisibility(View.VISIBLE);      
    }
    
    /**
     * The main bar comes back only when the list has rows; tick states and selectedEnquiries are
     * left alone, so callers such as onRefresh and Cancel clear them separately.
     */
    public void hideCheckBox() {
    	showCheckBox = false;

    	if(adapter != null) {
    		adapter.setShowCheckBox(false);
    		adapter.notifyDataSetChanged();
    	}
    	
    	if(customerEnquiryList.size() > 0) {
    		frameLayoutActionBarMain.setVisibility(View.VISIBLE);
    	}
        frameLayoutActionBarEdit.setVisibility(View.GONE);
    }
    
    /**
     * Checks the box only when no slot in the state array is false, so an empty array counts as
     * all checked; the adapter must not be null.
     */
    public void determineCheckAll() {
    	// Determine if all checkbox are checked or not and set check all accordingly
    	boolean[] checkBoxState = adapter.getCheckBoxState();
    	
    	boolean hasUncheck = false;
    	for(int i = 0; i < checkBoxState.length; i++) {
    		if(checkBoxState[i] == false) {
    			hasUncheck = true;
    			break;
    		}
    	}
    	
    	checkAll = !hasUncheck;
    	
    	checkAllCB.setChecked(checkAll);
    	
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Replaces the whole selection with the given ids.
     */
    public void addAllSelectedEnquiries(List<String> enquiryList) {
    	removeAllSelectedEnquiries();
    	
    	selectedEnquiries.addAll(enquiryList);
    }
    
    public void removeAllSelectedEnquiries() {
    	selectedEnquiries.clear();
    }
    
    /**
     * Removing first keeps each id in the selection at most once.
     */
    public void addSelectedEnquiry(String id) {
    	removeSelectedEnquiry(id);
    	selectedEnquiries.add(id);
    }
    
    /**
     * Removes the first equal id; the break right after the remove leaves the loop before it
     * advances again.
     */
    public void removeSelectedEnquiry(String id) {
    	for(String idSel : selectedEnquiries) {
    		if(id.equals(idSel)) {
    			selectedEnquiries.remove(id);
    			break;
    		}
    	}
    }
    
    public void delete(View view) {
		// Deletion runs only after the user taps Yes; No just closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.ssm_enquiry_delete_warning)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteCustomerEnquiry();
							}
						}).create().show();
	}

    private void deleteCustomerEnquiry() {
        // With nothing selected, an alert is shown and no request is sent.
        if (selectedEnquiries.size() < 1) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noEnquiriesSelected));
        } else {
        	// The server task's parameter map, including the selected ids, is built inside this
        	// call, so it must come before the local delete, which clears selectedEnquiries; the
        	// local removal does not wait for the server reply.
        	startDeletingEnquiries();
        	
        	deleteCustomerEnquiryFromLocal();
        }
	}
    
    //requests deletion of the selected customer enquiries on the server
    private void startDeletingEnquiries(){
    	  // Sends the action, user id and ids array; this local task is not stored in the task
    	  // field, so new loads and the Edit action never cancel it, and execute() runs it on the
    	  // serial executor.
    	  SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                  PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", populateDeleteRequestParameterMap(), "Success",
                  new SimpleRequestResponseTaskInterface() {
                      @Override
                      public void handleResponse(JSONObject json) throws Exception {
                          // On any non-null response, edit mode ends and a toast confirms the
                          // deletion.
                          if (json != null) {
                        	  hideCheckBox();
                        	  Toast.makeText(context, R.string.ssm_enquiry_deleted, Toast.LENGTH_SHORT).show();
                        	  
                          }
                      }
          });
          task.execute();
    }
    
    private void deleteCustomerEnquiryFromLocal() {

        customerEnquiryDb.open();
        
        //Get a list of po that need to be delete
        List<CustomerEnquiryPO> listToDel = new ArrayList<CustomerEnquiryPO>();
        for (CustomerEnquiryPO po : customerEnquiryList) {
        	for(String id : selectedEnquiries) {
        		// This call runs once per selected id for each row in the list, e.g. 8 calls for 4
        		// rows and 2 selected ids; with an empty list no database delete happens.
        		customerEnquiryDb.deleteCustomerEnquiryById(id);
        		
        		if(po.getId().equals(id)) {
        			// customerEnquiryList cannot be modified while it is being iterated
        			listToDel.add (po);
        		}
        	}
        }
        
        customerEnquiryDb.close();
        
        // Remove the relative po in customerEnquiryList
        customerEnquiryList.removeAll(listToDel);
        
        // The selection is emptied before a new adapter is built so no stale ids refer to removed
        // rows.
        selectedEnquiries.clear();

        adapter = new CustomerEnquiryAdapter(activity, customerEnquiryList, showCheckBox);
        listview.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        
        // Unlike setTitleNum, this always appends the count, showing "(0)" for an empty list.
        textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + customerEnquiryList.size() + ")");
        
        if(customerEnquiryList.size() < 1) {
        	hideActionBars();
        }
    }

    private Map<String, String> populateDeleteRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();

        parametersMap.put("action", ACTION_DELETE_SRX_AGENT_ENQUIRY);
        parametersMap.put(PARAM_USER_ID, UserDao.getUserId(this));
        // Ids go out as JSON numbers, e.g. a selection of "12" and "7" becomes [12,7].
        parametersMap.put(PARAM_ENQUIRY_IDS, new JSONArray(getSelectedCustomerEnquiriesId()).toString());

        return parametersMap;
    }

    private List<Integer> getSelectedCustomerEnquiriesId() {
        List<Integer> ids = new ArrayList<Integer>();
        
        for(String id : selectedEnquiries) {
        	// Integer.parseInt throws NumberFormatException for any id that is not a plain
        	// integer.
        	ids.add(Integer.parseInt(id));
        }
        return ids;
    }
 
    /**
     * Restores the normal title after a running load is cancelled.
     */
    private void resetTitle() {
        originalTitle.setVisibility(View.VISIBLE);
        displayProgress.setVisibility(View.GONE);
    }

    /**
     * According number to set title bar.
     * 0 - Customer Enquiries "    If number is not 0 "Customer Enquiries (3)"
     * */
    private void setTitleNum(int enquiryNum){
    	if(enquiryNum == 0){
    		textViewTitle.setText(getString(R.string.ssm_customer_enquiries));
    	} else {
    		textViewTitle.setText(getString(R.string.ssm_customer_enquiries) + " (" + enquiryNum + ")");
    	}
    }

    /**
     * The single Edit item cancels a running load with a toast and ends the pull indicator, then
     * enters edit mode.
     */
    private List<ActionItem> generateActionBarItems() {
        List<ActionItem> items = new ArrayList<ActionItem>();

        items.add(new ActionItem(null, "Edit", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Cancel loading request
                if(task != null && task.getStatus() == Status.RUNNING) {
                	resetTitle();
                	task.cancel(true);
                	UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
                	listview.onRefreshComplete();
                }
                
            	showCheckBox();
            }
        }));

        return items;
    }
    
    private List<ActionItem> generateActionBarItemsEdit() {
        List<ActionItem> items = new ArrayList<ActionItem>();

        // Delete asks for confirmation through delete(); Cancel below leaves edit mode and unticks
        // every row.
        items.add(new ActionItem(null, "Delete", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(v);
            }
        }));
        
        items.add(new ActionItem(null, "Cancel", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	hideCheckBox();
                
                if (adapter != null) {
                    adapter.clearAllCheckbox();
                    adapter.notifyDataSetChanged();
                }
            }
        }));
        
        return items;
    }

	/**
	 * A running load is cancelled first so its response cannot rebuild the list while the detail
	 * screen is open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stop load
        if(task != null && task.getStatus() == Status.RUNNING) {
        	resetTitle();
        	task.cancel(true);
        	listview.onRefreshComplete();
        }
		
		// Go customerEnquiryDetailActivity
		Intent i = new Intent(this.context, CustomerEnquiryDetailActivity.class);
		
		//ListView contains header, always - 1
		clickedPO  = customerEnquiryList.get(position-1);
		
	    // The isUnread extra below tells the detail screen the row was unread before this click.
	    i.putExtra("customerEnquiryPO", clickedPO);
	    
	    adapter.notifyDataSetChanged();
	    //if the record is unread, mark it as read in the database
		if (isUnread(clickedPO.getUnReadInd())) {
			i.putExtra("isUnread", true);
			
			// The row is marked read in memory and in the database before the detail screen opens,
			// so the list shows it read on return.
			clickedPO.setUnReadInd(CUSTOMER_ENQUIRY_IS_READ);
			customerEnquiryDb.open();
			customerEnquiryDb.updateCustomerEnquiry(clickedPO);
			customerEnquiryDb.close();
			
		}
		
		startActivityForResult(i, FROM_CUSTOMER_ENQUIRY);
	}
	
    /**
     * Only "1", compared ignoring case, counts as unread; null or empty counts as read.
     */
    public boolean isUnread(String unReadInd) {
        return (!StringUtil.isNullOrEmpty(unReadInd) && unReadInd
                .equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD)) ? true
                : false;
    }
    
    @Override
    protected void onRestart() {
    	// Returning to this screen clears the selection and reloads from the server without the
    	// visible progress type.
    	super.onRestart();

    	//1.Initialization Customer Enquiry List view
		refresh();
    				
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the opened row is dropped from the in-memory list and the count updated;
		// the database is not changed here.
		if (requestCode == FROM_CUSTOMER_ENQUIRY) {
		
			if (resultCode == Activity.RESULT_OK) {
				CustomerEnquiryPO poToDel = null; 
				for (CustomerEnquiryPO po : customerEnquiryList) {
					if(this.clickedPO.getId().equals(po.getId())){
						poToDel = po;
						break;
					}
				}
				
				// The list is matched to clickedPO by exact id equality.
				customerEnquiryList.remove(poToDel);
		    	
                adapter.notifyDataSetChanged();

                setTitleNum(customerEnquiryList.size());
			}
		}
	}
    
}
