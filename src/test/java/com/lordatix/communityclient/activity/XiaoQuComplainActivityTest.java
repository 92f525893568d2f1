/*
 * Drives the home grid's complaint and repair forms and the records list, checking each against
 * the rows the Xiaoqu backend stores. Media answers the picture library's queries from the static
 * paths array, so the photo picker lists exactly the files a test writes there, and jpeg() makes
 * those files. form() reaches a form and checks that a name and then a phone are required. photo()
 * taps a tile of the photo strip and then a button of the dialog it opens. Uploaded rows are
 * checked through last(), tile counts through tiles(), and the form's chosen photos through
 * Global.selectedPhotos.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.PhotoPickerActivity;
import com.lordatix.communityclient.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.Xiaoqu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XiaoQuComplainActivityTest extends XiaoquTest {

    /** The device's picture library: the picker reads it, a camera shot's file is scanned into it. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every instance and every test; it starts empty, so a picker opened before a
         * test sets it finds no pictures.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Every query gets the same one-column cursor of file paths, whatever URI, columns,
            // filter or order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Any call, whatever its method name, answers with the file Uri of the path it was
            // given, under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Creation succeeds; the writing methods change nothing and report nothing done.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static File jpeg(File file) throws Exception {
        // A 600 by 400 all-black RGB picture, written as JPEG so the app can read it as a photo.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static XiaoQuComplainActivity form(GridView grid, int entry, String content) {
        // entry is the grid position: 3 opens the complaint form and 2 the repair form, as the
        // titles checked in the tests show.
        grid.performItemClick(null, entry, entry);
        XiaoQuComplainActivity form = XiaoquTest.<XiaoQuComplainActivity>next().get();
        View submit = form.findViewById(R.id.title_right_name);
        // Submitting empty shows the name prompt first, and with a name filled in, the phone
        // prompt. The content is filled in but not submitted.
        submit.performClick();
        assertEquals("请填写联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.complain_name_et)).setText("张三");
        submit.performClick();
        assertEquals("请填写联系人手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.complain_phone_et)).setText("13800138000");
        ((EditText) form.findViewById(R.id.complain_content_et)).setText(content);
        return form;
    }

    /** Taps the photo tile at that place (past the photos: the add tile) and then the dialog's button. */
    private static void photo(XiaoQuComplainActivity form, int tile, int button) {
        RecyclerView tiles = (RecyclerView) form.findViewById(R.id.recycler_view);
        // A RecyclerView binds no holders until it is laid out, so
        // findViewHolderForAdapterPosition would return null; a 480-wide measure with unbounded
        // height lays out every tile.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        tiles.layout(0, 0, 480, tiles.getMeasuredHeight());
        tiles.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.iv_simple_photo).performClick();
        // The dialog differs by tile. On the add tile, the album and camera buttons pick or shoot
        // a photo; on a photo, the camera button previews it and the album button removes it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static int tiles(XiaoQuComplainActivity form) {
        // The count includes the add tile, so two photos give 3.
        return ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static JsonObject last(String table) {
        JsonArray rows = Xiaoqu.rows(table);
        // The newest row is the last one in the table; an empty table throws.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    @Test
    public void aComplaintGoesUpWithPhotosPickedShotAndOneDeletedLeavingTheOriginals() throws Exception {
        GridView grid = (GridView) home(0).getView().findViewById(R.id.gview);
        XiaoQuComplainActivity form = form(grid, 3, "楼下装修太吵");
        assertEquals("投诉建议", ((TextView) form.findViewById(R.id.title_name)).getText().toString());
        assertEquals("物业电话 :0571-88886666", ((TextView) form.findViewById(R.id.wuye_phone)).getText().toString());
        form.findViewById(R.id.call_phone).performClick();
        // Tapping the call button only asks for confirmation here.
        assertEquals("您确定要拨打物业电话么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Media.paths = new String[]{jpeg(new File(dir, "a.jpg")).getPath(), jpeg(new File(dir, "b.jpg")).getPath()};
        // The first picture's bytes are kept, to show after submitting that the upload left the
        // file on disk unchanged.
        byte[] original = Files.readAllBytes(new File(Media.paths[0]).toPath());
        // Registering Media under the authority media makes the picker's queries reach it, and the
        // granted read permission lets the picker query.
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // With no photos yet, tile 0 is the add tile, and its album button starts the picker for a
        // result.
        photo(form, 0, R.id.photo_album_tv);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        GridView library = (GridView) picker.findViewById(R.id.photo_grid);
        library.performItemClick(null, 0, 0);
        library.performItemClick(null, 1, 1);
        picker.findViewById(R.id.title_right_name).performClick();
        // Choosing both pictures and confirming returns them to the form: two photos plus the add
        // tile.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, tiles(form));

        // Tile 2 is now the add tile; its camera button starts an image capture that names an
        // output file.
        photo(form, 2, R.id.photo_camera_tv);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a JPEG at that file's path, as the camera would, then returns success
        // with no data, so the form takes the photo from the path it chose.
        String shot = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())).getPath();
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(4, tiles(form));

        // On the photo at tile 1, b.jpg, the camera button opens the preview without changing the
        // three chosen photos; the album button then removes it, leaving a.jpg and the shot.
        photo(form, 1, R.id.photo_camera_tv);
        assertEquals(PreviewActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, Global.selectedPhotos.size());
        photo(form, 1, R.id.photo_album_tv);
        assertEquals(3, tiles(form));
        assertEquals(Arrays.asList(Media.paths[0], shot), Global.selectedPhotos);

        // Submitting uploads the content with two photos and finishes the form once the backend
        // answers.
        form.findViewById(R.id.title_right_name).performClick();
        await(() -> form.isFinishing());
        assertEquals("您的投诉或建议我们已经收到 会尽快处理", ShadowToast.getTextOfLatestToast());
        assertEquals("楼下装修太吵", last("reports").get("content").getAsString());
        assertEquals(2, last("reports").getAsJsonArray("photos").size());
        assertArrayEquals(original, Files.readAllBytes(new File(Media.paths[0]).toPath()));
    }

    @Test
    public void aRepairNeedsAnAppointmentWhichGoesUpAsTheChosenTimeAndTheRecordsShowIt() {
        GridView grid = (GridView) home(0).getView().findViewById(R.id.gview);
        XiaoQuComplainActivity form = form(grid, 2, "卫生间漏水");
        assertEquals("报修", ((TextView) form.findViewById(R.id.title_name)).getText().toString());
        // A repair cannot be sent before an appointment is chosen.
        form.findViewById(R.id.title_right_name).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        // In the appointment dialog, day row 1 is tomorrow, 86400 seconds after now, and time row
        // 0 is the 08:00-10:00 slot; the label shows both.
        form.findViewById(R.id.yuyuetime).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.repair_day_lv)).performItemClick(null, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.repair_time_lv)).performItemClick(null, 0, 0);
        String shown = ((TextView) form.findViewById(R.id.yuyuetime_tv)).getText().toString();
        assertEquals(Utils.convertDate(System.currentTimeMillis() / 1000 + 86400, "yyyy-MM-dd") + " 08:00-10:00", shown);
        form.findViewById(R.id.title_right_name).performClick();
        await(() -> form.isFinishing());
        assertEquals("您的报修请求我们已经收到 会尽快处理", ShadowToast.getTextOfLatestToast());
        // The stored yuyue_date equals the shown label run through Utils.convertTime with the
        // pattern yyyy-MM-dd HH:mm.
        assertEquals(Utils.convertTime(shown, "yyyy-MM-dd HH:mm"), last("baoxiu").get("yuyue_date").getAsString());

        // Reopening the repair form and its records lists two rows, newest first, with the new
        // repair on top.
        grid.performItemClick(null, 2, 2);
        XiaoquTest.<XiaoQuComplainActivity>next().get().findViewById(R.id.search_record).performClick();
        ListView records = ((PullToRefreshListView) XiaoquTest.<ComplainRecordActivity>next().get()
                .findViewById(R.id.complain_record_lv)).getRefreshableView();
        await(() -> records.getAdapter() != null);
        assertEquals(2, rows(records).split("\n").length);
        assertTrue(rows(records).startsWith("卫生间漏水|"));
    }

    @Test
    public void recordsPageByTenKeepTheirListAndAReloadOrARefusalAddsNothing() {
        // Setting the owner id to 1 and building the form with type 1 lets the test open its
        // records directly.
        login();
        Global.yezhuID = "1";
        XiaoQuComplainActivity form = Robolectric.buildActivity(XiaoQuComplainActivity.class, new Intent().putExtra("type", "1")).setup().get();
        form.findViewById(R.id.search_record).performClick();
        ComplainRecordActivity records = XiaoquTest.<ComplainRecordActivity>next().get();
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.complain_record_lv);
        await(() -> list.getRefreshableView().getAdapter() != null);
        // Records come newest first, ten to a page, starting with 投诉11.
        assertEquals(10, rows(list.getRefreshableView()).split("\n").length);
        assertEquals("投诉11|", rows(list.getRefreshableView()).substring(0, 5));
        // The adapter is kept to check that later pages are appended to the same list.
        Object shown = list.getRefreshableView().getAdapter();
        // With an empty token, the next page request is refused with a login toast and adds no
        // rows.
        Global.token = "";
        pull(list, true);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Global.token = TOKEN;
        // With the token back, the pull-up adds page 2's one row to the same adapter.
        pull(list, true);
        await(() -> rows(list.getRefreshableView()).split("\n").length == 11);
        assertSame(shown, list.getRefreshableView().getAdapter());

        // A MESSAGE_RECEIVED_ACTION broadcast with message yes reloads the list from page 1, back
        // to ten rows.
        records.sendBroadcast(new Intent(ComplainRecordActivity.MESSAGE_RECEIVED_ACTION).putExtra("message", "yes"));
        await(() -> rows(list.getRefreshableView()).split("\n").length == 10);

        // With owner id 99, the records request is answered with the 小区不存在 toast.
        Global.yezhuID = "99";
        Robolectric.buildActivity(ComplainRecordActivity.class, new Intent().putExtra("type", "2")).setup();
        await(() -> "小区不存在，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
    }
}
