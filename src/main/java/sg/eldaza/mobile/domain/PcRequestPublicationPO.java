/*
 * Pairs a publication name with a list of chosen date strings, both stored exactly as given, with
 * no copying or validation.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class PcRequestPublicationPO {
    private String publication;
    private List<String> selectedDates;

    public String getPublication() {
        return publication;
    }

    public List<String> getSelectedDates() {
        return selectedDates;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public void setSelectedDates(List<String> selectedDates) {
        this.selectedDates = selectedDates;
    }
}
