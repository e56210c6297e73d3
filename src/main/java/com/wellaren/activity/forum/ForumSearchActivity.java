package com.wellaren.activity.forum;

import android.app.Activity;

/** A plain screen, titled by its label in the manifest. */
public class ForumSearchActivity extends Activity {
}
