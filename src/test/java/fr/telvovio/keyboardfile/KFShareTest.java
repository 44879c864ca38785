/*
 * Long-pressing a file and choosing Share must start a chooser that wraps an ACTION_SEND. The send
 * carries the file's MIME type, a read grant, and a content URI under the app's own provider
 * authority. Reading that URI back through the ContentResolver must return the file's bytes.
 */
package fr.telvovio.keyboardfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

/** Job 12: the more menu's Share hands the file to other apps. */
public class KFShareTest extends KFActivityTestCase {

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        file("photo.jpg", "jpeg");
        start();

        longPress("photo.jpg");
        tapMenu(R.id.menuFileShareMenuItem);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Without this flag, the receiving app could not open the stream URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("fr.telvovio.keyboardfile.provider", stream.getAuthority());
        assertEquals("jpeg", new String(activity.getContentResolver().openInputStream(stream).readAllBytes()));
    }
}
