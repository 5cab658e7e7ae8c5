// Stand-in for AFreeChart (not served): which way the bars of a plot run.
package org.afree.chart.plot;

public enum PlotOrientation {
	VERTICAL
}
