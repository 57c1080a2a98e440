/*
 * Checks the game's rules one unit at a time rather than through keys: ShooterLevel moves, views,
 * doors and enemy counts; SChar's weapons, ammo, armor and health; Enemy firing and dying; the
 * sound loader and the high score. The phone starts once for the whole class, because the tests
 * need its file system and, for the high-score tests, the running Shooter MIDlet. level() writes a
 * small level file and loads it, so each test sets up only the squares it needs, and place() then
 * puts the player anywhere without walking there. Enemy damage ranges assume difficulty 0, the
 * value Phone.stop puts back.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules that the jobs rest on: the level's moves and views, the character, the enemies and the high score. */
public class ShooterRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	/** a level from rows of squares: . floor, # wall, D closed door, O open door, F fake wall, A armor, 6 7 8 enemies, H health */
	static ShooterLevel level(int direction, String[] rows) throws IOException {
		int enemies = 0;
		FileOutputStream out = new FileOutputStream(Phone.FILES + "/rules.dat");
		byte[] squares = new byte[rows.length * rows[0].length()];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				// The square code is the character's position in the legend string: '.' 0, '#' 1,
				// 'D' 2, 'O' 3, 'F' 4, 'A' 5, '6' to '8' 6 to 8, 'H' 9; any other character gives
				// -1, and every row is laid out as wide as the first.
				byte square = (byte) ".#DOFA678H".indexOf(rows[y].charAt(x));
				if (square >= 6 && square <= 8) enemies++;
				squares[y * rows[0].length() + x] = square;
			}
		}
		// The header is width, height, two zero bytes, the number of enemy squares and the
		// starting direction; the squares follow one byte each, row by row.
		out.write(new byte[] {(byte) rows[0].length(), (byte) rows.length, 0, 0, (byte) enemies, (byte) direction});
		out.write(squares);
		out.close();
		ShooterLevel level = new ShooterLevel();
		// loadLevel is given only the name and finds the file under Phone.FILES, where it was just
		// written.
		level.loadLevel("rules.dat");
		return level;
	}

	/**
	 * Thirteen by ten floor squares with one type-6 enemy at (5, 5), which the view and enemy
	 * tests aim at.
	 */
	static final String[] OPEN = {
		".............",
		".............",
		".............",
		".............",
		".............",
		".....6.......",
		".............",
		".............",
		".............",
		".............",
	};

	/**
	 * Sets the player's square and facing directly, with no check against the level.
	 */
	static void place(ShooterLevel level, int x, int y, int direction) {
		level.currentXPosition = (byte) x;
		level.currentYPosition = (byte) y;
		level.direction = (byte) direction;
	}

	// the step of forward, backward, strafe left and strafe right for N, E, S, W, as {dx, dy}
	static final int[][][] STEPS = {
		{{0, -1}, {0, 1}, {-1, 0}, {1, 0}},
		{{1, 0}, {-1, 0}, {0, -1}, {0, 1}},
		{{0, 1}, {0, -1}, {1, 0}, {-1, 0}},
		{{-1, 0}, {1, 0}, {0, 1}, {0, -1}},
	};

	/**
	 * Kinds 0 to 3 pick forward, backward, strafe left and strafe right, the same order as STEPS's
	 * inner arrays.
	 */
	static byte move(ShooterLevel level, int kind) {
		switch (kind) {
		case 0: return level.forward();
		case 1: return level.backward();
		case 2: return level.strafeLeft();
		default: return level.strafeRight();
		}
	}

	@Test
	public void movesGoEachWayForEachDirectionAndStopAtTheBorder() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, OPEN);
		for (int direction = 0; direction < 4; direction++) {
			for (int kind = 0; kind < 4; kind++) {
				place(level, 8, 4, direction);
				// From (8, 4) all four neighbours are floor, so every move returns WHITE and
				// shifts the player by its STEPS entry; for example, facing E (1), strafe left (2)
				// is {0, -1}, to (8, 3).
				assertEquals(ShooterLevel.WHITE, move(level, kind));
				assertEquals("direction " + direction + " move " + kind, 8 + STEPS[direction][kind][0], level.currentXPosition);
				assertEquals("direction " + direction + " move " + kind, 4 + STEPS[direction][kind][1], level.currentYPosition);
			}
		}
		for (int direction = 0; direction < 4; direction++) {
			for (int kind = 0; kind < 4; kind++) {
				// next to the border that the move heads for
				int[] step = STEPS[direction][kind];
				// x 11 and y 8 lie next to the last column and row of the 13 by 10 grid, and x 1
				// and y 1 next to the first; a move onto that outer ring is refused with 1,
				// although OPEN's border squares are floor.
				int x = step[0] > 0 ? 11 : step[0] < 0 ? 1 : 8, y = step[1] > 0 ? 8 : step[1] < 0 ? 1 : 4;
				place(level, x, y, direction);
				assertEquals("direction " + direction + " move " + kind, 1, move(level, kind));
				assertEquals(x, level.currentXPosition);
				assertEquals(y, level.currentYPosition);
			}
		}
		// The last place left the player facing W, so one left turn gives S and two right turns
		// give N.
		level.turnLeft();
		assertEquals(ShooterLevel.S, level.getDirection());
		level.turnRight();
		level.turnRight();
		assertEquals(ShooterLevel.N, level.getDirection());
	}

	@Test
	public void whatIsStopsAtWallsClosedDoorsAndEnemiesOnly() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, new String[] {"#D6OFAH......"});
		byte[] expected = {ShooterLevel.WALL, ShooterLevel.DOOR0_CLOSED, 3, 0, 0, 0, 0};
		for (int x = 0; x < expected.length; x++) {
			place(level, 0, 0, ShooterLevel.E);
			// whatIs is asked about square x of the row with the player at (0, 0) facing E: a wall
			// or closed door comes back as itself, the enemy as 3, and an open door, fake wall,
			// armor or health as 0.
			assertEquals(expected[x], level.whatIs(x, 0, 1));
			// Whenever the answer is 0, the player has moved to x 1; otherwise it stays at x 0.
			assertEquals(expected[x] == 0 ? 1 : 0, level.currentXPosition);
		}
	}

	@Test
	public void actionTogglesTheDoorAheadInEachDirection() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, new String[] {
			"......D......",
			".....D.D.....",
			"......D......",
		});
		for (int direction = 0; direction < 4; direction++) {
			// (6, 1) has a door on each side, so each facing has a door straight ahead.
			place(level, 6, 1, direction);
			int next = level.getNextSquare();
			// action answers 21 when it opens the door ahead and 22 when it closes it; from (1,
			// 1), where the square ahead is floor, it answers 20.
			assertEquals(21, level.action());
			assertEquals(ShooterLevel.DOOR0_OPENED, level.level[next]);
			assertEquals(22, level.action());
			assertEquals(ShooterLevel.DOOR0_CLOSED, level.level[next]);
		}
		place(level, 1, 1, ShooterLevel.N);
		assertEquals(20, level.action());
	}

	@Test
	public void viewMatrixAndGetEnemyAgreeOnTheSquaresAhead() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, OPEN);
		Enemy enemy = null;
		for (int direction = 0; direction < 4; direction++) {
			for (int depth = 0; depth < 3; depth++) {
				for (int side = 0; side < 3; side++) {
					// where the player stands to see the enemy at (5, 5) at view square [depth][side]
					int[][] player = {{6 - side, 8 - depth}, {2 + depth, 6 - side}, {4 + side, 2 + depth}, {8 - depth, 4 + side}};
					// Depth 2 is the nearest row and depth 0 the row three squares off, and side 0
					// is the player's left; for N, depth 2 and side 1 put the player at (5, 6),
					// just below the enemy.
					place(level, player[direction][0], player[direction][1], direction);
					byte[][] view = level.getViewMatrix();
					for (int d = 0; d < 3; d++) {
						for (int s = 0; s < 3; s++) {
							boolean there = d == depth && s == side;
							assertEquals("direction " + direction, there ? ShooterLevel.ENEMY_1 : 0, view[d][s]);
							assertEquals("direction " + direction, there, level.getEnemy(d, s) != null);
						}
					}
					// The same Enemy object must come back whichever view square it is found from.
					if (enemy == null) enemy = level.getEnemy(depth, side);
					assertSame(enemy, level.getEnemy(depth, side));
				}
			}
		}
		// At (0, 1) facing N, squares off the grid read as 1, the wall code, so the far row is all
		// 1s and the near row is {1, 0, 0}: off-grid on the left, then floor at (0, 0) and (1, 0).
		place(level, 0, 1, ShooterLevel.N);
		assertArrayEquals(new byte[] {1, 1, 1}, level.getViewMatrix()[0]);
		assertArrayEquals(new byte[] {1, 0, 0}, level.getViewMatrix()[2]);
		// A fake wall at index 1, square (1, 0), shows in the view as a wall.
		level.level[1] = ShooterLevel.FAKE_WALL;
		assertEquals(ShooterLevel.WALL, level.getViewMatrix()[2][2]);
	}

	@Test
	public void getNoMonstersCountsTheEnemiesLeft() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, new String[] {"6.7.8........"});
		assertEquals(3, level.getNoMonsters());
		place(level, 4, 0, ShooterLevel.W);
		// Facing W from (4, 0), depth 1 and side 1 is two squares ahead, (2, 0), where the type-7
		// enemy stands.
		level.eliminateEnemy(level.getEnemy(1, 1));
		assertEquals(2, level.getNoMonsters());
	}

	@Test
	public void fireDamageFollowsWeaponAndDistance() {
		SChar schar = new SChar();
		// A fresh character deals 2 at distance 2 and none at distance 1.
		assertEquals(2, schar.fire(2, 1));
		assertEquals(0, schar.fire(1, 1));
		// Each row is weapon, distance, second argument and exact damage; distance 2 is the
		// nearest depth, as in the view matrix, and weapon 3 at distance 2 deals 8 with second
		// argument 1 but 4 with 0.
		int[][] sure = {{0, 2, 1, 4}, {0, 1, 1, 0}, {3, 0, 1, 4}, {3, 2, 1, 8}, {3, 2, 0, 4}, {1, 2, 0, 0}, {2, 1, 2, 0}};
		for (int i = 0; i < sure.length; i++) {
			schar.currentWeapon = (byte) sure[i][0];
			assertEquals("weapon " + sure[i][0], sure[i][3], schar.fire(sure[i][1], sure[i][2]));
		}
		// weapon, distance, least and most damage in sight
		int[][] ranges = {{1, 0, 0, 3}, {1, 2, 2, 5}, {2, 0, 5, 9}, {2, 2, 9, 13}, {4, 0, 15, 24}};
		for (int i = 0; i < ranges.length; i++) {
			schar.currentWeapon = (byte) ranges[i][0];
			for (int n = 0; n < 20; n++) {
				int damage = schar.fire(ranges[i][1], 1);
				assertTrue("weapon " + ranges[i][0] + ": " + damage, damage >= ranges[i][2] && damage <= ranges[i][3]);
			}
		}
		schar.currentWeapon = 2;
		schar.ammo[2] = 4;
		// Weapon 2 spends two rounds a shot: 4 leaves 2, after which fire() answers false; weapon
		// 0 answers true with no ammo at all.
		assertTrue(schar.fire());
		assertEquals(2, schar.ammo[2]);
		assertFalse(schar.fire());
		schar.currentWeapon = 0;
		assertTrue(schar.fire());
	}

	@Test
	public void weaponSteppingTakesHeldWeaponsWithAmmo() {
		SChar schar = new SChar();
		schar.incWeapon();
		// Nothing is held yet, so stepping up gives -1.
		assertEquals(-1, schar.getCurrentWeapon());
		schar.setWeapon((byte) 0);
		schar.weapons[1] = true;
		schar.setWeapon((byte) 3);
		assertEquals(3, schar.getCurrentWeapon());
		// Weapon 1 is held but has no ammo, so stepping down from 3 skips it and lands on 0.
		schar.descWeapon();
		assertEquals(0, schar.getCurrentWeapon());
		schar.incWeapon();
		assertEquals(3, schar.getCurrentWeapon());
		// Stepping up from the highest held weapon stays there, while stepping down from 0 lands
		// on 3.
		schar.incWeapon();
		assertEquals(3, schar.getCurrentWeapon());
		schar.currentWeapon = 0;
		schar.descWeapon();
		assertEquals(3, schar.getCurrentWeapon());
	}

	@Test
	public void pickupsStopAtTheirCaps() {
		SChar schar = new SChar();
		// A weapon pickup adds 7 rounds, capped at 40 for weapon 1: 38 becomes 40, and a clip at
		// the cap is refused.
		assertTrue(schar.setWeapon((byte) 1));
		assertEquals(7, schar.ammo[1]);
		schar.ammo[1] = 38;
		assertTrue(schar.setWeapon((byte) 1));
		assertEquals(40, schar.ammo[1]);
		assertFalse(schar.addClip((byte) 1));
		assertFalse(schar.addHealth());
		// Health caps at 100, so 90 plus a pickup gives 100; each armor pickup adds 25 until armor
		// reaches 100.
		schar.health = 90;
		assertTrue(schar.addHealth());
		assertEquals(100, schar.health);
		for (int i = 0; i < 4; i++) assertTrue(schar.addArmor());
		assertEquals(100, schar.armor);
		assertFalse(schar.addArmor());
	}

	@Test
	public void setHitTakesArmorThenHealth() {
		SChar schar = new SChar();
		schar.armor = 10;
		// With armor 10 and a hit of 50, the armor is used up and health drops from 100 by the
		// remaining 40.
		assertTrue(schar.setHit(50));
		assertEquals(0, schar.armor);
		assertEquals(60, schar.health);
		schar.armor = 50;
		// With armor 50, a hit of 10 costs 4 armor and 6 health.
		assertTrue(schar.setHit(10));
		assertEquals(46, schar.armor);
		assertEquals(54, schar.health);
		schar.armor = 0;
		schar.health = 5;
		// false means the hit was fatal: 5 health, no armor and 10 damage.
		assertFalse(schar.setHit(10));
	}

	@Test
	public void enemyFiresAtPlayerOneOrTwoFreeSquaresAwayNotThroughWalls() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, OPEN);
		place(level, 5, 8, ShooterLevel.N);
		// From (5, 8) facing N, the enemy at (5, 5) is three squares ahead, view [0][1].
		Enemy enemy = level.getEnemy(0, 1);
		// Players stand one or two squares from (5, 5) in each of the four axis directions, and
		// each time the enemy fires for 2 to 5 damage.
		int[][] players = {{5, 4}, {6, 5}, {5, 6}, {4, 5}, {5, 3}, {7, 5}, {5, 7}, {3, 5}};
		for (int i = 0; i < players.length; i++) {
			place(level, players[i][0], players[i][1], ShooterLevel.N);
			int damage = enemy.move();
			assertTrue("player at " + players[i][0] + "," + players[i][1], damage >= 2 && damage <= 5);
			assertTrue(enemy.isFiring);
		}
		level = level(ShooterLevel.N, new String[] {
			".............",
			".............",
			"..#..........",
			"..6..........",
			"............."});
		// The enemy at (2, 3) is found from (2, 4); then the player stands at (2, 1), two squares
		// away but behind the wall at (2, 2).
		place(level, 2, 4, ShooterLevel.N);
		enemy = level.getEnemy(2, 1);
		place(level, 2, 1, ShooterLevel.N);
		assertEquals(0, enemy.move());
		assertFalse(enemy.isFiring);
	}

	@Test
	public void enemyDiesPastItsHealthAndLeavesAnItem() throws Exception {
		ShooterLevel level = level(ShooterLevel.N, OPEN);
		place(level, 5, 6, ShooterLevel.N);
		Enemy enemy = level.getEnemy(2, 1);
		// absorbDemage answers true while the enemy survives: 20 leaves it alive and hit, and the
		// following 1 point kills it.
		assertTrue(enemy.absorbDemage((byte) 20));
		assertTrue(enemy.isHit);
		assertFalse(enemy.absorbDemage((byte) 1));
		enemy.prepareToDie();
		assertEquals(0, enemy.move());
		// The death animation shows frame 6 for 19 calls, then frame 7 up to the 40th, then -1
		// once it is over.
		for (int i = 0; i < 40; i++) assertEquals(i < 19 ? 6 : 7, enemy.getFrame(level.direction));
		assertEquals(-1, enemy.getFrame(level.direction));
		byte item = level.level[enemy.getPosition()];
		// The square the enemy left holds one of the listed codes, 0 being plain floor.
		assertTrue("item " + item, new String(new char[] {0, 5, 9, 11, 12, 21, 22, 23}).indexOf(item) >= 0);
	}

	static Shooter shooter() {
		return (Shooter) MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Reads four bytes; a 3-byte file gives -1 as the fourth, the end of the stream.
	 */
	static int[] scoreFile() throws IOException {
		FileInputStream in = new FileInputStream(Phone.FILES + "/HighScore.hgs");
		int[] bytes = {in.read(), in.read(), in.read(), in.read()};
		in.close();
		return bytes;
	}

	@Test
	public void soundFileGivesEveryNoteOfALongTune() throws Exception {
		// 130 notes, then 120 bpm, each count low byte first
		byte[] tune = new byte[4 + 2 * 130];
		// 130 is above 127, so the count's low byte is negative as a Java byte, and every note is
		// only played if it is read unsigned.
		tune[0] = (byte) 130;
		tune[2] = 120;
		for (int i = 4; i < tune.length; i += 2) {
			tune[i] = 40;
			tune[i + 1] = 3;
		}
		// Written under target/test-classes, so the tune is on the class path as res/sounds/2.snd.
		new File("target/test-classes/res/sounds").mkdirs();
		FileOutputStream out = new FileOutputStream("target/test-classes/res/sounds/2.snd");
		out.write(tune);
		out.close();
		Phone.record();
		new First(null).getSound(2).play();
		String printed = Phone.recorded();
		// Each note prints as " 40/3", five characters, so the length lost by removing them,
		// divided by 5, counts the notes.
		assertEquals(printed, 130, (printed.length() - printed.replaceAll(" 40/3", "").length()) / 5);
	}

	@Test
	public void highscoreStringShowsHoursMinutesSeconds() {
		// 3725 s is 1 h, 2 min, 5 s, and each part is shown as two digits.
		assertEquals("01:02:05", Shooter.highscoreString(3725));
		assertEquals("00:10:59", Shooter.highscoreString(659));
	}

	@Test
	public void highScoreFileKeepsTheBestTime() throws Exception {
		new java.io.File(Phone.FILES, "HighScore.hgs").delete();
		// With no file, reading gives 0 and writes a 3-byte file of zeros.
		shooter().readHighScore();
		assertEquals(0, Shooter.highScore);
		assertArrayEquals(new int[] {0, 0, 0, -1}, scoreFile());
		shooter().isHighScore(3725);
		assertArrayEquals(new int[] {1, 2, 5, -1}, scoreFile());
		// A longer time is not kept: lower is better, so 100 s later replaces 3725.
		shooter().isHighScore(4000);
		shooter().isHighScore(3725);
		assertEquals(3725, Shooter.highScore);
		shooter().isHighScore(100);
		// highScore is zeroed so that 100 can only come back from the file, where it is stored as
		// 0, 1, 40.
		Shooter.highScore = 0;
		shooter().readHighScore();
		assertEquals(100, Shooter.highScore);
		assertArrayEquals(new int[] {0, 1, 40, -1}, scoreFile());
	}
}
