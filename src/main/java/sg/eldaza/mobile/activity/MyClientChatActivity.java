/*
 * Shows one shortlist's chat and sends text and image messages for it. Messages are merged into
 * one in-memory list that backs a pinned-section list view, and a copy is kept in NotesDao.
 * setViews loads the stored rows first, then asks the server for more: the latest history when
 * nothing is stored, or the rows after the newest stored one. Pull-to-refresh asks for rows before
 * the oldest one. A send first appends a placeholder row, posts to the consumer API, and then
 * drops the placeholder and appends the server's rows. Each merge skips message ids already
 * stored, adds a TODAY, YESTERDAY or dd-MM-yyyy header row when the day changes, and saves the new
 * messages to the database.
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

public class MyClientChatActivity extends BaseActivity {
	private ProgressBar pBar;
	public String encryptedUserId;
	public String shortlistId;
	private NotesDao notesDB;
	/**
	 * Rows behind the adapter. Header rows carry only dateSent, set to TODAY, YESTERDAY or a
	 * dd-MM-yyyy day. Placeholder rows have no message id and sit at the end while a send or
	 * upload is pending. The fetch methods read the last row's dateSent as the newest timestamp
	 * and row 1 as the oldest message.
	 */
	private List<SsmMessagesPO> objects = new ArrayList<SsmMessagesPO>();
	private NotesArrayAdapter adapter;
	private PinnedSectionListView listV;
	/**
	 * Parses server dateSent strings. formatDate then reduces them to a day key, so 14:05:00 and
	 * 09:30:00 on the same day give equal keys, and a header row is added only when the key
	 * changes.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Absolute path of the file the camera is asked to write. It is set before the capture starts,
	 * read in onActivityResult because the camera result brings no path, and cleared in
	 * onPostExecute.
	 */
	private String uriString;
	private TextView textViewNoMessage;
	/**
	 * Set in setViews and returned by getInstance, so it holds the activity that last ran
	 * setViews.
	 */
	private static MyClientChatActivity myClientChatAc;
	private boolean hidden = false;
	private AutoChangeBackgroundButton buttonInfo;
	private String photoPath;
	/**
	 * Photo URLs of loaded messages, in the order they were met. It is created in setViews only if
	 * it is still null, so a list set from outside beforehand is kept and added to.
	 */
	public List<String> photoUrl;

	public static MyClientChatActivity getInstance() {
		return myClientChatAc;
	}

	/*
	 * BaseActivity event handler
	 */
	@Override
	int getRootLayout() {
		return R.layout.my_client_chatbox;
	}

	@Override
	void getParametersFromIntent() {
		// The extra key is spelled shortListId, with a capital L. If the extra is absent,
		// shortlistId is null and is sent as such in every request.
		shortlistId = getIntent().getStringExtra("shortListId");
	}

	@Override
	void setViews() {
		myClientChatAc = this;
		textViewTitleGlobal.setText("Chat Box");

		encryptedUserId = UserDao.getEncryptedUserId(this);
		Log.v("encryptedUserId = ", encryptedUserId);
		textViewNoMessage = (TextView) findViewById(R.id.textViewNoMessage);
		pBar = (ProgressBar) findViewById(R.id.loading);
		notesDB = new NotesDao(this);
		adapter = new NotesArrayAdapter(this, R.layout.notes_self_cell, objects);
		listV = (PinnedSectionListView) findViewById(R.id.listViewNotesArea);

		// Retrieves the record of notes from device
		if (photoUrl == null) {
			photoUrl = new ArrayList<String>();
		}

		// Stored rows are loaded before any network call, so the branch below can tell a first
		// visit with no rows from a return visit. The returned list replaces objects.
		notesDB.open();
		objects = notesDB.getSsmMessagesFromDB(objects, shortlistId);
		listV.setAdapter(adapter);
		notesDB.close();
		if (objects.size() == 0) {
			// false sends no timestamp, so the server is asked for the latest history of this
			// shortlist.
			RetrieveNotesBeforeTime(false);
		} else {
			// Photo URLs from stored rows seed photoUrl before the after-time fetch appends newer
			// ones.
			for (int i = 0; i < objects.size(); i++) {
				if (!StringUtil.isNullOrEmpty(objects.get(i).getPhotoUrl())) {
					photoUrl.add(objects.get(i).getPhotoUrl());
				}
			}
			// This call needs at least one row, because it sends the last row's dateSent as its
			// timestamp.
			RetrieveNotesAfterTime();
		}

		Log.v("photo url = ", String.valueOf(photoUrl));
		listV.setSelection(objects.size() - 1);

		registerClickListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the gallery chooser and any other code is the camera, as started in
		// registerClickListeners. A gallery result is handled whenever data is present; a camera
		// result is uploaded only when resultCode is -1, which is Activity.RESULT_OK.
		if (requestCode == 0) {
			if (data != null) {
				Uri uri = data.getData();
				String path = getRealPathFromURI(uri);
				// A pick that gives no file path is not uploaded; the user is told instead.
				if (path == null) {
					UIUtil.getAlertDialogWithoutTitle(this, getString(R.string.emptyMessage)).show();
				} else {
					// The same path goes to the constructor, which shows it as the placeholder
					// image, and to execute, where it becomes params[0], the file to upload.
					new UploadImage(path).execute(path);
				}
			}
		} else {
			if (resultCode == -1) {
				new UploadImage(uriString).execute(uriString);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's image loader caches are emptied in memory and on disc when the activity
		// ends.
		adapter.imageLoader.clearMemoryCache();
		adapter.imageLoader.clearDiscCache();
	}

	/**
	 * Chooses the fetch by whether rows exist: the after-time request needs a last row to read its
	 * timestamp from, and otherwise the latest history is loaded.
	 */
	public void updateNotes() {
		if (objects.size() > 0) {
			RetrieveNotesAfterTime();
		} else {
			RetrieveNotesBeforeTime(false);
		}
	}

	/**
	 * Looks up the MediaStore DATA column of the first row for the URI, which gives a file path
	 * for media-store content.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String s = null;
		try {
			String[] proj = { MediaStore.MediaColumns.DATA };
			// If the resolver returns no cursor, no row or no data column, the exception is
			// swallowed and null is returned.
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		} catch (RuntimeException e) {
		}
		return s;

	}

	public void registerClickListeners() {
		RelativeLayout writeButton = (RelativeLayout) findViewById(R.id.relativeLWriteButton);
		ImageButton camera = (ImageButton) findViewById(R.id.imageButton1);
		final EditText messageText = (EditText) findViewById(R.id.editTextMessage);
		writeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = messageText.getText().toString().trim();
				if (message.length() > 0) {
					// The length check uses the trimmed text, but the untrimmed text is sent. A
					// message of only spaces is never sent, while a real message keeps its leading
					// and trailing spaces.
					SendMessage(messageText.getText().toString());
					messageText.setText("");
				}
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyClientChatActivity.this);
				builder.setTitle("Choose Image Source");
				CharSequence[] items = { "Gallery", "Camera" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							Intent chooser = Intent.createChooser(intent, "Choose a Picture");
							startActivityForResult(chooser, 0);
							break;
						case 1:
							Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File path;
							if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
								// The folder is created when missing. The photo file itself is
								// always placed under the external storage directory.
								path = new File(Environment.getExternalStorageDirectory(), "AgentConnect/");
							} else {
								path = getCacheDir();
							}
							if (!path.exists()) {
								path.mkdirs();
							}

							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
							String timeStamp = sdf.format(new Date());

							// The name comes from the yyyyMMdd'T'HHmmss pattern, so each capture
							// in a different second gets its own file.
							String imageFileName = timeStamp + ".jpg";

							File photo = new File(Environment.getExternalStorageDirectory(), "AgentConnect/" + imageFileName);
							getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

							// The path is kept because the capture intent's result holds no data;
							// onActivityResult reads it back to upload the photo.
							uriString = photo.getAbsolutePath();
							startActivityForResult(getCameraImage, 1);
							break;
						}
					}
				});

				builder.show();
			}
		});

		listV.setOnRefreshListener(new PinnedSectionListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RetrieveNotesBeforeTime(true);
				// The refresh indicator is ended right after the request starts, before the reply
				// arrives; the progress bar shows the pending request instead.
				listV.onRefreshComplete();
			}
		});
	}

	/**
	 * Sends one text message. The common fields from simpleKeyAndValue are sent with the action
	 * addNotesByShortlistId, the user, the shortlist and the text.
	 */
	private void SendMessage(String message) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		Map<String, String> parameters = simpleKeyAndValue(MyClientChatActivity.this);
		parameters.put("action", "addNotesByShortlistId");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		parameters.put("message", message);
		if (objects.size() > 0) {
			// When rows exist, the newest row's dateSent goes along as timestamp. With an empty
			// list, no timestamp is sent.
			parameters.put("timestamp", objects.get(objects.size() - 1).getDateSent());
		}
		// The placeholder row appears at once. It is taken out in handleResponse when the reply
		// holds at least one message, and in actionOnFailure when the send fails.
		addDummySsmMessage(message, dateFormat.format(date), null);
		// The row just appended is held as an object, so it can be removed later even after other
		// rows have been added behind it.
		final SsmMessagesPO dummy = objects.get(objects.size() - 1);
		pBar.setVisibility(View.VISIBLE);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray array = json.getJSONArray("data");
				if (array.length() > 0) {
					removeDummySsmMessage(dummy);
					for (int x = 0; x < array.length(); x++) {
						try {
							String currentDate = "";
							// Unlike the other merges, the last row is re-read on each pass. A
							// header is therefore added whenever a new message's day differs from
							// the row added just before it.
							if (objects.size() > 0) {
								SsmMessagesPO po = objects.get(objects.size() - 1);
								currentDate = formatDate.format(format.parse(po.getDateSent()));
							}
							JSONObject current = array.getJSONObject(x);
							SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);
							notesDB.open();
							boolean messageExits = notesDB.checkMessageExistsInDB(po.getMessageId());
							notesDB.close();
							if (!messageExits) {
								String otherDate = formatDate.format(format.parse(po.getDateSent()));
								if (!currentDate.equals(otherDate)) {
									SsmMessagesPO datePO = new SsmMessagesPO();
									Date thisPODate = format.parse(po.getDateSent());
									Date yesterday = (Date) thisPODate.clone();
									// This is the day after the message date; setDate rolls over
									// month ends, so the 31st becomes the 1st of the next month.
									// If a message sent on the 9th is read on the 10th, 9 + 1 = 10
									// is today and the header reads YESTERDAY.
									yesterday.setDate(thisPODate.getDate() + 1);
									if (DateUtil.isToday(thisPODate)) {
										datePO.setDateSent("TODAY");
									} else if (DateUtil.isToday(yesterday)) {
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
					// After the merge, the list scrolls to the end so the newest row is in view.
					int pos = objects.size();
					adapter.notifyDataSetChanged();
					listV.setSelection(pos);

				}
				pBar.setVisibility(View.GONE);
			}
		}) {
			@Override
			protected void actionOnFailure() {
				// On failure, the placeholder is taken out so an unsent text does not stay in the
				// list.
				super.actionOnFailure();
				pBar.setVisibility(View.GONE);
				objects.remove(dummy);
				adapter.notifyDataSetChanged();
			}
		}.setShowProgressBar(false).execute();
	}

	/**
	 * Loads history before a point in time and puts it in front of the current rows. It runs with
	 * false on first load and with true on pull-to-refresh.
	 */
	private void RetrieveNotesBeforeTime(boolean getSpecifiedTimeNotes) {

		Map<String, String> parameters = simpleKeyAndValue(MyClientChatActivity.this);
		parameters.put("action", "getNotesByShortlistIdBeforeTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		if (getSpecifiedTimeNotes && objects.size() > 1) {
			// Index 1 is the oldest message. With fewer than two entries there is none, and the
			// latest history is fetched without a timestamp, as on first load.
			parameters.put("timestamp", objects.get(1).getDateSent()); // the
																		// first
																		// item
																		// of
																		// the
																		// list
																		// is
																		// the
																		// date
		}

		pBar.setVisibility(View.VISIBLE);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (!json.isNull("data")) {
							JSONArray array = json.getJSONArray("data");
							ArrayList<SsmMessagesPO> temp = new ArrayList<SsmMessagesPO>();
							if (array.length() > 0) {
								String currentDate = "";
								if (objects.size() > 0) {
									SsmMessagesPO po = objects.get(objects.size() - 1);
									currentDate = formatDate.format(format.parse(po.getDateSent()));
								}
								// The row count before the merge, used afterwards as the scroll
								// position.
								int pos = objects.size();

								// The reply is walked from its last element to its first. temp
								// builds the new rows in that order, with headers, and is then put
								// in front of all current rows as one block.
								for (int x = array.length() - 1; x >= 0; x--) {
									JSONObject current = array.getJSONObject(x);
									SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);
									notesDB.open();
									boolean messageExits = notesDB.checkMessageExistsInDB(po.getMessageId());
									notesDB.close();
									if (!messageExits) {
										String otherDate = formatDate.format(format.parse(po.getDateSent()));
										if (!currentDate.equals(otherDate)) {
											SsmMessagesPO datePO = new SsmMessagesPO();
											Date thisPODate = format.parse(po.getDateSent());
											Date yesterday = (Date) thisPODate.clone();
											yesterday.setDate(thisPODate.getDate() + 1);
											if (DateUtil.isToday(thisPODate)) {
												datePO.setDateSent("TODAY");
											} else if (DateUtil.isToday(yesterday)) {
												datePO.setDateSent("YESTERDAY");
											} else {
												datePO.setDateSent(formatDate.format(thisPODate));
											}
											// Updating the day key here means only the first new
											// message of each day gets a header.
											currentDate = otherDate;
											temp.add(datePO);
										}
										temp.add(po);
										textViewNoMessage.setVisibility(View.GONE);
										notesDB.open();
										notesDB.addSsmMessageToDB(po, shortlistId);
										notesDB.close();
									}

									// Photo URLs are collected even for messages that were already
									// stored, so a refresh can add the same URL again.
									if (!StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
										photoUrl.add(po.getPhotoUrl());
									}

									Log.v("photo url before time = ", String.valueOf(photoUrl));
								}

								// The whole batch is inserted at index 0 in one step, which keeps
								// the rows already shown in their order behind it.
								objects.addAll(0, temp);
								adapter.notifyDataSetChanged();
								listV.setSelection(pos);

							}
							pBar.setVisibility(View.GONE);
						} else
							pBar.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				pBar.setVisibility(View.GONE);
			}
		}.setShowProgressBar(false).execute();

	}

	/**
	 * Fetches the messages newer than the last row's dateSent and appends them in reply order,
	 * with a header whenever the day changes.
	 */
	private void RetrieveNotesAfterTime() {

		Map<String, String> parameters = simpleKeyAndValue(MyClientChatActivity.this);
		parameters.put("action", "getNotesByShortlistIdAfterTime");
		parameters.put("encryptedUserId", encryptedUserId);
		parameters.put("shortlistId", shortlistId);
		parameters.put("timestamp", objects.get(objects.size() - 1).getDateSent());

		pBar.setVisibility(View.VISIBLE);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerAPI, parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (!json.isNull("data")) {
							JSONArray array = json.getJSONArray("data");
							if (array.length() > 0) {
								String currentDate = "";
								if (objects.size() > 0) {
									SsmMessagesPO po = objects.get(objects.size() - 1);
									currentDate = formatDate.format(format.parse(po.getDateSent()));
								}
								int pos = objects.size();
								for (int x = 0; x < array.length(); x++) {
									JSONObject current = array.getJSONObject(x);
									SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);
									notesDB.open();
									boolean messageExits = notesDB.checkMessageExistsInDB(po.getMessageId());
									notesDB.close();
									if (!messageExits) {
										String otherDate = formatDate.format(format.parse(po.getDateSent()));
										if (!currentDate.equals(otherDate)) {
											SsmMessagesPO datePO = new SsmMessagesPO();
											Date thisPODate = format.parse(po.getDateSent());
											Date yesterday = (Date) thisPODate.clone();
											yesterday.setDate(thisPODate.getDate() + 1);
											if (DateUtil.isToday(thisPODate)) {
												datePO.setDateSent("TODAY");
											} else if (DateUtil.isToday(yesterday)) {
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
										// Earlier entries equal to this URL are removed, and the
										// URL is then appended. A photo seen again therefore moves
										// to the end of photoUrl instead of staying in its old
										// place.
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

								// The no-message text is hidden for any non-empty reply, even when
								// every message in it was already stored.
								textViewNoMessage.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								listV.setSelection(pos);
							}
							pBar.setVisibility(View.GONE);
						}
					}
				}) {
			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				pBar.setVisibility(View.GONE);
			}
		}.setShowProgressBar(false).execute();

	}

	/**
	 * Appends a placeholder row for a pending send. A text send sets only the message; an image
	 * send sets the local file path as both photo and thumbnail. The date and the sender id are
	 * set in both cases, but no message id.
	 */
	private void addDummySsmMessage(String message, String date, String photoURL) {
		SsmMessagesPO po = new SsmMessagesPO();
		if (StringUtil.isNullOrEmpty(photoURL)) {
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
	 * Used by SendMessage on a non-empty reply and by UploadImage in onPostExecute.
	 */
	public void removeDummySsmMessage(SsmMessagesPO dummy) {
		// Drops the given placeholder wherever it now stands, so rows added after it stay.
		objects.remove(dummy);
	}

	/**
	 * Uploads one image as a multipart POST on a background thread, then merges the reply's rows
	 * into the list on the main thread.
	 */
	public class UploadImage extends AsyncTask<String, Void, Void> {

		JSONArray array;
		private String url;
		private SsmMessagesPO dummy;

		/**
		 * It is built on the main thread in onActivityResult, so the placeholder image row appears
		 * before the background upload starts.
		 */
		public UploadImage(String url) {
			this.url = url;
			addDummySsmMessage("", format.format(new Date()), url);
			dummy = objects.get(objects.size() - 1);
			Log.v("url = ", url);
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(PackageUtil.getBaseUrl(MyClientChatActivity.this) + Constants.consumerAPI);

			try {
				// These text parts repeat the fields of simpleKeyAndValue and SendMessage, because
				// a multipart body is built here instead of going through
				// SimpleRequestResponseTask.
				final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.addTextBody("action", "addNotesByShortlistId");
				builder.addTextBody("appName", "Consumer");
				builder.addTextBody("deviceModel", getDeviceModel());
				builder.addTextBody("deviceType", "Android");
				builder.addTextBody("version", MyClientChatActivity.this.getResources().getString(R.string.app_version));
				builder.addTextBody("osversion", Build.VERSION.RELEASE);
				builder.addTextBody("uid", PackageUtil.getDeviceId(MyClientChatActivity.this));
				builder.addTextBody("encryptedUserId", encryptedUserId);
				builder.addTextBody("shortlistId", shortlistId);
				if (objects.size() > 0) {
					builder.addTextBody("timestamp", objects.get(objects.size() - 1).getDateSent());
				}
				File file;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Rotated images are decoded at a quarter of their width and height, so a 4000 by
				// 3000 photo becomes 1000 by 750 before it is re-encoded. Images that need no
				// rotation are uploaded at their original size.
				options.inSampleSize = 4;
				// With no parameter, the fixed tempPic.jpg in the app's external pictures folder
				// is uploaded, and a rotated version overwrites that same file.
				if (params.length == 0) {
					file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");

					ExifInterface orient = new ExifInterface(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
					int orientation = orient.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
					int rotate = rotateOrientation(orientation);
					if (rotate > 0) {
						Bitmap bmp;
						bmp = new BitmapFactory().decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg",
								options);
						Matrix matrix = new Matrix();
						ExifInterface exif = new ExifInterface(file.getAbsolutePath());
						// The orientation is read a second time with a default of -1; the switch
						// below builds the matrix from that value and not from rotate.
						orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								-1);

						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							matrix.postRotate(90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							matrix.postRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							matrix.postRotate(270);
							break;
						}

						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

						FileOutputStream out = null;
						try {
							out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/tempPic.jpg");

							} catch (Throwable ignore) {
							}
						}

					}
				} else {
					// With a path given, that file is uploaded unchanged unless its EXIF tag asks
					// for a rotation.
					file = new File(params[0]);
					ExifInterface orient = new ExifInterface(params[0]);
					int orientation = orient.getAttributeInt(ExifInterface.TAG_ORIENTATION, -99);
					int rotate = rotateOrientation(orientation);
					if (rotate > 0) {
						Bitmap bmp;
						bmp = new BitmapFactory().decodeFile(params[0], options);
						Matrix matrix = new Matrix();

						// rotate is 90, 180 or 270 here, because the branch runs only when it is
						// above zero.
						matrix.postRotate(rotate);

						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
						FileOutputStream out = null;
						try {
							// Writes the rotated JPEG (quality 90) to a copy in the app's cache, so
							// the picked or captured file itself is left as it is.
							out = new FileOutputStream(getCacheDir().getPath() + "/rotatedPic.jpg");
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								out.close();
								// file is switched to the rotated copy only in this finally block,
								// after the stream has been closed.
								file = new File(getCacheDir().getPath() + "/rotatedPic.jpg");
							} catch (Throwable ignore) {
							}
						}
					}
				}
				// The image goes in the part named filename, whichever file was chosen above.
				builder.addBinaryBody("filename", file);

				HttpEntity yourEntity = builder.build();
				httppost.setEntity(yourEntity);

				// Execute and get the response.
				HttpResponse response = httpclient.execute(httppost);
				Log.e("test", "SC:" + response.getStatusLine().getStatusCode());
				HttpEntity entity = response.getEntity();
				// The reply body is read line by line and joined without line breaks, which does
				// not change the JSON that is parsed from it.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder s = new StringBuilder();
				String sResponse;
				while ((sResponse = reader.readLine()) != null) {
					s = s.append(sResponse);
				}
				JSONObject reply = new JSONObject(s.toString());

				// If any request, read or parse step throws, the exception is only printed and
				// array stays null, which onPostExecute treats as an empty reply.
				array = reply.getJSONArray("data");

				Log.e("test", "Response: " + s);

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
			// The camera path is cleared on each finish, whether the upload worked or not.
			uriString = "";
			try {
				// The placeholder is removed before any reply rows are appended. This also runs when
				// the upload failed and array is null.
				removeDummySsmMessage(dummy);
				if (array != null && array.length() > 0) {
					String currentDate = "";
					if (objects.size() > 0) {
						SsmMessagesPO po = objects.get(objects.size() - 1);
						currentDate = formatDate.format(format.parse(po.getDateSent()));
					}
					for (int x = 0; x < array.length(); x++) {
						JSONObject current = array.getJSONObject(x);
						SsmMessagesPO po = getJacksonObjMapper().readValue(current.toString(), SsmMessagesPO.class);
						notesDB.open();
						boolean messageExits = notesDB.checkMessageExistsInDB(po.getMessageId());
						notesDB.close();
						if (!messageExits) {
							String otherDate = formatDate.format(format.parse(po.getDateSent()));
							if (!currentDate.equals(otherDate)) {
								SsmMessagesPO datePO = new SsmMessagesPO();
								Date thisPODate = format.parse(po.getDateSent());
								Date yesterday = (Date) thisPODate.clone();
								yesterday.setDate(thisPODate.getDate() + 1);
								if (DateUtil.isToday(thisPODate)) {
									datePO.setDateSent("TODAY");
								} else if (DateUtil.isToday(yesterday)) {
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
					// Scrolls to the end so the uploaded image row is in view.
					listV.setSelection(objects.size());
				}
			} catch (java.text.ParseException e) {
				e.printStackTrace();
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
	 * Turns an EXIF orientation tag into the clockwise rotation in degrees needed to show the
	 * image upright: 90, 180 or 270. Any other tag, including the flipped ones, gives 0, which
	 * callers read as no change.
	 */
	private int rotateOrientation(int orientation) {
		int rotate;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		// A tag stored as ORIENTATION_UNDEFINED, or a missing tag that returns the caller's default
		// (-99 or -1), falls to the default branch and means no rotation.
		case ExifInterface.ORIENTATION_UNDEFINED:
		default:
			rotate = 0;
			break;
		}
		return rotate;
	}

	/**
	 * Common request fields sent with every API call. The uid is PackageUtil's device id.
	 */
	public static Map<String, String> simpleKeyAndValue(Context context) {
		// A new map is made on each call, so callers can add their own keys without touching other
		// requests.
		Map<String, String> keysAndValues = new HashMap<String, String>();
		keysAndValues.put("deviceType", "Android");
		keysAndValues.put("version", context.getResources().getString(R.string.app_version));
		keysAndValues.put("osversion", Build.VERSION.RELEASE);
		keysAndValues.put("appName", "Consumer");
		keysAndValues.put("deviceModel", getDeviceModel());
		keysAndValues.put("uid", PackageUtil.getDeviceId(context));
		return keysAndValues;
	}

	public static String getDeviceModel() {
		String model = Build.MODEL;
		// Prefix the manufacturer's name unless the model name already
		// starts with it.
		String manufacturer = Build.MANUFACTURER;
		// With manufacturer Maker and model X1 the result is Maker X1, while a model of Maker X1
		// is left unchanged. The check is case-sensitive, so maker X1 would still get the prefix.
		if (!model.startsWith(manufacturer)) {
			model = manufacturer + " " + model;
		}
		return model;
	}

}
