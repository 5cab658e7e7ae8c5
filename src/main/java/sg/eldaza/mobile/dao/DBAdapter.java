/*
 * Opens the app's SQLite database, creating all its tables on a fresh install and migrating older
 * installs up to version 14. Each DAO builds its own DBAdapter and obtains the database through
 * getWritableDatabase, which runs onCreate or onUpgrade as needed. The upgrade blocks are
 * cumulative: an install at a given old version runs every block from that version onwards in
 * order. Each later block therefore relies on the tables and columns that earlier blocks leave
 * behind, and the result must match what onCreate builds directly.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter extends SQLiteOpenHelper {

	private Context context;

	public static final String DATABASE_NAME = "streetsine";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. A new
	 * version needs its own block there and the same change in onCreate, so that fresh and
	 * upgraded databases end with the same schema.
	 */
	public static final int DATABASE_VERSION = 14;

	public DBAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate writes the complete current layout in one step, including the columns that
		// onUpgrade adds later with ALTER TABLE.
		db.execSQL("create table ssmMessage (messageid text primary key, conversationId text, dateSent text, otherUser text, otherUserNumber text, otherUserName text, message text, isFromOtherUser text, photoUrl text, thumbUrl text, sourceUserId text, sourceUserName text, sourceUserMobileNumber text);");
		db.execSQL("create table ssmConversation (conversationId text primary key, dateSent text, otherUser text, otherUserNumber text, otherUserName text, message text, type text, unreadInd text, messageDateLastLoad text, title text);");
		db.execSQL("create table elevationPlanUnit (id text primary key, blockId text, blockName text, unitType text, floor text, stack text, availability text, numInterested text, size text, roomType text, projectId text, price text, priceUpd text, priceUpdFormatted text, soldAgency text);");
		db.execSQL("create table elevationPlanBlock (id text primary key, projectId text, name text);");
		// The announcement and enquiry tables use their DAOs' schema constants, so their layout is
		// defined in one place.
		db.execSQL(AnnouncementsDao.CREATE_ANNOUNCEMENT_TABLE);
		db.execSQL("create table notifications (id integer primary key AUTOINCREMENT, date_send text, message text, project_name text, agent_name text, encryptedProjectId text, type text); ");
		db.execSQL("create table notesMessage (_id integer primary key autoincrement, shortlist_id text, message text, message_id integer unique,date_sent datetime, other_user text, other_user_name text, other_user_number text, is_from_other_user text, source_user_name text, source_user_id text, photo_url text, thumb_url text)");
		db.execSQL(CustomerEnquiryDao.DATABASE_CREATE_CUSTOMER_ENQUIRY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Upgrading db", "Upgrading database from version " + oldVersion + " to "
				+ newVersion
				+ ", which will destroy all old data if your current version is less than 11");

		// Databases at version 10 or below have these tables dropped and recreated, which loses
		// their data. The recreated ssmMessage and ssmConversation lack the columns that the
		// version 13 step adds.
		if (oldVersion <= 10) {
			db.execSQL("DROP TABLE IF EXISTS user_account");
			db.execSQL("DROP TABLE IF EXISTS announcement");
			db.execSQL("DROP TABLE IF EXISTS listingStatistic");
			db.execSQL("DROP TABLE IF EXISTS ssmConversation");
			db.execSQL("DROP TABLE IF EXISTS ssmMessage");
			db.execSQL("DROP TABLE IF EXISTS elevationPlanUnit");
			db.execSQL("DROP TABLE IF EXISTS elevationPlanBlock");

			// Older table layouts; the columns added later come from the steps below
			db.execSQL("create table ssmMessage (messageid text primary key, conversationId text, dateSent text, otherUser text, otherUserNumber text, otherUserName text, message text, isFromOtherUser text);");
			db.execSQL("create table ssmConversation (conversationId text primary key, dateSent text, otherUser text, otherUserNumber text, otherUserName text, message text, type text, unreadInd text, messageDateLastLoad text);");
			db.execSQL("create table elevationPlanUnit (id text primary key, blockId text, blockName text, unitType text, floor text, stack text, availability text, numInterested text, size text, roomType text, projectId text, price text, priceUpd text, priceUpdFormatted text, soldAgency text);");
			db.execSQL("create table elevationPlanBlock (id text primary key, projectId text, name text);");
			db.execSQL("create table announcements (id integer primary key AUTOINCREMENT, date_send text, message text, project_name text, sender text, agent_name text, encryptedProjectId text);");
			db.execSQL("create table notifications (id integer primary key AUTOINCREMENT, date_send text, message text, project_name text, agent_name text, encryptedProjectId text);");
		}

		// For a version 10 database, the block above has just recreated notifications without the
		// type column, so this ALTER is what brings it up to the current layout.
		if (oldVersion <= 11) {
			db.execSQL("ALTER TABLE notifications ADD COLUMN type text");
			db.execSQL("create table notesMessage (_id integer primary key autoincrement, shortlist_id text, message text, message_id integer unique,date_sent datetime, other_user text, other_user_name text, other_user_number text, is_from_other_user text, source_user_name text, source_user_id text, photo_url text, thumb_url text)");
		}

		// The enquiry table first appears at version 13, so any older install creates it here from
		// the same constant onCreate uses.
		if (oldVersion <= 12) {
			db.execSQL(CustomerEnquiryDao.DATABASE_CREATE_CUSTOMER_ENQUIRY);
		}
		
		// Every upgrade to 14 runs this block. ALTER TABLE ADD COLUMN fails if the column already
		// exists, so these columns must be absent at version 13 and below, which the recreated
		// layouts above ensure.
		if (oldVersion <= 13) {
			db.execSQL("ALTER TABLE ssmMessage ADD COLUMN photoUrl text");
			db.execSQL("ALTER TABLE ssmMessage ADD COLUMN thumbUrl text");
			db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserId text");
			db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserName text");
			db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserMobileNumber text");
			
			db.execSQL("ALTER TABLE ssmConversation ADD COLUMN title text");
		}
	}

	/**
	 * The name is a parameter, so this can delete any database of the context, not only
	 * DATABASE_NAME. It calls Context.deleteDatabase directly without opening a helper.
	 */
	public static void deleteDatabase(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

}
