/*
 * Stores project notifications in the SQLite table notifications through a DBAdapter. open()
 * fetches the writable database that every other method uses, so it must come first. Notifications
 * are added one row per call, listed newest first, and only ever deleted all together.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.ProjectNotificationPO;

public class NotificationDao {
    private DBAdapter dbAdapter;
    private SQLiteDatabase db;
    
    //Database table
	private static final String DB_TALBE_NOTIFICATION = "notifications";
	/**
	 * The AUTOINCREMENT id is never supplied by addNotification, so its replace never matches an
	 * existing row. It always inserts, even for a repeat of an earlier notification.
	 */
	public static final String CREATE_NOTIFICATION_TABLE =
            "create table "+DB_TALBE_NOTIFICATION+" (id integer primary key AUTOINCREMENT, "
            + "date_send text, "
            + "message text, "
            + "project_name text, "
            + "agent_name text, "
            + "encryptedProjectId text, "
            + "type text"
            + "); ";
   
    // Keys
    private static final String KEY_COLUMN_ID = "id";
    private static final String KEY_DATE_SEND = "date_send";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PROJECT_NAME = "project_name";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_ENCYRPT_ID = "encryptedProjectId"; 
    private static final String KEY_TYPE = "type";
    
	//Constructor
	public NotificationDao(Context c){
		dbAdapter =new DBAdapter(c);
	}

	//------Database------
	public void open(){
		db = dbAdapter.getWritableDatabase();
	}
	
	public void close(){
		dbAdapter.close();
	}
	
    //Getters
	//Method to get all notifications, newest first
    public List<ProjectNotificationPO> getAllNotifications(){
    	List<ProjectNotificationPO> notification = new ArrayList<ProjectNotificationPO>();
    	// date_send is text, so the DESC order is by string value; it is newest first only when
    	// the stored strings sort like dates.
    	String orderBy = KEY_DATE_SEND + " DESC";
    	Cursor c = db.query(DB_TALBE_NOTIFICATION, null, null, null, null, null, orderBy,null);
    	// On an empty table moveToFirst is false and an empty list is returned.
    	if (c.moveToFirst()) {
            do {
            	ProjectNotificationPO po = new ProjectNotificationPO();
    	        po.setDateSent(c.getString(c.getColumnIndex(KEY_DATE_SEND)));
    	        po.setMessage(c.getString(c.getColumnIndex(KEY_MESSAGE)));
    	        po.setProjectName(c.getString(c.getColumnIndex(KEY_PROJECT_NAME)));
    	        po.setAgencyName(c.getString(c.getColumnIndex(KEY_AGENT_NAME)));
    	        po.setEncryptedProjectId(c.getString(c.getColumnIndex(KEY_ENCYRPT_ID)));
    	        po.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
    	        notification.add(po);
            } while (c.moveToNext());
        }
        c.close();
    	return notification;
    }
    
    public void deleteAllNotifications(){
		// Removes every row; with AUTOINCREMENT, new ids keep counting past the largest id used
		// before.
		db.delete(DB_TALBE_NOTIFICATION, null, null);
	}
        
    //--Setters--
    public void addNotification(ProjectNotificationPO notification) {
    	ContentValues values = new ContentValues();
    	values.put(KEY_DATE_SEND, notification.getDateSent());
    	values.put(KEY_MESSAGE, notification.getMessage());
    	values.put(KEY_PROJECT_NAME, notification.getProjectName());
    	values.put(KEY_AGENT_NAME, notification.getAgencyName());
    	values.put(KEY_ENCYRPT_ID, notification.getEncryptedProjectId());
    	values.put(KEY_TYPE, notification.getType());
    	db.replace(DB_TALBE_NOTIFICATION, null, values);
    }
}
