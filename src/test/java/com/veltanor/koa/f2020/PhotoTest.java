/*
 * Exercises f2020's photo gallery and viewer. PhotoActivity shows one grid per day tab, loaded
 * from the server, with likes and uploads on the last tab, and passes the photo list and like
 * counts to PhotoViewActivity. Grid contents arrive only after the server replies, so the grid and
 * first helpers poll with Screens.await until the adapter and the drawn cells match. Tests check
 * both the screen itself and what a later screen reads back after a like, an upload or a delete.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** f2020's photo gallery (day tabs, likes, upload, popup) and its photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Waits until the adapter count and the number of drawn cells both equal count, so that
     * getChildAt returns cells for the current list and not for an earlier one.
     */
    private static GridView grid(PhotoActivity photo, int count) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getCount() == count && grid.getChildCount() == count);
        return grid;
    }

    /**
     * Waits until the first item's file name matches, which tells one day's list from another when
     * both have photos.
     */
    private static void first(PhotoActivity photo, String file) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getCount() > 0 && file.equals(((PhotoActivity.Photo) grid.getItemAtPosition(0)).url));
    }

    /**
     * Opens the gallery the way a member does, from side menu group 15, and returns the screen
     * that tap started.
     */
    private static PhotoActivity fromSideMenu() {
        SideMenuTest.clickGroup(Screens.start(SideMenuActivity.class), 15);
        return Screens.follow(Editions.next(PhotoActivity.class));
    }

    @Test
    public void returningToTheGalleryEmptiesTheGridUntilTheReplyComes() {
        // A grid still counting photos the list no longer holds would ask for them on a scroll.
        assertEquals(0, Editions.photosOnReturn(Screens.start(PhotoActivity.class)));
    }

    @Test
    public void dayTabsShowTheirPhotosAndTheLastTabAllowsUploads() {
        PhotoActivity photo = fromSideMenu();
        // The first tab names Oct. 15, and the second tab shows only f2020_b.png.
        assertEquals("Oct. 15(Thu.)", ((TextView) photo.findViewById(R.id.menu1)).getText().toString());
        first(photo, "f2020_a.png");
        Screens.click(photo, R.id.menu2);
        first(photo, "f2020_b.png");
        assertEquals(1, grid(photo, 1).getCount());
        // The add button stays hidden on the earlier days and shows only on the fourth tab, which
        // holds two photos.
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void positionExtraOpensTheSecondOrThirdDay() {
        // Position 1 opens the second day with its photo, while position 2 opens the third day,
        // which has none, so its grid is still empty after work settles.
        first(Screens.start(PhotoActivity.class, new Intent().putExtra("position", 1)), "f2020_b.png");
        PhotoActivity third = Screens.start(PhotoActivity.class, new Intent().putExtra("position", 2));
        Screens.quiet();
        assertEquals(0, ((GridView) third.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void popupDayButtonsOpenThisEditionsDays() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.foot2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.s2020_main_pop).getVisibility());
        Screens.click(photo, R.id.s2020_main_popBt2);
        // The popup's day buttons open tabs 235 and 237, the days on either side of tab 236, which
        // MainActivity's popup also opens.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=235", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(photo, R.id.s2020_main_popBt4);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=237", Editions.next(WebActivity.class).getStringExtra("page"));
        Editions.logged("koa2020", "세션");
    }

    @Test
    public void heartLikesAndUnlikesAPhotoOnTheServer() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        View cell = grid(photo, 1).getChildAt(0);
        TextView count = cell.findViewById(R.id.fav_cnt);
        // The first photo starts with one like and the heart off, and after a tap the count
        // becomes 2 once the reply arrives.
        assertEquals("1", count.getText().toString());
        cell.findViewById(R.id.heart_off).performClick();
        Screens.await(() -> count.getText().toString().equals("2"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_on).getVisibility());
        // The row made anew (as after scrolling) and the viewer show the like.
        GridView grid = photo.findViewById(R.id.gridview);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        Screens.await(() -> grid.getChildAt(0) != null && grid.getChildAt(0) != cell);
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.fav_cnt)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.heart_on).getVisibility());
        grid.getChildAt(0).performClick();
        Intent viewer = Editions.next(PhotoViewActivity.class);
        // The viewer gets the like counts and the member's own likes as parallel lists, here 2 and
        // 1 for the single photo.
        assertEquals(Arrays.asList(2), viewer.getIntegerArrayListExtra("cntList"));
        assertEquals(Arrays.asList(1), viewer.getIntegerArrayListExtra("myfavList"));
        // The old cell is still the one tapped here, and unliking brings the count back to 1.
        cell.findViewById(R.id.heart_on).performClick();
        Screens.await(() -> count.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());
    }

    @Test
    public void albumPhotoIsUploadedAndJoinsTheGrid() throws Exception {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        Screens.click(photo, R.id.add);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.click(photo, R.id.album);
        // The album button asks for a picture with ACTION_PICK, and the test answers with a file
        // URI to a 900 by 600 PNG written to the cache.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker panel closes once the result arrives, and the uploaded photo makes a third
        // cell.
        assertEquals(View.GONE, photo.findViewById(R.id.pic_layout).getVisibility());
        grid(photo, 3);
        // Editions.open must report the picked file as closed after the upload.
        assertFalse("picture left open", Editions.open(file));
    }

    @Test
    public void viewerPagesLikesSavesAndDeletesTheOwnPhoto() {
        // ANDROID_ID is set before any screen starts, and with it the delete button shows only on
        // the second photo.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2).getChildAt(0).performClick();
        PhotoViewActivity viewer = Screens.follow(Editions.next(PhotoViewActivity.class));
        TextView position = viewer.findViewById(R.id.cnt);
        TextView likes = viewer.findViewById(R.id.fav_cnt);
        assertEquals("1 / 2", position.getText().toString());
        // The like count reads as 'n like' and the position as 'current / total'.
        assertEquals("1 like", likes.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());

        Screens.click(viewer, R.id.heart_icon);
        Screens.await(() -> likes.getText().toString().equals("2 like"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.await(() -> viewer.photoViewAttacher != null);
        // The number of layout listeners on the image is recorded so that paging and deleting can
        // be shown not to add more.
        int listeners = Editions.layoutListeners(viewer.imgview);
        Screens.click(viewer, R.id.next);
        Screens.click(viewer, R.id.before);
        Screens.quiet();
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));
        assertEquals("2 like", likes.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        // A reply that comes after paging on still belongs to the photo tapped.
        viewer.findViewById(R.id.heart_icon).performClick();
        viewer.findViewById(R.id.next).performClick();
        Screens.quiet();
        Screens.click(viewer, R.id.before);
        assertEquals("1 like", likes.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.heart_on).getVisibility());

        Screens.click(viewer, R.id.next);
        assertEquals("2 / 2", position.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.del).getVisibility());
        // Saving asks for confirmation and then queues exactly one download request.
        Screens.click(viewer, R.id.save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) viewer.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        Screens.await(() -> downloads.getRequestCount() == 1);

        // Deleting the second photo after confirmation leaves the position at 1 / 1, and a new
        // gallery's fourth tab then holds only f2020_b.png.
        Screens.click(viewer, R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> position.getText().toString().equals("1 / 1"));
        Screens.quiet();
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));
        PhotoActivity again = Screens.start(PhotoActivity.class);
        Screens.click(again, R.id.menu4);
        first(again, "f2020_b.png");
        assertEquals(1, grid(again, 1).getCount());
    }

    @Test
    public void cameraPhotoIsUploadedWhenTheScreenWasMadeAnewMeanwhile() throws Exception {
        // Editions.freshFileProvider runs before the gallery starts and before the camera tap that
        // sets path_url.
        Editions.freshFileProvider();
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        Screens.click(photo, R.id.add);
        Screens.click(photo, R.id.cam);
        // A 900 by 600 JPEG is written to the path_url chosen by the camera tap.
        try (FileOutputStream out = new FileOutputStream(photo.path_url)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is made anew before the result arrives, and the new instance must still find
        // the file; request code 101 goes with the camera, and the result intent carries no data.
        ActivityController<PhotoActivity> screen = Editions.recreated(photo);
        screen.get().onActivityResult(101, Activity.RESULT_OK, new Intent());
        grid(screen.get(), 3);
        // path_url is read from the old screen, and that file must be closed after the upload.
        assertFalse("photo left open", Editions.open(new File(photo.path_url)));
        // The controller is paused, stopped and destroyed so the recreated screen does not outlive
        // the test.
        screen.pause().stop().destroy();
    }
}
