/*
 * Holds the general settings as three switches: dark theme, show hidden files and show folders
 * first. construct binds the switches and attaches their listeners. Each listener stores the new
 * value through KFUtils and then asks the activity interface to refresh the theme or the file
 * grid. reloadDatas then sets each switch from the stored value, so the screen opens in step with
 * the saved settings.
 */
package fr.telvovio.keyboardfile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFHeaderView;
import fr.telvovio.keyboardfile.views.KFSwitchView;
import fr.telvovio.keyboardfile.views.KFToolBarDefault;

public class KFSettingsGeneralFragment extends Fragment {

  /**
   * Kept from onAttach; the KFUtils setters and getters read and store the preferences through it.
   */
  private Context context;
  private KFActivityInterface activityInterface;

  public void setActivityInterface(KFActivityInterface activityInterface) {
    this.activityInterface = activityInterface;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  /**
   * Fields rather than locals, because reloadDatas sets them after construct has bound them.
   */
  private KFSwitchView
  settingsGeneralDarkThemeSwitch,
  settingsGeneralShowHiddenFilesSwitch,
  settingsGeneralShowFoldersFirstSwitch;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    return inflater.inflate(R.layout.fragment_settings_general, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    construct();
  }

  private void construct() {
    if (getView() == null) return;

    KFHeaderView headerView = getView().findViewById(R.id.settingsGeneralHeaderView);
    settingsGeneralDarkThemeSwitch         = getView().findViewById(R.id.settingsGeneralDarkThemeSwitch);
    settingsGeneralShowHiddenFilesSwitch   = getView().findViewById(R.id.settingsGeneralShowHiddenFilesSwitch);
    settingsGeneralShowFoldersFirstSwitch  = getView().findViewById(R.id.settingsGeneralShowFoldersFirstSwitch);
    KFToolBarDefault toolBar               = getView().findViewById(R.id.settingsGeneralToolBar);

    if  (activityInterface != null) activityInterface.lockMenus();

    // Header view
    headerView.setTitle(getString(R.string.general));

    // Dark theme switch
    settingsGeneralDarkThemeSwitch.setOnSwitchViewListener((switchView, checked) -> {

      // Saves the choice first, so that updateTheme already reads the new value when the activity
      // reapplies the theme.
      KFUtils.setDarkTheme(context, checked);
      if (activityInterface != null) activityInterface.updateTheme();

    });

    // Show hidden files switch
    settingsGeneralShowHiddenFilesSwitch.setOnSwitchViewListener((switchView, checked) -> {

      KFUtils.setShowHiddenFiles(context, checked);
      // Hidden files change which entries are listed, so the grid or list display is refreshed
      // rather than the theme.
      if (activityInterface != null) activityInterface.updateGridListDisplay();

    });

    // Show folders first switch
    settingsGeneralShowFoldersFirstSwitch.setOnSwitchViewListener((switchView, checked) -> {

      KFUtils.setShowFoldersFirst(context, checked);
      // The ordering preference also takes effect only through a refresh of the grid or list
      // display.
      if (activityInterface != null) activityInterface.updateGridListDisplay();

    });

    // ToolBar
    toolBar.setOnToolBarDefaultListener(kfToolBar -> {
      if  (activityInterface != null) activityInterface.back();
    });

    // Runs after the listeners are attached; whether setChecked fires them again depends on
    // KFSwitchView.
    reloadDatas();
  }

  /**
   * Must run after construct has bound the switches, or the setChecked calls throw a
   * NullPointerException.
   */
  private void reloadDatas() {
    settingsGeneralDarkThemeSwitch.setChecked(KFUtils.isDarkTheme(context));
    settingsGeneralShowHiddenFilesSwitch.setChecked(KFUtils.mustShowHiddenFiles(context));
    settingsGeneralShowFoldersFirstSwitch.setChecked(KFUtils.mustShowFoldersFirst(context));
  }
}
