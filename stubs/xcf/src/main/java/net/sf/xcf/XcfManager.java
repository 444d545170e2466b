/*
 * Stand-in for XCF, written for this project: opens memories of the memory server and closes them
 * again.
 */
package net.sf.xcf;

import java.util.ArrayList;
import java.util.List;

import net.sf.xcf.memory.MemoryServer;
import net.sf.xcf.naming.NameNotFoundException;

public class XcfManager {

    private final List<ActiveMemory> memories = new ArrayList<ActiveMemory>();

    public static XcfManager createXcfManager() throws InitializeException {
        return new XcfManager();
    }

    /**
     * Connects to the memory of that name on the memory server at the port of the system property
     * xcf.memory.port.
     */
    public synchronized ActiveMemory createActiveMemory(String name) throws InitializeException, NameNotFoundException {
        ActiveMemory memory = new ActiveMemory(name, MemoryServer.port());
        memories.add(memory);
        return memory;
    }

    /**
     * Closes this manager's memories and ends their threads.
     */
    public synchronized void deactivate() {
        for (ActiveMemory memory : memories) {
            memory.close();
        }
        memories.clear();
    }
}
