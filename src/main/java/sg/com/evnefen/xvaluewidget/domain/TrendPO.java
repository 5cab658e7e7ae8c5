/*
 * A dated integer point parsed from two strings and ordered by date, so sorting a list of them
 * gives ascending dates.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.Date;

import sg.com.evnefen.xvaluewidget.infra.DateUtil;

public class TrendPO implements Comparable<TrendPO> {
    private Date date;
    private Integer value;

    /**
     * The date must match yyyy-MM-dd and the value must be a plain integer such as 120. A
     * non-numeric value throws NumberFormatException, while an unreadable date leaves date null,
     * because DateUtil.convert returns null instead of throwing.
     */
    public TrendPO(String date, String value) throws Exception {
        try {
            this.date = DateUtil.convert(date, DateUtil.DATE_YYYYMMDD_FORMAT);
            this.value = Integer.parseInt(value);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public int compareTo(TrendPO another) {
        Date thisDate = getDate();
        Date anotherDate = another.getDate();
        // Equal dates give 0, an earlier date gives -1 and a later one gives 1.
        return thisDate.equals(anotherDate) ? 0 : thisDate.before(anotherDate) ? -1 : 1;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
