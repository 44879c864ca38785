/*
 * Robolectric tests of write access to the media card. Before each test a card folder is placed
 * and the external storage documents provider is registered under its authority. Each test reaches
 * the card through the side menu and answers the document-tree picker by handing back a tree URI,
 * as the system would. The first test checks three things: a tree of another volume is refused;
 * the card's own tree is stored under the "storage_uri" preference with one persisted URI
 * permission; and the grant can be forgotten. The second test checks that, once granted, folder
 * creation, rename, delete, move and copy change the real files under the card. The shadow at the
 * top forwards every five-argument provider query to the Bundle form, which the document URIs used
 * here need.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.KeyEvent;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;

import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFMenuItemView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 17: write access to the media card through Android's document-tree picker and documents
 * provider, which the test stands in for. The app finds a card's files under /storage/<volume>, as
 * on a device, so the card is placed there.
 */
@Config(shadows = KFMediaCardTest.ShadowBundleQueryDocumentsProvider.class)
public class KFMediaCardTest extends KFActivityTestCase {

    /**
     * Robolectric's ContentResolver asks a provider in the pre-O query form, which DocumentsProvider
     * refuses; a device asks in the Bundle form.
     */
    @Implements(DocumentsProvider.class)
    public static class ShadowBundleQueryDocumentsProvider {
        /**
         * Robolectric injects the real provider object behind this shadow, so the query below runs
         * the provider's own Bundle-form query.
         */
        @RealObject
        private DocumentsProvider provider;

        /**
         * selection, selectionArgs and sortOrder are dropped, and a null Bundle means no query
         * arguments, so only the URI and projection reach the provider.
         */
        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return provider.query(uri, projection, (Bundle) null, null);
        }
    }

    /**
     * The folder name is the volume id, so it must match the "1A2B-3C4D" passed to pick in grant
     * and the volume in the storage_uri the first test expects.
     */
    private static final File CARD = new File("/storage/1A2B-3C4D");

    @Before
    public void placeCard() {
        // Deleting before adding keeps files left by an earlier run out of the listings that
        // names() is checked against.
        FileUtils.deleteQuietly(CARD);
        addCard(CARD.getPath());
        // grantUriPermissions allows the read and write grant flags that pick puts on the returned
        // tree URI; the first test later expects exactly one persisted permission from that grant.
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Creating the provider with this info registers it under AUTHORITY, so the activity's
        // ContentResolver sends card document URIs to it.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    @After
    public void removeCard() {
        // Removes the card after each test, so files made there do not reach the next test.
        FileUtils.deleteQuietly(CARD);
    }

    /**
     * Takes the first KFMenuItemView under menuContentLayout as the card entry; the title
     * assertion fails if that entry is something else.
     */
    private void openCard() {
        tap(view(R.id.footerMenuImageButton));
        settleDrawer();
        List<View> items = all(activity.findViewById(R.id.menuContentLayout), KFMenuItemView.class);
        tap(items.get(0));
        settleDrawer();
        assertEquals("Media card", text(R.id.navigationBarTitleTextView));
    }

    /** The picker's answer, as the system hands it back. */
    private void pick(String volume) {
        // This consumes the oldest picker request still queued, so every pick needs one fresh
        // ACTION_OPEN_DOCUMENT_TREE started by the app beforehand.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // The root document id is the volume followed by a colon, e.g. "1A2B-3C4D:", which encodes
        // to ".../tree/1A2B-3C4D%3A", the string the first test expects to see stored.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, volume + ":");
        Intent result = new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result is matched to the consumed request and delivered as RESULT_OK; idle follows
        // so the app's handling is done before the caller checks anything.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Must be called with the card listing open, where the Enable write access item is shown; it
     * always answers with the card's own volume.
     */
    private void grant() {
        openMoreMenu();
        tapMenu(R.id.menuFolderEnableWriteAccessMenuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is what leads to the picker, since pick next expects an open-tree
        // request.
        tap(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        pick("1A2B-3C4D");
    }

    /**
     * Each call closes the more menu again with Back, so calls can follow one another and the test
     * continues from a closed menu.
     */
    private boolean menuItemShown(int id) {
        openMoreMenu();
        boolean shown = shown(activity.findViewById(id));
        key(KeyEvent.KEYCODE_BACK);
        settleDrawer();
        return shown;
    }

    @Test
    public void writeAccessIsGrantedForTheCardRefusedElsewhereAndForgotten() throws Exception {
        start();
        openCard();
        assertTrue(menuItemShown(R.id.menuFolderEnableWriteAccessMenuItem));

        // A tree of another volume is refused, and nothing stays stored.
        openMoreMenu();
        tapMenu(R.id.menuFolderEnableWriteAccessMenuItem);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        pick("5E6F-7A8B");
        // Nothing is stored for the foreign volume: the preference reads the same as before any
        // grant.
        assertEquals("", KFUtils.getSharedPreferenceValue(activity, "storage_uri"));
        assertEquals("Wrong location: choose the root folder of the media card.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The first request was consumed by the previous pick, so the next pick only passes if the
        // app started the picker again after the refusal.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));

        pick("1A2B-3C4D");
        assertEquals("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A",
                KFUtils.getSharedPreferenceValue(activity, "storage_uri"));
        // Only one persisted permission exists: the refused tree left none behind.
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());
        assertFalse(menuItemShown(R.id.menuFolderEnableWriteAccessMenuItem));
        assertTrue(menuItemShown(R.id.menuFolderDisableWriteAccessMenuItem));

        openMoreMenu();
        tapMenu(R.id.menuFolderDisableWriteAccessMenuItem);
        AlertDialog revoke = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forget the write access to the media card?", shadowOf(revoke).getMessage().toString());
        // The positive button confirms; afterwards the stored tree is gone and the Enable item is
        // shown again.
        tap(revoke.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", KFUtils.getSharedPreferenceValue(activity, "storage_uri"));
        assertTrue(menuItemShown(R.id.menuFolderEnableWriteAccessMenuItem));
    }

    @Test
    public void withAccessTheCardIsWrittenThroughItsDocuments() throws Exception {
        // Card files are written before start so the first card listing already holds them.
        Files.write(new File(CARD, "old.txt").toPath(), "old".getBytes());
        Files.write(new File(CARD, "gone.txt").toPath(), "gone".getBytes());
        new File(CARD, "Music").mkdirs();
        Files.write(new File(CARD, "Music/song.mp3").toPath(), "song".getBytes());
        file("a.txt", "a");
        start();

        // Without access a card write ends in the access denied dialog.
        openCard();
        openMoreMenu();
        // Adding a folder without a grant is the write that must end in the access denied dialog.
        tapMenu(R.id.menuFolderAddFolderMenuItem);
        assertEquals("Access denied: enable write access to the media card in the menu.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));

        grant();
        openMoreMenu();
        tapMenu(R.id.menuFolderAddFolderMenuItem);
        // The add dialog is confirmed unchanged, so its default name "New folder" is expected on
        // the card.
        tapDialog(R.id.addFolderAddButton);
        assertTrue(new File(CARD, "New folder").isDirectory());

        longPress("old.txt");
        tapMenu(R.id.menuFileRenameMenuItem);
        setDialogText(R.id.renameNameEditText, "new.txt");
        tapDialog(R.id.renameRenameButton);
        // After the rename the contents are unchanged under the new name, and the old name no
        // longer exists.
        assertEquals("old", new String(Files.readAllBytes(new File(CARD, "new.txt").toPath())));
        assertFalse(new File(CARD, "old.txt").exists());

        longPress("gone.txt");
        tapMenu(R.id.menuFileDeleteMenuItem);
        tapDialog(R.id.deleteDeleteButton);
        assertFalse(new File(CARD, "gone.txt").exists());
        // Folders come first (Android, Music, New folder), then new.txt; Android is listed though
        // this test never creates it.
        assertEquals(Arrays.asList("Android", "Music", "New folder", "new.txt"), names());

        // Card to device, moved: the card's file goes through the provider.
        tap("Music");
        longPress("song.mp3");
        tapMenu(R.id.menuFileMoveMenuItem);
        tap(view(R.id.footerMenuImageButton));
        settleDrawer();
        tap(activity.findViewById(R.id.menuDeviceMenuItem));
        settleDrawer();
        // V pastes into the device listing opened just before, and the move takes song.mp3 off the
        // card.
        key(KeyEvent.KEYCODE_V);
        assertEquals("song", new String(Files.readAllBytes(new File(storage, "song.mp3").toPath())));
        assertFalse(new File(CARD, "Music/song.mp3").exists());

        // Device to card, copied into a folder of the card.
        longPress("a.txt");
        tapMenu(R.id.menuFileCopyMenuItem);
        openCard();
        tap("Music");
        // The paste button lands the copy in the card's Music folder; a.txt stays on the device,
        // and Music now lists only a.txt because song.mp3 was moved out.
        tap(view(R.id.copyPasteButton));
        assertEquals("a", new String(Files.readAllBytes(new File(CARD, "Music/a.txt").toPath())));
        assertTrue(new File(storage, "a.txt").exists());
        assertEquals(Arrays.asList("a.txt"), names());
    }
}
