/*
 * Holds a transaction id with three flags (proprietary, unread and private type), each false until
 * set. It is Serializable with no declared serialVersionUID, so changing its fields changes the
 * JVM-derived one.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class TransactionKeyVO implements Serializable {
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
