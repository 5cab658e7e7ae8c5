/*
 * Wraps one news item read from a JSON object and derives share text and links from it. The
 * constructor copies string fields from fixed keys. getContentShort strips images and blank markup
 * before turning the HTML into plain text. getWebUrl builds a link from the digits of encryptedId,
 * the channel code and the slug, and getShareText wraps that link in a sentence chosen by channel.
 * The nested enum maps channel choices to the codes compared against the channel field.
 */
package sg.eldaza.mobile.domain;

import android.content.Context;
import android.text.Html;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;

public class PropertyNewsPO {

	private String encryptedId;
	private String title;
	private String content;
	private String contentShort;
	private String slug;
	private String datePosted;
	private String source;
	private String imageUrl;
	private String imageUrlSmall;
	private String channel;
	private String url;
	private Boolean isShown = false;
	private int[] categories;
	/**
	 * Starts at -1, while views starts at 0; neither is read from the JSON, so both keep these
	 * values until their setters run.
	 */
	private int totalVews = -1;
	private int views;

	public PropertyNewsPO(JSONObject data){
		// Keys are read in order, and the first missing one raises JSONException, which is caught
		// and printed. Fields read before it keep their values and later ones stay null; e.g. a
		// missing "slug" leaves slug and every field after it unset.
		try {
			setEncryptedId(data.getString("encryptedId"));
			// Only the title is trimmed of surrounding whitespace; the other strings are stored as
			// given.
			setTitle(data.getString("title").trim());
			setContent(data.getString("content"));
			// The raw HTML is stored here and is decoded once, in getContentShort.
			setContentShort(data.getString("contentShort"));
			setSlug(data.getString("slug"));
			setDatePosted(data.getString("datePosted"));
			setSource(data.getString("source"));
			setImageUrl(data.getString("imageUrl"));
			setImageUrlSmall(data.getString("imageUrlSmall"));
			setChannel(data.getString("channel"));
			setUrl(data.getString("url"));
			isShown = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentShort() {
		// The non-greedy pattern removes each img tag up to its first closing bracket. Exact
		// double line-break pairs and empty paragraphs are then removed, Html.fromHtml parses what
		// remains, and toString drops styling to give plain text. contentShort must be set, since
		// a null throws NullPointerException.
		return Html.fromHtml(contentShort.replaceAll("<img.+?>", "").replace("<br /><br />", "").replace("<p></p>","")).toString();
	}

	public void setContentShort(String contentShort) {
		this.contentShort = contentShort;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrlSmall() {
		return imageUrlSmall;
	}

	public void setImageUrlSmall(String imageUrlSmall) {
		this.imageUrlSmall = imageUrlSmall;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getWebUrl(Context applicationcontext){
		// Keeps only the digits of encryptedId; e.g. "ab12c3" gives "123".
		String id = extractEncryptedId(encryptedId);
		String linkToShare = "";
		// Channel "MCR" gives the base URL plus /singapore-property-news/id/slug, and "XTV" gives
		// /xtv-video-news/id/slug. Any other channel returns the empty string, and a null channel
		// throws NullPointerException at compareTo.
		if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_propertyNews)) == 0 ) {
			linkToShare = PackageUtil.getBaseUrl(applicationcontext) + "/singapore-property-news/" + id + "/" + slug;
		} else if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_xTv)) == 0) {
			linkToShare = PackageUtil.getBaseUrl(applicationcontext) + "/xtv-video-news/" + id + "/" + slug;
		}
		return linkToShare;
	}

	public String getShareText(Context context){
		String textToShare;
		if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_propertyNews)) == 0 ) {
			textToShare = "Check the news \"" + getTitle() + "\" at:\n" + getWebUrl(context);
		} else if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_xTv)) == 0) {
			textToShare = "Check the X-TV \"" + getTitle() + "\" at:\n" + getWebUrl(context);
		} else {
			textToShare = getWebUrl(context);
		}
		return textToShare;
	}

	public enum PropertyNews_Channel {
		Channel_all,
		Channel_xTv,
		Channel_propertyNews,
		PropertyNews_Channel,
		;

		/**
		 * Channel_all and, through the default branch, PropertyNews_Channel both give null; only
		 * Channel_xTv and Channel_propertyNews give a code.
		 */
		public static String getChannelValue(PropertyNews_Channel channel){
			String channelValue = null;
			
			switch (channel) {
			case Channel_all:
				channelValue = null;
				break;
			case Channel_xTv:
				channelValue = "XTV";
				break;
			case Channel_propertyNews:
				channelValue = "MCR";				
				break;
			default:
				break;
			}
			return channelValue;	
		}
	}

	private String extractEncryptedId(String encryptedId) {
		Pattern p = Pattern.compile("[^0-9]");

		// Removes every non-digit character; a null encryptedId throws NullPointerException from
		// matcher.
		return p.matcher(encryptedId).replaceAll("").trim();
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public Boolean getIsShown() {
		// A null flag is replaced with false and stored, so this getter returns false after
		// setIsShown(null) and never returns null.
		if (isShown == null) {
			isShown = false;
		}
		return isShown;
	}


	public void setIsShown(Boolean isShown) {
		this.isShown = isShown;
	}


	public int[] getCategories() {
		return categories;
	}


	public void setCategories(int[] categories) {
		this.categories = categories;
	}


	public int getTotalVews() {
		return totalVews;
	}


	public void setTotalVews(int totalVews) {
		this.totalVews = totalVews;
	}


	public int getViews() {
		return views;
	}


	public void setViews(int views) {
		this.views = views;
	}
}
