/*
 * Exercises f2019's PhotoActivity gallery, its PhotoViewActivity and ImageViewActivity under
 * Robolectric, with a device id matching the owner of the seed photos. gallery waits for the grid
 * adapter to reach an expected count and url reads a cell's photo name, so each test lets a server
 * reply fill the grid before tapping. Likes and deletions made in one screen are checked again in
 * the grid, the viewer or a new gallery, which shows that this state travels between them. Two
 * tests drive an ActivityController to pause, resume or recreate the gallery while a request is
 * pending.
 */
package com.veltanor.koa.f2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import congress.CongressServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoViewAttacher;

/** f2019's photo gallery (day tabs, likes, upload), its photo viewer and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        // Each test starts from the server's seeded photos.
        Screens.server();
        // The seed photos were uploaded and liked by "dev-seed".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
    }

    /**
     * Waits rather than reads because the grid is filled from a server reply after the screen
     * starts.
     */
    static GridView gallery(PhotoActivity photo, int count) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getAdapter().getCount() == count);
        return grid;
    }

    static String url(GridView grid, int position) {
        // Cells hold PhotoActivity.Photo items, and url is the stored file name, such as
        // f2019_a.png, not a full address.
        return ((PhotoActivity.Photo) grid.getAdapter().getItem(position)).url;
    }

    @Test
    public void galleryShowsEachDaysPhotosAndTogglesALike() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        GridView grid = gallery(photo, 1);
        assertEquals("f2019_a.png", url(grid, 0));
        View cell = grid.getAdapter().getView(0, null, grid);
        // The seed photo starts with two likes, one of them from this device, so its heart shows
        // as on.
        assertEquals("2", ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString());
        cell.findViewById(R.id.heart_on).performClick();
        // Tapping the on heart removes this device's like, so 2 becomes 1 and the off heart
        // appears.
        Screens.await(() -> ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString().equals("1"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());
        // The row made again (scrolled back into view) and the viewer keep the new state.
        View again = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", ((TextView) again.findViewById(R.id.fav_cnt)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_off).getVisibility());
        again.performClick();
        Intent viewer = Screens.next();
        // The viewer receives per-photo lists: cntList with the new count 1, and myfavList with 0
        // because this device no longer likes it.
        assertEquals(Arrays.asList(1), viewer.getIntegerArrayListExtra("cntList"));
        assertEquals(Arrays.asList(0), viewer.getIntegerArrayListExtra("myfavList"));

        Screens.click(photo, R.id.menu2);
        Screens.await(() -> grid.getAdapter().getCount() == 1 && url(grid, 0).equals("f2019_b.png"));
        // On the menu2 day the add button is hidden, and only menu4's day shows it.
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
        Screens.click(photo, R.id.menu4);
        gallery(photo, 2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void anAlbumPictureIsUploadedAndJoinsTheGallery() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // A 40x30 PNG in the cache directory is the picture that the album pick returns.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        gallery(photo, 1);
        Screens.click(photo, R.id.add);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.click(photo, R.id.album);
        Intent pick = Screens.next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the pick result as the album app would, with the file Uri as its
        // data.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Editions.open must report the file as closed once the upload has read it.
        assertFalse("picture left open", Editions.open(picture));
        // The grid then holds three entries with the upload first, named with the koa2019f_
        // prefix, and the picture panel has closed.
        GridView grid = gallery(photo, 3);
        assertEquals("successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(url(grid, 0).startsWith("koa2019f_"));
        assertEquals(View.GONE, photo.findViewById(R.id.pic_layout).getVisibility());
    }

    @Test
    public void viewerPagesThroughTheDaysPhotosLikesSavesAndDeletesOwnOnes() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        GridView grid = gallery(photo, 2);
        // Opening the first of menu4's two photos starts the viewer at 1 / 2.
        grid.getAdapter().getView(0, null, grid).performClick();
        PhotoViewActivity viewer = Screens.follow(Screens.next());
        TextView likes = viewer.findViewById(R.id.fav_cnt), count = viewer.findViewById(R.id.cnt);
        assertEquals("1 / 2", count.getText().toString());
        assertEquals("0 like", likes.getText().toString());
        // Delete is hidden on this photo, while the second photo, uploaded from the seed device,
        // offers it below.
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());
        Screens.click(viewer, R.id.heart_icon);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        // The heart switches right after the tap, while the count text waits for the reply.
        Screens.await(() -> likes.getText().toString().equals("1 like"));
        // Paging away and back shows the like as it now is.
        Screens.click(viewer, R.id.next);
        // Going next and then before reloads the first photo, so this checks that the like
        // survived paging and not just the first update.
        Screens.click(viewer, R.id.before);
        assertEquals("1 like", likes.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());

        Screens.click(viewer, R.id.next);
        assertEquals("2 / 2", count.getText().toString());
        assertEquals("2 like", likes.getText().toString());
        // Saving queues a DownloadManager request for the full photo address built from the file
        // name.
        Screens.click(viewer, R.id.save);
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://photo-vote.example/voting/upload/photo/f2019_a.png"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        Screens.click(viewer, R.id.del);
        // Confirming the dialog deletes the photo, the counter drops to 1 / 1, and a fresh gallery
        // shows only f2019_b.png on that day.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> count.getText().toString().equals("1 / 1"));
        PhotoActivity again = Screens.start(PhotoActivity.class);
        Screens.click(again, R.id.menu4);
        GridView left = gallery(again, 1);
        assertEquals("f2019_b.png", url(left, 0));
    }

    @Test
    public void theViewerZoomsEachPhotoItShowsWithOneAttacher() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        GridView grid = gallery(photo, 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        PhotoViewActivity viewer = Screens.follow(Screens.next());
        // The attacher is set once the image has loaded, so the layout-listener count is taken
        // only after it exists.
        Screens.await(() -> viewer.photoViewAttacher != null);
        int one = Editions.layoutListeners(viewer.imgview);
        // Paging next, before, next replaces the attacher three times, and each wait makes sure
        // the new one is in place before the following tap.
        for (int id : new int[]{R.id.next, R.id.before, R.id.next}) {
            PhotoViewAttacher before = viewer.photoViewAttacher;
            Screens.click(viewer, id);
            Screens.await(() -> viewer.photoViewAttacher != before);
        }
        Screens.quiet();
        // After things settle, the image view holds as many layout listeners as it did with one
        // attacher, so replaced attachers must not leave theirs behind.
        assertEquals(one, Editions.layoutListeners(viewer.imgview));
    }

    @Test
    public void returningToTheGalleryEmptiesTheGridUntilTheReplyComes() {
        // An ActivityController lets the test pause and resume the same gallery instance.
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class).setup();
        GridView grid = gallery(screen.get(), 1);
        // The server stand-in answers nothing while the test holds it.
        synchronized (CongressServer.class) {
            // Resuming asks for the list again while the reply is blocked by the held lock.
            screen.pause().resume();
            // A grid still counting the photo the list no longer holds would ask for it on a scroll.
            assertEquals(0, grid.getCount());
        }
        // Releasing the lock lets the reply through, and the grid returns to one photo.
        gallery(screen.get(), 1);
        screen.pause().stop().destroy();
    }

    @Test
    public void aCameraPhotoIsUploadedWhenTheScreenWasRecreatedWhileTheCameraWasOpen() throws Exception {
        Editions.freshFileProvider();
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class).setup();
        gallery(screen.get(), 1);
        Screens.click(screen.get(), R.id.cam);
        Intent capture = Screens.next();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The camera app writes its picture into the file behind the Uri it was given.
        File shot = new File(screen.get().path_url);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shot);
        // recreate replaces the activity, and the result arrives at the new instance with null
        // data, so the new instance must find the shot without the result intent.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // The shot's file must be closed after the upload, and the upload joins the grid first
        // with the koa2019f_ prefix.
        assertFalse("shot left open", Editions.open(shot));
        assertTrue(url(gallery(screen.get(), 3), 0).startsWith("koa2019f_"));
        screen.pause().stop().destroy();
    }

    @Test
    public void imageViewerShowsTheLinkedImageAndCloses() {
        ImageViewActivity viewer = Screens.start(ImageViewActivity.class,
                new Intent().putExtra("page", "http://photo-server.example/voting/upload/banner/f2019_1.png"));
        ImageView image = viewer.findViewById(R.id.imageview);
        // The drawable is set once the linked image has loaded.
        Screens.await(() -> image.getDrawable() != null);
        Screens.click(viewer, R.id.close);
        assertTrue(viewer.isFinishing());
    }
}
