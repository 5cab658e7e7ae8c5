package sg.eldaza.mobile.activity;

/**
 * The dashboard's feng shui entry. FengShuiInfoActivity is the app's feng shui screen, so this
 * name opens it as it is.
 */
public class FengShuiActivity extends FengShuiInfoActivity {
}
