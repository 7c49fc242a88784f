/*
 * Builds everything once in onCreateView: first the memory cache, then the location list. The list
 * comes from MobileUtil.getRecords of the current view, filtered to records whose address fields
 * give some text. Each entry is a two-element array of the record's primary display, shown as
 * HTML, and its joined address, and an inline adapter binds these entries. The cache is only made
 * in onCreateView, so getBitmapFromMemCache answers null before then.
 */
package com.zoho.zohobox;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the map view of a report's records: no map is drawn. It lists the records of
 * the current view that have an address, one row each with the record's title and its address
 * parts. It keeps the image memory cache the record adapters and MCImageDownloaderTask use when
 * this fragment is the one in fragment_place.
 */
public class MapViewFragment extends Fragment {

	private LruCache<String, Bitmap> mMemoryCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The budget is a quarter of the heap limit, in kilobytes: a 268435456-byte limit gives
		// 268435456 / 1024 / 4 = 65536 KB.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in kilobytes to match the budget: a 512 x 512 ARGB_8888
				// bitmap has 1048576 bytes and counts as 1024.
				return bitmap.getByteCount() / 1024;
			}
		};
		View view = inflater.inflate(R.layout.fragment_map_view, container, false);
		ListView locationList = (ListView) view.findViewById(R.id.map_view_location_list);
		final List<String[]> locations = new ArrayList<String[]>();
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView != null) {
			// getRecords gives a grouped view's records group after group, and a calendar's
			// records of the selected day.
			List<ZCRecord> records = MobileUtil.getRecords(zcView);
			for (int i = 0; records != null && i < records.size(); i++) {
				String address = getAddress(records.get(i));
				// A record without any filled address part is left out of the list.
				if (address.length() > 0) {
					locations.add(new String[] { records.get(i).getPrimaryDisplay(null), address });
				}
			}
		}
		final LayoutInflater rowInflater = inflater;
		locationList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return locations.size();
			}

			@Override
			public Object getItem(int position) {
				return locations.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					// Rows are inflated once and reused through convertView; each call only
					// rebinds the two texts.
					v = rowInflater.inflate(R.layout.list_app_item, null);
				}
				String[] location = locations.get(position);
				((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record)).setText(Html.fromHtml(location[0] == null ? "" : location[0]));
				((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record)).setText(location[1]);
				return v;
			}
		});
		return view;
	}

	/**
	 * The non-empty parts of the record's address fields, joined with ", ".
	 */
	private String getAddress(ZCRecord zcRecord) {
		StringBuilder address = new StringBuilder();
		List<ZCRecordValue> values = zcRecord.getValues();
		for (int i = 0; values != null && i < values.size(); i++) {
			ZCRecordValue value = values.get(i);
			// Every address field of the record adds its parts, so two address fields give one
			// longer string.
			if (value.getField() != null && value.getField().getType() == FieldType.ADDRESS) {
				String[] parts = { value.getAddressLine1Value(), value.getAddressLine2Value(), value.getDistrictCityValue(),
						value.getStateProvinceValue(), value.getPostalCodeValue(), value.getCountryValue() };
				for (int j = 0; j < parts.length; j++) {
					if (parts[j] != null && parts[j].length() > 0) {
						// The separator only goes between parts that are present: "12 Main St",
						// null, "Springfield", "", "12345", "USA" gives "12 Main St, Springfield,
						// 12345, USA".
						if (address.length() > 0) {
							address.append(", ");
						}
						address.append(parts[j]);
					}
				}
			}
		}
		return address.toString();
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key stays; a later one for the same key is ignored, and
		// so is a null key or bitmap.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (mMemoryCache == null || key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}
}
