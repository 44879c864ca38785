/*
 * Tests browsing by creating real files under the Robolectric storage folder, starting the main
 * activity and reading the rows it shows. The tests cover the root listing and its row texts, the
 * access error layout and its recovery on resume, and going into a folder and back three ways.
 * They also cover the two-press exit, opening files through the content provider, and switching
 * list and grid, a choice that must survive a restart and follow orientation. The last test sorts
 * by each criterion and checks that a second choice of the same criterion reverses the order.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import fr.telvovio.keyboardfile.utils.KFUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: browse, open a folder and come back, open a file, grid or list, sort. */
public class KFBrowseTest extends KFActivityTestCase {

    /**
     * Reads one text view of a listing row, such as its infos or icon label.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsTheDeviceStorage() throws Exception {
        file("notes.txt", "hello");
        file("Music/a.mp3", "a");
        file("Music/b.mp3", "b");
        // Dot-named files are meant to be left out of the listing.
        file(".secret", "hidden");
        file("Archive.zip", "zip");
        start();

        assertEquals("Device", text(R.id.navigationBarTitleTextView));
        assertFalse(shown(view(R.id.filesPathView)));
        assertTrue(shown(view(R.id.footerMenuImageButton)));
        assertFalse(shown(view(R.id.footerBackImageButton)));
        // Folders first, then files by name; the hidden file is left out.
        assertEquals(Arrays.asList("Music", "Archive.zip", "notes.txt"), names());
        assertEquals("2 files", rowText(row("Music"), R.id.fileInfosTextView));
        View notes = row("notes.txt");
        assertEquals("txt", rowText(notes, R.id.fileIconTextView));
        // A five-byte file shows as 0 KB.
        assertEquals("0 KB", rowText(notes, R.id.fileInfosTextView));
        assertTrue(shown(notes.findViewById(R.id.fileDateTextView)));
        assertFalse(rowText(notes, R.id.fileDateTextView).isEmpty());
    }

    @Test
    public void withoutAllFilesAccessTheErrorLayoutAsksForIt() throws Exception {
        file("notes.txt", "hello");
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        int uid = context.getApplicationInfo().uid;
        // Sets the all-files access operation to errored for the app's own uid before start, so
        // the first listing cannot read the storage.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, context.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();

        assertTrue(shown(view(R.id.filesPermissionsErrorLayout)));
        tap(view(R.id.filesRequestPermissionsButton));
        // The button opens the system screen for all-files access.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Access granted in the settings screen: the listing appears on return.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming makes the activity check access again, now allowed, and list the
        // folder.
        controller.pause().resume();
        idle();
        assertFalse(shown(view(R.id.filesPermissionsErrorLayout)));
        assertEquals(Arrays.asList("notes.txt"), names());
    }

    @Test
    public void folderRowsCountTheirContentsAndAnEmptyFolderSaysSo() throws Exception {
        file("One/a.txt", "a");
        file("Two/a.txt", "a");
        file("Two/b.txt", "b");
        folder("Nest/Inner");
        folder("Mixed/Inner");
        file("Mixed/a.txt", "a");
        folder("Empty");
        start();

        // A folder holding only files counts files. Once it holds any folder it counts items, so
        // Nest with one folder gives "1 item", Mixed with a folder and a file gives "2 items", and
        // Empty gives "0 items".
        assertEquals("1 file", rowText(row("One"), R.id.fileInfosTextView));
        assertEquals("2 files", rowText(row("Two"), R.id.fileInfosTextView));
        assertEquals("1 item", rowText(row("Nest"), R.id.fileInfosTextView));
        assertEquals("2 items", rowText(row("Mixed"), R.id.fileInfosTextView));
        assertEquals("0 items", rowText(row("Empty"), R.id.fileInfosTextView));

        tap("Empty");
        // Opening an empty folder shows the no-files text in place of rows.
        assertTrue(shown(view(R.id.filesNoFilesTextView)));
        assertEquals("No files", text(R.id.filesNoFilesTextView));
    }

    @Test
    public void openFolderAndComeBackByButtonKeyAndSystemBack() throws Exception {
        file("Music/a.mp3", "a");
        file("notes.txt", "n");
        start();

        // Each round opens Music, then leaves it a different way: 0 uses the footer back button, 1
        // the P key, 2 the system back key.
        int[] backs = {0, 1, 2};
        for (int back : backs) {
            tap("Music");
            assertEquals("Music", text(R.id.navigationBarTitleTextView));
            assertEquals("Device/Music", text(R.id.pathTextView));
            assertTrue(shown(view(R.id.footerBackImageButton)));
            assertEquals(Arrays.asList("a.mp3"), names());

            if (back == 0) tap(view(R.id.footerBackImageButton));
            else if (back == 1) key(KeyEvent.KEYCODE_P);
            else key(KeyEvent.KEYCODE_BACK);

            assertEquals("Device", text(R.id.navigationBarTitleTextView));
            assertEquals(Arrays.asList("Music", "notes.txt"), names());
        }
        // Leaving a folder must never finish the activity.
        assertFalse(activity.isFinishing());

        // Back within 700 ms of a replace: the replaced listing leaves the history at once.
        activity.replaceFragment(new fr.telvovio.keyboardfile.fragments.KFFilesFragment(), false);
        key(KeyEvent.KEYCODE_BACK);
        // Only the root listing remains in the history.
        assertEquals(1, activity.historyFragment.size());
    }

    @Test
    public void backAtTheRootExitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        start();

        key(KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // More than 2 s later the next back only warns again; a second one within 2 s finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Clears the recorded toasts so that the next assertion sees a toast shown by this press.
        ShadowToast.reset();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProvider() throws Exception {
        File notes = file("notes.txt", "hello");
        // This extension maps to no MIME type.
        file("data.qqq", "?");
        start();

        tap("notes.txt");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("fr.telvovio.keyboardfile.provider", intent.getData().getAuthority());
        assertEquals("hello", new String(activity.getContentResolver().openInputStream(intent.getData()).readAllBytes()));
        // The read grant lets the receiving app open the provider URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // No MIME type for the extension: the same provider URI, untyped.
        tap("data.qqq");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("?", new String(activity.getContentResolver().openInputStream(intent.getData()).readAllBytes()));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(intent.getType());

        // No app takes it at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap("notes.txt");
        assertEquals("Unable to open notes.txt", ShadowToast.getTextOfLatestToast());
        assertTrue(notes.exists());
    }

    @Test
    public void gridOrListFromFooterMenuAndKeyIsKept() throws Exception {
        folder("Music");
        file("notes.txt", "n");
        start();
        assertTrue(shown(view(R.id.filesListView)));

        tap(view(R.id.footerGridButton));
        assertTrue(shown(view(R.id.filesGridView)));
        assertFalse(shown(view(R.id.filesListView)));
        assertEquals(Arrays.asList("Music", "notes.txt"), names());
        // The grid icon label keeps the dot, ".txt", where the list row shows "txt".
        assertEquals(".txt", ((TextView) row("notes.txt").findViewById(R.id.fileGridIconTextView)).getText().toString());

        tap(view(R.id.footerListButton));
        assertTrue(shown(view(R.id.filesListView)));

        openMoreMenu();
        assertTrue(shown(activity.findViewById(R.id.menuFolderGridViewMenuItem)));
        tapMenu(R.id.menuFolderGridViewMenuItem);
        assertTrue(shown(view(R.id.filesGridView)));
        openMoreMenu();
        tapMenu(R.id.menuFolderListViewMenuItem);
        assertTrue(shown(view(R.id.filesListView)));

        // L switches the view, and the grid choice is stored in the grid_view preference.
        key(KeyEvent.KEYCODE_L);
        assertTrue(shown(view(R.id.filesGridView)));
        assertTrue(KFUtils.getSharedPreferenceBooleanValue(activity, "grid_view"));

        // The choice survives a restart.
        controller.pause().stop().destroy();
        start();
        assertTrue(shown(view(R.id.filesGridView)));

        // The same GridView is checked across both configuration changes: 4 columns in landscape
        // and 3 in portrait.
        GridView grid = view(R.id.filesGridView);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        assertEquals(4, grid.getNumColumns());
        // A grid shown in landscape, here a folder's, has 4 columns too.
        tap("Music");
        assertEquals(4, ((GridView) view(R.id.filesGridView)).getNumColumns());
        // P returns to the root listing, whose grid is the one held above.
        key(KeyEvent.KEYCODE_P);
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        idle();
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void sortDialogOrdersByEachCriterionAndFlipsOnTheSameOne() throws Exception {
        // Sizes and dates are chosen so that each criterion gives a different order. b is 5 bytes
        // and newest at 3,000,000 ms, a is 3 bytes and oldest at 1,000,000 ms, and c is 1 byte and
        // in between.
        file("b.txt", "12345").setLastModified(3_000_000L);
        file("a.zip", "123").setLastModified(1_000_000L);
        file("c.doc", "1").setLastModified(2_000_000L);
        folder("Folder");
        start();
        assertEquals(Arrays.asList("Folder", "a.zip", "b.txt", "c.doc"), names());

        // By date the first choice is oldest first: a, c, b. Choosing date again reverses this.
        sortBy(R.id.sortByDateSwitch);
        assertEquals(Arrays.asList("Folder", "a.zip", "c.doc", "b.txt"), names());
        sortBy(R.id.sortByDateSwitch);
        assertEquals(Arrays.asList("Folder", "b.txt", "c.doc", "a.zip"), names());
        // By type the order follows the extension: doc, txt, zip.
        sortBy(R.id.sortByTypeSwitch);
        assertEquals(Arrays.asList("Folder", "c.doc", "b.txt", "a.zip"), names());
        // By size the first choice is smallest first: c at 1, a at 3, b at 5 bytes. Choosing size
        // again reverses this.
        sortBy(R.id.sortBySizeSwitch);
        assertEquals(Arrays.asList("Folder", "c.doc", "a.zip", "b.txt"), names());
        sortBy(R.id.sortBySizeSwitch);
        assertEquals(Arrays.asList("Folder", "b.txt", "a.zip", "c.doc"), names());
        // Coming from size, name starts ascending; the second choice of name gives descending. The
        // folder stays first under every criterion.
        sortBy(R.id.sortByNameSwitch);
        assertEquals(Arrays.asList("Folder", "a.zip", "b.txt", "c.doc"), names());
        sortBy(R.id.sortByNameSwitch);
        assertEquals(Arrays.asList("Folder", "c.doc", "b.txt", "a.zip"), names());

        // The dialog opens on the stored criterion.
        openMoreMenu();
        tapMenu(R.id.menuSortMenuItem);
        // The last criterion chosen was name, so its switch is the checked one.
        assertTrue(((fr.telvovio.keyboardfile.views.KFSwitchLightView) dialog().findViewById(R.id.sortByNameSwitch)).isChecked());
        assertFalse(((fr.telvovio.keyboardfile.views.KFSwitchLightView) dialog().findViewById(R.id.sortByDateSwitch)).isChecked());
    }

    /**
     * Picks a criterion by tapping its switch row in the sort dialog; the dialog must close on the
     * choice.
     */
    private void sortBy(int switchId) {
        openMoreMenu();
        tapMenu(R.id.menuSortMenuItem);
        tap(dialog().findViewById(switchId).findViewById(R.id.switchLayout));
        assertFalse(dialog().isShowing());
    }
}
