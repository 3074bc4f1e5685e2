/*
 * Robolectric tests for the s2020 photo gallery and its viewer. Day tabs load their photo lists
 * from the server into a GridView. Only the last tab shows the add button, which opens a panel
 * offering camera or album upload. Likes go to the server, and the gallery passes like counts and
 * the member's own likes to PhotoViewActivity as lists. The helpers poll the grid because every
 * list, like and upload is answered asynchronously. One test recreates the gallery from saved
 * state while the camera is in front, to check that the upload still completes.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import congress.CongressServer;

/** s2020's photo gallery (day tabs, likes, upload) and its photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Waits for both the adapter count and the laid-out children to reach count, so callers can
     * click child views immediately after.
     */
    private static GridView grid(PhotoActivity photo, int count) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getCount() == count && grid.getChildCount() == count);
        return grid;
    }

    /**
     * Counts alone can match across tabs, so the first item's url is compared to confirm the grid
     * now holds the new tab's list.
     */
    private static void first(PhotoActivity photo, String file) {
        GridView grid = photo.findViewById(R.id.gridview);
        Screens.await(() -> grid.getCount() > 0 && file.equals(((PhotoActivity.Photo) grid.getItemAtPosition(0)).url));
    }

    /**
     * Group 10 of the s2020 side menu is the gallery. This also checks that the menu really starts
     * PhotoActivity.
     */
    private static PhotoActivity fromSideMenu() {
        SideMenuTest.clickGroup(Screens.start(SideMenuActivity.class), 10);
        return Screens.follow(Editions.next(PhotoActivity.class));
    }

    @Test
    public void dayTabsShowTheirPhotosAndTheLastTabAllowsUploads() {
        PhotoActivity photo = fromSideMenu();
        // The first tab's label is text set by the gallery.
        assertEquals("07.30(목)", ((TextView) photo.findViewById(R.id.menu1)).getText().toString());
        first(photo, "s2020_a.png");
        Screens.click(photo, R.id.menu2);
        first(photo, "s2020_b.png");
        // The second day has one photo, and no upload button is offered on it.
        assertEquals(1, grid(photo, 1).getCount());
        assertEquals(View.GONE, photo.findViewById(R.id.add).getVisibility());
        // menu4 is the tab where the add button becomes visible and which holds two photos.
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void heartLikesAndUnlikesAPhotoOnTheServer() {
        // The default tab here has one photo, liked once before the test.
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        View cell = grid(photo, 1).getChildAt(0);
        TextView count = cell.findViewById(R.id.fav_cnt);
        assertEquals("1", count.getText().toString());
        // Liking sends the change to the server and the count updates when the reply arrives, 1 to
        // 2, with the heart switching to on.
        cell.findViewById(R.id.heart_off).performClick();
        Screens.await(() -> count.getText().toString().equals("2"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_on).getVisibility());
        cell.performClick();
        Intent viewer = Editions.next(PhotoViewActivity.class);
        // The viewer gets parallel lists per photo: cntList holds like counts and myfavList holds
        // 1 for a photo this member likes.
        assertEquals(2, (int) viewer.getIntegerArrayListExtra("cntList").get(0));
        assertEquals(1, (int) viewer.getIntegerArrayListExtra("myfavList").get(0));
        // Unliking goes back from 2 to 1 and shows the off heart again.
        cell.findViewById(R.id.heart_on).performClick();
        Screens.await(() -> count.getText().toString().equals("1"));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.heart_off).getVisibility());
    }

    @Test
    public void photosStillShownWhileTheGridRefetchesOnReturnCanBeTapped() {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        GridView grid = grid(photo, 1);
        synchronized (CongressServer.class) { // the refetch is not answered meanwhile
            photo.onResume(); // back on the gallery
            // Lets the resumed screen run for a moment while the refetch reply is still held back.
            Screens.settle(100);
            // Taps each cell still on screen while the list is being reloaded. The test fails if
            // this throws, and the grid must still reach one photo afterwards.
            for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).performClick();
        }
        grid(photo, 1);
    }

    @Test
    public void aCameraShotIsUploadedAfterTheGalleryWasMadeAnewMeanwhile() throws Exception {
        Editions.freshFileProvider();
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        Screens.click(photo, R.id.add);
        Screens.click(photo, R.id.cam);
        // The camera intent names the output file through EXTRA_OUTPUT. The test writes a 40 by 30
        // JPEG under that file's name in the app's Pictures directory, as the camera would.
        Uri output = Screens.next().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getExternalFilesDir("Pictures"), output.getLastPathSegment()));
        // While the camera is in front, the system ends the gallery and later makes it anew from its saved state.
        ActivityController<PhotoActivity> again = Editions.recreated(photo);
        try {
            grid(again.get(), 1);
            // Request code 101 with null data is the camera result. The recreated screen must find
            // the shot from its saved state, since the intent carries no data.
            again.get().onActivityResult(101, Activity.RESULT_OK, null);
            // The tab had 2 photos, so the uploaded shot makes 3.
            Screens.await(() -> ((GridView) again.get().findViewById(R.id.gridview)).getCount() == 3);
        } finally {
            // Stops the recreated controller even when an assertion fails, so it does not outlive
            // the test.
            Screens.quiet();
            again.pause().stop().destroy();
        }
    }

    @Test
    public void albumPhotoIsUploadedAndJoinsTheGrid() throws Exception {
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2);
        Screens.click(photo, R.id.add);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.pic_layout).getVisibility());
        Screens.click(photo, R.id.album);
        // Album upload goes through a pick request started for a result.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 900 by 600 PNG is written to the cache and then served through the shadow content
            // resolver for the file's URI.
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] png = Files.readAllBytes(file.toPath());
        List<boolean[]> streams = new ArrayList<>();
        // Each stream the app opens is recorded with a flag that close sets, so the test can check
        // every stream was closed.
        shadowOf(photo.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(file), () -> {
            boolean[] closed = {false};
            streams.add(closed);
            return new ByteArrayInputStream(png) {
                @Override
                public void close() {
                    closed[0] = true;
                }
            };
        });
        // Returns the picked file as the result's data. The upload panel must close and the grid
        // grow from 2 to 3.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.GONE, photo.findViewById(R.id.pic_layout).getVisibility());
        grid(photo, 3);
        // At least one stream must have been opened, and every opened stream closed.
        assertFalse(streams.isEmpty());
        for (boolean[] closed : streams) assertTrue(closed[0]);
    }

    @Test
    public void viewerPagesLikesSavesAndDeletesTheOwnPhoto() {
        // Fixes the device id before the viewer runs. Under this id the delete button is hidden on
        // the first photo and shown on the second.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-seed");
        PhotoActivity photo = Screens.start(PhotoActivity.class);
        Screens.click(photo, R.id.menu4);
        grid(photo, 2).getChildAt(0).performClick();
        PhotoViewActivity viewer = Screens.follow(Editions.next(PhotoViewActivity.class));
        TextView position = viewer.findViewById(R.id.cnt);
        TextView likes = viewer.findViewById(R.id.fav_cnt);
        // The position reads "index / total": the first of the tab's two photos.
        assertEquals("1 / 2", position.getText().toString());
        assertEquals("0 like", likes.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.del).getVisibility());

        Screens.click(viewer, R.id.heart_icon);
        Screens.await(() -> likes.getText().toString().equals("1 like"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_on).getVisibility());
        Screens.quiet();
        // Counts the layout listeners on the image view after one photo is shown, to compare after
        // paging.
        int listeners = Editions.layoutListeners(viewer.imgview);
        Screens.click(viewer, R.id.next);
        Screens.click(viewer, R.id.before);
        // Going to the next photo and back must keep this photo's like count, not reset it to the
        // stale value.
        assertEquals("1 like", likes.getText().toString());
        Screens.quiet();
        // each photo's zoom attacher replaces the last one
        assertEquals(listeners, Editions.layoutListeners(viewer.imgview));
        Screens.click(viewer, R.id.heart_icon);
        Screens.await(() -> likes.getText().toString().equals("0 like"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.heart_off).getVisibility());

        Screens.click(viewer, R.id.next);
        // The second photo is the member's own, so delete is offered.
        assertEquals("2 / 2", position.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.del).getVisibility());
        Screens.click(viewer, R.id.save);
        // Saving asks for confirmation; once confirmed, exactly one download request is queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) viewer.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        Screens.await(() -> downloads.getRequestCount() == 1);

        Screens.click(viewer, R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a confirmed delete the viewer drops to one photo, and a fresh gallery shows only
        // the remaining file on that tab.
        Screens.await(() -> position.getText().toString().equals("1 / 1"));
        PhotoActivity again = Screens.start(PhotoActivity.class);
        Screens.click(again, R.id.menu4);
        first(again, "s2020_b.png");
        assertEquals(1, grid(again, 1).getCount());
    }
}
