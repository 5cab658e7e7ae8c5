/*
 * Serializable holder for a single public int id.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankPackagePO implements Serializable {

    public int id;

}
