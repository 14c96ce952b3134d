/*
 * Checks the kick's rules on GameLogic objects driven directly through update, with the emulator
 * only for the region picker. shotAt and swing set fields for a chosen phase and step the logic;
 * the assertions pin down how a shot is sorted by the cell it reaches, how the last ball ends a
 * round, how a long kick lands, the wind's range, both meter sweeps and the picker's wrapping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the throw rests on: the sorting of a shot, the wind, the meters and the region picker. */
public class GameRulesTest
{

	// A ball at the cell (cellX, cellY) when checkShot first sorts it, frame 16 of the flight.
	static GameLogic shotAt(int cellX, int cellY, int ballsLeft, int goals)
	{
		GameLogic logic = new GameLogic();
		// Phase 3 is the flight; from frame 15 the single update reaches frame 16, where the shot
		// is sorted. Positions are kept in sixteenths of a cell, hence the shift by 4: cell 80 is
		// 1280.
		logic.phase = 3;
		logic.frame = 15;
		logic.x = cellX << 4;
		logic.y = cellY << 4;
		logic.ballsLeft = ballsLeft;
		logic.score = goals;
		logic.update();
		return logic;
	}

	@Test
	public void checkShotSortsGoalsPostsBarAndMisses()
	{
		// Cell (80, 90) is a goal: it counts, keeps the ball and leaves the phase at 3 with
		// nextPhase 7.
		GameLogic goal = shotAt(80, 90, 3, 0);
		assertEquals(7, goal.nextPhase);
		assertEquals(1, goal.score);
		assertEquals(3, goal.ballsLeft);
		assertEquals(3, goal.phase);

		// Columns 55 and 120 and row 100 hit a post or the bar and give 6; columns 40 and 135 and
		// row 110 miss and give 8. Either way a ball is used and the phase becomes 33.
		int[][] notGoals = {
			{ 55, 90, 6 }, { 120, 90, 6 }, { 80, 100, 6 }, // posts and bar: bad luck
			{ 40, 90, 8 }, { 135, 90, 8 }, { 80, 110, 8 }  // wide and under the bar: missed
		};
		for(int[] shot : notGoals)
		{
			GameLogic logic = shotAt(shot[0], shot[1], 3, 0);
			assertEquals(shot[2], logic.nextPhase);
			assertEquals(0, logic.score);
			assertEquals(2, logic.ballsLeft);
			assertEquals(33, logic.phase);
		}
	}

	@Test
	public void theLastBallEndsTheRoundWonAtThreeGoalsAndLostBelow()
	{
		// A miss with the last ball ends the round: 100 with three goals, 10 with two.
		assertEquals(100, shotAt(40, 90, 1, 3).nextPhase);
		GameLogic lost = shotAt(40, 90, 1, 2);
		assertEquals(10, lost.nextPhase);
		// Twenty-five more updates leave a lost round in phase 10.
		for(int i = 0; i < 25; i++)
		{
			lost.update();
		}
		assertEquals(10, lost.phase);
	}

	@Test
	public void aHighKickFliesUntilItComesDownToTheFloor()
	{
		// A kick of power 37 from cell (88, 180) is still flying (phase 3) after 30 updates and
		// lands as a goal within 100 more, with y at row 145 or more.
		GameLogic logic = new GameLogic();
		logic.x = 88 << 4;
		logic.y = 180 << 4;
		logic.phase = 5;
		logic.power = 37;
		logic.aimDirection = 3;
		logic.accuracy = 6;
		logic.launch();
		for(int i = 0; i < 30; i++)
		{
			logic.update();
		}
		assertEquals(3, logic.phase);
		for(int i = 0; i < 100 && logic.phase == 3; i++)
		{
			logic.update();
		}
		assertEquals(7, logic.phase);
		assertTrue(logic.y >= 145 << 4);
	}

	@Test
	public void windIsNeverBetweenMinusTwoAndTwo()
	{
		GameLogic logic = new GameLogic();
		// A controller made with a null MIDlet is set before reset draws the wind; 500 draws must
		// all have a magnitude from 3 to 12.
		logic.setController(new GameApp(null));
		for(int i = 0; i < 500; i++)
		{
			logic.reset();
			assertTrue(logic.wind + " is too calm", Math.abs(logic.wind) >= 3 && Math.abs(logic.wind) <= 12);
		}
	}

	// Runs the meter of the phase over n updates and gives the readings.
	static int[] swing(int phase, int n)
	{
		GameLogic logic = new GameLogic();
		logic.phase = phase;
		int readings[] = new int[n];
		for(int i = 0; i < n; i++)
		{
			logic.update();
			// Phase 2 runs the power meter and phase 4 the accuracy meter, so the reading taken
			// follows the phase.
			readings[i] = phase == 2 ? logic.power : logic.accuracy;
		}
		return readings;
	}

	@Test
	public void powerAndAccuracyMetersSwingUpAndBack()
	{
		// Power climbs two a step to 37 and falls back to 0 over 38 updates.
		int power[] = swing(2, 38);
		assertEquals(2, power[0]);
		assertEquals(36, power[17]);
		assertEquals(37, power[18]);
		assertEquals(35, power[19]);
		assertEquals(1, power[36]);
		assertEquals(0, power[37]);
		// Accuracy peaks at 12 on the sixth update, shows 11 on the seventh and is back at 0 on
		// the thirteenth.
		int accuracy[] = swing(4, 13);
		assertEquals(12, accuracy[5]);
		assertEquals(11, accuracy[6]);
		assertEquals(0, accuracy[12]);
	}

	@Test
	public void regionPickerWrapsLettersAndRegions() throws Exception
	{
		Emulator emulator = Emulator.atMainMenu(Emulator.JAD);
		MenuView picker = emulator.canvas().menuView;
		emulator.midlet.controller.showRegionPicker();
		assertEquals(5, emulator.canvas().screenState);
		// With 26 letters, LEFT from letter 0 wraps to 25. Letter 0 has two regions, so UP from 0
		// wraps to 1 and DOWN from 1 back to 0; on letter 1 DOWN counts up, and LEFT sets the
		// region back to 0.
		emulator.keys(Emulator.LEFT);
		assertEquals(25, picker.countryIndex);
		emulator.keys(Emulator.RIGHT);
		assertEquals(0, picker.countryIndex);
		emulator.keys(Emulator.UP);
		assertEquals(1, picker.regionIndex);
		emulator.keys(Emulator.DOWN);
		assertEquals(0, picker.regionIndex);
		emulator.keys(Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN);
		assertEquals(2, picker.regionIndex);
		emulator.keys(Emulator.LEFT);
		assertEquals(0, picker.regionIndex);
		emulator.quit();
	}
}
