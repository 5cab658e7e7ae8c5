/*
 * Serializable banker record of public string fields with no logic.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankerPO implements Serializable {

    public String id;
    public String userId;
    public String bankId;
    public String bankerPhotoUrl;
    public String bankPhotoUrl;
    public String name;
    public String revealProfileLevel;
    public String contact;
    public String email;
    public String activeInd;

}
