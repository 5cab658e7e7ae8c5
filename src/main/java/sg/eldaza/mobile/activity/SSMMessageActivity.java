/*
 * Shows one SSM conversation and lets the user send text and photos in it. The screen first works
 * out the conversation kind (single, group, blast, announcement or My Circles) from intent extras
 * or from a server member lookup, and sets up the header to match. Messages are read from
 * SSMMessageDao a page at a time. The server is then asked for anything newer; replies are written
 * to the local database, read back, and added as rows to a LinearLayout inside a ScrollView. Text
 * goes out through SimpleRequestResponseTask and photos through the SendImageMessage multipart
 * task, and createNewConvo runs first when there is no conversationId yet. The fields
 * ssmMessageList, ssmMessageToAdd, dateList, removeViewCount and the two message totals are shared
 * by every load and send path, so their order of update matters.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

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
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.CameraDialog;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.ActivityParamVO;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedCornerImage;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.SSMMessageRetrievalAsynTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * All network callbacks, the load-more button and the notification receiver read and write the
 * same fields on this one instance, so a change to how one path updates the lists or counters
 * affects the others.
 */
public class SSMMessageActivity extends BaseActivity {

    /**
     * The ACTION_* values go into the PARAM_ACTION form field. Every request in this class posts
     * to the same endpoint, and this field picks the server operation; the other PARAM_* constants
     * are form field names.
     */
    protected static final String ACTION_CREATE_NEW_SSM_CONVERSATION_AND_MESSAGE = "createSendToSsmConversation";
    protected static final String ACTION_CREATE_SSM_CONVERSATION = "createSsmConversation";
    protected static final String ACTION_GET_CONVO_INFO = "getSsmConversationInfo";
    protected static final String ACTION_LOAD_SSM_BLAST = "loadSsmBlast";
    protected static final String ACTION_LOAD_SSM_MESSAGE = "loadSsmMessages";
    protected static final String ACTION_LOAD_SSM_MESSAGE_REVAMP = "loadSsmMessages";
    protected static final String ACTION_SEND_SSM_BLAST_REPLY = "sendSsmBlastReply";
    protected static final String ACTION_SEND_SSM_REPLY = "sendSsmReply";
    protected static final String ACTION_SEND_SSM_REPLY_REVAMP = "sendSsm";
    protected static final String PARAM_ACTION = "action";
    protected static final String PARAM_CONVERSATION_ID = "conversationId";
    protected static final String PARAM_CONVERSATION_TITLE = "conversationTitle";
    protected static final String PARAM_DATE_LAST_LOAD = "dateLastLoad";
    protected static final String PARAM_FILENAME = "filename";
    protected static final String PARAM_MESSAGE = "message";
    protected static final String PARAM_NUM_OF_RESULTS = "numOfResults";
    protected static final String PARAM_SENDING_PHOTO = "sendingPhoto";
    protected static final String PARAM_START_INDEX = "startIndex";
    protected static final String PARAM_USER_ID = "userId";
    protected static final String PARAM_USER_IDS = "userIds";
    protected static final String PARAM_USER_ID_LIST = "userIds";
    /**
     * Caps how many recipients are kept in agentsToCreate for a new blast. In setViews, entries
     * beyond this index are removed before the group list is shown, so only the first 300 user ids
     * reach generateNewConvoParameterMap.
     */
    private static final int MAX_AGENTS_TO_LOAD_FOR_BLAST = 300;
    protected static final String PARAM_IS_BLAST = "isBlast";
    /**
     * View type returned by getItemViewType when a message's source user id equals ADMIN_ID; such
     * rows reuse the date-row layout and show the message text centred.
     */
    private static final int SSM_SYSTEM_MESSAGE = 6;
    private static final String ADMIN_ID = "1216822";
    private static final String NAME_SRX = "SRX";
    private static final String NAME_MY_CIRCLES = "My Circles";
    private static final int OTHER_PHOTO = 3;
    private static final int OWN_PHOTO = 1;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. A RESULT_OK coming
     * back for SSMMESSAGE_ACTIVITY from either chat info screen closes this screen as well.
     */
    private final int SSMMESSAGE_ACTIVITY = 1005;
    private final int SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS = 1901;
    private final int SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY = 1902;
    private final int SSMMESSAGEACTIVITY_GROUP_CAMERA = 1903;
    private final int SSMMESSAGEACTIVITY_VIEW_IMAGE = 1904;
    /**
     * Page size for reads from the local database in loadPastSsmMessages. It is also the
     * look-ahead used to decide whether older messages must first be fetched from the server.
     */
    private static final int MAX_SSM_MESSAGES_LOAD = 25;
    /**
     * Total message count reported by the server for this conversation; compared with
     * ssmMessageList.size() to decide whether the "Load Earlier Messages" button is shown.
     */
    private int totalSsmMessage;
    /**
     * Count of this conversation's messages held in the local database, refreshed after every
     * write. When it cannot cover the next page, older messages are requested from the server.
     */
    private int totalSsmMessageLocal;
    private static final int OTHER_MESSAGE = 2;
    private static final int OWN_MESSAGE = 0;
    private static final int UNCLASSIFIED = 5;
    private static final int DATE = 4;
    private static final String DELIMITER = ";";
    /**
     * Height of chatMessagesLayout taken just before older rows are prepended; scrollBackHandler
     * uses the growth since then to keep the previously visible rows in place.
     */
    private int chatMessagesLayoutHeight = 0;
    private String lastSeen;
    private String email;
    private String phone;
    private String name;
    private String conversationId;
    private String conversationType;
    private String uriString;
    private String encryptedUserId;
    /**
     * Message objects currently rendered, with older batches inserted at the front and newer ones
     * appended. Its size is the offset for the next local page and the startIndex for server
     * requests for older messages.
     */
    private List<SsmMessagesPO> ssmMessageList = new ArrayList<SsmMessagesPO>();
    /**
     * Scratch list used only by addDummySsmMessage, removeDummySsmMessage and reloadSsmMessages.
     */
    private ArrayList<SsmMessagesPO> ssmMessagesPOList = new ArrayList<SsmMessagesPO>();

    /**
     * Number of trailing messages dropped from ssmMessageList because the server returned them
     * again; populateMessageInfo removes the same number of trailing child views and then resets
     * it to zero.
     */
    private int removeViewCount = 0;
    /**
     * True while child 0 of chatMessagesLayout is the load-more button, so populateMessageInfo
     * knows to remove it before inserting rows.
     */
    private boolean isLoadMoreVisible = false;
    protected String errorMsg;
    protected String sendMessageErrorMsg;
    /**
     * When true, sendMessage throws an InterruptedException so the failure is reported through
     * ExceptionHandler instead of sending.
     */
    private boolean isSendMessageTimeout = false;
    private String userNumber;
    private boolean isNew;

    List<SsmMessagesPO> ssmMessageListServerSide = new ArrayList<>();
    private List<PhotoPO> photos;
    private List<AgentPO> agentList;
    private HashMap<String, AgentPO> agentsToAdd;
    private String otherUser;
    private String dateLastLoad;
    private Bitmap bmp;
    private ImageLoader iLoader;

    /**
     * Sender name to display colour for group chats, so each name keeps one random colour for the
     * life of this screen; two senders with the same name share a colour.
     */
    private HashMap<String, Integer> agentColorMap = new HashMap<String, Integer>();
    /**
     * Views removed from chatMessagesLayout in handleSentMessage before the confirmed messages are
     * rendered; sendMessage empties it at the start of each send.
     */
    private List<View> tempViewList = new ArrayList<View>();
    /**
     * Day keys in dd-MM-yyyy form that already have a label row. populateListWithDateLabel checks
     * it so a day gets only one header across batches; reloadSsmMessages clears it along with the
     * rows.
     */
    private List<String> dateList;
    /**
     * Number of older messages asked for per server request, sent with PARAM_START_INDEX when
     * loading backwards.
     */
    protected static final String DEFAULT_NUM_OF_RESULTS = "50";
    protected static final String PARAM_IS_LOAD_OLD_MESSAGES = "isBefore";
    /**
     * Recipients chosen before the conversation exists, read from the "AgentPOList" extra. They
     * decide single versus blast setup in setViews and supply the user ids when the conversation
     * is created.
     */
    private List<AgentPO> agentsToCreate;
    private ImageView imageAgent;
    private TextView textviewViewChatInfo;
    private TextView textviewAddMembers;
    private LinearLayout chatMessagesLayout;
    private SSMMessageDao messageDB;
    private SSMConversationDao conversationDB;
    private List<SsmMessagesPO> ssmMessageToAdd;
    private ScrollView chatMessagesScrollView;
    private EditText sendMessageTextBox;
    private ImageButton btnCamera;
    public List<String> photoUrl;
    private AutoChangeBackgroundButton btnSend;
    private Button buttonLoadMore;
    private Button senderNameButton;
    private TextView recipientTextView;
    private String adminId;
    private boolean admin;
    private TextView textviewViewChatInfoGroup;
    private TextView textviewSSMGroupReceipients; //this is the textview at the bottom showing "active recipients"
    private LinearLayout originalTitle;
    private RelativeLayout displayProgress;
    private TextView textviewLoadingTitle;
    private TextView agentNameOnTitle;
    private TextView agentNameSubtitle;
    private RelativeLayout layoutSsmGroup;
    private LinearLayout layoutSsmBlastMessage;
    private LinearLayout layoutSendMessage;
    private TextView txtAgentPhone;
    private View activityRootView;
    private RoundedImageView imageRnd;
    private ImageView selectedPhoto;

    private View viewAgentContainer;
    private View viewSSMBlastMessage;
    private Runnable viewResult;
    private Runnable sendMessageResult;

    /**
     * Aliases of this used inside anonymous listeners and inner tasks where this would refer to
     * the inner object.
     */
    private SSMMessageActivity activity = this;
    private Context context = this;
    /**
     * formatDate gives the per-day key, formatDateDisplay the label text, and format parses the
     * yyyy-MM-dd HH:mm:ss stamps carried by messages. Because that pattern is fixed-width and
     * ordered from year down to seconds, stamps in it also compare correctly as plain strings.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat formatDateDisplay = new SimpleDateFormat("EEE, dd MMM");
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Project image loader used for the header photo and for the disk cache of thumbnails; the
     * Universal Image Loader instance iLoader downloads thumbnails that are not cached yet.
     */
    private sg.eldaza.mobile.image.ImageLoader imageLoader = new sg.eldaza.mobile.image.ImageLoader(this);
    private Handler handler = new Handler();
    /**
     * Thumbnail bitmaps keyed by thumb URL; checked before the disk file and the network in
     * createMessageView.
     */
    private MemoryCache memoryCache = new MemoryCache();

    @Override
    int getRootLayout() {
        return R.layout.ssm_messages_list;
    }

    /**
     * Expects the launching intent to carry extras; a missing "isNew" reads as false, and a
     * missing "AgentPOList" leaves agentsToCreate null.
     */
    @Override
    void getParametersFromIntent() {
        conversationId = getIntent().getExtras().getString(PARAM_CONVERSATION_ID);
        conversationType = getIntent().getExtras().getString("conversationType");
        name = getIntent().getExtras().getString("name");
        otherUser = getIntent().getExtras().getString("otherUser");
        agentsToCreate = ((ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList"));
        isNew = (getIntent().getExtras().getBoolean("isNew"));
    }

    @Override
    void setViews() {
        // The encrypted id marks locally created placeholder messages as the user's own.
        encryptedUserId = UserDao.getEncryptedUserId(this);
        messageDB = new SSMMessageDao(this);
        conversationDB = new SSMConversationDao(this);
        dateList = new ArrayList<String>();
        iLoader = ImageLoader.getInstance();
        // The Universal Image Loader singleton is initialised here with default settings before
        // any thumbnail download.
        iLoader.init(ImageLoaderConfiguration.createDefault(context));

        agentNameOnTitle = (TextView) findViewById(R.id.titleTextView);
        agentNameSubtitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
        layoutSsmBlastMessage = (LinearLayout) findViewById(R.id.linearLayout_ssm_blast_message);
        layoutSendMessage = (LinearLayout) findViewById(R.id.linearlayout_sendMessage);
        chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
        chatMessagesLayout = (LinearLayout) findViewById(R.id.linearlayout_message);
        layoutSsmGroup = (RelativeLayout) findViewById(R.id.relativeLayout_ssmGroupInfo);
        originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);

        displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
        textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);
        textviewViewChatInfo = (TextView) findViewById(R.id.textView_ssmViewChatInfo);
        textviewAddMembers = (TextView) findViewById(R.id.textView_ssmMessageAddMember);
        textviewViewChatInfoGroup = (TextView) findViewById(R.id.textView_ssmViewChatInfoGroup);
        textviewSSMGroupReceipients = (TextView) findViewById(R.id.textView_ssmGroupReceipients);

        txtAgentPhone = (TextView) findViewById(R.id.textView_ssmAgentNumber);
        sendMessageTextBox = (EditText) findViewById(R.id.TextView_Message);
        btnCamera = (ImageButton) findViewById(R.id.imageButton_ssmCamera);
        btnSend = (AutoChangeBackgroundButton) findViewById(R.id.ButtonSend);
        imageAgent = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
        photos = new ArrayList<PhotoPO>();

        layoutSsmBlastMessage = (LinearLayout) findViewById(R.id.linearLayout_ssm_blast_message);
        layoutSendMessage = (LinearLayout) findViewById(R.id.linearlayout_sendMessage);

        // An existing conversation gets its members and photos from the server; a new chat takes
        // its setup from agentsToCreate instead.
        if (!StringUtil.isNullOrEmpty(conversationId)) {
            Log.i(">>>>>>>> convo Id", conversationId);
            getConvoInfo();
        } else {
            // Only runs when no name was passed. One recipient makes a single chat, 2 to 300 make
            // a blast, and more than 300 are cut down to the first 300. For example, 450
            // recipients: the loop removes the element at index 300 until 300 remain, and the
            // subtitle reads "First 300 members".
            if (agentsToCreate != null && agentsToCreate.size() > 0) {// new chat
                if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() == 1) {//single chat
                    name = agentsToCreate.get(0).getName();
                    otherUser = agentsToCreate.get(0).getUserId();

                    if (StringUtil.isNullOrEmpty(conversationType)) {
                        conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE;
                    }
                    updateSingleChat(agentsToCreate.get(0));
                } else if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() > 1 && agentsToCreate.size() <= MAX_AGENTS_TO_LOAD_FOR_BLAST) {//Blast SSM
                    name = "SSM Blast";
                    if (StringUtil.isNullOrEmpty(conversationType)) {
                        conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY;
                    }

                    layoutSsmGroup.setVisibility(View.GONE);
                    updateGroupList(agentsToCreate);
                } else if (StringUtil.isNullOrEmpty(name) && agentsToCreate.size() > MAX_AGENTS_TO_LOAD_FOR_BLAST) {// new SSM Blast with more than MAX_AGENTS_TO_LOAD_FOR_BLAST recipients
                    name = "SSM Blast";
                    if (StringUtil.isNullOrEmpty(conversationType)) {
                        conversationType = Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY;
                    }
                    layoutSsmGroup.setVisibility(View.GONE);
                    while(agentsToCreate.size()>MAX_AGENTS_TO_LOAD_FOR_BLAST) {
                        agentsToCreate.remove(MAX_AGENTS_TO_LOAD_FOR_BLAST);
                    }
                    updateGroupList(agentsToCreate);
                    agentNameSubtitle.setText("First "+MAX_AGENTS_TO_LOAD_FOR_BLAST+" members");
                }
            }
        }
        // From here on the conversation-type checks call equals on conversationType, so it must be
        // non-null by now, either from the intent or from one of the branches above.
        if (!isGroupChat() && !isBlastSSM() && !isMyCircles()) {
            viewAgentContainer = findViewById(R.id.linearLayout_ssmAgentContact);
        } else {
            viewAgentContainer = findViewById(R.id.linearLayout_ssmGroupInfo);
        }
        viewSSMBlastMessage = layoutSsmBlastMessage;
        if (photoUrl == null) {
            photoUrl = new ArrayList<String>();
        }
        // The agent photo URL is keyed by otherUser, with spaces encoded as %20 before loading.
        String photoAgentUrl = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + otherUser;
        if (isSingleChat()) {
            // The pending request and the cache are cleared first so that a photo from an earlier
            // conversation is not shown in this header.
            imageLoader.cancelLoadImage(imageAgent); //clear prev photo registered to this image
            imageLoader.clearCache();
            imageLoader.DisplayRoundImage(photoAgentUrl.replaceAll(" ", "%20"), imageAgent, activity);
            agentNameSubtitle.setVisibility(View.GONE);
        } else if (isBlastSSM() || isGroupChat() || isMyCircles()) {
            if (isBlastSSM()) {
                layoutSsmBlastMessage.setVisibility(View.VISIBLE);
                imageAgent.setImageResource(R.drawable.ic_blast_blue);
            } else {
                imageAgent.setImageResource(R.drawable.ic_ssm_group_blue);
            }
        } else if (isAnnouncement() && name.equalsIgnoreCase(NAME_SRX)) {
            imageAgent.setImageResource(R.drawable.ic_srx_white);
        }
        // Announcement conversations are read-only: the send bar and subtitle are hidden and the
        // title gets an " Announcements" suffix.
        if (isAnnouncement()) {
            agentNameOnTitle.setText(name + " Announcements");
            agentNameOnTitle.setTextAppearance(context, R.style.TextSize6a);
            agentNameOnTitle.setTypeface(agentNameOnTitle.getTypeface(), Typeface.BOLD);
            layoutSendMessage.setVisibility(View.GONE);
            agentNameSubtitle.setVisibility(View.GONE);
        } else {
            System.out.println("name "+name);
            agentNameOnTitle.setText(name);
        }
        // Blast and My Circles conversations never show the add-members action, whatever the admin
        // flag later says.
        if (isBlastSSM() || isMyCircles()) {
            setNonAdminLayout();
        }
        // For an existing conversation, totalSsmMessage starts at the local count so the load-more
        // check works before the server answers. Messages are then drawn from the database first,
        // and startThreadToRetrieveMessage asks the server for anything newer than the latest
        // stored message.
        if (!StringUtil.isNullOrEmpty(conversationId) && !isNew) {
            messageDB.open();
            totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);
            messageDB.close();
            totalSsmMessage = totalSsmMessageLocal;
            Log.i(">>>>>>>>>> totalSsmMessage after local load", Integer.toString(totalSsmMessage));
            loadPastSsmMessages();
            hideKeyboard();
            scrollChatScreenToBottom();
            startThreadToRetrieveMessage(false, false);
        }

        // Giving focus to the root layout instead of the text box keeps the soft keyboard closed
        // on entry; ADJUST_RESIZE makes the window shrink when the keyboard opens, which the
        // layout listener below detects.
        activityRootView = findViewById(R.id.relativelayout_main);
        activityRootView.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The recipients list can be longer than its TextView, so it is made scrollable.
        textviewSSMGroupReceipients.setMovementMethod(new ScrollingMovementMethod());
        hideKeyboard();
        setAllListeners();

    }

    private void setAllListeners() {
        // A height difference of more than 100 pixels between the root view and this layout is
        // taken to mean the keyboard is open. For example, 1920 against 1100 gives 820, so the
        // chat scrolls to the newest message.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) { // most likely the soft keyboard is shown
                            scrollChatScreenToBottom();
                        }
                    }
                });
        // Tapping the header photo toggles the contact or group panel; for blasts the blast
        // message panel is shown whenever that panel is hidden, and hidden when it opens.
        if(!isAnnouncement() && !isMyCircles()) {
            imageAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewAgentContainer.getVisibility() == View.GONE) {
                        UIUtil.expand(viewAgentContainer);
                        if (viewSSMBlastMessage.getVisibility() == View.VISIBLE) {
                            UIUtil.collapse(viewSSMBlastMessage);
                        }
                    } else {
                        UIUtil.collapse(viewAgentContainer);
                        if (isBlastSSM()) {
                            UIUtil.expand(viewSSMBlastMessage);
                        }
                    }
                }
            });
        }
        chatMessagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatInfo();
            }
        });
        // Opens the single-chat info screen. For a single chat it takes email and phone from the
        // member whose id differs from the current user; if several differ, the last one wins.
        // Email falls back from getEmail to getEmailAddress to an empty string.
        final View.OnClickListener clickViewChatInfo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSingleChat() && agentList != null)
                    for (AgentPO po : agentList) {
                        if (!po.getUserId().equals(UserDao.getUserId(context))) {
                            email = !StringUtil.isNullOrEmpty(po.getEmail()) ? po.getEmail() : !StringUtil.isNullOrEmpty(po.getEmailAddress()) ? po.getEmailAddress() : "";
                            phone = po.getMobile();
                        }
                    }
                Intent intent = new Intent(SSMMessageActivity.this, SSMMessageChatInfoActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                intent.putExtra("email", email);
                intent.putExtra("lastseen", "Hardcoded: last seen ...");
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId);
                intent.putExtra("photos", new Gson().toJson(photos));

                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                // If DownloadImageTask has not produced a bitmap, the header ImageView's drawable
                // is used; that drawable must be a BitmapDrawable for the cast to work. The bitmap
                // is kept in bmp and reused on later taps.
                if (bmp == null) {
                    ImageView imgView = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
                    BitmapDrawable d = (BitmapDrawable) imgView.getDrawable();
                    bmp = d.getBitmap();
                }

                // The photo is sent to the info screen as PNG bytes in the "image" extra.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bStream);
                byte[] byteArrayAgentImage = bStream.toByteArray();
                intent.putExtra("image", byteArrayAgentImage);

                startActivityForResult(intent, SSMMESSAGE_ACTIVITY);
            }
        };
        textviewViewChatInfo.setOnClickListener(clickViewChatInfo);
        textviewAddMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SSMNewChatActivity.class);
                i.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
                i.putExtra(PARAM_CONVERSATION_ID, conversationId);
                startActivityForResult(i, SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS);
            }
        });
        // Opens the group info screen with admin status and a member map. Keys are "name
        // (contactNumber)", so two members with the same name and number collapse into one entry.
        final View.OnClickListener clickViewChatInfoGroup = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SSMMessageActivity.this, SSMMessageChatInfoGroupActivity.class);
                intent.putExtra("name", name);
                intent.putExtra(PARAM_CONVERSATION_ID, conversationId);
                intent.putExtra("conversationType", conversationType);
                intent.putExtra("photos", new Gson().toJson(photos));
                intent.putExtra("admin", admin);
                intent.putExtra("adminId", adminId);
                HashMap<String, AgentPO> agents = new HashMap<String, AgentPO>();

                if (agentList != null) {
                    for (AgentPO po : agentList) {
                        String key = po.getName() + " (" + po.getContactNumber() + ")";
                        agents.put(key, po);
                    }
                    intent.putExtra("agentsInChatGroup", agents);
                }
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                if (bmp == null) {
                    ImageView imgView = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
                    BitmapDrawable d = (BitmapDrawable) imgView.getDrawable();
                    bmp = d.getBitmap();
                }

                bmp.compress(Bitmap.CompressFormat.PNG, 100, bStream);
                byte[] byteArrayAgentImage = bStream.toByteArray();
                intent.putExtra("image", byteArrayAgentImage);
                startActivityForResult(intent, SSMMESSAGE_ACTIVITY);
            }
        };
        // For blasts the whole group info bar opens the info screen, not only its label.
        if(isBlastSSM()) {
            layoutSsmGroup.setOnClickListener(clickViewChatInfoGroup);
        }
        textviewViewChatInfoGroup.setOnClickListener(clickViewChatInfoGroup);

        // These touch listeners only collapse the info panel and return false, so the scroll, text
        // entry and send button still get the event.
        chatMessagesScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideChatInfo();
                return false;
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatInfo();
                //show menu with click on camera
                CameraDialog.generateCameraDialog(context, SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY, SSMMESSAGEACTIVITY_GROUP_CAMERA).show();
            }
        });

        sendMessageTextBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideChatInfo();
                return false;
            }
        });
        btnSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideChatInfo();
                return false;
            }
        });
        // The phone listener captures name and phone as they are now; updateSingleChat rebuilds it
        // once the member details arrive.
        setPhoneClickListener(name, phone);
        // The title opens the info screen that matches the conversation. For a new chat with one
        // chosen recipient it opens the single-chat info screen even though no conversation exists
        // yet.
        if (!StringUtil.isNullOrEmpty(conversationId) && !isNew) {
            if (isGroupChat() || isBlastSSM()) {
                originalTitle.setOnClickListener(clickViewChatInfoGroup);
            } else if (isSingleChat()) {
                originalTitle.setOnClickListener(clickViewChatInfo);
            }
        } else if (agentsToCreate != null && agentsToCreate.size()==1) {
            originalTitle.setOnClickListener(clickViewChatInfo);
        }
    }

    /**
     * Builds the shared clickListenerPhone from the given values; views that attach it afterwards
     * show a dialog with exactly these values.
     */
    private void setPhoneClickListener(final String name, final String phone) {
        clickListenerPhone = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDialog.generatePhoneDialog(context, name, phone, "").show();
            }
        };
    }

    private View.OnClickListener clickListenerPhone;

    /**
     * Hides the add-members action and re-centres "view chat info" in its RelativeLayout so the
     * bar does not look one-sided.
     */
    private void setNonAdminLayout() {
        textviewAddMembers.setVisibility(View.GONE);
        //center the "view chat info"
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textviewViewChatInfoGroup.setLayoutParams(lp);
    }

    /**
     * Collapses the contact or group panel if it is open and, for blasts, brings the blast message
     * panel back.
     */
    private void hideChatInfo() {
        if (viewAgentContainer.getVisibility() == View.VISIBLE) {
            UIUtil.collapse(viewAgentContainer);
            if(isBlastSSM()) {
                UIUtil.expand(viewSSMBlastMessage);
            }
        }
    }

    /**
     * Handles results from the info screens, the add-members picker, the gallery, the camera and
     * the full-size photo viewer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SSMMESSAGE_ACTIVITY && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == SSMMESSAGEACTIVITY_GROUP_ADD_MEMBERS && resultCode == RESULT_OK) {
            // The picked members come back as a map; getConvoInfo reloads the member list from the
            // server so the header reflects them.
            agentsToAdd = (HashMap<String, AgentPO>) data.getSerializableExtra("agentsToAdd");
            getConvoInfo(); //get the updated group chat
        } else if (requestCode == SSMMESSAGEACTIVITY_GROUP_PHOTO_GALLERY) {//photo gallery
            // The gallery branch does not check resultCode; a null data intent is what separates a
            // cancelled pick from a real one.
            if (data != null) {//data will be null if user press back!
                // Get the Image from data
                Uri uri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                // No cursor, no row or no data column leaves the path null; sendMessage then
                // asks for a photo again.
                String path = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Move to first row
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                final String filePath = path;

                // The user confirms before the photo is sent; the chosen path, null or not, goes
                // to sendMessage as an image.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.ssm_send_image_confirmation)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendMessage(true, filePath, null);
                            }
                        }).create().show();
            }
        } else if (requestCode == SSMMESSAGEACTIVITY_GROUP_CAMERA && resultCode == RESULT_OK) {//camera
            // The camera result carries no data here; the target URI is read from the value
            // CameraDialog kept when it launched the camera.
            uriString = CameraDialog.getUriString();
            sendMessage(true, uriString, null);
        } else if (requestCode == SSMMESSAGEACTIVITY_VIEW_IMAGE) {
            // Removes the highlight tint that photoClickListener put on the tapped thumbnail
            // before opening the viewer.
            selectedPhoto.clearColorFilter();
        }

    }

    /**
     * Builds the recipients text as "Name(number); " for each member, preferring contact number
     * over mobile, and sets the member count. For example, members A with contact number 9123 and
     * B with neither give "A(9123); B(); " and "2 members". A null list leaves both views as they
     * were.
     */
    private void updateGroupList(List<AgentPO> agentList) {
        if (agentList != null) {
            String agents = "";
            for (AgentPO po : agentList) {
                final String s = !StringUtil.isNullOrEmpty(po.getContactNumber()) ? po.getContactNumber() : !StringUtil.isNullOrEmpty(po.getMobile()) ?  po.getMobile() : "";
                agents += po.getName() + "(" + s + "); ";
            }
            textviewSSMGroupReceipients.setText(agents);
            agentNameSubtitle.setText(Integer.toString(agentList.size()) + " members");
        }
    }

    /**
     * Fills the single-chat header from the other member. Mobile is preferred over contact number
     * here, the reverse of updateGroupList, and the phone text view gets a freshly built dialog
     * listener. A null member, as getOtherUser returns when nobody else is found, changes nothing.
     */
    private void updateSingleChat(AgentPO po) {
        if (po != null) {
            name = po.getName();
            agentNameOnTitle.setText(name);
            phone = !StringUtil.isNullOrEmpty(po.getMobile()) ? po.getMobile() : !StringUtil.isNullOrEmpty(po.getContactNumber()) ? po.getContactNumber() : "";
            email = !StringUtil.isNullOrEmpty(po.getEmail()) ? po.getEmail() : !StringUtil.isNullOrEmpty(po.getEmailAddress()) ? po.getEmailAddress() : "";
            otherUser = po.getUserId();

            txtAgentPhone.setText(phone);
            setPhoneClickListener(name, phone);
            txtAgentPhone.setOnClickListener(clickListenerPhone);

            String photoAgentUrl = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid=" + otherUser;
            imageLoader.cancelLoadImage(imageAgent); //clear prev photo registered to this image
            imageLoader.DisplayRoundImage(photoAgentUrl.replaceAll(" ", "%20"), imageAgent, activity);
        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column. Any RuntimeException,
     * including a null cursor or a missing column, is swallowed, and the method returns null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String s = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
            cursor.close();
            return s;
        }catch (RuntimeException e){

        }
        return s;

    }

    /**
     * Builds a placeholder message marked as the user's own. A photo placeholder uses the same
     * path for photo and thumbnail, so createMessageView treats it as a local file because it does
     * not start with http.
     */
    private void addDummySsmMessage(String message, String date, String photoURL) {
        SsmMessagesPO po = new SsmMessagesPO();
        if (StringUtil.isNullOrEmpty(photoURL)) {
            po.setMessage(message);
        } else {
            po.setPhotoUrl(photoURL);
            po.setThumbUrl(photoURL);
        }
        po.setDateSent(date);
        po.setSourceUserEncryptedId(encryptedUserId);
        ssmMessagesPOList.add(po);
    }

    /**
     * Removes the most recently added placeholder; the list must not be empty.
     */
    public void removeDummySsmMessage() {
        ssmMessagesPOList.remove(ssmMessagesPOList.size() - 1);
    }

    private void hideKeyboard() {
        UIUtil.removeKeyboard(SSMMessageActivity.this, sendMessageTextBox);
    }

    public void hideKeyboard(View view) {//hide keyboard
        hideKeyboard();
    }

    /**
     * Posting defers the scroll until after the pending layout pass, so rows added just before are
     * counted in the scroll range.
     */
    private void scrollChatScreenToBottom() {
        // scroll to the bottom of the chat screen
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
     * Single chat means a one-to-one type that is neither My Circles nor an announcement; like the
     * other type checks it needs a non-null conversationType.
     */
    private boolean isSingleChat() {
        return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE) && !isMyCircles() && !isAnnouncement();
    }

    private boolean isBlastSSM() {
        return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
    }
    private boolean isGroupChat() {
        return conversationType.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
    }

    /**
     * My Circles and announcements are recognised by the conversation name, compared without
     * regard to case, not by conversationType.
     */
    private boolean isMyCircles() {
        return StringUtil.isNullOrEmpty(name)? false: name.equalsIgnoreCase(NAME_MY_CIRCLES);
    }

    private boolean isAnnouncement() {
        boolean isAnnouncement = false;
        if(!StringUtil.isNullOrEmpty(name)) {
            isAnnouncement = name.equalsIgnoreCase(NAME_SRX);
        }
        return isAnnouncement;
    }

    private boolean isAnyConversationType() {
        return isSingleChat() || isGroupChat() || isBlastSSM() || isAnnouncement() || isMyCircles();
    }

    /**
     * Always fetches with isAfterSendingImage false.
     */
    private void startThreadToRetrieveMessage(boolean isOld, boolean blockUI) {
        getMessageInformation(isOld, false);
    }

    /**
     * Returns the dateSent of the newest locally stored message in this conversation, or null when
     * there is none. The database is opened and closed around the lookup.
     */
    private String getDateLastLoad() {
        messageDB.open();
        String s = messageDB.getLatestSsmMessageByConversationId(conversationId)!=null? messageDB.getLatestSsmMessageByConversationId(conversationId).getDateSent(): null;
        messageDB.close();
        return s;
    }

    /**
     * Asks the server either for messages newer than the latest stored one or for an older page,
     * stores what comes back, and renders new rows when loading forwards. Loading backwards only
     * fills the database and the totals; those rows appear when loadPastSsmMessages next reads
     * that page.
     */
    public void getMessageInformation(final boolean isOld, final boolean isAfterSendingImage) {

        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> parametersMap = new HashMap<>();
        parametersMap.put(PARAM_CONVERSATION_ID, conversationId);

        dateLastLoad = getDateLastLoad();
        // Older page: startIndex is the number of messages already shown. For example, with 25
        // shown the request is startIndex 25 and numOfResults 50. Otherwise the newest stored
        // stamp is sent, which is null for an empty conversation.
        if (isOld && ssmMessageList != null && ssmMessageList.size() > 0) {
            parametersMap.put(PARAM_START_INDEX, Integer.toString(ssmMessageList.size()));
            parametersMap.put(PARAM_NUM_OF_RESULTS, DEFAULT_NUM_OF_RESULTS);
        } else {
            parametersMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
        }

        parametersMap.put(PARAM_ACTION, ACTION_LOAD_SSM_MESSAGE_REVAMP);


        new SimpleRequestResponseTask(this, url, parametersMap, "messages", false, Constants.SSM_MESSAGE_PROGRESS, isAfterSendingImage ? "Sending..." : "Loading...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                final boolean isBefore = isOld;
                //put returned results into DB
                JSONArray dataMessageList = json.getJSONObject("messages").getJSONArray("results");
                if (!isBlastSSM()) {
                }

                // The server total replaces the local estimate set in setViews and drives the
                // load-more button.
                totalSsmMessage = json.getJSONObject("messages").getInt("total");
                Log.i(">>>>>>>>>> totalSsmMessage after server load", Integer.toString(totalSsmMessage));
                List<SsmMessagesPO> ssmMessageListServerSide = new ArrayList<SsmMessagesPO>();
                for (int i = 0; i < dataMessageList.length(); i++) {
                    SsmMessagesPO messagePO = getJacksonObjMapper().readValue(dataMessageList.getJSONObject(i).toString(), SsmMessagesPO.class);
                    ssmMessageListServerSide.add(messagePO);
                }
                messageDB.open();
                // With nothing stored locally, the first returned message's stamp serves as the
                // cut-off for the trimming below.
                if(dateLastLoad==null && !ssmMessageListServerSide.isEmpty()) {
                    dateLastLoad = ssmMessageListServerSide.get(0).getDateSent();
                }
                // Trailing displayed messages stamped at or after the cut-off are dropped from
                // ssmMessageList, and removeViewCount records how many, so that the copies read
                // back from the database replace them instead of appearing twice.
                if(!isBlastSSM()) {
                    // drop displayed messages that the server returns again
                    if(dateLastLoad!=null && !ssmMessageList.isEmpty()) {
                        while (!ssmMessageList.isEmpty() && ssmMessageList.get(ssmMessageList.size() - 1).getDateSent().compareTo(dateLastLoad) >= 0) {
                            SsmMessagesPO po = ssmMessageList.remove(ssmMessageList.size() - 1);
                            removeViewCount++;
                        }
                    }
                }
                // Server results go into the local database before anything is rendered; the rows
                // shown are always re-read from there.
                messageDB.addSsmMessages(ssmMessageListServerSide);

                totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);
                if(!isBefore) {
                    // Forward load: reads as many rows as the server returned, taking those after
                    // the last displayed message id, or from the start when nothing is displayed.
                    // Backward load: ssmMessageToAdd is emptied so nothing is rendered here.
                    ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, 0, ssmMessageListServerSide.size(), !ssmMessageList.isEmpty() ? ssmMessageList.get(ssmMessageList.size() - 1).getMessageId() : null);
                } else {
                    ssmMessageToAdd.clear();
                }
                messageDB.close();

                int ssmToAddSize = ssmMessageToAdd.size();
                //update conversation to last message
                conversationDB.open();
                // The stored conversation summary takes the newest added message as its preview
                // (with "Sender: " in front for group chats) and is marked read.
                SsmConversationPO conv = conversationDB.getSsmConversationById(conversationId);
                if(conv!=null) {
                    if(ssmToAddSize>0) {
                        if(!isGroupChat()) {
                            conv.setMessage(ssmMessageToAdd.get(ssmToAddSize-1).getMessage());
                        } else {
                            conv.setMessage(ssmMessageToAdd.get(ssmToAddSize-1).getSourceUserName()+": "+ssmMessageToAdd.get(ssmToAddSize-1).getMessage());
                        }
                    }
                    conv.setUnreadInd("false");
                    conversationDB.updateSsmConversation(conv);
                }
                conversationDB.close();

                if(!isBefore) {
                    populateMessageInfo(ssmMessageToAdd, isAfterSendingImage);

                    if (!ssmMessageToAdd.isEmpty()) {
                    }
                    if(ssmToAddSize>0){
                        scrollChatScreenToBottom();
                    }
                    // Prefetches older messages when the local database cannot fill the next page.
                    // For example, 10 shown, 20 stored and 40 on the server: 10 + 25 = 35 > 20 and
                    // 40 > 20, so a backward request follows.
                    if (ssmMessageList.size() + MAX_SSM_MESSAGES_LOAD > totalSsmMessageLocal && totalSsmMessage > totalSsmMessageLocal) {
                        startThreadToRetrieveMessage(true, false);
                    }
                }
                // Refreshes the unread badge now that this conversation has been marked read.
                LoadMainPageHelper.populateSSMBadge(getApplicationContext(), null);
            }
        }).execute();
    }

    public void populateMessageInfo(List<SsmMessagesPO> ssmMessageToAdd) {
        populateMessageInfo(ssmMessageToAdd, false);
    }

    /**
     * Rebuilds the top and bottom of the chat around a new batch. The load-more button and
     * re-fetched trailing rows are removed first, the batch is merged into ssmMessageList, and the
     * rows are drawn. The button is added back when the server holds more messages than are shown.
     */
    public void populateMessageInfo(List<SsmMessagesPO> ssmMessageToAdd, boolean isAfterSendingImage) {
        boolean isAddBelow = false;
        if (isLoadMoreVisible) {
            chatMessagesLayout.removeViewAt(0);
            isLoadMoreVisible = false;
        }
        for (int i = 0; i < removeViewCount; i++) {
            chatMessagesLayout.removeViewAt(chatMessagesLayout.getChildCount() - 1);
        }
        removeViewCount = 0;
        if (!ssmMessageToAdd.isEmpty()) {//not empty chat
            // The first batch of a non-blast chat sets the header phone from the first message's
            // other-user number; a blast instead takes its title from the string resource.
            if (ssmMessageList.isEmpty()) { //first time loading data
                if (!isBlastSSM()) {
                    userNumber = ssmMessageToAdd.isEmpty() ? "0" : ssmMessageToAdd.get(0).getOtherUserNumber();
                    phone = userNumber;
                    ssmMessageToAdd.get(0).getOtherUserName();
                    txtAgentPhone.setText(userNumber);
                    txtAgentPhone.setOnClickListener(clickListenerPhone);
                    //pressing the phone number shows a popup menu to call or save the number
                    ImageView phoneIcon = (ImageView) findViewById(R.id.imageView_ssmCallIcon);
                    phoneIcon.setOnClickListener(clickListenerPhone);

                    ssmMessageToAdd.get(0).getOtherUserNumber();
                } else {
                    String ssmBlast = getResources().getString(R.string.ssm_blast);
                    agentNameOnTitle.setText(ssmBlast);
                    name = ssmBlast;
                }
            }
            // older messages go on top, newer ones below
            if (!ssmMessageList.isEmpty() && ssmMessageToAdd.get(0).getDateSent().compareTo(ssmMessageList.get(0).getDateSent()) < 0) {
                ssmMessageList.addAll(0, ssmMessageToAdd);
                isAddBelow=false;
            } else {
                ssmMessageList.addAll(ssmMessageToAdd);
                isAddBelow = true;
            }

            // Older rows are drawn before the button is re-added, so they are inserted from index
            // 0 and the button then goes above them. The height is saved first for
            // scrollBackHandler.
            if(!isAddBelow) {
                chatMessagesLayoutHeight = chatMessagesLayout.getHeight();
                populateUiMessages(ssmMessageToAdd, isAddBelow, isAfterSendingImage);
            }
        }
        //has earlier messages
        Log.i(">>>>>>>>> totalSsmMessage", Integer.toString(totalSsmMessage));
        Log.i(">>>>>>>>> ssmMessageListSize", Integer.toString(ssmMessageList.size()));
        // The button is created again on every call; isLoadMoreVisible tells the next call to
        // remove it from index 0.
        if (totalSsmMessage > ssmMessageList.size()) {
            buttonLoadMore = new Button(this);
            buttonLoadMore.setText("Load Earlier Messages");
            buttonLoadMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //always add to position 0
            chatMessagesLayout.addView(buttonLoadMore, 0);
            buttonLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses between the server and the local database for the next page. For
                    // example, 25 shown, 30 stored and 80 on the server: 50 > 30 and 80 > 30, so
                    // older messages are fetched into the database, and a later tap shows them.
                    // With 25 shown and 100 stored, the next 25 come from the database; at 50
                    // shown, 75 > 100 is false, so no server fetch follows.
                    int ssmListSize = ssmMessageList.size();
                    int ssmLocalSize = totalSsmMessageLocal;
                    int ssmServerSize = totalSsmMessage;
                    if (ssmListSize + MAX_SSM_MESSAGES_LOAD > ssmLocalSize && ssmServerSize > ssmLocalSize) {
                        //get from server
                        startThreadToRetrieveMessage(true, true);
                    } else {
                        loadPastSsmMessages();
                        ssmListSize = ssmMessageList.size();
                        ssmLocalSize = totalSsmMessageLocal;
                        ssmServerSize = totalSsmMessage;
                        if (ssmListSize + MAX_SSM_MESSAGES_LOAD > ssmLocalSize && ssmServerSize > ssmLocalSize) {
                            //get from server
                            startThreadToRetrieveMessage(true, false);
                        }
                    }
                }
            });
            isLoadMoreVisible = true;
        }
        // Newer rows are added after the button handling so that they stay below it.
        if (isAddBelow) {
            populateUiMessages(ssmMessageToAdd, isAddBelow, isAfterSendingImage);
        }
    }

    /**
     * Interleaves day labels with the batch and adds one view for each. Prepended rows use an
     * increasing insert index so the batch keeps its order above the existing rows.
     */
    public void populateUiMessages(List<SsmMessagesPO> ssmMessageToAdd, boolean isAddBelow, boolean isAfterSendingImage) {
        int insertPos = 0;
        List<SsmMessagesPO> ssmMessageListWithDate = new ArrayList<SsmMessagesPO>();
        ssmMessageListWithDate = populateListWithDateLabel(ssmMessageToAdd);
        for (SsmMessagesPO po : ssmMessageListWithDate) {
            final View messageView = createMessageView(po, R.drawable.tick2, isAfterSendingImage);
            //add into ScrollView
            if (isAddBelow) {
                chatMessagesLayout.addView(messageView);
            } else {
                chatMessagesLayout.addView(messageView, insertPos++);
            }
        }
    }

    /**
     * Returns the batch with a pseudo message in front of the first message of each day not yet in
     * dateList. The pseudo message carries "date" as its sender id and Today, Yesterday or an
     * "EEE, dd MMM" label as its dateSent.
     */
    public ArrayList<SsmMessagesPO> populateListWithDateLabel(List<SsmMessagesPO> list) {
        ArrayList<SsmMessagesPO> ssmMessagesPOList = new ArrayList<SsmMessagesPO>();
        if(list.size()>0) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    SsmMessagesPO po1 = list.get(i);
                    String po1Date = null;
                        // A stamp that does not parse ends the loop through the catch below, so
                        // that message and all later ones in the batch are left out of the
                        // returned list.
                        po1Date = formatDate.format(format.parse(po1.getDateSent()));
                    if (!dateList.contains(po1Date)) {
                        //add a date and then the message
                        SsmMessagesPO datePO = new SsmMessagesPO();
                        Date thisPODate = format.parse(po1.getDateSent());
                        Date dayAfter = (Date) thisPODate.clone();
                        // Yesterday is found by adding one day and testing for today; Date
                        // normalises a day-of-month overflow into the next month.
                        dayAfter.setDate(thisPODate.getDate() + 1);
                        if (DateUtil.isToday(thisPODate)) {
                            datePO.setDateSent(getString(R.string.today));
                        } else if (DateUtil.isToday(dayAfter)){
                            datePO.setDateSent(getString(R.string.yesterday));
                        } else {
                            datePO.setDateSent(formatDateDisplay.format(thisPODate));
                        }
                        datePO.setSourceUserEncryptedId("date");
                        ssmMessagesPOList.add(datePO);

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
     * The "date" sender id set by populateListWithDateLabel marks label rows; ADMIN_ID marks
     * system messages; everything else is an ordinary message.
     */
    public int getItemViewType(SsmMessagesPO po) {
        return "date".equals(po.getSourceUserEncryptedId()) ? DATE
                : ADMIN_ID.equals(po.getSourceUserId()) ? SSM_SYSTEM_MESSAGE : UNCLASSIFIED;
    }

    /**
     * Inflates one chat row. Label and system rows are a single centred text; messages use the
     * right-hand layout for the user's own and the left-hand one for others, then add the time,
     * and either the text with links or a thumbnail.
     */
    private View createMessageView(final SsmMessagesPO po, int layoutTicks, final boolean isAfterSendingImage) {

        LayoutInflater layoutInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View messageView;
        final int type = getItemViewType(po);
        if (type == DATE) {
            messageView = layoutInflator.inflate(R.layout.ssm_messages_date_row_layout, null);
            TextView labelDate = (TextView) messageView.findViewById(R.id.msg_Date);
            labelDate.setText(po.getDateSent());
        } else if (type == SSM_SYSTEM_MESSAGE) {
            messageView = layoutInflator.inflate(R.layout.ssm_messages_date_row_layout, null);
            TextView labelDate = (TextView) messageView.findViewById(R.id.msg_Date);
            labelDate.setText(po.getMessage());
        } else {
            LinearLayout layoutChat;
            RelativeLayout layoutPhoto;
            String date;
            //self message
            if (isMyMsg(po)) {
                //right aligned
                messageView = layoutInflator.inflate(R.layout.ssm_messages_right_row_layout, null);
                layoutChat = (LinearLayout) messageView.findViewById(R.id.linearLayout_ssmChatBubble);
                layoutPhoto = (RelativeLayout) messageView.findViewById(R.id.relativeLayout_ssmMsgPhoto);
                date = po.getDateSent();
            } else {
                //layout left aligned
                messageView = layoutInflator.inflate(R.layout.ssm_messages_left_row_layout, null);
                layoutChat = (LinearLayout) messageView.findViewById(R.id.linearLayout_ssmChatBubble);
                layoutPhoto = (RelativeLayout) messageView.findViewById(R.id.relativeLayout_ssmMsgPhoto);
                date = po.getDateSent();
                final String agentName = po.getSourceUserName();
                final String agentPhone = po.getSourceUserMobileNumber();
                final TextView textUsername = (TextView)messageView.findViewById(R.id.textview_messageUsername);
                TextView textviewPhotoName = (TextView)messageView.findViewById(R.id.msg_NamePhoto);
                // In group chats each left-hand message shows "name (phone)" in the sender's
                // colour, on the photo caption too for photo messages; other chats hide the name
                // line.
                if(isGroupChat()) {
                    final String otherUserName = agentName + " (" + agentPhone + ")";
                    textUsername.setText(otherUserName);
                    //save colors for agents to differentiate who texted the message
                    Integer colorForAgent = agentColorMap.get(agentName);
                    if (colorForAgent == null) {
                        colorForAgent = getRandomColor();
                        agentColorMap.put(agentName, colorForAgent);
                    }
                    textUsername.setTextColor(colorForAgent);

                    if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
                        textviewPhotoName.setText(otherUserName);
                        textviewPhotoName.setVisibility(View.VISIBLE);
                        textviewPhotoName.setTextColor(colorForAgent);
                    }

                    textUsername.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long-pressing the sender name opens the call dialog for numbers
                            // starting with 6 and the phone dialog for all others.
                            if(agentPhone.startsWith("6")) {
                                ContactDialog.generateCallDialog(context, agentName , agentPhone).show();
                            } else {
                                ContactDialog.generatePhoneDialog(context, agentName, agentPhone, "").show();
                            }
                            return false;
                        }
                    });
                } else {
                    textUsername.setVisibility(View.GONE);
                }
            }

            final String message = StringUtil.replaceCenterDot(po.getMessage());
            final TextView MsgDate;
            final TextView MsgDatePhoto;
            final TextView senderMsg;
            final ImageView imagePhoto;
            final ProgressBar pBar;

            MsgDate = (TextView) messageView.findViewById(R.id.msg_Date);
            MsgDatePhoto = (TextView) messageView.findViewById(R.id.msg_DatePhoto);
            senderMsg = (TextView) messageView.findViewById(R.id.User_msg);
            imagePhoto = (ImageView) messageView.findViewById(R.id.imageView_ssmThumbnail);
            pBar = (ProgressBar) messageView.findViewById(R.id.progressBar_ssmPhotoPBar);
            senderMsg.setText(message);

            // The stored stamp is shown as a time only, such as 3:05 PM; a conversion failure is
            // logged and leaves both time views empty.
            Date dateD = DateUtil.convert(date, "yyyy-MM-dd HH:mm:ss");
            try {
                final String dateFormatted = DateUtil.convert(dateD, "h:mm a");
                MsgDate.setText(dateFormatted.toString());
                MsgDatePhoto.setText(dateFormatted.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Photo messages hide the text bubble and show the time next to the thumbnail instead.
            if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
                senderMsg.setVisibility(View.GONE);
                layoutChat.setVisibility(View.GONE);
                MsgDatePhoto.setVisibility(View.VISIBLE);
                MsgDate.setVisibility(View.GONE);
                senderMsg.setVisibility(View.GONE);
                // A thumbnail that does not start with http is a local file, such as a photo just
                // sent, and is decoded straight from disk. getThumbUrl must be non-null whenever
                // getPhotoUrl is set.
                if (!po.getThumbUrl().startsWith("http")) {//locally
                    Bitmap bm = BitmapFactory.decodeFile(po.getThumbUrl());
                    if (bm != null) {
                        resizeToFit(imagePhoto, bm);
                        if (isAfterSendingImage) {
                            scrollChatScreenToBottom();
                        }
                    }
                    pBar.setVisibility(View.GONE);

                } else {
                    // memory cache first, then local file, then download
                    Bitmap bitmap = memoryCache.get(po.getThumbUrl());
                    String imageFileName = sg.eldaza.mobile.image.ImageLoader.generatePhotoFilename(po
                            .getThumbUrl());
                    File filePhoto = new File(Environment.getExternalStorageDirectory(),
                            "AgentConnect/" + imageFileName);
                    final View.OnClickListener photoClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a thumbnail tints it and opens the viewer over every photo
                            // message in ssmMessageList. The position is this photo's index among
                            // them; if the URL appears more than once, the last match is used.
                            selectedPhoto = imagePhoto;
                            selectedPhoto.setColorFilter(0x40FFFFFF, PorterDuff.Mode.SRC_ATOP);
                            List<PhotoPO> poPhotoList = new ArrayList<PhotoPO>();
                            int position = 0;
                            int i = 0;
                            for (SsmMessagesPO poTemp : ssmMessageList) {
                                if (!StringUtil.isNullOrEmpty(poTemp.getPhotoUrl())) {
                                    PhotoPO poP = new PhotoPO();
                                    poP.setUrl(poTemp.getPhotoUrl());
                                    if (po.getPhotoUrl().equalsIgnoreCase(poP.getUrl())) {
                                        position = i;
                                    }
                                    poPhotoList.add(poP);
                                    i++;
                                }
                            }
                            Intent intent = new Intent(context, SSMPhotoBigActivity.class);
                            intent.putExtra("position", Integer.toString(position));
                            intent.putExtra("name", name);
                            intent.putExtra("photos", new Gson().toJson(poPhotoList));
                            startActivityForResult(intent, SSMMESSAGEACTIVITY_VIEW_IMAGE);
                        }
                    };
                    // A thumbnail found in memory is also written to the app's external storage
                    // folder if no file exists there yet, so later screens can load it from disk.
                    if (bitmap != null) {
                        imagePhoto.setImageBitmap(bitmap);
                        imagePhoto.setOnClickListener(photoClickListener);
                        resizeToFit(imagePhoto, bitmap);
                        imagePhoto.setVisibility(View.VISIBLE);
                        if (isAfterSendingImage) {
                            scrollChatScreenToBottom();
                        }
                        if (!filePhoto.exists()) {
                            imageLoader.saveFileToStorage(bitmap, po.getThumbUrl());
                            Log.i(">>>>>>> saving photo", "saving photo");
                        }

                    } else if (filePhoto.exists()) {
                        final Bitmap bitmapPhoto = imageLoader.decodeFile(filePhoto);
                        imagePhoto.setImageBitmap(bitmapPhoto);
                        imagePhoto.setOnClickListener(photoClickListener);
                        imagePhoto.setVisibility(View.VISIBLE);
                        resizeToFit(imagePhoto, bitmapPhoto);
                        Log.i(">>>>>>> loading photo from file", "loading photo from file");
                        if (isAfterSendingImage) {
                            scrollChatScreenToBottom();
                        }
                        memoryCache.put(po.getThumbUrl(), bitmapPhoto);
                    } else {
                        Log.i(">>>>>>> loading photo from url", "loading photo from url");
                        // Otherwise it is downloaded with the progress bar shown. On success the
                        // file is saved under the same generated name and the click listener is
                        // attached only then; on failure the bar simply hides.
                        iLoader.displayImage(po.getThumbUrl(), imagePhoto, Constants.options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        pBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        pBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        pBar.setVisibility(View.GONE);
                                        imagePhoto.setVisibility(View.VISIBLE);
                                        // saving to local storage
                                        String imageFileName = sg.eldaza.mobile.image.ImageLoader
                                                .generatePhotoFilename(po.getThumbUrl());
                                        File filePhoto = new File(Environment.getExternalStorageDirectory(),
                                                "AgentConnect/" + imageFileName);
                                        if (!filePhoto.exists()) {
                                            imageLoader.saveFileToStorage(loadedImage, po.getThumbUrl());
                                            Log.i(">>>>>>> saving photo to local", "saving photo to local");
                                        }
                                        imagePhoto.setOnClickListener(photoClickListener);
                                        resizeToFit((ImageView) view, loadedImage);
                                        if (isAfterSendingImage) {
                                            scrollChatScreenToBottom();
                                        }
                                    }
                                });
                    }
                }
            } else {
                layoutPhoto.setVisibility(View.GONE);
            }

            // Turns URLs, e-mail addresses, phone numbers and map addresses in the text into
            // tappable links.
            Linkify.addLinks(senderMsg, Linkify.ALL);//set that the links can be clicked on

            //copy it from dialog box
            senderMsg.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A long press offers a one-item "Copy" menu that puts the full message text
                    // on the clipboard, and returns true to consume the press.
                    String[] actions = new String[]{"Copy"};
                    android.app.AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle("Action")
                            .setItems(actions, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        int sdk = android.os.Build.VERSION.SDK_INT;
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
        }
        return messageView;
    }

    /**
     * A message is the user's own if its source user id matches the logged-in id, ignoring case,
     * or if it has no source id and isFromOtherUser is "false".
     */
    private boolean isMyMsg(SsmMessagesPO po) {
        boolean isMyMsg = false;
        if (!StringUtil.isNullOrEmpty(po.getSourceUserId()) && po.getSourceUserId().equalsIgnoreCase(UserDao.getUserId(context))) {
            isMyMsg = true;
        } else if (StringUtil.isNullOrEmpty(po.getSourceUserId()) && !StringUtil.isNullOrEmpty(po.getIsFromOtherUser()) && po.getIsFromOtherUser().equalsIgnoreCase("false")) {
            isMyMsg = true;
        }
        return isMyMsg;
    }

    /**
     * Trims the typed text first; blank input sends nothing and shows no alert from this method.
     */
    public void sendMessage(View view) {
        String message = sendMessageTextBox.getText().toString().trim();
        if (!StringUtil.isNullOrEmpty(message)) {
            sendMessage(false, null, message);
        }

    }

    /**
     * Sends either an image or a text message, creating the conversation first if there is none.
     *
     * @param isImage
     * @param filepath
     * @param inputMessage
     */
    private synchronized void sendMessage(boolean isImage, final String filepath, String inputMessage) {
        // Rejects a send with neither text nor path. With a conversation id, text goes to
        // startSendingMessage and images to SendImageMessage. Without one, one-to-one and
        // one-to-many types create the conversation first and send from its callback; any other
        // type sends nothing here. Exceptions are reported through ExceptionHandler.
        System.out.println("send Message");
        if (StringUtil.isNullOrEmpty(inputMessage) && StringUtil.isNullOrEmpty(filepath)) {
            System.out.println("send Message2");
            UIUtil.getAlertDialog(this, "Agent Connect", getString(R.string.emptyMessage)).show();
        } else if (!StringUtil.isNullOrEmpty(filepath) || !StringUtil.isNullOrEmpty(inputMessage)) {
            try {
                tempViewList.clear();
                SsmMessagesPO msgPO = new SsmMessagesPO();
                if (!StringUtil.isNullOrEmpty(inputMessage)) {
                    msgPO.setMessage(inputMessage);
                }

                msgPO.setDateSent(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
                scrollChatScreenToBottom();

                if (isSendMessageTimeout) {
                    throw new InterruptedException("thread interrupted"); //Must be regarded as timeout to jump into ExceptionHandler
                }
                if (!StringUtil.isNullOrEmpty(conversationId)) {
                    if (!isImage) {
                        startSendingMessage(inputMessage);
                    } else {
                        final SendImageMessage sendImageMessage = new SendImageMessage();
                        sendImageMessage.execute(filepath);
                    }
                } else {
                    //create new conversation then send ssm
                    if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
                        createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY, inputMessage, isImage, filepath);
                    } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {
                        createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE, inputMessage, isImage, filepath);
                    }
                }

            } catch (Exception e) {
                new ExceptionHandler(this, e).run();
            }
        }
    }

    /**
     * Posts the text and passes the "Success" payload to handleSentMessage, which stores, renders
     * and clears the input.
     */
    private void startSendingMessage(String message) {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        new SimpleRequestResponseTask(this, url, generateSendMessageParametersMap(message), "Success", false, Constants.SSM_MESSAGE_PROGRESS, "Sending...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Store into message db and show on the message interface
                handleSentMessage(json);
            }
        }).execute();
    }

    /**
     * Builds the send form: action, conversation id with the newest stored stamp (the current time
     * in dd-MM-yy HH:mm:ss when nothing is stored), the blast flag, a photo flag of "No", and the
     * text.
     */
    private Map<String, String> generateSendMessageParametersMap(String message) {
        System.out.println("generateSendMessageParametersMap");
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put(PARAM_ACTION, ACTION_SEND_SSM_REPLY_REVAMP);

        if (!StringUtil.isNullOrEmpty(conversationId)) {
            parametersMap.put(PARAM_CONVERSATION_ID, conversationId);
            dateLastLoad = getDateLastLoad();
            if(StringUtil.isNullOrEmpty(dateLastLoad)) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
                dateLastLoad = sdf.format(new Date());
            }

            parametersMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
        }
        parametersMap.put(PARAM_IS_BLAST, isBlastSSM() ? "Yes" : "No");
        parametersMap.put(PARAM_SENDING_PHOTO, "No");
        parametersMap.put(PARAM_MESSAGE, message);
        return parametersMap;
    }

    /**
     * Collects recipient user ids from agentsToCreate, which must be non-null, so this is only
     * usable for chats started with chosen recipients.
     */
    private List<String> getSelectedUserIds() {
        List<String> selectedUserIds = new ArrayList<String>();
        for(AgentPO po: agentsToCreate) {
            System.out.println("po userID in getSelectedUserIds"+po.getUserId());
            selectedUserIds.add(po.getUserId());
        }
        return selectedUserIds;
    }

    /**
     * Applies a send reply just as a forward load does: update the total, trim re-sent trailing
     * messages, store, read back after the last displayed id, update the conversation summary, and
     * render.
     */
    private void handleSentMessage(JSONObject json) throws Exception {
        int newTotal = 0;
        JSONArray dataMessageList = json.getJSONObject("Success").getJSONArray("results");
        //if undefined, reset to old total
        try {
            // A reply without "total" throws JSONException and leaves newTotal at 0. A total of 0
            // is then replaced by the old total plus the number of returned messages; for example
            // 40 and one result give 41.
            newTotal = json.getJSONObject("Success").getInt("total");
        }catch (JSONException e) {

        }
        if(newTotal==0) {
            newTotal = totalSsmMessage+dataMessageList.length();
        }
        totalSsmMessage = newTotal;
        Log.i(">>>>>>>>>>> totalSsmMessage after newTotal", Integer.toString(totalSsmMessage));

        List<SsmMessagesPO> ssmMessageListServerSide = new ArrayList<SsmMessagesPO>();

        for (int i = 0; i < dataMessageList.length(); i++) {
            SsmMessagesPO messagePO = getJacksonObjMapper().readValue(dataMessageList.getJSONObject(i).toString(), SsmMessagesPO.class);
            ssmMessageListServerSide.add(messagePO);
            Log.i(">>>>>>>>>>> ssmMessageListServerSide", messagePO.getMessage());
        }

        messageDB.open();
        for(SsmMessagesPO po : ssmMessageList) {
            Log.i(">>>>>>>>>>> messageList", String.valueOf(po.getMessage()));
        }
        if(!isBlastSSM()) {
            //if message has been added (by received Intent), then remove to prevent duplicate message display
            if(dateLastLoad!=null && !ssmMessageList.isEmpty() && ssmMessageList.size()>1) {
                while (!ssmMessageList.isEmpty() && ssmMessageList.get(ssmMessageList.size() - 1).getDateSent().compareTo(dateLastLoad) >= 0) {
                    SsmMessagesPO po = ssmMessageList.remove(ssmMessageList.size() - 1);
                    removeViewCount++;
                }
            }
        }
        //add received
        messageDB.addSsmMessages(ssmMessageListServerSide);
        totalSsmMessageLocal = messageDB.getTotalMessagesByConversationId(conversationId);
        ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, 0, ssmMessageListServerSide.size(), !ssmMessageList.isEmpty() ? ssmMessageList.get(ssmMessageList.size() - 1).getMessageId() : null);
        messageDB.close();
        int ssmToAddSize = ssmMessageToAdd.size();

        //update conversation to last message
        conversationDB.open();
        SsmConversationPO conv = conversationDB.getSsmConversationById(conversationId);
        if(conv!=null) {
            if(ssmToAddSize>0) {
                if(!isGroupChat()) {
                    conv.setMessage(ssmMessageToAdd.get(ssmToAddSize-1).getMessage());
                } else {
                    conv.setMessage(ssmMessageToAdd.get(ssmToAddSize-1).getSourceUserName()+":"+ssmMessageToAdd.get(ssmToAddSize-1).getMessage());
                }
                // The cut-off advances to the newest added message and is stored on the
                // conversation so the next request starts after it.
                dateLastLoad = ssmMessageToAdd.get(ssmToAddSize-1).getDateSent();
                conv.setMessageDateLastLoad(dateLastLoad);
            }
            conv.setUnreadInd("false");
            conversationDB.updateSsmConversation(conv);
        }
        conversationDB.close();

        // Views queued in tempViewList are removed before the confirmed messages are drawn, then
        // the input box is emptied.
        for (View view : tempViewList) {
            chatMessagesLayout.removeView(view);
        }
        populateMessageInfo(ssmMessageToAdd);
        sendMessageTextBox.setText("");
        scrollChatScreenToBottom();
    }

    /**
     * Fetches the member list and photos for conversationId and updates the header for the
     * conversation type. It runs from setViews, onResume, after members are added, after a
     * conversation is created, and after a photo send.
     */
    public void getConvoInfo() {
        System.out.println("getConvoInfo ");
        String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> parametersMap = new HashMap<>();
        parametersMap.put(PARAM_CONVERSATION_ID, conversationId);
        parametersMap.put(PARAM_ACTION, ACTION_GET_CONVO_INFO);
        parametersMap.put(PARAM_USER_ID, UserDao.getUserId(context));
        new SimpleRequestResponseTask(this, url, parametersMap, "groupMembers", false, Constants.PROGRESS_WITHOUT_SHOWING_STATUS, "Loading...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray groupMembersList = json.getJSONArray("groupMembers");
                agentList = new Gson().fromJson(groupMembersList.toString(), new TypeToken<List<AgentPO>>() {
                }.getType());

                if (isGroupChat() || isBlastSSM() || isMyCircles()) {
                    updateGroupList(agentList);
                } else if(isSingleChat()){
                    updateSingleChat(getOtherUser(agentList)); //the member who is not the current user
                }
                // admin reflects the current user's own entry, while adminId keeps the last member
                // flagged as admin; a non-admin user loses the add-members action.
                String userId = UserDao.getUserId(context);
                for (AgentPO po : agentList) {
                    if (po.getUserId().equals(userId)) {
                        admin = po.isAdmin();
                    }
                    if (po.isAdmin()) {
                        adminId = po.getUserId();
                    }
                }

                if(!admin) {
                    setNonAdminLayout();
                }
                // Each photo entry is a two-element array of thumbnail URL then full URL; entries
                // missing either part are skipped, and the previous list is cleared first.
                JSONArray photoListArray = json.getJSONArray("photos");
                photos.clear();
                for (int i = 0; i < photoListArray.length(); i++) {
                    PhotoPO po = new PhotoPO();
                    po.setThumbnailUrl(photoListArray.getJSONArray(i).get(0).toString());
                    po.setUrl(photoListArray.getJSONArray(i).get(1).toString());

                    if(!StringUtil.isNullOrEmpty(po.getThumbnailUrl()) && !StringUtil.isNullOrEmpty(po.getUrl())) {
                        photos.add(po);
                    }
                }
            }
        }).execute();
    }

    /**
     * Returns the first member whose id differs from the logged-in id, ignoring case, or null when
     * every member is the current user.
     */
    private AgentPO getOtherUser(List<AgentPO> agentList) {
        AgentPO otherUserPO = null;
        String ownUserId = UserDao.getUserId(context);
        for (AgentPO po : agentList) {
            if (!po.getUserId().equalsIgnoreCase(ownUserId)) {
                otherUserPO = po;
                break;
            }
        }
        return otherUserPO;
    }

    /**
     * Creates the conversation on the server and, once it replies with the new numeric id, stores
     * the id, sets isNew, reloads member info and then sends. Text wins over an image if both are
     * present. With no recipients the parameter map is null and an alert is shown instead.
     */
    private void createNewConvo(String conversationType, final String message, final boolean isImage, final String filepath) {
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> params = generateNewConvoParameterMap(conversationType, message);
        if (params != null) {
            new SimpleRequestResponseTask(context, url, params, "Success", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {

                    //save new conversation id
                    String convoId = Integer.toString(json.getInt("Success"));
                    conversationId = convoId;
                    isNew=true;
                    getConvoInfo();
                    if (!StringUtil.isNullOrEmpty(message)) { //text message
                        startSendingMessage(message);
                    } else if(isImage){ //image message
                        final SendImageMessage sendImageMessage = new SendImageMessage();
                        sendImageMessage.execute(filepath);
                    }
                }
            }).execute();
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect", "There should be target user to send ssm").show();
        }
    }

    /**
     * Returns null when agentsToCreate yields no user ids. Otherwise the form carries the id list
     * as a JSON array plus, by type: "No" for one-to-one; "No" and the title "Group Chat" for
     * group; "Yes" and the title "SSM Blast" for one-to-many.
     */
    private Map<String, String> generateNewConvoParameterMap(String conversationType, String message) {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put(PARAM_ACTION, ACTION_CREATE_SSM_CONVERSATION);
        parametersMap.put(PARAM_USER_ID, UserDao.getUserId(context));
        JSONArray list = new JSONArray(getSelectedUserIdsToAdd());
        if (list != null && list.length() > 0) {
            parametersMap.put(PARAM_USER_IDS, list.toString());
            if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) { //single chat
                parametersMap.put(PARAM_IS_BLAST, "No");
            } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)){ //group chat
                parametersMap.put(PARAM_IS_BLAST, "No");
                parametersMap.put(PARAM_CONVERSATION_TITLE, "Group Chat");
            } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)){ //from Blast
                parametersMap.put(PARAM_IS_BLAST, "Yes");
                parametersMap.put(PARAM_CONVERSATION_TITLE, "SSM Blast");
            }
            parametersMap.put(PARAM_MESSAGE, message);
        } else {
            parametersMap = null;
        }
        return parametersMap;
    }

    /**
     * Same id list as getSelectedUserIds, built from agentsToCreate, which must be non-null.
     */
    private List<String> getSelectedUserIdsToAdd() {
        List<String> selectedUserIds = new ArrayList<String>();
        for(AgentPO po: agentsToCreate) {
            selectedUserIds.add(po.getUserId());
        }
        return selectedUserIds;
    }

    /**
     * Creates a conversation and sends its first message in one request; the reply is handled like
     * any sent message.
     */
    private void sendNewSsmBlast(String message, boolean isImage) {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        new SimpleRequestResponseTask(this, url, generateNewSsmBlastParametersMap(message, isImage), "Success", false, Constants.SSM_MESSAGE_PROGRESS, "Sending...", originalTitle, displayProgress, textviewLoadingTitle,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        handleSentMessage(json);
                    }
                }).execute();
    }

    /**
     * Uses the current time in dd-MM-yy HH:mm:ss as the date parameter and lists every recipient's
     * id as a JSON array.
     */
    private Map<String, String> generateNewSsmBlastParametersMap(String message, boolean isImage) {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put(PARAM_ACTION, ACTION_CREATE_NEW_SSM_CONVERSATION_AND_MESSAGE);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        dateLastLoad = sdf.format(new Date());
        parametersMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
        parametersMap.put(PARAM_USER_IDS, new JSONArray(getSelectedUserIds()).toString());
        parametersMap.put(PARAM_IS_BLAST, isBlastSSM() ? "Yes" : "No");
        parametersMap.put(PARAM_SENDING_PHOTO, "No");
        parametersMap.put(PARAM_MESSAGE, message);

        return parametersMap;
    }

    /**
     * Appends the server list to the caller's local list in place, drops an entry whose id matches
     * the one before it, and writes only the first 30 entries to the database.
     */
    private void mergeMessages(List<SsmMessagesPO> ssmMessageListLocally, List<SsmMessagesPO> ssmMessageListServerSide) {
        ssmMessageListLocally.addAll(ssmMessageListServerSide);
        Log.e("before limit size:", String.valueOf(ssmMessageListLocally.size()));
        List<SsmMessagesPO> storeList = new ArrayList<SsmMessagesPO>();

        for (int n = 0; n < ssmMessageListLocally.size(); n++) {
            if (n > 0) {
                if (ssmMessageListLocally.get(n).getMessageId() == ssmMessageListLocally.get(n - 1).getMessageId()) {
                    ssmMessageListLocally.remove(n);
                }
            }

            if (n < 30) {
                storeList.add(ssmMessageListLocally.get(n));
            }
        }
        //store at most 30 messages
        messageDB.open();
        messageDB.addSsmMessages(storeList);
        messageDB.close();
    }

    public void refreshSsmMessages() {
        reloadSsmMessages();
    }

    /**
     * Starts SSMMessageRetrievalAsynTask with the user id and the conversation id and type taken
     * from the launching intent, not from the fields; any exception is only logged.
     */
    public void getMessageInformationAsync(){
        try {
            android.content.Intent intent = getIntent();
            String conversationType = intent.getExtras().getString("conversationType");
            String conversationId = intent.getExtras().getString(PARAM_CONVERSATION_ID);
            String[] params = new String[] {UserDao.getUserId(this), conversationId, conversationType};
            ActivityParamVO activityParamVO = new ActivityParamVO(this, params);
            SSMMessageRetrievalAsynTask messageRetrievalTask = new SSMMessageRetrievalAsynTask();
            messageRetrievalTask.execute(activityParamVO);
        } catch(Exception e) {
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }

    /**
     * Puts the manufacturer in front unless the model already starts with it, with case counting.
     * For example, manufacturer "M" and model "Z" give "M Z".
     */
    public static String getDeviceModel(){
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        if(!model.startsWith(manufacturer)){
            model =  manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Maps the EXIF rotation tags to degrees; any other value, including the -99 used when the tag
     * is missing, gives 0, and the callers then skip rotation.
     */
    private int rotateOrientation(int orientation) {
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }
        return rotate;
    }

    /**
     * Random colour used to tell group chat members apart.
     */
    private int getRandomColor() {
        // Green is drawn below 200, red below 400 minus green, and blue below what remains, each
        // kept under 256. Blue is redrawn while it falls in 61 to 119, and the whole colour is
        // redrawn if the channels sum below 200. For example, green 150, red 210 and blue 30 sum
        // to 390 and are accepted.
        Random rnd = new Random();
        int max = 400;
        int g;
        int r;
        int b;
        do {
            g = rnd.nextInt(200);
            r = rnd.nextInt(max - g) % 256;
            do {
                b = rnd.nextInt(max - g - r) % 256;
            } while (b > 60 && b < 120);
        } while (r + g + b < 200);
        int color = Color.argb(255, r, g, b);
        return color;
    }

    /**
     * Uploads one photo as a multipart POST on a background thread while the title shows a sending
     * label. onPostExecute then refreshes member info and loads the newest messages, so the photo
     * appears from the server copy rather than a local placeholder.
     */
    public class SendImageMessage extends AsyncTask<String, Void, Void> {
        JSONArray array;
        ProgressBar pBar;
        Exception error;

        @Override
        protected void onPreExecute() {
            originalTitle.setVisibility(View.GONE);
            displayProgress.setVisibility(View.VISIBLE);
            textviewLoadingTitle.setText(getResources().getString(R.string.ssm_sending));
        }

        @Override
        protected Void doInBackground(final String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            String urlToServer = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
            Log.i("URL to server", urlToServer);

            HttpPost httppost = new HttpPost(urlToServer);
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put(PARAM_ACTION, ACTION_SEND_SSM_REPLY_REVAMP);

            // With a conversation id, the known cut-off is sent, or the current time if none is
            // set yet. Without one, the recipients' ids go along so the server can create the
            // conversation.
            if (!StringUtil.isNullOrEmpty(conversationId)) {
                parameterMap.put(PARAM_CONVERSATION_ID, conversationId);
                if(StringUtil.isNullOrEmpty(dateLastLoad)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
                    dateLastLoad = sdf.format(new Date());
                }
                parameterMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
            } else {//new chat
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
                final String dateLastLoad = sdf.format(new Date());
                parameterMap.put(PARAM_DATE_LAST_LOAD, dateLastLoad);
                JSONArray list = new JSONArray(getSelectedUserIds());
                parameterMap.put(PARAM_USER_IDS, list.toString());
            }
            parameterMap.put(PARAM_IS_BLAST, isBlastSSM() ? "Yes" : "No");
            parameterMap.put(PARAM_USER_ID, UserDao.getUserId(context));
            parameterMap.put(PARAM_SENDING_PHOTO, "Yes");

            try {
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

                String paraToServer = "";
                // add parameters
                for (Map.Entry<String,String> para : parameterMap.entrySet()) {
                    entityBuilder.addTextBody(para.getKey(), para.getValue());
                    paraToServer = paraToServer + para.getKey() + "=" + para.getValue() + ",";
                }

                Log.i(">>>Parameters to server", paraToServer);

                File file;
                // Rotated images are decoded at a quarter of their width and height to limit
                // memory; for example, 4000x3000 becomes 1000x750.
                BitmapFactory.Options options = new BitmapFactory.Options();// scaling bitmap
                options.inSampleSize = 4;

                // With no argument the camera's temporary file is used and, if rotated, rewritten
                // in place; a picked file is left untouched and its rotated copy goes to the cache
                // directory. file switches to the new copy only when its output stream was opened.
                if (params.length == 0) {//new file picture
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");

                    ExifInterface exif = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
                    int reading = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
                    int rotate = rotateOrientation(reading);

                    if(rotate >0) {
                        Bitmap bmp = BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg", options);
                        Matrix mtx = new Matrix();
                        mtx.postRotate(rotate);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, false);
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outStream != null) {
                                    outStream.close();
                                    //update file based on the rotated image
                                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                } else {//picked
                    file = new File(params[0]);
                    ExifInterface exif = new ExifInterface(params[0]);
                    int reading = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
                    int rotate = rotateOrientation(reading);

                    if(rotate >0) {
                        Bitmap bmp = BitmapFactory.decodeFile(params[0], options);
                        Matrix matrix = new Matrix();
                        int orientation;
                        ExifInterface exifReader;
                        exifReader = new ExifInterface(file.getAbsolutePath());
                        orientation = exifReader.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                -1);

                        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    matrix.postRotate(90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    matrix.postRotate(180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    matrix.postRotate(270);
                                    break;
                            }
                        }
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(getCacheDir().getPath()+"/rotatedPic.jpg");
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outStream != null) {
                                    outStream.close();
                                    //update file based on the rotated image
                                    file = new File(getCacheDir().getPath()+"/rotatedPic.jpg");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // The image goes in the "filename" part alongside the text fields added above.
                entityBuilder.addBinaryBody("filename", file);

                HttpEntity entity = entityBuilder.build();
                // To set request binary file into HTTP request
                httppost.setEntity(entity);

                // The reply is read fully and logged, and only the status code is checked here;
                // the messages are picked up by the fetch in onPostExecute.
                HttpResponse response = httpclient.execute(httppost);
                Log.i("SendImageMessage", "SC:" + response.getStatusLine().getStatusCode());
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();

                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                reader.close();
                Log.i("Response", s.toString());

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                error = e;
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            } finally {
                // The connection manager is shut down on both success and failure so the client's
                // connections are released.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * Runs on the UI thread: restores the title, reports any stored network error, and loads
         * new messages with isAfterSendingImage true so the view scrolls once the thumbnail is
         * drawn.
         */
        @Override
        protected void onPostExecute(Void result) {
            originalTitle.setVisibility(View.VISIBLE);
            displayProgress.setVisibility(View.GONE);
            if (error != null) {
                new ExceptionHandler(activity, error).run();
            }
            getConvoInfo();
            getMessageInformation(false, true);
        }
    }

    /**
     * load ssm messages from the local database
     */
    private void loadPastSsmMessages() {
        // Reads the next page of up to 25 messages, starting at the number already shown, and
        // renders them.
        messageDB.open();
        ssmMessageToAdd = messageDB.getMessagesByConversationId(conversationId, ssmMessageList != null ? ssmMessageList.size() : 0, MAX_SSM_MESSAGES_LOAD, null);
        messageDB.close();
        if (!ssmMessageToAdd.isEmpty()) {
            populateMessageInfo(ssmMessageToAdd);
            // The 1 ms delay lets the new rows be laid out before scrollBackHandler measures the
            // new height.
            scrollBackHandler.sendEmptyMessageDelayed(0,1);//call after it's view creation time
        }
    }

    /**
     * The conversation must exist in the local database; the lookup result is used without a null
     * check.
     */
    private void markAsRead() {
        conversationDB.open();
        SsmConversationPO conv = conversationDB.getSsmConversationById(conversationId);
        conv.setUnreadInd("false");
        conversationDB.updateSsmConversation(conv);
        conversationDB.close();
    }

    /**
     * Clears every piece of display state, including the day keys so labels are drawn again, then
     * reloads from the database and asks the server for newer messages. ssmMessageToAdd must
     * already be set.
     */
    private void reloadSsmMessages() {
        ssmMessageList.clear();
        ssmMessageToAdd.clear();
        chatMessagesLayout.removeAllViews();
        isLoadMoreVisible = false;
        ssmMessagesPOList.clear();
        dateList.clear();
        loadPastSsmMessages();
        hideKeyboard();
        startThreadToRetrieveMessage(false, false);
    }

    /**
     * Handler to scroll back to original view position after displaying the messages
     */
    private Handler scrollBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Scrolls down by however much the layout grew, so the rows that were on screen stay
            // put after older ones are prepended. For example, 2000 before and 3500 after scrolls
            // to 1500; if the layout did not grow, nothing moves.
            int layoutHeight = chatMessagesLayout.getHeight();
            if (layoutHeight > chatMessagesLayoutHeight) {
                chatMessagesScrollView.scrollTo(0, layoutHeight - chatMessagesLayoutHeight);
                chatMessagesLayoutHeight = layoutHeight;
            }
        }
    };

    /**
     * Scales to 1/2.5 of the screen width and keeps the aspect ratio. For example, a 1080 px
     * screen gives a width of 432, and an 800x600 image gets a height of 324.
     */
    private int getImageResizedHt(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float ratio = (float) width / height;
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = (int) (size.x/2.5);
        height = (int) (width/ratio);
        return height;
    }

    /**
     * Scales the bitmap to the target width while keeping its aspect ratio and rounds its corners
     * with radius 15. For example, on a 1080 px screen an 800x600 image becomes 720x540.
     */
    private void resizeToFit(ImageView view, Bitmap loadedImage) {
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        float ratio = (float) width / height;
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        //image takes up 2/3 of the screen width
        width = (int)(size.x/1.5);
        height = (int) (width/ratio);
        loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
        view.setImageBitmap(RoundedCornerImage.getRoundedCornerBitmap(loadedImage, 15));
    }

    /**
     * Receives new ssm message notifications while this screen is in the foreground
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            getIntent();

            // Extras are turned into strings by concatenation, so a missing value becomes the text
            // "null" and does not match a real conversation id.
            String convoId = intent.getExtras().get("conversationId")+"";
            if(conversationId != null && convoId.contentEquals(conversationId)) {
                SsmMessagesPO newMsg = new SsmMessagesPO();
                newMsg.setConversationId(convoId);
                newMsg.setDateSent(intent.getExtras().get("dateSent")+"");
                newMsg.setSourceUserId(intent.getExtras().getString("sourceUserId"));
                newMsg.setMessage(intent.getExtras().get("payload")+"");
                newMsg.setMessageId(intent.getExtras().get("messageId")+"");
                newMsg.setOtherUser(intent.getExtras().getString("otherUser")+"");
                newMsg.setOtherUserName(intent.getExtras().getString("otherUserName")+"");
                newMsg.setOtherUserNumber(intent.getExtras().getString("otherUserNumber")+"");
                // For a message in this conversation, the notification with this tag and id 1 is
                // cancelled and a forward load is started. abortBroadcast keeps lower-priority
                // receivers of the ordered broadcast from handling it too.
                ssmMessageToAdd.clear();
                String notificationTag = "sg.eldaza.mobile.activityAgentToAgentAlert";
                NotificationManager nMgr = (NotificationManager)SSMMessageActivity.this.getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(notificationTag, 1);
                runOnUiThread(receiveNotificationRun);
                abortBroadcast();
            }
        }
    };

    @Override
    public void onResume() {
        // The receiver is registered only while the screen is in the foreground, at priority 2 so
        // it runs before lower-priority receivers; onPause unregisters it, so the two calls must
        // stay paired.
        super.onResume();
        IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
        filter.setPriority(2);
        registerReceiver(onNotice, filter);

        // Member info is reloaded each time the screen returns, which also covers changes made in
        // the info screens.
        if(!StringUtil.isNullOrEmpty(conversationId)) {
            getConvoInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(onNotice);
    }

    private Handler scrollDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Scrolls to the bottom when any message is handled.
            scrollChatScreenToBottom();
        }
    };
    private Runnable receiveNotificationRun = new Runnable() {
        @Override
        public void run() {
            // Started from the receiver through runOnUiThread, so the request is created and
            // started on the UI thread.
            startThreadToRetrieveMessage(false, false);
        }
    };


    /**
     * Downloads one image off the main thread, crops it to a round 80 px bitmap, shows it, and
     * keeps it in bmp for the chat info screens.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mImage;

        DownloadImageTask(ImageView image) {
            mImage = image;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return ImageUtil.getBitmapFromURL(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmp = imageRnd.getCroppedBitmap(result, 80);
            mImage.setImageBitmap(bmp);
        }
    }

}
