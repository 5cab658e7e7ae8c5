/*
 * Serializable record of one floor plan or chart image, set up either by floor and unit number or
 * by a chart label and file type.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class FloorPlanPhotoPO implements Serializable {

    public String siteMapOrElevationCharts;
    public String blk;
    public String fileType;
    public String unitType;
    public String floorNo;
    public String unitNo;
    public String size;
    public String pesSize;
    public String url;
    public String urlThumbnail;
    public String crunchResearchHdbFloorPlansId;
    public String crunchResearchProjectPhotosId;
    public String crunchResearchProjectPhotosUnitFloorplanId;

    /**
     * Starts false and no constructor sets it, so callers toggle it directly.
     */
    public boolean selectedToEdit;

    /**
     * Leaves every other field null and selectedToEdit false.
     */
    public FloorPlanPhotoPO(String floorNo, String unitNo) {
        this.floorNo = floorNo;
        this.unitNo = unitNo;
    }

    // The third parameter is unused; it only distinguishes this constructor from the two-argument one.
    public FloorPlanPhotoPO(String siteMapOrElevationCharts, String fileType, String nothing) {
        this.siteMapOrElevationCharts = siteMapOrElevationCharts;
        this.fileType = fileType;
    }
}
