/*
 * Builds the settings screen from the preferences resource plus one text entry for each nonzero
 * key in BUTTONS, and offers a reset that clears all stored values.
 */
package com.bluetooth.remotecontrol;

import android.os.Bundle;
import android.preference.*;

public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Columns 1, 3 and 5 hold click, long-click and label keys; column / 2 picks group 0, 1 or
		// 2 of the screen and column + 1 the default.
		for (int column = 1; column < 6; column += 2)
			for (int[] row : BluetoothRemote.BUTTONS)
				if (row[column] != 0) {
					EditTextPreference entry = new EditTextPreference(this);
					entry.setKey(getString(row[column]));
					entry.setTitle(row[6]);
					entry.setDefaultValue(getString(row[column + 1]));
					((PreferenceGroup) getPreferenceScreen().getPreference(column / 2)).addPreference(entry);
				}
		findPreference(getString(R.string.KeyResetDefault)).setOnPreferenceClickListener(reset -> {
			reset.getSharedPreferences().edit().clear().commit();
			recreate();
			return true;
		});
	}
}
