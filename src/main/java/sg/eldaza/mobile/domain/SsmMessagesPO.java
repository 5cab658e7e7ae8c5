/*
 * Carries one chat message as plain strings: its id and conversation, the text and sent date, the
 * other party, an optional photo with its thumbnail, and the source user. Every field is a String
 * with a plain getter and setter, so nothing is converted on the way in or out.
 */
package sg.eldaza.mobile.domain;

/**
 * One chat message. isFromOtherUser and the dates are kept as the text received.
 */
public class SsmMessagesPO {
	private String messageId;
	private String conversationId;
	private String message;
	private String dateSent;
	/**
	 * A String rather than a boolean, so callers must compare its text themselves; null means it
	 * was never set.
	 */
	private String isFromOtherUser;
	/**
	 * otherUser, otherUserName and otherUserNumber are set independently, and nothing in this
	 * class keeps them consistent with each other.
	 */
	private String otherUser;
	private String otherUserName;
	private String otherUserNumber;
	/**
	 * photoUrl and thumbUrl are independent strings, and either stays null if never set, so
	 * callers must check both before loading an image.
	 */
	private String photoUrl;
	private String thumbUrl;
	/**
	 * The four sourceUser fields are set one by one; sourceUserEncryptedId stays in the encrypted
	 * form that was set and is never decoded here.
	 */
	private String sourceUserId;
	private String sourceUserName;
	private String sourceUserMobileNumber;
	private String sourceUserEncryptedId;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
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

	public String getIsFromOtherUser() {
		return isFromOtherUser;
	}

	public void setIsFromOtherUser(String isFromOtherUser) {
		this.isFromOtherUser = isFromOtherUser;
	}

	public String getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(String otherUser) {
		this.otherUser = otherUser;
	}

	public String getOtherUserName() {
		return otherUserName;
	}

	public void setOtherUserName(String otherUserName) {
		this.otherUserName = otherUserName;
	}

	public String getOtherUserNumber() {
		return otherUserNumber;
	}

	public void setOtherUserNumber(String otherUserNumber) {
		this.otherUserNumber = otherUserNumber;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getSourceUserName() {
		return sourceUserName;
	}

	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}

	public String getSourceUserMobileNumber() {
		return sourceUserMobileNumber;
	}

	public void setSourceUserMobileNumber(String sourceUserMobileNumber) {
		this.sourceUserMobileNumber = sourceUserMobileNumber;
	}

	public String getSourceUserEncryptedId() {
		return sourceUserEncryptedId;
	}

	public void setSourceUserEncryptedId(String sourceUserEncryptedId) {
		this.sourceUserEncryptedId = sourceUserEncryptedId;
	}
}
