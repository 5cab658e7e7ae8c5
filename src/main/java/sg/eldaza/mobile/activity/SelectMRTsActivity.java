/*
 * Builds a picker of rail stations grouped by line, lets the user tick stations, and returns the
 * ticked station ids to the caller. onCreate pairs each station array in mrtLines with the header
 * entry at the same index in a local list, then appends a clickable header, a station list and a
 * divider to the mrts container for each line. Every checkbox carries its station id as a tag and
 * updates the shared ids set when toggled. Interchange stations appear on several lines with the
 * same id, so unchecking searches the whole view tree with isIdStillChecked before an id is
 * dropped. The title bar action calls selectionDone, which either warns about an empty selection
 * or puts the ids into the result Intent and finishes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;

/**
 * Screen that holds the station tables, the live selection set and the views built from them; it
 * has no state beyond what onCreate builds.
 */
public class SelectMRTsActivity extends Activity {

	TitleBar2 titlebar2;
	/**
	 * Container that receives every header, station list and divider, and is also the root
	 * searched by isIdStillChecked.
	 */
	LinearLayout mrts;
	
	/**
	 * Array order is display order within a line. Ids become checkbox tags and the returned
	 * values; an id repeated on another line, such as Jurong East 4469 here and on the North South
	 * line, counts as one selection.
	 */
	POJOMrtStation[] redefinedSearchMrtEastWestLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Joo Koon MRT (EW29)", 4941)
		, new POJOMrtStation("Pioneer MRT (EW28)", 4951)
		, new POJOMrtStation("Boon Lay (EW27)", 4424)
		, new POJOMrtStation("Lakeside (EW26)", 4425)
		, new POJOMrtStation("Chinese Garden (EW25)", 4426)
		, new POJOMrtStation("Jurong East (EW24 NS1)", 4469)
		, new POJOMrtStation("Clementi (EW23)", 4428)
		, new POJOMrtStation("Dover (EW22)", 4429)
		, new POJOMrtStation("Buona Vista (EW21)", 4430)
		, new POJOMrtStation("Commonwealth (EW20)", 4431)
		, new POJOMrtStation("Queenstown (EW19)", 4432)
		, new POJOMrtStation("Redhill (EW18)", 4433)
		, new POJOMrtStation("Tiong Bahru (EW17)", 4434)
		, new POJOMrtStation("Outram Park (EW16 NE3)", 4454)
		, new POJOMrtStation("Tanjong Pagar (EW15)", 4436)
		, new POJOMrtStation("Raffles Place (EW14 NS26)", 4491)
		, new POJOMrtStation("City Hall (EW13 NS25)", 4492)
		, new POJOMrtStation("Bugis (EW12)", 4439)
		, new POJOMrtStation("Lavender (EW11)", 4440)
		, new POJOMrtStation("Kallang (EW10)", 4441)
		, new POJOMrtStation("Aljunied (EW9)", 4442)
		, new POJOMrtStation("Paya Lebar (EW8, CC9)", 4443)
		, new POJOMrtStation("Eunos (EW7)", 4444)
		, new POJOMrtStation("Kembangan (EW6)", 4445)
		, new POJOMrtStation("Bedok (EW5)", 4446)
		, new POJOMrtStation("Tanah Merah (EW4)", 4447)
		, new POJOMrtStation("Simei (EW3)", 4448)
		, new POJOMrtStation("Tampines (EW2)", 4449)
		, new POJOMrtStation("Pasir Ris (EW1)", 4450)
		, new POJOMrtStation("Expo (CG1)", 4451)
		, new POJOMrtStation("Changi Airport (CG2)", 4452)
	};
	/**
	 * Choa Chu Kang reuses the id 4494 that the Bukit Panjang line also uses, so ticking it on
	 * either line selects the same id.
	 */
	POJOMrtStation[] redefinedSearchMrtNorthSouthLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Jurong East (EW24 NS1)", 4469)
		,new POJOMrtStation("Bukit Batok (NS2)", 4470)
		,new POJOMrtStation("Bukit Gombak (NS3)", 4471)
		,new POJOMrtStation("Choa Chu Kang (NS4)", 4494) // from lrt
		,new POJOMrtStation("Yew Tee (NS5)", 4473)
		,new POJOMrtStation("Kranji (NS7)", 4474)
		,new POJOMrtStation("Marsiling (NS8)", 4475)
		,new POJOMrtStation("Woodlands (NS9)", 4476)
		,new POJOMrtStation("Admiralty (NS10)", 4477)
		,new POJOMrtStation("Sembawang (NS11)", 4478)
		,new POJOMrtStation("Yishun (NS13)", 4479)
		,new POJOMrtStation("Khatib (NS14)", 4480)
		,new POJOMrtStation("Yio Chu Kang (NS15)", 4481)
		,new POJOMrtStation("Ang Mo Kio (NS16)", 4482)
		,new POJOMrtStation("Bishan (NS17, CC15)", 4484)
		,new POJOMrtStation("Braddell(NS18)", 4483)
		,new POJOMrtStation("Toa Payoh (NS19)", 4485)
		,new POJOMrtStation("Novena (NS20)", 4486)
		,new POJOMrtStation("Newton (NS21)", 4487)
		,new POJOMrtStation("Orchard (NS22)", 4488)
		,new POJOMrtStation("Somerset (NS23)", 4489)
		,new POJOMrtStation("Dhoby Ghaut (NS24 NE6 CC1)", 4490)
		,new POJOMrtStation("City Hall (EW13 NS25)", 4492)
		,new POJOMrtStation("Raffles Place (EW14 NS26)", 4491)
		,new POJOMrtStation("Marina Bay (NS27)", 4493)
	};
	POJOMrtStation[] redefinedSearchMrtNorthEastLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Harbourfront (NE1)", 4453)
		,new POJOMrtStation("Outram Park (EW16 NE3)", 4454)
		,new POJOMrtStation("Chinatown (NE4)", 4455)
		,new POJOMrtStation("Clarke Quay (NE5)", 4456)
		,new POJOMrtStation("Dhoby Ghaut (NS24 NE6 CC1)", 4490)
		,new POJOMrtStation("Little India (NE7)", 4458)
		,new POJOMrtStation("Farrer Park (NE8)", 4459)
		,new POJOMrtStation("Boon Keng (NE9)", 4460)
		,new POJOMrtStation("Potong Pasir (NE10)", 4461)
		,new POJOMrtStation("Woodleigh (NE11)", 4462)
		,new POJOMrtStation("Serangoon (NE12, CC13)", 4463)
		,new POJOMrtStation("Kovan (NE13)", 4464)
		,new POJOMrtStation("Hougang (NE14)", 4465)
		,new POJOMrtStation("Buangkok (NE15)", 4466)
		,new POJOMrtStation("Sengkang (NE16)", 4467)
		,new POJOMrtStation("Punggol (NE17)", 4468)
	}; 
	POJOMrtStation[] redefinedSearchMrtCircleLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Telok Blangah MRT (CC28)", 4961)
		,new POJOMrtStation("Labrador Park MRT (CC27)", 4971)
		,new POJOMrtStation("Pasir Panjang MRT (CC26)", 4981)
		,new POJOMrtStation("Haw Par Villa MRT (CC25)", 4991)
		,new POJOMrtStation("Kent Ridge MRT (CC24)", 5001)
		,new POJOMrtStation("One North MRT (CC23)", 5011)
		,new POJOMrtStation("Holland Village MRT (CC21)", 5021)
		,new POJOMrtStation("Farrer Road MRT (CC20)", 5031)
		,new POJOMrtStation("Botanic Gardens MRT (CC19)", 5041)
		,new POJOMrtStation("Bukit Brown MRT Circle Line U/C (CC18)", 5051)
		,new POJOMrtStation("Caldecott MRT (CC17)", 5061)
		,new POJOMrtStation("Marymount (CC16)", 5071)
		,new POJOMrtStation("Bishan (NS17, CC15)", 4484)
		,new POJOMrtStation("Lorong Chuan (CC14)", 5081)
		,new POJOMrtStation("Serangoon (NE12, CC13)", 4463)
		,new POJOMrtStation("Bartley (CC12)", 5091)
		,new POJOMrtStation("Tai Seng (CC11)", 5101)
		,new POJOMrtStation("Macpherson (CC10)", 5111)
		,new POJOMrtStation("Paya Lebar (EW8, CC9)", 4443)
		,new POJOMrtStation("Dakota (CC8)", 5121)
		,new POJOMrtStation("Mountbatten (CC7)", 5131)
		,new POJOMrtStation("Stadium (CC6)", 5141)
		,new POJOMrtStation("Nicoll Highway (CC5)", 5151)
		,new POJOMrtStation("Promenade (CC4)", 5161)
		,new POJOMrtStation("Esplanade (CC3)", 5171)
		,new POJOMrtStation("Bras Basah (CC2)", 5181)
		,new POJOMrtStation("Dhoby Ghaut (NS24 NE6 CC1)", 4490)
	}; 
	/**
	 * Names here carry no line codes. Stevens has id 5231 here but 592772 on the Thomson line, so
	 * ticking both returns two separate ids.
	 */
	POJOMrtStation[] redefinedSearchMrtDowntownLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Bayfront", 5191)
		,new POJOMrtStation("Downtown", 5201)
		,new POJOMrtStation("Telok Ayer", 5211)
		,new POJOMrtStation("Rochor", 5221)
		,new POJOMrtStation("Stevens", 5231)
		,new POJOMrtStation("Tan Kah Kee", 5241)
		,new POJOMrtStation("Sixth Avenue", 5251)
		,new POJOMrtStation("King Albert Park", 5261)
		,new POJOMrtStation("Beauty World", 5271)
		,new POJOMrtStation("Hillview", 5281)
		,new POJOMrtStation("Cashew", 5291)
		,new POJOMrtStation("Bukit Panjang", 5301)
		,new POJOMrtStation("Bencoolen", 520621)
		,new POJOMrtStation("Jalan Besar", 520631)
		,new POJOMrtStation("Bendemeer", 520641)
		,new POJOMrtStation("Geylang Bahru", 520651)
		,new POJOMrtStation("Mattar", 520661)
		,new POJOMrtStation("Ubi", 520671)
		,new POJOMrtStation("Kaki Bukit", 520681)
		,new POJOMrtStation("Bedok North", 520691)
		,new POJOMrtStation("Bedok Reservoir", 520701)
		,new POJOMrtStation("Tampines West", 520711)
		,new POJOMrtStation("Tampines East", 520721)
		,new POJOMrtStation("Upper Changi", 520731)
		,new POJOMrtStation("Fort Canning", 520741)
	}; 
	/**
	 * Orchard here has 592802 while the North South entry has 4488, so the two boxes are selected
	 * independently.
	 */
	POJOMrtStation[] redefinedSearchMrtThomsonLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Woodlands North", 592672)
		,new POJOMrtStation("Woodlands", 592682)
		,new POJOMrtStation("Woodlands South", 592692)
		,new POJOMrtStation("Springleaf", 592702)
		,new POJOMrtStation("Lentor", 592712)
		,new POJOMrtStation("Mayflower", 592722)
		,new POJOMrtStation("Bright Hill", 592732)
		,new POJOMrtStation("Upper Thomson", 592742)
		,new POJOMrtStation("Caldecott", 592752)
		,new POJOMrtStation("Mt Pleasant", 592762)
		,new POJOMrtStation("Stevens", 592772)
		,new POJOMrtStation("Napier", 592782)
		,new POJOMrtStation("Orchard Boulevard", 592792)
		,new POJOMrtStation("Orchard", 592802)
		,new POJOMrtStation("Great World", 592812)
		,new POJOMrtStation("Havelock", 592822)
		,new POJOMrtStation("Outram Park", 592842)
		,new POJOMrtStation("Maxwell", 592832)
		,new POJOMrtStation("Shenton Way", 592852)
		,new POJOMrtStation("Marina Bay", 592862)
		,new POJOMrtStation("Marina South", 592872)
		,new POJOMrtStation("Gardens by the Bay", 592882)
		,new POJOMrtStation("Tanjong Rhu", 600042)
		,new POJOMrtStation("Katong Park", 600892)
		,new POJOMrtStation("Amber", 600902)
		,new POJOMrtStation("Marine Parade", 600012)
		,new POJOMrtStation("Marine Terrace", 600912)
		,new POJOMrtStation("Siglap", 599992)
		,new POJOMrtStation("Bayshore", 599982)
		,new POJOMrtStation("Bedok South", 599972)
		,new POJOMrtStation("Sungei Bedok", 600922)
	}; 
	POJOMrtStation[] redefinedSearchMrtBukitPanjangLrtLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Choa Chu Kang (BP1)", 4494)
		,new POJOMrtStation("South View (BP2)", 4495)
		,new POJOMrtStation("Keat Hong (BP3)", 4496)
		,new POJOMrtStation("Teck Whye (BP4)", 4497)
		,new POJOMrtStation("Phoenix (BP5)", 4498)
		,new POJOMrtStation("Bukit Panjang (BP6)", 4499)
		,new POJOMrtStation("Petir (BP7)", 4500)
		,new POJOMrtStation("Pending (BP8)", 4501)
		,new POJOMrtStation("Bangkit (BP9)", 4502)
		,new POJOMrtStation("Fajar (BP10)", 4503)
		,new POJOMrtStation("Segar (BP11)", 4504)
		,new POJOMrtStation("Jelapang (BP12)", 4505)
		,new POJOMrtStation("Senja (BP13)", 4506)
		,new POJOMrtStation("Ten Mile Junction (BP14)", 4507)
	};	
	POJOMrtStation[] redefinedSearchMrtSengkangLrtLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Compassvale (SE1)", 4511)
		,new POJOMrtStation("Rumbia (SE2)", 4512)
		,new POJOMrtStation("Bakau (SE3)", 4513)
		,new POJOMrtStation("Kangkar (SE4)", 4514)
		,new POJOMrtStation("Ranggung (SE5)", 4515)
		,new POJOMrtStation("Cheng Lim (SW1)", 4516)
		,new POJOMrtStation("Farmway (SW2)", 4517)
		,new POJOMrtStation("Kupang (SW3)", 4518)
		,new POJOMrtStation("Thanggam (SW4)", 4519)
		,new POJOMrtStation("Fernvale (SW5)", 4520)
		,new POJOMrtStation("Layar (SW6)", 4521)
		,new POJOMrtStation("Tongkang (SW7)", 4522)
		,new POJOMrtStation("Renjong (SW8)", 4523)
	};
	POJOMrtStation[] redefinedSearchMrtPunggolLrtLineDescriptions = new POJOMrtStation[] {
		new POJOMrtStation("Cove (PE1)", 593852)
		,new POJOMrtStation("Meridian (PE2)", 593862)
		,new POJOMrtStation("Coral Edge (PE3)", 593872)
		,new POJOMrtStation("Riviera (PE4)", 4508)
		,new POJOMrtStation("Kadaloor (PE5)", 4509)
		,new POJOMrtStation("Oasis (PE 6)", 4510)
		,new POJOMrtStation("Damai (PE7)", 593882)
		,new POJOMrtStation("Sam Kee (PW1) U/C", 593892)
		,new POJOMrtStation("Teck Lee (PW2) U/C", 593902)
		,new POJOMrtStation("Punggol Point (PW3) U/C", 593912)
		,new POJOMrtStation("Samudera (PW4) U/C", 593922)
		,new POJOMrtStation("Nibong (PW5) U/C", 593932)
		,new POJOMrtStation("Sumang (PW6) U/C", 593942)
		,new POJOMrtStation("Soo Teck (PW7) U/C", 593952)
	};
	
	/**
	 * One selectable station: name is the row label and id is the value stored as the checkbox
	 * tag.
	 */
	private class POJOMrtStation {
		String name;
		int id;
		
		public POJOMrtStation(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}
	
	/**
	 * Header description for one line: abbr and name are shown as text, and color is a colour
	 * resource id resolved through getResources().getColor.
	 */
	private class POJOmrt {
		String abbr;
		int color;
		String name;
		
		public POJOmrt(String abbr, int color, String name) {
			this.abbr = abbr;
			this.color = color;
			this.name = name;
		}
	}
	
	/**
	 * Indexed in step with the header list in onCreate; position i here must describe the same
	 * line as position i there.
	 */
	private List<POJOMrtStation[]> mrtLines = new ArrayList<POJOMrtStation[]>();
	/**
	 * Ids of stations that currently have at least one ticked box. Being a set, a shared id is
	 * stored once, and its iteration order, which decides the order of the returned string, is not
	 * fixed.
	 */
	HashSet<Integer> ids = new HashSet<Integer>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they have nothing to
		// find.
		setContentView(R.layout.select_mrt_layout);
		
		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("MRTS");
		titlebar2.setActionText(getResources().getString(R.string.done));
		// The Done action is the only path to selectionDone and so to returning a result.
		titlebar2.setActionHandler(new View.OnClickListener() {
			public void onClick(View v) {
				selectionDone();
			}			
		});
		mrts = (LinearLayout) findViewById(R.id.linearlayout_mrt_lines);
		
		// add lines
		mrtLines.add(redefinedSearchMrtEastWestLineDescriptions);
		// Adding order must match the header list below, since both are read with the same index.
		mrtLines.add(redefinedSearchMrtNorthSouthLineDescriptions);
		mrtLines.add(redefinedSearchMrtNorthEastLineDescriptions);
		mrtLines.add(redefinedSearchMrtCircleLineDescriptions);
		mrtLines.add(redefinedSearchMrtDowntownLineDescriptions);
		mrtLines.add(redefinedSearchMrtThomsonLineDescriptions);
		mrtLines.add(redefinedSearchMrtBukitPanjangLrtLineDescriptions);
		mrtLines.add(redefinedSearchMrtSengkangLrtLineDescriptions);
		mrtLines.add(redefinedSearchMrtPunggolLrtLineDescriptions);
		
		// gather line names and colours
		List<POJOmrt> pojos = new ArrayList<POJOmrt>();
		// Needs at least as many entries as mrtLines, otherwise pojos.get(i) fails for the extra
		// lines.
		pojos.add(new POJOmrt("EW", R.color.green, "EAST WEST LINE"));
		pojos.add(new POJOmrt("NS", R.color.red, "NORTH SOUTH LINE"));
		pojos.add(new POJOmrt("NE", R.color.purple, "NORTH EAST LINE"));
		pojos.add(new POJOmrt("CC", R.color.oragne, "CIRCLE LINE"));
		pojos.add(new POJOmrt("DT", R.color.blue, "DOWNTOWN LINE"));
		pojos.add(new POJOmrt("TS", R.color.darkBrown, "THOMSON LINE"));
		pojos.add(new POJOmrt("BP", R.color.gray, "BUKIT PANJANG LRT LINE"));
		pojos.add(new POJOmrt("SK", R.color.gray, "SENGKANG LRT LINE"));
		pojos.add(new POJOmrt("PG", R.color.gray, "PUNGGOL LRT LINE"));
		
		// layout inflater 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// going through the POJOMrtStation[] for each line
		for (int i = 0; i < mrtLines.size(); i++) {
			// add the title
			LinearLayout title = new LinearLayout(this);
			// Declared final outside the block so the header click listener created later can
			// change its text.
			final TextView toggle;
			{
				title.setOrientation(LinearLayout.HORIZONTAL);
				title.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				title.setBackgroundColor(getResources().getColor(R.color.lightblue));
				
				TextView abbr = new TextView(this);
				{
					abbr.setText(pojos.get(i).abbr);
					abbr.setPadding(8, 8, 8, 8);
					abbr.setBackgroundColor(getResources().getColor(pojos.get(i).color));
					// All three header cells use width 0 with weights 4, 1 and 4, so the row width
					// is split 4/9, 1/9 and 4/9 across abbreviation, name and toggle.
					abbr.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 4));
					abbr.setGravity(Gravity.CENTER);
					abbr.setTypeface(null, Typeface.BOLD);
					abbr.setTextColor(getResources().getColor(R.color.white));
				}
				
				TextView name = new TextView(this);
				{
					name.setText(pojos.get(i).name);
					name.setPadding(24, 0, 0, 0);
					name.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					name.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 1));
					name.setTypeface(null, Typeface.BOLD);
					name.setTextColor(getResources().getColor(R.color.white));
				}
				
				toggle = new TextView(this);
				{
					// "+" marks a collapsed list and "-" an expanded one; the click handler relies
					// on these two strings.
					toggle.setText("+");
					toggle.setTextSize(24);
					toggle.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 4));
					toggle.setGravity(Gravity.CENTER);
					toggle.setTextColor(getResources().getColor(R.color.white));
					toggle.setTypeface(null, Typeface.BOLD);
				}
				
				title.addView(abbr);
				title.addView(name);
				title.addView(toggle);
			}
			// The header is added before its station list so it appears directly above it in mrts.
			mrts.addView(title);
			
			// add the stations
			final LinearLayout linearLayoutStations = new LinearLayout(this);
			{
				linearLayoutStations.setOrientation(LinearLayout.VERTICAL);
				linearLayoutStations.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			
			// add the stations that constitute this line
			POJOMrtStation[] stations = mrtLines.get(i);
			
			// Builds one row per station: a spacer, a checkbox and a label.
			for (int j = 0; j < stations.length; j++) {
				LinearLayout row = new LinearLayout(this);
				{
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					
					View dummy = new View(this);
					{
						// Fixed 12-pixel spacer that indents the checkbox from the left edge.
						dummy.setLayoutParams(new android.view.ViewGroup.LayoutParams(12, LayoutParams.FILL_PARENT));
					}
					row.addView(dummy);
					
					final CheckBox mrtCheckBox = new CheckBox(this);
					{
						mrtCheckBox.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						// The int is autoboxed to Integer; both the change listener and
						// isIdStillChecked read this tag back to identify the station.
						mrtCheckBox.setTag(stations[j].id);
						// Set while no listener is attached yet, so it triggers no change
						// callback.
						mrtCheckBox.setChecked(false);
						mrtCheckBox.setGravity(Gravity.CENTER);
					}
					row.addView(mrtCheckBox);					
					
					TextView station = new TextView(this);
					{
						station.setText(stations[j].name);
						station.setTextSize(18);
						station.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						station.setPadding(8, 8, 8, 8);
						station.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}
					row.addView(station);
					
					// Attached after setup so only user changes, not construction, update ids.
					mrtCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// get the current checkbox's id stored as tag
							int id = (Integer) buttonView.getTag(); 
							
							// check if it has been added/exists
							boolean found = ids.contains(id);
							
							// Checking adds the tagged id. Unchecking removes it unless another
							// box with the same id is still checked. Other boxes do not change.
							if (isChecked) {
								// if not add
								if (!found) {
									ids.add(id);
								}
							} 
							else {
								// if yes remove. we don't have to loop 
								// through the text again
								if (!isIdStillChecked(mrts, id)) {
									// By the time this runs the box just cleared already reports
									// unchecked, so the search counts only other boxes. Example:
									// Jurong East ticked on both East West and North South;
									// clearing the East West box finds the North South one still
									// checked, so 4469 stays; clearing that one too removes it.
									ids.remove(id);
								}
							}
						}
					});

				}
			
				linearLayoutStations.addView(row);
			}
			// Lists start hidden; only the first line is opened further down.
			linearLayoutStations.setVisibility(View.GONE);
			mrts.addView(linearLayoutStations);
			
			// add onclick action
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This local i holds the visibility value and shadows the loop counter inside
					// the listener.
					int i = linearLayoutStations.getVisibility();
					if (i == View.VISIBLE) {
						// Collapsing only changes the toggle back to "+" when it currently shows
						// "-".
						UIUtil.collapse(linearLayoutStations);
						if (toggle.getText().toString().equals("-"))
							toggle.setText("+");
					} else {
						UIUtil.expand(linearLayoutStations);
						toggle.setText("-");
					}
				}				
			});
			
			// The first line, East West, starts expanded with its toggle already showing "-".
			if (i == 0) {
				toggle.setText("-");
				linearLayoutStations.setVisibility(View.VISIBLE);
			}
			
			// add separator
			inflater.inflate(R.layout.white_divider, mrts);
		}
	}
	
	/**
	 * Depth-first search of the view tree for a checked CheckBox tagged with id, returning on the
	 * first match. Integer.valueOf(id).equals(tag) yields false for views without a tag instead of
	 * unboxing null. Each call walks every row of every line.
	 */
	private boolean isIdStillChecked(ViewGroup group, int id) {
		for (int k = 0; k < group.getChildCount(); k++) {
			View child = group.getChildAt(k);
			if (child instanceof CheckBox && ((CheckBox) child).isChecked()
					&& Integer.valueOf(id).equals(child.getTag())) {
				return true;
			}
			if (child instanceof ViewGroup && isIdStillChecked((ViewGroup) child, id)) {
				return true;
			}
		}
		return false;
	}
	
	private void selectionDone() {
		// With nothing selected an alert is shown and the screen stays open with no result set.
		if (ids.size() == 0) {
			UIUtil.getAlertDialog(SelectMRTsActivity.this, null, "Please select at least 1 MRT station").show();
		} 
		else {
			Intent i = new Intent();
			String s = "";
			// Builds a string with a comma after each id, for example "4469,4428," for two ids, in
			// set iteration order.
			for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
				int _id = (Integer) iterator.next();
				s+= _id + ",";
			}
			
			// The branch guarantees at least one id, so the string always ends with a comma to
			// drop: "4469,4428," becomes "4469,4428".
			s = s.substring(0, s.length() - 1);
			// Summary text for the caller, for example "2 MRTs selected" when two distinct ids are
			// held.
			i.putExtra("resultText", ids.size() + " MRTs selected");
			i.putExtra("ids", s);
			// The result is set before finish so the caller receives RESULT_OK together with both
			// extras.
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
}
