/*
 * Tests the watermark editor HomeActivity with native graphics, so bitmaps hold real pixels. Each
 * test starts with external storage write permission granted and tagIsVIP false. pickPhoto writes
 * a 200×200 grey PNG to the cache and feeds it to onActivityResult as the picker's selection;
 * exportWith sets the coin balance, presses export and confirms the dialog. The tests cover
 * drawing typed text and charging coins on export, refusing an export with no photo or too few
 * coins, and unlocking VIP watermarks once tagIsVIP is set.
 */
package com.lanravio.service.watermark.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.review.ReviewVipActivity;
import com.lanravio.service.watermark.store.TagStoreActivity;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void openEditor() {
        // The permission is granted up front so the export can write to external storage without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts every test with VIP watermarks locked.
        SpUtils.put(RuntimeEnvironment.getApplication(), "tagIsVIP", false);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    /** Hands the editor a grey photo as the picker would. */
    private void pickPhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        activity.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        // idleFor runs main-looper tasks delayed by up to one second, which a plain idle would
        // leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void exportWith(int coins) {
        SpUtils.put(activity, "tagCoin", coins);
        activity.btnExport.performClick();
        // The positive button confirms the export; the idle afterwards lets the save and the coin
        // update finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextIsDrawnAndExportTakesTenCoins() throws IOException {
        pickPhoto();
        activity.edtWaterMark.setText("HELLO");
        // Any pixel that is not grey means the typed text was drawn onto the shown bitmap.
        Bitmap shown = ((BitmapDrawable) activity.ivPhoto.getDrawable()).getBitmap();
        int changed = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                changed += shown.getPixel(x, y) != Color.GRAY ? 1 : 0;
            }
        }
        assertTrue(changed > 0);

        exportWith(30);
        // Ten coins are charged per export: 30 - 10 = 20.
        assertEquals(20, SpUtils.get(activity, "tagCoin", 0));
        // Exactly one image is expected in the erweima16 folder after one export.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "erweima16").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The saved file name must contain no colon.
        assertFalse(saved[0].getName().contains(":"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the content is JPEG and
            // not just the name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void exportIsRefusedWithoutPhotoOrWithTooFewCoins() throws IOException {
        // With no photo, export shows a toast and never opens the confirm dialog.
        activity.btnExport.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please choose a photo firstly", ShadowToast.getTextOfLatestToast());

        pickPhoto();
        // A balance of exactly 10 is refused even though an export costs 10: the balance stays 10
        // and the coin store opens.
        exportWith(10);
        assertEquals(10, SpUtils.get(activity, "tagCoin", 0));
        assertEquals(TagStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipWatermarksStayLockedUntilTagVip() {
        // Item 3 is a VIP watermark; while tagIsVIP is false, clicking it opens ReviewVipActivity.
        activity.rvWaterMark.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ReviewVipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SpUtils.put(activity, "tagIsVIP", true);
        // Pausing and resuming makes the activity read the flag again, and the idle lets the list
        // rebind before the lock is checked.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View lock = activity.rvWaterMark.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.water_image_lock);
        assertEquals(View.GONE, lock.getVisibility());
    }
}
