/*
 * Declares an empty class with no fields or methods.
 */
package com.belrerel.wendys;

public class StoresActvitiy {

}
