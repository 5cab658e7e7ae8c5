/*
 * Loads general information for a project, or for a unit inside it, and passes it to
 * GeneralInfoBaseActivity. retrieveData posts to loadHomeReport with the general-information
 * action. The handler sets the optional directToFloorPlan flag first and then hands the
 * GeneralInfo object to handleDisplay. Unlike the export screen, this one accepts a null unitPO
 * and then falls back to project-level parameters.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsGeneralInfoActivity extends GeneralInfoBaseActivity {

	public static String ACTION_LOAD_GENERAL_INFORMATION = "loadHomeReportGeneralInformation";

	private static final String PARAM_BLOCK = "block";
    
	private static final String PARAM_ID = "id";

	private static final String PARAM_STREET_KEY = "streetKey";

	private static final String PARAM_UNIT = "unit";

	private ProjectPO projectPO;

	private UnitPO unitPO;

	@Override
	void getParametersFromIntent() {
		this.projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		this.unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
	}

	@Override
	protected void retrieveData() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "GeneralInfo",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(final JSONObject json) throws Exception {
						// The flag changes only when the key is present and not null; otherwise it
						// keeps its inherited value. It is set before handleDisplay so the value
						// is already in place when that call runs.
						if (json.has("directToFloorPlan") && !json.isNull("directToFloorPlan")) {
							directToFloorPlan =  json.getBoolean("directToFloorPlan");

						}
						JSONObject generalInfoDataObject = (JSONObject) json.get("GeneralInfo");
						handleDisplay(generalInfoDataObject, projectPO);

					}
				}).execute();
	}

   private Map<String, String> populateRequestParameterMap() {
	Map<String, String> parametersMap = new HashMap<String, String>();
	parametersMap.put("action", ACTION_LOAD_GENERAL_INFORMATION);
	parametersMap.put(PARAM_ID, generateParamID());
	// Block and unit are added only for a unit that is present and not last-sold. The unit text
	// uses the same HDB floor-range and "#floor-unit" formats as the export screen.
	if ((unitPO != null)&&(!unitPO.isLastSold())) {
		parametersMap.put(PARAM_BLOCK, unitPO.getBlock());
		if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
			parametersMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " ("+ unitPO.getSize() + " sqm)");
		} else {
			if (unitPO.getFloor() != null) {
				parametersMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
			}
		}
	}
	parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
	// This flag is sent as "1" on every request from this screen.
	parametersMap.put("showDefaultAmenities", "1");
	return parametersMap;
  }

   /**
    * Picks the id in three cases. With no unit, it uses the project id. With a last-sold unit, it
    * uses the unit's project ID. Otherwise, a landed project whose unit has a street id uses that
    * street id, and any other project uses the project id.
    */
   private String generateParamID() {
	return (unitPO != null) ? ((!unitPO.isLastSold()) ? (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null ? unitPO.getCrunchResearchStreetId().toString() : projectPO.getId()) : unitPO.getProjectID()) : projectPO.getId();
    }
    
}
