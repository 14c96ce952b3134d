/**
 * Holds a vertical menu whose entries depend on mode: seven main-menu entries or four in-game
 * entries. handleKey moves a wrapping selection or activates the highlighted entry, which calls
 * back into controller. controller must be assigned before the first key arrives.
 */
final class GameSession
{

	GameApp controller;

	boolean mainMode;

	boolean soundEnabled;

	int selected;

	String items[];

	GameSession()
	{
		mainMode = true;
		soundEnabled = true;
		setMainMode(true);
	}

	final void setMainMode(boolean flag)
	{
		mainMode = flag;
		// The selection is reset so it cannot point past the shorter four-entry list.
		selected = 0;
		if(flag)
		{
			items = (new String[] {
					"Start Game", "Instructions", "Sound", "Top Score", "Global Scorecard", "About Fugumobile", "Exit"
			});
			return;
		} else
		{
			items = (new String[] {
					"Continue", "New Game", "Main Menu", "Exit"
			});
			return;
		}
	}

	final void handleKey(int i)
	{
		switch(i)
		{
		case 2: // '\002'
		case 11: // '\013'
			// Moving up from 0 wraps to the last entry, items.length - 1.
			selected = (selected <= 0 ? items.length : selected) - 1;
			break;

		case 5: // '\005'
		case 10: // '\n'
			activateItem();
			break;

		case 8: // '\b'
		case 12: // '\f'
			selected = selected >= items.length - 1 ? 0 : selected + 1;
			break;
		}
	}

	private void activateItem()
	{
		if(mainMode)
		{
			switch(selected)
			{
			case 0: // '\0'
				controller.startGame();
				break;

			case 1: // '\001'
				controller.showInfo("Instructions");
				break;

			case 2: // '\002'
				// stopIntroMusic acts only while sound is on, so it runs before the toggle.
				controller.canvas.stopIntroMusic();
				soundEnabled = !soundEnabled;
				break;

			case 3: // '\003'
				controller.showTopScore();
				break;

			case 4: // '\004'
				controller.showScorecard();
				break;

			case 5: // '\005'
				controller.showInfo("About Fugumobile");
				break;

			case 6: // '\006'
				controller.quit();
				break;

			default:
				break;
			}
		} else
		{
			switch(selected)
			{
			case 0: // '\0'
				controller.setScreen(3, 4);
				break;

			case 1: // '\001'
				controller.startGame();
				break;

			case 2: // '\002'
				// This only swaps this menu's entries back to the main list; no screen change is
				// requested here.
				setMainMode(true);
				break;

			case 3: // '\003'
				controller.quit();
				break;
			}
		}
	}
}
