/*
 * Holds one photo's id, URL, caption and type as public string fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SvePhotographPO implements Serializable {
    public String id;
    public String url;
    public String caption;
    public String photoType;
}
