/*
 * Shows a two-tab list of project announcements and notifications, with a detail popup for
 * announcements and a search box that filters both tabs. On creation it saves any last-load date
 * passed in the intent and picks the starting tab from the pending items in the shared Constants
 * lists. setViews then stores those pending items in the local databases and reloads each list
 * from them. After a new announcement is created in the child screen, checkLastDate asks the
 * server for messages since the stored date, stores them, rebuilds the adapters and reattaches the
 * one for the current tab. The tab field, "a" or "n", decides both which adapter the list shows
 * and which list a tapped row is read from.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AnnouncementAdapter;
import sg.eldaza.mobile.adapter.NotificationAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.AnnouncementsDao;
import sg.eldaza.mobile.dao.NotificationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CommunicationActivity extends Activity
{
    /**
     * Preference key for the last-load date; it is written from the intent or the server response
     * and sent back as the dateLastLoad request parameter.
     */
    protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";
    /**
     * Reference to the activity for use inside the anonymous listeners and the response handler,
     * where this would mean the inner object.
     */
    private CommunicationActivity activity = this;
    private AutoChangeBackgroundButton notibtn, ancmbtn, closeBtn, newBtn;
    private PopupWindow popupwindow;
    private AnnouncementAdapter announcementadapter;
    private NotificationAdapter notificationadapter;
    private EditText searchText;
    private TextView projectname;
    private TextView agency;
    private TextView sender;
    private TextView date;
    private TextView message;
    private JSONArray announcementsArray = null;
    private JSONArray notificationsArray = null;
    /**
     * These start as the same list objects as the shared Constants lists, so items queued there
     * before launch are seen here; setViews later points them at lists read from the databases.
     */
    private List<ProjectAnnouncementPO> announcements = Constants.announcements;
    private List<ProjectNotificationPO> notifications = Constants.notifications;
    private List<ProjectBroadcastablePO> broadcastableprojects = Constants.broadcastableProjects;
    private AnnouncementsDao announcementDb;
    private NotificationDao notificationsDb;
    private ObjectMapper mapper;
    private String lastDateFromServer;
    private String lastDateParameter;

    SharedPreferences pref;
    private Boolean showProgressDialog = true;
    private ListView listview;
    /**
     * Current tab: "n" shows notifications and "a" announcements; set in onCreate, by the tab
     * buttons and in onActivityResult, and read by the item click and response handlers.
     */
    private String tab = "";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.communication );

        pref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );


        // A date passed by the caller replaces the stored one, and it is written before anything
        // reads the preference.
        lastDateFromServer = getIntent().getStringExtra( "lastDateFromServer" );
        if ( lastDateFromServer != null && !lastDateFromServer.isEmpty() && !lastDateFromServer.equals( "" ) )
        {
            System.out.println( "lastDateFromServer" + lastDateFromServer );
            SharedPreferences.Editor editor = pref.edit();
            editor.putString( PREF_PARAM_DATE_LAST_LOAD, lastDateFromServer ).commit();
        }
        else
        {
            System.out.println( "lastDateFromServer is empty" + lastDateFromServer );
        }

        lastDateParameter = pref.getString( PREF_PARAM_DATE_LAST_LOAD, null );
        // The tab is chosen from the pending lists before setViews clears them. Example: 3 pending
        // notifications and 0 announcements give "n"; 2 and 1, or 0 and 0, give "a".
        if ( notifications.size() > 0 && announcements.size() == 0 )
        {
            System.out.println( "only new notification" );
            tab = "n";
        }
        else
        {
            System.out.println( "both noit and ann" );
            tab = "a";
        }

        // Must run after tab is set, because it picks the initial adapter and button backgrounds
        // from it.
        setViews();
    }

    /**
     * Asynchronously fetches messages newer than the stored date and merges them into the
     * databases and the on-screen lists; it is called after an announcement has been created.
     */
    private void checkLastDate()
    {
        String url = PackageUtil.getBaseUrl( this ) + "/mobile/ipad/loadNewProject.mobile4";

        SimpleRequestResponseTask task = new SimpleRequestResponseTask( this,
                url,
                populateRequestCommunicationParameterMap(),
                "dateLastLoad",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleResponse( JSONObject json ) throws Exception
                    {
                        // A JSON null for the date becomes Java null, so it falls into the branch
                        // that saves nothing and the previous stored date is kept.
                        lastDateFromServer = JSONObject.NULL.equals( json.get( "dateLastLoad" ) ) ? null : (String) json.get( "dateLastLoad" );
                        System.out.println( "LAST DATE" + lastDateFromServer );
                        // Only a non-empty date is saved, so the next request sends the latest
                        // date the server returned.
                        if ( lastDateFromServer != null && !lastDateFromServer.isEmpty() && !lastDateFromServer.equals( "" ) )
                        {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString( PREF_PARAM_DATE_LAST_LOAD, lastDateFromServer ).commit();
                        }
                        else
                        {
                            System.out.println( "lastDateFromServer" + lastDateFromServer );
                        }
                        // Each announcement object is read into a ProjectAnnouncementPO with the
                        // shared mapper, which skips fields the class lacks, and is added while
                        // the database is open.
                        announcementsArray = (JSONArray) json.get( "newProjectAnnouncementPOs" );
                        if ( announcementsArray.length() > 0 )
                        {
                            int ancmCount = announcementsArray.length();
                            System.out.println( "announcementsArray.length()>0" + ancmCount );
                            announcementDb.open();
                            for ( int i = 0; i < ancmCount; i++ )
                            {
                                HashMap<String, String> keyList = new HashMap<String, String>();
                                JSONObject announcementObj = announcementsArray.getJSONObject( i );
                                Iterator<String> it = announcementObj.keys();
                                while ( it.hasNext() )
                                {
                                    String key = it.next();
                                    keyList.put( key, announcementObj.get( key ).toString() );
                                }
                                ProjectAnnouncementPO ancepo = getJacksonObjMapper().readValue( announcementObj.toString(), ProjectAnnouncementPO.class );
                                announcementDb.addAnnouncement( ancepo );
                            }
                            // The list is reloaded from the database, so it holds the older stored
                            // rows plus the new ones, not just this response; a fresh adapter is
                            // built on it because the old adapter still holds the previous list.
                            announcements.clear();
                            announcements = announcementDb.getAllAnnouncements();
                            announcementDb.close();
                            System.out.println( "announcements size!!!!!" + announcements.size() );
                            announcementadapter = new AnnouncementAdapter( activity, announcements );
                            announcementadapter.notifyDataSetChanged();
                        }
                        // Same steps as for announcements; an empty array leaves the notification
                        // list and its adapter untouched.
                        notificationsArray = (JSONArray) json.get( "newProjectNotificationPOs" );
                        if ( notificationsArray.length() > 0 )
                        {
                            int notiCount = notificationsArray.length();
                            System.out.println( "notiCount!!!!" + notiCount );
                            notificationsDb.open();
                            for ( int i = 0; i < notiCount; i++ )
                            {
                                HashMap<String, String> keyList = new HashMap<String, String>();
                                JSONObject notificationObj = notificationsArray.getJSONObject( i );
                                Iterator<String> it = notificationObj.keys();
                                while ( it.hasNext() )
                                {
                                    String key = it.next();
                                    keyList.put( key, notificationObj.get( key ).toString() );
                                }
                                ProjectNotificationPO notipo = getJacksonObjMapper().readValue( notificationObj.toString(), ProjectNotificationPO.class );
                                notificationsDb.addNotification( notipo );
                            }
                            notifications.clear();
                            notifications = notificationsDb.getAllNotifications();
                            notificationsDb.close();
                            System.out.println( "notification size!!!!!" + notifications.size() );
                            notificationadapter = new NotificationAdapter( activity, notifications );
                            notificationadapter.notifyDataSetChanged();
                        }
                        // Only the adapter for the current tab is attached here; the other new
                        // adapter is picked up when its tab button is pressed, since the button
                        // listeners read the adapter fields.
                        if ( tab.equals( "n" ) )
                        {
                            listview.setAdapter( notificationadapter );
                        }
                        else if ( tab.equals( "a" ) )
                        {
                            listview.setAdapter( announcementadapter );
                        }
                    }
                } );
        task.execute();
    }

    /**
     * Creates the mapper on first use and reuses it afterwards; FAIL_ON_UNKNOWN_PROPERTIES is
     * turned off so JSON fields without a matching property are skipped instead of failing the
     * parse.
     */
    public ObjectMapper getJacksonObjMapper()
    {
        if ( mapper == null )
        {
            mapper = new ObjectMapper();
        }
        mapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        return mapper;
    }

    /**
     * Builds the request parameters; when no date has been stored yet, dateLastLoad is sent as an
     * empty string.
     */
    public Map<String, String> populateRequestCommunicationParameterMap()
    {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put( "action", "loadBroadcastedMessagesByUser" );
        parametersMap.put( "cdAgencyId", UserDao.getAgency( this ) );
        System.out.println( "date last load " + pref.getString( PREF_PARAM_DATE_LAST_LOAD, "" ) );
        parametersMap.put( "dateLastLoad", pref.getString( PREF_PARAM_DATE_LAST_LOAD, "" ) );
        return parametersMap;
    }

    /**
     * Stores the pending messages, loads the full lists from the databases, builds the detail
     * popup and wires the list, tab, close, new-announcement and search controls.
     */
    public void setViews()
    {
        announcementDb = new AnnouncementsDao( getApplicationContext() );
        notificationsDb = new NotificationDao( getApplicationContext() );
        if ( notifications != null || !notifications.equals( null ) || !notifications.isEmpty() )
        {
            notificationsDb.open();
            for ( ProjectNotificationPO newNotiPo : notifications )
            {
                notificationsDb.addNotification( newNotiPo );
            }
            // Constants.notifications is the list this field started as, so clearing it empties
            // the pending queue once its items are stored; the field then points to every
            // notification read back from the database.
            Constants.notifications.clear();
            notifications = notificationsDb.getAllNotifications();
            notificationsDb.close();
        }
        if ( announcements != null || !announcements.equals( null ) || !announcements.isEmpty() )
        {
            // Same steps for announcements as for notifications above.
            announcementDb.open();
            for ( ProjectAnnouncementPO newAncePo : announcements )
            {
                announcementDb.addAnnouncement( newAncePo );
            }
            Constants.announcements.clear();
            announcements = announcementDb.getAllAnnouncements();
            announcementDb.close();
        }
        listview = (ListView) findViewById( R.id.listView1 );

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService( LAYOUT_INFLATER_SERVICE );
        // The detail layout is inflated once and kept in a full-screen focusable popup; its text
        // views are refilled for each announcement shown.
        View details = layoutInflater.inflate( R.layout.communictaion_details_info, null );
        Button detailClose_btn = (Button) details.findViewById( R.id.detailClose_btn );

        projectname = (TextView) details.findViewById( R.id.Prjocetname_textView );
        agency = (TextView) details.findViewById( R.id.Agency_textView );
        sender = (TextView) details.findViewById( R.id.Sender_textView );
        date = (TextView) details.findViewById( R.id.DateSent_textView );
        message = (TextView) details.findViewById( R.id.Message_textView );
        popupwindow = new PopupWindow( details, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true );

        detailClose_btn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                popupwindow.dismiss();
            }
        } );
        listview.setOnItemClickListener( new OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                try
                {
                    // The row position is looked up in the list for the current tab: a
                    // notification opens the project information screen for its encrypted project
                    // id, while an announcement fills the popup and shows it centred over the
                    // list.
                    if ( tab.equals( "n" ) )
                    {
                        ProjectNotificationPO nPO = notifications.get( position );
                        Intent intent = new Intent( activity, NPMProjectInformationActivity.class );
                        intent.putExtra( "encryptedProjectId", nPO.getEncryptedProjectId() );
                        intent.putExtra( "FromCommunictaion", true );
                        activity.startActivity( intent );
                    }
                    else if ( tab.equals( "a" ) )
                    {
                        ProjectAnnouncementPO aPO = announcements.get( position );
                        projectname.setText( aPO.getProjectName() );
                        sender.setText( aPO.getSender() );
                        date.setText( aPO.getDateSent() );
                        message.setText( aPO.getMessage() );
                        agency.setText( aPO.getAgencyName() + " - " );
                        popupwindow.showAtLocation( parent, Gravity.CENTER, 0, 0 );
                    }
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        } );
        // Adapters are built on the database-loaded lists; the initial adapter and highlighted
        // button follow tab, and any value other than "n" shows announcements.
        notificationadapter = new NotificationAdapter( activity, notifications );
        announcementadapter = new AnnouncementAdapter( activity, announcements );
        notibtn = (AutoChangeBackgroundButton) findViewById( R.id.notificationbutton );
        ancmbtn = (AutoChangeBackgroundButton) findViewById( R.id.announcementbutton );
        System.out.println( notifications.size() );
        if ( tab.equals( "n" ) )
        {
            listview.setAdapter( notificationadapter );
            notibtn.setBackgroundResource( R.drawable.tag_selected );
            ancmbtn.setBackgroundResource( R.drawable.tag_unselected );
        }
        else
        {
            listview.setAdapter( announcementadapter );
            ancmbtn.setBackgroundResource( R.drawable.tag_selected );
            notibtn.setBackgroundResource( R.drawable.tag_unselected );
        }
        // Each tab button swaps the adapter, the highlight and tab together; tab has to change so
        // later row taps read from the matching list.
        ancmbtn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                System.out.println( "announcement size########" + announcements.size() );
                listview.setAdapter( announcementadapter );
                ancmbtn.setBackgroundResource( R.drawable.tag_selected );
                notibtn.setBackgroundResource( R.drawable.tag_unselected );
                tab = "a";

            }
        } );
        notibtn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                System.out.println( "notification size########" + notifications.size() );
                listview.setAdapter( notificationadapter );
                notibtn.setBackgroundResource( R.drawable.tag_selected );
                ancmbtn.setBackgroundResource( R.drawable.tag_unselected );
                tab = "n";
            }
        } );
        // Closing returns RESULT_OK with reload set to true, the same result as the back button.
        closeBtn = (AutoChangeBackgroundButton) findViewById( R.id.ComCloseBtn );
        closeBtn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra( "reload", true );
                setResult( RESULT_OK, returnIntent );
                finish();
            }
        } );
        newBtn = (AutoChangeBackgroundButton) findViewById( R.id.newAnnouncementBtn );
        newBtn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The broadcastable projects are copied into an ArrayList because the intent extra
                // must be Serializable; request code 1 is the one onActivityResult checks.
                ArrayList<ProjectBroadcastablePO> extraProjectBroadcastable = new ArrayList<ProjectBroadcastablePO>();
                extraProjectBroadcastable.addAll( broadcastableprojects );
                Intent intent = new Intent( activity, NewAnnouncement.class );
                intent.putExtra( "broadcastableprojects", extraProjectBroadcastable );
                startActivityForResult( intent, 1 );
            }
        } );

        searchText = (EditText) findViewById( R.id.com_searchBox );
        searchText.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // The query is lowercased with the default locale and passed to both adapters, so
                // the tab not on screen has also received the current text.
                String text = searchText.getText().toString().toLowerCase( Locale.getDefault() );
                announcementadapter.filter( text );
                notificationadapter.filter( text );
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );

    }

    /**
     * Refreshes only when request 1 returned RESULT_OK with msgCreation set to true; any other
     * result leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Boolean result = false;
        // See which child activity is calling us back.
        if ( requestCode == 1 )
        {
            if ( resultCode == RESULT_OK )
            {
                result = data.getBooleanExtra( "msgCreation", false );
            }
        }

        if ( result )
        {
            // The announcement tab is selected before checkLastDate, so its response handler
            // attaches the announcement adapter even if no new announcements arrived.
            showProgressDialog = true;
            ancmbtn.setBackgroundResource( R.drawable.tag_selected );
            notibtn.setBackgroundResource( R.drawable.tag_unselected );
            tab = "a";
            checkLastDate();
        }
    }

    /**
     * Back finishes with the same reload result as the close button instead of finishing with no
     * result.
     */
    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra( "reload", true );
        setResult( RESULT_OK, returnIntent );
        finish();
    }


}
