/*
 * Shows the info screen for an SSM conversation (a group chat or a blast) and also serves as the
 * naming step when a new group chat is being created. getParametersFromIntent fills the fields
 * that setViews reads, so it has to run first. setViews then shows or hides the member list, the
 * shared media row, the Edit, Add Member and Delete-and-Exit controls according to the
 * conversation type and the admin flag. Every server call posts to the same endpoint through
 * SimpleRequestResponseTask, and the "action" parameter picks the operation. After members are
 * removed or added, the list is rebuilt from the server's "groupMembers" array and the screen
 * leaves selection mode.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SSMMessageChatInfoAgentAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class SSMMessageChatInfoGroupActivity extends BaseActivity{


	/**
	 * Request parameter names and action values sent to the server; each request carries exactly
	 * one action value under the "action" key.
	 */
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
	protected static final String PARAM_NAME = "name";
	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PARAM_SSM_CAPABLE = "ssmCapable";
	protected static final String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
	protected static final String ACTION_CREATE_SSM_CONVERSATION ="createSsmConversation";
	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_USER_ID_LIST = "userIds";
	protected static final String ACTION_GET_CONVO_INFO = "getSsmConversationInfo";
	protected static final String ACTION_REMOVE_AGENT_FROM_CHAT = "removeAgentsFromConversation";
	protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";
	protected static final String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";
	protected static final String PARAM_CONVERSATION_TITLE = "conversationTitle";
	protected static final String PARAM_CONVERSATION_ID = "conversationId";
	protected static final String PARAM_IS_BLAST = "isBlast";
	/**
	 * Both fields point to this activity, so the anonymous listeners below can reach the activity
	 * without qualifying this.
	 */
	private Context context = this ;
	private SSMMessageChatInfoGroupActivity activity = this;
	private ListView listview;
	private TextView textviewMemberCount;
	private TextView actionEdit;
	private RelativeLayout layoutDelete;
	private  ActionsLinearLayout actionBarEdit;
	private FrameLayout frameLayoutActionBarEdit;
	private  EditText editTextChatName;

	/**
	 * Member list built only by the map overload of loadMembers; the list overload and the server
	 * refreshes leave it unchanged.
	 */
	protected List<AgentPO> agentPOList;
	private String conversationId,name,conversationType,phone,lastseen,adminId;
	private byte[] byteArray;
	private boolean isNewGroupChat,admin;
	/**
	 * selectedAgents holds the members ticked for removal and is created in setViews;
	 * agentsForNewChatGroup holds the members chosen for a chat that is not created yet.
	 */
	private List<AgentPO> selectedAgents,agentsForNewChatGroup;
	private HashMap<String, AgentPO> agentsInChatGroup;
	private HashMap<String, AgentPO> agentsToAdd;
	private List<PhotoPO> photos;
	/**
	 * Passed to each new adapter, so a rebuilt list keeps the current checkbox mode.
	 */
	private Boolean showCheckBox = false;
	protected SSMMessageChatInfoAgentAdapter agentSSMDataAdapter;
	private boolean checkAll = false;
	/**
	 * Request code for the add-member screen; onActivityResult reacts only to results carrying
	 * this code.
	 */
	private static int SSMMESSAGECHATINFOGROUPACTIVITY = 1201;


	@Override
	int getRootLayout() {
		return R.layout.ssm_message_chat_info_group;
	}

	/**
	 * conversationType is read through getExtras(), and the later type checks call
	 * equalsIgnoreCase on it, so the intent must carry a non-null "conversationType". photos is
	 * decoded from a JSON string and stays null when that extra is absent.
	 */
	void getParametersFromIntent(){
		name = getIntent().getStringExtra("name");
		conversationId = getIntent().getStringExtra("conversationId");
		conversationType = getIntent().getExtras().getString("conversationType");
		byteArray = getIntent().getByteArrayExtra("image");
		agentsInChatGroup = (HashMap<String,AgentPO>)getIntent().getSerializableExtra("agentsInChatGroup");
		Gson gson = new Gson();
		photos =	 gson.fromJson(getIntent().getStringExtra("photos"),new TypeToken<List<PhotoPO>>() {}.getType());
		admin = getIntent().getBooleanExtra("admin", false);
		adminId = getIntent().getStringExtra("adminId");
		isNewGroupChat = getIntent().getBooleanExtra("isNewGroupChat", false);
		agentsForNewChatGroup = (ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList");
	}

	void setViews() {


		TextView textViewTitle = (TextView) findViewById(R.id.titleTextView);
		textViewTitle.setText("Chat Info");
		textViewTitle.setTextAppearance(context, R.style.TextSize6a);
		textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.BOLD);

		ImageView imageAgent = (ImageView) findViewById(R.id.imageView_ssmChatAgentPhoto);
		TextView txtLastSeenTitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
		txtLastSeenTitle.setVisibility(View.GONE);
		ImageView imageAgentTitle = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
		imageAgentTitle.setVisibility(View.GONE);
		TextView txtPhotoNum = (TextView) findViewById(R.id.textView_ssmMediaNumberGroup);
		ImageView imageMediaArrow = (ImageView) findViewById(R.id.imageView_ssmSharedMediaRightArrow);
		LinearLayout layoutDeleteAndExit = (LinearLayout) findViewById(R.id.linearLayout_ssmDeleteAndExit);
		LinearLayout layoutAddMember = (LinearLayout) findViewById(R.id.linearLayout_ssmAddMember);
		CheckBox box = (CheckBox) findViewById(R.id.checkbox_ssmAgent);
		selectedAgents = new ArrayList<AgentPO>();
		actionEdit  = (TextView) findViewById(R.id.actionButton);

		// Only an admin sees Edit, and tapping it switches the member list into checkbox selection
		// mode.
		actionEdit.setVisibility(admin? View.VISIBLE : View.GONE);
		if(admin){
			actionEdit.setText(R.string.ssm_edit);
			actionEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showCheckBox(v);
					frameLayoutActionBarEdit.setVisibility(View.VISIBLE);



				}
			});
		}


		// Blasts, the "My Circle" conversation (matched by name against a string resource), and
		// chats without an id cannot be edited or extended. Delete-and-Exit stays visible only for
		// blasts.
		if(isSSMBlast() || isMyCircles() || conversationId == null){
			TextView textEditLink = (TextView) findViewById(R.id.textView_ssmEditLink);
			textEditLink.setVisibility(View.GONE);
			actionEdit.setVisibility(View.GONE);
			if(!isSSMBlast()){
				layoutDeleteAndExit.setVisibility(View.GONE);
			}
			layoutAddMember.setVisibility(View.GONE);
		}
		// For group chats this block runs after the one above, so an admin sees Add Member here
		// even when the earlier block hid it.
		if(isSSMBlast()){
			imageAgent.setImageResource(R.drawable.ic_blast);
		}else if(isGroupChat()){
			imageAgent.setImageResource(R.drawable.ic_ssm_group);
			layoutAddMember.setVisibility(admin ? View.VISIBLE : View.GONE);
		}


		TextView txtName = (TextView) findViewById(R.id.textView_ssmChatAgentName);
		txtName.setText(name);

		listview = (ListView) findViewById(R.id.listview_ssmChatInfoGrpMembers);
		textviewMemberCount = (TextView) findViewById(R.id.textView_ssmXMembers);
		// Existing members passed in the intent. In new-group mode the second loadMembers call
		// below builds a fresh adapter and replaces this list.
		if(agentsInChatGroup != null){
			loadMembers(agentsInChatGroup);
		}
		// New group-chat mode: the shared media row and the fixed name are hidden, an editable
		// name field with a character counter appears, and Edit becomes Done, which creates the
		// conversation.
		if(isNewGroupChat && agentsForNewChatGroup != null){
			loadMembers(agentsForNewChatGroup);
			LinearLayout layoutMedia = (LinearLayout) findViewById(R.id.linearLayout_ssmSharedMediaGroupMain);
			editTextChatName = (EditText) findViewById(R.id.editText_ssmChatAgentName);
			final TextView textviewCounter =  (TextView) findViewById(R.id.textView_ssmChatAgentNameCounter);
			layoutMedia.setVisibility(View.GONE);
			txtName.setVisibility(View.GONE);
			editTextChatName.setVisibility(View.VISIBLE);
			textviewCounter.setVisibility(View.VISIBLE);

			ScrollView scrollview = (ScrollView) findViewById(R.id.scrollView1);
			// Any touch on the scroll view hides the keyboard. Returning false lets the scroll
			// view still handle the touch.
			scrollview.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UIUtil.removeKeyboard(context, editTextChatName);
					return false;
				}
			});

			editTextChatName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The counter shows how many of 25 characters remain; typing "Team A" (6
					// characters) shows 19.
					textviewCounter.setText(String.valueOf(25 - s.length()));

				}
			});

			actionEdit.setText(R.string.done);
			actionEdit.setVisibility(View.VISIBLE);
			// This replaces the admin Edit listener attached earlier. The trimmed name must be
			// non-empty, otherwise a toast appears and nothing is sent.
			actionEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!StringUtil.isNullOrEmpty(editTextChatName.getText().toString().trim())){
						name = editTextChatName.getText().toString().trim();
						createNewConvo(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
					}else{
						Toast.makeText(context, R.string.ssm_enter_chat_group_warning, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// The Edit click listener reads frameLayoutActionBarEdit only when tapped, so the field
		// just needs to be assigned here before any click can happen.
		frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmGroupActionbar);
		actionBarEdit = (ActionsLinearLayout) findViewById(R.id.actionsLinearLayout_ssmGroupActionbar);
		actionBarEdit.setActionItems(generateActionBarItemsEdit());
		actionBarEdit.drawActionBar();

		TextView addMember = (TextView) findViewById(R.id.textView_ssmAddMember);
		addMember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the member picker in add-member mode; a RESULT_OK answer reloads the
				// members through onActivityResult.
				Intent i = new Intent(getApplicationContext(), SSMNewChatActivity.class);
				i.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
				i.putExtra("chatName", "chatName");
				i.putExtra("conversationId", conversationId);
				startActivityForResult(i,SSMMESSAGECHATINFOGROUPACTIVITY); 
			}
		});
		layoutDelete = (RelativeLayout) findViewById(R.id.relativeLayout_ssmDeleteAndExit);
		// Delete-and-Exit asks for confirmation before deleteConversation runs.
		layoutDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setMessage(R.string.ssm_chat_delete_warning)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteConversation();
						
						
					}
				}) 
				.create()
				.show();



			}
		});



		// With photos present, the row shows their count and opens the gallery, passing the list
		// re-encoded as JSON; otherwise it reads "No media" and the arrow is hidden.
		if(photos != null && photos.size() > 0){
			txtPhotoNum.setText(Integer.toString(photos.size()));
			RelativeLayout layoutSharedMedia = (RelativeLayout) findViewById(R.id.relativeLayout_ssmSharedMediaGroup);
			layoutSharedMedia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SSMMessageChatInfoGroupActivity.this, SSMPhotoGalleryActivity.class);
					Gson gson = new Gson();
					intent.putExtra("photos", gson.toJson(photos));
					startActivity(intent);

				}
			});

		}else{
			txtPhotoNum.setText("No media");
			imageMediaArrow.setVisibility(View.GONE);
		}

	}
	/**
	 * Copies the map's values into agentPOList in HashMap iteration order, which is unspecified,
	 * so the displayed order can differ from insertion order.
	 */
	private void loadMembers(HashMap<String, AgentPO> agents) {
		agentPOList = new ArrayList<AgentPO>();
		Iterator<Entry<String, AgentPO>> iterator = agents.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, AgentPO> po = iterator.next();
			agentPOList.add(po.getValue());
		}
		loadMembers(agentPOList);
	}

	/**
	 * Rebuilds the adapter and the count label; a list of 3 agents shows "3 Members".
	 */
	private void loadMembers(List<AgentPO> agentList) {
		setUpListView(listview, agentList);
		textviewMemberCount.setText(Integer.toString(agentList.size()) + " Members");

	}


	/**
	 * A null parameter map means no member ids were found, and an alert is shown instead of a
	 * request. On success the integer under "Success" becomes the new conversation id, which is
	 * returned to the caller with the type and name before the screen finishes.
	 */
	private void createNewConvo(String conversationType){
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";


		Map<String, String> params = generateNewConvoParameterMap(conversationType);

		if (params != null) {
			new SimpleRequestResponseTask(context, url, params, "Success", true, new SimpleRequestResponseTaskInterface(){

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					String convoId = Integer.toString(json.getInt("Success"));
					Intent resultIntent = new Intent();
					resultIntent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
					resultIntent.putExtra("conversationId", convoId);
					resultIntent.putExtra("name", name);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}}).execute();

		} else {
			UIUtil.getAlertDialog(this, "Agent Connect", "There should be target user to send ssm").show();
		}

	}


	/**
	 * The user ids go as one JSON array string, for example ["12","34"]. The method returns null
	 * when there are no ids, and createNewConvo relies on that null.
	 */
	private Map<String, String> generateNewConvoParameterMap(String conversationType) {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_CREATE_SSM_CONVERSATION);
		parametersMap.put(PARAM_USER_ID,UserDao.getUserId(context));
		JSONArray list = new JSONArray(getSelectedUserIdsToAdd());
		if(list != null && list.length()>0){
			parametersMap.put(PARAM_USER_ID_LIST, list.toString());
			parametersMap.put(PARAM_IS_BLAST, "No");
			parametersMap.put(PARAM_CONVERSATION_TITLE, name);

		}else{
			parametersMap = null;
		}

		return parametersMap;
	}

	/**
	 * Reached only from the Done listener, which is installed only when agentsForNewChatGroup is
	 * non-null.
	 */
	private List<String> getSelectedUserIdsToAdd(){
		List<String> selectedUserIds = new ArrayList<String>();
		for(AgentPO po: agentsForNewChatGroup){
				selectedUserIds.add(po.getUserId());
		}
		return selectedUserIds;
	}


	/**
	 * Needs agentSSMDataAdapter to exist, that is, a member list must already be loaded. In group
	 * chats the Delete-and-Exit row is hidden while the selection action bar is shown.
	 */
	public void showCheckBox(View view){
		showCheckBox = true;
		frameLayoutActionBarEdit.setVisibility(View.VISIBLE);
		agentSSMDataAdapter.setShowCheckBox(true);
		agentSSMDataAdapter.notifyDataSetChanged();
		actionEdit.setVisibility(View.GONE);
		if(isGroupChat()){
			layoutDelete.setVisibility(View.GONE);
		}
	}

	public void hideCheckBox(View view){
		hideCheckBox();
	}

	/**
	 * Reverses showCheckBox: it hides the action bar, drops the adapter's checkboxes, shows Edit,
	 * and shows Delete-and-Exit again in group chats.
	 */
	public void hideCheckBox(){
		showCheckBox = false;
		frameLayoutActionBarEdit.setVisibility(View.GONE);
		agentSSMDataAdapter.setShowCheckBox(false);
		agentSSMDataAdapter.notifyDataSetChanged();
		actionEdit.setVisibility(View.VISIBLE);
		if(isGroupChat()){
			layoutDelete.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Case-insensitive type checks; conversationType must be non-null.
	 */
	private boolean isSSMBlast(){
		return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
	}

	private boolean isMyCircles(){
		return name.equalsIgnoreCase(getResources().getString(R.string.myCircle));
	}

	private boolean isGroupChat(){
		return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
	}

	/**
	 * Builds the selection action bar. Delete asks for confirmation and then calls deleteMembers,
	 * which asks again if something is selected. Cancel clears both the selection list and the
	 * adapter's checkbox state.
	 */
	private List<ActionItem> generateActionBarItemsEdit() {

		List<ActionItem> items = new ArrayList<ActionItem>();

		items.add(new ActionItem(null, "Delete", true, new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setTitle(R.string.ssm_delete_member).setMessage(R.string.ssm_confirm_proceed)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMembers();
						
					}
				}) 
				.create()
				.show();
			}
		}));

		items.add(new ActionItem(null, "Cancel", true, new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCheckBox(v);
				selectedAgents.clear();
				agentSSMDataAdapter.clearAllCheckbox();
				agentSSMDataAdapter.notifyDataSetChanged();
				frameLayoutActionBarEdit.setVisibility(View.GONE);

			}
		}));
		return items;

	}


	/**
	 * Drops each selected agent from agentPOList and from agentsToAdd, keyed as "Name (number)",
	 * then leaves selection mode with the count updated.
	 */
	private void refreshList(){
		for(AgentPO po: selectedAgents){
			agentPOList.remove(po);
			agentsToAdd.remove(po.getName() + " (" + po.getContactNumber() + ")");
		}

		agentSSMDataAdapter.clearAllCheckbox();
		agentSSMDataAdapter.notifyDataSetChanged();
		selectedAgents.clear();
		textviewMemberCount.setText(Integer.toString(agentPOList.size()) + " Members");
		hideCheckBox();
	}

	private void handleMessageDisplay(){

	}

	/**
	 * Local messages and the conversation row are deleted before the server request is sent, so
	 * they are gone even if the request fails. The server gets the single id wrapped in a JSON
	 * array.
	 */
	private void deleteConversation(){
		deleteFromConversationDB();
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_DELETE_AND_LEAVE_SSM);
		List<String> id = new ArrayList<String>();
		id.add(conversationId);
		parametersMap.put(PARAM_CONVERSATION_IDS, new JSONArray(id).toString());
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		new SimpleRequestResponseTask(context, url, parametersMap, "Success", true, new SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject json) throws Exception {

				Toast.makeText(context,R.string.ssm_messageDeletedSuccessfully, Toast.LENGTH_SHORT).show();
				SSMMessageChatInfoGroupActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
		}).execute();

	}

	/**
	 * Messages are deleted before their conversation. Each DAO is opened and closed around its
	 * single call.
	 */
	private void deleteFromConversationDB(){
		SSMMessageDao messagedb = new SSMMessageDao(context) ;
		messagedb.open();
		messagedb.deleteSsmMessagesByConversationId(conversationId);
		messagedb.close();

		
		SSMConversationDao conversationdb = new SSMConversationDao(context) ;
		conversationdb.open();
		conversationdb.deleteSsmConversationById(conversationId);
		conversationdb.close();
	}

	/**
	 * A null list leaves the previous adapter in place; otherwise a new adapter replaces it, built
	 * with the current checkbox mode and adminId.
	 */
	protected void setUpListView(ListView listview, List<AgentPO> agentList) {

		if(agentList != null){
			String s = "Agents" + " (" + agentList.size() + ")";

			//send data to adapter with showCheckBox and adminId
			agentSSMDataAdapter = new  SSMMessageChatInfoAgentAdapter(activity, agentList, showCheckBox, adminId);
			listview.setAdapter(agentSSMDataAdapter);
			agentSSMDataAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With nothing selected it shows an alert; otherwise it asks once more before the removal
	 * request is sent.
	 */
	private void deleteMembers(){
		if(selectedAgents == null || selectedAgents.isEmpty()){

			showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));

		}else{
			new AlertDialog.Builder(activity).setMessage(R.string.ssm_chat_delete_member_warning)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDeletingAgents();
					
				}
			}) 
			.create()
			.show();
		}
	}

	/**
	 * The server answers with the remaining members under "groupMembers". That array replaces the
	 * displayed list, and the screen leaves selection mode.
	 */
	private void startDeletingAgents(){
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		new SimpleRequestResponseTask(context, url, generateDeleteAgentParameterMap(), "groupMembers", true, new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				selectedAgents.clear();
				JSONArray groupMembersList = (JSONArray) json.get("groupMembers");
				Gson gson = new Gson();
				List<AgentPO> agentList=  gson.fromJson(groupMembersList.toString(), new TypeToken<List<AgentPO>>() {}.getType());	
				loadMembers(agentList);
				hideCheckBox();
			}
		}).execute();
	}


	/**
	 * Sends the conversation id, the current user's id, and the ids of the selected agents as a
	 * JSON array string.
	 */
	private Map<String, String> generateDeleteAgentParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_REMOVE_AGENT_FROM_CHAT);
		parametersMap.put(PARAM_CONVERSATION_ID, conversationId);
		parametersMap.put(PARAM_USER_ID, UserDao.getUserId(context));
		parametersMap.put(PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIdsToDelete()).toString());

		return parametersMap;
	}

	private List<String> getSelectedUserIdsToDelete(){
		List<String> selectedUserIds = new ArrayList<String>();
		for(AgentPO po: selectedAgents){
			selectedUserIds.add(po.getUserId());
		}
		return selectedUserIds;
	}

	/**
	 * Joins the selected user ids, each followed by a comma; ids 12 and 34 give "12,34,".
	 */
	private String getSelectedAgentsNumberForBlacklist(){

		String number = "";
		for(AgentPO po : selectedAgents){
			number += po.getUserId()+",";
		}

		return number;
	}

	/**
	 * Removing any entry with the same user id first keeps each user in the selection at most
	 * once; selecting agent 12 twice leaves one entry.
	 */
	public void addSelectedAgent(AgentPO po){ 
		removeSelectedAgent(po);		
		selectedAgents.add(po);
	}


	/**
	 * Matches on user id rather than object identity. It removes the first match and breaks at
	 * once, so the loop never continues over the list it just changed.
	 */
	public void removeSelectedAgent(AgentPO removePO){

		for(AgentPO po :selectedAgents){
			if(po.getUserId().equals(removePO.getUserId())){
				selectedAgents.remove(po);
				break;
			}
		}
	}



	/**
	 * checkAll becomes true only when every adapter checkbox is checked; an empty state array also
	 * yields true.
	 */
	public void determineCheckAll(){
		boolean[] checkBoxState = agentSSMDataAdapter.getCheckBoxState();
		boolean hasUncheck = false;
		for(int i = 0; i < checkBoxState.length; i++){
			if(checkBoxState[i] == false){
				hasUncheck = true;
				break;
			}

		}

		checkAll = hasUncheck? false : true;

	}

	/**
	 * Only a RESULT_OK from the add-member screen reloads the members; any other result is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 		if(requestCode == SSMMESSAGECHATINFOGROUPACTIVITY){
	 			if(resultCode == Activity.RESULT_OK){
	 				refreshMemberList();
				}
			}
	}
	
	/**
	 * Fetches the conversation info and replaces the displayed members with its "groupMembers"
	 * array, then leaves selection mode. Unlike startDeletingAgents, it does not clear
	 * selectedAgents.
	 */
	public void refreshMemberList(){
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put(PARAM_CONVERSATION_ID, conversationId);
		parametersMap.put("action", ACTION_GET_CONVO_INFO);
		parametersMap.put(PARAM_USER_ID, UserDao.getUserId(context));
				
		new SimpleRequestResponseTask(this, url, parametersMap, "groupMembers", false, new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {

				JSONArray groupMembersList = (JSONArray) json.get("groupMembers");
				Gson gson = new Gson();
				List<AgentPO> agentList=  gson.fromJson(groupMembersList.toString(), new TypeToken<List<AgentPO>>() {}.getType());	
				loadMembers(agentList);
				hideCheckBox();

			}
		}).execute();
	}
}
