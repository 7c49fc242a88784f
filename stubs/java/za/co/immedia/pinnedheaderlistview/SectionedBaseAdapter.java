package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the pinned-header list library's sectioned adapter (no registry serves the
 * library), written from the app's subclasses. Subclasses describe sections and the items in each;
 * this class lays them out on list positions: each section takes one position for its header,
 * followed by one position per item. For example, sections of 2 and 1 items give
 * header 0, items 0-0 and 0-1, header 1, item 1-0 on positions 0 to 4.
 * Nothing is cached, so a wrapper that forwards its observers to another adapter stays right.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Returns {section, position in section} for a list position; the position in section is -1
	 * for the section's header. Both are -1 outside the list.
	 */
	private int[] locate(int position) {
		if (position >= 0) {
			int start = 0;
			int sectionCount = getSectionCount();
			for (int section = 0; section < sectionCount; section++) {
				int count = getCountForSection(section);
				if (position <= start + count) {
					return new int[] { section, position - start - 1 };
				}
				start += count + 1;
			}
		}
		return new int[] { -1, -1 };
	}

	@Override
	public int getCount() {
		int count = 0;
		int sectionCount = getSectionCount();
		for (int section = 0; section < sectionCount; section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	public boolean isSectionHeader(int position) {
		int[] place = locate(position);
		return place[0] != -1 && place[1] == -1;
	}

	public int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	/** The item's index inside its section, or -1 for a section header. */
	public int getPositionInSectionForPosition(int position) {
		return locate(position)[1];
	}

	/** The section's item for an item position; null for a header. */
	@Override
	public Object getItem(int position) {
		int[] place = locate(position);
		return place[1] == -1 ? null : getItem(place[0], place[1]);
	}

	/** The section's item id for an item position; -1 for a header. */
	@Override
	public long getItemId(int position) {
		int[] place = locate(position);
		return place[1] == -1 ? -1 : getItemId(place[0], place[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		if (place[1] == -1) {
			return getSectionHeaderView(place[0], convertView, parent);
		}
		return getItemView(place[0], place[1], convertView, parent);
	}

	/** Headers and items are recycled apart, so each gets back a view of its own kind. */
	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
