/*
 * Runs the chat compose screen for one of three conversation types taken from the launching
 * intent: one-to-one, group chat or SSM blast. setViews fills the view fields and shapes the
 * header for that type, then setAllListeners attaches the handlers that fit it. A send first
 * appends a local bubble, with a day header when needed, then posts the message to the server:
 * text goes through SimpleRequestResponseTask and photos go through the multipart SendImageMessage
 * task. dateList is shared by createDateView and populateListWithDateLabel so that each calendar
 * day gets one header. Results from the add-members, gallery and camera screens come back through
 * onActivityResult; getParametersFromIntent must run before setViews, since the type checks read
 * conversationType.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.CameraDialog;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.LoadSSMConversationsAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Most fields are view references that setViews fills, so any handler that reads them depends on
 * setViews having run.
 */
public class SSMComposeActivity extends BaseActivity {
	
	private ImageButton btnCamera;
	
	private TextView textviewAddMembers;
	private TextView txtAgentPhone;
	private TextView textviewSSMGroupReceipients;
	private TextView agentNameOnTitle;
	private TextView agentNameSubtitle;
	private TextView sendMessageTextBox;
	private TextView textviewViewChatInfo;
	private TextView textviewViewChatInfoGroup;
	private TextView textviewLoadingTitle;
	
	private ImageView imageAgent;
	private ImageView phoneIcon;

	private RelativeLayout displayProgress;
	private LinearLayout originalTitle;
	private LinearLayout chatMessagesLayout;
	private ScrollView chatMessagesScrollView;
	private RelativeLayout layoutSsmGroup;
	
	private String name;
	private String userNumber;
	private String email;
	
	/**
	 * formatDate turns a parsed timestamp into the day key that dateList stores and bubbles show;
	 * formatDateDisplay builds header labels from the abbreviated weekday, day and abbreviated
	 * month.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat formatDateDisplay = new SimpleDateFormat("EEE, dd MMM");
	/**
	 * Parses the stored dateSent text, so dateSent must use this exact pattern or the header and
	 * bubble code hits a ParseException.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the day keys that already have a header on screen; nothing here clears it, so a day
	 * gets its header at most once while this activity lives.
	 */
	private List<String> dateList;
	
	
	/**
	 * Request codes that onActivityResult uses to tell results apart; SSMCOMPOSE_ACTIVITY starts
	 * both chat info screens, and no branch there handles it.
	 */
	private final int SSMCOMPOSE_ACTIVITY = 1301;
	private final int SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS = 1302;
	private final int SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY = 1304;
	private final int SSMCOMPOSEACTIVITY_GROUP_CAMERA = 1305;
	
	private List<AgentPO> agentPOList;
	
	private String conversationType;
	
	/**
	 * Both context and activity point at this instance; field initializers run before the
	 * constructor body, so the ImageLoader built there receives this activity.
	 */
	private Context context = this;
	private final SSMComposeActivity activity = this;
	
	private ImageLoader imageLoader;
	private RoundedImageView imageRnd;
	
	/**
	 * Keys of the form parameters posted by getSendParameterMap and SendImageMessage.
	 */
	protected final static String PARAM_IS_BLAST = "isBlast";
	protected final static String PARAM_DATE_LAST_LOAD = "dateLastLoad";
	protected final static String PARAM_USER_ID = "userId";
	protected final static String PARAM_PROMPT = "prompt";
	protected final static String PARAM_MESSAGE = "message";
	protected final static String PARAM_USER_ID_LIST = "userIds";
	protected final static String PARAM_SENDING_PHOTO = "sendingPhoto";
	
	private boolean hasSend;
	/**
	 * The chat's recipients; getParametersFromIntent never leaves it null, loadMembers grows it,
	 * and it feeds the title, the recipient line and the userIds parameter.
	 */
	private List<AgentPO> selectedAgents;
	
	/**
	 * Maps a "name (number)" key to an agent; an add-members result replaces the whole map before
	 * loadMembers copies its values into selectedAgents.
	 */
	private HashMap<String, AgentPO> agentsToAdd;
	
	private AutoChangeBackgroundButton btnSend;
	
	protected static String ACTION_AGENT_CONNECT_SEND_NOTIFICATION_FROM_AGENT_TO_AGENTS = "sendNotificationFromAgentToAgents";
	/**
	 * Action value posted with both text sends and photo uploads.
	 */
	protected static String ACTION_AGENT_CONNECT_SEND_SSM_REVAMP = "sendSsm";
	
	/**
	 * Set from CameraDialog when the camera screen returns RESULT_OK.
	 */
	private String uriString;
	
	/**
	 * hasSend stays false until a text send to a one-to-one or group chat gets its reply.
	 */
	public SSMComposeActivity() {
		super();
		this.imageLoader = new ImageLoader(context);
		this.hasSend = false;
	}

    @Override
	int getRootLayout() {
		return R.layout.ssm_messages_list;
	}

	@Override
	void getParametersFromIntent() {
		// A missing or empty extra becomes an empty list so later loops need no null check; the
		// one-to-one branch of setViews still reads get(0), so that case needs at least one agent.
		selectedAgents = (ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList");
		if (selectedAgents == null || selectedAgents.size() == 0) {
			selectedAgents = new ArrayList<AgentPO>();
		}
		// Must be present: isGroupChat, isSingleChat and isBlastSSM call equalsIgnoreCase on this
		// value.
		conversationType = getIntent().getStringExtra("conversationType");
	}

	@Override
	void setViews() {
		agentNameOnTitle = (TextView) findViewById(R.id.titleTextView);
		agentNameSubtitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
		txtAgentPhone = (TextView) findViewById(R.id.textView_ssmAgentNumber);
		textviewSSMGroupReceipients = (TextView) findViewById(R.id.textView_ssmGroupReceipients);
		originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
		displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
		textviewLoadingTitle = (TextView) ((Activity)context).findViewById(R.id.textview_loadingTitle);
		textviewViewChatInfo = (TextView) findViewById(R.id.textView_ssmViewChatInfo);
		textviewAddMembers = (TextView) findViewById(R.id.textView_ssmMessageAddMember);
		textviewViewChatInfoGroup = (TextView) findViewById (R.id.textView_ssmViewChatInfoGroup);
		chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
		chatMessagesLayout = (LinearLayout) findViewById(R.id.linearlayout_message);
		layoutSsmGroup = (RelativeLayout) findViewById(R.id.relativeLayout_ssmGroupInfo);
		phoneIcon = (ImageView) findViewById(R.id.imageView_ssmCallIcon);
		sendMessageTextBox = (TextView) findViewById(R.id.TextView_Message);
		btnSend = (AutoChangeBackgroundButton) findViewById(R.id.ButtonSend);
		btnCamera = (ImageButton) findViewById(R.id.imageButton_ssmCamera);
		imageAgent = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
		final View activityRootView = (View) findViewById(R.id.relativelayout_main);
		final View viewSSMBlastMessage = ((View) findViewById(R.id.linearLayout_ssm_blast_message));
		agentsToAdd = new HashMap<String, AgentPO>();
		dateList = new ArrayList<String>();
		View viewAgentContainer = null;
		// Group and blast chats use the group info panel and the group icon; every other type
		// falls to the else branch and shows the first agent's contact panel and photo.
		if (isGroupChat() || isBlastSSM()) {
			viewAgentContainer = findViewById(R.id.linearLayout_ssmGroupInfo);
			imageAgent.setImageResource(R.drawable.ic_ssm_group_blue);
			boolean isGroupChat = isGroupChat();
			if (isGroupChat) {
				agentNameOnTitle.setText("Group Chat");
			} else {
				agentNameOnTitle.setText("SSM Blast");
			}
			setRecipientList();
			textviewSSMGroupReceipients.setMovementMethod(new ScrollingMovementMethod());
			
			// A blast cannot take new members, so its Add Members link is hidden and the chat info
			// link is centred alone in its parent.
			if (isBlastSSM()) {
				textviewAddMembers.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				textviewViewChatInfoGroup.setLayoutParams(lp);
			}
			// A blast opens with its blast message panel expanded; the avatar toggle and
			// hideChatInfo later swap it with the info panel.
			if (isBlastSSM()) {
				UIUtil.expand(viewSSMBlastMessage);
			}
			
		} else {
			viewAgentContainer = findViewById(R.id.linearLayout_ssmAgentContact);
			name = selectedAgents.get(0).getName();
			// The photo URL appends the first agent's userId to the server's base URL; spaces in
			// it are encoded as %20 just before loading.
			String photoUrl = PackageUtil.getBaseUrl(activity)+
					"/mobile/iphone/photo.mobile3?type=A&userid="+
					selectedAgents.get(0).getUserId();
			userNumber = selectedAgents.get(0).getContactNumber();
			email = selectedAgents.get(0).getEmail();
			agentNameOnTitle.setText(name);
			// Cancels any earlier load still bound to imageAgent so a late result cannot replace
			// this photo.
			imageLoader.cancelLoadImage(imageAgent);
			imageLoader.DisplayRoundImage(photoUrl.replaceAll(" ", "%20"), imageAgent, activity);
			txtAgentPhone.setText(userNumber);
		}
		// Final copy so the anonymous listeners in setAllListeners can capture the container
		// chosen above.
		final View viewAgentContainerFinal = viewAgentContainer;
		activityRootView.requestFocus();
		this.getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAllListeners(activityRootView, viewAgentContainerFinal, viewSSMBlastMessage);
	}
	
	/**
	 * Which handlers attach depends on the type: one-to-one gets chat info and phone handlers,
	 * group and blast get group info and add members, and a blast also opens group info from its
	 * group layout. The avatar, camera, message list, text box and send button get handlers for
	 * every type.
	 */
	private void setAllListeners (final View activityRootView, final View viewAgentContainerFinal, final View viewSSMBlastMessage) {
		
		if (isSingleChat()) {
			textviewViewChatInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SSMMessageChatInfoActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("phone", userNumber);
					intent.putExtra("email", email);
					intent.putExtra("lastseen", "Hardcoded: last seen ...");
					// Needs imageAgent to hold a BitmapDrawable; the photo is sent as PNG bytes in
					// the image extra, and PNG encoding ignores the quality value of 100.
					BitmapDrawable d = (BitmapDrawable) imageAgent.getDrawable();
					Bitmap bmpAgent = d.getBitmap();
					ByteArrayOutputStream bStream = new ByteArrayOutputStream();
					bmpAgent.compress(Bitmap.CompressFormat.PNG, 100, bStream);
					byte[] byteArrayAgentImage = bStream.toByteArray();
					intent.putExtra("image", byteArrayAgentImage);
					startActivityForResult(intent, SSMCOMPOSE_ACTIVITY);
				}
				
			});
			
			OnClickListener clickListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
						// One listener serves both the number text and the call icon, opening a
						// phone dialog for this agent.
						ContactDialog.generatePhoneDialog(context, name, userNumber, "").show();
				}
			};
			
			txtAgentPhone.setOnClickListener(clickListener);
			phoneIcon.setOnClickListener(clickListener);
		}
		
		OnClickListener clickViewChatInfoGroup = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SSMMessageChatInfoGroupActivity.class);
				if (isGroupChat()) {
					intent.putExtra("name", "Group Chat");
					intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
				} else {
					intent.putExtra("name", getResources().getString(R.string.ssm_blast));
					intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
				}
				
				// Keys follow the "name (number)" pattern, so two agents with the same name and
				// number collapse into one entry of the map that is sent.
				HashMap<String, AgentPO> agents = new HashMap<String, AgentPO>();
				if (selectedAgents != null) {
					 for (AgentPO po : selectedAgents) {
						 String key = po.getName() + " (" + po.getContactNumber() + ")";
						 agents.put(key, po);
					 }
					 intent.putExtra("agentsToAdd", agents);
				}				 
				 BitmapDrawable d = (BitmapDrawable) imageAgent.getDrawable();
				 Bitmap bmpAgent = d.getBitmap();
				 ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				 bmpAgent.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				 byte[] byteArrayAgentImage = bStream.toByteArray();
				 intent.putExtra("image", byteArrayAgentImage);
				 startActivityForResult(intent, SSMCOMPOSE_ACTIVITY);
			}
		};
		
		if (isGroupChat() || isBlastSSM()) {
			textviewViewChatInfoGroup.setOnClickListener(clickViewChatInfoGroup);
			textviewAddMembers.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the new chat screen in add-member mode; the picked agents come back to
					// onActivityResult under SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS.
					Intent i = new Intent(getApplicationContext(), SSMNewChatActivity.class);
					i.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
					i.putExtra("chatName", "chatName");
					startActivityForResult(i, SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS);
				}
			});
		}
		
		if (isBlastSSM()) {
			layoutSsmGroup.setOnClickListener(clickViewChatInfoGroup);
		}
		
		
		imageAgent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The info panel and the blast message panel take turns: opening the panel
				// collapses a visible blast panel, and closing it reopens the blast panel in blast
				// mode.
				if (viewAgentContainerFinal.getVisibility() == View.GONE) {
					UIUtil.expand(viewAgentContainerFinal);
					if (viewSSMBlastMessage.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewSSMBlastMessage);
					} 
				} else {
					UIUtil.collapse(viewAgentContainerFinal);
					if (isBlastSSM()) {
						UIUtil.expand(viewSSMBlastMessage);
					}
				}
			}
		});
		
		btnCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the info panel first, then offers gallery or camera with the request
				// codes that onActivityResult handles.
				hideChatInfo(viewAgentContainerFinal, viewSSMBlastMessage);
				CameraDialog.generateCameraDialog(context, SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY, SSMCOMPOSEACTIVITY_GROUP_CAMERA).show();
			}
		});
		
		chatMessagesLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideChatInfo(viewAgentContainerFinal, viewSSMBlastMessage);
			}
		});
		
		sendMessageTextBox.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideChatInfo(viewAgentContainerFinal, viewSSMBlastMessage);
				// Returning false leaves the event unconsumed, so the text box still focuses and
				// the send button still receives its click after the panel closes.
				return false;
			}
		});
		
		btnSend.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideChatInfo(viewAgentContainerFinal, viewSSMBlastMessage);
				return false;
			}
		});
		
		
	}
	
	/**
	 * Builds "name (number); " for each agent. Two agents A with number 1 and B with number 2 give
	 * "A (1); B (2); " with a trailing separator, and an empty list gives an empty line.
	 */
	private void setRecipientList() {
		String recipients = "";
		for (AgentPO po : selectedAgents) {
			recipients += po.getName() + " (" + po.getContactNumber() + "); ";
		}
		textviewSSMGroupReceipients.setText(recipients);
	}
	
	
	/**
	 * All three checks compare case-insensitively against constants, so a type matching none of
	 * them gives false from each.
	 */
	private boolean isGroupChat() {
		return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
	}
	
	private boolean isSingleChat() {
		return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
	}
	
	private boolean isBlastSSM() {
		return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
	}
	
	/**
	 * Does nothing when the panel is already closed; otherwise it collapses the panel and, in
	 * blast mode, brings the blast message panel back.
	 */
	private void hideChatInfo(View container, View ssmMessage) {
		if (container.getVisibility() == View.VISIBLE) {
			UIUtil.collapse(container);
			if (isBlastSSM()) {
				UIUtil.expand(ssmMessage);
			}
		}
	}
	
	/**
	 * Builds the text send request: action, isBlast as "true" or "false", the current time in
	 * dd-MM-yy HH:mm:ss form, the recipients as a JSON array string such as ["12","34"], the
	 * message, and sendingPhoto "No".
	 */
	private Map<String, String> getSendParameterMap(String message) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_SEND_SSM_REVAMP);
		parametersMap.put(PARAM_IS_BLAST, isBlastSSM()?"true":"false");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
		String dateLastLoad = sdf.format(new Date());
		parametersMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
		parametersMap.put(PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIds()).toString());
		parametersMap.put(PARAM_MESSAGE, message);
		parametersMap.put(PARAM_SENDING_PHOTO, "No");
		return parametersMap;
	}
	
	/**
	 * Keeps the order of selectedAgents, and duplicate agents give duplicate ids.
	 */
	private List<String> getSelectedUserIds() {
		List<String> selectedUserIds = new ArrayList<String>();
		for (AgentPO po : selectedAgents){ 
			selectedUserIds.add(po.getUserId());			
		}
		
		return selectedUserIds;
	}
	
	/**
	 * Takes the View argument that click handlers receive and ignores it, sending whatever text
	 * the box holds.
	 */
	public void sendMessage(View view) {
		String message = sendMessageTextBox.getText().toString();
		sendMessage(false, null, message);
	}
	
	/**
	 * Synchronized on this activity, so two sends cannot interleave their view updates. The bubble
	 * shows tick1 and the box is cleared before the request starts; only the text reply swaps in
	 * tick2.
	 */
	private synchronized void sendMessage(boolean isImage, String filepath, String message) {
		SsmMessagesPO msgPO = new SsmMessagesPO();
		msgPO.setMessage(message);
		// Must match the pattern of format, since createDateView and createMessageView parse this
		// value back.
		msgPO.setDateSent(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// createDateView returns null when today already has a header, so each day gets only one
		// header.
		View dateView = createDateView(msgPO);
		if (dateView != null) {
			chatMessagesLayout.addView(dateView);
		}
		
		final View tempMessageView = createMessageView(msgPO, R.drawable.tick1);
		chatMessagesLayout.addView(tempMessageView);
		scrollChatScreenToBottom();
		sendMessageTextBox.setText("");
		String url = PackageUtil.getBaseUrl(this)+"/mobile/cobroke/postCobrokeListing3.cobroke";
		if (!isImage) {
			// Only the callback below depends on the reply: it marks the bubble sent, then closes
			// the screen for a blast or sets hasSend for other types.
			new SimpleRequestResponseTask(this, url, getSendParameterMap(message),
					"Success", false,
					getString(R.string.pleaseWait),
					getString(R.string.ssm_sendingMessage),
					originalTitle,
					displayProgress, textviewLoadingTitle,
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json)
						throws Exception {
					updateMessageView(tempMessageView, R.drawable.tick2);
					if (isBlastSSM()) {
						activity.finish();
					} else {
						hasSend = true;
					}
					
				}
			}).execute();
		} else {
			// The image path gets no tick update. SendImageMessage only reports a failed upload in
			// onPostExecute.
			new SendImageMessage().execute(filepath);
		}
		
	}
	
	/**
	 * Maps an EXIF orientation to clockwise degrees, for example ORIENTATION_ROTATE_90 gives 90.
	 * Any other value returns 0, including the -99 default for a missing tag and the mirrored
	 * orientations, and the caller then uploads the file unrotated.
	 */
	private int rotateOrientation(int orientation) {
		int rotate = 0;
		switch (orientation) {
	        // an explicitly undefined orientation is not rotated, like ORIENTATION_NORMAL
	        case ExifInterface.ORIENTATION_UNDEFINED:
	        case ExifInterface.ORIENTATION_NORMAL:
	            rotate = 0;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            rotate = 90;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            rotate = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            rotate = 270;
	            break;
		}
		return rotate;
	}
	
	/**
	 * Uploads a photo as a multipart POST: each parameter becomes a text part and the image
	 * becomes a binary part named "filename". With no argument it sends tempPic.jpg from the app's
	 * external pictures directory; with one it sends that path. When EXIF asks for rotation, the
	 * image is decoded at quarter size, rotated and re-encoded as JPEG before upload.
	 */
	public class SendImageMessage extends AsyncTask<String, Void, Void> {
		
		JSONArray array;
		/**
		 * Set only for ClientProtocolException or IOException; onPostExecute reads it on the UI
		 * thread to report the failure.
		 */
		Exception error;
		
		@Override
		protected Void doInBackground(String... params) {
			 HttpClient httpclient = new DefaultHttpClient();
			 String urlToServer = PackageUtil.getBaseUrl(activity)+"/mobile/cobroke/postCobrokeListing3.cobroke";
			 Log.i("URL to server",urlToServer);
			 HttpPost httppost = new HttpPost(urlToServer);
			 Map<String, String> parameterMap = new HashMap<String, String>();
			    parameterMap.put("action", ACTION_AGENT_CONNECT_SEND_SSM_REVAMP);
				parameterMap.put(PARAM_IS_BLAST, isBlastSSM()?"true":"false");
				parameterMap.put(PARAM_USER_ID, UserDao.getUserId(context));
				parameterMap.put(PARAM_SENDING_PHOTO, "Yes");
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
				String dateLastLoad = sdf.format(new Date());
				parameterMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
				JSONArray list = new JSONArray(getSelectedUserIds());
				parameterMap.put(PARAM_USER_ID_LIST, list.toString());
			    try {
			    	MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			    	String paraToServer = "";
			    	// paraToServer is used only for the log line; HashMap gives no fixed part
			    	// order.
			    	for (Map.Entry<String,String> para:parameterMap.entrySet()) {
			    		entityBuilder.addTextBody(para.getKey(), para.getValue());
			    		paraToServer += para.getKey()+"="+para.getValue()+",";
			    	}
			        Log.i(">>>Parameters to server", paraToServer);
			    	File file;

			    	if (params.length == 0) {
						// On this path the rotated JPEG overwrites tempPic.jpg itself, so the
						// stored picture ends up upright.
						file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
						
						ExifInterface exif = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
						int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
			            		int rotate = rotateOrientation(orient);
			            		if (rotate > 0) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										// A sample size of 4 decodes a quarter of the width and
										// height, so a 4000x3000 photo becomes 1000x750 before
										// rotation.
										options.inSampleSize = 4;
			            			Bitmap bmp = BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg", options);
			            			Matrix mat = new Matrix();
			            			mat.postRotate(rotate);
			            			// The matrix carries the rotation; for 90 or 270 degrees the
			            			// new bitmap swaps width and height.
			            			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, false);
			            			FileOutputStream localFOS = null;
			            			try {
			            				localFOS = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
					            		bmp.compress(Bitmap.CompressFormat.JPEG, 100, 
					            					  localFOS);
			            			} catch (Exception e) {
			            				    e.printStackTrace();
			            			}finally {
			            				try {
					            			localFOS.close();
											file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
			            				} catch (Throwable ignore) {}
			            			}
			            		}
						
						entityBuilder.addBinaryBody("filename", file);
			    	} else {
						file = new File(params[0]);
						ExifInterface exif = new ExifInterface(params[0]);
						int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
			            		int rotate = rotateOrientation(orient);
			            		if (rotate > 0) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 4;
			            			Bitmap bmp = BitmapFactory.decodeFile(params[0], options);
			            			Matrix mat = new Matrix();
			            			mat.postRotate(rotate);
			            			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, false);
			            			FileOutputStream localFOS = null;
			            			try {
			            				// The rotated, downscaled JPEG is written to a copy in the
			            				// app's cache, so the chosen gallery file itself is left as
			            				// it is and only the uploaded copy is rotated.
			            				localFOS = new FileOutputStream(getCacheDir().getPath()+"/rotatedPic.jpg");
					            		bmp.compress(Bitmap.CompressFormat.JPEG, 100, 
					            					  localFOS);
			            			} catch (Exception e) {
			            				    e.printStackTrace();
			            			}finally {
			            				try {
					            			localFOS.close();
											file = new File(getCacheDir().getPath()+"/rotatedPic.jpg");
			            				} catch (Throwable ignore) {}
			            			}
			            		}
						
				        entityBuilder.addBinaryBody("filename", file);
			    	}
					HttpEntity entity = entityBuilder.build();
					httppost.setEntity(entity);
					// The status code is only logged; the body is read line by line, joined
					// without line breaks, and logged, and neither one sets error.
					HttpResponse response = httpclient.execute(httppost);
					Log.i("SendImageMessage", "SC:"+response.getStatusLine().getStatusCode());
					HttpEntity responseEntity = response.getEntity();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent(),
									"UTF-8"));
					String sResponse;
					StringBuilder s = new StringBuilder();
					while ((sResponse = reader.readLine()) != null) {
						s = s.append(sResponse);
					}
					Log.i("Response", s.toString());
			    } catch (ClientProtocolException e) {
			        e.printStackTrace();
			        error = e;
			    } catch (IOException e) {
			        e.printStackTrace();
			        error = e;
			    }
			return null;
		}

		@Override
        protected void onPostExecute(Void result) {
			// Only failures reach the user, through ExceptionHandler; a successful upload changes
			// nothing on screen.
			if (error != null) {
				new ExceptionHandler(activity, error).run();
			}
        }
	}
	
	/**
	 * Loads a bitmap from a URL off the UI thread, then shows it cropped through
	 * imageRnd.getCroppedBitmap, or sets the agent_stub2 background when the load returns null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    private ImageView mImage;

	    DownloadImageTask(ImageView image) {
	        this.mImage = image;
	    }

	    protected Bitmap doInBackground(String... urls) {
	    		return ImageUtil.getBitmapFromURL(urls[0]);
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        if (result != null) {
	        		Bitmap bmp = imageRnd.getCroppedBitmap(result, 80);
	        		mImage.setImageBitmap(bmp);
	        } else {
	        		mImage.setBackgroundResource(R.drawable.agent_stub2);
	        }
	    }
	}
	
	/**
	 * Posting defers the scroll until the queued layout pass has measured the views just added, so
	 * fullScroll reaches the new bottom.
	 */
	private void scrollChatScreenToBottom() {
		chatMessagesScrollView.post(new Runnable() {

			@Override
			public void run() {
				 chatMessagesScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			
		});
	}
	
	public void scrollDownMessage(View view) {
		
	}
	
	/**
	 * Finds the tick icon inside a bubble made by createMessageView and replaces it; sendMessage
	 * uses tick1 for pending and tick2 once the server replies.
	 */
	private void updateMessageView(View messageView, int layoutTicks) {
		ImageView tickImage = (ImageView) messageView.findViewById(R.id.imageview_ticks);
		tickImage.setImageDrawable(getResources().getDrawable(layoutTicks));
	}
	
	/**
	 * Returns a header view only for a day not yet in dateList, and null otherwise. The label is
	 * Today when the date is today, Yesterday when the date plus one day is today, and the
	 * weekday, day and month otherwise. A ParseException also yields null and leaves dateList
	 * unchanged.
	 */
	private View createDateView(SsmMessagesPO po) {
		View dateView = null;
		try {
			String poDate = formatDate.format(format.parse(po.getDateSent()));
			
			if (this.dateList.isEmpty() == false && dateList.contains(poDate)) {
				
			} else {
				SsmMessagesPO datePO = new SsmMessagesPO();
				Date thisPODate = format.parse(po.getDateSent());
				Date dayAfter = (Date) thisPODate.clone();
				// Date is lenient, so adding one to the last day of a month rolls over to the
				// first day of the next month.
				dayAfter.setDate(thisPODate.getDate()+1);
				
				if(DateUtil.isToday(thisPODate)) {
					datePO.setDateSent(getString(R.string.today));
				} else if (DateUtil.isToday(dayAfter)) {
					datePO.setDateSent(getString(R.string.yesterday));
				} else {
					datePO.setDateSent(formatDateDisplay.format(thisPODate));
				}
				
				// The day is recorded before inflating, so a later message on the same day skips
				// its header.
				dateList.add(poDate);
				
				LayoutInflater layoutInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
				dateView = layoutInflator.inflate(R.layout.ssm_messages_date_row_layout, null);
				TextView textviewDate = (TextView) dateView.findViewById(R.id.msg_Date);
				textviewDate.setText(datePO.getDateSent());
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return dateView;
		
	}
	
	/**
	 * Always uses the right-hand row layout, the one for the user's own messages. The bubble's
	 * date label shows the day key only, with no time, and stays empty when parsing fails.
	 */
	private View createMessageView(final SsmMessagesPO po, int layoutTicks) {
		//Inflate a message view and add them to views
		LayoutInflater layoutInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String date = "";

		View messageView = layoutInflator.inflate(R.layout.ssm_messages_right_row_layout, null);
		
		try {
			date = formatDate.format(format.parse(po.getDateSent()));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		ImageView tickImage = (ImageView) messageView.findViewById(R.id.imageview_ticks);
		tickImage.setImageDrawable(getResources().getDrawable(layoutTicks));
		
		
		// The long-press copy below copies this processed text, not the raw po.getMessage() value.
		final String message = StringUtil.replaceCenterDot(po.getMessage());
		TextView senderMsg = (TextView) messageView.findViewById(R.id.User_msg);
		senderMsg.setText(message);
		TextView MsgDate = (TextView) messageView.findViewById(R.id.msg_Date);
		
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// bubble into tappable links.
		Linkify.addLinks(senderMsg, Linkify.ALL);
		MsgDate.setText(date);
		
		senderMsg.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
		       String[] actions = new String[] { "Copy" };

				AlertDialog.Builder builder = new AlertDialog.Builder(SSMComposeActivity.this);

				builder.setTitle("Action").setItems(actions, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        // The 'which' argument contains the index position
				        // of the selected item
				    	if (which == 0) {
				    		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				    		clipboard.setText(message);
				    	}
				     }
				});
				builder.create();
				builder.show();
		         return true;
			}			
		});	
		return messageView;
	}
	
	 /**
	  * Returns the messages with header entries inserted. A header entry carries the label in
	  * dateSent and "date" as its source id. The first message always gets one unless its day is
	  * in dateList, and a later message gets one when its day differs from the last header's day.
	  * With days D1, D1, D2 the result is header D1, m, m, header D2, m. An empty input gives an
	  * empty list, and a ParseException ends the loop and returns what was built so far.
	  */
	 public ArrayList<SsmMessagesPO> populateListWithDateLabel(List<SsmMessagesPO> list) {
		 ArrayList<SsmMessagesPO> ssmMessagesPOList = new ArrayList<SsmMessagesPO>();
		 if (list.size() > 0) {
			 final SsmMessagesPO po = list.get(list.size() - 1);
				try {
					// Starting from the newest message's day means a message that matches it
					// before any header gets none, except at index 0.
					String latestMsgDate = formatDate.format(format.parse(po.getDateSent()));
					
					for (int i = 0; i < list.size(); i++) {
						SsmMessagesPO po1 = list.get(i);
						String po1Date = formatDate.format(format.parse(po1.getDateSent()));
						
						if ((latestMsgDate.equals(po1Date) == false || i == 0) && 
								dateList.contains(po1Date) == false) {
							SsmMessagesPO datePO = new SsmMessagesPO();
							Date thisPODate = format.parse(po1.getDateSent());
							Date dayAfter = (Date) thisPODate.clone();
							dayAfter.setDate(thisPODate.getDate()+1);
							
							if(DateUtil.isToday(thisPODate)) {
								datePO.setDateSent(getString(R.string.today));
							} else if (DateUtil.isToday(dayAfter)) {
								datePO.setDateSent(getString(R.string.yesterday));
							} else {
								datePO.setDateSent(formatDateDisplay.format(thisPODate));
							}
							
							datePO.setSourceUserEncryptedId("date");
							ssmMessagesPOList.add(datePO);
							latestMsgDate = po1Date;
							dateList.add(po1Date);
						}
						ssmMessagesPOList.add(po1);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
		 }
		 return ssmMessagesPOList;
	 }
	 
	 /**
	  * Ignores the View argument and always hides the keyboard for the message box.
	  */
	 public void hideKeyboard (View view) {
		 UIUtil.removeKeyboard(this, sendMessageTextBox);
	 }
	
	/**
	 * Starts a LoadSSMConversationsAsyncTask each time the screen stops, including when another
	 * screen such as chat info covers it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		new LoadSSMConversationsAsyncTask(this).execute("");
	}
	
	
	/**
	 * Add members acts only on RESULT_OK. The gallery branch checks data for null instead of the
	 * result code. The camera branch only stores the URI string from CameraDialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SSMCOMPOSEACTIVITY_GROUP_ADD_MEMBERS) {
			if (resultCode == RESULT_OK) {
				// The returned map replaces agentsToAdd; loadMembers then appends its values to
				// selectedAgents.
				agentsToAdd = (HashMap<String, AgentPO>) data.getSerializableExtra("agentsToAdd");
				loadMembers();		
			}
		} else if (requestCode == SSMCOMPOSEACTIVITY_GROUP_PHOTO_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				
				// The query may return a null cursor, which leaves filePath null and leads to the
				// empty-message alert below.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String filePath = null;
				if (cursor != null) {
					// The file path is read from the MediaStore DATA column of the first row the
					// query returns. With no row or no such column it stays null.
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
	
				if (StringUtil.isNullOrEmpty(filePath)) {
					UIUtil.getAlertDialog(this, "Agent Connect", getString(R.string.emptyMessage)).show();
				} else {
					// Sends the gallery photo with a null message text; SendImageMessage uploads
					// the file at this path, or a rotated copy of it.
					sendMessage(true, filePath, null);
				}
			}
		} else if (requestCode == SSMCOMPOSEACTIVITY_GROUP_CAMERA) {
			if (resultCode == RESULT_OK) {
				uriString = CameraDialog.getUriString();
			}
		}
	}
	
	/**
	 * Appends each agent in agentsToAdd to selectedAgents in the map's iteration order, then
	 * rebuilds the recipient line, so later sends include the new members in userIds.
	 */
	private void loadMembers() {
		Iterator<Map.Entry<String, AgentPO>> it = agentsToAdd.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, AgentPO> po = it.next();
			selectedAgents.add(po.getValue());
		}
		setRecipientList();
	}
	
}
