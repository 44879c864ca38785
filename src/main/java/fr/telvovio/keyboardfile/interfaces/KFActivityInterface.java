/*
 * Declares what a hosting activity offers the rest of the app: menu control, theme and grid or
 * list refresh, directory, properties and fragment navigation, a loader toggle and back
 * navigation. Navigation calls take an addToNavigationStack flag that chooses whether the step
 * joins the navigation stack.
 */
package fr.telvovio.keyboardfile.interfaces;

import fr.telvovio.keyboardfile.activities.KFMainActivity;
import fr.telvovio.keyboardfile.models.KFFile;

public interface KFActivityInterface {

    void updateMenu();
    void openMenu();
    void lockMenus();
    void unlockMenus();
    void loadMoreMenu(KFFile kffile);
    void updateTheme();

    void updateGridListDisplay();
    void setDirectory(String directoryPath, String externalStoragePath, boolean addToNavigationStack);
    void setDeviceDirectory(boolean addToNavigationStack);
    void pushDirectory(KFFile kfFile, String externalStoragePath, boolean addToNavigationStack);
    void openMoreMenu(KFFile kffile);
    void toggleMoreMenu();
    boolean isMoreMenuOpen();
    void pushProperties(KFFile kfFile, String externalStoragePath);
    void pushFragment(KFMainActivity.FragmentIdentifier identifier, boolean addToNavigationStack);
    void showLoader(boolean show);
    void back();
}
