/*
 * Implements pull-to-refresh: a header inflated in the constructor becomes child 0 and hides above
 * the content through a negative top margin, and the content is expected at child 1 as a ListView
 * or ScrollView. onInterceptTouchEvent takes over downward drags while that child is at its top,
 * and onTouchEvent then moves the header by half the finger travel. Releasing with the margin
 * above zero refreshes and calls the listener; otherwise the header hides. The caller must call
 * onRefreshComplete afterwards to hide the header.
 */
package com.valvozo.emonitorcnCN.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshScrollableView extends LinearLayout {
	private Scroller scroller;
	private RefreshState state = RefreshState.NORMAL;
	private OnRefreshListener refreshListener;
	private Context context;
	private View headerView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView statusText;
	private TextView updateTimeText;
	/**
	 * Header height in dp, negated; initView converts it to pixels once, after which it is both
	 * the hidden top margin and, negated, the header's height.
	 */
	private int headerOffset = -60;

	/**
	 * Raw screen Y of the previous touch event, shared by both touch handlers so each move is
	 * measured from the last one.
	 */
	private int lastY;
	/**
	 * True while the arrow points its resting way; rotateArrow flips it so moveHeader rotates only
	 * on crossing the zero margin.
	 */
	private boolean arrowAtRest = true;
	private long lastUpdateTime;
	private String refreshId = null;
	private SharedPreferences prefs;


	public RefreshScrollableView(Context c) {
		super(c);
		this.context = c;
		initView();
	}

	public RefreshScrollableView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		initView();
	}

	private void initView() {
		// Example: at density 2.0, -60 dp becomes (int)(-120 + 0.5) = -119 px, since the cast
		// truncates toward zero.
		headerOffset = dpToPx(this.context, headerOffset);
		scroller = new Scroller(context);
		headerView = LayoutInflater.from(context).inflate(R.layout.view_header, null);
		arrowImage = (ImageView)headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar)headerView.findViewById(R.id.pull_to_refresh_progress);
		statusText = (TextView)headerView.findViewById(R.id.pull_to_refresh_text);
		updateTimeText = (TextView)headerView.findViewById(R.id.pull_to_refresh_updated_at);
		//noinspection deprecation
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, -headerOffset);
		p.topMargin = headerOffset;
		p.gravity = Gravity.CENTER;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		updateTimeText();
		addView(headerView, p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches are not consumed, so the header stays in place until
		// onRefreshComplete.
		if (state == RefreshState.REFRESHING) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int offsetY = (int) event.getRawY() - lastY;
				moveHeader(offsetY);
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// onRelease runs before the final offset check, so the header settles even when
				// the event is then left unconsumed.
				onRelease();
				int offsetY2 = (int) event.getRawY() - lastY;
				lastY = (int) event.getRawY();
				if (offsetY2 > 3 && isListAtTop()) {
					return false;
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getRawY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int offsetY = y - lastY;
				lastY = y;
				// A downward move is intercepted only while the child is at its top, so this view
				// pulls the header and a scrolled list scrolls back.
				if (offsetY > 0 && isListAtTop()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				int offsetY2 = (int) event.getRawY() - lastY;
				lastY = (int) event.getRawY();
				if (offsetY2 > 3 && isListAtTop()) {
					return true;
				}
				break;
		}
		return false;
	}

	private void onRelease() {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		Log.e("fling", "fling");
		// Only a header pulled fully into view, with its margin above zero, triggers a refresh.
		if (params.topMargin > 0) {
			state = RefreshState.REFRESHING;
			showRefreshing();
		} else {
			state = RefreshState.NORMAL;
			hideHeader();
		}
		this.rotateArrow(0);
	}

	private void hideHeader() {
		LayoutParams p = (LayoutParams) headerView.getLayoutParams();
		int offset = p.topMargin;
		// Scrolls the margin from its current value by headerOffset; since this path only runs
		// with a margin of zero or less, the end lies at or past headerOffset and computeScroll
		// clamps it there.
		scroller.startScroll(0, offset, 0, headerOffset);
		invalidate();
	}

	private void showRefreshing() {
		LayoutParams p = (LayoutParams) headerView.getLayoutParams();
		int offset = p.topMargin;
		progressBar.setVisibility(VISIBLE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		statusText.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label));
		// Animates the margin to zero, leaving the header exactly in view while refreshing; the
		// listener is called at once, before the animation ends.
		scroller.startScroll(0, offset, 0, -offset);
		invalidate();
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int curY = scroller.getCurrY();
			LayoutParams params = (LayoutParams) headerView.getLayoutParams();
			params.topMargin = Math.max(curY, headerOffset);
			headerView.setLayoutParams(params);
			postInvalidate();

			if (state == RefreshState.REFRESHING) {
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
			}
		}
	}

	private void moveHeader(int offsetY) {
		updateTimeText();
		state = RefreshState.DRAGGING;
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();

		// Half the finger travel is applied, so the header lags the finger; for example, from a
		// margin of 10 a 3 px move gives (int) 11.5 = 11.
		params
				.topMargin = (int) (params
				.topMargin + 0.5 * offsetY);
		headerView.setLayoutParams(params);
		headerView.invalidate();
		invalidate();
		updateTimeText.setVisibility(VISIBLE);
		statusText.setVisibility(VISIBLE);
		arrowImage.setVisibility(VISIBLE);
		progressBar.setVisibility(View.GONE);
		// The arrow rotates once on entering the release zone and back on moving up out of it.
		if (params.topMargin > 0 && arrowAtRest) {
			statusText.setText(getResources().getString(R.string.pull_to_refresh_release_label));
			rotateArrow(offsetY);
		} else if (params.topMargin <= 0) {
			statusText.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
		}
		if (offsetY < 0 && params.topMargin <= 0 && !arrowAtRest) {
			rotateArrow(offsetY);
		}
	}

	private void rotateArrow(int offsetY) {
		float pivotX = arrowImage.getWidth() / 2f;
		float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		// During a drag the arrow turns from 0 to 180 degrees, or from 180 to 360 when moving up;
		// any other state turns it back. setFillAfter keeps the final angle.
		if (state == RefreshState.DRAGGING) {
			fromDegrees = 0f;
			toDegrees = 180f;
			arrowAtRest = false;
			if (offsetY < 0) {
				fromDegrees = 180f;
				toDegrees = 360f;
				arrowAtRest = true;
			}
		} else {
			fromDegrees = 180f;
			toDegrees = 360f;
			arrowAtRest = true;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX,
				pivotY);
		animation.setDuration(250);
		animation.setFillAfter(true);
		arrowImage.startAnimation(animation);
	}

	private void updateTimeText() {

		// Reads the time saved by onRefreshComplete; with none saved, the default -1 is formatted
		// as a time just before the epoch.
		lastUpdateTime = prefs.getLong("updated_at" + refreshId, -1);
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(" HH:mm");
		String lastUpdateAt = getResources().getString(R.string.pull_return_label) + format.format(new
				Date(lastUpdateTime));

		updateTimeText.setText(lastUpdateAt);
	}

	public void setRefreshListener(OnRefreshListener listener, String id) {
		this.refreshListener = listener;
		this.refreshId = id;
		Log.e("mId", id);
	}

	public void onRefreshComplete() {

		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		int offset = params.topMargin;
		arrowImage.setVisibility(View.GONE);
		updateTimeText.setVisibility(VISIBLE);
		statusText.setVisibility(VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Above 60 px the header scrolls to headerOffset exactly; otherwise further, e.g.
		// headerOffset -119 and offset 0 target -179, which computeScroll clamps to -119.
		if (offset <= 60) {
			scroller.startScroll(0, offset, 0, headerOffset - 60);
		} else {
			scroller.startScroll(0, offset, 0, headerOffset - offset);
		}
		invalidate();
		state = RefreshState.NORMAL;
		prefs.edit().putLong("updated_at" + this.refreshId, System.currentTimeMillis()).commit();
	}

	private boolean isListAtTop() {

		// Child 0 is the header, so the content checked is child 1; any other type counts as not
		// at top.
		if (this.getChildCount() > 1) {
			View v = this.getChildAt(1);
			if (v instanceof ListView) {
				View first = ((ListView) v).getChildAt(0);
				// an empty list is always at its top
				if (first == null) {
					return true;
				}
				// The list counts as at its top when the first visible row is row 0 and its top is
				// within 3 px of the list padding.
				int offset = first.getTop() - ((ListView) v).getListPaddingTop();
				return Math.abs(offset) < 3 && ((ListView) v).getFirstVisiblePosition() == 0;
			} else if (v instanceof ScrollView) {
				return ((ScrollView) v).getScrollY() == 0;
			}
		}
		return false;
	}

	public interface OnRefreshListener {
		void onRefresh(RefreshScrollableView view);
	}

	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	enum RefreshState {
		NORMAL, DRAGGING, REFRESHING
	}
}
