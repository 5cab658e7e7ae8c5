/*
 * Keeps three statistics strings in a private SharedPreferences file and reads them back into a
 * StatisticPO. getStats and updateStats use the Context given at construction, while clearStats
 * takes its own.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.mobile.domain.StatisticPO;

public class StatisticDao {
	private static final String STATISTIC_FILE_NAME = "statisticPO";
	private static final String PARAM_ACTIVE_LISTINGS = "activeListings";
	private static final String PARAM_ACTIVE_AGENTS = "activeAgents";
	private static final String PARAM_ACTIVE_EXCLUSIVES = "activeExclusives";
	
	private Context context;
	
	public StatisticDao(Context context){
		this.context = context;
	}
	
	public StatisticPO getStats(){
		StatisticPO stats = new StatisticPO();
		SharedPreferences sharePref = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);
		// Keys that were never written come back as null.
		stats.setActiveListings(sharePref.getString(PARAM_ACTIVE_LISTINGS, null));
		stats.setActiveAgents(sharePref.getString(PARAM_ACTIVE_AGENTS, null));
		stats.setActiveExclusives(sharePref.getString(PARAM_ACTIVE_EXCLUSIVES, null));
		return stats;
	}
	
	public void updateStats(StatisticPO stats){
		SharedPreferences sharePref = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);
		// Each value is written and committed in its own edit, so the three writes are separate
		// commits rather than one.
		sharePref.edit().putString(PARAM_ACTIVE_LISTINGS, stats.getActiveListings()).commit();
		sharePref.edit().putString(PARAM_ACTIVE_AGENTS, stats.getActiveAgents()).commit();
		sharePref.edit().putString(PARAM_ACTIVE_EXCLUSIVES, stats.getActiveExclusives()).commit();
	}
	
	public static void clearStats(Context context){
		SharedPreferences sharePref = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);
		// clear() removes every key in this file, not only the three named ones.
		sharePref.edit().clear().commit();
	}
	
}
