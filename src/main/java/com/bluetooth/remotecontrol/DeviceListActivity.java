/*
 * Lets the user pick a Bluetooth device and returns its address in the ADDRESS extra with
 * RESULT_OK. Two lists share one row format, name then address on the next line: paired devices,
 * filled once on create, and devices reported by discovery broadcasts, which the scan button
 * clears and restarts.
 */
package com.bluetooth.remotecontrol;

import android.app.Activity;
import android.bluetooth.*;
import android.content.*;
import android.os.Bundle;
import android.widget.*;

public class DeviceListActivity extends Activity {
	static final String ADDRESS = "address";
	private BluetoothAdapter adapter;
	private ArrayAdapter<String> found;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			found.add(row(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		adapter = BluetoothAdapter.getDefaultAdapter();
		ArrayAdapter<String> paired = list(R.id.paired_devices);
		for (BluetoothDevice device : adapter.getBondedDevices())
			paired.add(row(device));
		found = list(R.id.new_devices);
		findViewById(R.id.button_scan).setOnClickListener(v -> {
			found.clear();
			adapter.startDiscovery();
		});
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}

	private static String row(BluetoothDevice device) {
		// A device without a name shows null on the first line; the address always stays last,
		// which the click handler relies on.
		return device.getName() + "\n" + device.getAddress();
	}

	private ArrayAdapter<String> list(int id) {
		ArrayAdapter<String> rows = new ArrayAdapter<>(this, R.layout.device_name_layout);
		ListView view = findViewById(id);
		view.setAdapter(rows);
		view.setOnItemClickListener((parent, v, position, rowId) -> {
			String row = rows.getItem(position);
			// The address is the text after the last newline, so a name holding newlines still
			// yields it.
			setResult(RESULT_OK, new Intent().putExtra(ADDRESS, row.substring(row.lastIndexOf('\n') + 1)));
			finish();
		});
		return rows;
	}

	@Override
	protected void onDestroy() {
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
