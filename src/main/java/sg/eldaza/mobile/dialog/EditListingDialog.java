/*
 * Shows an edit-listing dialog whose rows are the option codes passed in, each drawn as a padded
 * text row with its label. Tapping a row hands that code to the callback and then dismisses the
 * dialog. The view, including the visibility of the explanation text, is built only on the first
 * show(), so setShowExplanation must be called before then to take effect. Later shows reuse the
 * same dialog.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;

public class EditListingDialog {

    /**
     * Option codes that callers put in the options list; the same code is passed back to
     * onOptionClicked, and the row order follows the list, not these values.
     */
    public static final int CHANGE_PRICE = 0;
    public static final int CHANGE_PHOTO = 1;
    public static final int EXTEND_LISTING_EXPIRY = 2;
    public static final int FULL_EDIT_MODE = 3;
    public static final int CURRENT_EXPIRY_DATE = 4;

    private Context context;
    private List<Integer> options;
    private AlertDialog dialog;
    private boolean showExplanation = false;
    private OnOptionClickListener callback;

    public interface OnOptionClickListener{
        void onOptionClicked(int option);
    }

    public EditListingDialog(Context context, List<Integer> options, OnOptionClickListener callback) {
        this.context = context;
        this.options = options;
        this.callback = callback;
    }

    public void show() {
        if (dialog == null) {
            View root = View.inflate(context, R.layout.edit_listing_dialog, null);
            TextView textView = (TextView)root.findViewById(R.id.textView_explanation);
            textView.setText(R.string.listingDetailView_youCanQuicklyEdit);
            textView.setVisibility(showExplanation ? View.VISIBLE : View.GONE);
            ListView listView = (ListView)root.findViewById(R.id.listView_options);
            listView.setAdapter(new SimpleBaseAdapter(){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = new TextView(context);
                        // 12dp is converted to pixels for this screen's density, so the padding
                        // keeps the same visual size on any density.
                        int padding = (int) UIUtil.getPxFromDp(context, 12);
                        convertView.setPadding(padding, padding, padding, padding);
                        // A ListView row needs AbsListView.LayoutParams; rows fill the width and
                        // wrap their height.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                    }
                    final int option = options.get(position);
                    TextView textView = (TextView)convertView;
                    // The code picks the label; a code other than these five sets no text, so a
                    // recycled row would keep its previous label.
                    if(option == CHANGE_PRICE) {
                        textView.setText(R.string.listingDetailView_changePrice);
                    } else if(option == CHANGE_PHOTO) {
                        textView.setText(R.string.listingDetailView_changePhoto);
                    } else if(option == EXTEND_LISTING_EXPIRY) {
                        textView.setText(R.string.listingDetailView_extendListingExpiry);
                    } else if(option == FULL_EDIT_MODE) {
                        textView.setText(R.string.listingDetailView_fullEditMode);
                    } else if(option == CURRENT_EXPIRY_DATE) {
                        textView.setText(R.string.listingDetailView_currentExpiryDate);
                    }
                    // The listener is reset on every bind so a click sends the code of the row now
                    // shown, not one from an earlier position.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onOptionClicked(option);
                            // dialog refers to the field, which is assigned below before the
                            // dialog can be shown, so it is set by the time a row is tapped.
                            dialog.dismiss();
                        }
                    });
                    return convertView;
                }

                @Override
                public int getCount() {
                    // A null options list gives an empty list.
                    return options == null ? 0 : options.size();
                }
            });
            dialog = new AlertDialog.Builder(context).setTitle(R.string.listingDetailView_editListing).setView(root)
                    .setNegativeButton(R.string.cancel, null).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns this so it can be chained after the constructor, before show().
     */
    public EditListingDialog setShowExplanation(boolean showExplanation) {
        this.showExplanation = showExplanation;
        return this;
    }
}
