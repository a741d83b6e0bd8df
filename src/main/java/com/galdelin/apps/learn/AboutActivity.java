package com.galdelin.apps.learn;

/**
 * Class with content of the activity that is displaying the About screen
 * 
 * 
 */
public class AboutActivity extends BaseActivity{

}
