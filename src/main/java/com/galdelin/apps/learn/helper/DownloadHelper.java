/*
 * Static helpers that read a URL into a file, a byte array or a UTF-8 string. Failures are caught
 * and turned into false, an empty or partial array, or "", so callers test the result instead of
 * catching.
 */
package com.galdelin.apps.learn.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadHelper
{
	/**
	 * Running byte count of the latest file download, shared by all threads and reset to 0 when
	 * each file download starts.
	 */
	private static long total=0;
	
	/**
	 * Returns false when the download fails; a file whose copy broke off is deleted, so that no
	 * partial file is left behind.
	 */
	public static Boolean dowloadFileFromUrl(String srcFile, String destFile)
	{

		Log.i("dowloadFile", "Download "+srcFile+" and save to "+destFile);
		try {
			   URL url = new URL(srcFile);
			   URLConnection connection = url.openConnection();
			   connection.connect();
			   
			   // The try block closes the input and output streams on every path.
			   InputStream input = new BufferedInputStream(url.openStream());
			   try (input; OutputStream output = new FileOutputStream(destFile))
			   {
				   byte data[] = new byte[1024];
				   int count;
				   total 	= 0;
				   
				   while ((count = input.read(data)) != -1) {
				     total += count;
				     
				     output.write(data, 0, count);
				   }
				   
				   output.flush();
			   }
			   catch (IOException e)
			   {
				   new File(destFile).delete();
				   throw e;
			   }
			   return true;
			   
		} catch (Exception e) {
			Log.e("dowloadFile", "" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Reads the whole response one byte at a time into a growable buffer. On a bad URL or a read
	 * failure it returns what was read so far, never null.
	 */
	public static byte[] downloadImageFromUrl(String urlFile)
	{
		ByteArrayBuffer barb = new ByteArrayBuffer(128);
		try 
		{
			
			URL url 			= new URL(urlFile);
			URLConnection ucon 	= url.openConnection();
			InputStream is 		= ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 128);
			int current 		= 0;
			try (bis)
			{
				while ((current = bis.read()) != -1)
				{
					barb.append((byte) current);
				}
			}
		} catch (MalformedURLException e)
		{
			
		} catch (IOException e)
		{
			
		}
		
		return barb.toByteArray();
		
	}
	
	/**
	 * Returns the response body as text, or "" when the URL is malformed or the connection fails.
	 */
	public static String dowloadFileFromUrl(String srcFile)
	{
		String res = "";
		
		try {
			   URL url = new URL(srcFile);
			   URLConnection connection = url.openConnection();
			   connection.connect();
			   
			   InputStream input = new BufferedInputStream(url.openStream());
			   
			   res = convertStreamToString(input);
			   
		} catch (MalformedURLException e) {}
		  catch (IOException e) {}
		return res;
	}
	
	 /**
	  * Decodes the stream as UTF-8 and always closes it; a null stream or a read error gives "".
	  */
	 public static String convertStreamToString(InputStream is) {
		   if (is != null) {
		       Writer writer = new StringWriter();
		
		       char[] buffer = new char[1024];
		       try {
		           Reader reader = new BufferedReader(
		                   new InputStreamReader(is, "UTF-8"));
		           int n;
		           while ((n = reader.read(buffer)) != -1) {
		               writer.write(buffer, 0, n);
		           }
		           
		           return writer.toString();
		       } catch (Exception e) {} finally {
		           try {
		        	   is.close();
		           } catch (IOException e) {}
		       }
		   } else 
			   return "";
		   
		   return "";
	 }

	public static long getTotal() {
		return total;
	}

	public static void setTotal(long total) {
		DownloadHelper.total = total;
	}
}
