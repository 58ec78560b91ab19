/*
 * Extends the library colour wheel so that a press that starts and ends inside its centre circle
 * goes to an optional listener instead of the wheel. On down, onTouchEvent records whether the
 * press began in the centre and consumes it if it did. On up, the listener fires only when that
 * press is still inside the centre. Every other event, including a centre press released outside,
 * falls through to the wheel's own handling.
 */
package pl.velrevia.updatedcolorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.R;

/**
 * HoloColorPicker's wheel with a listener for a tap (down and up) inside its centre circle.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker
{
	public interface OnCenterClickedListener
	{
		void onCenterClicked();
	}

	private OnCenterClickedListener onCenterClickedListener;
	private boolean centerPressed = false;

	public ColorPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnCenterClickedListener(OnCenterClickedListener listener)
	{
		onCenterClickedListener = listener;
	}

	/**
	 * The centre circle as the wheel sizes it: its preferred radius scaled like the wheel's.
	 */
	private boolean isInCenter(MotionEvent event)
	{
		Resources res = getResources();
		// Half the smaller side, so the centre test puts the wheel's middle at (offset, offset).
		float offset = Math.min(getWidth(), getHeight()) / 2f;
		float wheelRadius = (int) offset - res.getDimensionPixelSize(R.dimen.color_wheel_thickness)
				- res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
		// Scaled in proportion to the wheel; for example, a preferred centre radius of 50 on a
		// preferred wheel radius of 100 becomes 60 when the wheel actually has radius 120.
		float centerRadius = res.getDimensionPixelSize(R.dimen.color_center_radius) * wheelRadius
				/ res.getDimensionPixelSize(R.dimen.color_wheel_radius);
		float x = event.getX() - offset;
		float y = event.getY() - offset;
		return x * x + y * y <= centerRadius * centerRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			centerPressed = isInCenter(event);
			// Returning true claims the gesture, so the matching up event comes back here.
			if(centerPressed) return true;
			break;
		case MotionEvent.ACTION_UP:
			if(centerPressed && isInCenter(event))
			{
				centerPressed = false;
				if(onCenterClickedListener != null) onCenterClickedListener.onCenterClicked();
				return true;
			}
			// Cleared on every other up, so the next press starts fresh.
			centerPressed = false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
