/*
 * Serializable record of one applicant address with public fields and no methods; unset ints read
 * 0 and sameAsNricInd reads false.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicantAddressPO implements Serializable {
    public int id;
    public int postalCode;
    public String address;
    public String unitNo;
    public String unitFloor;
    public String model;
    public int ownership;
    public int lengthOfStay;
    public int cdResearchSubtype;
    public boolean sameAsNricInd;
}
