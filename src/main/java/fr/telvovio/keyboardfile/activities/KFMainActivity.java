/*
 * Hosts the file browser: a drawer layout with a navigation menu (device storage or a media card),
 * an action menu, an optional banner ad and a loading overlay. Screens are fragments built by
 * getFragment and shown through setFragment, pushFragment and popFragment. The historyFragment
 * list's last entry is treated as the visible screen, and most menu callbacks act only when that
 * entry is a KFFilesFragment. The isExternalStorage flag, set by the navigation menu, tells the
 * action menu which layout to show. Media-card write access comes from the document-tree picker,
 * whose URI is stored in shared preferences and checked before its permission is persisted.
 */
package fr.telvovio.keyboardfile.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.dialogs.KFSortDialog;
import fr.telvovio.keyboardfile.fragments.KFAboutFragment;
import fr.telvovio.keyboardfile.fragments.KFFilesFragment;
import fr.telvovio.keyboardfile.fragments.KFPropertiesFragment;
import fr.telvovio.keyboardfile.fragments.KFSettingsFragment;
import fr.telvovio.keyboardfile.fragments.KFSettingsGeneralFragment;
import fr.telvovio.keyboardfile.fragments.KFSettingsShortcutsFragment;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFMenuMoreView;
import fr.telvovio.keyboardfile.views.KFMenuView;

import java.io.File;
import java.util.ArrayList;

/**
 * KFMainActivity - main class
 */
public class KFMainActivity extends KFCustomActivity implements KFActivityInterface {

    // Constants
    private static final int RESULT_DOCUMENT_TREE = 100;

    // Fragment identifiers
    public enum FragmentIdentifier {
        /**
         * Each value maps to one fragment class in getFragment. A value without a matching case
         * there makes getFragment return null. setDirectory, setDeviceDirectory, pushDirectory and
         * pushProperties then return early, while pushFragment(FragmentIdentifier) passes the null
         * on.
         */
        FRAGMENT_IDENTIFIER_FILES,
        FRAGMENT_IDENTIFIER_PROPERTIES,
        FRAGMENT_IDENTIFIER_ABOUT,
        FRAGMENT_IDENTIFIER_SETTINGS,
        FRAGMENT_IDENTIFIER_SETTINGS_GENERAL,
        FRAGMENT_IDENTIFIER_SETTINGS_SHORTCUTS
    }

    // Components
    private DrawerLayout mainDrawerLayout;
    /**
     * Outer banner container. It is made visible only after a banner loads, and hidden again on a
     * load failure or once a reward is earned. The banner view itself is added to
     * mainAdContentLayout.
     */
    private LinearLayout mainAdLayout;
    private RelativeLayout mainAdContentLayout;
    /**
     * Overlay faded in and out by showLoader. It is made VISIBLE at the start of a fade-in and
     * INVISIBLE at the end of a fade-out.
     */
    private RelativeLayout mainLoadingLayout;
    private KFMenuView mainMenuView;
    /**
     * Action menu whose listener callbacks in onCreate drive most file operations. updateDisplay
     * is called with isExternalStorage, and with the card path when one is known, to choose what
     * it shows.
     */
    private KFMenuMoreView mainMenuMoreView;

    // External storage
    private boolean isExternalStorage = false;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Components
        mainDrawerLayout = findViewById(R.id.mainDrawerLayout);
        mainAdLayout = findViewById(R.id.mainAdLayout);
        mainAdContentLayout = findViewById(R.id.mainAdContentLayout);
        // The delete button is kept only as a local, since it is wired here and never touched
        // again. Tapping it starts the rewarded-ad flow through removeAds.
        ImageButton mainAdDeleteButton = findViewById(R.id.mainAdDeleteButton);
        mainMenuView = findViewById(R.id.mainMenuView);
        mainMenuMoreView = findViewById(R.id.mainMenuMoreView);
        mainLoadingLayout = findViewById(R.id.mainLoadingLayout);

        // Delete ad
        mainAdDeleteButton.setOnClickListener(view -> {
            removeAds();
        });

        // Ads
        if (!KFUtils.getSharedPreferenceBooleanValue(this, "iap_remove_advertising")) {
            // Banner setup runs one second after onCreate, on the main looper, and only when the
            // boolean preference iap_remove_advertising is false. The container keeps its laid-out
            // visibility until the listener reports success or failure.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AdView adView = new AdView(KFMainActivity.this);
                adView.setAdUnitId(getString(R.string.banner_id));
                // The AdView goes into the inner content layout, while visibility is toggled on
                // the outer mainAdLayout, so hiding the outer layout hides the banner and its
                // surroundings together.
                mainAdContentLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mainAdLayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        mainAdLayout.setVisibility(View.GONE);
                    }
                });
                // A default request configuration is applied globally before each banner request.
                // MobileAds.setRequestConfiguration affects all later requests in the process,
                // including the rewarded ad in showRewardAd.
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
                AdRequest adRequest = new AdRequest.Builder().build();
                // The size is computed when the delayed task runs, from the window width at that
                // moment. A later rotation does not resize this banner, because no configuration
                // change code touches it.
                adView.setAdSize(getAdSize());
                adView.loadAd(adRequest);
            }, 1000);
        }

        // Drawer
        mainDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {}
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Closing either drawer clears any file selection in the visible files fragment,
                // unless its select footer is showing. A selection made in select mode therefore
                // survives opening and closing the menus.
                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    if (!filesFragment.isFooterSelectVisible()) {
                        filesFragment.deselectFiles();
                    }
                }
            }
            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // MenuView
        mainMenuView.setOnMenuViewListener(new KFMenuView.OnMenuViewListener() {
            @Override
            public void clickedDevice(KFMenuView view) {
                // The flag is cleared before anything else, so later updateGridListDisplay calls
                // keep the device layout of the action menu. A new files fragment is then set with
                // addToHistory false.
                closeMenu();
                isExternalStorage = false;

                // Update MenuMoreView
                mainMenuMoreView.updateDisplay(false);

                setDeviceDirectory(false);
            }
            @Override
            public void clickedMediaCard(KFMenuView view, String path) {
                // The card path is passed both as the folder to open and as the external storage
                // root, so the new files fragment starts at the card's root. The path also goes to
                // the action menu so it can offer write-access actions for that card.
                closeMenu();
                isExternalStorage = true;

                // Update MenuMoreView
                mainMenuMoreView.updateDisplay(true, path);

                setDirectory(path, path, false);
            }
        });

        // MenuMoreView
        mainMenuMoreView.updateDisplay(false);
        // Every callback closes the action drawer first. File actions run only when the last
        // history entry is a KFFilesFragment, and are silently ignored otherwise, for example
        // while a settings screen is shown.
        mainMenuMoreView.setOnMenuMoreViewListener(new KFMenuMoreView.OnMenuMoreViewListener() {
            @Override
            public void clickedSettings(KFMenuMoreView view) {
                closeMoreMenu();

                // Unlike onDrawerClosed, this clears the selection even in select mode, before the
                // settings fragment is pushed onto history.
                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    filesFragment.deselectFiles();
                }

                pushFragment(FragmentIdentifier.FRAGMENT_IDENTIFIER_SETTINGS, true);
            }
            @Override
            public void clickedAddFolder(KFMenuMoreView view, KFFile folderFile) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // The new folder gets the localized default name from R.string.new_folder,
                    // with null as the second argument. The folderFile passed by the menu is not
                    // used here.
                    filesFragment.addFolder(getString(R.string.new_folder), null);
                }
            }
            @Override
            public void clickedGridView(KFMenuMoreView view) {
                closeMoreMenu();
                // The choice is stored under KEY_GRID_VIEW before updateGridListDisplay refreshes
                // the menu and the visible files fragment. clickedListView below does the same
                // with false.
                KFUtils.setSharedPreferenceValue(KFMainActivity.this, KFUtils.KEY_GRID_VIEW, true);
                updateGridListDisplay();
            }
            @Override
            public void clickedListView(KFMenuMoreView view) {
                closeMoreMenu();
                KFUtils.setSharedPreferenceValue(KFMainActivity.this, KFUtils.KEY_GRID_VIEW, false);
                updateGridListDisplay();
            }
            @Override
            public void clickedSort(KFMenuMoreView view) {
                closeMoreMenu();

                KFSortDialog sortDialog = new KFSortDialog(KFMainActivity.this);
                // The chosen sortType is not read here; the listener only triggers a redisplay of
                // the menu and the current list.
                sortDialog.setOnSortDialogListener((sortType) -> {
                    updateGridListDisplay();
                });
                sortDialog.show();
            }
            @Override
            public void clickedEnableWriteAccess(KFMenuMoreView view, String path) {
                closeMoreMenu();
                // An empty or null path ends the flow inside grantExternalStorageAccess without
                // any dialog.
                grantExternalStorageAccess(path);
            }
            @Override
            public void clickedDisableWriteAccess(KFMenuMoreView view) {
                closeMoreMenu();
                revokeExternalStorageAccess();
            }
            @Override
            public void clickedSelect(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    filesFragment.selectMore();
                }
            }
            @Override
            public void clickedMove(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // The clipboard is cleared before each add, so it holds one move or copy at a
                    // time. The entry is tagged with the fragment's storage type, and the copy
                    // view is refreshed to show the new contents.
                    KFClipboardHelper.sharedInstance().clear();
                    KFClipboardHelper.sharedInstance().add(KFClipboardHelper.KFClipboardType.KFClipboardTypeMove,
                            file,
                            filesFragment.getStorageType());
                    filesFragment.updateCopyViewDisplay();
                }
            }
            @Override
            public void clickedCopy(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // Same sequence as clickedMove, but the entry is recorded as a copy, so the
                    // source is kept after pasting.
                    KFClipboardHelper.sharedInstance().clear();
                    KFClipboardHelper.sharedInstance().add(KFClipboardHelper.KFClipboardType.KFClipboardTypeCopy,
                            file,
                            filesFragment.getStorageType());
                    filesFragment.updateCopyViewDisplay();
                }
            }
            @Override
            public void clickedShare(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    filesFragment.share(file);
                }
            }
            @Override
            public void clickedProperties(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    filesFragment.properties(file);
                }
            }
            @Override
            public void clickedRename(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // Rename starts with null for both optional arguments and leaves any prompting
                    // to the fragment.
                    filesFragment.rename(file, null, null);
                }
            }
            @Override
            public void clickedSelectMore(KFMenuMoreView view, KFFile file) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // This does the same as clickedSelect: both enter multi-selection through
                    // selectMore and ignore the file argument.
                    filesFragment.selectMore();
                }
            }
            @Override
            public void clickedDelete(KFMenuMoreView view, ArrayList<KFFile> filesToDelete) {
                closeMoreMenu();

                if (historyFragment != null &&
                        historyFragment.size() > 0 &&
                        historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
                    KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
                    // The list comes from the menu as is; an empty list still reaches the
                    // fragment's delete.
                    filesFragment.delete(filesToDelete);
                }
            }
        });

        // Set directory
        setDeviceDirectory(false);
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from the display width
     * in dp, minus 40 dp. Example: 1080 px at density 2.625 gives 411.43, truncated to 411 dp, so
     * the banner is requested 371 dp wide.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density converts to dp, and the int cast truncates toward zero.
        int adWidth = (int) (widthPixels / density);

        // Ajust width
        adWidth -= 40;

        // Return ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Orientation change
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the visible files fragment is told the new orientation; other fragments kept in
        // history receive nothing here.
        if (historyFragment != null &&
                historyFragment.size() > 0 &&
                historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
            KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
            filesFragment.configurationChanged(newConfig.orientation);
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param resultData
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the document-tree picker result is handled. A cancelled picker, or any result other
        // than RESULT_OK, leaves the stored URI and the menu as they were.
        if (requestCode == RESULT_DOCUMENT_TREE && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            if (treeUri != null) {
                // The URI is saved before checkSDCardWriteAccess runs and removed again in both
                // failure branches, so a rejected pick leaves no stored URI behind. Each failure
                // reopens the request dialog with a retry button.
                KFUtils.setSharedPreferenceValue(this, KFUtils.KEY_STORAGE_URI, treeUri.toString());
                if (KFFileUtils.checkSDCardWriteAccess(this, mainMenuMoreView.getExternalStoragePath(), false)) {
                    // Persist access permissions
                    final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Only the read and write grant bits that the picker returned are kept. Taking
                    // them as persistable lets the grant outlast this process and device restarts.
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    // Update MenuMoreView
                    mainMenuMoreView.updateDisplay(true);
                } else {
                    // Error
                    KFUtils.removeSharedPreference(this, KFUtils.KEY_STORAGE_URI);

                    // Show dialog
                    showExternalStorageWriteAccessDialog(getString(R.string.request_write_access_error_location),
                            getString(R.string.retry));
                }

            } else {
                // Error
                KFUtils.removeSharedPreference(this, KFUtils.KEY_STORAGE_URI);

                // Show dialog
                showExternalStorageWriteAccessDialog(getString(R.string.request_write_access_error_location),
                        getString(R.string.retry));
            }
        }
    }

    /**
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Keys go to the action menu while it is open, and otherwise to the visible files
        // fragment. The event is always passed on to the superclass too, so default key handling
        // still runs.
        if (isMoreMenuOpen()) {
            mainMenuMoreView.keyEvent(event);
        } else if (historyFragment.size() > 0 &&
                historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
            KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
            filesFragment.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * @param message
     * @param positiveText
     */
    private void showExternalStorageWriteAccessDialog(String message, String positiveText) {
        // The dialog has a single neutral button labelled with the caller's positiveText. Pressing
        // it opens the document-tree picker under RESULT_DOCUMENT_TREE so onActivityResult can
        // recognise the reply.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.request_write_access));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                positiveText,
                (dialog, whichButton) -> {
                    // Access permissions for external SD card
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, RESULT_DOCUMENT_TREE);
                });
        alertDialog.show();
    }

    /**
     * @param path
     */
    private void grantExternalStorageAccess(String path) {
        // A null or empty path returns with no dialog. Past this check the path is not used; the
        // card is chosen in the picker itself.
        if (path == null || path.length() == 0) {
            return;
        }

        // Show dialog
        showExternalStorageWriteAccessDialog(getString(R.string.request_write_access_message), getString(R.string.ok));
    }

    private void revokeExternalStorageAccess() {
        // Only the OK button removes the stored storage URI and refreshes the action menu in
        // external mode; Cancel changes nothing.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.revoke_write_access));
        alertDialog.setMessage(getResources().getString(R.string.revoke_write_access_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (dialog, whichButton) -> {
            // Do nothing
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.ok),
                (dialog, whichButton) -> {
            // Remove access permissions
            KFUtils.removeSharedPreference(this, KFUtils.KEY_STORAGE_URI);

            // Update MenuMoreView
            mainMenuMoreView.updateDisplay(true);
        });
        alertDialog.show();
    }

    private void removeAds() {
        // Removing the banner always goes through a rewarded ad; no purchase flow is started here.
        showRewardAd();
    }


    private void showRewardAd() {

        // The loader is shown at once and faded out on a fixed five-second timer. That timer runs
        // whether the rewarded ad loads, fails or is still on screen.
        showLoader(true);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showLoader(false);
        }, 5000);

        AdRequest adRequest = new AdRequest.Builder().build();
        // A failed load leaves only the timer to hide the loader. A loaded ad is shown right away,
        // and the banner layout is hidden only when the reward callback fires.
        RewardedAd.load(this,
                getString(R.string.reward_id),
                adRequest,
                new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {}
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                rewardedAd.show(KFMainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Hide the banner once the reward is earned
                        mainAdLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * @param visible
     */
    @Override
    public void showLoader(boolean visible) {
        // Fades the overlay's alpha from 0 to 1 when showing and from 1 to 0 when hiding, over
        // KFUtils.ANIMATION_DURATION. It always starts from the start value, whatever the current
        // alpha is.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mainLoadingLayout,
                "alpha",
                visible ? 0.0f : 1.0f,
                visible ? 1.0f : 0.0f);
        objectAnimator.setDuration(KFUtils.ANIMATION_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // VISIBLE is set before a fade-in so the fade can be seen. INVISIBLE is set after
                // a fade-out so the transparent overlay no longer takes touches.
                if (visible) mainLoadingLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (!visible) mainLoadingLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {}
            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {}
        });

        animatorSet.start();
    }

    /**
     * Update GridView
     */
    @Override
    public void updateGridListDisplay() {

        // Update menu more
        mainMenuMoreView.updateDisplay(isExternalStorage);

        // The menu is refreshed with the one-argument updateDisplay, which passes no card path,
        // and then the visible files fragment redraws in the stored grid or list mode.
        if (historyFragment != null &&
                historyFragment.size() > 0 &&
                historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment) {
            KFFilesFragment filesFragment = (KFFilesFragment) historyFragment.get(historyFragment.size() - 1);
            filesFragment.updateGridListDisplay();
        }
    }

    /**
     * Lock menus
     */
    @Override
    public void lockMenus() {
        // The lock mode is set without a gravity, so both the navigation drawer and the action
        // drawer stay closed until unlockMenus.
        this.mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Unlock menus
     */
    @Override
    public void unlockMenus() {
        this.mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Full loading MoreMenu
     *
     * @param folderFile
     */
    @Override
    public void loadMoreMenu(KFFile folderFile) {
        // A null folder is ignored, and the menu keeps whatever it loaded before.
        if (folderFile == null) {
            return;
        }

        // Update menu more
        mainMenuMoreView.loadFolder(folderFile);
    }

    /**
     * Open menu
     */
    @Override
    public void openMenu() {
        this.mainDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Open more menu
     *
     * @param file
     */
    @Override
    public void openMoreMenu(KFFile file) {

        // With a null file the drawer opens showing whatever the menu last loaded. toggleMoreMenu
        // relies on this through the private no-argument overload.
        if (file != null) {
            mainMenuMoreView.loadFile(file);
        }

        this.mainDrawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * Open more menu
     */
    private void openMoreMenu() {
        openMoreMenu(null);
    }

    /**
     * Close menu
     */
    public void closeMenu() {
        this.mainDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Close more menu
     */
    public void closeMoreMenu() {
        this.mainDrawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Toggle more menu
     */
    @Override
    public void toggleMoreMenu() {
        // Checks the GravityCompat.END drawer, the same one that openMoreMenu and closeMoreMenu
        // use.
        if (this.mainDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeMoreMenu();
        } else {
            openMoreMenu();
        }
    }

    /**
     * Return more menu status
     *
     * @return
     */
    @Override
    public boolean isMoreMenuOpen() {
        return this.mainDrawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public void backAction() {

        // Back works in this order: close the action menu first, then leave select mode in the
        // visible files fragment, and only then pop the fragment history.
        if (isMoreMenuOpen()) {
            closeMoreMenu();
        } else if (historyFragment != null &&
                historyFragment.size() > 0 &&
                historyFragment.get(historyFragment.size() - 1) instanceof KFFilesFragment &&
                ((KFFilesFragment) historyFragment.get(historyFragment.size() - 1)).isFooterSelectVisible()) {
            // Close footer select
            ((KFFilesFragment) historyFragment.get(historyFragment.size() - 1)).showFooterSelect(false);
        } else {
            // Pop fragment
            popFragment(true);
        }
    }

    /**
     * @param fragmentIdentifier
     * @return
     */
    private Fragment getFragment(FragmentIdentifier fragmentIdentifier) {

        // Builds a new fragment on every call and gives it this activity as its interface. The
        // result is null only for an identifier with no case.
        Fragment fragment = null;

        switch (fragmentIdentifier) {
            case FRAGMENT_IDENTIFIER_FILES: {
                fragment = new KFFilesFragment();
                ((KFFilesFragment) fragment).setActivityInterface(this);
                break;
            }
            case FRAGMENT_IDENTIFIER_PROPERTIES: {
                fragment = new KFPropertiesFragment();
                ((KFPropertiesFragment) fragment).setActivityInterface(this);
                break;
            }
            case FRAGMENT_IDENTIFIER_SETTINGS: {
                fragment = new KFSettingsFragment();
                ((KFSettingsFragment) fragment).setActivityInterface(this);
                break;
            }
            case FRAGMENT_IDENTIFIER_ABOUT: {
                fragment = new KFAboutFragment();
                ((KFAboutFragment) fragment).setActivityInterface(this);
                break;
            }
            case FRAGMENT_IDENTIFIER_SETTINGS_GENERAL: {
                fragment = new KFSettingsGeneralFragment();
                ((KFSettingsGeneralFragment) fragment).setActivityInterface(this);
                break;
            }
            case FRAGMENT_IDENTIFIER_SETTINGS_SHORTCUTS: {
                fragment = new KFSettingsShortcutsFragment();
                ((KFSettingsShortcutsFragment) fragment).setActivityInterface(this);
                break;
            }
        }

        return fragment;
    }

    /**
     * @param fragmentIdentifier
     * @param addToHistory
     */
    @Override
    public void pushFragment(FragmentIdentifier fragmentIdentifier, boolean addToHistory) {

        // Get fragment
        Fragment fragment = getFragment(fragmentIdentifier);

        // Push
        pushFragment(fragment, addToHistory);
    }

    /**
     * @param path
     * @param addToHistory
     */
    @Override
    public void setDirectory(String path, String externalStoragePath, boolean addToHistory) {

        // Get fragment
        KFFilesFragment filesFragment = (KFFilesFragment) getFragment(FragmentIdentifier.FRAGMENT_IDENTIFIER_FILES);
        // The path string is wrapped in a new KFFile. The fragment goes through setFragment rather
        // than pushFragment, with the caller's addToHistory flag.
        if (filesFragment == null) {
            return;
        }

        // Set path
        filesFragment.setActivityInterface(this);
        filesFragment.setFolderFile(new KFFile(new File(path)));
        filesFragment.setExternalStoragePath(externalStoragePath);

        // Set
        setFragment(filesFragment, addToHistory);
    }

    /**
     * @param addToHistory
     */
    @Override
    public void setDeviceDirectory(boolean addToHistory) {

        // Get fragment
        KFFilesFragment filesFragment = (KFFilesFragment) getFragment(FragmentIdentifier.FRAGMENT_IDENTIFIER_FILES);
        // Unlike setDirectory, no folder file or external storage path is given to the fragment
        // before it is set.
        if (filesFragment == null) {
            return;
        }

        // Set path
        filesFragment.setActivityInterface(this);

        // Set
        setFragment(filesFragment, addToHistory);
    }

    /**
     * @param folderFile
     * @param addToHistory
     */
    @Override
    public void pushDirectory(KFFile folderFile, String externalStoragePath, boolean addToHistory) {

        // Get fragment
        KFFilesFragment filesFragment = (KFFilesFragment) getFragment(FragmentIdentifier.FRAGMENT_IDENTIFIER_FILES);
        // Takes an existing KFFile instead of a path, and goes through pushFragment with the
        // caller's addToHistory flag.
        if (filesFragment == null) {
            return;
        }

        // Set path
        filesFragment.setActivityInterface(this);
        filesFragment.setFolderFile(folderFile);
        filesFragment.setExternalStoragePath(externalStoragePath);

        // Push
        pushFragment(filesFragment, addToHistory);
    }

    /**
     * @param file
     * @param externalStoragePath
     */
    @Override
    public void pushProperties(KFFile file, String externalStoragePath) {

        // Get fragment
        KFPropertiesFragment propertiesFragment = (KFPropertiesFragment) getFragment(FragmentIdentifier.FRAGMENT_IDENTIFIER_PROPERTIES);
        // The properties screen is always pushed with addToHistory true, whatever screen is shown.
        if (propertiesFragment == null) {
            return;
        }

        // Set path
        propertiesFragment.setFileOrFolder(file);
        propertiesFragment.setExternalStoragePath(externalStoragePath);

        // Push
        pushFragment(propertiesFragment, true);
    }

    @Override
    public void updateTheme() {

        // Walks every fragment in history, not only the visible one, so file lists further back
        // also get the theme. Other fragment types are skipped.
        if (historyFragment == null) {
            return;
        }

        // Update fragments
        for (Fragment fragment: historyFragment) {
            if (fragment instanceof KFFilesFragment) {
                ((KFFilesFragment) fragment).updateTheme();
            }
        }
    }

    @Override
    public void updateMenu() {
        // Reloads the navigation menu's data; the action menu is not touched.
        mainMenuView.reloadDatas();
    }
}
