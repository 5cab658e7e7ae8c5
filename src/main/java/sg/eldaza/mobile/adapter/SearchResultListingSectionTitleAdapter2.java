/*
 * Shows a one-row list header for SearchResultListingsActivity2 that displays a title plus either
 * a "check all" checkbox or a sort button, never both at once. Tapping the sort button opens a
 * popup menu. The chosen item is turned into a sort column index and a direction, which go with
 * type to the activity's sort method. While initialLoad is true, a selection only clears that
 * flag. Checkbox taps copy the widget state into checkedCheckBox and forward it to handleCheckAll.
 * Title, type, the checked flag and the sort fields all live in the adapter, and getView reapplies
 * them on every bind.
 */
package sg.eldaza.mobile.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchResultListingsActivity2;

public class SearchResultListingSectionTitleAdapter2 extends BaseAdapter {
    private SearchResultListingsActivity2 activity;
    /**
     * initialLoad defaults to true but is always overwritten by the constructor argument.
     */
    private boolean sortDesc, initialLoad = true, showCheckBox = false, checkedCheckBox = false;
    private String title, type;
    /**
     * sortDesc and currentSortPosition are kept only for callers, through their getters and
     * setters; the popup works out its own index and direction.
     */
    private int currentSortPosition;

    public SearchResultListingSectionTitleAdapter2(SearchResultListingsActivity2 activity, String title, boolean sortDesc, int currentSortPosition, boolean initialLoad, boolean showCheckBox) {
        this.activity = activity;
        this.title = title;
        this.sortDesc = sortDesc;
        this.currentSortPosition = currentSortPosition;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.sales_listing_section_title2, null);
            viewHolderTitle.textViewProperty = (TextView) convertView.findViewById(R.id.textview_total_listing_count);
            viewHolderTitle.sort = (LinearLayout) convertView.findViewById(R.id.layout_sort_listings);
            viewHolderTitle.checkBoxAll = (CheckBox) convertView.findViewById(R.id.listings_checkAll);
            // With the holder stored as the tag, recycled views skip the findViewById lookups.
            convertView.setTag(viewHolderTitle);
        } else {
            viewHolderTitle = (ViewHolderTitle) convertView.getTag();
        }

        viewHolderTitle.textViewProperty.setText(title);
        // This one final holder is captured by both anonymous listeners below.
        final ViewHolderTitle holder = viewHolderTitle;
        // The listener is replaced on every bind, so it always refers to the holder of the view
        // being returned.
        viewHolderTitle.sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(holder);
            }
        });

        // showCheckBox picks exactly one of the two controls. When it is true the sort button is
        // hidden, so no sorting can start while the checkbox is showing.
        if (showCheckBox) {
            viewHolderTitle.checkBoxAll.setVisibility(View.VISIBLE);
            viewHolderTitle.sort.setVisibility(View.GONE);
        } else {
            viewHolderTitle.checkBoxAll.setVisibility(View.GONE);
            viewHolderTitle.sort.setVisibility(View.VISIBLE);
        }

        // The checked state is reapplied on every bind because a recycled view keeps whatever
        // state it last had.
        viewHolderTitle.checkBoxAll.setChecked(checkedCheckBox);

        // setChecked above does not fire this click listener, so handleCheckBox runs only on a
        // user tap.
        viewHolderTitle.checkBoxAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleCheckBox(holder);
            }
        });

        return convertView;
    }

    /**
     * Reads the state after the tap has toggled it. For example, tapping a checked box stores
     * false and calls handleCheckAll(false, type).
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

    public boolean isSortDesc() {
        return sortDesc;
    }

    public void setSortDesc(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int getCurrentSortPosition() {
        return currentSortPosition;
    }

    public void setCurrentSortPosition(int currentSortPosition) {
        this.currentSortPosition = currentSortPosition;
    }

    public boolean isInitialLoad() {
        return initialLoad;
    }

    public void setInitialLoad(boolean initialLoad) {
        this.initialLoad = initialLoad;
    }

    private static class ViewHolderTitle {
        public TextView textViewProperty;
        public LinearLayout sort;
        public CheckBox checkBoxAll;
    }

    /**
     * The popup is anchored to the sort layout of the tapped row, and its items come from the
     * sort_listing_by_key_menu resource.
     */
    private void showPopupMenu(final ViewHolderTitle viewHolderTitle) {
        PopupMenu sortByPopup = new PopupMenu(activity, viewHolderTitle.sort);
        sortByPopup.getMenuInflater().inflate(R.menu.sort_listing_by_key_menu, sortByPopup.getMenu());
        sortByPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item id not matched below keeps these defaults, which are the same as
                // price_desc_option: position 0, descending.
                Boolean sortDesc = true;
                int position = 0;
                // Each column index has a descending and an ascending item: 0 price, 1 psf, 2
                // size, 3 date. For example, date_old_option gives position 3 with sortDesc false,
                // so the activity receives sort(3, false, false, type).
                if (item.getItemId() == R.id.date_new_option) {
                    position = 3;
                    sortDesc = true;
                } else if (item.getItemId() == R.id.date_old_option) {
                    position = 3;
                    sortDesc = false;
                } else if (item.getItemId() == R.id.price_desc_option) {
                    position = 0;
                    sortDesc = true;
                } else if (item.getItemId() == R.id.price_asc_option) {
                    position = 0;
                    sortDesc = false;
                } else if (item.getItemId() == R.id.psf_desc_option) {
                    position = 1;
                    sortDesc = true;
                } else if (item.getItemId() == R.id.psf_asc_option) {
                    position = 1;
                    sortDesc = false;
                } else if (item.getItemId() == R.id.size_desc_option) {
                    position = 2;
                    sortDesc = true;
                } else if (item.getItemId() == R.id.size_asc_option) {
                    position = 2;
                    sortDesc = false;
                }

                // While initialLoad is true, the selection is not forwarded; it only sets the flag
                // to false. Later selections reach the activity.
                if (!initialLoad) {
                    activity.sort(position, sortDesc, false, type);
                } else {
                    initialLoad = false;
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });

        sortByPopup.show();
    }
}
