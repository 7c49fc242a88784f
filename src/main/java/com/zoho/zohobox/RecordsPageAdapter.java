package com.zoho.zohobox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the record summary pager: the given fragments in order. Each fragment gets its own item
 * id, so a new adapter built after clearFragments shows its new pages instead of the old ones the
 * fragment manager still holds.
 */
public class RecordsPageAdapter extends FragmentPagerAdapter {

	private static long nextItemId = 0;

	private FragmentManager fragmentManager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Long> itemIds = new ArrayList<Long>();

	public RecordsPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		for (int i = 0; i < fragments.size(); i++) {
			this.fragments.add(fragments.get(i));
			this.itemIds.add(nextItemId++);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public long getItemId(int position) {
		return itemIds.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		int position = fragments.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	/**
	 * Removes this adapter's pages from the fragment manager and empties the adapter.
	 */
	public void clearFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i).isAdded()) {
				transaction.remove(fragments.get(i));
			}
		}
		transaction.commitNowAllowingStateLoss();
		fragments.clear();
		itemIds.clear();
		notifyDataSetChanged();
	}
}
