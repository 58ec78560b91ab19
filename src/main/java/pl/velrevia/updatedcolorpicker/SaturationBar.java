/*
 * Adds no behaviour; it exposes only the two-argument constructor, so the bar can be inflated from
 * layout XML.
 */
package pl.velrevia.updatedcolorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HoloColorPicker's SaturationBar, under the name the colour-wheel layout uses.
 */
public class SaturationBar extends com.larswerkman.holocolorpicker.SaturationBar
{
	public SaturationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
