/*
 * Turns a bitmap into PNG bytes and inserts images into the system gallery through MediaStore,
 * gated by storage permission from PermissionHelper. init must run before saveToGallery, because
 * it creates the permissions helper that saveToGallery checks first. A save made without
 * permission only asks for it, so the caller has to try again after the user grants it.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageSaver
{
	Context context;
	Activity activity;
	
	PermissionHelper permissions;
	
	static int defaultBufferSize = 1024;
	
	
    /**
     * Compresses the whole bitmap into an in-memory PNG; the finally block closes the stream
     * whether compress succeeds or throws.
     */
    public static byte[] toPngBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } finally
        {
            if (byteArrayOutputStream!=null)
            {
                try
                {
                    byteArrayOutputStream.close();
                } catch (IOException e)
                {
                    Log.e(LogConstants.logTag, "ByteArrayOutputStream was not closed");
                }
            }
        }
    }
	
	public void init(Context context, Activity activity)
	{
		this.context = context;
		this.activity = activity;
		permissions = new PermissionHelper();
		permissions.init(this.context, this.activity);
		Log.d(LogConstants.logTag, "init completed successfully");
	}

    public boolean saveToGallery(String permissionTitle, String permissionMessage, byte[] pngImage, String filename,
        String description)
    {

        // Test to see if we have permissions, if we don't, log we asked, and ask and don't save
        if(permissions.hasPermission()==false)
        {
            permissions.requestPermission(permissionTitle, permissionMessage);
            Log.d(LogConstants.logTag, "Error on saveTextureToGallery() - no permission granted, asked for it");
            return false;
        }
        
        boolean savedImage = true;

        // try to save the image
        try
        {
        	// The PNG bytes are decoded back into a Bitmap because insertImage takes a Bitmap. A
        	// null URL or any exception makes the method return false.
        	String imageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
        			BitmapFactory.decodeByteArray(pngImage, 0, pngImage.length), 
        			filename, description);

        	if(imageUrl==null) Log.d(LogConstants.logTag, "Error on saveTextureToGallery - insertImage returned NULL");
        	else Log.d(LogConstants.logTag, "saveTextureToGallery successfull: " + imageUrl);
        			
        	savedImage = imageUrl != null;
        } catch(Exception e)
        {
        	Log.d(LogConstants.logTag, "Error on saveTextureToGallery():" + e.toString() + e.getMessage());
        	e.printStackTrace();
        	savedImage = false;
        }
        return savedImage;
    }
}
