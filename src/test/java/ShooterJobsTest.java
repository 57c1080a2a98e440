/*
 * Plays Shooter end to end inside MicroEmulator. Before each test, Phone.start gives a fresh file
 * system and a running MIDlet on its splash screen; afterwards, Phone.stop pauses the clock and
 * puts the difficulty back to 0, so no test leaks into the next. Tests press keys or choose menu
 * entries through Phone, then read the canvas, level and character fields directly. Since
 * startGame pauses the game clock, time moves only through tick or direct run calls, so every
 * timed outcome is counted in ticks, not wall time. The key paths below are shared by several
 * tests, so they all rest on the shipped level's layout.
 */
import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

import com.siemens.mp.game.GraphicObject;

/** One test a job of the game, played through Shooter in MicroEmulator with the phone's keys. */
public class ShooterJobsTest {
	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Checks the player's square and facing; directions are the ShooterLevel constants N, E, S, W.
	 */
	static void assertAt(ShooterLevel level, int x, int y, int direction) {
		assertEquals("x", x, level.currentXPosition);
		assertEquals("y", y, level.currentYPosition);
		assertEquals("direction", direction, level.getDirection());
	}

	/**
	 * The level is one byte per square, row by row, so square (x, y) sits at y * xSquares + x; in
	 * the 20-wide shipped level, (9, 2) is index 49.
	 */
	static byte square(ShooterLevel level, int x, int y) {
		return level.level[y * level.xSquares + x];
	}

	/** paths of keys: from the start east to the chaingun at (17, 2); from (10, 2), through the door,
	 * to (3, 3) facing the first enemy at (2, 3); from the start or from the chaingun to that enemy */
	static final String TO_CHAINGUN = "66222222", DOOR_TO_ENEMY = "0224" + "26" + "22222",
		TO_ENEMY = "2" + DOOR_TO_ENEMY, CHAINGUN_TO_ENEMY = "66" + "2222222" + DOOR_TO_ENEMY;

	@Test
	public void keyOnSplashShowsMenu() {
		assertTrue(Phone.current() instanceof First);
		// Digits go through key as their character codes, so '5' is 53, the MIDP code of the 5
		// key.
		Phone.key('5');
		List menu = (List) Phone.current();
		assertEquals("Shooter Menu", menu.getTitle());
		// Other tests rely on these indices: 0 returns to a paused game, 1 start, 2 instructions,
		// 3 light, 4 sound, 5 vibra, 6 high score, 7 difficulty, 8 quit, 9 credits.
		assertEquals(10, menu.size());
		assertEquals("Start game", menu.getString(1));
	}

	@Test
	public void startGameLoadsLevelAndRunsClock() {
		ShooterCanvas game = Phone.startGame();
		assertSame(game, Phone.current());
		assertEquals(20, game.level.xSquares);
		assertEquals(14, game.level.ySquares);
		// The shipped level puts the player at (11, 2) facing west, the square every key path
		// starts from.
		assertAt(game.level, 11, 2, ShooterLevel.W);
		assertEquals(3, game.level.getNoMonsters());
		game.prepaint();
		assertEquals(1, game.healthNumSpr[0].getFrame());
		assertEquals(0, game.healthNumSpr[1].getFrame());
		long time = game.time;
		// Ten ticks advance game.time by one, so the tests treat ten ticks as one second.
		Phone.tick(game, 10);
		assertEquals(time + 1, game.time);
		// Once a game has started, the right soft key leaves it for the menu, whose entry 1 then
		// reads Restart game.
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals("Restart game", ((List) Phone.current()).getString(1));
	}

	@Test
	public void movingStopsAtWallsDoorsButNotFakeWalls() {
		ShooterLevel level = Phone.startGame().level;
		// '2' steps forward, from (11, 2) facing west to (10, 2), where the square straight ahead,
		// view [2][1], is a closed door.
		Phone.keys("2");
		assertAt(level, 10, 2, ShooterLevel.W);
		assertEquals(ShooterLevel.DOOR0_CLOSED, level.getViewMatrix()[2][1]);
		// A second step is refused by the closed door.
		Phone.keys("2");
		assertAt(level, 10, 2, ShooterLevel.W);
		// '8' steps back and '6' turns right, west to north.
		Phone.keys("86");
		assertAt(level, 11, 2, ShooterLevel.N);
		// Only the first step north succeeds; the wall now straight ahead stops the second.
		Phone.keys("22");
		assertAt(level, 11, 1, ShooterLevel.N);
		assertEquals(ShooterLevel.WALL, level.getViewMatrix()[2][1]);
		// The arrow keys act like the digits: DOWN steps back, RIGHT turns right and UP steps
		// forward.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		assertAt(level, 11, 2, ShooterLevel.E);
		Phone.key(Phone.UP);
		// '7' strafes left, which is north when facing east; '9' then strafes back right.
		Phone.keys("7");
		assertAt(level, 12, 1, ShooterLevel.E);
		Phone.keys("9");
		// LEFT and two '4's turn left three times, east to south.
		Phone.key(Phone.LEFT);
		Phone.keys("44");
		assertAt(level, 12, 2, ShooterLevel.S);
		// Six steps south, a right turn to west and three more steps end at (9, 8).
		Phone.keys("222222" + "6" + "222");
		assertAt(level, 9, 8, ShooterLevel.W);
	}

	@Test
	public void zeroOpensAndClosesDoorAhead() {
		ShooterLevel level = Phone.startGame().level;
		// From (10, 2), '0' opens the door at (9, 2) ahead of the player, and the open door can
		// then be walked into.
		Phone.keys("20");
		assertEquals(ShooterLevel.DOOR0_OPENED, square(level, 9, 2));
		Phone.keys("2");
		assertAt(level, 9, 2, ShooterLevel.W);
		// Back at (10, 2), '0' closes it again.
		Phone.keys("80");
		assertEquals(ShooterLevel.DOOR0_CLOSED, square(level, 9, 2));
	}

	@Test
	public void steppingOnItemsTakesWhatCanBeTaken() throws Exception {
		ShooterCanvas game = Phone.startGame();
		// Two right turns face east, and three steps reach (14, 2), taking the weapon-1 items at
		// (13, 2) and (14, 2); at 7 rounds each, that makes 14.
		Phone.keys("66222");
		assertEquals(1, game.schar.getCurrentWeapon());
		assertEquals(14, game.schar.ammo[1]);
		assertEquals(0, square(game.level, 13, 2));
		assertEquals(0, square(game.level, 14, 2));
		// '9' strafes right, which is south when facing east, to (14, 4).
		Phone.keys("99");
		assertEquals(3, game.schar.ammo[4]);
		// With health already at 100, the health item at (15, 4) is left on its square, while the
		// armor at (16, 4) is taken.
		Phone.keys("2");
		assertEquals(100, game.schar.health);
		assertEquals(ShooterLevel.HEALTH, square(game.level, 15, 4));
		Phone.keys("2");
		assertEquals(25, game.schar.armor);
		assertEquals(0, square(game.level, 16, 4));
		// A weapon item whose ammo is already at its cap must still leave that weapon in hand and
		// visible.
		game.schar.ammo[1] = SChar.max_wap[1];
		game.level.level[game.level.getNextSquare()] = ShooterLevel.WEA_1;
		Phone.keys("2");
		assertEquals(1, game.schar.getCurrentWeapon());
		assertTrue(shownInHand(1));
	}

	/** whether the game shows the weapon in the player's hand */
	static boolean shownInHand(int weapon) throws Exception {
		// nWeap is a static field of ShooterCanvas, read with a null owner, holding one
		// GraphicObject per weapon; visible is the package-private flag that GraphicObjectManager
		// checks before it paints.
		Field inHand = ShooterCanvas.class.getDeclaredField("nWeap");
		inHand.setAccessible(true);
		Field visible = GraphicObject.class.getDeclaredField("visible");
		visible.setAccessible(true);
		return visible.getBoolean(((Object[]) inHand.get(null))[weapon]);
	}

	@Test
	public void oneAndThreeStepWeaponsAndDryWeaponHandsOn() {
		ShooterCanvas game = Phone.startGame();
		// Four steps east from (11, 2) take weapon 2, which becomes the weapon in hand.
		Phone.keys("662222");
		assertEquals(2, game.schar.getCurrentWeapon());
		// '1' steps down to weapon 1, and '3' steps back up to 2.
		Phone.keys("1");
		assertEquals(1, game.schar.getCurrentWeapon());
		Phone.keys("3");
		assertEquals(2, game.schar.getCurrentWeapon());
		Phone.shoot(game);
		Phone.shoot(game);
		assertEquals(2, game.schar.getCurrentWeapon());
		// The third shot leaves weapon 2 with no rounds, so the weapon in hand passes down to 1.
		Phone.shoot(game);
		assertEquals(0, game.schar.ammo[2]);
		assertEquals(1, game.schar.getCurrentWeapon());
	}

	@Test
	public void firingKillsEnemyInViewWhichLeavesItsSquare() {
		ShooterCanvas game = Phone.startGame();
		// The chaingun path ends at (17, 2); the way back passes the door at (9, 2), goes one
		// square south and west again, and ends at (3, 3) facing the enemy at (2, 3), one square
		// ahead, hence getEnemy(2, 1).
		Phone.keys(TO_CHAINGUN + CHAINGUN_TO_ENEMY);
		assertAt(game.level, 3, 3, ShooterLevel.W);
		Enemy enemy = game.level.getEnemy(2, 1);
		assertNotNull(enemy);
		Phone.record();
		Phone.shoot(game);
		Phone.shoot(game);
		String printed = Phone.recorded();
		assertFalse(enemy.isDead);
		// Each chaingun shot spends one round of the 30 that the pickup gave.
		assertEquals(28, game.schar.ammo[3]);
		// Sound and vibra start switched on, so a shot prints a 120 ms vibration and a tune.
		assertTrue(printed, printed.indexOf("Vibrator: 120 ms") >= 0);
		assertTrue(printed, printed.indexOf("Melody:") >= 0);
		game.schar.ammo[3] = 1; // the chaingun's last round, and no other gun to hand on to
		game.schar.ammo[1] = game.schar.ammo[2] = 0;
		Phone.shoot(game);
		assertTrue(enemy.isDead);
		assertEquals(-1, game.schar.getCurrentWeapon());
		// Forty-one prepaints run the death animation to its end, after which the enemy leaves
		// both the count and its square.
		for (int i = 0; i <= 40; i++) game.prepaint();
		assertEquals(2, game.level.getNoMonsters());
		assertTrue(square(game.level, 2, 3) != ShooterLevel.ENEMY_1);
	}

	@Test
	public void enemiesHitUntilGameOverEndsTheGame() {
		// '1' on the splash opens the menu; choosing entry 7 twice raises the difficulty two
		// steps, which Phone.stop later resets.
		Phone.key('1');
		Phone.choose(7);
		Phone.choose(7);
		ShooterCanvas game = Phone.startGame();
		// From (11, 2), one step and the door path reach (3, 3), next to the enemy.
		Phone.keys(TO_ENEMY);
		Phone.tick(game, 10);
		assertTrue(game.schar.health < 100);
		// The 5000-tick bound keeps the loop finite if the game never ends.
		for (int i = 0; i < 5000 && !game.gameOver; i++) game.run();
		Phone.flush();
		assertTrue(Phone.current() instanceof GameOver);
		assertTrue(game.schar.health < 0);
		// the time stands inside its box: nothing dark right of the box's top border
		Image shown = Image.createImage(101, 80);
		((GameOver) Phone.current()).paint(shown.getGraphics());
		int[] row = new int[101];
		shown.getRGB(row, 0, 101, 0, 64, 101, 1);
		// Row 64 is the box's top border: scanning left from x 100 stops at its rightmost black
		// pixel, and rows 65 to 77 must be white from there to the right edge.
		int right = 100;
		while ((row[right] & 0xffffff) != 0) right--;
		for (int y = 65; y < 78; y++) {
			shown.getRGB(row, 0, 101, 0, y, 101, 1);
			for (int x = right + 1; x < 101; x++) assertEquals("x " + x + " y " + y, 0xffffff, row[x] & 0xffffff);
		}
		// '5' leaves the GameOver screen for a menu.
		Phone.key('5');
		Phone.choose(0);
		assertTrue(Phone.current() instanceof List);
	}

	@Test
	public void winningWritesBetterTimeAsHighScore() throws Exception {
		// the shipped level with one enemy, right ahead of the start
		FileInputStream in = new FileInputStream(Phone.FILES + "/leveltest.dat");
		byte[] level = new byte[in.available()];
		in.read(level);
		in.close();
		// Level files begin with six header bytes, the fifth being the enemy count; square codes 6
		// to 8 are the enemy kinds, so this clears every enemy.
		for (int i = 6; i < level.length; i++) if (level[i] >= 6 && level[i] <= 8) level[i] = 0;
		level[4] = 1;
		// Index 6 + 2 * 20 + 10 is square (10, 2), straight ahead of the start.
		level[6 + 2 * 20 + 10] = ShooterLevel.ENEMY_2;
		FileOutputStream out = new FileOutputStream(Phone.FILES + "/leveltest.dat");
		out.write(level);
		out.close();

		ShooterCanvas game = Phone.startGame();
		// Fifty ticks are five seconds of game time, hence the later check that time is at least
		// 5.
		Phone.tick(game, 50);
		while (!game.level.getEnemy(2, 1).isDead) Phone.shoot(game);
		for (int i = 0; i <= 40; i++) game.prepaint();
		// One tick after the last enemy is gone ends the game.
		game.run();
		Phone.flush();
		assertTrue(Phone.current() instanceof GameOver);
		long time = game.time;
		assertTrue(time >= 5);
		FileInputStream file = new FileInputStream(Phone.FILES + "/HighScore.hgs");
		// The file holds hours, minutes and seconds as one byte each; for example, 3725 s is
		// stored as 1, 2, 5.
		assertEquals(time / 3600, file.read());
		assertEquals(time / 60 % 60, file.read());
		assertEquals(time % 60, file.read());
		file.close();

		Phone.stop();
		// A new MIDlet on the same files must read the score back, and menu entry 6 shows it.
		Phone.restart();
		Phone.key('1');
		Phone.choose(6);
		Alert alert = (Alert) Phone.current();
		assertTrue(alert.getString().indexOf(Shooter.highscoreString(time)) >= 0);
	}

	/** the minimap's squares as the display shows them: test/resources/res/mini.rim draws square kind v as the bits of v */
	static int shownSquare(int column, int row) {
		int[] pixels = new int[8];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 8, column * 8, row * 8, 8, 1);
		int value = 0;
		// Each of the 8 pixels in the cell's top row is one bit, black as 1, leftmost highest;
		// black at positions 4 and 7 gives 00001001, that is 9.
		for (int x = 0; x < 8; x++) value = value * 2 + ((pixels[x] & 0xffffff) == 0 ? 1 : 0);
		return value;
	}

	@Test
	public void minimapShowsSquaresAroundPlayerAndScrolls() {
		ShooterCanvas game = Phone.startGame();
		Phone.key('*');
		assertSame(Shooter.miniMapCanvas, Phone.current());
		// paint is handed null Graphics; what it draws still reaches the device's display image,
		// which shownSquare reads.
		Shooter.miniMapCanvas.paint(null);
		// The cell showing 9 has the closed door two cells to its left, as the door at (9, 2) lies
		// two squares west of the player.
		assertEquals(9, shownSquare(6, 2));
		assertEquals(ShooterLevel.DOOR0_CLOSED, shownSquare(4, 2));
		assertEquals(ShooterLevel.WALL, shownSquare(0, 0));
		// On the minimap, '6' moves the cell showing 9 one column left, so the view has scrolled.
		Phone.key('6');
		Shooter.miniMapCanvas.paint(null);
		assertEquals(9, shownSquare(5, 2));
		Phone.keys("4444");
		Phone.key(Phone.LEFT);
		Phone.key(Phone.DOWN);
		Shooter.miniMapCanvas.paint(null);
		assertEquals(9, shownSquare(10, 1));
		// '5' returns to the game canvas.
		Phone.key('5');
		assertSame(game, Phone.current());
	}

	@Test
	public void rightSoftKeyPausesToMenuAndReturnGoesOn() {
		ShooterCanvas game = Phone.startGame();
		Phone.keys("2");
		// The right soft key pauses the game and shows the menu; entry 0 resumes it with the
		// player where it was.
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(game.gamePaused);
		assertEquals("Shooter Menu", ((List) Phone.current()).getTitle());
		Phone.choose(0);
		assertSame(game, Phone.current());
		assertFalse(game.gamePaused);
		assertAt(game.level, 10, 2, ShooterLevel.W);
	}

	@Test
	public void restartAsksAndYesStartsLevelAfresh() {
		ShooterCanvas game = Phone.startGame();
		Phone.keys("2");
		Phone.key(Phone.SOFT_RIGHT);
		Phone.choose(1);
		// Restart asks first: the left soft key answers no and returns to the menu, while the
		// right one restarts the level with the player back at (11, 2).
		assertTrue(Phone.current() instanceof QuestionCanvas);
		Phone.key(Phone.SOFT_LEFT);
		assertTrue(Phone.current() instanceof List);
		Phone.choose(1);
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(game, Phone.current());
		assertAt(game.level, 11, 2, ShooterLevel.W);
	}

	@Test
	public void settingsSwitchLightSoundVibraAndDifficulty() {
		Phone.key('1');
		List menu = (List) Phone.current();
		Phone.record();
		// Entry 3 switches the light, which the Light stub prints; entries 4 and 5 switch sound
		// and vibra off, and each entry's text flips to offer the opposite.
		Phone.choose(3);
		String printed = Phone.recorded();
		assertTrue(printed, printed.indexOf("Light: off") >= 0);
		assertEquals("Switch light on", menu.getString(3));
		Phone.choose(4);
		Phone.choose(5);
		assertEquals("Switch sound on", menu.getString(4));
		assertEquals("Switch vibra on", menu.getString(5));
		// One press of entry 7 gives medium difficulty.
		Phone.choose(7);
		assertEquals("Diff.:   med", menu.getString(7));
		ShooterCanvas game = Phone.startGame();
		// At medium, an enemy's shot hits for 6 to 9, against 2 to 5 at difficulty 0 in the rules
		// test.
		int hit = new Enemy(game.level, (byte) 1, (byte) 1, (byte) 6).fire();
		assertTrue(hit >= 6 && hit <= 9);
		Phone.keys(TO_CHAINGUN);
		Phone.record();
		Phone.shoot(game);
		printed = Phone.recorded();
		// One of the 30 chaingun rounds is spent, but with sound and vibra off nothing is printed
		// for it.
		assertEquals(29, game.schar.ammo[3]);
		assertEquals(printed, -1, printed.indexOf("Melody:"));
		assertEquals(printed, -1, printed.indexOf("Vibrator:"));
	}

	@Test
	public void instructionsAndCreditsShowTextsAndDoneReturns() {
		Phone.key('1');
		List menu = (List) Phone.current();
		Phone.choose(2);
		Alert alert = (Alert) Phone.current();
		assertEquals("Instructions", alert.getTitle());
		assertTrue(alert.getString().indexOf("2-forward") >= 0);
		// The alert is dismissed as its own dismiss command would be, and the same menu object
		// comes back.
		Phone.display().commandAction(Alert.DISMISS_COMMAND, alert);
		Phone.flush();
		assertSame(menu, Phone.current());
		Phone.choose(9);
		assertTrue(((Alert) Phone.current()).getString().indexOf("The game is produced by") >= 0);
	}

	@Test
	public void quitEndsTheMidlet() {
		Phone.key('1');
		Phone.choose(8);
		// After quitting, Shooter is no longer the current MIDlet.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Shooter);
	}
}
