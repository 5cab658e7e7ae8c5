/*
 * Lets the user pick an SMS template fetched from the server, preview it filled with listing
 * details, send it through a server request and, for templates "12" and "22", choose a date and
 * time that can also be added to the device calendar. Two views sit in a pager with swiping turned
 * off: page 0 lists templates, and tapping one stores selectedTemplate and moves to page 1, while
 * back steps from page 1 to page 0. Each page view carries a PageDataViewHandler as a tag, and the
 * pager adapter's finishUpdate calls its loadPage then overrideTitle whenever the shown page
 * changes. Listing context comes from intent extras, checked in the order hPO, listingPos,
 * individual, and becomes the request parameters shared by the template fetch and the send.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.SmsTemplatePo;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class SendFreeSMSActivity extends BaseActivity {
	
	/**
	 * Search criteria; when present they take precedence over every other listing source in
	 * getSmsTemplate and sendSmsByBatch.
	 */
	private HomeSearchCriteriaPO hPO;
	/**
	 * Sent as the listingPos parameter. getSmsTemplate overwrites it with a one-element JSON array
	 * when only individualPO is given, so a later sendSmsByBatch takes its listingPos branch
	 * instead of rebuilding the array.
	 */
	String listingPosSelected;
	String sourceUserId;
	/**
	 * Single listing that fills the template placeholders and the calendar event title and
	 * location; it is also required before page 1 shows the calendar actions.
	 */
	HomeListingPO individualPO;
	String listingPublicOrSrx;
	
	/**
	 * setTag(int, Object) needs an application resource id as its key, so the pager's own id is
	 * reused as the key for each page's PageDataViewHandler.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

	private CustomViewPager viewPagerPages; 
	
	private int mypropertytrackerPage = 0;
	private int myclientlistingPage = 1;
	private int mapPage = 2;
	/**
	 * -1 means no page has been loaded yet, which forces finishUpdate to load whichever page is
	 * shown first.
	 */
	private int currentPage = -1;
	
	/**
	 * List index equals pager position: 0 is the template list, 1 is the selected-template page.
	 */
	private final List<View> pages = new ArrayList<View>();

	TextView textViewTitle;
	ImageView imageViewBack;
	ImageView imageViewAction;

	TextView textViewCalendar;
	
	TextView textViewTextHeader;
	TextView textViewTemplateTitle;
	TextView textViewCobrokeMessage;
	TextView textviewTempate;
	Button btnSendSms;
	
	DatePicker datePicker;
	TimePicker timePicker;
	ViewGroup btnAddToCalendar;
	
	ListView listViewSmsTemplateMenu;
	/**
	 * Shared by the list adapter and the fetch callback; it is refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list object.
	 */
	List<SmsTemplatePo> smsTemplatePoList;
	
	SimpleBaseAdapter smsAdapter;
	/**
	 * Set when a row on page 0 is tapped; read by page 1's loadPage and overrideTitle, by
	 * addToCalendar and by sendSmsByBatch.
	 */
	private SmsTemplatePo selectedTemplate;
	
	@Override
	int getRootLayout() {
		return R.layout.activity_send_free_sms;
	}
	
	@Override
	void getParametersFromIntent() {
		if (getIntent().hasExtra("hPO")) {
			hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra(
					"hPO");
		}

		if (getIntent().hasExtra("listingPos")) {
			listingPosSelected = getIntent().getStringExtra("listingPos");
		}
		if (getIntent().hasExtra("sourceUserId")) {
			sourceUserId = getIntent().getStringExtra("sourceUserId");
		}
		
		if (getIntent().hasExtra("individual")) {
			individualPO = (HomeListingPO) getIntent()
					.getSerializableExtra("individual");
		}

		if (getIntent().hasExtra("listingPublicOrSrx")) {
			listingPublicOrSrx = getIntent().getStringExtra("listingPublicOrSrx");
		}
	}

	@Override
	void setViews() {
		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewAction = (ImageView) findViewById(R.id.titleBarAction);
		textViewCalendar = (TextView) findViewById(R.id.textViewAddToCalendar);
		// The title-bar text and icon both open the calendar editor; page 0's overrideTitle hides
		// them and page 1's reveals them only for the date-based templates.
		textViewCalendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendar();
			}
		});
		imageViewAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendar();
			}
		});
		imageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Created before initializeViewPager, because loading the first page reads its size and
		// the adapter reads its items.
		smsTemplatePoList = new ArrayList<SmsTemplatePo>();
		initializeViewPager();
	}
	
	@Override
	public void onBackPressed() {
		// With swiping disabled, back is the only way to leave page 1: from page 1 it returns to
		// the template list, and only on page 0 does the activity close.
		int currentPosition = viewPagerPages.getCurrentItem();
		if(currentPosition > 0){
			viewPagerPages.setCurrentItem(currentPosition-1);
		}else{
			super.onBackPressed();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addToCalendar() {
		
		// Nothing happens until a template has been chosen, since the description and fallback
		// title both come from it.
		if(selectedTemplate != null){
			
		String description = textviewTempate.getText().toString();
		
		
		// DatePicker months are 0-based, the same as Calendar.set, so the month passes through
		// unchanged.
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		
		int hour = timePicker.getCurrentHour();
		int minutes = timePicker.getCurrentMinute();
		
		// Only the date, hour and minute are set; seconds and milliseconds stay at the current
		// time's values.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minutes);
		Date selectedDate = calendar.getTime();
		
		// Built from the listing: for example, block "12" and address "Main St" give " Blk 12 Main
		// St", with a leading space. If both are empty, the template title is used instead.
		String title = "";
		if(individualPO != null){
			if(!StringUtil.isNullOrEmpty(individualPO.getBlock())){
				title = " Blk "+individualPO.getBlock();
			}
			if(!StringUtil.isNullOrEmpty(individualPO.getAddress())){
				title = title + " "+individualPO.getAddress();
			}
		}
		
		Calendar cal = Calendar.getInstance();        
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// The event starts and ends at the same moment, so it has no duration.
		intent.putExtra("beginTime", selectedDate.getTime());
		intent.putExtra("allDay", false);
		intent.putExtra("endTime", selectedDate.getTime());
		intent.putExtra("description", description);

		if(StringUtil.isNullOrEmpty(title)){
			title = selectedTemplate.title;
		}
		intent.putExtra("title", title);
		
		if(individualPO != null){
			// For example, postal code "123456" gives the location "Singapore 123456"; the extra
			// is left out entirely when there is no listing.
			intent.putExtra("eventLocation", "Singapore "+individualPO.getPostalCode());
		 }
		
		startActivity(intent);
		}
	}
	
	private void initializeViewPager() {

		// Order of adds fixes the positions used by setCurrentItem(1) and getPageDataViewHandler.
		pages.clear();
		pages.add(initializeSmsTemplateSelector());
		pages.add(initializeSelectedFreeSmsTemplate());

		// Pages change only through setCurrentItem, from a template tap or from onBackPressed.
		viewPagerPages.setPagingEnabled(false); // disable swipe paging

		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);

				// finishUpdate also runs when the pager has not moved; comparing with currentPage
				// limits loading to real changes. For example, going 0→1 loads page 1 once, and
				// going back 1→0 reloads page 0.
				int page = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != page) {
					getPageDataViewHandler(page).loadPage();
					getPageDataViewHandler(page).overrideTitle();
				}
				currentPage = page;
			}
		});

		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Hides the keyboard on every page switch so it does not stay open over the next
				// page.
				UIUtil.hideKeyboard(SendFreeSMSActivity.this);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}
	
	private View initializeSmsTemplateSelector() {

		View page = View.inflate(this, R.layout.sms_cobroke_menu_layout, null);
		
		listViewSmsTemplateMenu = (ListView) page.findViewById(R.id.listViewSmsCobrokeMenu);
		
		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void loadPage() {
								
				// The server is queried only while the list is empty, so returning to page 0
				// reuses the templates already fetched.
				if(smsTemplatePoList.size() <= 0){
					getSmsTemplate();
				}
				
				Log.d("load ", "SmsTemplateSelector");
				// The adapter is created once and kept across reloads.
				if(smsAdapter == null){
					smsAdapter = new SimpleBaseAdapter() {
						@Override
						public int getCount() {
							return smsTemplatePoList == null ? 0 : smsTemplatePoList.size();
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {

							// Rows are recycled; only a new row is inflated.
							if (convertView == null) {
								convertView = View.inflate(SendFreeSMSActivity.this, R.layout.sms_cobroke_menu_detail_layout,
										null);

							}

							TextView textViewMenuName = (TextView) convertView.findViewById(R.id.textViewMenuName);
							final SmsTemplatePo po = smsTemplatePoList.get(position);
							
							textViewMenuName.setText(po.title);
							
							// The listener is set again on every bind so that a recycled row
							// selects the template now at its position, not the one it showed
							// before.
							convertView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									selectedTemplate = po;
									viewPagerPages.setCurrentItem(1);
								}
							});
							
							return convertView;

						}
					};
				}
				
				listViewSmsTemplateMenu.setAdapter(smsAdapter);
				smsAdapter.notifyDataSetChanged();

			}

			@Override
			public void refreshPage() {
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void overrideTitle() {
				// Hides the calendar actions, which page 1 may have made visible.
				textViewTitle.setText("SMS Co-broke Menu");
				
			    imageViewAction.setEnabled(false);
				imageViewAction.setVisibility(View.GONE);
				
				textViewCalendar.setEnabled(false);
				textViewCalendar.setVisibility(View.GONE);
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}
		});
		return page;
	}

	private View initializeSelectedFreeSmsTemplate() {

		View page = View.inflate(this,
				R.layout.selected_free_sms_template, null);

		// Bound once at inflate time and kept in fields, because addToCalendar and sendSmsByBatch
		// read the pickers and text after this page has loaded.
		textViewTemplateTitle = (TextView) page.findViewById(R.id.textViewTemplateTitle);
		textviewTempate = (TextView) page.findViewById(R.id.textViewTemplate);
		btnSendSms = (Button) page.findViewById(R.id.btnSendSMS);
		datePicker = (DatePicker) page.findViewById(R.id.datePickerScheduled);
		timePicker = (TimePicker) page.findViewById(R.id.timePickerScheduled);
		btnAddToCalendar = (ViewGroup) page.findViewById(R.id.btnAddToCalendar);
		textViewCobrokeMessage = (TextView) page.findViewById(R.id.textViewCobrokeMessage);
		textViewTextHeader = (TextView) page.findViewById(R.id.dateHeader);

		page.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void loadPage() {

				Log.d("load ", "MyOwnProperty");
					
					// No preview is drawn without a template. The picker listeners set below still
					// call formatString, which reads selectedTemplate.
					if(selectedTemplate != null){
						// An empty date skips the [datetime] replacement, so the placeholder stays
						// as literal text for templates without a date.
						textviewTempate.setText(Html.fromHtml(formatString("")));
						textViewTemplateTitle.setText(selectedTemplate.title);
						// Templates "12" and "22" carry a date and time; only they show the
						// pickers and the add-to-calendar button.
						if (selectedTemplate.templateId.equalsIgnoreCase("12") || selectedTemplate.templateId.equalsIgnoreCase("22")) {
							// The date part is now plus 15 minutes, and the hour and minute come
							// from the time picker. For example, at 23:50 the date rolls over to
							// the next day.
							Calendar calendar = Calendar.getInstance();
							calendar.add(Calendar.MINUTE, 15);

							int hour = timePicker.getCurrentHour();
							int minutes = timePicker.getCurrentMinute();
					
							Date selectedDate = calendar.getTime();
							selectedDate.setHours(hour);
							selectedDate.setMinutes(minutes);
							
							// Formats as two-digit day, short month name, four-digit year and
							// 12-hour time with an AM/PM marker.
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
							String dateString = sdf.format(selectedDate);
							textviewTempate.setText(Html.fromHtml(formatString(dateString)));

							datePicker.setVisibility(View.VISIBLE);
							timePicker.setVisibility(View.VISIBLE);
							textViewTextHeader.setVisibility(View.VISIBLE);
							
							btnAddToCalendar.setVisibility(View.VISIBLE);
							
						}else{
							// Other templates hide all date controls, and sendSmsByBatch sends no
							// date for them.
							datePicker.setVisibility(View.GONE);
							timePicker.setVisibility(View.GONE);
							btnAddToCalendar.setVisibility(View.GONE);
							textViewTextHeader.setVisibility(View.GONE);
						}
						
					}

					// Each load resets the date picker to the date 15 minutes from now and
					// replaces its listener. init does not call the listener, so the preview text
					// set above stays until the user changes the date.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MINUTE, 15);
					
					datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
							new DatePicker.OnDateChangedListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							
							// The new date is combined with the time picker's current hour and
							// minute, then the preview is rebuilt from the template message.
							int hour = timePicker.getCurrentHour();
							int minutes = timePicker.getCurrentMinute();
							
							Calendar calendar = Calendar.getInstance();
							calendar.set(year, monthOfYear, dayOfMonth, hour, minutes);
							Date selectedDate = calendar.getTime();
							
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
							String dateString = sdf.format(selectedDate);
							textviewTempate.setText(Html.fromHtml(formatString(dateString)));
						}
					});
					
					timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

						public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

							// The picker's date is combined with the new time; both listeners
							// produce the same format, so the preview always shows the latest date
							// and time together.
							int day = datePicker.getDayOfMonth();
							int month = datePicker.getMonth();
							int year = datePicker.getYear();

							Calendar calendar = Calendar.getInstance();
							calendar.set(year, month, day, hourOfDay, minute);
							Date selectedDate = calendar.getTime();
							
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
							String dateString = sdf.format(selectedDate);

							System.out.println("Date Changed " + dateString);
							textviewTempate.setText(Html.fromHtml(formatString(dateString)));
						}
					});

					// Listeners are set again on every load; each set replaces the previous one.
					btnAddToCalendar.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addToCalendar();
						}
					});
					
					btnSendSms.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sendSmsByBatch();
						}
					});
					
			}

			@Override
			public void refreshPage() {
			}

		
			// Builds the preview from selectedTemplate.message. For example, "Viewing [datetime]
			// at [Project name]" with a date becomes "Viewing  <b>date</b>  at  name " once
			// replaced; Html.fromHtml then renders the bold part. replace acts on every
			// occurrence.
			private String formatString(String date){
				
				String text = selectedTemplate.message;
				
				if(!StringUtil.isNullOrEmpty(date)){
					text = text.replace("[datetime]", " <b>"+date +"</b> ");
			    }
			   
			    if(individualPO != null){
			    	// Without individualPO the listing placeholders are left as they are.
			    	text = text.replace("[Project name]", " "+individualPO.getName()+" ");
					text = text.replace("[Price]", " "+individualPO.getAskingPrice()+" ");
					text = text.replace("[listing id]", " "+individualPO.getId()+" ");
			    }
			    return text;
			}
			
			@Override
			public String validateData() {
				
				return null;
			}

			@Override
			public void overrideTitle() {
				textViewTitle.setText("Free SMS");
				
				// There is no else branch. Hiding is left to page 0's overrideTitle, which runs
				// each time the list page is shown, and page 1 is reached only from there.
				if(individualPO!=null && selectedTemplate != null && (selectedTemplate.templateId.equalsIgnoreCase("12") || selectedTemplate.templateId.equalsIgnoreCase("22"))){
					imageViewAction.setEnabled(true);
					imageViewAction.setVisibility(View.VISIBLE);
					textViewCalendar.setEnabled(true);
					textViewCalendar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void setTopRightAction(TextView textViewAction) {
			}
		});
		
		return page;
		
	}
	
	/**
	 * Fetches the templates for the current listing context; the response either refills
	 * smsTemplatePoList or shows an error dialog.
	 */
	private void getSmsTemplate(){
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		// Only one listing source is used, in the order hPO, listingPos, then individualPO; with
		// none of them, only action and sourceUserId are sent.
		if (hPO != null) {		
				parameters = ViewByListingsFragment.populateRequestParameterMap(hPO);
		}else if (!StringUtil.isNullOrEmpty(listingPosSelected)) {
			
			parameters.put("listingPos", listingPosSelected);
			parameters.put("sourceUserId", sourceUserId);
			
		}else if(individualPO != null){
			List<String> array = new ArrayList<String>();
			
			AgentPO agentPO = individualPO.getAgentPO();
			String sellerUserId = "";
			if (agentPO != null){
				sellerUserId = agentPO.getUserId();
			}
			if (StringUtil.isNullOrEmpty(sellerUserId)) {
				sellerUserId = individualPO.getSellerUserId();
			}
			// A seller id of "N.A.", checked after the agent id and the listing's own seller id,
			// is sent as an empty string.
			if("N.A.".equalsIgnoreCase(sellerUserId)){
				sellerUserId="";
			}
			
			SelectedListing listing=new SelectedListing();
			// Every "A" is removed from the id, so "A123" becomes "123"; listing type "P" gives
			// isMclp "0" and any other type gives "1".
			listing.listingId = individualPO.getId().replace("A", "");
			listing.isMclp = "P".equalsIgnoreCase(individualPO.ListingType)?"0":"1";
			listing.sellerUserId = sellerUserId;
			Gson g = new Gson();
			String s= g.toJson(listing);
			array.add(s);
			
			// List.toString wraps the single JSON object in brackets, for example
			// [{"listingId":"123",...}], which reads as a one-element JSON array.
			listingPosSelected=array.toString();
			parameters.put("listingPos", listingPosSelected);
			parameters.put("sourceUserId", UserDao.getUserId(this));
				
		}
	
		parameters.put("action", "getSmsTemplates");
		// Runs after every branch, so any sourceUserId set above is replaced with the id from
		// UserDao.
		parameters.put("sourceUserId", UserDao.getUserId(this));
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/sms.cobroke",parameters, "templates",
				new SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The "templates" value is a JSON string parsed by Gson into SmsTemplatePo
						// objects; the TypeToken keeps the generic list type that Java erasure
						// would drop.
						if(json.has("templates")){
							java.lang.reflect.Type collectionType = new TypeToken<List<SmsTemplatePo>>() {}.getType();
							List<SmsTemplatePo> allTemplates = new Gson().fromJson(json.getString("templates"), collectionType);
							smsTemplatePoList.clear();
							smsTemplatePoList.addAll(allTemplates);
							smsAdapter.notifyDataSetChanged();
						}else if(json.has("Error") || json.has("error")){
							
							// An error with a non-null limitHit chooses between the two dialogs
							// below; an error without it falls to the last else.
							if(json.has("limitHit") && !json.isNull("limitHit")){
							int limitHit = json.getInt("limitHit");							
							String errorTitle = "";
							String error = "";
							
							if(json.has("errorTitle")){
								errorTitle = json.getString("errorTitle");
							}
							if(json.has("error") && !json.isNull("error")){
								error = json.getString("error");
							}
							
							// When both keys are present, "Error" is read last and replaces the
							// "error" message.
							if(json.has("Error") && !json.isNull("Error")){
								error = json.getString("Error");
							}
							
							// limitHit 1 offers to send a request about the limit. Any other value
							// shows a plain message, and its OK button closes the activity.
							if(limitHit == 1){
								
								AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
								builder.setTitle(errorTitle);
								builder.setMessage(error);
	
								builder.setPositiveButton("Send Request", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// "Send Request" leaves the activity open and sends the
										// request through sendSMSLimitEmail.
										sendSMSLimitEmail();
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										// Cancel closes the activity, since no templates can be
										// shown.
										finish();
									}
								});
								final Dialog dialog = builder.create();
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.show();
								
							}else{
								
								String errorTitle1 = "";
								String error1 = "";
								
								if(json.has("errorTitle")){
									errorTitle1 = json.getString("errorTitle");
								}
								if(json.has("error") && !json.isNull("error")){
									error1 = json.getString("error");
								}
								
								if(json.has("Error") && !json.isNull("Error")){
									error1 = json.getString("Error");
								}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
								builder.setTitle(errorTitle1);
								builder.setMessage(error1);
	
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										finish();
									}
								});
								
								Dialog dialog = builder.create();
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.show();
								
							}
						
							}else{
								
								// Same dialog as the other non-limit branch: the message is shown
								// and OK closes the activity.
								String errorTitle1 = "";
								String error1 = "";
								
								if(json.has("errorTitle")){
									errorTitle1 = json.getString("errorTitle");
								}
								if(json.has("error") && !json.isNull("error")){
									error1 = json.getString("error");
								}
								
								if(json.has("Error") && !json.isNull("Error")){
									error1 = json.getString("Error");
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
								builder.setTitle(errorTitle1);
								builder.setMessage(error1);

								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										finish();
									}
								});
								
								Dialog dialog = builder.create();
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.show();
								
							}
							
						}
					}
		});
				
		// Response checking is turned off for this request; the handler above reads the error keys
		// itself.
		task.setCheckResponse(false);
		task.execute();
		
	}
	
	/**
	 * Asks the server to send an email about the SMS limit and shows the returned "result" text in
	 * a dialog.
	 */
	private void sendSMSLimitEmail(){
		
		Map<String, String> parameters = new HashMap<String, String>();	
		parameters.put("action", "sendSmsLimitEmail");
		parameters.put("sourceUserId", UserDao.getUserId(this));
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/sms.cobroke",parameters, "result",
				new SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if(json.has("result")){
							Dialog dialog = UIUtil.getAlertDialogAndClose(SendFreeSMSActivity.this, "Agent Connect", json.getString("result"));
							dialog.show();
						}
					}
		});
				
		task.execute();
		
	}
	
	/**
	 * Sends the selected template for the current listing context; the parameters follow the same
	 * source order as getSmsTemplate.
	 */
	private void sendSmsByBatch(){
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		if (hPO != null) {		
				parameters = ViewByListingsFragment.populateRequestParameterMap(hPO);
		}else if (!StringUtil.isNullOrEmpty(listingPosSelected)) {
			// Unlike getSmsTemplate, no sourceUserId is added here; it is set once after the
			// branches.
			parameters.put("listingPos", listingPosSelected);
		}else if(individualPO != null){
			List<String> array = new ArrayList<String>();
			
			AgentPO agentPO = individualPO.getAgentPO();
			String sellerUserId = "";
			if (agentPO != null){
				sellerUserId = agentPO.getUserId();
			}
			if (StringUtil.isNullOrEmpty(sellerUserId)) {
				sellerUserId = individualPO.getSellerUserId();
			}
			if("N.A.".equalsIgnoreCase(sellerUserId)){
				sellerUserId="";
			}
			
			SelectedListing listing=new SelectedListing();
			listing.listingId = individualPO.getId().replace("A", "");
			listing.isMclp = "P".equalsIgnoreCase(individualPO.ListingType)?"0":"1";
			listing.sellerUserId = sellerUserId;
			Gson g = new Gson();
			String s= g.toJson(listing);
			array.add(s);
			
			listingPosSelected=array.toString();
			parameters.put("listingPos", listingPosSelected);
				
		}
		
		// Only the date-based templates send smsDateTimeValue, formatted the same way as the
		// preview.
		if (selectedTemplate.templateId.equalsIgnoreCase("12") || selectedTemplate.templateId.equalsIgnoreCase("22")) {
			
			int day = datePicker.getDayOfMonth();
			int month = datePicker.getMonth();
			int year = datePicker.getYear();
			
			int hour = timePicker.getCurrentHour();
			int minutes = timePicker.getCurrentMinute();
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day, hour, minutes);
			Date selectedDate = calendar.getTime();
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			String dateString = sdf.format(selectedDate);
			parameters.put("smsDateTimeValue", dateString);
		}
		
		parameters.put("action", "sendSMS");
		parameters.put("sourceUserId", UserDao.getUserId(this));
		parameters.put("smsTemplateId", selectedTemplate.templateId);
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/sms.cobroke",parameters, "result",
				new SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if(json.has("result")){
							Dialog dialog = UIUtil.getAlertDialogAndClose(SendFreeSMSActivity.this, "Agent Connect", json.getString("result"));
							dialog.show();
						}
					}
		});
				
		task.setCloseWhenError(false);
		task.setCheckResponse(true);
		task.execute();
		
	}
	
	
	/**
	 * One handler is tagged on each page view; only loadPage and overrideTitle are called, from
	 * finishUpdate.
	 */
	private static interface PageDataViewHandler {

		void loadPage();

		void refreshPage();

		String validateData();
		
		void overrideTitle();

		void setTopRightAction(TextView textViewAction);
		
	}

	/**
	 * Reads the handler from the tag set when the page was built; position must be 0 or 1, the
	 * indexes filled in initializeViewPager.
	 */
	private PageDataViewHandler getPageDataViewHandler(int position) {
		View viewPage = pages.get(position);
		PageDataViewHandler pageDataViewHandler = (PageDataViewHandler) viewPage
				.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
		return pageDataViewHandler;
	}

	
	/**
	 * Serialized by Gson into one listingPos entry, with the three fields as JSON keys.
	 */
	private class SelectedListing {

		public String listingId;
		public String isMclp;
		public String sellerUserId;
		
	}

}
