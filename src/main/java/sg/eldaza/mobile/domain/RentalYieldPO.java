/*
 * Holds one set of rental yield figures as ten independent text fields, each null until its setter
 * runs, with no value parsed or checked. isAllNullProperty lets callers tell whether any figure
 * was filled in at all.
 */
package sg.eldaza.mobile.domain;

public class RentalYieldPO {
    private String landed;
    private String priceQuarter;
    private String priceMedian;
    private String price75;
    private String psfQuarter;
    private String psfMedian;
    private String psf75;
    private String size;
    private String estimated;
    private String projectName;

    public String getLanded() {
        return landed;
    }

    public void setLanded(String landed) {
        this.landed = landed;
    }

    public String getPriceQuarter() {
        return priceQuarter;
    }

    public void setPriceQuarter(String priceQuarter) {
        this.priceQuarter = priceQuarter;
    }

    public String getPriceMedian() {
        return priceMedian;
    }

    public void setPriceMedian(String priceMedian) {
        this.priceMedian = priceMedian;
    }

    public String getPrice75() {
        return price75;
    }

    public void setPrice75(String price75) {
        this.price75 = price75;
    }

    public String getPsfQuarter() {
        return psfQuarter;
    }

    public void setPsfQuarter(String psfQuarter) {
        this.psfQuarter = psfQuarter;
    }

    public String getPsfMedian() {
        return psfMedian;
    }

    public void setPsfMedian(String psfMedian) {
        this.psfMedian = psfMedian;
    }

    public String getPsf75() {
        return psf75;
    }

    public void setPsf75(String psf75) {
        this.psf75 = psf75;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getEstimated() {
        return estimated;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * True only when all ten fields are null, which holds for a freshly built instance. An empty
     * string counts as a value, so setSize("") alone already makes this false. A field added to
     * the class must also be added here, or data held only in it would go unnoticed.
     */
    public boolean isAllNullProperty() {
        return landed == null && priceQuarter == null && priceMedian == null && price75 == null &&
                psfQuarter == null && psfMedian == null && psf75 == null && size == null && estimated == null && projectName == null;
    }
}
