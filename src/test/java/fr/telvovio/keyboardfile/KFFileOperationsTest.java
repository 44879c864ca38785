/*
 * Tests file operations end to end: each test writes real files, starts the main activity, works
 * the more menu, dialogs, footers and keys, then checks both the disk and the rows shown. The
 * tests cover new folder and rename, with their taken-name handling, delete worded by count and
 * kind, and copy or move through the process-wide clipboard with paste under free names. They also
 * cover selection mode and its locked drawer, and the properties screen for a folder and a file.
 * The helpers open the more menu or a long-press menu and then tap an item, waiting for the drawer
 * each time.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 11: new folder, rename, delete, copy or move and paste, multi-select, properties. */
public class KFFileOperationsTest extends KFActivityTestCase {

    /**
     * Opens the add folder dialog from the more menu of the current listing.
     */
    private void newFolder() {
        openMoreMenu();
        tapMenu(R.id.menuFolderAddFolderMenuItem);
    }

    @Test
    public void newFolderIsPrefilledWithAFreeNameAndCreated() throws Exception {
        file("notes.txt", "n");
        start();

        newFolder();
        // The dialog is prefilled with a name not yet used. Once "New folder" exists, the next
        // suggestion is "New folder(1)".
        assertEquals("New folder", dialogText(R.id.addFolderTitleEditText));
        tapDialog(R.id.addFolderAddButton);
        assertTrue(new File(storage, "New folder").isDirectory());
        assertEquals(Arrays.asList("New folder", "notes.txt"), names());

        newFolder();
        assertEquals("New folder(1)", dialogText(R.id.addFolderTitleEditText));
        setDialogText(R.id.addFolderTitleEditText, "Photos");
        tapDialog(R.id.addFolderAddButton);
        assertEquals(Arrays.asList("New folder", "Photos", "notes.txt"), names());
    }

    @Test
    public void newFolderWithATakenNameReopensAndAnEmptyNameCannotBeAdded() throws Exception {
        folder("Photos");
        start();

        newFolder();
        setDialogText(R.id.addFolderTitleEditText, "Photos");
        // A taken name keeps the dialog open with an error and suggests the name with "(1)" added.
        tapDialog(R.id.addFolderAddButton);
        assertTrue(dialog().isShowing());
        assertEquals("Photos already exists, try again", dialogText(R.id.addFolderMessageTextView));
        assertEquals("Photos(1)", dialogText(R.id.addFolderTitleEditText));

        // Clearing the field disables the add button; any text enables it again.
        tapDialog(R.id.addFolderDeleteImageButton);
        assertFalse(dialog().findViewById(R.id.addFolderAddButton).isEnabled());
        setDialogText(R.id.addFolderTitleEditText, "x");
        assertTrue(dialog().findViewById(R.id.addFolderAddButton).isEnabled());
        // Cancel creates nothing, so only Photos is listed.
        tapDialog(R.id.addFolderCancelButton);
        assertEquals(Arrays.asList("Photos"), names());
    }

    /**
     * Opens the rename dialog for a row through its long-press menu.
     */
    private void rename(String name) {
        longPress(name);
        tapMenu(R.id.menuFileRenameMenuItem);
    }

    @Test
    public void renameSelectsTheNameWithoutExtensionAndRenamesOnDisk() throws Exception {
        file("report.pdf", "r");
        start();

        rename("report.pdf");
        EditText field = dialog().findViewById(R.id.renameNameEditText);
        assertEquals("report.pdf", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        // The selection runs from 0 to 6, which covers "report" but not ".pdf".
        assertEquals(6, field.getSelectionEnd());
        field.setText("summary.pdf");
        tapDialog(R.id.renameRenameButton);

        assertFalse(new File(storage, "report.pdf").exists());
        // The renamed file keeps its content.
        assertEquals("r", new String(java.nio.file.Files.readAllBytes(new File(storage, "summary.pdf").toPath())));
        assertEquals(Arrays.asList("summary.pdf"), names());
    }

    @Test
    public void renameToATakenNameReopensWithTheErrorAndTheSameNameDoesNothing() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        start();

        rename("a.txt");
        setDialogText(R.id.renameNameEditText, "b.txt");
        tapDialog(R.id.renameRenameButton);
        assertTrue(dialog().isShowing());
        // The error names the taken name, and the field keeps it as typed.
        assertEquals("b.txt already exists, try again", dialogText(R.id.renameMessageTextView));
        assertEquals("b.txt", dialogText(R.id.renameNameEditText));
        tapDialog(R.id.renameCancelButton);

        rename("a.txt");
        android.app.Dialog same = dialog();
        // An unchanged name closes the dialog. The latest dialog is still this one, so no new
        // dialog opened, and both files keep their contents.
        tapDialog(R.id.renameRenameButton);
        assertFalse(same.isShowing());
        assertTrue(same == dialog());
        assertEquals("a", new String(java.nio.file.Files.readAllBytes(new File(storage, "a.txt").toPath())));
        assertEquals("b", new String(java.nio.file.Files.readAllBytes(new File(storage, "b.txt").toPath())));
    }

    @Test
    public void deleteFromTheMoreMenuAsksFirstAndRemovesAFolderWithItsContents() throws Exception {
        file("Music/Rock/a.mp3", "a");
        file("notes.txt", "n");
        start();

        longPress("notes.txt");
        tapMenu(R.id.menuFileDeleteMenuItem);
        // A single file is worded as a file and a folder as a folder. Deleting a folder also
        // removes its nested Rock folder and the file inside.
        assertEquals("Delete the selected file", dialogText(R.id.deleteMessageTextView));
        tapDialog(R.id.deleteCancelButton);
        assertTrue(new File(storage, "notes.txt").exists());

        longPress("Music");
        tapMenu(R.id.menuFileDeleteMenuItem);
        assertEquals("Delete the selected folder", dialogText(R.id.deleteMessageTextView));
        tapDialog(R.id.deleteDeleteButton);
        assertFalse(new File(storage, "Music").exists());
        assertEquals(Arrays.asList("notes.txt"), names());
    }

    /**
     * Enters selection mode through the more menu.
     */
    private void select() {
        openMoreMenu();
        tapMenu(R.id.menuFolderSelectMenuItem);
    }

    @Test
    public void deleteInSelectionModeWordsTheCountAndKindByFooterOrDelKey() throws Exception {
        folder("A");
        folder("B");
        file("c.txt", "c");
        file("d.txt", "d");
        start();

        select();
        tap("A");
        tap("B");
        tap(view(R.id.footerSelectDeleteButton));
        // Two folders are counted as folders. Adding a file changes the wording to files/folders
        // with the new count of 3, and the DEL key opens the same dialog as the footer button.
        assertEquals("Delete 2 selected folders", dialogText(R.id.deleteMessageTextView));
        tapDialog(R.id.deleteCancelButton);
        tap("c.txt");
        key(KeyEvent.KEYCODE_DEL);
        assertEquals("Delete 3 selected files/folders", dialogText(R.id.deleteMessageTextView));
        tapDialog(R.id.deleteDeleteButton);
        assertEquals(Arrays.asList("d.txt"), names());
        // After the delete, the selection footer is gone, so selection mode has ended.
        assertFalse(shown(view(R.id.filesFooterSelectView)));
    }

    @Test
    public void copyFromTheMoreMenuThenPasteUnderAFreeName() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        file("Dest/a.txt", "old");
        start();

        longPress("b.txt");
        tapMenu(R.id.menuFileCopyMenuItem);
        longPress("a.txt");
        tapMenu(R.id.menuFileCopyMenuItem);
        // A copy from the more menu replaces what the clipboard held.
        assertTrue(shown(view(R.id.filesCopyView)));
        // Only a.txt, the second copy, is held.
        assertEquals("1 item selected", text(R.id.copyTitleTextView));
        assertEquals("Paste", text(R.id.copyPasteButton));

        tap("Dest");
        tap(view(R.id.copyPasteButton));
        // Dest already holds a.txt, so the pasted copy is named a(1).txt and the old file is kept.
        // The source stays in place, and no toast appears on success.
        assertEquals(Arrays.asList("a(1).txt", "a.txt"), names());
        assertEquals("a", new String(java.nio.file.Files.readAllBytes(new File(storage, "Dest/a(1).txt").toPath())));
        assertTrue(new File(storage, "a.txt").exists());
        assertFalse(shown(view(R.id.filesCopyView)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aMoveThatFailsShowsTheErrorAndChangesNothing() throws Exception {
        file("Archive/a.txt", "a");
        start();

        longPress("Archive");
        tapMenu(R.id.menuFileMoveMenuItem);
        tap("Archive");
        tap(view(R.id.copyPasteButton));
        // Moving Archive into itself fails with a toast. The listing, now inside Archive, still
        // shows only a.txt, and no nested Archive is created.
        assertEquals("Error while moving", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.txt"), names());
        assertFalse(new File(storage, "Archive/Archive").exists());
    }

    @Test
    public void moveBySelectionKeysThenPasteKeyRemovesTheSources() throws Exception {
        file("a.txt", "a");
        file("Photos/p.jpg", "p");
        folder("Dest");
        start();

        select();
        tap("a.txt");
        tap("Photos");
        // X puts the selection on the clipboard as a move and ends selection mode, so the paste
        // button reads Move.
        key(KeyEvent.KEYCODE_X);
        assertFalse(shown(view(R.id.filesFooterSelectView)));
        assertEquals("2 items selected", text(R.id.copyTitleTextView));
        assertEquals("Move", text(R.id.copyPasteButton));

        tap("Dest");
        // V pastes into Dest. The folder arrives with its contents, and both sources leave the
        // root.
        key(KeyEvent.KEYCODE_V);
        assertEquals(Arrays.asList("Photos", "a.txt"), names());
        assertTrue(new File(storage, "Dest/Photos/p.jpg").exists());
        assertFalse(new File(storage, "a.txt").exists());
        assertFalse(new File(storage, "Photos").exists());
    }

    @Test
    public void copyKeyAndFooterFillTheClipboardAndClearEmptiesIt() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        start();

        // C does nothing outside selection mode.
        key(KeyEvent.KEYCODE_C);
        assertFalse(shown(view(R.id.filesCopyView)));

        select();
        tap("a.txt");
        // In selection mode C fills the clipboard with the selected rows; the clear button empties
        // it and hides the copy bar.
        key(KeyEvent.KEYCODE_C);
        assertEquals("1 item selected", text(R.id.copyTitleTextView));
        tap(view(R.id.copyClearButton));
        assertFalse(shown(view(R.id.filesCopyView)));

        select();
        tap("a.txt");
        tap("b.txt");
        tap(view(R.id.footerSelectCopyButton));
        assertEquals("2 items selected", text(R.id.copyTitleTextView));
        tap(view(R.id.copyPasteButton));
        // Pasting into the same folder gives each copy a free name next to its original.
        assertEquals(Arrays.asList("a(1).txt", "a.txt", "b(1).txt", "b.txt"), names());
    }

    @Test
    public void selectionModeTogglesRowsEnablesActionsAndLocksTheMenus() throws Exception {
        file("a.txt", "a");
        folder("Music");
        start();
        DrawerLayout drawer = activity.findViewById(R.id.mainDrawerLayout);

        // The long-pressed file enters selection mode already selected, and the drawer locks
        // closed while the mode lasts.
        longPress("a.txt");
        tapMenu(R.id.menuFileSelectMoreMenuItem);
        assertTrue(shown(view(R.id.filesFooterSelectView)));
        assertFalse(shown(view(R.id.filesFooterView)));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(androidx.core.view.GravityCompat.END));
        // The long-pressed file stays selected; a tap on it leaves nothing selected.
        assertTrue(view(R.id.footerSelectCopyButton).isEnabled());
        tap("a.txt");
        // With nothing selected, move, copy and delete are all disabled.
        assertFalse(view(R.id.footerSelectMoveButton).isEnabled());
        assertFalse(view(R.id.footerSelectCopyButton).isEnabled());
        assertFalse(view(R.id.footerSelectDeleteButton).isEnabled());

        // A tap selects instead of opening.
        tap("Music");
        assertEquals("Device", text(R.id.navigationBarTitleTextView));
        assertTrue(shown(row("Music").findViewById(R.id.fileSelectionCheckImageView)));
        assertTrue(view(R.id.footerSelectMoveButton).isEnabled());
        assertTrue(view(R.id.footerSelectDeleteButton).isEnabled());
        // A second tap on a selected row unselects it.
        tap("Music");
        assertFalse(shown(row("Music").findViewById(R.id.fileSelectionCheckImageView)));
        assertFalse(view(R.id.footerSelectCopyButton).isEnabled());

        tap(view(R.id.footerSelectCancelButton));
        assertFalse(shown(view(R.id.filesFooterSelectView)));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(androidx.core.view.GravityCompat.END));

        // Back leaves the mode too, before it leaves the folder.
        select();
        // Back only ends selection mode: the activity stays open and the root listing remains.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(view(R.id.filesFooterSelectView)));
        assertFalse(activity.isFinishing());
        tap("Music");
        assertEquals("Music", text(R.id.navigationBarTitleTextView));
    }

    @Test
    public void propertiesFromTheMenuOrTheIKeyAndBack() throws Exception {
        // Music holds a.mp3 of 2048 bytes, Rock/b.mp3 of 1024 bytes, an empty Jazz folder and
        // report.pdf of 3 bytes.
        file("Music/a.mp3", "x".repeat(2048));
        file("Music/Rock/b.mp3", "x".repeat(1024));
        folder("Music/Jazz");
        file("Music/report.pdf", "pdf");
        start();

        longPress("Music");
        tapMenu(R.id.menuFilePropertiesMenuItem);
        assertEquals("Properties", text(R.id.headerTitleTextView));
        assertEquals("Music", propertyValue(R.id.propertiesNamePropertyItemView));
        // Contents counts direct children only: a.mp3, Rock, Jazz and report.pdf make 4 items.
        assertEquals("4 items", propertyValue(R.id.propertiesContentsPropertyItemView));
        assertFalse(shown(view(R.id.propertiesFileTypePropertyItemView)));
        assertEquals("Device/Music", propertyValue(R.id.propertiesLocationPropertyItemView));
        assertEquals("Read/Write", propertyValue(R.id.propertiesPermissionPropertyItemView));
        assertFalse(propertyValue(R.id.propertiesModifiedDatePropertyItemView).isEmpty());
        // The folder size comes from the background.
        assertFalse(shown(view(R.id.propertiesSizeLoader)));
        // Size includes nested files: 2048, 1024 and 3 bytes make 3075 bytes, shown as 3 KB once
        // the loader is hidden.
        assertEquals("3 KB", propertyValue(R.id.propertiesSizePropertyItemView));

        tap(view(R.id.toolbarBackImageButton));
        assertEquals("Device", text(R.id.navigationBarTitleTextView));

        tap("Music");
        longPress("report.pdf");
        key(KeyEvent.KEYCODE_I);
        settleDrawer();
        assertEquals("report.pdf", propertyValue(R.id.propertiesNamePropertyItemView));
        assertEquals("pdf", propertyValue(R.id.propertiesFileTypePropertyItemView));
        assertFalse(shown(view(R.id.propertiesContentsPropertyItemView)));
        // The icon shows the extension with its dot, while the file type row shows it without.
        assertEquals(".pdf", text(R.id.propertiesIconTextView));
        assertEquals("Device/Music/report.pdf", propertyValue(R.id.propertiesLocationPropertyItemView));
        // Back leaves properties and returns to the folder it was opened from.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("Music", text(R.id.navigationBarTitleTextView));
    }

    /**
     * Reads the value text inside one property row of the properties screen.
     */
    private String propertyValue(int id) {
        return ((android.widget.TextView) view(id).findViewById(R.id.propertyValueTextView)).getText().toString();
    }
}
