/*
 * Carries credit counts and expiry text; the Integer counts stay null when unset.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class creditDetails implements Serializable {
    public Integer complimentaryCredit;
    public Integer paidCredits;
    public String compCreditExpiryString;
    public String paidCreditExpiryString;
}
