/*
 * Adds no behaviour; it exposes only the two-argument constructor, so the bar can be inflated from
 * layout XML.
 */
package pl.velrevia.updatedcolorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HoloColorPicker's ValueBar, under the name the colour-wheel layout uses.
 */
public class ValueBar extends com.larswerkman.holocolorpicker.ValueBar
{
	public ValueBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
