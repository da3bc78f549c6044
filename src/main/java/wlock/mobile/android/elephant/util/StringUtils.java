package wlock.mobile.android.elephant.util;

/**
 * Bunch of utility methods that helps with manipulating strings.
 */
public class StringUtils {
	
	 /**
	  * Checks if origString is <code>null</code> or contains only whitespace.
	  */
	 public static boolean isEmpty(String origString) {
		 // trim strips spaces and control characters, so a string of only spaces or tabs counts as
		 // empty.
		 return (origString == null || origString.trim().length() <= 0);
	 }
	 
}
