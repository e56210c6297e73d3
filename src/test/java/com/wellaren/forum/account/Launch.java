package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.development.explotic.phoenix.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (no test: run only by the README's start command): MainActivity under Robolectric with
 * the stand-in forum, printing what the screen shows once its loads end.
 */
public class Launch extends ForumScreenTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View account = activity.findViewById(R.id.card_account), forumCard = activity.findViewById(R.id.card_forum);
        // Waits until both cards are visible, so the print shows the screen once its loads end.
        until(() -> account.getVisibility() == View.VISIBLE && forumCard.getVisibility() == View.VISIBLE);
        System.out.println("== " + activity.getActionBar().getTitle());
        // One block per card: its lines joined, each line after the first indented by two spaces.
        for (View card : new View[] {account, forumCard})
            System.out.println(String.join("\n  ", lines((ViewGroup) card)));
    }
}
