/*
 * Empty abstract base type that CloudItemInfo extends; it declares no members.
 */
package com.renmetor.filemanager.cloud.model;

public abstract class AbsDataItem {

}
