/*
 * Declares a class with no fields or methods in the navigation drawer package.
 */
package org.midatix.kapiolanimaternityapp.NavDrawer;

public class NavDrawerHelper {
}
