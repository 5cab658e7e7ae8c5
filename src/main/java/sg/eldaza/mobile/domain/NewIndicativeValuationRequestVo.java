/*
 * Serializable public-field request for an indicative valuation: address, unit, size, tenure,
 * renovation and asking price as strings, plus includePes, a boolean that defaults to false,
 * beside pesSize.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class NewIndicativeValuationRequestVo implements Serializable {
	public String renovationYear;
	public String renovationCost;
	public String pesSize;
	public String crunchStreetId;
	public String address;
	public String buildingNum;
	public String type;
	public String landType;
	public String tenure;
	public String size;
	public String lanSize;
	public String floor;
	public String unit;
	public String postal;
	public String projectName;
	public String askingPrice;
	

	public boolean includePes;

	public void setDefaultValue() {

	}
}
