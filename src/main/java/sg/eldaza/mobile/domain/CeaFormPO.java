/*
 * Holds a form id and its sections in order. Sections can be replaced as a whole list or appended
 * one at a time.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class CeaFormPO {
	
	Integer formId;
	
	List<CeaFormSectionPO> sections;
	
	public Integer getFormId() {
		return formId;
	}

	public void setFormId(Integer formId) {
		this.formId = formId;
	}

	public List<CeaFormSectionPO> getSections() {
		return sections;
	}

	public void setSections(List<CeaFormSectionPO> sections) {
		this.sections = sections;
	}
	
	public void addCeaFormSectionPO(CeaFormSectionPO ceaFormSectionPO) {
		
		// The list is created lazily here, so appending works on a form whose sections were never
		// set.
		if (sections == null) {
			
			sections = new ArrayList<CeaFormSectionPO>();
		}
		
		sections.add(ceaFormSectionPO);
		
	}

}
