/*
 * Submits scores to the score server and fetches its ten best, in the steps the score pages call:
 * 2 asks the player's name, 3 shows the region picker, 1 keeps the score and sends it with the
 * name and region, 4 fetches the ten best, 5 goes back to the main menu. The server's address is
 * the JAD property Score-URL. Network work runs on its own thread, off the key thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class ScoreClient implements CommandListener, Runnable
{

	GameApp controller;

	String region;

	String name;

	TextBox nameBox;

	int step;

	ScoreClient(GameApp gameapp)
	{
		controller = gameapp;
	}

	final void showStep(int i)
	{
		switch(i)
		{
		case 2: // '\002'
			nameBox = new TextBox("Your name", "", 12, TextField.ANY);
			nameBox.addCommand(new Command("OK", Command.OK, 1));
			nameBox.setCommandListener(this);
			controller.midlet.display.setCurrent(nameBox);
			break;

		case 3: // '\003'
			controller.showRegionPicker();
			break;

		case 1: // '\001'
		case 4: // '\004'
			step = i;
			new Thread(this).start();
			break;

		case 5: // '\005'
			controller.showMenu(true);
			break;
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		name = nameBox.getString();
		showStep(3);
	}

	public final void run()
	{
		RugbyCanvas canvas = controller.canvas;
		String body = null;
		if(step == 1)
		{
			int score = canvas.gameLogic.score;
			controller.dataStore.addScore(name, score);
			body = name + "\n" + region + "\n" + score;
		}
		try
		{
			readScores(exchange(body));
			canvas.game.setMainMode(true);
			controller.setScreen(canvas.screenState, 11);
		}
		catch(Exception ex)
		{
			Alert alert = new Alert("Global Scorecard", "The score server could not be reached: " + ex, null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			controller.showMenu(true);
			controller.midlet.display.setCurrent(alert, canvas);
		}
	}

	// Sends body by POST, or asks by GET when there is none, and gives the server's answer.
	private String exchange(String body) throws IOException
	{
		HttpConnection connection = (HttpConnection)Connector.open(controller.midlet.getAppProperty("Score-URL"));
		try
		{
			if(body != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException("it answered " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for(int b = in.read(); b != -1; b = in.read())
			{
				bytes.write(b);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		}
		finally
		{
			connection.close();
		}
	}

	// Fills the global scorecard from the lines "name<TAB>score"; rows past the answer are emptied.
	private void readScores(String answer)
	{
		String rows[][] = controller.dataStore.scoreTable.globalScores;
		int start = 0;
		for(int i = 0; i < 10; i++)
		{
			int end = answer.indexOf('\n', start);
			if(end == -1)
			{
				end = answer.length();
			}
			int tab = answer.indexOf('\t', start);
			if(tab != -1 && tab < end)
			{
				rows[i][0] = answer.substring(start, tab);
				rows[i][1] = answer.substring(tab + 1, end);
				start = end + 1;
			} else
			{
				rows[i][0] = "";
				rows[i][1] = "";
			}
		}
	}
}
