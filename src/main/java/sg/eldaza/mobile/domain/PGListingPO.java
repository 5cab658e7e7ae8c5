/*
 * Holds one property listing as public string fields that are read and written directly with no
 * accessors, plus an import result code and error text.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class PGListingPO implements Serializable {
    public String agency_id;
    public String bathrooms;
    public String bedrooms;
    public String floorarea;
    public String furnishing;
    public String hdb_type;
    public String image_url;
    public String imported;
    public String latitude;
    public String listing_id;
    public String longitude;
    public String price;
    public String price_type;
    public String property_id;
    public String property_name;
    public String property_type_code;
    public String property_type_group;
    public String psf;
    public String specialist;
    public String street_name;
    public String street_number;
    public String tenure;
    public String thumb_url;
    public String type_code;

    /**
     * These start at 0 and an empty message; the class declares no serialVersionUID, so the
     * runtime derives one from the class shape and any change to the fields alters it.
     */
    public int isImportSucceed = 0;
    public String errorMessage = "";
}
