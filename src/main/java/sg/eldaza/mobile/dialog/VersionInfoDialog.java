/*
 * Builds a dialog with no title bar that shows an optional logo chosen by the caller, a label with
 * the app's version name, and a fixed release history rendered from HTML. The constructor does all
 * the setup in one pass. It inflates the layout, makes the close text dismiss the dialog, asks the
 * Action callback for a logo resource, fills the version line, and converts the string from
 * getVersionInfo into styled text. Callers then call show(), which displays that same Dialog
 * instance each time, so the content is built once per VersionInfoDialog object.
 */
package sg.eldaza.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;

/**
 * Wraps one Dialog. Creating the object does not display anything, so building and showing are
 * separate steps, and a caller may show the same instance again after it has been dismissed.
 */
public class VersionInfoDialog {
	/**
	 * Created once in the constructor and never replaced. The close listener and show() both act
	 * on this same instance, which is why the anonymous listener can refer to it directly.
	 */
	private Dialog dialog;
	/**
	 * Callback the caller passes in to choose the logo. It is queried only once, during
	 * construction, so changing what it returns later has no effect on a dialog that is already
	 * built.
	 */
	public interface Action {
		/**
		 * Returns a drawable resource id for the logo view, or null to keep whatever image the
		 * layout itself gives that view. The Integer type is what allows the null case, and the
		 * constructor checks for it before the value is unboxed.
		 */
		Integer getAgencyLogo();
	}
	
	/**
	 * Requires a non-null action, because getAgencyLogo is called on it without a check. Also
	 * requires a layout whose ids match the ones looked up here. findViewById returns null for an
	 * id it cannot find, and the close and logo lookups sit outside the try block, so a missing
	 * view makes construction fail with a NullPointerException.
	 */
	public VersionInfoDialog(Context context, Action action) {
		// The dialog is bound to the context passed in. The same context is used below to read
		// string resources and is passed to both the version lookup and the exception handler.
		dialog = new Dialog(context);
		// Window features have to be requested before content is set on the window. Android throws
		// if requestWindowFeature comes after setContentView, so this line must stay above the
		// next one.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflates the layout into the dialog. The findViewById calls below search this dialog's
		// own views rather than an activity's, so they can only find the close, logo, version and
		// history views once this has run.
		dialog.setContentView(R.layout.versioninfo_dialog);

		// A tap on the close text dismisses the dialog. This is the only close path set up here;
		// any other way to close it comes from the default behaviour of the Dialog class.
		dialog.findViewById(R.id.textView_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing hides the dialog without discarding the object, so a later
						// show() on the same wrapper redisplays the views that were already
						// filled.
						dialog.dismiss();
					}
				});
		
		// The cast assumes the layout's logo view is an ImageView. Unlike the version view, a
		// wrong type here is not caught and would abort construction.
		ImageView imageViewLogo = (ImageView)dialog.findViewById(R.id.imageView_logo);
		// Asked exactly once; the result decides whether the layout's default logo is replaced.
		Integer logoResource = action.getAgencyLogo();
		// The null check is needed because setImageResource takes an int, and passing a null
		// Integer would unbox it and throw a NullPointerException. For example, a callback
		// returning null leaves the layout's image in place, while one returning a drawable id
		// shows that drawable instead.
		if(logoResource != null){
			imageViewLogo.setImageResource(logoResource);
		}
		
		// Only the version line is guarded. If finding, casting or filling that view fails, the
		// error is handed off and construction continues: the logo is already set, the history
		// text below is still filled in, and the version view keeps the text it had in the layout.
		try{
			// Because this cast sits inside the try, a ClassCastException from a mismatched view
			// type is caught along with any error from reading the version name.
			TextView textViewVersion = (TextView) dialog.findViewById(R.id.textView_version);
			// The label is the string resource, then a colon and a space, then the value returned
			// by PackageUtil.getAppVersionName. For instance, if the resource held "Current
			// Version" and the name were "1.0", the view would read "Current Version: 1.0".
			textViewVersion.setText(context.getString(R.string.main_currentVersion) + ": " + PackageUtil.getAppVersionName(context));
		}catch(Exception ex){
			// The exception and the context go to ExceptionHandler with the flag false. The
			// created handler object is not stored anywhere here.
			new ExceptionHandler(context, ex, false);
		}
		
		// The history view gets its text outside the try block. An error while finding the view,
		// parsing the HTML or setting the text would therefore propagate out of the constructor
		// instead of reaching ExceptionHandler.
		TextView textViewVersionInfo = (TextView) dialog.findViewById(R.id.textView_versionInfo);
		// The history string is parsed as HTML, so <br/>, <b> and <small> become line breaks and
		// styling rather than visible text. Characters that HTML treats specially should be
		// written as entities, as the existing &amp; and &nbsp; entries do.
		textViewVersionInfo.setText(Html.fromHtml(getVersionInfo()));
	}
	
	/**
	 * Displays the dialog built in the constructor. Nothing is rebuilt here, so calling it again
	 * after a dismissal shows the same logo, version line and history as before.
	 */
	public void show(){
		// Safe to call repeatedly only in the sense the Dialog class allows. This wrapper keeps no
		// flag of its own about whether the dialog is already showing.
		dialog.show();
	}
	
	/**
	 * Returns one fixed HTML string listing releases newest first. Each entry is a bold heading
	 * followed by notes wrapped in small tags, and each piece begins or ends with a line break
	 * tag, which Html.fromHtml in the constructor turns into newlines and style spans. The string
	 * is built only from literals, so it never depends on runtime data such as the installed
	 * version, which the constructor reads separately.
	 */
	private String getVersionInfo(){
		return "<br/><b>Version P.5.56.5 - December 2016 (Current Version)</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.56.4</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.56.3</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.56.2</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.56.1</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.56</b>" +
		"<br/><small>Mortgage VIP Program</small>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.11</b>" +
		"<br/><small>Bug fixed for repost listing</small>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.10 - November 2016 </b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.9 - October 2016</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.8 - October 2016</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.7 - October 2016</b>" +
		"<br/><small>New Features</small><br/>" +
		"<small>1.Find Cobroke Agents</small><br/>" +
		"<small>Enabled searching blacklisted agent with the agent's name and mobile</small><br/>" +
		"<small>Enhancements</small><br/>" +
		"<small>1.Post Listings</small><br/>" +
		"<small>Added Sublet option while posting Commercial Property</small><br/>" +
		"<small>2.Find Cobroke Agents</small><br/>" +
		"<small>Show total blacklisted agent number</small><br/>" +
		"<small>Listing Search</small><br/>" +
		"<small>1.District Or HDB Town Search by selecting suggestion</small><br/>" +
		"<small>2.Added 'Sublet' filter for Commercial Listing Search</small><br/>" +
		"<small>Bug Fixes</small><br/>" +
		"<small>fixed CEA Exclusive issue</small><br/>" +
		"<small>font size display in Dashboard</small><br/>" +
		"<small>fixed login issue.</small>" +
		"<br/><b>Version P.5.55.6 - August 2016</b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.5 - August 2016 </b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.4 - August 2016 </b>" +
		"<br/><small>General Bug fixed</small>" +
		"<br/><b>Version P.5.55.3 -</b>" +
		"<br/><small>Added Sevi - ability to copy and paste text</small>" +
		"<br/><small>Added Listing Summary Report (5 buttons, Summary W contact + W/o Contact + Photo Report W contact W/o Contact + Excel CSV)</small>" +
		"<br/><small>Added Search Bar on X-Value</small>" +
		"<br/><small>Added Universal Home Menu button + Sevi Button</small>" +
		"<br/><small>Enable Landed X-Value, Disable Landed X-value report download and latest 30 transactions.</small>" +
		"<br/><b>Version P.5.55.1 - July 2016 </b>" +
		"<br/><small>Remove Listings for Days of Market </small>" +
		"<br/><small>New Sevi Design </small>" +
		"<br/><small>Bug fixed</small>" +
		"<br/><b>Version P.5.55.0 - July 2016</b>" +
		"<br/><small>New Features:</small><br/>" +
		"<small>- SEVI SRX Property Bot</small><br/>" +
		"<small>- HDB & Project Floor Plans, Site Maps and Elevation Charts</small><br/>" +
		"<small>- XTV Video News </small><br/>" +
		"<small>- SRX Property News</small><br/>" +
		"<small>Bug Fixes/Improvements:</small><br/>" +
		"<small>- Ability to generate both sale & rent X-Value together (Sale | Rent | Both)</small><br/>" +
		"<small>- X-Value Page -> If user is on Rent Tab, when generating X-Value will be rent also</small><br/>" +
		"<small>- X-Value Report -> Included X-Value Plus and X-Listings Price</small><br/>" +
		"<small>- Listings search -> multiple bedroom selection</small><br/>" +
		"<small> - FSBO/FRBO -> Removed Highest/Lowest PSF bar</small>" +
		"<br/><b>Version P.5.54.6 - June 2016 </b>" +
		"<br/><small>- general bug fixed</small>" +
		"<br/><b>Version P.5.54.5 - May 2016 </b>" +
		"<br/><small>- general bug fixed</small>" +
		"<br/><b>Version P.5.54.4 - May 2016</b>" +
		"<br/><small>General</small><br/>" +
		"<small>-fixed  SMS issues.</small><br/>" +
		"<small>- fixed missing edit button in  posting listing</small><br/>" +
		"<small>- general bug fixed</small>" +
		"<br/><b>Version P.5.54.3 - May 2016 </b>" +
		"<br/><small>New features </small><br/>" +
		"<small>-Search listings:</small><br/>" +
		"<small>1. Free SMS Cobroke</small><br/>" +
		"<small>2. SMS Templates</small><br/>" +
		"<small>3. Add reminder SMS to calendar </small><br/>" +
		"<small>4. Search Price / PSF summary</small><br/>" +
		"<small>5. Quick Bedroom search </small><br/>" +
		"<small>Find Agent Cobroke:</small><br/>" +
		"<small>1. View Cobroke agent list</small><br/>" +
		"<small>2. View Cobroke listings</small><br/>" +
		"<small>Others:</small><br/>" +
		"<small>Other enhancements and bug fixes</small>" +
		"<br/><b>Version P.5.54.2 - May 2016</b>" +
		"<br/><small>General</small><br/>" +
		"<small>-fixed  Min / Max size option for Set Alert.</small><br/>" +
		"<small>- fixed to enable alphabet under floor number when posting listing</small><br/>" +
		"<small>- general bug fixed</small>" +
		"<br/><b>Version P.5.54.1 - May 2016 </b>" +
		"<br/><small>General</small><br/>" +
		"<small>- Fixed Property Tracker Sharing Issue in Whatsapp.</small><br/>" +
		"<small>- Fixed Alert Issue</small>" +
		"<br/><b>Version P.5.54.0 - May 2016</b><br/>" +
		"<small>my property tracker</small><br/>" +
		"<small>- Added Map view for Invite clients with SMS</small><br/>" +
		"<small>- Location search capability</small><br/>" +
		"<small>- Capital Gain / last transacted price & date</small><br/>" +
		"<small>- Download clients list in CSV</small><br/>" +
		"<small>- Auto save invitation message</small><br/>" +
		"<small>Get X-Value</small><br/>" +
		"<small>- New Look for supporting transaction table.</small><br/>" +
		"<small>- Download X-Value Report</small><br/>" +
		"<small>- Download supporting transactions.</small><br/>" +
		"<small>Search Listing / Transaction </small><br/>" +
		"<small>- Shake device to search listings / transactions in current location</small><br/>" +
		"<small>General</small><br/>" +
		"<small>- Fixed Listing Quality issue.</small>" +
		"<br/><b>Version P.5.53.4 - April 2016</b><br/>" +
		"<small>my property tracker</small><br/>" +
		"<small>-added block number,floor level and size in clientList</small><br/>" +
		"<small>-added sms and emal features</small><br/>" +
		"<small>General</small><br/>" +
		"<small>- Fixed Listing Quality issue.</small>" +
		"<br/><b>Version P.5.53.2 - March 2016</b><br/>" +
		"<small>General</small><br/>" +
		"<small>- Fixed Listing Quality issue.</small>" +
		"<br/><b>Version P.5.53.1 - March 2016</b><br/>" +
		"<small>my property tracker</small><br/>" +
		"<small>- add Capital Gain, Rental Yield in friend list</small><br/>" +
		"<small>General</small><br/>" +
		"<small>- Other Bug Fixes</small>" +
		"<br/><b>Version 5.53 - March 2016 </b><br/>" +
		"<b><small>- New modules added:</small></b><br/>" +
		"<small>1. my property tracker</small><br/>" +
		"<small>     - track 3 properties</small><br/>" +
		"<small>     - invite clients thru QR quote, WhatsApp, SMS, email, FB, Twitter and copy invite link.</small><br/>" +
		"<small>     - view friends in list or map mode with location and contact information.</small><br/>" +
		"<small>     - download friends list with contact info.</small><br/>" +
		"<small>2. FSBO/FRBO</small><br/>" +
		"<small>      - view listings posted by owners on classified</small><br/>" +
		"<small>      - ability to filter by search criteria</small><br/>" +
		"<b><small>- Feature enhancements:</small></b><br/>" +
		"<small> 1. Get X-value:</small><br/>" +
		"<small>     - Link Listing to Valuation - New Listing</small><br/>" +
		"<small>  2. Post listing:</small><br/>" +
		"<small>     - Added HDB Buyer Eligibility selection</small><br/>" +
		"<small>     - Added v360 fixed Booking Slot.</small><br/>" +
		"<small>  3. Listing details:</small><br/>" +
		"<small>     - Show HDB Buyer Eligibility in listing details</small><br/>" +
		"<small>     - Show Special Message to Agents</small><br/>" +
		"<small>     - Added More social media share options</small><br/>" +
		"<small>  4. Search listing:</small><br/>" +
		"<small>     - Added X-Listing filter</small><br/>" +
		"<small>     - Added Models filter</small><br/>" +
		"<small>     - Added Classified filter</small><br/>" +
		"<small>     - Add owner listing filter</small><br/>" +
		"<small>     - Added More Listing searches</small><br/>" +
		"<small>  5. Residential Search transaction:</small><br/>" +
		"<small>     - Added Bedroom Filter</small><br/>" +
		"<small>  6. SRX Valuation Report</small><br/>" +
		"<small>     - Change Main page into 3 tabs</small><br/>" +
		"<small>  7. AgentCV</small><br/>" +
		"<small>     - AgentCV Improvement</small><br/>" +
		"<small>     - Added \"Commercial Sale/Rent for Area Specialisation</small><br/>" +
		"<small>  8. Other Minor enhancements.</small><br/>" +
		"<b><small> -Bug Fixes</small></b><br/>" +
		"<small>  1. Auto create new X-value while creating or editing listing</small><br/>" +
		"<small>  2. Other Minor bug fixes</small>" +
		"<br/><b>Version 5.52 - January 2016 </b><br/>" +
		"<small>- Added Get X-Value with X-Listing Price workflow</small><br/>" +
		"<small>- Added SRX Valuation Report Module</small><br/>" +
		"<small>- Created Sections in Main Menu</small><br/>" +
		"<small>- Listings with SRX Valuation Label</small><br/>" +
		"<small>- Added Search Filter V360 only </small><br/>" +
		"<small>- Retire New Projects Module</small><br/>" +
		"<small>- Other Bug Fixes.</small>" +
		"<br/><b>Version 5.51 - October 2015</b><br/>" +
		"<small>- Post Listing Search for Active, Draft, Past, Transactions</small><br/>" +
		"<small>- Commercial Post Listing</small><br/>" +
		"<small>- Display Commercial Listing</small><br/>" +
		"<small>- Copy listing feature for Expired, Taken Off and Transacted listings to Standard listing. </small><br/>" +
		"<small>- Photo Management (Rotation, Crop, Watermark, Set as Cover, reordering of photo sequence, ability to hide default project photos)</small><br/>" +
		"<small>- CEA form bug fixes.</small><br/>" +
		"<small>- Other Minor Bug Fixes</small><br/>" +
		"<br/><b>Version 5.50 - Sep 2015</b><br/>" +
		"<b><small>1. Post Online Listings</small></b><br/>" +
		"<small>-Add Import PG Listings function</small><br/>" +
		"<small>-Add pagination to improve the experience of loading listings</small><br/>" +
		"<small>-Add Share on Facebook button on listing detail page</small><br/>" +
		"<b><small>2. My Dashboard </small></b><br/>" +
		"<small>-Add Update Agent Connect function</small><br/>" +
		"<small>-Add V360 credits top up function</small><br/>" +
		"<b><small>3. General </small></b><br/>" +
		"<small>- Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.43 - August 2015</b><br/>" +
		"<b><small>1. Post Online Listings</small></b><br/>" +
		"<small>-Add V360 Virtual Tour</small><br/>" +
		"<b><small>2. General </small></b><br/>" +
		"<small>- Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.42 - July 2015</b><br/>" +
		"<b><small>1. Classified</small></b><br/>" +
		"<small>-Remove Awaiting Approval</small><br/>" +
		"<small>-Add prompt when book classified</small><br/>" +
		"<small>-Can re-book classified ads under history tab, add SOLD and under X-Value sales tag</small><br/>" +
		"<b><small>2. Post listing</small></b><br/>" +
		"<small>-Can upload photos via Dropbox right now.</small><br/>" +
		"<b><small>3. Exclusive Forms</small></b><br/>" +
		"<small>- Add auto populate size when fill in unit and floor number</small><br/>" +
		"<b><small>4. My Client</small></b><br/>" +
		"<small>- Add delete multi-listing function.</small><br/>" +
		"<small>- Add number of how many listings are selected while export listings.</small><br/>" +
		"<small>- Add export all listings to pdf function in client folder</small><br/>" +
		"<b><small>5. Listing Search</small></b><br/>" +
		"<small>- Add more options for search by age, 20 - 25 30 - 35 - 40 - 50.</small><br/>" +
		"<small>- Fix some bugs for blast SMS or SSM, and add filter to this function.</small><br/>" +
		"<b><small>6. Find Agent</small></b><br/>" +
		"<small>- Add pagination to manage blacklist tab.</small><br/>" +
		"<b><small>7. General </small></b><br/>" +
		"<small>- Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.41 - May 2015 </b><br/>" +
		"<b><small>1. Post Online Listing</small></b><br/>" +
		"<small>-Add upload video function in edit listing photo page</small><br/>" +
		"<small>-Add preview video function in listing detail page</small><br/>" +
		"<small>-Add property type in listing result page</small><br/>" +
		"<small>-Can choose any photo as Cover Image at upload photo page</small><br/>" +
		"<b><small>2. Listing Search</small></b><br/>" +
		"<small>-District and HDB Town search to include Projects tab</small><br/>" +
		"<small>-Add Next 50 in listing result page</small><br/>" +
		"<b><small>3. Classified Module</small></b><br/>" +
		"<small>- Add Skip button in Select Artwork page</small><br/>" +
		"<b><small>4. General</small></b><br/>" +
		"<small>- Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.40</b><br/>" +
		"<b><small>1. Classified Module</small></b><br/>" +
		"<small>-Book Classified Ad with SPH Classified</small><br/>" +
		"<small>-Approve price and final artwork</small><br/>" +
		"<small>-View status of Ad Booking and publish dates</small><br/>" +
		"<small>-Get SRX 4-digit Code from booking request</small><br/>" +
		"<b><small>2. Video url</small></b><br/>" +
		"<small>-Ability to add youtube video link</small><br/>" +
		"<b><small>3. Transaction Search bug fix</small></b><br/>" +
		"<small>-Restore By distance From Location Search Checkbox</small><br/>" +
		"<b><small>4. Post Online Listing: </small></b><br/>" +
		"<small>Repost All Live Listings:</small><br/>" +
		"<small>-Repost all live listings with a single click</small><br/>" +
		"<small>- Classified SRX Code Label on listings</small><br/>" +
		"<br/><b>Version 5.39</b><br/>" +
		"<b><small>Post Listing</small></b><br/>" +
		"<small>-Reorganised Post Listing pages</small><br/>" +
		"<small>-Added X-Value and X-Value Option</small><br/>" +
		"<small>-When creating listing once key in floor num. and unit num. will auto populate size.</small><br/>" +
		"<small>-Listing X-Value is hidden by default unless X-Value option is selected to display.</small><br/>" +
		"<b><small>Commercial / Residential Search</small></b><br/>" +
		"<small>-Fixed select all bug</small><br/>" +
		"<small>-Display 100 agents per page</small><br/>" +
		"<small>-Enable pagination to facilitates SSM/SMS blast</small><br/>" +
		"<small>-Commercial Transaction Search - Latest Sales Transaction - Added missing project name in transaction info</small><br/>" +
		"<b><small>Listing Search </small></b><br/>" +
		"<small>-Landmark search to include District and HDB Town</small><br/>" +
		"<small>-Reordering sequence of advance search criteria</small><br/>" +
		"<small>-Advance search on second screen for any keyword search</small><br/>" +
		"<small>-Added Distance search filter</small><br/>" +
		"<small>-Active Since (Days On Market) field</small><br/>" +
		"<small>-Default sort by Distance Near to Far</small><br/>" +
		"<small>-Added Listing label for Exclusive, Unique, Standard, Classified and Public</small><br/>" +
		"<b><small>Transaction Search </small></b><br/>" +
		"<small>-Latest Sale Transactions:</small><br/>" +
		"<small>-Display the target project for last 2 years first, Concat the rest of the records to make up 30 records.</small><br/>" +
		"<small>-Real-Time Rental Transaction Sale/Rent:</small><br/>" +
		"<small>&nbsp;a. After filtering the Transaction record, it cannot be drill in - Fixed</small><br/>" +
		"<small>&nbsp;b. COV and VAL missing from IOS version - added.</small><br/>" +
		"<small>-General Information:</small><br/>" +
		"<small>&nbsp;a. Fix the following Category:Trains(MRT & LRT), Bus Stops, Primary Schools, Secondary Schools, international schools, clubs. Text: \u201cThere are no &lt;category&gt; found within the 2 km of the vicinity\u201d</small><br/>" +
		"<b><small>Listing Detail </small></b><br/>" +
		"<small>-Fuzzy the property map location in listing details screen for Landed</small><br/>" +
		"<b><small>General </small></b><br/>" +
		"<small>-Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.38 - Feb 2015 </b><br/>" +
		"<b><small>My Dashboard</small></b><br/>" +
		"<small>-Added Customer Enquiries</small><br/>" +
		"<small>-Added Listing Total Views</small><br/>" +
		"<small>-Added Customer Enquiries Tab</small><br/>" +
		"<b><small>SSM Instant Messaging Upgrade</small></b><br/>" +
		"<small>-Upgraded SSM User Interface</small><br/>" +
		"<small>-Added group chat capability</small><br/>" +
		"<small>-Improvement to the SSM Blast</small><br/>" +
		"<small>-Added send photos capability</small><br/>" +
		"<b><small>Upgrade Search Residential Listings</small></b><br/>" +
		"<small>-Added advance search feature</small><br/>" +
		"<small>-Added Listings search tab &amp; Nearby Projects tab</small><br/>" +
		"<small>-Listing details interface upgrade</small><br/>" +
		"<b><small>Added Search Commercial Listings</small></b><br/>" +
		"<small>-With advance search feature</small><br/>" +
		"<small>-Listings search tab &amp; Nearby Projects tab</small><br/>" +
		"<br/><b>Version 5.37 - Jan 2015</b><br/>" +
		"<b><small>Added Agent CV module</small></b><br/>" +
		"<b><small>Post Listing</small></b><br/>" +
		"<small>-Changed default model for landed property</small><br/>" +
		"<small>-Changed default lease term to 12 months for room rental</small><br/>" +
		"<b><small>Others</small></b><br/>" +
		"<small>-Improved the main page performance</small><br/>" +
		"<small>-Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.36 - Dec 2014</b><br/>" +
		"<b><small>Post Listing</small></b><br/>" +
		"<small>-Added repost feature</small><br/>" +
		"<small>-Added transaction tab</small><br/>" +
		"<small>-Changed the rule of channel selection</small><br/>" +
		"<b><small>Others</small></b><br/>" +
		"<small>-Added quick menu(Shortcuts)</small><br/>" +
		"<small>-Improved X-Value calculation</small><br/>" +
		"<small>-Various bug fixes and UI improvements</small><br/>" +
		"<br/><b>Version 5.35 - Oct 2014</b><br/>" +
		"<b><small>Post Listing</small></b><br/>" +
		"<small>-New interface</small><br/>" +
		"<small>-Fixed information not showing up properly on landed property</small><br/>" +
		"<small>-Added rental information to preview page</small><br/>" +
		"<small>-Added completion date field</small><br/>" +
		"<b><small>My Client</small></b><br/>" +
		"<small>-Added share listing and communication with clients</small><br/>" +
		"<b><small>General</small></b><br/>" +
		"<small>-Remove the search listing By distance from Location Checkbox</small><br/>" +
		"<small>-Various bug fixes and improvements</small>";
	}
}
