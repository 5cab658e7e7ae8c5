/*
 * Serializable public-field record: numeric type and category, a double amount, and two flags.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicantFinancialInfoPO implements Serializable {
    public int type;
    public int category;
    public double amount;
    public boolean pledgedInd;
    public boolean guarantorInd;

}
