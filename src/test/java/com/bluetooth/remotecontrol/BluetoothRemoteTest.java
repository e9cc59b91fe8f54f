/*
 * Robolectric tests run the activities on the main looper while the link thread runs for real, so
 * its effects are awaited by polling. connect goes through the menu and a returned activity result
 * to start a link; the shadow socket's output sink shows bytes sent and its input feeder supplies
 * received lines. Each test gets a resumed BluetoothRemote from the field initializers.
 */
package com.bluetooth.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.*;
import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRemoteTest {
	private final org.robolectric.android.controller.ActivityController<BluetoothRemote> home = Robolectric.buildActivity(BluetoothRemote.class).setup();
	private final BluetoothRemote remote = home.get();

	/**
	 * Up to 500 rounds of a 10 ms sleep plus advancing the main looper, so link messages get
	 * handled; the final assert fails the test after about 5 seconds.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
		assertEquals(true, done.getAsBoolean());
	}

	private BluetoothSocket connect() throws Exception {
		shadowOf(remote).clickMenuItem(R.id.action_bluetooth);
		// With no link the menu click starts DeviceListActivity, and returning an address for it
		// creates and starts a BluetoothLink.
		shadowOf(remote).receiveResult(shadowOf(remote).getNextStartedActivity(), Activity.RESULT_OK,
			new Intent().putExtra(DeviceListActivity.ADDRESS, "00:00:00:00:00:01"));
		// Waits until CONNECTED was handled and the menu was rebuilt with the connected icon.
		waitFor(() -> shadowOf(shadowOf(remote).getOptionsMenu().findItem(R.id.action_bluetooth).getIcon())
			.getCreatedFromResId() == R.drawable.device_access_bluetooth_connected);
		return remote.link.socket;
	}

	private String clickUp(BluetoothSocket socket) throws Exception {
		remote.findViewById(R.id.buttonActionUp).performClick();
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// Reads everything written so far; an empty sink gives an empty string.
		byte[] bytes = new byte[sink.available()];
		return new String(bytes, 0, sink.read(bytes));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		assertEquals("Up", remote.<TextView>findViewById(R.id.buttonActionUp).getText());
		View view = remote.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}

	@Test
	public void deviceListShowsPairedAndFoundDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice one = adapter.getRemoteDevice("00:00:00:00:00:01"), two = adapter.getRemoteDevice("00:00:00:00:00:02");
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(one, two)));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals(2, list.<ListView>findViewById(R.id.paired_devices).getCount());
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, one);
		// Sent before the scan click, so that click clears this row again.
		list.sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.button_scan).performClick();
		list.sendBroadcast(found.putExtra(BluetoothDevice.EXTRA_DEVICE, two));
		shadowOf(Looper.getMainLooper()).idle();
		// After the clear only device two was found, so item 0 is its row.
		shadowOf(list.<ListView>findViewById(R.id.new_devices)).performItemClick(0);
		assertEquals(two.getAddress(), shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.ADDRESS));
	}

	@Test
	public void buttonsSendOverTheLinkUntilItCloses() throws Exception {
		BluetoothSocket socket = connect();
		assertEquals(true, socket.isConnected());
		remote.findViewById(R.id.buttonExtra1).performLongClick();
		// The long click sent a before the Up click sent U, and the sink holds both.
		assertEquals("aU", clickUp(socket));
		shadowOf(remote).clickMenuItem(R.id.action_bluetooth);
		assertEquals(false, socket.isConnected());
		// Ending the fed input lets readLine return null, so the link thread posts CLOSED and link
		// becomes null.
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> remote.link == null);
		// With no link the Up click writes nothing.
		assertEquals("", clickUp(socket));
	}

	@Test
	public void linesSetTheFeedbackViews() throws Exception {
		// Only 1:40, 8:70 and 9:hi take effect; x, 12:5, 3:y and 9 are ignored, so bar 3 stays at
		// 0.
		shadowOf(connect()).getInputStreamFeeder().write("1:40\n8:70\nx\n12:5\n3:y\n9\n9:hi\n".getBytes());
		// 9:hi is the last line, so once it shows, the earlier lines were handled.
		waitFor(() -> remote.<TextView>findViewById(R.id.textViewFeedback10).getText().equals("hi"));
		assertEquals(40, remote.<ProgressBar>findViewById(R.id.progressBarFeedback1).getProgress());
		assertEquals(70, remote.<ProgressBar>findViewById(R.id.progressBarFeedback8).getProgress());
		assertEquals(0, remote.<ProgressBar>findViewById(R.id.progressBarFeedback3).getProgress());
	}

	@Test
	public void helpShowsItsText() {
		shadowOf(remote).clickMenuItem(R.id.action_help);
		assertEquals(remote.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void settingsChangeTheHomeScreenUntilReset() throws Exception {
		BluetoothSocket socket = connect();
		shadowOf(remote).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(remote).getNextStartedActivity();
		assertEquals(Preferences.class, shadowOf(intent).getIntentClass());
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		((EditTextPreference) settings.findPreference("upt")).setText("Go");
		((EditTextPreference) settings.findPreference("upc")).setText("G");
		((CheckBoxPreference) settings.findPreference("inv")).setChecked(true);
		// Pausing and resuming reruns onResume, which reads the new label and the invert setting.
		home.pause().resume();
		assertEquals("Go", remote.<TextView>findViewById(R.id.buttonActionUp).getText());
		assertEquals("G", clickUp(socket));
		// With inv checked, onResume switched to home_inverse, whose content root the test expects
		// to be a FrameLayout.
		assertEquals(FrameLayout.class, shadowOf(remote).getContentView().getClass());
		// Clicking rst clears the stored values, so the next resume shows the default label again.
		shadowOf(settings.findPreference("rst")).click();
		home.pause().resume();
		assertEquals("Up", remote.<TextView>findViewById(R.id.buttonActionUp).getText());
	}
}
