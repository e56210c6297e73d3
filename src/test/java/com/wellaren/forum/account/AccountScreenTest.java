/*
 * Robolectric tests of the forum account screen, mostly as hosted by MainActivity, run against the
 * forum server that the base class starts for each test. Each test first shapes the server's
 * settings or stores credentials, then starts the screen and waits with until or settle for
 * background loads, before reading both cards as lists of lines. Helpers check which screen a tap
 * opens, whether the app started it or the host started it for a result, and that module 1 rides
 * in its extras.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.development.explotic.phoenix.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class AccountScreenTest extends ForumScreenTest {

    private FragmentActivity activity;

    /**
     * This is the same object the screen uses, since loadAccount keeps one account per module id.
     */
    private ForumAccount account() {
        return app.forumRepository.loadAccount(app.settings.forumModuleId);
    }

    /**
     * Tests call this before start, so the screen's first load signs in with these.
     */
    private void storeCredentials(String name, String password) {
        app.sessionManager.setUsername(account(), name);
        app.sessionManager.setPassword(account(), password);
    }

    /**
     * Changes the settings the test server returns; tests that reload also null account().settings
     * so the cached copy is not reused.
     */
    private void setting(String name, String value) throws Exception {
        forum.data.getJSONObject("settings").put(name, value);
    }

    /**
     * The account card turns visible once the first load has shown its result, so checks after
     * start see loaded data.
     */
    private void start() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        until(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
    }

    private ViewGroup card(int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    private List<String> shown(int id) {
        return lines(card(id));
    }

    /** The screen that the app started next, checked to be the given one for this module. */
    private Intent opened(Class<?> screen) {
        return forModule(shadowOf(app).getNextStartedActivity(), screen);
    }

    /** The screen that the host started next for a result, checked likewise. */
    private IntentForResult openedForResult(int requestCode, Class<?> screen) {
        // Each call takes the next queued start, so a later call checks a later tap.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        forModule(started.intent, screen);
        return started;
    }

    /**
     * 1 is the module id that the app's settings carry in these tests.
     */
    private static Intent forModule(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /**
     * Lines and children share indexes, header at 0 and row i at i: in ["Account", "Sign in",
     * "Sign up"], "Sign up" is child 2. The label must match the whole line, value included, or
     * getChildAt gets -1.
     */
    private void tapRow(int cardId, String label) {
        List<String> lines = shown(cardId);
        card(cardId).getChildAt(lines.indexOf(label)).performClick();
    }

    @Test
    public void startShowsBothCardsWhenTheFirstLoadEnds() throws Exception {
        // The asserts inside the block check the screen before any load result is shown: both
        // cards gone and the progress bar showing.
        synchronized (forum) {
            activity = Robolectric.setupActivity(MainActivity.class);
            assertEquals(View.GONE, card(R.id.card_account).getVisibility());
            assertEquals(View.GONE, card(R.id.card_forum).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        }
        until(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card(R.id.card_account).getVisibility());
        // Advances the main looper's clock by a second, so the progress bar must be hidden within
        // that simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signedOutAccountCardOffersSignInAndSignUpWhenTheForumAllowsIt() throws Exception {
        start();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), shown(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(R.id.card_forum));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(app.getDrawable(R.drawable.default_avatar_light).getConstantState(), avatar.getDrawable().getConstantState());
        TextView title = card(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_light_title), title.getCurrentTextColor());

        // Sign-up is turned off and the cached settings are cleared, so the refresh must fetch
        // them again and drop the Sign up row.
        setting("signUpEnabled", "0");
        account().settings = null;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        until(() -> shown(R.id.card_account).equals(Arrays.asList("Account", "Sign in")));
    }

    @Test
    public void storedCredentialsSignInOnLoadWithTheMembersRowsAndAvatar() throws Exception {
        storeCredentials("alice", "wonderland");
        start();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), shown(R.id.card_account));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar arrives after the card, as a 64-pixel-wide bitmap in place of the default
        // drawable.
        until(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void aRestrictedMemberWithoutMessagesSeesNeitherMessagesNorPeople() throws Exception {
        storeCredentials("bob", "builder");
        start();
        // With bob signed in, the account card lacks Messages and the forum card lacks People.
        assertEquals(Arrays.asList("bob", "Conversations", "Profile", "Sign out"), shown(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(R.id.card_forum));
    }

    @Test
    public void peopleShowsToMembersAndToGuestsOnlyWhenTheForumLetsThem() throws Exception {
        setting("guestCanViewMembers", "0");
        start();
        // A guest sees no People row when the server's setting is "0".
        assertEquals(Arrays.asList("Forum", "Statistics"), shown(R.id.card_forum));

        storeCredentials("carol", "singer");
        // A second MainActivity starts with carol's stored credentials; as a member she gets the
        // People row despite that setting.
        start();
        assertEquals(Arrays.asList("carol", "Messages", "Profile", "Sign out"), shown(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), shown(R.id.card_forum));
    }

    @Test
    public void signInScreenSignsInStoresCredentialsAndRefusesAWrongPassword() throws Exception {
        start();
        tapRow(R.id.card_account, "Sign in");
        // Request code 3 is one that MainActivity's onActivityResult answers by loading the
        // account screen anew.
        IntentForResult started = openedForResult(3, ForumSignInActivity.class);

        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.username)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in).performClick();
        // The toast text is the server's refusal message, carried through the IOException from
        // ForumRepository.call.
        until(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());

        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        until(signIn::isFinishing);
        // A correct password finishes the form with RESULT_OK and leaves the name and password
        // stored for module 1.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.sessionManager.getUsername(account()));
        assertEquals("wonderland", app.sessionManager.getPassword(account()));

        // Hands the OK back to MainActivity under the intent's request code, after which the
        // card's title becomes the member's name.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        until(() -> "alice".equals(shown(R.id.card_account).get(0)));
    }

    @Test
    public void signOutAsksThenClearsTheUserCredentialsAndSession() throws Exception {
        storeCredentials("alice", "wonderland");
        start();
        tapRow(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle lets any background work from the tap end before asserting nothing changed.
        settle();
        assertEquals("alice", shown(R.id.card_account).get(0));
        assertEquals("alice", app.sessionManager.getUsername(account()));

        tapRow(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shown(R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Sign up")));
        assertNull(app.sessionManager.getUsername(account()));
        assertNull(app.sessionManager.getPassword(account()));
        // Exactly one signout request reached the server, and the repository reports no session.
        assertEquals(Integer.valueOf(1), forum.requests.get("signout"));
        assertFalse(app.forumRepository.hasSession());

        // hosted by another activity, Yes signs out there too
        storeCredentials("alice", "wonderland");
        // A plain FragmentActivity hosts the fragment here, given module 1 by hand as MainActivity
        // gives it from settings.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1L);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        until(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
        tapRow(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shown(R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Sign up")));
    }

    @Test
    public void rowTapsOpenTheirScreensWithTheModule() throws Exception {
        storeCredentials("alice", "wonderland");
        start();
        Object[][] rows = {{"Messages", ForumMessageActivity.class}, {"Conversations", ForumConversationActivity.class},
                {"People", ForumPeopleActivity.class}, {"Statistics", ForumStatisticsActivity.class}};
        for (Object[] row : rows) {
            // Messages and Conversations sit on the account card, People and Statistics on the
            // forum card.
            tapRow(shown(R.id.card_account).contains(row[0]) ? R.id.card_account : R.id.card_forum, (String) row[0]);
            // These screens are started through the application, so opened reads the app's queue,
            // not the activity's.
            opened((Class<?>) row[1]);
        }
        tapRow(R.id.card_account, "Profile");
        Intent profile = opened(ForumProfileActivity.class);
        // The profile screen gets the signed-in member's name and id 1.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signUpIsStartedForResultOnTheHost() throws Exception {
        start();
        tapRow(R.id.card_account, "Sign up");
        // Sign-up, like sign-in, is started for a result on the host, with request code 7, which
        // MainActivity also answers.
        openedForResult(7, ForumSignUpActivity.class);
    }

    @Test
    public void searchShowsWhenAllowedAndSubmitsTheQuery() throws Exception {
        start();
        // settle lets the load finish and the menu update before checking that search stays hidden
        // for guests.
        settle();
        assertFalse("guests may not search", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        activity.finish();
        setting("guestCanSearch", "1");
        // With guestCanSearch "1" and the cache cleared, a fresh screen fetches settings that
        // allow search.
        account().settings = null;
        start();
        until(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertEquals(app.getDrawable(R.drawable.ic_search_white_24dp).getConstantState(), search.getIcon().getConstantState());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("kindness", true);
        assertEquals("kindness", opened(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void iconsAreBlackOnALightActionBarAndSearchShowsWhenSignedIn() throws Exception {
        // White has luminance 1.0 under ColorUtils.getContrastColor's weights, above its 0.5 cut,
        // so black icons are expected. It is set before start so the screen reads it.
        app.settings.theme.ActionBarBgColor = "#FFFFFF";
        storeCredentials("alice", "wonderland");
        start();
        // Search shows for a signed-in member even though the server's settings keep guests from
        // searching.
        until(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        assertEquals(app.getDrawable(R.drawable.ic_refresh_black_24dp).getConstantState(),
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon().getConstantState());
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAvatarAndTitleColour() throws Exception {
        // Set before start, this value makes the screen use the dark layouts.
        app.settings.theme.PrimaryBgColor = "DARK";
        start();
        assertEquals(0xFF212121, ((ColorDrawable) ((View) card(R.id.card_account).getParent()).getBackground()).getColor());
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(app.getDrawable(R.drawable.default_avatar_dark).getConstantState(), avatar.getDrawable().getConstantState());
        TextView title = card(R.id.card_forum).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        // The forum card's first row label takes the dark theme's text colour.
        assertEquals(0xFFEEEEEE, ((TextView) card(R.id.card_forum).getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void refreshStartsNoSecondLoadWhileOneRunsAndResult111Reloads() throws Exception {
        // The menu refresh is clicked before the first load can end.
        synchronized (forum) {
            activity = Robolectric.setupActivity(MainActivity.class);
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        }
        settle();
        // Only one signin request arrived, so the refresh started no second load.
        assertEquals(Integer.valueOf(1), forum.requests.get("signin"));

        // Once the first load has ended, a refresh starts a new one.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(Integer.valueOf(2), forum.requests.get("signin"));

        // Result code 111, delivered straight to the fragment with request code 0, starts a third
        // load.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(0, 111, null);
        settle();
        assertEquals(Integer.valueOf(3), forum.requests.get("signin"));
    }
}
