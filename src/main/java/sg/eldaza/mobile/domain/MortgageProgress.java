/*
 * A string key paired with an int value that defaults to zero.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageProgress implements Serializable {
	public String key;
	public int value;
}
