/*
 * Serializable holder pairing a feature text with its id, both public strings.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class FeaturePO  implements Serializable{

    public String id;
    public String feature;


}
