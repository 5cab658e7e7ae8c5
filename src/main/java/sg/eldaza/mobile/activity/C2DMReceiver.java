/*
 * Turns push registration and message callbacks from the C2DM base receiver into a server token
 * post and user notifications. When a registration id arrives for a logged-in user who is not an
 * agent, onRegistered first loads the submit credentials through storeGoogleCredentials and then
 * calls sendToken, which posts the id with a device identifier to the app server. onMessage reads
 * the payload extras and runs at most one branch of an if/else chain, and each branch builds a
 * PendingIntent for its screen. Each branch then calls sendNotification, which lets an optional
 * ActionsOnNotification callback change the built Notification before it is posted under a new id
 * from a static counter.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;

public class C2DMReceiver extends C2DMBaseReceiver {

    /**
     * Name of the private SharedPreferences file that storeGoogleCredentials reads the submit
     * credentials from and writes copies back into.
     */
    static final String PREFERENCE = "com.google.android.c2dm";

    /**
     * Static counter behind generateNotificationId, so notifications from every instance of this
     * receiver draw from one sequence.
     */
    private static int notificationId = 1;
/**
 * Set by storeGoogleCredentials just before onRegistered passes them to sendToken, so they are
 * empty until that call has run.
 */
private String msUserName;
    private String msPassword;

    /**
     * One client shared by every sendToken call; each call shuts down the previous client's
     * connection manager before it makes a new one.
     */
    private static DefaultHttpClient httpClient = null;

    /**
     * Form field names for the token post that sendToken builds.
     */
    protected static final String PARAM_APNS_TOKEN = "token";
    protected static final String PARAM_DEVICE_ID = "deviceId";
    protected static final String PARAM_USERNAME = "username";
    protected static final String PARAM_APP_NAME = "appName";

    public C2DMReceiver() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Value of the action form field, which selects the token-registration action at the server
     * endpoint.
     */
    protected static String ACTION_REGISTER_APNS_TOKEN = "registerAPNSToken";

    /**
     * Posts the registration token together with the device id to the server.
     */
    private static boolean sendToken(String accountName, String password, String registrationId, Context context) {
        // Stays false unless the server answers with HTTP 200; encoding and I/O exceptions are
        // swallowed, so they also return false.
        boolean isSuccess = false;
        try {
           String TOKEN_URI =  PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
            Log.i("URI ",TOKEN_URI);
            HttpPost request = new HttpPost(TOKEN_URI);
            ArrayList<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
            String devId = "";
            // Before Android M the device id is read without a permission check. From M on it is
            // read only when the permission check passes, and a SecurityException still leaves an
            // empty id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                devId = mTelephonyMgr.getDeviceId();
            } else {
                if (context.checkSelfPermission(Manifest.permission_group.PHONE) == PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        devId = mTelephonyMgr.getDeviceId();
                    } catch (SecurityException e) {
                        devId = "";
                    }
                }
            }

            // fall back to the Wi-Fi MAC address when no device id is available
            if (StringUtil.isNullOrEmpty(devId)) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                devId = wifiInf.getMacAddress();
                if (!StringUtil.isNullOrEmpty(devId)) {
                    // Colons are removed, so a MAC such as aa:bb:cc:dd:ee:ff is sent as
                    // aabbccddeeff.
                    devId = devId.replaceAll(":", "");
                }else {
                    // A null MAC becomes an empty string, so the deviceId field always gets a
                    // string value.
                    devId = "";
                }
            }
            // The form body carries the action, a fixed app name, the logged-in user's email, the
            // device id and the registration token, in that order.
            parms.add(new BasicNameValuePair("action", ACTION_REGISTER_APNS_TOKEN));
            parms.add(new BasicNameValuePair(PARAM_APP_NAME,"Cobroke"));
            parms.add(new BasicNameValuePair(PARAM_USERNAME,UserDao.getUserEmail(context)));
            parms.add(new BasicNameValuePair(PARAM_DEVICE_ID,devId));
            parms.add(new BasicNameValuePair(PARAM_APNS_TOKEN,registrationId));
            request.setEntity(new UrlEncodedFormEntity(parms));
            // The old client's connections are released before the static field is overwritten;
            // otherwise its manager would be left without a reference.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            isSuccess = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            // Reading the body to the end releases the connection, even though only the status
            // code is used.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return isSuccess;
    }

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        Log.i(C2DMReceiver.class.getSimpleName(), "Registration ID arrived: Fantastic!!!");
        // Only a logged-in user who is not an agent gets the token posted; in every other case the
        // id is only logged.
        UserPO loggedInUser = UserDao.getLoginUser(this);
        if (loggedInUser != null && !loggedInUser.getIsAgentUser()) {
            // This must run before sendToken because the credentials travel through the instance
            // fields that it fills.
            storeGoogleCredentials(context);
            //Send Token to your server along with Email Address
            System.out.print("sendToken onRegistered ");

            sendToken(msUserName, msPassword, registrationId,context);
        }
        Log.i(C2DMReceiver.class.getSimpleName(), "Posted the URL to the Application Server");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String extrasString = "";
            // Each extra is written as "key:value | " for the debug log; toString is called on
            // every value, so each extra must be non-null here.
            for (String key : extras.keySet()) {
                extrasString += key + ":" + extras.get(key).toString() + " | ";
            }
            Log.d("Gcm in receiver", "Extras: " + extrasString);
            Intent notificationIntent;
            // Adding "" turns a missing extra into the text "null" instead of a null reference, so
            // these strings are never null.
            String message = extras.get("payload") + "";
            String alertCriteria = extras.get("AlertCriteria") + "";
            String agentToAgentAlert = extras.get("conversationId") + "";
            String classified = extras.getString("ClassifiedAlert") + "" ;
            System.out.println("classified Alert " + classified);
            String npm = extras.get("npm") + "";
            String projectId = extras.get("projectId") + "";
            String sound = extras.get("sound") +"";

            // The type extra changes where the message comes from. notes reads fullMessage, while
            // friendAdded and shortlistShared read payload with getString, which can return null
            // because no "" is added.
            String myClient = extras.get("type") + "";
            if (myClient.equals("notes")){
                message = extras.getString("fullMessage");
            }else if(myClient.equals("friendAdded")){
                message = extras.getString("payload");
            }else if(myClient.equals("shortlistShared")){
                message = extras.getString("payload");
            }
            // The branches are tried in this order and at most one runs: npm flag, conversation id
            // with an empty type, friendAdded, shortlistShared, notes, AlertCriteria, then
            // ClassifiedAlert.
            if (!StringUtil.isNullOrEmpty(npm) && "yes".equals(npm)) {
                if (!StringUtil.isNullOrEmpty(message)) {
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(this, NPMProjectSelectionActivity.class), 0);
                    sendNotification("New Projects", message, message, contentIntent, new ActionsOnNotification(){
                        @Override
                        public void extraActions(final Notification notification) {
                            // The sound extra is cut at its first dot, for example "chime.mp3"
                            // becomes "chime", and used as a raw resource of this package. A name
                            // with no dot makes substring throw; the exception is caught, so no
                            // custom sound is set.
                            if (!StringUtil.isNullOrEmpty(sound)) {
                                try {
                                    String filename = sound.substring(0, sound.indexOf("."));
                                    Log.i("Notification filename", filename);
                                    notification.sound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + filename);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                }
            } else if (!StringUtil.isNullOrEmpty(agentToAgentAlert) && StringUtil.isNullOrEmpty(myClient)) {
                // agent to agent chat message
                SsmMessagesPO newMessage = new SsmMessagesPO();
                // Builds a single message record from the extras, then writes it both to the
                // conversation table and to the message table.
                List<SsmMessagesPO> lstMessage = new ArrayList<SsmMessagesPO>();
                newMessage.setConversationId(extras.get("conversationId") + "");
                newMessage.setDateSent(extras.get("dateSent") + "");
                newMessage.setIsFromOtherUser(extras.get("isFromOtherUser")+"");
                newMessage.setMessage(message);
                newMessage.setMessageId(extras.get("messageId")+"");
                newMessage.setOtherUser(extras.getString("otherUser")+"");
                newMessage.setOtherUserName(extras.getString("otherUserName")+"");
                newMessage.setOtherUserNumber(extras.getString("otherUserNumber")+"");

                SSMConversationDao ssmConversationDao = new SSMConversationDao(this);
                ssmConversationDao.open();
                // An unknown conversation id gets a new one-to-one conversation filled with the
                // sender's details; a conversation that already exists keeps its stored type and
                // sender fields.
                SsmConversationPO ssmConversation = ssmConversationDao.getSsmConversationById(newMessage.getConversationId());
                if (ssmConversation == null) {
                    ssmConversation = new SsmConversationPO();
                    ssmConversation.setConversationId(newMessage.getConversationId());
                    ssmConversation.setType(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE);
                    ssmConversation.setOtherUser(newMessage.getOtherUser());
                    ssmConversation.setOtherUserName(newMessage.getOtherUserName());
                    ssmConversation.setOtherUserNumber(newMessage.getOtherUserNumber());
                }
                // In both cases the latest date and message are overwritten and the conversation
                // is marked unread before it is passed to addSsmConversation.
                ssmConversation.setDateSent(newMessage.getDateSent());
                ssmConversation.setMessage(message);
                ssmConversation.setUnreadInd("true");
                ssmConversationDao.addSsmConversation(ssmConversation);
                ssmConversationDao.close();

                SSMMessageDao ssmMessageDao = new SSMMessageDao(this);
                ssmMessageDao.open();
                lstMessage.add(newMessage);
                // The message DAO takes a list, so the single message is wrapped in one.
                ssmMessageDao.addSsmMessages(lstMessage);
                ssmMessageDao.close();

                String notificationMessage = newMessage.getOtherUserName() + ": " + message;

                // Each branch sets the shared BaseActivity menu selection to match the screen that
                // its notification opens.
                BaseActivity.GlobalVariables.currentMenu = "ssm";
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, SSMConversationsActivity.class), 0);
                sendNotification("SSM", notificationMessage, notificationMessage, contentIntent, null);

                // The SSM badge is refreshed only after both DAOs have stored the message and
                // closed.
                LoadMainPageHelper.populateSSMBadge(context, null);

            } else if (!StringUtil.isNullOrEmpty(myClient) && myClient.equals("friendAdded")) {
                BaseActivity.GlobalVariables.currentMenu = "myClient";
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, MyClientActivity.class), 0);
                sendNotification("My Clients", message, message, contentIntent, new ActionsOnNotification(){
                    @Override
                    public void extraActions(final Notification notification) {
                        Log.v("Added Client = ", "yes");
                        // The default sound and vibration are ORed into the defaults bitmask, so
                        // any flags already set stay in place.
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                });
            } else if (!StringUtil.isNullOrEmpty(myClient) && myClient.equals("shortlistShared")) {
                BaseActivity.GlobalVariables.currentMenu = "myClient";
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, MyClientActivity.class), 0);
                sendNotification("My Clients", message, message, contentIntent, new ActionsOnNotification(){
                    @Override
                    public void extraActions(final Notification notification) {
                        Log.v("Shared listing = ", "yes");
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                });
            } else if (!StringUtil.isNullOrEmpty(myClient) && myClient.equals("notes")) {
                BaseActivity.GlobalVariables.currentMenu = "myClient";
                String shortlistId = extras.getString("shortlistId");
                notificationIntent = new Intent(context, MyClientChatActivity.class);

                notificationIntent.putExtra("shortListId", shortlistId);
                // The request code is the shortlist id's hash and FLAG_UPDATE_CURRENT is set, so
                // each shortlist gets its own pending intent with a current extra. Branches that
                // use request code 0 and the same target screen can share one PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(this, shortlistId != null ? shortlistId.hashCode() : 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendNotification("My Client Notes", message, message, contentIntent, new ActionsOnNotification(){
                    @Override
                    public void extraActions(final Notification notification) {
                        Log.v("receive message = ", "yes");
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        // Looks at the top activity of the most recent task; only when it is the
                        // chat screen are its notes refreshed.
                        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
                        Log.v("top Activity = ", topTask.topActivity.getClassName());
                        String currentTopActivity = topTask.topActivity.getClassName();
                        // refresh the notes if the chat screen is currently showing
                        if (currentTopActivity.equals("sg.eldaza.mobile.activity.MyClientChatActivity")){
                            // The worker thread only posts updateNotes to the chat screen's UI
                            // thread through getInstance; any exception thrown while posting is
                            // printed and ignored.
                            final Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (this) {
                                            MyClientChatActivity currentActivity = MyClientChatActivity.getInstance();
                                            currentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyClientChatActivity currentActivity = MyClientChatActivity.getInstance();

                                                    currentActivity.updateNotes();

                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        }
                    }
                });
            } else if (!StringUtil.isNullOrEmpty(alertCriteria)) {

                BaseActivity.GlobalVariables.currentMenu = "alerts";
                // After the notification is posted, a pop-up activity is also started when the
                // stored config value equals "true" in any letter case.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, MyAlertActivity.class), 0);
                sendNotification("My Alerts", message, message, contentIntent,null);
                String showMyAlertPopOut = UserConfigDao.getShowMyAlertPopOut(context);
                if("true".equalsIgnoreCase(showMyAlertPopOut)) {
                    Intent intentShowMessage = new Intent(context, ShowNotificationMessageActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
                    // receiver's context and not on an Activity.
                    intentShowMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentShowMessage.putExtra("title", "My Alerts");
                    intentShowMessage.putExtra("message", message);
                    intentShowMessage.putExtra("class", MyAlertActivity.class.getName());
                    context.startActivity(intentShowMessage);
                }


            } else if (!StringUtil.isNullOrEmpty(classified)) {
                // Works like the alert branch, but here the pop-up names
                // ViewPrintClassifiedsActivity while the notification itself still opens
                // MyAlertActivity.
                BaseActivity.GlobalVariables.currentMenu = "alerts";
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, MyAlertActivity.class), 0);
                sendNotification("Classified", message, message, contentIntent,null);
                String showMyAlertPopOut = UserConfigDao.getShowMyAlertPopOut(context);
                if("true".equalsIgnoreCase(showMyAlertPopOut)) {
                    Intent intentShowMessage = new Intent(context, ShowNotificationMessageActivity.class);
                    intentShowMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentShowMessage.putExtra("title", "Classified");
                    intentShowMessage.putExtra("message", message);
                    intentShowMessage.putExtra("class", ViewPrintClassifiedsActivity.class.getName());
                    context.startActivity(intentShowMessage);
                }

            }

        }
    }


    private void sendNotification(String title, String message, final String messageBigText, PendingIntent contentIntent, ActionsOnNotification actionsOnNotification) {

        // Builds an auto-cancelling big-text notification, replaces its expanded view with a
        // custom layout, runs the optional callback and then posts the notification.
        final NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText(message).setSmallIcon(R.drawable.launcher_icon_small)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBigText).setBigContentTitle(title);
        mBuilder.setStyle(bigTextStyle);
        final Notification notification = mBuilder.build();

        //set your layout for the expanded notification
        RemoteViews expandedViews = new RemoteViews(getPackageName(), R.layout.big_content_view);
        expandedViews.setTextViewText(R.id.title, title);
        expandedViews.setTextViewText(R.id.content, message);

        // Setting bigContentView after build replaces the big-text expanded layout, so the
        // expanded view shows message and not messageBigText.
        notification.bigContentView = expandedViews;
        // The callback runs last, so its changes to sound or defaults reach the object that is
        // posted.
        if (actionsOnNotification !=null){
            actionsOnNotification.extraActions(notification);
        }



        // A new id for every call makes notifications stack rather than replace each other.
        mNotificationManager.notify(generateNotificationId(), notification);

    }

    private Activity onNewIntent(final Intent notificationIntent) {
        return  null;
    }

    private int generateNotificationId() {
        // The counter is incremented before it is returned, so the first id is 2. Once it reaches
        // 1000000 it wraps to 1: 999999 goes to 1000000, then the next call gives 1.
        if (notificationId >= 1000000) {
            notificationId = 1;
        } else {
            notificationId++;
        }
        return notificationId;
    }

    @Override
    public void onError(Context context, String errorId) {
        // Only a generic message is logged; errorId is not read.
        Log.e("C2DM", "Error occured!!!");
    }

    public void storeGoogleCredentials(Context context) {
        Log.i("C2DMessaging", "getGoogleCredentials()");

        // Get the Notification user credentials
        SharedPreferences userCreds = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        msUserName = userCreds.getString("dm_userName_for_submit", "");
        msPassword = userCreds.getString("dm_password_for_submit", "");

        SharedPreferences.Editor e = userCreds.edit();
        e.putString("dm_UserName", msUserName);
        e.putString("dm_Password", msPassword);

        e.commit();
    }

    private String getCurrentTopActivity(){
        // Returns the class name of the top activity of the most recent running task.
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
        return topTask.topActivity.getClassName();
    }
    /**
     * Hook that sendNotification calls on the built Notification before posting it, so a branch
     * can add sound, vibration or side effects.
     */
    private interface ActionsOnNotification{
        void extraActions(Notification notification);
    }



}
