/*
 * A MIDlet for a dungeon shooter: the constructor loads the stored best time, builds the main
 * menu, shows the First screen, and creates the game and minimap canvases. Menu selections reach
 * commandAction once startApp has registered the listener, and it switches screens, toggles
 * options or starts the game by list index. The other methods let those screens return to the
 * menu, resume or restart play, or report a finished run. The best time is kept as total seconds
 * in highScore and stored as three hour/minute/second bytes.
 */
import com.siemens.mp.game.Light;
import com.siemens.mp.io.File;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;


public class Shooter extends MIDlet implements CommandListener {
	public Shooter() {
		// The light is switched on before the menu exists, which matches lightOn and the initial
		// "Switch light off" label.
		Light.setLightOn();
		try {
			readHighScore();

			menuList = new List("Shooter Menu", Choice.IMPLICIT, menuNames, null);
			lightOn = true;
			soundOn = true;

			first = new First(this);
			Display.getDisplay(this).setCurrent(first);
			canvas = new ShooterCanvas(this);
			miniMapCanvas = new MinimapCanvas(this);
		} catch(Exception e) {
			System.out.println("init: " + e);
		}
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void startApp() throws MIDletStateChangeException {
		// Without this registration, menu selections would do nothing. The listener is attached
		// here, not in the constructor.
		menuList.setCommandListener(this);
	}

	public void pauseApp() {
	}


	public void showMenu() {
		Display.getDisplay(this).setCurrent(menuList);
	}

	public void setDisplay(Displayable scr) {
		Display.getDisplay(this).setCurrent(scr);
	}

	public void startGame() {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
		canvas.repaint();
		canvas.resume();
	}

	public void resume() {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.repaint();
		canvas.resume();
	}

	public void showMinimap() {
		miniMapCanvas.reset();
		Display.getDisplay(this).setCurrent(miniMapCanvas);
	}

	public void showGameOver() {
		Display.getDisplay(this).setCurrent(new GameOver(this, (byte) 1));
	}

	public void restartGame() {
		canvas.restart();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.resume();
	}

	public void commandAction(Command c, Displayable d) {
		System.out.println(Runtime.getRuntime().freeMemory() + " of" + Runtime.getRuntime().totalMemory());
		// Dropping the reference lets the splash screen be collected on the first menu action,
		// just before System.gc().
		first = null;
		System.gc();

		// The command and displayable are ignored, so the list position alone decides the action,
		// and the menuNames order must match these cases.
		switch (menuList.getSelectedIndex()) {
		case 0:
			// noRestart stays 0 until "Start game" is chosen, so returning does nothing before a
			// game exists or after it ends.
			if (noRestart > 0 && !canvas.gameOver) {
				Display.getDisplay(this).setCurrent(canvas);
				canvas.resume();
			}
			break;
		case 1:
			// The first start launches at once. Later ones ask for confirmation, and the item is
			// relabelled "Restart game" either way.
			if (noRestart > 0) {
				QuestionCanvas qC = new QuestionCanvas(this, "Do you really \nwant to restart \nthe game?");
				Display.getDisplay(this).setCurrent(qC);
			} else {
				startGame();
			}
			menuList.set(1, "Restart game", null);
			noRestart++;
			break;
		case 2:
			Alert hI = new Alert("Instructions");
			hI.setString("Try to hunt down all bad guys in the dungeon!\n\nUsage:\nKeys:\n2-forward\n8-backward\n7-strafe left\n9-strafe right\n4-turn left\n6-turn right\n\n5-Fire\n0-Open doors\n1-Prev Weapon\n3-Next Weapon\n*-Minimap\n\nMain Menu is activated by right softKey.\n\nWeapons description:\nKnife - you can stab enemies only if they are close to you\nPistol - you can shoot only in front of you. Closer shot for greatly demage.\nShotgun - you can shoot only in front of you. Closer shot for deadly demage.\nChaingun - all visible enemies  will get hit, more if closer.\nMegablast - all visible enemis will be hit.\n");
			hI.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(hI);
			break;
		case 3:
			// Each label names the action the next selection will take, so it shows the opposite
			// of the current state.
			if (!lightOn) {
				Light.setLightOn();
				menuList.set(3, "Switch light off", null);
			} else {
				Light.setLightOff();
				menuList.set(3, "Switch light on", null);
			}
			lightOn = !lightOn;
			break;
		case 4:
			// Only the flag and its label change here. Nothing in this class makes a sound or
			// vibrates.
			if (soundOn) {
				menuList.set(4, "Switch sound on", null);
			} else {
				menuList.set(4, "Switch sound off", null);
			}
			soundOn = !soundOn;
			break;
		case 5:
			if (vibraOn) {
				menuList.set(5, "Switch vibra on", null);
			} else {
				menuList.set(5, "Switch vibra off", null);
			}
			vibraOn = !vibraOn;
			break;
		case 6:
			Alert hS = new Alert("HighScore");
			hS.setString("\n    TotalTime:\n     " + highscoreString(highScore));
			hS.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(hS);
			break;
		case 7:
			// Cycles 0, 1, 2, 0, so hard wraps back to easy.
			difficulty = (byte)((difficulty + 1) % 3);
			switch (difficulty) {
			case 0:
				menuList.set(7, "Diff.:   easy", null);
				break;
			case 1:
				menuList.set(7, "Diff.:   med", null);
				break;
			case 2:
				menuList.set(7, "Diff.:   hard", null);
				break;
			}
			break;
		case 8:
			destroyApp(true);
			break;
		case 9:
			Alert cR = new Alert("Credits");
			cR.setString(introString);
			cR.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(cR);
			break;
		}
	}


	public static String highscoreString(long time) {
		// Hours always get a leading "0", with no two-digit padding. For example, 3725 gives
		// "01:", then 62 % 60 = 2 gives "02:", then 5 gives "05", for "01:02:05".
		String timeString = "0" + (time / 3600) + ":";
		long min = (time / 60) % 60;
		if (min < 10) timeString += "0";
		timeString += min + ":";
		long sec = time % 60;
		if (sec < 10) timeString += "0";
		timeString += sec;
		return timeString;
	}


	public synchronized void keyPressed(int keyCode) {
		System.out.println(keyCode);
	}


	public static int rand(int n) {
		// nextInt() % n lies strictly between -n and n, so negating gives 0 to n-1. An n of 0
		// throws ArithmeticException.
		n = (rand.nextInt() % n);
		if (n < 0) n = -n;
		return n;
	}

	public void isHighScore(long score) {
		System.gc();
		// Lower times are better, and 0 means no record yet. A time equal to or slower than an
		// existing record gives GameOver type 2. Otherwise the time is saved and type 3 is shown.
		if (score >= highScore && highScore != 0) {
			Display.getDisplay(this).setCurrent(new GameOver(this, (byte) 2));
		} else {
			highScore = score;
			writeHighScore();
			Display.getDisplay(this).setCurrent(new GameOver(this, (byte) 3));
		}
	}

	// The score file holds three bytes: hours, minutes, seconds
	public void readHighScore() {
		File file = new File();
		int fd = -1;
		try {
			fd = file.open("HighScore.hgs");
			int fileSize = file.length(fd);
			byte[] scoreBytes = null;

			// A missing or empty file is treated as no record, and a zero record is written so
			// later reads find three bytes.
			if (fileSize < 1) {
				file.close(fd);
				highScore = 0;
				writeHighScore();
				return;
			}

			scoreBytes = new byte[3];
			file.seek(fd, 0);
			file.read(fd, scoreBytes, 0, scoreBytes.length);

			// Reverses writeHighScore. For example, bytes 1, 2, 5 give 3600 + 120 + 5 = 3725
			// seconds.
			highScore = 3600 * scoreBytes[0] + 60 * scoreBytes[1] + scoreBytes[2];

			file.close(fd);
		} catch (Exception e) {
			System.out.println("Error reading file: " + e);
			try {
				// fd stays -1 if open failed, so only a handle that was actually opened is closed.
				if (fd >= 0) file.close(fd);
			} catch (Exception ex) {
			}
		}
	}

	public void writeHighScore() {
		try {
			File file = new File();
			int fd = file.open("HighScore.hgs");
			file.seek(fd, 0);

			byte[] scoreBytes = new byte[3];
			// Minutes and seconds are reduced to 0–59. The hours byte holds the rest.
			scoreBytes[0] = (byte)(highScore / 3600);
			scoreBytes[1] = (byte)((highScore / 60) % 60);
			scoreBytes[2] = (byte)(highScore % 60);

			file.write(fd, scoreBytes, 0, scoreBytes.length);
			file.close(fd);
		} catch (Exception e) {
			System.out.println("Error saving file: " + e);
		}
	}


	public static byte difficulty = 0;

	/**
	 * Counts "Start game"/"Restart game" selections and gates both "Return to game" and the
	 * restart prompt.
	 */
	public byte noRestart = 0;

	/**
	 * Best total time in seconds, where 0 means none recorded. It is written by readHighScore and
	 * isHighScore.
	 */
	static long highScore = 0;

	private static Random rand = new Random();

	private List menuList;
	private static final String[] menuNames = {
		"Return to game", "Start game", "Instructions", "Switch light off",
			"Switch sound off", "Switch vibra off", "HighScore", "Diff.:   easy",
			"Quit", "Credits"
	};

	public boolean lightOn = true;
	public boolean soundOn = true;
	public boolean vibraOn = true;

	public static ShooterCanvas canvas;

	public First first;

	public static MinimapCanvas miniMapCanvas;

	public String introString = "The game is produced by Example Studio (www.studio.example). Sponsor of the Game is Example Magazine (www.magazine.example), the leading mobile entertainment magazine.";
}
