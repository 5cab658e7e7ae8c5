/*
 * Holds one comparable transaction used in a valuation, keeping its price, size and each
 * adjustment as text. Callers put raw adjustment data into the public stdAdjustments field, then
 * call setStandardAdjustments, which turns its JSON into HTML lines collected in
 * standardAdjustments for getStandardAdjustments to return. That order matters: reading before the
 * call gives an empty string, and calling it twice repeats every line. CustomDate wraps the
 * transaction's time string, which getTimeInDate reads directly.
 */
package sg.eldaza.mobile.domain;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.StringUtil;

public class ValuationSimilarTransactionPo {

    private String address;
    private String size;
    private String price;
    private String source;
    private String psf;
    private String stackAdj;
    private String sizeAdj;
    private String floorAdj;
    private String dateAdj;
    private String valuerPsf;
    private String ageAdj;
    private String leaseCommence;
    private String leaseAdj;
    /**
     * Any object whose toString yields JSON object text; a JSONObject or a String holding JSON
     * both work. When it is null, setStandardAdjustments adds nothing.
     */
    public Object stdAdjustments;
    /**
     * Starts as an empty string, so the first += produces the line alone, with no "null" prefix.
     */
    private String standardAdjustments="";
    private String mrtAdj;
    private String schoolAdj;
    /**
     * Stays null until setDate is called, and in that case getTimeInDate returns null.
     */
    private CustomDate date = null;
    private String reason;
    private String typeOfSale;

    public String getStandardAdjustments() {
        return standardAdjustments;
    }

    /**
     * Takes no argument and appends to standardAdjustments without clearing it, so each call adds
     * the lines again. One line per key, each ending in "<br/>". Example: {"Floor":"-2.5"} adds
     * "<font color='red'> Adj Floor  -2.5%</font><br/>". A JSONException is only printed, and
     * lines added before it remain. A non-empty value that is not numeric throws NumberFormatException out
     * of this method.
     */
    public void setStandardAdjustments() {
        if(stdAdjustments!=null){
        try {
            String jsonStr = stdAdjustments.toString();
            JSONObject jsonAdjustment = new JSONObject(jsonStr);

            Iterator<String> keys =jsonAdjustment.keys();

            while( keys.hasNext() ) {
                String currentDynamicKey = keys.next();
                String currentDynamicValue =  jsonAdjustment.getString(currentDynamicKey);
                // A null or empty value counts as 0.0, so it falls to the non-red branch and is
                // shown as "N.A". For example, {"Size":""} adds "Adj Size  N.A<br/>".
                Double value= StringUtil.isNullOrEmpty(currentDynamicValue) ? 0.0 : Double.parseDouble(currentDynamicValue);

            // Negative adjustments are shown in red
            if(Math.signum(value)==-1.0){
                // A negative value is never empty, so the "N.A" side of this ternary is not
                // reached here.
                standardAdjustments+="<font color='red'> Adj " +currentDynamicKey+ "  "+(StringUtil.isNullOrEmpty(currentDynamicValue) ? "N.A" : currentDynamicValue + "%</font>");
                standardAdjustments+="<br/>";
                }else{
                // Zero and positive values land here with no colour. For example, {"Date":"0"}
                // adds "Adj Date  0%<br/>", because signum of 0.0 (and of -0.0) is not -1.0.
                standardAdjustments+="Adj " +currentDynamicKey+ "  "+(StringUtil.isNullOrEmpty(currentDynamicValue) ? "N.A" : currentDynamicValue + "%");
                standardAdjustments+="<br/>";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        }
        // Prints the whole accumulated text on every call, including calls where stdAdjustments is
        // null.
        System.out.println("standardAdjustments set "+standardAdjustments);
        }

    public String getTypeOfSale() {
        return typeOfSale;
    }

    public void setTypeOfSale(String typeOfSale) {
        this.typeOfSale = typeOfSale;
    }

    public String getMrtAdj() {
        return mrtAdj;
    }

    public void setMrtAdj(String mrtAdj) {
        this.mrtAdj = mrtAdj;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSchoolAdj() {
        return schoolAdj;
    }

    public void setSchoolAdj(String schoolAdj) {
        this.schoolAdj = schoolAdj;
    }

    public CustomDate getDate() {
        return date;
    }

    /**
     * The outer class may read CustomDate's private time field directly, so this avoids calling
     * getTime.
     */
    public String getTimeInDate() {
        return date != null ? date.time : null;
    }

    public void setDate(CustomDate date) {
        this.date = date;
    }

    public String getSizeAdj() {
        return sizeAdj;
    }

    public void setSizeAdj(String sizeAdj) {
        this.sizeAdj = sizeAdj;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPsf() {
        return psf;
    }

    public void setPsf(String psf) {
        this.psf = psf;
    }

    public String getStackAdj() {
        return stackAdj;
    }

    public void setStackAdj(String stackAdj) {
        this.stackAdj = stackAdj;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFloorAdj() {
        return floorAdj;
    }

    public void setFloorAdj(String floorAdj) {
        this.floorAdj = floorAdj;
    }

    public String getValuerPsf() {
        return valuerPsf;
    }

    public void setValuerPsf(String valuerPsf) {
        this.valuerPsf = valuerPsf;
    }

    public String getDateAdj() {
        return dateAdj;
    }

    public void setDateAdj(String dateAdj) {
        this.dateAdj = dateAdj;
    }

    public String getAgeAdj() {
        return ageAdj;
    }

    public void setAgeAdj(String ageAdj) {
        this.ageAdj = ageAdj;
    }

    public String getLeaseCommence() {
        return leaseCommence;
    }

    public void setLeaseCommence(String leaseCommence) {
        this.leaseCommence = leaseCommence;
    }

    public String getLeaseAdj() {
        return leaseAdj;
    }

    public void setLeaseAdj(String leaseAdj) {
        this.leaseAdj = leaseAdj;
    }

    private class STDAdjustments {

        private String Date;
       private String Floor;
       private String Size;

        }


    /**
     * A static nested type, so it can be created and filled without an outer instance. It holds
     * only the time text.
     */
    public static class CustomDate {

        private String time;

        public void setTime(String time) {
            this.time = time;
        }
        public String getTime() {
            return time;
        }

    }
}
