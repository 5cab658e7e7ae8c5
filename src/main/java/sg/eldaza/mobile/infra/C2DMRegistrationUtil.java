package sg.eldaza.mobile.infra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;

public class C2DMRegistrationUtil {

    /**
     * Same preference file name the C2DM library uses, so the values below sit beside its own
     * entries.
     */
    static final String PREFERENCE = "com.google.android.c2dm";

    /** Registers for push notification from C2DM. */
    public static void register(Context context) {
        // Store the credentials that will be submitted to the application server.
        storeCredentialsForSubmission(context, "YOUR_C2DM_SENDER_ID", "YOUR_C2DM_PASSWORD");
        
        // Request to register this device for this Android application.
        C2DMessaging.register(context, "YOUR_C2DM_SENDER_ID");
    }
    
    /**
     * Writes the credentials under the keys later read for submission to the application server.
     */
    private static void storeCredentialsForSubmission(Context context, String username, String password) {
        Log.e("C2DMessaging", "storeCredentialsForSubmission()");
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dm_userName_for_submit", username);
        editor.putString("dm_password_for_submit", password);
        // commit() writes synchronously, so the values are stored before register() asks C2DM for
        // a registration.
        editor.commit();
    }
    

}
