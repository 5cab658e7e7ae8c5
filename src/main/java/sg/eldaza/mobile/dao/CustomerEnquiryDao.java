/*
 * Caches customer enquiries in a local SQLite table keyed by a text id and converts each row to
 * and from CustomerEnquiryPO. The constructor builds a DBAdapter, and open must run before any
 * other method, because every query, insert, update and delete uses the db handle that open sets.
 * close releases the shared helper afterwards. Inserts use replace, so writing an enquiry whose id
 * already exists overwrites that row instead of failing. The list reads come back in different
 * orders: the full list sorts on the unread indicator then date, lookup by several ids sorts
 * newest first, and keyword search returns oldest first.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.CustomerEnquiryPO;

public class CustomerEnquiryDao {

	/**
	 * The table and column names are public so DBAdapter can run DATABASE_CREATE_CUSTOMER_ENQUIRY
	 * for both a fresh install and the version 12 upgrade step.
	 */
	public static final String DATABASE_TABLE_CUSTOMER_ENQUIRY = "customerEnquiry";

	public static final String KEY_CUSTOMER_ENQUIRY_ID = "id";
	public static final String KEY_CUSTOMER_ENQUIRY_DATE = "date";
	public static final String KEY_CUSTOMER_ENQUIRY_EMAIL = "email";
	public static final String KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID = "encryptedListingId";
	public static final String KEY_CUSTOMER_ENQUIRY_LISTING_ID = "listingId";
	public static final String KEY_CUSTOMER_ENQUIRY_LISTING_TYPE = "listingType";
	public static final String KEY_CUSTOMER_ENQUIRY_MESSAGE = "message";
	public static final String KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM = "mobileLocalNum";
	public static final String KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT = "modeOfContact";
	public static final String KEY_CUSTOMER_ENQUIRY_NAME = "name";
	public static final String KEY_CUSTOMER_ENQUIRY_PROJECT_NAME = "projectName";
	public static final String KEY_CUSTOMER_ENQUIRY_SOURCE = "source";
	public static final String KEY_CUSTOMER_ENQUIRY_UNREAD_IND = "unReadInd";

	/**
	 * Every column, the id included, is text. The id is the primary key, which is what lets
	 * replace overwrite an existing enquiry rather than add a duplicate.
	 */
	public static final String DATABASE_CREATE_CUSTOMER_ENQUIRY = "create table "
			+ DATABASE_TABLE_CUSTOMER_ENQUIRY
			+ " ("
			+ KEY_CUSTOMER_ENQUIRY_ID
			+ " text primary key, "
			+ KEY_CUSTOMER_ENQUIRY_DATE
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_EMAIL
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_LISTING_ID
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_LISTING_TYPE
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_MESSAGE
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_NAME
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_PROJECT_NAME
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_SOURCE
			+ " text, "
			+ KEY_CUSTOMER_ENQUIRY_UNREAD_IND + " text);";

	private DBAdapter dbAdapter;
	/**
	 * This handle is null until open is called, and every query and write method below
	 * dereferences it.
	 */
	private SQLiteDatabase db;

	public CustomerEnquiryDao(Context context) {
		dbAdapter = new DBAdapter(context);
	}

	public void open() {
		db = dbAdapter.getWritableDatabase();
	}

	public void close() {
		dbAdapter.close();
	}

	public List<CustomerEnquiryPO> getAllCustomerEnquiries() {
		List<CustomerEnquiryPO> enquiries = new ArrayList<CustomerEnquiryPO>();
		// Rows are ordered by the text of unReadInd descending, then by the text of date
		// descending. Both compare as strings, so rows are grouped by whichever indicator string
		// sorts higher, and within a group the latest date comes first only if dates are stored in
		// a sortable text form.
		Cursor cursor = db.query(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, null,
				null, null, null, KEY_CUSTOMER_ENQUIRY_UNREAD_IND + " DESC,"
						+ KEY_CUSTOMER_ENQUIRY_DATE + " DESC", null);
		// An empty table makes moveToFirst return false, and the caller gets an empty list.
		if (cursor.moveToFirst()) {
			do {
				CustomerEnquiryPO ce = new CustomerEnquiryPO();
				ce.setId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)));
				ce.setDate(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)));
				ce.setEmail(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)));
				ce.setEncryptedListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)));
				ce.setListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)));
				ce.setListingType(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)));
				ce.setMessage(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)));
				ce.setMobileLocalNum(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)));
				ce.setModeOfContact(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)));
				ce.setName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)));
				ce.setProjectName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)));
				ce.setSource(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)));
				ce.setUnReadInd(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)));
				enquiries.add(ce);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return enquiries;
	}

	/**
	 * Returns null when no row has this id, so callers must check before using the result.
	 */
	public CustomerEnquiryPO getCustomerEnquiryById(String id) {
		CustomerEnquiryPO ce = null;
		// The id is passed as a bound argument, so quotes or other characters in it are matched
		// literally and do not change the statement.
		Cursor cursor =
				db.query(DATABASE_TABLE_CUSTOMER_ENQUIRY, null,
						KEY_CUSTOMER_ENQUIRY_ID + "=?",
						new String[] { id }, null, null, null, null);
		// Only the first row is read. Because id is the primary key, at most one row can match.
		if (cursor.moveToFirst()) {
			ce = new CustomerEnquiryPO();
			ce.setId(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)));
			ce.setDate(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)));
			ce.setEmail(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)));
			ce.setEncryptedListingId(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)));
			ce.setListingId(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)));
			ce.setListingType(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)));
			ce.setMessage(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)));
			ce.setMobileLocalNum(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)));
			ce.setModeOfContact(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)));
			ce.setName(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)));
			ce.setProjectName(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)));
			ce.setSource(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)));
			ce.setUnReadInd(cursor.getString(cursor
					.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)));
		}

		cursor.close();
		return ce;
	}

	/**
	 * Every column except id is overwritten with the values in ce, so a null field in ce clears
	 * the stored value to NULL. If no row has ce's id, update changes nothing and inserts nothing.
	 */
	public void updateCustomerEnquiry(CustomerEnquiryPO ce) {
		ContentValues values = new ContentValues();
		values.put(KEY_CUSTOMER_ENQUIRY_DATE, ce.getDate());
		values.put(KEY_CUSTOMER_ENQUIRY_EMAIL, ce.getEmail());
		values.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID,
				ce.getEncryptedListingId());
		values.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, ce.getListingId());
		values.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, ce.getListingType());
		values.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, ce.getMessage());
		values.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM,
				ce.getMobileLocalNum());
		values.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT, ce.getModeOfContact());
		values.put(KEY_CUSTOMER_ENQUIRY_NAME, ce.getName());
		values.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, ce.getProjectName());
		values.put(KEY_CUSTOMER_ENQUIRY_SOURCE, ce.getSource());
		values.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, ce.getUnReadInd());

		db.update(DATABASE_TABLE_CUSTOMER_ENQUIRY, values,
				KEY_CUSTOMER_ENQUIRY_ID + "=?",
				new String[] { String.valueOf(ce.getId()) });
	}

	/**
	 * Unlike updateCustomerEnquiry, this writes the id too. replace removes any row with the same
	 * id and then inserts, so an existing enquiry is replaced in full and fields not set on ce
	 * become NULL.
	 */
	public void addCustomerEnquiry(CustomerEnquiryPO ce) {
		ContentValues values = new ContentValues();
		values.put(KEY_CUSTOMER_ENQUIRY_ID, ce.getId());
		values.put(KEY_CUSTOMER_ENQUIRY_DATE, ce.getDate());
		values.put(KEY_CUSTOMER_ENQUIRY_EMAIL, ce.getEmail());
		values.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID,
				ce.getEncryptedListingId());
		values.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, ce.getListingId());
		values.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, ce.getListingType());
		values.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, ce.getMessage());
		values.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM,
				ce.getMobileLocalNum());
		values.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT, ce.getModeOfContact());
		values.put(KEY_CUSTOMER_ENQUIRY_NAME, ce.getName());
		values.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, ce.getProjectName());
		values.put(KEY_CUSTOMER_ENQUIRY_SOURCE, ce.getSource());
		values.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, ce.getUnReadInd());

		db.replace(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, values);
	}

	/**
	 * Applies the same mapping as addCustomerEnquiry to each element in list order. An empty list
	 * writes nothing. Each element is written by its own replace call, so rows written before a
	 * failing element stay in the table. If two elements share an id, the later one wins.
	 */
	public void addCustomerEnquiryList(List<CustomerEnquiryPO> ceList) {
		for (CustomerEnquiryPO ce : ceList) {
			ContentValues values = new ContentValues();
			values.put(KEY_CUSTOMER_ENQUIRY_ID, ce.getId());
			values.put(KEY_CUSTOMER_ENQUIRY_DATE, ce.getDate());
			values.put(KEY_CUSTOMER_ENQUIRY_EMAIL, ce.getEmail());
			values.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID,
					ce.getEncryptedListingId());
			values.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, ce.getListingId());
			values.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, ce.getListingType());
			values.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, ce.getMessage());
			values.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM,
					ce.getMobileLocalNum());
			values.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT,
					ce.getModeOfContact());
			values.put(KEY_CUSTOMER_ENQUIRY_NAME, ce.getName());
			values.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, ce.getProjectName());
			values.put(KEY_CUSTOMER_ENQUIRY_SOURCE, ce.getSource());
			values.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, ce.getUnReadInd());

			db.replace(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, values);
		}
	}

	/**
	 * Removes every enquiry row but keeps the table.
	 */
	public void removeAllEnquiries() {
		db.delete(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, null);
	}

	/**
	 * Deletes by bound id. An id with no matching row is ignored without error.
	 */
	public void deleteCustomerEnquiryById(String id) {
		db.delete(DATABASE_TABLE_CUSTOMER_ENQUIRY, KEY_CUSTOMER_ENQUIRY_ID
				+ "=?", new String[] { id });
	}
	
	/**
	 * Builds the comma-separated "?" list for an SQL IN clause, one marker per value. For example,
	 * len 3 gives "?,?,?", and the builder's capacity of 3*2-1 = 5 is the exact length. A len
	 * below 1 returns an empty string.
	 */
	private String makePlaceholders(int len) {
	    if (len < 1) {
	        return "";
	    } else {
	        StringBuilder sb = new StringBuilder(len * 2 - 1);
	        sb.append("?");
	        for (int i = 1; i < len; i++) {
	            sb.append(",?");
	        }
	        return sb.toString();
	    }
	}

	/**
	 * Looks up several enquiries at once. The order of ids has no effect on the result, which is
	 * sorted by date text descending. Ids with no row are skipped, so the list can be shorter than
	 * ids.
	 */
	public List<CustomerEnquiryPO> getCustomerEnquiriesByIds(List<String> ids) {
		String[] idsArray = new String[ids.size()];
		// toArray fills the array sized above, so idArgs holds the ids in list order, matching the
		// placeholders one to one.
		String[] idArgs = ids.toArray(idsArray);
		List<CustomerEnquiryPO> enquiries = new ArrayList<CustomerEnquiryPO>();
		
		// One placeholder per id. For example, three ids produce the clause "id in (?,?,?)" with
		// the three values bound in order.
		String placeHolders = makePlaceholders(ids.size());
		
		Cursor cursor = db.query(DATABASE_TABLE_CUSTOMER_ENQUIRY, null,
				KEY_CUSTOMER_ENQUIRY_ID + " in " + "(" + placeHolders + ")", idArgs, null,
				null, KEY_CUSTOMER_ENQUIRY_DATE + " DESC", null);
		if (cursor.moveToFirst()) {
			do {
				CustomerEnquiryPO ce = new CustomerEnquiryPO();
				ce.setId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)));
				ce.setDate(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)));
				ce.setEmail(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)));
				ce.setEncryptedListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)));
				ce.setListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)));
				ce.setListingType(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)));
				ce.setMessage(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)));
				ce.setMobileLocalNum(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)));
				ce.setModeOfContact(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)));
				ce.setName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)));
				ce.setProjectName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)));
				ce.setSource(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)));
				ce.setUnReadInd(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)));
				enquiries.add(ce);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return enquiries;
	}
	
	/**
	 * Returns enquiries whose message or name contains keyword.
	 */
	public List<CustomerEnquiryPO> getEnquiriesByKeyword(String keyword) {
		List<CustomerEnquiryPO> enquiries = new ArrayList<CustomerEnquiryPO>();
		
		// The keyword is wrapped in % on both sides and bound twice, once for message and once for
		// name. SQLite LIKE ignores case for ASCII letters by default, and any % or _ inside the
		// keyword acts as a wildcard. A null keyword becomes the text "%null%" through Java string
		// concatenation.
		Cursor cursor = db.query(DATABASE_TABLE_CUSTOMER_ENQUIRY, null,
				KEY_CUSTOMER_ENQUIRY_MESSAGE + " like ?" + " or " + KEY_CUSTOMER_ENQUIRY_NAME + " like ?", 
				new String[] { "%" + keyword + "%", "%" + keyword + "%"}, null,
				null, KEY_CUSTOMER_ENQUIRY_DATE + " DESC", null);
		// The query sorts by date descending, but the cursor is walked from the last row back to
		// the first. The returned list is therefore oldest date first, the reverse of
		// getCustomerEnquiriesByIds.
		if (cursor.moveToLast()) {
			do {
				CustomerEnquiryPO ce = new CustomerEnquiryPO();
				ce.setId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)));
				ce.setDate(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)));
				ce.setEmail(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)));
				ce.setEncryptedListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)));
				ce.setListingId(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)));
				ce.setListingType(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)));
				ce.setMessage(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)));
				ce.setMobileLocalNum(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)));
				ce.setModeOfContact(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)));
				ce.setName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)));
				ce.setProjectName(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)));
				ce.setSource(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)));
				ce.setUnReadInd(cursor.getString(cursor
						.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)));
				enquiries.add(ce);
			} while (cursor.moveToPrevious());
		}

		cursor.close();
		return enquiries;
	}
}
