/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.renmetor.superlauncher.model;

public class CDNPlayRespond {
}
