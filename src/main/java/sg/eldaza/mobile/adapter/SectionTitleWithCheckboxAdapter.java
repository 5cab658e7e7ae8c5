/*
 * Supplies exactly one row: a section title with an optional checkbox. The checked state is read
 * from a caller-supplied boolean array at the row's position, which is always 0. Clicks go to a
 * listener the caller provides, and this class never writes to the array. The listener must
 * therefore update the array for the checked state to survive the next bind. The setters replace
 * fields that getView reads only when it runs again.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class SectionTitleWithCheckboxAdapter extends BaseAdapter {

	protected Context context;
	protected String title;
	protected boolean showCheckBox = false;
	protected boolean allSectionsHeader;
	protected View.OnClickListener checkBoxOnClickListener;
	/**
	 * Shared with the caller by reference, not copied. It must hold at least one element, since
	 * getView reads index 0; a null or empty array makes binding throw.
	 */
	protected boolean[] checkBoxState;
	@SuppressWarnings("unused")
	protected int index;

	public SectionTitleWithCheckboxAdapter(Context context, int index, String title,
			boolean showCheckBox, boolean allSectionsHeader,
			View.OnClickListener checkBoxOnClickListener, boolean checkBoxState[]) {
		this.context = context;
		this.index = index;
		this.title = title;
		this.showCheckBox = showCheckBox;
		this.allSectionsHeader = allSectionsHeader;
		this.checkBoxState = checkBoxState;
		this.checkBoxOnClickListener = checkBoxOnClickListener;
	}

	@Override
	public int getCount() {
		// Always one row, so position in getView is always 0.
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

	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.section_title_with_checkbox, parent, false);
		}

		TextView textViewTitle = (TextView) view.findViewById(R.id.textView_row);
		textViewTitle.setText(title);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox_check);
		if (showCheckBox) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		// The listener is set even when the checkbox is hidden, so it stays attached once the box
		// is shown again.
		checkbox.setOnClickListener(checkBoxOnClickListener);
		// Setting the checked state programmatically does not fire the click listener, so
		// rebinding never triggers the caller's handler.
		checkbox.setChecked(checkBoxState[position]);

		return view;
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * Replaces the array reference itself; the new array is read at the next getView and must also
	 * have at least one element.
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Takes effect only when the row is bound again.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public boolean isAllSectionsHeader() {
		return allSectionsHeader;
	}

	public void setAllSectionsHeader(boolean allSectionsHeader) {
		this.allSectionsHeader = allSectionsHeader;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
