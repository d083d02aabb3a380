/*
 * Finds BLE devices whose advertisement carries the expected manufacturer marker, connects to
 * them, writes Wi-Fi credentials and relays notify packets, all through one shared instance.
 * startScan creates the BluetoothClient and the MAC-keyed map of found devices. connect stores the
 * GATT profile, so write and notify do nothing until a connect has answered. release disconnects
 * the mapped devices and drops the client, so startScan must run again before connect, write or
 * notify can work. parseBleWiFiConfigResult is static and decodes the hex provisioning reply into
 * an XMDevInfo that it registers with FunSDK.
 */
package com.manager.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.basic.G;
import com.blankj.utilcode.util.ConvertUtils;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.lib.FunSDK;
import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.sdk.bean.bluetooth.XMBleInfo;
import com.lib.sdk.struct.CONFIG_IPAddress;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.manager.db.XMDevInfo;
import com.utils.BleDistributionUtil;
import com.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 蓝牙业务
 */
public class XMBleManager implements IXMBleManager {
	
	/**
	 * Scan length in milliseconds, defaulting to 60000. Only startScan reads it, so a new value
	 * takes effect on the next scan.
	 */
	private int timeout = 60 * 1000;
	private static final String TAG = "BleManager";
	private static final String SERVICE_UUID = "00001910-0000-1000-8000-00805f9b34fb";
	private static final String NOTIFY_UUID = "00002b10-0000-1000-8000-00805f9b34fb";
	private static final String WRITE_UUID = "00002b11-0000-1000-8000-00805f9b34fb";
	/**
	 * Hex suffix that the 0xff advertisement item must end with for a device to be accepted.
	 */
	private static final String BLE_HEAD = "8B8B8B8B";
	private static final int FACTORY_INFO_HEAD_TYPE = 255; // 起始标识用0xff表示
	private static final int FACTORY_NAME_TYPE = 9;
	private static final int UUID_TYPE = 22; // 0x16 表示前两个字节为UUID
	private static final int UUID_MEMBERS_TYPE = 3;

	/**
	 * Typed as the interface and created on the first getInstance call.
	 */
	private static IXMBleManager instance;
	/**
	 * Null until the first startScan and again after release; connect, disConnect, write and
	 * notify skip silently while it is null.
	 */
	private BluetoothClient bluetoothClient;
	/**
	 * Holds the profile from the latest connect response and is shared by every MAC, so connecting
	 * a second device replaces the profile that write and notify use.
	 */
	private BleGattProfile bleGattProfile;
	/**
	 * Found devices keyed by MAC. It serves as the duplicate filter for scan results and as the
	 * list that release disconnects.
	 */
	private HashMap<String, XMBleInfo> xmBleInfoHashMap;

	/*******************************************************常量区END*****************************************************************************/
	private XMBleManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized IXMBleManager getInstance() {
		if (null == instance) {
			instance = new XMBleManager();
		}
		return instance;
	}

	@Override
	public IXMBleManager setTimeOut(int timeOut) {
		// Returns the singleton for chaining, e.g. setTimeOut(10000) followed by startScan scans
		// for 10 seconds.
		timeout = timeOut;
		return instance;
	}

	/**
	 *  开始搜索
	 */
	@Override
	public void startScan(Context context, IXMBleManagerListener iBleManagerListener) {
		Objects.requireNonNull(context,"Context null");
		// The client is built once and reused, keeping the first call's context until release
		// clears it.
		if (null == bluetoothClient) {
			bluetoothClient = new BluetoothClient(context);
		}

		// The map survives repeated startScan calls, so a device already reported is not reported
		// again until stopScan or release clears it.
		if (null == xmBleInfoHashMap) {
			xmBleInfoHashMap = new HashMap<>();
		}

		SearchRequest.Builder builder=new SearchRequest.Builder();
		builder.searchBluetoothLeDevice(this.timeout);
		SearchRequest request = builder.build();
		bluetoothClient.search(request, new SearchResponse() {
			@Override
			public void onSearchStarted() {

			}

			@Override
			public void onDeviceFounded(SearchResult device) {
				if (null == device) {
					return;
				}

				// With a null listener nothing is parsed or stored, so getAllXMBleInfos stays
				// empty for that scan.
				if (null != iBleManagerListener) {
					XMBleInfo xmBleInfo = parseBleInfoFromSearch(device);
					// Drops unmatched devices, MACs already seen, and results still arriving after
					// stopScan has nulled the map.
					if (null == xmBleInfo || null == xmBleInfoHashMap || xmBleInfoHashMap.containsKey(xmBleInfo.getMac())) {
						return;
					}
					xmBleInfoHashMap.put(xmBleInfo.getMac(),xmBleInfo);
					iBleManagerListener.onBleScanResult(xmBleInfo);
				}
			}

			@Override
			public void onSearchStopped() {

			}

			@Override
			public void onSearchCanceled() {

			}
		});
	}



	/**
	 * Returns null unless the advertisement has a 0xff item ending in BLE_HEAD. The product id is
	 * the 0x16 item minus its first two bytes, read as text: a 6-byte item gives 12 hex
	 * characters, and the last 8 become 4 characters.
	 */
	private XMBleInfo parseBleInfoFromSearch(SearchResult device) {
		if (null == device) {
			return null;
		}
		XMBleInfo xmBleInfo = null;
		// Beacon splits the raw scan record into items keyed by advertisement type, which the two
		// lookups below read.
		Beacon beacon = new Beacon(device.scanRecord);
		HashMap<Integer, BeaconItem> beaconItemHashMap = beacon.mItems;
		if (null != beaconItemHashMap && !beaconItemHashMap.isEmpty()) {
			//判断是否是本公司的产品id 其中值：ff
			BeaconItem beaconItem = null;
			if (beaconItemHashMap.containsKey(FACTORY_INFO_HEAD_TYPE)) { // 判断是不是用0xff表示
				beaconItem = beaconItemHashMap.get(FACTORY_INFO_HEAD_TYPE);
			}

			if (null == beaconItem) {
				return null;
			}

			// The item bytes come back as hex text, so the marker test below compares hex
			// characters.
			String productId = ByteUtils.byteToString(beaconItem.bytes);
			Log.d(TAG,productId);
			// Any other manufacturer data, or none at all, yields null.
			if (!TextUtils.isEmpty(productId) && productId.endsWith(BLE_HEAD)) {
				//判断是否是服务列表
				beaconItem = null;
				if (beaconItemHashMap.containsKey(UUID_TYPE)) {
					beaconItem = beaconItemHashMap.get(UUID_TYPE);
				}
				if (null == beaconItem) {
					return null;
				}
				String id = ByteUtils.byteToString(beaconItem.bytes);
				// An empty service item also yields null.
				if (!TextUtils.isEmpty(id)) {
					xmBleInfo = new XMBleInfo();
					xmBleInfo.setName(device.getName());
					xmBleInfo.setMac(device.getAddress());
					// 去掉前四位uuid
					String idHex = id.substring(4); // 4955 3234
					byte[] bytes = ConvertUtils.hexString2Bytes(idHex);
					String decodedId = new String(bytes);
					xmBleInfo.setProductId(decodedId); // 设置产品ID // IU24
				} else {
					xmBleInfo = null;
				}

			}
		}
		return xmBleInfo;
	}

	/**
	 *  结束搜索
	 */
	@Override
	public void stopScan() {
		// Stops the search but leaves connections open. Because the map is dropped, the next scan
		// reports every device afresh, and getAllXMBleInfos returns null meanwhile.
		if (null != bluetoothClient) {
			bluetoothClient.stopSearch();
		}
		if (null != xmBleInfoHashMap) {
			xmBleInfoHashMap.clear();
			xmBleInfoHashMap = null;
		}
	}

	/**
	 * 释放搜索 清理资源
	 */
	@Override
	public void release() {

		// Only MACs still in the map are disconnected, so this loop is skipped once stopScan has
		// dropped the map.
		if (null != xmBleInfoHashMap && null != bluetoothClient) {
			//关闭所有的蓝牙连接
			Iterator<Map.Entry<String, XMBleInfo>> entries = xmBleInfoHashMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, XMBleInfo> entry = entries.next();
				if (null != entry) {
					String mac = entry.getKey();
					if (null != mac) {
						bluetoothClient.disconnect(mac);
					}

				}
			}
			//清空列表
			xmBleInfoHashMap.clear();
			xmBleInfoHashMap = null;
		}
		// Dropping the client makes the next startScan build a new one.
		if (null != bluetoothClient) {
			bluetoothClient.stopSearch();
			bluetoothClient = null;
		}
	}


	/**
	 * 连接设备
	 */
	@Override
	public void connect(String mac, IXMBleManagerListener iBleManagerListener) {
		// A null MAC or a missing client returns without calling the listener, so callers get no
		// connect result in those cases.
		if (null == mac) {
			return;
		}

		if (null != bluetoothClient) {
			BleConnectOptions options = new BleConnectOptions.Builder()
					.setConnectRetry(3)   // 连接如果失败重试3次
					.setConnectTimeout(30000)   // 连接超时30s
					.setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
					.setServiceDiscoverTimeout(20000)  // 发现服务超时20s
					.build();
			bluetoothClient.connect(mac,options, new BleConnectResponse() {
				@Override
				public void onResponse(int code, BleGattProfile data) {
					LogUtils.debugInfo("[APP_BEL]->","BleManager->connect ble failed:"+code);
					// The profile is stored whatever the code, so later write and notify calls use
					// this response's profile.
					bleGattProfile = data;
					if (null != iBleManagerListener) {
						// The library's result code is passed through unchanged.
						iBleManagerListener.onConnectBleResult(mac,code);
					}
					// The listener has already heard the connect result; an MTU of 512 is then
					// requested after every connect response unless release came first, and its
					// result is only logged.
					if (null == bluetoothClient) {
						return;
					}
					bluetoothClient.requestMtu(mac, 512, new BleMtuResponse() {
						@Override
						public void onResponse(int code, Integer mtu) {
							LogUtils.debugInfo("[APP_BEL]->","requestMtu() called with: code = [" + code + "], data = [" + mtu + "]");
						}
					});
				}
			});

		}
	}

	@Override
	public void disConnect(String mac) {
		if (null == mac) {
			return;
		}
		if (null != bluetoothClient) {
			bluetoothClient.disconnect(mac);
		}
	}

	@Override
	public void connectWiFi(String mac, String ssid, String password, String encryption, IXMBleManagerListener iBleManagerListener) {
		// The credentials become a hex payload, with the encryption name mapped by getWifiEncrypt
		// and an empty final argument. The payload is then converted to bytes and sent through
		// write.
		String hexStr = BleDistributionUtil.combineWiFiSSIDToHexStr(ssid,password, BleDistributionUtil.getWifiEncrypt(encryption),"");
		LogUtils.debugInfo("[APP_BEL]->","Connect WiFi:"+mac);
		byte[] values = ConvertUtils.hexString2Bytes(hexStr);
		write(mac,values, new IXMBleManagerListener() {
			@Override
			public void onWriteBleResult(String  mac,int code) {
				super.onWriteBleResult(mac,code);
				if (null != iBleManagerListener) {
					// This reports only the code of the write itself, not any reply from the
					// device.
					iBleManagerListener.onConnectWiFiResult(mac,code);
				}
			}
		});
	}

	@Override
	public void write(String mac, byte[] values, IXMBleManagerListener iBleManagerListener) {
		if (null == mac) {
			return;
		}
		// Without a client or a stored profile the write is dropped, and the listener never hears
		// back.
		if (null != bluetoothClient && null != bleGattProfile) {
			UUID serviceUUID = UUID.fromString(SERVICE_UUID);
			// The service is looked up in the stored profile, and its UUID together with the fixed
			// write characteristic addresses the write.
			BleGattService bleGattService = bleGattProfile.getService(serviceUUID);
			UUID characterUUID = UUID.fromString(WRITE_UUID);

			bluetoothClient.write(mac, bleGattService.getUUID(), characterUUID, values, new BleWriteResponse() {
				@Override
				public void onResponse(int code) {
					if (null != iBleManagerListener) {
						iBleManagerListener.onWriteBleResult(mac,code);
					}
				}
			});
		}
	}

	@Override
	public void notify(String mac,IXMBleManagerListener iBleManagerListener) {
		if (null == mac) {
			return;
		}

		if (null != bluetoothClient && null != bleGattProfile) {
			UUID serviceUUID = UUID.fromString(SERVICE_UUID);
			BleGattService bleGattService = bleGattProfile.getService(serviceUUID);

			UUID characterUUID = UUID.fromString(NOTIFY_UUID);

			bluetoothClient.notify(mac, bleGattService.getUUID(), characterUUID, new BleNotifyResponse() {
				@Override
				public void onNotify(UUID service, UUID character, byte[] value) {
					XMBleData xmBleData = new XMBleData();
					// Each notification is parsed on its own; a packet that parseData rejects
					// reaches the listener as null data with code 0.
					boolean parsed = xmBleData.parseData(value);
					if (null != iBleManagerListener) {
						iBleManagerListener.onResponse(mac,parsed ? xmBleData : null,0);
					}
				}

				@Override
				public void onResponse(int code) {
					// Only a failure to enable notifications is reported. Success gives no
					// callback, so the first sign of success is the first onNotify.
					if (code != 0) {
						if (null != iBleManagerListener) {
							iBleManagerListener.onResponse(mac,null,code);
						}
					}

				}
			});
		}
	}

	/**
	 * 获取所有的蓝牙Info
	 */
	@Override
	public List<XMBleInfo> getAllXMBleInfos() {
		// Returns null rather than an empty list when nothing is mapped. Otherwise it returns a
		// fresh list in HashMap order, which is unspecified.
		if (null != xmBleInfoHashMap && !xmBleInfoHashMap.isEmpty()) {
			List<XMBleInfo> xmBleInfos = new ArrayList<>();
			Iterator<Map.Entry<String, XMBleInfo>> entries = xmBleInfoHashMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, XMBleInfo> entry = entries.next();
				if (null != entry) {
					xmBleInfos.add(entry.getValue());
				}
			}

			return xmBleInfos;
		}
		return null;
	}


	/**
	 *  获取到一个BleInfo
	 */
	public XMBleInfo getXMBleInfoByMac(String mac) {
		// Returns null for a null MAC, an unknown MAC, or once stopScan or release has dropped the
		// map.
		if (null != xmBleInfoHashMap && null != mac) {
			return xmBleInfoHashMap.get(mac);
		}
		return null;
	}

	/*************************************************************************************************************************/
	/**
	 * 解析配网结果（十六进制字符串）
	 * 结果(1B) | 帐号长度(1B) 帐号 | 密码长度(1B) 密码 | sn长度(1B) sn | 设备ip(4B) | mac(6B) | [token长度(1B) token]
	 */
	public static HashMap parseBleWiFiConfigResult(String rData){
		// Callers read isSuccess, plus errorId when the device reports an error, or devInfo (an
		// XMDevInfo) on success.
		HashMap<String,Object> resultMap = new HashMap<>();
		if (rData == null){
			resultMap.put("isSuccess",false);
			return resultMap;
		}
		try {
			// The first byte is the device's status; e.g. "05..." gives errorId 5 and stops
			// parsing, and only 00 continues.
			String result = rData.substring(0,2); // 封包数据结果
			int intResult = ConvertUtils.hexString2Int(result); // 获取到结果String转为Int
			if (intResult != 0){
				resultMap.put("isSuccess",false);
				resultMap.put("errorId",intResult);
				return resultMap;
			}
			byte[] accountBytes = "".getBytes();
			byte[] passwordBytes = "".getBytes();
			byte[] snBytes = "".getBytes();
			byte[] ipBytes = null;
			int sPos1 = 2; // 帐号长度起始位置
			int sPos2 = 4; // 帐号起始位置
			// Each length is one byte, so a field holds at most 255 bytes; offsets count hex
			// characters. E.g. accountLen 3 puts the account at 4..10 and the password length at 10..12.
			int accountLen = ConvertUtils.hexString2Int(rData.substring(sPos1, sPos2));
			if (accountLen > 0){ // 有帐号
				accountBytes = ConvertUtils.hexString2Bytes(rData.substring(sPos2, sPos2 + (accountLen * 2)));
			}
			int nPad = sPos2 + (accountLen * 2); // 密码长度
			int passwordLen = ConvertUtils.hexString2Int(rData.substring(nPad, nPad + 2));
			if (passwordLen > 0){ // 密码
				passwordBytes = ConvertUtils.hexString2Bytes(rData.substring(nPad + 2, nPad + 2 + (passwordLen * 2)));
			}

			// Continuing the example of a 3-byte account and a 2-byte password: the password is at
			// 12..16 and the sn length at 16..18. A 1-byte sn then puts the IP at 20..28 and the
			// MAC at 28..40.
			nPad = nPad + 2 + (passwordLen * 2); // sn 长度
			int sPosSND = 1;
			int snLen = ConvertUtils.hexString2Int(rData.substring(nPad , nPad + (sPosSND * 2)));

			if (snLen > 0){// sn
				snBytes = ConvertUtils.hexString2Bytes(rData.substring(nPad + (sPosSND * 2), nPad + (sPosSND * 2) + (snLen * 2)));
			}
			// 设备ip
			nPad = nPad + 2 + (snLen * 2);
			int dLen = 4;// ip 字节数
			String ipHex = rData.substring(nPad, nPad + (dLen * 2));
			ipBytes = ConvertUtils.hexString2Bytes(ipHex);
			CONFIG_IPAddress configIPAddress = new CONFIG_IPAddress();
			// The four IP bytes are passed in reverse, e.g. bytes 01 02 03 04 reach setIp as 04,
			// 03, 02, 01.
			configIPAddress.setIp(ipBytes[3],ipBytes[2],ipBytes[1],ipBytes[0]);

			nPad = nPad + (dLen * 2); // macStr 指针

			// mac 地址
			int  dLen2 = 6;// mac 字节数
			String rMac = rData.substring(nPad, nPad + (dLen2 * 2));
			StringBuffer stringBuffer = new StringBuffer();
			// Pairs of hex characters are joined by colons, e.g. a1b2c3d4e5f6 becomes
			// a1:b2:c3:d4:e5:f6.
			for (int i = 0; i < rMac.length() / 2; i++) {
				stringBuffer.append(rMac.substring(i * 2, 2 + i * 2));
				if (i < (rMac.length() / 2 - 1)){
					stringBuffer.append(":");
				}
			}

			byte[] tokenBytes = null;
			// The token is optional and is read only when characters remain after the MAC. For
			// example, a 40-character reply laid out as above has no token, so token stays null.
			if (rData.length() > nPad + (dLen2 * 2)){
				int ePos = 2; // token 长度占的字符数
				int aPos = nPad + (dLen2 * 2); // 后面的数据

				int tokenLen = ConvertUtils.hexString2Int(rData.substring(aPos, aPos + ePos));
				if (tokenLen > 0){ // 有token
					tokenBytes = ConvertUtils.hexString2Bytes(rData.substring(aPos + ePos, aPos + ePos+ (tokenLen * 2)));
				}
			}

			String sn = new String(snBytes, StandardCharsets.UTF_8);
			String account = new String(accountBytes, StandardCharsets.UTF_8); // 帐号
			String password = new String(passwordBytes, StandardCharsets.UTF_8); // 密码
			String ip = configIPAddress.getIp();
			String macStr = stringBuffer.toString();
			String token = null;
			if (null != tokenBytes){
				 token  = new String(tokenBytes, StandardCharsets.UTF_8);
			}

			// 密码和token不写入日志
			LogUtils.debugInfo("[APP_BEL]->","BleManger:->"+sn+" "+account+" "+ip+" "+macStr);
			// 封装启动蓝牙时候需要的sdb数据，和新加入一个devLan
			SDBDeviceInfo sdbDevInfo = new SDBDeviceInfo();
			// The sn goes into the record's Devmac field, and the account and password become the
			// login name and password, before conversion into XMDevInfo.
			G.SetValue(sdbDevInfo.st_0_Devmac, sn);
			G.SetValue(sdbDevInfo.st_4_loginName, account);
			G.SetValue(sdbDevInfo.st_5_loginPsw, password);

			XMDevInfo xmDevInfo = new XMDevInfo();
			xmDevInfo.setDevToken(token); // 设置token
			xmDevInfo.sdbDevInfoToXMDevInfo(sdbDevInfo); // 设置其他参数

			// A one-element array is serialized with G.ObjToBytes and passed to both FunSDK calls.
			// It carries the sn, the formatted MAC, the reversed IP and the account and password
			// bytes.
			SDK_CONFIG_NET_COMMON_V2[] info = new SDK_CONFIG_NET_COMMON_V2[1];
			info[0] = new SDK_CONFIG_NET_COMMON_V2();
			G.SetValue(info[0].st_14_sSn, snBytes); // sn
			G.SetValue(info[0].st_13_sMac, stringBuffer.toString()); // 设备MAC
			info[0].st_01_HostIP = configIPAddress; // 局域网IP
			info[0].st_05_TCPPort = 34567; // TCP 端口
			G.SetValue(info[0].st_18_sRandomUser, accountBytes);
			G.SetValue(info[0].st_19_sRandomPwd, passwordBytes);
			FunSDK.DevIsDetectTCPService(G.ObjToBytes(info), 15000); // 检测设备是否在局域网
			FunSDK.AddLANDevsToCache(G.ObjToBytes(info), 1); // 把LanDevInfo 加入到局域网设备缓存
			// 设置到SDK
			FunSDK.DevSetDevInfoToLocal(xmDevInfo.getDevId(),xmDevInfo.getDevUserName(), xmDevInfo.getDevPassword(), xmDevInfo.getDevToken());
			resultMap.put("isSuccess",true);
			resultMap.put("devInfo",xmDevInfo);
		}catch (Exception  ex){
			ex.printStackTrace();
			resultMap.put("isSuccess",false);
		}
		return resultMap;
	}

}
