/*
 * Contract for the Bluetooth manager. setTimeOut returns the manager for chaining. Scan, connect,
 * write and notify calls report through an IXMBleManagerListener, and each device-specific call is
 * addressed by MAC. connectWiFi sends Wi-Fi credentials and an encryption name to a device, and
 * getAllXMBleInfos lists the collected XMBleInfo entries.
 */
package com.manager.bluetooth;

import android.content.Context;

import com.lib.sdk.bean.bluetooth.XMBleInfo;

import java.util.List;

public interface IXMBleManager {
	/**
	 * 设置同步超时时间
	 */
	IXMBleManager setTimeOut(int timeOut);
	 
	/**
	 *  开始扫描
	 */
	void startScan(Context context,IXMBleManagerListener iBleManagerListener);
	

	/**
	 *  停止扫描
	 */
	void stopScan();

	/**
	 * 蓝牙的释放
	 */
	void release();
	
	/**
	 * 连接 
	 */
	void connect(String mac,IXMBleManagerListener iBleManagerListener);

	/**
	 * 断开连接
	 */
	void disConnect(String mac);

	/**
	 * 
	 * @param ssid 连接WIFI 帐号
	 * @param password 连接WIFI 密码
	 */
	void connectWiFi(String mac ,String ssid,String password,String encryption,IXMBleManagerListener iBleManagerListener);

	/**
	 * 写蓝牙
	 */
	void write(String mac,byte[] values,IXMBleManagerListener iBleManagerListener);

	/**
	 * :监听返回的数据
	 */
	void notify(String mac,IXMBleManagerListener iBleManagerListener);
	
	/**
	 * 获取所有的XMBleInfos
	 */
	List<XMBleInfo> getAllXMBleInfos();
}
