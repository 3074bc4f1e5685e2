/*
 * Drives the s2021 photo gallery, its photo viewer and the image viewer under Robolectric against
 * the server started in setUp. The helpers photos and item read the gallery's GridView adapter
 * directly, so a test can wait on the photo count and inspect a newly built cell without any
 * scrolling or layout. Most tests click a day tab, wait for the count that tab's server data
 * gives, then act on the cells or on the activities the gallery starts. picture writes the real
 * JPEG files that the album and camera paths read.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** The s2021 photo gallery (day tabs, likes, uploads), the photo viewer and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Runs before each test. The server and file provider are prepared first so the gallery's
     * requests and the camera's output Uri have something to use. ANDROID_ID is fixed to
     * "dev-seed" because the uploads and own-photo checks below expect that id as this device's.
     */
    @Before
    public void setUp() throws Exception {
        Screens.server();
        Editions.freshFileProvider();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
    }

    /**
     * Counts what the adapter reports rather than visible children, so it works before layout and
     * is what Screens.await polls after each tab change.
     */
    static int photos(PhotoActivity gallery) {
        return ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /**
     * Passing no convert view makes the adapter build a new cell from its current data on every
     * call, which is how a test sees a redrawn cell after a like changes.
     */
    static View item(PhotoActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void returningToTheGalleryEmptiesTheGridUntilTheReplyComes() {
        // A grid still counting photos the list no longer holds would ask for them on a scroll.
        assertEquals(0, Editions.photosOnReturn(Screens.start(PhotoActivity.class)));
    }

    /**
     * Tabs menu1 and menu2 hold one photo each, menu3 none and menu4 two; only menu4 shows the add
     * button, and clicking menu1 hides it at once without waiting for a reply.
     */
    @Test
    public void dayTabsShowThatDaysPhotosAndOnlyTheAllTabOffersUploads() {
        PhotoActivity gallery = Screens.start(PhotoActivity.class);
        Screens.await(() -> photos(gallery) == 1);
        assertEquals("07.08(목)", ((TextView) gallery.findViewById(R.id.menu1)).getText().toString());
        assertEquals("1", ((TextView) item(gallery, 0).findViewById(R.id.fav_cnt)).getText().toString());

        Screens.click(gallery, R.id.menu2);
        // Waiting on the count alone would pass on menu1's stale single photo, so the wait also
        // requires the first item to be the other device's photo.
        Screens.await(() -> photos(gallery) == 1 && "dev-other".equals(((PhotoActivity.Photo) ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getItem(0)).deviceid));
        Screens.click(gallery, R.id.menu3);
        Screens.await(() -> photos(gallery) == 0);
        View add = gallery.findViewById(R.id.add);
        assertEquals(View.GONE, add.getVisibility());

        Screens.click(gallery, R.id.menu4);
        Screens.await(() -> photos(gallery) == 2);
        assertEquals(View.VISIBLE, add.getVisibility());
        Screens.click(gallery, R.id.menu1);
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void heartsLikeAndUnlikeAPhotoOnTheServer() {
        PhotoActivity gallery = Screens.start(PhotoActivity.class);
        Screens.await(() -> photos(gallery) == 1);
        // s2021_a is liked by this device only.
        View photo = item(gallery, 0);
        TextView count = photo.findViewById(R.id.fav_cnt);
        assertEquals(View.GONE, photo.findViewById(R.id.heart_off).getVisibility());

        // The filled heart means liked, so clicking it unlikes: the count goes from 1 to 0 once
        // the server answers, and the hearts swap visibility.
        photo.findViewById(R.id.heart_on).performClick();
        Screens.await(() -> "0".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.heart_off).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.heart_on).getVisibility());
        // The photo drawn again, and the lists the viewer is given, show the unlike too.
        View again = item(gallery, 0);
        assertEquals("0", ((TextView) again.findViewById(R.id.fav_cnt)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_off).getVisibility());
        // Clicking the cell starts the viewer, whose cntList and myfavList extras hold each
        // photo's like count and this device's like flag, index 0 matching grid position 0.
        again.performClick();
        Intent viewer = Screens.next();
        assertEquals(0, (int) viewer.getIntegerArrayListExtra("cntList").get(0));
        assertEquals(0, (int) viewer.getIntegerArrayListExtra("myfavList").get(0));

        // Clicking the now visible empty heart likes again and brings the count back to 1.
        photo.findViewById(R.id.heart_off).performClick();
        Screens.await(() -> "1".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.heart_on).getVisibility());
    }

    /**
     * A 900 by 600 solid red bitmap compressed as JPEG at quality 90 gives the gallery a decodable
     * image; the same file is returned so calls can be chained.
     */
    static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aPhotoFromTheAlbumOrTheCameraIsUploadedAndJoinsTheGrid() throws Exception {
        PhotoActivity gallery = Screens.start(PhotoActivity.class);
        Screens.click(gallery, R.id.menu4);
        Screens.await(() -> photos(gallery) == 2);
        Screens.click(gallery, R.id.add);
        // The add button opens the panel offering the album and camera sources.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.pic_layout).getVisibility());

        Screens.click(gallery, R.id.album);
        // The pick is started for a result, and the test answers it itself further down.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
        // Every stream the gallery opens on the picture is closed again.
        int[] open = {0};
        // open is raised per stream handed out and lowered by the overridden close, so it returns
        // to 0 only if the gallery closes each stream it opened.
        shadowOf(gallery.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(album), () -> {
            try {
                open[0]++;
                return new FileInputStream(album) {
                    @Override
                    public void close() throws IOException {
                        open[0]--;
                        super.close();
                    }
                };
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so an IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        // Returning the file Uri hides the panel at once, and the upload takes the menu4 count
        // from 2 to 3.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        assertEquals(View.GONE, gallery.findViewById(R.id.pic_layout).getVisibility());
        Screens.await(() -> photos(gallery) == 3);
        assertEquals(0, open[0]);

        Screens.click(gallery, R.id.add);
        Screens.click(gallery, R.id.cam);
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The output Uri comes from the app's provider authority. The test writes the picture at
        // the Pictures path named by its last segment, and the result carries null data, so the
        // gallery has to find the shot through the Uri it chose.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.veltanor.koa.provider", output.getAuthority());
        File shot = new File(gallery.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        picture(shot);
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.await(() -> photos(gallery) == 4);
        // The newest first: both uploads are this device's.
        GridView grid = gallery.findViewById(R.id.gridview);
        assertEquals("dev-seed", ((PhotoActivity.Photo) grid.getAdapter().getItem(0)).deviceid);
        assertEquals("dev-seed", ((PhotoActivity.Photo) grid.getAdapter().getItem(1)).deviceid);
    }

    @Test
    public void aCameraShotIsUploadedAfterTheGalleryWasMadeAnewMeanwhile() throws Exception {
        PhotoActivity gallery = Screens.start(PhotoActivity.class);
        Screens.click(gallery, R.id.menu4);
        Screens.await(() -> photos(gallery) == 2);
        Screens.click(gallery, R.id.add);
        Screens.click(gallery, R.id.cam);
        Uri output = shadowOf(gallery).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(gallery.getExternalFilesDir("Pictures"), output.getLastPathSegment()));
        // While the camera is in front, the system ends the gallery and later makes it anew from its saved state.
        ActivityController<PhotoActivity> again = Editions.recreated(gallery);
        try {
            // The result goes straight to the new instance with REQUEST_CAMERA and no data, so the
            // upload reaching 3 photos depends on that instance knowing the shot's file without
            // the instance that started the camera.
            again.get().onActivityResult(PhotoActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
            Screens.await(() -> photos(again.get()) == 3);
        } finally {
            // The recreated controller is taken through pause, stop and destroy in lifecycle order
            // even when the wait fails.
            Screens.quiet();
            again.pause().stop().destroy();
        }
    }

    @Test
    public void viewerPagesThroughPhotosLikesAndDeletesOnlyOwnPhotos() {
        PhotoActivity gallery = Screens.start(PhotoActivity.class);
        Screens.click(gallery, R.id.menu4);
        Screens.await(() -> photos(gallery) == 2);
        // Newest first: s2021_b (dev-other, no likes), then s2021_a (this device's, liked by it).
        item(gallery, 0).performClick();
        // The intent the gallery started from the clicked cell becomes a running
        // PhotoViewActivity.
        PhotoViewActivity viewer = Screens.follow(Screens.next());
        TextView cnt = viewer.findViewById(R.id.cnt);
        TextView likes = viewer.findViewById(R.id.fav_cnt);
        // The counter is the 1-based position over the list size; the delete button stays hidden
        // because the shown photo belongs to dev-other.
        assertEquals("1 / 2", cnt.getText().toString());
        assertEquals("0 like", likes.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());

        // The heart fills right on the click, while the like count changes only after the server
        // reply.
        Screens.click(viewer, R.id.heart_icon);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.await(() -> "1 like".equals(likes.getText().toString()));
        Screens.quiet();
        // Taken after the first photo is shown, this baseline lets the later check prove that
        // paging does not add a layout listener per photo.
        int listeners = Editions.layoutListeners(viewer.imgview);

        // before on the first photo wraps to the last, s2021_a, which belongs to this device and
        // so shows delete; next from the last wraps back to the first.
        Screens.click(viewer, R.id.before);
        assertEquals("2 / 2", cnt.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.del).getVisibility());
        Screens.click(viewer, R.id.next);
        assertEquals("1 / 2", cnt.getText().toString());
        assertEquals("1 like", likes.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.click(viewer, R.id.next);
        Screens.quiet();
        // each photo's zoom attacher replaces the last one
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));

        // Delete asks for confirmation first; the positive button removes the photo, the viewer
        // drops to "1 / 1", and reloading menu4 shows one photo.
        Screens.click(viewer, R.id.del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("삭제하시겠습니까?", MenusTest.message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> "1 / 1".equals(cnt.getText().toString()));
        Screens.click(gallery, R.id.menu4);
        Screens.await(() -> photos(gallery) == 1);
    }

    /**
     * The image named by the "page" extra is loaded into the ImageView, and the close button
     * finishes the activity.
     */
    @Test
    public void imageViewerShowsTheLinkedImageAndCloses() {
        ImageViewActivity viewer = Screens.start(ImageViewActivity.class,
                new Intent().putExtra("page", "http://photo-server.example/voting/upload/photo/s2021_a.png"));
        ImageView image = viewer.findViewById(R.id.imageview);
        Screens.await(() -> image.getDrawable() != null);
        Screens.click(viewer, R.id.close);
        assertTrue(viewer.isFinishing());
    }
}
