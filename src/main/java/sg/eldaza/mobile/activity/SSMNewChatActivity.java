/*
 * Runs the screen for starting an SSM chat or adding members to an existing one. The user types
 * into one field that holds finished entries, each written as "Name (number); ", followed by a
 * partial search term. After a short pause the last segment is searched, and tapping a result
 * turns it into an entry. Entries act as whole units: a TextWatcher and a click listener share the
 * fields beforeText, cursorPosBeforeTextChange, isAgentSelected and remainingAgentText so they can
 * select, highlight, replace or delete a whole entry. The create/done button compares the picked
 * agents with the text. It then opens an existing one-to-one chat, creates a conversation on the
 * server, offers a group-or-blast choice, or posts new members and returns them to the caller.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Builds on the inherited agent-search screen, using its result adapter and background search, and
 * handles taps on result rows itself.
 */
public class SSMNewChatActivity extends FindAgentBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Outer reference so the anonymous listeners below can pass this activity as a Context.
     */
    private final SSMNewChatActivity activity = this;

    protected EditText keywordAgent;
    private ListView listview;
    private LinearLayout originalTitle;
    private RelativeLayout displayProgress;
    private TextView textviewLoadingTitle;

    private String conversationId;

    private Context context = this;

    /**
     * The minimum length of the last ";"-separated segment, after trimming, before a search is
     * scheduled.
     */
    private static final int NUMBER_CHARACTERS_FOR_SEARCH = 3;
    /**
     * Debounce window: a search fires only if no further edit reschedules it within this many
     * milliseconds.
     */
    private static final long DELAY = 500; // in ms
    /**
     * Filled only on the single-agent path of the create button; createNewConvo reads its first
     * element for the one-to-one chat name.
     */
    protected ArrayList<AgentPO> agentPOList;
    /**
     * Request code for the group chat info screen; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int FROM_SSM_NEW_CHAT_ACTIVITY = 2222;

    // Function
    private String function, chatName;
    /**
     * The final selection, keyed by the same "Name (number)" label that appears in the text field;
     * this is what is sent to the server.
     */
    private HashMap<String, AgentPO> agentsToAdd;
    /**
     * Every agent picked from the result list during this session, keyed by label, including ones
     * the user later removed from the text; the create button compares it with the text.
     */
    private HashMap<String, AgentPO> chatGroupMap;
    /**
     * The pending debounce timer; it is cancelled when a newer edit schedules another search.
     */
    private Timer searchTimer;
    private SSMConversationDao conversationdb;
    /**
     * Snapshot of the locally stored conversations, loaded once in setViews and used to find an
     * existing one-to-one chat with the chosen agent.
     */
    private List<SsmConversationPO> ssmConversationList;

    private static final String DELIMITER = ";";
    private TextWatcher textWatcherKeywordAgent;
    /**
     * The field text that would remain if the currently selected entry were removed; set whenever
     * a non-empty selection is seen.
     */
    private String remainingAgentText;
    /**
     * Caret position captured in beforeTextChanged; afterTextChanged compares it with the new
     * caret to tell a typed character from a deletion.
     */
    private int cursorPosBeforeTextChange;
    private String beforeText = "";
    /**
     * True while a whole entry is selected, so the next edit replaces or removes that entry
     * instead of editing it character by character.
     */
    private boolean isAgentSelected = false;
    /**
     * Set when a trailing delimiter deletion highlights an entry, so the next ordinary edit
     * restores the normal text colour once.
     */
    private boolean resetTextColor = false;

    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
    protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_MOBILE = "mobile";
    protected static final String PARAM_CONVERSATION_TITLE = "conversationTitle";
    protected static final String PARAM_CONVERSATION_ID = "conversationId";
    /**
     * Action and parameter names for the form posts built by generateNewConvoParameterMap and
     * generateDeleteAgentParameterMap.
     */
    protected static final String ACTION_CREATE_SSM_CONVERSATION = "createSsmConversation";
    protected static final String PARAM_USER_ID = "userId";
    protected static final String ACTION_ADD_AGENT_TO_CHAT_GROUP = "addAgentsToConversation";
    protected static final String PARAM_USER_ID_LIST = "userIds";
    protected static final String PARAM_IS_BLAST = "isBlast";
    protected static final String PARAM_SSM_CAPABLE = "ssmCapable";

    @Override
    int getRootLayout() {
        return R.layout.ssm_new_chat;
    }

    /**
     * The intent must carry extras with "function", because setViews calls equals on it;
     * "agentsToAdd" and "conversationId" may be absent and then stay null.
     */
    @Override
    void getParametersFromIntent() {
        function = this.getIntent().getExtras().getString("function");
        chatName = this.getIntent().getExtras().getString("chatName");
        agentsToAdd = (HashMap<String, AgentPO>) this.getIntent().getSerializableExtra("agentsToAdd");
        conversationId = this.getIntent().getStringExtra("conversationId");
    }

    /**
     * Wires up every control. The TextWatcher and the click listener on the search field keep the
     * entry text consistent, and the create button turns the selection into a server request or a
     * navigation.
     */
    @Override
    void setViews() {
        super.setViews();

        // initialize title
        TextView textViewTitle = (TextView) findViewById(R.id.titleTextView);
        textViewTitle.setTextAppearance(this, R.style.TextSize6a);
        textViewTitle.setTypeface(null, Typeface.BOLD);

        originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
        displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
        textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);

        TextView textViewLastSeen = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
        textViewLastSeen.setVisibility(View.GONE);

        ImageView imageAgentPhoto = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
        imageAgentPhoto.setVisibility(View.GONE);

        TextView textViewCreate = (TextView) findViewById(R.id.actionButton);
        textViewCreate.setVisibility(View.VISIBLE);

        // New-chat mode always starts from an empty selection and ignores any passed map;
        // add-member mode keeps the passed map and creates an empty one only if none came.
        if (function.equals(Constants.SSM_NEW_CHAT_FUNCTION_NEW_CHAT)) {
            textViewTitle.setText(R.string.ssm_newChat);
            agentsToAdd = new HashMap<String, AgentPO>();
        } else if (function.equals(Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER)) {
            textViewTitle.setText(R.string.ssm_addMemberTitle);
            textViewCreate.setText(R.string.done);
            if (agentsToAdd == null) {
                agentsToAdd = new HashMap<String, AgentPO>();
            }
        }

        // Query db for conversation list
        conversationdb = new SSMConversationDao(this);
        // The DAO is opened only for this one read and closed right away, so ssmConversationList
        // does not reflect conversations created later.
        conversationdb.open();
        ssmConversationList = conversationdb.getAllSsmConversations();
        conversationdb.close();

        // create temp list for agents added to a chat
        chatGroupMap = new HashMap<String, AgentPO>();

        // Set the agent search
        keywordAgent = (EditText) findViewById(R.id.editText_searchAgent);
        keywordAgent.setHint(R.string.ssm_search_agent_hint);

        // Each edit goes through exactly one of four branches in afterTextChanged: undo a typed
        // delimiter, turn deletion of a trailing delimiter into selecting that entry, replace a
        // selected entry, or run a normal search. Every branch that rewrites the text detaches
        // this watcher first so its own setText does not re-enter it.
        textWatcherKeywordAgent = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text and caret before the edit, because afterTextChanged only sees the
                // result.
                beforeText = s.toString();
                cursorPosBeforeTextChange = keywordAgent.getSelectionStart();

                int selStart = cursorPosBeforeTextChange;
                int selEnd = keywordAgent.getSelectionEnd();

                // A non-empty selection means a whole entry is highlighted. With "Ann (1); Bob
                // (2); " and selection 9..18, selEnd equals the length, so remainingAgentText
                // becomes "Ann (1); ".
                if (selStart != selEnd) {
                    isAgentSelected = true;

                    if (selStart == 0 && selEnd == keywordAgent.getText().toString().length()) {
                        remainingAgentText = "";
                    } else if (selStart == 0) {
                        remainingAgentText = keywordAgent.getText().toString().substring(selEnd);
                    } else if (selEnd == keywordAgent.getText().toString().length()) {
                        remainingAgentText = keywordAgent.getText().toString().substring(0, selStart);
                    } else {
                        remainingAgentText = keywordAgent.getText().toString().substring(0, selStart) + keywordAgent.getText().toString().substring(selEnd, keywordAgent.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int initialCursorPos = keywordAgent.getSelectionEnd();
                int afterTextLength = s.length();
                int beforeTextLength = beforeText.length();

                // Exactly one character was added and the text now ends in ";", so the user typed
                // the delimiter by hand. The previous text is restored and the caret goes to the
                // end, which means entries can only gain their ";" from onItemClick.
                if (s.toString().length() == beforeText.length() + 1 && s.toString().substring(s.length() - 1).equals(DELIMITER)) { // add one
                    keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
                    keywordAgent.setText(beforeText);
                    keywordAgent.clearFocus();
                    keywordAgent.setSelection(keywordAgent.length());
                    keywordAgent.requestFocus();
                    keywordAgent.addTextChangedListener(textWatcherKeywordAgent);
                } else if (s.toString().length() == beforeText.length() - 1 && beforeText.substring(beforeText.length() - 1).equals(DELIMITER)) { // delete one
                    resetTextColor = true;

                    // The edited text and caret are read before setText restores the old text,
                    // because setText moves the caret.
                    String afterText = keywordAgent.getText().toString();
                    int cursorPos = keywordAgent.getSelectionStart();

                    keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
                    keywordAgent.setText(beforeText);
                    keywordAgent.addTextChangedListener(textWatcherKeywordAgent);

                    int nextComma = keywordAgent.getText().toString().indexOf(DELIMITER, cursorPos);
                    int firstChar = 0;

                    // Scans back from just before the caret to the previous delimiter; the entry
                    // starts one character after it, or at 0 if there is none.
                    for (int i = cursorPos - 1; i >= 0; i--) {
                        if (afterText.substring(i, i + 1).equals(DELIMITER)) {
                            firstChar = i + 1;
                            break;
                        }
                    }

                    // resetTextColor clears any older highlight and moves the caret to the end, so
                    // the highlight and selection are applied after it.
                    resetTextColor();
                    setHighlightTextColorWhite(firstChar, nextComma + 1);
                    keywordAgent.clearFocus();
                    keywordAgent.setSelection(firstChar, nextComma + 1);
                    keywordAgent.requestFocus();
                } else if (isAgentSelected) {
                    isAgentSelected = false;

                    String afterText = keywordAgent.getText().toString();

                    if (initialCursorPos != cursorPosBeforeTextChange) {
                        // The typed character is the one just before the new caret, for example
                        // "x" in "Ann (1);x" after replacing a selected "Bob (2); ".
                        String addedChar = afterText.substring(initialCursorPos - 1, initialCursorPos);

                        keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
                        keywordAgent.setText(remainingAgentText.trim() + addedChar);
                        keywordAgent.clearFocus();
                        keywordAgent.setSelection(keywordAgent.length());
                        keywordAgent.requestFocus();
                        keywordAgent.addTextChangedListener(textWatcherKeywordAgent);
                    } else {
                        keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
                        keywordAgent.setText(remainingAgentText.trim());
                        keywordAgent.clearFocus();
                        keywordAgent.setSelection(keywordAgent.length());
                        keywordAgent.requestFocus();
                        keywordAgent.addTextChangedListener(textWatcherKeywordAgent);
                    }
                } else {

                    // The first ordinary edit after a delimiter-delete highlight puts the normal
                    // colour back on the whole field.
                    if (resetTextColor) {
                        resetTextColor();
                        resetTextColor = false;
                    }

                    String text = keywordAgent.getText().toString();
                    final String keywordFinal;
                    String keyword = "";
                    // Only non-empty text schedules or cancels a search.
                    if (text.length() > 0) {
                        if (searchTimer != null) {
                            searchTimer.cancel();
                        }
                        Timer t = new Timer();
                        // Only the segment after the last ";" is searched. "Ann (1); bob" yields
                        // "bob" (3 characters, so it is searched), while "Ann (1); bo" yields "bo"
                        // and "Ann (1); " yields "", which both clear the results.
                        String[] splited_text = TextUtils.split(text, ";");
                        keyword = splited_text[splited_text.length - 1].trim();
                        keywordFinal = keyword;
                        if (keyword.length() >= NUMBER_CHARACTERS_FOR_SEARCH) {
                            t.cancel();
                            t = searchTimer = new Timer();
                            t.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            // TimerTask runs on the timer's background thread, so
                                            // the search and its view updates are posted to the UI
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only search if keywordAgent still has enough characters
                                                    if (keywordAgent.getText().length() >= NUMBER_CHARACTERS_FOR_SEARCH) {
                                                        search(keywordFinal);
                                                    }
                                                }
                                            });
                                        }
                                    },
                                    DELAY
                            );
                        } else {
                            // If the term is too short, any search still running is cancelled and
                            // the result list is emptied so old matches do not stay on screen.
                            t.cancel();

                            // Clear backgroundTask
                            cancelBackgroundSearch();

                            adapter.clear();
                            listview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                        // resetTextColor may have moved the caret to the end, so the caret from
                        // the start of this callback is put back. This happens after any insertion
                        // or a single-character deletion.
                        int textDiff = afterTextLength - beforeTextLength;
                        if (textDiff >= -1) {
                            keywordAgent.clearFocus();
                            keywordAgent.setSelection(initialCursorPos);
                            keywordAgent.requestFocus();
                        }
                    }
                }
            }
        };

        keywordAgent.addTextChangedListener(textWatcherKeywordAgent);

        // Tapping inside a completed entry selects and highlights that whole entry. Tapping in the
        // trailing, unfinished segment only resets colours and keeps the caret where it was.
        keywordAgent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keywordAgent.length() > 0) {
                    String wholeText = keywordAgent.getText().toString();

                    if (keywordAgent.getText().toString().contains(DELIMITER)) {
                        int lastComma = wholeText.lastIndexOf(DELIMITER);

                        // A caret at or before the last delimiter lies inside a completed entry.
                        if (keywordAgent.getSelectionStart() <= lastComma) {
                            int cursorPos = keywordAgent.getSelectionStart();
                            int nextComma = wholeText.indexOf(DELIMITER, cursorPos);
                            int firstChar = 0;

                            // The scan starts at the caret itself. If the caret sits just before a
                            // ";", that delimiter counts as the start, and the check below moves
                            // on to the following entry.
                            for (int i = cursorPos; i >= 0; i--) {
                                if (wholeText.substring(i, i + 1).equals(DELIMITER)) {
                                    firstChar = i + 1;
                                    break;
                                }
                            }

                            resetTextColor();

                            // With "Ann (1); Bob (2); " and the caret at 7, firstChar is 8 and
                            // nextComma is 7. Because 7 is not lastComma (16), nextComma moves to
                            // 16 and the selection becomes 8..17. With the caret at 16, firstChar
                            // equals nextComma + 1, so nothing is selected.
                            if (firstChar == nextComma + 1 && nextComma != lastComma) {
                                nextComma = wholeText.indexOf(DELIMITER, cursorPos + 1);
                            }

                            if (firstChar != (nextComma + 1)) {
                                setHighlightTextColorWhite(firstChar, nextComma + 1);
                                keywordAgent.clearFocus();
                                keywordAgent.setSelection(firstChar, nextComma + 1);
                                keywordAgent.requestFocus();
                            }
                        } else {
                            int cursorPos = keywordAgent.getSelectionEnd();
                            resetTextColor();
                            keywordAgent.clearFocus();
                            keywordAgent.setSelection(cursorPos);
                            keywordAgent.requestFocus();
                        }
                    } else {
                        int cursorPos = keywordAgent.getSelectionEnd();
                        resetTextColor();
                        keywordAgent.clearFocus();
                        keywordAgent.setSelection(cursorPos);
                        keywordAgent.requestFocus();
                    }

                    // Repeats the selection bookkeeping of beforeTextChanged so the next keystroke
                    // replaces the entry that was just selected.
                    int selStart = keywordAgent.getSelectionStart();
                    int selEnd = keywordAgent.getSelectionEnd();

                    if (selStart != selEnd) {
                        isAgentSelected = true;

                        if (selStart == 0 && selEnd == keywordAgent.getText().toString().length()) {
                            remainingAgentText = "";
                        } else if (selStart == 0) {
                            remainingAgentText = keywordAgent.getText().toString().substring(selEnd);
                        } else if (selEnd == keywordAgent.getText().toString().length()) {
                            remainingAgentText = keywordAgent.getText().toString().substring(0, selStart);
                        } else {
                            remainingAgentText = keywordAgent.getText().toString().substring(0, selStart) + keywordAgent.getText().toString().substring(selEnd, keywordAgent.getText().toString().length());
                        }
                    } else {
                        isAgentSelected = false;
                    }
                }
            }

        });

        keywordAgent.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }

        });

        // Long-press is off and the selection action mode refuses to start, so the user gets no
        // cut/copy/paste menu; entry selections are made only by the click listener and the
        // watcher.
        keywordAgent.setLongClickable(false);
        keywordAgent.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }
        });

        // Set the create or done button on click
        textViewCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtil.removeKeyboard(context, keywordAgent);
                // A picked agent is kept only if its label still occurs in the text; otherwise it
                // is removed. In add-member mode, entries that came with the intent and were never
                // picked here are left as they are.
                for (Map.Entry<String, AgentPO> po : chatGroupMap.entrySet()) {
                    if (keywordAgent.getText().toString().contains(po.getKey())) {
                        agentsToAdd.put(po.getKey(), po.getValue());
                    } else {
                        agentsToAdd.remove(po.getKey());
                    }
                }

                for (Map.Entry<String, AgentPO> entry : agentsToAdd.entrySet())
                {

                }

                if (!agentsToAdd.isEmpty()) {
                    if (function.equals(Constants.SSM_NEW_CHAT_FUNCTION_NEW_CHAT)) {
                        if (!agentsToAdd.isEmpty()) {

                            //check if ssm only has one which is duplicated
                            if (agentsToAdd.size() <= 1) {

                                agentPOList = new ArrayList<AgentPO>();
                                AgentPO agentPO = new AgentPO();

                                // With one entry, the loop leaves agentPO set to that agent and
                                // agentPOList holding just it.
                                for(Map.Entry<String, AgentPO> po : agentsToAdd.entrySet()){
                                    agentPOList.add(po.getValue());
                                    agentPO = po.getValue();
                                }

                                boolean isChatExist = false;
                                SsmConversationPO conversation = new SsmConversationPO();
                                // Looks for a stored conversation whose other user is this agent
                                // and takes the first match.
                                for (SsmConversationPO convoPO:ssmConversationList) {

                                    if(convoPO.getOtherUser().equals(agentPO.getUserId())) {
                                        isChatExist = true;
                                        conversation = convoPO;
                                        break;
                                    }
                                }

                                // If a chat with this agent already exists, it is opened instead
                                // of creating a duplicate, and this screen closes.
                                if (isChatExist) {
                                    /**send to messagedetail*/
                                    Intent intent = new Intent(getApplicationContext(), SSMMessageActivity.class);
                                    intent.putExtra("conversationId", conversation.getConversationId());
                                    intent.putExtra("conversationType", conversation.getType());
                                    intent.putExtra("dateLastLoad", conversation.getMessageDateLastLoad());
                                    intent.putExtra("name", conversation.getOtherUserName());
                                    intent.putExtra("otherUser", conversation.getOtherUser());
                                    conversation.setUnreadInd(String.valueOf(false));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    /**if one chat send below*/
                                    createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
                                }
                            /**if more than one agent show dialog for group and blast send to dialog popup*/
                            } else {
                                // Two or more agents: the user chooses between a group chat and a
                                // blast.
                                generateGroupSSMDialog();
                            }
                        }
                    } else if (function.equals(Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER)) {
                        addMemberToChatGroup();
                    }
                } else {
                    Toast.makeText(SSMNewChatActivity.this, "You must add at least 1 member", Toast.LENGTH_SHORT).show();
                }


            }

        });

        // Set up list view
        listview = (ListView) findViewById(R.id.listview_agents);
        // Rows come from the inherited adapter; taps go to onItemClick.
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
        // Any scroll-state change hides the keyboard and moves focus to the list so more results
        // are visible.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                UIUtil.removeKeyboard(context, keywordAgent);
                listview.requestFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });

        keywordAgent.requestFocus();
        // Keeps the soft keyboard open on entry so the user can type a search straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Posts the selected user ids to the conversation. On success, agentsToAdd is replaced by the
     * full member list the server returns, which is handed back to the caller as the activity
     * result before this screen closes.
     */
    private void addMemberToChatGroup() {
        // Call cobroke action to add agents to the conversation
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";

        (new SimpleRequestResponseTask(context, url, generateDeleteAgentParameterMap(),
                "groupMembers", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

                JSONArray groupMembersList = (JSONArray) json.get("groupMembers");
                // Gson maps each element of the "groupMembers" array onto an AgentPO.
                List<AgentPO> agentList = new Gson().fromJson(groupMembersList.toString(), new TypeToken<List<AgentPO>>() {}.getType());

                // Clear existing agent
                agentsToAdd.clear();

                if (agentList != null) {
                    for (AgentPO po : agentList) {
                        // Members are keyed by the same "Name (number)" label that onItemClick
                        // builds, so the caller gets the same key format.
                        String key = po.getName() + " (" + po.getContactNumber() + ")";
                        agentsToAdd.put(key, po);
                    }
                }

                // The result reuses this activity's launching intent, so the caller receives the
                // updated "agentsToAdd" map under the key it passed in.
                getIntent().putExtra("agentsToAdd", agentsToAdd);
                setResult(Activity.RESULT_OK, getIntent());

                Toast.makeText(context, "Members added", Toast.LENGTH_SHORT).show();
                finish();
            }
        })).execute();
    }

    /**
     * Builds the form parameters for adding members: the add-agents action, the conversation id
     * from the intent, the current user id, and "userIds" as a JSON array string such as
     * ["12","34"].
     */
    private Map<String, String> generateDeleteAgentParameterMap() {
        Map<String, String> parametersMap = new HashMap<>();
        parametersMap.put("action", SSMNewChatActivity.ACTION_ADD_AGENT_TO_CHAT_GROUP);
        parametersMap.put(SSMNewChatActivity.PARAM_CONVERSATION_ID, conversationId);
        parametersMap.put(SSMNewChatActivity.PARAM_USER_ID, UserDao.getUserId(context));
        parametersMap.put(SSMNewChatActivity.PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIdsToAdd()).toString());
        return parametersMap;
    }

    /**
     * Collects the user id of every selected agent; the order follows HashMap iteration and is not
     * defined.
     */
    private List<String> getSelectedUserIdsToAdd() {
        List<String> selectedUserIds = new ArrayList<String>();
        for (Map.Entry<String, AgentPO> po : agentsToAdd.entrySet()) {
            selectedUserIds.add(po.getValue().getUserId());
        }
        return selectedUserIds;
    }

    /**
     * Creates a conversation on the server. Nothing is sent when the parameter builder returns
     * null. The response's integer "Success" field is used as the new conversation id.
     */
    private void createNewConvo(final String conversationType) {
        // Call cobroke create ssm action to create new convo
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";

        Map<String, String> parametersMap = generateNewConvoParameterMap(conversationType);
        if (parametersMap != null) {

            (new SimpleRequestResponseTask(context, url, parametersMap,
                    "Success", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                @Override
                public void handleResponse(JSONObject json) throws Exception {

                    final String convoId = Integer.toString(json.getInt("Success"));

                    if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {

                        Intent intent = new Intent(activity, SSMMessageActivity.class);
                        intent.putExtra("conversationType", conversationType);
                        intent.putExtra("conversationId", convoId);
                        // Relies on agentPOList having been filled by the single-agent path of the
                        // create button.
                        intent.putExtra("name", agentPOList.get(0).getName());
                        intent.putExtra("isNew", true);

                        startActivity(intent);
                        finish();

                    } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)) {

                    } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {

                        // A blast opens the message screen under the fixed title "SSM Blast" with
                        // the new conversation id.
                        Intent intent = new Intent(activity, SSMMessageActivity.class);

                        ArrayList<AgentPO> agentPOListBlast = new ArrayList<AgentPO>();
                        for(Map.Entry<String, AgentPO> po : agentsToAdd.entrySet()){
                            agentPOListBlast.add(po.getValue());
                        }

                        intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
                        intent.putExtra("conversationId", convoId);
                        intent.putExtra("name", "SSM Blast");

                        startActivity(intent);
                        finish();
                    }
                }
            })).execute();
        }
    }

    /**
     * Returns null after showing an alert when no user is selected. Otherwise isBlast is "No" for
     * one-to-one and group chats and "Yes" for a blast, and group chats and blasts also get a
     * fixed title.
     */
    private Map<String, String> generateNewConvoParameterMap(String conversationType) {
        Map<String, String> parametersMap = new HashMap<>();

        parametersMap.put("action", SSMNewChatActivity.ACTION_CREATE_SSM_CONVERSATION);
        parametersMap.put(SSMNewChatActivity.PARAM_USER_ID, UserDao.getUserId(context));

        JSONArray list = new JSONArray(getSelectedUserIdsToAdd());
        if (list != null && list.length() > 0) {
            parametersMap.put(SSMNewChatActivity.PARAM_USER_ID_LIST, list.toString());

            if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)) {
                parametersMap.put(SSMNewChatActivity.PARAM_IS_BLAST, "No");

            } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)) {
                parametersMap.put(SSMNewChatActivity.PARAM_IS_BLAST, "No");
                parametersMap.put(SSMNewChatActivity.PARAM_CONVERSATION_TITLE, "Group Chat");

            } else if (conversationType.equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
                parametersMap.put(SSMNewChatActivity.PARAM_IS_BLAST, "Yes");
                parametersMap.put(SSMNewChatActivity.PARAM_CONVERSATION_TITLE, "SSM Blast");

            }
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect", "There should be target user to send ssm").show();
            parametersMap = null;
        }

        return parametersMap;
    }

    /*
   * Display dialog to let user choose to Start Group Chat or SSM Blast
   */
    public void generateGroupSSMDialog() {

        // The item index in this array is the "which" value handled below: 0 for a group chat, 1
        // for a blast.
        String[] actions = new String[]{"Group Chat", "SSM Blast"};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));

        builder.setTitle(R.string.create)
                .setItems(actions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position of the selected item
                        if (which == 0) {
                            //group chat
                            Intent intent = new Intent(activity, SSMMessageChatInfoGroupActivity.class);

                            ArrayList<AgentPO> agentPOListGroupChat = new ArrayList<AgentPO>();
                            for(Map.Entry<String, AgentPO> po : agentsToAdd.entrySet()){
                                agentPOListGroupChat.add(po.getValue());
                            }

                            intent.putExtra("AgentPOList", agentPOListGroupChat);
                            intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
                            intent.putExtra("isNewGroupChat", true);
                            intent.putExtra("name", "");
                            // A group chat is not created here; the chosen agents go to the group
                            // info screen, and onActivityResult opens the chat when that screen
                            // returns RESULT_OK.
                            startActivityForResult(intent, FROM_SSM_NEW_CHAT_ACTIVITY);

                        } else if (which == 1) {
                            //SSM Blast
                            createNewConvo(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
                        }

                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // The dim level applies only because FLAG_DIM_BEHIND is also added.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }


    /**
     * Comma and delete key events that reach the activity are consumed by returning true; every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_COMMA) || (keyCode == KeyEvent.KEYCODE_DEL)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Searches for the keyword using this screen's list and its title and progress views.
     */
    public void search(String keyword) {
        super.searchInBackground(keyword, listview, false, false, originalTitle, displayProgress, textviewLoadingTitle);
    }

    /**
     * After the inherited cancellation, shows the normal title again and hides the loading
     * indicator.
     */
    @Override
    public void cancelBackgroundSearch() {
        super.cancelBackgroundSearch();

        LinearLayout originalTitle = (LinearLayout) ((Activity) context).findViewById(R.id.linearLayout_titleCenter);
        RelativeLayout displayProgress = (RelativeLayout) ((Activity) context).findViewById(R.id.relativeLayout_titleLoading);
        originalTitle.setVisibility(View.VISIBLE);
        displayProgress.setVisibility(View.GONE);
    }

    // Function to set highlight for a particular word in keywordAgent
    private void setHighlightTextColorWhite(int start, int end) {

        keywordAgent.setHighlightColor(getResources().getColor(R.color.ssm_text_color));

        String wholeText = keywordAgent.getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(wholeText);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.white));

        sb.setSpan(fcs, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
        keywordAgent.setText(sb);
        keywordAgent.addTextChangedListener(textWatcherKeywordAgent);

    }

    // Function to add a chip in keywordAgent
    public TextView createAgentTextView(String text) {

        TextView tv = new TextView (this);
        tv.setText(text);
        tv.setTextSize(getResources().getDimension(R.dimen.ssm_agent_search_chip));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.chip_agent_search);

        return tv;
    }

    /**
     * Renders a view to a drawable. Measuring with UNSPECIFIED lets the view take its natural
     * size. Drawing is shifted by the scroll offset so visible content starts at the origin. A
     * zero measured width or height makes Bitmap.createBitmap throw.
     */
    public static BitmapDrawable convertViewToDrawable(View view) {

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(spec, spec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());

        view.draw(c);
        view.setDrawingCacheEnabled(true);
        // The returned drawable wraps a mutable copy of the drawing cache, so it stays valid after
        // the cache is destroyed on the next line.
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(viewBmp);
    }

    /**
     * Rewrites the text with one uniform colour and places the caret at the end. Callers that need
     * the caret elsewhere restore it afterwards, as the watcher and the click listener do.
     */
    private void resetTextColor() {
        SpannableStringBuilder sb = new SpannableStringBuilder(keywordAgent.getText().toString());
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.ssm_text_color));

        sb.setSpan(fcs, 0, keywordAgent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        keywordAgent.removeTextChangedListener(textWatcherKeywordAgent);
        keywordAgent.setText(sb);
        keywordAgent.clearFocus();
        keywordAgent.setSelection(keywordAgent.length());
        keywordAgent.requestFocus();
        keywordAgent.addTextChangedListener(textWatcherKeywordAgent);
    }

    /**
     * Replaces the unfinished last segment with the tapped agent as "Name (number); " and records
     * the agent in chatGroupMap. For example, "Ann (1); bo" becomes "Ann (1); Bob (2); ", and "bo"
     * alone becomes "Bob (2); ".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String agents = keywordAgent.getText().toString();
        String agentAdded = "";

        // Collapsing the selection before setText keeps beforeTextChanged from treating this
        // insert as the replacement of an entry.
        isAgentSelected = false;

        keywordAgent.clearFocus();
        keywordAgent.setSelection(keywordAgent.length());
        keywordAgent.requestFocus();

        // With an empty field nothing is added and the text stays empty.
        if (agents != null && agents.length() > 0) {

            // Reads the adapter item one position past the tapped row.
            AgentPO agentPO = (AgentPO) adapter.getItem(position + 1);

            if (agents.contains(";")) {
                int endIndex = agents.lastIndexOf(";");

                if (endIndex != -1) {
                    agents = agents.substring(0, endIndex + 1);

                    agentAdded = agentPO.getName() + " (" + agentPO.getContactNumber() + ")";

                    agents = agents + " " + agentAdded + "; ";
                }
            } else {
                agentAdded = agentPO.getName() + " (" + agentPO.getContactNumber() + ")";
                agents = agentAdded + "; ";
            }
            // The label is the key, so picking the same agent twice overwrites the earlier pick.
            chatGroupMap.put(agentAdded, agentPO);
        }

        // This setText runs with the watcher attached. The text grows by more than one character,
        // so the watcher takes its search branch, and the last segment " " trims to empty, which
        // cancels any search and clears the list.
        keywordAgent.setText(agents);
        keywordAgent.setSelection(keywordAgent.getText().length());
        keywordAgent.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Creates the section title adapter and also stores it in the inherited field.
     */
    @Override
    BaseAdapter getTitleAdapter(String title) {
        agentTitleAdapter = new SimpleSectionTitleAdapter(this, title);
        return agentTitleAdapter;
    }

    /**
     * When the group chat info screen returns RESULT_OK, its conversation type, id and name are
     * passed to the message screen and this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FROM_SSM_NEW_CHAT_ACTIVITY && resultCode == RESULT_OK) {
            Intent intent = new Intent(context, SSMMessageActivity.class);
            intent.putExtra("conversationType", data.getStringExtra("conversationType"));
            intent.putExtra("conversationId", data.getStringExtra("conversationId"));
            intent.putExtra("name", data.getStringExtra("name"));
            startActivity(intent);
            finish();
        }
    }

}
