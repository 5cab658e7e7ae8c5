/*
 * items has no default, so it is null until setItems; getItems returns that list itself.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * The subscription packages offered to the user.
 */
public class MobileHomeReportSubscriptionPO {
	private List<MobileHomeReportSubscriptionItemPO> items;

	public List<MobileHomeReportSubscriptionItemPO> getItems() {
		return items;
	}

	public void setItems(List<MobileHomeReportSubscriptionItemPO> items) {
		this.items = items;
	}
}
