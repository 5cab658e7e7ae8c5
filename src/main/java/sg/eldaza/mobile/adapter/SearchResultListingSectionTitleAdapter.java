/*
 * Shows a one-row list header with a section title and, optionally, a "check all" checkbox whose
 * taps are reported back to SearchResultListingsActivity. getView inflates the row once, keeps its
 * text view and checkbox in a holder stored as the view's tag, and then applies the title,
 * checkbox visibility and checked state from the adapter's fields on every bind. The checked flag
 * lives in the adapter, not the widget, so it outlasts view recycling. handleCheckBox copies the
 * widget's state into that flag and passes it, with type, to the activity's handleCheckAll.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultListingsActivity;

public class SearchResultListingSectionTitleAdapter extends BaseAdapter {
    private SearchResultListingsActivity activity;
    /**
     * type stays null until setType is called, and it is passed unchanged to the activity on every
     * checkbox tap.
     */
    private String title, type;
    private boolean initialLoad = true, showCheckBox = false, checkedCheckBox = false;

    /**
     * checkedCheckBox is not a parameter, so a new adapter always starts with the box unchecked.
     */
    public SearchResultListingSectionTitleAdapter(SearchResultListingsActivity activity, String title, boolean sortDesc, int currentSortPosition, boolean initialLoad, boolean showCheckBox) {
        this.activity = activity;
        this.title = title;
        this.initialLoad = initialLoad;
        this.showCheckBox = showCheckBox;
    }

    public boolean isCheckedCheckBox() {
        return checkedCheckBox;
    }

    public void setCheckedCheckBox(boolean checkedCheckBox) {
        this.checkedCheckBox = checkedCheckBox;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        // The header is always exactly one row, which is why getView never reads position.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data item for the header row, so getItem returns null and getItemId
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTitle viewHolderTitle = null;

        if (convertView == null) {
            viewHolderTitle = new ViewHolderTitle();
            convertView = LayoutInflater.from(activity).inflate(R.layout.sales_listing_section_title, null);
            viewHolderTitle.textViewProperty = (TextView) convertView.findViewById(R.id.textView_row);
            viewHolderTitle.checkBoxAll = (CheckBox) convertView.findViewById(R.id.checkBox_check);
            // With the holder stored as the tag, recycled views skip the findViewById lookups.
            convertView.setTag(viewHolderTitle);
        } else {
            viewHolderTitle = (ViewHolderTitle) convertView.getTag();
        }

        viewHolderTitle.textViewProperty.setText(title);

        // Visibility and the checked flag are reapplied on every bind because a recycled view
        // keeps whatever state it last had.
        if (showCheckBox) {
            viewHolderTitle.checkBoxAll.setVisibility(View.VISIBLE);
        } else {
            viewHolderTitle.checkBoxAll.setVisibility(View.GONE);
        }

        viewHolderTitle.checkBoxAll.setChecked(checkedCheckBox);

        // A final copy is needed because the anonymous listener captures it.
        final ViewHolderTitle holder = viewHolderTitle;
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // above never triggers handleCheckBox; only a user tap does.
        viewHolderTitle.checkBoxAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleCheckBox(holder);
            }
        });

        return convertView;
    }

    /**
     * Runs after the tap has already toggled the widget. For example, tapping an unchecked box
     * makes isChecked() true, so the adapter stores true and calls handleCheckAll(true, type).
     */
    public void handleCheckBox(ViewHolderTitle viewHolderTitle) {
        checkedCheckBox = viewHolderTitle.checkBoxAll.isChecked();
        activity.handleCheckAll(checkedCheckBox, type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isInitialLoad() {
        return initialLoad;
    }

    public void setInitialLoad(boolean initialLoad) {
        this.initialLoad = initialLoad;
    }

    /**
     * Holds the views found in one inflated row; it is attached to that row as its tag.
     */
    private static class ViewHolderTitle {
        public TextView textViewProperty;
        public LinearLayout sort;
        public CheckBox checkBoxAll;
    }
}
