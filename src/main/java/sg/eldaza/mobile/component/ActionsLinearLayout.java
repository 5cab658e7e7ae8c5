/*
 * Builds a horizontal bar of tappable items from a list of ActionItem objects; each item shows an
 * icon, an optional "new" badge and a label. Callers configure the bar and its items through
 * chaining setters and addActionItem, which only store state. Nothing appears until drawActionBar
 * runs. That method discards the current child views, inflates one item layout per visible item
 * and splits the display width evenly among them. Call drawActionBar again after any change to the
 * items or styling.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class ActionsLinearLayout extends LinearLayout {
	/**
	 * Null until set or until addActionItem creates it. setActionItems stores the caller's list
	 * reference, so clear() and addActionItem modify that same list.
	 */
	private List<ActionItem> actionItems;
	/**
	 * Null makes the bar fall back to R.color.black; a null labelColor leaves the layout's own
	 * text color.
	 */
	private Integer barColor;
	private Integer labelColor;
	private boolean labelBold;
	private boolean drawDivider = true;

	public ActionsLinearLayout(Context context) {
		super(context);
	}

	public ActionsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionsLinearLayout setLabelBold(boolean labelBold){
		this.labelBold = labelBold;
		return this;
	}
	
	public ActionsLinearLayout setBarColor(Integer barColor) {
		this.barColor = barColor;
		return this;
	}

	public ActionsLinearLayout setLabelColor(Integer labelColor) {
		this.labelColor = labelColor;
		return this;
	}
	
	public List<ActionItem> getActionItems() {
		return actionItems;
	}

	public ActionsLinearLayout setActionItems(List<ActionItem> actionItems) {
		this.actionItems = actionItems;
		return this;
	}
	
	/**
	 * Empties the list in place without redrawing; a null list is left null.
	 */
	public ActionsLinearLayout clear(){
		if(this.actionItems!=null){
			this.actionItems.clear();
		}
		return this;
	}
	
	/**
	 * Creates the list on first use and ignores a null item.
	 */
	public ActionsLinearLayout addActionItem(ActionItem actionItem){
		if(this.actionItems == null){
			this.actionItems = new ArrayList<ActionsLinearLayout.ActionItem>();
		}
		if(actionItem!=null){
			this.actionItems.add(actionItem);
		}
		return this;
	}

	/**
	 * Removing all child views first makes repeated calls rebuild the bar rather than append to
	 * it.
	 */
	public void drawActionBar() {
		this.removeAllViews();
		if (actionItems == null || actionItems.size() == 0) {
			return;
		}

		// Invisible items are left out entirely, so they take no width and get no divider.
		List<ActionItem> itemsVisible = new ArrayList<ActionItem>();
		for (ActionItem item : actionItems) {
			if (item.visible) {
				itemsVisible.add(item);
			}
		}

		this.setGravity(Gravity.CENTER);
		this.setMinimumHeight((int) UIUtil.getPxFromDp(getContext(), 45));

		if (barColor == null) {
			this.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			this.setBackgroundColor(barColor);
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// When no item is visible, the bar still gets its minimum height and background but no
		// children.
		if (itemsVisible.isEmpty()) {
			return;
		}

		// Each item gets an equal share of the display width, after subtracting one pixel per item
		// plus one more; integer division drops the remainder. Example: a 1080 px display with 3
		// visible items gives (1080 - 3 - 1) / 3 = 358 px each.
		int width = (display.getWidth() - itemsVisible.size() - 1) / itemsVisible.size();
		for (int n = 0; n < itemsVisible.size(); n++) {
			ActionItem item = itemsVisible.get(n);

			LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.actions_linearlayout_item, this, false);
			itemLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemLayout.setOnClickListener(item.onClickListener);

			ImageView imageViewIcon = (ImageView) itemLayout.findViewById(R.id.imageView_icon);
			if (item.iconResource == null) {
				imageViewIcon.setVisibility(View.GONE);
			} else {
				imageViewIcon.setImageResource(item.iconResource);
			}
			
			// show the "new" icon
			ImageView imageViewNew = (ImageView) itemLayout.findViewById(R.id.imageView_new);
			if (item.iconNewResource == null) {
				imageViewNew.setVisibility(View.GONE);
			} else {
				imageViewNew.setImageResource(item.iconNewResource);
				imageViewNew.setVisibility(View.VISIBLE);
			}

			TextView textViewLabel = (TextView) itemLayout.findViewById(R.id.textView_label);
			if (StringUtil.isNullOrEmpty(item.label)) {
				textViewLabel.setVisibility(View.GONE);
			} else {
				textViewLabel.setText(item.label);
			}

			if (labelColor != null) {
				textViewLabel.setTextColor(labelColor);
			}

			// A label is bold when either the bar-wide flag or the item's own flag is set; neither
			// flag can make a label non-bold.
			if (labelBold) {
				textViewLabel.setTypeface(null, Typeface.BOLD);
			}
			
			if(item.isLabelBold){
				textViewLabel.setTypeface(null, Typeface.BOLD);
			}

			// Inflating with attachToRoot true appends the divider straight to this bar before the
			// item, so dividers fall only between visible items.
			if (n >= 1 && drawDivider) {
				inflater.inflate(R.layout.actions_linearlayout_divider, this, true);// layout/actions_linearlayout_divider.xml
			}

			this.addView(itemLayout);
		}
	}

	/**
	 * Holds the data for one bar entry, which drawActionBar reads directly from its fields.
	 * iconNewResource and isLabelBold are set only through the constructors.
	 */
	public static class ActionItem {
		private Integer iconResource;
		private Integer iconNewResource; // if new then show this icon
		private String label;
		private boolean visible;
		private OnClickListener onClickListener;
		private boolean isLabelBold;

		public ActionItem(Integer iconResource, String label, boolean visible, OnClickListener onClickListener) {
			super();
			this.iconResource = iconResource;
			this.label = label;
			this.visible = visible;
			this.onClickListener = onClickListener;
			this.isLabelBold = false;
		}

		public ActionItem(Integer iconResource, String label, boolean visible,OnClickListener onClickListener, Integer iconNewResource) {
			super();
			this.iconResource = iconResource;
			this.label = label;
			this.visible = visible;
			this.onClickListener = onClickListener;
			this.isLabelBold = false;
			this.iconNewResource = iconNewResource;
		}
		
		/**
		 * Leaves iconNewResource null, so no badge is drawn for items made this way.
		 */
		public ActionItem(Integer iconResource, String label, boolean visible, OnClickListener onClickListener, boolean isLabelBold) {
			super();
			this.iconResource = iconResource;
			this.label = label;
			this.visible = visible;
			this.onClickListener = onClickListener;
			this.isLabelBold = isLabelBold;
		}

		public Integer getIconResource() {
			return iconResource;
		}

		public void setIconResource(Integer iconResource) {
			this.iconResource = iconResource;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

	}

	/**
	 * set whether draw a divider line between the actionItem
	 * 
	 * @param value
	 */
	public void setDrawDivider(boolean value) {
		this.drawDivider = value;
	}
}
