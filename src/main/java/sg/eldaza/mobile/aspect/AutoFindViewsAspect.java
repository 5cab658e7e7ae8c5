/*
 * Declares a runtime-retained field annotation that carries a view id, and a method marker
 * annotation that is kept only in class files.
 */
package sg.eldaza.mobile.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
public class AutoFindViewsAspect {

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface AutoView {
		int id();
	}

	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.CLASS)
	public @interface AutoFindViews {
	}
}
