/*
 * A preview panel for a classified ad. initialize must run once, choosing the large or the small
 * layout, before any setter, because every child view is looked up there. isInitialized reports
 * whether that has happened. The photo and ad text setters hide their child on null or empty input
 * and otherwise show it with the value. Ad text goes through characterInLine, which bolds its
 * first words as HTML.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.image.ImageLoader;

public class CreatePrintClassifiedsPrintView extends LinearLayout {

	private ImageView imageViewPhoto;
	private TextView textViewAdText;
	private TextView textViewListingCode;
	private LinearLayout mainLinearLayout;
	public ImageView imageUnderXValue;
	private Context myContext;

	public CreatePrintClassifiedsPrintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;

	}

	/**
	 * imageViewPhoto stands in for all children because initialize assigns them all together.
	 */
	public boolean isInitialized() {
		return imageViewPhoto != null;
	}

	/**
	 * Inflating with this view as root attaches the layout as children. A second call adds another
	 * copy.
	 */
	public void initialize(boolean isBigLayout) {
		View.inflate(getContext(),
				isBigLayout ? R.layout.create_print_classifieds_print_view
						: R.layout.create_print_classifieds_print_view_small, this);
		imageViewPhoto = (ImageView) findViewById(R.id.imageView_photo);
		textViewAdText = (TextView) findViewById(R.id.textView_adText);
		textViewListingCode = (TextView) findViewById(R.id.textView_listingCode);
		mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		imageUnderXValue = (ImageView) findViewById(R.id.imageView_underXValue);

	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			imageViewPhoto.setVisibility(View.GONE);
		} else {
			imageViewPhoto.setVisibility(View.VISIBLE);
			imageViewPhoto.setImageBitmap(bitmap);
		}
	}

	public void setAdText(String adText) {
		if (StringUtil.isNullOrEmpty(adText)) {
			textViewAdText.setVisibility(View.GONE);
		} else {
			textViewAdText.setVisibility(View.VISIBLE);
			// Html.fromHtml renders the <b> tags added by characterInLine as bold spans.
			textViewAdText.setText(Html.fromHtml(characterInLine(adText, 25)));
		}
	}

	/**
	 * The sale tag view is made visible at once. A new ImageLoader has clearCache called on it
	 * before DisplayImage loads the url into it.
	 */
	public void setSaleTagImage(String url) {
		imageUnderXValue.setVisibility(View.VISIBLE);
		ImageLoader imageLoader = new ImageLoader(myContext);
		imageLoader.clearCache();

		imageLoader.DisplayImage(url, imageUnderXValue);
	}

	/**
	 * Returns the words of adText, split on runs of whitespace and rejoined with single spaces and
	 * a trailing space, with the first three wrapped in <b> tags. Example: "Big sale today only"
	 * gives "<b>Big</b> <b>sale</b> <b>today</b> only ".
	 */
	public String characterInLine(String adText, int numberOfCharacters) {
		String[] splitedtemplate = adText.split("\\s+");
		String lineTemplate = "";
		String formattedTemplate = "";
		for (int i = 0; i < splitedtemplate.length; i++) {

			if ((lineTemplate + splitedtemplate[i]).length() < 25) {
				lineTemplate += splitedtemplate[i] + " ";
			} else {

				formattedTemplate += lineTemplate;
				formattedTemplate += "\n";
				lineTemplate = "";
				lineTemplate += splitedtemplate[i] + " ";

			}

		}
		 String s = formattedTemplate + lineTemplate;
		// The first three words are shown in bold
		String boldTemplate = "";
		for (int a = 0; a < splitedtemplate.length; a++) {
			if (a < 3) {
				 boldTemplate += "<b>" + splitedtemplate[a] + "</b> ";
			} else
				 boldTemplate += splitedtemplate[a] + " ";
		}
		return boldTemplate;
	}

	public void setListingCode(String listingCode) {
		if (StringUtil.isNullOrEmpty(listingCode)) {
			textViewListingCode.setVisibility(View.GONE);
		} else {
			textViewListingCode.setVisibility(View.VISIBLE);
		}

		// The listing code is shown after a fixed prefix.
		textViewListingCode.setText("Visit listings.example code " + listingCode);

	}

	public ImageView getImageViewPhoto() {
		return imageViewPhoto;
	}

	public void hideImageView() {
		imageViewPhoto.setVisibility(GONE);
	}

	public void showImageView() {
		imageViewPhoto.setVisibility(VISIBLE);
	}
	
	
	/**
	 * true gives a flat light blue background from resources, and false restores the print
	 * classifieds drawable. A null Boolean throws NullPointerException on unboxing.
	 */
	public void setClassifiedBackgroundColor(Boolean setBgColor){
		if(setBgColor)
			mainLinearLayout.setBackgroundColor(getResources().getColor(R.color.lightBlueClassifiedBackground));
		else
			mainLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_print_classifieds_ads));
	}

}
