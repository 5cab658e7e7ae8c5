/*
 * Lets the user tick models for a set of research subtypes and returns the choice to the caller.
 * The subtypes and the current selection arrive as comma-separated intent extras. The server
 * returns a map from each subtype to its models, which is flattened into one deduplicated checkbox
 * list, with the prior selection pre-ticked. Done collects the ticked labels, their count and the
 * total shown, and returns them with RESULT_OK. Back returns the incoming selection unchanged with
 * RESULT_CANCELED.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ModelActivity extends BaseActivity {
	LinearLayout modelCollectionGroups;
	TitleBar2 titleBar2;
	String modelTypes,cdResearchSubTypes;
	/**
	 * modelSelectedCount is only recounted by Done, so Back reports "0". modelTotalCounts stays
	 * null until a response yields at least one model.
	 */
	Integer modelSelectedCount=0,modelTotalCounts;
    private JSONObject jsonModels;
	
	@Override
	int getRootLayout() {
		return R.layout.activity_model;
	}
	
	@Override
	void getParametersFromIntent() {
		cdResearchSubTypes=getIntent().getStringExtra("cdResearchSubTypes");
		modelTypes=getIntent().getStringExtra("selected");	
	}

	@Override
	void setViews() {
		modelCollectionGroups=(LinearLayout) findViewById(R.id.modelLayout);	
		titleBar2=(TitleBar2) findViewById(R.id.titlebar2);
		titleBar2.setTitle("Models");
		titleBar2.setBackHandler(new View.OnClickListener(){
			 public void onClick(View v) {	
			 Intent i =  new Intent();
				 i.putExtra("key", modelTypes);
				 i.putExtra("value", String.valueOf(modelSelectedCount));
				 i.putExtra("total", modelTotalCounts);
				 setResult(RESULT_CANCELED,i); 
				 finish();
			}
		});
		titleBar2.setActionText("Done");
		
		titleBar2.setActionHandler(new View.OnClickListener(){
	        public void onClick(View v) {	
	        modelSelectedCount = 0;
	        modelTypes = "";
	        // Only direct CheckBox children of the layout are counted. Each ticked label is
	        // followed by a comma, so ticking "A" and "B" gives "A,B," with a count of 2.
	        for(int i = 0;i < modelCollectionGroups.getChildCount(); i++)
		      {
		        View nextChild = modelCollectionGroups.getChildAt(i);
		        if (nextChild instanceof CheckBox) {
			        CheckBox check = (CheckBox)nextChild;
			        if (check.isChecked()) {
			        	modelTypes += check.getText().toString() + ",";
			        	modelSelectedCount ++;
		            }
		        }
		      }

	        Intent i =  new Intent();
	         i.putExtra("key", modelTypes);
	         i.putExtra("value", String.valueOf(modelSelectedCount));
	         i.putExtra("total", modelTotalCounts);
	         setResult(RESULT_OK,i); 
		    finish();
	        }
       });
		
		LoadModels();
	}
	
	private void LoadModels() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadModels");

		SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(
				this, url, parametersMap, "Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if(json.has("Success"))
						{
							if(json.isNull("Success")==false)
							{
								
								jsonModels = json.getJSONObject("Success");						
								List<String> toShowModels = new ArrayList<String>();
								HashSet uniqueModels = new HashSet();

								try
								{
	                                // Empty entries from the split, such as those from ",," or a
	                                // leading comma, are skipped by the isNullOrEmpty check below.
	                                String[] types = cdResearchSubTypes.split(",");
	                                ArrayList<String> nonEmptyTypes = new ArrayList<String>();
	                                if(types!=null){
									  for(String s : types)
									  {
										  if(!StringUtil.isNullOrEmpty(s))
										  {
											  nonEmptyTypes.add(s);
											  
											  Type collectionType = new TypeToken<List<String>>() {}.getType();
											  // A subtype key missing from the map is skipped,
											  // and the remaining subtypes are still loaded.
											  if(!jsonModels.has(s)){
												  continue;
											  }
											  List<String> models = new Gson().fromJson(jsonModels.getString(s), collectionType);
											  for(String model : models){
												  // These three names are dropped from the list
												  // whatever their letter case, since the match uses
												  // equalsIgnoreCase.
												  if(
														  "EXECUTIVE CONDOMINIUM".equalsIgnoreCase(model)
														  || "WALK-UP APT".equalsIgnoreCase(model)
														  || "CLUSTER HOUSE".equalsIgnoreCase(model)
														  ){
													  continue;
												  }
												  toShowModels.add(model);
												  
											  }
											  
											  if(toShowModels.contains("N.A")){
												  // List.remove(Object) removes only the first "N.A"
												  // in the list, and the match is case-sensitive.
												  toShowModels.remove("N.A");
											  }
											  
											  // merge through the set so each model is listed only once
											  uniqueModels.addAll(toShowModels);
											  toShowModels.clear();
											  // After each subtype the list is rebuilt from the
											  // HashSet, so models appear in the set's iteration
											  // order rather than the server's order.
											  toShowModels.addAll(uniqueModels);
										  }
	                                    }
	                                }
								}catch (JSONException e) {
									e.printStackTrace();
								} 
								
								if(toShowModels.size() > 0) {
									for (String model : toShowModels) {
										CheckBox chkModel = new CheckBox(ModelActivity.this);
										chkModel.setText(model);
										
										if(!StringUtil.isNullOrEmpty(modelTypes)) {
									         // String.split drops trailing empty strings, so the
									         // comma at the end of a value built by Done produces
									         // no empty entry. Matching is exact and
									         // case-sensitive.
									         String[] selectedTypes = modelTypes.split(",");
									        if (selectedTypes.length > 0) {
									           for (int s = 0; s < selectedTypes.length; s++) {
									        	   String selectedModel = selectedTypes[s];
									        	   if(selectedModel.equals(model)) {
									        		   chkModel.setChecked(true);
									        	   }
									           }
									       }  
									    } 
										
										modelCollectionGroups.addView(chkModel);
									}
									// The total is set only when at least one model is shown, and
									// it counts the deduplicated list.
									modelTotalCounts = toShowModels.size();
								}
							}
						}
				}
			}
		);

		simpleRequestResponseTask.setShowProgressBar(false);
		simpleRequestResponseTask.setCloseWhenError(false);
		simpleRequestResponseTask.execute();
	}
}
