/*
 * Stores chat messages in a SQLite table keyed by message id and reads them back as SsmMessagesPO
 * objects, either one row or one page at a time. Callers build the DAO with a Context, call open()
 * to get the writable database, run the insert, query and delete methods, then call close(). Every
 * query and write goes through the db field, which stays null until open() runs. All columns, the
 * date included, are declared as text, so ordering by date compares strings.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.SsmMessagesPO;

public class SSMMessageDao {
	public static final String DATABASE_TABLE_SSM_MESSAGE = "ssmMessage";
	public static final String KEY_SSM_MESSAGE_MESSAGE_ID = "messageid";
	public static final String KEY_SSM_MESSAGE_CONVERSATION_ID = "conversationId";
	public static final String KEY_SSM_MESSAGE_DATE_SENT = "dateSent";
	public static final String KEY_SSM_MESSAGE_OTHER_USER = "otherUser";
	public static final String KEY_SSM_MESSAGE_OTHER_USER_NUMBER = "otherUserNumber";
	public static final String KEY_SSM_MESSAGE_OTHER_USERNAME = "otherUserName";
	public static final String KEY_SSM_MESSAGE_MESSAGE = "message";
	public static final String KEY_SSM_MESSAGE_IS_FROM_OTHER_USER = "isFromOtherUser";
	public static final String KEY_SSM_MESSAGE_PHOTO_URL = "photoUrl";
	public static final String KEY_SSM_MESSAGE_THUMB_URL = "thumbUrl";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_ID = "sourceUserId";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_NAME = "sourceUserName";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER = "sourceUserMobileNumber";
	
	/**
	 * DDL for the message table, with messageid as the primary key. addSsmMessages looks up an id
	 * before inserting, so a duplicate id is skipped instead of reaching the key constraint. Every
	 * column is text, so sorting on dateSent is lexicographic and follows time only if the stored
	 * strings sort that way.
	 */
	public static final String DATABASE_CREATE_SSM_MESSAGE = "create table " +
															DATABASE_TABLE_SSM_MESSAGE +" (" +
															KEY_SSM_MESSAGE_MESSAGE_ID + " text primary key, " +
															KEY_SSM_MESSAGE_CONVERSATION_ID + " text, " +
															KEY_SSM_MESSAGE_DATE_SENT + " text, " +
															KEY_SSM_MESSAGE_OTHER_USER + " text, " +
															KEY_SSM_MESSAGE_OTHER_USER_NUMBER + " text, " +
															KEY_SSM_MESSAGE_OTHER_USERNAME + " text, " +
															KEY_SSM_MESSAGE_MESSAGE + " text, " +
															KEY_SSM_MESSAGE_IS_FROM_OTHER_USER + " text, " +
															KEY_SSM_MESSAGE_PHOTO_URL + " text, " +
															KEY_SSM_MESSAGE_THUMB_URL + " text, " +
															KEY_SSM_MESSAGE_SOURCE_USER_ID + " text, " +
															KEY_SSM_MESSAGE_SOURCE_USER_NAME + " text, " +
															KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER + " text" +
															");";
		
	private DBAdapter dbAdapter;
	/**
	 * Set by open(). Until then it is null, and every query, insert or delete method throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase db ;
	
	
	public SSMMessageDao(Context context){
		this.dbAdapter = new DBAdapter(context) ;
	}
	
	/**
	 * Must be called before any read or write method.
	 */
	public void open(){
		this.db = dbAdapter.getWritableDatabase();
	}
	
	public void close(){
		this.dbAdapter.close();
	}
	
	/**
	 * Returns the row whose messageid equals id, mapped to a new SsmMessagesPO, or null when no
	 * row matches. The primary key allows at most one match. The query selects all columns, so
	 * each getColumnIndex lookup finds its column.
	 */
	public SsmMessagesPO getSsmMessageById(String id){
		SsmMessagesPO msg = null;
		Cursor cursor = db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_MESSAGE_ID + "=?", new String[]{id}, null, null, null, null);
		if (cursor.moveToFirst()){
			msg = new SsmMessagesPO();
			msg.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
			msg.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
			msg.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
			msg.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
			msg.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
			msg.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
			msg.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
			msg.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));
			msg.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
			msg.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
			msg.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
			msg.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
			msg.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
		}
		cursor.close();
		return msg;
	}
	
	/**
	 * Inserts each message whose id is not stored yet, checking with getSsmMessageById first; rows
	 * that already exist are left unchanged, not updated. A null list does nothing. A second
	 * message with the same id in one list is found by the lookup after the first insert, so it is
	 * skipped. Each message costs one query plus at most one insert.
	 */
	public void addSsmMessages(List<SsmMessagesPO> messages){
		if (messages != null){
			for (SsmMessagesPO msg: messages){
				SsmMessagesPO dbMsg = this.getSsmMessageById(msg.getMessageId());
				if (dbMsg == null){
					ContentValues values = new ContentValues();
					values.put(KEY_SSM_MESSAGE_MESSAGE_ID, msg.getMessageId());
					values.put(KEY_SSM_MESSAGE_CONVERSATION_ID, msg.getConversationId());
					values.put(KEY_SSM_MESSAGE_DATE_SENT, msg.getDateSent());
					values.put(KEY_SSM_MESSAGE_OTHER_USER, msg.getOtherUser());
					values.put(KEY_SSM_MESSAGE_OTHER_USER_NUMBER, msg.getOtherUserNumber());
					values.put(KEY_SSM_MESSAGE_OTHER_USERNAME, msg.getOtherUserName());
					values.put(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER, msg.getIsFromOtherUser());
					values.put(KEY_SSM_MESSAGE_MESSAGE, msg.getMessage());
					values.put(KEY_SSM_MESSAGE_PHOTO_URL, msg.getPhotoUrl());
					values.put(KEY_SSM_MESSAGE_THUMB_URL, msg.getThumbUrl());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_ID, msg.getSourceUserId());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_NAME, msg.getSourceUserName());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER, msg.getSourceUserMobileNumber());
					db.insert(DATABASE_TABLE_SSM_MESSAGE, null, values);
				}
			}
		}
	}
	
	/**
	 * A null where clause matches all rows, so this empties the table.
	 */
	public void removeAllMessages(){
		db.delete(DATABASE_TABLE_SSM_MESSAGE, null, null);
	}
	
	public void deleteSsmMessagesById(String id){
		db.delete(DATABASE_TABLE_SSM_MESSAGE, KEY_SSM_MESSAGE_MESSAGE_ID + "=?", new String[]{id});
	}
	
	public void deleteSsmMessagesByConversationId(String id){
		db.delete(DATABASE_TABLE_SSM_MESSAGE, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[]{id});
	}
	
	//Get the number of messages in the db which are related to a conversationId 
	public int getTotalMessagesByConversationId(String id){
		// count(*) returns exactly one row even when nothing matches, so moveToFirst succeeds and
		// an unknown conversation gives 0.
		Cursor cur = db.query(DATABASE_TABLE_SSM_MESSAGE, new String[]{"count(*)"}, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[]{id}, null, null, null, null);
		cur.moveToFirst();
		int total = cur.getInt(0);
		cur.close();
		return total;
	}
		
	//Skip a number of messages, and load a certain number of messages which are related to a conversationId
	public List<SsmMessagesPO> getMessagesByConversationId(String id, int skipNumber, int loadAmount, String latestMsgId){
		List<SsmMessagesPO> messages = new ArrayList<SsmMessagesPO>();
		// SQLite reads "a,b" in LIMIT as offset a and count b. For example, skipNumber 20 and
		// loadAmount 10 give "20,10", which selects the 21st to 30th newest messages.
		String limit = String.valueOf(skipNumber) + "," + String.valueOf(loadAmount);
		// Sorting newest first makes the offset count back from the latest message. The loop below
		// walks the cursor from its last row to its first, so the returned list runs from oldest
		// to newest.
		Cursor cursor = db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[]{id}, null, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", limit);
		if (cursor.moveToLast()){
			do{
				SsmMessagesPO msg = new SsmMessagesPO();
				msg.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
				msg.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
				msg.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
				msg.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
				msg.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
				msg.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
				msg.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
				msg.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));
				msg.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
				msg.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
				msg.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
				msg.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
				msg.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
				messages.add(msg);
				// When latestMsgId is reached, everything gathered so far (that message and older
				// ones) is dropped, so only messages newer than it remain. Example: page rows
				// m5,m4,m3,m2,m1 (newest first) with latestMsgId m3 are read as m1, m2, m3
				// (cleared), m4, m5, giving [m4, m5]. A null or absent latestMsgId never matches,
				// and the whole page is returned.
				if (msg.getMessageId().equals(latestMsgId)){
					messages.clear();
				}
			}while (cursor.moveToPrevious());
		}
		cursor.close();
		return messages;
	}
	
	public SsmMessagesPO getLatestSsmMessageByConversationId(String id){
		SsmMessagesPO msg = null;
		// Loads every row of the conversation newest first and maps only the first one. Returns
		// null when the conversation has no rows.
		Cursor cursor = db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[]{id}, null, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", null);
		if (cursor.moveToFirst()){
			msg = new SsmMessagesPO();
			msg.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
			msg.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
			msg.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
			msg.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
			msg.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
			msg.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
			msg.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
			msg.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));
			msg.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
			msg.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
			msg.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
			msg.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
			msg.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
		}
		cursor.close();
		return msg;
	}
	
	public List<String> getConversationIdByKeyword(String keyword){
		List<String> conversationIds = new ArrayList<String>();
		// Returns the distinct conversation ids whose message text or other user's name contains
		// keyword anywhere; the same pattern is bound to both placeholders. Grouping by
		// conversationId gives one row per conversation. A % or _ inside keyword acts as a LIKE
		// wildcard.
		Cursor cursor = db.query(true, DATABASE_TABLE_SSM_MESSAGE, new String[]{KEY_SSM_MESSAGE_CONVERSATION_ID}, KEY_SSM_MESSAGE_MESSAGE + " like ? or " + KEY_SSM_MESSAGE_OTHER_USERNAME + " like ?", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, KEY_SSM_MESSAGE_CONVERSATION_ID, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", null);
		// Walks from the last row back to the first, so the list is in the reverse of the query's
		// dateSent DESC order.
		if (cursor.moveToLast()){
			do {
				conversationIds.add(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
			}while (cursor.moveToPrevious());
		}
		cursor.close();
		return conversationIds;
	}
	
	//Check if a msg exists in db or not, return true if yes, return false otherwise
	public boolean checkMessageExistsInDB(String messageId){
		boolean result = false;
		// Reuses the full-row lookup; any matching row makes the result true.
		SsmMessagesPO msg = this.getSsmMessageById(messageId);
		if (msg != null){
			result = true;
		}
		return result;
	}
		
	
}
