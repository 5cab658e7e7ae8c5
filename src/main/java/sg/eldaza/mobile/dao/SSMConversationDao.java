/*
 * Keeps one summary row per conversation in the SQLite table ssmConversation, keyed by
 * conversationId and reached through a DBAdapter. open() must run before any other method because
 * it sets the database handle they all use. Writes either upsert a whole row by id or update it in
 * place, and reads map each row onto an SsmConversationPO with the same ten columns. Rows can be
 * looked up by id, by the other user, by a list of ids or by a keyword.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SsmConversationPO;

public class SSMConversationDao {
        
    //Database table
	public static final String DATABASE_TABLE_SSM_CONVERSATION = "ssmConversation";
	/**
	 * conversationId is the primary key, so at most one row per id exists and addSsmConversation's
	 * replace overwrites rather than duplicates. dateSent is text, so every ORDER BY on it
	 * compares strings.
	 */
	public static final String DATABASE_CREATE_SSM_CONVERSATION =
            "create table "+DATABASE_TABLE_SSM_CONVERSATION+" (conversationId text primary key, "
            + "dateSent text, "
            + "otherUser text, "
            + "otherUserNumber text, "
            + "otherUserName text, "
            + "message text, "
            + "type text, "
            + "unreadInd text, "
            + "messageDateLastLoad text, "
            + "title text);";
 	// Column
 	public static final String KEY_SSM_CONVERSATION_CONVERSATION_ID = "conversationId";
 	public static final String KEY_SSM_CONVERSATION_DATE_SENT = "dateSent";
 	public static final String KEY_SSM_CONVERSATION_OTHER_USER = "otherUser";
 	public static final String KEY_SSM_CONVERSATION_OTHER_USER_NUMBER = "otherUserNumber";
 	public static final String KEY_SSM_CONVERSATION_OTHER_USERNAME = "otherUserName";
 	public static final String KEY_SSM_CONVERSATION_MESSAGE = "message";
 	public static final String KEY_SSM_CONVERSATION_TYPE = "type";
 	public static final String KEY_SSM_CONVERSATION_UNREAD_IND = "unreadInd";
 	public static final String KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD = "messageDateLastLoad";
 	public static final String KEY_SSM_CONVERSATION_TITLE = "title";
 	

    private DBAdapter dbAdapter;
    private SQLiteDatabase db;

    /**
     * Only builds the adapter; db stays null until open().
     */
    public SSMConversationDao(Context c) {
		dbAdapter =new DBAdapter(c);
	}

    /**
     * Sets the handle that every query and write below uses; call it before any of them, and call
     * close() when done.
     */
    public void open(){
		db = dbAdapter.getWritableDatabase();
	}
    
    public void close(){
		dbAdapter.close();
	}

    /**
     * Every stored conversation, newest dateSent first; an empty table gives an empty list.
     */
    public List<SsmConversationPO> getAllSsmConversations(){
    	List<SsmConversationPO> conversations = new ArrayList<SsmConversationPO>();
    	String orderBy = KEY_SSM_CONVERSATION_DATE_SENT + " DESC";
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, null, null, null, null, orderBy,null);
    	if (c.moveToFirst()) {
            do {
            	SsmConversationPO con = new SsmConversationPO();
    	        con.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
    	        con.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
    	        con.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
    	        con.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
    	        con.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
    	        con.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
    	        con.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
    	        con.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
    	        con.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
    	        con.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	        conversations.add(con);
            } while (c.moveToNext());
        }
    	c.close();
    	return conversations;
    }
    
    /**
     * The method loads the latest SSM Conversation
     */
    public SsmConversationPO getLatestSsmConversation(){
    	// Always returns an object. With rows, it is the first row by dateSent DESC; with none, it
    	// is a fresh SsmConversationPO with no column copied in. Callers therefore cannot test for
    	// null to detect an empty table.
    	SsmConversationPO conversation = new SsmConversationPO();
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, null, null, null, null, 
    			KEY_SSM_CONVERSATION_DATE_SENT + " DESC", null);
    	if (c.moveToFirst()) {
    		conversation.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
	        conversation.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
	        conversation.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
	        conversation.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
	        conversation.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
	        conversation.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
	        conversation.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
	        conversation.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
	        conversation.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
	        conversation.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	}
    	c.close();
    	return conversation;
    }
    
    /**
     * The method loads one SSM Conversation when provided with its id
     * @param id the conversation id
     * @return the conversation, or null if none is stored
     */
    public SsmConversationPO getSsmConversationById(String id){
    	// Because conversationId is the primary key, at most one row matches; null means no such
    	// conversation.
    	SsmConversationPO con = null;
    	String selection = KEY_SSM_CONVERSATION_CONVERSATION_ID + "=?";
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, selection, new String[]{id}, null, null, null,null);
    	if (c.moveToFirst()) {
    		con = new SsmConversationPO();
	        con.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
	        con.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
	        con.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
	        con.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
	        con.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
	        con.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
	        con.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
	        con.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
	        con.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
	        con.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	}
    	c.close();
    	return con;
    }
    
    public SsmConversationPO getSsmConversationByUserId(String userid){
    	SsmConversationPO con = null;
    	// otherUser is not unique and the query has no ORDER BY. When several conversations share
    	// the same other user, the one returned is whichever row the cursor yields first.
    	String selection = KEY_SSM_CONVERSATION_OTHER_USER + "=?";
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, selection, 
    						new String[]{userid}, null, null, null,null);
    	if (c.moveToFirst()) {
    		con = new SsmConversationPO();
	        con.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
	        con.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
	        con.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
	        con.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
	        con.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
	        con.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
	        con.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
	        con.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
	        con.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
	        con.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	}
    	c.close();
    	return con;
    }
    
    public void updateSsmConversation(SsmConversationPO conv){
    	// Every column except conversationId is overwritten from conv; the id only selects the
    	// row. If no row has that id, nothing is written and no row is created, unlike
    	// addSsmConversation.
    	ContentValues values = new ContentValues();
		
		values.put(KEY_SSM_CONVERSATION_DATE_SENT, conv.getDateSent());
		values.put(KEY_SSM_CONVERSATION_OTHER_USER, conv.getOtherUser());
		values.put(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER, conv.getOtherUserNumber());
		values.put(KEY_SSM_CONVERSATION_OTHER_USERNAME, conv.getOtherUserName());
		values.put(KEY_SSM_CONVERSATION_MESSAGE, conv.getMessage());
		values.put(KEY_SSM_CONVERSATION_TYPE, conv.getType());
		values.put(KEY_SSM_CONVERSATION_UNREAD_IND, conv.getUnreadInd());
		values.put(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD, conv.getMessageDateLastLoad());
		values.put(KEY_SSM_CONVERSATION_TITLE, conv.getTitle());
		
		String where = KEY_SSM_CONVERSATION_CONVERSATION_ID+"=?";
		
		db.update(DATABASE_TABLE_SSM_CONVERSATION, values, where, 
				new String[]{String.valueOf(conv.getConversationId())});
    }
    
    public void addSsmConversation(SsmConversationPO conv){
		// replace deletes any row with the same conversationId and inserts this one, so columns
		// left null in conv become null in the table.
		ContentValues values = new ContentValues();
		
		values.put(KEY_SSM_CONVERSATION_CONVERSATION_ID, conv.getConversationId());
		values.put(KEY_SSM_CONVERSATION_DATE_SENT, conv.getDateSent());
		values.put(KEY_SSM_CONVERSATION_OTHER_USER, conv.getOtherUser());
		values.put(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER, conv.getOtherUserNumber());
		values.put(KEY_SSM_CONVERSATION_OTHER_USERNAME, conv.getOtherUserName());
		values.put(KEY_SSM_CONVERSATION_MESSAGE, conv.getMessage());
		values.put(KEY_SSM_CONVERSATION_TYPE, conv.getType());
		values.put(KEY_SSM_CONVERSATION_UNREAD_IND, conv.getUnreadInd());
		values.put(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD, conv.getMessageDateLastLoad());
		values.put(KEY_SSM_CONVERSATION_TITLE, conv.getTitle());

		db.replace(DATABASE_TABLE_SSM_CONVERSATION, null, values);
	}

    public void removeAllConversations(){
    	// Clears the whole table.
    	db.delete(DATABASE_TABLE_SSM_CONVERSATION, null, null);
    }
    
    public void deleteSsmConversationById(String id){
    	// Deleting an id that is not stored changes nothing.
    	String selection  = KEY_SSM_CONVERSATION_CONVERSATION_ID + "=?";
    	db.delete(DATABASE_TABLE_SSM_CONVERSATION, selection,
				new String[] { id });
    }
    
    /**
     * Builds one bound-parameter marker per value, comma separated. For len 3 the builder, sized
     * 3*2-1 = 5, gets "?" then ",?" twice, giving "?,?,?". For len 0 or less it returns an empty
     * string.
     */
    String makePlaceholders(int len) {
    	String converted = "";
    	if (len < 1) {
    		// no placeholders for an empty list
    	} else {
    		StringBuilder sb = new StringBuilder(len * 2 - 1);
    		sb.append("?");
    		for (int i = 1; i < len; i++) {
    			sb.append(",?");
    		}
    		converted = sb.toString();
    	}
    	return converted;
    }
    
    public List<SsmConversationPO> getSsmConversationByIds(List<String> ids){
    	// toArray fills the pre-sized array and returns it, so idArgs holds the ids in list order,
    	// one per placeholder.
    	String[] idsArray = new String[ids.size()];
    	String[] idArgs = ids.toArray(idsArray);
    	StringUtil.convertStringArrayToString(idArgs);
    	List<SsmConversationPO> conversations = new ArrayList<SsmConversationPO>();
    	String placeHolders = makePlaceholders(ids.size());
    	// Each id binds to one placeholder, so the list size is limited by SQLite's cap on host
    	// parameters. Ids with no stored row are simply missing from the result, which follows
    	// dateSent DESC rather than the order of ids. An empty list gives "in ()", which SQLite
    	// accepts and which matches nothing.
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_CONVERSATION_ID + " in (" + placeHolders + ")", 
    						idArgs, null, null, KEY_SSM_CONVERSATION_DATE_SENT + " DESC", null);
    	if (c.moveToFirst()) {
            do {
            	SsmConversationPO con = new SsmConversationPO();
    	        con.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
    	        con.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
    	        con.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
    	        con.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
    	        con.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
    	        con.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
    	        con.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
    	        con.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
    	        con.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
    	        con.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	        conversations.add(con);
            } while (c.moveToNext());
        }
    	c.close();
    	return conversations;
    }
    
    public List<SsmConversationPO> getConversationsByKeyword(String keyword){
    	List<SsmConversationPO> conversations = new ArrayList<SsmConversationPO>();
    	// The keyword is wrapped in % on both sides and matched against the last message and the
    	// other user's name. SQLite LIKE ignores case only for ASCII letters, and a % or _ inside
    	// the keyword acts as a wildcard.
    	Cursor c = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_MESSAGE + " like ? or " + KEY_SSM_CONVERSATION_OTHER_USERNAME + " like ?", 
    			new String[]{"%"+keyword+"%", "%"+keyword+"%"}, null, null, KEY_SSM_CONVERSATION_DATE_SENT + " DESC", null);
    	// The query sorts newest first, but the loop starts at the last row and steps backwards,
    	// so the list ends up oldest first. Rows dated C after B after A come back as C, B, A and
    	// are added as A, B, C.
    	if (c.moveToLast()) {
            do {
            	SsmConversationPO con = new SsmConversationPO();
    	        con.setConversationId(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
    	        con.setDateSent(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
    	        con.setOtherUser(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
    	        con.setOtherUserName(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
    	        con.setOtherUserNumber(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
    	        con.setMessage(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
    	        con.setType(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
    	        con.setUnreadInd(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
    	        con.setMessageDateLastLoad(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
    	        con.setTitle(c.getString(c.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
    	        conversations.add(con);
            } while (c.moveToPrevious());
        }
    	c.close();
    	return conversations;
    }
    
    public boolean checkConversationExistsInDB(String id){
    	// Runs the full by-id lookup and reports whether it found a row.
    	return getSsmConversationById(id) != null;
    }
}
