package sg.com.evnefen.xvaluewidget.infra;

/**
 * The widget's name for the app's dialog and view helpers; it adds nothing of its own.
 */
public class UIUtil extends sg.eldaza.mobile.common.UIUtil {
}
