/*
 * Robolectric tests of the settings screens and the side menu, reached through the Settings item
 * of the more menu. The general switches start from stored values. Flipping them changes what
 * KFUtils reports and how the file listing looks. The shortcuts screen lists key and action pairs
 * in a fixed order. About locks the side drawer closed and opens a view intent, and the drawer is
 * unlocked again after going back. The side menu lists the device and the media card and switches
 * the listing between them, showing the write access items only on the card.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFMenuItemView;
import fr.telvovio.keyboardfile.views.KFSettingsShortcutItemView;
import fr.telvovio.keyboardfile.views.KFSwitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 13 to 16: settings (general, keyboard shortcuts, about), side menu and media card. */
public class KFSettingsTest extends KFActivityTestCase {

    /**
     * An itemId of 0 stops on the Settings list; any other id then opens that entry.
     */
    private void openSettings(int itemId) {
        openMoreMenu();
        tapMenu(R.id.menuFolderSettingsMenuItem);
        assertEquals("Settings", text(R.id.headerTitleTextView));
        if (itemId != 0) tap(view(itemId));
    }

    /**
     * The tap goes to the switchLayout inside the switch view, not to the switch view itself.
     */
    private void toggle(int switchId) {
        tap(view(switchId).findViewById(R.id.switchLayout));
    }

    @Test
    public void generalSwitchesAreStoredAndTheListingFollows() throws Exception {
        // Defaults: dark theme off, hidden files off, folders first on.
        folder("Zoo");
        file("alpha.txt", "a");
        file(".secret", "s");
        start();
        // The listing view is kept from before Settings opens, so the dark theme can be checked on
        // it while Settings is still shown.
        View listing = top();

        openSettings(R.id.settingsGeneralItem);
        assertEquals("General", text(R.id.headerTitleTextView));
        assertFalse(((KFSwitchView) view(R.id.settingsGeneralDarkThemeSwitch)).isChecked());
        assertFalse(((KFSwitchView) view(R.id.settingsGeneralShowHiddenFilesSwitch)).isChecked());
        assertTrue(((KFSwitchView) view(R.id.settingsGeneralShowFoldersFirstSwitch)).isChecked());

        toggle(R.id.settingsGeneralDarkThemeSwitch);
        assertTrue(KFUtils.isDarkTheme(activity));
        assertEquals(Color.BLACK, ((ColorDrawable) listing.findViewById(R.id.filesListView).getBackground()).getColor());
        toggle(R.id.settingsGeneralShowHiddenFilesSwitch);
        assertTrue(KFUtils.mustShowHiddenFiles(activity));
        toggle(R.id.settingsGeneralShowFoldersFirstSwitch);
        assertFalse(KFUtils.mustShowFoldersFirst(activity));

        // The first back leaves General for Settings; the second leaves Settings for the device
        // listing.
        tap(view(R.id.toolbarBackImageButton));
        tap(view(R.id.toolbarBackImageButton));
        assertEquals("Device", text(R.id.navigationBarTitleTextView));
        // With folders-first off, names sort case-insensitively: ".secret" < "alpha.txt" < "Zoo";
        // a plain character order would put "Zoo" before "alpha.txt".
        assertEquals(Arrays.asList(".secret", "alpha.txt", "Zoo"), names());
        // Dark theme turns the row text white.
        assertEquals(Color.WHITE, ((TextView) row("Zoo").findViewById(R.id.fileNameTextView)).getCurrentTextColor());

        // The screen starts from the stored values.
        openSettings(R.id.settingsGeneralItem);
        // The switches start from the stored values: dark theme on and folders first off.
        assertTrue(((KFSwitchView) view(R.id.settingsGeneralDarkThemeSwitch)).isChecked());
        assertFalse(((KFSwitchView) view(R.id.settingsGeneralShowFoldersFirstSwitch)).isChecked());
    }

    @Test
    public void keyboardShortcutsListsTheKeysTheAppHandles() throws Exception {
        start();
        openSettings(R.id.settingsShortcutsItem);
        assertEquals("Keyboard shortcuts", text(R.id.headerTitleTextView));

        // Each entry is read as "<key> <title>", e.g. "Del Delete".
        List<String> shortcuts = new ArrayList<>();
        for (View item : all(top(), KFSettingsShortcutItemView.class)) {
            shortcuts.add(((TextView) item.findViewById(R.id.shortcutItemValueTextView)).getText() + " "
                    + ((TextView) item.findViewById(R.id.shortcutItemTitleTextView)).getText());
        }
        assertEquals(Arrays.asList("Del Delete", "X Move", "C Copy", "V Paste", "L Grid / list view",
                "P Back", "I Properties"), shortcuts);

        tap(view(R.id.toolbarBackImageButton));
        assertEquals("Settings", text(R.id.headerTitleTextView));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDevelopersLink() throws Exception {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.mainDrawerLayout);
        openSettings(R.id.settingsAboutItem);
        assertEquals("About", text(R.id.headerTitleTextView));
        assertEquals("1.7.1", text(R.id.aboutVersionTextView));
        assertEquals("Developed by @sampledev", text(R.id.aboutTwitterButton));
        // While About is open, the drawer cannot be opened.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        tap(view(R.id.aboutTwitterButton));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Tapping the developer button starts an ACTION_VIEW for the profile page.
        assertEquals("https://twitter.com/sampledev", intent.getDataString());

        tap(view(R.id.toolbarBackImageButton));
        assertEquals("Settings", text(R.id.headerTitleTextView));
        tap(view(R.id.toolbarBackImageButton));
        assertEquals("Device", text(R.id.navigationBarTitleTextView));
        // The lock is lifted once the listing is back.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void sideMenuListsTheMediaCardAndSwitchesBetweenStorages() throws Exception {
        File card = addCard("1A2B-3C4D");
        new File(card, "Music").mkdirs();
        new File(card, "song.mp3").createNewFile();
        file("notes.txt", "n");
        start();

        tap(view(R.id.footerMenuImageButton));
        settleDrawer();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.mainDrawerLayout)).isDrawerOpen(GravityCompat.START));
        List<View> items = all(activity.findViewById(R.id.mainMenuView), KFMenuItemView.class);
        // Only two entries are shown; the card's label carries its volume name.
        assertEquals(2, items.size());
        assertEquals("Device", ((TextView) items.get(0).findViewById(R.id.menuItemTextView)).getText().toString());
        assertEquals("Media card - 1A2B-3C4D", ((TextView) items.get(1).findViewById(R.id.menuItemTextView)).getText().toString());

        tap(items.get(1));
        settleDrawer();
        assertEquals("Media card", text(R.id.navigationBarTitleTextView));
        // At the card's root the path bar is hidden; inside Music it shows "Media card/Music".
        assertFalse(shown(view(R.id.filesPathView)));
        // Android is listed beside the test's Music and song.mp3.
        assertEquals(Arrays.asList("Android", "Music", "song.mp3"), names());
        openMoreMenu();
        // Without a grant, the card offers only Enable write access.
        assertTrue(shown(activity.findViewById(R.id.menuFolderEnableWriteAccessMenuItem)));
        assertFalse(shown(activity.findViewById(R.id.menuFolderDisableWriteAccessMenuItem)));
        key(android.view.KeyEvent.KEYCODE_BACK);
        settleDrawer();

        tap("Music");
        assertEquals("Music", text(R.id.navigationBarTitleTextView));
        assertEquals("Media card/Music", text(R.id.pathTextView));

        // Back returns to the card root before switching storage.
        tap(view(R.id.footerBackImageButton));
        tap(view(R.id.footerMenuImageButton));
        settleDrawer();
        tap(activity.findViewById(R.id.menuDeviceMenuItem));
        settleDrawer();
        assertEquals("Device", text(R.id.navigationBarTitleTextView));
        assertEquals(Arrays.asList("notes.txt"), names());
        openMoreMenu();
        // On the device, neither write access item is shown.
        assertFalse(shown(activity.findViewById(R.id.menuFolderEnableWriteAccessMenuItem)));
        assertFalse(shown(activity.findViewById(R.id.menuFolderDisableWriteAccessMenuItem)));
    }
}
