/*
 * Holds one row of the our_apps table as plain fields, which OurAppsModel fills and reads directly
 * rather than through the accessors.
 */
package com.galdelin.apps.learn.model;

/**
 * One of the publisher's apps as stored in the database
 */
public class OurApps
{
	int 	_id;
	String 	_packageName;
	String 	_name;
	/**
	 * Description and icon name are written by addOurApp but not selected by the model's query, so
	 * apps it loads leave them null.
	 */
	String 	_description;
	String 	_iconName;
	String 	_promote;
	/**
	 * Raw image bytes from the icon column; with a getter and no setter, only same-package code
	 * such as OurAppsModel fills it.
	 */
	byte[] 	_icon;

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public String getPackageName() {
		return _packageName;
	}

	public void setPackageName(String packageName) {
		_packageName = packageName;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setIconName(String iconName) {
		_iconName = iconName;
	}

	public String getPromote() {
		return _promote;
	}

	public void setPromote(String promote) {
		_promote = promote;
	}

	public byte[] getIcon() {
		return _icon;
	}
}
