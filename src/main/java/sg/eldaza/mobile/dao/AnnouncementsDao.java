/*
 * Keeps project announcements in a local SQLite table named announcements and maps each row to and
 * from a ProjectAnnouncementPO. The constructor only builds a DBAdapter, and open must run before
 * any read, insert or delete because those all use the db handle that open sets. close releases
 * the shared helper when the caller is done. Reads come back sorted by date_send, newest first.
 * Writes turn empty strings into SQL NULL.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;

public class AnnouncementsDao {
	
	/**
	 * DBAdapter.onCreate runs this schema on a fresh install. SQLite assigns id itself, so
	 * addAnnouncement never supplies it and each call adds a new row.
	 */
	public static final String CREATE_ANNOUNCEMENT_TABLE = "create table announcements (" +
			"id integer primary key AUTOINCREMENT, " +
			"date_send text, " +
			"message text, " +
			"project_name text, " +
			"sender text, " +
			"agent_name text, " +
			"encryptedProjectId text); ";

	private static final String DB_TALBE_ANNOUNCE = "announcements";
	
	private static final String KEY_COLUMN_ID = "id";
	private static final String KEY_DATE_SEND = "date_send";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_PROJECT_NAME = "project_name";
	private static final String KEY_SENDER = "sender";
	private static final String KEY_AGENT_NAME = "agent_name";
	private static final String KEY_ENCYRPT_ID = "encryptedProjectId";

	private DBAdapter dbAdapter;
	/**
	 * This handle is null until open runs, so calling getAllAnnouncements, deleteAllAnnouncement
	 * or addAnnouncement before open fails on this field.
	 */
	private SQLiteDatabase db;

	public AnnouncementsDao(Context context) {
		dbAdapter = new DBAdapter(context);
	}

	public void open() {
		db = dbAdapter.getWritableDatabase();
	}

	public void close() {
		dbAdapter.close();
	}

	public List<ProjectAnnouncementPO> getAllAnnouncements() {
		List<ProjectAnnouncementPO> announcements = new ArrayList<ProjectAnnouncementPO>();
		// date_send is a text column, so the descending sort compares strings. Dates therefore
		// come out newest first only if their stored text sorts in time order.
		Cursor cursor = db.query(DB_TALBE_ANNOUNCE, null, null, null, null,
				null, KEY_DATE_SEND + " DESC", null);
		// On an empty table moveToFirst returns false, so the method returns an empty list rather
		// than null.
		if (cursor.moveToFirst()) {
			do {
				ProjectAnnouncementPO annoucement = new ProjectAnnouncementPO();
				annoucement.setDateSent(cursor.getString(cursor
						.getColumnIndex(KEY_DATE_SEND)));
				annoucement.setMessage(cursor.getString(cursor
						.getColumnIndex(KEY_MESSAGE)));
				annoucement.setProjectName(cursor.getString(cursor
						.getColumnIndex(KEY_PROJECT_NAME)));
				annoucement.setSender(cursor.getString(cursor
						.getColumnIndex(KEY_SENDER)));
				annoucement.setAgencyName(cursor.getString(cursor
						.getColumnIndex(KEY_AGENT_NAME)));
				annoucement.setEncryptedProjectId(cursor.getString(cursor
						.getColumnIndex(KEY_ENCYRPT_ID)));
				announcements.add(annoucement);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return announcements;
	}
	
	public void deleteAllAnnouncement() {
		// A null where-clause removes every row, but the table itself remains.
		db.delete(DB_TALBE_ANNOUNCE, null, null);
	}
	
	public void addAnnouncement(ProjectAnnouncementPO annoucement) {
		ContentValues values = new ContentValues();
		// StringUtil.isNullOrEmpty maps both null and empty text to SQL NULL. An announcement with
		// "" as its message is therefore stored the same as one with no message.
		values.put(KEY_DATE_SEND, StringUtil.isNullOrEmpty(annoucement.getDateSent()) ? null : annoucement.getDateSent());
		values.put(KEY_MESSAGE, StringUtil.isNullOrEmpty(annoucement.getMessage()) ? null : annoucement.getMessage());
		values.put(KEY_PROJECT_NAME, StringUtil.isNullOrEmpty(annoucement.getProjectName()) ? null : annoucement.getProjectName());
		values.put(KEY_SENDER, StringUtil.isNullOrEmpty(annoucement.getSender()) ? null : annoucement.getSender());
		values.put(KEY_AGENT_NAME, StringUtil.isNullOrEmpty(annoucement.getAgencyName()) ? null : annoucement.getAgencyName());
		values.put(KEY_ENCYRPT_ID, StringUtil.isNullOrEmpty(annoucement.getEncryptedProjectId()) ? null : annoucement.getEncryptedProjectId());
		
		// No id is put and the table has no other unique column, so replace never finds a
		// conflict. It behaves as a plain insert, and calling it twice with the same object stores
		// two rows.
		db.replace(DB_TALBE_ANNOUNCE, null, values);
	}
	
}
