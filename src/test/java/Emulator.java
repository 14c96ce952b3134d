/*
 * Boots the game MIDlet inside the emulator without a window and drives it from tests. The
 * constructor builds a headless emulator context, starts the MIDlet with the record store option
 * set to memory and the given JAD's properties, and keeps the running instance. keys feeds key
 * presses through the MIDlet's display access and waits until each has been handled on the event
 * thread. await polls a condition, and atMainMenu chains both to reach the main menu. Tests read
 * game state straight from the canvas that canvas() returns.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.DisplayComponent;

/** Starts the real MIDlet in the headless emulator and types keys into it, as a phone user would. */
final class Emulator
{

	/**
	 * Key codes handed to keyPressed; STAR, POUND and FIVE are the character codes of '*', '#' and
	 * '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35, FIVE = 53;

	/**
	 * A relative path, so the JAD is read from the working directory; its properties, Score-URL
	 * among them, reach the MIDlet through getAppProperty.
	 */
	static final String JAD = "RugbyChallenge_N40.jad";

	RugbyChallenge_N40 midlet;

	Emulator(String jad) throws Exception
	{
		// Context with no user interface: display, input, device display and fonts are the
		// emulator's headless or J2SE parts, resources load through the current MIDlet's class,
		// and platformRequest refuses every request.
		EmulatorContext context = new EmulatorContext() {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common emulator = new Common(context);
		// --usesystemclassloader loads the MIDlet class from the test class path, and
		// --propertiesjad supplies the JAD whose Score-URL the score tests rewrite.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader", "RugbyChallenge_N40", "--propertiesjad", jad)),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		// After initMIDlet the MIDlet's controller and canvas exist, which canvas() and every test
		// rely on.
		midlet = (RugbyChallenge_N40) MIDletBridge.getCurrentMIDlet();
	}

	RugbyCanvas canvas()
	{
		return midlet.controller.canvas;
	}

	Displayable current()
	{
		return midlet.display.getCurrent();
	}

	// Presses and releases each key as the phone delivers them, and waits until the game has handled it.
	void keys(int... codes) throws InterruptedException
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for(int code : codes)
		{
			display.keyPressed(code);
			display.keyReleased(code);
			// callSerially runs the latch's countDown only after the events already queued, so
			// once await returns both the press and the release have been handled; after ten
			// seconds the loop goes on anyway.
			CountDownLatch handled = new CountDownLatch(1);
			midlet.display.callSerially(handled::countDown);
			handled.await(10, TimeUnit.SECONDS);
		}
	}

	interface Condition
	{
		boolean holds();
	}

	// Waits up to ten seconds for the condition and tells whether it came.
	static boolean await(Condition condition) throws InterruptedException
	{
		// 500 tries 20 ms apart give about ten seconds; the condition is checked once more after
		// the loop, so a change in the last wait still counts.
		for(int i = 0; i < 500 && !condition.holds(); i++)
		{
			Thread.sleep(20);
		}
		return condition.holds();
	}

	// Starts the MIDlet with the JAD and goes through the loading and intro screens to the main menu.
	static Emulator atMainMenu(String jad) throws Exception
	{
		final Emulator emulator = new Emulator(jad);
		// State 2 is the intro, reached once the clock has filled the loading bar; a key then
		// leads to state 3, the main menu. The results of await are not checked here, so a slow
		// start shows up in the caller's asserts.
		await(() -> emulator.canvas().screenState == 2);
		emulator.keys(FIRE);
		await(() -> emulator.canvas().screenState == 3);
		return emulator;
	}

	void quit()
	{
		// The tests' After methods call this only while the canvas still runs.
		midlet.controller.quit();
	}
}
