/*
 * Reads the JSON reply of a residential transactions search. The "Projects" value is an array
 * whose first element is an array holding the title string. Every later element is an array that
 * starts with a property type name, followed by project objects. getTitle returns that title, and
 * handleSearchResult fills the caller's map from property type name to parsed ProjectPO list.
 * Failures in either method go to ExceptionHandler and are not thrown.
 */
package sg.eldaza.mobile.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchResidentialTransactionsHelper {

    private static final String RESPONSE_PARAM_PROJECTS = "Projects";

    /**
     * Returns "" when the object is null, has no "Projects" key, or cannot be read as the expected
     * nested arrays.
     */
    public static String getTitle(Context context, JSONObject jsonObject) {
        String message = "";
        try {
            if (jsonObject != null && jsonObject.has(RESPONSE_PARAM_PROJECTS)) {
                JSONArray topProjects = (JSONArray) jsonObject.get(RESPONSE_PARAM_PROJECTS);
                JSONArray titleEntry = (JSONArray) topProjects.get(0);
                message = titleEntry.getString(0);
            }
        } catch (Exception e) {
            new ExceptionHandler(context, e).run();
        }
        return message;
    }

	/**
	 * The caller's map is filled in place. If an exception occurs partway, the entries added
	 * before it remain in the map.
	 */
	public static void handleSearchResult(Context context, JSONObject jsonObject,
										  ObjectMapper objectReader, Map<String, List<ProjectPO>> transactionsMap) {
		try {
			if (JSONHTTPPoster.checkResponse(context, jsonObject, RESPONSE_PARAM_PROJECTS, true)) {
				JSONArray topProjects = (JSONArray) jsonObject.get(RESPONSE_PARAM_PROJECTS);
				JSONArray titleEntry = (JSONArray) topProjects.get(0);
				titleEntry.getString(0);
				// The first entry holds the title; each following entry is a property type with its projects
				for (int i = 1; i < topProjects.length(); i++) {
					// Element 0 of each entry is the type name and elements 1 onward are projects.
					// A type with no project objects is never put into the map, and a repeated
					// type name replaces the earlier list.
					JSONArray propertyTypeTransactions = (JSONArray) topProjects.get(i);
					List<ProjectPO> propertyTypeToProjects = new ArrayList<ProjectPO>();
					String propertyTypeName = propertyTypeTransactions.getString(0);
					for (int j = 1; j < propertyTypeTransactions.length(); j++) {
						JSONObject transactionItem = propertyTypeTransactions.getJSONObject(j);
						Type collectionType = new TypeToken<ProjectPO>() {}.getType();
						// Each project object is turned back into text and bound to ProjectPO by
						// Gson.
						ProjectPO po = new Gson().fromJson(transactionItem.toString(), collectionType);
						propertyTypeToProjects.add(po);
                        transactionsMap.put(propertyTypeName, propertyTypeToProjects);
					}
				}
			}
		} catch (Exception e) {
			new ExceptionHandler(context, e).run();
		}
	}

}
