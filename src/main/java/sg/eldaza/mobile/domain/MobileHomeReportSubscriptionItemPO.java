/*
 * Holds one package row as five strings with getters and setters. Nothing parses them: amount and
 * color stay text and isRenewal is a text flag.
 */
package sg.eldaza.mobile.domain;

/**
 * One subscription package row. An amount of "call" means the row dials instead of opening url.
 */
public class MobileHomeReportSubscriptionItemPO {
	private String subscriptionTypeDescription;
	/**
	 * Text rather than a number, so it can hold the dial marker as well as an amount.
	 */
	private String amount;
	private String url;
	private String color;
	private String isRenewal;

	public String getSubscriptionTypeDescription() {
		return subscriptionTypeDescription;
	}

	public void setSubscriptionTypeDescription(String subscriptionTypeDescription) {
		this.subscriptionTypeDescription = subscriptionTypeDescription;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIsRenewal() {
		return isRenewal;
	}

	public void setIsRenewal(String isRenewal) {
		this.isRenewal = isRenewal;
	}
}
