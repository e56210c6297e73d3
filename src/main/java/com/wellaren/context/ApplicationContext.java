/*
 * Builds the app-wide state once in onCreate: settings read from resources, then a ForumRepository
 * for the configured forum URL and a SessionManager over the app's preferences. Screens cast
 * getApplicationContext() to this class and use these public fields directly.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.development.explotic.phoenix.R;
import com.wellaren.data.ForumRepository;
import com.wellaren.data.SessionManager;

public class ApplicationContext extends Application {

	public Settings settings;
	public ForumRepository forumRepository;
	public SessionManager sessionManager;

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Settings();
		settings.theme.PrimaryBgColor = getString(R.string.settings_primary_bg_color);
		settings.theme.ActionBarBgColor = getString(R.string.settings_action_bar_bg_color);
		// getInteger gives an int, widened here to the long module id.
		settings.forumModuleId = getResources().getInteger(R.integer.settings_forum_module_id);
		settings.forumUrl = getString(R.string.settings_forum_url);
		// This must follow the forumUrl assignment, since the repository keeps the URL it is
		// given.
		forumRepository = new ForumRepository(settings.forumUrl);
		sessionManager = new SessionManager(this);
	}

	/** Screens are started from the application context, which has no task of its own. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The app's settings, read from its resources. */
	public static final class Settings {
		public final Theme theme = new Theme();
		public long forumModuleId;
		public String forumUrl;
	}

	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
