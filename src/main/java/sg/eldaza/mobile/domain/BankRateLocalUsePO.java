/*
 * Serializable record of one bank rate package, made by a single constructor that takes every
 * field.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class BankRateLocalUsePO implements Serializable {

    public String id;
    public String bankId;
    public String packageName;
    public String built;
    public String lockInPeriod;
    public String rateType;
    public String propertyType;
    public BankPO bankPO;
    public YearlyRatePO yearlyRates;
    public List<FeaturePO> features;

    /**
     * Most arguments are Strings and arrive in a different order from the field list, so swapped
     * arguments still compile. Each reference is stored as given, and the features list is not
     * copied, so later changes to the caller's list show up here.
     */
    public BankRateLocalUsePO(String bankID,
                              String Built, String ID, String LockInPeriod, String PackageName,
                              String PropertyType, String RateType, BankPO BankPO,
                              List<FeaturePO> features, YearlyRatePO YearlyRates) {
        this.bankId = bankID;
        this.built = Built;
        this.id = ID;
        this.lockInPeriod = LockInPeriod;
        this.packageName = PackageName;
        this.propertyType = PropertyType;
        this.rateType = RateType;
        this.bankPO = BankPO;
        this.features = features;
        this.yearlyRates = YearlyRates;
    }

}
