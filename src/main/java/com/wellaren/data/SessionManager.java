/*
 * Stores each forum account's name and password in one private SharedPreferences file, with keys
 * built from the module id: module 1 uses "1.username" and "1.password".
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/** Keeps each forum account's sign-in name and password, so that they outlast the process; null clears. */
public class SessionManager {

	private final SharedPreferences preferences;

	public SessionManager(Context context) {
		preferences = context.getSharedPreferences("forum_sessions", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account) {
		return preferences.getString(account.moduleId + ".username", null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString(account.moduleId + ".password", null);
	}

	public void setUsername(ForumAccount account, String username) {
		// apply updates memory at once and disk later, so a get right after sees the new value.
		preferences.edit().putString(account.moduleId + ".username", username).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString(account.moduleId + ".password", password).apply();
	}
}
