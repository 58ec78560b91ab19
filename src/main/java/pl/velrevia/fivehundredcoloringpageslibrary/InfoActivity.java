/*
 * Shows a static info screen, swaps in the German image when the device language is "de", and
 * closes on a tap on the image.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public class InfoActivity extends Activity 
{
	private String languageCode;
	private ImageView infoImage;
	
	private void applyLocalizedImage()
	{
		if(languageCode.equalsIgnoreCase("de"))
		{
			infoImage.setImageResource(R.drawable.info_de);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
    
        // Any exception from the locale lookup or the image swap is swallowed, leaving the
        // layout's default image.
        try
        {
	        languageCode = Locale.getDefault().getLanguage();
	        infoImage = (ImageView)findViewById(R.id.infoImage);
	        applyLocalizedImage();
        } catch(Exception e)
        {
        	
        }
        infoImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
    }
}
