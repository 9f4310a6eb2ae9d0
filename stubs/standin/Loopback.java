/*
 * Part of the stand-ins: keeps the UPnP stack on loopback. The stack's HTTP servers, URLs and
 * multicast group follow HostInterface; its SSDP sends follow the route of 239.255.255.250, which
 * must go to lo (ip route replace 239.255.255.250/32 dev lo src 127.0.0.1).
 */
package standin;

import org.cybergarage.net.HostInterface;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Loopback {

	public static void check() {
		HostInterface.setInterface("127.0.0.1");
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/net/route"))) {
				String[] f = line.trim().split("\\s+");
				// 239.255.255.250 in the kernel's byte order.
				if (f.length > 1 && f[0].equals("lo") && f[1].equalsIgnoreCase("FAFFFFEF")) {
					return;
				}
			}
		} catch (IOException e) {
			// fall through to the message below
		}
		throw new IllegalStateException("SSDP would leave loopback: run "
				+ "'ip route replace 239.255.255.250/32 dev lo src 127.0.0.1' (as root) first");
	}
}
