/*
 * Renders a title bar from a layout resource with a title, an optional subtitle and rows of action
 * items on the left and right. Setters and the four-argument drawTitleBar only store state; the
 * no-argument drawTitleBar pushes that state into the views, so changes appear only after it runs.
 * Each redraw empties both action containers and inflates a fresh item view per ActionItem, so no
 * item view carries over between draws. findActionItem looks items up by id across both lists.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;

public class TitleBar extends LinearLayout {
	private List<ActionItem> actionsLeft;
	private List<ActionItem> actionsRight;
	private String title;
	private String subtitle;
	private TextView textViewTitle;
	private TextView textViewSubtitle;
	private ViewGroup viewGroupLeftActions;
	private ViewGroup viewGroupRightActions;

	/**
	 * Plain holder for one action; id is only used by findActionItem, and a null iconResource
	 * makes the item text-only.
	 */
	public static class ActionItem {
		private String id;
		private Integer iconResource;
		private String label;
		private android.view.View.OnClickListener onClickListener;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public android.view.View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		/**
		 * Creates an item without id.
		 */
		public ActionItem(Integer iconResource, String label, android.view.View.OnClickListener onClickListener) {
			this(null, iconResource, label, onClickListener);
		}

		/**
		 * Creates an item with the given id.
		 */
		public ActionItem(String id, Integer iconResource, String label, android.view.View.OnClickListener onClickListener) {
			this.id = id;
			this.iconResource = iconResource;
			this.label = label;
			this.onClickListener = onClickListener;
		}
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's children to the bar, so the lookups
		// below must match ids in title_bar.
		inflate(context, R.layout.title_bar, this);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
		viewGroupLeftActions = (ViewGroup) findViewById(R.id.viewGroup_leftActions);
		viewGroupRightActions = (ViewGroup) findViewById(R.id.viewGroup_rightActions);
	}

	public List<ActionItem> getActionsLeft() {
		return actionsLeft;
	}

	public void setActionsLeft(List<ActionItem> actionsLeft) {
		this.actionsLeft = actionsLeft;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<ActionItem> getActionsRight() {
		return actionsRight;
	}

	public void setActionsRight(List<ActionItem> actionsRight) {
		this.actionsRight = actionsRight;
	}

	public void drawTitleBar(List<ActionItem> actionsLeft, String title, String subtitle, List<ActionItem> actionsRight) {
		this.actionsLeft = actionsLeft;
		this.title = title;
		this.subtitle = subtitle;
		this.actionsRight = actionsRight;
		drawTitleBar();
	}

	public void drawTitleBar() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Clearing first keeps repeated draws from stacking duplicate items.
		viewGroupLeftActions.removeAllViews();
		if (actionsLeft != null) {
			for (ActionItem item : actionsLeft) {
				// attachToRoot is false so the view gets the container's layout params but is
				// added only after drawActionItem fills it.
				View itemLayout = inflater.inflate(R.layout.title_bar_item, viewGroupLeftActions, false);
				drawActionItem(item, itemLayout);
				viewGroupLeftActions.addView(itemLayout);
			}
		}

		textViewTitle.setText(title);
		// A null or empty title is hidden with GONE so it takes no space.
		if (StringUtil.isNullOrEmpty(title)) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setVisibility(View.VISIBLE);
		}

		textViewSubtitle.setText(subtitle);
		if (StringUtil.isNullOrEmpty(subtitle)) {
			textViewSubtitle.setVisibility(View.GONE);
		} else {
			textViewSubtitle.setVisibility(View.VISIBLE);
		}

		viewGroupRightActions.removeAllViews();
		if (actionsRight != null) {
			for (ActionItem item : actionsRight) {
				View itemLayout = inflater.inflate(R.layout.title_bar_item, viewGroupRightActions, false);
				drawActionItem(item, itemLayout);
				viewGroupRightActions.addView(itemLayout);
			}
		}
	}

	public ActionItem findActionItem(String id) {
		// A null id returns null without searching; left items are checked before right ones, so
		// an id used on both sides returns the left item.
		if (id != null) {
			if (actionsLeft != null) {
				for (ActionItem item : actionsLeft) {
					if (id.equals(item.getId())) {
						return item;
					}
				}
			}
			if (actionsRight != null) {
				for (ActionItem item : actionsRight) {
					if (id.equals(item.getId())) {
						return item;
					}
				}
			}
		}
		return null;
	}

	private void drawActionItem(ActionItem item, View itemLayout) {
		itemLayout.setOnClickListener(item.onClickListener);

		ImageView imageViewIcon = (ImageView) itemLayout.findViewById(R.id.imageView_icon);
		// A missing icon hides the image view; the label alone then identifies the item.
		if (item.iconResource == null) {
			imageViewIcon.setVisibility(View.GONE);
		} else {
			imageViewIcon.setImageResource(item.iconResource);
		}

		TextView textViewLabel = (TextView) itemLayout.findViewById(R.id.textView_label);
		if (StringUtil.isNullOrEmpty(item.label)) {
			textViewLabel.setVisibility(View.GONE);
		} else {
			textViewLabel.setText(item.label);
		}

		// Text-only items get the TextSize4 appearance on their label.
		if (item.iconResource == null) {
			textViewLabel.setTextAppearance(getContext(), R.style.TextSize4);
		}
	}
}
