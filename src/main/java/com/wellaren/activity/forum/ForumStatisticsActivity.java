/*
 * Shows a ForumStatisticsFragment for the module named by the starting intent, with the action bar
 * coloured from the theme settings as in MainActivity.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
		ForumStatisticsFragment fragment = new ForumStatisticsFragment();
		Bundle args = new Bundle();
		// The id is copied from the intent into the fragment's arguments under the same key; a
		// missing extra becomes 0.
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
