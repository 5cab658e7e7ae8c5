/*
 * Draws a list of trend points as a vertical bar chart and can show a floating value popup and a
 * point marker above one selected bar. The constructor builds the dataset first, which also
 * records the highest value, and then the chart, whose value axis is sized from that maximum. A
 * touch on a bar is turned into the bar's position and passed to the delegate's seek bar update.
 * popupValues draws the popup and marker for a position, replacing any earlier pair in the parent
 * RelativeLayout. On the first draw, the delegate is moved to the last point.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.ChartTouchEvent;
import org.afree.chart.ChartTouchListener;
import org.afree.chart.axis.AxisState;
import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.CategoryLabelPositions;
import org.afree.chart.axis.CategoryTick;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.entity.CategoryItemEntity;
import org.afree.chart.entity.ChartEntity;
import org.afree.chart.entity.EntityCollection;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.chart.renderer.category.StandardBarPainter;
import org.afree.data.category.CategoryDataset;
import org.afree.data.category.DefaultCategoryDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

import sg.com.evnefen.xvaluewidget.XValueWidgetDelegate;
import sg.com.evnefen.xvaluewidget.domain.TrendPO;
import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.com.evnefen.xvaluewidget.infra.StringUtil;

public class XTrendChartView extends DemoView implements ChartTouchListener {
	
	private XValueWidgetDelegate delegate;
	private List<TrendPO> trendPOList;
	private ChartValuePopupView valuePopup;
	private ChartPointImageView pointImageView;
	
	int maxValue = 0;
	/**
	 * Makes onDraw report the last point to the delegate only once.
	 */
	private boolean firstLoad = true;
	
	public XTrendChartView(Context context, XValueWidgetDelegate delegate, List<TrendPO> trendPOList) {
		super(context);

		this.delegate = delegate;
		this.trendPOList = trendPOList;
		// Must run before createChart, because it fills maxValue, which the axis upper bound is
		// computed from.
		CategoryDataset dataset = createDataset(trendPOList);
		AFreeChart chart = createChart(dataset);
		setChart(chart);
		this.addChartTouchListener(this);
		firstLoad = true;		
	}

    private CategoryDataset createDataset(List<TrendPO> trendPOList) {
    	String series1 = "XTrend";
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    for(int i=0; i<trendPOList.size(); i++)
        {
    	    TrendPO spo = trendPOList.get(i);
		    int value = spo.getValue();
		    if(maxValue < value)
		    	maxValue = value;
   		    String xLabel;
 		    // Points whose month index is 5 (June) are keyed by their year; all others are keyed
 		    // by their list position, which keeps the category keys distinct. For monthly points
 		    // from Jan 2015 to Jan 2016, index 5 is keyed "2015" and the other twelve by their
 		    // index.
 		    if(spo.getDate().getMonth() == 5){ // June
	            xLabel = DateUtil.convert(spo.getDate(), "yyyy");
	        }else{
	    	    xLabel = "" + i;
	        }
	        dataset.addValue(value, series1, xLabel);
      }
      return dataset;
    }

    private AFreeChart createChart(CategoryDataset dataset) {
    	AFreeChart chart = ChartFactory.createBarChart("", "", "", dataset, PlotOrientation.VERTICAL, false, true, false);
    	chart.setBackgroundPaintType(new SolidColor(Color.WHITE));

    	CategoryPlot plot = (CategoryPlot) chart.getPlot();
    	plot.setRangeGridlinePaintType(new SolidColor(Color.DKGRAY));

    	NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
    	yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	yAxis.setAxisLineStroke(8);
   		yAxis.setTickLabelsVisible(false);
   		// Leaves 60% headroom above the tallest bar and divides the axis into five equal gridline
   		// steps. A maximum of 500 gives an upper bound of 800 and a tick unit of 160. Tick labels
   		// are hidden, so only the gridlines show.
   		double upperBound = maxValue * 1.6;
   		yAxis.setUpperBound(upperBound);
   		yAxis.setTickUnit(new NumberTickUnit(upperBound/5));

    	// Replaces the domain axis with one that keeps only the June ticks, so the only labels
    	// shown are year keys. It pairs the i-th tick with the i-th trend point, relying on one
    	// category per point in list order.
    	CategoryAxis xAxis = new CategoryAxis(plot.getDomainAxis().getLabel()) {
			@Override
			public List refreshTicks(Canvas g2, AxisState state,
					RectShape dataArea, RectangleEdge edge) {
				List<CategoryTick> allTicks = super.refreshTicks(g2, state,
						dataArea, edge);
				List<CategoryTick> myTicks =new ArrayList<CategoryTick>();

				for(int i=0; i<allTicks.size();i++) {
					CategoryTick tick = allTicks.get(i);
					TrendPO spo = trendPOList.get(i);
					if(spo.getDate().getMonth() == 5) // June
						myTicks.add(tick);
				}
				return myTicks;
			}
		};
		
    	xAxis.setAxisLineStroke(8);    	
    	xAxis.setLowerMargin(0.0);
        xAxis.setUpperMargin(0.01);
   		xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);   		
   		xAxis.setTickLabelFont(new Font("Dialog", Typeface.BOLD, 30));
		plot.setDomainAxis(xAxis);

    	BarRenderer renderer = (BarRenderer) plot.getRenderer();
    	renderer.setDrawBarOutline(false);
    	renderer.setShadowVisible(false);

    	SolidColor  barColorOrange = new SolidColor(Color.rgb(255, 163, 102));
    	renderer.setSeriesPaintType(0, barColorOrange);
    	renderer.setBarPainter(new StandardBarPainter());
		return chart;
    }

	/**
	 * Removes any earlier popup and marker first. It then counts only bar entities in the chart's
	 * rendering info, and at the bar whose position equals index it draws the popup and marker
	 * from that bar's bounds. An index outside the bar count leaves nothing shown.
	 */
	public void popupValues(int index) {
		removePopup();

		EntityCollection entities = this.getInfo().getEntityCollection();
		int counter = 0;
		Iterator<ChartEntity> iterator = entities.iterator();

		while (iterator.hasNext()) {
			ChartEntity entity = iterator.next();
			if(entity.getClass() == CategoryItemEntity.class) {
				if(counter == index) {
					CategoryItemEntity eventEntity = (CategoryItemEntity) entity;
					RectShape barChart = new RectShape();
					eventEntity.getArea().getBounds(barChart);
					showValuePopup(barChart, index);
					showPointImageView(barChart);
				}
				counter++;
			}
		}
	}

	/**
	 * Returns the touched bar's position among bar entities, matched by row and column key, using
	 * the same counting as popupValues. If no bar matches, the result equals the number of bars.
	 */
	private int getBarChartIndex(CategoryItemEntity eventEntity) {
		int counter = 0;
		EntityCollection entities = this.getInfo().getEntityCollection();
		Iterator<ChartEntity> iterator = entities.iterator();
		
		while (iterator.hasNext()) {
			ChartEntity entity = iterator.next();
			if(entity.getClass() != CategoryItemEntity.class) continue;

			CategoryItemEntity catEntity = (CategoryItemEntity) entity;
			
			if((catEntity.getColumnKey().equals(eventEntity.getColumnKey())) && (catEntity.getRowKey().equals(eventEntity.getRowKey())))
				break;
			counter++;
		}
		return counter;
	}

	/**
	 * Only touches on bars are handled; the position goes to the delegate's seek bar update rather
	 * than straight to popupValues.
	 */
	@Override
	public void chartTouched(ChartTouchEvent event) {
		if (event != null
				&& event.getEntity() != null
				&& event.getEntity().getClass() == CategoryItemEntity.class) {

			CategoryItemEntity eventEntity = (CategoryItemEntity) event.getEntity();
			delegate.updateSeekBarPosition(getBarChartIndex(eventEntity));
		}
	}
	
	/**
	 * Both views live in the chart's parent, which must be a RelativeLayout. Nulling the fields
	 * makes a repeat call do nothing.
	 */
	private void removePopup() {
		if(valuePopup != null) {
			((RelativeLayout) this.getParent()).removeView(valuePopup);
			valuePopup = null;
		}
		if(pointImageView != null) {
			((RelativeLayout) this.getParent()).removeView(pointImageView);
			pointImageView = null;
		}
	}

	/**
	 * Centres the marker horizontally on the bar and puts its bottom edge at the bar's top. For a
	 * bar at x 100 that is 40 wide, with a 20-wide marker, x is 100 + 20 - 10 = 110.
	 */
	private void showPointImageView(RectShape barChart) {
		float densityMultiplier = getResources().getDisplayMetrics().density;
		float graphX = barChart.getX();
		float graphY = barChart.getY();
		int chartWidth = (int) barChart.getWidth();
		int scaledWidth = (int) (chartWidth * densityMultiplier);

		pointImageView = new ChartPointImageView(getContext());
		((RelativeLayout) this.getParent()).addView(pointImageView);
		pointImageView.measure(((RelativeLayout) this.getParent()).getWidth(),
				((RelativeLayout) this.getParent()).getHeight());

		int xAxis = (int) graphX + (chartWidth / 2 - pointImageView.getMeasuredWidth() / 2);
		// Keeps the marker inside the parent: a non-positive x becomes 0, and a marker that would
		// reach the right edge is pulled back so it ends at the parent's width.
		if (xAxis <=0) {
			xAxis = 0;
		} else if (xAxis + pointImageView.getMeasuredWidth() >= ((RelativeLayout) this.getParent()).getWidth()) {
			xAxis = ((RelativeLayout) this.getParent()).getWidth() - pointImageView.getMeasuredWidth();
		}
		pointImageView.setX(xAxis);
		pointImageView.setY(graphY - pointImageView.getMeasuredHeight());
	}

	/**
	 * Fills the popup from the trend point at index, so index must also be valid for trendPOList.
	 * It then adds the popup to the parent, centres it on the bar and clamps it the same way as
	 * the marker.
	 */
	private void showValuePopup(RectShape barChart, int index) {
		float graphX = barChart.getX();
		float graphY = barChart.getY();
		int chartWidth = (int) barChart.getWidth();

		valuePopup = new ChartValuePopupView(getContext());
		TrendPO po = trendPOList.get(index);
		valuePopup.setValue(DateUtil.convert(po.getDate(), "MMM yyyy"),
				StringUtil.formatPriceComma(po.getValue().toString()));
		((RelativeLayout) this.getParent()).addView(valuePopup);
		valuePopup.measure(valuePopup.getWidth(), valuePopup.getHeight());

		int xAxis = (int) (chartWidth / 2 - valuePopup.getMeasuredWidth() / 2 + graphX);
		if (xAxis <=0) {
			xAxis = 0;
		} else if (xAxis + valuePopup.getMeasuredWidth() >= ((RelativeLayout) this.getParent()).getWidth()) {
			xAxis = ((RelativeLayout) this.getParent()).getWidth() - valuePopup.getMeasuredWidth();
		}
		valuePopup.setX(xAxis);
		// Lifts the popup one and a half of its own heights above the bar top; with the bar top at
		// 300 and a height of 40, y is 240.
		valuePopup.setY(graphY - (int) (valuePopup.getMeasuredHeight() * 1.5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On the first draw only, selects the last point in the list through the delegate.
		if (firstLoad) {
			delegate.updateSeekBarPosition(trendPOList.size() - 1);
			firstLoad = false;
		}
	}
}
