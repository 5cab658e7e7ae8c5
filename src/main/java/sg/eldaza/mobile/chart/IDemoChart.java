package sg.eldaza.mobile.chart;

import android.content.Context;
import android.content.Intent;

/**
 * A chart supplies a name, a description and an Intent built by execute() for a given Context.
 */
public interface IDemoChart {
  
  final static String NAME = "name";
  
  final static String DESC = "desc";
  
  /**
   * @return The activity name.
   */
  String getName();

  /**
   * @return The activity description.
   */
  String getDesc();

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
}
