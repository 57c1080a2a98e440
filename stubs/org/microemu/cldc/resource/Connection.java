// Stand-in for the Siemens phone's resource: URLs: Connector.openInputStream("resource:res/x")
// opens the MIDlet's own file /res/x; MicroEmulator's Connector finds this class by the scheme.
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements InputConnection, ConnectionImplementation {
	private String path;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		path = "/" + name.substring(name.indexOf(':') + 1);
		return this;
	}

	public InputStream openInputStream() throws IOException {
		InputStream is = Connection.class.getResourceAsStream(path);
		if (is == null) throw new IOException("no resource " + path);
		return is;
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public void close() {
	}
}
