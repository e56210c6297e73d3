/*
 * Runs sign-in off the main thread. Each button tap reads both fields at that moment and starts a
 * new SignInTask. Its doInBackground calls ForumRepository.signIn on the shared background thread.
 * Its onPostExecute, back on the main thread, either toasts the error text or records the
 * credentials and closes with RESULT_OK for the caller.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.development.explotic.phoenix.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/** Signs in with a name and password and stores them for the module's account; a refusal is shown. */
public class ForumSignInActivity extends Activity {

	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(
				((EditText) findViewById(R.id.username)).getText().toString(),
				((EditText) findViewById(R.id.password)).getText().toString()).execute());
	}

	private final class SignInTask extends BackgroundTask {

		private final String username, password;

		SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {}

		/** Gives null when signed in, else the reason. */
		@Override
		protected Object doInBackground() {
			try {
				appContext.forumRepository.signIn(username, password);
				return null;
			} catch (Exception ex) {
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object error) {
			if (error != null) {
				// The form stays open, so the user can correct the fields and tap again.
				Toast.makeText(ForumSignInActivity.this, (String) error, Toast.LENGTH_LONG).show();
				return;
			}
			// The module id comes from the starting intent, or 0 when absent. loadAccount hands
			// back the same account object that the account screen holds.
			ForumAccount account = appContext.forumRepository.loadAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
			appContext.sessionManager.setUsername(account, username);
			appContext.sessionManager.setPassword(account, password);
			// MainActivity loads its account screen anew on this result for request code 3.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onCancelled() {}
	}
}
