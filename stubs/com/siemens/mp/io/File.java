// Stand-in for the Siemens phone's file system (com.siemens.mp.io.File):
// real files in one folder, the system property phone.files (the current folder when unset).
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File {
	private static Hashtable open = new Hashtable();
	private static int nextDescriptor = 1;

	public int open(String fileName) throws IOException {
		java.io.File file = new java.io.File(System.getProperty("phone.files", "."), fileName);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		synchronized (open) {
			int fd = nextDescriptor++;
			open.put(new Integer(fd), raf);
			return fd;
		}
	}

	public int length(int fd) throws IOException {
		return (int) get(fd).length();
	}

	public int seek(int fd, int position) throws IOException {
		get(fd).seek(position);
		return position;
	}

	public int read(int fd, byte[] buf, int offset, int numBytes) throws IOException {
		return get(fd).read(buf, offset, numBytes);
	}

	public int write(int fd, byte[] buf, int offset, int numBytes) throws IOException {
		get(fd).write(buf, offset, numBytes);
		return numBytes;
	}

	public int close(int fd) throws IOException {
		get(fd).close();
		open.remove(new Integer(fd));
		return 0;
	}

	private RandomAccessFile get(int fd) throws IOException {
		RandomAccessFile raf = (RandomAccessFile) open.get(new Integer(fd));
		if (raf == null) throw new IOException("bad file descriptor " + fd);
		return raf;
	}
}
