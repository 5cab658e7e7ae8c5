/*
 * Keeps note messages in the SQLite table notesMessage, reached through a DBAdapter whose writable
 * database is fetched by open(). Every query method uses that handle, so open() must run first and
 * close() after. Messages are written one row each, checked by message_id, and read back per
 * shortlist id. The conversation reader returns messages oldest first and slips a date-header
 * object before the first message of each calendar day.
 */
package sg.eldaza.mobile.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.SsmMessagesPO;

@SuppressLint("SimpleDateFormat")
public class NotesDao {
        
    //Database table
	public static final String DATABASE_TABLE_NOTES_MESSAGE = "notesMessage";
	/**
	 * message_id is unique, so inserting a second row with the same id hits a constraint conflict;
	 * SQLiteDatabase.insert then returns -1 and no row is added. Ordering by date_sent follows the
	 * stored strings, which in yyyy-MM-dd HH:mm:ss form sort chronologically.
	 */
	public static final String DATABASE_CREATE_NOTES_MESSAGE =
            "create table "+DATABASE_TABLE_NOTES_MESSAGE+" (_id integer primary key autoincrement, "
            + "shortlist_id text, "
            + "message text, "
            + "message_id integer unique,"
            + "date_sent datetime, "
            + "other_user text, "
            + "other_user_name text, "
            + "other_user_number text, "
            + "is_from_other_user text, "
            + "source_user_name text, "
            + "source_user_id text, "
            + "photo_url text, "
            + "thumb_url text"
            +")";
 	// Column
 	public static final String shortlistId = "shortlist_id";
 	public static final String message = "message";
 	public static final String messageId = "message_id";
 	public static final String dateSent = "date_sent";
 	public static final String otherUser = "other_user";
 	public static final String otherUserName = "other_user_name";
 	public static final String otherUserNumber = "other_user_number";
 	public static final String isFromOtherUser = "is_from_other_user";
 	public static final String sourceUserName = "source_user_name";
 	public static final String sourceUserId = "source_user_id";
 	public static final String photoUrl = "photo_url";
 	public static final String thumbUrl = "thumb_url";
 	public static final String thumbBitmap = "thumb_bitmap";

    private DBAdapter dbAdapter;
    private SQLiteDatabase db;
    /**
     * format reads the stored date_sent values. formatDate yields the day string used both to
     * detect a day change and as the header label for days older than yesterday.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy"); 
    

    public NotesDao(Context c) {
		dbAdapter =new DBAdapter(c);
	}
    
    /**
     * Must be called before any read or write, since db is null until then.
     */
    public void open(){
		db = dbAdapter.getWritableDatabase();
	}
    
    public void close(){
		dbAdapter.close();
	}

    //Getters
	//Method to get all the ssm messages under one conversation id
    public List<SsmMessagesPO> getSsmMessagesFromDB(List<SsmMessagesPO> messages, String shortlistIdString){
    	// Rows of one shortlist come back in ascending date_sent and are appended to the caller's
    	// list, which is also returned. Whenever a row's day differs from the last header's day, a
    	// header object goes in first, with dateSent set to TODAY, YESTERDAY or the dd-MM-yyyy
    	// day. For example, two messages from one day and one from the next produce: header,
    	// message, message, header, message.
    	String where = shortlistId+" =?";
    	String orderBy = dateSent + " ASC";
    	Cursor c = db.query(DATABASE_TABLE_NOTES_MESSAGE, null, where, new String[]{shortlistIdString}, null, null, orderBy);
    	// Holds the day of the last header added, so a new header is added only when the day
    	// changes.
    	String currentDate = "";
    	while (c.moveToNext()){
	        SsmMessagesPO po = new SsmMessagesPO();
	        po.setMessage(c.getString(c.getColumnIndex(message)));
	        po.setDateSent(c.getString(c.getColumnIndex(dateSent)));
	        po.setOtherUser(c.getString(c.getColumnIndex(otherUser)));
	        po.setOtherUserName(c.getString(c.getColumnIndex(otherUserName)));
	        po.setOtherUserNumber(c.getString(c.getColumnIndex(otherUserNumber)));
	        po.setIsFromOtherUser(c.getString(c.getColumnIndex(isFromOtherUser)));
	        po.setSourceUserName(c.getString(c.getColumnIndex(sourceUserName)));
	        po.setSourceUserEncryptedId(c.getString(c.getColumnIndex(sourceUserId)));
	        po.setPhotoUrl(c.getString(c.getColumnIndex(photoUrl)));
	        po.setThumbUrl(c.getString(c.getColumnIndex(thumbUrl)));
	        try {
	        	String otherDate = formatDate.format(format.parse(po.getDateSent()));
	        	if(!currentDate.equals(otherDate)){
	        		SsmMessagesPO datePO = new SsmMessagesPO();
	        		Date thisPODate = format.parse(po.getDateSent());
	                // nextDay is a copy of the send time moved one day on; if that copy falls
	                // today, the message is from yesterday. Date normalizes overflow, so a message
	                // on the last day of a month gives the first of the next month.
	                Date nextDay = (Date) thisPODate.clone();
	                nextDay.setDate(thisPODate.getDate() + 1);
	        		if(DateUtil.isToday(thisPODate)){
	        			datePO.setDateSent("TODAY");
	        		}else if(DateUtil.isToday(nextDay)){
	        			datePO.setDateSent("YESTERDAY");
	        		}else {
	        			datePO.setDateSent(formatDate.format(thisPODate));
	        		}
	        		currentDate = otherDate;
	        		messages.add(datePO);
	        	}
        	} catch (ParseException e) {}
	        messages.add(po);
    	}
    	c.close();
    	return messages;
    }
    
    //Method to get the latest message in database
    public SsmMessagesPO getLatestMessageFromDB(String shortlistIdString){
    	// Rows are sorted newest first and the loop stops after the first one. This returns the
    	// newest message of the shortlist, or null when it has none.
    	SsmMessagesPO po = null;
    	String where = shortlistId+" =?";
    	String orderBy = dateSent + " DESC";
    	Cursor c = db.query(DATABASE_TABLE_NOTES_MESSAGE, null, where, new String[]{shortlistIdString}, null, null, orderBy);
    	boolean latest = true;
    	while(c.moveToNext() && latest){
    		po = new SsmMessagesPO();
	        po.setMessage(c.getString(c.getColumnIndex(message)));
	        po.setDateSent(c.getString(c.getColumnIndex(dateSent)));
	        po.setOtherUser(c.getString(c.getColumnIndex(otherUser)));
	        po.setOtherUserName(c.getString(c.getColumnIndex(otherUserName)));
	        po.setOtherUserNumber(c.getString(c.getColumnIndex(otherUserNumber)));
	        po.setIsFromOtherUser(c.getString(c.getColumnIndex(isFromOtherUser)));
	        po.setSourceUserName(c.getString(c.getColumnIndex(sourceUserName)));
	        po.setSourceUserEncryptedId(c.getString(c.getColumnIndex(sourceUserId)));
	        po.setPhotoUrl(c.getString(c.getColumnIndex(photoUrl)));
	        po.setThumbUrl(c.getString(c.getColumnIndex(thumbUrl)));
	        latest = false;
    	}
    	c.close();
    	return po;
    }
    
    //check if a message id exist in the database
    public boolean checkMessageExistsInDB(String id){
    	// Any matching row means the id is stored; message_id is unique, so there is at most one.
    	boolean isStored = false;
    	String where = messageId+" =?";
    	Cursor c = db.query(DATABASE_TABLE_NOTES_MESSAGE, null, where, new String[]{id}, null, null, null);
    	if (c.moveToNext()){
    		isStored = true;
    	}
    	c.close();
    	return isStored;
    }
    
    //add new entry into the database per message
    public void addSsmMessageToDB(SsmMessagesPO po, String shortlistIdString){
		// Every column except _id comes from po, plus the shortlist id passed in. A repeat
		// message_id leaves the table unchanged because of the unique constraint, and
		// checkMessageExistsInDB lets callers test for that first.
		ContentValues values = new ContentValues();
		values.put(shortlistId, shortlistIdString);
		values.put(message, po.getMessage());
		values.put(messageId, po.getMessageId());
		values.put(dateSent, po.getDateSent());
		values.put(otherUser, po.getOtherUser());
		values.put(otherUserName, po.getOtherUserName());
		values.put(otherUserNumber, po.getOtherUserNumber());
		values.put(isFromOtherUser, po.getIsFromOtherUser());
		values.put(sourceUserName, po.getSourceUserName());
		values.put(sourceUserId, po.getSourceUserEncryptedId());
		values.put(photoUrl, po.getPhotoUrl());
		values.put(thumbUrl, po.getThumbUrl());
		db.insert(DATABASE_TABLE_NOTES_MESSAGE, null, values);
	}
}
