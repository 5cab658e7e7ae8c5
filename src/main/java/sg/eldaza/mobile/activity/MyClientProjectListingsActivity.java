/*
 * Shows one client folder's shortlisted listings in a paged list, fetched fifty at a time from the
 * server and stored as parallel per-field lists that grow together, one entry per listing. Each
 * page rebuilds the row maps the adapter displays. A second request then fetches xValues for the
 * newly added entries and merges them into a list of maps that the adapter is also given. A search
 * box filters rows by project name from the same parallel lists. Buttons switch the screen into a
 * checkbox mode for PDF export or removal, during which inEditMode blocks paging, and an invite
 * panel sends the agent code by SMS or email.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.ProjectListViewAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements ProjectListingsInterface by forwarding each selection and sort callback to the
 * ProjectListingsLayoutForClient found in the layout, while the visible list itself is driven by
 * listViewAdapter.
 */
public class MyClientProjectListingsActivity extends BaseActivity implements ProjectListingsInterface {

    /**
     * Holds the most recent xValue request; each page load replaces it with a new task.
     */
    private SimpleRequestResponseTask xValueRequest;
    /**
     * Index into listTypeMapId of the first entry not yet sent for xValues. receiveXVlaue starts
     * its loop here, and its response moves the index to the size that was sent, so each page asks
     * only for its own listings. Example: after a first page of 50 it becomes 50, and the second
     * page's request covers entries 50 to 99.
     */
    private int xValueIndex = 0;

    /**
     * Rows currently shown. The adapter is built on this same list object, so it is cleared and
     * refilled in place and then notifyDataSetChanged is called.
     */
    private List<Map<String, Object>> listItems;
    /**
     * One single-entry map per listing, from the listing type in refListing to its id, kept in
     * listing order; receiveXVlaue splits these by type and relies on each map's position.
     */
    private List<Map<String, String>> listTypeMapId;
    private List<String> listPXValue;
    private List<String> listRXValue;
    /**
     * Maps from listing id to xValue, appended to by each xValue response and passed to the
     * adapter.
     */
    private List<Map<String, String>> listingIdMapXValue;
    /**
     * Parallel lists indexed by listing position: entry i of each describes the i-th listing
     * received, counted across all pages loaded so far.
     */
    private List<String> refTypes;
	private List<String> projectIds;
	private List<String> listingIds;
	private List<String> imageURLs;
	private List<String> projectNames;
	private List<String> prices;
	private List<String> sizes;
	private List<String> bedrooms;
    private List<String> refIds;
    private List<String> encryptedIds;
    private List<String> projectForSaleOrRent;
	/**
	 * Holds the string "true" or "false" for each listing, telling whether the server's
	 * notesLastUpdated is later than the latest locally stored message for that listing.
	 */
	private List<String> hasLatestNote;
	private List<String> liveInd;
	private List<String> agentConnectTagIds;
	private List<String> builts;

	public String clientName;
	private EditText editTextSearch;
	/**
	 * Folder id read from shared preferences; it is sent as agentConnectTagId when loading,
	 * exporting and inviting, and is handed to the layout and to the add-listings screen.
	 */
	public String tagId;
	private ListView listView;
	/**
	 * Invite status from shared preferences: "NOT SENT" and "PENDING" show the send-agent-code
	 * button, and any other value is shown as Active.
	 */
	private String sharedStatus;
	private TextView textViewClientName;
	private TextView textViewClientStatus;
	public AutoChangeBackgroundButton buttonDownloadPDF;
	public AutoChangeBackgroundButton buttonCancelDownload;
    public AutoChangeBackgroundButton buttonRemove;
    public AutoChangeBackgroundImageView buttonPDF;
    public AutoChangeBackgroundImageView buttonAddListing;
    public AutoChangeBackgroundImageView buttonRemoveListing;
    private AutoChangeBackgroundButton btnSelectAll;
    private AutoChangeBackgroundButton btnUnSelectAll;
    private AutoChangeBackgroundButton btnExportAll;
    public AutoChangeBackgroundButton buttonSendAgentCode;
    private ProjectListingsLayoutForClient listingLayout;
    private NotesDao dao;
    private String agentName;
	private String agentCode;
    private RelativeLayout relativeInviteViaSMS;
    private RelativeLayout relativeInviteViaEmail;
    private RelativeLayout relativeInviteClient;
	private TextView textViewAgentCode;
	private RelativeLayout layover;
    public ProjectListViewAdapter listViewAdapter;
    public boolean isStartLoadXValue = false;
    /**
     * Offset of the next page to request. A value of 0 means the first load, which shows a
     * progress dialog and builds a fresh adapter; later values only notify the existing adapter.
     */
    private int startIndex = 0;
	private LinearLayout reminderLayout;
    protected static final String PARAM_AGENT_TAGID = "agentConnectTagId";
	/**
	 * Set to this same activity in setViews and used to fetch strings inside listeners.
	 */
	private BaseActivity ba;
    protected static String ACTION_AGENT_CONNECT_LOAD_TAG_LISTINGS_BY_PROJECT = "loadTagListingsByProject";
    /**
     * Parses both notesLastUpdated and stored message send dates. In retrieveListings, a
     * notesLastUpdated value in another form makes parse throw out of handleResponse.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds 1 while checkbox mode for export or removal is on and 0 otherwise; load-more is
     * refused while it is 1.
     */
    private int inEditMode = 0; // default not in edit mode

    @Override
    int getRootLayout() {
        return R.layout.my_client_project_listings;
    }

    @Override
    void getParametersFromIntent() {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedStatus = prfs.getString("sharedStatus", "");
        tagId = prfs.getString("tagId", "");
        clientName = getIntent().getStringExtra("clientName");
        agentCode = getIntent().getStringExtra("agentCode");
    }

    @Override
    void setViews() {

        ba = this;
        dao = new NotesDao(this);

        // These lists must exist before retrieveListings runs, because its response handler
        // appends to them.
        imageURLs = new ArrayList<String>();
        projectNames = new ArrayList<String>();
        projectIds = new ArrayList<String>();
        listingIds = new ArrayList<String>();
        refIds = new ArrayList<String>();
        encryptedIds = new ArrayList<String>();
        refTypes = new ArrayList<String>();
        projectForSaleOrRent = new ArrayList<String>();
        prices = new ArrayList<String>();
        sizes = new ArrayList<String>();
        bedrooms = new ArrayList<String>();
        listItems = new ArrayList<>();
        listTypeMapId = new ArrayList<>();
        listingIdMapXValue = new ArrayList<>();
        listRXValue = new ArrayList<>();
        listPXValue = new ArrayList<>();
		hasLatestNote = new ArrayList<>();
		liveInd = new ArrayList<>();
		agentConnectTagIds = new ArrayList<>();
		builts = new ArrayList<>();

		listView = (ListView) findViewById(R.id.listView_result);
        textViewClientName = (TextView) findViewById(R.id.textView_ClientName);
        textViewClientStatus = (TextView) findViewById(R.id.textView_ClientStatus);
        editTextSearch = (EditText) findViewById(R.id.editText_SearchProject);
        buttonDownloadPDF = (AutoChangeBackgroundButton) findViewById(R.id.button_DownloadPDF);
        buttonCancelDownload = (AutoChangeBackgroundButton) findViewById(R.id.button_CancelDownload);
        buttonPDF = (AutoChangeBackgroundImageView) findViewById(R.id.button_pdf);
        btnSelectAll = (AutoChangeBackgroundButton) findViewById(R.id.button_selectAll);
        btnUnSelectAll = (AutoChangeBackgroundButton) findViewById(R.id.button_unselectAll);
        btnExportAll = (AutoChangeBackgroundButton) findViewById(R.id.button_exportAll);
        buttonAddListing = (AutoChangeBackgroundImageView) findViewById(R.id.button_addListing);
        buttonSendAgentCode = (AutoChangeBackgroundButton) findViewById(R.id.button_sendAgentCode);
        buttonRemoveListing = (AutoChangeBackgroundImageView) findViewById(R.id.button_removeListing);
        buttonRemove = (AutoChangeBackgroundButton) findViewById(R.id.button_removeme);
        layover = (RelativeLayout) findViewById(R.id.rl_layover);
        relativeInviteClient = (RelativeLayout) findViewById(R.id.rl_invite_list_options);
        relativeInviteViaSMS = (RelativeLayout) findViewById(R.id.rl_invite_via_sms);
        relativeInviteViaEmail = (RelativeLayout) findViewById(R.id.rl_invite_via_email);
        textViewAgentCode = (TextView) findViewById(R.id.textview_AgentCodeNo);
        listingLayout = (ProjectListingsLayoutForClient) findViewById(R.id.relativeLayout_ClientListing);
        reminderLayout = (LinearLayout) findViewById(R.id.linearLayout_Reminder);
		// The layout is told which folder it shows and that listings may be deleted.
		listingLayout.setShowDeleteListing(true);
        listingLayout.setFolderId(tagId);
		textViewClientName.setText(clientName);

		// The status text and the send-agent-code button both follow sharedStatus; cancelDownload
		// repeats the same button rule when checkbox mode is left.
		if(sharedStatus.equals("NOT SENT"))
		{
			textViewClientStatus.setText("Uninvited");
			textViewClientStatus.setTextColor(getResources().getColor(R.color.red));
            buttonSendAgentCode.setVisibility(View.VISIBLE);
		}
		else if(sharedStatus.equals("PENDING"))
		{
			textViewClientStatus.setText("Waiting for Connect");
			textViewClientStatus.setTextColor(getResources().getColor(R.color.blue));
            buttonSendAgentCode.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewClientStatus.setText("Active");
			textViewClientStatus.setTextColor(getResources().getColor(R.color.green));
            buttonSendAgentCode.setVisibility(View.GONE);
		}
        
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// Filters on every keystroke with a case-insensitive substring match, and an empty box
			// matches every name, which restores the full list. Example: typing "Park" keeps every
			// row whose name contains "park" in any case.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				String name = s.toString().toLowerCase();

				// Refilled in place because the adapter holds this same list object.
				listItems.clear();
				listItems.addAll(getListItemsByName(name));

				if(listViewAdapter != null)
				{
					listViewAdapter.notifyDataSetChanged();
				}
			}
		});

		// Loads the first page, with startIndex still 0.
		retrieveListings();
		// Runs asynchronously; the invite text built later reads whatever agentName has arrived by
		// then.
		getAgentName();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Closes an open invite panel before leaving the screen.
                if(relativeInviteClient.getVisibility() == View.VISIBLE){
                    UIUtil.collapse(relativeInviteClient);
                }

				Bundle bundle = new Bundle();
				// pos is mapped to the listing's index in the parallel lists. Display values are
				// read from the row's view holder instead.
				int index = listingIds.indexOf(listItems.get(pos).get("listingId"));
				// With duplicate listing ids, indexOf returns the first match, and an id not found
				// gives -1, which makes the get calls below throw.
				bundle.putString("encryptedId", encryptedIds.get(index));
                bundle.putString("refType", refTypes.get(index));
				bundle.putString("projectSaleOrRent", projectForSaleOrRent.get(index));
                bundle.putString("shortListId", listingIds.get(index));
                
				// The row view's tag is the adapter's ListItemView holder, so the texts shown,
				// including the xValue once it has loaded, are passed on exactly as they appear.
				ProjectListViewAdapter.ListItemView holder = (ProjectListViewAdapter.ListItemView) view.getTag();
				bundle.putString("name", holder.projectName.getText().toString());
				bundle.putString("price", holder.askingPrice.getText().toString());
				bundle.putString("xvalue", holder.xValue.getText().toString());
				bundle.putString("size", holder.size.getText().toString());
				bundle.putString("bedroom", holder.bedroom.getText().toString());
				
				Intent intent = new Intent(MyClientProjectListingsActivity.this, MyClientProjectListingDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Tapping the dimmed layover hides it and closes the invite panel if that panel is open.
		layover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				layover.setVisibility(View.GONE);
				if(relativeInviteClient.getVisibility() == View.VISIBLE){
					UIUtil.collapse(relativeInviteClient);
				}


			}
		});

		// Records the invite on the server, then offers SMS choices carrying the agent-code
		// message; the request's reply is not waited for.
		relativeInviteViaSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteClient();

				new SimpleRowsDialog(MyClientProjectListingsActivity.this, null,
						new SmsChoiceAdapter(MyClientProjectListingsActivity.this, "",  getSMSContent(agentCode))).show();


			}
		});

		relativeInviteViaEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inviteClient();

				// ACTION_SENDTO with a mailto: URI and no recipient leaves the address for the
				// user to fill in; the body is URI-encoded so spaces and punctuation survive.
				Intent email = new Intent(Intent.ACTION_SENDTO);
				String uriText = "mailto:" + "?subject=" +
						Uri.encode("") + "&body=" + Uri.encode(getSMSContent(agentCode));
				Uri uri = Uri.parse(uriText);

				email.setData(uri);
				startActivity(Intent.createChooser(email, "Send Email"));
			}
		});

		// Shows the layover at setup only when both the reminder and the invite panel are already
		// visible.
		if(reminderLayout.getVisibility() == View.VISIBLE && relativeInviteClient.getVisibility() == View.VISIBLE)
		{
			layover.setVisibility(View.VISIBLE);
		}
		((LoadMoreListView)listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
	    {
			@Override
			public void onLoadMore() 
			{
				if(inEditMode == 1) { // if still editing, stop listview load more
					((LoadMoreListView)listView).onLoadMoreComplete();
				}else {
					startIndex += 50;
					retrieveListings();
				}
			}
	    });

		// The empty-view text appears while the list has no rows.
		TextView txtEmpty  = (TextView) findViewById(R.id.txtEmpty);
		listView.setEmptyView(txtEmpty);
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        Collections.fill(hasLatestNote, "false");
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listViewAdapter != null){
            listViewAdapter.imageLoader.clearCache();
        }

    }

	private void retrieveListings()
	{
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		boolean showDialog = false;
		if(startIndex == 0)
		{
			showDialog = true;
		}
		SimpleRequestResponseTask retrieveTag = new SimpleRequestResponseTask(this,url, populateRequestParameterMap(),"listings", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{
			@Override
			public void handleResponse(JSONObject json) throws Exception 
			{
				Log.v("json.get(listings) = ", String.valueOf(json.get("listings")));

				// An absent "listings" key makes json.get throw, and a value that is not an array
				// makes the cast fail.
				JSONArray result  =  (JSONArray) json.get("listings");

                // The reminder replaces the list only when the first page is empty and nothing was
                // loaded before; an empty later page keeps the list visible.
                if(result.length() == 0 && startIndex == 0 && (listingIds.size() == 0)){
                    reminderLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    reminderLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
				for(int i = 0; i < result.length(); i++)
				{
					JSONObject jsonListing = result.getJSONObject(i);
					encryptedIds.add(jsonListing.getString("encryptedRefId"));
					listingIds.add(jsonListing.getString("id"));
					refIds.add(jsonListing.getString("refId"));
					agentConnectTagIds.add(jsonListing.getString("agentConnectTagId"));
					// Each listing's refListing is a JSON string that Gson parses into a
					// ProjectPO, which supplies the display fields added below.
					Type collectionType = new TypeToken<ProjectPO>(){}.getType();
					ProjectPO projectDetails = new Gson().fromJson(jsonListing.getString("refListing"), collectionType);

				    // The database is opened and closed around each single lookup of the latest
				    // stored message for this listing id.
				    dao.open();
					SsmMessagesPO messagePO = dao.getLatestMessageFromDB(jsonListing.getString("id"));
                    dao.close();

                    // The flag is "true" only when notesLastUpdated is set and isAfterDateSent
                    // finds it later than that message, and having no stored message also counts
                    // as later. Example: notes updated at 10:05 and a last message at 10:00 give
                    // "true".
                    if(StringUtil.isNullOrEmpty(jsonListing.getString("notesLastUpdated")))
                    {
                        hasLatestNote.add("false");
                    }else{
                        if(isAfterDateSent(messagePO, format.parse(jsonListing.getString("notesLastUpdated")))){
                            hasLatestNote.add("true");
                        }else{
                            hasLatestNote.add("false");
                        }
                    }

					// listTypeMapId grows by one map per listing, so its index matches the other
					// lists, which receiveXVlaue relies on.
					Map<String, String> mapListingType = new HashMap<>();
                    mapListingType.put(projectDetails.getListingType(),projectDetails.getId()); // ref lisitng type map with listingId
                    listTypeMapId.add(mapListingType);
					projectForSaleOrRent.add(projectDetails.getType());
                    imageURLs.add(projectDetails.getListingPhoto());
					projectNames.add(projectDetails.getName());
					projectIds.add(projectDetails.getId());
					refTypes.add(projectDetails.getListingType());
					prices.add(projectDetails.getAskingPrice());
					sizes.add(projectDetails.getSize2());
					bedrooms.add(projectDetails.getRooms());
					liveInd.add(projectDetails.getLiveInd());
					System.out.println("project name and size " + projectDetails.getName() + projectDetails.getSize());
				}

                Log.v("listingIds size = ", String.valueOf(listingIds.size()));
                Log.v("listingIds = ", String.valueOf(listingIds));
                
				isStartLoadXValue = false;
				// Rows are rebuilt from every loaded page, not only from this one.
				listItems.clear();
				listItems.addAll(getListItems());

				// The first page creates the adapter. Later pages replace the adapter's checkbox
				// array with one sized to the new row count, all unticked, and then end the
				// load-more footer.
				if(startIndex == 0)
				{
                    listViewAdapter = new ProjectListViewAdapter(MyClientProjectListingsActivity.this, listItems, listingIdMapXValue);
                    listView.setAdapter(listViewAdapter);
				}
				else
				{
                    listViewAdapter.checkBoxState = new boolean[listItems.size()];
                    listViewAdapter.notifyDataSetChanged();
					((LoadMoreListView)listView).onLoadMoreComplete();
				}

                // Starts the xValue request for the entries not yet sent; on the first page its
                // response builds the adapter again.
                receiveXVlaue();

                // The header shows the client name followed by the adapter's row count, e.g.
                // "Name(50)".
                textViewClientName.setText(clientName + "(" + listViewAdapter.getCount()+")");



			}
		});

		// The progress dialog cannot be cancelled, and request errors are suppressed by the task.
		retrieveTag.setShowProgressBar(showDialog);
		retrieveTag.setProgressDialogCancallable(false);
		retrieveTag.setSuppressException(true);
		retrieveTag.execute();
	}

    /**
     * Returns whether time falls after the message's dateSent. With no message, or a dateSent that
     * does not match format, the result stays true, so the note counts as new.
     */
    private boolean isAfterDateSent(SsmMessagesPO po, Date time) {
        boolean result = true;
        if(po != null)
        {
            try{
                Date newD = format.parse(po.getDateSent());
                result = time.after(newD);
            }catch (ParseException e){
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Requests loadUserInfo and stores the "Name" value from the reply; nothing else waits for it.
     */
    private void getAgentName()
	{
		Map<String,String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadUserInfo");

		SimpleRequestResponseTask retrieveAgentName = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", parametersMap,
				"Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						agentName = (String)json.get("Name");

						Log.v("agentName = ", agentName);
					}
				});

		retrieveAgentName.execute();
	}

    /**
     * Splits entries from xValueIndex onward by listing type, "P" versus any other key, into two
     * id arrays. It posts both as the entries parameter and, on response, maps each returned
     * listingId to its xValue.
     */
    private void receiveXVlaue() throws JSONException {

        JSONArray jsonArray = new JSONArray();
        final JSONArray jArrayP = new JSONArray();
        final JSONArray jArrayR = new JSONArray();

        listPXValue.clear();
        listRXValue.clear();
        // put(i, ...) stores each id at its position in listTypeMapId, and org.json pads the gaps
        // with nulls. Example: with types P, R, P at entries 0 to 2 and xValueIndex 0, jArrayP is
        // [id0, null, id2] and jArrayR is [null, id1].
        for(int i = xValueIndex; i < listTypeMapId.size(); i++)
        {
            for (Map.Entry<String, String> e : listTypeMapId.get(i).entrySet()) {
                if(e.getKey().equals("P"))
                {
                    listPXValue.add(e.getValue());
                    jArrayP.put(i, e.getValue());
                }else // listingType 'R'
                {
                    listRXValue.add(e.getValue());
                    jArrayR.put(i, e.getValue());
                }
            }
        }
        // Captured now, so that the response moves xValueIndex only past the entries actually sent
        // in this request.
        final int endIndex = listTypeMapId.size();
        JSONObject jsonP = new JSONObject();
        jsonP.put("listingType", "P");
        jsonP.put("ids", jArrayP);
        JSONObject jsonR = new JSONObject();
        jsonR.put("listingType", "R");
        jsonR.put("ids", jArrayR);
        // The request sends the R object first and the P object second.
        jsonArray.put(jsonR);
        jsonArray.put(jsonP);
        Log.v("jsonArray = ", String.valueOf(jsonArray));

        Map<String, String> parameters = new HashMap<>();
        parameters.put("entries", jsonArray.toString());

        xValueRequest = new SimpleRequestResponseTask(this,PackageUtil.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx",
                parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The reply's "result" holds "P" and "R" strings, each a JSON array of ListingPO
                // that Gson parses.
                JSONObject result = json.getJSONObject("result");

                Type collectionTypePXValue = new TypeToken<List<ListingPO>>() {
                }.getType();
                List<ListingPO> pXValue = new Gson().fromJson(result.getString("P"), collectionTypePXValue);

                Type collectionTypeRXValue = new TypeToken<List<ListingPO>>() {
                }.getType();
                List<ListingPO> rXValue = new Gson().fromJson(result.getString("R"), collectionTypeRXValue);

                Map<String, String> mapXValue = new HashMap<>();
                int i;
                for (i = 0; i < pXValue.size(); i++) {
                    // A null entry in the response is recorded as "" for the id at the same index
                    // in the request.
                    if (pXValue.get(i) == null) {
                        // isNull(i) is true both for padded slots and for an index past the
                        // array's end, so those cases add nothing to the map.
                        if (!jArrayP.isNull(i)) {
                            mapXValue.put(jArrayP.getString(i), "");
                        }
                    } else {
                        mapXValue.put(pXValue.get(i).getListingId(), pXValue.get(i).getxValue());
                    }

                    listingIdMapXValue.add(mapXValue);
                }

                // R entries are matched against jArrayR by position in the same way.
                for (i = 0; i < rXValue.size(); i++) {
                    if (rXValue.get(i) == null) {
                        if (!jArrayR.isNull(i)) {
                            mapXValue.put(jArrayR.getString(i), "");
                        }
                    } else {
                        mapXValue.put(rXValue.get(i).getListingId(), rXValue.get(i).getxValue());
                    }

                    listingIdMapXValue.add(mapXValue);
                }
                // The next request starts after the entries sent in this request.
                xValueIndex = endIndex;
                // On the first page the adapter is created again, this time with the filled xValue
                // maps; later pages only refresh the existing adapter.
                if (startIndex == 0) {
                    listViewAdapter = new ProjectListViewAdapter(MyClientProjectListingsActivity.this, listItems, listingIdMapXValue);
                    listView.setAdapter(listViewAdapter);
                } else {
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs in the background without a progress dialog, and its errors are suppressed.
        xValueRequest.setShowProgressBar(false);
        xValueRequest.setSuppressException(true);

        xValueRequest.execute();
    }

	/**
	 * Builds one row map per loaded listing. It loops to the size of encryptedIds, so every
	 * parallel list must be at least that long. The item click looks rows up by their "listingId"
	 * key.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<>();

		Map<String, Object> map;
		for(int i = 0; i < encryptedIds.size(); i++)
		{
			map = new HashMap<>();
			map.put("projectSaleOrRent", projectForSaleOrRent.get(i));
			map.put("imageURL", imageURLs.get(i));
			map.put("projectName", projectNames.get(i));
			map.put("projectId", projectIds.get(i));
            map.put("listingId",listingIds.get(i));
            map.put("refId", refIds.get(i));
            map.put("encryptedId", encryptedIds.get(i));
			map.put("size", sizes.get(i));
			map.put("room", bedrooms.get(i));
			map.put("askingPrice", prices.get(i));
			map.put("hasLatestNote", hasLatestNote.get(i));
			map.put("liveInd", liveInd.get(i));

			listItems.add(map);
		}

		return listItems;
	}

	/**
	 * Produces the same row maps as getListItems, but only for names that contain name, which the
	 * caller has lowercased; rows keep their load order.
	 */
	private List<Map<String, Object>> getListItemsByName(String name) {

		List<Map<String, Object>> listItems = new ArrayList<>();
        Map<String, Object> map;
		for(int i = 0; i < projectNames.size(); i++)
		{
			if(projectNames.get(i).toLowerCase().contains(name))
			{
				map = new HashMap<>();
				map.put("projectSaleOrRent", projectForSaleOrRent.get(i));
				map.put("imageURL", imageURLs.get(i));
				map.put("projectName", projectNames.get(i));
				map.put("projectId", projectIds.get(i));
                map.put("listingId",listingIds.get(i));
                map.put("refId",refIds.get(i));
                map.put("encryptedId", encryptedIds.get(i));
				map.put("size", sizes.get(i));
				map.put("room", bedrooms.get(i));
				map.put("askingPrice", prices.get(i));
				map.put("hasLatestNote", hasLatestNote.get(i));
				map.put("liveInd", liveInd.get(i));

				listItems.add(map);
			}
		}

		return listItems;
	}

	/**
	 * Parameters for one page: the folder's tag id, the current startIndex and a page size of 50,
	 * which matches the step onLoadMore adds.
	 */
	public Map<String, String> populateRequestParameterMap()
	{
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadShortlistByFolder");
		parametersMap.put(PARAM_AGENT_TAGID, tagId);
        Log.v("tagId = ", String.valueOf(tagId));

		parametersMap.put("startIndex", String.valueOf(startIndex));
		parametersMap.put("numOfResults", "50");

		return parametersMap;
	}

    @Override
	public void checkAllSectionsProjects(boolean checked) {
		listingLayout.checkAllSectionsProjects(checked);
    }

	@Override
	public void checkAllProjectsInSection(int position, boolean checked) {

		listingLayout.checkAllProjectsInSection(position, checked);
    }

	@Override
	public void addSelectedProject(ProjectPO po) {

		listingLayout.addSelectedProject(po);
    }

	@Override
	public void removeSelectedProject(ProjectPO removePO) {

		listingLayout.removeSelectedProject(removePO);

    }

	@Override
	public void checkSectionHeaderCheckBox(boolean checked, int section) {

		listingLayout.checkSectionHeaderCheckBox(checked, section);
    }

    /**
     * Enters checkbox mode for PDF export. It shows the download, cancel and select/export-all
     * buttons, hides the normal toolbar, and turns on the adapter's checkboxes.
     */
    public void exportPDF(View view){

        buttonDownloadPDF.setVisibility(View.VISIBLE);
        buttonCancelDownload.setVisibility(View.VISIBLE);
        inEditMode = 1;
        btnSelectAll.setVisibility(View.VISIBLE);
        btnUnSelectAll.setVisibility(View.VISIBLE);
        btnExportAll.setVisibility(View.VISIBLE);
        buttonPDF.setVisibility(View.GONE);
        buttonAddListing.setVisibility(View.GONE);
        buttonRemoveListing.setVisibility(View.GONE);
        buttonSendAgentCode.setVisibility(View.GONE);
        buttonRemove.setVisibility(View.GONE);
        listViewAdapter.isShowCheckBox = true;
    }

    /**
     * Leaves checkbox mode, whether it was entered for export or removal. It restores the toolbar
     * and the status-based send-code button and resets both button labels.
     */
    public void cancelDownload(View view){
        System.out.println("cancel Download");
        buttonDownloadPDF.setVisibility(View.GONE);
        buttonCancelDownload.setVisibility(View.GONE);
        buttonRemove.setVisibility(View.GONE);
        inEditMode = 0;
        btnSelectAll.setVisibility(View.GONE);
        btnUnSelectAll.setVisibility(View.GONE);
        btnExportAll.setVisibility(View.GONE);
        buttonPDF.setVisibility(View.VISIBLE);
        buttonAddListing.setVisibility(View.VISIBLE);
        buttonRemoveListing.setVisibility(View.VISIBLE);
        if(sharedStatus.equals("NOT SENT"))
        {
            buttonSendAgentCode.setVisibility(View.VISIBLE);
        }
        else if(sharedStatus.equals("PENDING"))
        {
            buttonSendAgentCode.setVisibility(View.VISIBLE);
        }else{
            buttonSendAgentCode.setVisibility(View.GONE);
        }
        listViewAdapter.isShowCheckBox = false;
        buttonDownloadPDF.setText(getString(R.string.download_PDF));
        buttonRemove.setText(getString(R.string.remove));
    }

    /**
     * Offers the PDF formats only when between 1 and 50 ids are selected. Example: 51 selected
     * shows the limit error, and 0 shows the prompt to select a listing.
     */
    public void downloadPDF(View view){

        if(listViewAdapter.projectIds.size() == 0) {
            UIUtil.getAlertDialog(this, ba.getString(R.string.app_name), "You must select at least on listing").show();
        }
        else if(listViewAdapter.projectIds.size() > 50)
        {
            UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits)).show();
        }
        else
        {
            showPdfListing();
        }
    }

    /**
     * The first dialog picks one of four formats by its position in the list; the second asks for
     * confirmation and then maps that format to the contact and summary flags.
     */
    private void showPdfListing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setItems(new String[]{"PDF Listing Summary with Contact", " PDF Listing Summary without Contact" , " PDF Listing with Photo with Contact", "PDF Listing with Photo without Contact"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                int selectedMode = 0;

                                if (which == 0) {
                                    selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT;
                                } else if (which == 1) {
                                    selectedMode = ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT;
                                } else if (which == 2) {
                                    selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO;
                                } else if (which == 3) {
                                    selectedMode = ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO;
                                }
                                // Copied into a final local so the inner listener can read it.
                                final int selectedPdfMode = selectedMode;
                                AlertDialog.Builder b = new AlertDialog.Builder(MyClientProjectListingsActivity.this);
                                b.setMessage(ba.getString(R.string.searchResultListings_exportPDFPrompt2));
                                b.setCancelable(false);

                                b.setNegativeButton(R.string.cancel, null);
                                b.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // open with/without contact and long/short
                                            if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
                                                // The arguments are showContact and then
                                                // showSummary: summary formats pass true as the last
                                                // flag, and photo formats pass false.
                                                startExporting(tagId, true,true);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
                                                startExporting(tagId,false,true);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
                                                startExporting(tagId,true,false);
                                            } else if (selectedPdfMode == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
                                                startExporting(tagId,false,false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                b.create().show();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Requests the no-title window feature before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Ticks every row, clears and then refills the adapter's selected ids, redraws the rows, and
     * shows the count on the download button.
     */
    public void goToSelectAll(View v){

        boolean[] checkBoxStates = new boolean[listViewAdapter.getListItems().size()];
        Arrays.fill(checkBoxStates, true);
        listViewAdapter.setCheckBoxState(checkBoxStates);
        listViewAdapter.removeProjectIDs();
        listViewAdapter.setProjectIDs();
        listView.invalidateViews();
        int selectedlist =  listViewAdapter.projectIds.size();
        buttonDownloadPDF.setText(getString(R.string.download_PDF) + " " + selectedlist + " selected ");
    }

    /**
     * Unticks every row, empties the selected ids, and resets the download label.
     */
    public void goToUnSelectAll(View v){

        clearCheckBoxes();
        listViewAdapter.removeProjectIDs();
        listView.invalidateViews();
        buttonDownloadPDF.setText(getString(R.string.download_PDF));
    }

    /**
     * A new boolean array defaults to all false, with one slot per current row.
     */
    private void clearCheckBoxes(){
        listViewAdapter.setCheckBoxState(new boolean[listViewAdapter.getListItems().size()]);
        listView.invalidateViews();
    }

    /**
     * Sends exportClientFolders with the tag id of the first loaded listing and reports either
     * success or the server's error in a dialog. With no listings loaded, get(0) throws, and
     * goToExportAll catches that.
     */
    private void exportAll() {

        JSONArray tagIDArray = new JSONArray();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "exportClientFolders");
        parameters.put("agentConnectTagIds", agentConnectTagIds.get(0).toString());

        System.out.println("tagIDArray " + tagIDArray.toString());
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", parameters,null,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // The error key is matched exactly or ignoring case.
                        if (json.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(json, "error")) {
                            String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(json, "error");
                            UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, ba.getString(R.string.error), errorMsg).show();
                        } else {
                            UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, ba.getString(R.string.app_name), ba.getString(R.string.searchResultListings_exportSuccess)).show();
                        }
                    }
                }).setCloseWhenError(false).execute();

        

    }

    /**
     * Builds one JSON object per selected id with fixed exclusive and clientListings values and
     * asks the server for a PDF. A "url" in the reply is downloaded and opened, and an "error" is
     * shown; the tag id is sent only when it is non-empty.
     */
    private void startExporting(String tagId, boolean showContact, boolean showSummary) throws JSONException {

        System.out.println("start Exporting count " + listViewAdapter.projectIds.size());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < listViewAdapter.projectIds.size(); i++) {
            JSONObject json = new JSONObject();
            json.put("id", listViewAdapter.projectIds.get(i));
            json.put("exclusive", "");
            json.put("clientListings", "true");
            jsonArray.put(json);
        }
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("action", "exportListingAsPDF");
        parameters.put("displayContacts", String.valueOf(showContact));
        parameters.put("isSummaryReport", String.valueOf(showSummary));
        parameters.put("listingPropertyId", jsonArray.toString());

        if (!StringUtil.isNullOrEmpty(tagId)) {
            parameters.put("agentConnectTagId", tagId);
        }
        new SimpleRequestResponseTask(this,PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,null,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // download the pdf and open it
                        if (json.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(json, "error")) {
                            String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(json, "error");
                            UIUtil.getAlertDialog(MyClientProjectListingsActivity.this, ba.getString(R.string.error), errorMsg).show();
                        } else {
                            if (json.has("url")) {
                                String pdfURL = json.getString("url");
                                PdfUtil.DownloadFileFromUrlAndShow(pdfURL, MyClientProjectListingsActivity.this);
                            }
                        }
                    }
                }).setCloseWhenError(false).execute();
    }

    /**
     * Asks for confirmation when at least one listing is selected, then has the adapter delete the
     * selected listings from the folder.
     */
    public void readyToRemove(View view){
        if(listViewAdapter.projectIds.size() == 0) {
            UIUtil.getAlertDialog(this, ba.getString(R.string.app_name), "You must select at least on listing").show();
        }
        else
        {
            AlertDialog.Builder b = new AlertDialog.Builder(MyClientProjectListingsActivity.this);
            b.setMessage(ba.getString(R.string.searchResultListings_removePrompt));
            b.setCancelable(false);

            b.setNegativeButton(R.string.no, null);
            b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        listViewAdapter.deleteAllListingFromFolder();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            b.create().show();
        }
    }

    /**
     * After the list changes, resets ticks and selected ids and refreshes both the header count
     * and the remove-button label.
     */
    public void upldatelistingCount() {
        clearCheckBoxes();
        listViewAdapter.removeProjectIDs();
        listView.invalidateViews();
        System.out.println("listview count after change delete" + listViewAdapter.getCount());
        textViewClientName.setText(clientName + "(" + listViewAdapter.getCount()+")");
        if(buttonRemove.isShown()){
            buttonRemove.setText(getString(R.string.remove));
        }
    }

    /**
     * Only users with home report access may add listings. The "fromwhere" preference is set to
     * "myclient", and the tag id and client name go to the search screen as extras.
     */
    public void addListings(View view) {
        if (UserDao.hasHomeReportAccess(this)) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fromwhere", "myclient");
        editor.apply();
        Intent intent = new Intent(this, SearchListingsActivity.class);
        intent.putExtra("tagId", tagId);
        intent.putExtra("clientName", clientName);
        startActivity(intent);
        } else {
            showNoHomeReportAccessAlert();
        }
    }

    /**
     * Enters checkbox mode for removal: it works like exportPDF, but shows Remove instead of
     * download and hides export-all.
     */
    public void removeListings(View view){
        buttonCancelDownload.setVisibility(View.VISIBLE);
        inEditMode = 1;
        btnSelectAll.setVisibility(View.VISIBLE);
        btnUnSelectAll.setVisibility(View.VISIBLE);
        btnExportAll.setVisibility(View.GONE);
        buttonPDF.setVisibility(View.GONE);
        buttonAddListing.setVisibility(View.GONE);
        buttonRemoveListing.setVisibility(View.GONE);
        buttonSendAgentCode.setVisibility(View.GONE);
        buttonDownloadPDF.setVisibility(View.GONE);
        buttonRemove.setVisibility(View.VISIBLE);
        listViewAdapter.isShowCheckBox = true;
    }

    /**
     * Labels the action buttons with the selected count; for example, 3 selected adds " 3 selected
     * " to the label. The remove label changes only while that button is shown.
     */
    public void updateSelectedList(){
        int selectedlist = listViewAdapter.projectIds.size();
        if(selectedlist > 0){
            buttonDownloadPDF.setText(getString(R.string.download_PDF) + " " + selectedlist + " selected ");
        }else{
            buttonDownloadPDF.setText(getString(R.string.download_PDF));
        }
        if(buttonRemove.isShown()) {
            if (selectedlist > 0) {
                buttonRemove.setText(getString(R.string.remove) + " " + selectedlist + " selected ");
            } else {
                buttonRemove.setText(getString(R.string.remove));
            }
        }
    }

    /**
     * Asks for confirmation before exporting the whole folder; any exception from exportAll is
     * caught and printed.
     */
    public void goToExportAll(View view){

        AlertDialog.Builder b = new AlertDialog.Builder(MyClientProjectListingsActivity.this);
        b.setMessage(ba.getString(R.string.searchResultListings_exportAllPDFPrompt));
        b.setCancelable(false);

        b.setNegativeButton(R.string.cancel, null);
        b.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    exportAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        b.create().show();
    }

    /**
     * Shows the layover and toggles the invite panel, filling in the agent code each time the
     * panel opens.
     */
    public void sendAgentCode(View view){
        layover.setVisibility(View.VISIBLE);
        if (relativeInviteClient.getVisibility() == View.GONE) {
            UIUtil.expand(relativeInviteClient);
            textViewAgentCode.setText(agentCode);

        } else {
            UIUtil.collapse(relativeInviteClient);
        }
    }

    /**
     * Posts inviteClientViaUserCode for this folder, and the reply is ignored.
     */
    private void inviteClient()
    {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "inviteClientViaUserCode");
        parameters.put(PARAM_AGENT_TAGID, tagId);

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,
                "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

            }
        }).execute();
    }

    /**
     * Builds the invite text from agentName and the given code; agentName holds whatever the
     * loadUserInfo reply set, or null if that reply has not arrived yet.
     */
    private String getSMSContent(String agentCode)
    {
        String content = "Agent " + agentName + " would like to share listings, notes, pictures and live chats with you. Please download Acme Property Finder mobile app from  www.acme.example/property-finder. Simply go to My Friends in the app and enter the Agent Code: " + agentCode;

        return content;
    }

    @Override
    public void sort(int item) {
		listingLayout.sort(item);

    }

	/**
	 * Shown by addListings when the user lacks home report access.
	 */
	private void showNoHomeReportAccessAlert() {
		showAlertDialog(null, "You need to be an Acme Valuation Report Subscriber to use this function.");
	}

}
