package com.galdatra.demux.core.prefs;

import org.osgi.service.prefs.Preferences;
import org.osgi.service.prefs.PreferencesService;

public class DMXBasicPreferenceService implements PreferencesService {

	@Override
	public Preferences getSystemPreferences() {
		// Each call wraps the JDK system root in a new DMXPreference.
		return new DMXPreference(java.util.prefs.Preferences.systemRoot());
	}

	// the user name is ignored; preferences of the current user are always returned
	@Override
	public Preferences getUserPreferences(String name) {
		return new DMXPreference(java.util.prefs.Preferences.userRoot());
	}

	@Override
	public String[] getUsers() {
		// Only the JVM's current user is listed, matching getUserPreferences, which ignores its
		// name.
		return new String[]{System.getProperty("user.name")};
	}

}
