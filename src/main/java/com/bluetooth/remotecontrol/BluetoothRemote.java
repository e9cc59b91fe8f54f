/*
 * Main remote-control screen: fourteen buttons send strings taken from preferences over the
 * current BluetoothLink, and lines coming back set eight progress bars and one text view. The
 * Bluetooth menu item either opens DeviceListActivity, whose returned address starts a new link,
 * or closes the live one. Link messages are handled on the main looper by handleMessage, which
 * swaps the menu icon and drops the link on CLOSED. onResume rereads settings, so edits made in
 * Preferences apply on return.
 */
package com.bluetooth.remotecontrol;

import static com.bluetooth.remotecontrol.R.string.*;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.io.IOException;

public class BluetoothRemote extends Activity implements Handler.Callback {
	/** {button, click key, default, long-click key or 0, default, label key, default} */
	static final int[][] BUTTONS = {
		{ R.id.buttonExtra1, KeyAButtonClick, ActionExtraButtonA, KeyAButtonLongClick, ActionExtraButtonALong, KeyAButtonLabel, LabelAButton },
		{ R.id.buttonExtra2, KeyBButtonClick, ActionExtraButtonB, KeyBButtonLongClick, ActionExtraButtonBLong, KeyBButtonLabel, LabelBButton },
		{ R.id.buttonExtra3, KeyCButtonClick, ActionExtraButtonC, KeyCButtonLongClick, ActionExtraButtonCLong, KeyCButtonLabel, LabelCButton },
		{ R.id.buttonExtra4, KeyDButtonClick, ActionExtraButtonD, KeyDButtonLongClick, ActionExtraButtonDLong, KeyDButtonLabel, LabelDButton },
		{ R.id.buttonExtra5, KeyEButtonClick, ActionExtraButtonE, KeyEButtonLongClick, ActionExtraButtonELong, KeyEButtonLabel, LabelEButton },
		{ R.id.buttonExtra6, KeyFButtonClick, ActionExtraButtonF, KeyFButtonLongClick, ActionExtraButtonFLong, KeyFButtonLabel, LabelFButton },
		{ R.id.buttonActionUp, KeyUpButtonClick, ActionUpButton, KeyUpButtonLongClick, ActionUpButtonLong, KeyUpButtonLabel, LabelUpButton },
		{ R.id.buttonActionLeft, KeyLeftButtonClick, ActionLeftButton, KeyLeftButtonLongClick, ActionLeftButtonLong, KeyLeftButtonLabel, LabelLeftButton },
		{ R.id.buttonActionStop, KeyStopButtonClick, ActionStopButton, KeyStopButtonLongClick, ActionStopButtonLong, KeyStopButtonLabel, LabelStopButton },
		{ R.id.buttonActionRight, KeyRightButtonClick, ActionRightButton, KeyRightButtonLongClick, ActionRightButtonLong, KeyRightButtonLabel, LabelRightButton },
		{ R.id.buttonActionDown, KeyDownButtonClick, ActionDownButton, KeyDownButtonLongClick, ActionDownButtonLong, KeyDownButtonLabel, LabelDownButton },
		{ R.id.buttonSpeedUp, KeySpeedUpButtonClick, ActionSpeedUpButton, 0, 0, KeySpeedUpButtonLabel, LabelSpeedUpButton },
		{ R.id.buttonSpeedNormal, KeySpeedNormalButtonClick, ActionSpeedNormalButton, 0, 0, KeySpeedNormalButtonLabel, LabelSpeedNormalButton },
		{ R.id.buttonSpeedDown, KeySpeedDownButtonClick, ActionSpeedDownButton, 0, 0, KeySpeedDownButtonLabel, LabelSpeedDownButton } };
	/**
	 * Index n-1 holds the bar for feedback number n, for n from 1 to 8; number 9 goes to the text
	 * view instead.
	 */
	static final int[] BARS = { R.id.progressBarFeedback1, R.id.progressBarFeedback2, R.id.progressBarFeedback3, R.id.progressBarFeedback4,
		R.id.progressBarFeedback5, R.id.progressBarFeedback6, R.id.progressBarFeedback7, R.id.progressBarFeedback8 };
	/**
	 * Indexed by the CONNECTING, CONNECTED and CLOSED codes of BluetoothLink.
	 */
	private static final int[] ICONS = { R.drawable.device_access_bluetooth_searching, R.drawable.device_access_bluetooth_connected,
		R.drawable.device_access_bluetooth };
	private SharedPreferences settings;
	/**
	 * Zero until the first onResume, so that call always sets a content view.
	 */
	private int layout;
	private int icon = ICONS[BluetoothLink.CLOSED];
	BluetoothLink link;

	@Override
	protected void onResume() {
		super.onResume();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Content is replaced only when the invert setting changes, but labels and listeners are
		// bound on every resume because a new layout has fresh views.
		int home = settings.getBoolean(getString(KeyInvertLayout), false) ? R.layout.home_inverse : R.layout.home;
		if (home != layout)
			setContentView(layout = home);
		for (int[] row : BUTTONS) {
			TextView button = findViewById(row[0]);
			button.setText(setting(row[5], row[6]));
			// The lambda reads the preference at click time, so the sent text follows the current
			// settings.
			button.setOnClickListener(v -> send(row[1], row[2]));
			// Rows with 0 here, the three speed buttons, get no long-click handler.
			if (row[3] != 0)
				button.setOnLongClickListener(v -> send(row[3], row[4]));
		}
	}

	private String setting(int key, int defaultValue) {
		return settings.getString(getString(key), getString(defaultValue));
	}

	/**
	 * Returning true consumes a long click so no plain click follows it; with no link the press is
	 * dropped.
	 */
	private boolean send(int key, int defaultValue) {
		if (link != null)
			link.write(setting(key, defaultValue));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bluetooth_remote, menu);
		menu.findItem(R.id.action_bluetooth).setIcon(icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bluetooth:
			// With a live link this closes the socket; the link thread then posts CLOSED, which
			// clears link.
			if (link != null)
				link.close();
			else
				startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.action_help:
			new AlertDialog.Builder(this).setTitle(action_help).setMessage(help_text).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
			try {
				// The Handler on the main looper makes the link messages run handleMessage on the
				// UI thread.
				link = new BluetoothLink(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(data.getStringExtra(DeviceListActivity.ADDRESS)),
					new Handler(getMainLooper(), this));
				link.start();
			} catch (IOException e) {
			}
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == BluetoothLink.LINE) {
			// Lines look like number:value and limit 2 keeps further colons in the value: 3:55
			// sets the third bar to 55, 9:hi shows hi.
			String[] line = ((String) message.obj).split(":", 2);
			try {
				// A non-numeric part, a missing colon, or a number of 0 or above 9 throws, and the
				// line is ignored.
				int n = Integer.parseInt(line[0]);
				if (n == 9)
					((TextView) findViewById(R.id.textViewFeedback10)).setText(line[1]);
				else
					((ProgressBar) findViewById(BARS[n - 1])).setProgress(Integer.parseInt(line[1]));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
			return true;
		}
		if (message.what == BluetoothLink.CLOSED)
			link = null;
		icon = ICONS[message.what];
		invalidateOptionsMenu();
		return true;
	}

	@Override
	protected void onDestroy() {
		if (link != null)
			link.close();
		super.onDestroy();
	}
}
