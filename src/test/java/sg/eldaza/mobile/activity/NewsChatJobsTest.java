/*
 * Robolectric tests drive the news, video, chat, push, announcement, cobroke SMS and client-notes
 * screens against a local test server. Each test queues a JSON reply per action with server.put,
 * opens or builds an activity, works its views, and then checks both the requests the server
 * recorded and what the screen shows. The helpers at the top find list rows by their shown text,
 * either among the children the list has laid out or by asking the adapter to build every
 * position. Chat tests share openChats, the one-to-one chat opener and openTeamEastInfo, which
 * chain screens through next. Client-note tests share signIn. A reply stays in place for later
 * requests of the same action until another put replaces it, so each put has to come before the
 * action that triggers the request.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;
import stubserver.StubServer;

/** News, sharing, video, chat, push notifications, announcements, cobroke SMS, client notes. */
public class NewsChatJobsTest extends AppTestBase {

	/**
	 * Two news items on one channel; only the first has full content. Its slug "prices-rise" ends
	 * the share link expected in shareANewsItemBySmsOrItsLink, and several tests wait for its
	 * title to know the first page has loaded.
	 */
	private static final String NEWS = "{\"result\":[{\"encryptedId\":\"n1\",\"title\":\"Prices rise\",\"slug\":\"prices-rise\","
			+ "\"source\":\"Daily\",\"contentShort\":\"Up 2%\",\"content\":\"<p>Up</p>\",\"channel\":\"MCR\"},"
			+ "{\"encryptedId\":\"n2\",\"title\":\"Rents fall\",\"slug\":\"rents-fall\",\"source\":\"Daily\",\"contentShort\":\"Down\",\"channel\":\"MCR\"}]}";

	/** The list row (a direct child of the list) that shows the given text. */
	private static View row(ListView list, String text) {
		// Walks only the children the ListView has laid out, so a row scrolled out of the visible
		// area is never found here; adapterRow covers those rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Throws instead of returning null, so the failure names the text that was looked for
		// rather than surfacing later as a NullPointerException.
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of every row of a list, built through its adapter (rows below the fold too). */
	private static List<String> rowTexts(ListView list) {
		List<String> texts = new java.util.ArrayList<>();
		// Passes no view to reuse, so the adapter builds a new row for each position, including
		// positions the list has not laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/**
	 * Like row, but searches the views the adapter builds, so rows beyond the visible area are
	 * found too. The returned view is freshly built rather than the list's child, and the
	 * member-selection tests click the checkbox on such a view.
	 */
	private static View adapterRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (visibleTexts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private void clickRow(ListView list, String text) {
		View row = row(list, text);
		// Resolves the adapter position of the on-screen row and passes the adapter's id for it,
		// so the item click listener gets the same position and id as on a device even when child
		// index and position differ after a scroll.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static void confirm() {
		// button1 is the alert's positive button. settle(null) then lets the work started by that
		// button run before the test goes on, and two calls in a row confirm two alerts shown one
		// after the other.
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		settle(null);
	}

	/** Whether the alert shown last shows the message (the progress dialog before it does not). */
	private static boolean alertSays(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Only an AlertDialog is read, so a progress dialog shown after it is skipped.
		// String.valueOf turns a null message into "null", which makes the check false instead of
		// throwing.
		return alert != null && message.equals(String.valueOf(shadowOf(alert).getMessage()));
	}

	private List<String> texts(Activity activity) {
		// Reads every shown text under the activity's decor view; dialogs and popups live in other
		// windows and are not part of this list.
		return visibleTexts(activity.getWindow().getDecorView());
	}

	@Test
	public void readNewsByCategoryAndSearchIt() {
		// This reply also answers the category and search reloads below, since it is not replaced
		// within the test.
		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		PropertyNewsActivity news = open(null, "goToPropertyNews");
		ListView list = news.findViewById(R.id.newsListView);
		waitFor(() -> texts(news).contains("Prices rise"));

		click(news, R.id.categotyButton);
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.categotyListView);
		// The dialog's list gets no layout pass in the test, so populateItems builds its children
		// before child 2 can be clicked. Position 2 is expected to be labelled "HDB Resale" on the
		// button.
		shadowOf(categories).populateItems();
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		settle(null);
		assertEquals("HDB Resale", ((TextView) news.findViewById(R.id.categotyButton)).getText().toString());
		// The last recorded request is the reload for the picked category; its id equals the
		// picked position here, "2".
		assertEquals("2", server.requests().get(server.requests().size() - 1).params().get("id"));

		TextView search = news.findViewById(R.id.et_search_bar);
		// The search field stays hidden until the search button is pressed.
		assertFalse(search.isShown());
		click(news, R.id.imgBtnSearch);
		assertTrue(search.isShown());
		type(news, R.id.et_search_bar, "rents");
		// Fires the search editor action directly on the field, as the keyboard's search key does.
		// The request that follows carries the typed text in its title parameter.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(null);
		assertEquals("rents", server.requests().get(server.requests().size() - 1).params().get("title"));

		// Clicking position 1 is expected to open the pager on page 1, so the pager shows the
		// clicked item rather than the first one.
		list.performItemClick(list.getChildAt(1), 1, 0);
		PropertyNewsPagerActivity pager = next(news);
		assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aNewsReplyThatIsNotAListEmptiesTheNewsInsteadOfClosingThem() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		PropertyNewsActivity news = open(null, "goToPropertyNews");
		waitFor(() -> texts(news).contains("Prices rise"));
		// The result is a string rather than an array. The list has to end up without the old
		// titles while the activity stays open.
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":\"No news\"}");
		click(news, R.id.categotyButton);
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.categotyListView);
		shadowOf(categories).populateItems();
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		waitFor(() -> !rows((ListView) news.findViewById(R.id.newsListView)).contains("Prices rise"));
	}

	@Test
	public void shareANewsItemBySmsOrItsLink() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		PropertyNewsActivity news = open(null, "goToPropertyNews");
		waitFor(() -> texts(news).contains("Prices rise"));
		ListView list = news.findViewById(R.id.newsListView);
		// Opens the first item in the pager; sharing starts from the pager, not from the list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PropertyNewsPagerActivity pager = next(news);
		click(pager, R.id.imgBtnShare);
		ShareActivity share = next(pager);
		assertTrue(texts(share).contains("Prices rise"));

		ListView options = share.findViewById(R.id.shareListView);
		shadowOf(options).populateItems();
		// Option 5 is expected to be SMS: the next started activity carries the share text in
		// sms_body. Option 0 below copies the bare link to the system clipboard.
		options.performItemClick(options.getChildAt(5), 5, 0);
		Intent sms = shadowOf(share).getNextStartedActivity();
		// Link = server base URL + "/singapore-property-news/1/" + slug; for the first item that
		// gives base URL + "/singapore-property-news/1/prices-rise".
		String link = server.baseUrl() + "/singapore-property-news/1/prices-rise";
		assertEquals("Check the news \"Prices rise\" at:\n" + link, sms.getStringExtra("sms_body"));
		options.performItemClick(options.getChildAt(0), 0, 0);
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void watchAVideoFromTheChannel() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":[{\"encryptedId\":\"v7\",\"title\":\"Market talk\",\"content\":\"Weekly\","
				+ "\"url\":\"abc123\",\"channel\":\"XTV\",\"views\":1200}]}");
		XTV_Listing_Activity videos = open(null, "goToXTV");
		waitFor(() -> texts(videos).contains("Market talk"));
		// The video screen asks for its items through the same action as news, told apart by the
		// channel parameter.
		assertEquals("XTV", server.requests().get(server.requests().size() - 1).params().get("channel"));
		ListView list = videos.findViewById(R.id.xtvListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		XTVVideoActivity player = next(videos);
		// The player screen is expected to name the item's url value, "abc123", in its placeholder
		// text.
		assertTrue(texts(player).contains("Video abc123 (no player here)"));

		// Two results for the search below; the channel list reply above is replaced.
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":[{\"encryptedId\":\"v8\",\"title\":\"Condo outlook\",\"content\":\"Prices\",\"url\":\"def456\",\"channel\":\"XTV\"},"
				+ "{\"encryptedId\":\"v9\",\"title\":\"Condo launches\",\"content\":\"New units\",\"url\":\"ghi789\",\"channel\":\"XTV\"}]}");
		click(videos, R.id.imgBtnSearch);
		EditText search = videos.findViewById(R.id.et_search_bar);
		type(videos, R.id.et_search_bar, "condo");
		// the keyboard's action key sends the action the field asks for
		EditorInfo keyboard = new EditorInfo();
		// onCreateInputConnection fills imeOptions from the field's setup. Masking with
		// IME_MASK_ACTION keeps only the action bits, so the action sent is the one the layout
		// set, and the test fails if the field's listener ignores that action.
		search.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
		// The search runs asynchronously, so the test waits for any request whose title is "condo"
		// rather than reading the last one at once.
		waitFor(() -> server.requests().stream().anyMatch(r -> "condo".equals(r.params().get("title"))));
		ListView found = videos.findViewById(R.id.searchListView);
		// Search results go to a separate list, searchListView, not the channel list; both results
		// have to arrive.
		waitFor(() -> found.getAdapter().getCount() == 2);
		// Position 1 is the second result, built through the adapter because it need not be laid
		// out yet.
		assertTrue(visibleTexts(found.getAdapter().getView(1, null, found)).contains("Condo launches"));
	}

	@Test
	public void aVideoReplyThatIsNotAListEmptiesTheChannelInsteadOfClosingIt() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":[{\"encryptedId\":\"v7\",\"title\":\"Market talk\",\"content\":\"Weekly\","
				+ "\"url\":\"abc123\",\"channel\":\"XTV\"}]}");
		XTV_Listing_Activity videos = open(null, "goToXTV");
		waitFor(() -> texts(videos).contains("Market talk"));
		// The category reload gets a string instead of an array; the channel must then show no
		// rows and stay open.
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":\"No videos\"}");
		click(videos, R.id.categotyButton);
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.categotyListView);
		shadowOf(categories).populateItems();
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		waitFor(() -> !rows((ListView) videos.findViewById(R.id.xtvListView)).contains("Market talk"));
	}

	/**
	 * Two one-to-one chats (type "1"), one of them unread, and one group chat (type "3") that
	 * carries a title, which the list shows instead of a member name. otherUserNumber is what the
	 * blacklist request sends.
	 */
	private static final String CONVERSATIONS = "{\"Success\":["
			+ "{\"conversationId\":\"c1\",\"otherUser\":\"21\",\"otherUserName\":\"Alice Tan\",\"otherUserNumber\":\"91234567\",\"message\":\"See you\","
			+ "\"dateSent\":\"2026-12-01 10:00:00\",\"type\":\"1\",\"unreadInd\":\"true\"},"
			+ "{\"conversationId\":\"c2\",\"otherUser\":\"22\",\"otherUserName\":\"Bob Lim\",\"otherUserNumber\":\"98765432\",\"message\":\"Viewing at 5\","
			+ "\"dateSent\":\"2026-12-02 10:00:00\",\"type\":\"1\",\"unreadInd\":\"false\"},"
			+ "{\"conversationId\":\"c3\",\"otherUser\":\"23\",\"otherUserName\":\"Cai\",\"title\":\"Team East\",\"message\":\"Hello all\","
			+ "\"dateSent\":\"2026-12-03 10:00:00\",\"type\":\"3\",\"unreadInd\":\"false\"}]}";

	private SSMConversationsActivity openChats() {
		// The "HRB" subscription lets the chat list open; chatIsRefusedForATrialSubscription shows
		// a "TRI" subscription being refused.
		server.setSubscription(EMAIL, "HRB");
		server.put("loadSsmConversations", CONVERSATIONS);
		SSMConversationsActivity chats = open(null, "goToSSM");
		// Waiting for the group's title means all three rows have been built before any helper
		// looks for one.
		waitFor(() -> texts(chats).contains("Team East"));
		return chats;
	}

	@Test
	public void listSearchAndDeleteConversations() {
		SSMConversationsActivity chats = openChats();
		assertTrue(texts(chats).containsAll(Arrays.asList("Alice Tan", "Bob Lim", "Viewing at 5", "Compose", "Search")));
		// The search field starts GONE, and no Cancel button is shown until edit or search mode is
		// entered.
		assertEquals(View.GONE, chats.findViewById(R.id.edittext_ssmSearch).getVisibility());
		assertFalse(texts(chats).toString(), texts(chats).contains("Cancel"));

		tap(chats, "showSearchBar");
		assertEquals(View.VISIBLE, chats.findViewById(R.id.edittext_ssmSearch).getVisibility());
		type(chats, R.id.edittext_ssmSearch, "Bob");
		// Filtering runs after the text changes, so the test waits for the other one-to-one chat
		// to drop out before checking the match.
		waitFor(() -> !texts(chats).contains("Alice Tan"));
		assertTrue(texts(chats).contains("Bob Lim"));

		click(chats, "Edit");
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		// In edit mode, clicking a row's checkbox selects its conversation. Delete then asks for
		// confirmation, and the ids are sent as a JSON array string, here ["c2"] for the one
		// checked row.
		click(row(list, "Bob Lim"), R.id.checkbox_message);
		click(chats, "Delete");
		confirm();
		assertEquals("[\"c2\"]", lastRequest("deleteLeaveSSM").params().get("conversationIds"));
	}

	@Test
	public void blacklistTakesOnlyOneToOneChats() {
		SSMConversationsActivity chats = openChats();
		click(chats, "Edit");
		click(chats, "Blacklist");
		// With nothing selected, Blacklist shows the no-selection alert instead of a request.
		assertEquals(chats.getString(R.string.ssm_noConversationSelected), alertMessage());

		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		click(row(list, "Team East"), R.id.checkbox_message);
		click(chats, "Blacklist");
		// A group chat cannot be blacklisted: selecting it makes Blacklist show a different alert
		// and send nothing.
		assertEquals(chats.getString(R.string.ssm_blacklist_contains_nonblacklistables), alertMessage());

		// Clicking the group's checkbox again clears it, so only the one-to-one chat is left
		// selected.
		click(row(list, "Team East"), R.id.checkbox_message);
		click(row(list, "Alice Tan"), R.id.checkbox_message);
		click(chats, "Blacklist");
		confirm();
		// The mobile parameter holds each selected number followed by a comma, so one selected
		// chat gives its number with a single trailing comma.
		assertEquals("91234567,", lastRequest("blackListAgent").params().get("mobile"));
	}

	@Test
	public void chatIsRefusedForATrialSubscription() {
		server.setSubscription(EMAIL, "TRI");
		MainActivity main = launch();
		// Signed out, the first tap leads to the login dialog; only after the email is stored does
		// the second tap reach the subscription check.
		tap(main, "goToSSM");
		logInThroughDialog(EMAIL, PASSWORD);
		waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
		tap(main, "goToSSM");
		// For the trial subscription the second tap shows the subscription alert instead of
		// opening the chats.
		assertEquals(main.getString(R.string.subscription_alert), alertMessage());
	}

	/**
	 * Conversation info for the one-to-one chat: one member and one photo entry made of a two-path
	 * array; the info screen is expected to show the count 1 and the gallery one cell.
	 */
	private static final String ALICE_INFO = "{\"groupMembers\":[{\"userId\":\"21\",\"name\":\"Alice Tan\",\"mobile\":\"91234567\",\"email\":\"alice@example.com\"}],"
			+ "\"photos\":[[\"/t1.jpg\",\"/p1.jpg\"]]}";

	private SSMMessageActivity openAliceChat() {
		SSMConversationsActivity chats = openChats();
		// Both replies are queued before the row is clicked, because the chat screen requests info
		// and messages as soon as it opens.
		server.put("getSsmConversationInfo", ALICE_INFO);
		server.put("loadSsmMessages", "{\"messages\":{\"total\":1,\"results\":[{\"messageId\":\"m1\",\"conversationId\":\"c1\","
				+ "\"dateSent\":\"2026-12-01 10:00:00\",\"message\":\"Is the unit free?\",\"isFromOtherUser\":\"true\",\"otherUser\":\"21\",\"otherUserName\":\"Alice Tan\"}]}}");
		clickRow(((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView(), "Alice Tan");
		SSMMessageActivity chat = next(chats);
		// The incoming message is marked isFromOtherUser, and its text showing means the messages
		// reply was applied.
		waitFor(() -> texts(chat).contains("Is the unit free?"));
		return chat;
	}

	@Test
	public void readAndSendAMessage() {
		SSMMessageActivity chat = openAliceChat();
		assertTrue(texts(chat).contains("Alice Tan"));
		// The messages request names the conversation of the clicked row.
		assertEquals("c1", lastRequest("loadSsmMessages").params().get("conversationId"));

		// The send reply holds the sent message; the chat shows it from this reply.
		server.put("sendSsm", "{\"Success\":{\"total\":2,\"results\":[{\"messageId\":\"m2\",\"conversationId\":\"c1\","
				+ "\"dateSent\":\"2026-12-01 10:05:00\",\"message\":\"Yes, view at 5\",\"isFromOtherUser\":\"false\"}]}}");
		type(chat, R.id.TextView_Message, "Yes, view at 5");
		tap(chat, "sendMessage");
		StubServer.Request sent = lastRequest("sendSsm");
		assertEquals("Yes, view at 5", sent.params().get("message"));
		// A plain chat message is sent with isBlast "No"; startANewChatWithAnAgentFoundByName
		// expects the same on creation.
		assertEquals("No", sent.params().get("isBlast"));
		// Both the sent text showing and the input being emptied are waited for, since the reply
		// is handled asynchronously.
		waitFor(() -> texts(chat).contains("Yes, view at 5") && ((EditText) chat.findViewById(R.id.TextView_Message)).getText().length() == 0);
	}

	@Test
	public void aMessageForAnotherChatIsPassedOnByTheOpenChat() {
		SSMConversationsActivity chats = openChats();
		// An empty history, so the chat opened here shows no messages.
		server.put("loadSsmMessages", "{\"messages\":{\"total\":0,\"results\":[]}}");
		clickRow(((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView(), "Alice Tan");
		// The test driver does not pause the list when the chat starts, so onPause is called by
		// hand to leave only the chat in the foreground.
		chats.onPause(); // the list goes behind the chat, as on a device
		next(chats);
		List<String> passedOn = new java.util.ArrayList<>();
		android.content.IntentFilter filter = new android.content.IntentFilter("com.streetsine.android.ordered.BROADCAST");
		// At priority 1 this receiver sits late in the ordered broadcast and gets only what the
		// receivers before it let through.
		filter.setPriority(1);
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				passedOn.add(intent.getStringExtra("conversationId"));
			}
		}, filter);
		// One broadcast for the open chat (c1) and one for another conversation (c2); each is
		// settled before the next is sent.
		for (String conversation : Arrays.asList("c1", "c2")) {
			app.sendOrderedBroadcast(new Intent("com.streetsine.android.ordered.BROADCAST").putExtra("conversationId", conversation).putExtra("payload", "Hi"), null);
			settle(null);
		}
		// The open chat keeps its own message and passes on only the one for c2.
		assertEquals(List.of("c2"), passedOn);
	}

	@Test
	public void startANewChatWithAnAgentFoundByName() {
		SSMConversationsActivity chats = openChats();
		tap(chats, "composeMessage");
		SSMNewChatActivity compose = next(chats);
		server.put("findAgentsByName", "{\"data\":{\"numContacts\":\"1\",\"contacts\":[{\"contactInformation\":{\"userId\":\"31\",\"name\":\"Dan Koh\","
				+ "\"contactNumber\":\"93334444\"},\"listings\":[],\"listingKeys\":{\"R\":[],\"S\":[]}}]}}");
		// Typing a name sends a search by name; the matching contact then shows as a row.
		type(compose, R.id.editText_searchAgent, "Dan");
		waitFor(() -> texts(compose).contains("Dan Koh"));
		assertEquals("Dan", lastRequest("findAgentsByName").params().get("name"));
		clickRow(compose.findViewById(R.id.listview_agents), "Dan Koh");
		// Picking a contact writes "name (number); " into the field; the trailing "; " separates
		// recipients.
		assertEquals("Dan Koh (93334444); ", ((EditText) compose.findViewById(R.id.editText_searchAgent)).getText().toString());

		server.put("createSsmConversation", "{\"Success\":77}");
		click(compose, R.id.actionButton);
		StubServer.Request created = lastRequest("createSsmConversation");
		// Recipients are sent as a JSON array of user ids, and a direct chat carries isBlast "No".
		assertEquals("[\"31\"]", created.params().get("userIds"));
		assertEquals("No", created.params().get("isBlast"));
		// The chat screen starts only after the create reply is handled. peekNextStartedActivity
		// does not consume the intent, so getNextStartedActivity can still read it.
		waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
		Intent chat = shadowOf(compose).getNextStartedActivity();
		assertEquals(SSMMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The numeric conversation id in the reply, 77, reaches the chat screen as the string
		// extra "77".
		assertEquals("77", chat.getStringExtra("conversationId"));
	}

	@Test
	public void aFailedAgentSearchGivesTheNewChatItsTitleBack() {
		SSMConversationsActivity chats = openChats();
		tap(chats, "composeMessage");
		SSMNewChatActivity compose = next(chats);
		// An empty reply body makes the agent search fail. lastRequest confirms the request was
		// made before the screen is checked.
		server.put("findAgentsByName", "");
		type(compose, R.id.editText_searchAgent, "Dan");
		lastRequest("findAgentsByName");
		// Waits up to 5000 ms for the loading title to be hidden; the assertions then require the
		// normal title to be shown again.
		waitUntil(() -> compose.findViewById(R.id.relativeLayout_titleLoading).getVisibility() == View.GONE, 5000);
		assertEquals(View.GONE, compose.findViewById(R.id.relativeLayout_titleLoading).getVisibility());
		assertEquals(View.VISIBLE, compose.findViewById(R.id.linearLayout_titleCenter).getVisibility());
	}

	@Test
	public void chatInfoShowsTheContactAndPhotosAndDeletesTheChat() {
		SSMMessageActivity chat = openAliceChat();
		// The info screen shows what the info request loaded, so the test waits for that request
		// and settles its reply before tapping the title.
		waitFor(() -> server.requests().stream().filter(r -> "getSsmConversationInfo".equals(r.params().get("action"))).count() > 0);
		settle(null);
		click(chat, R.id.linearLayout_titleCenter);
		SSMMessageChatInfoActivity info = next(chat);
		// Member name, phone number and the photo count "1" from the info reply.
		assertTrue(texts(info).containsAll(Arrays.asList("Alice Tan", "91234567", "1")));

		click(info, R.id.relativeLayout_ssmSharedMedia);
		SSMPhotoGalleryActivity gallery = next(info);
		// One cell in the shared-media grid for the single photo entry.
		assertEquals(1, ((android.widget.AdapterView<?>) gallery.findViewById(R.id.gridview_ssm_photos)).getAdapter().getCount());

		click(info, R.id.relativeLayout_ssmDeleteAndExit);
		confirm();
		assertEquals("[\"c1\"]", lastRequest("deleteLeaveSSM").params().get("conversationIds"));
		// Deleting from the info screen sends the chat's id, finishes the info screen, and returns
		// RESULT_OK to the chat.
		waitFor(() -> info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	/** Opens the Team East group chat (no messages) and its info, which lists Me (admin), Alice Tan and Bob Lim. */
	private SSMMessageChatInfoGroupActivity openTeamEastInfo() {
		SSMConversationsActivity chats = openChats();
		// The signed-in user's own id is given to the admin member, so that member is shown as "Me
		// (Admin)".
		String me = UserDao.getUserId(app);
		server.put("getSsmConversationInfo", "{\"groupMembers\":[{\"userId\":\"" + me + "\",\"name\":\"Me\",\"admin\":true},"
				+ "{\"userId\":\"21\",\"name\":\"Alice Tan\",\"contactNumber\":\"91234567\"},{\"userId\":\"22\",\"name\":\"Bob Lim\",\"contactNumber\":\"98765432\"}],\"photos\":[]}");
		server.put("loadSsmMessages", "{\"messages\":{\"total\":0,\"results\":[]}}");
		clickRow(((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView(), "Team East");
		SSMMessageActivity chat = next(chats);
		// The chat screen's requests run after it opens; waiting for the messages request and
		// settling lets the info reply be handled before the title is tapped.
		waitFor(() -> server.requests().stream().anyMatch(r -> "loadSsmMessages".equals(r.params().get("action"))));
		settle(null);
		click(chat, R.id.linearLayout_titleCenter);
		SSMMessageChatInfoGroupActivity group = next(chat);
		return group;
	}

	@Test
	public void groupInfoRemovesAMemberAndLeaves() {
		SSMMessageChatInfoGroupActivity group = openTeamEastInfo();
		String me = UserDao.getUserId(app);
		ListView members = group.findViewById(R.id.listview_ssmChatInfoGrpMembers);
		assertTrue(texts(group).containsAll(Arrays.asList("Team East", "3 Members")));
		// Member rows are read through the adapter because the list need not have laid them all
		// out.
		assertTrue(rowTexts(members).containsAll(Arrays.asList("Me (Admin)", "Alice Tan", "Bob Lim")));

		// The action button puts the member list into selection mode; the checkbox on the built
		// row then selects that member.
		click(group, R.id.actionButton);
		adapterRow(members, "Bob Lim").findViewById(R.id.checkBox_check).performClick();
		// The removal reply lists only the remaining members, which the list reloads from.
		server.put("removeAgentsFromConversation", "{\"groupMembers\":[{\"userId\":\"" + me + "\",\"name\":\"Me\",\"admin\":true},"
				+ "{\"userId\":\"21\",\"name\":\"Alice Tan\"}]}");
		click(group, "Delete");
		// Two alerts in a row are confirmed: the removal is confirmed first, and a second alert
		// follows it.
		confirm();
		confirm();
		// Removed members are sent as a JSON array of user ids.
		assertEquals("[\"22\"]", lastRequest("removeAgentsFromConversation").params().get("userIds"));
		waitFor(() -> !rowTexts(members).contains("Bob Lim"));

		click(group, R.id.relativeLayout_ssmDeleteAndExit);
		confirm();
		// Leaving sends the group's own conversation id, c3.
		assertEquals("[\"c3\"]", lastRequest("deleteLeaveSSM").params().get("conversationIds"));
	}

	@Test
	public void chatWithAClientAboutAShortlist() {
		// Client notes need a signed-in user; the screen is built directly with a shortlist id, as
		// the client listing detail passes it.
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[{\"messageId\":\"n1\",\"message\":\"Is it near the MRT?\","
				+ "\"dateSent\":\"2026-12-01 10:00:00\",\"sourceUserEncryptedId\":\"cl1\",\"sourceUserName\":\"Carol\"}]}");
		// the client listing detail's chat button opens the notes screen with the shortlist id
		MyClientChatActivity notes = settle(org.robolectric.Robolectric.buildActivity(MyClientChatActivity.class,
				new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
		waitFor(() -> rowTexts(notes.findViewById(R.id.listViewNotesArea)).containsAll(Arrays.asList("Carol", "Is it near the MRT?")));
		StubServer.Request history = lastRequest("getNotesByShortlistIdBeforeTime");
		// The extra is named shortListId, but the request parameter is shortlistId, and the
		// history request is sent with appName "Consumer".
		assertEquals("s9", history.params().get("shortlistId"));
		assertEquals("Consumer", history.params().get("appName"));

		// The reply's sender is the signed-in user's encrypted id, so the note shows as the user's
		// own.
		server.put("addNotesByShortlistId", "{\"data\":[{\"messageId\":\"n2\",\"message\":\"Yes, 5 minutes walk\","
				+ "\"dateSent\":\"2026-12-01 10:05:00\",\"sourceUserEncryptedId\":\"" + UserDao.getEncryptedUserId(app) + "\"}]}");
		type(notes, R.id.editTextMessage, "Yes, 5 minutes walk");
		click(notes, R.id.relativeLWriteButton);
		assertEquals("Yes, 5 minutes walk", lastRequest("addNotesByShortlistId").params().get("message"));
		waitFor(() -> rowTexts(notes.findViewById(R.id.listViewNotesArea)).contains("Yes, 5 minutes walk"));
	}

	/** A photo in the device's gallery (the media store) whose EXIF orientation tag holds the value, as the picker hands it back. */
	static android.net.Uri galleryPhoto(Activity activity, String name, int orientation) throws Exception {
		// Inserting a row makes the media store give the picked Uri a DATA path, which galleryFile
		// reads back before the JPEG is written there.
		android.content.ContentValues row = new android.content.ContentValues();
		row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
		android.net.Uri picked = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		java.io.File file = galleryFile(activity, picked);
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			// 40 by 20 pixels, so a 90-degree rotation would change the image and show up in the
			// size and bytes the tests compare.
			android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
		// The orientation tag is written into the saved file, where the app reads it when the
		// photo is picked.
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return picked;
	}

	static java.io.File galleryFile(Activity activity, android.net.Uri picked) {
		// Reads the DATA column of the single row for the Uri; try-with-resources closes the
		// cursor even when the read throws.
		try (android.database.Cursor stored = activity.getContentResolver().query(picked, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null)) {
			stored.moveToFirst();
			return new java.io.File(stored.getString(0));
		}
	}

	@Test
	public void aGalleryPhotoSentToTheClientIsRotatedOnlyByItsOrientationAndThePickedFileIsKept() throws Exception {
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[]}");
		MyClientChatActivity notes = settle(org.robolectric.Robolectric.buildActivity(MyClientChatActivity.class,
				new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
		android.net.Uri turned = galleryPhoto(notes, "turned.jpg", android.media.ExifInterface.ORIENTATION_ROTATE_90);
		android.net.Uri plain = galleryPhoto(notes, "plain.jpg", android.media.ExifInterface.ORIENTATION_UNDEFINED);
		// The turned photo's bytes are kept so the test can prove the picked file is never
		// rewritten in place.
		byte[] before = java.nio.file.Files.readAllBytes(galleryFile(notes, turned).toPath());
		server.put("addNotesByShortlistId", "{\"data\":[]}");
		for (android.net.Uri picked : Arrays.asList(turned, plain)) {
			// Here item 0 of the source dialog is the gallery; the chat screen uses item 1 for it
			// in the tests below.
			click(notes, R.id.imageButton1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// The picker's result is handed back as a Uri in the intent data, as a gallery app
			// returns it.
			shadowOf(notes).receiveResult(shadowOf(notes).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
			settle(null);
		}
		// Both photos have to be uploaded before any check; each upload is told apart by its
		// "filename" part.
		waitFor(() -> server.requests().stream().filter(r -> r.files().containsKey("filename")).count() == 2);
		assertEquals("s9", lastRequest("addNotesByShortlistId").params().get("shortlistId"));
		// The turned photo's file is unchanged byte for byte after sending.
		assertTrue(Arrays.equals(before, java.nio.file.Files.readAllBytes(galleryFile(notes, turned).toPath())));
		// For the photo with undefined orientation, the recorded size of the last upload equals
		// the file's length, so it was sent without being re-encoded.
		assertEquals(galleryFile(notes, plain).length(), (long) server.requests().stream().filter(r -> r.files().containsKey("filename")).reduce((x, y) -> y).get().files().get("filename"));
	}

	/** A photo picked from an app whose reply has no file path column, as a cloud photo app hands it back. */
	static android.net.Uri photoWithoutPath(Activity activity) {
		org.robolectric.fakes.RoboCursor reply = new org.robolectric.fakes.RoboCursor();
		// The reply has only a display-name column, so a lookup for a file path on this Uri finds
		// none.
		reply.setColumnNames(Arrays.asList(android.provider.OpenableColumns.DISPLAY_NAME));
		reply.setResults(new Object[][] { { "cloud.jpg" } });
		android.net.Uri picked = android.net.Uri.parse("content://photos.example/cloud/1");
		// The cursor is registered for this Uri on the shadow resolver, so any query for it
		// returns this reply.
		shadowOf(activity.getContentResolver()).setCursor(picked, reply);
		return picked;
	}

	@Test
	public void aPickedPhotoWithoutAFilePathIsNotSentToTheClientAndTheUserIsTold() {
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[]}");
		// Both client-note screens are expected to handle a pathless photo in the same way.
		for (Class<? extends Activity> screen : List.of(MyClientChatActivity.class, MyClientChatActivityTemp.class)) {
			Activity notes = settle(org.robolectric.Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("shortListId", "s9")).setup().get());
			click(notes, R.id.imageButton1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(notes).receiveResult(shadowOf(notes).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photoWithoutPath(notes)));
			settle(null);
			// Each screen shows the empty-message alert instead of uploading.
			assertEquals(notes.getString(R.string.emptyMessage), alertMessage());
		}
		// Across both screens, no request carried a file part.
		assertFalse(server.requests().stream().anyMatch(r -> r.files().containsKey("filename")));
	}

	@Test
	public void aClientNoteThatFailsToSendLeavesNoRowBehind() {
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[]}");
		MyClientChatActivity notes = settle(org.robolectric.Robolectric.buildActivity(MyClientChatActivity.class,
				new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
		// the network is down when the note is sent
		sg.eldaza.mobile.common.PackageUtil.setBaseUrl(app, "http://127.0.0.1:9");
		type(notes, R.id.editTextMessage, "Can we view on Sunday?");
		click(notes, R.id.relativeLWriteButton);
		waitFor(() -> alertSays(notes.getString(R.string.generalErrorMessage)));
		// After the error alert, the typed note is not left as a row in the list.
		assertFalse(rowTexts(notes.findViewById(R.id.listViewNotesArea)).contains("Can we view on Sunday?"));
	}

	@Test
	public void twoClientNotesSentBeforeTheFirstReplyEachShowOnce() {
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[]}");
		MyClientChatActivity notes = settle(org.robolectric.Robolectric.buildActivity(MyClientChatActivity.class,
				new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
		// the network holds each send until the test lets it through, so both notes go out first
		org.robolectric.android.util.concurrent.PausedExecutorService network = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(network);
		List<String> sent = Arrays.asList("Is it freehold?", "Any parking?");
		for (String note : sent) {
			type(notes, R.id.editTextMessage, note);
			click(notes, R.id.relativeLWriteButton);
		}
		// Each reply is queued just before its task runs, so send i receives reply i with message
		// id "n" + i.
		for (int i = 0; i < sent.size(); i++) {
			server.put("addNotesByShortlistId", "{\"data\":[{\"messageId\":\"n" + i + "\",\"message\":\"" + sent.get(i)
					+ "\",\"dateSent\":\"2026-12-01 10:0" + i + ":00\",\"sourceUserEncryptedId\":\"" + UserDao.getEncryptedUserId(app) + "\"}]}");
			network.runNext();
		}
		settle(null);
		List<String> shown = rowTexts(notes.findViewById(R.id.listViewNotesArea));
		// retainAll keeps only the sent texts in their shown order; equality with sent means each
		// shows exactly once and in send order, since a duplicate would make the list longer.
		shown.retainAll(sent);
		assertEquals(sent, shown);
	}

	@Test
	public void aPhotoWithoutAFilePathIsNotSentInAChatAndTheUserIsTold() {
		SSMMessageActivity chat = openAliceChat();
		click(chat, R.id.imageButton_ssmCamera);
		// In the chat, item 1 of the source dialog is the library.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photoWithoutPath(chat)));
		// The chat asks for confirmation before sending; only after it is confirmed is the
		// empty-message alert shown.
		confirm();
		assertEquals(chat.getString(R.string.emptyMessage), alertMessage());
		assertFalse(server.requests().stream().anyMatch(r -> r.files().containsKey("filename")));
	}

	@Test
	public void pullingAnEmptyClientChatFetchesTheHistoryAgain() {
		signIn();
		server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[]}");
		MyClientChatActivity notes = settle(org.robolectric.Robolectric.buildActivity(MyClientChatActivity.class,
				new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
		// One history request from opening; the pull below must add exactly one more.
		waitFor(() -> server.requests().stream().filter(r -> "getNotesByShortlistIdBeforeTime".equals(r.params().get("action"))).count() == 1);
		ListView list = notes.findViewById(R.id.listViewNotesArea);
		// Down at y 10, a move to y 400 and up: a pull downward from the top of the list.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
		waitFor(() -> server.requests().stream().filter(r -> "getNotesByShortlistIdBeforeTime".equals(r.params().get("action"))).count() == 2);
		// The repeated request carries no timestamp parameter.
		assertFalse(lastRequest("getNotesByShortlistIdBeforeTime").params().containsKey("timestamp"));
	}

	@Test
	public void readNewProjectAnnouncements() {
		server.put("loadNewProjectsByUser", "{\"newProjectPOs\":[]}");
		server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01 10:00:00\",\"newProjectNotificationPOs\":[],"
				+ "\"newProjectAnnouncementPOs\":[{\"dateSent\":\"2026-12-01 09:00:00\",\"message\":\"Show flat opens Saturday\",\"projectName\":\"Parc One\","
				+ "\"sender\":\"Ann Lee\",\"agencyName\":\"Eldaza\",\"encryptedProjectId\":\"p1\"}]}");
		// Both announcement replies are queued before sign-in, because opening the project
		// selection already requests broadcast messages.
		MainActivity main = staffSignedIn();
		tap(main, "goToNPM");
		NPMProjectSelectionActivity projects = next(main);
		assertEquals("loadBroadcastedMessagesByUser", lastRequest("loadBroadcastedMessagesByUser").params().get("action"));
		click(projects, R.id.icon_menuCommunication);
		// The communication menu is a popup window, reached through the application's shadow
		// rather than the activity.
		android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		click(menu.getContentView(), R.id.tableRowCommunication);
		CommunicationActivity communication = next(projects);
		ListView list = communication.findViewById(R.id.listView1);
		// Announcement rows are read through the adapter; the sender name is shown with the
		// message.
		assertTrue(rowTexts(list).containsAll(Arrays.asList("Show flat opens Saturday", "Ann Lee")));
		// The dateLastLoad value from the reply is passed to the communication screen as
		// lastDateFromServer.
		assertEquals("2026-12-01 10:00:00", communication.getIntent().getStringExtra("lastDateFromServer"));
	}

	@Test
	public void announcementsAndNotificationsWithNoAgencyCanBeSearched() {
		server.put("loadNewProjectsByUser", "{\"newProjectPOs\":[]}");
		// Neither item carries an agencyName; the search must still match them.
		server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01 10:00:00\","
				+ "\"newProjectNotificationPOs\":[{\"dateSent\":\"2026-12-01 09:00:00\",\"message\":\"Show flat opens Saturday\",\"projectName\":\"Parc One\","
				+ "\"type\":\"A\",\"encryptedProjectId\":\"p1\"}],"
				+ "\"newProjectAnnouncementPOs\":[{\"dateSent\":\"2026-12-01 09:00:00\",\"message\":\"Preview on Saturday\",\"projectName\":\"Parc One\","
				+ "\"sender\":\"Ann Lee\",\"encryptedProjectId\":\"p1\"}]}");
		MainActivity main = staffSignedIn();
		tap(main, "goToNPM");
		NPMProjectSelectionActivity projects = next(main);
		click(projects, R.id.icon_menuCommunication);
		click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.tableRowCommunication);
		CommunicationActivity communication = next(projects);
		// The search text is entered before switching tabs; each tab's list must still contain its
		// matching item.
		type(communication, R.id.com_searchBox, "saturday");
		ListView list = communication.findViewById(R.id.listView1);
		click(communication, R.id.notificationbutton);
		assertTrue(rowTexts(list).toString(), rowTexts(list).contains("Show flat opens Saturday"));
		click(communication, R.id.announcementbutton);
		assertTrue(rowTexts(list).toString(), rowTexts(list).contains("Preview on Saturday"));
	}

	private MainActivity signIn() {
		// The "HRB" subscription is set before launch; goToMyClient then asks for login, and
		// sign-in is done once the email is stored.
		server.setSubscription(EMAIL, "HRB");
		MainActivity main = launch();
		tap(main, "goToMyClient");
		logInThroughDialog(EMAIL, PASSWORD);
		waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
		return main;
	}

	/** Opens the SMS screen as the listing results screen does, with the chosen listings. */
	private SendFreeSMSActivity openSms(String listings) {
		// listingPos is the JSON listings string the screen forwards unchanged to its requests;
		// sourceUserId is the signed-in user's id.
		return settle(org.robolectric.Robolectric.buildActivity(SendFreeSMSActivity.class, new Intent(app, SendFreeSMSActivity.class)
				.putExtra("listingPos", listings).putExtra("sourceUserId", UserDao.getUserId(app))).setup().get());
	}

	@Test
	public void sendAFreeCobrokeSmsToTheListingsAgents() {
		signIn();
		server.put("getSmsTemplates", "{\"templates\":[{\"title\":\"Have a buyer\",\"seq\":\"1\",\"templateId\":\"3\",\"message\":\"I have a buyer for your listing.\"}]}");
		server.put("sendSMS", "{\"result\":\"SMS sent to 2 agents.\"}");
		String listings = "[{\"listingId\":\"123\",\"isMclp\":\"0\",\"sellerUserId\":\"44\"}]";
		SendFreeSMSActivity sms = openSms(listings);
		// The template request sends the listings string exactly as given.
		assertEquals(listings, lastRequest("getSmsTemplates").params().get("listingPos"));
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		waitFor(() -> texts(sms).contains("Have a buyer"));
		// The template row handles its own click, so performClick on the row is used instead of an
		// item click on the list.
		row(templates, "Have a buyer").performClick();
		settle(null);
		assertTrue(texts(sms).contains("I have a buyer for your listing."));
		click(sms, R.id.btnSendSMS);
		StubServer.Request sent = lastRequest("sendSMS");
		// The send carries the picked template's id from the reply, "3", and the same listings
		// string.
		assertEquals("3", sent.params().get("smsTemplateId"));
		assertEquals(listings, sent.params().get("listingPos"));
		// The server's result text is shown to the user as an alert message.
		waitFor(() -> alertSays("SMS sent to 2 agents."));
	}

	@Test
	public void freeSmsIsOfferedOnAnAgentsListingOnly() throws Exception {
		// Only the first listing is flagged as an agent's; the detail screen for it shows a free
		// SMS button.
		server.put(ListingSearchJobsTest.SRXS, ListingSearchJobsTest.listingResult(ListingSearchJobsTest.listing("101", "Bishan Park Condo", "1200000").put("agent", "true"),
				ListingSearchJobsTest.listing("102", "Sky Habitat", "1500000")));
		server.put("loadFullListingDetails", ListingSearchJobsTest.DETAIL.replace("\"tenure\":\"99\"", "\"tenure\":\"99\",\"latitude\":\"1.35\",\"longitude\":\"103.85\""));
		server.put("getIncludePublicListingIndicator", "{\"result\":\"1\"}");
		SearchListingsResultProjectListingsActivity results = bishanResults();
		ListView list = ListingSearchJobsTest.listings(results);
		list.getAdapter().getView(0, null, list).performClick();
		ListingDetailViewActivity agents = next(results);
		// Waits until the detail has loaded, judged by the button text "More" and the address from
		// the detail reply.
		waitFor(() -> "More".equals(((TextView) agents.findViewById(R.id.btnMore)).getText().toString())
				&& "5 Bishan Street 13".equals(((TextView) agents.findViewById(R.id.textView_address)).getText().toString()));
		assertTrue(agents.findViewById(R.id.btnFreeSMS).isShown());
		click(agents, R.id.btnFreeSMS);
		assertEquals(SendFreeSMSActivity.class.getName(), shadowOf(agents).getNextStartedActivity().getComponent().getClassName());

		list.getAdapter().getView(1, null, list).performClick();
		ListingDetailViewActivity other = next(results);
		// For the second listing the same button reads "Call", and the free SMS button is not
		// shown.
		waitFor(() -> "Call".equals(((TextView) other.findViewById(R.id.btnMore)).getText().toString()));
		assertFalse(other.findViewById(R.id.btnFreeSMS).isShown());
	}

	@Test
	public void registerForPushAndShowAChatNotification() {
		signIn();
		Intent registration;
		// Skips other services started during sign-in until the push registration intent is found;
		// if none is found the loop ends on null.
		do {
			registration = shadowOf(app).getNextStartedService();
		} while (registration != null && !"com.google.android.c2dm.intent.REGISTRATION".equals(registration.getAction()));
		assertEquals("sg.eldaza.mobile.dwg.activity.C2DMReceiver", registration.getComponent().getClassName());
		// Runs the receiver service on the registration intent; the token it reports is the
		// registration intent's registration_id together with the signed-in email.
		org.robolectric.Robolectric.buildIntentService(sg.eldaza.mobile.dwg.activity.C2DMReceiver.class, registration).create().handleIntent();
		StubServer.Request token = lastRequest("registerAPNSToken");
		assertEquals(registration.getStringExtra("registration_id"), token.params().get("token"));
		assertEquals(EMAIL, token.params().get("username"));

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("conversationId", "c9").putExtra("payload", "See you at 3")
				.putExtra("otherUserName", "Alice Tan").putExtra("dateSent", "2026-12-01 10:00:00");
		// A pushed chat message; the service shows a notification for it.
		org.robolectric.Robolectric.buildIntentService(sg.eldaza.mobile.dwg.activity.C2DMReceiver.class, push).create().handleIntent();
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The notification text is "sender name: payload", and tapping it opens the conversations
		// list.
		assertEquals("Alice Tan: See you at 3", shadowOf(shown).getContentText().toString());
		assertEquals(SSMConversationsActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aPushedChatMessageIsKeptWithItsConversation() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("conversationId", "c9").putExtra("messageId", "m9").putExtra("payload", "See you at 3")
				.putExtra("otherUser", "21").putExtra("otherUserName", "Alice Tan").putExtra("dateSent", "2026-12-01 10:00:00");
		// The push is handled only after sign-in, so the message is stored for the signed-in user.
		MainActivity main = signIn("HRB", "goToSSM");
		org.robolectric.Robolectric.buildIntentService(sg.eldaza.mobile.dwg.activity.C2DMReceiver.class, push).create().handleIntent();
		// The server returns no conversations, so a row showing the pushed text must come from
		// local storage.
		server.put("loadSsmConversations", "{\"Success\":[]}");
		tap(main, "goToSSM");
		SSMConversationsActivity chats = next(main);
		waitFor(() -> texts(chats).contains("See you at 3"));
		sg.eldaza.mobile.dao.SSMMessageDao messages = new sg.eldaza.mobile.dao.SSMMessageDao(app);
		messages.open();
		// The pushed message is kept under its message id in the local message store.
		assertEquals("See you at 3", messages.getSsmMessageById("m9").getMessage());
		messages.close();
	}

	@Test
	public void smsLimitHitOffersARequestAndOtherErrorsCloseTheScreen() {
		signIn();
		// limitHit 1 marks the free SMS limit being reached; the alert shown then offers to
		// request more.
		server.put("getSmsTemplates", "{\"error\":\"You have used your 50 free SMS.\",\"errorTitle\":\"Limit reached\",\"limitHit\":1}");
		server.put("sendSmsLimitEmail", "{\"result\":\"Your request has been sent.\"}");
		SendFreeSMSActivity sms = openSms("[]");
		// Waits up to 30000 ms for the limit alert.
		waitUntil(() -> alertSays("You have used your 50 free SMS."), 30000);
		assertEquals("You have used your 50 free SMS.", alertMessage());
		// Confirming the limit alert sends the limit request email, and the server's result text
		// is shown next.
		confirm();
		lastRequest("sendSmsLimitEmail");
		waitFor(() -> "Your request has been sent.".equals(alertMessage()));

		// With limitHit 0 the error is shown, and confirming it closes the screen instead of
		// offering a request.
		server.put("getSmsTemplates", "{\"error\":\"SMS is not available now.\",\"limitHit\":0}");
		SendFreeSMSActivity other = openSms("[]");
		waitFor(() -> "SMS is not available now.".equals(alertMessage()));
		confirm();
		assertTrue(other.isFinishing());
	}

	@Test
	public void aNewsSearchWithoutResultsShowsTheNoResultText() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		PropertyNewsActivity news = open(null, "goToPropertyNews");
		waitFor(() -> texts(news).contains("Prices rise"));
		// The search reply is an empty array.
		server.put("loadOnlineCommunicationsWithOptionalSearch", "{\"result\":[]}");
		click(news, R.id.imgBtnSearch);
		TextView search = news.findViewById(R.id.et_search_bar);
		type(news, R.id.et_search_bar, "condo");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(null);
		// The no-result text is shown and the search list is hidden.
		assertEquals(View.VISIBLE, news.findViewById(R.id.noResultTextView).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.searchListView).getVisibility());
	}

	@Test
	public void playAListingsVideoFromItsDetail() throws Exception {
		server.put(ListingSearchJobsTest.SRXS, ListingSearchJobsTest.listingResult(ListingSearchJobsTest.listing("101", "Bishan Park Condo", "1200000"), null));
		// The listing has one video whose url carries a query part; the expected id "ab_C-12" is
		// the path segment without "?t=5".
		server.put("loadFullListingDetails", ListingSearchJobsTest.DETAIL.replace("\"tenure\":\"99\"", "\"tenure\":\"99\",\"videoPOs\":[{\"url\":\"https://youtu.be/ab_C-12?t=5\"}]"));
		server.put("getIncludePublicListingIndicator", "{\"result\":\"0\"}");
		SearchListingsResultProjectListingsActivity results = bishanResults();
		ListView list = ListingSearchJobsTest.listings(results);
		list.getAdapter().getView(0, null, list).performClick();
		ListingDetailViewActivity detail = next(results);
		android.widget.Gallery photos = detail.findViewById(R.id.gallery_bigView);
		// The big photo gallery holds one entry for the video, so its adapter must report a count
		// of 1 before the play icon is read.
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
		View play = photos.getAdapter().getView(0, null, photos).findViewById(R.id.imgYoutubeVideo);
		// The entry's play icon is shown and opens the video player.
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		VideoPlayerActivity player = next(detail);
		assertTrue(texts(player).contains("Video ab_C-12 (no player here)"));
	}

	@Test
	public void sendAPhotoFromTheLibraryOrTheCamera() throws Exception {
		SSMMessageActivity chat = openAliceChat();
		// a photo in the device's gallery (the media store), as the picker hands it back
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// An 8 by 8 JPEG, used both for the library photo and for the camera shot.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
		android.content.ContentValues row = new android.content.ContentValues();
		row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "view.jpg");
		// Inserting into the media store gives the Uri a DATA path; the file is written there
		// afterwards so the picked Uri resolves to real bytes.
		android.net.Uri picked = chat.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		android.database.Cursor stored = chat.getContentResolver().query(picked, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null);
		stored.moveToFirst();
		java.io.File file = new java.io.File(stored.getString(0));
		stored.close();
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), jpeg.toByteArray());
		click(chat, R.id.imageButton_ssmCamera);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// Item 1 starts a pick intent; its result is handed back with the media store Uri.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// A confirmation alert comes before the upload; nothing is sent until it is confirmed.
		assertEquals(chat.getString(R.string.ssm_send_image_confirmation), alertMessage());
		confirm();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.files().containsKey("filename")));
		StubServer.Request sent = server.requests().stream().filter(r -> r.files().containsKey("filename")).findFirst().get();
		assertEquals("sendSsm", sent.params().get("action"));
		// The photo goes through the send action with sendingPhoto "Yes" and the open
		// conversation's id.
		assertEquals("Yes", sent.params().get("sendingPhoto"));
		assertEquals("c1", sent.params().get("conversationId"));
		// The recorded upload size equals the file's length, so the picked photo was sent as it
		// is.
		assertEquals(file.length(), (long) sent.files().get("filename"));

		click(chat, R.id.imageButton_ssmCamera);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(chat).getNextStartedActivity();
		// Item 0 starts a capture intent; the test writes the JPEG to the file named by
		// EXTRA_OUTPUT before returning the result.
		java.io.File shot = new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		java.nio.file.Files.write(shot.toPath(), jpeg.toByteArray());
		// The camera result has no data intent, so the screen reads the photo from the output file
		// it named.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> server.requests().stream().filter(r -> r.files().containsKey("filename")).count() == 2);
		// The second upload is the camera shot, of the same length as the written file.
		assertEquals(shot.length(), (long) server.requests().stream().filter(r -> r.files().containsKey("filename")).reduce((x, y) -> y).get().files().get("filename"));
	}

	@Test
	public void aGalleryPhotoIsRotatedOnlyByItsOrientationAndThePickedFileIsKept() throws Exception {
		SSMMessageActivity chat = openAliceChat();
		// Same check as in the client chat, here through the chat's library option with a
		// confirmation for each photo.
		android.net.Uri turned = galleryPhoto(chat, "turned.jpg", android.media.ExifInterface.ORIENTATION_ROTATE_90);
		android.net.Uri plain = galleryPhoto(chat, "plain.jpg", android.media.ExifInterface.ORIENTATION_UNDEFINED);
		byte[] before = java.nio.file.Files.readAllBytes(galleryFile(chat, turned).toPath());
		for (android.net.Uri picked : Arrays.asList(turned, plain)) {
			click(chat, R.id.imageButton_ssmCamera);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
			confirm();
		}
		waitFor(() -> server.requests().stream().filter(r -> r.files().containsKey("filename")).count() == 2);
		assertTrue(Arrays.equals(before, java.nio.file.Files.readAllBytes(galleryFile(chat, turned).toPath())));
		assertEquals(galleryFile(chat, plain).length(), (long) server.requests().stream().filter(r -> r.files().containsKey("filename")).reduce((x, y) -> y).get().files().get("filename"));
	}

	@Test
	public void anAppointmentGoesToTheCalendarAtThePickedDateAndTime() {
		signIn();
		// A template whose message contains [datetime] makes the screen offer date and time
		// pickers.
		server.put("getSmsTemplates", "{\"templates\":[{\"title\":\"Viewing\",\"seq\":\"1\",\"templateId\":\"12\",\"message\":\"Viewing on [datetime].\"}]}");
		SendFreeSMSActivity sms = openSms("[{\"listingId\":\"123\",\"isMclp\":\"0\",\"sellerUserId\":\"44\"}]");
		ListView templates = sms.findViewById(R.id.listViewSmsCobrokeMenu);
		waitFor(() -> texts(sms).contains("Viewing"));
		row(templates, "Viewing").performClick();
		settle(null);
		((android.widget.DatePicker) sms.findViewById(R.id.datePickerScheduled)).updateDate(2027, 2, 15);
		android.widget.TimePicker time = sms.findViewById(R.id.timePickerScheduled);
		time.setCurrentHour(14);
		time.setCurrentMinute(30);
		click(sms, R.id.btnAddToCalendar);
		// The calendar intent's beginTime is epoch millis; read back in the default time zone it
		// gives the picked fields.
		Intent event = shadowOf(sms).getNextStartedActivity();
		java.util.Calendar begin = java.util.Calendar.getInstance();
		begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
		assertEquals(List.of(2027, 2, 15, 14, 30), List.of(begin.get(java.util.Calendar.YEAR), begin.get(java.util.Calendar.MONTH),
				begin.get(java.util.Calendar.DAY_OF_MONTH), begin.get(java.util.Calendar.HOUR_OF_DAY), begin.get(java.util.Calendar.MINUTE)));
		// The event must not be all-day; the default true makes a missing extra fail this check.
		assertFalse(event.getBooleanExtra("allDay", true));
	}

	@Test
	public void aCancelledChatSelectionIsNotDeletedLater() {
		SSMConversationsActivity chats = openChats();
		click(chats, "Edit");
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		click(row(list, "Bob Lim"), R.id.checkbox_message);
		// Cancel leaves edit mode; on entering it again, the earlier checked row must not still be
		// selected.
		click(chats, "Cancel");
		click(chats, "Edit");
		click(chats, "Delete");
		// Delete with nothing selected shows the no-selection alert.
		assertEquals(chats.getString(R.string.ssm_noConversationSelected), alertMessage());
	}

	@Test
	public void aChatArrivingAfterTheListWasShownCanBeSelected() {
		SSMConversationsActivity chats = openChats();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("conversationId", "c9").putExtra("messageId", "m9").putExtra("payload", "Call me")
				.putExtra("otherUser", "31").putExtra("otherUserName", "Dan Koh").putExtra("dateSent", "2026-12-04 10:00:00");
		// A push for a conversation not in the list that was loaded; the list is expected to show
		// it.
		org.robolectric.Robolectric.buildIntentService(sg.eldaza.mobile.dwg.activity.C2DMReceiver.class, push).create().handleIntent();
		tap(chats, "showSearchBar");
		// Searching brings up the pushed conversation, which can then be selected like the others.
		type(chats, R.id.edittext_ssmSearch, "Dan");
		waitFor(() -> texts(chats).contains("Dan Koh"));
		click(chats, "Edit");
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		click(row(list, "Dan Koh"), R.id.checkbox_message);
		click(chats, "Delete");
		confirm();
		// Deleting it sends the pushed conversation's id, c9.
		assertEquals("[\"c9\"]", lastRequest("deleteLeaveSSM").params().get("conversationIds"));
	}

	@Test
	public void aCancelledChatSelectionStaysClearedWhenTheSearchChanges() {
		SSMConversationsActivity chats = openChats();
		tap(chats, "showSearchBar");
		type(chats, R.id.edittext_ssmSearch, "Bob");
		waitFor(() -> !texts(chats).contains("Alice Tan"));
		click(chats, "Edit");
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
		click(row(list, "Bob Lim"), R.id.checkbox_message);
		// The click is limited to the edit bar, so it hits the edit bar's Cancel rather than
		// another Cancel on screen.
		click(chats.findViewById(R.id.viewGroup_actionBar_ssm_edit), "Cancel");
		// Clearing the search brings back every chat; the row checked before Cancel must come back
		// unchecked.
		type(chats, R.id.edittext_ssmSearch, "");
		waitFor(() -> texts(chats).contains("Alice Tan"));
		click(chats, "Edit");
		assertFalse(((android.widget.CheckBox) row(list, "Bob Lim").findViewById(R.id.checkbox_message)).isChecked());
	}

	@Test
	public void aCancelledMemberSelectionRemovesNobodyLater() {
		SSMMessageChatInfoGroupActivity group = openTeamEastInfo();
		ListView members = group.findViewById(R.id.listview_ssmChatInfoGrpMembers);
		click(group, R.id.actionButton);
		// The member is checked through a row built by the adapter, then the selection is
		// cancelled.
		adapterRow(members, "Bob Lim").findViewById(R.id.checkBox_check).performClick();
		click(group, "Cancel");
		click(group, R.id.actionButton);
		click(group, "Delete");
		// After Cancel and re-entering selection, Delete with no member selected shows the
		// no-selection alert after confirmation.
		confirm();
		assertEquals(group.getString(R.string.ssm_noConversationSelected), alertMessage());
	}

	@Test
	public void aFailedLoadMoreKeepsTheNewsShownAndAsksForThatPageAgain() {
		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		PropertyNewsActivity news = open(null, "goToPropertyNews");
		waitFor(() -> texts(news).contains("Prices rise"));
		com.costum.android.widget.LoadMoreListView list = news.findViewById(R.id.newsListView);
		// A reply that is not JSON, so the next page fails to load.
		server.put("loadOnlineCommunicationsWithOptionalSearch", "Service Unavailable");
		// Entering the touch-scroll state first, then reporting the last item as visible, is what
		// makes the list ask for more.
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, list.getCount() - 1, 1, list.getCount());
		settle(null);
		// The failed request asks for page "1", and the first page stays shown.
		assertEquals("1", lastRequest("loadOnlineCommunicationsWithOptionalSearch").params().get("page"));
		assertTrue(texts(news).toString(), texts(news).contains("Prices rise"));

		server.put("loadOnlineCommunicationsWithOptionalSearch", NEWS);
		// Scrolling to the end again with a good reply asks for page "1" once more instead of
		// moving past the failed page.
		list.onScroll(list, list.getCount() - 1, 1, list.getCount());
		settle(null);
		assertEquals("1", lastRequest("loadOnlineCommunicationsWithOptionalSearch").params().get("page"));
		// Three requests in all: the first load, the failed page and its retry.
		assertEquals(3, server.requests().stream().filter(r -> "loadOnlineCommunicationsWithOptionalSearch".equals(r.params().get("action"))).count());
	}
}
