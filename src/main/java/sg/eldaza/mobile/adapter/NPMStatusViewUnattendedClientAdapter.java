/*
 * Lists unattended clients on the status view, with a search filter and a "serve" action on each
 * row. Touching a row's serve label hands that client to NPMStatusViewFragment.addNewClient. The
 * filter searches a private snapshot (originalClientsList) and rewrites the displayed list in
 * place. setClients replaces both the displayed list and the snapshot.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.fragment.NPMStatusViewFragment;

public class NPMStatusViewUnattendedClientAdapter extends BaseAdapter
		implements Filterable {
	/**
	 * This is the displayed list; publishResults clears and refills it.
	 */
	private List<NewProjectClientPO> clients;

	private NPMStatusViewFragment fragment;

	/**
	 * The snapshot that every search runs over. It is rebuilt only by the constructor and by
	 * setClients.
	 */
	private List<NewProjectClientPO> originalClientsList;

	private Context context;

	public NPMStatusViewUnattendedClientAdapter(Context context,
			NPMStatusViewFragment fragment, List<NewProjectClientPO> clients) {
		this.clients = clients;
		this.fragment = fragment;
		this.context=context;
		this.originalClientsList = new ArrayList<NewProjectClientPO>();
		this.originalClientsList.addAll(clients);
	}

	public List<NewProjectClientPO> getClients() {
		return clients;
	}

	/**
	 * The new list becomes the displayed list and its contents are copied into the snapshot. No
	 * redraw is triggered here.
	 */
	public void setClients(List<NewProjectClientPO> clients) {
		this.clients = clients;
		this.originalClientsList.clear();
		this.originalClientsList.addAll(clients);
	}

	public int getCount() {
		return clients.size();
	}

	public Object getItem(int position) {
		return clients.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.npm_status_view_unattended_client_row, parent,
					false);
		}

		final NewProjectClientPO clientPO = clients.get(position);
		TextView nameTV = (TextView) convertView
				.findViewById(R.id.textView_name);
		TextView mobileTV = (TextView) convertView
				.findViewById(R.id.textView_mobile);
		TextView serveTV = (TextView) convertView
				.findViewById(R.id.textView_serve);
		nameTV.setText(clientPO.getName());
		mobileTV.setText(clientPO.getMobile());
		// The touch listener is replaced on each bind, so the serve action always targets the
		// client the row currently shows.
		serveTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				fragment.addNewClient(clientPO);
			}
		});

		return convertView;
	}

	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// If no values come back, the list is left unchanged, but the view is still
				// redrawn.
				if (results.values != null) {
					clients.clear();
					clients.addAll((List<NewProjectClientPO>) results.values);
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				List<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();

				// Do search
				String searchKeyword = constraint.toString();
				for (NewProjectClientPO client : originalClientsList) {
					String name = client.getName();
					// A null mobile or email is searched as "", but the name must be non-null or
					// toLowerCase throws.
					String mobile = client.getMobile() == null ? "" : client.getMobile();
					String email = client.getEmail() == null ? "" : client.getEmail();
					if (name.toLowerCase().indexOf(
							searchKeyword.toLowerCase()) > -1
							|| mobile.toLowerCase().indexOf(
									searchKeyword.toLowerCase()) > -1
							|| email.toLowerCase().indexOf(
									searchKeyword.toLowerCase()) > -1) {
						resultClients.add(client);
					}
				}
				// Results are handed to publishResults, which writes them into the shown list
				// on the UI thread and redraws.
				results.values = resultClients;
				results.count = resultClients.size();

				return results;
			}
		};
		return filter;
	}

}
