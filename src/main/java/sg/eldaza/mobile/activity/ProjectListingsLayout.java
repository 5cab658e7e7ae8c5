/*
 * Builds a sectioned list of projects from JSON. handleProjectsDisplay turns each property-type
 * element into a title adapter and a ProjectRowsAdapter, adds them to the shared
 * MultiSectionsAdapter, and numbers the sections from 1 in presentPropertyTypes. Later calls find
 * a section by looking up its property type in that map and then scanning the adapter's sections
 * by id. Checkbox states live in the title and row adapters, while selectedProjects holds what
 * exportPDF sends; sort, showActionBar and clearData all empty it. The constructor casts its
 * Context to both BaseActivity and ProjectListingsInterface.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchListingsByProjectSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchListingsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.listener.SearchListingSortByProjectCheckBoxListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Listings grouped by project: one section per property type, one row per project. A project row
 * opens its sale, rent or sale and rent listings (the ...ListingsByKeysActivity screens). The
 * action bar shows checkboxes to pick projects for a PDF report. The hosting activity must be a
 * BaseActivity implementing ProjectListingsInterface; it forwards the checkbox and sort callbacks
 * here.
 */
public class ProjectListingsLayout extends RelativeLayout {

	/**
	 * Preference key the tapped project is stored under. The listings screen receives this key,
	 * not the project, in its ProjectPO extra.
	 */
	private static final String PREF_KEY_PROJECT_PO = "ProjectPO";

	protected BaseActivity baseActivity;
	private ProjectListingsInterface interfaceActivity;
	private ListView listView;
	protected MultiSectionsAdapter adapter;
	/** Section sequence numbers (from 1) to property types, in display order. */
	private final Map<Integer, String> presentPropertyTypes = new LinkedHashMap<Integer, String>();
	/**
	 * Keyed by project id, so selecting the same project twice keeps one entry.
	 */
	private final Map<String, ProjectPO> selectedProjects = new HashMap<String, ProjectPO>();
	private String headerTitle;
	private String fromSearchListing;
	private boolean showDeleteListing;
	private boolean showCheckBox;

	public ProjectListingsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the context is not the app's activity, so the casts and the list
		// are skipped and adapter stays null.
		if (!isInEditMode()) {
			baseActivity = (BaseActivity) context;
			interfaceActivity = (ProjectListingsInterface) context;
			adapter = new MultiSectionsAdapter(context, 50);
			listView = new ListView(context);
			addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			listView.setAdapter(adapter);
		}
	}

	public MultiSectionsAdapter getAdapter() {
		return adapter;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public void setFromSearchListing(String fromSearchListing) {
		this.fromSearchListing = fromSearchListing;
	}

	public void setShowDeleteListing(boolean showDeleteListing) {
		this.showDeleteListing = showDeleteListing;
	}

	public void clearData() {
		adapter.clear();
		presentPropertyTypes.clear();
		selectedProjects.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each element is one property type: {propertyType, projects:[ProjectPO]}. Sections are added
	 * after any the host has already put in the adapter.
	 */
	public void handleProjectsDisplay(JSONArray categoriesArray) {
		try {
			// Only a non-empty headerTitle adds the "header" section, which has no title adapter
			// and shows the title as its content.
			if (!StringUtil.isNullOrEmpty(headerTitle)) {
				adapter.updateOrAddSection("header", null, false, new SimpleSectionTitleAdapter(baseActivity, headerTitle));
			}
			for (int i = 0; i < categoriesArray.length(); i++) {
				JSONObject category = categoriesArray.getJSONObject(i);
				AgentConnectPropertyTypeProjectPO po = baseActivity.getJacksonObjMapper().readValue(category.toString(), AgentConnectPropertyTypeProjectPO.class);
				// Numbers continue from the sections already recorded. For example, after two
				// earlier types the next one is 3, so a second call appends instead of reusing
				// numbers.
				int sequenceNo = presentPropertyTypes.size() + 1;
				String propertyType = po.getPropertyType();
				presentPropertyTypes.put(sequenceNo, propertyType);
				// A one-element array, so the section title and its listener share one header
				// checkbox state.
				boolean[] headerCheckBox = new boolean[1];
				SearchListingSortByProjectCheckBoxListener listener = new SearchListingSortByProjectCheckBoxListener(interfaceActivity, sequenceNo, false, headerCheckBox);
				// The property type is the section id. The title shows the type with its project
				// count, so a type with 4 projects reads "<type> (4)".
				adapter.updateOrAddSection(propertyType,
						new SearchListingsByProjectSectionTitleAdapter(baseActivity, sequenceNo, propertyType + " (" + po.getProjects().size() + ")", showCheckBox, false, listener, headerCheckBox),
						true, new ProjectRowsAdapter(sequenceNo, po.getProjects()));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A parse failure stops adding sections and goes to the app's exception handler.
			// Sections added before it stay in the adapter.
			new ExceptionHandler(baseActivity, e).run();
		}
	}

	private ProjectRowsAdapter getRows(int sequenceNo) {
		// Returns null when no section carries that number's property type as its id.
		MultiSectionsAdapter.Section section = findSection(presentPropertyTypes.get(sequenceNo));
		return section == null ? null : (ProjectRowsAdapter) section.getContentAdapter();
	}

	private MultiSectionsAdapter.Section findSection(String sectionId) {
		for (MultiSectionsAdapter.Section section : adapter.getSections()) {
			// The first section with a matching id is the one used.
			if (section.getSectionId().equals(sectionId)) {
				return section;
			}
		}
		return null;
	}

	public void checkAllSectionsProjects(boolean isChecked) {
		// The LinkedHashMap keeps sections in the order they were added.
		for (Integer sequenceNo : presentPropertyTypes.keySet()) {
			checkSectionHeaderCheckBox(isChecked, sequenceNo);
			checkAllProjectsInSection(sequenceNo, isChecked);
		}
	}

	public void checkAllProjectsInSection(int section, boolean isChecked) {
		ProjectRowsAdapter rows = getRows(section);
		if (rows == null) {
			return;
		}
		// A fresh state array, one entry per project in its current order, replaces the old one.
		// Each project is also added to or removed from the selection.
		boolean[] states = new boolean[rows.getProjects().size()];
		for (int i = 0; i < states.length; i++) {
			states[i] = isChecked;
			if (isChecked) {
				addSelectedProject(rows.getProjects().get(i));
			} else {
				removeSelectedProject(rows.getProjects().get(i));
			}
		}
		rows.setCheckBoxState(states);
		checkSectionHeaderCheckBox(isChecked, section);
	}

	public void checkSectionHeaderCheckBox(boolean isChecked, int section) {
		MultiSectionsAdapter.Section found = findSection(presentPropertyTypes.get(section));
		if (found != null) {
			((SearchListingsByProjectSectionTitleAdapter) found.getTitleAdapter()).setCheckBoxState(new boolean[] { isChecked });
			adapter.notifyDataSetChanged();
		}
	}

	public void addSelectedProject(ProjectPO project) {
		selectedProjects.put(project.getId(), project);
	}

	public void removeSelectedProject(ProjectPO project) {
		selectedProjects.remove(project.getId());
	}

	/** 0 sorts each section's projects by name, any other choice by number of listings. */
	public void sort(int sortBy) {
		for (Integer sequenceNo : presentPropertyTypes.keySet()) {
			ProjectRowsAdapter rows = getRows(sequenceNo);
			if (rows != null) {
				// Sorting reorders the list the row adapter draws, so the old checkbox states
				// would no longer line up with projects. The states, the headers and the selection
				// are therefore reset.
				Collections.sort(rows.getProjects(), sortBy == 0 ? new ProjectPO.NameComparator() : new ProjectPO.ListingCountComparator());
				rows.setCheckBoxState(new boolean[rows.getProjects().size()]);
				checkSectionHeaderCheckBox(false, sequenceNo);
			}
		}
		selectedProjects.clear();
		adapter.notifyDataSetChanged();
	}

	/** Shows (or hides and clears) the checkboxes used to pick projects. */
	public void showActionBar(boolean show) {
		showCheckBox = show;
		// Showing or hiding the checkboxes starts a new selection, so every box is set back to
		// unchecked.
		selectedProjects.clear();
		for (Integer sequenceNo : presentPropertyTypes.keySet()) {
			MultiSectionsAdapter.Section section = findSection(presentPropertyTypes.get(sequenceNo));
			if (section != null) {
				SearchListingsByProjectSectionTitleAdapter title = (SearchListingsByProjectSectionTitleAdapter) section.getTitleAdapter();
				title.setShowCheckBox(show);
				title.setCheckBoxState(new boolean[] { false });
				ProjectRowsAdapter rows = (ProjectRowsAdapter) section.getContentAdapter();
				rows.setShowCheckBox(show);
				// A new boolean array starts all false, one entry per project.
				rows.setCheckBoxState(new boolean[rows.getProjects().size()]);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Asks the server to e-mail a PDF report of the selected projects' listings. */
	public void exportPDF(View view) {
		// An empty selection only shows an error and sends nothing.
		if (selectedProjects.isEmpty()) {
			UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.error), baseActivity.getString(R.string.projectListings_selectProject)).show();
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (ProjectPO project : selectedProjects.values()) {
			// getCrunchResearchStreetId is sent when it is non-empty, otherwise getId.
			ids.add(StringUtil.isNullOrEmpty(project.getCrunchResearchStreetId()) ? project.getId() : project.getCrunchResearchStreetId());
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "exportProjectListingAsPDF");
		parameters.put("crunchResearchStreetIds", StringUtil.listStringToString(ids, ","));
		parameters.put("channelsFilter", "1");
		// The task is told not to check the response, and the handler shows the sent message for
		// any reply it gets.
		new SimpleRequestResponseTask(baseActivity, PackageUtil.getBaseUrl(baseActivity) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				UIUtil.getAlertDialog(baseActivity, baseActivity.getString(R.string.app_name), baseActivity.getString(R.string.projectListings_pdfSent)).show();
			}
		}).setCheckResponse(false).execute();
	}

	/** Opens the project's listings: sale and rent, sale only or rent only, by its listing keys. */
	protected void openProjectListings(ProjectPO project) {
		// The project is stored as JSON under the key before the screen starts, so the target
		// screen can read it back by that key.
		PackageUtil.setValueByKeyToSharedPreference(baseActivity, null, PREF_KEY_PROJECT_PO, new Gson().toJson(project));
		boolean hasSale = !StringUtil.isNullOrEmpty(project.getSaleListingKeys());
		boolean hasRent = !StringUtil.isNullOrEmpty(project.getRentalListingKeys());
		// Sale and rent keys open the combined screen, and rent keys alone open the rent screen.
		// Sale keys alone, or no keys, open the sales screen.
		Class<?> target = hasSale && hasRent ? SearchListingsSalesRentListingsByKeysActivity.class
				: hasRent ? SearchListingsRentListingsByKeysActivity.class : SearchListingsSalesListingsByKeysActivity.class;
		Intent intent = new Intent(baseActivity, target);
		intent.putExtra("ProjectPO", PREF_KEY_PROJECT_PO);
		intent.putExtra("fromSearchListing", fromSearchListing);
		intent.putExtra("showDeleteListing", showDeleteListing);
		// The host's simple class name is passed as caller.
		intent.putExtra("caller", baseActivity.getClass().getSimpleName());
		putExtraListingParameters(intent);
		baseActivity.startActivity(intent);
	}

	/** Lets a subclass add its own extras to the listings screen. */
	protected void putExtraListingParameters(Intent intent) {
	}

	/** The search result project rows, except that a tap opens the project's listings here. */
	private class ProjectRowsAdapter extends SearchListingsResultProjectAdapter {

		ProjectRowsAdapter(int sequenceNo, List<ProjectPO> projects) {
			// showCheckBox is read when the adapter is built. showActionBar later changes it on
			// each adapter.
			super(baseActivity, interfaceActivity, sequenceNo, projects, showCheckBox);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener is set on every getView, recycled rows included, so a reused row opens
			// the project now at its position.
			View view = super.getView(position, convertView, parent);
			final ProjectPO project = getProjects().get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openProjectListings(project);
				}
			});
			return view;
		}
	}
}
