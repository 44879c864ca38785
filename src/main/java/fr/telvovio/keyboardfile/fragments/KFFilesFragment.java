/*
 * Lists one folder on device storage or on an external card and runs file actions on it: opening,
 * sharing, creating folders, renaming, deleting, and copying or moving through a shared clipboard.
 * The host passes in the folder, the card path and an activity interface through setters.
 * construct wires the views once the activity exists, and onResume then loads the listing. Below
 * Android Q each reload goes through the permissions dispatcher. From R on, reloadDatas shows an
 * error layout until all-files access is granted. In selection mode a select footer replaces the
 * normal footer and the host's menus are locked.
 */
package fr.telvovio.keyboardfile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.dialogs.KFAddFolderDialog;
import fr.telvovio.keyboardfile.dialogs.KFCopyDialog;
import fr.telvovio.keyboardfile.dialogs.KFDeleteDialog;
import fr.telvovio.keyboardfile.dialogs.KFRenameDialog;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper.KFClipboardStorageType;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFCopyView;
import fr.telvovio.keyboardfile.views.KFFilesView;
import fr.telvovio.keyboardfile.views.KFFooterSelectView;
import fr.telvovio.keyboardfile.views.KFFooterView;
import fr.telvovio.keyboardfile.views.KFNavigationBarView;
import fr.telvovio.keyboardfile.views.KFPathView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class KFFilesFragment extends Fragment {

    /**
     * FileProvider.getUriForFile needs this authority to match a provider declared in the app
     * manifest, and it throws if none does; selectFile and share both build their URIs with it.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "fr.telvovio.keyboardfile.provider";

    /**
     * May be null; almost every call through it is guarded, so without a host the host-level
     * actions simply do nothing.
     */
    private KFActivityInterface activityInterface;

    /**
     * Stored in onAttach and used for theme colours, preferences, dialogs, thumbnails and
     * FileProvider URIs.
     */
    private Context context;
    /**
     * Null until construct falls back to the device storage root. updateGridListDisplay,
     * reloadDatas and the dialog callbacks dereference it without a check, so they rely on
     * construct having run first.
     */
    private KFFile folderFile;
    /**
     * A non-empty value marks this fragment as browsing the external card. Null or empty means
     * device storage, as tested by isExternalStorage and getStorageType.
     */
    private String externalStoragePath;

    private KFNavigationBarView filesNavigationBar;
    private KFPathView filesPathView;
    private KFCopyView filesCopyView;
    private KFFilesView filesView;
    private LinearLayout filesPermissionsErrorLayout;
    private TextView filesPermissionsErrorTextView;
    private KFFooterView filesFooterView;
    private KFFooterSelectView filesFooterSelectView;

    /**
     * Null means the device storage root. Set this before onActivityCreated, because construct
     * reads it once to pick the title, path bar and back button.
     */
    public void setFolderFile(KFFile folderFile) {
        this.folderFile = folderFile;
    }

    /**
     * Must be set before construct runs, which compares it to the folder path to tell the card
     * root from its subfolders.
     */
    public void setExternalStoragePath(String externalStoragePath) {
        this.externalStoragePath = externalStoragePath;
    }

    public void setActivityInterface(KFActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Inflated without attaching to the container; the child views are only looked up later, in
     * construct.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    /**
     * construct runs here rather than in onCreateView, so getView() is already non-null when it
     * looks up the child views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
    }

    /**
     * If there is no view, this returns early and every view field stays null; the later methods
     * that touch those fields assume this step succeeded.
     */
    private void construct() {
        if (getView() == null) {
            return;
        }

        filesNavigationBar = getView().findViewById(R.id.filesNavigationBar);
        filesPathView = getView().findViewById(R.id.filesPathView);
        filesCopyView = getView().findViewById(R.id.filesCopyView);
        filesView = getView().findViewById(R.id.filesView);
        filesPermissionsErrorLayout = getView().findViewById(R.id.filesPermissionsErrorLayout);
        filesPermissionsErrorTextView = getView().findViewById(R.id.filesPermissionsErrorTextView);
        filesFooterView = getView().findViewById(R.id.filesFooterView);
        filesFooterSelectView = getView().findViewById(R.id.filesFooterSelectView);
        Button filesRequestPermissionsButton = getView().findViewById(R.id.filesRequestPermissionsButton);

        // Must follow the findViewById calls above, because updateTheme styles those fields
        // directly.
        updateTheme();

        // With no folder given, the fragment shows the device storage root, titled as the device,
        // with no back button and no path bar.
        if (folderFile == null) {
            folderFile = new KFFile(Environment.getExternalStorageDirectory());

            filesNavigationBar.setTitle(getString(R.string.device));

            filesPathView.setVisibility(View.GONE);

            filesFooterView.showBack(false);
        } else if (isExternalStorage()) {
            // A card folder without a File sets no title, path bar or back button here.
            if (folderFile.getFile() != null) {
                if (folderFile.getFile().getAbsolutePath().contentEquals(externalStoragePath)) {
                    filesNavigationBar.setTitle(getString(R.string.media_card));

                    filesFooterView.showBack(false);

                    filesPathView.setVisibility(View.GONE);
                } else {
                    filesNavigationBar.setTitle(folderFile.getName());

                    filesFooterView.showBack(true);

                    filesPathView.setVisibility(View.VISIBLE);
                    filesPathView.setTitle(folderFile.getFile().getAbsolutePath().replace(externalStoragePath, getString(R.string.media_card)));
                }
            }
        } else if (folderFile.getFile() != null) {
            // Device subfolders show their name plus a path whose storage-root prefix is replaced
            // by the device label, e.g. "<root>/Download" becomes "<device>/Download".
            filesNavigationBar.setTitle(folderFile.getName());

            filesFooterView.showBack(true);

            filesPathView.setVisibility(View.VISIBLE);

            filesPathView.setTitle(folderFile.getFile().getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.device)));
        }

        // Paste runs the copy dialog. Clear empties the shared clipboard and then hides the copy
        // bar, since updateCopyViewDisplay checks isActive.
        filesCopyView.setOnCopyViewListener(new KFCopyView.OnCopyViewListener() {
            @Override
            public void clickedPaste(KFCopyView copyview) {
                paste();
            }

            @Override
            public void clickedClear(KFCopyView copyview) {
                KFClipboardHelper.sharedInstance().clear();

                updateCopyViewDisplay();
            }
        });

        // Taps go through selectFolder and selectFile, which only toggle the selection while the
        // select footer is visible. The options gesture hands the file to the host's more menu.
        filesView.setOnFilesViewListener(new KFFilesView.OnFilesViewListener() {
            @Override
            public void selectedFolder(KFFilesView filesView, KFFile folderFile) {
                selectFolder(folderFile);
            }

            @Override
            public void selectedFile(KFFilesView filesView, KFFile file) {
                selectFile(file);
            }

            @Override
            public void showFileOptions(KFFilesView filesView, KFFile file) {
                if (activityInterface != null) {
                    activityInterface.openMoreMenu(file);
                }
            }
        });

        // Grid and list choices are saved to shared preferences before the host is asked to
        // redraw, so the redraw reads the new value.
        filesFooterView.setOnFooterViewListener(new KFFooterView.OnFooterViewListener() {
            @Override
            public void clickedMenu() {
                if (activityInterface != null) {
                    activityInterface.openMenu();
                }
            }

            @Override
            public void clickedMore() {
                if (activityInterface != null) {
                    activityInterface.toggleMoreMenu();
                }
            }

            @Override
            public void clickedBack() {
                back();
            }

            @Override
            public void clickedGrid() {
                KFUtils.setSharedPreferenceValue(context, KFUtils.KEY_GRID_VIEW, true);

                if (activityInterface != null) {
                    activityInterface.updateGridListDisplay();
                }
            }

            @Override
            public void clickedList() {
                KFUtils.setSharedPreferenceValue(context, KFUtils.KEY_GRID_VIEW, false);

                if (activityInterface != null) {
                    activityInterface.updateGridListDisplay();
                }
            }
        });

        // Move and copy only fill the clipboard. Delete acts on the current selection only after
        // its confirmation dialog.
        filesFooterSelectView.setOnFooterSelectViewListener(new KFFooterSelectView.OnFooterSelectViewListener() {
            @Override
            public void clickedCancel(KFFooterSelectView footerSelectView) {
                showFooterSelect(false);
            }

            @Override
            public void clickedMove(KFFooterSelectView footerSelectView) {
                move();
            }

            @Override
            public void clickedCopy(KFFooterSelectView footerSelectView) {
                copy();
            }

            @Override
            public void clickedDelete(KFFooterSelectView footerSelectView) {
                delete(filesView.getSelectedFiles());
            }
        });

        // Lets the user retry access from the permissions error layout.
        filesRequestPermissionsButton.setOnClickListener(view -> requestPermissionsAction());
    }

    /**
     * Menus are unlocked here because a selection mode left earlier may have locked them. The
     * listing reloads on every resume, which also picks up an all-files access grant made in
     * system settings.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (activityInterface != null) {
            activityInterface.unlockMenus();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(this);
        } else {
            reloadDatas();
        }
    }

    /**
     * Dereferences the view fields, so it must only run after construct has found them.
     */
    public void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            filesPermissionsErrorTextView.setTextColor(Color.WHITE);
        } else {
            filesPermissionsErrorTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
        }

        filesNavigationBar.updateTheme();
        filesPathView.updateTheme();
        filesCopyView.updateTheme();
        filesView.updateTheme();
    }

    public void configurationChanged(int newConfig) {
        filesView.configurationChanged(newConfig);
    }

    /**
     * Only key releases count, and unlisted keys are ignored. Delete, X and C act only in
     * selection mode. V pastes at any time, L flips the grid preference, and P goes back.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL: // Backspace
                    if (isFooterSelectVisible()) {
                        delete(filesView.getSelectedFiles());
                    }

                    break;

                case KeyEvent.KEYCODE_X: // Move
                    if (isFooterSelectVisible()) {
                        move();
                    }

                    break;

                case KeyEvent.KEYCODE_C: // Copy
                    if (isFooterSelectVisible()) {
                        copy();
                    }

                    break;

                case KeyEvent.KEYCODE_V: // Paste
                    paste();

                    break;

                case KeyEvent.KEYCODE_L: // Toggle grid / list view
                    boolean gridView = KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW);

                    // Flips whatever value is stored, then asks the host to redraw, mirroring
                    // clickedGrid and clickedList.
                    KFUtils.setSharedPreferenceValue(context, KFUtils.KEY_GRID_VIEW, !gridView);

                    if (activityInterface != null) {
                        activityInterface.updateGridListDisplay();
                    }

                    break;

                case KeyEvent.KEYCODE_P: // Back
                    back();

                    break;
            }
        }
    }

    /**
     * For example, null or "" gives false and "/storage/card" gives true.
     */
    public boolean isExternalStorage() {
        return (externalStoragePath != null && externalStoragePath.length() > 0);
    }

    /**
     * Uses the same test as isExternalStorage, so clipboard entries are tagged with the storage
     * they were taken from.
     */
    public KFClipboardStorageType getStorageType() {
        KFClipboardStorageType storageType = KFClipboardStorageType.KFClipboardStorageTypeDevice;

        if (externalStoragePath != null && externalStoragePath.length() > 0) {
            storageType = KFClipboardStorageType.KFClipboardStorageTypeExternalStorage;
        }

        return storageType;
    }

    /**
     * Clearing the loaded flag before reloading makes the folder be treated as not yet loaded when
     * it is redrawn in the new layout.
     */
    public void updateGridListDisplay() {
        folderFile.setLoaded(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(this);
        } else {
            reloadDatas();
        }
    }

    /**
     * The host's more menu is reloaded for the folder itself before the file selection is cleared.
     */
    public void deselectFiles() {
        if (activityInterface != null) {
            activityInterface.loadMoreMenu(folderFile);
        }

        filesView.deselectFiles();
    }

    /**
     * The selection is read into the clipboard before showFooterSelect(false), because that call
     * deselects the files and would leave nothing to add.
     */
    private void move() {
        KFClipboardHelper.sharedInstance().add(KFClipboardHelper.KFClipboardType.KFClipboardTypeMove, filesView.getSelectedFiles(), getStorageType());

        updateCopyViewDisplay();

        showFooterSelect(false);
    }

    /**
     * Same order as move for the same reason; only the clipboard type differs.
     */
    private void copy() {
        KFClipboardHelper.sharedInstance().add(KFClipboardHelper.KFClipboardType.KFClipboardTypeCopy, filesView.getSelectedFiles(), getStorageType());

        updateCopyViewDisplay();

        showFooterSelect(false);
    }

    /**
     * KFCopyDialog carries out the transfer into folderFile. On completion, the folder is marked
     * unloaded, the clipboard is emptied and its bar hidden, and the listing is reloaded to show
     * the new items.
     */
    private void pasteAction() {
        KFCopyDialog copyDialog = new KFCopyDialog(context, folderFile, getStorageType());

        copyDialog.setOnCopyDialogListener(dialog -> {
            folderFile.setLoaded(false);

            KFClipboardHelper.sharedInstance().clear();

            updateCopyViewDisplay();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(KFFilesFragment.this);
            } else {
                reloadDatas();
            }
        });

        copyDialog.show();
    }

    /**
     * With an empty clipboard, this just clears it and hides the bar. On the card, a failed
     * write-access check returns before any dialog opens.
     */
    private void paste() {
        if (KFClipboardHelper.sharedInstance().getFiles().size() > 0) {
            if (isExternalStorage()) {
                if (!KFFileUtils.checkSDCardWriteAccess(context, externalStoragePath, true)) {
                    return;
                }
            }

            pasteAction();
        } else {
            KFClipboardHelper.sharedInstance().clear();

            updateCopyViewDisplay();
        }
    }

    /**
     * On R and above, this opens the system screen for all-files access; the grant is picked up by
     * the reload in onResume. Below Q it goes through the runtime permission check, and on Q it
     * reloads directly.
     */
    public void requestPermissionsAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);

            startActivity(intent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(this);
        } else {
            reloadDatas();
        }
    }

    /**
     * On R and above without all-files access, only the error layout is shown and the old listing
     * is left as it was.
     */
    public void reloadDatas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                filesPermissionsErrorLayout.setVisibility(View.VISIBLE);

                return;
            }
        }

        filesPermissionsErrorLayout.setVisibility(View.GONE);

        if (activityInterface != null) {
            activityInterface.loadMoreMenu(folderFile);
        }

        updateCopyViewDisplay();

        if (folderFile.getFile() != null) {
            // listFiles returns null for a path that is not a readable directory, and that case is
            // treated here as an empty folder.
            File[] filesArray = folderFile.getFile().listFiles();
            ArrayList<File> files = new ArrayList<>();

            if (filesArray != null && filesArray.length > 0) {
                files.addAll(Arrays.asList(filesArray));
            }

            ArrayList<File> filesToRemove = new ArrayList<File>();

            // Removals are collected first and applied after the loop, because removing from the
            // list while iterating it would throw ConcurrentModificationException.
            for (File fileEntry : files) {
                if (!fileEntry.exists()) {
                    filesToRemove.add(fileEntry);
                } else {
                    // Dot-prefixed names such as ".nomedia" are dropped unless the hidden-files
                    // preference is on.
                    if (!KFUtils.mustShowHiddenFiles(context) && (fileEntry.getName().startsWith("."))) {
                        filesToRemove.add(fileEntry);
                    }
                }
            }

            files.removeAll(filesToRemove);

            // The view is reloaded only when the folder has a File; otherwise filesView keeps its
            // previous content.
            filesView.loadFiles(KFFile.convertFilesToKFFiles(files));
        }

        filesFooterView.reloadDatas();
    }

    private void back() {
        if (activityInterface != null) {
            activityInterface.back();
        }
    }

    public void updateCopyViewDisplay() {
        // The bar is shown only while the clipboard reports itself active, and it refreshes its
        // contents each time it appears.
        if (KFClipboardHelper.sharedInstance().isActive()) {
            filesCopyView.setVisibility(View.VISIBLE);
            filesCopyView.updateDisplay();
        } else {
            filesCopyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false before construct has found the footer, so key handling and taps fall through
     * to normal mode.
     */
    public boolean isFooterSelectVisible() {
        if (filesFooterSelectView != null) {
            return (filesFooterSelectView.getVisibility() == View.VISIBLE);
        }

        return false;
    }

    /**
     * Entering selection mode empties the clipboard and hides its bar, disables long clicks, swaps
     * to the select footer and locks the host's menus. Leaving it re-enables long clicks, clears
     * the selection, restores the footer, and reloads and unlocks the host's menus.
     */
    public void showFooterSelect(boolean show) {
        if (show) {
            KFClipboardHelper.sharedInstance().clear();

            updateCopyViewDisplay();

            filesView.notifyDataSetChanged();

            filesView.allowLongClick(false);

            filesFooterView.setVisibility(View.GONE);

            filesFooterSelectView.setVisibility(View.VISIBLE);
            filesFooterSelectView.updateDisplay(filesView.getSelectedFiles());

            if (activityInterface != null) {
                activityInterface.lockMenus();
            }
        } else {
            filesView.allowLongClick(true);

            filesView.deselectFiles();

            filesFooterView.setVisibility(View.VISIBLE);

            filesFooterSelectView.setVisibility(View.GONE);

            if (activityInterface != null) {
                activityInterface.loadMoreMenu(folderFile);

                activityInterface.unlockMenus();
            }
        }
    }

    /**
     * Outside selection mode, the folder is marked unloaded and pushed onto the host with the same
     * card path, so the new fragment stays on the same storage.
     */
    private void selectFolder(KFFile folderFile) {
        if (isFooterSelectVisible()) {
            filesView.invertSelection(folderFile);
            filesFooterSelectView.updateDisplay(filesView.getSelectedFiles());
        } else {
            folderFile.setLoaded(false);

            if (activityInterface != null) {
                activityInterface.pushDirectory(folderFile, externalStoragePath, true);
            }
        }
    }

    /**
     * Only default-storage files are opened; others do nothing. The MIME type comes from the
     * lowercased extension, e.g. "Photo.JPG" gives "jpg", which the map resolves to "image/jpeg".
     * If no type is found or no app accepts the typed intent, the fallback below runs.
     */
    private void selectFile(KFFile file) {
        if (isFooterSelectVisible()) {
            filesView.invertSelection(file);
            filesFooterSelectView.updateDisplay(filesView.getSelectedFiles());
        } else {
            boolean handled = false;

            if (file.getStorageType() == KFUtils.StorageType.StorageTypeDefault) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
                String type = mime.getMimeTypeFromExtension(ext);

                if (type != null && type.length() != 0) {
                    if (file.getStorageType() == KFUtils.StorageType.StorageTypeDefault) {
                        if (file.getFile() != null) {
                            // A content URI with a read grant lets the receiving app read the file
                            // through the provider instead of through a raw file path.
                            Uri data = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file.getFile());

                            // Get access to the file
                            intent.setDataAndType(data, type);

                            // startActivity throws ActivityNotFoundException when no app handles
                            // the intent; it is caught here and only leaves handled false.
                            try {
                                startActivity(intent);

                                handled = true;
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    }
                }

                // The fallback uses the same FileProvider URI with no type. Any failure here ends
                // in a toast of the form "<unable_to_open> <name>".
                if (!handled) {
                    try {
                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setData(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file.getFile()));
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(openIntent);
                    } catch (Exception e) {
                        String toastText = getString(R.string.unable_to_open) + " ";

                        toastText += file.getName();

                        Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void share(KFFile file) {
        // The file goes to other apps through the same FileProvider as selectFile, with its MIME
        // type from its extension, by way of the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // For an extension the map does not know, getMimeTypeFromExtension returns null, and that
        // null is passed straight to setType.
        intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT)));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file.getFile()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A null chooser title leaves the system's default title in place.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * On the card, a failed write-access check stops this before any dialog opens. The message
     * argument carries text from a previous attempt when the dialog is reopened.
     */
    public void addFolder(String defaultName, String message) {
        if (isExternalStorage()) {
            if (!KFFileUtils.checkSDCardWriteAccess(context, externalStoragePath, true)) {
                return;
            }
        }

        if (folderFile.getStorageType() == KFUtils.StorageType.StorageTypeDefault && folderFile.getFile() != null) {
            // The name offered in the dialog is derived from defaultName by getNewFolderOrFile
            // within the current folder.
            File newFolder = KFFileUtils.getNewFolderOrFile(folderFile.getFile(), defaultName);

            KFAddFolderDialog addFolderDialog = new KFAddFolderDialog(context, newFolder.getName(), message);

            addFolderDialog.setOnAddFolderDialogListener(new KFAddFolderDialog.OnAddFolderDialogListener() {
                @Override
                public void clickedCancel(KFAddFolderDialog addFolderDialog) {
                    // Do nothing
                }

                @Override
                public void clickedAdd(KFAddFolderDialog addFolderDialog, String name) {
                    File newFolder = new File(folderFile.getFile(), name);

                    // A name that already exists reopens the dialog through a recursive call,
                    // proposing a derived free name and passing the typed name as the message.
                    // Nothing is created in that round.
                    if (newFolder.exists()) {
                        String folderName = KFFileUtils.getNewFolderOrFile(folderFile.getFile(), name).getName();

                        addFolder(folderName, name);
                    } else {
                        boolean success = false;

                        if (isExternalStorage()) {
                            success = KFFileUtils.createExternalStorageFolder(context, folderFile.getFile(), name);
                        } else {
                            success = newFolder.mkdir();
                        }

                        // A failed creation does not reopen the dialog and shows no message; the
                        // listing is only reloaded on success.
                        if (success) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(KFFilesFragment.this);
                            } else {
                                reloadDatas();
                            }
                        }
                    }
                }
            });

            addFolderDialog.show();
        } else {
            // This branch handles folders that have no plain File. The loader shown here is hidden
            // again when the dialog is cancelled.
            KFUtils.showLoader(activityInterface, true);

            KFAddFolderDialog addFolderDialog = new KFAddFolderDialog(context, defaultName, message);

            addFolderDialog.setOnAddFolderDialogListener(new KFAddFolderDialog.OnAddFolderDialogListener() {
                @Override
                public void clickedCancel(KFAddFolderDialog addFolderDialog) {
                    KFUtils.showLoader(activityInterface, false);
                }

                @Override
                public void clickedAdd(KFAddFolderDialog addFolderDialog, String name) {
                    folderFile.setLoaded(false);

                    KFFile newKFFile = new KFFile();

                    newKFFile.setFolder(true);
                    newKFFile.setName(name);
                    newKFFile.setPath(folderFile.getPath() + "/" + newKFFile.getName());
                }
            });

            addFolderDialog.show();
        }
    }

    /**
     * The same card write check as addFolder applies. On confirm, the new name is resolved inside
     * the current folder, and keeping the same name does nothing. Any error reopens the dialog
     * with the attempted name and an explanatory message, so the user can retry.
     */
    public void rename(KFFile file, String oldName, String message) {
        if (isExternalStorage()) {
            if (!KFFileUtils.checkSDCardWriteAccess(context, externalStoragePath, true)) {
                return;
            }
        }

        KFRenameDialog renameDialog = new KFRenameDialog(context, file, oldName, message);

        renameDialog.setOnRenameDialogListener((dialog, renamedFile, newName) -> {
            if (folderFile.getStorageType() == KFUtils.StorageType.StorageTypeDefault) {
                if (folderFile.getFile() != null) {
                    if (renamedFile.getName().contentEquals(newName)) {
                        return;
                    }

                    File newFile = new File(folderFile.getFile(), newName);

                    boolean success = false;
                    // An empty errorMessage after the checks below means the rename succeeded.
                    String errorMessage = "";

                    // For example, "a.txt" when that name exists yields the message "a.txt
                    // <already_exists_try_again>", and no rename is attempted.
                    if (newFile.exists()) {
                        errorMessage = errorMessage + newName;
                        errorMessage = errorMessage + " ";
                        errorMessage = errorMessage + getString(R.string.already_exists_try_again);
                    } else {
                        if (isExternalStorage()) {
                            success = KFFileUtils.renameExternalStorageItem(context, renamedFile, newName);
                        } else {
                            // The thumbnail entry is dropped before the rename, whether or not the
                            // rename then succeeds.
                            KFThumbnailHelper.getInstance(context).deleteThumbnail(renamedFile);

                            if (renamedFile.getFile() != null) {
                                success = renamedFile.getFile().renameTo(newFile);
                            }
                        }

                        if (!success) {
                            errorMessage = errorMessage + getString(R.string.impossible_to_rename_to);
                            errorMessage = errorMessage + " ";
                            errorMessage = errorMessage + newName;
                        }
                    }

                    if (errorMessage.length() > 0) {
                        rename(renamedFile, newName, errorMessage);
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(KFFilesFragment.this);
                        } else {
                            reloadDatas();
                        }
                    }
                }
            }
        });

        renameDialog.show();
    }

    /**
     * On confirm, card files are removed through the card helper relative to the current folder.
     * Device files lose their thumbnail and are removed with FileUtils.deleteQuietly, which
     * deletes directories recursively and never throws. The fragment then leaves selection mode
     * and reloads.
     */
    public void delete(ArrayList<KFFile> files) {
        if (isExternalStorage()) {
            if (!KFFileUtils.checkSDCardWriteAccess(context, externalStoragePath, true)) {
                return;
            }
        }

        KFDeleteDialog deleteDialog = new KFDeleteDialog(context, files);

        deleteDialog.setOnDeleteDialogListener((dialog, filesToDelete) -> {
            if (folderFile.getFile() != null) {
                if (isExternalStorage()) {
                    KFFileUtils.deleteExternalStorageFiles(context, folderFile.getFile(), KFFile.convertKFFilesToFiles(filesToDelete));
                } else {
                    for (KFFile file : filesToDelete) {
                        KFThumbnailHelper.getInstance(context).deleteThumbnail(file);

                        if (file.getStorageType() == KFUtils.StorageType.StorageTypeDefault) {
                            if (file.getFile() != null) {
                                FileUtils.deleteQuietly(file.getFile());
                            }
                        }
                    }
                }

                showFooterSelect(false);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    KFFilesFragmentPermissionsDispatcher.reloadDatasWithPermissionCheck(KFFilesFragment.this);
                } else {
                    reloadDatas();
                }
            }
        });

        deleteDialog.show();
    }

    /**
     * The selection is cleared first, and the host's more menu is reset, before the host opens the
     * properties screen with the storage path.
     */
    public void properties(KFFile file) {
        deselectFiles();

        if (activityInterface != null) {
            activityInterface.pushProperties(file, externalStoragePath);
        }
    }

    /**
     * Entry point for the host to start multi-selection.
     */
    public void selectMore() {
        showFooterSelect(true);
    }

    /**
     * The dispatcher receives the grant results and decides whether reloadDatas runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KFFilesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
