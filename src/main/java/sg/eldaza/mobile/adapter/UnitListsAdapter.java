/*
 * Shows units of a project plan as rows with type, size, price, a floor-stack title, an
 * availability icon and optional badges. The price comes from the unit's price list at the chosen
 * price type, scaled by a rate and formatted with a currency sign; changePriceType switches that
 * index for rows bound afterwards. The availability text, indicator and badges are reset before
 * being set, since a recycled row keeps what its previous unit showed.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPricesPO;

public class UnitListsAdapter extends BaseAdapter {

	private Context context;
	private List<NewProjectElevationPlanUnitPO> unitList;
	/**
	 * Holds the last special-symbol code read by getView; it is only used inside that loop.
	 */
	private String spValue = null;
	/**
	 * Index into each unit's price list used by getView, changed through changePriceType.
	 */
	private int priceType = 0;
	/**
	 * Multiplier applied to the parsed price before it is truncated to a whole number.
	 */
	private double rate = 0.0;
	private String sign = "";

	public UnitListsAdapter(Context context,
			List<NewProjectElevationPlanUnitPO> unitList, int priceType, double rate, String sign) {
		this.context = context;
		this.unitList = unitList;
		this.priceType = priceType;
		this.rate=rate;
		this.sign=sign;
			}

	@Override
	public int getCount() {
		return unitList.size();
	}

	@Override
	public Object getItem(int position) {
		return unitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.npm_elevation_plan_block_listview_layout, parent,
					false);
		}

		NewProjectElevationPlanUnitPO u = unitList.get(position);

		TextView textviewType = (TextView) convertView
				.findViewById(R.id.typeValue);
		textviewType.setText(u.getUnitType() + "(" + u.getRoomType() + ")");

		TextView textviewSize = (TextView) convertView
				.findViewById(R.id.sizeValue);
		textviewSize.setText(u.getSize() + " sqft");
		// price
		TextView textviewPrice = (TextView) convertView
				.findViewById(R.id.priceValue);
		String priceStr;
		double priceDouble ;
		try {

			// With prices present, the entry at priceType is parsed, multiplied by rate and cut to
			// an int; for example, "1000000.5" at rate 1.5 gives 1500000.75, shown from "1500000"
			// formatted with sign. An index past the list or a non-numeric price lands in the
			// catch and leaves the price blank. An empty list falls back to the unit's raw price
			// text.
			if (u.getPrices().size() > 0) {
				priceStr= ((NewProjectElevationPlanUnitPricesPO) u.getPrices().get(priceType )).getPrice();
				priceDouble= Double.parseDouble(priceStr )* rate;
				// The cast drops the fraction and clamps results beyond the int range to its
				// limits, so 3e9 becomes 2147483647.
				priceStr= Integer.toString((int)priceDouble);
                if(StringUtil.isNullOrEmpty(priceStr)){
                	priceStr = "";
                }else{                 	
                	priceStr =  NumberUtil.formatPriceCommaWithCurrency(priceStr,sign);
                }				
				textviewPrice.setText(" " +priceStr);
			}else{
				textviewPrice.setText( u.getPrice());
			}
		} catch (Exception e) {
            e.printStackTrace();
            textviewPrice.setText("");			
		}

		TextView textviewTitle = (TextView) convertView
				.findViewById(R.id.textView_title);
		textviewTitle.setText("#" + u.getFloor() + "-" + u.getStack());

		// availability status: available, reserved, sold, unavailable
		String availability = u.getAvailability();

		TextView textViewA = (TextView) convertView.findViewById(R.id.stateAva);
		// Cleared first because only the unavailable case sets text; the indicator is likewise
		// made visible here and hidden only for "U".
		textViewA.setText("");
		convertView.findViewById(R.id.img_indicator).setVisibility(View.VISIBLE);

		// "A", "R" and "S" pick the icon at the left of the status label, while "U" removes it.
		if (availability.equals("A")) {
			textViewA.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.available, 0, 0, 0);
		} else if (availability.equals("R")) {
			textViewA.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.interested, 0, 0, 0);
		} else if (availability.equals("S")) {
			textViewA.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.sold, 0, 0, 0);
		} else if (availability.equals("U")) {
			textViewA.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
			textViewA.setText("(Unavailable)");
			convertView.findViewById(R.id.img_indicator).setVisibility(View.INVISIBLE);			
		} 
		// special symbol
		// 1,viewing
		// 2.best buy
		// 3.special
		List<String> spSymbol = u.getSpecialSymbols();
		convertView.findViewById(R.id.star).setVisibility(View.GONE);
		convertView.findViewById(R.id.starLabel).setVisibility(View.GONE);
		convertView.findViewById(R.id.option1).setVisibility(View.GONE);
		convertView.findViewById(R.id.option2).setVisibility(View.GONE);
		// Badges are hidden first, then made visible here. "S" shows the star and its label, "V" option1 and "B"
		// option2. Other codes are ignored.
		for (int i = 0; i < spSymbol.size(); i++) {
			spValue = spSymbol.get(i);
			if (spValue.equals("S")) {
				// set textview is visible
				TextView textViewStar = (TextView) convertView
						.findViewById(R.id.star);
                TextView textViewStarLabel = (TextView)convertView.findViewById(R.id.starLabel);				
				textViewStar.setVisibility(View.VISIBLE);
				textViewStarLabel.setVisibility(View.VISIBLE);
			} else if (spValue.equals("V")) {
				TextView textViewV = (TextView) convertView
						.findViewById(R.id.option1);
				textViewV.setVisibility(View.VISIBLE);
			} else if (spValue.equals("B")) {
				TextView textViewB = (TextView) convertView
						.findViewById(R.id.option2);
				textViewB.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	/**
	 * Only rows bound after this call use the new index; rows already on screen keep their old
	 * price until getView runs for them again.
	 */
	public void changePriceType(int i){
		
		this.priceType = i;
	}

}
