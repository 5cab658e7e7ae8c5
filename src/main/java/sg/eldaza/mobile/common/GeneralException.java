/*
 * An application exception whose message can come from a numeric error code. A static map links
 * each code to a string resource, and the code-based constructors resolve that resource through
 * the given Context before passing the text to Exception. ExceptionHandler shows a
 * GeneralException's message to the user as it stands.
 */
package sg.eldaza.mobile.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.activity.R;

public class GeneralException extends Exception {
	
	/**
	 * Codes 1 to 5 each have one entry in errorCodeMessages. A new code needs its own entry, or
	 * its message resolves to null.
	 */
	public static final int ERROR_CODE_GET_DATA_FROM_JSON = 1;
	
	public static final int ERROR_CODE_PARSE_JSON_FROM_RESPONSE_STRING = 4;
	
	public static final int ERROR_CODE_READ_STRING_STREAM_FROM_RESPONSE = 3;
	
	public static final int ERROR_CODE_RESPONSE_STATUS_CODE = 2;

	public static final int ERROR_CODE_RESPONSE_CONTENT_EMPTY = 5;
	
	private static final long serialVersionUID = 1L;
	
	private static final Map<Integer,Integer> errorCodeMessages = new HashMap<Integer,Integer>();
	static {
		errorCodeMessages.put(ERROR_CODE_GET_DATA_FROM_JSON, R.string.errorCode1);
		errorCodeMessages.put(ERROR_CODE_PARSE_JSON_FROM_RESPONSE_STRING, R.string.errorCode4);
		errorCodeMessages.put(ERROR_CODE_READ_STRING_STREAM_FROM_RESPONSE, R.string.errorCode3);
		errorCodeMessages.put(ERROR_CODE_RESPONSE_STATUS_CODE, R.string.errorCode2);
		errorCodeMessages.put(ERROR_CODE_RESPONSE_CONTENT_EMPTY, R.string.errorCode5);
	}
	
	public static String getErrorMessageByErrorCode(Context context, int errorCode) {
		Integer resource = errorCodeMessages.get(errorCode);
		
		// An unknown code returns null instead of throwing, and the context is read only when a
		// resource exists.
		return resource == null ? null : context.getString(resource);
	}
	
	public GeneralException(String detailMessage, Context context, int errorCode,Throwable cause) {
		// With an unknown code the message starts with the text "null". For example, code 9 with
		// detail "x" gives "null x".
		super(getErrorMessageByErrorCode(context, errorCode) + " " + detailMessage, cause);
	}
	
	public GeneralException(Context context, int errorCode,Throwable cause) {
		// An unknown code leaves the message null, and ExceptionHandler then shows its general
		// error text.
		super(getErrorMessageByErrorCode(context, errorCode),cause);
	}
	
	public GeneralException(Context context, int errorCode) {
		super(getErrorMessageByErrorCode(context, errorCode));
	}
	
	public GeneralException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public GeneralException(String detailMessage) {
		super(detailMessage);
	}

}
