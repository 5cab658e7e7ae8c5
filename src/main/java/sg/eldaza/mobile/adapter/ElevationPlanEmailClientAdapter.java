/*
 * Lists new-project clients by name and contact and narrows the list by a search text.
 * originalClients keeps a full copy of the client list, set in the constructor and in setClients.
 * The filter searches that copy and writes the matches into clients, which is the same list that
 * was handed in. Touching a row passes its client to the fragment's emailClientFloorPlan.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.util.Log;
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
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.fragment.NPMElevationPlanFragment;

public class ElevationPlanEmailClientAdapter extends BaseAdapter implements Filterable{
	private List<NewProjectClientPO> clients;
	/**
	 * Full copy of the clients that the filter always searches, so a shorter search after a longer
	 * one can still bring entries back.
	 */
	private List<NewProjectClientPO> originalClients;
	private Context context;
	private NPMElevationPlanFragment fragment;

	public ElevationPlanEmailClientAdapter(Context context,
								List<NewProjectClientPO> clients,
			NPMElevationPlanFragment fragment) {
		this.clients = clients;
		this.context = context;
		this.fragment = fragment;
		originalClients = new ArrayList<NewProjectClientPO>();
		originalClients.addAll(clients);
	}

	public List<NewProjectClientPO> getClients() {
		return clients;
	}

	/**
	 * Takes the given list as the shown list and refreshes the snapshot from it, so later searches
	 * run over the new clients.
	 */
	public void setClients(List<NewProjectClientPO> clients) {
		this.clients = clients;
		originalClients.clear();
		originalClients.addAll(clients);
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.npm_elevation_plan_email_client_row, parent, false);
		}
		final NewProjectClientPO clientPO = clients.get(position);
		TextView nameTV = (TextView) convertView.findViewById(R.id.textView_name);
		TextView contactTV = (TextView) convertView.findViewById(R.id.textView_contact);


		nameTV.setText(clientPO.getName());
		// Contact shows the mobile, falls back to the email when there is no mobile, and shows
		// both on two lines as "mobile /\nemail" when both exist.
		String contact = clientPO.getMobile();
		if(StringUtil.isNullOrEmpty(contact))
			contact = clientPO.getEmail();
		else if(!StringUtil.isNullOrEmpty(clientPO.getEmail()))
			contact	+= " /\n"+clientPO.getEmail();
		contactTV.setText(contact);

		// The listener is replaced on each bind, so a recycled row always acts on the client now
		// shown at its position.
		convertView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				fragment.emailClientFloorPlan(clientPO);
			}
		});


		return convertView;
	}


		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@SuppressWarnings({"unused", "unchecked"})
				@Override
				protected void publishResults(CharSequence constraint,
											  FilterResults results) {

					// Matches from performFiltering replace the contents of clients here, then
					// the list is redrawn.
					clients.clear();
					clients.addAll((List<NewProjectClientPO>) results.values);
					notifyDataSetChanged();

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Matches are handed back in results and copied into clients in publishResults.
					FilterResults results = new FilterResults();

					List<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();
					// Matching is a case-insensitive substring test on name, mobile and email,
					// with null fields read as empty. An empty keyword is found in every string,
					// so it returns all clients.
					String searchKeyword = constraint.toString();
					String name, mobile, email;
					for(NewProjectClientPO client : originalClients){
						name = client.getName() == null ? "" : client.getName();
						mobile = client.getMobile() == null ? "" : client.getMobile();
						email = client.getEmail() == null ? "" : client.getEmail();

						if(name.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1 ||
								mobile.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1||
								email.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1){
							Log.e("in filter", name);
							resultClients.add(client);
						}
					}

					results.values = resultClients;
					results.count = resultClients.size();

					return results;
				}
			};
			return filter;
		}


}
