import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

	@Test
	public void keyOnSplashShowsMenu() {
		assertTrue(Phone.current() instanceof First);
		Phone.key('5');
		List menu = (List) Phone.current();
		assertEquals("Shooter Menu", menu.getTitle());
		assertEquals(10, menu.size());
		assertEquals("Start game", menu.getString(1));
	}
}
