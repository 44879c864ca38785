/*
 * Holds shared helpers: preference keys with typed getters and setters over the default
 * SharedPreferences, sort-type codes, dp-to-pixel and color lookups, keyboard hiding, a
 * debug-gated log and a string helper. Every setting is read and written through the same default
 * preferences, which is where KFFileUtils reads the card's tree uri from KEY_STORAGE_URI. Getters
 * fall back to fixed defaults when a key is absent.
 */
package fr.telvovio.keyboardfile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;

import java.util.Date;

public class KFUtils {
	/**
	 * While false, log prints nothing, which silences every KFUtils.log call, including the error
	 * logs in KFFileUtils.
	 */
	private static final boolean DEBUG = false;

	// Shared Preferences keys
	private static final String KEY_SHOW_FOLDERS_FIRST = "show_folders_first";
	public static final String KEY_IAP_REMOVE_ADVERTISING = "iap_remove_advertising";
	/**
	 * Holds the tree uri string read by KFFileUtils; an empty value means none is stored.
	 */
	public static final String KEY_STORAGE_URI = "storage_uri";
	public static final String KEY_GRID_VIEW = "grid_view";
	private static final String KEY_DARK_THEME = "dark_theme";
	private static final String KEY_SHOW_HIDDEN_FILES = "show_hidden_files";
	private static final String KEY_SORT_TYPE = "sort_type";
	@SuppressWarnings({"unused", "ConstantConditions"})
	private static final String KEY_SORT_ORDER = "sort_order";

	public static final boolean ADMOB_ENABLED = true;



	public static final String TWITTER_URL = "https://twitter.com/sample_author";




	/**
	 * Codes saved by setSortType under KEY_SORT_TYPE.
	 */
	public static final int SortByNameAsc = 0;
	public static final int SortByNameDesc = 1;
	public static final int SortByDateAsc = 2;
	public static final int SortByDateDesc = 3;
	public static final int SortByTypeAsc = 4;
	public static final int SortByTypeDesc = 5;
	public static final int SortBySizeAsc = 6;
	public static final int SortBySizeDesc = 7;


	public static int ANIMATION_DURATION = 200;



	public static int getValueFromDP(Context context, int DPValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates: 10 dp at density 2.75 gives 27.5, returned as 27.
		return (int) (DPValue * scale);
	}

	@SuppressWarnings("deprecation")
	public static int getColor(Context context, int idRessource) {
		// ContextCompat is used on API 23 and up; older levels use Resources.getColor, which is
		// deprecated from API 23.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, idRessource);
		} else {
			return context.getResources().getColor(idRessource);
		}
	}

	public static void hideKeyboard(Activity activity) {
		View currentFocus = activity.getCurrentFocus();
		// Nothing happens when no view has focus, since the window token comes from that view.
		if(currentFocus != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
	}

	public static void hideKeyboard(Context context, EditText editText) {
		// Takes the window token from the given field, so it needs no Activity or focused view.
		if(editText != null) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	public static void log(String tag, String error) {
		if(DEBUG) {
			Log.d(tag, error);
		}
	}


	// Get Shared Preferences
	public static String getSharedPreferenceValue(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys give "", which is why callers test the length of the result.
		return sharedPreferences.getString(key, "");
	}

	public static long getSharedPreferenceLongValue(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getLong(key, 0);
	}

	public static int getSharedPreferenceIntValue(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(key, 0);
	}

	public static Boolean getSharedPreferenceBooleanValue(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, false);
	}

	public static Boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, defValue);
	}

	public static Date getSharedPreferenceDateValue(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		long timestamp = sharedPreferences.getLong(key, 0);
		// The stored value is in seconds and multiplied by 1000 for Date; 0 or a missing key gives
		// null.
		return timestamp > 0 ? new Date(timestamp * 1000) : null;
	}

	// Set Shared Preference
	public static void setSharedPreferenceValue(Context context, String key, Object value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only String, Boolean, Long and Integer are stored; any other type, or null, is ignored,
		// though apply still runs.
		if (value instanceof String) {
			editor.putString(key, (String)value);
		}
		else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		}
		else if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		}
		else if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		}
		// apply updates the in-memory values at once and writes them to disk in the background.
		editor.apply();
	}

	public static void removeSharedPreference(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.apply();
	}

	public static void setDarkTheme(Context context, boolean darkTheme) {
		KFUtils.setSharedPreferenceValue(context, KFUtils.KEY_DARK_THEME, darkTheme);
	}

	public static boolean isDarkTheme(Context context) {
		return KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_DARK_THEME, false);
	}

	public static void setShowHiddenFiles(Context context, boolean showHiddenFiles) {
		setSharedPreferenceValue(context, KFUtils.KEY_SHOW_HIDDEN_FILES, showHiddenFiles);
	}

	public static boolean mustShowHiddenFiles(Context context) {
		return getSharedPreferenceBooleanValue(context, KFUtils.KEY_SHOW_HIDDEN_FILES, false);
	}

	public static void setShowFoldersFirst(Context context, boolean moveFolderFirst) {
		setSharedPreferenceValue(context, KFUtils.KEY_SHOW_FOLDERS_FIRST, moveFolderFirst);
	}

	public static boolean mustShowFoldersFirst(Context context) {
		// Defaults to true, unlike the dark theme and hidden files settings, which default to
		// false.
		return getSharedPreferenceBooleanValue(context, KFUtils.KEY_SHOW_FOLDERS_FIRST, true);
	}

	public static void setSortType(Context context, int sortType) {
		setSharedPreferenceValue(context, KEY_SORT_TYPE, sortType);
	}

	public static int getSortType(Context context) {
		// A value never set reads as 0, which is SortByNameAsc.
		return getSharedPreferenceIntValue(context, KEY_SORT_TYPE);
	}

	public static String replaceLastOccurrence(String strToReplace, String search, String replace) {
		// Example: ("a.b.c", ".", "-") gives "a.b-c"; with no match the input comes back
		// unchanged.
		int start = strToReplace.lastIndexOf(search);
		if(start == -1) {
			return strToReplace;
		}
		// An empty search matches at the end of the string, so replace is appended.
		return strToReplace.substring(0,start) + replace + strToReplace.substring(start + search.length());
	}

	public static void showLoader(KFActivityInterface activityInterface, boolean showLoader) {
		// A null interface is ignored, so callers need not check it.
		if(activityInterface != null) {
			activityInterface.showLoader(showLoader);
		}
	}

	public enum StorageType {
		StorageTypeDefault
	}
}
