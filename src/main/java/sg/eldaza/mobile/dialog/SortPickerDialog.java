/*
 * Lets the user pick one sort order from a caller-chosen subset of the option keys declared here.
 * The constructor turns each key into a localized label in the same order, checks the entry that
 * matches selectedOption, and builds a single-choice dialog whose clicks report both the position
 * and the key to Actions. A pick does not close the dialog; callers close it with dismiss(). Both
 * show() and dismiss() check isShowing(), so calling either one twice has no further effect.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Arrays;

import sg.eldaza.mobile.activity.R;

public class SortPickerDialog {
	/**
	 * These keys are what callers put in options and get back from the callback; matching is an
	 * exact, case-sensitive equals.
	 */
	public static final String OPTION_PRICE_LOW_TO_HIGH = "priceLowToHigh";
	public static final String OPTION_PRICE_HIGH_TO_LOW = "priceHighToLow";
	public static final String OPTION_NAME_A_TO_Z = "nameAToZ";
	public static final String OPTION_NAME_Z_TO_A = "nameZToA";
	public static final String OPTION_DATE_OLD_TO_NEW = "dateOldToNew";
	public static final String OPTION_DATE_NEW_TO_OLD = "dateNewToOld";
	public static final String OPTION_DATE_EXPIRED_NEW_TO_OLD = "expireDateDesc";
	public static final String OPTION_DATE_EXPIRED_OLD_TO_NEW = "expireDateAsc";
	public static final String OPTION_LISTING_QUALITY_ASC = "listingQualityAsc";
	public static final String OPTION_LISTING_QUALITY_DESC = "listingQualityDesc";
	public static final String OPTION_LISTING_PSF_ASC = "psfAsc";
	public static final String OPTION_LISTING_PSF_DESC = "psfDesc";
	/**
	 * The property tracker sorts use short numeric strings; each must stay unique among all the
	 * constants, because the label chain stops at the first equal key.
	 */
	public static final String OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_HIGH_TO_LOW = "1";
	public static final String OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_LOW_TO_HIGH = "2";
	public static final String OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_HIGH_TO_LOW = "3";
	public static final String OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_LOW_TO_HIGH = "4";
	public static final String OPTION_PROPERTY_TRACKER_DISTANCE_FAR_TO_NEAR = "5";
	public static final String OPTION_PROPERTY_TRACKER_DISTANCE_NEAR_TO_FAR = "6";
	public static final String OPTION_PROPERTY_TRACKER_RENTAL_YIELD_HIGH_TO_LOW = "7";
	public static final String OPTION_PROPERTY_TRACKER_RENTAL_YIELD_LOW_TO_HIGH = "8";
    public static final String OPTION_PROPERTY_TRACKER_LAST_SOLD_DATE_HIGH_TO_LOW = "10";
    public static final String OPTION_PROPERTY_TRACKER_LAST_VIEW_HIGH_TO_LOW = "9";
    public static final String OPTION_PROPERTY_TRACKER_TOTAL_VIEWS_HIGH_TO_LOW = "11";

	private Dialog dialog;
	
	/**
	 * options must be non-null and hold no null entries, since equals is called on each one.
	 */
	public SortPickerDialog(Context context, final String options[], String selectedOption, final Actions actions) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.sortPicker_title);
		// labels runs parallel to options, so position n names options[n]; an option that equals
		// none of the constants leaves null in its slot.
		String labels[] = new String[options.length];
		for (int n = 0; n < options.length; n++) {
			String option = options[n];
			
			if (option.equals(OPTION_PRICE_LOW_TO_HIGH))
				labels[n] = context.getString(R.string.sortPicker_priceLowToHigh);
			else if (option.equals(OPTION_PRICE_HIGH_TO_LOW))
				labels[n] = context.getString(R.string.sortPicker_priceHighToLow);
			else if (option.equals(OPTION_NAME_A_TO_Z))
				labels[n] = context.getString(R.string.sortPicker_nameAToZ);
			else if (option.equals(OPTION_NAME_Z_TO_A))
				labels[n] = context.getString(R.string.sortPicker_nameZToA);
			else if (option.equals(OPTION_DATE_OLD_TO_NEW))
				labels[n] = context.getString(R.string.sortPicker_dateOldToNew);
			else if (option.equals(OPTION_DATE_NEW_TO_OLD))
				labels[n] = context.getString(R.string.sortPicker_dateNewToOld);
			else if (option.equals(OPTION_DATE_EXPIRED_NEW_TO_OLD))
				labels[n] = context.getString(R.string.sortPicker_expiredNewToOld);
			else if (option.equals(OPTION_DATE_EXPIRED_OLD_TO_NEW))
				labels[n] = context.getString(R.string.sortPicker_expiredOldToNew);
			else if (option.equals(OPTION_LISTING_QUALITY_ASC))
				labels[n] = context.getString(R.string.sortPicker_listingQualityAsc);
			else if (option.equals(OPTION_LISTING_QUALITY_DESC))
				labels[n] = context.getString(R.string.sortPicker_listingQualityDesc);
			else if (option.equals(OPTION_LISTING_PSF_ASC))
				labels[n] = context.getString(R.string.sortPicker_listingPSFAsc);
			else if (option.equals(OPTION_LISTING_PSF_DESC))
				labels[n] = context.getString(R.string.sortPicker_listingPSFDesc);
			else if (option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_HIGH_TO_LOW))
				labels[n] = context.getString(R.string.sortPicker_capitalPercentageHighToLow);
			else if (option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_PERCENTAGE_LOW_TO_HIGH))
				labels[n] = context.getString(R.string.sortPicker_capitalPercentageLowToHigh);
			else if (option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_HIGH_TO_LOW))
				labels[n] = context.getString(R.string.sortPicker_capitalPriceHighToLow);
			else if (option.equals(OPTION_PROPERTY_TRACKER_CAPITAL_GAIN_QUANTUM_LOW_TO_HIGH))
				labels[n] = context.getString(R.string.sortPicker_capitalPriceLowToHigh);
			else if (option.equals(OPTION_PROPERTY_TRACKER_DISTANCE_NEAR_TO_FAR))
				labels[n] = context.getString(R.string.sortPicker_capital_distance_Near_To_Far);
			else if (option.equals(OPTION_PROPERTY_TRACKER_DISTANCE_FAR_TO_NEAR))
				labels[n] = context.getString(R.string.sortPicker_capital_distance_Far_To_Near);
			else if (option.equals(OPTION_PROPERTY_TRACKER_RENTAL_YIELD_HIGH_TO_LOW))
				labels[n] = context.getString(R.string.sortPicker_capital_rental_yeild_High_To_Lowr);
			else if (option.equals(OPTION_PROPERTY_TRACKER_RENTAL_YIELD_LOW_TO_HIGH))
				labels[n] = context.getString(R.string.sortPicker_capital_rental_yeild_Low_To_High);
            else if (option.equals(OPTION_PROPERTY_TRACKER_LAST_SOLD_DATE_HIGH_TO_LOW))
                labels[n] = context.getString(R.string.sortPicker_last_sold_high_to_low);
            else if (option.equals(OPTION_PROPERTY_TRACKER_LAST_VIEW_HIGH_TO_LOW))
                labels[n] = context.getString(R.string.sortPicker_last_views_high_to_low);
            else if (option.equals(OPTION_PROPERTY_TRACKER_TOTAL_VIEWS_HIGH_TO_LOW))
                labels[n] = context.getString(R.string.sortPicker_total_views_high_to_low);

		}
		// indexOf gives -1, so nothing is checked, when selectedOption is absent or null; e.g.
		// options {"nameAToZ", "priceHighToLow"} with "priceHighToLow" checks position 1.
		builder.setSingleChoiceItems(labels, Arrays.asList(options).indexOf(selectedOption), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the original options array directly, because the labels keep its
				// order.
				actions.onSortOptionSelected(which, options[which]);
			}
		});
		// Cancel has no listener, so it only closes the dialog without calling Actions.
		builder.setNeutralButton(R.string.cancel, null);
		
		dialog = builder.create();
	}
	
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Receives both the position in the caller's options array and the matching key, so the caller
	 * can use either one.
	 */
	public interface Actions {
		void onSortOptionSelected(int index, String option);
	}
}
