/*
 * Feeds a search box with address suggestions grouped under section headers, where a String entry
 * is a header and an AddressResultPo entry is a selectable suggestion. The filter matches typed
 * text against the display text of entries in originalList and groups the matches by their type,
 * using the type string as the header. publishResults then copies that mixed list into
 * autoCompleteList. getView picks a header or detail layout by the entry's class, maps some type
 * codes to header labels, and picks an icon by type.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AddressResultPo;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private static final int ITEM_VIEW_TYPE_PROPERTY = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	/**
	 * The entries currently shown. Strings are headers and everything else is cast to
	 * AddressResultPo; publishResults rewrites this list in place.
	 */
	List<Object> autoCompleteList;
	/**
	 * Copy of the initial entries. performFiltering reads items and checks their types from here,
	 * so it does not depend on the current contents of autoCompleteList.
	 */
	List<Object> originalList;
	Context appContext;
	public AutoCompleteAdapter(Context context, List<Object> autoCList) {
		super();
		autoCompleteList = autoCList;
		originalList = new ArrayList<Object>();
		originalList.addAll(autoCList);
		appContext = context;
	}

	@Override
	public int getCount() {
		return autoCompleteList == null ? 0 : autoCompleteList.size();
	}

	@Override
	public Object getItem(int position) {
		System.out.println("getItem " + position);
		return autoCompleteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends only on the entry's class.
		return autoCompleteList.get(position) instanceof String ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_PROPERTY;
	}
	
	// Section headers cannot be selected
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		int type = getItemViewType(position);
		// A fresh view is inflated on every call and convertView is not reused, so each row always
		// gets the layout matching its own type.
		View view = LayoutInflater.from(appContext).inflate(type == ITEM_VIEW_TYPE_SEPARATOR ? R.layout.section_title_view
				: R.layout.section_detail_view, parent, false);

		if(type == ITEM_VIEW_TYPE_SEPARATOR) {
			TextView textViewTitleView = (TextView) view.findViewById(R.id.textViewSectionTitle);
			String sectionTitle = (String) getItem(position);
			// Header text is the type code itself, except for two codes that get display labels;
			// for example, a "mrt" group is titled "MRT/LRT".
			if("HDB_ESTATE".equalsIgnoreCase(sectionTitle)){
				textViewTitleView.setText("HDB TOWNS");
			} else if("MRT".equalsIgnoreCase(sectionTitle)){
				textViewTitleView.setText("MRT/LRT");
			} else {
				textViewTitleView.setText((String) getItem(position));
			}
			
		} else {
			AddressResultPo addressResult = (AddressResultPo) getItem(position);
			ImageView imageViewType = (ImageView) view.findViewById(R.id.imageViewType);

			TextView textViewKeyWorkds = (TextView) view.findViewById(R.id.textViewKeyWords);
			textViewKeyWorkds.setText(addressResult.displayText);
			String PType = addressResult.type;
			// Types are compared ignoring case. A type outside these nine leaves the icon as the
			// freshly inflated layout defines it.
			if ("DISTRICT".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_district);
			} else if ("HDB_ESTATE".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_hdb);
			} else if ("MRT".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_mrt);
			} else if ("CONDO".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_condo);
			} else if ("BUILDING".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_building);
			} else if ("STREET".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_street);
			} else if ("LANDED".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_searchbar_landed);
			} else if ("HDB".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_searchbar_hdb);
			} else if ("COMMERCIAL".equalsIgnoreCase(PType)) {
				imageViewType.setImageResource(R.drawable.icon_searchbar_commerical);
			}
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// An empty result only invalidates the view; the earlier entries remain in
				// autoCompleteList.
				if (results.count > 0) {
					autoCompleteList.clear();
			        List<Object> objList = new ArrayList<>();
					objList = (List<Object>) results.values;
					autoCompleteList.addAll(objList);
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint or a null list returns results with count 0, which
				// publishResults treats as no matches.
				if(autoCompleteList != null && constraint != null) {
					HashMap<String, List<AddressResultPo>> addressResultHashMap = new HashMap<String, List<AddressResultPo>>();
					// Headers in originalList are skipped, so old headers never reach the results;
					// new ones are built from the types of the matches.
					for (int i = 0; i < originalList.size(); i++) {
						if(!(originalList.get(i) instanceof String)) {
							AddressResultPo address = (AddressResultPo) originalList.get(i);
							// Both sides are lowercased, so case is ignored. For example, "abc" and
							// "ABC" both match "ABC Road".
							if(address.displayText.toLowerCase().contains(constraint.toString().toLowerCase())) {
								if(!addressResultHashMap.containsKey(address.type)) {
									List<AddressResultPo> addresslist = new ArrayList<AddressResultPo>();
									addresslist.add(address);
									addressResultHashMap.put(address.type, addresslist);
								} else {
									addressResultHashMap.get(address.type).add(address);
								}
							}
						}
					}
					List<Object> suggestions = new ArrayList<Object>();
					// Each group is emitted as its type string followed by its matches in
					// originalList order, but the order of the groups follows HashMap iteration
					// and is not fixed. For example, matches a(MRT), b(CONDO), c(MRT) give either
					// MRT, a, c, CONDO, b or CONDO, b, MRT, a, c.
					for(Map.Entry<String, List<AddressResultPo>> entry: addressResultHashMap.entrySet()) {
						suggestions.add(entry.getKey());
						suggestions.addAll(entry.getValue());
					}
					results.values = suggestions;
			        results.count = suggestions.size();
				}

				return results;
			}
		};
		return filter;
	}
}
