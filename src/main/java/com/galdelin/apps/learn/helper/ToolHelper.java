/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means it is absent and yields false.
 */
package com.galdelin.apps.learn.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class ToolHelper
{
	public static boolean isPackageExists(Context _context, String targetPackage)
	{
		boolean bResult = false;
				
		PackageManager pm = _context.getPackageManager();

		try
		{		
		    pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		    bResult = true;

		}catch (PackageManager.NameNotFoundException e){
		    bResult = false;
		}
		
		return bResult;
	}
}
