// Stand-in for AFreeChart (not served): the side of the data area an axis is drawn on.
package org.afree.ui;

public enum RectangleEdge {
	BOTTOM
}
