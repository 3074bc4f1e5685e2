/*
 * Robolectric tests for the s2019 photo gallery, the photo viewer and the image viewer, all run
 * against the stub server that setUp starts before each test. The gallery and url helpers let
 * tests wait for the grid's adapter to reach an expected size and read a cell's photo file name.
 * Tests drive screens with click and start helpers, then read the next started intent to reach
 * follow-on screens. Some screens the tests start are never closed; later tests rely on the server
 * being started afresh and the device id being reset in setUp.
 */
package com.veltanor.koa.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** s2019's photo gallery (day tabs, likes, upload), its photo viewer and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Runs before every test, so each one sees the server's seed photos and likes. The device id
     * is set here, before any test starts an activity, so the seed likes and uploads count as this
     * device's own.
     */
    @Before
    public void setUp() {
        Screens.server();
        // The seed photos were uploaded and liked by "dev-seed".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
    }

    /**
     * Blocks until the grid's adapter holds exactly count photos, because the list arrives from
     * the server after the activity starts. A count that is never reached leaves the test stuck in
     * Screens.await rather than failing at an assertion.
     */
    static GridView gallery(PhotoActivity photo, int count) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getAdapter().getCount() == count);
        return grid;
    }

    /**
     * Reads the file name of the photo at position by casting the adapter item to
     * PhotoActivity.Photo; a position past the adapter's end fails in getItem.
     */
    static String url(GridView grid, int position) {
        return ((PhotoActivity.Photo) grid.getAdapter().getItem(position)).url;
    }

    @Test
    public void galleryShowsEachDaysPhotosAndTogglesALike() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        GridView grid = gallery(photo, 1);
        assertEquals("s2019_a.png", url(grid, 0));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString());
        // The seed photo already has one like from this device, so clicking the filled heart
        // removes the like, and the count should fall from 1 to 0.
        cell.findViewById(R.id.heart_on).performClick();
        Screens.await(() -> ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString().equals("0"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());
        // A freshly built cell must also show 0 and the empty heart, which proves the unlike was
        // stored in the adapter's data and not only drawn on the old view.
        View redrawn = grid.getAdapter().getView(0, null, grid);
        assertEquals("0", ((TextView) redrawn.findViewById(R.id.fav_cnt)).getText().toString());
        assertEquals(View.VISIBLE, redrawn.findViewById(R.id.heart_off).getVisibility());

        // The menu2 tab shows a single different photo, s2019_b.png, and hides the add button. The
        // menu4 tab lists two photos and shows add again, so uploads are offered only on some
        // tabs.
        Screens.click(photo, R.id.menu2);
        Screens.await(() -> grid.getAdapter().getCount() == 1 && url(grid, 0).equals("s2019_b.png"));
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
        Screens.click(photo, R.id.menu4);
        gallery(photo, 2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void anAlbumPictureIsUploadedAndJoinsTheGallery() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // Writes a 40 by 30 black PNG into the cache directory so the album pick can hand the
        // activity a real file URI.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        gallery(photo, 1);
        Screens.click(photo, R.id.add);
        // Clicking add opens the picker panel (pic_layout). The upload below must hide it again.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.click(photo, R.id.album);
        Intent pick = Screens.next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked file to the activity as a successful result of the same pick intent,
        // which starts the upload.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the upload the grid must reach three items, show the success toast and put the new
        // photo, named with the koa2019s_ prefix, first.
        GridView grid = gallery(photo, 3);
        assertEquals("successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(url(grid, 0).startsWith("koa2019s_"));
        assertEquals(View.GONE, photo.findViewById(R.id.pic_layout).getVisibility());
    }

    @Test
    public void aCameraShotIsUploadedAfterTheGalleryWasMadeAnewMeanwhile() throws Exception {
        // Resets the file provider so the camera's output URI points into this test's files.
        Editions.freshFileProvider();
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        gallery(photo, 1);
        Screens.click(photo, R.id.add);
        Screens.click(photo, R.id.cam);
        // The camera intent carries the output URI in EXTRA_OUTPUT. The test then writes a JPEG
        // under that URI's last path segment in the Pictures folder, standing in for the shot the
        // camera app would save.
        Uri output = Screens.next().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getExternalFilesDir("Pictures"), output.getLastPathSegment()));
        // While the camera is in front, the system ends the gallery and later makes it anew from its saved state.
        ActivityController<PhotoActivity> again = Editions.recreated(photo);
        try {
            gallery(again.get(), 1);
            // The result arrives with request code 101 and null data, so the recreated activity
            // can find the shot only through the output path kept in its saved state. A wrong
            // restore means no upload and a grid stuck at one item.
            again.get().onActivityResult(101, Activity.RESULT_OK, null);
            gallery(again.get(), 3);
        } finally {
            // Waits for pending work to settle before tearing down the recreated activity, which
            // the test started itself and must end itself.
            Screens.quiet();
            again.pause().stop().destroy();
        }
    }

    @Test
    public void viewerPagesThroughTheDaysPhotosLikesSavesAndDeletesOwnOnes() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        GridView grid = gallery(photo, 2);
        // Tapping the first cell of the two-photo day opens PhotoViewActivity. It starts on photo
        // 1 of 2, which has no likes and is not this device's own, so the delete button stays
        // hidden.
        grid.getAdapter().getView(0, null, grid).performClick();
        PhotoViewActivity viewer = Screens.follow(Screens.next());
        TextView likes = viewer.findViewById(R.id.fav_cnt), count = viewer.findViewById(R.id.cnt);
        assertEquals("1 / 2", count.getText().toString());
        assertEquals("0 like", likes.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());
        Screens.click(viewer, R.id.heart_icon);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.await(() -> likes.getText().toString().equals("1 like"));
        Screens.quiet();
        // Records how many layout listeners the image view holds after the first photo, so paging
        // can be checked for leaked listeners.
        int listeners = Editions.layoutListeners(viewer.imgview);

        // Paging forward to photo 2 shows that photo's own like count. Paging back must still show
        // the like just given to photo 1, with the filled heart.
        Screens.click(viewer, R.id.next);
        assertEquals("2 / 2", count.getText().toString());
        assertEquals("1 like", likes.getText().toString());
        Screens.click(viewer, R.id.before);
        assertEquals("1 like", likes.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.click(viewer, R.id.next);
        Screens.quiet();
        // each photo's zoom attacher replaces the last one
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));
        // The viewer is on the second photo, s2019_a.png. Save queues a DownloadManager request
        // for that file's URL under the server's upload path.
        Screens.click(viewer, R.id.save);
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://photo-vote.example/voting/upload/photo/s2019_a.png"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // Delete shows a confirm dialog; only its positive button removes the photo. The counter
        // then drops to 1 / 1, and a new gallery on the same tab lists only s2019_b.png.
        Screens.click(viewer, R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> count.getText().toString().equals("1 / 1"));
        PhotoActivity again = Screens.start(PhotoActivity.class);
        Screens.click(again, R.id.menu4);
        GridView left = gallery(again, 1);
        assertEquals("s2019_b.png", url(left, 0));
    }

    @Test
    public void imageViewerShowsTheLinkedImageAndCloses() {
        // The "page" extra holds the image URL; the drawable is loaded asynchronously, so the test
        // waits until it is set.
        ImageViewActivity viewer = Screens.start(ImageViewActivity.class,
                new Intent().putExtra("page", "http://photo-server.example/voting/upload/banner/s2019_1.png"));
        ImageView image = viewer.findViewById(R.id.imageview);
        Screens.await(() -> image.getDrawable() != null);
        Screens.click(viewer, R.id.close);
        assertTrue(viewer.isFinishing());
    }
}
