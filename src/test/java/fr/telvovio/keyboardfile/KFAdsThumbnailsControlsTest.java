/*
 * Checks the ad banner, video thumbnails and two standalone views by driving the main activity
 * through the shared Robolectric harness. The banner tests read the ad layouts at set points on
 * the main looper clock, before and after its one-second delay. The thumbnail test registers
 * decoder data for each path before start, then follows the thumbnail cache folder through
 * listing, grid, properties, rename and delete. The last test builds the deleting dialog and the
 * cloud item view directly, and checks their text, visibility and listener calls.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import fr.telvovio.keyboardfile.dialogs.KFDeletingDialog;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFUtils;
import fr.telvovio.keyboardfile.views.KFCloudItemView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Jobs 18 to 20: ads behind their stand-in, video thumbnails, and the two unused controls. */
public class KFAdsThumbnailsControlsTest extends KFActivityTestCase {

    @Test
    public void aBannerShowsOneSecondAfterStartAndNoRewardIsEverGranted() throws Exception {
        // The activity is built without start(), because start() idles a full second and would
        // already pass the banner's delay before the 900 ms check.
        controller = Robolectric.buildActivity(fr.telvovio.keyboardfile.activities.KFMainActivity.class).setup();
        activity = controller.get();
        View adLayout = activity.findViewById(R.id.mainAdLayout);
        ViewGroup adContent = activity.findViewById(R.id.mainAdContentLayout);
        // At 900 ms the layout is still gone and empty; another 200 ms, 1100 ms in all, crosses
        // the one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adContent.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adContent.getChildAt(0) instanceof AdView);

        View loader = activity.findViewById(R.id.mainLoadingLayout);
        // The remove button shows the loading layout at once. Five seconds later the loader is
        // hidden and the banner is still visible, so the tap removed no ads.
        tap(activity.findViewById(R.id.mainAdDeleteButton));
        assertEquals(View.VISIBLE, loader.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, loader.getVisibility());
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    @Test
    public void noBannerIsRequestedOnceAdsAreRemoved() throws Exception {
        // Only a purchase sets this; the test stands in for it.
        KFUtils.setSharedPreferenceValue(org.robolectric.RuntimeEnvironment.getApplication(), "iap_remove_advertising", true);
        // start() has already idled one second; three more leave the banner delay well behind, so
        // an empty, gone layout means nothing was requested.
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.mainAdLayout).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.mainAdContentLayout)).getChildCount());
    }

    /**
     * Returns an empty list when the folder is missing, since listFiles gives null for a path that
     * is not a directory.
     */
    private static List<File> cached(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) for (File child : children) files.add(child);
        return files;
    }

    /** The device's decoder gives a red frame from the middle of the video. */
    private static void decodes(File video) {
        // The frame is 64 by 48 pixels, matching the width and height metadata, and is registered
        // at 1,000,000 microseconds: the middle of the 2000 ms duration.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, frame);
    }

    @Test
    public void aVideoGetsACachedThumbnailThatRenameAndDeleteDrop() throws Exception {
        File clip = file("clip.mp4", "video");
        decodes(clip);
        // The new name gets its decoder data before it exists, so the listing can decode the file
        // right after the rename.
        decodes(new File(storage, "movie.mp4"));
        start();
        File cache = new File(activity.getCacheDir(), "video_thumbnails");

        ImageView thumbnail = row("clip.mp4").findViewById(R.id.fileThumbnailImageView);
        assertTrue(shown(thumbnail));
        assertEquals(Color.RED, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));
        // Showing the row wrote one file into the cache folder.
        assertEquals(1, cached(cache).size());

        tap(view(R.id.footerGridButton));
        assertTrue(shown(row("clip.mp4").findViewById(R.id.fileGridThumbnailImageView)));

        // Opening properties shows the large thumbnail and leaves a second cache file for the same
        // video.
        longPress("clip.mp4");
        tapMenu(R.id.menuFilePropertiesMenuItem);
        ImageView large = view(R.id.propertiesThumbnailImageView);
        assertTrue(shown(large));
        assertNotNull(large.getDrawable());
        assertEquals(2, cached(cache).size());
        tap(view(R.id.toolbarBackImageButton));

        longPress("clip.mp4");
        tapMenu(R.id.menuFileRenameMenuItem);
        setDialogText(R.id.renameNameEditText, "movie.mp4");
        tapDialog(R.id.renameRenameButton);
        // The old name's two thumbnails are gone; the listing made one for the new name.
        assertEquals(1, cached(cache).size());
        // Cache file names are the URL-safe Base64 of the video's path, so the remaining entry
        // decodes to the renamed file's path.
        assertEquals(new File(storage, "movie.mp4").getPath(),
                new String(android.util.Base64.decode(cached(cache).get(0).getName(), android.util.Base64.URL_SAFE)));

        longPress("movie.mp4");
        tapMenu(R.id.menuFileDeleteMenuItem);
        tapDialog(R.id.deleteDeleteButton);
        assertFalse(new File(storage, "movie.mp4").exists());
        // Deleting the video removes its last cache entry as well.
        assertEquals(0, cached(cache).size());
    }

    @Test
    public void theDeletingDialogAndTheCloudItemShowAndReport() throws Exception {
        start();
        KFDeletingDialog deleting = new KFDeletingDialog(activity);
        // The call passes a total of 5 and a position of 2, which the title shows as "Deleting
        // 2/5"; the message shows the file's name.
        deleting.updateDisplay(new KFFile(new File(storage, "b.txt")), 5, 2);
        deleting.show();
        assertEquals("Deleting 2/5", dialogText(R.id.deletingTitleTextView));
        assertEquals("b.txt", dialogText(R.id.deletingMessageTextView));

        // Only the top separator attribute is set, so the bottom separator keeps its gone state.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.kfTitle, "Cloud")
                .addAttribute(R.attr.kfImage, "@drawable/folder")
                .addAttribute(R.attr.kfTopSeparator, "true")
                .build();
        KFCloudItemView item = new KFCloudItemView(activity, attributes);
        assertEquals("Cloud", ((TextView) item.findViewById(R.id.cloudTitleTextView)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.cloudImageView)).getDrawable());
        assertEquals(View.VISIBLE, item.findViewById(R.id.cloudItemTopSeparatorView).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.cloudItemBottomSeparatorView).getVisibility());

        List<String> taps = new ArrayList<>();
        item.setOnCloudItemViewListener(new KFCloudItemView.OnCloudItemViewListener() {
            @Override
            public void selected(KFCloudItemView view) {
                taps.add("selected");
            }

            @Override
            public void delete(KFCloudItemView view) {
                taps.add("delete");
            }
        });
        // The content layout and the add button both report selected. After showDelete hides the
        // add button, the delete button reports delete, giving selected, selected, delete in
        // order.
        item.findViewById(R.id.cloudItemContentLayout).performClick();
        item.findViewById(R.id.cloudAddButton).performClick();
        item.showDelete();
        assertEquals(View.GONE, item.findViewById(R.id.cloudAddButton).getVisibility());
        item.findViewById(R.id.cloudDeleteButton).performClick();
        assertEquals(List.of("selected", "selected", "delete"), taps);
    }
}
