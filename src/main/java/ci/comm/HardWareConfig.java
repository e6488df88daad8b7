/*
 * Reads two machine identifiers: the CPU serial, taken from the output of a system command chosen
 * by the OS name, and the MAC address of the first non-loopback interface that reports one. Both
 * methods return an empty string when nothing can be read.
 */
package ci.comm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 读取本机CPU序列号和网卡MAC地址
 */
public class HardWareConfig {

	/**
	 * CPU序列号：Windows取wmic的ProcessorId，Linux取dmidecode的处理器ID，读不到时为""
	 */
	public String getCPUSerial() {
		String os = System.getProperty("os.name").toUpperCase();
		// Any other OS name falls through to the dmidecode branch.
		if (os.indexOf("WINDOWS") >= 0) {
			return readLine(new String[] { "wmic", "cpu", "get", "ProcessorId" }, "ProcessorId");
		}
		return readLine(new String[] { "dmidecode", "-t", "processor" }, "ID:");
	}

	/**
	 * 第一块有硬件地址的非回环网卡的MAC地址，形如 00-1A-2B-3C-4D-5E，没有时为""
	 */
	public String getMacAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				byte[] mac = ni.getHardwareAddress();
				if (ni.isLoopback() || mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0)
						sb.append("-");
					// A byte argument prints unsigned here, so -1 becomes FF and 10 becomes 0A.
					sb.append(String.format("%02X", mac[i]));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			Error.handler(e);
		}
		return "";
	}

	// 运行命令，返回标记行之后的第一个值（标记为行首时取本行余下部分）
	private static String readLine(String[] cmd, String mark) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			String result = "";
			boolean found = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (found && line.length() > 0) {
					result = line;
					break;
				}
				// wmic puts the value on the line after a ProcessorId header, so an empty
				// remainder sets found and the next non-blank line is taken; dmidecode puts it
				// after ID: on the same line.
				if (line.startsWith(mark)) {
					result = line.substring(mark.length()).trim();
					if (result.length() > 0)
						break;
					found = true;
				}
			}
			reader.close();
			p.waitFor();
			return p.exitValue() == 0 ? result : "";
		} catch (Exception e) {
			return "";
		}
	}
}
