/*
 * Opens and maintains the local SQLite file AgentConnect.db, which holds two tables: mortgage
 * application forms and the documents attached to them. The public COL_ and TABLE_ constants give
 * other code the column and table names to use in queries. SQLiteOpenHelper calls onCreate when
 * the file has no schema yet and onUpgrade when the stored version is below the one passed to the
 * constructor. Both methods build the same two tables, so a fresh install and an upgrade to
 * version 3 end with the same schema.
 */
package sg.eldaza.mobile.sqlite_data_source;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper{
	 /**
	  * Schema version handed to SQLiteOpenHelper by the one-argument constructor; raising it makes
	  * the helper call onUpgrade on devices holding an older file, and onUpgrade only rebuilds
	  * tables when the new version equals 3.
	  */
	 private static final int DATABASE_VERSION = 3;
	 
	 private static final String  DATABASE_NAME = "AgentConnect.db";
	 
	 //mortgage application form
	 public static final String COL_MORTGAGE_APP_ID = "ID";
	 /**
	  * Column names for mortgage_application_form; each must match the text in the CREATE TABLE
	  * statements in onCreate and onUpgrade, since nothing ties these constants to that SQL.
	  * COL_MORTGAGE_APP_ID and COL_MD_ID both name the ID column of their own table.
	  */
	 public static final String COL_USER_ID = "USER_ID";
	 public static final String COL_APPLICATION_TYPE = "APPLICATION_TYPE";
	 public static final String COL_NAME = "NAME";
	 public static final String COL_EMAIL = "EMAIL";
	 public static final String COL_SALUTATION = "SALUTATION";
	 public static final String COL_MOBILE_NUM = "MOBILE_NUM";
	 public static final String COL_ADDRESS = "ADDRESS";
	 public static final String COL_UNIT_FLOOR = "UNIT_FLOOR";
	 public static final String COL_UNIT_NO = "UNIT_NO";
	 public static final String COL_POSTAL_CODE = "POSTAL_CODE";
	 public static final String COL_SIZE = "SIZE";
	 public static final String COL_CRUNCH_RESEARCH_STREET_ID = "CRUNCH_RESEARCH_STREET_ID";
	 public static final String COL_CD_RESEARCH_SUB_TYPE = "CD_RESEARCH_SUB_TYPE";
	 public static final String COL_CITIZENSHIP_IND ="CITIZENSHIP_IND";
	 public static final String COL_EMPLOYMENT_IND ="EMPLOYMENT_IND";
	 /**
	  * Loan amount, size and the indicator columns are declared TEXT, so SQLite compares their
	  * values as strings: ORDER BY LOAN_AMOUNT puts "900" after "1000".
	  */
	 public static final String COL_LOAN_AMOUNT ="LOAN_AMOUNT";
	 public static final String COL_DATE_CREATE ="DATE_CREATE";
	 public static final String COL_DATE_DEFUNCT = "DATE_DEFUNCT";
	 public static final String COL_DEFUNCT = "DEFUNCT";
	 public static final String COL_PDF_URL = "PDF_URL";
	 public static final String COL_MORTGAGE_INCOMING_LEAD_ID = "MORTGAGE_IN_ID";
	 public static final String TABLE_MORTGAGE_APPLICATION = "mortgage_application_form";
	 
	 //mortgage application documents
	 public static final String COL_MD_ID ="ID";
	 /**
	  * Column names for mortgage_application_documents. APPLICATION_ID, CLIENT_PORTFOLIO_ITEM_ID
	  * and PORTFOLIO_ID are INTEGER columns without any foreign-key constraint, so deleting a form
	  * row leaves its document rows in place.
	  */
	 public static final String COL_MD_DOCUMENT_TYPE ="DOCUMENT_TYPE";
	 public static final String COL_MD_URL = "URL";
	 public static final String COL_MD_SELECTED_IND= "SELECTED_IND";
	 public static final String COL_MD_CLIENT_PORTFOLIO_ITEM_ID = "CLIENT_PORTFOLIO_ITEM_ID";
	 public static final String COL_MD_APPLICATION_ID = "APPLICATION_ID";
	 public static final String COL_PORTFOLIO_ID = "PORTFOLIO_ID";
	 public static final String COL_AGENT_USER_ID = "AGENT_USER_ID";
	 public static final String TABLE_MORTGAGE_DOCS = "mortgage_application_documents";
	 
	/**
	 * Constructor.
	 * 
	 * @param   context  Context.
	 * @param   name  Database name.
	 * @param   factory  CursorFactory instance.
	 * @param   version  Database version.
	 */
	 public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	 	// Lets a caller choose the file name, cursor factory and version instead of the defaults
	 	// used by the one-argument constructor; with a version other than 3, the rebuild branch in
	 	// onUpgrade does not run.
	 	super(context, name, factory, version);
	 }
	
	 /**
	 * Constructor for a database with the name specified here.
	 * 
	 * @param   context  Context.
	 */
	 public DatabaseHandler (Context context) {
	 	// Uses AgentConnect.db at DATABASE_VERSION with the default cursor factory (null).
	 	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	 }
	 
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this statement harmless when the table is already there. Column
		// order here is the order SELECT * returns, which differs from the constant order:
		// SALUTATION comes before EMAIL here.
		String CREATE_MORTGAGE_APPLICATION_TABLE = "CREATE TABLE IF NOT EXISTS mortgage_application_form("
	     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "USER_ID TEXT, "
				+ "APPLICATION_TYPE TEXT, "
				+ "NAME TEXT, "
				+ "SALUTATION TEXT, "
				+ "EMAIL TEXT, "
				+ "MOBILE_NUM TEXT, "
				+ "ADDRESS TEXT, "
				+ "UNIT_FLOOR TEXT, "
				+ "UNIT_NO TEXT, "
				+ "POSTAL_CODE TEXT, "
				+ "CRUNCH_RESEARCH_STREET_ID TEXT, "
				+ "CD_RESEARCH_SUB_TYPE TEXT, "
				+ "SIZE TEXT, "
				+ "CITIZENSHIP_IND TEXT,"
				+ "EMPLOYMENT_IND TEXT, "
				+ "LOAN_AMOUNT TEXT, "
				+ "DATE_CREATE TEXT, "
				+ "DATE_DEFUNCT TEXT, "
				+ "DEFUNCT TEXT, "
				+ "PDF_URL TEXT, "
				+ "MORTGAGE_IN_ID TEXT" + ");";
		
		db.execSQL(CREATE_MORTGAGE_APPLICATION_TABLE);
		
		// The documents table has its own DATE_CREATE column; the only constant with that name is
		// COL_DATE_CREATE among the form columns.
		String CREATE_MORTGAGE_APP_DOCS = "CREATE TABLE IF NOT EXISTS mortgage_application_documents("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "DOCUMENT_TYPE TEXT,"  
				+ "URL TEXT, "
				+ "SELECTED_IND TEXT,"
				+ "CLIENT_PORTFOLIO_ITEM_ID INTEGER, "
				+ "APPLICATION_ID INTEGER, "
				+ "PORTFOLIO_ID INTEGER, "
				+ "DATE_CREATE TEXT, "
				+ "AGENT_USER_ID TEXT"+ ");";
		System.out.println("TABLE_MORTGAGE_DOCS mortgage_application_documents");
		
		db.execSQL(CREATE_MORTGAGE_APP_DOCS);
	 }
	 
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the latest schema is kept, hence the tables are dropped and created again on upgrade
		 
		if(newVersion == 3) {
			// Drop older table if existed
			String DROP_MORTGAGE_APP_DOCS = "DROP TABLE IF EXISTS mortgage_application_documents";
			String DROP_MORTGAGE_APPLICATION_TABLE = "DROP TABLE IF EXISTS mortgage_application_form";
			
			// Documents are dropped before forms; with no foreign keys declared, either order
			// works, and IF EXISTS avoids an error when a table was never created.
			db.execSQL(DROP_MORTGAGE_APP_DOCS);
			db.execSQL(DROP_MORTGAGE_APPLICATION_TABLE);
			
			// Create tables again
			//mortgage application form table
			String CREATE_MORTGAGE_APPLICATION_TABLE = "CREATE TABLE IF NOT EXISTS mortgage_application_form("
			 		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "USER_ID TEXT, "
					+ "APPLICATION_TYPE TEXT, "
					+ "NAME TEXT, "
					+ "SALUTATION TEXT, "
					+ "EMAIL TEXT, "
					+ "MOBILE_NUM TEXT, "
					+ "ADDRESS TEXT, "
					+ "UNIT_FLOOR TEXT, "
					+ "UNIT_NO TEXT, "
					+ "POSTAL_CODE TEXT, "
					+ "CRUNCH_RESEARCH_STREET_ID TEXT, "
					+ "CD_RESEARCH_SUB_TYPE TEXT, "
					+ "SIZE TEXT, "
					+ "CITIZENSHIP_IND TEXT,"
					+ "EMPLOYMENT_IND TEXT, "
					+ "LOAN_AMOUNT TEXT, "
					+ "DATE_CREATE TEXT, "
					+ "DATE_DEFUNCT TEXT, "
					+ "DEFUNCT TEXT, "
					+ "PDF_URL TEXT, "
					+ "MORTGAGE_IN_ID TEXT" + ");";
			
			db.execSQL(CREATE_MORTGAGE_APPLICATION_TABLE);
		
			//mortgage application documents table
			String CREATE_MORTGAGE_APP_DOCS = "CREATE TABLE IF NOT EXISTS mortgage_application_documents("
					+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "DOCUMENT_TYPE TEXT,"  
					+ "URL TEXT, "
					+ "SELECTED_IND TEXT,"
					+ "CLIENT_PORTFOLIO_ITEM_ID INTEGER, "
					+ "APPLICATION_ID INTEGER, "
					+ "PORTFOLIO_ID INTEGER, "
					+ "DATE_CREATE TEXT, "
					+ "AGENT_USER_ID TEXT"+ ");";
			
			db.execSQL(CREATE_MORTGAGE_APP_DOCS);
		}
	 }
}
