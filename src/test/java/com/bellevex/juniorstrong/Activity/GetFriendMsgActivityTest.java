/*
 * Tests the find-friends screen. It reads the phone's contacts and splits them into contacts who
 * are app users, shown with follow buttons, and the rest, shown with an invite. A stub contacts
 * provider is registered before each test, and one test swaps in a provider whose only row has no
 * name. Each follow toggle is checked against the backend store's follows table. A replaced token
 * must bring the login toast and hide the searching indicator.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GetFriendMsgActivityTest extends AppTest {

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets these same two rows, whatever URI, projection or selection is
            // passed. The first number is written with spaces, yet the test below expects that
            // contact in the users list.
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            c.addRow(new Object[] {"红红妈妈", "138 0000 0002"});
            c.addRow(new Object[] {"王阿姨", "13900000009"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void contacts() {
        // Registered under the contacts authority before each test, so the activity's contact
        // queries reach this stub.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /**
     * True once any follows row with uid 1, the logged-in user, exists; the toggle test uses it to
     * see each click reach the server.
     */
    private boolean follows() {
        return server.store.first("follows", "uid", "1") != null;
    }

    @Test
    public void contactsWhoAreUsersCanBeFollowedAndUnfollowed() {
        login("1");
        GetFriendMsgActivity find = open(GetFriendMsgActivity.class);
        ListView ok = (ListView) find.findViewById(R.id.find_friend_ok);
        // The list fills asynchronously, so the test waits for the first contact before reading
        // the rest.
        waitFor(() -> texts(ok).contains("红红妈妈\n"));
        assertTrue(texts(ok).contains("小红\n"));
        assertTrue(texts(find.findViewById(R.id.find_friend_no)).contains("王阿姨\n邀请好友"));

        // Each click must flip the button label, and the test waits for that flip before checking
        // the store.
        withText(ok, "+关注").performClick();
        waitFor(() -> withText(ok, "取消关注") != null);
        assertTrue(follows());
        withText(ok, "取消关注").performClick();
        waitFor(() -> withText(ok, "+关注") != null);
        assertFalse(follows());

        // Tapping a user row opens that user's page, passing the matched user id 2 in
        // otherwaytocenter.
        ok.performItemClick(ok.getChildAt(0), 0, 0);
        assertEquals("2", startedBy(find).getStringExtra("otherwaytocenter"));
    }

    @Test
    public void aRefusedTokenIsSaid() {
        // Changing the stored token after login makes the server refuse the one the app holds.
        login("1").set("token", "renewed");
        GetFriendMsgActivity find = open(GetFriendMsgActivity.class);
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, find.findViewById(R.id.isfinding).getVisibility());
    }

    /** A phone whose one contact has a number but no name. */
    public static class NamelessContact extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            c.addRow(new Object[] {null, "13800000002"});
            return c;
        }
    }

    @Test
    public void aContactWithoutANameIsFoundByItsNumber() {
        // Re-registering replaces the provider set up in contacts() for this test only.
        Robolectric.setupContentProvider(NamelessContact.class, "com.android.contacts");
        login("1");
        GetFriendMsgActivity find = open(GetFriendMsgActivity.class);
        ListView ok = (ListView) find.findViewById(R.id.find_friend_ok);
        // With no display name, the contact is still listed as a user, matched by its number
        // alone.
        waitFor(() -> texts(ok).contains("小红\n"));
        assertTrue(withText(ok, "+关注") != null);
    }
}
