/*
 * Runs a chat popup that shows a conversation with a server-side bot and keeps the conversation in
 * a cache file between openings. setViews wires the send and close buttons. It then either replays
 * the saved history or asks the server for an intro message. Every row is built by
 * createMessageView. When its singleRowAdded flag is true, that method also appends the entry to
 * chatBotPos, the list the close button writes back to the cache file. Bot replies arrive through
 * SimpleRequestResponseTask callbacks, which add a row, hide the typing indicator and scroll to
 * the bottom.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.GifWebView;
import sg.eldaza.mobile.domain.ChatbotPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ChatBoxActivity extends BaseActivity {
    /**
     * True only between onResume and onPause; onDestroy also resets it to false.
     */
    public static boolean active;
    /**
     * Set to the current instance in setViews and not cleared by this class.
     */
    public static Activity myDialog;
    /**
     * Conversation entries in display order. Restored rows come from the cache file, and new rows
     * are appended by createMessageView; the close button serializes this list.
     */
    List<ChatbotPo> chatBotPos;
    ScrollView chatMessagesScrollView;
    EditText editTextMessage;
    /**
     * Animated typing indicator, visible from the moment a question is sent until the bot's reply
     * is handled.
     */
    public GifWebView gifView;
    LinearLayout viewGrouplinearlayout_message;

    static {
        active = false;
    }

    @Override
    int getRootLayout() {
        return R.layout.popup_chatbox;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // Keeps the soft keyboard closed when the popup opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        myDialog = this;
        this.chatBotPos = new ArrayList();
        this.viewGrouplinearlayout_message = (LinearLayout) findViewById(R.id.linearlayout_message);
        this.chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
        this.editTextMessage = (EditText) findViewById(R.id.TextView_Message);
        this.gifView = (GifWebView) findViewById(R.id.imageTypingIcon);
        Button btnSend = (Button) findViewById(R.id.ButtonSend);
        // The indicator is loaded once here and stays hidden until the send button shows it.
        this.gifView.loadUrl("file:///android_asset/typing_indicator.gif");
        this.gifView.setVisibility(View.GONE);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = ChatBoxActivity.this.editTextMessage.getText().toString();
                // A null entry with singleRowAdded true makes createMessageView record this
                // question in chatBotPos as a new entry from "You".
                ChatBoxActivity.this.viewGrouplinearlayout_message.addView(ChatBoxActivity.this.createMessageView(null, 0, question, true));
                ChatBoxActivity.this.gifView.setVisibility(View.VISIBLE);
                ChatBoxActivity.this.scrollChatScreenToBottom();
                try {
                    // Emoji removal applies only to the text sent to the server; the bubble and
                    // the history keep the typed text. UTF-8 support is guaranteed by Java, so the
                    // caught exception is not expected in practice.
                    ChatBoxActivity.this.chatBoxApi(ChatBoxActivity.this.removeEmoji(question));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The input is cleared after the request is started, so the question was already
                // read into the row and the request.
                ChatBoxActivity.this.editTextMessage.setText("");
            }
        });
        ((ImageView) findViewById(R.id.imageViewCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chatBotPosString;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = 0;
                params.y = 100;
                try {
                    // History is saved only when it holds more than one entry. For example, a list
                    // holding just the intro (size 1) is not written, and the cache file is left
                    // as it was.
                    if (ChatBoxActivity.this.chatBotPos != null && ChatBoxActivity.this.chatBotPos.size() > 1) {
                        // History is written with Jackson here but read back with Gson in
                        // setViews, so ChatbotPo must serialize compatibly under both.
                        chatBotPosString = new ObjectMapper().writeValueAsString(ChatBoxActivity.this.chatBotPos);
                        if (!StringUtil.isNullOrEmpty(chatBotPosString)) {
                            ChatBoxActivity.this.save("chat_history.txt", chatBotPosString);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The popup closes even when saving failed.
                ChatBoxActivity.this.finish();
            }
        });
        // A missing or unreadable file yields an empty string, which parses to no list and falls
        // through to the intro request below.
        String chatBotPosString = readFromFile("chat_history.txt");
        Type collectionType = new TypeToken<List<ChatbotPo>>() {
        }.getType();
        ChatBoxActivity.this.chatBotPos = new Gson().fromJson(chatBotPosString, collectionType);
        // Returning here skips the scroll, because the intro row scrolls itself when its response
        // arrives.
        if (ChatBoxActivity.this.chatBotPos == null || ChatBoxActivity.this.chatBotPos.size() <= 0) {
            chatBoxApiDefaultIntro();
            return;
        }
        for (ChatbotPo po : ChatBoxActivity.this.chatBotPos) {
            // singleRowAdded is false so restored entries, already in chatBotPos, are not appended
            // a second time.
            viewGrouplinearlayout_message.addView(ChatBoxActivity.this.createMessageView(po, 0, null, false));
        }
        scrollChatScreenToBottom();
    }

    public void hideKeyboard(View v) {
        UIUtil.removeKeyboard(this, this.editTextMessage);
    }

    /**
     * Overwrites the named file under the cache directory's app_directory folder. Write errors are
     * only printed, so a failed save leaves the previous file content or none.
     */
    private void save(String fileName, String body) {
        File dir = new File(getCacheDir(), "app_directory");
        dir.mkdir();
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
            fos.write(body.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file content or an empty string when the file does not exist or cannot be read.
     */
    private String readFromFile(String fileName) {
        String ret = "";
        InputStream inputStream = null;
        try {
            File dir = new File(getCacheDir(), "app_directory");
            File file = new File(dir, fileName);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return ret;
        }
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined with no separator, so a file holding "[{" and "}]" on two lines
            // yields "[{}]"; this suits the single-line JSON that save writes.
            while (true) {
                String receiveString = bufferedReader.readLine();
                if (receiveString != null) {
                    stringBuilder.append(receiveString);
                } else {
                    inputStream.close();
                    ret = stringBuilder.toString();
                    System.out.println("received string " + receiveString);
                    return ret;
                }
            }
        } catch (FileNotFoundException e2) {
            Log.e("login activity", "File not found: " + e2.toString());
            return ret;
        } catch (IOException e3) {
            Log.e("login activity", "Can not read file: " + e3.toString());
            return ret;
        }
    }

    /**
     * Null or empty text is returned as given. Otherwise the pattern is matched against a UTF-8
     * round-tripped copy, and the result comes from replacing matched text in the original; with
     * no match the text comes back unchanged.
     */
    public String removeEmoji(String text) throws UnsupportedEncodingException {
        if (!StringUtil.isNullOrEmpty(text)) {
            String emojiRegex = "";
            byte[] utf8Bytes = text.getBytes("UTF-8");
            String data = new String(utf8Bytes, "UTF-8");
            Matcher matcher = Pattern.compile(emojiRegex).matcher(data);
            List<String> matchList = new ArrayList();
            String processedString = text;
            while (matcher.find()) {
                matchList.add(matcher.group());
                processedString = text.replace(matcher.group(), "");
            }
            return processedString;
        }
        return text;
    }

    /**
     * Posting defers the scroll until the queued layout pass has measured any row just added, so
     * the new row is included in the scroll range.
     */
    private void scrollChatScreenToBottom() {
        this.chatMessagesScrollView.post(new Runnable() {
            @Override
            public void run() {
                ChatBoxActivity.this.chatMessagesScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Sends one user message to the bot endpoint under the base URL; the reply arrives
     * asynchronously in handleResponse on the task's callback.
     */
    private void chatBoxApi(String message) {
        Map<String, String> params = new HashMap();
        params.put("action", "");
        params.put("message", message);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/bot.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject obj) throws Exception {
                Type collectionType = new TypeToken<ChatbotPo>() {
                }.getType();
                ChatBoxActivity.this.editTextMessage.requestFocus();
                // The "result" field carries a JSON string holding one ChatbotPo, which is parsed
                // a second time here.
                ChatbotPo po = new Gson().fromJson(obj.getString("result"), collectionType);
                // Forcing the bot's user name makes createMessageView pick the right-hand layout
                // and stores the entry under that name in the history.
                po.userName = "Sevi";
                // singleRowAdded true records the reply in chatBotPos with the current time.
                ChatBoxActivity.this.viewGrouplinearlayout_message.addView(ChatBoxActivity.this.createMessageView(po, 0, null, true));
                // Hides the typing indicator shown by the send button.
                ChatBoxActivity.this.gifView.setVisibility(View.GONE);
                ChatBoxActivity.this.scrollChatScreenToBottom();
                ChatBoxActivity.this.editTextMessage.requestFocus();
            }
        }).setCheckResponse(false).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Requests the bot's opening message when no history was restored. The typing indicator is not
     * touched because it is still hidden from setViews.
     */
    private void chatBoxApiDefaultIntro() {
        Map<String, String> params = new HashMap();
        params.put("action", "");
        params.put("defaultIntro", "true");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/bot.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject obj) throws Exception {
                Type collectionType = new TypeToken<ChatbotPo>() {
                }.getType();
                ChatbotPo po = new Gson().fromJson(obj.getString("result"), collectionType);
                po.userName = "Sevi";
                ChatBoxActivity.this.viewGrouplinearlayout_message.addView(ChatBoxActivity.this.createMessageView(po, 0, null, true));
                ChatBoxActivity.this.scrollChatScreenToBottom();
                ChatBoxActivity.this.editTextMessage.requestFocus();
            }
        }).setCheckResponse(false).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Builds one chat row from either a ChatbotPo or a raw question. When singleRowAdded is true,
     * the row also gets the current date, and its entry (created from the question when po is
     * null) is appended to chatBotPos. The layoutTicks argument is not read.
     */
    private View createMessageView(ChatbotPo po, int layoutTicks, String Question, Boolean singleRowAdded) {
        TextView textViewDate;
        String messageToCopy;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup messageRow;
        // Bot messages use the right-hand row layout, everything else the left-hand one
        if (po != null && !StringUtil.isNullOrEmpty(po.userName) && po.userName.equalsIgnoreCase("Sevi")) {
            messageRow = (ViewGroup) layoutInflater.inflate(R.layout.chat_bot_right_row_layout, null);
        } else {
            messageRow = (ViewGroup) layoutInflater.inflate(R.layout.chat_bot_left_row_layout, null);
        }
        TextView senderMsg = (TextView) messageRow.findViewById(R.id.textViewMessage);
        senderMsg.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto_Regular.ttf"));
        String message;
        // Entries with a response text are rendered as HTML with their own link, while a question
        // without an entry uses the Question text.
        if (po != null && !StringUtil.isNullOrEmpty(po.response)) {
            message = StringUtil.replaceCenterDot(po.response);
            message = message.replace("\n", "");
            message = message + (StringUtil.isNullOrEmpty(po.responseUrl) ? "" : " <a href='" + po.responseUrl + "'>View details</a>");
            String responseUrl = StringUtil.isNullOrEmpty(po.responseUrl) ? "" : po.responseUrl;
            setTextViewHTML(senderMsg, message, responseUrl);
            // Each secondary entry with a non-empty response becomes an extra bubble appended to
            // the same row, formatted the same way as the main message.
            if (po.secondaryPos != null && po.secondaryPos.size() > 0) {
                for (ChatbotPo chat : po.secondaryPos) {
                    if (!StringUtil.isNullOrEmpty(chat.response)) {
                        TextView textViewChat = (TextView) View.inflate(this, R.layout.chatbox_bubble, null);
                        String messageSecondry = StringUtil.replaceCenterDot(chat.response);
                        messageSecondry = messageSecondry.replace("\n", "");
                        messageSecondry = messageSecondry + (StringUtil.isNullOrEmpty(chat.responseUrl) ? "" : " <a href='" + chat.responseUrl + "'>View details</a>");
                        String secondaryResponseUrl = StringUtil.isNullOrEmpty(chat.responseUrl) ? "" : chat.responseUrl;
                        setTextViewHTML(textViewChat, messageSecondry, secondaryResponseUrl);
                        messageRow.addView(textViewChat);
                    }
                }
            }
        } else {
            // A user question is rendered through Html.fromHtml with no link rewriting.
            message = StringUtil.replaceCenterDot(Question);
            senderMsg.setText(Html.fromHtml(message));
        }

        textViewDate = (TextView) messageRow.findViewById(R.id.textViewDate);
        // Only newly added rows get a date label and a history entry; restored rows keep the
        // layout's default date text.
        if (singleRowAdded.booleanValue()) {
            Calendar c = Calendar.getInstance();
            textViewDate.setText(getFormattedDate(this, c.getTimeInMillis()));
            // A question row has no entry yet, so one is created from the displayed message under
            // the name "You".
            if (po == null) {
                po = new ChatbotPo();
                po.userName = "You";
                po.response = message;
            }
            // The timestamp is stored as a millisecond string so it survives the JSON round trip
            // through the cache file.
            po.dateAndTime = String.valueOf(c.getTimeInMillis());
            if (this.chatBotPos == null) {
                this.chatBotPos = new ArrayList();
            }
            this.chatBotPos.add(po);
        }
        // The copy text is the prepared string, so for bot rows it includes the appended anchor
        // markup rather than the rendered text.
        messageToCopy = message;
        // Detects plain-text web addresses, emails and phone numbers left in the message and makes
        // them tappable.
        Linkify.addLinks(senderMsg, Linkify.ALL);
        // Long-pressing a row offers a one-item menu whose only entry copies the message text to
        // the clipboard.
        messageRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] menu = new String[]{"Copy"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatBoxActivity.this);
                builder.setTitle("Action").setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ((ClipboardManager) ChatBoxActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(messageToCopy);
                        }
                    }
                });
                builder.create();
                builder.show();
                return true;
            }
        });
        return messageRow;
    }

    /**
     * Compares the day of month of now and of the timestamp: equal days append " Today", a
     * difference of one appends " Yesterday" (day 15 against day 14), and any other case returns
     * the formatted value alone. The only call here passes the current time.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_MONTH) == smsTime.get(Calendar.DAY_OF_MONTH)) {
            return new SimpleDateFormat("").format(smsTime.getTime()) + " Today";
        }
        if (now.get(Calendar.DAY_OF_MONTH) - smsTime.get(Calendar.DAY_OF_MONTH) == 1) {
            return new SimpleDateFormat("").format(smsTime.getTime()) + " Yesterday";
        }
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return new SimpleDateFormat("").format(smsTime.getTime());
        }
        return new SimpleDateFormat("").format(smsTime.getTime());
    }

    /**
     * Replaces a parsed link span with a clickable span over the same range and flags. On tap it
     * opens the url argument rather than the span's own href.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, URLSpan span, final String url) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Only http and https URLs open a browser, so an empty url, as passed for messages
                // without a responseUrl, makes the tap do nothing.
                if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ChatBoxActivity.this.startActivity(intent);
                }
            }
        };
        // The range and flags are read before the old span is removed, since they cannot be read
        // from it afterwards.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML and swaps every link span for one that opens the given url, so all links in
     * a message lead to the same address.
     */
    protected void setTextViewHTML(TextView text, String html, String url) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        for (URLSpan span : strBuilder.getSpans(0, sequence.length(), URLSpan.class)) {
            makeLinkClickable(strBuilder, span, url);
        }
        text.setText(strBuilder);
        // Without a link movement method the clickable spans would not receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
