package sg.eldaza.mobile.common;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Vertical slides for ViewFlipper pages: the incoming page slides in while the outgoing one slides
 * out the same way.
 */
public class AnimationUtil {

	private static final long DURATION = 350;

	public static Animation inFromBottomAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToTopAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromTopAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToBottomAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
