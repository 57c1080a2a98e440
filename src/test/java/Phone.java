import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Shooter in MicroEmulator as the README's start does, and presses the phone's keys. */
class Phone {
	/**
	 * Root of the phone's file system; the score and level files live under it.
	 */
	static final String FILES = "target/phone";
	/**
	 * Game keys have negative codes; digit, star and hash keys are sent as their characters, so
	 * '5' is code 53.
	 */
	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -5;

	/** a fresh phone: its file system holds only the shipped level */
	static void start() throws IOException {
		java.io.File files = new java.io.File(FILES);
		files.mkdirs();
		// Removing the score file makes each fresh start begin with no high score.
		new java.io.File(files, "HighScore.hgs").delete();
		copy("src/main/files/leveltest.dat", FILES + "/leveltest.dat");
		restart();
	}

	/** starts the MIDlet again on the same file system */
	static void restart() {
		System.setProperty("phone.files", FILES);
		Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/siemens.xml", "Shooter"});
		// Waits for the first screen before a test looks at it.
		flush();
	}

	static void copy(String from, String to) throws IOException {
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		out.close();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void key(int code) {
		display().keyPressed(code);
		flush();
	}

	/** waits until the display has carried out a key and the events that it set off */
	static void flush() {
		// A key's handler can queue events that queue more. Each round waits for what was queued
		// before its own runnable, so three rounds cover events two levels deep.
		for (int i = 0; i < 3; i++) serial();
	}

	static void serial() {
		final boolean[] done = {false};
		DisplayAccess access = display();
		if (access == null) return;
		// The lock is taken before callSerially, so the runnable cannot notify before wait() has
		// started.
		synchronized (done) {
			access.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done[0] = true;
						done.notify();
					}
				}
			});
			try {
				while (!done[0] && display() == access) done.wait(100); // a MIDlet that ends leaves its events undone
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void keys(String digits) {
		for (int i = 0; i < digits.length(); i++) key(digits.charAt(i));
	}

	/** chooses a menu entry as the joystick's centre key does */
	static void choose(int index) {
		List menu = (List) current();
		// The selection must be set before SELECT, which acts on the selected entry.
		menu.setSelectedIndex(index, true);
		key(SELECT);
	}

	/** "Start game" from the splash or the menu; the game clock is stopped so that a test gives the ticks */
	static ShooterCanvas startGame() {
		// The splash goes to the menu on any key.
		if (current() instanceof First) key('1');
		choose(1);
		// Pausing stops the game's own clock, so ticks come only from tick().
		Shooter.canvas.pause();
		return Shooter.canvas;
	}

	/** runs the game clock's ticks, then waits for the paints that they asked for */
	static void tick(ShooterCanvas game, int tics) {
		// Ten runs advance game.time by one, as startGameLoadsLevelAndRunsClock checks.
		for (int i = 0; i < tics; i++) game.run();
		flush();
	}

	/** fires the weapon in hand and gives the ticks until it can fire again */
	static void shoot(ShooterCanvas game) {
		key('5');
		tick(game, 10);
	}

	static PrintStream console;
	static ByteArrayOutputStream printed;

	/** what the program prints from now on, until recorded() */
	static void record() {
		console = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
	}

	static String recorded() {
		// Call only after record(); otherwise System.out is set to null.
		System.setOut(console);
		return printed.toString();
	}

	static void stop() {
		if (Shooter.canvas != null) Shooter.canvas.pause();
		// difficulty is static, so a raised value would carry into the next test.
		Shooter.difficulty = 0;
	}
}
