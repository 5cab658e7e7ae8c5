/*
 * Holds a section's title, subtitle and rows. Unlike the lists in the other classes here, rowArray
 * has no default, so it is null until setRowArray is called.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * One section of a CEA form with its rows in order.
 */
public class CeaFormSectionPO {
	private String sectionTitle;
	private String sectionSubtitle;
	private List<CeaFormRowPO> rowArray;

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getSectionSubtitle() {
		return sectionSubtitle;
	}

	public void setSectionSubtitle(String sectionSubtitle) {
		this.sectionSubtitle = sectionSubtitle;
	}

	public List<CeaFormRowPO> getRowArray() {
		return rowArray;
	}

	public void setRowArray(List<CeaFormRowPO> rowArray) {
		this.rowArray = rowArray;
	}
}
