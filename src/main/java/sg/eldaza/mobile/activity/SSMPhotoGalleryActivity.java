/*
 * Shows the photos passed as a JSON extra in a grid whose column width is a quarter of the screen
 * width. Tapping a cell opens SSMPhotoBigActivity at that cell's index, passing the name and the
 * re-serialized photo list along.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SSMPhotoGalleryAdapter;
import sg.eldaza.mobile.domain.PhotoPO;

public class SSMPhotoGalleryActivity extends BaseActivity {
	private JSONObject jsonListingSource;
	private Context context = this;
	private String name;
	private ArrayList<PhotoPO> photos;
	private GridView gridView;
	private TextView textViewTitle;
	private int widthColumn;
	private SSMPhotoGalleryAdapter customGridAdapter;

	@Override
	int getRootLayout() {
		return R.layout.ssm_photo_gallery;
	}

	@Override
	void getParametersFromIntent() {
		name = getIntent().getStringExtra("name");

		// Gson builds an ArrayList for a List type by default, which makes this cast hold for
		// parsed data.
		photos = (ArrayList<PhotoPO>) (new Gson().fromJson(getIntent()
				.getStringExtra("photos"),
				new TypeToken<List<PhotoPO>>() {
				}.getType()));

	}

	@Override
	void setViews() {
		textViewTitle = (TextView) findViewById(R.id.titleTextView);
		textViewTitle.setText("Media");

		TextView txtLastSeenTitle = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
		txtLastSeenTitle.setVisibility(View.GONE);

		ImageView imageAgentPhoto = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
		imageAgentPhoto.setVisibility(View.GONE);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Integer division gives the column width; for example, a 1080 px wide display gives 270
		// px columns.
		widthColumn = size.x / 4;

		gridView = (GridView) findViewById(R.id.gridview_ssm_photos);

		customGridAdapter = new SSMPhotoGalleryAdapter(this,
				R.layout.ssm_photo_grid_row, photos, widthColumn);

		gridView.setAdapter(customGridAdapter);
		gridView.setColumnWidth(widthColumn);
		setOnClickListener();
	}

	private void setOnClickListener() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The empty-list check keeps an empty list from being passed on to the full-size
				// viewer.
				if (photos.size() != 0) {
					Intent intent = new Intent(SSMPhotoGalleryActivity.this,
							SSMPhotoBigActivity.class);
					// The index is sent as a string because SSMPhotoBigActivity reads it with
					// getStringExtra and parses it.
					intent.putExtra("position", Integer.toString(position));
					intent.putExtra("name", name);
					intent.putExtra(
							"photos",
							new Gson().toJson(photos));
					startActivity(intent);
				}
			}
		});

	}

}
