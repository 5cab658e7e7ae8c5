/*
 * Shows one customer enquiry that arrives in the launching Intent and lets the user contact the
 * enquirer, open the linked listing, or delete the enquiry. setViews copies the enquiry's fields
 * into activity fields, which every click handler reads when it fires, then fills the header and
 * builds the detail rows under messageLayout. If the Intent flags the enquiry as unread, a
 * background request reports it to the server; if it has a listing id, a second request fetches
 * that listing's xValue, which the View Listing handlers pass on to ListingDetailViewActivity.
 * After the user confirms a delete, the code starts a server request, removes the local database
 * record and sets RESULT_OK, and the screen finishes once the server returns a non-null response.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.SmsUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CustomerEnquiryDetailActivity extends BaseActivity {

	/**
	 * Sent as the "action" parameter by populateMarkUnreadRequestParameterMap, which
	 * markEnquiryAsRead uses.
	 */
	protected static final String CUSTOMER_ENQUIRY_MARK_UNREAD_ACTION = "markAgentEnquiryRead";

	/**
	 * Row kinds for createRow: FOR_EMAIL and FOR_CALL attach contact handlers, and FOR_OTHERS gets
	 * a click handler only when the row shows an arrow.
	 */
	private static final int FOR_EMAIL = 1;
	private static final int FOR_CALL = 2;
	private static final int FOR_OTHERS = 3;

	private final static int ICON_SIZE = 60;
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	/**
	 * Sent as the "action" parameter of the delete request built in
	 * populateDeleteRequestParameterMap.
	 */
	protected static String ACTION_DELETE_SRX_AGENT_ENQUIRY = "deleteSRXAgentEnquiry";
	/**
	 * Request parameter keys shared by the mark-read and delete requests; the delete request sends
	 * its id under PARAM_ENQUIRY_IDS as a JSON array.
	 */
	protected static String PARAM_USER_ID = "userid";
	protected static String PARAM_ENQUIRY_ID = "enquiryId";
	protected static String PARAM_ENQUIRY_IDS = "enquiryIds";
	protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";
	SharedPreferences pref;

	/**
	 * Holds the activity for the anonymous listeners, where "this" would be the listener instead
	 * of a Context.
	 */
	private Context context = this;

	/**
	 * Enquiry read from the "customerEnquiryPO" extra in setViews; getSelectedCustomerEnquiryId
	 * reads its id again when building the delete request.
	 */
	private CustomerEnquiryPO po;

	/**
	 * Copies of the enquiry fields; the click handlers read them when tapped, not when they are
	 * created.
	 */
	private String latestSRXEnquiryId;
	private String latestSRXEnquiryName;
	private String latestSRXEnquiryMessage;
	private String latestSRXEnquiryDate;
	private String latestSRXEnquirySource;
	private String latestSRXEnquiryMobileLocalNum;
	private String latestSRXEnquiryEmail;
	private String latestSRXEnquiryModeOfContact;
	private String latestSRXEnquiryEncryptedId;
	private String latestSRXEnquiryListingType;
	private String latestSRXEnquiryListingId;
	private String latestSRXEnquiryProjectName;
	/**
	 * Stays null until the xValue response arrives, so a View Listing tap before then puts a null
	 * "xValue" extra on the Intent.
	 */
	private String latestSRXEnquiryXValue;

	private String latestSRXEnquiryMessageId;

	private LinearLayout messageLayout;

	private CustomerEnquiryDao customerEnquiryDb;

	/**
	 * Kept in a field so the View Listing handlers can cancel it if it is still running when the
	 * user leaves.
	 */
	private SimpleRequestResponseTask xValueTask;
	/**
	 * Parsed xValue entries keyed by their lisingId.
	 */
	private Map<String, XValuePo> xValues = new HashMap<String, XValuePo>();

	@Override
	int getRootLayout() {
		return R.layout.customer_enquiry_detail;
	}

	/**
	 * Set to true right after the xValue task starts and to false in its response handler.
	 */
	private boolean loadingXValue = true;
	
	/**
	 * Left empty because setViews reads the Intent itself.
	 */
	@Override
	void getParametersFromIntent() {
	}

	/**
	 * Expects the "customerEnquiryPO" extra to be present, because every later step reads fields
	 * copied from it. The fields are copied before handleMessageDisplay and getXValue run, because
	 * both read them.
	 */
	@Override
	void setViews() {
		TextView textViewTitle = (TextView) this.findViewById(R.id.titleTextView);

		TextView textviewDelete = (TextView) findViewById(R.id.actionButton);
		textviewDelete.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		po = (CustomerEnquiryPO) intent.getSerializableExtra("customerEnquiryPO");
		latestSRXEnquiryId = po.getId();
		latestSRXEnquiryName = po.getName();
		latestSRXEnquiryMessage = po.getMessage();
		latestSRXEnquiryDate = po.getDate();
		latestSRXEnquirySource = po.getSource();
		latestSRXEnquiryMobileLocalNum = po.getMobileLocalNum();
		latestSRXEnquiryEmail = po.getEmail();
		latestSRXEnquiryModeOfContact = po.getModeOfContact();
		latestSRXEnquiryEncryptedId = po.getEncryptedListingId();
		latestSRXEnquiryListingId = po.getListingId();
		latestSRXEnquiryListingType = po.getListingType();
		latestSRXEnquiryMessageId = po.getId();
		latestSRXEnquiryProjectName = po.getProjectName();
		// Defaults to false, so no mark-read request is sent when the extra is absent.
		boolean isUnread = intent.getBooleanExtra("isUnread", false);
		if (isUnread) {
			markEnquiryAsRead(latestSRXEnquiryId);
		}

		textViewTitle.setText(latestSRXEnquiryName);
		textViewTitle.setTypeface(null, Typeface.BOLD);

		this.handleMessageDisplay();
		
		// Uses the same non-empty listing id test as the View Listing row in handleMessageDisplay,
		// so the xValue is fetched only when that row exists.
		if(!StringUtil.isNullOrEmpty(latestSRXEnquiryListingId)){
			this.getXValue();
		}
		
		// The icon and the label share one listener; a null or empty number shows a toast instead
		// of opening the call dialog.
		View.OnClickListener clickCall = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (latestSRXEnquiryMobileLocalNum != null && !"".equals(latestSRXEnquiryMobileLocalNum)) {
					showCallDialog(latestSRXEnquiryName, latestSRXEnquiryMobileLocalNum);
				} else {
					Toast.makeText(context, "Number is not valid", Toast.LENGTH_SHORT).show();
				}
			}
		};

		AutoChangeBackgroundImageView imageCall = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceCallIcon);
		imageCall.setOnClickListener(clickCall);

		TextView textviewCall = (TextView) findViewById(R.id.textview_ceCall);
		textviewCall.setOnClickListener(clickCall);

		// SMS Button
		View.OnClickListener clickSms = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (latestSRXEnquiryMobileLocalNum != null && !"".equals(latestSRXEnquiryMobileLocalNum)) {
					showSmsDialog(latestSRXEnquiryName, latestSRXEnquiryMobileLocalNum, "");
				} else {
					Toast.makeText(context, "Number is not valid", Toast.LENGTH_SHORT).show();
				}

			}
		};

		AutoChangeBackgroundImageView imageSms = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceSmsIcon);
		imageSms.setOnClickListener(clickSms);

		TextView textviewSms = (TextView) findViewById(R.id.textview_ceSms);
		textviewSms.setOnClickListener(clickSms);

		// Email button
		View.OnClickListener clickEmail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isValidEmail(latestSRXEnquiryEmail)) {
					showEmailDialog(latestSRXEnquiryName, latestSRXEnquiryEmail, latestSRXEnquiryProjectName, "");
				} else {
					Toast.makeText(context, "Email is not valid", Toast.LENGTH_SHORT).show();
				}
			}
		};

		AutoChangeBackgroundImageView imageEmail = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceEmailIcon);
		imageEmail.setOnClickListener(clickEmail);

		TextView textviewEmail = (TextView) findViewById(R.id.textview_ceEmail);
		textviewEmail.setOnClickListener(clickEmail);

	}

	/**
	 * Sends one "entries" parameter holding a one-element JSON array. Its object has listingType
	 * and an ids list with only the current listing id, e.g. ids ["123"].
	 */
	private void getXValue() {
		List<String> ids = new ArrayList<String>();
		ids.add(latestSRXEnquiryListingId);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("listingType", latestSRXEnquiryListingType);
		map.put("ids", ids);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("entries", new Gson().toJson(new Map[]{map}));

		xValueTask = null;
		xValueTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The "V" field of "result" is itself a JSON string holding an array of XValuePo
				// objects, so it is parsed a second time with Gson. Entries with no lisingId are
				// dropped before the current listing's value is looked up by its id.
				List<XValuePo> xValuePos = new Gson().fromJson(json.getJSONObject("result").getString("V"), new TypeToken<List<XValuePo>>(){}.getType());
				if(xValuePos != null){
					for (XValuePo xValuePo : xValuePos) {
						if(xValuePo != null && !StringUtil.isNullOrEmpty(xValuePo.getLisingId())){
							xValues.put(xValuePo.getLisingId(), xValuePo);
						}
					}
				}
				loadingXValue = false;
				latestSRXEnquiryXValue = xValues.get(latestSRXEnquiryListingId).getxValue();
			}
		}).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
		xValueTask.execute();
		loadingXValue = true;
	}

	/**
	 * Shows the name alone when there is no mobile number, and otherwise as "name (91234567)".
	 * Rows are added in a fixed order (View Listing, only when a listing id exists, then Source,
	 * Mobile No., Email and Preferred Contact), each followed by a divider.
	 */
	private void handleMessageDisplay() {
		TextView textviewName = (TextView) findViewById(R.id.textView_customerEnquiryName);
		TextView textviewDate = (TextView) findViewById(R.id.textView_customerEnquiryDate);
		TextView textviewMessage = (TextView) findViewById(R.id.textView_customerEnquiryMessage);

		textviewName.setText(StringUtil.isNullOrEmpty(latestSRXEnquiryMobileLocalNum) ? latestSRXEnquiryName : latestSRXEnquiryName + " (" + latestSRXEnquiryMobileLocalNum + ")");
		textviewDate.setText(convertEnquiryDate(latestSRXEnquiryDate));
		textviewMessage.setText(latestSRXEnquiryMessage);

		messageLayout = (LinearLayout) findViewById(R.id.linearLayout_mydashboardMessage);
		
		if(!StringUtil.isNullOrEmpty(latestSRXEnquiryListingId)){
			this.createRow("View Listing", "", FOR_OTHERS, messageLayout, true);
		}
		this.createRow("Source", latestSRXEnquirySource, FOR_OTHERS, messageLayout, false);
		this.createRow("Mobile No.", latestSRXEnquiryMobileLocalNum, FOR_CALL, messageLayout, false);
		this.createRow("Email", latestSRXEnquiryEmail, FOR_EMAIL, messageLayout, false);
		this.createRow("Preferred Contact", latestSRXEnquiryModeOfContact, FOR_OTHERS, messageLayout, false);
	}

	/**
	 * Inflates one title/content row and picks its click behaviour from func: FOR_EMAIL validates
	 * the address before the email dialog, FOR_CALL opens the phone dialog without checking the
	 * number, and any other func opens the listing only when showArrow is true. Other rows get no
	 * listener. The arrow is only ever made visible here, never hidden.
	 */
	public void createRow(String title, String content, int func, LinearLayout layout, boolean showArrow) {

		View rowCustomerEnquiry = View.inflate(context, R.layout.customer_enquiry_detail_contact_row, null);

		TextView textviewTitle = (TextView) rowCustomerEnquiry.findViewById(R.id.textView_rowCustomerEnquiryTitle);
		TextView textviewContent = (TextView) rowCustomerEnquiry.findViewById(R.id.textView_rowCustomerEnquiryContent);
		ImageView imageArrow = (ImageView) rowCustomerEnquiry.findViewById(R.id.imageView_customerEnquiryArrow);
		if (showArrow) {
			imageArrow.setVisibility(View.VISIBLE);
		}

		textviewTitle.setText(title);
		textviewContent.setText(content);

		if (func == FOR_EMAIL) {
			rowCustomerEnquiry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtil.isValidEmail(latestSRXEnquiryEmail)) {
						showEmailDialog(latestSRXEnquiryName, latestSRXEnquiryEmail, latestSRXEnquiryProjectName, "");
					} else {
						Toast.makeText(context, "Email is not valid", Toast.LENGTH_SHORT).show();
					}

				}
			});
		} else if (func == FOR_CALL) {
			rowCustomerEnquiry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactDialog.generatePhoneDialog(context, latestSRXEnquiryName, latestSRXEnquiryMobileLocalNum, "").show();
				}
			});
		} else if(showArrow) {
			rowCustomerEnquiry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels a still-running xValue request before leaving, then passes whatever
					// xValue has arrived so far, an empty string for a null listing type, and the
					// fixed fromType "activeSrx".
					if(xValueTask != null && (xValueTask.getStatus() != AsyncTask.Status.FINISHED)) {
						xValueTask.cancel(true);
					}
					Intent intent = new Intent(context, ListingDetailViewActivity.class);
					intent.putExtra("listingType", latestSRXEnquiryListingType == null ? "" : latestSRXEnquiryListingType);
					intent.putExtra("encryptedId", latestSRXEnquiryEncryptedId);
					intent.putExtra("xValue", latestSRXEnquiryXValue);
					intent.putExtra("fromType", "activeSrx");
					context.startActivity(intent);
				}
			});
		}
		layout.addView(rowCustomerEnquiry);
		this.createLine(layout);
	}

	/**
	 * Adds a full-width divider one pixel high after each row.
	 */
	private void createLine(LinearLayout layout) {
		View line = new View(this);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		layout.addView(line);
	}

	/**
	 * Takes a View so it can act as a click handler. Cancel just closes the dialog. Delete starts
	 * the server request and then deletes the local record right away, without waiting for the
	 * server's response.
	 */
	public void deleteEnquiryPrompt(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		AlertDialog deleteDialog = builder.setMessage(R.string.mydashboard_message_delete_warning).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteEnquiryFromServer();
						deleteEnquiryFromLocal();
					}
				}).create();
		deleteDialog.show();

	}

	/**
	 * Opens a new DAO for each call and closes it after the single delete by id.
	 */
	private void deleteEnquiryFromLocal() {
		customerEnquiryDb = new CustomerEnquiryDao(context);
		customerEnquiryDb.open();
		customerEnquiryDb.deleteCustomerEnquiryById(latestSRXEnquiryId);
		customerEnquiryDb.close();
	}

	/**
	 * setResult(RESULT_OK) runs as soon as the request starts, whatever the server later returns;
	 * the toast and finish() happen only when the response handler gets non-null JSON.
	 */
	private void deleteEnquiryFromServer() {

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3",
				populateDeleteRequestParameterMap(), "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json != null) {
							Toast.makeText(context, R.string.ssm_enquiry_deleted, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

		task.execute();
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
	}

	/**
	 * Sends the request and ignores the response, because the handler is empty.
	 */
	private void markEnquiryAsRead(String customerEnquiryId) {
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/loadSubscriptionPackages.mobile3",
				populateMarkUnreadRequestParameterMap(customerEnquiryId), "Success", false, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {

					}
				}).setCloseWhenError(false).execute();
	}

	private Map<String, String> populateMarkUnreadRequestParameterMap(String customerEnquiryId) {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", CUSTOMER_ENQUIRY_MARK_UNREAD_ACTION);
		parametersMap.put(PARAM_USER_ID, UserDao.getUserId(this));
		parametersMap.put(PARAM_ENQUIRY_ID, customerEnquiryId);
		return parametersMap;
	}

	private void showSmsDialog(String name, String phoneNumber, String message) {
		ContactDialog.generateSmsDialog(context, name, phoneNumber, message).show();
	}

	private void showCallDialog(String name, String phoneNumber) {
		ContactDialog.generateCallDialog(context, name, phoneNumber).show();
	}

	private void showEmailDialog(String name, String emailAddress, String subject, String message) {
		ContactDialog.generateEmailDialog(context, name, emailAddress, subject, message).show();
	}

	/**
	 * Converts a "dd-MMM-yy HH:mm" string to day and short month ("dd-MMM"); returns null if that
	 * conversion throws.
	 */
	private String convertDate(String dateToConvert) {
		Date date = DateUtil.convert(dateToConvert, "dd-MMM-yy HH:mm");

		String formattedDate = null;

		try {

			formattedDate = DateUtil.convert(date, "dd-MMM");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	/**
	 * Converts a "dd-MMM-yy HH:mm" string to a 12-hour time; for example, 14:30 becomes "2:30 PM".
	 */
	private String getTime(String dateToConvert) {
		Date date = DateUtil.convert(dateToConvert, "dd-MMM-yy HH:mm");

		String formattedDate = null;

		try {

			formattedDate = DateUtil.convert(date, "h:mm aa");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	/**
	 * If parsing fails, dateToParseD keeps the current time, so the today branch is taken and
	 * getTime formats the string.
	 */
	private String getDateToDisplay(String dateToParse) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm");
		Date dateToParseD = new Date();
		String dateToDisplay;

		try {
			dateToParseD = dateFormat.parse(dateToParse);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (DateUtil.isToday(dateToParseD)) {
			dateToDisplay = getTime(dateToParse);
		} else {
			dateToDisplay = convertDate(dateToParse);
		}

		return dateToDisplay;
	}

	/**
	 * Tries "dd-MMM-yy HH:mm" first, then "yyyy-MM-dd HH:mm", and returns an empty string if both
	 * give null. A time after the start of today shows as "h:mm a", a date fewer than 7 days back
	 * (by DateUtil.differenceInDays) as a weekday such as "Mon", and anything older as "dd-MM-yy".
	 */
	private String convertEnquiryDate(String dateToConvert) {

		Date date = DateUtil.convert(dateToConvert, "dd-MMM-yy HH:mm");
		if (date == null) {
			date = DateUtil.convert(dateToConvert, "yyyy-MM-dd HH:mm");
		}

		String formattedDate = "";

		if (date != null) {
			Calendar dateCal = new GregorianCalendar();
			dateCal.setTime(date);

			try {
				if (date.after(DateUtil.getSysdateWithoutTime())) {
					formattedDate = DateUtil.convert(date, "h:mm a");
				} else {
					if (DateUtil.differenceInDays(dateCal, Calendar.getInstance()) < 7) {
						formattedDate = DateUtil.convert(date, "EEE");
					} else {
						formattedDate = DateUtil.convert(date, "dd-MM-yy");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return formattedDate;
	}

	private Map<String, String> populateDeleteRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_DELETE_SRX_AGENT_ENQUIRY);
		parametersMap.put(PARAM_USER_ID, UserDao.getUserId(this));
		parametersMap.put(PARAM_ENQUIRY_IDS, new JSONArray(getSelectedCustomerEnquiryId()).toString());
		return parametersMap;
	}

	/**
	 * The enquiry id must be numeric, because Integer.parseInt throws otherwise; id "123" ends up
	 * in the request as "[123]".
	 */
	private List<Integer> getSelectedCustomerEnquiryId() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(Integer.parseInt(po.getId()));
		return ids;
	}

	/**
	 * Target type for Gson when it parses the xValue response; the fields lisingId and xValue are
	 * matched to the JSON keys by name.
	 */
	private class XValuePo{
		private String lisingId;
		private String xValue;
		public String getLisingId() {
			return lisingId;
		}
		public void setLisingId(String lisingId) {
			this.lisingId = lisingId;
		}
		public String getxValue() {
			return xValue;
		}
		public void setxValue(String xValue) {
			this.xValue = xValue;
		}
		
		
	}
	
	/**
	 * email, sms and call pass straight through to EmailUtil, SmsUtil and CallUtil, using this
	 * activity as the Context.
	 */
	public void email(String email, String subject, String message) {
		EmailUtil.sendTextEmail(context, email, subject, message);
	}

	public void sms(String phoneNumber, String message) {
		SmsUtil.sendSms(context, phoneNumber, message);
	}

	public void call(String phoneNumber) {
		CallUtil.makeCall(context, phoneNumber);
	}

	/**
	 * Builds a single action item whose click does the same thing as the View Listing row: it
	 * cancels a running xValue request and opens ListingDetailViewActivity with the same extras.
	 */
	private List<ActionsLinearLayout.ActionItem> generateActionBarItems() {
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		items.add(new ActionsLinearLayout.ActionItem(

				null, getResources().getString(R.string.customerEnquiry_viewListing), true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(xValueTask != null && (xValueTask.getStatus() != AsyncTask.Status.FINISHED)) {
							xValueTask.cancel(true);
						}
						Intent intent = new Intent(context, ListingDetailViewActivity.class);
						intent.putExtra("listingType", latestSRXEnquiryListingType == null ? "" : latestSRXEnquiryListingType);
						intent.putExtra("encryptedId", latestSRXEnquiryEncryptedId);
						intent.putExtra("xValue", latestSRXEnquiryXValue);
						intent.putExtra("fromType", "activeSrx");
						context.startActivity(intent);
					}
				}));

		return items;
	}

}
