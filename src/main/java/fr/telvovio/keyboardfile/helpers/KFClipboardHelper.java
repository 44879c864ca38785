/*
 * Holds one clipboard of files for a move or copy, shared by the whole process through
 * sharedInstance(). Each add call appends its files to the list and overwrites the operation type
 * and the source storage type, so the last call decides both for every file held. The clipboard
 * counts as active while the list is non-empty, and clear() empties only the list, leaving the
 * earlier type and source in place.
 */
package fr.telvovio.keyboardfile.helpers;

import fr.telvovio.keyboardfile.models.KFFile;

import java.util.ArrayList;

public class KFClipboardHelper {

    public enum KFClipboardType {
        KFClipboardTypeMove,
        KFClipboardTypeCopy
    }

    public enum KFClipboardStorageType {
        KFClipboardStorageTypeDevice,
        KFClipboardStorageTypeExternalStorage
    }

    /**
     * Created on the first sharedInstance() call and kept for the life of the process.
     */
    private static KFClipboardHelper clipboardHelper = null;

    private KFClipboardType type = KFClipboardType.KFClipboardTypeCopy;
    private final ArrayList<KFFile> files = new ArrayList<>();
    private KFClipboardStorageType fromStorageType = KFClipboardStorageType.KFClipboardStorageTypeDevice;

    public static KFClipboardHelper sharedInstance() {
        if (clipboardHelper == null) {
            clipboardHelper = new KFClipboardHelper();
        }
        return clipboardHelper;
    }

    private KFClipboardHelper() {
    }

    /*
     Getters
     */

    public boolean isActive() {
        return (files.size() > 0);
    }

    /*
     Public methods
     */

    public void add(KFClipboardType type, ArrayList<KFFile> files, KFClipboardStorageType fromStorageType) {
        this.type = type;
        this.files.addAll(files);
        this.fromStorageType = fromStorageType;
    }

    public void add(KFClipboardType type, KFFile file, KFClipboardStorageType fromStorageType) {
        this.type = type;
        this.files.add(file);
        this.fromStorageType = fromStorageType;
    }

    public void clear() {
        this.files.clear();
    }

    /*
     Getters
     */

    public KFClipboardType getType() {
        return type;
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes alters the clipboard
     * contents and isActive() directly.
     */
    public ArrayList<KFFile> getFiles() {
        return files;
    }

    public KFClipboardStorageType getFromStorageType() {
        return fromStorageType;
    }

}
