/*
 * Contract for a search-criteria panel that exports its state, restores it from saved data and
 * resets it.
 */
package sg.eldaza.mobile.component;

import java.util.Map;

public interface SearchCriteria {
	public SearchCriteriaData getCriteria();
	public void initialCriteria(SearchCriteriaData data);
	public void resetCriteria();
	/**
	 * Criteria held as two maps: display texts and submitted values.
	 */
	interface SearchCriteriaData {
		public Map<String, String> getCriteriaTexts();
		public Map<String, String> getCriteriaValues();
	}
}
