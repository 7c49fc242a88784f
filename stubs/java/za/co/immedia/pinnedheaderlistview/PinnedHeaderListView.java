package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.zohobox.BulkSubmissionListAdapter;
import com.zoho.zohobox.BulkSubmissionListSwipeMenuAdapter;

/**
 * Stand-in for the pinned-header list library, which no registry serves: a
 * SwipeMenuListView (the app's own fork) showing a SectionedBaseAdapter whose current section's header stays pinned at
 * the top while its items scroll under it, pushed up by the next section's header. The bulk
 * submission entries (BulkSubmissionListAdapter) are shown through
 * BulkSubmissionListSwipeMenuAdapter, which gives each entry a swipe menu.
 * getAdapter gives the adapter shown, also when header views were added.
 */
public class PinnedHeaderListView extends SwipeMenuListView {

	private View mPinnedHeader;
	private int mPinnedSection = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListAdapter wrapAdapter(ListAdapter adapter) {
		if (adapter instanceof BulkSubmissionListAdapter) {
			return new BulkSubmissionListSwipeMenuAdapter(getContext(), adapter);
		}
		return super.wrapAdapter(adapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedHeader = null;
		mPinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private SectionedBaseAdapter getSectionedAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The data may have changed, so the pinned header is built again at the next draw.
		mPinnedSection = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = getSectionedAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		int count = adapter.getCount();
		if (first < 0 || first >= count) {
			return;
		}
		if (adapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0) {
			return;
		}
		View header = getPinnedHeader(adapter, adapter.getSectionForPosition(first));
		int headerHeight = header.getMeasuredHeight();
		int pushUp = 0;
		for (int i = 1; i < getChildCount() && first + i < count; i++) {
			if (adapter.isSectionHeader(first + i)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < headerHeight) {
					pushUp = nextTop - headerHeight;
				}
				break;
			}
		}
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + pushUp);
		header.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private View getPinnedHeader(SectionedBaseAdapter adapter, int section) {
		if (mPinnedHeader == null || mPinnedSection != section) {
			mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
			mPinnedSection = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = mPinnedHeader.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());
		}
		return mPinnedHeader;
	}

	/**
	 * Tells a click on a section's item (section, position in section) apart from a click on a
	 * section's header.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
			SectionedBaseAdapter adapter = listView.getSectionedAdapter();
			int position = rawPosition - listView.getHeaderViewsCount();
			if (adapter == null || position < 0 || position >= adapter.getCount()) {
				return;
			}
			int section = adapter.getSectionForPosition(position);
			if (adapter.isSectionHeader(position)) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
