/*
 * Collects the fields of one print classified request: listing, property and classification codes,
 * ad text, sales tag choices, publication and chosen dates. Most fields have a getter and setter,
 * but detailedPropertyType, detailedClassification, salesTagUrl, finalizedImageUrl, publication,
 * selectedDates and xValue have only a getter, so code in this class never assigns them. It is
 * Serializable with no serialVersionUID, so its stream id follows the class shape and changes
 * whenever fields or methods change.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A print classified request. selectedDates are yyyy-MM-dd strings.
 */
public class PcRequestPO implements Serializable {
	private String transactionType;
	private String propertyType;
	private String detailedPropertyType;
	private String classification;
	private String detailedClassification;
	/**
	 * Integer rather than int, so it is null until set, and unboxing it into an int while unset
	 * throws NullPointerException.
	 */
	private Integer marketingCircleListingPropertyId;
	private String pcCode;
	private String text;
	private String remarks;
	private String salesRep;
	private String colorScreeningInd;
	/**
	 * Same null rule as the listing property id: unboxing an unset salesTagId throws
	 * NullPointerException.
	 */
	private Integer salesTagId;
	private String salesTagUrl;
	/**
	 * To serialize this request, the list and every ExtraSalesTagPO in it must be serializable, or
	 * writing fails with NotSerializableException.
	 */
	private List<ExtraSalesTagPO> extraSalesTagPOs;
	private String finalizedImageUrl;
	private String publication;
	private List<String> selectedDates;
	private String xValue;

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getDetailedPropertyType() {
		return detailedPropertyType;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getDetailedClassification() {
		return detailedClassification;
	}

	public Integer getMarketingCircleListingPropertyId() {
		return marketingCircleListingPropertyId;
	}

	public void setMarketingCircleListingPropertyId(Integer marketingCircleListingPropertyId) {
		this.marketingCircleListingPropertyId = marketingCircleListingPropertyId;
	}

	public String getPcCode() {
		return pcCode;
	}

	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getSalesRep() {
		return salesRep;
	}

	public void setSalesRep(String salesRep) {
		this.salesRep = salesRep;
	}

	public String getColorScreeningInd() {
		return colorScreeningInd;
	}

	public void setColorScreeningInd(String colorScreeningInd) {
		this.colorScreeningInd = colorScreeningInd;
	}

	public Integer getSalesTagId() {
		return salesTagId;
	}

	public void setSalesTagId(Integer salesTagId) {
		this.salesTagId = salesTagId;
	}

	public String getSalesTagUrl() {
		return salesTagUrl;
	}

	public List<ExtraSalesTagPO> getExtraSalesTagPOs() {
		return extraSalesTagPOs;
	}

	public void setExtraSalesTagPOs(List<ExtraSalesTagPO> extraSalesTagPOs) {
		this.extraSalesTagPOs = extraSalesTagPOs;
	}

	public String getFinalizedImageUrl() {
		return finalizedImageUrl;
	}

	public String getPublication() {
		return publication;
	}

	public List<String> getSelectedDates() {
		return selectedDates;
	}

	public String getxValue() {
		return xValue;
	}
}
