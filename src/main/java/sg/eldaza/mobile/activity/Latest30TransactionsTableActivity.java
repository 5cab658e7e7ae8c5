/*
 * Shows a transaction list, passed in the intent as JSON, as a column table built with TableView.
 * setViews gives the list to the table as its data source, adds the columns and redraws. Each
 * column gets a header label, a key string and a column view that inflates and fills its head and
 * content cells. In content cells, formatters turn empty values into "N.A." and a tap shows the
 * cell text in a toast. The isSale and isHdb flags decide whether a lease-commence or type-of-sale
 * column appears between PSF and date.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TableView;
import sg.eldaza.mobile.domain.TransactionPO;

public class Latest30TransactionsTableActivity
	extends BaseActivity {

	/**
	 * Turns a raw cell value into the text a content cell displays.
	 */
	private static interface CellViewValueFormatter {

		String formatValue(String value);
	}

	/**
	 * Picks a text colour from the cell value. Cells with no colour object fall back to black.
	 */
	private static interface CellViewValueColor {

		Integer getColor(
				Context context,
				String value);
	}

	private List<TransactionPO> transactions;
	private boolean isHdb;
	private boolean isSale;

	@Override
	protected int getRootLayout() {
		return R.layout.latest_30_transaction;
	}

	@Override
	protected void getParametersFromIntent() {
		Type collectionType = new TypeToken<List<TransactionPO>>() {
		}.getType();
		// The TypeToken makes Gson build TransactionPO elements. A missing extra leaves the list
		// null.
		transactions = new Gson().fromJson(
				this.getIntent()
						.getStringExtra("transactions"),
				collectionType);
		this.isHdb = this.getIntent()
				.getBooleanExtra(
						"isHdb",
						false);
		this.isSale = this.getIntent()
				.getBooleanExtra(
						"isSale",
						false);
	}

	@Override
	protected void setViews() {
		this.findViewById(R.id.button_close)
				.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {
								Latest30TransactionsTableActivity.this
										.finish();
							}
						});

		TableView tableViewTransactions = (TableView) this
				.findViewById(R.id.tableView_transactions);
		// The data source and the columns are both in place before the single redraw call draws
		// the table.
		tableViewTransactions.setDataSource(this.transactions);
		this.addColumnsToTableView(tableViewTransactions);
		tableViewTransactions.notifyDataSetChangedAndRedrawTable();
	}

	/**
	 * Column order is Address, Price, PSF, an optional fourth column, then Date and Size. Sale
	 * with HDB adds lease, sale without HDB adds type of sale, and non-sale with HDB adds lease.
	 * Non-sale without HDB adds nothing and gets five columns.
	 */
	private void addColumnsToTableView(
			TableView tableView) {
		tableView.addColumn(
				this.getString(R.string.address),
				"address",
				null,
				new SimilarTransactionsTableAddressColumnView());
		tableView.addColumn(
				this.getString(R.string.price),
				"price",
				null,
				new SimilarTransactionsTableColumnView(
						new DefaultFormatter(),
						null));
		tableView.addColumn(
				this.getString(R.string.psf),
				"psf",
				null,
				new SimilarTransactionsTableColumnView(
						new DefaultFormatter(),
						null));
		if(this.isSale)
		{
			if (this.isHdb)
				tableView.addColumn(
						this.getString(R.string.lease1stCapital),
						"leaseCommence",
						null,
						new SimilarTransactionsTableColumnView(
								new LeaseCommenceFormatter(),
								null));
			else
				tableView.addColumn(
				this.getString(R.string.typeOfSale),
				"typeOfSale",
				null,
				new SimilarTransactionsTableColumnView(
						new DefaultFormatter(),
						null));
		} else
		{			
			if (this.isHdb)
				tableView.addColumn(
						this.getString(R.string.lease1stCapital),
						"leaseCommence",
						null,
						new SimilarTransactionsTableColumnView(
								new LeaseCommenceFormatter(),
								null));
		}
		
		tableView.addColumn(
				this.getString(R.string.date),
				"dateSold",
				null,
				new SimilarTransactionsTableColumnView(
						new DefaultFormatter(),
						null));
		tableView.addColumn(
				this.getString(R.string.size),
				"size",
				null,
				new SimilarTransactionsTableColumnView(
						new DefaultFormatter(),
						null));
	}

	private class SimilarTransactionsTableColumnView
		implements TableView.TableColumnView {

		private int layoutResourceHead;
		private int layoutResourceContent;
		private CellViewValueFormatter formatter;
		private CellViewValueColor color;

		/**
		 * Uses the shared head and content cell layouts.
		 */
		public SimilarTransactionsTableColumnView(
				CellViewValueFormatter formatter,
				CellViewValueColor color) {
			this(
					R.layout.latest_30_transactions_headcell,
					R.layout.latest_30_transactions_contentcell,
					formatter,
					color);
		}

		public SimilarTransactionsTableColumnView(
				int layoutResourceHead,
				int layoutResourceContent,
				CellViewValueFormatter formatter,
				CellViewValueColor color) {
			this.layoutResourceHead = layoutResourceHead;
			this.layoutResourceContent = layoutResourceContent;
			this.formatter = formatter;
			this.color = color;
		}

		@Override
		public View getHeadCell(
				Context context,
				View convertView,
				String value,
				boolean isCurrentSortColumn,
				boolean isAsending,
				ViewGroup parent) {
			// Inflates only when no recycled view is supplied. attachToRoot is false so that the
			// inflated cell is not attached to parent.
			if (convertView == null)
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								this.layoutResourceHead,
								parent,
								false);

			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_cell);
			textView.setText(value);
			return convertView;
		}

		@Override
		public View getContentCell(
				Context context,
				View convertView,
				Object object,
				String value,
				ViewGroup parent) {
			if (convertView == null)
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								this.layoutResourceContent,
								parent,
								false);

			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_cell);
			// The colour is set on every bind, so a recycled cell never keeps the colour of its
			// previous value.
			if (this.color != null)
				textView.setTextColor(
						this.color.getColor(
								context,
								value));
			else
				textView.setTextColor(
						context.getResources()
								.getColor(
										R.color.black));
			// The colour is chosen from the raw value before formatting replaces it.
			if (this.formatter != null)
				value = this.formatter.formatValue(value);
			textView.setText(value);

			// A final copy is needed because value is reassigned above. The toast therefore shows
			// the formatted text, for example "N.A." for an empty value.
			final String valueFinal = value;
			convertView.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(
								View v) {
							UIUtil.showToast(
									context,
									valueFinal);
						}
					});
			return convertView;
		}
	}

	/**
	 * Address column whose content cell also carries a badge showing the transaction's proprietary
	 * source.
	 */
	private class SimilarTransactionsTableAddressColumnView
		implements TableView.TableColumnView {

		public SimilarTransactionsTableAddressColumnView() {
		}

		@Override
		public View getHeadCell(
				Context context,
				View convertView,
				String value,
				boolean isCurrentSortColumn,
				boolean isAsending,
				ViewGroup parent) {
			if (convertView == null)
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								R.layout.latest_30_transactions_headcell_address,
								parent,
								false);

			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_cell);
			textView.setText(value);
			return convertView;
		}

		@Override
		public View getContentCell(
				Context context,
				View convertView,
				Object object,
				String value,
				ViewGroup parent) {

			if (convertView == null)
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								R.layout.latest_30_transactions_contentcell_address,
								parent,
								false);

			// The address column uses the row object itself, not just the value string, to read
			// the source.
			TransactionPO transaction = (TransactionPO) object;

			TextView textViewSource = (TextView) convertView
					.findViewById(R.id.textView_badge);
			if (!StringUtil
					.isNullOrEmpty(transaction
							.getProprietarySource())) {
				textViewSource.setText(transaction
						.getProprietarySource());
				textViewSource.setVisibility(View.VISIBLE);
			} else {
				// Clearing and hiding the badge on every bind stops a recycled cell from showing
				// an earlier row's badge. GONE also removes the space it would take.
				textViewSource.setText(null);
				textViewSource.setVisibility(View.GONE);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_cell);
			textView.setText(value);
			convertView
					.setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(
										View v) {
									// Unlike the other columns, the toast shows the raw,
									// unformatted address.
									UIUtil.showToast(
											context,
											value);
								}
							});
			return convertView;
		}

	}

	private class DefaultFormatter
		implements CellViewValueFormatter {

		@Override
		public String formatValue(
				String value) {
			// Null or empty values display as "N.A.".
			return StringUtil.isNullOrEmpty(value) ? "N.A." : value;
		}
	}

	private class LeaseCommenceFormatter
	implements CellViewValueFormatter {

	@Override
	public String formatValue(
			String value) {
		// Empty or "0" shows "N.A.". Otherwise the lease year is followed by its age in years, so
		// a lease 25 years before the current year shows "<year> (25 " plus the yrs string and
		// ")".
		return StringUtil.isNullOrEmpty(value) || value.equalsIgnoreCase("0") ? "N.A." : 
			value + " (" + 
			(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(value)) + " " + 
			getString(R.string.yrs) + ")";
		}
	}

}
