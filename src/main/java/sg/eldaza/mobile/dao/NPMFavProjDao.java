/*
 * Persists favourite projects in Android SharedPreferences, using two separate preference files.
 * The "FAV" file holds many Favourite objects, each serialized to JSON with Gson and keyed by its
 * id. The file named by FAV_FILE_NAME holds just one project's id and name under two fixed keys.
 * Every method opens its file from the Context given to the constructor and commits synchronously.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.domain.Favourite;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;

public class NPMFavProjDao {
	
	private Context context;
	private static final String FAV_FILE_NAME = "Favourite"; 
	private static final String PARAM_Proj_Id = "favId"; 
	private static final String PARAM_Proj_Name = "favourite"; 
	
	public NPMFavProjDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Parses every value in the "FAV" file back into a Favourite. The list order is whatever the
	 * returned map's key set yields, and an empty file gives an empty list.
	 */
	public List<Favourite> getMyFavProjectAll() {
		List<Favourite> favList = new ArrayList<Favourite>();
		SharedPreferences prefs = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
		Map<String,?> keys = prefs.getAll();
		for(String key : keys.keySet()) {
			String result = keys.get(key).toString();
	        Favourite fav = new Gson().fromJson(result, Favourite.class);
	        favList.add(fav);
	    }
		return favList;
	}
	
	public void removeFavProject(String fav) {
		SharedPreferences pref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
		pref.edit().remove(fav).commit();
	}
	
	/**
	 * The key is fav.getId(), so saving a Favourite whose id is already stored overwrites the
	 * earlier JSON; removeFavProject and getFavourite take that same id as their key.
	 */
	public void addFavProject(Favourite fav) {
		SharedPreferences pref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
		pref.edit().putString(fav.getId(), new Gson().toJson(fav)).commit();
	}
	
	public String getFavourite(String id) {
		SharedPreferences pref = context.getSharedPreferences("FAV", Context.MODE_PRIVATE);
		return pref.getString(id, null);
	}
	
	/**
	 * Each call replaces the single stored id and name, so this file remembers one project at a
	 * time.
	 */
	public void setFavourite(MarketingCircleNewProjectProfilePO proj) {
		SharedPreferences pref = context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(PARAM_Proj_Id, proj.getEncryptedId()).commit();
		pref.edit().putString(PARAM_Proj_Name, proj.getProjectName()).commit();
	}
	
	public String getFavId() {
		SharedPreferences pref = context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(PARAM_Proj_Id, null);
	}
	
	public String getFavName() {
		SharedPreferences pref = context.getSharedPreferences(FAV_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(PARAM_Proj_Name, null);
	}
}
