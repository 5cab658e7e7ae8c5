/*
 * Inflates a fixed title bar layout with a back button, a text action button, a title and a share
 * image exposed as a public field. By default the back button calls onBackPressed on the context,
 * so the view must be created with an Activity context unless setBackHandler replaces that
 * listener. removeAction and showAction change visibility and enabled state of the action button
 * together.
 */
package sg.eldaza.mobile.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class TitleBar2 extends LinearLayout {
	Context context;
	ImageView back;
	TextView action;
	TextView title;
	public ImageView imageShare;

	public TitleBar2(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;

		inflate(context, R.layout.new_titlebar_layout, this);
		setOrientation(LinearLayout.VERTICAL);

		back = (ImageView) findViewById(R.id.backButton);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
		action = (TextView) findViewById(R.id.actionButton);
		title = (TextView) findViewById(R.id.titleTextView);
		imageShare = (ImageView) findViewById(R.id.imgShareFacebook);
	}

	public void setActionHandler(OnClickListener handler) {
		action.setOnClickListener(handler);
	}

	public void setBackHandler(OnClickListener handler) {
		back.setOnClickListener(handler);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setActionText(String text) {
		action.setText(text);
	}

	public void removeAction() {
		action.setVisibility(View.GONE);
		action.setEnabled(false);
	}

	public void showAction() {

		action.setVisibility(View.VISIBLE);
		action.setEnabled(true);
	}

	public void changeFontSizeOfAll(float size) {
		title.setTextSize(size);
	}

}
