/*
 * The game's clock: a thread that ticks every 80 ms while playing. On the loading screen it fills
 * the bar and then shows the intro; on the game screen, unless paused, it moves the throw and the
 * release count on by one step.
 */
final class AudioPlayer implements Runnable
{

	GameApp controller;

	boolean playing;

	AudioPlayer(GameApp gameapp)
	{
		controller = gameapp;
		playing = true;
	}

	public final void run()
	{
		while(playing)
		{
			RugbyCanvas canvas = controller.canvas;
			if(canvas.screenState == 1)
			{
				if(canvas.loadProgress < 20)
				{
					canvas.loadProgress++;
				} else
				{
					controller.setScreen(1, 2);
				}
			} else
			if(canvas.screenState == 4 && !canvas.paused)
			{
				canvas.gameLogic.update();
				canvas.shotState.update();
			}
			try
			{
				Thread.sleep(80L);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
