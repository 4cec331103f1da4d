/*
 * Stand-in for the Baidu location SDK sample's Utils: holds the last position that the app stored.
 */
package com.baidu.location.service;

public class Utils {

	public static String receiveLocation = "";
}
