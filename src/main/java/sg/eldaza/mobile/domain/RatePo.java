/*
 * Holds a total rate and a year count, both starting at zero.
 */
package sg.eldaza.mobile.domain;

public class RatePo {
	public Double totalRate = 0d;
	public int numberOfYears = 0;
}
