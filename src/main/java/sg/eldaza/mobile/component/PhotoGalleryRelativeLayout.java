/*
 * Full-screen photo gallery layout that pages through the shared static photos bitmaps, with a
 * back control and a description line. Each layout pass rescans the child views to find the pager
 * and the two text views, so showGallery and setDescription must run only after layout.
 * showGallery wraps each photo in a TouchImageView attached to the pager. The back control hides
 * the gallery and hands inMainScreen to the fragment. Hiding also clears photos, so they must be
 * set again before the next showGallery.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.fragment.NPMBaseFragment;

public class PhotoGalleryRelativeLayout extends RelativeLayout {

	private boolean inMainScreen = false;

	Context context;
	Animation inAnimation, outAnimation;
	private DeactivableViewPager pager;
	private TextView backTV;
	private TextView descriptionTV;
	private NPMBaseFragment fragment;
	/**
	 * Static and shared by all instances. It must be non-null when showGallery runs.
	 */
	public static Bitmap[] photos;
	public static Bitmap[] thumbnails;
	private List<View> photoViews;
	private int photoIdx;

	public PhotoGalleryRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAnimations();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		populateView(this);
	}

	private void populateView(RelativeLayout extView) {
		// Recursion enters only nested RelativeLayouts, and TextViews are matched by id. Views
		// inside other layout types are not found.
		for (int i = 0; i < extView.getChildCount(); i++) {
			View view = extView.getChildAt(i);
			if (view instanceof DeactivableViewPager) {
				pager = (DeactivableViewPager) view;
			}
			if (view instanceof TextView) {
				if (view.getId() == R.id.textView_galleryBack) {
					backTV = (TextView) view;
				} else if (view.getId() == R.id.textView_description) {
					descriptionTV = (TextView) view;
				}
			} else if (view instanceof RelativeLayout) {
				populateView((RelativeLayout) view);
			}
		}
	}

	public void showGallery() {
		backTV.setClickable(true);
		backTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hide(true);
				// The fragment must be set through setFragment before the back control is used.
				fragment.showMainScreen(inMainScreen);
			}
		});
		photoViews = new ArrayList<View>();
		for (Bitmap photo : photos) {
			TouchImageView iv = new TouchImageView(context);
			iv.setImageBitmap(photo);
			iv.setPager(pager);
			photoViews.add(iv);
		}
		pager.setAdapter(new SimplePagerAdapter(photoViews));
		// The pager opens at photoIdx.
		pager.setCurrentItem(photoIdx);
	}

	private void initAnimations() {
		// Slide-in and slide-out animations from the platform helpers, each lasting 500 ms. The
		// override methods replace them.
		inAnimation = AnimationUtils.makeInAnimation(context, false);
		inAnimation.setDuration(500);
		outAnimation = AnimationUtils.makeOutAnimation(context, true);
		outAnimation.setDuration(500);
	}

	public void show() {
		// Animates in only when not already visible, so repeated calls don't replay the animation.
		if (!isVisible()) {
			show(true);
		}
	}

	public void show(boolean withAnimation) {
		if (withAnimation) {
			startAnimation(inAnimation);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (isVisible()) {
			hide(true);
		}
	}

	public void hide(boolean withAnimation) {
		if (withAnimation) {
			startAnimation(outAnimation);
		}
		setVisibility(View.GONE);
		// Releases the static bitmaps on every hide, whether or not it is animated.
		photos = null;
	}

	public boolean isVisible() {
		// INVISIBLE and GONE both count as hidden.
		return (getVisibility() == View.VISIBLE);
	}

	public void overrideDefaultInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void overrideDefaultOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	public NPMBaseFragment getFragment() {
		return fragment;
	}

	public void setFragment(NPMBaseFragment fragment) {
		this.fragment = fragment;
	}

	public boolean isInMainScreen() {
		return inMainScreen;
	}

	public void setInMainScreen(boolean inMainScreen) {
		this.inMainScreen = inMainScreen;
	}

	public void setDescription(String desc) {
		descriptionTV.setText(desc);
	}
}
