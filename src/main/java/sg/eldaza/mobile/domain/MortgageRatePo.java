/*
 * Public-field mortgage rate package record. builts and propertyTypes hold string forms and the
 * two ArrayList fields hold list forms; nothing here keeps them in step.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MortgageRatePo implements Serializable {

	public String id;

	public BankPO bankPO;
	public String packageName;
	public String version;
	public String bankId;
	public String lockInPeriod;
	public String builts;
	public String rateType;
	public String propertyTypes;

	public ArrayList<String> propertyTypesAsList;
	public ArrayList<String> builtTypesAsList;

	public List<BankerPO> bankers;

	public List<FeaturePO> features;
	public List<YearlyRatePO> yearlyRates;
}
