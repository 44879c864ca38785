package fr.telvovio.keyboardfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.telvovio.keyboardfile.activities.KFMainActivity;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs KFMainActivity the way a user does, on real files in the storage folder Robolectric gives
 * the app: taps on its views, keys through dispatchKeyEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KFActivityTestCase.ShadowVolumesContextImpl.class)
public abstract class KFActivityTestCase {

    /**
     * The device's volumes as Android lists them: Robolectric lists the primary storage only, so a
     * media card the test adds is listed after it.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowVolumesContextImpl extends ShadowContextImpl {
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File device = getExternalFilesDir(type);
            return card == null ? new File[] {device} : new File[] {device, new File(card, "Android/data/fr.telvovio.keyboardfile/files")};
        }
    }

    protected File storage;
    protected ActivityController<KFMainActivity> controller;
    protected KFMainActivity activity;

    @Before
    public void setUpStorage() throws Exception {
        // All-files access reads as granted once a storage volume is known.
        ShadowEnvironment.addExternalDir("device");
        storage = Environment.getExternalStorageDirectory();
        // Background work of the app's tasks runs at once; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowVolumesContextImpl.card = null;
        // The thumbnail cache lives as long as the process: each test is a new one.
        Field thumbnailHelper = KFThumbnailHelper.class.getDeclaredField("instance");
        thumbnailHelper.setAccessible(true);
        thumbnailHelper.set(null, null);
    }

    /** A removable volume, as a media card in the device. */
    protected File addCard(String name) {
        File card = ShadowEnvironment.addExternalDir(name);
        File appFolder = new File(card, "Android/data/fr.telvovio.keyboardfile/files");
        appFolder.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(appFolder, true);
        ShadowVolumesContextImpl.card = card;
        return card;
    }

    @After
    public void clearClipboard() {
        // The clipboard is process-wide, as on a device.
        KFClipboardHelper.sharedInstance().clear();
    }

    protected File file(String path, String content) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected File folder(String path) {
        File folder = new File(storage, path);
        folder.mkdirs();
        return folder;
    }

    protected KFMainActivity start() {
        controller = Robolectric.buildActivity(KFMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    protected <T extends View> T view(int id) {
        return top().findViewById(id);
    }

    /** The view of the fragment on top of the activity's history. */
    protected View top() {
        return activity.historyFragment.get(activity.historyFragment.size() - 1).getView();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** The list or the grid on screen. */
    protected AbsListView listing() {
        AbsListView list = view(R.id.filesListView);
        return shown(list) ? list : view(R.id.filesGridView);
    }

    /** Names as the rows on screen show them, in order. */
    protected List<String> names() {
        AbsListView listing = listing();
        int nameId = listing.getId() == R.id.filesListView ? R.id.fileNameTextView : R.id.fileGridNameTextView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listing.getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The row on screen, or the one the adapter makes for a row scrolled out of sight. */
    protected View row(int position) {
        AbsListView listing = listing();
        View child = listing.getChildAt(position - listing.getFirstVisiblePosition());
        return child != null ? child : listing.getAdapter().getView(position, null, listing);
    }

    protected View row(String name) {
        int position = names().indexOf(name);
        if (position < 0) throw new AssertionError(name + " not listed in " + names());
        return row(position);
    }

    protected void tap(String name) {
        row(name).performClick();
        idle();
    }

    protected void longPress(String name) {
        row(name).performLongClick();
        settleDrawer();
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tapMenu(int id) {
        tap(activity.findViewById(id));
        settleDrawer();
    }

    protected void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    protected void openMoreMenu() {
        tap(view(R.id.footerMoreImageButton));
        settleDrawer();
    }

    /** An animated drawer moves on only while the looper runs and the drawer scrolls. */
    protected void settleDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.mainDrawerLayout);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        idle();
    }

    protected boolean moreMenuOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.mainDrawerLayout)).isDrawerOpen(GravityCompat.END);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected void setDialogText(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    protected void tapDialog(int id) {
        tap(dialog().findViewById(id));
    }

    protected static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
