package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the QBadgeView library (not served): a small red label, placed in its target (a
 * ViewGroup here), that shows the badge number (none for 0) and hides.
 */
public class QBadgeView extends TextView {

	public QBadgeView(Context context) {
		super(context);
		setBackgroundColor(Color.RED);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	/**
	 * A target that is not a ViewGroup throws ClassCastException here, unlike the library, which
	 * accepts any View.
	 */
	public QBadgeView bindTarget(View target) {
		((ViewGroup) target).addView(this);
		return this;
	}

	public QBadgeView setBadgeNumber(int number) {
		setText(String.valueOf(number));
		setVisibility(number == 0 ? GONE : VISIBLE);
		return this;
	}

	/**
	 * Shadow and gravity settings are ignored.
	 */
	public QBadgeView setShowShadow(boolean showShadow) {
		return this;
	}

	public QBadgeView setBadgeGravity(int gravity) {
		return this;
	}

	public void hide(boolean animate) {
		setVisibility(GONE);
	}
}
