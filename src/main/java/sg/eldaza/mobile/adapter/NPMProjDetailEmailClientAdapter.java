/*
 * Shows the given clients' names and emails, reusing inflated rows. A row tap calls the fragment's
 * emailClient with that row's client. The list is read from the field on each call, so setClients
 * swaps it without notifying, and the caller must notify for the list to redraw. The list must not
 * be null, as getCount reads its size.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;

/**
 * The project details email popup's client list: name and email per client. A tap adds that
 * client's email to the popup's address field.
 */
public class NPMProjDetailEmailClientAdapter extends BaseAdapter {
	private List<NewProjectClientPO> clients;
	private Context context;
	private NPMProjectDetailsFragment fragment;

	public NPMProjDetailEmailClientAdapter(Context context, List<NewProjectClientPO> clients, NPMProjectDetailsFragment fragment) {
		this.context = context;
		this.clients = clients;
		this.fragment = fragment;
	}

	public void setClients(List<NewProjectClientPO> clients) {
		this.clients = clients;
	}

	@Override
	public int getCount() {
		return clients.size();
	}

	@Override
	public Object getItem(int position) {
		return clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is zero, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching gives the row the list's layout
			// params.
			convertView = inflater.inflate(R.layout.npm_elevation_plan_email_client_row, parent, false);
		}
		final NewProjectClientPO clientPO = clients.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.textView_name);
		TextView contactTV = (TextView) convertView.findViewById(R.id.textView_contact);
		nameTV.setText(clientPO.getName());
		contactTV.setText(clientPO.getEmail());

		// Rebound on every call so a tap emails the client now shown in this row.
		convertView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				fragment.emailClient(clientPO);
			}
		});

		return convertView;
	}
}
