/*
 * Runs KFFilesFragment.reloadDatas only once the external storage read and write permissions are
 * held. reloadDatasWithPermissionCheck either reloads at once or has the fragment request both
 * permissions under request code 0. onRequestPermissionsResult, which must receive the fragment's
 * permission results, reloads only when PermissionUtils.verifyPermissions accepts the grant
 * results for that code.
 */
package fr.telvovio.keyboardfile.fragments;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class KFFilesFragmentPermissionsDispatcher {
  
  private static final String[] PERMISSION_RELOADDATAS = new String[] {
      "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_RELOADDATAS = 0;

  private KFFilesFragmentPermissionsDispatcher() {
  }

  static void reloadDatasWithPermissionCheck(KFFilesFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_RELOADDATAS)) {
      target.reloadDatas();
    } else {
      target.requestPermissions(PERMISSION_RELOADDATAS, REQUEST_RELOADDATAS);
    }
  }
  /**
   * Codes other than REQUEST_RELOADDATAS are ignored, so results from the fragment's other
   * permission requests pass through harmlessly.
   */
  static void onRequestPermissionsResult(KFFilesFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_RELOADDATAS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.reloadDatas();
        }
        break;
      default:
        break;
    }
  }
}
