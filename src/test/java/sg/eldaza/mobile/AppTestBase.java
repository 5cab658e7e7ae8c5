package sg.eldaza.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import stubserver.StubServer;

/**
 * Starts the backend stand-in for each test, points the app at it through its own setting, and
 * opens screens the way a user does: the launcher intent first.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    /**
     * Robolectric's runner, with the Apache HTTP client (org.apache.http) taken whole from the served
     * httpclient jars: the Android jar's few classes of that package (its SSLSocketFactory among
     * them) would otherwise stand in for the jar's own and break the client's https connections.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
        }
    }

    protected static final String EMAIL = "agent@example.com";
    protected static final String PASSWORD = "secret";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, null).tls(443);
        server.addUser(EMAIL, PASSWORD);
        app = RuntimeEnvironment.getApplication();
        PackageUtil.setBaseUrl(app, server.baseUrl());
        withoutPlayServices(app);
    }

    /**
     * The host has no Play services app: binding its advertising-id service fails at once (the
     * Facebook SDK would otherwise wait for it forever on a pool thread).
     */
    public static void withoutPlayServices(Application app) {
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The launcher activity, as the manifest's MAIN/LAUNCHER intent resolves it. */
    public static Intent launcherIntent(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() {
        return (T) settle(Robolectric.buildActivity(classOf(launcherIntent(app)), launcherIntent(app)).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        }
        return (T) settle(Robolectric.buildActivity(classOf(intent), intent).setup().get());
    }

    /** Picks rows first and second in the range picker that from just started, confirms, and hands the result back to from. */
    protected void pickRange(Activity from, int first, int second) {
        Intent toPicker = shadowOf(from).peekNextStartedActivity();
        Activity picker = next(from);
        ((android.widget.NumberPicker) picker.findViewById(sg.eldaza.mobile.activity.R.id.picker1_advanced_search)).setValue(first);
        ((android.widget.NumberPicker) picker.findViewById(sg.eldaza.mobile.activity.R.id.picker2_advanced_search)).setValue(second);
        click(picker, sg.eldaza.mobile.activity.R.id.actionButton);
        shadowOf(from).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Runs the main looper until background work (HTTP tasks) has finished, or the condition holds. */
    protected static <T> T settle(T value) {
        waitUntil(() -> false, 300);
        return value;
    }

    protected static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    protected static void waitFor(BooleanSupplier condition) {
        waitUntil(condition, 30000);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Clicks the view with the given android:onClick handler name, as a user taps it. */
    protected static void tap(Activity activity, String handler) {
        View view = find(activity.getWindow().getDecorView(), candidate -> handler.equals(declaredHandler(candidate)));
        if (view == null) {
            throw new AssertionError("no view wired to " + handler);
        }
        reachable(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with the given id on the activity's window, as a user does. */
    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view with the given id on the dialog's window, as a user does. */
    protected static void click(android.app.Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    /** Taps the view with the given id under root; it must show, with a size a finger can hit. */
    protected static void click(View root, int id) {
        reachable(find(root, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the words the activity's window shows (or the control around them), as a user does. */
    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the words shown under root (or the control around them); it must show, with a size. */
    protected static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + visibleTexts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        reachable(view).performClick();
        settle(null);
    }

    /** The text view under root that shows exactly these words, or null. */
    protected static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()));
    }

    /** The first view under root, root included, that passes the test, or null. */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lifts a finger off the view, for controls that answer the touch rather than a click. A view on
     * the window must show, with a size; a row an adapter makes off the window is touched as it is.
     */
    protected static void touchUp(View view) {
        if (view.isAttachedToWindow()) {
            reachable(view);
        }
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle(null);
    }

    /** Types the text into the input with the given id on the activity's window, as a user does. */
    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Types the text into the input with the given id on the dialog's window, as a user does. */
    protected static void type(android.app.Dialog dialog, int id, String text) {
        type(dialog.getWindow().getDecorView(), id, text);
    }

    /** Types the text into the input with the given id under root; it must show, with a size. */
    protected static void type(View root, int id, String text) {
        ((TextView) reachable(find(root, id))).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        return view;
    }

    /** Marks the whole tree for layout, so the next pass measures every view afresh, as a device's next frame does. */
    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The view, once the window is laid out afresh, if a person can see and reach it: shown, neither 0 wide nor 0 high. */
    private static View reachable(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        if (root.getWidth() > 0) {
            forceLayout(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
            throw new AssertionError(name + " cannot be reached: shown " + view.isShown() + ", " + view.getWidth() + "x" + view.getHeight());
        }
        return view;
    }

    /** The method name of a view's android:onClick attribute, read from the inflated listener. */
    private static String declaredHandler(View view) {
        try {
            java.lang.reflect.Method info = View.class.getDeclaredMethod("getListenerInfo");
            info.setAccessible(true);
            Object listenerInfo = info.invoke(view);
            java.lang.reflect.Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            Object listener = field.get(listenerInfo);
            if (listener == null) {
                return null;
            }
            java.lang.reflect.Field name = listener.getClass().getDeclaredField("mMethodName");
            name.setAccessible(true);
            return (String) name.get(listener);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Logs in through the LoginDialog that a gated handler shows. */
    protected void logInThroughDialog(String email, String password) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, sg.eldaza.mobile.activity.R.id.editText_username, email);
        type(dialog, sg.eldaza.mobile.activity.R.id.editText_password, password);
        click(dialog, sg.eldaza.mobile.activity.R.id.textView_login);
        settle(null);
    }

    /**
     * Opens the app and signs in, with the subscription code given (none for null), through the
     * login dialog that the dashboard handler shows, or that the screen it starts shows; returns
     * the dashboard with the login's own return to it cleared.
     */
    protected MainActivity signIn(String subscription, String handler) {
        if (subscription != null) {
            server.setSubscription(EMAIL, subscription);
        }
        MainActivity main = launch();
        tap(main, handler);
        if (shadowOf(main).peekNextStartedActivity() != null) {
            next(main);
        }
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Signs a staff user (the stand-in's setStaff) in and opens the dashboard the login returns to, once it shows the staff rows. */
    protected MainActivity staffSignedIn() {
        server.setStaff(EMAIL, true);
        signIn("HRB", "goToFeedback");
        MainActivity main = launch();
        waitFor(() -> main.findViewById(sg.eldaza.mobile.activity.R.id.textView_staffOnly).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Signs in through the handler, then taps it again as the user does; returns the dashboard. */
    protected MainActivity signedIn(String subscription, String handler) {
        MainActivity main = signIn(subscription, handler);
        tap(main, handler);
        return main;
    }

    /** Signs in through the handler, taps it again and opens the screen it starts. */
    protected <T extends Activity> T open(String subscription, String handler) {
        return next(signedIn(subscription, handler));
    }

    /** The residential listing search from the dashboard: keyword "Bishan", then the advanced search's results. */
    protected <T extends Activity> T bishanResults() {
        Activity search = open("HRB", "goToResidentialListing");
        type(search, sg.eldaza.mobile.activity.R.id.textview_keyword, "Bishan");
        click(search, sg.eldaza.mobile.activity.R.id.searchImageView);
        Activity advanced = next(search);
        click(advanced, sg.eldaza.mobile.activity.R.id.button_advanced_search);
        return next(advanced);
    }

    /** The last request the app sent with the given action, once one has been sent. */
    protected StubServer.Request lastRequest(String action) {
        waitFor(() -> server.requests().stream().anyMatch(r -> action.equals(r.params().get("action"))));
        return server.requests().stream().filter(r -> action.equals(r.params().get("action"))).reduce((a, b) -> b).get();
    }

    /** The message of the alert dialog shown last. */
    protected static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The texts a person can see in each row of a list, as its adapter makes them. */
    public static List<String> rows(android.widget.ListView list) {
        reachable(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Every text a person can see on the activity's window. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
