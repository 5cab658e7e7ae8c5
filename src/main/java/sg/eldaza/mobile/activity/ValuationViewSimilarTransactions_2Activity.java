/*
 * Shows one valuation's address, price and size, fetches its comparable transactions from the
 * server and lists them with an average adjusted psf. It can also fetch the street's recent sale
 * or rental transactions on demand and pass them to another screen, and it can download a PDF
 * report to external storage and open it in a PDF viewer. getParametersFromIntent fills the fields
 * that setViews and every later request read, so it must run before setViews. setViews starts
 * loadTransactionsAndDisplay, whose response fills the shared transactions list that
 * calculateAveragePsf then averages. The report path runs from the download button through a
 * storage permission check to generateReport, DownloadFile, showPdf and viewPdf, and the
 * permission callbacks can re-enter generateReport.
 */
package sg.eldaza.mobile.activity;

import static sg.eldaza.mobile.common.StringUtil.isInteger;
import static sg.eldaza.mobile.common.StringUtil.isNullOrEmpty;
import static sg.eldaza.mobile.common.UIUtil.getAlertDialog;
import static sg.eldaza.mobile.common.UIUtil.getAlertDialogBuilder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.ValuationSimilarTransactionPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.listener.ReturnListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ValuationViewSimilarTransactions_2Activity extends BaseActivity {
	/**
	 * Final list shared between the load response and calculateAveragePsf, so it is refilled in
	 * place with clear and addAll rather than reassigned. The adapter receives the response list
	 * itself, not this field.
	 */
	private final List<ValuationSimilarTransactionPo> transactions = new ArrayList<ValuationSimilarTransactionPo>();
	/**
	 * All of these are raw intent strings. valuationPrice must parse as a double, because setViews
	 * formats it unconditionally. size and pesSize stay as text and are compared with "0" before
	 * any arithmetic.
	 */
	private String valuationId, address, valuationPrice, size, streetId, rentId;
	private String pesSize;
	private boolean includePes;
	private String leaseCommence;
	private boolean isHdb, isSale;
	/**
	 * Null until the first successful fetch, then used as a cache, so later taps on the button
	 * open the next screen without another request.
	 */
	private List<TransactionPO> latest30Transactions;
	/**
	 * Supplies projectId, srxValuationPrice and projectName to the report code. generateReport and
	 * DownloadFile dereference it, so the launching intent must carry "xValueRequest".
	 */
	private XValuationRequestPo xValuationRequestPo;
	private ListView transactionListView;
	/**
	 * Rebuilt each time calculateAveragePsf shows the info icon. The icon's listener reads this
	 * field at click time, so it always opens the latest dialog.
	 */
	private BuiltInPsfInfoDialog dialog;
	private ImageView btnDownload;

	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_view_similar_transactions_2;
	}

	@Override
	void getParametersFromIntent() {
		// Missing string extras come back as null. Missing booleans default to false, so an intent
		// without "isSale" takes the rental paths.
		valuationId = getIntent().getStringExtra("valuationId");
		address = getIntent().getStringExtra("address");
		valuationPrice = getIntent().getStringExtra("valuationPrice");
		size = getIntent().getStringExtra("size");
		streetId = getIntent().getStringExtra("streetId");
		pesSize = getIntent().getStringExtra("pesSize");
		includePes = getIntent().getBooleanExtra("includePes", false);
		isHdb = getIntent().getBooleanExtra("isHdb", false);
		leaseCommence = getIntent().getStringExtra("leaseCommence");
		isSale = getIntent().getBooleanExtra("isSale", false);
		rentId = getIntent().getStringExtra("rentId");
		// Cast from the serializable extra. It is null when the key is absent.
		xValuationRequestPo = (XValuationRequestPo) getIntent().getSerializableExtra("xValueRequest");
	}

	@Override
	void setViews() {
		findViewById(R.id.backButton).setOnClickListener(new ReturnListener(this));
		transactionListView = (ListView) findViewById(R.id.listView_transactions);
		btnDownload = (ImageView) findViewById(R.id.imgViewDownload);
		btnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report is generated at once only when storage permission is held. Otherwise
				// the request result arrives in onRequestPermissionsResult, which calls
				// generateReport if the permission is granted.
				if (PermissionUtil.PermissionGrantedForStorage(ValuationViewSimilarTransactions_2Activity.this))
					generateReport();
				else
					PermissionUtil.requestStoragePermission(ValuationViewSimilarTransactions_2Activity.this);

			}
		});
		// display address
		TextView textViewAddress = (TextView) findViewById(R.id.textView_address);
		String addressValue = address;
		// For HDB flats with a lease year, the age in years is the current calendar year minus
		// leaseCommence, so a year 25 years back appends 25 and the yrs string. leaseCommence must
		// be integer text, or parseInt throws.
		if (isHdb) {
			if (!isNullOrEmpty(leaseCommence)) {
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				int leaseCommenceInInt = Integer.parseInt(leaseCommence);
				addressValue = addressValue + " " + getString(R.string.lease1stCapital) + ": " + leaseCommence + " (" + (currentYear - leaseCommenceInInt) + " " + getString(R.string.yrs) + ")";
			}
		}
		textViewAddress.setText(addressValue);

		// display valuation price
		TextView textViewValuationPrice = (TextView) findViewById(R.id.textView_valuationPrice);
		// The "$,###" pattern groups thousands and keeps no decimals, so "850000.4" shows as
		// "$850,000".
		textViewValuationPrice.setText(getString(R.string.xValue) + getString(R.string.colon) + " " + new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)));

		// display valuation price calculation info
		ImageView imageViewValuationCalculationInfo = (ImageView) findViewById(R.id.imageView_valuationCalculationInfo);
		imageViewValuationCalculationInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAlertDialogBuilder(ValuationViewSimilarTransactions_2Activity.this).setTitle(R.string.xValueTm).setMessage(R.string.valuationRequests_xValueDefinition).setPositiveButton(R.string.ok, null).create().show();
			}
		});

		// display size
		TextView textViewSize = (TextView) findViewById(R.id.textView_size);
		String sizeText = getString(R.string.size) + ": " + size + " " + getString(R.string.sqft);
		// The external area is appended only when pesSize is a positive integer. For example,
		// "120" adds the externalArea label, 120 and sqft, while "0" or "12.5" adds nothing.
		if (!isNullOrEmpty(pesSize) && isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {
			sizeText = sizeText + " (" + getString(R.string.externalArea) + ": " + pesSize + " " + getString(R.string.sqft) + ")";
		}
		textViewSize.setText(sizeText);

		// load similar transactions; latest 30 transactions are loaded on demand
		loadTransactionsAndDisplay();
		findViewById(R.id.button_latest30Transactions).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a cached list the next screen opens directly. Otherwise a request is sent,
				// keyed by streetId.
				if (latest30Transactions != null) {
					goToLatest30Transactions();
				} else {
					// load transactions from server
					if (isSale) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("id", streetId);
						parameters.put("action", "loadHomeReportSaleTransactionRevised");

						new SimpleRequestResponseTask(ValuationViewSimilarTransactions_2Activity.this, PackageUtil.getBaseUrl(ValuationViewSimilarTransactions_2Activity.this) + "/mobile/android/loadHomeReport.mobile3", parameters, "SaleTransactionData", new SimpleRequestResponseTaskInterface() {
							@Override
							@SuppressWarnings("unchecked")
							public void handleResponse(JSONObject json) throws Exception {
								final Type collectionType = new TypeToken<TransactionsHolder>() {
								}.getType();
								// The inner field holds JSON as a string, not as an object, so it
								// is read with getString and parsed a second time by Gson into a
								// TransactionsHolder.
								TransactionsHolder transactionsHolder = new Gson().fromJson(json.getJSONObject("SaleTransactionData").getString("recentTransactionPO"), collectionType);
								// A null holder, a null list or an empty list shows the no-result
								// alert and leaves the cache null, so the next tap asks the server
								// again.
								if (transactionsHolder == null || transactionsHolder.getTransactionList() == null || transactionsHolder.getTransactionList().size() == 0) {
									UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactions_2Activity.this);
								} else {
									// The list is stored only while the cache is still null, so if
									// two taps sent overlapping requests, the first response to
									// arrive is the one kept.
									if (latest30Transactions == null) {
										latest30Transactions = transactionsHolder.getTransactionList();
									}
									goToLatest30Transactions();
								}
							}
						}).setCloseWhenError(false).execute();
					} else {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("id", streetId);
						parameters.put("action", "loadHomeReportRentalInformationRevised");

						new SimpleRequestResponseTask(ValuationViewSimilarTransactions_2Activity.this, PackageUtil.getBaseUrl(ValuationViewSimilarTransactions_2Activity.this) + "/mobile/android/loadHomeReport.mobile3", parameters, "RentalTransactionData", new SimpleRequestResponseTaskInterface() {
							@SuppressWarnings("unchecked")
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								final Type collectionType = new TypeToken<TransactionsHolder>() {
								}.getType();
								// Same double parsing as the sale branch, read from the rental
								// keys.
								TransactionsHolder transactionsHolder = new Gson().fromJson(json.getJSONObject("RentalTransactionData").getString("rentalTransactionPO"), collectionType);
								if (transactionsHolder == null || transactionsHolder.getTransactionList() == null || transactionsHolder.getTransactionList().size() == 0) {
									UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactions_2Activity.this);
								} else {
									if (latest30Transactions == null) {
										latest30Transactions = transactionsHolder.getTransactionList();
									}
									goToLatest30Transactions();
								}
							}
						}).setCloseWhenError(false).execute();
					}
				}
			}
		});
	}

	/**
	 * Asks the server to build the report for this request, project and street. The response must
	 * carry a non-empty, valid "url" for a download to start. Otherwise nothing happens and no
	 * message is shown.
	 */
	private void generateReport() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "generateXValuePropertyReport");
		parameters.put("requestId", valuationId);
		parameters.put("id", xValuationRequestPo.projectId);
		parameters.put("streetkey", streetId);
		// showFullReport is "false" when srxValuationPrice has a value other than "0". It is
		// "true" for null, empty or "0".
		if (!isNullOrEmpty(xValuationRequestPo.srxValuationPrice) && !"0".equalsIgnoreCase(xValuationRequestPo.srxValuationPrice)) {
		
			parameters.put("showFullReport", "false");
		} else {
			parameters.put("showFullReport", "true");
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3", parameters, "url", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// A response without "url" ends the flow silently.
				if (json.has("url")) {

					String reportUrl = json.getString("url");
					if (!isNullOrEmpty(reportUrl) && URLUtil.isValidUrl(reportUrl))
						DownloadFile(reportUrl);
					
				}
			}
		}).execute();

	}

	/**
	 * inTask clears the report folder, writes the downloaded PDF there and records success in
	 * downloaded. afterTask reads that flag to either open the file or ask the user to retry.
	 */
	public void DownloadFile(final String fileURL) {

		new SimpleTask(this) {
			private String fileName;
			private Bitmap bitmap;
			private boolean downloaded;

			protected void inTask() throws Exception {

				// clear previously downloaded reports
				File directory = new File(Environment.getExternalStorageDirectory(), "pdf/agentconnect");
				if (directory.isDirectory()) {
					System.out.println("has Directory ");
				    String[] children = directory.list();
				    for (int i = 0; i < children.length; i++) {
				    	System.out.println("has Directory "+children[i]);
				        new File(directory, children[i]).delete();
				    }
				}
				String root = Environment.getExternalStorageDirectory().toString();
				// Rebuilds the same pdf/agentconnect path and creates it, along with any missing
				// parents, when it does not exist yet.
				File myDir = new File(root + "/pdf/");
				File appdir = new File(myDir, "agentconnect");
				if (!appdir.exists()) {
					appdir.mkdirs();
				}
				
				java.util.Calendar calendar = Calendar.getInstance();
				// The name is projectName, then "_X-Value_report_", then the current date as
				// dd-MMM-yyyy in the default locale, then ".pdf". showPdf must be given this exact
				// name.
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String formattedDate = df.format(calendar.getTime());
				fileName = xValuationRequestPo.projectName+"_X-Value_report_"+formattedDate+ ".pdf";
				File destinationFile = new File(appdir, fileName);
			
				
				try {
					// A failure here is only logged. The FileOutputStream below also creates or
					// truncates the file.
					destinationFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				FileOutputStream fileOutputStream = null;
				InputStream input = null;
				HttpURLConnection con = null;
				try {
					fileOutputStream = new FileOutputStream(destinationFile);
					URL url = new URL(fileURL);
					con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setDoOutput(false);
					con.connect();
					int conStatus = con.getResponseCode();
					System.out.println("conStatus " + conStatus);
					// Only an HTTP 200 body is copied. Any other status leaves an empty file with
					// downloaded still false, so afterTask shows the retry message.
					if ((con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
						input = con.getInputStream();
						int read;
						byte[] buffer = new byte[1024];

						// Copies the body in chunks of up to 1024 bytes and stops when read
						// returns -1 at end of stream.
						while ((read = input.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, read);

						}
						fileOutputStream.close();
						// Set only after the whole body was written and the stream closed. An
						// exception part way through leaves it false.
						downloaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on failure, releasing the input stream, the output
					// stream and the connection.
					Utils.closeQuietly(input);
					Utils.closeQuietly(fileOutputStream);
					if (con != null) {
						con.disconnect();
					}
				}
			}

			@Override
			protected void afterTask() throws Exception {
				// showPdf rebuilds the path from fileName, so it must match the directory used in
				// inTask. The file is opened only when the download completed.
				if (downloaded) {
					showPdf(fileName);
				} else {
					getAlertDialog(ValuationViewSimilarTransactions_2Activity.this, "Agent Connect", "Please try to generate again").show();
				}
			}
		}.execute();

	}

	public void showPdf(String outFileName) {
		// The path must match the directory and name written in DownloadFile. Uri.fromFile gives a
		// file scheme Uri for the viewer intent.
		File file = new File(Environment.getExternalStorageDirectory()+"/pdf/agentconnect/"+ outFileName);
		getPackageManager();
		Uri outFile = Uri.fromFile(file);
		viewPdf(outFile);

	}

	public void viewPdf(Uri outFile) {
		// Asks any installed app that handles application/pdf to show the file. If none can,
		// ActivityNotFoundException leads to a dialog offering a store page for a PDF reader
		// through a market URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(outFile, "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Application Found");
			builder.setMessage("Download one from Android Market?");
			builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					startActivity(marketIntent);
				}
			});
			builder.setNegativeButton("No, Thanks", null);
			builder.create().show();
		}
	}

	private void goToLatest30Transactions() {
		// The list travels as a Gson JSON string extra, together with the isHdb and isSale flags,
		// for the next screen to parse.
		Intent intent = new Intent(this, Latest30TransactionsTable2Activity.class);
		intent.putExtra("transactions", new Gson().toJson(latest30Transactions));
		intent.putExtra("isHdb", isHdb);
		intent.putExtra("isSale", isSale);
		startActivity(intent);
	}

	@AuthenticationAspect.RequireAuthenticationClient
	private void loadTransactionsAndDisplay() {
		Map<String, String> parameters = new HashMap<String, String>();
		// Sale valuations are looked up by valuationId and rental ones by rentId. The action is
		// already in the URL query, so only the id is posted.
		if (isSale) {
			parameters.put("id", valuationId);
		} else {
			parameters.put("id", rentId);
		}

		new SimpleRequestResponseTask(ValuationViewSimilarTransactions_2Activity.this, PackageUtil.getBaseUrl(ValuationViewSimilarTransactions_2Activity.this) + "/common/sveMobile.agent?action=getValuationDetail", parameters, "data", new SimpleRequestResponseTaskInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// get transactions data
				final Type collectionType = new TypeToken<List<ValuationSimilarTransactionPo>>() {
				}.getType();
				// "comparables" holds a JSON array as a string, parsed by Gson into the typed
				// list. A missing key throws inside handleResponse.
				List<ValuationSimilarTransactionPo> transactions = new Gson().fromJson(json.getJSONObject("data").getString("comparables"), collectionType);
				
				if(json.getJSONObject("data").has("note")){
					json.getJSONObject("data").getString("note");
				}	
				
				//Checking is srx member
				String isSrxMember = UserDao.getIsSrxMember(ValuationViewSimilarTransactions_2Activity.this);
				// A null list or fewer than five comparables shows a notice dialog, unless the
				// stored member flag equals "Yes" in any case. For example, three results for a
				// non-member show the dialog and are still listed below.
				if (transactions == null || transactions.size() < 5) {
					if(isNullOrEmpty(isSrxMember)|| !isSrxMember.equalsIgnoreCase("Yes")){
						new AlertDialog.Builder(ValuationViewSimilarTransactions_2Activity.this).setMessage(R.string.valuationViewSimilarTransactions_notSrxMemberMessage).setNeutralButton(R.string.ok, null).create().show();
					}

				}

				// Only a non-empty result replaces the list and the adapter. A null or empty
				// result leaves earlier rows and psf views as they were.
				if (transactions != null && transactions.size() != 0) {
					// set transactions list
					ValuationViewSimilarTransactions_2Activity.this.transactions.clear();
					ValuationViewSimilarTransactions_2Activity.this.transactions.addAll(transactions);

					// calculate average psf
					calculateAveragePsf(json);

					// Runs before the adapter is attached, so every row is bound after its
					// adjustments are set.
					for (ValuationSimilarTransactionPo transactionInfo : transactions) {
						transactionInfo.setStandardAdjustments();
					}
					
					// Members get the notice text hidden. Everyone else sees it, with the same
					// case-insensitive "Yes" test as above.
					if(!isNullOrEmpty(isSrxMember) && isSrxMember.equalsIgnoreCase("Yes")){
						findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.GONE);
					}else{
						findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.VISIBLE);
					}

					// list all transactions
					SimilarTransactionAdapter adapter = new SimilarTransactionAdapter(ValuationViewSimilarTransactions_2Activity.this, transactions);
					transactionListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
			}
		}).setCloseWhenError(false).execute();
	}

	/**
	 * Averages valuerPsf over the entries whose value is present and parses. Null entries, blanks
	 * and unparsable text are skipped, not counted as zero. For example, "1000", "1200" and "abc"
	 * give 2200 / 2 = 1100, shown as "$1,100".
	 */
	private void calculateAveragePsf(JSONObject jsonData) {
		TextView textViewPsf = (TextView) findViewById(R.id.textView_avarageComparable);
		int count = 0;
		double totalPsf = 0;
		if (transactions != null) {
			for (ValuationSimilarTransactionPo transaction : transactions) {
				if (transaction != null) {
					String valuerPsf = transaction.getValuerPsf();
					if (!isNullOrEmpty(valuerPsf)) {
						try {
							totalPsf += Double.parseDouble(valuerPsf);
							count++;
						} catch (Exception e) {
						}
					}
				}
			}
		}

		// With no usable values, count stays 0 and the divisor becomes 1, so the view shows "$0"
		// instead of dividing by zero. "$,###.##" drops trailing zeros, so 1100.5 shows as
		// "$1,100.5".
		String psf = new DecimalFormat("$,###.##").format(totalPsf / (count == 0 ? 1 : count));
		textViewPsf.setText(getString(R.string.valuationViewSimilarTransactions_averageComparablePsf) + getString(R.string.colon) + " " + psf);

		String builtInPsf = "";
		TextView textViewBuiltInPsf = (TextView) findViewById(R.id.textView_builtInPsf);
		ViewGroup viewGroupLayoutPsf = (ViewGroup) findViewById(R.id.layout_psf);

		// The built-in psf is the valuation price over the total size. For example, 1000000 / 800
		// = 1250 shows as "$1,250". The row is shown only when PES is included and price, size and
		// pesSize are non-empty and not "0".
		if (includePes && !isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice) && !isNullOrEmpty(size) && !"0".equalsIgnoreCase(size) && !isNullOrEmpty(pesSize) && !"0".equalsIgnoreCase(pesSize)) {// show
			builtInPsf = new DecimalFormat("$,###.##").format(Double.parseDouble(valuationPrice) / Double.parseDouble(size));

			textViewBuiltInPsf.setVisibility(View.VISIBLE);
			viewGroupLayoutPsf.setVisibility(View.VISIBLE);
			textViewBuiltInPsf.setText(getString(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf) + getString(R.string.colon) + " " + builtInPsf);

		} else {// hide
			textViewBuiltInPsf.setVisibility(View.GONE);
			viewGroupLayoutPsf.setVisibility(View.GONE);
			// The text is cleared as well as hidden, so no stale value remains from an earlier
			// load.
			textViewBuiltInPsf.setText(null);
		}

		ImageView imageViewBuiltInPsfInfo = (ImageView) findViewById(R.id.imageView_builtInPsfInfo);
		// This test is stricter than the one above: pesSize must be a positive integer. For
		// example, "12.5" shows the built-in psf row but not its info icon.
		if (includePes && !isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice) && !isNullOrEmpty(size) && !"0".equalsIgnoreCase(size) && !isNullOrEmpty(pesSize) && isInteger(pesSize) && Integer.parseInt(pesSize) > 0) {// show
			imageViewBuiltInPsfInfo.setVisibility(View.VISIBLE);
			String pesAssumption = null;
			try {
				// A missing key or a missing data object leaves pesAssumption null, and the dialog
				// then uses "0.33" in its text.
				pesAssumption = jsonData.getJSONObject("data").getString("pesAssumption");
			} catch (Exception e) {
			}
			// Receives the already formatted average psf, the size and external area with sqft
			// appended, the price as "$,###" and the built-in psf string.
			dialog = new BuiltInPsfInfoDialog(ValuationViewSimilarTransactions_2Activity.this, psf, size + " " + getString(R.string.sqft), pesSize + " " + getString(R.string.sqft), new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)), builtInPsf, pesAssumption);
			imageViewBuiltInPsfInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show();
				}
			});

		} else {// hide
			imageViewBuiltInPsfInfo.setVisibility(View.GONE);
			// The listener is removed so a dialog from an earlier load can no longer be opened.
			imageViewBuiltInPsfInfo.setOnClickListener(null);
		}
	}

	/**
	 * Builds the AlertDialog once in its constructor with the calculation text filled in. show and
	 * close check isShowing so repeated calls do nothing.
	 */
	private class BuiltInPsfInfoDialog {
		private Context context;
		private Dialog dialog;

		public BuiltInPsfInfoDialog(Context context, String averageAdjustedPsf, String totalSize, String externalArea, String xValue, String builtInPsf, String pesAssumption) {
			this.context = context;

			View root = View.inflate(context, R.layout.built_in_psf_info_dialog, null);
			dialog = new AlertDialog.Builder(context).setTitle(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf).setView(root).setPositiveButton(R.string.ok, null).create();

			TextView textViewCalculationFormula = (TextView) root.findViewById(R.id.textView_buildInPsfCalculationFormula);
			// The formula resource is formatted with pesAssumption, or with "0.33" when
			// pesAssumption is null or empty.
			textViewCalculationFormula.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInPsfCalculation, isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption));

			TextView textViewCalculation1 = (TextView) root.findViewById(R.id.textView_buildInPsfCalculation1);
			// Text only, nothing is computed. The sizes already end in sqft, so it reads like
			// "$1,100 * (800 sqft - 100 sqft) + (0.33 * $1,100) * 100 sqft".
			textViewCalculation1.setText(averageAdjustedPsf + " * (" + totalSize + " - " + externalArea + ") + (" + (isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption) + " * " + averageAdjustedPsf + ") * " + externalArea);

			TextView textViewCalculation2 = (TextView) root.findViewById(R.id.textView_buildInPsfCalculation2);
			// Shows the formatted price followed by the built-in psf computed in
			// calculateAveragePsf.
			textViewCalculation2.setText(xValue + " (" + context.getString(R.string.valuationViewSimilarTransactions_builtInPsf) + ": " + builtInPsf + ")");
		}

		private void show() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@SuppressWarnings("unused")
		private void close() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Binds each comparable to a row view. Recycled rows are reused, so every row field is reset
	 * before it is filled.
	 */
	private class SimilarTransactionAdapter extends BaseAdapter {

		Context myContext;
		List<ValuationSimilarTransactionPo> similarTransactions;

		public SimilarTransactionAdapter(Context context, List<ValuationSimilarTransactionPo> similarTrans) {

			myContext = context;
			this.similarTransactions = similarTrans;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return similarTransactions == null ? 0 : similarTransactions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when there is no recycled view to reuse.
				convertView = View.inflate(myContext, R.layout.valuation_similar_transaction_layout, null);
			}

			TextView textViewSrxLogo = (TextView) convertView.findViewById(R.id.textViewSrxLogo);
			TextView textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
			TextView textviewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
			TextView textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
			TextView textViewPes = (TextView) convertView.findViewById(R.id.textViewAdjustPsf);
			TextView textViewLeaseCommerce = (TextView) convertView.findViewById(R.id.textViewLeaseTerm);
			TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			TextView textViewAdjustments = (TextView) convertView.findViewById(R.id.textViewAdJustMents);

			ValuationSimilarTransactionPo transactionPo = similarTransactions.get(position);
			// These fields are set only conditionally below, so clearing them stops a recycled row
			// from showing the previous transaction's values.
			textviewPrice.setText("");
			textViewSize.setText("");
			textViewPes.setText("");
			textViewLeaseCommerce.setText("");
			textViewDate.setText("");
			textViewAdjustments.setText("");
			// set address
			textViewAddress.setText(transactionPo.getAddress());

			// set srx logo
			if (!isNullOrEmpty(transactionPo.getSource()) && !transactionPo.getSource().equalsIgnoreCase("PUBLIC")) {
				textViewSrxLogo.setText("srx");
			} else {
				textViewSrxLogo.setText("");
			}

			// set price.
			if (!isNullOrEmpty(transactionPo.getPrice()) && !transactionPo.getPrice().equals("0")) {
				String price = new DecimalFormat("$###,###").format(Double.parseDouble(transactionPo.getPrice()));
				String psf = transactionPo.getPsf();
				if (!isNullOrEmpty(psf) && !psf.equalsIgnoreCase("0")) {
					price = price + "(" + new DecimalFormat("$###,###").format(Double.parseDouble(psf)) + " psf)";
				}

				textviewPrice.setText(price);
			}

			// set size
			String size = transactionPo.getSize();
			// Shows the size in sqft and its StringUtil.sqftToSqm conversion, each rounded to a
			// whole number by "###". Empty or "0" sizes leave the field blank.
			if (!isNullOrEmpty(size) && !size.equalsIgnoreCase("0")) {

				if (isNullOrEmpty(size)) {
					textViewSize.setText("N.A.");
				} else {
					String result = new DecimalFormat("###").format(Double.parseDouble(size)) + " " + getString(R.string.sqft) + new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(size))) + " " + getString(R.string.sqm);
					textViewSize.setText(result);
				}
			}

			String psf = transactionPo.getValuerPsf();
			// The adjusted psf keeps up to two decimals, so "1234.5" shows as "$1,234.5" followed
			// by the suffix.
			if (!isNullOrEmpty(psf) && !psf.equalsIgnoreCase("0")) {
				textViewPes.setText(new DecimalFormat("$###,###.##").format(Double.parseDouble(psf)) + "(Adj PSF))");
			}
			// set lease or sale type
			if (isSale) {
				if (isHdb) {
					String leaseCommerce = transactionPo.getLeaseCommence();
					if (!isNullOrEmpty(leaseCommerce) && !leaseCommerce.equalsIgnoreCase("0")) {
						textViewLeaseCommerce.setText(leaseCommerce + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommerce)) + " " + getString(R.string.yrs) + ")");
					}
				} else {
					textViewLeaseCommerce.setText(transactionPo.getTypeOfSale());
				}
			} else if (isHdb) {
				String leaseCommerce = transactionPo.getLeaseCommence();
				if (!isNullOrEmpty(leaseCommerce) && !leaseCommerce.equalsIgnoreCase("0")) {
					textViewLeaseCommerce.setText(getString(R.string.lease1stCapital) + " " + leaseCommerce + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommerce)) + " " + getString(R.string.yrs) + ")");
				}
			}

			// set date
			String timeStamp = transactionPo.getTimeInDate();
			if (!isNullOrEmpty(timeStamp)) {
				// timeInDate is read as epoch milliseconds, so non-numeric text throws from
				// Long.parseLong. DateUtil.convert formats the result as dd/MM/yyyy.
				String dateFormatted = DateUtil.convert(new Date(Long.parseLong(timeStamp)), "dd/MM/yyyy");
				if (!isNullOrEmpty(dateFormatted)) {
					textViewDate.setText(dateFormatted);
				}
			}

			// set adjustments
			if (!isNullOrEmpty(transactionPo.getStandardAdjustments())) {
				// The adjustments text is parsed as HTML, so markup in it is rendered rather than
				// shown literally.
				textViewAdjustments.setText(Html.fromHtml(transactionPo.getStandardAdjustments()));
			}

			return convertView;
		}

		/**
		 * Returns red for a value that parses to a negative number. It returns black for zero,
		 * positive, null or unparsable input, because the caught exception leaves color null. For
		 * example, "-3" gives red and "abc" gives black.
		 */
		public Integer getColor(Context context, String value) {

			Integer color = null;
			try {
				Double valueDouble = Double.parseDouble(value);
				if (valueDouble < 0) {
					color = context.getResources().getColor(R.color.red);
				}
			} catch (Exception e) {
			}

			if (color == null) {
				color = context.getResources().getColor(R.color.black);
			}

			return color;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			// MY_PERMISSIONS_REQUEST_STORAGE is the request code passed to
			// showPermissionSettingYesNO below. On return from settings the user is asked to retry
			// instead of the report being generated automatically.
			case PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE:
				getAlertDialog(this, "Agent Connect", "Please try to generate again").show();
				break;
			default:

				break;
		}

		// Called for every request code, after any storage-specific handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		// Storage permission results use request code MY_PERMISSIONS_REQUEST_STORAGE. A refusal
		// offers to open the permission settings under the same code.
		case PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE:

			// A grant goes straight to generateReport, so the user does not need to tap the
			// download button again.
			if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
				generateReport();

			} else {

				PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission, report cannot be generated.Do you want to allow storage permission?", PermissionUtil.MY_PERMISSIONS_REQUEST_STORAGE);
			}
			break;
		}
		// Passed on for every request code after the storage case is handled.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
