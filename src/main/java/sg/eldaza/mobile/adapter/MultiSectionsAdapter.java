/*
 * Merges several sections into one flat list for a ListView-style widget, where each section pairs
 * a title adapter with a content adapter. Sections keep the order in which updateOrAddSection
 * first added them. getCount, getItemViewType and getView walk that list the same way, giving each
 * section its title rows and then its content rows, so the three must stay in step if the counting
 * rule changes. Title rows count only when the section has content or forceToShowTitle is set.
 * Each section gets a fixed index when it is created, and its rows use view types index*2 for
 * titles and index*2+1 for content.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSectionsAdapter extends BaseAdapter {
	/**
	 * Lower bound for getViewTypeCount(); at two view types per section it covers section indexes
	 * 0 to 49.
	 */
	private static final int VIEW_TYPE_COUNT_DEFAULT = 100;
	private final Context context;

	private final List<Section> sections = new ArrayList<Section>();
	/**
	 * Next index handed to a new section. It only grows, so a removed section's index is never
	 * reused and view type ids stay distinct between sections.
	 */
	private int currentViewTypeIndex = 0;
	/**
	 * Caller's estimate of how many sections will be added; only getViewTypeCount reads it.
	 */
	private int numberOfSectionGuessed;

	public MultiSectionsAdapter(final Context context,
			final int numberOfSection) {
		this.context = context;
		numberOfSectionGuessed = numberOfSection;
	}

	/**
	 * If a section with a matching id exists, its adapters are replaced in place and it keeps its
	 * view type index and position; otherwise a new section is appended at the end. A null or
	 * empty content adapter is dropped before the lookup, so such a call neither creates a section
	 * nor changes an existing one's adapters or flag.
	 */
	public void updateOrAddSection(final String sectionId,
			final Adapter titleAdapter, final boolean forceToShowTitle,
			final Adapter contentAdapter) {
		if (contentAdapter == null || 0 == contentAdapter.getCount()) {
			return;
		}

		Section findSection = null;
		for (Section section : sections) {
			if (section.getSectionId().equals(sectionId)) {
				findSection = section;
				break;
			}
		}

		if (findSection == null) {
			Section section = new Section(sectionId, currentViewTypeIndex,
					titleAdapter, forceToShowTitle, contentAdapter);
			sections.add(section);

			currentViewTypeIndex++;
		} else {
			findSection.setTitleAdapter(titleAdapter);
			findSection.setForceToShowTitle(forceToShowTitle);
			findSection.setContentAdapter(contentAdapter);
		}
	}

	/**
	 * Removes only the first section with the given id. The sections after it move forward in
	 * position but keep their view type indexes.
	 */
	public void removeSection(String sectionId) {
		Section findSection = null;
		for (Section section : sections) {
			if (section.getSectionId().equals(sectionId)) {
				findSection = section;
				// stop iterating right after the removal
				sections.remove(findSection);
				// Leaving the loop here matters: advancing the for-each iterator after the
				// ArrayList was modified would throw ConcurrentModificationException.
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// Example: a section with a one-row title and three content rows adds 4. A section with
		// empty content and forceToShowTitle adds only its title rows. After clear(), every
		// section adds 0.
		int count = 0;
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

	@Override
	public Object getItem(int position) {
		// Uses its own layout of one slot for the section followed by its content items, and skips
		// sections that have no content adapter. Slot 0 of a section returns the Section object
		// itself, and slots 1..n return the content adapter's items.
		for (final Section section : sections) {
			Object object = section;
			if (null == section.getContentAdapter()) {
				continue;
			}

			// Example: three content items give size 4, so positions 1 to 3 map to items 0 to 2,
			// and position 4 moves on to the next section as its slot 0.
			int size = 1 + section.getContentAdapter().getCount();

			if (position == 0) {
				return object;
			} else if (position < size) {
				return section.getContentAdapter().getItem(position - 1);
			} else {
				position -= size;
			}
		}

		// The position lies past every section.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever sections are added, removed or
		// resized.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 when the position is beyond every section's rows.
		int viewTypeId = -1;
		// Running start position of the current section's rows, not a view type.
		int viewTypeIndex = 0;

		for (final Section section : sections) {
			int titleAdapterCount = 0;
			// Title rows count only when content is non-empty or the title is forced, the same
			// rule getCount uses.
			if (0 != (null != section.getContentAdapter() ? section
					.getContentAdapter().getCount() : 0)) {
				if (null != section.getTitleAdapter()) {
					titleAdapterCount = section.getTitleAdapter().getCount();
				}
			} else if (section.isForceToShowTitle()
					&& null != section.getTitleAdapter()) {
				titleAdapterCount = section.getTitleAdapter().getCount();
			}

			// Example: two sections with view type indexes 0 and 1, each with one title row, and
			// with 3 and 2 content rows. Position 5 misses section 0 (title 0, content 1 to 3), so
			// the offset becomes 4. It then falls in section 1's content range 5 to 6 and yields
			// 1*2+1 = 3.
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

	/**
	 * Example: a guess of 30 sections gives 100, and a guess of 60 gives 120. ListView expects
	 * every id from getItemViewType to be below this value.
	 */
	@Override
	public int getViewTypeCount() {
		// setup viewTypeCount for optimization
		if (numberOfSectionGuessed * 2 >= VIEW_TYPE_COUNT_DEFAULT) {
			return numberOfSectionGuessed * 2;
		}
		return VIEW_TYPE_COUNT_DEFAULT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same walk as getItemViewType, then the position is made local to the owning adapter.
		// Title rows subtract the section's start, and content rows also subtract the title count.
		// Position 5 in the example above becomes content position 0 of the second section.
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
				// Reached only when titleAdapterCount is above 0, which requires a non-null title
				// adapter.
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
	 * Drops both adapters but keeps every Section and its view type index. getCount therefore
	 * becomes 0, and a later updateOrAddSection with the same id refills the existing entry in its
	 * old place.
	 */
	public void clear() {
		for (Section section : sections) {
			section.setTitleAdapter(null);
			section.setContentAdapter(null);
		}
	}

	/**
	 * Returns the adapter's own list object, so changes made through it alter this adapter
	 * directly.
	 */
	public List<Section> getSections() {
		return sections;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing adapter. It holds one
	 * section's id, view type index, adapters and force-title flag.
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
