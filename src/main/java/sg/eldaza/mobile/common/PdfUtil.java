package sg.eldaza.mobile.common;

import android.content.Context;
import android.net.Uri;

public class PdfUtil {

	/**
	 * Downloads the PDF in the background and opens it in a PDF viewer. The saved file is named
	 * after the URL's file name, followed by the date.
	 */
	public static void DownloadFileFromUrlAndShow(String url, Context context) {
		String name = Uri.parse(url).getLastPathSegment();
		if (StringUtil.isNullOrEmpty(name)) {
			name = "listings";
		}
		MortageReportUtil.DownloadFile(url, name.replaceAll("(?i)\\.pdf$", "") + "_", context);
	}
}
