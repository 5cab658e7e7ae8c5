/*
 * Describes one CEA form saved but not submitted: its id and type, the property it concerns, a
 * listing photo, two prices and its commencement, expiry and first-submitted dates. Each field has
 * a plain getter and setter and nothing is validated, so the 5 to 8 range of formType holds only
 * if whoever sets it keeps it.
 */
package sg.eldaza.mobile.domain;

/**
 * A CEA form not submitted yet. formType 5 to 8 names the form; prices are whole numbers.
 */
public class UnsubmittedCeaFormPO {
	private String formId;
	/**
	 * Integer rather than int: it is null until set, and unboxing an unset value into an int
	 * throws NullPointerException.
	 */
	private Integer formType;
	private String propertyClassification;
	private String propertyString;
	private String listingPhotoUrl;
	/**
	 * price and listPrice follow the same null rule, and as Integer they cannot hold a value above
	 * 2147483647; a price of 3000000000 does not fit.
	 */
	private Integer price;
	private Integer listPrice;
	/**
	 * The three dates stay strings in the format received, so ordering or comparing them needs
	 * parsing first.
	 */
	private String commencementDate;
	private String expiryDate;
	private String firstSubmitted;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public String getPropertyClassification() {
		return propertyClassification;
	}

	public void setPropertyClassification(String propertyClassification) {
		this.propertyClassification = propertyClassification;
	}

	public String getPropertyString() {
		return propertyString;
	}

	public void setPropertyString(String propertyString) {
		this.propertyString = propertyString;
	}

	public String getListingPhotoUrl() {
		return listingPhotoUrl;
	}

	public void setListingPhotoUrl(String listingPhotoUrl) {
		this.listingPhotoUrl = listingPhotoUrl;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getListPrice() {
		return listPrice;
	}

	public void setListPrice(Integer listPrice) {
		this.listPrice = listPrice;
	}

	public String getCommencementDate() {
		return commencementDate;
	}

	public void setCommencementDate(String commencementDate) {
		this.commencementDate = commencementDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFirstSubmitted() {
		return firstSubmitted;
	}

	public void setFirstSubmitted(String firstSubmitted) {
		this.firstSubmitted = firstSubmitted;
	}
}
