/*
 * A serializable value object carrying a transaction id with three flags; the flags are plain
 * booleans, so a new instance reports false for proprietary, unread and private type until they
 * are set.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;

/**
 * Class to hold the transactionId and Unread status
 */
public class TransactionKeyVO implements Serializable {

    /**
     * Stays null until setId is called.
     */
    private String id;
    private boolean proprietary;
    private boolean unread;
    private boolean privateType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isProprietary() {
        return proprietary;
    }

    public void setProprietary(boolean proprietary) {
        this.proprietary = proprietary;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isPrivateType() {
        return privateType;
    }

    public void setPrivateType(boolean privateType) {
        this.privateType = privateType;
    }
}
