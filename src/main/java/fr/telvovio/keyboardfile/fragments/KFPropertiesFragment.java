/*
 * Shows the properties screen for one KFFile: name, icon or thumbnail, contents count or file
 * type, size, modified date, location and permissions. The owner sets the item, storage path and
 * activity interface before the activity is created. onActivityCreated then runs construct, which
 * binds every view, locks the menus, applies the theme, wires the back button and fills the rows
 * through reloadDatas. For a folder, the size is summed on a background GetFolderSizeTask, and its
 * onPostExecute hides the loader and writes the size row.
 */
package fr.telvovio.keyboardfile.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;
import fr.telvovio.keyboardfile.interfaces.KFActivityInterface;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFAsyncTask;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFHeaderView;
import fr.telvovio.keyboardfile.views.KFPropertyItemView;
import fr.telvovio.keyboardfile.views.KFToolBarDefault;

import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class KFPropertiesFragment extends Fragment {

  private Context context;
  private KFActivityInterface activityInterface;

  /**
   * May stay null, in which case reloadDatas returns early and every row keeps its layout
   * defaults; it is read once, when construct runs.
   */
  private KFFile fileOrFolder;
  /**
   * Root path of a media card; when non-empty it is swapped for the media_card label in the
   * location row, otherwise the primary external storage root is swapped for the device label.
   */
  private String externalStoragePath;

  public void setFileOrFolder(KFFile fileOrFolder) {
    this.fileOrFolder = fileOrFolder;
  }

  public void setExternalStoragePath(String path) {
    this.externalStoragePath = path;
  }

  public void setActivityInterface(KFActivityInterface activityInterface) {
    this.activityInterface = activityInterface;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for theme checks, color lookups, thumbnails and size strings, including the ones
    // GetFolderSizeTask formats after its background work.
    this.context = context;
  }

  private LinearLayout propertiesLayout;
  private KFHeaderView propertiesHeaderView;
  private RelativeLayout propertiesThumbnailBackgroundLayout;
  private ImageView
      propertiesFolderIconImageView,
  propertiesThumbnailImageView;
  private TextView propertiesIconTextView;
  private KFPropertyItemView
      propertiesNamePropertyItemView,
  propertiesContentsPropertyItemView,
  propertiesFileTypePropertyItemView,
  propertiesModifiedDatePropertyItemView,
  propertiesSizePropertyItemView,
  propertiesLocationPropertyItemView,
  propertiesPermissionPropertyItemView;
  private ProgressBar propertiesSizeLoader;
  private KFToolBarDefault propertiesToolBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    return inflater.inflate(R.layout.fragment_properties, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    construct();
  }

  private void construct() {
    // Without an inflated view there is nothing to bind, and every later step dereferences the
    // view fields set below.
    if (getView() == null) return;

    propertiesLayout = getView().findViewById(R.id.propertiesLayout);
    propertiesHeaderView = getView().findViewById(R.id.propertiesHeaderView);
    propertiesThumbnailBackgroundLayout   = getView().findViewById(R.id.propertiesThumbnailBackgroundLayout);
    propertiesFolderIconImageView         = getView().findViewById(R.id.propertiesFolderIconImageView);
    propertiesIconTextView                = getView().findViewById(R.id.propertiesIconTextView);
    propertiesThumbnailImageView          = getView().findViewById(R.id.propertiesThumbnailImageView);
    propertiesNamePropertyItemView        = getView().findViewById(R.id.propertiesNamePropertyItemView);
    propertiesContentsPropertyItemView    = getView().findViewById(R.id.propertiesContentsPropertyItemView);
    propertiesFileTypePropertyItemView    = getView().findViewById(R.id.propertiesFileTypePropertyItemView);
    propertiesModifiedDatePropertyItemView = getView().findViewById(R.id.propertiesModifiedDatePropertyItemView);
    propertiesSizePropertyItemView        = getView().findViewById(R.id.propertiesSizePropertyItemView);
    propertiesSizeLoader                  = getView().findViewById(R.id.propertiesSizeLoader);
    propertiesLocationPropertyItemView    = getView().findViewById(R.id.propertiesLocationPropertyItemView);
    propertiesPermissionPropertyItemView  = getView().findViewById(R.id.propertiesPermissionPropertyItemView);
    propertiesToolBar                     = getView().findViewById(R.id.propertiesToolBar);
    
    // Menus stay locked while this screen is shown; unlocking is left to the activity interface.
    if (activityInterface != null) activityInterface.lockMenus();

    // updateTheme touches the bound views, so it must follow the lookups above or it would throw a
    // NullPointerException.
    updateTheme();

    // Set header view
    propertiesHeaderView.setTitle(getString(R.string.properties));
    propertiesHeaderView.setTitleBold(true);
    propertiesHeaderView.showSeparator(true);
    
    // Set ToolBar
    propertiesToolBar.setOnToolBarDefaultListener(toolBarDefault -> {
      if  (activityInterface != null) activityInterface.back();
    });
    
    // Runs last so that every view field it writes is already bound.
    reloadDatas();
  }

  /**
   * Picks one of two palettes from KFUtils.isDarkTheme: a black page with a white thumbnail
   * backdrop and the dark folder icon, or a white page with a light gray backdrop and the normal
   * folder icon.
   */
  public void updateTheme() {
    if (KFUtils.isDarkTheme(context)) {
      propertiesHeaderView.loadBlackTheme();
      propertiesThumbnailBackgroundLayout.setBackgroundColor(Color.WHITE);
      propertiesFolderIconImageView.setImageResource(R.drawable.folder_large_dark);
      propertiesLayout.setBackgroundColor(Color.BLACK);
      propertiesToolBar.loadBlackTheme();
    }
    else {
      propertiesHeaderView.loadWhiteTheme();
      propertiesThumbnailBackgroundLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
      propertiesFolderIconImageView.setImageResource(R.drawable.folder_large);
      propertiesLayout.setBackgroundColor(Color.WHITE);
      propertiesToolBar.loadWhiteTheme();
    }
  }

  /**
   * Folders and files share the name, date, location and permission rows; the branch below
   * switches which icon view and which of the contents and type rows are visible.
   */
  private void reloadDatas() {
    if (fileOrFolder == null) return;

    if (fileOrFolder.isFolder()) {
      // Folder
      propertiesFolderIconImageView.setVisibility(View.VISIBLE);
      propertiesIconTextView.setVisibility(View.GONE);
      propertiesThumbnailImageView.setVisibility(View.GONE);
      propertiesContentsPropertyItemView.setVisibility(View.VISIBLE);
      propertiesFileTypePropertyItemView.setVisibility(View.GONE);

      // Contents
      propertiesContentsPropertyItemView.setValue(KFFileUtils.getNbFilesString(context, fileOrFolder));

      // Size
      propertiesSizeLoader.setVisibility(View.VISIBLE);
      // Each call starts a fresh task; the loader stays visible until that task's onPostExecute
      // hides it.
      new GetFolderSizeTask().startTask();

    } else {
      // File
      propertiesFolderIconImageView.setVisibility(View.GONE);
      propertiesIconTextView.setVisibility(View.VISIBLE);
      propertiesThumbnailImageView.setVisibility(View.GONE);
      // The tag is cleared here and set to the file only when a thumbnail is requested below, so a
      // file with no thumbnail keeps no earlier value.
      propertiesThumbnailImageView.setTag(null);
      propertiesContentsPropertyItemView.setVisibility(View.GONE);
      propertiesFileTypePropertyItemView.setVisibility(View.VISIBLE);

      // Icon text
      String extension = "." + FilenameUtils.getExtension(fileOrFolder.getName());
      propertiesIconTextView.setText(extension);

      // Thumbnail
      if (!fileOrFolder.getName().startsWith(".") && fileOrFolder.getFile() != null) {
        propertiesThumbnailImageView.setTag(fileOrFolder.getFile());

        // The extension is lowercased with Locale.ROOT before the MimeTypeMap lookup, so
        // "CLIP.MP4" becomes "mp4" and still matches "video/mp4".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(fileOrFolder.getName()).toLowerCase(Locale.ROOT));

        // Video
        if (mimeType != null && mimeType.startsWith("video")) {
          KFThumbnailHelper.getInstance(context).loadVideoThumbnail(fileOrFolder.getFile(), propertiesThumbnailImageView, null, true);

        // Image
        } else if (mimeType != null && mimeType.startsWith("image")) {
          KFThumbnailHelper.getInstance(context).loadImageThumbnail(context, fileOrFolder.getFile(), propertiesThumbnailImageView, null, true);
        }
      }

      // File type
      propertiesFileTypePropertyItemView.setValue(FilenameUtils.getExtension(fileOrFolder.getName()));

      // Size
      propertiesSizePropertyItemView.setValue(KFFileUtils.getFileSizeString(context, fileOrFolder));
    }

    // Name
    propertiesNamePropertyItemView.setValue(fileOrFolder.getName());

    // Last modified
    if (fileOrFolder.getFile() != null) {
      propertiesModifiedDatePropertyItemView.setVisibility(View.VISIBLE);
      propertiesModifiedDatePropertyItemView.setValue(KFFileUtils.getFileLastModifiedFullDateString(fileOrFolder));
    }

    // Location
    String value = "";
    if (fileOrFolder.getFile() != null) {
      if (externalStoragePath != null && externalStoragePath.length()  > 0)
        value = fileOrFolder.getFile().getAbsolutePath().replace(externalStoragePath, getString(R.string.media_card));
      else
        value = fileOrFolder.getFile().getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.device));
    }
    propertiesLocationPropertyItemView.setValue(value);

    // Permissions
    if (fileOrFolder.getFile() != null) {
      propertiesPermissionPropertyItemView.setVisibility(View.VISIBLE);
      propertiesPermissionPropertyItemView.setValue(KFFileUtils.getFilePermissionsString(context, fileOrFolder));
    }
  }

  /**
   * Sums a folder's size in the background; doInBackground stores the total in folderSize, and
   * onPostExecute reads it to update the size row.
   */
  private class GetFolderSizeTask extends KFAsyncTask {

    /**
     * Stays null when there is no backing File; onPostExecute then reports 0.
     */
    private BigInteger folderSize;

    @Override
    protected Void doInBackground(Void... params) {
      // Delays the directory walk by KFUtils.ANIMATION_DURATION, so the loader is visible for at
      // least that long.
      SystemClock.sleep(KFUtils.ANIMATION_DURATION);

      if (fileOrFolder != null && fileOrFolder.getFile() != null) {
        // Sums the sizes of every file under the folder recursively; a BigInteger cannot overflow
        // while summing.
        folderSize = FileUtils.sizeOfDirectoryAsBigInteger(fileOrFolder.getFile());
      }
      return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // The task can finish after the fragment's view is destroyed; in that case the view fields
      // are not updated.
      if (getView() == null) return;

      propertiesSizeLoader.setVisibility(View.GONE);
      propertiesSizePropertyItemView.setValue(KFFileUtils.getSizeString(context, folderSize != null ? folderSize.longValue() : 0));
    }
  }
}
