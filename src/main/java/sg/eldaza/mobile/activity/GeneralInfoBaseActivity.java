/*
 * Base screen that shows a project's general information as a sectioned list. setViews binds a
 * MultiSectionsAdapter to the list and then calls retrieveData, which each subclass supplies.
 * handleDisplay maps the given JSON into a GeneralInfoHolder with Jackson. It then adds a "Project
 * Information" section built from the basic key/value entries plus a disclaimer row, adds one
 * section per amenity group and refreshes the adapter. Both handleDisplay overloads use the
 * multiAdapter field, so they work only after setViews has created it.
 */
package sg.eldaza.mobile.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.GeneralInfoProjectInfoAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.GeneralInfoHolder;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;

abstract public class GeneralInfoBaseActivity extends BaseActivity {

	public static String ACTION_LOAD_GENERAL_INFORMATION = "loadHomeReportGeneralInformation";

	private static String ITEM_DESCRIPTION = "description";
	private static String ITEM_DATA = "data";

	/**
	 * Holds every section of the list. It is created in setViews, so handleDisplay called before
	 * that would throw NullPointerException.
	 */
	private MultiSectionsAdapter multiAdapter;
	protected TitleBar2 t2;

	/**
	 * Read only by the ProjectPO overload of handleDisplay. When true, that overload appends a
	 * "directToFloorPlan" entry and drops a "Site Map" entry before the project section is built.
	 */
	protected Boolean directToFloorPlan = false;

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_general_info;
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) this.findViewById(R.id.titlebar2);
		t2.setTitle(getString(R.string.searchTransactionSelectUnit_genrealInformation));
		ListView listView = (ListView) this.findViewById(R.id.listView_result);

		multiAdapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(multiAdapter);

		// Called last so the adapter is already bound when the subclass delivers data.
		this.retrieveData();
	}

	abstract protected void retrieveData();

	protected void handleDisplay(JSONObject generalInfoDataObject, ProjectPO projectPO) throws IOException, JsonParseException, JsonMappingException, Exception {
		// If the JSON does not fit GeneralInfoHolder, Jackson throws here and nothing is added to
		// the list.
		GeneralInfoHolder holder = this.getJacksonObjMapper().readValue(generalInfoDataObject.toString(), GeneralInfoHolder.class);

		// handle floor plan case
		if (directToFloorPlan) {
			KeyValueMap map = new KeyValueMap();
			map.setKey("directToFloorPlan");
			map.setValue(true);
			// The flag is added to the same list that GeneralInfoProjectInfoAdapter receives, so
			// it travels with the basic info rows.
			holder.getBasicInfo().add(map);

			int siteMapContain = -1;
			// Each matching key overwrites siteMapContain, so at most one entry is removed even if
			// several keys equal "Site Map" ignoring case.
			for (KeyValueMap po : holder.getBasicInfo()) {
				if ("Site Map".equalsIgnoreCase(po.getKey())) {
					siteMapContain = holder.getBasicInfo().indexOf(po);
				}
			}

			// -1 means no Site Map entry was found, and the list is left as it is.
			if (siteMapContain >= 0) {
				holder.getBasicInfo().remove(siteMapContain);
			}
		}

		// Add basic info
		this.populateGeneralInfo(holder.getBasicInfo(), projectPO);

		// Add amenities info
		List<List<AmenitiesPO>> amenitiesList = holder.getAmenities();
		// Each inner list is one amenity group and becomes its own section, in the order received.
		Iterator<List<AmenitiesPO>> it = amenitiesList.iterator();
		while (it.hasNext()) {
			List<AmenitiesPO> typeList = it.next();
			this.populateAmenitiesInfo(typeList);
		}
		// Notified once, after all sections are in place, so the list redraws with the full
		// content.
		multiAdapter.notifyDataSetChanged();
	}

	/**
	 * Same flow as above, without a project object and without the floor-plan handling.
	 */
	protected void handleDisplay(JSONObject generalInfoDataObject) throws IOException, JsonParseException, JsonMappingException, Exception {
		GeneralInfoHolder holder = this.getJacksonObjMapper().readValue(generalInfoDataObject.toString(), GeneralInfoHolder.class);

		// Add basic info
		this.populateGeneralInfo(holder.getBasicInfo());

		// Add amenities info
		List<List<AmenitiesPO>> amenitiesList = holder.getAmenities();
		Iterator<List<AmenitiesPO>> it = amenitiesList.iterator();
		while (it.hasNext()) {
			List<AmenitiesPO> typeList = it.next();
			this.populateAmenitiesInfo(typeList);
		}
		multiAdapter.notifyDataSetChanged();
	}

	private void populateGeneralInfo(List<KeyValueMap> basicInfo, ProjectPO projectPO) throws Exception {
		// Add Disclaimer to Project Information
		KeyValueMap disclaimerMap = new KeyValueMap();
		disclaimerMap.setKey("disclaimer");
		disclaimerMap.setValue(this.getString(R.string.projectGeneralInformation_amenitiesDisclaimer));
		// Appended to the holder's own list, so the disclaimer is the last row of the project
		// section.
		basicInfo.add(disclaimerMap);

		// Add "Project Information" section
		this.multiAdapter.updateOrAddSection("Project Information",
				new SimpleSectionTitleAdapter(this, "Project Information", R.layout.simple_section_title_light_blue),
				false,
				new GeneralInfoProjectInfoAdapter(this, basicInfo, projectPO));
	}

	private void populateGeneralInfo(List<KeyValueMap> basicInfo) throws Exception {
		// Add Disclaimer to Project Information
		KeyValueMap disclaimerMap = new KeyValueMap();
		disclaimerMap.setKey("disclaimer");
		disclaimerMap.setValue(this.getString(R.string.projectGeneralInformation_amenitiesDisclaimer));
		basicInfo.add(disclaimerMap);

		// Add "Project Information" section
		this.multiAdapter.updateOrAddSection("Project Information",
				new SimpleSectionTitleAdapter(this, "Project Information", R.layout.simple_section_title_light_blue),
				false,
				new GeneralInfoProjectInfoAdapter(this, basicInfo));
	}


	// View: Amenities
	private void populateAmenitiesInfo(List<AmenitiesPO> amenitiesList) {
		// title, item
		List<Map<String, ?>> amenitiesInfoList = new LinkedList<Map<String, ?>>();

		// Stays empty until an amenity with a non-empty description is seen. For an empty group
		// the section is keyed and titled with "".
		String title = "";
		// The adapter wraps amenitiesInfoList itself, so the rows the loop below adds appear in
		// it.
		SimpleAdapter sAdapter = new SimpleAdapter(this, amenitiesInfoList,
				R.layout.search_transactions_general_info_amenities_row, new String[] {
						ITEM_DESCRIPTION, ITEM_DATA }, new int[] {
						R.id.TextView_Data, R.id.TextView_Description });
		String description;
		String data;

		for (AmenitiesPO po : amenitiesList) {
			if (StringUtil.isNullOrEmpty(title)) {
				title = po.getCdAmenitiesDescription();
			}

			description = po.getName();

			// Virtual = 1 , no distance
			if (po.getVirtualInd().equals("0")) {
				data = po.getDistance() + "km";
			} else {
				data = "-";
			}

			amenitiesInfoList.add(createAmenitiesInfoItem(description, data));
		}

		this.multiAdapter.updateOrAddSection(title,
				new SimpleSectionTitleAdapter(this, title, R.layout.simple_section_title_light_blue),
				false,
				sAdapter);
	}

	/**
	 * The row keys match the from-array given to the SimpleAdapter, which is how each value
	 * reaches its TextView.
	 */
	private Map<String, ?> createAmenitiesInfoItem(String description, String data) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_DESCRIPTION, description);
		item.put(ITEM_DATA, data);
		return item;
	}

}
