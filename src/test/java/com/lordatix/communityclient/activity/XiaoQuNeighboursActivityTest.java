/*
 * Robolectric tests for the neighbours board, which is opened from the home shortcut grid at
 * position 7. One test checks that the list shows ten posts first, that a pull-up adds the one
 * remaining post, and that a post made through either choice of the issue dialog appears at the
 * top after the board is resumed. The other test empties the global token so loads are refused,
 * checks that the spinner stops, and then checks that the refused next page is requested again
 * once the token is restored.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XiaoQuNeighboursActivityTest extends XiaoquTest {

    /**
     * Runs the whole compose flow: it opens the issue dialog and taps the given choice. On the
     * composer it first commits with no text, to check that a toast blocks it, and only then
     * commits the real content. The pause and resume at the end make the board show the new post
     * when the test returns to it.
     */
    private static void post(ActivityController<XiaoQuNeighboursActivity> board, int button, String content) {
        board.get().findViewById(R.id.xiaoqu_issue).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Activity issue = next().get();
        issue.findViewById(R.id.issue_commit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.issue_content)).setText(content);
        issue.findViewById(R.id.issue_commit).performClick();
        await(() -> issue.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        board.pause().resume();
    }

    @Test
    public void postsPageByTenAndANewPostOrOfferShowsAtTheTopOnReturn() {
        ((GridView) home(0).getView().findViewById(R.id.gview)).performItemClick(null, 7, 7);
        ActivityController<XiaoQuNeighboursActivity> board = next();
        ListView posts = ((PullToRefreshListView) board.get().findViewById(R.id.xiaoqu_neighbours_lv)).getRefreshableView();
        // The first page holds ten rows and begins with the post numbered 11. So exactly one more
        // row is left for the next page.
        await(() -> rows(posts).split("\n").length == 10);
        assertTrue(rows(posts).startsWith("邻居11|"));
        assertTrue(rows(posts).split("\n")[0].endsWith("|邻里帖子11|"));
        pull((PullToRefreshListView) board.get().findViewById(R.id.xiaoqu_neighbours_lv), true);
        // The second page adds only that one row, so the list reaches its end and the end-of-data
        // toast is shown.
        await(() -> rows(posts).split("\n").length == 11);
        assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());

        post(board, R.id.photo_camera_tv, "周末一起打羽毛球");
        await(() -> rows(posts).split("\n")[0].endsWith("|周末一起打羽毛球|"));
        // The list is reloaded from page one, not prepended to, so it falls back from eleven rows
        // to ten.
        assertEquals(10, rows(posts).split("\n").length);
        assertTrue(rows(posts).startsWith("小区住户|"));
        post(board, R.id.photo_album_tv, "九成新自行车出售");
        await(() -> rows(posts).split("\n")[0].endsWith("|九成新自行车出售|"));
        assertEquals(10, rows(posts).split("\n").length);
    }

    @Test
    public void aRefusedLoadStopsTheSpinnerWithTheServersMessageAndARefusedPageIsAskedAgain() {
        ((GridView) home(0).getView().findViewById(R.id.gview)).performItemClick(null, 7, 7);
        ActivityController<XiaoQuNeighboursActivity> board = next();
        PullToRefreshListView list = (PullToRefreshListView) board.get().findViewById(R.id.xiaoqu_neighbours_lv);
        await(() -> rows(list.getRefreshableView()).length() > 0);
        // An empty token makes the server refuse the load.
        Global.token = "";
        pull(list, false);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isRefreshing());
        // The pull-up is refused as well because the token is still empty; here the test only
        // needs the spinner to stop.
        pull(list, true);
        await(() -> !list.isRefreshing());
        Global.token = TOKEN;
        pull(list, true);
        await(() -> "没有更多数据啦".equals(ShadowToast.getTextOfLatestToast()));
        // Eleven rows show that the page refused earlier was fetched, not skipped.
        assertEquals(11, rows(list.getRefreshableView()).split("\n").length);
    }
}
