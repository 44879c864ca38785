/*
 * Formats file facts for display, and copies, moves, creates, deletes and renames entries, either
 * with java.io and commons-io on plain paths or through DocumentFile on a removable card. The card
 * path depends on a tree uri stored in the default shared preferences under
 * KFUtils.KEY_STORAGE_URI. getExternalStorageRootDocumentFile turns that uri into a root
 * DocumentFile, and getExternalStorageFolder maps a java.io path onto it by walking folder names
 * below the volume root. checkSDCardWriteAccess tests whether the stored uri fits a given volume
 * and can be written. The date formatters are static and shared by every caller, and their locale
 * is fixed when the class loads.
 */
package fr.telvovio.keyboardfile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;
import fr.telvovio.keyboardfile.models.KFFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class KFFileUtils {

	/**
	 * Groups digits in threes, e.g. 1234567 as "1,234,567" in an English locale; the grouping mark
	 * follows the default locale, and the size strings below swap only a comma for a space.
	 */
	private static final DecimalFormat numberFormatter = new DecimalFormat("#,###,###");
	/**
	 * The three date patterns go from date only to date with seconds, and each serves one of the
	 * getFileLastModified...String methods below.
	 */
	private static final SimpleDateFormat dateFileLastModifiedSimpleFormatter = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
	private static final SimpleDateFormat dateFileLastModifiedFormatter = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault());
	private static final SimpleDateFormat dateFileLastModifiedFullFormatter = new SimpleDateFormat("d MMMM yyyy HH:mm:ss", Locale.getDefault());


    public static ArrayList<String> getExternalStorageDirectories(Context context) {
        ArrayList<String> directories = new ArrayList<>();
        // The platform returns one entry per volume that has an app files folder, and an entry is
        // null when that volume is not available, hence the null check.
        for (File file : context.getExternalFilesDirs(null)) {
            if (file != null) {
                // Keeps the part before "/Android": "/storage/1a2b-3c4d/Android/data/x/files"
                // gives "/storage/1a2b-3c4d".
                String storageRoot = file.getPath().split("/Android")[0];
                // Only removable volumes are added, so an empty list means none was found.
                if (Environment.isExternalStorageRemovable(file)) {
                    directories.add(storageRoot);
                }
            }
        }
        return directories;
    }

	public static String getNbFilesString(Context context, File file) {
		String infoString = "";
		if(file != null && file.exists() && file.isDirectory()) {
			// listFiles gives null when the folder can't be listed; that case counts as 0
			// children.
			File fileChildren[] = file.listFiles();

			String nbFileString = "";
			int nbFiles = fileChildren != null ? fileChildren.length : 0;
			nbFileString += nbFiles;

			nbFileString += " ";
			// Starts as the singular for exactly one child and the plural otherwise, as if every
			// child were a file.
			String typeString = (fileChildren != null && fileChildren.length == 1) ? context.getString(R.string.file) : context.getString(R.string.files);

			if(fileChildren != null && fileChildren.length > 0) {
				for(File fileChild : fileChildren) {
					// One folder among the children switches the word to item/items for the whole
					// count, e.g. 2 files and 1 folder give "3 " plus R.string.items.
					if(fileChild.isDirectory()) {
						typeString = context.getString(fileChildren.length == 1 ? R.string.item : R.string.items);
						break;
					}
				}
			} else {
				// An empty or unlistable folder reads as "0 " plus R.string.items.
				typeString = context.getString(R.string.items);
			}

			infoString = nbFileString + typeString;
		}
		// Empty for a null, missing or non-folder argument.
		return infoString;
	}

	public static String getNbFilesString(Context context, KFFile item) {
		if(item != null && item.getFile() != null) {
			// A null item or a null wrapped File yields an empty string instead.
			return KFFileUtils.getNbFilesString(context, item.getFile());
		}
		return "";
	}

	public static String getSizeString(Context context, long sizeInByte) {
		long sizeInKb = 0;
		try {
			// Integer division truncates at each step, so every unit shown is a whole number
			// rounded down.
			sizeInKb = sizeInByte / 1024L;
		} catch (Exception ignored) {}

		String fileSizeString = "";

		// A unit moves up only above 1024 of the smaller one: 1,048,576 bytes is 1024 KB and shows
		// "1 024" with R.string.kb, while 5,000,000 bytes is 4882 KB and then shows as 4 MB.
		if(sizeInKb > 1024) {
			long sizeInMb = sizeInKb / 1024L;
			if(sizeInMb > 1024) {
				long sizeInGb = sizeInMb / 1024L;
				fileSizeString =  numberFormatter.format(sizeInGb).replace(",", " ") + " " + context.getString(R.string.gb);
			} else {
				fileSizeString =  numberFormatter.format(sizeInMb).replace(",", " ") + " " + context.getString(R.string.mb);
			}
		} else {
			// Anything under 1024 bytes shows as 0 with R.string.kb.
			fileSizeString =  numberFormatter.format(sizeInKb).replace(",", " ") + " " + context.getString(R.string.kb);
		}
		return fileSizeString;
	}

	public static String getFileSizeString(Context context, KFFile item) {
		if(item != null)
			return KFFileUtils.getSizeString(context, item.getSize());
		return "";
	}

    public static String getFilePermissionsString(Context context, KFFile file) {
	    String permissionString = "";
		// Gives the read string, the write string, both joined by "/", or an empty string when
		// neither applies or the file is missing.
		if(file != null && file.getFile() != null && file.getFile().exists()) {
			if(file.getFile().canRead()) {
				permissionString = permissionString + context.getString(R.string.read);
			}
			if(file.getFile().canWrite()) {
				if(permissionString.length() > 0) {
					permissionString = permissionString + "/";
				}
				permissionString = permissionString + context.getString(R.string.write);
			}
		}
		return permissionString;
    }

    public static String getFileLastModifiedSimpleDateString(KFFile file) {
        // new Date takes milliseconds since the epoch, so getLastModified is read in that unit; a
        // null file yields an empty string.
        if(file != null)
            return dateFileLastModifiedSimpleFormatter.format(new Date(file.getLastModified()));
        return "";
    }

	public static String getFileLastModifiedDateString(KFFile file) {
		if(file != null)
			return dateFileLastModifiedFormatter.format(new Date(file.getLastModified()));
		return "";
	}

	public static String getFileLastModifiedFullDateString(KFFile file) {
		if(file != null)
			return dateFileLastModifiedFullFormatter.format(new Date(file.getLastModified()));
		return "";
	}

	/**
	 * Finds an unused name by appending a counter. A folder "Docs" becomes "Docs(1)", "Docs(2)",
	 * and so on; a file "a.txt" becomes "a(1).txt" and a file "a" becomes "a(1)". Whether the entry
	 * is a folder is decided once, from the existing entry.
	 */
	public static File getNewFolderOrFile(File currentFolder, String name) {
		boolean nameExists = true;
		// When the name is free the path comes back unchanged; nothing is created on disk here,
		// the caller does that.
		File newFolder = new File(currentFolder, name);
		if(newFolder.exists()) {
			int i = 1;
			boolean isDir = newFolder.isDirectory();
			while(nameExists) {
				// FilenameUtils takes the extension after the last dot, so a taken file "a.tar.gz"
				// becomes "a.tar(1).gz".
				newFolder = isDir ?
						new File(currentFolder, name + "(" + i + ")") :
						new File(currentFolder, FilenameUtils.getBaseName(name) + "(" + i + ")" + (FilenameUtils.getExtension(name).isEmpty() ? "" : "." + FilenameUtils.getExtension(name)));
				nameExists = newFolder.exists();
				i++;
			}
		}
		return newFolder;
	}

	public static boolean copyFile(File fileFrom, File folderTo, boolean move) {
		boolean copied = false;
		// Returns false without trying when the target folder is null or missing.
		if(folderTo != null && folderTo.exists()) {
			// The free name keeps an existing entry in the target from being overwritten; copying
			// "a.txt" into a folder that already holds it gives "a(1).txt".
			File newFile = KFFileUtils.getNewFolderOrFile(folderTo, fileFrom.getName());
			try {
				if(fileFrom.isDirectory()) {
					if(move) {
						// commons-io moves rename where they can and otherwise copy and then
						// delete the source.
						FileUtils.moveDirectory(fileFrom, newFile);
					} else {
						FileUtils.copyDirectory(fileFrom, newFile);
					}
				} else {
					if(move) {
						FileUtils.moveFile(fileFrom, newFile);
					} else {
						FileUtils.copyFile(fileFrom, newFile);
					}
				}
				copied = true;
			} catch (Exception e) {
				// The failure only goes to KFUtils.log, which prints nothing while its DEBUG flag
				// is false, and the method returns false.
				KFUtils.log("KFFileUtils", "Error copyFile : " + e.getMessage());
			}
		}
		return copied;
	}

    public static boolean copyFileToExternalStorage(Context context, File fileFrom, File folderTo) {

        // The free name is picked with java.io checks on folderTo's path, not through the
        // DocumentFile tree.
        File newFile = getNewFolderOrFile(folderTo, fileFrom.getName());
        DocumentFile rootFolder = getExternalStorageRootDocumentFile(context);

        boolean copied = false;
        // Without a root from the stored tree uri the result stays false.
        if(rootFolder != null && rootFolder.length() > 0) {
            // Maps folderTo onto the tree by the folder names below the volume root.
            DocumentFile currentFolder = getExternalStorageFolder(rootFolder, folderTo);
            if(currentFolder != null && currentFolder.isDirectory()) {
                // The folder counts as copied only if every child copies. An empty folder counts
                // as copied; one whose listing can't be read does not.
                if(fileFrom.isDirectory()) {
                    DocumentFile dirFile = currentFolder.createDirectory(newFile.getName());
                    if(dirFile != null) {
                        copied = true;
                        File fileChildren[] = fileFrom.listFiles();
                        if(fileChildren == null) return false;
                        for (File fileChild : fileChildren) {
                            // Each child recurses with newFile as its target folder, which
                            // getExternalStorageFolder then finds by name inside the folder just
                            // created.
                            boolean childCopied = copyFileToExternalStorage(context, fileChild, newFile);
                            if(!childCopied) {
                                copied = false;
                            }
                        }
                    }
                } else {
                    // The MIME type is looked up from the lower-cased extension, so "PHOTO.JPG" is
                    // treated like "photo.jpg".
                    DocumentFile newDocumentFile = currentFolder.createFile(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    FilenameUtils.getExtension(newFile.getName()).toLowerCase(Locale.ROOT)
                            ),
                            newFile.getName());
                    if (newDocumentFile != null) {
                        // Both streams are closed on leaving the try, also when a read or write fails.
                        try (OutputStream outputStream = context.getContentResolver().openOutputStream(newDocumentFile.getUri());
                             InputStream inputStream = outputStream != null ? new FileInputStream(fileFrom) : null) {
                            if (outputStream != null) {
                                // Copies in 1 KB chunks until read returns -1 at the end of the
                                // input.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = inputStream.read(buf)) != -1) {
                                    outputStream.write(buf, 0, len);
                                }
                                inputStream.close();
                                outputStream.flush();
                                outputStream.close();
                                // copied is set only after the whole stream is written; an
                                // exception leaves it false and is logged.
                                copied = true;
                            }
                        } catch (Exception e) {
                            KFUtils.log("KFFileUtils","Error copyFileToExternalStorage : "+e.getMessage());
                        }
                    }
                }
            }
        }
        return copied;
    }

    public static boolean checkSDCardWriteAccess(Context context, String storageFile, boolean showError) {
        boolean hasWriteAccess = false;
        // A missing preference comes back as an empty string, so it fails the length check below.
        String uri = KFUtils.getSharedPreferenceValue(context, KFUtils.KEY_STORAGE_URI);

	    if(uri != null && uri.length() > 0) {
		    File appFile = new File(storageFile);
		    // The uri is wrapped in a File only to take its last path segment, e.g. "1a2b-3c4d%3A"
		    // from a tree uri ending in "/tree/1a2b-3c4d%3A".
		    File sdFile = new File(uri);
		    // Condition to check that we have a uri for the good partition
		    boolean correctSDCard = (!appFile.getName().toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}") &&
			    sdFile.getName().replace("%3A", "").toLowerCase()
				    .matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) ||
			    sdFile.getName().startsWith(appFile.getName());

		    // True when storageFile's name does not end in four hex digits, a hyphen and four hex
		    // digits while the uri segment without "%3A" does, or when the uri segment starts with
		    // storageFile's name; for "/storage/1a2b-3c4d" and "1a2b-3c4d%3A" only the second test
		    // holds.
		    if (correctSDCard) {
			    Uri treeUri = Uri.parse(uri);
			    DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
			    if (pickedDir != null) {
				    // Access is granted only when fromTreeUri gives a document and that document
				    // reports canWrite.
				    hasWriteAccess = pickedDir.canWrite();
			    }
		    }
	    }

        // The dialog appears only on failure with showError set, and its OK button does nothing
        // beyond closing it.
        if(!hasWriteAccess && showError) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.error));
            alertDialog.setMessage(context.getString(R.string.error_access_denied_message));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }

        return hasWriteAccess;
    }

	private static DocumentFile getExternalStorageRootDocumentFile(Context context) {
		String uri = KFUtils.getSharedPreferenceValue(context, KFUtils.KEY_STORAGE_URI);
		DocumentFile sdCardDocument = null;
		// Null when no uri is stored; otherwise the tree root built from it.
		if(uri != null && uri.length() > 0) {
			sdCardDocument = DocumentFile.fromTreeUri(
					context,
					Uri.parse(uri));
		}
		return sdCardDocument;
	}

	private static DocumentFile getExternalStorageFolder(
			DocumentFile rootFolder,
			File folder) {

		DocumentFile externalStorageFolder;
		if(rootFolder != null && folder != null) {
			// For "/storage/1a2b-3c4d/DCIM/Camera" the parts are "", "storage", "1a2b-3c4d",
			// "DCIM" and "Camera", so the walk from index 3 looks up DCIM and then Camera below
			// the tree root.
			String[] parts = folder.getPath().split(Pattern.quote("/"));
			externalStorageFolder = rootFolder;
			for(int i = 3; i < parts.length; i++) {
				DocumentFile tmpStorageFolder = externalStorageFolder.findFile(parts[i]);
				Log.d("TODO:","TODO: part["+i+"] : "+(tmpStorageFolder == null ? "null" : tmpStorageFolder.getName()));
				// A part that isn't found is skipped, and the walk goes on from the last folder
				// found.
				if(tmpStorageFolder != null) {
					externalStorageFolder = tmpStorageFolder;
				}
			}
			return externalStorageFolder;
		}
		// Null only when the root or the folder is null.
		return null;
	}


	public static boolean createExternalStorageFolder(Context context, File currentFolder, String name) {
		String uri = KFUtils.getSharedPreferenceValue(context, KFUtils.KEY_STORAGE_URI);
		DocumentFile rootFolder = getExternalStorageRootDocumentFile(context);

		boolean created = false;
		if(rootFolder != null && rootFolder.length() > 0) {
			if(uri != null && uri.length() > 0) {
				File storageFile = new File(uri);
				String storageFileName;
				try {
					// For example, "1a2b-3c4d%3A" decodes to "1a2b-3c4d:", which becomes
					// "1a2b-3c4d/" and matches "/storage/1a2b-3c4d/DCIM" and the card root
					// "/storage/1a2b-3c4d", both compared with a trailing "/".
					storageFileName = URLDecoder.decode(storageFile.getName(), "utf-8").replace(":", "/");
				} catch (Exception ignored) {
					// If decoding throws, the escapes for ":" and "/" are turned into "/" by hand
					// and "%20" is dropped.
					storageFileName = storageFile.getName().replace("%3A", "/").replace("%2F", "/").replace("%20", "");
				}
				String currentFolderPath = currentFolder.getAbsolutePath().replace("/storage/", "") + "/";
				Log.d("TODO:","TODO: storageFile : "+storageFileName+"   parentFolder : "+currentFolderPath);
				// Condition to check that we have a uri for the good partition
				if (currentFolderPath.startsWith(storageFileName)) {
					DocumentFile externalStorageFolder = getExternalStorageFolder(rootFolder, currentFolder);
					if(externalStorageFolder != null && externalStorageFolder.isDirectory()) {
						// created is true only when createDirectory returns a document; a null
						// result or an unresolved folder leaves it false.
						DocumentFile nextFolder = externalStorageFolder.createDirectory(name);
						if(nextFolder != null) {
							created = true;
						}
					}
				} else {
                    Log.d("TODO:","TODO: folder error");
				}
			}
		}
		return created;
	}

	public static boolean deleteExternalStorageFiles(
			Context context,
			File parentFolder,
			ArrayList<File> filesToDelete) {

		DocumentFile rootFolder = getExternalStorageRootDocumentFile(context);

		// Starts true, so an empty list, entries not found in the folder, or a root or folder that
		// can't be resolved all leave it true; only a failed delete turns it false.
		boolean deleted = true;
		if(rootFolder != null && rootFolder.length() > 0) {
			Log.d("TODO:","TODO: deleteExternalStorageFiles 1 rootFolder : "+rootFolder.getName()+"   parentFolder : "+parentFolder);
			DocumentFile currentFolder = getExternalStorageFolder(rootFolder, parentFolder);
			if(currentFolder != null && currentFolder.isDirectory()) {
				Log.d("TODO:","TODO: deleteExternalStorageFiles 2 currentFolder : "+currentFolder.getName());
				for(File file : filesToDelete) {
					// Each entry is looked up by name directly inside parentFolder's document, so
					// entries must be its immediate children.
					DocumentFile delFolder = currentFolder.findFile(file.getName());
					if(delFolder != null) {
						// The thumbnail is dropped before the delete is tried, so it is gone even
						// when the delete then fails.
						KFThumbnailHelper.getInstance(context).deleteThumbnail(file);
						boolean fileDeleted = delFolder.delete();
						if(!fileDeleted) {
							deleted = false;
						}
					}
				}
			}
		}
		return deleted;
	}

	public static boolean renameExternalStorageItem(Context context, KFFile item, String name) {
		// item itself must not be null; only its File is checked.
		if(item.getFile() != null) {
			DocumentFile rootFolder = getExternalStorageRootDocumentFile(context);

			if (rootFolder != null && rootFolder.length() > 0) {
				// The walk ends on the item itself, a file or a folder.
				DocumentFile currentFolder = getExternalStorageFolder(rootFolder, item.getFile());
				if (currentFolder != null && currentFolder.exists()) {
					// The thumbnail is dropped before renaming, also when the rename then fails.
					KFThumbnailHelper.getInstance(context).deleteThumbnail(item);
					// Returns renameTo's result; the method gives false when no root or no
					// existing document is found.
					return currentFolder.renameTo(name);
				}
			}
		}
		return false;
	}
}
