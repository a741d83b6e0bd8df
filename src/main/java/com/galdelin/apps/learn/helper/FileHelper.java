package com.galdelin.apps.learn.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * 
 *	Read and write files on SD card and internal storage
 */
@SuppressLint("NewApi")
public class FileHelper
{
	/**
	 * Check if external storage is write-able
	 *
	 * @return true if external storage is write-able and false otherwise
	 */
	public static Boolean isStorageWriteable()
	{
		// Any state other than mounted or mounted read-only (removed, unmounted, shared) also
		// yields false.
		Boolean bResult = false;
		String cState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(cState))
		{
			bResult = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(cState))
		{
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Check if external storage is readable
	 *
	 * @return true if external storage is readable and false otherwise
	 */
	public static Boolean isStorageAvailable()
	{
		// True for both mounted and mounted read-only; every other state yields false.
		Boolean bResult = false;
		String cState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(cState))
		{
			bResult = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(cState))
		{
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Write a file to application internal storage. If file existed, internal
	 * storage will also be over-ride
	 *
	 * @param context
	 * @param fileName
	 *            Name of file to be store
	 * @param content
	 *            Content of file to be write to storage
	 * @return True if success and false otherwise
	 */
	public static Boolean writeFileToInternalStorage(Context context, String fileName, String content)
	{
		// MODE_PRIVATE truncates an existing file, so old content is replaced rather than
		// appended to.
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE))
		{
			// getBytes() uses the platform default charset, so readers must decode with the same
			// one.
			fos.write(content.getBytes());
		}
		catch (Exception ex)
		{
			// Prefixing "" keeps the log call from receiving a null message when the exception has
			// none.
			Log.e("writeFileToInternalStorage", "" + ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Read file from application internal storage
	 *
	 * @param context
	 *            Android context (Activity, Fragment, Service)
	 * @param fileName
	 *            Name of file to be read.
	 * @return
	 *            Content of file read from internal storage
	 */

	public static String readFileFromInternalStorage(Context context, String fileName)
	{
		// Stays empty if the file cannot be opened, so callers cannot tell a missing file from an
		// empty one.
		String        cContent	= "";
		try (BufferedReader inputReader = new BufferedReader(new InputStreamReader( context.openFileInput(fileName))))
		{
			StringBuffer stringBuffer = new StringBuffer();

			String 	inputString = "";
			// readLine strips line terminators; each line gets "\n" back, so the result always
			// ends with a newline when the file is non-empty, even if the file itself did not.
			while ((inputString = inputReader.readLine()) != null)
			{
				stringBuffer.append(inputString + "\n");
			}

			cContent = stringBuffer.toString();
		}
		catch (IOException ex)
		{
			Log.e("readFileFromInternalStorage", "" + ex.getMessage());
		}

		return cContent;
	}

	/**
	 * Read a file from external SD card
	 *
	 * @return
	 *		Content of file if success and en empty string ("") otherwise
	 */
	public static String readFileFromSDCard(String fileName)
	{
		// fileName is taken as a full path here, unlike the other SD methods, which resolve it
		// against the app's external files directory.
		File file = new File(fileName);
		StringBuilder text = new StringBuilder();

		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file)))
		{
		  	String line;

		    while ((line = bufferedReader.readLine()) != null)
		    {
		        text.append(line);
		        text.append('\n');
		    }
		}
		catch (IOException ex)
		{
			Log.e("readFileFromSDCard", "" + ex.getMessage());
		}

		return text.toString();
	}

	/**
	 * Write a file to SD card. If file exists, over-ride it
	 *
	 * @param context
	 *            Android context (Activity, Service, Fragment)
	 * @param fileName
	 *            Name of file to be write to SD card
	 * @param content
	 *            Content of file to be write to SD Card
	 * @return true if success and false otherwise
	 */
	public static Boolean writeFileToSDCard(Context context, String fileName, String content)
	{
		try
		{
			// Requires a fully writable mount; read-only media returns false without touching the
			// file.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// SDCard Directory
				File myFile = new File(context.getExternalFilesDir(null), fileName);
				// FileOutputStream truncates an existing file, so the write fully replaces it.
				try (FileOutputStream fos = new FileOutputStream(myFile))
				{
					fos.write(content.getBytes());
				}
				// Success is reported only from inside the mounted branch; every other path falls
				// through to false.
				return true;
			}
		}
		catch (Exception ex)
		{
			Log.e("writeFileToSDCard", "" + ex.getMessage());

		}
		return false;
	}

	/**
	 * Read file from SD Card
	 *
	 * @param context 
	 *			Android context
	 * @param fileName
	 *			Name of file to be read from SD card
	 * @return 
	 *			Content of file if success and empty string "" otherwise
	 */
	public static String readFileToSDCard(Context context, String fileName)
	{
		// Unlike writing, reading here also requires MEDIA_MOUNTED, so read-only media returns "".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File myFile = new File(context.getExternalFilesDir(null), fileName);
			try (FileInputStream inputStream = new FileInputStream( myFile );
					BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream)))
			{
				StringBuffer stringBuffer = new StringBuffer();
				String inputString = "";

				while ((inputString = inputReader.readLine()) != null) {
					stringBuffer.append(inputString + "\n");
				}

				// Each line is re-terminated with "\n"; a file without a trailing newline gains
				// one.
				return stringBuffer.toString();
			}
			catch (FileNotFoundException ex)
			{
				Log.e("readFileToSDCard", "" + ex.getMessage());
			}
			catch (IOException ex)
			{
				Log.e("readFileToSDCard", "" + ex.getMessage());
			}
		}

		return "";
	}

	/**
	 * Check if a file exist or not
	 *
	 * @param fileName Full path and file name all will be checked
	 * 
	 * @return true if file exist and false otherwise
	 */
	public static Boolean isFileExist(String fileName)
	{
		// Also true for directories, not only regular files.
		return  new File(fileName).exists();
	}

	/**
	 * Get modifed date of file
	 *
	 * @param fileName
	 *            Name of file to be get modified date
	 * @return
	 *           Modified date of file or Null if file does not exist
	 */
	public static Date getModifyDate(String fileName)
	{
		Date dModified = null;
		File myFile = new File(fileName);

		// Checked first because lastModified() returns 0 for a missing file, which would otherwise
		// become the epoch date.
		if (myFile.exists())
		{
			dModified = new Date(myFile.lastModified());
		}

		return dModified;
	}

	/**
	 * Get absolute path of external SD Card
	 *
	 * @return External storage path
	 */
	public static String getStorageAbsolutePath()
	{
		return getStorageAbsolutePath(null);
	}

	/**
	 * Get absolute path of external SD Card with hierarchy directories
	 *
	 * @param directoryHierarchy
	 *            Directory hierarchy: /folder/sub-folder
	 * @return External storage path
	 */
	public static String getStorageAbsolutePath(String directoryHierarchy)
	{
		String cPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (null != directoryHierarchy)
		{
			// Avoids a doubled slash: "/a" and "a" both give "<root>/a".
			if (directoryHierarchy.startsWith("/"))
			{
				cPath += directoryHierarchy;
			}
			else
			{
				cPath += "/" + directoryHierarchy;
			}

			// Side effect: the directory is created whenever a hierarchy is given.
			FileHelper.createDirectory(cPath);
		}

		return cPath;
	}

	/**
	 * Create directory on SD Card
	 *
	 * @param StorageAbsolutePath
	 *           Path including directory hierarchy  
	 */
	public static void createDirectory(String StorageAbsolutePath)
	{
		File pathDirectory = new File(StorageAbsolutePath);
		if (!pathDirectory.exists())
		{
			// mkdirs also creates missing parent folders; the result is not checked.
			pathDirectory.mkdirs();
		}
	}
}
