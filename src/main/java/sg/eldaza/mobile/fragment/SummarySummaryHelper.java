/*
 * Draws a three-bar chart of reserved, sold and available counts, one bar per status.
 * generateGraph turns the count strings into single-point XY series at x positions 1, 3 and 5 and
 * pairs them with yellow, red and green renderers in the same order. It passes both lists to
 * generateSummaryGraph, which adds a text label at each point's x, sizes both axes from the series
 * and returns a stacked bar chart view. The series list and the renderer list are matched by
 * index.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GraphUtil;

public class SummarySummaryHelper {

    public static GraphicalView generateGraph(Context context,
                                              String reservedCount,
                                              String soldCount,
                                              String availableCount) {

        List<XYSeries> xySeriesList = new ArrayList<XYSeries>();
        int x = 1;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric count, so every
        // count must be a whole-number string.
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_reserved), x, Integer.parseInt(reservedCount)));
        // x steps by 2 so that the bars sit at 1, 3 and 5 with a gap between them.
        x += 2;
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_sold), x, Integer.parseInt(soldCount)));
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_available), x + 2, Integer.parseInt(availableCount)));

        List<XYSeriesRenderer> rendererList = new ArrayList<XYSeriesRenderer>();
        // Renderer order must follow series order: reserved is yellow, sold is red and available
        // is green.
        rendererList.add(createXYSeriesRenderer(0xFFFFFF00));
        rendererList.add(createXYSeriesRenderer(0xFFFF0000));
        rendererList.add(createXYSeriesRenderer(0xFF00FF00));

        return generateSummaryGraph(context, xySeriesList, rendererList);
    }

    public static XYSeries createXYSeries(String title, double x, double y) {
        XYSeries series = new XYSeries(title);
        series.add(x,y);
        return series;
    }

    public static XYSeriesRenderer createXYSeriesRenderer(int color) {
        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setColor(color);
        xySeriesRenderer.setChartValuesTextSize(25);
        xySeriesRenderer.setFillPoints(true);
        xySeriesRenderer.setDisplayChartValues(true);
        xySeriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);

        return xySeriesRenderer;
    }

    public static GraphicalView generateSummaryGraph(Context context,
                                         List<XYSeries> xySeriesList,
                                         List<XYSeriesRenderer> renderers) {

        XYMultipleSeriesDataset xySeriesDataSet = new XYMultipleSeriesDataset();
        for (XYSeries xySeries: xySeriesList) {
            xySeriesDataSet.addSeries(xySeries);
        }

        XYMultipleSeriesRenderer xyMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

        xyMultipleSeriesRenderer.setAxisTitleTextSize(25);
        xyMultipleSeriesRenderer.setChartTitleTextSize(25);
        xyMultipleSeriesRenderer.setLabelsTextSize(25);
        xyMultipleSeriesRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);

        double yAxisMax = 0;
        for (XYSeries series: xySeriesList) {
            // Reads only the first point of each series, so each series needs at least one point;
            // its title becomes the label under that point's x.
            xyMultipleSeriesRenderer.addXTextLabel(series.getX(0), series.getTitle());
            if (series.getY(0) > yAxisMax) {
                yAxisMax = series.getY(0);
            }
        }

        xyMultipleSeriesRenderer.setXLabels(0);
        xyMultipleSeriesRenderer.setBarSpacing(2);
        xyMultipleSeriesRenderer.setBarWidth(90);
        xyMultipleSeriesRenderer.setMargins(new int[]{25, 50, 130, 0});
        xyMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.RIGHT);

        for (XYSeriesRenderer xySeriesRenderer: renderers) {
            xyMultipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);
        }

        xyMultipleSeriesRenderer.setYAxisMin(0);

        double rate = 50;
        // Rounds the tallest bar up to the next multiple of 50 and adds 100, so 120 gives 50 - 20
        // + 120 + 100 = 250; an exact multiple still gains a step, so 100 also gives 250.
        xyMultipleSeriesRenderer.setYAxisMax(rate - (yAxisMax % rate) + yAxisMax + 100);

        xyMultipleSeriesRenderer.setXAxisMin(0);
        // With three series at x 1, 3 and 5, the X axis runs to 6, which leaves room after the
        // last bar.
        xyMultipleSeriesRenderer.setXAxisMax(xySeriesList.size() * 2);

        xyMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.RIGHT);

        xyMultipleSeriesRenderer.setYLabelsPadding(12);
        xyMultipleSeriesRenderer.setLabelsColor(Color.BLACK);
        xyMultipleSeriesRenderer.setXLabelsColor(Color.BLACK);
        xyMultipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);

        xyMultipleSeriesRenderer.setBackgroundColor(Color.TRANSPARENT);
        xyMultipleSeriesRenderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
        xyMultipleSeriesRenderer.setShowLegend(false);
        xyMultipleSeriesRenderer.setPanEnabled(false, false);
        xyMultipleSeriesRenderer.setZoomEnabled(false, false);

        return GraphUtil.getBarChartView(context, xySeriesDataSet, xyMultipleSeriesRenderer, BarChart.Type.STACKED);
    }
}
