/*
 * Stores and reads mortgage application forms and their attached documents in two local SQLite
 * tables, mortgage_application_form and mortgage_application_documents, through a DatabaseHandler
 * helper. Callers build the object with a Context, call open() to get a writable database, use the
 * create, update, delete and select methods, then call close(). A document row is tied to a form
 * by writing the form's ID into CLIENT_PORTFOLIO_ITEM_ID, and the form selects load those rows
 * back through selectMortgageDocumentsByPortfolioItemId. Every value is written and read as a
 * string column, and boolean flags are stored as their text form.
 */
package sg.eldaza.mobile.sqlite_data_source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;

public class MortgageAppDataSource {
	/**
	 * Assigned only by open(), and every query method dereferences it, so calling any of them
	 * before open() throws NullPointerException.
	 */
	private SQLiteDatabase database;
	private DatabaseHandler dbHelper;
	/**
	 * Kept so inserts and form updates can look up the current user ID through UserDao.
	 */
	private Context appContext;

	/**
	 * Pattern of the timestamp written into a document's DATE_CREATE: a four-digit year, month and
	 * day, then 24-hour hours, minutes and seconds. The field is public and not final, so
	 * reassigning it changes the format of later inserts.
	 */
	public static String DATA_BASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public MortgageAppDataSource(Context context) {
		dbHelper = new DatabaseHandler(context);
		appContext = context;
	}

	/**
	 * Must run before any other method, because this is the only place the database field is
	 * assigned.
	 */
	public void open() { this.database = this.dbHelper.getWritableDatabase(); }

	public void close() {
		// The database field is not cleared here, so it keeps pointing at the handle the helper
		// was just asked to close.
		this.dbHelper.close();
	}
	
	public String createMortgageApplication(CollateDocumentPO cdPO){
		ContentValues values = new ContentValues();
		// USER_ID comes from UserDao for the stored context, not from cdPO.userInfo.
		String userID = UserDao.getUserId(this.appContext);
		values.put("USER_ID", userID);
		values.put("APPLICATION_TYPE", cdPO.applicationType);
		values.put("NAME", cdPO.applicantName);
		values.put("SALUTATION", cdPO.salutation);
		values.put("EMAIL", cdPO.applicantEmail);
		values.put("MOBILE_NUM", cdPO.applicantMobileNum);
		values.put("ADDRESS", cdPO.address);
		values.put("UNIT_FLOOR", cdPO.unitFloor);
		values.put("UNIT_NO", cdPO.unitNo);
		values.put("POSTAL_CODE", cdPO.postalCode);
		values.put("CRUNCH_RESEARCH_STREET_ID", cdPO.crunchResearchStreetId);
		values.put("CD_RESEARCH_SUB_TYPE", cdPO.cdResearchSubtype);
		values.put("SIZE", cdPO.size);
		values.put("CITIZENSHIP_IND", cdPO.citizenshipInd);
		values.put("EMPLOYMENT_IND", cdPO.employedInd);
		values.put("LOAN_AMOUNT", cdPO.loanAmount);
		// DATE_CREATE is written exactly as given; unlike createMortgageAppDocs, no current
		// timestamp is filled in when it is empty.
		values.put("DATE_CREATE", cdPO.dateCreate);
		// PDF_URL is not written on insert; only updateMortgageConnect sets it.
		values.put("MORTGAGE_IN_ID",cdPO.mortgage_lead_id);
		
		// A null nullColumnHack is fine here because values always holds columns.
		// SQLiteDatabase.insert returns the new row ID, or -1 on error.
		long insertId = database.insert("mortgage_application_form", null, values);
		
		// The row ID comes back as text, for example "5", or "-1" on failure. The form selects
		// later match this ID against a document's CLIENT_PORTFOLIO_ITEM_ID.
		return String.valueOf(insertId);
		
	}
	
	public String createMortgageAppDocs(MortgageApplicationDocumentPO docPO,String AppID){
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		
		// A new SimpleDateFormat is built on each call; SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(DATA_BASE_DATE_FORMAT);
		String formattedDate = df.format(c.getTime());
		
		// Only a null or empty createdDate is replaced with the current time. This mutates the
		// caller's docPO, so the caller sees the stamped date afterwards.
		if(StringUtil.isNullOrEmpty(docPO.createdDate)){
			docPO.createdDate = formattedDate;
		}
		
		ContentValues values = new ContentValues();
		// AppID, not docPO.portfolioItemId, becomes CLIENT_PORTFOLIO_ITEM_ID, which is the column
		// selectMortgageDocumentsByPortfolioItemId filters on.
		values.put("CLIENT_PORTFOLIO_ITEM_ID", AppID);
		values.put("URL", docPO.url);
		values.put("DOCUMENT_TYPE", docPO.documentType);
		// The boolean is stored as the text "true" or "false", and the select methods turn it back
		// with Boolean.valueOf.
		values.put("SELECTED_IND", String.valueOf(docPO.selectedInd));
		values.put("DATE_CREATE", docPO.createdDate);
		values.put("APPLICATION_ID", docPO.applicationId);	
		
		// Returns the new row ID as text, or "-1" if the insert failed.
		long insertId = database.insert("mortgage_application_documents", null, values);
		
		return String.valueOf(insertId);
		
	}
	
	public String updateMortgageAppDocs(MortgageApplicationDocumentPO docPO,String AppID){
		// Rewrites the listed columns of the row whose ID equals docPO.id. DATE_CREATE is left
		// out, so the creation time survives, while AGENT_USER_ID, which the insert never writes,
		// is set only here.
		ContentValues values = new ContentValues();
		values.put("CLIENT_PORTFOLIO_ITEM_ID", AppID);
		values.put("URL", docPO.url);
		values.put("DOCUMENT_TYPE", docPO.documentType);
		values.put("SELECTED_IND", String.valueOf(docPO.selectedInd));
		values.put("APPLICATION_ID", docPO.applicationId);
		values.put("AGENT_USER_ID", docPO.agentID);
		
		// The result is the number of rows matched, so "0" means no document had that ID.
		long rowsUpdated = this.database.update("mortgage_application_documents", values, "ID" + " = ?",
		        new String[] { String.valueOf(docPO.id) });
		
		return String.valueOf(rowsUpdated);
		
	}
	
	public String updateMortgageConnect(CollateDocumentPO cdPo){
		// Overwrites the form row whose ID equals cdPo.id with every field, including PDF_URL and
		// a fresh USER_ID from UserDao. ContentValues stores a null field as SQL NULL, so any
		// field left null in cdPo clears that column.
		ContentValues values = new ContentValues();
		String userID = UserDao.getUserId(this.appContext);
		values.put("USER_ID", userID);
		values.put("APPLICATION_TYPE", cdPo.applicationType);
		values.put("NAME", cdPo.applicantName);
		values.put("SALUTATION", cdPo.salutation);
		values.put("EMAIL", cdPo.applicantEmail);
		values.put("MOBILE_NUM", cdPo.applicantMobileNum);
		values.put("ADDRESS", cdPo.address);
		values.put("UNIT_FLOOR", cdPo.unitFloor);
		values.put("UNIT_NO", cdPo.unitNo);
		values.put("POSTAL_CODE", cdPo.postalCode);
		values.put("CRUNCH_RESEARCH_STREET_ID", cdPo.crunchResearchStreetId);
		values.put("CD_RESEARCH_SUB_TYPE", cdPo.cdResearchSubtype);
		values.put("SIZE", cdPo.size);
		values.put("CITIZENSHIP_IND", cdPo.citizenshipInd);
		values.put("EMPLOYMENT_IND", cdPo.employedInd);
		values.put("LOAN_AMOUNT", cdPo.loanAmount);
		values.put("DATE_CREATE", cdPo.dateCreate);
		values.put("PDF_URL", cdPo.pdfUrl);
		values.put("MORTGAGE_IN_ID", cdPo.mortgage_lead_id);
		
		// cdPo.id is bound as-is, and the count of matched rows comes back as text, "0" when none
		// matched.
		long rowsUpdated = this.database.update("mortgage_application_form", values, "ID" + " = ?",
		        new String[] { cdPo.id });
		
		return String.valueOf(rowsUpdated);
	}
	
	public Integer deleteMortgageApp(Integer mortgageID){
		// Deletes only the form row; its documents are removed by deleteMortgageAppDocuments.
		// Integer.toString unboxes mortgageID, so a null argument throws NullPointerException.
		int delete=database.delete("mortgage_application_form", "ID"+" = ? ", new String[] { Integer.toString(mortgageID) });
		return delete;
	}
	
	public Integer deleteMortgageAppDocuments(Integer mortgageID){
		// Matches on APPLICATION_ID, not CLIENT_PORTFOLIO_ITEM_ID, so only documents whose
		// APPLICATION_ID holds this number are removed. Returns the count deleted.
		int delete = database.delete("mortgage_application_documents", "APPLICATION_ID"+" = ? ", new String[] { Integer.toString(mortgageID) });
		return delete;
	}
	
	public List<CollateDocumentPO> selectAllMortgageApplication(){
		List<CollateDocumentPO> mortgage_app_list = new ArrayList<CollateDocumentPO>();
		// Column order here fixes the cursor indexes read below. In this query MORTGAGE_IN_ID is
		// index 18 and PDF_URL is 19, whereas the single-form selects put MORTGAGE_IN_ID at 17 and
		// DATE_CREATE at 18.
		String selectQuery = "SELECT "+ "ID" +"," +
										"USER_ID" +"," +
										"APPLICATION_TYPE" +"," +
										"NAME" +"," +
										"SALUTATION" +"," + 
										"EMAIL" +"," +
										"MOBILE_NUM" +"," +
										"ADDRESS" +"," +
										"UNIT_FLOOR" +"," +
										"UNIT_NO" +"," +
										"POSTAL_CODE" +"," +
										"CRUNCH_RESEARCH_STREET_ID" +"," +
										"CD_RESEARCH_SUB_TYPE" +"," +
										"SIZE" +"," +
										"CITIZENSHIP_IND" +"," +
										"EMPLOYMENT_IND" +"," +
										"LOAN_AMOUNT" +"," +
										"DATE_CREATE" +"," +
										"MORTGAGE_IN_ID" +"," +
										"PDF_URL" +
							" FROM "+ "mortgage_application_form";
		
		System.out.println("selectQuery "+selectQuery);
		
		Cursor cursor = database.rawQuery(selectQuery, null);
		// moveToFirst is false on an empty table, so the loop never runs and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			do {
				CollateDocumentPO mortgageApp = new CollateDocumentPO();
				mortgageApp.id = cursor.getString(0);
				// Only the user ID is copied into a new AgentPO; its other fields stay at their
				// defaults.
				mortgageApp.userInfo = new AgentPO();mortgageApp.userInfo.setUserId(cursor.getString(1));
				mortgageApp.applicationType = cursor.getString(2);
				mortgageApp.applicantName = cursor.getString(3);
				mortgageApp.salutation = cursor.getString(4);
				mortgageApp.applicantEmail = cursor.getString(5);
				mortgageApp.applicantMobileNum = cursor.getString(6);
				mortgageApp.address = cursor.getString(7);
				mortgageApp.unitFloor = cursor.getString(8);
				mortgageApp.unitNo = cursor.getString(9);
				mortgageApp.postalCode = cursor.getString(10);
				mortgageApp.crunchResearchStreetId = cursor.getString(11);
				mortgageApp.cdResearchSubtype = cursor.getString(12);
				mortgageApp.size = cursor.getString(13);
				mortgageApp.citizenshipInd = cursor.getString(14);
				mortgageApp.employedInd = cursor.getString(15);
				mortgageApp.loanAmount = cursor.getString(16);
				mortgageApp.dateCreate = cursor.getString(17);
				mortgageApp.mortgage_lead_id = cursor.getString(18);
				mortgageApp.pdfUrl = cursor.getString(19);
				// Each form runs one more query for its documents, matching the form ID against
				// CLIENT_PORTFOLIO_ITEM_ID. N forms therefore cost N+1 queries, all made while the
				// outer cursor is open.
				mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
				mortgage_app_list.add(mortgageApp);
			} while (cursor.moveToNext());
		}
		
		// Each nested document cursor is closed inside its own method; this closes the outer one.
		cursor.close();
		return mortgage_app_list;
	}


	/**
	 * Select Application by using Application ID
	 * @param mortgageAppID
	 */
	public CollateDocumentPO selectMortgageApplicationByID(String mortgageAppID){
		// Stays null when no row has the ID, which is how a caller can tell that the form is
		// missing.
		CollateDocumentPO mortgageApp = null;
		// Unlike the list query, this one omits PDF_URL, so pdfUrl stays unset.
		String selectQuery = "SELECT "+ "ID" +"," +
										"USER_ID" +"," +
										"APPLICATION_TYPE" +"," +
										"NAME" +"," +
										"SALUTATION" +"," + 
										"EMAIL" +"," +
										"MOBILE_NUM" +"," +
										"ADDRESS" +"," +
										"UNIT_FLOOR" +"," +
										"UNIT_NO" +"," +
										"POSTAL_CODE" +"," +
										"CRUNCH_RESEARCH_STREET_ID" +"," +
										"CD_RESEARCH_SUB_TYPE" +"," +
										"SIZE" +"," +
										"CITIZENSHIP_IND" +"," +
										"EMPLOYMENT_IND" +"," +
										"LOAN_AMOUNT" +"," +
										"MORTGAGE_IN_ID" +"," +
										"DATE_CREATE" +
							" FROM "+ "mortgage_application_form" +
							" WHERE "+ "mortgage_application_form" +"."+ "ID" +" = ?";
		
		System.out.println("selectQuery "+selectQuery);
		
		// String.valueOf turns a null ID into the text "null", so a null argument matches no row
		// instead of failing the bind.
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(mortgageAppID) });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// If several rows matched, each pass replaces mortgageApp, so the last row read is
				// returned.
				mortgageApp = new CollateDocumentPO();
				mortgageApp.id = cursor.getString(0);
				mortgageApp.userInfo = new AgentPO();mortgageApp.userInfo.setUserId(cursor.getString(1));
				mortgageApp.applicationType = cursor.getString(2);
				mortgageApp.applicantName = cursor.getString(3);
				mortgageApp.salutation = cursor.getString(4);
				mortgageApp.applicantEmail = cursor.getString(5);
				mortgageApp.applicantMobileNum = cursor.getString(6);
				mortgageApp.address = cursor.getString(7);
				mortgageApp.unitFloor = cursor.getString(8);
				mortgageApp.unitNo = cursor.getString(9);
				mortgageApp.postalCode = cursor.getString(10);
				mortgageApp.crunchResearchStreetId = cursor.getString(11);
				mortgageApp.cdResearchSubtype = cursor.getString(12);
				mortgageApp.size = cursor.getString(13);
				mortgageApp.citizenshipInd = cursor.getString(14);
				mortgageApp.employedInd = cursor.getString(15);
				mortgageApp.loanAmount = cursor.getString(16);
				mortgageApp.mortgage_lead_id = cursor.getString(17);
				mortgageApp.dateCreate = cursor.getString(18);
				mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mortgageApp;
		
	}
	
	/**
	 * Select Documents by Portfolio Item ID
	 */
	public List<MortgageApplicationDocumentPO> selectMortgageDocumentsByPortfolioItemId(String appid){
		// Returns an empty list, never null, when no document matches.
		List<MortgageApplicationDocumentPO> poLists = new ArrayList<MortgageApplicationDocumentPO>();
		String selectMortgageDocQuery = "SELECT " + "ID" + "," +
													"CLIENT_PORTFOLIO_ITEM_ID" +"," +
													"URL" +"," +
													"DOCUMENT_TYPE" +"," +
													"SELECTED_IND" +"," +
													"AGENT_USER_ID" +"," +
													"APPLICATION_ID" +
								" FROM " + "mortgage_application_documents" +
								" WHERE " + "CLIENT_PORTFOLIO_ITEM_ID" + " = ?";
		
		System.out.println("selectMortgageDocQuery "+selectMortgageDocQuery);
		
		// appid is compared with CLIENT_PORTFOLIO_ITEM_ID, the column createMortgageAppDocs fills
		// from its AppID argument.
		Cursor cursor = database.rawQuery(selectMortgageDocQuery, new String[] { String.valueOf(appid) });
		if (cursor.moveToFirst()) {
			do {
				MortgageApplicationDocumentPO po = new MortgageApplicationDocumentPO();
				// Integer.parseInt throws NumberFormatException if ID or CLIENT_PORTFOLIO_ITEM_ID
				// is NULL or not numeric, and that ends the whole call with the exception.
				po.id = Integer.parseInt(cursor.getString(0));
				po.portfolioItemId = Integer.parseInt(cursor.getString(1));
				po.url = cursor.getString(2);
				po.documentType = cursor.getString(3);
				// A NULL or empty flag counts as false. Otherwise Boolean.valueOf yields true only
				// for "true" in any letter case, so "1" or "yes" also become false.
				if(!StringUtil.isNullOrEmpty(cursor.getString(4))){
					po.selectedInd = Boolean.valueOf(cursor.getString(4));
				}else{
					po.selectedInd = false;
				}
				
				po.agentID = cursor.getString(5);
				po.applicationId = cursor.getString(6);
				poLists.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poLists;
		
	}

	/**
	 * Select Documents by Portfolio ID
	 */
	public List<MortgageApplicationDocumentPO> selectMortgageDocumentsByPortfolioId(String appid){
		// Maps rows the same way as selectMortgageDocumentsByPortfolioItemId, but chooses them by
		// the PORTFOLIO_ID column.
		List<MortgageApplicationDocumentPO> poLists = new ArrayList<MortgageApplicationDocumentPO>();
		String selectMortgageDocQuery = "SELECT " + "ID" + "," +
													"CLIENT_PORTFOLIO_ITEM_ID" +"," +
													"URL" +"," +
													"DOCUMENT_TYPE" +"," +
													"SELECTED_IND" +"," +
													"AGENT_USER_ID" +"," +
													"APPLICATION_ID" +
								" FROM " + "mortgage_application_documents" +
								" WHERE " + "PORTFOLIO_ID" + " = ?";
		
		System.out.println("selectMortgageDocQuery "+selectMortgageDocQuery);
		
		Cursor cursor = database.rawQuery(selectMortgageDocQuery, new String[] { String.valueOf(appid) });
		if (cursor.moveToFirst()) {
			do {
				MortgageApplicationDocumentPO po = new MortgageApplicationDocumentPO();
				po.id = Integer.parseInt(cursor.getString(0));
				po.portfolioItemId = Integer.parseInt(cursor.getString(1));
				po.url = cursor.getString(2);
				po.documentType = cursor.getString(3);
				if(!StringUtil.isNullOrEmpty(cursor.getString(4))){
					po.selectedInd = Boolean.valueOf(cursor.getString(4));
				}else{
					po.selectedInd = false;
				}

				po.agentID = cursor.getString(5);
				po.applicationId = cursor.getString(6);
				poLists.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poLists;

	}
	
	/**
	 * Select All Mortgage Application Documents
	 */
	public List<MortgageApplicationDocumentPO> selectAllMortgageDocuments(){
		// Lists every document of every application. createdDate is set, but portfolioItemId,
		// agentID and applicationId are not.
		List<MortgageApplicationDocumentPO> poLists = new ArrayList<MortgageApplicationDocumentPO>();
		String selectMortgageDocQuery = "SELECT " + "ID" + "," +
										"APPLICATION_ID" +"," +
										"URL" +"," +
										"DOCUMENT_TYPE" +"," +
										"DATE_CREATE" +"," +
										"SELECTED_IND"  +
								" FROM " + "mortgage_application_documents";
							
		System.out.println("selectMortgageDocQuery "+selectMortgageDocQuery);
		
		Cursor cursor = database.rawQuery(selectMortgageDocQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				MortgageApplicationDocumentPO po = new MortgageApplicationDocumentPO();
				// Index 1 (APPLICATION_ID) is not copied, and in this query SELECTED_IND is index
				// 5, not 4.
				po.id = Integer.parseInt(cursor.getString(0));
				po.url = cursor.getString(2);
				po.documentType = cursor.getString(3);
				po.createdDate = cursor.getString(4);
				if(!StringUtil.isNullOrEmpty(cursor.getString(5))){
					po.selectedInd = Boolean.valueOf(cursor.getString(5));
				}else{
					po.selectedInd = false;
				}
				poLists.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poLists;
		
	}
	
	/**
	 * Select Documents by Application ID and Document Type
	 */
	public List<MortgageApplicationDocumentPO> selectOTPMortgageDocumentsByMortgageAppId(String appid,String docType){
		// A document is returned only when its APPLICATION_ID equals appid and its DOCUMENT_TYPE
		// equals docType exactly.
		List<MortgageApplicationDocumentPO> poLists = new ArrayList<MortgageApplicationDocumentPO>();
		String selectMortgageDocQuery = "SELECT " + "ID" + "," +
													"APPLICATION_ID" +"," +
													"URL" +"," +
													"DOCUMENT_TYPE" +"," +
													"SELECTED_IND" +"," +
													"AGENT_USER_ID"+
								" FROM " + "mortgage_application_documents" +
								" WHERE " + "APPLICATION_ID" + " = ?" +
								" AND " + "DOCUMENT_TYPE" + " = ?";
		
		System.out.println("selectMortgageDocQuery "+selectMortgageDocQuery);
		
		Cursor cursor = this.database.rawQuery(selectMortgageDocQuery, new String[] { String.valueOf(appid), String.valueOf(docType) });
		if (cursor.moveToFirst()) {
			do {
				MortgageApplicationDocumentPO po = new MortgageApplicationDocumentPO();
				po.id = Integer.parseInt(cursor.getString(0));
				// Column 1 in this query is APPLICATION_ID, so portfolioItemId here holds the
				// parsed application ID. parseInt throws if that column is NULL or not numeric.
				po.portfolioItemId = Integer.parseInt(cursor.getString(1));
				po.url = cursor.getString(2);
				po.documentType = cursor.getString(3);
				if(!StringUtil.isNullOrEmpty(cursor.getString(4))){
					po.selectedInd = Boolean.valueOf(cursor.getString(4));
				}else{
					po.selectedInd = false;
				}
				po.agentID = cursor.getString(5);
				poLists.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poLists;
		
	}
	
	/**
	 * Select a single document by its document ID
	 * @param appid
	 */
	public MortgageApplicationDocumentPO selectMortgageDocumentsByMortgageId(String appid){
		// Starts as an empty object rather than null, so an unknown ID returns a document with all
		// fields at their defaults; a null check cannot detect a missing row.
		MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
		String selectMortgageDocQuery = "SELECT " + "ID" + "," +
													"CLIENT_PORTFOLIO_ITEM_ID" +"," +
													"URL" +"," +
													"DOCUMENT_TYPE" +"," +
													"DATE_CREATE" +"," +
													"SELECTED_IND" +
												" FROM " + "mortgage_application_documents" +
												" WHERE " + "mortgage_application_documents" +"."+ "ID" + " = ?";
										
		System.out.println("selectMortgageDocQuery "+selectMortgageDocQuery);
		
		Cursor cursor = database.rawQuery(selectMortgageDocQuery, new String[] { String.valueOf(appid) });
		if (cursor != null && cursor.moveToFirst()) {
			document = new MortgageApplicationDocumentPO();
			document.id = Integer.parseInt(cursor.getString(0));
			// Copies only ID, URL, DOCUMENT_TYPE, DATE_CREATE and the flag;
			// CLIENT_PORTFOLIO_ITEM_ID at index 1 is skipped.
			document.url = cursor.getString(2);
			document.documentType = cursor.getString(3);
			document.createdDate = cursor.getString(4);
			if(!StringUtil.isNullOrEmpty(cursor.getString(5))){
				document.selectedInd = Boolean.valueOf(cursor.getString(5));
			}else{
				document.selectedInd = false;
			}
			
		}
		cursor.close();
		return document;
		
	}
	
	/**
	 * Delete a document by its document ID
	 * @param mortgageDocId
	 */
	public String deleteDocument(String mortgageDocId){
		// Returns the number of rows deleted as text, "0" when no document had that ID.
		long rowsDeleted = database.delete("mortgage_application_documents", "ID" + " = ?",
		        new String[] { mortgageDocId });
		return String.valueOf(rowsDeleted);
	}

	/**
	 * Select Application by using Incoming Lead ID
	 * @param incomingLeadID
	 */
	public CollateDocumentPO selectMortgageApplicationByIncomingLeadID(String incomingLeadID) {
		// Looks a form up by MORTGAGE_IN_ID, which createMortgageApplication fills from
		// cdPO.mortgage_lead_id, and returns null when none matches.
		CollateDocumentPO mortgageApp = null;
		String selectQuery = "SELECT "+ "ID" +"," +
				"USER_ID" +"," +
				"APPLICATION_TYPE" +"," +
				"NAME" +"," +
				"SALUTATION" +"," +
				"EMAIL" +"," +
				"MOBILE_NUM" +"," +
				"ADDRESS" +"," +
				"UNIT_FLOOR" +"," +
				"UNIT_NO" +"," +
				"POSTAL_CODE" +"," +
				"CRUNCH_RESEARCH_STREET_ID" +"," +
				"CD_RESEARCH_SUB_TYPE" +"," +
				"SIZE" +"," +
				"CITIZENSHIP_IND" +"," +
				"EMPLOYMENT_IND" +"," +
				"LOAN_AMOUNT" +"," +
				"MORTGAGE_IN_ID" +"," +
				"DATE_CREATE" +
				" FROM "+ "mortgage_application_form" +
				" WHERE " + "mortgage_application_form" +"."+ "MORTGAGE_IN_ID" +" = ?";

		System.out.println("selectQuery "+selectQuery);

		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(incomingLeadID) });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Several forms may share one lead ID. The loop replaces mortgageApp on each pass,
				// so only the last row read is returned, with its documents loaded.
				mortgageApp = new CollateDocumentPO();
				mortgageApp.id = cursor.getString(0);
				mortgageApp.userInfo = new AgentPO();mortgageApp.userInfo.setUserId(cursor.getString(1));
				mortgageApp.applicationType = cursor.getString(2);
				mortgageApp.applicantName = cursor.getString(3);
				mortgageApp.salutation = cursor.getString(4);
				mortgageApp.applicantEmail = cursor.getString(5);
				mortgageApp.applicantMobileNum = cursor.getString(6);
				mortgageApp.address = cursor.getString(7);
				mortgageApp.unitFloor = cursor.getString(8);
				mortgageApp.unitNo = cursor.getString(9);
				mortgageApp.postalCode = cursor.getString(10);
				mortgageApp.crunchResearchStreetId = cursor.getString(11);
				mortgageApp.cdResearchSubtype = cursor.getString(12);
				mortgageApp.size = cursor.getString(13);
				mortgageApp.citizenshipInd = cursor.getString(14);
				mortgageApp.employedInd = cursor.getString(15);
				mortgageApp.loanAmount = cursor.getString(16);
				mortgageApp.mortgage_lead_id = cursor.getString(17);
				mortgageApp.dateCreate = cursor.getString(18);
				mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mortgageApp;

	}
	
}
