/*
 * Declares an empty class that holds no state or behavior.
 */
package com.renmetor.filemanager.cloud.transport;

public class Progress {
}
