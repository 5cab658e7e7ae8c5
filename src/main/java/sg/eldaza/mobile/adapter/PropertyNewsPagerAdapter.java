package sg.eldaza.mobile.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;

import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.fragment.PropertyNewsDetailFragment;

/**
 * One page per news item. Pages are built on demand in getItem.
 */
public class PropertyNewsPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<PropertyNewsPO> newsList;

	public PropertyNewsPagerAdapter(FragmentManager fm, ArrayList<PropertyNewsPO> NewsListItem) {
		super(fm);
		this.newsList = NewsListItem;
	}

	@Override
	public Fragment getItem(int position) {
		// 1. Instantiate news detail fragment (UI layout)
		Fragment fragment = new PropertyNewsDetailFragment();

		// 2. Add this news item and the next one, if any, into an array list
		ArrayList<PropertyNewsPO> toPassList = new ArrayList<PropertyNewsPO>();
		// Each page gets its own item plus the next one, as Gson JSON under "newsItemList". The
		// last page gets only one item, e.g. position 4 of 5.
		toPassList.add(this.newsList.get(position));
		if (position < newsList.size() - 1) {
			toPassList.add(this.newsList.get(position + 1));

		}

		// 3. Convert Array list to JSON string
		String newsListJson = new Gson().toJson(toPassList);

		// 4. use bundle to pass array list into the fragment
		Bundle bundle = new Bundle();
		bundle.putString("newsItemList", newsListJson);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return this.newsList.size();
	}

}
