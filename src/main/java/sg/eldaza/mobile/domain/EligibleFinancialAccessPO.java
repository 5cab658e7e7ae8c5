/*
 * Serializable record pairing a name, an included flag and an id with two ApplicantFinancialInfoPO
 * references that stay null until assigned directly.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class EligibleFinancialAccessPO implements Serializable {

    public String name;
    public boolean included = false;
    public int id = 0;

    public ApplicantFinancialInfoPO B1financialInfoPO;
    public ApplicantFinancialInfoPO B2financialInfoPO;

    public EligibleFinancialAccessPO(String name, boolean checked, int id) {
        this.name = name;
        this.included = checked;
        this.id = id;
    }
}
