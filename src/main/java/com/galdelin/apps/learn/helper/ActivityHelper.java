package com.galdelin.apps.learn.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.learn.R;

public class ActivityHelper
{
	private Activity _activity;
	
	public ActivityHelper(Activity activity)
	{
		_activity = activity;
	}
	
	/**
	 * Launches the installed app with that package through its launcher intent.
	 */
	public void lanchAppFromPackageName(String targetPackage)
	{
		if(targetPackage!=null)
		{
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

	        final PackageManager manager = _activity.getPackageManager();

	        // getLaunchIntentForPackage returns null for a package with no launcher activity, and
	        // then nothing is started.
	        Intent i = manager.getLaunchIntentForPackage(targetPackage);
	        if (i != null)
	        {
	        	i.addCategory(Intent.CATEGORY_LAUNCHER);
	        	_activity.startActivity(i);
	        }
		}
	}
	public void lanchDetailPageOnMarket(String targetPackage)
	{
		String appPlatform 	= _activity.getString(R.string.app_market);
		if(targetPackage!=null)
		{
			// The nook branch ignores targetPackage and always opens the product in
			// upgrade_nook_app_id.
			if(appPlatform.equalsIgnoreCase("nook"))
			{
				Intent i = new Intent();
				i.setAction("com.bn.sdk.shop.details");
				i.putExtra("product_details_ean", _activity.getString(R.string.upgrade_nook_app_id));
				_activity.startActivity(i);
			}else
			{
				Uri uri;
				if(appPlatform.equalsIgnoreCase("amazon"))
					uri = Uri.parse("amzn://apps/android?p="+targetPackage);
				else
					uri = Uri.parse("market://details?id="+targetPackage);
				
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			    _activity.startActivity(marketIntent);
			}
		}
	}
	
	public String getMarketLink(String targetPackage)
	{
		String appPlatform 	= _activity.getString(R.string.app_market);
		String res = "";
		if(targetPackage!=null)
		{

			if(appPlatform.equalsIgnoreCase("amazon"))
				res = "amzn://apps/android?p="+targetPackage;
			else
				res = "market://details?id="+targetPackage;
			
		}
		return res;
	}
	
	public void lanchDevPageOnMarket(String developerName)
	{
		String appPlatform 	= _activity.getString(R.string.app_market);
		Uri uri;
		if(developerName!=null)
		{
			if(appPlatform.equalsIgnoreCase("amazon"))
				uri = Uri.parse("amzn://apps/android?s="+developerName);
			else
		  		uri = Uri.parse("market://search?q=pub:\""+developerName+"\"");
			
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			it.setData(uri);
			_activity.startActivity(it);
		}
	}
	
	public void showUpgradeDialog()
	{
		// The dialog cannot be dismissed by back or an outside tap. Yes opens the store page of
		// the package plus "pro", and No closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(R.string.dialog_buy_proversion)
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					lanchDetailPageOnMarket(_activity.getPackageName()+"pro");
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
		});
		builder.show();
	}
	
	/**
	 * Shows the tips layout in a Sherlock dialog theme with a white title; the close image cancels
	 * the dialog.
	 */
	public void showDialog(String title, String tips)
	{
		final Dialog dialog = new Dialog(_activity,R.style.Sherlock___Theme_Dialog);
        dialog.setContentView(R.layout.dialog_tips);
        dialog.getWindow().setTitleColor(Color.WHITE);
        dialog.setTitle(title);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        
        text.setText(tips);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {dialog.cancel();}
        });
        dialog.show();
	}
}
