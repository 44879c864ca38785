/*
 * Shows the settings menu with three entries. construct binds the views, locks the menus, sets the
 * header title and routes the back button to the activity interface. It also links each entry to
 * an action that asks the activity interface to push the general settings, shortcuts or about
 * screen.
 */
package fr.telvovio.keyboardfile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.activities.KFMainActivity;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.views.KFHeaderView;
import fr.telvovio.keyboardfile.views.KFSettingsItemView;
import fr.telvovio.keyboardfile.views.KFToolBarDefault;

public class KFSettingsFragment extends Fragment {

  /**
   * Set by the owner before use. While it is null, the back button and all three actions do
   * nothing.
   */
  private KFActivityInterface activityInterface;

  public void setActivityInterface(KFActivityInterface activityInterface) {
    this.activityInterface = activityInterface;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    construct();
  }

  private void construct() {
    // Without an inflated view nothing is bound and no listeners are attached.
    if (getView() == null) return;

    KFHeaderView headerView          = getView().findViewById(R.id.settingsHeaderView);
    KFToolBarDefault toolBar         = getView().findViewById(R.id.settingsToolBar);
    KFSettingsItemView generalItem   = getView().findViewById(R.id.settingsGeneralItem);
    KFSettingsItemView shortcutsItem = getView().findViewById(R.id.settingsShortcutsItem);
    KFSettingsItemView aboutItem     = getView().findViewById(R.id.settingsAboutItem);

    // Menus stay locked while the settings screens are shown.
    if  (activityInterface != null) activityInterface.lockMenus();

    // Header view
    headerView.setTitle(getString(R.string.settings));

    // ToolBar
    toolBar.setOnToolBarDefaultListener(kfToolBar -> {
      if  (activityInterface != null) activityInterface.back();
    });

    // General item
    generalItem.setOnClickListener(view -> generalAction());

    // Shortcuts item
    shortcutsItem.setOnClickListener(view -> shortcutsAction());

    // About item
    aboutItem.setOnClickListener(view -> aboutAction());
  }

  /**
   * Pushes the general settings screen; the true flag passed to pushFragment is shared by all
   * three actions.
   */
  public void generalAction() {
    if (activityInterface != null)
      activityInterface.pushFragment(KFMainActivity.FragmentIdentifier.FRAGMENT_IDENTIFIER_SETTINGS_GENERAL, true);
  }

  /**
   * Same pattern as generalAction, pushing the keyboard shortcuts screen.
   */
  public void shortcutsAction() {
    if (activityInterface != null)
      activityInterface.pushFragment(KFMainActivity.FragmentIdentifier.FRAGMENT_IDENTIFIER_SETTINGS_SHORTCUTS, true);
  }

  /**
   * Same pattern, pushing the about screen.
   */
  public void aboutAction() {
    if (activityInterface != null)
      activityInterface.pushFragment(KFMainActivity.FragmentIdentifier.FRAGMENT_IDENTIFIER_ABOUT, true);
  }
}
