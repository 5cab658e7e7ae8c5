/*
 * Serializable wrapper around one list of AgentConnectProjectStreetListingsHolder entries; the
 * no-argument constructor starts it with an empty ArrayList, so a new holder's getter returns a
 * list callers can add to directly.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder object for wrapping matched listings information of an alert.
 *
 */
public class AgentConnectMatchedListingsHolder implements Serializable {

    private List<AgentConnectProjectStreetListingsHolder> matchingProjectStreetListings;

    public AgentConnectMatchedListingsHolder() {
        matchingProjectStreetListings = new ArrayList<AgentConnectProjectStreetListingsHolder>();
    }

    public List<AgentConnectProjectStreetListingsHolder> getMatchingProjectStreetListings() {
        return matchingProjectStreetListings;
    }

    /**
     * Replaces the list by reference, so later changes to the caller's list show through here, and
     * passing null makes the getter return null.
     */
    public void setMatchingProjectStreetListings(List<AgentConnectProjectStreetListingsHolder> matchingProjectStreetListings) {
        this.matchingProjectStreetListings = matchingProjectStreetListings;
    }
}
