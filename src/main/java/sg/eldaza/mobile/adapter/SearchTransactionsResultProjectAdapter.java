/*
 * Binds project rows for transaction search results: name, tenure, district, an unread badge, an
 * optional distance line, a transaction summary and a project photo. The two constructors differ
 * only in the distance flag, which defaults to false. Photos load through one ImageLoader per
 * adapter. An http or https URL is used as is, while any other value is treated as a path appended
 * to the app's base URL, with spaces encoded in both cases. Tapping the photo opens the photo
 * activity with the project attached.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import sg.eldaza.mobile.activity.ProjectPhotoActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.image.ImageLoader;

public class SearchTransactionsResultProjectAdapter extends BaseAdapter {

	private Context context;
	private List<ProjectPO> projects;
	private boolean showDistanceFromProject = false;
	/**
	 * Created with the "listing" argument in both constructors and shared by every row this
	 * adapter binds.
	 */
	public ImageLoader imageLoader;

	public SearchTransactionsResultProjectAdapter(Context context, List<ProjectPO> projects) {
		this.context = context;
		this.projects = projects;
		imageLoader = new ImageLoader(context,"listing");
	}

	public SearchTransactionsResultProjectAdapter(Context context, List<ProjectPO> projects, boolean showDistanceFromProject) {
		this.context = context;
		this.projects = projects;
		this.showDistanceFromProject = showDistanceFromProject;
		imageLoader = new ImageLoader(context,"listing");
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.search_transactions_result_by_project_row, parent, false);
		}

		final ProjectPO projectPO = projects.get(position);

		TextView textViewProjectName = (TextView) view.findViewById(R.id.textView_projectName);
		textViewProjectName.setText(projectPO.getName());

		TextView textViewTenure = (TextView) view.findViewById(R.id.textView_tenure);
		textViewTenure.setText(projectPO.getTenure());

		TextView textViewDistrict = (TextView) view.findViewById(R.id.textView_district);
		textViewDistrict.setText(projectPO.getDistrictDescription());

		TextView textViewNew = (TextView) view.findViewById(R.id.TextView_New);
		if (!StringUtil.isNullOrEmpty(projectPO.getUnread())) {
			textViewNew.setVisibility(View.VISIBLE);
			textViewNew.setText(projectPO.getUnread());
		} else {
			textViewNew.setVisibility(View.GONE);
		}

		TextView textViewDistanceFromProject = (TextView) view.findViewById(R.id.textView_distanceFromProject);
		// findViewById returns null when the inflated layout has no view with this id, so the
		// distance line is optional in the row layout. When it is absent the flag is ignored.
		if (textViewDistanceFromProject != null) {
			if (showDistanceFromProject) {
				textViewDistanceFromProject.setVisibility(View.VISIBLE);
				textViewDistanceFromProject.setText(projectPO.getEstateDistanceDescription());
			} else {
				textViewDistanceFromProject.setVisibility(View.GONE);
			}
		}

		TextView textViewNumTransactions = (TextView) view.findViewById(R.id.textView_numTransactions);
		// Only a null description hides the count; an empty string still leaves the view visible,
		// with no text.
		if (projectPO.getTransactionKeyVOsDescription() != null) {
			textViewNumTransactions.setVisibility(View.VISIBLE);
			textViewNumTransactions.setText(projectPO.getTransactionKeyVOsDescription());
		} else {
			textViewNumTransactions.setVisibility(View.GONE);
		}

		ImageView projectImg = (ImageView) view.findViewById(R.id.imageView_projectImg);
		// The pending load for this ImageView is cancelled and the image cleared first. Otherwise
		// a recycled row could show the previous project's photo, either while loading or when
		// this project has no photo.
		imageLoader.cancelLoadImage(projectImg);
		projectImg.setImageDrawable(null);

		if (!StringUtil.isNullOrEmpty(projectPO.getPhotoUrl())) {
			if (URLUtil.isHttpUrl(projectPO.getPhotoUrl()) || URLUtil.isHttpsUrl(projectPO.getPhotoUrl())) {
				URI uri;
				try {
					uri = new URI(projectPO.getPhotoUrl().replaceAll(" ", "%20"));
					imageLoader.DisplayImage(uri.toString(), projectImg);
				} catch (URISyntaxException e) {}
			} else {
				// relative photo paths are resolved against the app's base URL
				URI uri;
				try {
					// Only the photo path has its spaces encoded before concatenation; the base
					// URL is used unchanged. For example, "/img/p 1.jpg" becomes base +
					// "/img/p%201.jpg".
					uri = new URI(PackageUtil.getBaseUrl(context) + projectPO.getPhotoUrl().replaceAll(" ", "%20"));
					imageLoader.DisplayImage(uri.toString(), projectImg);
				} catch (URISyntaxException e) {
				}
			}
		}

		// Attached even when there is no photo URL, so tapping the empty image still opens the
		// photo activity for this project.
		projectImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProjectPhotoActivity.class);
				intent.putExtra("ProjectPO", projectPO);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
