/*
 * Lists listings with a header, a price and bedroom summary, an optional selection checkbox and a
 * per-row import result. Selection lives in checkBoxState, one flag per position, sized in the
 * constructor and reallocated, all unchecked, whenever notifyDataSetChanged runs. Checkbox clicks
 * update that array and, when the host is a PGImportActivity, tell it to update its header
 * checkbox and import count. getSelectedListings, checkedCount and getSelectedListingIndex all
 * read the same array.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.PGImportActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PGListingPO;

public class PGListingDetailAdapter extends BaseAdapter {

    public boolean showCheckBox = false;
    /* for checkbox state at each Adapter item */
    public boolean[] checkBoxState;

    private Context context;
    public List<PGListingPO> pglistings;

    DecimalFormat formatter = new DecimalFormat("$#,###");

    public PGListingDetailAdapter(Context context, List<PGListingPO> listings,
            boolean showCheckBox) {
        this.context = context;
        this.pglistings = listings;
        this.showCheckBox = showCheckBox;
        checkBoxState = new boolean[pglistings.size()];
    }

    @Override
    public int getCount() {
        return pglistings.size();
    }

    @Override
    public PGListingPO getItem(int position) {
        return pglistings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No view holder is used, so the child views are looked up again on every call.
        if (convertView == null) {
            convertView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.pg_listing_row, null);
        }

        TextView textListingHeader = (TextView) convertView
                .findViewById(R.id.textViewHeader);
        TextView textPrice = (TextView) convertView
                .findViewById(R.id.textViewPrice);
        final CheckBox checkboxAction = (CheckBox) convertView
                .findViewById(R.id.chkSelect);
        ImageView imgMark = (ImageView) convertView
                .findViewById(R.id.imgViewMark);
        TextView textViewErrorMessage = (TextView) convertView
                .findViewById(R.id.textViewErrorMsg);

        final PGListingPO po = pglistings.get(position);

        // Example: type_code "S" with property_name "X" gives "S - X"; with no property name the
        // street name is used instead.
        String header = po.type_code;
        if (!StringUtil.isNullOrEmpty(po.property_name)) {
            header = header + " - " + po.property_name;
        } else {
            header = header + " - " + po.street_name;
        }
        textListingHeader.setText(header);

        // Example: property type "T", price "500000" and bedrooms "3" give "T: $500000       3
        // bedrooms"; a bedroom count of "0" is left out.
        String price = "";
        if (!StringUtil.isNullOrEmpty(po.property_type_code)) {
            price = price + po.property_type_code + ":";
        }
        if (!StringUtil.isNullOrEmpty(po.price)) {
            price += " $"+po.price;
        }
        if (!StringUtil.isNullOrEmpty(po.bedrooms) && !po.bedrooms.equals("0")) {
            price += "       " + po.bedrooms + " bedrooms";
        }
        textPrice.setText(price);

        if (showCheckBox) {
            checkboxAction.setVisibility(View.VISIBLE);
        } else {
            // Hiding the checkbox also hides the error text, though a failed import below makes it
            // visible again.
            checkboxAction.setVisibility(View.GONE);
            textViewErrorMessage.setVisibility(View.GONE);
        }

        // Handle import status
        convertView.setBackgroundColor(context.getResources().getColor(
                R.color.default_bg_color));

        // The box is set from the array before the click listener is replaced; clicks, not
        // check-change events, write the array, so this setChecked does not alter the selection.
        checkboxAction.setChecked(checkBoxState[position]);
        checkboxAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking updates the count, and unchecking also clears the header box. If every
                // row ends up checked, the header is ticked and the count updated again, so
                // checking the last box updates it twice.
                if (checkboxAction.isChecked()) {
                    checkBoxState[position] = true;
                    if (context instanceof PGImportActivity) {
                        ((PGImportActivity) context).changeImportCount();
                    }
                } else {
                    checkBoxState[position] = false;
                    if (context instanceof PGImportActivity) {
                        ((PGImportActivity) context).checkHeaderCheckedBox(false);
                        ((PGImportActivity) context).changeImportCount();
                    }
                }

                if (isAllChecked()) {
                    if (context instanceof PGImportActivity) {
                        ((PGImportActivity) context).checkHeaderCheckedBox(true);
                        ((PGImportActivity) context).changeImportCount();
                    }
                }

            }
        });

        /* imported succeed */
        if (po.isImportSucceed == 1) {
            textViewErrorMessage.setVisibility(View.GONE);
            textViewErrorMessage.setText("");
            imgMark.setImageResource(R.drawable.correct_mark);
            imgMark.setVisibility(View.VISIBLE);
        } else if (po.isImportSucceed == 2) {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(po.errorMessage);
            imgMark.setImageResource(R.drawable.red_cross);
            imgMark.setVisibility(View.VISIBLE);
            convertView
                    .setBackgroundColor(context
                            .getResources().getColor(R.color.error_bg_red));
        } else {
            imgMark.setVisibility(View.GONE);
            textViewErrorMessage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns true for an empty array, so with no listings everything counts as checked.
     */
    private boolean isAllChecked() {
        for (int i = 0; i < checkBoxState.length; i++) {
            if (!checkBoxState[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the checked listings in row order.
     */
    public ArrayList<PGListingPO> getSelectedListings() {

        ArrayList<PGListingPO> pgs = new ArrayList<PGListingPO>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                pgs.add(pglistings.get(i));
            }
        }
        System.out.println("pos.size " + pgs.size());

        return pgs;
    }

    /**
     * Counts the true flags; this always equals the size of getSelectedListings.
     */
    public int checkedCount() {
        int checkCount = 0;
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                checkCount++;
            }
        }
        return checkCount;
    }

    /**
     * Returns the positions of the checked rows in ascending order.
     */
    public ArrayList<Integer> getSelectedListingIndex() {
        ArrayList<Integer> selectedListingIndex = new ArrayList<Integer>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                selectedListingIndex.add(i);
            }
        }
        return selectedListingIndex;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // A fresh array sized to the current list clears every selection, so callers must read the
        // selections before notifying a change.
        checkBoxState = new boolean[pglistings.size()];
    }

}
