/*
 * Runs a chat screen for one shortlist. It first shows notes cached in a local notes store, then
 * asks the server's consumer API for newer notes, or for the latest page when the cache is empty,
 * and loads older pages on pull-to-refresh. Each note the server returns is looked up in the store
 * by message id; if it is new, it is written there and added to the shared row list behind the
 * adapter, with a day header row inserted wherever the calendar day changes. Text goes out through
 * a request task, and gallery or camera images through an AsyncTask that posts a multipart form.
 * Both first add a placeholder row, which is removed when the server's rows arrive.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.NotesArrayAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * setViews builds every request with shortlistId, so it depends on getParametersFromIntent having
 * filled that field first.
 */
public class MyClientChatActivityTemp extends BaseActivity {

	/**
	 * Rows behind the list: server notes, local placeholders, and day header rows whose dateSent
	 * holds a label such as TODAY instead of a timestamp. Every loader reads the last row to find
	 * the newest time and day shown.
	 */
	private List<SsmMessagesPO> objects = new ArrayList<SsmMessagesPO>();
	private ProgressBar pBar;
	private PinnedSectionListView listV;
	private boolean hidden = false;
	/**
	 * Parses server dateSent values, and formatDate turns them into a day key. Notes at 09:00 and
	 * 23:59 on one day give the same key, so they share one header.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	private AutoChangeBackgroundButton buttonInfo;
	private NotesDao notesDB;
	/**
	 * Absolute path the camera was told to write to. onActivityResult uploads it for any request
	 * code other than 0, and onPostExecute sets it to an empty string.
	 */
	private String uriString;
	private NotesArrayAdapter adapter;
	public String shortlistId;
	public String encryptedUserId;
	/**
	 * Photo URLs gathered from cached and fetched notes, in the order they are met. The
	 * before-time and upload paths append without checking; the after-time path moves an equal
	 * entry to the end.
	 */
	public List<String> photoUrl;
	private TextView textViewNoMessage;
	private String photoPath;
	
	/**
	 * Set to the current instance in setViews; getInstance returns null until setViews has run
	 * once.
	 */
	private static MyClientChatActivityTemp myClientChatAc;

	public static MyClientChatActivityTemp getInstance(){
		return myClientChatAc;
	}

	@Override
	int getRootLayout() {
		return R.layout.my_client_chatbox;
	}

	@Override
	void getParametersFromIntent() {
		// The intent extra key is shortListId with a capital L, while every request sends the
		// value under shortlistId.
		shortlistId = getIntent().getStringExtra("shortListId");
	}

	@Override
	void setViews() {
		myClientChatAc = MyClientChatActivityTemp.this;
		textViewTitleGlobal.setText("Chat Box");
		// Sent with every request, and also set on placeholder rows so they show as sent by this
		// user.
		encryptedUserId = UserDao.getEncryptedUserId(this);
		Log.v("encryptedUserId = ", encryptedUserId);
		textViewNoMessage = (TextView)findViewById(R.id.textViewNoMessage);
		pBar = (ProgressBar) findViewById(R.id.loading);
		notesDB = new NotesDao(MyClientChatActivityTemp.this);
		adapter = new NotesArrayAdapter(this, R.layout.notes_self_cell, objects);
		listV = (PinnedSectionListView) findViewById(R.id.listViewNotesArea);
		
		if(photoUrl==null){
			photoUrl = new ArrayList<String>();
		}
		
		// The store is opened here for the initial load. The fetch handlers open it again before
		// each lookup and close it after each insert.
		notesDB.open();
		objects = notesDB.getSsmMessagesFromDB(objects , shortlistId);
		listV.setAdapter(adapter);
		
		// With no cached rows there is no time to ask after, so the latest notes are fetched with
		// no timestamp. Otherwise the photo URLs of cached rows are collected, and only notes
		// after the last cached row are requested.
		if(objects.size() == 0){
			RetrieveNotesBeforeTime(false);
		} else {
			for(int i = 0 ; i < objects.size() ; i++){
				if (!StringUtil.isNullOrEmpty(objects.get(i).getPhotoUrl())) {
					photoUrl.add(objects.get(i).getPhotoUrl());
				}
			}
			RetrieveNotesAfterTime();
		}
		
		Log.v("photo url = ", String.valueOf(photoUrl));
		
		
		// Scrolls to the last cached row; the fetches started above answer later and move the
		// selection again.
		listV.setSelection(objects.size() - 1 );
		
		registerClickListeners();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the gallery chooser and carries the picked content URI. Any other code
		// is the camera, which wrote to the uriString path set before launch, so only RESULT_OK is
		// checked there.
		if (requestCode == 0) {
			if (data != null) {
				Uri selectedImage = data.getData();
				// The one path is used twice: by the constructor to show the placeholder, and as
				// the file to upload. A pick that gives no path is not uploaded; the user is told.
				String path = getRealPathFromURI(selectedImage);
				if (path == null) {
					UIUtil.getAlertDialogWithoutTitle(this, getString(R.string.emptyMessage)).show();
				} else {
					new UploadImage(path).execute(path);
				}
			}
		} else {
			if (resultCode == RESULT_OK) {
				new UploadImage(uriString).execute(uriString);
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clears both the memory and disk caches of the adapter's image loader, so images are
		// loaded again the next time this screen opens.
		adapter.imageLoader.clearMemoryCache();
		adapter.imageLoader.clearDiscCache();
		
	}
	
	/**
	 * Public refresh entry point. With rows present it asks only for newer notes, else for the
	 * latest page, because RetrieveNotesAfterTime needs a last row for its timestamp.
	 */
	public void updateNotes() {
		if(objects.size() > 0){
			RetrieveNotesAfterTime();
		}else {
			RetrieveNotesBeforeTime(false);
		}
	}
	
	/**
	 * Returns null when the query gives no cursor, no row or no data column, because the
	 * exception is caught.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch(RuntimeException e) {

		}
		return res;
	}
	
	public void registerClickListeners() {
		RelativeLayout writeButton = (RelativeLayout)findViewById(R.id.relativeLWriteButton);
		ImageButton camera = (ImageButton)findViewById(R.id.imageButton1);
		final EditText messageText = (EditText)findViewById(R.id.editTextMessage);


		writeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text only decides whether to send. "  hi " is sent with its spaces,
				// while "   " sends nothing and leaves the box unchanged.
				String tempStr = messageText.getText().toString().trim();

				if(tempStr.length() > 0) {
					SendMessage(messageText.getText().toString());
					messageText.setText("");
				}
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyClientChatActivityTemp.this);
				builder.setTitle("Choose Image Source");
				// Item 0 is Gallery and item 1 is Camera; each is launched with the request code
				// that onActivityResult uses to tell them apart.
				builder.setItems(new CharSequence[] {"Gallery", "Camera"},
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
									photoPickerIntent.setType("image/*");
									Intent destIntent = Intent.createChooser(photoPickerIntent, "Choose a Picture");
									startActivityForResult(destIntent, 0);
									break;

								case 1:
									Intent CameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
									File folder;
									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
										folder = new File(Environment.getExternalStorageDirectory(), "AgentConnect/");
									else
										folder = getCacheDir();
									if (!folder.exists())
										folder.mkdirs();
									// Names the capture from the current time with pattern
									// yyyyMMdd'T'HHmmss plus .jpg, so two captures in the same
									// second get the same name.
									SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
									String date = s.format(new Date());
									String mPath = date + ".jpg";
									File file = new File(Environment.getExternalStorageDirectory(), "AgentConnect/" + mPath);

									Uri outputFileUri = Uri.fromFile(file);
									CameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
									// Kept in a field because onActivityResult gets no path back
									// for the camera; it is read there when the result arrives.
									uriString = file.getAbsolutePath();
									
									startActivityForResult(CameraIntent, 1);
								}
							}
						});
				builder.show();
			}
		});

		listV.setOnRefreshListener(new PinnedSectionListView.OnRefreshListener() {


			@Override
			public void onRefresh() {
				// Asks for notes older than row 1. onRefreshComplete runs right away, before the
				// request answers.
				RetrieveNotesBeforeTime(true);
				listV.onRefreshComplete();
			}
		});

	}
	
	/**
	 * Sends one text note. The timestamp is the last row's dateSent, read before the placeholder
	 * is appended, so it is the newest time already shown.
	 */
	private void SendMessage(String message) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		Map<String,String> parameters = this.simpleKeyAndValue(MyClientChatActivityTemp.this);
		parameters.put("action", "addNotesByShortlistId");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		parameters.put("message", message);
		if(objects.size()>0){
			parameters.put("timestamp", objects.get(objects.size()-1).getDateSent());
		}
		// The placeholder shows the message right away; it carries the sender id so it is drawn as
		// sent by this user. A failed send takes it out again.
		addDummySsmMessage(message, df.format(new Date()), null);
		// The placeholder is the row just appended. Keeping it in a final variable lets both the
		// response and the failure callbacks remove that exact object, even if other rows arrive
		// in between.
		final SsmMessagesPO dummy = objects.get(objects.size() - 1);
		new SimpleRequestResponseTask(MyClientChatActivityTemp.this, PackageUtil.getBaseUrl(MyClientChatActivityTemp.this)+Constants.consumerAPI, parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject data) throws Exception {
				JSONArray array = data.getJSONArray("data");
				if(array.length()>0){
					// This drops the placeholder added in SendMessage. If the response array is
					// empty, the placeholder stays in the list.
					removeDummySsmMessage(dummy);
					for(int x=0; x < array.length();x++){
						try {
							// currentDate is read anew on each pass from the last row, which is
							// the note added on the previous pass, so a header is added only when
							// the day changes.
							String currentDate = "";
							if(objects.size() > 0) {
								SsmMessagesPO po = objects.get(objects.size() - 1);
								currentDate = formatDate.format(format.parse(po.getDateSent()));
							}
							JSONObject current = array.getJSONObject(x);
							SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);	
							notesDB.open();
							// Notes already in the store are skipped, so a note fetched by two
							// requests shows once.
							if(notesDB.checkMessageExistsInDB(po.getMessageId()) == false){
								String otherDate = formatDate.format(format.parse(po.getDateSent()));
								if(!currentDate.equals(otherDate)) {
									SsmMessagesPO datePO = new SsmMessagesPO();
									// Header label: the note's date is copied and moved one day
									// ahead, and if the copy is today the note is from yesterday.
									// Date.setDate normalises overflow, so the last day of a month
									// rolls to day 1 of the next.
									Date thisPODate = format.parse(po.getDateSent());
									Date yesterday = (Date)thisPODate.clone();
									yesterday.setDate(thisPODate.getDate()+1);
									if(DateUtil.isToday(thisPODate)) {
										datePO.setDateSent("TODAY");
									} else if(DateUtil.isToday(yesterday)){
										datePO.setDateSent("YESTERDAY");
									} else {
										datePO.setDateSent(formatDate.format(thisPODate));
									} 
									objects.add(datePO);
								}
								objects.add(po);
								notesDB.open();
								notesDB.addSsmMessageToDB(po, shortlistId);
								notesDB.close();
							}
							textViewNoMessage.setVisibility(View.GONE);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// pos is the count after the new rows, one past the last index, so the list
					// scrolls to its end.
					int pos = objects.size();
					adapter.notifyDataSetChanged();
					listV.setSelection(pos);

				}
				// The progress bar is hidden whether or not rows came back.
				pBar.setVisibility(View.GONE);

			}
			
		}) {
			@Override
			protected void actionOnFailure() {
				// Unlike removeDummySsmMessage, this also refreshes the adapter.
				objects.remove(dummy);
				adapter.notifyDataSetChanged();
			}
		}.setShowChatingProgressBar(true).setShowProgressBar(false).execute();
	}

	/**
	 * With getSpecifiedTimeNotes false, as on first load, no timestamp is sent and the latest
	 * notes come back.
	 */
	private void RetrieveNotesBeforeTime(boolean getSpecifiedTimeNotes) {
		Map<String,String> parameters = this.simpleKeyAndValue(MyClientChatActivityTemp.this);
		parameters.put("action", "getNotesByShortlistIdBeforeTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		if(getSpecifiedTimeNotes && objects.size() > 1){
			// Index 1 is the anchor for older notes. With fewer than two rows there is none, and
			// the latest notes are fetched without a timestamp, as on first load.
			parameters.put("timestamp", objects.get(1).getDateSent());
		}
		new SimpleRequestResponseTask(MyClientChatActivityTemp.this, PackageUtil.getBaseUrl(this)+Constants.consumerAPI, parameters,"data",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject data) throws Exception {
				// Walk the array backwards so older notes come first
				if(!data.isNull("data")){
					JSONArray array = data.getJSONArray("data");
					// New rows collect in temp and are inserted at index 0 in one step, so the
					// rows already shown keep their order below them.
					ArrayList<SsmMessagesPO> temp = new ArrayList<SsmMessagesPO>();
					if(array.length()>0){
						// currentDate starts from the newest shown row, not the oldest, and then
						// follows each added note. So the first older note gets a header unless it
						// shares the newest row's day.
						String currentDate = "";
						if(objects.size() > 0) {
							SsmMessagesPO po = objects.get(objects.size() - 1);
							currentDate = formatDate.format(format.parse(po.getDateSent()));
						}
						// pos is the row count before the prepend. With 10 rows and 4 prepended,
						// setSelection(10) lands on the seventh of the old rows.
						int pos = objects.size();
						for(int x=array.length()-1; x >=0;x--){
							JSONObject current = array.getJSONObject(x);
							SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);	
							notesDB.open();
							if(notesDB.checkMessageExistsInDB(po.getMessageId()) == false){
								String otherDate = formatDate.format(format.parse(po.getDateSent()));
								if(!currentDate.equals(otherDate)) {
									SsmMessagesPO datePO = new SsmMessagesPO();
									Date thisPODate = format.parse(po.getDateSent());
									Date yesterday = (Date)thisPODate.clone();
									yesterday.setDate(thisPODate.getDate()+1);
									if(DateUtil.isToday(thisPODate)) {
										datePO.setDateSent("TODAY");
									} else if(DateUtil.isToday(yesterday)){
										datePO.setDateSent("YESTERDAY");
									} else {
										datePO.setDateSent(formatDate.format(thisPODate));
									}
									currentDate = otherDate;
									temp.add(datePO);
								}
								temp.add(po);
								textViewNoMessage.setVisibility(View.GONE);
								notesDB.open();
								notesDB.addSsmMessageToDB(po, shortlistId);
								notesDB.close();
							}
							// Photo URLs are collected for every returned note, including notes
							// already in the store.
							if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
								photoUrl.add(po.getPhotoUrl());
							}
							Log.v("photo url before time = ", String.valueOf(photoUrl));
						}
						objects.addAll(0, temp);
						adapter.notifyDataSetChanged();
						listV.setSelection(pos);
					}
					pBar.setVisibility(View.GONE);
				}else {
					pBar.setVisibility(View.GONE);
				}
			}



		}).setShowChatingProgressBar(true).setShowProgressBar(false).execute();

	}

	/**
	 * Precondition: objects has at least one row. Its last dateSent is the lower bound sent to the
	 * server.
	 */
	private void RetrieveNotesAfterTime() {
		Map<String,String> parameters = this.simpleKeyAndValue(MyClientChatActivityTemp.this);
		parameters.put("action", "getNotesByShortlistIdAfterTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		parameters.put("timestamp", objects.get(objects.size()-1).getDateSent());

		new SimpleRequestResponseTask(MyClientChatActivityTemp.this, PackageUtil.getBaseUrl(this)+Constants.consumerAPI, parameters,"data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject data) throws Exception {
				if(!data.isNull("data")){
					JSONArray array = data.getJSONArray("data");
					if(array.length() > 0){
						String currentDate = "";
						if(objects.size() > 0) {
							SsmMessagesPO po = objects.get(objects.size() - 1);
							currentDate = formatDate.format(format.parse(po.getDateSent()));
						}
						// pos is the row count before appending, so after the append it selects
						// the first new row, which may be a header.
						int pos = objects.size();
						for(int x=0;x<array.length();x++){
							JSONObject current = array.getJSONObject(x);
							SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);	
							notesDB.open();
							if(notesDB.checkMessageExistsInDB(po.getMessageId()) == false){
								String otherDate = formatDate.format(format.parse(po.getDateSent()));
								if(!currentDate.equals(otherDate)) {
									SsmMessagesPO datePO = new SsmMessagesPO();
									Date thisPODate = format.parse(po.getDateSent());
									Date yesterday = (Date)thisPODate.clone();

									yesterday.setDate(thisPODate.getDate()+1);
									if(DateUtil.isToday(thisPODate)) {
										datePO.setDateSent("TODAY");
									} else if(DateUtil.isToday(yesterday)){
										datePO.setDateSent("YESTERDAY");
									} else {
										datePO.setDateSent(formatDate.format(thisPODate));
									}
									currentDate = otherDate;
									objects.add(datePO);
								}
								objects.add(po);
								notesDB.open();
								notesDB.addSsmMessageToDB(po, shortlistId);
								notesDB.close();
							}
							// An equal URL found in the list is removed before the new one is
							// appended, which moves that URL to the end.
							if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
								for (int i = 0; i < photoUrl.size(); i++) {
									if (photoUrl.get(i).equals(po.getPhotoUrl())) {
										photoUrl.remove(i);
									} 
								}
								photoUrl.add(po.getPhotoUrl());
							}
							Log.v("photo url size = ", String.valueOf(photoUrl.size()));
							Log.v("photo url After time = ", String.valueOf(photoUrl));
						}
						textViewNoMessage.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						listV.setSelection(pos);
					}
					pBar.setVisibility(View.GONE);
				}

			}



		}).setShowChatingProgressBar(true).setShowProgressBar(false).execute();
	}
	
	/**
	 * Builds a local row: text only when photoURL is empty, otherwise the local file path as both
	 * the photo and thumb URL, so the picked image shows before upload. It has no message id, so
	 * callers find it again by object identity.
	 */
	private void addDummySsmMessage(String message,String date,String photoURL) {
		SsmMessagesPO po = new SsmMessagesPO();
		if(StringUtil.isNullOrEmpty(photoURL)){
			po.setMessage(message);
		} else {
			po.setPhotoUrl(photoURL);
			po.setThumbUrl(photoURL);
		}
		po.setDateSent(date);
		po.setSourceUserEncryptedId(encryptedUserId);
		objects.add(po);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the given placeholder, wherever it now stands, without notifying the adapter;
	 * callers refresh the list afterwards.
	 */
	public void removeDummySsmMessage(SsmMessagesPO dummy) {
		objects.remove(dummy);
	}
	
	/**
	 * Called twice per upload: once to test whether rotation is needed, and once for the angle
	 * given to the matrix.
	 */
	private int rotateOrientation(int rotate) {
		int degrees = 0;
		switch (rotate) {
		// UNDEFINED and NORMAL have no case, and a missing tag reads as -99, so all three give 0
		// and leave the file unchanged.
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}
		return degrees;
	}
	
	/**
	 * Uploads one image as a multipart form post. It must be created on the UI thread, because the
	 * constructor adds the placeholder row and notifies the adapter. doInBackground does the
	 * network work, and onPostExecute merges the reply into the rows.
	 */
	public class UploadImage extends AsyncTask<String, Void, Void> {
		private String url;
		private SsmMessagesPO dummy;
		/**
		 * Filled in the background from the reply's data array and read in onPostExecute; it stays
		 * null when the post or the parse throws.
		 */
		JSONArray array;

		public UploadImage(String url) {
			this.url = url;
			addDummySsmMessage("", format.format(new Date()),url);
			// Keeps the exact placeholder object so onPostExecute removes it even if other rows
			// were appended after it.
			dummy = objects.get(objects.size() - 1);
			Log.v("url = ", url);
		}

		@Override
		protected Void doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(PackageUtil.getBaseUrl(MyClientChatActivityTemp.this) + Constants.consumerAPI);

			try {
				TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				MultipartEntityBuilder entity = MultipartEntityBuilder.create();
				// These text parts repeat the fields simpleKeyAndValue builds, because this post
				// goes through HttpClient rather than the request task.
				entity.addTextBody("action", "addNotesByShortlistId");
				entity.addTextBody("appName", "Consumer");
				entity.addTextBody("deviceModel", getDeviceModel());
				entity.addTextBody("deviceType", "Android");
				entity.addTextBody("version", getResources().getString(R.string.app_version));
				entity.addTextBody("osversion", Build.VERSION.RELEASE);
				entity.addTextBody("uid", tManager.getDeviceId());
				entity.addTextBody("encryptedUserId", encryptedUserId);
				entity.addTextBody("shortlistId", shortlistId);
				// The constructor appended the placeholder, so the last row here is normally that
				// placeholder, and its local send time becomes the timestamp.
				if (objects.size() > 0) {
					entity.addTextBody("timestamp", objects.get(objects.size()-1).getDateSent());
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo becomes
				// 1000x750. Only rotated images go through this decode; others are sent at their
				// stored size.
				options.inSampleSize = 4;		
				File fileObj = null;
				// With no params, the image is the fixed tempPic.jpg in the app's pictures folder,
				// rewritten in place when rotated. Both callers here pass a path, so they take the
				// other branch.
				if (params.length == 0) {
					fileObj = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
					ExifInterface exif = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
					int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
					if (rotateOrientation(rotate) > 0) {
						BitmapFactory fact = new BitmapFactory();
						Bitmap bmp = null;
						bmp = BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg",options);
						Matrix m = new Matrix();
						m.postRotate(rotateOrientation(rotate));
						// The rotation is applied while copying the bitmap, with filtering turned
						// off.
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), m, false);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);               
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								fileObj = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/tempPic.jpg");
							} catch (Throwable ignore) {}
						}

					}
				} else {
					fileObj = new File(params[0]);
					ExifInterface exif = new ExifInterface(params[0]);
					int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
					if (rotateOrientation(rotate) > 0) {
						BitmapFactory fact = new BitmapFactory();
						Bitmap bmp = null;
						bmp = BitmapFactory.decodeFile(params[0],options);
						Matrix m = new Matrix();
						m.postRotate(rotateOrientation(rotate));
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), m, false);
						FileOutputStream out = null;
						try {
							// The rotated copy goes to the cache folder, so the picked file is not
							// changed. fileObj points to the copy once the stream is closed.
							out = new FileOutputStream(getCacheDir().getPath()+"/rotatedPic.jpg");
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);               
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								fileObj = new File(getCacheDir().getPath()+"/rotatedPic.jpg");
							} catch (Throwable ignore) {}
						}
					}
				}
				// The part is named filename; MultipartEntityBuilder takes the sent file name from
				// the File itself.
				entity.addBinaryBody("filename", fileObj);
				
				HttpEntity httpEntity =  entity.build();
				httppost.setEntity(httpEntity);

				HttpResponse response = httpclient.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				Log.e("test", "SC:" + statusCode);
				HttpEntity resEntity = response.getEntity();
				// Lines are joined with no separator. The JSON still parses, since line breaks in
				// it are only whitespace.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line = "";
				StringBuilder textResult = new StringBuilder();
				while ((line = rd.readLine()) != null)
					textResult = textResult.append(line);
				JSONObject data = new JSONObject(textResult.toString());
				// getJSONArray throws when data is missing or not an array, which leaves array
				// null.
				array = data.getJSONArray("data");
				Log.e("test", "Response: " + textResult);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The camera path is cleared when any upload finishes, gallery uploads included.
			uriString = "";
			try {
				// Always removes the placeholder added by the constructor, even when the upload
				// gave no rows.
				removeDummySsmMessage(dummy);
				// array stays null when the upload failed
				if (array != null && array.length() > 0) {
					String currentDate = "";
					// The placeholder was just removed, so currentDate comes from the newest real
					// row.
					if(objects.size() > 0) {
						SsmMessagesPO po = objects.get(objects.size() - 1);
						currentDate = formatDate.format(format.parse(po.getDateSent()));
					}
					for (int x = 0;x < array.length(); x++) {
						JSONObject current = null;
						current = array.getJSONObject(x);
						SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);
						notesDB.open();
						if(notesDB.checkMessageExistsInDB(po.getMessageId()) == false){
							String otherDate = formatDate.format(format.parse(po.getDateSent()));
							if(!currentDate.equals(otherDate)) {
								SsmMessagesPO datePO = new SsmMessagesPO();
								Date thisPODate = format.parse(po.getDateSent());
								Date yesterday = (Date)thisPODate.clone();
								yesterday.setDate(thisPODate.getDate()+1);
								if(DateUtil.isToday(thisPODate)) {
									datePO.setDateSent("TODAY");
								} else if(DateUtil.isToday(yesterday)){
									datePO.setDateSent("YESTERDAY");
								} else {
									datePO.setDateSent(formatDate.format(thisPODate));
								}
								currentDate = otherDate;
								objects.add(datePO);
							}
							objects.add(po);
							notesDB.open();
							notesDB.addSsmMessageToDB(po, shortlistId);
							notesDB.close();
						}
						if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
							photoUrl.add(po.getPhotoUrl());
						}
						Log.v("photo url after load image = ", String.valueOf(photoUrl));
					}
					textViewNoMessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					// Selects one past the last index, scrolling the list to its end.
					listV.setSelection(objects.size());
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a new mutable map on each call, so each caller can add its action, user and
	 * shortlist keys without affecting other requests.
	 */
	public static Map<String, String> simpleKeyAndValue(Context context) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> simpleKeyAndValue = new HashMap<String, String>();
		simpleKeyAndValue.put("deviceType", "Android");
		simpleKeyAndValue.put("version", context.getResources().getString(R.string.app_version));
		simpleKeyAndValue.put("osversion", Build.VERSION.RELEASE);
		simpleKeyAndValue.put("appName", "Consumer");
		simpleKeyAndValue.put("deviceModel", getDeviceModel());
		simpleKeyAndValue.put("uid", tManager.getDeviceId());
		Log.v("deviceModel = ", getDeviceModel());
		Log.v("uid = ", tManager.getDeviceId());
		return simpleKeyAndValue;
	}
	
	public static String getDeviceModel() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Avoids repeating the maker: with manufacturer Maker, model "Maker Z1" gives "Maker Z1"
	    // and model "Z1" gives "Maker Z1". startsWith is case-sensitive, so model "maker Z1" gives
	    // "Maker maker Z1".
	    if (model.startsWith(manufacturer)) {
	        return model;
	    } else {
	        return manufacturer + " " + model;
	    }
	}

}
