/*
 * Holds a single city name, with no other fields or behaviour.
 */
package com.renmetor.superlauncher.model;

public class IpInfo {
	public String city;
}
