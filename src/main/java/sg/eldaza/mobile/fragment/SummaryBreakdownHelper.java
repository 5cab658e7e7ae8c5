/*
 * Builds two achartengine bar chart views from summary records: one compares high and low prices
 * per record, the other compares available, sold and reserved counts per record. Each public
 * method fills one double array per series, indexed by record position, and gets a shared renderer
 * from buildMultiRenderer. It then sets the Y-axis top from its own running maximum, adds one
 * wrapped text label per record and hands the series titles and arrays to buildDataset. The i-th
 * title, the i-th value array and the i-th color must describe the same series, because the two
 * builders pair them by index alone.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GraphUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;

public class SummaryBreakdownHelper {

    public static GraphicalView generatePriceBreakdownGraph(Context context, List<SummaryBreakdownByPricePO> summaryBreakdownByPricePOList) {

        // Title order must match KEY_MAX_PRICE and KEY_MIN_PRICE and the RED, BLUE color order
        // below.
        String[] titles = new String[]{context.getString(R.string.summary_hiPrice), context.getString(R.string.summary_lowPrice)};
        List<double[]> values = new ArrayList<double[]>();
        values.add(new double[summaryBreakdownByPricePOList.size()]);
        values.add(new double[summaryBreakdownByPricePOList.size()]);
        int x = 0;
        int highestUnit = 0;
        for (SummaryBreakdownByPricePO po: summaryBreakdownByPricePOList) {
            // highestUnit only considers max prices that pass the integer check, counted in
            // thousands, so "1250000" gives 1250.
            if (StringUtil.isInteger(po.getMaxPrice()) && (Integer.parseInt(po.getMaxPrice())/1000) > highestUnit) {
                highestUnit = Integer.parseInt(po.getMaxPrice())/1000;
            }
            // Values are plotted in thousands and truncated toward zero, so "1250999" plots as
            // 1250 and the $#,##0K format shows $1,250K; a price that fails the double check plots
            // as 0.
            values.get(KEY_MAX_PRICE)[x] = StringUtil.isDouble(po.getMaxPrice()) ? (int) (Double.parseDouble(po.getMaxPrice())/1000) : 0;
            values.get(KEY_MIN_PRICE)[x] = StringUtil.isDouble(po.getMinPrice()) ? (int) (Double.parseDouble(po.getMinPrice())/1000) : 0;

            x++;
        }

        int[] colors = new int[] {Color.RED, Color.BLUE};
        XYMultipleSeriesRenderer renderer = buildMultiRenderer(summaryBreakdownByPricePOList.size(), colors, new DecimalFormat("$#,##0K"));

        // The headroom is 3000 units, which the format shows as $3,000K; with a highest unit of
        // 1250 the axis top is 4250.
        renderer.setYAxisMax(highestUnit + 3000);

        // Labels start at 1 and follow list order, one per record, matching the positions of the
        // category bars.
        x=1;
        for (SummaryBreakdownByPricePO po: summaryBreakdownByPricePOList) {
            renderer.addXTextLabel(x, getNewStringWithNextLine(po.getyLabel()));
            x++;
        }

        XYMultipleSeriesDataset dataset = buildDataset(titles, values);
        return GraphUtil.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * Puts each space-separated word on its own line, with a newline before every word and a
     * trailing space after it, so "Block 12A" becomes "\nBlock \n12A "; a null label throws on
     * split.
     */
    private static String getNewStringWithNextLine(String str) {
        String[] array = str.split(" ");
        String newRow = "";
        for(int i=0; i<array.length;i++) {
            newRow = newRow + "\n";
            newRow = newRow + array[i] + " ";
        }

        return newRow;
    }

    private static final int KEY_MAX_PRICE = 0;
    private static final int KEY_MIN_PRICE = 1;

    public static GraphicalView generateAvailabilityBreakdownGraph(Context context, List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusPOList) {

        // Title order must match the KEY_AVAILABLE_COUNT, KEY_SOLD_COUNT and KEY_RESERVED_COUNT
        // indexes and the GREEN, RED, YELLOW color order below.
        String[] titles = new String[] {context.getString(R.string.summary_available), context.getString(R.string.summary_sold), context.getString(R.string.summary_reserved)};
        List<double[]> values = new ArrayList<double[]>();
        values.add(new double[summaryBreakdownByStatusPOList.size()]);
        values.add(new double[summaryBreakdownByStatusPOList.size()]);
        values.add(new double[summaryBreakdownByStatusPOList.size()]);
        int x=0;
        int xHighestValue = 0;
        for (SummaryBreakdownByStatusPO po: summaryBreakdownByStatusPOList) {
            values.get(KEY_AVAILABLE_COUNT)[x] = po.getAvailableCount();
            values.get(KEY_SOLD_COUNT)[x] = po.getSoldCount();
            values.get(KEY_RESERVED_COUNT)[x] = po.getReservedCount();

            // Tracks the single largest count across all three series so that the shared Y axis
            // fits every bar.
            if (po.getAvailableCount() > xHighestValue) {
                xHighestValue = po.getAvailableCount();
            }
            if (po.getSoldCount() > xHighestValue) {
                xHighestValue = po.getSoldCount();
            }
            if (po.getReservedCount() > xHighestValue) {
                xHighestValue = po.getReservedCount();
            }

            x++;
        }

        int[] colors = new int[] {Color.GREEN, Color.RED, Color.YELLOW};
        XYMultipleSeriesRenderer renderer = buildMultiRenderer(summaryBreakdownByStatusPOList.size(), colors, NumberFormat.getIntegerInstance());

        // A largest count of 40 gives an axis top of 60; an empty list gives 20.
        renderer.setYAxisMax(xHighestValue + 20);

        x=1;
        for (SummaryBreakdownByStatusPO po: summaryBreakdownByStatusPOList) {
            renderer.addXTextLabel(x, getNewStringWithNextLine(po.getyLabel()));
            x++;

        }

        XYMultipleSeriesDataset dataset = buildDataset(titles, values);
        return GraphUtil.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    private static final int KEY_AVAILABLE_COUNT = 0;
    private static final int KEY_SOLD_COUNT = 1;
    private static final int KEY_RESERVED_COUNT = 2;

    /**
     * Creates one series renderer per color, in color order, so series i is drawn in colors[i];
     * dataSize only affects the pan range.
     */
    private static XYMultipleSeriesRenderer buildMultiRenderer(int dataSize, int[] colors, NumberFormat numberFormat) {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(25);
        renderer.setChartTitleTextSize(25);
        renderer.setLabelsTextSize(25);
        renderer.setLegendTextSize(25);

        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
            r.setChartValuesTextAlign(Paint.Align.LEFT);
            r.setChartValuesTextSize(25);
            r.setDisplayChartValues(true);
            r.setChartValuesFormat(numberFormat);
        }


        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        // The visible X window is fixed at 0 to 4, so about three categories show at once;
        // horizontal panning, limited to 0 through dataSize + 1, reaches the rest.
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(4);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);

        renderer.setYLabelsPadding(12);
        renderer.setYLabelsColor(0, Color.BLACK);


        renderer.setBackgroundColor(Color.TRANSPARENT);
        // An alpha of 0 makes the margin area fully transparent.
        renderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
        renderer.setShowLegend(false);
        renderer.setPanEnabled(true, false);
        renderer.setPanLimits(new double[]{0, dataSize + 1, 0, 0});
        // The 200-pixel bottom margin leaves room for the multi-line labels made by
        // getNewStringWithNextLine.
        renderer.setMargins(new int[]{0, 0, (200), 0});
        renderer.setZoomEnabled(false, false);

        // Zero numeric X labels, so only the text labels added by the callers appear.
        renderer.setXLabels(0);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setBarSpacing(0.3);

        return renderer;
    }

    /**
     * The loop runs over titles, so values must hold at least titles.length arrays; each array
     * becomes a CategorySeries, is converted to an XY series and is added in title order.
     */
    private static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> values) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i=0; i<length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k=0; k<seriesLength; k++) {
                series.add(v[k]);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }
}
