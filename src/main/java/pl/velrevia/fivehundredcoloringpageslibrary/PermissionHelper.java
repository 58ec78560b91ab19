/*
 * Keeps the context and activity handed to init, which must run before either method is used.
 * hasPermission checks write access to external storage through the context. requestPermission
 * shows an explaining dialog on the activity, and only its OK button starts the system request
 * under requestCode.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Checks the storage permission that export needs and asks for it behind an explaining dialog.
 */
public class PermissionHelper
{
	static int requestCode = 4001;

	Context context;
	Activity activity;

	public void init(Context context, Activity activity)
	{
		this.context = context;
		this.activity = activity;
	}

	public boolean hasPermission()
	{
		// Any result other than granted counts as no permission.
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shows title and message; the OK button asks the system for the permission.
	 */
	public void requestPermission(String title, String message)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The system's answer goes to the activity's onRequestPermissionsResult
						// with this request code; dismissing the dialog without OK requests
						// nothing.
						activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
					}
				}).show();
	}
}
