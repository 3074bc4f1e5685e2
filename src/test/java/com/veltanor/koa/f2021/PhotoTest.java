/*
 * Robolectric tests for the f2021 PhotoActivity gallery and the PhotoViewActivity viewer against
 * the server's seed photos. setUp sets the device id to "dev-seed", which makes f2021_a.png this
 * device's own liked photo and f2021_b.png another device's photo; the viewer shows ownership
 * through the delete button and a like through heart_on. Grid content is read as the list of Photo
 * urls from the GridView's adapter, and the viewer's state is flattened into one string holding
 * the counter, the like count and liked and mine flags. Uploads feed real PNG files through the
 * album pick result and through the file behind the camera's EXTRA_OUTPUT.
 */
package com.veltanor.koa.f2021;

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
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoViewAttacher;

/** The photo gallery (tabs, likes, uploads) and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        Screens.server();
        // This device is the seed's "dev-seed": it took f2021_a.png (tab 306) and likes it; f2021_b.png (tab 307) is another's.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
    }

    static List<String> shown(PhotoActivity photo) {
        // Reads the adapter rather than the child views, so photos that have not been laid out
        // still count, in adapter order.
        ListAdapter grid = ((GridView) photo.findViewById(R.id.gridview)).getAdapter();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) files.add(((PhotoActivity.Photo) grid.getItem(i)).url);
        return files;
    }

    /** The gallery once the grid of its first tab has come. */
    static PhotoActivity gallery() {
        // The first tab is day tab 306, which holds f2021_a.png, so a non-empty grid means its
        // reply has been applied.
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.await(() -> !shown(photo).isEmpty());
        return photo;
    }

    static void tab(PhotoActivity photo, int id, List<String> files) {
        Screens.click(photo, id);
        // Waits for an exact, ordered match, so a stale grid from the previous tab cannot pass.
        Screens.await(() -> shown(photo).equals(files));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A picture as a camera or an album hands it over. */
    static void picture(OutputStream out) throws Exception {
        // Writes an 800 by 600 black PNG and closes the stream itself, so the file is complete
        // before the screen receives it.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    @Test
    public void returningToTheGalleryEmptiesTheGridUntilTheReplyComes() {
        // A grid still counting photos the list no longer holds would ask for them on a scroll.
        assertEquals(0, Editions.photosOnReturn(Screens.start(PhotoActivity.class)));
    }

    @Test
    public void gridShowsThePhotosOfEachDayTabAndAllOfThemWithTheUploadButtonOnTheLast() {
        PhotoActivity photo = gallery();
        // Tab 1 holds only this device's photo, and the upload button stays hidden on the day
        // tabs.
        assertEquals(List.of("f2021_a.png"), shown(photo));
        assertEquals("Oct. 14(Thu.)", text(photo.getWindow().getDecorView(), R.id.menu1));
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
        tab(photo, R.id.menu2, List.of("f2021_b.png"));
        tab(photo, R.id.menu3, List.of());
        // The all-photos tab lists f2021_b.png before f2021_a.png, and it is the only tab that
        // shows the upload button.
        tab(photo, R.id.menu4, List.of("f2021_b.png", "f2021_a.png"));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.add).getVisibility());
        tab(photo, R.id.menu1, List.of("f2021_a.png"));
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void aCellsHeartUnlikesAndLikesAtTheServer() {
        PhotoActivity photo = gallery();
        // Cell 0 of the first tab is the device's own liked photo, so it starts with one like and
        // only heart_on shown.
        View cell = ((GridView) photo.findViewById(R.id.gridview)).getChildAt(0);
        assertEquals("1", text(cell, R.id.fav_cnt));
        assertEquals(View.GONE, cell.findViewById(R.id.heart_off).getVisibility());
        // The count drops to 0 once the server's reply is applied, and the two hearts then swap.
        cell.findViewById(R.id.heart_on).performClick();
        Screens.await(() -> text(cell, R.id.fav_cnt).equals("0"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.heart_on).getVisibility());
        // The viewer opened from the cell shows the state the heart left.
        cell.performClick();
        // "1 / 1" because the viewer only pages through the one photo of the tab it was opened
        // from.
        assertEquals("1 / 1, 0 like, mine", shown((PhotoViewActivity) Screens.follow(Screens.next())));

        // A fresh gallery shows 0 likes, which proves the unlike reached the server rather than
        // only the cell; liking again brings the count back to 1.
        View again = ((GridView) gallery().findViewById(R.id.gridview)).getChildAt(0);
        assertEquals("0", text(again, R.id.fav_cnt));
        again.findViewById(R.id.heart_off).performClick();
        Screens.await(() -> text(again, R.id.fav_cnt).equals("1"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.heart_on).getVisibility());
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndTheGridThenShowsIt() throws Exception {
        PhotoActivity photo = gallery();
        // Uploading is tested from the all-photos tab, the only tab where the upload button is
        // shown.
        tab(photo, R.id.menu4, List.of("f2021_b.png", "f2021_a.png"));
        Screens.click(photo, R.id.add);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.click(photo, R.id.album);
        // The album button starts a pick for a result; receiveResult below delivers the picked
        // file's Uri to it.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(photo.getCacheDir(), "picked.png");
        picture(new FileOutputStream(picked));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file must be closed once the screen has read it, and the picture chooser must
        // be hidden again.
        assertFalse("picture left open", Editions.open(picked));
        assertEquals(View.GONE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.await(() -> shown(photo).size() == 3);
        // The upload appears first in the grid and carries this device's id, ahead of the two seed
        // photos.
        PhotoActivity.Photo uploaded = (PhotoActivity.Photo) ((GridView) photo.findViewById(R.id.gridview)).getAdapter().getItem(0);
        assertEquals("dev-seed", uploaded.deviceid);
        assertEquals(List.of(uploaded.url, "f2021_b.png", "f2021_a.png"), shown(photo));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndTheGridThenShowsIt() throws Exception {
        Editions.freshFileProvider();
        PhotoActivity photo = gallery();
        Screens.click(photo, R.id.add);
        Screens.click(photo, R.id.cam);
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is given a content Uri from the app's FileProvider authority to write into.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.veltanor.koa.provider", output.getAuthority());

        // The system destroys the gallery while the camera is open and recreates it for the result.
        ActivityController<PhotoActivity> recreated = Editions.recreated(photo);
        // The new instance fills its grid again before the result arrives.
        PhotoActivity again = recreated.get();
        Screens.await(() -> !shown(again).isEmpty());

        // The camera writes the shot into the file behind that Uri.
        picture(new FileOutputStream(photo.path_url));
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        assertFalse("photo left open", Editions.open(new File(photo.path_url)));
        Screens.await(() -> shown(again).size() == 3);
        // The recreated gallery is closed down after the upload, and the success toast is checked
        // last.
        recreated.pause().stop().destroy();
        assertEquals("성공.", ShadowToast.getTextOfLatestToast());
    }

    /** The viewer as a tap on a cell of the all-photos tab opens it. */
    static PhotoViewActivity viewer(int cell) {
        PhotoActivity photo = gallery();
        tab(photo, R.id.menu4, List.of("f2021_b.png", "f2021_a.png"));
        ((GridView) photo.findViewById(R.id.gridview)).getChildAt(cell).performClick();
        return Screens.follow(Screens.next());
    }

    static String shown(PhotoViewActivity viewer) {
        // Builds "counter, like count" and appends ", liked" while heart_on is shown and ", mine"
        // while the delete button is shown, e.g. "2 / 2, 1 like, liked, mine".
        return text(viewer.getWindow().getDecorView(), R.id.cnt) + ", " + text(viewer.getWindow().getDecorView(), R.id.fav_cnt)
                + (viewer.findViewById(R.id.heart_on).getVisibility() == View.VISIBLE ? ", liked" : "")
                + (viewer.findViewById(R.id.del).getVisibility() == View.VISIBLE ? ", mine" : "");
    }

    static void confirm(String question) {
        // Checks the latest dialog's question, confirms it and lets the confirmed action run
        // before the caller checks the result.
        assertEquals(question, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(10);
    }

    @Test
    public void viewerStepsBothWaysAroundLikesAndSaves() {
        PhotoViewActivity viewer = viewer(0);
        assertEquals("1 / 2, 0 like", shown(viewer));
        // Paging wraps both ways: next from photo 2 returns to photo 1, and before from photo 1
        // goes to photo 2.
        Screens.click(viewer, R.id.next);
        assertEquals("2 / 2, 1 like, liked, mine", shown(viewer));
        Screens.click(viewer, R.id.next);
        assertEquals("1 / 2, 0 like", shown(viewer));
        Screens.click(viewer, R.id.before);
        assertEquals("2 / 2, 1 like, liked, mine", shown(viewer));
        Screens.click(viewer, R.id.before);

        // Liking f2021_b.png raises its count to 1, and paging away and back keeps that like.
        Screens.click(viewer, R.id.heart_icon);
        Screens.await(() -> shown(viewer).equals("1 / 2, 1 like, liked"));
        // Paging away and back keeps the like, and the next tap takes it back.
        Screens.click(viewer, R.id.next);
        Screens.click(viewer, R.id.before);
        assertEquals("1 / 2, 1 like, liked", shown(viewer));
        Screens.click(viewer, R.id.heart_icon);
        Screens.await(() -> shown(viewer).equals("1 / 2, 0 like"));

        // Saving after the confirmation enqueues exactly one DownloadManager request for the full
        // photo URL of f2021_b.png.
        Screens.click(viewer, R.id.save);
        confirm("저장하시겠습니까?");
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://photo-server.example/voting/upload/photo/f2021_b.png", shadowOf(request).getUri().toString());
    }

    @Test
    public void theViewerZoomsEachPhotoItShowsWithOneAttacher() {
        PhotoViewActivity viewer = viewer(0);
        Screens.await(() -> viewer.photoViewAttacher != null);
        // The count of layout listeners on imgview is taken after the first attacher exists. After
        // three photo changes, each giving a new attacher, the count must be unchanged, so a new
        // attacher replaces the old one's listener instead of adding to it.
        int listeners = Editions.layoutListeners(viewer.imgview);
        for (int id : new int[]{R.id.next, R.id.before, R.id.next}) {
            PhotoViewAttacher before = viewer.photoViewAttacher;
            Screens.click(viewer, id);
            Screens.await(() -> viewer.photoViewAttacher != before);
        }
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));
    }

    @Test
    public void theViewerDeletesOwnPhotoAtTheServerAndShowsTheNextOne() {
        // Cell 1 is the device's own photo, so the delete button is shown; after the confirmed
        // delete the viewer shows the one remaining photo.
        PhotoViewActivity viewer = viewer(1);
        assertEquals("2 / 2, 1 like, liked, mine", shown(viewer));
        Screens.click(viewer, R.id.del);
        confirm("삭제하시겠습니까?");
        assertEquals("1 / 1, 0 like", shown(viewer));

        // Gone from the server: its day tab (306) is empty now.
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        // A fresh gallery's all-photos tab shows only f2021_b.png, which proves the delete reached
        // the server.
        tab(photo, R.id.menu4, List.of("f2021_b.png"));
    }
}
