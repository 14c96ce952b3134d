/*
 * The MIDlet. startApp builds the game's parts, joins them, shows the canvas and starts its
 * repaint thread and the game clock; destroyApp ends both loops.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RugbyChallenge_N40 extends MIDlet
{

	Display display;

	ScoreClient scoreClient;

	GameApp controller;

	protected final void startApp()
	{
		display = Display.getDisplay(this);
		controller = new GameApp(this);
		RugbyCanvas canvas = new RugbyCanvas();
		canvas.attachController(controller);
		controller.dataStore = new DataStore();
		controller.audio = new AudioPlayer(controller);
		scoreClient = new ScoreClient(controller);
		display.setCurrent(canvas);
		canvas.startGameThread();
		new Thread(controller.audio).start();
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean flag)
	{
		controller.canvas.running = false;
		controller.audio.playing = false;
	}
}
