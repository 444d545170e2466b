package de.melvodex.agai;

import java.io.IOException;
import java.net.ServerSocket;

import net.sf.xcf.memory.MemoryServer;

/**
 * Starts the stand-in memory server in this process on a free port, and points the memory
 * clients created afterwards at it.
 */
public class TestMemoryServer {

	public static void start(String... memories) throws IOException {
		int port;
		// Port 0 makes the OS choose a free port; the probe socket is closed before the memory
		// server binds it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// Must be set before main, because the server and the clients created afterwards read the
		// port from it.
		System.setProperty(MemoryServer.PORT_PROPERTY, Integer.toString(port));
		MemoryServer.main(memories);
	}
}
