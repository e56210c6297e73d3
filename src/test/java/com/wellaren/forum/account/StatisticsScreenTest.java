package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.development.explotic.phoenix.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticEntry;

import it.gmariotti.cardslib.library.view.CardViewNative;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

public class StatisticsScreenTest extends ForumScreenTest {

    private ForumStatisticsActivity activity;

    private void start() throws InterruptedException {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        // setup() takes the activity through create, start and resume, so the fragment's load has
        // begun before settle() is called.
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
    }

    private ForumStatisticsFragment fragment() {
        // The fragment is placed in android.R.id.content, the activity's root container, so it is
        // found by that id rather than by a layout id.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private CardViewNative card() {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private int emptyVisibility() {
        return activity.findViewById(R.id.empty).getVisibility();
    }

    private JSONArray threads() throws Exception {
        // forum.data is the same JSON object the server answers from, so a change here shows in
        // the next request without restarting the server.
        return forum.data.getJSONArray("threads");
    }

    @Test
    public void statisticsShowTheForumsFiguresGroupedInFixedOrder() throws Exception {
        JSONArray posts = threads().getJSONObject(0).getJSONArray("posts");
        // With the 12,342 posts added here, the expected total of 12,345 leaves 3 posts in the
        // data, and the screen prints the total with a grouping comma. All posts are by author 1,
        // and active members is still expected to be 2.
        for (int i = 0; i < 12_342; i++)
            posts.put(new JSONObject().put("author", 1).put("text", "+1"));
        start();
        // One guest session is expected, so the screen's request counts as both online and guest
        // online.
        assertEquals(Arrays.asList("Statistics", "Threads 2", "Posts 12,345", "Members 3", "Active members 2", "Online 1", "Guests online 1"),
                lines(card()));
        assertEquals(View.VISIBLE, card().getVisibility());
        assertEquals(View.GONE, emptyVisibility());
    }

    @Test
    public void noFiguresShowTheEmptyView() throws Exception {
        forum.stop();
        HttpServer silent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Uri.parse(app.settings.forumUrl).getPort()), 0);
        silent.createContext("/", exchange -> {
            // The length 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        silent.start();
        try {
            start();
        } finally {
            // Stopping in finally frees the port even when start() throws.
            silent.stop(0);
        }
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, emptyVisibility());
    }

    @Test
    public void aRefusalShowsTheEmptyViewAndTheForumsMessage() throws Exception {
        // Any value other than "1" makes the server refuse a guest with 403 and this message,
        // which the screen is expected to show as a toast.
        forum.data.getJSONObject("settings").put("guestCanViewStatistics", "0");
        start();
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, emptyVisibility());
        assertEquals("Guests may not view the statistics.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowTapShowsTheFullValueOfALongValueThatIsShownCut() throws Exception {
        start();
        // StatisticsCard is an inner class, so it is created through a fragment instance.
        ForumStatisticsFragment.StatisticsCard statistics = fragment().new StatisticsCard(activity);
        StatisticEntry entry = new StatisticEntry();
        entry.label = "Longest thread";
        entry.value = "1234567890123456789012345";
        statistics.items = Collections.singletonList(entry);
        statistics.init();
        card().replaceCard(statistics);
        // The 25-character value is expected to be cut to its first 19 characters followed by
        // "...".
        assertEquals(Arrays.asList("Statistics", "Longest thread 1234567890123456789..."), lines(card()));
        // Child 0 is the header and child 1 is the only row, because the card view adds the header
        // first.
        card().getChildAt(1).performClick();
        assertEquals("1234567890123456789012345", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadTheStatistics() throws Exception {
        start();
        // Constant states are compared because two separate loads of the same drawable give
        // different objects.
        assertEquals(app.getDrawable(R.drawable.ic_refresh_white_24dp).getConstantState(),
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon().getConstantState());
        // A third thread in the live data raises totalThreads from 2 to 3 on the next request.
        threads().put(new JSONObject().put("title", "New").put("posts", new JSONArray()));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("Threads 3", lines(card()).get(1));

        threads().put(new JSONObject().put("title", "Newer").put("posts", new JSONArray()));
        // Request code 111 is expected to reload even with result code 0 and no data.
        fragment().onActivityResult(111, 0, null);
        settle();
        assertEquals("Threads 4", lines(card()).get(1));
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndTitleColour() throws Exception {
        app.settings.theme.PrimaryBgColor = "DARK";
        start();
        assertEquals(0xFF212121, ((ColorDrawable) ((View) card().getParent()).getBackground()).getColor());
        ViewGroup header = (ViewGroup) card().getChildAt(0);
        assertEquals(app.getColor(R.color.theme_dark_title), ((TextView) header.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(0xFFEEEEEE, ((TextView) card().getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
    }
}
