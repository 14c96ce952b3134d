/*
 * Drives whole player tasks through the emulated MIDlet and checks canvas state after each key:
 * start-up, main menu navigation, one kick from first press to result, pausing, the in-game menu,
 * instructions, sound and exit. Each test builds its own Emulator, and the After method ends a
 * MIDlet that is still running, so every test starts a fresh one. highlight and startGame are
 * shared steps: highlight moves the main menu's selection with DOWN, and startGame opens the game
 * screen from the main menu's first row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, through the MIDlet started in the emulator and keys typed into it. */
public class GameJobsTest
{

	Emulator emulator;

	@After
	public void quit()
	{
		if(emulator != null && emulator.canvas().running)
		{
			emulator.quit();
		}
	}

	// Moves the main menu's highlight to the row.
	void highlight(int row) throws InterruptedException
	{
		// At most seven presses, one per main menu row (0 to 6, as the wrap test shows), so a row
		// that can't be reached fails the assert instead of looping.
		for(int i = 0; i < 7 && emulator.canvas().game.selected != row; i++)
		{
			emulator.keys(Emulator.DOWN);
		}
		assertEquals(row, emulator.canvas().game.selected);
	}

	void startGame() throws Exception
	{
		emulator = Emulator.atMainMenu(Emulator.JAD);
		emulator.keys(Emulator.FIRE);
		assertTrue(Emulator.await(() -> emulator.canvas().screenState == 4));
	}

	@Test
	public void startFillsTheLoadingBarShowsTheIntroAndAKeyGivesTheMainMenu() throws Exception
	{
		emulator = new Emulator(Emulator.JAD);
		final RugbyCanvas canvas = emulator.canvas();
		// The bar starts below 20 and the clock adds one every 80 ms, so the intro comes within
		// about 20 × 80 = 1600 ms.
		assertEquals(1, canvas.screenState);
		assertTrue(canvas.loadProgress < 20);
		assertTrue(Emulator.await(() -> canvas.screenState == 2));
		assertEquals(20, canvas.loadProgress);
		assertEquals(canvas, emulator.current());
		emulator.keys(Emulator.FIVE);
		assertTrue(Emulator.await(() -> canvas.screenState == 3));
		assertTrue(canvas.game.mainMode);
	}

	@Test
	public void mainMenuWrapsAndOpensTheRowItHighlights() throws Exception
	{
		emulator = Emulator.atMainMenu(Emulator.JAD);
		RugbyCanvas canvas = emulator.canvas();
		// UP from row 0 wraps to the last row, 6, and DOWN wraps back to 0.
		emulator.keys(Emulator.UP);
		assertEquals(6, canvas.game.selected);
		emulator.keys(Emulator.DOWN);
		assertEquals(0, canvas.game.selected);

		highlight(3);
		emulator.keys(Emulator.FIRE);
		// Row 3 opens state 10; the next FIRE leaves it, so highlight works the main menu again
		// from the row it keeps.
		assertEquals(10, canvas.screenState);
		emulator.keys(Emulator.FIRE);
		highlight(4);
		emulator.keys(Emulator.FIRE);
		assertEquals(9, canvas.screenState);
		assertEquals("Global Scorecard", canvas.menuState.title);
		// POUND leaves the global scorecard page without fetching; STAR would continue to the
		// fetch, as ScoreJobsTest uses it.
		emulator.keys(Emulator.POUND);
		highlight(5);
		emulator.keys(Emulator.FIRE);
		assertEquals(7, canvas.screenState);
		assertEquals("About Fugumobile", canvas.menuState.title);
	}

	@Test
	public void fiveFourTimesKicksTheBallToAResultAndFiveStartsTheNext() throws Exception
	{
		startGame();
		final GameLogic logic = emulator.canvas().gameLogic;
		// Each FIVE moves the kick on at once: 0 to 1, 1 to 2, 2 to 4 and 4 to 5; phase 3, the
		// flight in GameRulesTest, is not reached by a key.
		assertEquals(0, logic.phase);
		emulator.keys(Emulator.FIVE);
		assertEquals(1, logic.phase);
		emulator.keys(Emulator.FIVE);
		assertEquals(2, logic.phase);
		emulator.keys(Emulator.FIVE);
		assertEquals(4, logic.phase);
		emulator.keys(Emulator.FIVE);
		assertEquals(5, logic.phase);
		// The clock flies the ball, so the result comes within await's window: 7 a goal, 6 bad
		// luck, 8 a miss, as GameRulesTest sorts them. Balls start at 3 and goals at 0, so the
		// counts after one kick are 3 and 1 or 2 and 0.
		assertTrue(Emulator.await(() -> logic.phase == 6 || logic.phase == 7 || logic.phase == 8));
		// A goal keeps the ball and counts; bad luck or a miss uses one.
		assertEquals(logic.phase == 7 ? 3 : 2, logic.ballsLeft);
		assertEquals(logic.phase == 7 ? 1 : 0, logic.score);
		// FIVE on a result starts the next kick at phase 0, with the shot animation back at frame
		// 0.
		emulator.keys(Emulator.FIVE);
		assertEquals(0, logic.phase);
		assertEquals(0, emulator.canvas().shotState.frame);
	}

	@Test
	public void rightSoftKeyPausesTheClockAndPoundResumesIt() throws Exception
	{
		startGame();
		final RugbyCanvas canvas = emulator.canvas();
		emulator.keys(Emulator.FIVE);
		emulator.keys(Emulator.RIGHT_SOFT);
		assertTrue(canvas.paused);
		// While paused the clock skips both updates, so the frame stays the same over the 400 ms,
		// five clock ticks of 80 ms.
		int frame = canvas.gameLogic.frame;
		Thread.sleep(400);
		assertEquals(frame, canvas.gameLogic.frame);
		emulator.keys(Emulator.POUND);
		assertFalse(canvas.paused);
		// After POUND the frame must move again within await's window.
		assertTrue(Emulator.await(() -> canvas.gameLogic.frame != frame));
	}

	@Test
	public void inGameMenuContinuesStartsANewGameAndReturnsToTheMainMenu() throws Exception
	{
		startGame();
		RugbyCanvas canvas = emulator.canvas();
		// LEFT_SOFT opens the main menu in in-game mode (mainMode false); FIRE on its first row
		// goes back to the same kick, still at phase 1 after the FIVE.
		emulator.keys(Emulator.FIVE, Emulator.LEFT_SOFT);
		assertEquals(3, canvas.screenState);
		assertFalse(canvas.game.mainMode);
		emulator.keys(Emulator.FIRE);
		assertEquals(4, canvas.screenState);
		assertEquals(1, canvas.gameLogic.phase);

		// The ball count is lowered first, so seeing 3 afterwards proves that the second menu row,
		// a new game, reset it.
		canvas.gameLogic.ballsLeft = 1;
		emulator.keys(Emulator.STAR, Emulator.DOWN, Emulator.FIRE);
		assertEquals(4, canvas.screenState);
		assertEquals(0, canvas.gameLogic.phase);
		assertEquals(3, canvas.gameLogic.ballsLeft);

		// The in-game menu's third row leads back to the main menu proper, with mainMode on again.
		emulator.keys(Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		assertEquals(3, canvas.screenState);
		assertTrue(canvas.game.mainMode);
	}

	@Test
	public void instructionsPagesTurnWithUpAndDownAndFireGoesBack() throws Exception
	{
		emulator = Emulator.atMainMenu(Emulator.JAD);
		final RugbyCanvas canvas = emulator.canvas();
		highlight(1);
		emulator.keys(Emulator.FIRE);
		assertEquals(7, canvas.screenState);
		// The page count is known only once the pages are shown, so the test waits for page 1 of 5
		// before turning; DOWN goes one page on and UP one back.
		assertTrue(Emulator.await(() -> canvas.pageIndex == 1 && canvas.pageCount == 5));
		emulator.keys(Emulator.DOWN, Emulator.DOWN);
		assertEquals(3, canvas.pageIndex);
		emulator.keys(Emulator.UP);
		assertEquals(2, canvas.pageIndex);
		emulator.keys(Emulator.FIRE);
		assertEquals(3, canvas.screenState);
	}

	@Test
	public void soundRowTogglesSound() throws Exception
	{
		emulator = Emulator.atMainMenu(Emulator.JAD);
		GameSession menu = emulator.canvas().game;
		// Sound starts on; FIRE on row 2 flips it each time and leaves the player on the main
		// menu.
		assertTrue(menu.soundEnabled);
		highlight(2);
		emulator.keys(Emulator.FIRE);
		assertFalse(menu.soundEnabled);
		emulator.keys(Emulator.FIRE);
		assertTrue(menu.soundEnabled);
		assertEquals(3, emulator.canvas().screenState);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		emulator = Emulator.atMainMenu(Emulator.JAD);
		highlight(6);
		emulator.keys(Emulator.FIRE);
		// Exit must stop both loops, the canvas's repaint loop and the clock, as destroyApp does,
		// and the emulator must have dropped the MIDlet's context.
		assertFalse(emulator.canvas().running);
		assertFalse(emulator.midlet.controller.audio.playing);
		assertNull(MIDletBridge.getMIDletContext(emulator.midlet));
	}
}
