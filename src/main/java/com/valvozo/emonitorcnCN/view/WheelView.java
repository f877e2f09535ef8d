/*
 * Draws a vertical picker of adapter strings with the current item centred on a light-grey band. A
 * vertical drag changes the selection. setCurrentItem is the one place currentItem changes, both
 * from callers and from drags: it wraps or clamps the index, notifies listeners only on a real
 * change, and redraws. The row height is twice the text size, and onMeasure asks for visibleItems
 * rows of it.
 */
package com.valvozo.emonitorcnCN.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: it draws the visible items around the current one, the current one in the
 * middle band. A vertical drag moves the current item, one item per item height dragged, and tells
 * each changing listener the old and new index.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Y position that drag steps are measured from; it moves by whole rows only, so the leftover
	 * part of a drag carries into the next move event.
	 */
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text size is 18 scaled by screen density, and the row height derives from it.
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Out-of-range indices wrap on a cyclic wheel and are clamped on another.
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the index stays as it was and no listener is called.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// With 10 items, index -1 becomes 9 on a cyclic wheel and 0 otherwise, and index 12
		// becomes 2 or 9.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float height = itemHeight();
		float middle = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, middle - height / 2, getWidth(), middle + height / 2, paint);
		int count = adapter.getItemsCount();
		// Integer halving draws offsets -2..2 for 5 rows, and also for 4, so an even count draws
		// one row more than asked.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			// On a non-cyclic wheel, offsets near either end give indexes below 0 or past the last
			// item, which are passed to getItem as they are; a null text skips that row.
			int index = cyclic && count > 0 ? ((currentItem + i) % count + count) % count : currentItem + i;
			String text = adapter.getItem(index);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// Shifting the baseline by half of ascent plus descent centres each string on its
				// row's midpoint.
				canvas.drawText(text, getWidth() / 2f, middle + i * height - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// An upward drag gives positive steps (later items), and the cast truncates toward
			// zero. With a 72 px row, a 150 px upward drag gives 2 steps, lastTouchY moves 144 px
			// and 6 px carry over.
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastTouchY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
		}
		// Claiming every event keeps move events coming after the down event.
		return true;
	}
}
