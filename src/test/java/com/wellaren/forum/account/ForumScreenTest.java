package com.wellaren.forum.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.development.explotic.phoenix.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.BackgroundTask;

import forum.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the stand-in forum where the app's settings point, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumScreenTest {

    protected ApplicationContext app;
    protected ForumServer forum;

    @Before
    public void startForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The forum listens on the port from the app's own forumUrl, so the app needs no other
        // address.
        forum = new ForumServer(Uri.parse(app.settings.forumUrl).getPort());
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /** Runs the main thread's work, while background work goes on, until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main thread's queued work each round, so posted onPostExecute calls happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Gives the background thread time between rounds.
            Thread.sleep(10);
        }
    }

    /** Waits until every background task started so far has ended and its results have been shown. */
    protected static void settle() throws InterruptedException {
        // Because all tasks share one thread, this probe's work runs only after every earlier
        // task's. The main thread then handles posts in order, so the probe finishing means every
        // earlier onPostExecute has run.
        BackgroundTask probe = new BackgroundTask() {
            @Override protected void onPreExecute() {}
            @Override protected Object doInBackground() { return null; }
            @Override protected void onPostExecute(Object result) {}
            @Override protected void onCancelled() {}
        };
        probe.execute();
        until(() -> probe.status == BackgroundTask.TaskStatus.FINISHED);
    }

    /** What a card shows: its title, then each row's label and value. */
    protected static List<String> lines(ViewGroup card) {
        List<String> lines = new ArrayList<>();
        lines.add(text(card.getChildAt(0), R.id.card_header_title));
        for (int i = 1; i < card.getChildCount(); i++)
            lines.add((text(card.getChildAt(i), R.id.row_label) + " " + text(card.getChildAt(i), R.id.row_value)).trim());
        return lines;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
