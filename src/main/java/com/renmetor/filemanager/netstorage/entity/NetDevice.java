/*
 * Holds one network device's identity, address, login, connect type and usage data, and is stored
 * as a db4o object by the database helper. The no-argument constructor gives a blank instance
 * whose default fields act as wildcards when used as a query example. The full constructor sets
 * every field at once and is used to build examples with only a name and connect type set.
 */
package com.renmetor.filemanager.netstorage.entity;

import java.io.Serializable;

import org.cybergarage.upnp.Device;

public class NetDevice implements Serializable {
	private String deviceName;
	private String deviceType;
	private String deviceHost;
	private String devicePort;
	private String deviceUser;
	private String devicePassward;
	private String connectType;
	/**
	 * Time of the last operation on the device; the database update stores
	 * System.currentTimeMillis() here, and eviction compares these values.
	 */
	private long operatTime;
	private int operatCount;
	/**
	 * UPnP device object from the CyberGarage library, kept alongside the record and copied on
	 * update.
	 */
	private Device dlnaDevice;
	
	public NetDevice() {
		super();
	}
	/**
	 * Any argument may be null or zero; when used as a query example those fields match anything.
	 */
	public NetDevice(String devName,String devType,String devIP,String devPort,
			String devUser,String devPwd,String conType,long operTime,int operCnt,Device dmpDevice) {
		super();
		deviceName = devName;
		deviceType = devType;
		deviceHost = devIP;
		devicePort = devPort;
		deviceUser = devUser;
		devicePassward = devPwd;
		connectType = conType;
		operatTime = operTime;
		operatCount = operCnt;
		dlnaDevice = dmpDevice;
	}
	public Device getDlnaDevice() {
		return dlnaDevice;
	}
	public void setDlnaDevice(Device dlnaDevice) {
		this.dlnaDevice = dlnaDevice;
	}

	public String getDeviceUser() {
		return deviceUser;
	}

	public void setDeviceUser(String deviceUser) {
		this.deviceUser = deviceUser;
	}

	public String getDevicePassward() {
		return devicePassward;
	}

	public void setDevicePassward(String devicePassward) {
		this.devicePassward = devicePassward;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceHost() {
		return deviceHost;
	}

	public void setDeviceHost(String deviceHost) {
		this.deviceHost = deviceHost;
	}

	public String getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(String devicePort) {
		this.devicePort = devicePort;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}
	public long getOperatTime() {
		return operatTime;
	}
	public void setOperatTime(long operatTime) {
		this.operatTime = operatTime;
	}

	/**
	 * Only a setter exists; the count is written but never read here.
	 */
	public void setOperatCount(int operatCount) {
		this.operatCount = operatCount;
	}
	
}
