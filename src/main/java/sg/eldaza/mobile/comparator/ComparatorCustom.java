/*
 * Two comparators sort objects by a property looked up by name through
 * StringUtil.getValueByPublicPropertyName, and they differ only in where null values go. The
 * looked-up value must implement Comparable or the cast throws ClassCastException. Non-null values
 * are ordered by their own compareTo, which is negated when isAsending is false.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.StringUtil;

public class ComparatorCustom {
    public static class ComparatorNullBottom<T> implements Comparator<T> {
        private String attributeName;
        private boolean isAsending;

        public ComparatorNullBottom(String attributeName, boolean isAsending) {
            this.attributeName = attributeName;
            this.isAsending = isAsending;
        }

        @Override
        public int compare(T o1, T o2) {
            Comparable attributeValue1 = (Comparable) StringUtil.getValueByPublicPropertyName(o1, attributeName);
            Comparable attributeValue2 = (Comparable) StringUtil.getValueByPublicPropertyName(o2, attributeName);
            int compareVal;
            if (attributeValue1 == null) {
                // Nulls sort after all values in both directions, so 3, null, 1 becomes 1, 3, null
                // ascending and 3, 1, null descending.
                compareVal = ((attributeValue2 == null)) ? 0 : 1;
            } else {
                if (attributeValue2 == null) {
                    compareVal = -1;
                } else {
                    compareVal = isAsending ? attributeValue1.compareTo(attributeValue2) : -1 * attributeValue1.compareTo(attributeValue2);
                }
            }
            return compareVal;
        }
    }

    public static class ComparatorNullTop implements Comparator {
        private String attributeName;
        private boolean isAsending;

        public ComparatorNullTop(String attributeName, boolean isAsending) {
            this.attributeName = attributeName;
            this.isAsending = isAsending;
        }

        @Override
        public int compare(Object o1, Object o2) {
            Comparable attributeValue1 = (Comparable) StringUtil.getValueByPublicPropertyName(o1, attributeName);
            Comparable attributeValue2 = (Comparable) StringUtil.getValueByPublicPropertyName(o2, attributeName);
            int compareVal;
            if (attributeValue1 == null) {
                // Nulls come first in both directions, so 3, null, 1 ascending becomes null, 1, 3.
                compareVal = ((attributeValue2 == null)) ? 0 : -1;
            } else {
                if (attributeValue2 == null) {
                    compareVal = 1;
                } else {
                    compareVal = isAsending ? attributeValue1.compareTo(attributeValue2) : -1 * attributeValue1.compareTo(attributeValue2);
                }
            }
            return compareVal;
        }
    }
}
