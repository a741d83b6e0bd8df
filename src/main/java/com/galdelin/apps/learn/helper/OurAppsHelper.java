/*
 * Declares an empty public helper class with no members or behaviour.
 */
package com.galdelin.apps.learn.helper;

public class OurAppsHelper 
{
}
