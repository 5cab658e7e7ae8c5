/*
 * Declares a method marker annotation that is kept in class files but not at runtime, plus an
 * interface that exposes an Activity for authentication.
 */
package sg.eldaza.mobile.aspect;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class AuthenticationAspect {

	public static interface RequireAuthenticationClientInterface {

		Activity getAuthenticationClientActivity();

	}

	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.CLASS)
	public @interface RequireAuthenticationClient {
	}
}
