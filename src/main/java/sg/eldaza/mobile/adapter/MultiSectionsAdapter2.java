/*
 * Flattens sections in insertion order into one list, where each section pairs a title adapter
 * with a content adapter. Each section gives its title rows, counted only when it has content or
 * forceToShowTitle is set, followed by its content rows. getCount, getItemViewType and getView
 * apply the same rule and must stay in step. Titles of the section with index k use view type 2k
 * and its content uses 2k+1. Sections with null or empty content are kept, the view type count is
 * fixed in the constructor, and getItem and getItemId return constants.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSectionsAdapter2 extends BaseAdapter {
	/**
	 * Minimum view type count; at two types per section it covers 100 sections.
	 */
	private static final int VIEW_TYPE_COUNT_DEFAULT = 200;
	private Context context;
	/**
	 * Fixed at construction; getViewTypeCount returns it unchanged.
	 */
	private int numberOfViewType;

	private final List<Section> sections = new ArrayList<Section>();
	private int currentViewTypeIndex = 0;

	public MultiSectionsAdapter2(final Context context,
			final int numberOfSections) {
		this.context = context;
		// Example: 50 sections doubles to 100, below the default, so the count is 200. 120
		// sections doubles to 240, so the count is 240 + 50 = 290, leaving room for 25 more
		// sections.
		this.numberOfViewType = numberOfSections * 2 >= VIEW_TYPE_COUNT_DEFAULT ? numberOfSections * 2 + 50
				: VIEW_TYPE_COUNT_DEFAULT;
	}
	
	/**
	 * 50 doubles to 100, which is below 200, so this constructor always yields a view type count
	 * of 200.
	 */
	public MultiSectionsAdapter2(final Context context) {
		this(context, 50);
	}



	/**
	 * Content is not filtered here: a section may be created or updated with a null or empty
	 * content adapter. With forceToShowTitle set, such a section contributes only its title rows.
	 */
	public void updateOrAddSection(final String sectionId,
			final Adapter titleAdapter, final boolean forceToShowTitle,
			final Adapter contentAdapter) {
		Section section = findSection(sectionId);
		if (section == null) {
			section = new Section(sectionId, currentViewTypeIndex,
					titleAdapter, forceToShowTitle, contentAdapter);
			sections.add(section);

			// Indexes only grow, so new sections still get distinct view types after removals.
			currentViewTypeIndex++;
		} else {
			section.setTitleAdapter(titleAdapter);
			section.setForceToShowTitle(forceToShowTitle);
			section.setContentAdapter(contentAdapter);
		}
	}

	/**
	 * Returns the first section whose stored id equals the given one, or null if there is none.
	 */
	public Section findSection(String id) {
		for (Section section : sections) {
			if (section.getSectionId().equals(id)) {
				return section;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Example: a section with empty content, forceToShowTitle set and a one-row title adapter
		// adds 1. Without the flag it adds 0.
		for (final Section section : sections) {
			if (null != section.getContentAdapter()
					&& 0 != section.getContentAdapter().getCount()) {
				if (null != section.getTitleAdapter()) {
					count += section.getTitleAdapter().getCount();
				}
			} else if (section.isForceToShowTitle()
					&& null != section.getTitleAdapter()) {
				// hide content section
				count += section.getTitleAdapter().getCount();
			}

			if (null != section.getContentAdapter()) {
				count += section.getContentAdapter().getCount();
			}
		}
		return count;
	}

	/**
	 * Rows are not mapped back to data objects; getItem always gives null and getItemId always
	 * gives 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewTypeId = -1;
		// Running start position of the current section's rows, not a view type.
		int viewTypeIndex = 0;

		for (final Section section : sections) {
			int titleAdapterCount = 0;
			if (0 != (null != section.getContentAdapter() ? section
					.getContentAdapter().getCount() : 0)) {
				if (null != section.getTitleAdapter()) {
					titleAdapterCount = section.getTitleAdapter().getCount();
				}
			} else if (section.isForceToShowTitle()
					&& null != section.getTitleAdapter()) {
				titleAdapterCount = section.getTitleAdapter().getCount();
			}

			// A position past all rows leaves the result at -1.
			if (position >= viewTypeIndex
					&& position <= (viewTypeIndex + titleAdapterCount - 1)) {
				viewTypeId = (section.getViewTypeIndex() * 2);
				break;
			} else {
				final int contentAdapterCount = null != section
						.getContentAdapter() ? section.getContentAdapter()
						.getCount() : 0;

				if (position >= (viewTypeIndex + titleAdapterCount)
						&& position <= (viewTypeIndex + titleAdapterCount
								+ contentAdapterCount - 1)) {
					viewTypeId = (section.getViewTypeIndex() * 2) + 1;
					break;
				}

				viewTypeIndex = viewTypeIndex + titleAdapterCount
						+ contentAdapterCount;
			}
		}

		return viewTypeId;
	}

	@Override
	public int getViewTypeCount() {
		// early optimize for performance
		return numberOfViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same walk as getItemViewType. The child adapter receives the row's offset inside that
		// adapter. For example, if the first section has 1 title row and 3 content rows, position
		// 4 is the second section's title position 0, provided that section shows a title.
		int viewTypeIndex = 0;

		for (final Section section : sections) {
			int titleAdapterCount = 0;
			if (0 != (null != section.getContentAdapter() ? section
					.getContentAdapter().getCount() : 0)) {
				if (null != section.getTitleAdapter()) {
					titleAdapterCount = section.getTitleAdapter().getCount();
				}
			} else if (section.isForceToShowTitle()
					&& null != section.getTitleAdapter()) {
				titleAdapterCount = section.getTitleAdapter().getCount();
			}

			if (position >= viewTypeIndex
					&& position <= (viewTypeIndex + titleAdapterCount - 1)) {
				convertView = section.getTitleAdapter().getView(position - viewTypeIndex, convertView, parent);
				break;
			} else {
				final int contentAdapterCount = null != section
						.getContentAdapter() ? section.getContentAdapter()
						.getCount() : 0;

				if (position >= viewTypeIndex + titleAdapterCount
						&& position <= (viewTypeIndex + titleAdapterCount
								+ contentAdapterCount - 1)) {
					convertView = section.getContentAdapter().getView(position - viewTypeIndex - titleAdapterCount, convertView, parent);
					break;
				}

				viewTypeIndex = viewTypeIndex + titleAdapterCount
						+ contentAdapterCount;
			}
		}

		// If no section owns the position, the incoming convertView is returned unchanged.
		return convertView;
	}
	
	/**
	 * Keeps every Section and its view type index but drops both adapters, so getCount becomes 0
	 * until updateOrAddSection refills a section by id.
	 */
	public void clear() {
		for (Section section : sections) {
			section.setTitleAdapter(null);
			section.setContentAdapter(null);
		}
	}


	/**
	 * Removes the first match only. The break stops the for-each iterator from advancing over the
	 * changed list, which would throw ConcurrentModificationException.
	 */
	public void removeSection(String sectionId) {
		Section findSection = null;
		for (Section section : sections) {
			if (section.getSectionId().equals(sectionId)) {
				findSection = section;
				// stop iterating right after the removal
				sections.remove(findSection);
				break;
			}
		}
	}

	/**
	 * Inner class storing one section's id, view type index set at creation, adapters and
	 * force-title flag.
	 */
	public class Section {
		private String sectionId;
		private int viewTypeIndex;
		private Adapter contentAdapter;
		private Adapter titleAdapter;
		private boolean forceToShowTitle = false;

		public Section(String sectionId, int viewTypeIndex,
				Adapter titleAdapter, boolean forceToShowTitle,
				Adapter contentAdapter) {
			this.sectionId = sectionId;
			this.viewTypeIndex = viewTypeIndex;
			this.titleAdapter = titleAdapter;
			this.forceToShowTitle = forceToShowTitle;
			this.contentAdapter = contentAdapter;
		}

		public String getSectionId() {
			return sectionId;
		}

		public void setSectionId(String sectionId) {
			this.sectionId = sectionId;
		}

		public int getViewTypeIndex() {
			return viewTypeIndex;
		}

		public void setViewTypeIndex(int viewTypeIndex) {
			this.viewTypeIndex = viewTypeIndex;
		}

		public Adapter getContentAdapter() {
			return contentAdapter;
		}

		public void setContentAdapter(Adapter contentAdapter) {
			this.contentAdapter = contentAdapter;
		}

		public Adapter getTitleAdapter() {
			return titleAdapter;
		}

		public void setTitleAdapter(Adapter titleAdapter) {
			this.titleAdapter = titleAdapter;
		}

		public boolean isForceToShowTitle() {
			return forceToShowTitle;
		}

		public void setForceToShowTitle(boolean forceToShowTitle) {
			this.forceToShowTitle = forceToShowTitle;
		}
	}
}
