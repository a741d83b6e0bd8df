/*
 * Turns an image file or stored image bytes into a Bitmap, returning null when that is not
 * possible.
 */
package com.galdelin.apps.learn.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;

public class DrawableHelper
{

	public static Bitmap getBitmapFromFile(String src)
	{
		Bitmap res 		= null;
		
		File file 		= new File(src);
		if(file.exists())
		{
			res = BitmapFactory.decodeFile(src);
		}
		
		return res;
	}
	/**
	 * A null array throws inside the try and yields null, as do bytes that BitmapFactory cannot
	 * decode.
	 */
	public static Bitmap getBitmapFromDatabase(byte[] imageData)
	{
		Bitmap res = null;
		try
		{
			ByteArrayInputStream imageStream = new ByteArrayInputStream(imageData);
			res = BitmapFactory.decodeStream(imageStream);
		}catch(Exception ex){}
		return res;
	}
}
