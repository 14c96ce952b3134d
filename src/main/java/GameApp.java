/*
 * Routes key events by the canvas state number and offers the screen-switch and game-flow calls
 * used by the menus and game logic. handleKey pages text screens and forwards to the game in play.
 * handleKeyRelease forwards to the menu, picker, score screens or game, depending on state. Most
 * calls pair a text or mode change with canvas.setScreen. A throw passes from GameLogic through
 * startRunUp to BallState and returns through kick.
 */
import java.util.Random;

public final class GameApp
{

	RugbyCanvas canvas;

	AudioPlayer audio;

	DataStore dataStore;

	RugbyChallenge_N40 midlet;

	Random random;

	GameApp(RugbyChallenge_N40 app)
	{
	
		midlet = app;
		random = new Random();
	}

	public final void handleKey(int i)
	{
		switch(canvas.screenState)
		{
		default:
			break;

		case 7: // '\007'
		case 9: // '\t'
			switch(i)
			{
			case 2: // '\002'
			case 11: // '\013'
				// page is stepped with no bounds check in this method.
				canvas.pageIndex--;
				break;

			case 8: // '\b'
			case 12: // '\f'
				canvas.pageIndex++;
				break;
			}
			break;

		case 2: // '\002'
		case 3: // '\003'
			break;

		case 4: // '\004'
			canvas.gameLogic.handleKey(i);
			break;
		}
	}

	public final void handleKeyRelease(int i)
	{
		switch(canvas.screenState)
		{
		default:
			break;

		case 8: // '\b'
			switch(i)
			{
			case 15: // '\017'
			case 17: // '\021'
				midlet.scoreClient.showStep(2);
				break;

			case 16: // '\020'
			case 18: // '\022'
				midlet.scoreClient.showStep(5);
				break;
			}
			break;

		case 9: // '\t'
			switch(i)
			{
			case 16: // '\020'
			case 18: // '\022'
				// Leaves state 9 straight for state 3 without calling setScreen.
				canvas.screenState = 3;
				break;

			case 15: // '\017'
			case 17: // '\021'
				midlet.scoreClient.showStep(4);
				break;
			}
			break;

		case 3: // '\003'
			canvas.game.handleKey(i);
			break;

		case 4: // '\004'
			canvas.gameLogic.handleKeyRelease(i);
			break;

		case 5: // '\005'
			canvas.menuView.handleKey(i);
			break;

		case 2: // '\002'
			showMenu(true);
			break;

		case 7: // '\007'
		case 10: // '\n'
		case 11: // '\013'
			switch(i)
			{
			case 5: // '\005'
			case 10: // '\n'
				canvas.screenState = 3;
				break;
			}
			break;
		}
	}

	final void setScreen(int i, int j)
	{
		canvas.setScreen(i, j);
	}

	final void showRegionPicker()
	{
		canvas.screenState = 5;
		midlet.display.setCurrent(canvas);
	}

	final void showMenu(boolean mainMode)
	{
		canvas.game.setMainMode(mainMode);
		canvas.setScreen(4, 3);
	}

	final void showTopScore()
	{
		canvas.setScreen(3, 10);
	}

	final void showInfo(String s)
	{
		canvas.menuState.showHelp(s);
		canvas.setScreen(3, 7);
	}

	final void submitScore()
	{
		canvas.menuState.showHelp("Submit");
		canvas.setScreen(4, 8);
	}

	final void showScorecard()
	{
		canvas.menuState.showHelp("Global Scorecard");
		canvas.setScreen(3, 9);
	}

	final void startGame()
	{
		// The round is reset before the screen switch, so a new game starts with three balls and
		// fresh wind.
		resetRound();
		setScreen(3, 4);
	}

	

	final void togglePause()
	{
		
		canvas.paused = !canvas.paused;
	}


	final void quit()
	{
		canvas.running = false;
		
		audio.playing = false;
		// destroyApp(true) runs the MIDlet's own cleanup before notifyDestroyed tells the
		// application manager the MIDlet has finished.
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	final void kick()
	{
		canvas.gameLogic.launch();
		canvas.playKickSound();
	}

	final void startRunUp()
	{
		canvas.shotState.start();
	}

	final int randomInt(int i)
	{
		// i must be nonzero, or % throws ArithmeticException; randomizeWind calls this with 20.
		return Math.abs(random.nextInt()) % i;
	}

	private void resetRound()
	{
		canvas.gameLogic.reset();
	}
}
