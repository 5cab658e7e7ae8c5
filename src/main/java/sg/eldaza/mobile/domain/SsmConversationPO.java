/*
 * Describes one conversation entry as a plain bean: the other party, the latest message and its
 * dates, a title, a type, an unread indicator and a selection flag. Every date and indicator is a
 * string, so no parsing or ordering happens here. Unlike several sibling classes it does not
 * implement Serializable, so Java serialization cannot write it as is.
 */
package sg.eldaza.mobile.domain;

public class SsmConversationPO {
    private String conversationId;
    private String otherUser;
    private String otherUserName;
    private String otherUserNumber;
    private String message;
    private String messageDateLastLoad;
    /**
     * dateSent and messageDateLastLoad are separate strings. Neither setter updates the other, and
     * no comparison between them happens here.
     */
    private String dateSent;
    private String type;
    private String title;
    /**
     * This is a string, not a boolean. The values that mark a conversation as unread are decided
     * by the code that sets it.
     */
    private String unreadInd;
    /**
     * Defaults to false on every new instance. Only setCheckBoxState changes it.
     */
    private boolean checkBoxState;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(String otherUser) {
        this.otherUser = otherUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public void setOtherUserNumber(String otherUserNumber) {
        this.otherUserNumber = otherUserNumber;
    }

    public String getOtherUserNumber() {
        return otherUserNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConversationId(String id) {
        this.conversationId=id;
    }


    public String getConversationId() {
        return conversationId;
    }

    public String getUnreadInd() {
        return unreadInd;
    }

    public void setUnreadInd(String unreadInd) {
        this.unreadInd = unreadInd;
    }

    public String getMessageDateLastLoad() {
        return messageDateLastLoad;
    }

    public void setMessageDateLastLoad(String messageDateLastLoad) {
        this.messageDateLastLoad = messageDateLastLoad;
    }

    public boolean isCheckBoxState() {
        return checkBoxState;
    }

    public void setCheckBoxState(boolean checkBoxStatus ) {
        this.checkBoxState = checkBoxStatus;
    }
}
