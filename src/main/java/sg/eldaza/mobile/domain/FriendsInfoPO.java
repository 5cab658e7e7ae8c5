package sg.eldaza.mobile.domain;

/**
 * Not Serializable; both fields stay null until set. shortlistShared is a String rather than a
 * boolean, and no value is checked.
 */
public class FriendsInfoPO {


    private String name;

    private String shortlistShared;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the shortlistShared
     */
    public String getShortlistShared() {
        return shortlistShared;
    }

    /**
     * @param shortlistShared the shortlistShared to set
     */
    public void setShortlistShared(String shortlistShared) {
        this.shortlistShared = shortlistShared;
    }
}
