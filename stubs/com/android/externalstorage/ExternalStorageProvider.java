/*
 * Stand-in for Android's external storage documents provider, part of the host: on a device it
 * serves the volumes to the system's document-tree picker, and the app writes on the media card
 * through it with DocumentFile. One DocumentsProvider over folders, with the document ids the real
 * one uses, "<volume>:<relative path>", the volume "<volume>" being the folder /storage/<volume>
 * as on a device, and only the operations DocumentFile calls.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ExternalStorageProvider extends DocumentsProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "1A2B-3C4D:Music/a.mp3" is /storage/1A2B-3C4D/Music/a.mp3. */
    private static File fileOf(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        if (colon < 0) throw new FileNotFoundException("No document " + documentId);
        return new File(new File("/storage", documentId.substring(0, colon)), documentId.substring(colon + 1));
    }

    private static String documentIdOf(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        String mimeType;
        int flags = 0;
        if (file.isDirectory()) {
            mimeType = Document.MIME_TYPE_DIR;
            if (file.canWrite()) flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        } else {
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) mimeType = "application/octet-stream";
            if (file.canWrite()) flags |= Document.FLAG_SUPPORTS_WRITE;
        }
        if (file.canWrite()) flags |= Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, mimeType)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // This returns a cursor with no rows, so no volume is listed as a root; Android's provider
        // returns a row for each mounted storage volume.
        return new MatrixCursor(projection != null ? projection : new String[] {Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        File file = fileOf(documentId);
        if (!file.exists()) throw new FileNotFoundException("No document " + documentId);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, documentId, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = fileOf(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, documentIdOf(parentDocumentId, child.getName()), child);
            }
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(fileOf(parentDocumentId), displayName);
        boolean created;
        try {
            // An existing name makes mkdir or createNewFile return false, and the call throws;
            // Android's provider instead picks a free name by adding a number.
            created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
        } catch (IOException e) {
            created = false;
        }
        if (!created) throw new IllegalStateException("Failed to create " + file);
        return documentIdOf(parentDocumentId, displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = fileOf(documentId);
        if (!file.renameTo(new File(file.getParentFile(), displayName))) {
            throw new IllegalStateException("Failed to rename " + file);
        }
        return documentId.substring(0, documentId.length() - file.getName().length()) + displayName;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(fileOf(documentId))) throw new IllegalStateException("Failed to delete " + documentId);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }
}
