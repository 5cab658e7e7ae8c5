/*
 * Key-value pair whose toString throws if value is null.
 */
package sg.eldaza.mobile.domain;

public class CategoryInfo {

	@Override
	public String toString() {
		return value.toString();
	}

	public String value;
	public int key;

}
