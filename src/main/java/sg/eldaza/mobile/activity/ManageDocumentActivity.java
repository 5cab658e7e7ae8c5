/*
 * Shows the user's mortgage applications in a sectioned list and lets them search, open, delete
 * and download them. When saveLocally is true the rows come from the local MortgageAppDataSource
 * database; otherwise a SimpleRequestResponseTask fetches draft and completed applications from
 * the server. Each section pairs a one-row TitleAdapter header with a ManageDocumentAdapter, which
 * filters its rows in memory as the search text changes. Tapping a row opens
 * LoanSupportDocActivity, and the list reloads when that screen returns RESULT_OK. Long-pressing
 * deletes an application's files and database rows. A separate chain asks the server for a PDF,
 * downloads it to external storage and opens it in a PDF viewer.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ManageDocumentActivity extends BaseActivity
{

	private ImageView btnBack;
	/**
	 * Picks where rows come from: true means the local database and in-memory filtering, false
	 * means server requests. It also decides how row dates are formatted.
	 */
	private boolean saveLocally = true;
	/**
	 * Rebuilt on every load and assigned only on the server path, so the search listeners
	 * null-check it before filtering.
	 */
	ManageDocumentAdapter draftDocumentsAdapter;
	ManageDocumentAdapter completedDocumentsAdapter;
	private EditText editTextSearch;
	private ListView listViewManageDocuments;
	/**
	 * Outer list adapter that holds the sections; loadMortgageApplications clears it and refills
	 * it.
	 */
	private MultiSectionsAdapter2 adapter;

	List<CollateDocumentPO> completedDocuments;

	@Override
	int getRootLayout()
	{
		return R.layout.manage_document_layout;
	}

	@Override
	void getParametersFromIntent()
	{

	}

	@Override
	void setViews()
	{
		listViewManageDocuments = (ListView) findViewById(R.id.listView_ManageDocuments);
		adapter = new MultiSectionsAdapter2(this);
		listViewManageDocuments.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Must run after the adapter is attached, because loading calls adapter.clear() and
		// notifyDataSetChanged() on it.
		loadMortgageApplications(null);

		editTextSearch = (EditText) findViewById(R.id.editTextSearchDocuments);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;

				// Only the keyboard's search action is handled; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String searchText = editTextSearch.getText().toString();

					// Local data is already in memory, so the search filters the existing adapters
					// instead of reloading.
					if (saveLocally)
					{
						if (completedDocumentsAdapter != null)
							completedDocumentsAdapter.getFilter().filter(searchText);
						if (draftDocumentsAdapter != null)
							draftDocumentsAdapter.getFilter().filter(searchText);
					}
					else if (searchText != null && StringUtil.isNullOrEmpty(searchText))
						loadMortgageApplications(searchText);

					handled = true;
				}

				return handled;
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Refilters on every edit, so the list follows typing; an empty string restores
				// each adapter's full original list.
				if (saveLocally)
				{
					if (completedDocumentsAdapter != null)
						completedDocumentsAdapter.getFilter().filter(s.toString());
					if (draftDocumentsAdapter != null)
						draftDocumentsAdapter.getFilter().filter(s.toString());
				}
				else if (s != null && !StringUtil.isNullOrEmpty(s.toString()))
					loadMortgageApplications(s.toString());
			}

		});

		btnBack = (ImageView) findViewById(R.id.imageView_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				System.out.println("ON Back Pressed");
				ManageDocumentActivity.this.onBackPressed();
			}
		});

	}

	/**
	 * Local path: opens the data source, reads every application, closes it, and shows them in a
	 * single "Documents" section whose title carries the count. Server path: requests the first 50
	 * applications in ascending creation-date order, adding "search" only for non-empty text, and
	 * builds "draft" and "complete" sections from the response.
	 */
	private void loadMortgageApplications(final String searchText)
	{
		if (saveLocally)
		{
			MortgageAppDataSource dataSource = new MortgageAppDataSource(ManageDocumentActivity.this);
			dataSource.open();
			completedDocuments = dataSource.selectAllMortgageApplication();
			dataSource.close();

			completedDocumentsAdapter = new ManageDocumentAdapter(ManageDocumentActivity.this, completedDocuments, "C");

			// Clearing first keeps repeated loads from adding the same section again.
			adapter.clear();
			adapter.updateOrAddSection("Documents",
					new TitleAdapter(ManageDocumentActivity.this, "Completed (" + completedDocuments.size() + ")"),
					true, completedDocumentsAdapter);

			adapter.notifyDataSetChanged();
		}
		else
		{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", "loadMortgageApplications");
			parameters.put("orderCriteria", "dateCreateAsc");
			parameters.put("startIdx", "0");
			parameters.put("limit", "50");
			if (!StringUtil.isNullOrEmpty(searchText))
				parameters.put("search", searchText);

			new SimpleRequestResponseTask(ManageDocumentActivity.this, PackageUtil.getBaseUrl(this)
					+ "/mobile/cobroke/mortgageConnect.cobroke", parameters, "",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
					{
						@Override
						public void handleResponse(JSONObject json) throws Exception
						{
							// The response handler clears the old sections and then adds draft
							// before complete, which fixes the order they appear in.
							adapter.clear();

							// Each "results" value is read as a string holding a JSON array; the
							// TypeToken keeps the generic element type so Gson builds
							// CollateDocumentPO objects.
							List<CollateDocumentPO> draftDocuments = new Gson().fromJson(
									json.getJSONObject("draftApplications").getString("results"),
									new TypeToken<List<CollateDocumentPO>>()
									{
									}.getType());
							completedDocuments = new Gson().fromJson(
									json.getJSONObject("completedApplications").getString("results"),
									new TypeToken<List<CollateDocumentPO>>()
									{
									}.getType());

							completedDocumentsAdapter = new ManageDocumentAdapter(ManageDocumentActivity.this,
									completedDocuments, "C");
							draftDocumentsAdapter = new ManageDocumentAdapter(ManageDocumentActivity.this,
									draftDocuments, "D");

							adapter.updateOrAddSection("draft",
									new TitleAdapter(ManageDocumentActivity.this, "Draft (" + draftDocuments.size()
											+ ")"), true, draftDocumentsAdapter);
							adapter.updateOrAddSection(
									"complete",
									new TitleAdapter(ManageDocumentActivity.this, "Completed ("
											+ completedDocuments.size() + ")"), true, completedDocumentsAdapter);

							adapter.notifyDataSetChanged();
						}
					}).setCloseWhenError(false).execute();
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Adapter for one section's rows. documentPoLists is what is displayed;
	 * documentPoOriginalLists is the unfiltered snapshot taken by the first filter run.
	 * documentType "C" marks the completed section.
	 */
	private class ManageDocumentAdapter extends SimpleBaseAdapter implements Filterable
	{

		List<CollateDocumentPO> documentPoOriginalLists;
		List<CollateDocumentPO> documentPoLists;
		Context appcontext;
		String documentType;

		private ManageDocumentAdapter(Context context, List<CollateDocumentPO> managePOList, String docType)
		{
			this.documentPoLists = managePOList;
			this.appcontext = context;
			this.documentType = docType;
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows instead of failing.
			return documentPoLists == null ? 0 : documentPoLists.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so every field below is set on every call, including empty
			// strings; otherwise a reused row would keep showing the previous item's values.
			if (convertView == null)
				convertView = View.inflate(this.appcontext, R.layout.document_row_layout, null);

			TextView textViewName = (TextView) convertView.findViewById(R.id.textViewAppName);
			TextView textViewPhoneNo = (TextView) convertView.findViewById(R.id.textViewMobilePhoneNo);
			TextView textViewApplicatonType = (TextView) convertView.findViewById(R.id.textViewApplicationType);
			TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			ImageView imgDownload = (ImageView) convertView.findViewById(R.id.imageViewDownload);

			final CollateDocumentPO po = documentPoLists.get(position);

			String strCurrentDate;
			if (!StringUtil.isNullOrEmpty(po.applicantName))
				textViewName.setText(po.applicantName);
			else
				textViewName.setText("");

			if (!StringUtil.isNullOrEmpty(po.applicantMobileNum))
				textViewPhoneNo.setText(po.applicantMobileNum);
			else
				textViewPhoneNo.setText("");

			if (!StringUtil.isNullOrEmpty(po.applicationType))
			{
				// The code "LO" is matched case-insensitively and replaced by its string resource;
				// any other type is shown as stored.
				if ("LO".equalsIgnoreCase(po.applicationType))
					textViewApplicatonType.setText(getString(R.string.LO));
				else
					textViewApplicatonType.setText(po.applicationType);
			}
			else
				textViewApplicatonType.setText("");

			if (!StringUtil.isNullOrEmpty(po.dateCreate))
			{
				if (saveLocally)
				{
					strCurrentDate = po.dateCreate;
					// The stored text is parsed with the GMT zone set, but the zone written in the
					// text decides the instant.
					SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);// Thu
																										// Nov
																										// 27
																										// 00:00:00
																										// GMT+09:30
																										// 2014
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date newDate = null;
					try
					{
						newDate = format.parse(strCurrentDate);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					// This formatter uses the device's default zone, so the row shows that instant
					// in local time as day/month/year with a 12-hour clock and AM/PM marker.
					format = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
					String date = format.format(newDate);
					textViewDate.setText(date);
				}
				else
					textViewDate.setText(po.dateCreate);
			}
			else
				textViewDate.setText("");

			// Only rows of the completed section show the download icon; in drafts it is GONE and
			// takes no space.
			if (!StringUtil.isNullOrEmpty(documentType) && documentType.equalsIgnoreCase("C"))
				imgDownload.setVisibility(View.VISIBLE);
			else
				imgDownload.setVisibility(View.GONE);

			imgDownload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

			// Passes the row's object as the "CollateDoc" extra; request code 123 is the one
			// onActivityResult checks before reloading.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i;
					i = new Intent(ManageDocumentActivity.this, LoanSupportDocActivity.class);
					i.putExtra("CollateDoc", po);
					startActivityForResult(i, 123);
				}
			});

			// Asks for confirmation before deleting. Returning true consumes the long press, so
			// the plain click listener does not also fire.
			convertView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{

					UIUtil.getAlertDialogBuilder(ManageDocumentActivity.this).setTitle("Mortgage Connect")
							.setMessage("Do you want to delete ?")
							.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int i)
								{
									dialog.dismiss();
								}
							}).setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									deleteDocument(po);

								}
							}).show();

					return true;
				}

			});

			return convertView;
		}

		/**
		 * Deletes each attached file that has a non-empty url path, then the document rows, then
		 * the application row, both by po.id parsed as an integer. Last, it removes the item from
		 * the in-memory lists and refreshes both adapters.
		 */
		public void deleteDocument(CollateDocumentPO po)
		{

			for (MortgageApplicationDocumentPO mPO : po.documents)
			{
				if (!StringUtil.isNullOrEmpty(mPO.url))
				{
					File fileToDelete = new File(mPO.url);
					deleteFile(fileToDelete);
				}
			}

			MortgageAppDataSource ds = new MortgageAppDataSource(ManageDocumentActivity.this);
			ds.open();
			ds.deleteMortgageAppDocuments(Integer.valueOf(po.id));
			ds.deleteMortgageApp(Integer.valueOf(po.id));
			ds.close();

			documentPoLists.remove(po);
			// After an empty search both fields refer to the same list; the identity check keeps
			// the item from being removed from that list a second time.
			if (documentPoOriginalLists != null && documentPoOriginalLists != documentPoLists)
				documentPoOriginalLists.remove(po);
			notifyDataSetChanged();

			// The outer adapter is notified too, so section row positions are recomputed after the
			// count shrinks.
			adapter.notifyDataSetChanged();

		}

		@Override
		public Filter getFilter()
		{
			Filter filter = new Filter()
			{

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					// Replaces the displayed list with the filter output and refreshes this
					// adapter and the outer one.
					documentPoLists = (ArrayList<CollateDocumentPO>) results.values; // has
																						// the
																						// filtered
																						// values
					notifyDataSetChanged(); // notifies the data with new
											// filtered values
					adapter.notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					FilterResults results = new FilterResults(); // Holds the
																	// results
																	// of a
																	// filtering
																	// operation
																	// in values
					ArrayList<CollateDocumentPO> FilteredArrList = new ArrayList<CollateDocumentPO>();

					// The first run saves the unfiltered list; every later run starts from that
					// saved list, so widening a query (for example from "ta" back to "t") brings
					// back rows that a narrower one hid.
					if (documentPoOriginalLists == null)
					{
						documentPoOriginalLists = documentPoLists; // saves the
																	// original
																	// data
					}

					/********
					 * 
					 * If constraint(CharSequence that is received) is null
					 * returns the original values else does the Filtering
					 * and returns FilteredArrList(Filtered)
					 * 
					 ********/
					if (constraint == null || constraint.length() == 0)
					{

						// set the Original result to return
						results.count = documentPoOriginalLists.size();
						// An empty constraint returns the original list object itself, which is
						// why deleteDocument checks identity.
						results.values = documentPoOriginalLists;
					}
					else
					{
						// Matching is a lowercase prefix test on name, then mobile number, then
						// application type. Because of the else-if chain a row matching several
						// fields is added once. Example: "9" matches mobile "91234567" but not
						// "89123456".
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < documentPoOriginalLists.size(); i++)
						{
							String name = documentPoOriginalLists.get(i).applicantName;
							String mobileNo = documentPoOriginalLists.get(i).applicantMobileNum;
							String applicationName = documentPoOriginalLists.get(i).applicationType;
							if (!StringUtil.isNullOrEmpty(name) && name.toLowerCase().startsWith(constraint.toString()))
							{

								FilteredArrList.add(documentPoOriginalLists.get(i));
							}
							else if (!StringUtil.isNullOrEmpty(mobileNo)
									&& mobileNo.toLowerCase().startsWith(constraint.toString()))
							{
								FilteredArrList.add(documentPoOriginalLists.get(i));

							}
							else if (!StringUtil.isNullOrEmpty(applicationName)
									&& applicationName.toLowerCase().startsWith(constraint.toString()))
							{
								FilteredArrList.add(documentPoOriginalLists.get(i));
							}

						}

						// set the Filtered result to return
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
						if (results.count <= 0)
						{
						}
					}
					return results;
				}
			};
			return filter;
		}
	}

	/**
	 * One-row section header that shows the title and hides the checkbox in the layout it
	 * inflates.
	 */
	private class TitleAdapter extends SimpleBaseAdapter
	{
		private Context context;

		private String title;

		public TitleAdapter(Context context, String title)
		{
			this.context = context;
			this.title = title;
		}

		@Override
		public int getCount()
		{
			return 1;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			if (convertView == null)
				convertView = View.inflate(this.context, R.layout.my_listings_active_srx_title, null);

			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
			textViewTitle.setText(title);

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_select_title);
			checkBox.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Deletes only files that exist; the result of delete() is not checked.
	 */
	public void deleteFile(File file)
	{
		if (file.exists())
			file.delete();
	}

	/**
	 * Asks the server to generate a PDF for the given application id and, when the response holds
	 * a non-empty "url", hands it to DownloadFile.
	 */
	public void generateMortgageApplicationPDF(String mortgageRequestID)
	{

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "generateMortgageApplicationPDF");
		parameters.put("mortgageApplicationId", mortgageRequestID);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgageConnect.cobroke",
				parameters, "url", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
				{

					@Override
					public void handleResponse(JSONObject json) throws Exception
					{
						String url = json.getString("url");

						if (!StringUtil.isNullOrEmpty(url))
						{
							DownloadFile(url);
						}

					}

				}).setCheckResponse(true).setCloseWhenError(false).execute();

	}

	/**
	 * First empties the pdf/agentconnect folder on external storage, then makes sure it exists and
	 * creates a file named "collated_pdf" plus the current day in dd-MMM-yyyy form. Next it copies
	 * the HTTP GET body into that file. afterTask opens the PDF only if the copy finished.
	 */
	public void DownloadFile(final String fileURL)
	{
		new SimpleTask(this)
		{

			private String fileName;
			private Bitmap bitmap;
			private boolean downloaded;

			@Override
			protected void inTask() throws Exception
			{

				File dir = new File(Environment.getExternalStorageDirectory(), "pdf/agentconnect");
				if (dir.isDirectory())
				{
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++)
					{
						new File(dir, children[i]).delete();
					}
				}

				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				File folder = new File(extStorageDirectory + "/pdf/", "agentconnect");
				if (!folder.exists())
				{
					folder.mkdirs();
				}

				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String formattedDate = df.format(c.getTime());
				fileName = "collated_pdf" + formattedDate + ".pdf";
				File file = new File(folder, fileName);

				try
				{
					file.createNewFile();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

				FileOutputStream f = null;
				InputStream in = null;
				HttpURLConnection connection = null;
				try
				{
					f = new FileOutputStream(file);
					URL url = new URL(fileURL);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(false);
					connection.connect();
					int status = connection.getResponseCode();

					System.out.println("conStatus " + status);
					// Only HTTP 200 is copied. Any other status leaves an empty file with
					// downloaded false, so no viewer is opened.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						in = connection.getInputStream();

						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						// read() returns -1 at end of stream, which ends the loop; each chunk
						// writes exactly the bytes read.
						while ((bytesRead = in.read(buffer)) > 0)
						{
							f.write(buffer, 0, bytesRead);
						}
						f.close();
						downloaded = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The exception is rethrown after logging, and the finally block still closes
					// the streams and disconnects the connection.
					throw e;
				}
				finally
				{
					Utils.closeQuietly(in);
					Utils.closeQuietly(f);
					if (connection != null)
						connection.disconnect();
				}
			}

			@Override
			protected void afterTask() throws Exception
			{

				if (downloaded)
					showPdf(fileName);

			}

		}.execute();

	}

	/**
	 * Rebuilds the path DownloadFile wrote to, so the folder and file name here must stay the same
	 * as there.
	 */
	public void showPdf(String fileName)
	{
		File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/" + fileName);
		Uri fileUri = Uri.fromFile(file);
		viewPdf(fileUri);
	}

	/**
	 * Sends an ACTION_VIEW intent with the PDF MIME type. If no installed app can handle it, the
	 * ActivityNotFoundException is caught and a dialog offers to open a store page for a PDF
	 * reader.
	 */
	public void viewPdf(Uri file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(file, "application/pdf");
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("No Application Found");
			alert.setMessage("Download one from Android Market?");
			alert.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					startActivity(marketIntent);
				}
			});
			alert.setNegativeButton("No, Thanks", null);
			alert.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for the request code set on row click and a RESULT_OK result; any other
		// result leaves the list as it is.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			loadMortgageApplications(null);
		}
	}

}
