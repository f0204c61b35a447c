/*
 * Searches the users signed up to a race and opens one of them, then checks that a failed search
 * shows a toast and leaves no old rows to tap. User "2" is signed up first so the search has
 * exactly one row.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchUserFromRaceActivityTest extends AppTest {

    /**
     * Types the word, starts the search and waits until the progress dialog has closed.
     */
    private static void search(SearchUserFromRaceActivity a, String word) {
        ((EditText) a.findViewById(R.id.et_navigation_search)).setText(word);
        a.findViewById(R.id.iv_navigation_search).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSearchListsTheRacesUsersAndAFailedOneSaysSoAndLeavesNoOldRows() {
        RaceDetailActivityTest.signUp(server.store, "2");
        SearchUserFromRaceActivity a = open(SearchUserFromRaceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchUserFromRaceActivity.class).putExtra("mark4searchracecity", "1"));
        ListView list = (ListView) a.findViewById(R.id.lv_search_result);
        search(a, "小");
        // The single match shows a name and a phone number.
        assertEquals("小红\n13800000002\n", texts(list));
        View row = withText(list, "小红");
        touch(a, row, 0);
        Intent person = startedBy(a);
        assertEquals(PersonPageActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("2", person.getStringExtra("otherwaytocenter"));

        // With the server stopped the search fails, the list is emptied, and touching the old row
        // view starts nothing.
        server.stop();
        search(a, "小红");
        assertNotNull(ShadowToast.getLatestToast());
        touch(a, row, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", texts(list));
    }
}
