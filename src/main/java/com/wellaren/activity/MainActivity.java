/*
 * Opens the app on the forum account screen. onCreate colours the action bar from the theme
 * settings and puts a ForumAccountFragment for the configured module into the content view. The
 * same fragment swap runs again when a sign-in or sign-up started from here ends with OK, so the
 * screen loads from scratch.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The start: the account screen of the app's forum module. */
public class MainActivity extends FragmentActivity {

	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws IllegalArgumentException when the setting is not a colour string
		// such as "#FFFFFF".
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
		showAccount();
	}

	private void showAccount() {
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", appContext.settings.forumModuleId);
		fragment.setArguments(args);
		// replace drops any earlier fragment in the content view, so each call leaves exactly one
		// account screen there.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	public void refreshMenu() {
		invalidateOptionsMenu();
	}

	/** Sign-in (3) and sign-up (7) are started on this activity; an OK result shows the account screen anew. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
			showAccount();
	}
}
