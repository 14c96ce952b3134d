/*
 * Runs the score features end to end against the ScoreServer program in stubs, started once per
 * class as a separate Java process on a free loopback port. Each test starts the MIDlet with a
 * copy of the JAD whose Score-URL points at that server, or at a port where nothing listens. The
 * tests cover submitting a score from a finished round, declining the submit page, fetching the
 * ten best, drawing all ten rows, the alert for an unreachable server, and the local five-best
 * table with its read-back from the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The score jobs, through the MIDlet in the emulator and the score server's stand-in on a free local port. */
public class ScoreJobsTest
{

	/**
	 * The server process and its base URL, shared by every test in the class; scores posted by one
	 * test stay for the next.
	 */
	static Process server;

	static String serverUrl;

	Emulator emulator;

	static int freePort() throws Exception
	{
		// Port 0 lets the system choose a free port; the socket closes on return, so the server
		// process can bind that port.
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	// The game's JAD with Score-URL pointed at url.
	static String jad(String url) throws Exception
	{
		// The copy is a temp file under target, which must exist; replaceAll rewrites the whole
		// Score-URL line.
		File file = File.createTempFile("score", ".jad", new File("target"));
		String text = new String(Files.readAllBytes(Paths.get(Emulator.JAD)), StandardCharsets.UTF_8);
		try(FileWriter out = new FileWriter(file))
		{
			out.write(text.replaceAll("Score-URL: .*", "Score-URL: " + url));
		}
		return file.getPath();
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		int port = freePort();
		serverUrl = "http://127.0.0.1:" + port + "/scores";
		// Runs the server's source file directly with the JVM the tests run on.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ScoreServer.java", "" + port)
				.redirectErrorStream(true).start();
		// Reads the server's first output line, its listening message, so no test connects before
		// it is up.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	@After
	public void quit()
	{
		if(emulator != null && emulator.canvas().running)
		{
			emulator.quit();
		}
	}

	void openScorecardAndContinue() throws Exception
	{
		// Four DOWNs from row 0 reach row 4, the global scorecard page (state 9); STAR continues
		// to the fetch.
		emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		assertEquals(9, emulator.canvas().screenState);
		emulator.keys(Emulator.STAR);
	}

	@Test
	public void submitKeepsTheScoreSendsItAndShowsTheScoreboard() throws Exception
	{
		emulator = Emulator.atMainMenu(jad(serverUrl));
		emulator.keys(Emulator.FIRE);
		final GameLogic logic = emulator.canvas().gameLogic;
		// One ball and four goals make the round end won at the first ball lost, so a goal only
		// repeats the kick; the loop allows ten kicks to reach phase 100.
		logic.ballsLeft = 1;
		logic.score = 4;
		// Kicks until a ball is lost: a goal keeps the last ball in play.
		for(int kick = 0; kick < 10 && logic.phase != 100; kick++)
		{
			emulator.keys(Emulator.FIVE, Emulator.FIVE, Emulator.FIVE, Emulator.FIVE);
			assertTrue(Emulator.await(() -> logic.phase == 7 || logic.phase == 100));
			if(logic.phase == 7)
			{
				emulator.keys(Emulator.FIVE);
			}
		}
		// Read now, because submitting sends the score the logic holds.
		String score = "" + logic.score;
		// FIVE on the round's end opens the submit page (state 8); STAR accepts and brings up the
		// name box.
		emulator.keys(Emulator.FIVE);
		assertEquals(8, emulator.canvas().screenState);
		emulator.keys(Emulator.STAR);
		assertTrue(Emulator.await(() -> emulator.current() instanceof TextBox));
		TextBox nameBox = (TextBox)emulator.current();
		nameBox.setString("Kea");
		// The OK command goes through the display access as a key press would, so ScoreClient
		// takes the name and shows the region picker.
		MIDletBridge.getMIDletAccess(emulator.midlet).getDisplayAccess().commandAction(new Command("OK", Command.OK, 1), nameBox);
		assertTrue(Emulator.await(() -> emulator.current() == emulator.canvas() && emulator.canvas().screenState == 5));
		// RIGHT moves to the second letter and FIRE picks its first region, which sets region and
		// sends the score on ScoreClient's own thread; state 11, the scoreboard, follows the
		// server's answer.
		emulator.keys(Emulator.RIGHT, Emulator.FIRE);
		assertEquals("Bay of Plenty", emulator.midlet.scoreClient.region);
		assertTrue(Emulator.await(() -> emulator.canvas().screenState == 11));

		ScoreTable table = emulator.midlet.controller.dataStore.scoreTable;
		// The sent score must come back in the server's list and also stand in the local table
		// beside the name.
		assertTrue(Arrays.asList(table.globalScores).stream().anyMatch(row -> row[0].equals("Kea") && row[1].equals(score)));
		int place = Arrays.asList(table.names).indexOf("Kea");
		assertEquals(score, table.values[place]);
		assertTrue(emulator.canvas().game.mainMode);
		// FIRE on the scoreboard returns to the main menu.
		emulator.keys(Emulator.FIRE);
		assertEquals(3, emulator.canvas().screenState);
	}

	@Test
	public void noOnTheSubmitPageGoesBackToTheMainMenu() throws Exception
	{
		emulator = Emulator.atMainMenu(jad(serverUrl));
		// submitScore opens the submit page directly, and POUND declines it.
		emulator.midlet.controller.submitScore();
		emulator.keys(Emulator.POUND);
		assertEquals(3, emulator.canvas().screenState);
		assertTrue(emulator.canvas().game.mainMode);
	}

	@Test
	public void globalScorecardFetchesTheTenBest() throws Exception
	{
		// A score of 99 is posted straight to the server before the MIDlet starts, so the fetch is
		// expected to put it in the first row, with the tenth row empty while fewer than ten
		// scores are held.
		HttpURLConnection post = (HttpURLConnection)new URL(serverUrl).openConnection();
		post.setDoOutput(true);
		try(OutputStream out = post.getOutputStream())
		{
			out.write("Tui\nOtago\n99".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
		emulator = Emulator.atMainMenu(jad(serverUrl));
		openScorecardAndContinue();
		assertTrue(Emulator.await(() -> emulator.canvas().screenState == 11));
		String rows[][] = emulator.midlet.controller.dataStore.scoreTable.globalScores;
		assertArrayEquals(new String[] { "Tui", "99" }, rows[0]);
		assertEquals("", rows[9][0]);
	}

	@Test
	public void theScoreboardShowsAllTenRowsOnTheScreen() throws Exception
	{
		emulator = Emulator.atMainMenu(jad(serverUrl));
		RugbyCanvas canvas = emulator.canvas();
		String rows[][] = emulator.midlet.controller.dataStore.scoreTable.globalScores;
		int letters = 0;
		for(int i = 0; i < 10; i++)
		{
			rows[i][0] = "Player" + i;
			rows[i][1] = "" + (90 - i);
			letters += rows[i][0].length() + rows[i][1].length();
		}
		// The rows are drawn in the menu font that drawMenuItem leaves set. In red, each letter drawn
		// inside the 128x160 screen shows as one red 6x8 cell.
		int red[] = new int[570 * 8];
		// A solid red image 570 by 8 stands in for menuFrameB: 570 / 95 gives 6-pixel glyph cells,
		// so each letter drawn is a red 6×8 block.
		Arrays.fill(red, 0xffff0000);
		emulator.midlet.controller.setScreen(canvas.screenState, 11);
		canvas.menuFrameB = Image.createRGBImage(red, 570, 8, true);
		Image screen = Image.createImage(128, 160);
		canvas.paint(screen.getGraphics());
		int pixels[] = new int[128 * 160];
		screen.getRGB(pixels, 0, 128, 0, 0, 128, 160);
		// Every letter must lie wholly on the 128×160 screen: ten names of 7 letters and ten
		// 2-digit scores give 90 letters, or 90 × 48 = 4320 red pixels.
		assertEquals(letters * 6 * 8, Arrays.stream(pixels).filter(pixel -> (pixel & 0xffffff) == 0xff0000).count());
	}

	@Test
	public void anUnreachableServerGivesAnAlertAndThenTheMainMenu() throws Exception
	{
		// A free port with no server behind it makes the connection fail, so ScoreClient shows its
		// alert over the canvas and returns to the main menu.
		emulator = Emulator.atMainMenu(jad("http://127.0.0.1:" + freePort() + "/scores"));
		openScorecardAndContinue();
		assertTrue(Emulator.await(() -> emulator.current() instanceof Alert));
		assertTrue(((Alert)emulator.current()).getString().startsWith("The score server could not be reached: "));
		assertEquals(3, emulator.canvas().screenState);
		assertTrue(emulator.canvas().game.mainMode);
	}

	@Test
	public void theLocalTableKeepsTheFiveBestInOrderAndReadsThemBack() throws Exception
	{
		emulator = Emulator.atMainMenu(jad(serverUrl));
		DataStore store = emulator.midlet.controller.dataStore;
		// Six scores for five places: the second 1007 goes below the first, since a tie doesn't
		// move past an earlier entry; 1009 takes the top and 1001 drops out.
		int scores[] = { 1003, 1007, 1005, 1007, 1001, 1009 };
		for(int i = 0; i < scores.length; i++)
		{
			store.addScore("" + (char)('a' + i), scores[i]);
		}
		String names[] = { "f", "b", "d", "c", "a" };
		String values[] = { "1009", "1007", "1007", "1005", "1003" };
		assertArrayEquals(names, store.scoreTable.names);
		assertArrayEquals(values, store.scoreTable.values);
		// A new DataStore reads record 1 back from the memory record store, which must give the
		// same order.
		ScoreTable readBack = new DataStore().scoreTable;
		assertArrayEquals(names, readBack.names);
		assertArrayEquals(values, readBack.values);
	}
}
