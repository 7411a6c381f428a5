/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.welsarel.util.action;

public class UriCloser {
	
}
