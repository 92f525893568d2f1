/*
 * Tests the errand order details screen through its states: unpaid, waiting, bought above or below
 * its deposit, delivered, cancelled, complained about and rated. `open` logs in, builds the screen
 * for an order id and waits until the status text appears, so each assertion reads loaded data.
 * `click` taps a view and returns the screen it started, or null, and the await helpers poll for
 * texts and toasts that only change after server calls. Payment goes through `payFromBalance`,
 * after which the order is reopened to read its new state.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.fragment.OrderFragmentTest.payFromBalance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen shows the whole log. */
@Config(qualifiers = "h1600dp")
public class RunOrderDetailsActivityTest extends AppTest {

    private RunOrderDetailsActivity open(String orderId) {
        login();
        final RunOrderDetailsActivity a = Robolectric.buildActivity(RunOrderDetailsActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        // A non-empty status text is taken as the sign that the details request has returned.
        await(() -> text(a, R.id.details_schedule_status).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity a, int id, String text) {
        await(() -> text(a, id).equals(text));
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the tap only shows a toast, as the complain and reminder buttons do in
        // refused states.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void anUnpaidErrandIsPaidFromTheBalance() {
        RunOrderDetailsActivity a = open("1");
        assertEquals("待付款|(" + Utils.convertDate("1767846000", "yyyy-MM-dd HH:mm") + "下单)|请尽快完成支付|取消订单|去支付|您提交了订单|",
                texts(a.findViewById(R.id.schedule_scrollView)).replaceAll("\\|[-0-9: ]+\\|$", "|"));
        click(a, R.id.schedule_bottom_complain);
        assertEquals("当前状态不可投诉", ShadowToast.getTextOfLatestToast());
        Intent pay = click(a, R.id.tv_common_btn);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // Order 1 costs 38.00 with a 2.00 discount, and both reach the pay screen as strings.
        assertEquals("paotui|38.00|2.00", pay.getStringExtra("type") + "|" + pay.getStringExtra("amount") + "|" + pay.getStringExtra("you_hui"));
        // Leaving for payment closes the details screen, which is why it is reopened after paying.
        assertTrue(a.isFinishing());
        payFromBalance(pay);

        a = open("1");
        assertEquals("待接单", text(a, R.id.tv_common_btn));
        // Once paid, cancelling is hidden, and the log's newest entry comes first.
        assertFalse(a.findViewById(R.id.run_details_exit_order).isShown());
        assertTrue(texts(a.findViewById(R.id.order_schedule_listview)).startsWith("您已支付，等待跑腿员接单|"));
    }

    @Test
    public void aPurchaseAboveItsDepositPaysTheDifferenceThenIsConfirmed() {
        RunOrderDetailsActivity a = open("3");
        // Every timestamp in the log is removed here, not only the last one.
        String log = texts(a.findViewById(R.id.order_schedule_listview)).replaceAll("\\|[-0-9: ]+\\|", "|");
        assertEquals("跑腿员：王师傅  13700137001|商品已买到，正在送达|商家|邻家便利超市：已出货，实收35.30元|"
                + "跑腿员：王师傅  13700137001|跑腿员已接单|您提交了订单|", log);
        // The shop took 35.30 against the 30.00 already paid, so the tip asks for 35.30 − 30.00 =
        // 5.30.
        assertEquals("实付¥35.30，需补差价¥5.30", text(a, R.id.details_schedule_tip));
        Intent pay = click(a, R.id.tv_common_btn);
        // Only the 5.30 difference is sent to payment, not the full price.
        assertEquals("paotui|5.30", pay.getStringExtra("type") + "|" + pay.getStringExtra("amount"));
        payFromBalance(pay);

        a = open("3");
        assertEquals("确认完成", text(a, R.id.tv_common_btn));
        click(a, R.id.tv_common_btn);
        awaitToast("确认订单成功");
        // Confirming is a server call, so both the toast and the button's new text are awaited
        // instead of asserted.
        awaitText(a, R.id.tv_common_btn, "去评价");
        assertEquals("已完成", text(a, R.id.details_schedule_status));
    }

    @Test
    public void aPurchaseBelowItsDepositOrADeliveryIsConfirmed() {
        RunOrderDetailsActivity a = open("4");
        // Order 4 took 25.00 against the same 30.00 deposit, so 30.00 − 25.00 = 5.00 goes back
        // when confirmed.
        assertEquals("确认完成|实付¥25.00，确认后退还¥5.00", text(a, R.id.tv_common_btn) + "|" + text(a, R.id.details_schedule_tip));
        click(a, R.id.tv_common_btn);
        awaitText(a, R.id.details_schedule_status, "已完成");
        // Order 5 is a delivery, which offers the same confirm button.
        assertEquals("确认完成", text(open("5"), R.id.tv_common_btn));
    }

    @Test
    public void anUnpaidErrandIsCancelledAndRemindersAreRefusedWhenNotUnderWay() {
        RunOrderDetailsActivity a = open("1");
        // A reminder is refused while unpaid, and again after cancelling.
        click(a, R.id.schedule_bottom_reminder);
        assertEquals("当前状态不可催单", ShadowToast.getTextOfLatestToast());
        click(a, R.id.run_details_exit_order);
        awaitToast("取消订单成功");
        awaitText(a, R.id.details_schedule_status, "已取消");
        // After cancelling, the cancel option is hidden and the main button shows the cancelled
        // state.
        assertFalse(a.findViewById(R.id.run_details_exit_order).isShown());
        assertEquals("已取消", text(a, R.id.tv_common_btn));
        click(a, R.id.schedule_bottom_reminder);
        assertEquals("当前状态不可催单", ShadowToast.getTextOfLatestToast());

        // Order 2 is under way, so its reminder is accepted.
        click(open("2"), R.id.schedule_bottom_reminder);
        awaitToast("催单成功");
    }

    @Test
    public void aComplaintNeedsAReasonAndAText() {
        Intent intent = click(open("2"), R.id.schedule_bottom_complain);
        assertEquals("2", intent.getStringExtra("order_id"));
        ComplainPeopleActivity c = Robolectric.buildActivity(ComplainPeopleActivity.class, intent).setup().get();
        c.findViewById(R.id.complain_commit).performClick();
        // Validation comes in order: a type first, then the text.
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        ((ListView) c.findViewById(R.id.lv_complain)).performItemClick(null, 0, 0);
        c.findViewById(R.id.complain_commit).performClick();
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.et_complain_content)).setText("等了很久");
        c.findViewById(R.id.complain_commit).performClick();
        awaitToast("投诉完成");
        assertTrue(c.isFinishing());
        // The first complaint type is 服务态度差, and the new complaint becomes the head of order 2's
        // log.
        assertTrue(texts(open("2").findViewById(R.id.order_schedule_listview)).startsWith("您投诉了：服务态度差|"));
    }

    @Test
    public void aFinishedErrandIsRatedThenTheRatingIsShown() {
        RunOrderDetailsActivity a = open("6");
        assertEquals("订单已完成，快去评价吧", text(a, R.id.details_schedule_tip));
        click(a, R.id.schedule_bottom_reminder);
        assertEquals("当前状态不可催单", ShadowToast.getTextOfLatestToast());
        Intent intent = click(a, R.id.tv_common_btn);
        // The rate button passes the order id and the paotui type to the rating screen.
        assertEquals("6|paotui", intent.getStringExtra("order_id") + "|" + intent.getStringExtra("type"));
        EvaluationPeopleActivity e = Robolectric.buildActivity(EvaluationPeopleActivity.class, intent).setup().get();
        e.findViewById(R.id.evaluation_commit).performClick();
        // The check fails for the missing text before any rating is given.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) e.findViewById(R.id.evaluation_rb)).setRating(4);
        ((EditText) e.findViewById(R.id.evaluation_et)).setText("跑得很快");
        e.findViewById(R.id.evaluation_commit).performClick();
        awaitToast("评价成功");
        // The details screen is still open, and its button changes to show the rating once the
        // server has it.
        awaitText(a, R.id.tv_common_btn, "查看评价");

        LookEvalutaionPeopleActivity look = Robolectric.buildActivity(LookEvalutaionPeopleActivity.class,
                click(a, R.id.tv_common_btn)).setup().get();
        await(() -> text(look, R.id.look_evaluation_tv).equals("跑得很快"));
        // The rating view shows the four stars that were sent.
        assertEquals(4f, ((RatingBar) look.findViewById(R.id.look_evaluation_rb)).getRating(), 0);
    }
}
