/*
 * Shows the keyboard shortcuts screen, which has only a header and a toolbar. construct binds
 * both, locks the menus, sets the title and sends the toolbar's back action to the activity
 * interface; any other content comes from the fragment_settings_shortcuts layout.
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
import fr.telvovio.keyboardfile.views.KFHeaderView;
import fr.telvovio.keyboardfile.views.KFToolBarDefault;

public class KFSettingsShortcutsFragment extends Fragment {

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
    return inflater.inflate(R.layout.fragment_settings_shortcuts, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    construct();
  }

  private void construct() {
    // Without an inflated view there is nothing to bind, so the title and back button stay unset.
    if (getView() == null) return;

    KFHeaderView headerView            = getView().findViewById(R.id.settingsShortcutsHeaderView);
    KFToolBarDefault toolBar           = getView().findViewById(R.id.settingsShortcutsToolBar);

    // Like the other settings screens, this one keeps the menus locked while it is shown; the back
    // action is a no-op while activityInterface is null.
    if  (activityInterface != null) activityInterface.lockMenus();

    // Header view
    headerView.setTitle(getString(R.string.keyboard_shortcuts));

    // ToolBar
    toolBar.setOnToolBarDefaultListener(kfToolBar -> {
      if  (activityInterface != null) activityInterface.back();
    });
  }
}
