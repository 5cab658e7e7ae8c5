/*
 * Holds three headline counts (active listings, agents and exclusives) as strings with plain
 * accessors. Any arithmetic on them requires parsing first.
 */
package sg.eldaza.mobile.domain;

public class StatisticPO {
    private String activeListings;
    private String activeAgents;
    private String activeExclusives;

    public String getActiveListings() {
        return activeListings;
    }

    public void setActiveListings(String activeListings) {
        this.activeListings = activeListings;
    }

    public String getActiveAgents() {
        return activeAgents;
    }

    public void setActiveAgents(String activeAgents) {
        this.activeAgents = activeAgents;
    }

    public String getActiveExclusives() {
        return activeExclusives;
    }

    public void setActiveExclusives(String activeExclusives) {
        this.activeExclusives = activeExclusives;
    }
}
