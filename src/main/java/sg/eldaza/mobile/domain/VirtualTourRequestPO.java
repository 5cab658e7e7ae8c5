/*
 * Carries a request to book a virtual tour for a listing: where the unit is, whom to contact, the
 * linked tour, booking and assignment dates, and remarks. It has no logic of its own. Every field
 * is a plain getter and setter pair and starts as null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class VirtualTourRequestPO implements Serializable {

    private String id;

    /**
     * Unit and floor are stored apart from address, and nothing here combines them into one label.
     */
    private String unit;
    private String floor;

    private String address;
    private String contactMobileNumber;
    private String listingId;
    private String estate;
    /**
     * Java serialization of this request also writes this object, so VirtualTourPO must be
     * serializable for that to succeed.
     */
    private VirtualTourPO virtualTour;
    /**
     * Both dates are held as already formatted text, and nothing here parses or checks them.
     */
    private String bookedOnDateString;
    private String assignmentDateString;
    private String remarks;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactMobileNumber() {
        return contactMobileNumber;
    }

    public void setContactMobileNumber(String contactMobileNumber) {
        this.contactMobileNumber = contactMobileNumber;
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getEstate() {
        return estate;
    }

    public void setEstate(String estate) {
        this.estate = estate;
    }

    public VirtualTourPO getVirtualTour() {
        return virtualTour;
    }

    public void setVirtualTour(VirtualTourPO virtualTour) {
        this.virtualTour = virtualTour;
    }

    public String getBookedOnDateString() {
        return bookedOnDateString;
    }

    public void setBookedOnDateString(String bookedOnDateString) {
        this.bookedOnDateString = bookedOnDateString;
    }

    public String getAssignmentDateString() {
        return assignmentDateString;
    }

    public void setAssignmentDateString(String assignmentDateString) {
        this.assignmentDateString = assignmentDateString;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
