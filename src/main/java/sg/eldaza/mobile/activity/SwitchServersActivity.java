/*
 * Lets the user change the app's base server URL and handle some account switches. The URL can
 * come from a list fetched from a remote endpoint plus a few fixed entries, or from a host the
 * user types in. setViews runs initialModels, initialViews and refreshViews in that order.
 * refreshViews fetches the list only in FROM_SERVER mode when serversUrls is null, and otherwise
 * goes straight to refreshViewsAfterDataSource, which redraws both containers from choiceType,
 * serverKeyIn and serversUrls. Confirming either choice stores the URL through
 * PackageUtil.setBaseUrl and finishes the activity.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SwitchServersActivity
	extends BaseActivity
{
	/**
	 * Picks which container is visible; refreshViews and refreshViewsAfterDataSource both branch
	 * on it.
	 */
	private enum ChoiceType
	{
		FROM_SERVER,
		KEY_IN,
	}
	
	/**
	 * One row of the server list: the label shown and the URL stored unchanged when the row is
	 * confirmed.
	 */
	private class ServerUrl
	{
		private String name;
		private String url;
		
		public ServerUrl(String name, String url)
		{
			this.name = name;
			this.url = url;
		}
	}
	
	/** Model */
	private ChoiceType choiceType;
	/**
	 * Mirrors the key-in field through its text watcher, so the submit handler reads this instead
	 * of querying the EditText.
	 */
	private String serverKeyIn;
	/**
	 * Null means the list has not been fetched, or was reset by the load action, and makes
	 * refreshViews request it again.
	 */
	private List<ServerUrl> serversUrls;
	/** View */
	private Button buttonSubmitKeyIn;
	private Button buttonLogoutAsAgent;
	private ActionsLinearLayout actionBar;
	private TextView textViewCurrentServer;
	private ViewGroup viewGroupKeyInContainer;
	private ViewGroup viewGroupFromServerContainer;
	private EditText editTextKeyInServer;
	
	
	@Override
	int getRootLayout()
	{
		return R.layout.switch_servers;
	}
	
	@Override
	void getParametersFromIntent()
	{
	}
	
	@Override
	protected boolean hasQuickMenu()
	{
		return false;
	}
	
	@Override
	void setViews()
	{
		// Order matters: choiceType must be set before refreshViews reads it, and the views must
		// be bound before refreshViewsAfterDataSource touches them.
		initialModels();
		initialViews();
		refreshViews();
	}
	
	private void initialViews()
	{
		//** Bar
		((View) findViewById(R.id.imageView_back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		// Agent LogOut
		buttonLogoutAsAgent = ((Button) findViewById(R.id.btnLogOutFromAgentAccount));
		Button btnLogIn = ((Button) findViewById(R.id.btnLoginWithAgent));
		UserPO loginUser = UserDao.getLoginUser(this);
		// With no logged-in user neither button's visibility is set here, so the layout's defaults
		// stand.
		if (loginUser != null)
	    {
	      if (loginUser.getIsAgentUser())
	      {
	        this.buttonLogoutAsAgent.setVisibility(View.VISIBLE);
	        btnLogIn.setVisibility(View.GONE);
	      }
	      else
	      {
	        this.buttonLogoutAsAgent.setVisibility(View.GONE);
	        btnLogIn.setVisibility(View.VISIBLE);
	      }
	    }
	    this.buttonLogoutAsAgent.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        UserPO userPO = new UserPO();
	        // Clears the agent flag on the default user record and persists it through updateUser;
	        // the button visibility chosen above is not recomputed afterwards.
	        userPO = UserDao.getDefaultUser(SwitchServersActivity.this);
	        userPO.setIsAgentUser(false);
	        UserDao userDao = new UserDao(SwitchServersActivity.this);
	        userDao.updateUser(userPO);
	        UIUtil.getAlertDialogAndClose(SwitchServersActivity.this, "Agent Connect", "Logout Successfully!").show();
	      }
	    });
		
		//** Body
		textViewCurrentServer = (TextView) findViewById(R.id.textView_currentServer);
		// Shows the URL in effect when the screen opens; confirming a new one finishes the
		// activity, so this text never needs updating.
		textViewCurrentServer.setText(PackageUtil.getBaseUrl(this));
		
		/** Action Bar */
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar
				.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.switchServers_loadFromServer),
						true, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								choiceType = ChoiceType.FROM_SERVER;
								// Dropping the cached list forces refreshViews to fetch again, so
								// this action reloads even when rows are already shown.
								serversUrls = null;
								refreshViews();
							}
						}))
				.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.switchServers_manuallyKeyIn),
						true, new View.OnClickListener()
						{
	
							@Override
							public void onClick(View v)
							{
								// Key-in mode never triggers a fetch; refreshViews goes straight
								// to redrawing.
								choiceType = ChoiceType.KEY_IN;
								refreshViews();
							}
	
						}))
				.setBarColor(Color.parseColor("#6097F9"))
				.drawActionBar();
		
		/** Key In Field */
		viewGroupKeyInContainer = (ViewGroup) findViewById(R.id.viewGroup_keyInContainer);
		viewGroupKeyInContainer.setVisibility(View.GONE);
		
		editTextKeyInServer = (EditText) findViewById(R.id.editText_keyInServer);
		editTextKeyInServer.addTextChangedListener(new AfterTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Also fires when refreshViewsAfterDataSource calls setText(serverKeyIn), which
				// writes back the same value.
				serverKeyIn = s.toString();
			}
		});
		
		/** Submit Button */
		buttonSubmitKeyIn = (Button) findViewById(R.id.button_submitKeyIn);
		buttonSubmitKeyIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Null or empty text gets an alert instead of the confirmation dialog.
				if (StringUtil.isNullOrEmpty(serverKeyIn))
				{
					UIUtil.getAlertDialogWithoutTitle(SwitchServersActivity.this, getString(R.string.switchServers_serverUrlIsEmpty)).show();
				}
				else
				{
					new AlertDialog.Builder(SwitchServersActivity.this)
							.setTitle(R.string.confirmation)
							.setMessage(getString(R.string.switchServers_setNewServerTo, serverKeyIn))
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									PackageUtil.setBaseUrl(SwitchServersActivity.this, "http://" + serverKeyIn);
									finish();
								}
							}).create().show();
				}
			}
		});
		
		/** From Server Container */
		viewGroupFromServerContainer = (ViewGroup) findViewById(R.id.viewGroup_fromServerContainer);
	}
	
	private void initialModels()
	{
		choiceType = ChoiceType.FROM_SERVER;
		// Seeds the text that refreshViewsAfterDataSource writes into the key-in field.
		serverKeyIn = "192.168.1.XXX:8080";
	}
	
	private void refreshViews()
	{
		// Fetches only when the list is wanted and not yet loaded; every other case redraws from
		// the current state at once.
		if (choiceType == ChoiceType.FROM_SERVER
				&& serversUrls == null)
		{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", "findAllServers");
			String superAccountId = PackageUtil.getSuperAccountId(this);
			// userId is sent only when a super account id is stored.
			if (!StringUtil.isNullOrEmpty(superAccountId))
		    {
		      parameters.put("userId", superAccountId);
		    }
			new SimpleRequestResponseTask(this, "https://www.listings.example/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
			{
				@Override
				public void handleResponse(JSONObject json) throws Exception
				{
					// The "result" value is itself a JSON text of name-to-URL pairs. Parsing it
					// into a LinkedHashMap keeps the response's key order for the rows, so
					// {"A":"u1","B":"u2"} gives rows A then B.
					String value = json.getString("result");
					Map<String, String> mapUrlsStr = new Gson().fromJson(value, new TypeToken<LinkedHashMap<String, String>>(){}.getType());
					if (mapUrlsStr == null
							|| mapUrlsStr.size() == 0)
					{
						// On an empty or null map serversUrls stays null, so no rows are drawn and
						// the next FROM_SERVER refresh fetches again.
						UIUtil.getAlertDialogWithoutTitle(SwitchServersActivity.this, getString(R.string.noResult)).show();
					}
					else
					{
						if (serversUrls == null)
						{
							serversUrls = new ArrayList<ServerUrl>();
						}
						// Clearing first keeps a repeated response from doubling the rows.
						serversUrls.clear();
						
						for (String key : mapUrlsStr.keySet())
						{
							serversUrls.add(new ServerUrl(key, mapUrlsStr.get(key)));
						}
						// Fixed servers appended after the ones from the response
						serversUrls.add(new ServerUrl("For Sales Demo", "http://www.trainer.example:777"));
						serversUrls.add(new ServerUrl("Main ", "https://www.listings.example"));
						serversUrls.add(new ServerUrl("Server 3", "http://203.0.113.10:8080"));
						serversUrls.add(new ServerUrl("Developer's Local", "http://192.168.3.101:8080"));
						
						// Redraws only once the list is complete, including the fixed entries.
						refreshViewsAfterDataSource();
					}
				}
			}).setCloseWhenError(false).setCheckResponse(false).executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor());
		}
		else
		{
			refreshViewsAfterDataSource();
		}
	}
	
	/**
	 * Rebuilds every row from serversUrls on each call. It is also the point where the key-in
	 * field is overwritten with serverKeyIn.
	 */
	private void refreshViewsAfterDataSource()
	{
		/** Key In Container */
		if (choiceType == ChoiceType.KEY_IN)
		{
			viewGroupKeyInContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			viewGroupKeyInContainer.setVisibility(View.GONE);
		}
		
		/** Key In Server */
		editTextKeyInServer.setText(serverKeyIn);
		
		/** Select From Server */
		viewGroupFromServerContainer.removeAllViews();
		// Rows were removed above in every mode, so rebuilding here never duplicates them, and
		// key-in mode leaves the container empty.
		if (choiceType == ChoiceType.FROM_SERVER)
		{
			viewGroupFromServerContainer.setVisibility(View.VISIBLE);
			
			// While a fetch is pending the container is shown with no rows.
			if (serversUrls != null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view;
				// Each listener captures its own final server, so a row confirms only its own URL.
				for (final ServerUrl server : serversUrls)
				{
					// Inflate server row
					view = inflater.inflate(R.layout.switch_servers_row, viewGroupFromServerContainer, false);
					// Set item title
					TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
					textViewName.setText(server.name);
					// Set item link
					TextView textViewUrl = (TextView) view.findViewById(R.id.textView_url);
					textViewUrl.setText(server.url);
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							new AlertDialog.Builder(SwitchServersActivity.this)
									.setTitle(R.string.confirmation)
									.setMessage(getString(R.string.switchServers_setNewServerTo, server.url))
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Unlike the key-in path, the row's URL is stored as
											// given, with no scheme added.
											PackageUtil.setBaseUrl(SwitchServersActivity.this, server.url);
											finish();
										}
									}).create().show();
						}
					});
					// Add view
					viewGroupFromServerContainer.addView(view);
				}
			}
		}
		else
		{
			viewGroupFromServerContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Has the View-parameter signature that XML onClick handlers use, and opens the agent login
	 * screen.
	 */
	public void loginAsAgent(View v)
	{
		Intent intent = new Intent(this, AgentLoginActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * items and circleIds are parallel arrays matched by index: the tapped position "which"
	 * selects the id stored through UserDao.setAlsCircleId. Both arrays must keep the same length
	 * and order.
	 */
	public void setALSCircle(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = new String[] { "Group A (4022)", "Group B (1781)", "Group C (341)", "Group D (322)", "Group E (4012)", "Group F (1212)", "Group G (311)", "Group H (3952)", "Group I (1041)", "Group J (2962)", "Group K (4002)", " Cancel Als Login"};
		final String[] circleIds = new String[] { "4022", "1781", "341", "322", "4012", "1212", "311", "3952", "1041", "2962", "4002", ""};
		
		builder.setTitle("").setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UserDao.setAlsCircleId(SwitchServersActivity.this, circleIds[which]);
				Toast.makeText(SwitchServersActivity.this, "Changed Successfully", Toast.LENGTH_LONG).show();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
			
		});
		
		Dialog dialog = builder.create();
	    // requestWindowFeature has to run before show, because Android rejects it once the
	    // dialog's content is in place.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.show();
	}
}
