package sg.eldaza.mobile.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating shortcut: a small icon drawn over other apps while the service runs. It can be
 * dragged; a tap opens ChatBoxActivity, or closes it when it is already open. Its starters check
 * that overlays are allowed before starting it.
 */
public class ChatHeadService extends Service {

	/**
	 * A move of more pixels than this between touch down and up is a drag, not a tap.
	 */
	private static final int TAP_SLOP = 10;
	private WindowManager windowManager;
	private ImageView chatHead;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.launcher_icon_small);

		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = 0;
		params.y = 100;

		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX, initialY;
			private float initialTouchX, initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(chatHead, params);
					return true;
				case MotionEvent.ACTION_UP:
					if (Math.abs(event.getRawX() - initialTouchX) < TAP_SLOP
							&& Math.abs(event.getRawY() - initialTouchY) < TAP_SLOP) {
						openOrCloseChatBox();
					}
					return true;
				default:
					return false;
				}
			}
		});
		windowManager.addView(chatHead, params);
	}

	private void openOrCloseChatBox() {
		if (ChatBoxActivity.active && ChatBoxActivity.myDialog != null) {
			ChatBoxActivity.myDialog.finish();
		} else {
			Intent intent = new Intent(this, ChatBoxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chatHead != null) {
			windowManager.removeView(chatHead);
		}
	}
}
