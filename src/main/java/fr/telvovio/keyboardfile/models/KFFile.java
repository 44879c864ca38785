/*
 * Represents a file entry that is either backed by a java.io.File or described by stored fields.
 * When a File is set, the name, folder flag, path, size and modification time are read live from
 * it, and their setters have no visible effect. Without one, the values stored through the setters
 * are returned. Storage type, id and the loaded flag are always stored values.
 */
package fr.telvovio.keyboardfile.models;

import fr.telvovio.keyboardfile.utils.KFUtils;

import java.io.File;
import java.util.ArrayList;

public class KFFile {

    /**
     * A null input gives an empty list, and each element, including a null one, becomes its own
     * wrapper.
     */
    public static ArrayList<KFFile> convertFilesToKFFiles(ArrayList<File> files) {
        ArrayList<KFFile> kfFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                kfFiles.add(new KFFile(file));
            }
        }
        return kfFiles;
    }

    /**
     * Entries without a File are skipped, so the result can be shorter than the input; a null
     * input gives an empty list.
     */
    public static ArrayList<File> convertKFFilesToFiles(ArrayList<KFFile> kfFiles) {
        ArrayList<File> files = new ArrayList<>();
        if (kfFiles != null) {
            for (KFFile kfFile : kfFiles) {
                if (kfFile.getFile() != null) {
                    files.add(kfFile.getFile());
                }
            }
        }
        return files;
    }

    private KFUtils.StorageType storageType;
    private File file;

    private String id;
    private String name;
    private boolean isFolder;
    private String path;
    private long size;
    private long lastModified;
    private boolean loaded;

    public KFFile() {
        init();
    }

    /**
     * A null File here behaves like the no-argument constructor, with every getter falling back to
     * the stored fields.
     */
    public KFFile(File file) {
        init();
        this.file = file;
    }

    /**
     * With these defaults an unbacked entry reports empty strings, false and zero until the
     * setters change them.
     */
    private void init() {
        this.storageType = KFUtils.StorageType.StorageTypeDefault;
        this.file = null;
        this.id = "";
        this.name = "";
        this.isFolder = false;
        this.path = "";
        this.size = 0;
        this.lastModified = 0;
        this.loaded = false;
    }

    public KFUtils.StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(KFUtils.StorageType storageType) {
        this.storageType = storageType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        if (file != null) {
            return file.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        if (file != null) {
            return file.isDirectory();
        }
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getPath() {
        if (file != null) {
            // Returns the absolute path, so a File built from a relative path still reports the
            // full location.
            return file.getAbsolutePath();
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        if (file != null) {
            // File.length gives 0 for a missing file and an unspecified value for a directory.
            return file.length();
        }
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        if (file != null) {
            return file.lastModified();
        }
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isLoaded() {
        // Not derived from the File; it changes only through setLoaded.
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
