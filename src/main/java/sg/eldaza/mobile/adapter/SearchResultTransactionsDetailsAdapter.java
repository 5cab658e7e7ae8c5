/*
 * Turns a list of sale or rental transactions into list rows, one TransactionPO per position.
 * getView inflates a row layout only when no recycled view is supplied, and caches its child views
 * in a ViewHolder stored as the view's tag. Every bind then sets the visibility, text and colour
 * of each shown widget again, because a recycled row still holds whatever the previous transaction
 * left in it. Rows that carry instructions, or are flagged dummy, show only the instruction text;
 * all others show the full data block. The isSale flag given at construction picks the date label
 * and the VAL/COV suffixes.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.TransactionPO;

public class SearchResultTransactionsDetailsAdapter extends BaseAdapter {

	private Context context;
	private List<TransactionPO> transactions;
	/**
	 * Fixed for the adapter's lifetime: true selects "Sold on " and the "(VAL)"/"(COV)" suffixes,
	 * false selects "Rented on " and plain values.
	 */
	private boolean isSale;

	public SearchResultTransactionsDetailsAdapter(Context context,
			List<TransactionPO> transactions, boolean isSale) {
		this.context = context;
		this.transactions = transactions;
		this.isSale = isSale;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TransactionPO transactionPO = transactions.get(position);

		// Child lookups happen only for a freshly inflated row; a recycled row reuses the holder
		// already stored in its tag, so the findViewById calls run once per row view rather than
		// once per bind.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (ViewGroup) inflater.inflate(R.layout.search_result_by_transactions_details_row, null);

			ViewHolder viewholder = new ViewHolder();
			viewholder.textViewProjectName = (TextView) convertView.findViewById(R.id.textView_projectName);
			viewholder.textViewAddress = (TextView) convertView.findViewById(R.id.textView_address);
			viewholder.textViewPrice = (TextView) convertView.findViewById(R.id.textView_price);
			viewholder.textViewPsf = (TextView) convertView.findViewById(R.id.textView_psf);
			viewholder.textViewSoldDate = (TextView) convertView.findViewById(R.id.textView_soldDate);
			viewholder.textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			viewholder.textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
			viewholder.textViewInstruction = (TextView) convertView.findViewById(R.id.textView_instructions);
			viewholder.linearlayoutData = (LinearLayout) convertView.findViewById(R.id.linearlayout_data);
			viewholder.relativeLayoutMap = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_map);
			viewholder.imageViewMap = (ImageView) convertView.findViewById(R.id.imageView_map);
			viewholder.textViewAgentName = (TextView) convertView.findViewById(R.id.textView_agentName);
			viewholder.textViewValuation = (TextView) convertView.findViewById(R.id.textView_valuation);
			viewholder.textViewCov = (TextView) convertView.findViewById(R.id.textView_cov);
			viewholder.textViewNew = (TextView) convertView.findViewById(R.id.TextView_New);
			viewholder.linearlayoutHDB = (LinearLayout) convertView.findViewById(R.id.linearlayout_hdb);
			viewholder.linearLayoutLandTenure = (LinearLayout) convertView.findViewById(R.id.linearLayout_landTenure);
			viewholder.textViewLandTenure = (TextView) convertView.findViewById(R.id.textView_landTenure);

			// The tag is what lets the lookup below serve new and recycled rows alike. It is also
			// why every branch below must reset each widget it touches instead of relying on
			// layout defaults.
			convertView.setTag(viewholder);
		}

		ViewHolder viewholder = (ViewHolder) convertView.getTag();

		// A non-empty instruction string, or the dummy flag, replaces the whole data block with
		// one message. For a dummy with no instructions, the message is whatever getInstructions
		// returns, so the row shows that value rather than data.
		if (!StringUtil.isNullOrEmpty(transactionPO.getInstructions()) || transactionPO.isDummy()) {
			viewholder.linearlayoutData.setVisibility(View.GONE);
			viewholder.textViewInstruction.setVisibility(View.VISIBLE);
			viewholder.textViewInstruction.setText(transactionPO.getInstructions());
		} else {
			viewholder.linearlayoutData.setVisibility(View.VISIBLE);
			viewholder.textViewInstruction.setVisibility(View.GONE);

			if (!StringUtil.isNullOrEmpty(transactionPO.getProjectName())) {
				viewholder.textViewProjectName.setVisibility(View.VISIBLE);
				viewholder.textViewProjectName.setText(transactionPO.getProjectName());
			} else {
				viewholder.textViewProjectName.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(transactionPO.getProprietarySource())) {
				viewholder.textViewAgentName.setVisibility(View.VISIBLE);
				viewholder.textViewAgentName.setText(transactionPO.getProprietarySource());
			} else {
				viewholder.textViewAgentName.setVisibility(View.GONE);
			}

			viewholder.textViewAddress.setText(transactionPO.getAddress());
			// getPrice is trimmed without a null check, so a transaction reaching this branch
			// needs a non-null price or binding throws.
			viewholder.textViewPrice.setText(transactionPO.getPrice().trim());

			// Highest is tested first, so a transaction flagged both highest and lowest shows red.
			// The black fallback matters on recycled rows, which would otherwise keep a red or
			// green colour from another transaction.
			if (transactionPO.isHighestPrice()) {
				viewholder.textViewPrice.setTextColor(Color.RED);
			} else if (transactionPO.isLowestPrice()) {
				viewholder.textViewPrice.setTextColor(context.getResources().getColor(R.color.green));
			} else {
				viewholder.textViewPrice.setTextColor(context.getResources().getColor(R.color.black));
			}

			if (!StringUtil.isNullOrEmpty(transactionPO.getPsf())) {
				viewholder.textViewPsf.setVisibility(View.VISIBLE);
				// The PSF is wrapped in padded brackets after the price, for example "1,200" is
				// shown as " (1,200) ". Its colour follows the same highest/lowest precedence as
				// the price.
				viewholder.textViewPsf.setText(" (" + transactionPO.getPsf() + ") ");

				if (transactionPO.isHighestPsf()) {
					viewholder.textViewPsf.setTextColor(Color.RED);
				} else if (transactionPO.isLowestPsf()) {
					viewholder.textViewPsf.setTextColor(context.getResources().getColor(R.color.green));
				} else {
					viewholder.textViewPsf.setTextColor(context.getResources().getColor(R.color.black));
				}
			} else {
				viewholder.textViewPsf.setVisibility(View.GONE);
			}

			if (StringUtil.isNullOrEmpty(transactionPO.getPostalCode())) {
				// INVISIBLE rather than GONE keeps the map area's space in the layout, so rows
				// without a postal code still line up with those that have one.
				viewholder.relativeLayoutMap.setVisibility(View.INVISIBLE);
			} else {
				viewholder.relativeLayoutMap.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isNullOrEmpty(transactionPO.getUnRead())) {
				viewholder.textViewNew.setVisibility(View.GONE);
			} else {
				viewholder.textViewNew.setVisibility(View.VISIBLE);
				viewholder.textViewNew.setText(transactionPO.getUnRead());
			}

			// A new listener is attached on every bind so that it captures this position's final
			// transactionPO; reusing the old one would open the map for whichever transaction
			// first used the recycled row.
			viewholder.relativeLayoutMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoogleMapActivity.class);
					intent.putExtra("postalCode", transactionPO.getPostalCode());
					intent.putExtra("projectName", transactionPO.getProjectName());
					context.startActivity(intent);
				}
			});

			String label;
			if (isSale) {
				label = "Sold on ";
			} else {
				label = "Rented on ";
			}
			// For example, a sale dated "Jan 2020" reads "Sold on Jan 2020", and a rental with the
			// same date reads "Rented on Jan 2020".
			viewholder.textViewSoldDate.setText(label + transactionPO.getDateSold());
			viewholder.textViewSize.setText(transactionPO.getSize());

			// Builds one line from type, model, sale type and area type. For example, type
			// "Condo", model "Apartment" and sale "Resale" give "Condo - Apartment  Resale". With
			// no type, the model alone is used, or "" when it too is empty.
			String propertyType = null;
			if (!StringUtil.isNullOrEmpty(transactionPO.getPropertyType())) {
				propertyType = transactionPO.getPropertyType() + " - " + transactionPO.getFlatModel();
			} else {
				propertyType = StringUtil.isNullOrEmpty(transactionPO.getFlatModel()) ? "" : transactionPO.getFlatModel();
			}

			// only display type of sale and type of area for non-HDB properties
			if (!StringUtil.isNullOrEmpty(transactionPO.getTypeOfSale())
					&& (transactionPO.getPropertyType() == null || !transactionPO.getPropertyType().contains("HDB"))) {
				// A null property type counts as non-HDB here. The two-space separator is added
				// only when earlier text exists, so a row with no type or model starts directly
				// with the sale type.
				propertyType += (StringUtil.isNullOrEmpty(propertyType) ? "" : "  ") + transactionPO.getTypeOfSale();
			}

			if (!StringUtil.isNullOrEmpty(transactionPO.getTypeOfArea())
					&& (transactionPO.getPropertyType() == null || !transactionPO.getPropertyType().contains("HDB"))) {
				propertyType += (StringUtil.isNullOrEmpty(propertyType) ? "" : "  ") + transactionPO.getTypeOfArea();
			}

			viewholder.textViewPropertyType.setText(propertyType);

			// Clearing the text as well as hiding the container stops a recycled row from carrying
			// an old tenure into its hidden view.
			if (StringUtil.isNullOrEmpty(transactionPO.getTenure())) {
				viewholder.linearLayoutLandTenure.setVisibility(View.GONE);
				viewholder.textViewLandTenure.setText(null);
			} else {
				viewholder.linearLayoutLandTenure.setVisibility(View.VISIBLE);
				viewholder.textViewLandTenure.setText(transactionPO.getTenure());
			}

			// Both values are cleared before the conditional fill below, because either one may be
			// absent. Without this, a row showing only a valuation could keep the COV text left by
			// the previous transaction.
			viewholder.textViewValuation.setText(null);
			viewholder.textViewCov.setText(null);

			// The block is hidden only when both COV and valuation are empty; a single value is
			// enough to show it.
			if (StringUtil.isNullOrEmpty(transactionPO.getCov()) && StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
				viewholder.linearlayoutHDB.setVisibility(View.GONE);
			} else {
				viewholder.linearlayoutHDB.setVisibility(View.VISIBLE);

				// Sale rows tag each figure, for example "350,000" becomes "350,000  (VAL)".
				// Rental rows show the raw values without suffixes.
				if (isSale) {
					if (!StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
						viewholder.textViewValuation.setText(transactionPO.getValuation() + "  (VAL)");
					}
					if (!StringUtil.isNullOrEmpty(transactionPO.getCov())) {
						viewholder.textViewCov.setText(transactionPO.getCov() + "  (COV)");
					}
				} else {
					if (!StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
						viewholder.textViewValuation.setText(transactionPO.getValuation());
					}
					if (!StringUtil.isNullOrEmpty(transactionPO.getCov())) {
						viewholder.textViewCov.setText(transactionPO.getCov());
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views found for one inflated row, so rebinding skips repeated findViewById
	 * calls; one instance lives in each row view's tag.
	 */
	private static class ViewHolder {
		private TextView textViewProjectName;
		private TextView textViewAddress;
		private TextView textViewPrice;
		private TextView textViewPsf;
		private TextView textViewSoldDate;
		private TextView textViewSize;
		private TextView textViewPropertyType;
		private TextView textViewAgentName;
		private TextView textViewInstruction;
		private TextView textViewValuation;
		private TextView textViewCov;
		private TextView textViewNew;
		private TextView textViewLandTenure;
		private LinearLayout linearLayoutLandTenure;
		private LinearLayout linearlayoutData;
		private LinearLayout linearlayoutHDB;
		private RelativeLayout relativeLayoutMap;
		private ImageView imageViewMap;
	}
}
