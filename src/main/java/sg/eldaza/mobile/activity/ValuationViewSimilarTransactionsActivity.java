/*
 * Shows the comparable transactions behind one property valuation in a horizontally scrolling
 * table, under a header that sums up the valued address, value, size and price per square foot.
 * The intent extras read in getParametersFromIntent drive everything after them. setViews fills
 * the header and wires the buttons, then loadTransactionsAndDisplay fetches the comparables, fills
 * the shared transactions list, builds the columns through addColumnsToTableView and attaches a
 * foot view that averages the adjusted psf and rewrites the top psf label. Each column pairs a
 * CellViewValueFormatter with an optional CellViewValueColor inside
 * SimilarTransactionsTableColumnView. A separate button fetches the street's latest transactions,
 * caches them and hands them as JSON to Latest30TransactionsTableActivity.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TableView;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.ValuationSimilarTransactionPo;
import sg.eldaza.mobile.listener.ReturnListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ValuationViewSimilarTransactionsActivity extends BaseActivity {
	
	/**
	 * Final so that the same list object stays bound as the table's data source; the load handler
	 * clears and refills it, and the foot view averages over it.
	 */
	private final List<ValuationSimilarTransactionPo> transactions = new ArrayList<ValuationSimilarTransactionPo>();
	private TableView tableViewTransactions;
	private View viewLeftMessageContainer;
	private View viewRightMessageContainer;
	private String valuationId;
	private String address;
	private String valuationPrice;
	private String size;
	private String pesSize;
	private boolean isHdb;
	private String leaseCommence;
	private boolean isSale;
	private String rentId;
	private String streetId;
	private boolean includePes;
	private TextView textViewPsf;
	/**
	 * Rebuilt each time the foot view renders with PES shown; both the foot info icon and the top
	 * psf info icon open whichever instance was stored last.
	 */
	private BuiltInPsfInfoDialog dialog;
	private ImageView imageViewPsfInfo;
	/**
	 * Cache for the latest-transactions button: null until the first non-empty response, after
	 * which taps open the next screen without another request.
	 */
	private List<TransactionPO> latest30Transactions;
	
	@Override
	protected int getRootLayout() {
		return R.layout.valuation_view_similar_transactions;
	}

	@Override
	protected void getParametersFromIntent() {
		// Every value is optional in the intent: string extras come back null when missing and
		// boolean extras default to false, so a missing isSale takes the rental path.
		this.valuationId = this.getIntent().getStringExtra("valuationId");
		this.address = this.getIntent().getStringExtra("address");
		this.valuationPrice = this.getIntent().getStringExtra("valuationPrice");
		this.size = this.getIntent().getStringExtra("size");
		this.streetId = this.getIntent().getStringExtra("streetId");
		this.pesSize = this.getIntent().getStringExtra("pesSize");
		this.includePes = this.getIntent().getBooleanExtra("includePes", false);
		this.isHdb = this.getIntent().getBooleanExtra("isHdb", false);
		this.leaseCommence = this.getIntent().getStringExtra("leaseCommence");
		this.isSale = this.getIntent().getBooleanExtra("isSale", false);
		this.rentId = this.getIntent().getStringExtra("rentId");
	}

	@Override
	protected void setViews() {
		this.findViewById(R.id.button_close).setOnClickListener(new ReturnListener(this));
		this.imageViewPsfInfo = (ImageView) this.findViewById(R.id.imageView_psfInfo);
		this.viewLeftMessageContainer = this.findViewById(R.id.linearLayout_leftContainer);
		this.viewRightMessageContainer = this.findViewById(R.id.linearLayout_rightContainer);
		// The left and right containers act as scroll buttons; the scroll listener below manages
		// their visibility.
		this.viewLeftMessageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tableViewTransactions.scrollToLeft();
			}
		});
		this.viewRightMessageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tableViewTransactions.scrollToRight();
			}
		});
		
		TextView textViewAddress = (TextView) this.findViewById(R.id.textView_address);
		String addressValue = this.address;
		// For HDB with a lease year, the address gets a suffix with the lease start and the years
		// since then; a lease that started 20 years before the current calendar year reads "(20
		// yrs)". parseInt requires leaseCommence to be a plain integer year.
		if (this.isHdb) {
			if (! StringUtil.isNullOrEmpty(this.leaseCommence)) {
				addressValue += " " + this.getString(R.string.lease1stCapital) + ": " + this.leaseCommence + " ("
						+ (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(this.leaseCommence))
						+ " " + this.getString(R.string.yrs) + ")";
			}
		}
		textViewAddress.setText(addressValue);
		
		TextView textViewValuationPrice = (TextView) this.findViewById(R.id.textView_valuationPrice);
		// The pattern gives a dollar prefix, thousands grouping and no decimals, so "850000" shows
		// as "$850,000"; valuationPrice must parse as a number here.
		textViewValuationPrice.setText(this.getString(R.string.xValue) + this.getString(R.string.colon) + " " + new DecimalFormat("$,###").format(Double.parseDouble(this.valuationPrice)));
		
		ImageView imageViewValuationCalculationInfo = (ImageView) this.findViewById(R.id.imageView_valuationCalculationInfo);
		imageViewValuationCalculationInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.getAlertDialogBuilder(ValuationViewSimilarTransactionsActivity.this).setTitle(R.string.xValueTm)
				.setMessage(R.string.valuationRequests_xValueDefinition)
				.setPositiveButton(R.string.ok, null).create().show();
			}
		});
		
		TextView textViewSize = (TextView) this.findViewById(R.id.textView_size);
		String sizeText = this.getString(R.string.size) + ": " + this.size + " " + this.getString(R.string.sqft);
		// The external area is appended only when pesSize is a positive integer, so "0", blank or
		// non-numeric values leave the total size on its own.
		if (! StringUtil.isNullOrEmpty(this.pesSize) && StringUtil.isInteger(this.pesSize) && Integer.parseInt(this.pesSize) > 0) {
			sizeText += " (" + this.getString(R.string.externalArea) + ": " + this.pesSize + " " + this.getString(R.string.sqft) + ")";
		}
		textViewSize.setText(sizeText);
		
		this.textViewPsf = (TextView) this.findViewById(R.id.textView_psf);
		// Placeholder until the foot view renders and replaces it with either the built-in
		// adjusted psf or the average comparable psf.
		this.textViewPsf.setText(this.getString(R.string.psf) + ":");
		
		this.tableViewTransactions = (TableView) this.findViewById(R.id.tableView_transactions);
		this.tableViewTransactions.setHorizontalScrollAnimation(new TableView.OnHorizontalScrollChangedAnimationLisener() {
			@Override
			public void onHorizontalScrollChangedAnimation(int l, int t, int oldl, int oldt) {
				// l is the new horizontal scroll offset. With a visible width of 400 and an actual
				// width of 1000, l = 300 gives 700 < 1000 (middle, both hints shown), while l =
				// 600 gives 1000, which is not less than 1000, so the right hint hides.
				if (l <= 0) {
					//at left
					viewLeftMessageContainer.setVisibility(View.INVISIBLE);
					viewRightMessageContainer.setVisibility(View.VISIBLE);
				} else if ((tableViewTransactions.getVisibleWidth() + l) < tableViewTransactions.getActualWidth()) {
					//at middle
					viewLeftMessageContainer.setVisibility(View.VISIBLE);
					viewRightMessageContainer.setVisibility(View.VISIBLE);
				} else {
					//at right
					viewLeftMessageContainer.setVisibility(View.VISIBLE);
					viewRightMessageContainer.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		this.findViewById(R.id.button_latest30Transactions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A cached list skips the network entirely. Otherwise the request uses streetId
				// and an action chosen by isSale, and the response key passed to the task matches
				// the object read in handleResponse.
				if (latest30Transactions != null) {
					goToLatest30Transactions();
				} else {

					if (ValuationViewSimilarTransactionsActivity.this.isSale) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("id", streetId);
						parameters.put("action", "loadHomeReportSaleTransactionRevised");
						new SimpleRequestResponseTask(ValuationViewSimilarTransactionsActivity.this,
								PackageUtil.getBaseUrl(ValuationViewSimilarTransactionsActivity.this) + "/mobile/android/loadHomeReport.mobile3",
								parameters, "SaleTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
	
							@Override
							public void handleResponse(org.json.JSONObject json) throws Exception {
								Type collectionType = new TypeToken<TransactionsHolder>(){}.getType();
								// recentTransactionPO arrives as a JSON string nested inside
								// SaleTransactionData, so it is read with getString and decoded
								// separately by Gson.
								TransactionsHolder transactionsHolder = new Gson().fromJson(json.getJSONObject("SaleTransactionData").getString("recentTransactionPO"), collectionType);
								// On an empty result nothing is cached, so the next tap sends the
								// request again instead of opening an empty table.
								if (transactionsHolder == null || transactionsHolder.getTransactionList() == null || transactionsHolder.getTransactionList().size() == 0) {
									UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactionsActivity.this);
									return;
								}
								
								//cache
								if (latest30Transactions == null) {
									latest30Transactions = transactionsHolder.getTransactionList();
								}
								
								goToLatest30Transactions();
							}
						}).setCloseWhenError(false).execute();
					} else {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("id", streetId);
						parameters.put("action", "loadHomeReportRentalInformationRevised");
						new SimpleRequestResponseTask(ValuationViewSimilarTransactionsActivity.this,
								PackageUtil.getBaseUrl(ValuationViewSimilarTransactionsActivity.this) + "/mobile/android/loadHomeReport.mobile3",
								parameters, "RentalTransactionData", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
	
							@Override
							public void handleResponse(org.json.JSONObject json) throws Exception {
								Type collectionType = new TypeToken<TransactionsHolder>(){}.getType();
								// Same flow as the sale branch, but the list sits under
								// rentalTransactionPO inside RentalTransactionData.
								TransactionsHolder transactionsHolder = new Gson().fromJson(json.getJSONObject("RentalTransactionData").getString("rentalTransactionPO"), collectionType);
								if (transactionsHolder == null || transactionsHolder.getTransactionList() == null || transactionsHolder.getTransactionList().size() == 0) {
									UIUtil.showNoResultAlertDialog(ValuationViewSimilarTransactionsActivity.this);
									return;
								}
								
								//cache
								if (latest30Transactions == null) {
									latest30Transactions = transactionsHolder.getTransactionList();
								}
								
								goToLatest30Transactions();
							}
						}).setCloseWhenError(false).execute();
					}
				}
			}
		});
		
		// In landscape the top summary container is removed to leave more height for the table.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.findViewById(R.id.relativeLayout_topContainer).setVisibility(View.GONE);
		}

		//read data from web
		this.loadTransactionsAndDisplay();
	}
		
	private void goToLatest30Transactions() {
		Intent intent = new Intent(ValuationViewSimilarTransactionsActivity.this, Latest30TransactionsTableActivity.class);
		// The cached list travels as a JSON string, together with the two flags that decide which
		// columns the next screen presents.
		intent.putExtra("transactions", new Gson().toJson(latest30Transactions));
		intent.putExtra("isHdb", isHdb);
		intent.putExtra("isSale", isSale);
		startActivity(intent);
	}
	
	@AuthenticationAspect.RequireAuthenticationClient
	private void loadTransactionsAndDisplay() {
		Map<String, String> parameters = new HashMap<String, String>();
		// Sale valuations are looked up by valuationId and rental ones by rentId; the same
		// endpoint serves both.
		if(this.isSale) {
			parameters.put("id", this.valuationId);
		} else {
			parameters.put("id", this.rentId);
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getValuationDetail",
				parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(final org.json.JSONObject json) throws Exception {
				Type collectionType = new TypeToken<List<ValuationSimilarTransactionPo>>(){}.getType();
				// comparables is a JSON string inside data that Gson decodes into the row objects;
				// note is optional and stays empty when absent.
				final List<ValuationSimilarTransactionPo> transactions = new Gson().fromJson(json.getJSONObject("data").getString("comparables"), collectionType);
				String note = "";
				if(json.getJSONObject("data").has("note")) {
					note = json.getJSONObject("data").getString("note");
				}
				final String noteFinal = note;

				String isSrxMember = UserDao.getIsSrxMember(ValuationViewSimilarTransactionsActivity.this);
				// The membership notice appears when there are fewer than five comparables (or
				// none) and the stored member flag is not "Yes" (ignoring case). It is shown
				// before the empty check, so a non-member with zero results still sees it.
				if ((transactions == null || transactions.size() < 5) && (StringUtil.isNullOrEmpty(isSrxMember) || (! isSrxMember.equalsIgnoreCase("Yes")))) {
					new AlertDialog.Builder(ValuationViewSimilarTransactionsActivity.this)
					.setMessage(R.string.valuationViewSimilarTransactions_notSrxMemberMessage)
					.setNeutralButton(R.string.ok, null)
					.create().show();
				}
				
				// Without comparables the table is left untouched, so the columns and the foot
				// view are never set up.
				if (transactions == null || transactions.size() == 0) {
					return;
				}
				
				//calculate the standard adjustments
				for (ValuationSimilarTransactionPo transactionInfo : transactions) {
					// Each row computes its own standard adjustments before display, because the
					// standardAdjustments column and its red colouring read that value.
					transactionInfo.setStandardAdjustments();
				}
				
				// The inline non-member message follows the same "Yes" test as the dialog above.
				if (! StringUtil.isNullOrEmpty(isSrxMember) && isSrxMember.equalsIgnoreCase("Yes")) {
					ValuationViewSimilarTransactionsActivity.this.findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.GONE);
				} else {
					ValuationViewSimilarTransactionsActivity.this.findViewById(R.id.textView_nonSrxMemberMessage).setVisibility(View.VISIBLE);
				}
				
				ValuationViewSimilarTransactionsActivity.this.transactions.clear();
				ValuationViewSimilarTransactionsActivity.this.transactions.addAll(transactions);
				// The data source is set before the columns are added and the foot view is
				// attached; notifyDataSetChangedAndRedrawTable at the end draws everything
				// together.
				ValuationViewSimilarTransactionsActivity.this.tableViewTransactions.setDataSource(ValuationViewSimilarTransactionsActivity.this.transactions);
				ValuationViewSimilarTransactionsActivity.this.addColumnsToTableView();
				ValuationViewSimilarTransactionsActivity.this.tableViewTransactions.setTableFootView(new TableView.TableFootView() {
					@Override
					public View getFootView(final Context context, View convertView, ViewGroup parent) {
						// The width is set only when the view is first inflated; a recycled view
						// keeps its earlier width.
						if (convertView == null) {
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(R.layout.viewsimilartransactions_foot, parent, false);
							
							//set the width of the foot view to match the table columns
							int columns = 7;
							if (ValuationViewSimilarTransactionsActivity.this.isSale) {
								if (ValuationViewSimilarTransactionsActivity.this.isHdb) {
									columns = 8;
								} else {
									columns = 8;
								}
							} else {
								if (ValuationViewSimilarTransactionsActivity.this.isHdb) {
									columns = 8;
								} else {
									columns = 7;
								}
							}
							convertView.getLayoutParams().width = (int)PackageUtil.spToPixels(ValuationViewSimilarTransactionsActivity.this, columns * 100 + 140);
							convertView.requestLayout();
						}
						
						TextView textViewNote = (TextView) convertView.findViewById(R.id.textView_note);
						// An empty note leaves whatever text the layout or a recycled view already
						// holds.
						if (! StringUtil.isNullOrEmpty(noteFinal)) {
							textViewNote.setText(noteFinal);
						}
						
						//calculate the average psf
						TextView textViewPsf = (TextView) convertView.findViewById(R.id.textView_psf);
						// Averages valuerPsf, the adjusted psf column, over rows that are
						// non-null, non-empty and parseable; other rows are skipped without being
						// counted. Values "1200", "1300" and "" give 2500 / 2 = "$1,250".
						int count = 0;
						double totalPsf = 0;
						for (ValuationSimilarTransactionPo transaction : ValuationViewSimilarTransactionsActivity.this.transactions) {
							if (transaction == null) {
								continue;
							}
							String valuerPsf = transaction.getValuerPsf();
							if (StringUtil.isNullOrEmpty(valuerPsf)) {
								continue;
							}
							try {
								totalPsf += Double.parseDouble(valuerPsf);
								count++;
							} catch (Exception e) {}
						}
						DecimalFormat format = new DecimalFormat("$,###.##");
						// Guards the division: with no usable rows totalPsf is 0, so the average
						// prints as "$0".
						if (count == 0) {
							count = 1;
						}
						String psf = format.format(totalPsf / count);
						textViewPsf.setText(context.getString(R.string.valuationViewSimilarTransactions_averageComparablePsf)
								+ context.getString(R.string.colon) + " " + psf);
						
						//calculate the PES adjusted PSF
						String builtInPsf = "";
						TextView textViewBuiltInPsf = (TextView) convertView.findViewById(R.id.textView_builtInPsf);
						// The built-in adjusted psf is valuationPrice divided by size, so
						// "1000000" / "1000" gives "$1,000". It is shown only with includePes and
						// with non-empty, non-"0" price, size and pesSize; otherwise the label is
						// hidden and builtInPsf stays empty.
						if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice)
								&& ! StringUtil.isNullOrEmpty(size) && !"0".equalsIgnoreCase(size)
								&& ! StringUtil.isNullOrEmpty(ValuationViewSimilarTransactionsActivity.this.pesSize) && ! "0".equalsIgnoreCase(ValuationViewSimilarTransactionsActivity.this.pesSize)) {
							builtInPsf = new DecimalFormat("$,###.##").format(Double.parseDouble(valuationPrice) / Double.parseDouble(size));
							textViewBuiltInPsf.setVisibility(View.VISIBLE);
							textViewBuiltInPsf.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf)
									+ context.getString(R.string.colon) + " " + builtInPsf);
						} else {
							textViewBuiltInPsf.setVisibility(View.GONE);
							textViewBuiltInPsf.setText(null);
						}
						
						ImageView imageViewBuiltInPsfInfo = (ImageView) convertView.findViewById(R.id.imageView_builtInPsfInfo);
						// A stricter check than the one above: pesSize must also be a positive
						// integer before the info icons appear and the explanation dialog is
						// built.
						if (includePes && !StringUtil.isNullOrEmpty(valuationPrice) && !"0".equalsIgnoreCase(valuationPrice)
								&& ! StringUtil.isNullOrEmpty(size) && !"0".equalsIgnoreCase(size)
								&& ! StringUtil.isNullOrEmpty(ValuationViewSimilarTransactionsActivity.this.pesSize) && StringUtil.isInteger(ValuationViewSimilarTransactionsActivity.this.pesSize) && Integer.parseInt(ValuationViewSimilarTransactionsActivity.this.pesSize) > 0) {
							imageViewBuiltInPsfInfo.setVisibility(View.VISIBLE);
							
							// pesAssumption is optional in the response; a missing key throws,
							// which leaves null, and the dialog then falls back to 0.33.
							String pesAssumption = null;
							try {
								pesAssumption = json.getJSONObject("data").getString("pesAssumption");
							} catch (Exception e) {
							}
							
							dialog = new BuiltInPsfInfoDialog(context, psf,
									size + " " + getString(R.string.sqft),
									pesSize + " " + getString(R.string.sqft),
									new DecimalFormat("$,###").format(Double.parseDouble(valuationPrice)),
									builtInPsf,
									pesAssumption);
							imageViewBuiltInPsfInfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.show();
								}
							});
							
							// The top psf info icon opens the same dialog as the one in the foot
							// row.
							ValuationViewSimilarTransactionsActivity.this.imageViewPsfInfo.setVisibility(View.VISIBLE);
							ValuationViewSimilarTransactionsActivity.this.imageViewPsfInfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.show();
								}
							});
						} else {
							imageViewBuiltInPsfInfo.setVisibility(View.GONE);
							imageViewBuiltInPsfInfo.setOnClickListener(null);
							
							// The foot icon loses its listener, while the top icon is only hidden.
							ValuationViewSimilarTransactionsActivity.this.imageViewPsfInfo.setVisibility(View.GONE);
						}
						
						//show corresponding PSF on top
						boolean includePesFlag = includePes;
						// The top label shows the built-in psf when PES is included and pesSize is
						// a positive integer; otherwise it shows the average comparable psf from
						// above.
						if (! StringUtil.isNullOrEmpty(pesSize) & includePesFlag && StringUtil.isInteger(pesSize)
								&& Integer.parseInt(pesSize) > 0) {
							ValuationViewSimilarTransactionsActivity.this.textViewPsf.setText(getString(R.string.psf) + ": " + builtInPsf);
						} else {
							ValuationViewSimilarTransactionsActivity.this.textViewPsf.setText(getString(R.string.psf) + ": " + psf);
						}
						
						return convertView;
					}
				});
				
				ValuationViewSimilarTransactionsActivity.this.tableViewTransactions.notifyDataSetChangedAndRedrawTable();
			}
		}).setCloseWhenError(false).execute();
	}
	
	/**
	 * Wraps an AlertDialog that explains the built-in adjusted psf. It only assembles display
	 * strings from its arguments and does no arithmetic.
	 */
	private class BuiltInPsfInfoDialog {
		private Context context;
		private Dialog dialog;
		
		public BuiltInPsfInfoDialog(Context context, String averageAdjustedPsf,
				String totalSize, String externalArea, String xValue, String builtInPsf, String pesAssumption) {
			this.context = context;
			View root = View.inflate(context, R.layout.built_in_psf_info_dialog, null);
			this.dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.valuationViewSimilarTransactions_builtInAdjustedPsf).setView(root)
			.setPositiveButton(R.string.ok, null).create();
			
			TextView textViewCalculationFormula = (TextView) root.findViewById(R.id.textView_buildInPsfCalculationFormula);
			// The formula text takes the PES ratio as a format argument and uses 0.33 when
			// pesAssumption is empty.
			textViewCalculationFormula.setText(context.getString(R.string.valuationViewSimilarTransactions_builtInPsfCalculation
					, StringUtil.isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption));
			
			TextView textViewCalculation1 = (TextView) root.findViewById(R.id.textView_buildInPsfCalculation1);
			// Builds text such as "$1,250 * (1000 sqft - 100 sqft) + (0.33 * $1,250) * 100 sqft"
			// from the already formatted strings.
			textViewCalculation1.setText(averageAdjustedPsf + " * (" + totalSize + " - " + externalArea + ") + (" + (StringUtil.isNullOrEmpty(pesAssumption) ? "0.33" : pesAssumption) + " * " + averageAdjustedPsf + ") * " + externalArea);
			
			TextView textViewCalculation2 = (TextView) root.findViewById(R.id.textView_buildInPsfCalculation2);
			textViewCalculation2.setText(xValue + " (" + context.getString(R.string.valuationViewSimilarTransactions_builtInPsf) + ": " + builtInPsf + ")");
		}
		
		private void show() {
			// Guards against showing the dialog twice when both icons or repeated taps trigger it.
			if (! this.dialog.isShowing()) {
				this.dialog.show();
			}
		}
		
		@SuppressWarnings("unused")
		private void close() {
			// Dismisses only when the dialog is showing, so calling it on a closed dialog does
			// nothing.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}

	}
	
	private void addColumnsToTableView() {
		// The second argument names the row field each column shows, such as valuerPsf, whose
		// getter the foot view also reads. The call order is the column order, and only the
		// address column uses the wider head and content layouts.
		this.tableViewTransactions.addColumn(this.getString(R.string.address), "address", null,
				new SimilarTransactionsTableColumnView(R.layout.viewsimilartransactions_headcell_wider,  R.layout.viewsimilartransactions_contentcell_wider,
						new DefaultFormatter(), null));
		this.tableViewTransactions.addColumn(this.getString(R.string.price), "price", null,
				new SimilarTransactionsTableColumnView(this.isSale ? new CurrencyKFormatter("$###,###k") : new DefaultDecimalFormatter("$###,###"), null));
		this.tableViewTransactions.addColumn(this.getString(R.string.size), "size", null,
				new SimilarTransactionsTableColumnView(new SizeFormatter(), null));
		this.tableViewTransactions.addColumn(this.getString(R.string.date), "timeInDate", null,
				new SimilarTransactionsTableColumnView(new TimeStampFormatter("dd/MM/yyyy"), null));
		this.tableViewTransactions.addColumn(this.getString(R.string.psf), "psf", null,
				new SimilarTransactionsTableColumnView(new NumberUnitFormatter("$###,###.##"), null));
		// The column between psf and source depends on the flags: lease start for HDB sale or
		// rental, type of sale for non-HDB sale, and none for non-HDB rental. The foot view width
		// counts these columns.
		if (this.isSale) {
			if (this.isHdb) {
				this.tableViewTransactions.addColumn(this.getString(R.string.lease1stCapital), "leaseCommence", null,
						new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));
			} else {
				this.tableViewTransactions.addColumn(this.getString(R.string.typeOfSale), "typeOfSale", null,
						new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
			}
		} else {
			if (this.isHdb) {
				this.tableViewTransactions.addColumn(this.getString(R.string.lease1stCapital), "leaseCommence", null,
						new SimilarTransactionsTableColumnView(new LeaseCommenceFormatter(), null));

			}
		}
		
		this.tableViewTransactions.addColumn(this.getString(R.string.source), "source", null,
				new SimilarTransactionsTableColumnView(new DefaultFormatter(), null));
		// Only this column is coloured, with red marking negative adjustments.
		this.tableViewTransactions.addColumn(this.getString(R.string.valuationViewSimilarTest), "standardAdjustments", null,
				new SimilarTransactionsTableColumnView(new DefaultFormatter(), new RedColorIfNegative()));
		this.tableViewTransactions.addColumn(this.getString(R.string.valuationViewSimilarTransactions_adjustedPsf), "valuerPsf", null,
				new SimilarTransactionsTableColumnView(new NumberUnitFormatter("$###,###.##"), null));
	}
	
	private class DefaultFormatter implements CellViewValueFormatter {
		@Override
		public String formatValue(String value) {
			// A null or empty cell shows "N.A." in every formatter here.
			return StringUtil.isNullOrEmpty(value) ? "N.A." : value;
		}
	}
	
	private class TimeStampFormatter implements CellViewValueFormatter {
		private String format;
		
		public TimeStampFormatter(String format) {
			this.format = format;
		}
		
		@Override
		public String formatValue(String value) {
			// The value is parsed as a millisecond timestamp and formatted by DateUtil with the
			// given pattern, here dd/MM/yyyy.
			return StringUtil.isNullOrEmpty(value) ? "N.A." : DateUtil.convert(new Date(Long.parseLong(value)), this.format);
		}
	}
	
	private class DefaultDecimalFormatter implements CellViewValueFormatter {
		private String format;
		
		public DefaultDecimalFormatter(String format) {
			this.format = format;
		}
		
		@Override
		public String formatValue(String value) {
			// With "$###,###", a value of "2500.4" prints as "$2,500"; the value must parse as a
			// double.
			return StringUtil.isNullOrEmpty(value) ? "N.A." : new DecimalFormat(this.format).format(Double.parseDouble(value));
		}
	}
	
	private class CurrencyKFormatter implements CellViewValueFormatter {
		private String format;
		
		public CurrencyKFormatter(String format) {
			this.format = format;
		}
		
		@Override
		public String formatValue(String value) {
			// Divides by 1000 before formatting, so the pattern's literal k marks thousands.
			return StringUtil.isNullOrEmpty(value) ? "N.A." : new DecimalFormat(this.format).format(Double.parseDouble(value) / 1000.0);
		}
	}
	
	private class NumberUnitFormatter implements CellViewValueFormatter {
		private String format;
		private String prefix;
		private String suffix;
		
		public NumberUnitFormatter(String format) {
			this(format, null, null);
		}
		
		public NumberUnitFormatter(String format, String prefix, String suffix) {
			this.format = format;
			this.prefix = prefix;
			this.suffix = suffix;
		}
		
		@Override
		public String formatValue(String value) {
			String result;
			if (StringUtil.isNullOrEmpty(value)) {
				result = "N.A.";
			} else {
				result = new DecimalFormat(this.format).format(Double.parseDouble(value));
				if (StringUtil.isNullOrEmpty(prefix) == false) {
					result = this.prefix + result;
				}
				if (StringUtil.isNullOrEmpty(suffix) == false) {
					result = result + this.suffix;
				}
			}
			return result;
		}
	}
	
	private class RedColorIfNegative implements CellViewValueColor {
		@Override
		public Integer getColor(Context context, String value) {
			Integer resultColor = null;
			try {
				Double valueDouble = Double.parseDouble(value);
				if (valueDouble < 0) {
					resultColor = context.getResources().getColor(R.color.red);
				}
			} catch (Exception e) {}
			if (resultColor == null) {
				resultColor = context.getResources().getColor(R.color.black);
			}
			return resultColor;
		}
	}
	
	private class LeaseCommenceFormatter implements CellViewValueFormatter {
		@Override
		public String formatValue(String value) {
			// "0" or empty means no lease year and gives "N.A."; otherwise the years since the
			// lease started are appended, counted from the current calendar year.
			return StringUtil.isNullOrEmpty(value) || value.equalsIgnoreCase("0") ? "N.A." : value
					+ " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(value))
					+ " " + ValuationViewSimilarTransactionsActivity.this.getString(R.string.yrs) + ")";
		}
	}
	
	private class SizeFormatter implements CellViewValueFormatter {
		@Override
		public String formatValue(String value) {
			// Gives two lines, square feet over square metres, each rounded to a whole number
			// without grouping; getContentCell turns the newline into a line break.
			return StringUtil.isNullOrEmpty(value) ? "N.A." : new DecimalFormat("###").format(Double.parseDouble(value)) + " "
					+ ValuationViewSimilarTransactionsActivity.this.getString(R.string.sqft) + "\n" + new DecimalFormat("###").format(StringUtil.sqftToSqm(Double.parseDouble(value))) + " "
					+ ValuationViewSimilarTransactionsActivity.this.getString(R.string.sqm);
		}
	}
	
	/**
	 * Turns a raw cell string into display text; it must not return null, since getContentCell
	 * calls replace on the result.
	 */
	private interface CellViewValueFormatter {
		public String formatValue(String value);
	}
	
	/**
	 * Picks a text colour from the raw, unformatted cell value.
	 */
	private interface CellViewValueColor {
		public Integer getColor(Context context, String value);
	}
	
	/**
	 * Adapts one table column: the TableView asks it for head and content cell views, and it
	 * reuses convertView when one is given.
	 */
	private class SimilarTransactionsTableColumnView implements TableView.TableColumnView {
		private int layoutResourceHead;
		private int layoutResourceContent;
		private CellViewValueFormatter formatter;
		private CellViewValueColor color;
		
		public SimilarTransactionsTableColumnView(CellViewValueFormatter formatter, CellViewValueColor color) {
			// Uses the standard narrow cell layouts; the four-argument constructor takes other
			// layouts, as the address column does.
			this(R.layout.viewsimilartransactions_headcell, R.layout.viewsimilartransactions_contentcell, formatter, color);
		}
		
		public SimilarTransactionsTableColumnView(
				int layoutResourceHead, int layoutResourceContent, CellViewValueFormatter formatter, CellViewValueColor color) {
			this.layoutResourceHead = layoutResourceHead;
			this.layoutResourceContent = layoutResourceContent;
			this.formatter = formatter;
			this.color = color;
		}
		
		@Override
		public View getHeadCell(Context context, View convertView, String value,
				boolean isCurrentSortColumn, boolean isAsending, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(this.layoutResourceHead, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView_cell);
			textView.setText(value);
			return convertView;
		}

		@Override
		public View getContentCell(final Context context, View convertView, Object object, String value, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(this.layoutResourceContent, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView_cell);
			// The colour is chosen from the raw value before formatting, so RedColorIfNegative
			// sees numbers rather than "N.A." text. Columns without a colour are reset to black,
			// which matters because a recycled view may carry an earlier colour.
			if (this.color != null) {
				textView.setTextColor(this.color.getColor(context, value));
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (this.formatter != null) {
				value = this.formatter.formatValue(value);
			}
			
			// Newlines become <br/> so that multi-line values such as sizes render on two lines
			// through Html.fromHtml; other HTML-like characters in values are interpreted as well.
			textView.setText(Html.fromHtml(value.replace("\n", "<br/>")), TextView.BufferType.SPANNABLE);
			
			final String valueFinal = value;
			// Tapping a cell shows its full formatted text as a toast.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.showToast(context, valueFinal);
				}
			});
			
			return convertView;
		}
	}
	
}
