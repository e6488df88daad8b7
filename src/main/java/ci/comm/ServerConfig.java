/*
 * Reads the OS name from system properties and, on Linux or Windows, derives a hardware code by
 * hashing the CPU serial and MAC address with MD5.
 */
package ci.comm;

import java.util.Properties;

/**
 * 
 * 获取OSTYPE和OSSN
 * 
 */
public class ServerConfig {
	
	static Properties props = System.getProperties(); // 系统属性

	private String osType = null;

	private String cpuNum = "";

	private String macAddress = "";

	public ServerConfig() {
		osType = props.getProperty("os.name");
	}

	public String getOstype() {
		return this.osType;
	}

	public String getHardWareNum() {
		String HardWareNum = "";

		// Case-insensitive substring test, so any OS name containing LINUX or WINDOWS qualifies;
		// other systems get a fixed message string instead of a code.
		if ((osType.toUpperCase().indexOf("LINUX") >= 0)
				|| (osType.toUpperCase().indexOf("WINDOWS") >= 0)) {
			HardWareNum = getHWN();
		} else {
			HardWareNum = "无法获取设备信息，请联系开发方！";
		}

		return HardWareNum;

	}

	/**
	 * 由CPU序列号和MAC地址生成硬件码
	 * 
	 */
	public String getHWN() {
		HardWareConfig config = null;

		try {
			config = new HardWareConfig();

		} catch (Exception e) {

		}

		this.cpuNum = config.getCPUSerial();

		this.macAddress = config.getMacAddress();
		String HardWareNum = "";

		HardWareNum = MD5.getMD5String("ci_" + cpuNum + macAddress);
		return HardWareNum;
	}

}
