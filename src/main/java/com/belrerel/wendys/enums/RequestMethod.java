/*
 * HTTP verb choices passed to request objects, such as DateTimeRequest.
 */
package com.belrerel.wendys.enums;

public enum RequestMethod {
   GET, POST
};
