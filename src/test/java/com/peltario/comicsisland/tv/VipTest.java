/*
 * Robolectric tests of the VIP purchase screen against the test server. Each test logs a user in
 * by setting Constant.user and opens VipActivity through openVip, which waits until the server's
 * product list fills the first product view. It then clicks a product and checks the server's
 * request log and orders, the toast and the events the app posts on the default EventBus.
 * ServerTest resets app state before each test and counts requests from that test's start. The pay
 * SDKs' success flags are static and one-shot, so tearDown clears them. The last test drives
 * TvPaySdk and DefPayServiceFactory directly, without a screen.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import bean.State;
import bean.TvBuyOrder;
import bean.TvPayOrder;

import com.de.aligame.api.AliTvSdk;
import com.letv.tvos.sdk.pay.LetvPaySdk;
import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.LogoutActivity;
import com.peltario.comicsisland.tv.activity.VipActivity;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import service.DefPayServiceFactory;
import service.LeTVPayService;
import service.MiTVPayService;
import service.PayListener;
import service.TvPaySdk;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends ServerTest {

    /**
     * JUnit makes a new VipTest for each test, so this list only ever holds the current test's
     * events.
     */
    private final Events events = new Events();

    /** What the app posts on its event bus. */
    public static class Events {
        final List<String> posted = new ArrayList<>();

        /**
         * Greenrobot EventBus finds this method by its name and parameter type, so only String
         * events land here, delivered on the main thread.
         */
        public void onEventMainThread(String event) {
            posted.add(event);
        }
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(events);
    }

    /**
     * The SDKs reset their flag only when a payment consumes it; a flag left set would make the
     * next test's first payment succeed.
     */
    @After
    public void tearDown() {
        AliTvSdk.setNextPaySuccess(false);
        LetvPaySdk.setNextPaySuccess(false);
    }

    /**
     * TestKeys.install clears Constant.user before each test, so a test that does not call this
     * runs logged out, as the login-redirect test needs.
     */
    private static void logIn(String uid) {
        Constant.user.uid = uid;
        Constant.user.screenname = "user" + uid;
    }

    /** VipActivity with the intent LogoutActivity builds, its products loaded. */
    private static ActivityController<VipActivity> openVip(String days) {
        // The days extra is text; the buy test passes "301" and picks the 90-day product, giving
        // 301 + 90 = 391, above the 390-day cap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class).putExtra("days", days);
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class, intent).setup();
        TextView product = vip.get().findViewById(R.id.vip_r);
        // The product list arrives from the server asynchronously; Screens.waitFor runs the main
        // looper until vip_r has text, and the test fails after 30 seconds.
        assertTrue(Screens.waitFor(() -> product.length() > 0, 30000));
        return vip;
    }

    /** Like Screens.waitFor, but the main looper's clock also moves on, so the app's delayed re-checks run. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        return Screens.waitFor(() -> {
            // idleFor moves the paused looper's clock 100 ms on each poll, so postDelayed
            // re-checks come due; Screens.waitFor on its own only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    @Test
    public void listsTheVipProductsAndPricesFromTheServer() {
        VipActivity vip = openVip("0").get();
        // Screens.texts lists visible texts in view-tree order, so this also checks the order of
        // the three products and their two prices.
        assertEquals(Arrays.asList("30天 VIP", "原价 : 30.00元", "现价 : 25.00元", "90天 VIP", "原价 : 90.00元",
                "现价 : 68.00元", "360天 VIP", "原价 : 360.00元", "现价 : 218.00元"),
                Screens.texts(vip));
        // requests() sees only this test's request lines, and the first product-price request must
        // end with exactly this JSON body.
        assertTrue(requests("/TVProduct/GetProductPrices").get(0).endsWith("{\"pageindex\":0,\"pagesize\":10,\"ismonthly\":1}"));
    }

    @Test
    public void anUnpaidPaymentLeavesTheOrderOpenAndPostsPayNoSuccess() {
        logIn("10002");
        ActivityController<VipActivity> controller = openVip("0");
        VipActivity vip = controller.get();
        // Counted before the click because the server keeps orders from earlier tests in the
        // class; user 10002 is also used by other tests.
        int before = server.orders("10002").size();
        // Clearing the channel lets the wait below see TvPaySdk set it again when the order is
        // handed on to it.
        TvPaySdk.getinstance().setChannel(null);
        vip.findViewById(R.id.layout_c).performClick();
        // The server's order for the 90-day product on the app's channel (Ali TV: channelid 2) goes to
        // TvPaySdk, set to this build's channel name, whose service answers unpaid: no order check follows.
        String channel = ChannelsUtils.getChannel(vip);
        assertTrue(Screens.waitFor(() -> channel.equals(TvPaySdk.getinstance().getChannel()), 30000));
        assertEquals(before + 1, server.orders("10002").size());
        assertTrue(requests("/TVPayment/CreateTVOrder").get(0).contains("\"channelid\":2"));
        assertTrue(requests("/TVPayment/CreateTVOrder").get(0).contains("\"productid\":2"));
        // Gives any order check a second to appear; none may, because the unpaid answer ends the
        // flow.
        Screens.settle(1000);
        assertEquals(0, requests("/TVOrder/GetUserDepositOrder").size());
        assertFalse(vip.isFinishing());

        // Only after backing out and destroying the activity is exactly one event, pay_no_success,
        // expected.
        vip.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pay_no_success"), events.posted);
        // Still unpaid on the server: marking it paid now succeeds.
        assertTrue(server.markPaid(server.orders("10002").get(before)));
    }

    /**
     * The app never reports a payment to the server: the pay SDK's own service notifies it. Here the
     * test stands in for that service, marking the order paid once the SDK has reported success.
     */
    @Test
    public void aSuccessfulPaymentIsCheckedOnTheServerAndTheAccountTurnsVip() {
        logIn("10003");
        // Opened before the purchase and left running, so its screen must later reflect the VIP
        // state the server reports.
        ActivityController<LogoutActivity> account = Robolectric.buildActivity(LogoutActivity.class).setup();
        ActivityController<VipActivity> controller = openVip("0");
        VipActivity vip = controller.get();
        // One-shot: the flag covers only the next AliTvSdk payment, which then calls onSuccess.
        AliTvSdk.setNextPaySuccess(true);
        vip.findViewById(R.id.layout_l).performClick();
        // The order is marked paid only after the app's first check arrives, so the app has to
        // keep polling until it sees the payment.
        assertTrue(Screens.waitFor(() -> !requests("/TVOrder/GetUserDepositOrder").isEmpty(), 30000));
        List<String> orders = server.orders("10003");
        // The user's newest order is the one this click created.
        assertTrue(server.markPaid(orders.get(orders.size() - 1)));
        // The re-checks are posted with a delay, so this uses the clock-advancing waitFor.
        assertTrue(waitFor(vip::isFinishing, 30000));
        assertEquals(vip.getString(R.string.vip_pay_success), Screens.toast());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pay_success"), events.posted);

        // The account screen follows the server: VIP for the 30 days bought.
        TextView until = account.get().findViewById(R.id.vip_days);
        assertTrue(Screens.waitFor(() -> until.getText().toString().contains("VIP 至"), 30000));
        // LocalDate prints as year-month-day, the form the account screen must show for today plus
        // the 30 days bought.
        assertEquals("VIP 至 " + LocalDate.now().plusDays(30) + " 止", until.getText().toString());
        assertEquals(View.VISIBLE, account.get().findViewById(R.id.icon_V).getVisibility());
        assertEquals("续费 VIP", Screens.text(account.get(), R.id.vip).trim());
        account.pause().stop().destroy();
    }

    @Test
    public void aPaymentTheServerNeverConfirmsEndsInPayFailAfterTenChecks() {
        logIn("10002");
        VipActivity vip = openVip("0").get();
        AliTvSdk.setNextPaySuccess(true);
        // User 10002's order is never marked paid here, so every check answers unpaid until the
        // app gives up.
        vip.findViewById(R.id.layout_l).performClick();
        String fail = vip.getString(R.string.vip_pay_fail);
        // The clock-advancing waitFor lets the delayed re-checks run; the test expects 11 order
        // checks before the fail toast.
        assertTrue(waitFor(() -> fail.equals(Screens.toast()), 30000));
        assertEquals(11, requests("/TVOrder/GetUserDepositOrder").size());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void aLoggedOutUserPressingBuyGoesToLogin() {
        VipActivity vip = openVip("0").get();
        vip.findViewById(R.id.layout_l).performClick();
        // getNextStartedActivity returns the most recent started intent and removes it from
        // Robolectric's queue.
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(vip.getString(R.string.vip_log_toast), Screens.toast());
        // No order may be created for a logged-out user.
        assertEquals(0, requests("/TVPayment/CreateTVOrder").size());
    }

    @Test
    public void buyRefusesMoreThan390DaysAndReportsAnOrderTheServerRefuses() {
        logIn("10002");
        VipActivity capped = openVip("301").get();
        capped.findViewById(R.id.layout_c).performClick();
        assertEquals(capped.getString(R.string.pay_max_days), Screens.toast());
        // Waits half a second so that an order request sent after the toast would still be
        // counted.
        Screens.settle(500);
        assertEquals(0, requests("/TVPayment/CreateTVOrder").size());

        // The server refuses orders for user 99999, so the fail toast comes without any order
        // check.
        logIn("99999");
        VipActivity vip = openVip("0").get();
        vip.findViewById(R.id.layout_l).performClick();
        String fail = vip.getString(R.string.vip_pay_fail);
        assertTrue(Screens.waitFor(() -> fail.equals(Screens.toast()), 30000));
        assertEquals(0, requests("/TVOrder/GetUserDepositOrder").size());
    }

    /** Records what a pay service reports. */
    private static final class Outcome implements PayListener {
        String paid;
        State failed;

        @Override
        public void onPaySuccess(TvPayOrder order) {
            paid = order.getOrderId();
        }

        @Override
        public void onPayFailed(TvBuyOrder order, State state) {
            failed = state;
        }
    }

    /**
     * TvPaySdk is a singleton, so the channel set here decides which service createOrderAndPay
     * uses. A freshly set-up Activity serves as the context.
     */
    private static Outcome pay(String channel) {
        TvBuyOrder order = new TvBuyOrder();
        order.setOrderId("TV1");
        order.setProductId("1");
        order.setProductName("30天VIP");
        order.setProductPrice("25.0");
        order.setOrderNum(1);
        TvPaySdk sdk = TvPaySdk.getinstance();
        sdk.setChannel(channel);
        Outcome outcome = new Outcome();
        sdk.createOrderAndPay(Robolectric.buildActivity(Activity.class).setup().get(), order, outcome);
        return outcome;
    }

    @Test
    public void eachChannelNamePicksItsPayServiceAndOthersFallBackToAliTv() {
        // getService matches exact names only: "mi" is not XIAOMI. Every name except XIAOMI and
        // LEISHI gives null.
        DefPayServiceFactory factory = new DefPayServiceFactory();
        assertNull(factory.getService(null));
        assertTrue(factory.getService(TvPaySdk.XIAOMI) instanceof MiTVPayService);
        assertNull(factory.getService("mi"));
        assertTrue(factory.getService(TvPaySdk.LEISHI) instanceof LeTVPayService);
        assertNull(factory.getService(TvPaySdk.BAISHITONG));
        assertNull(factory.getService(TvPaySdk.ALITV));
        assertNull(factory.getService("acme"));

        // Each stand-in answers unpaid in its own way, which shows the service that TvPaySdk used.
        TvPaySdk.init(RuntimeEnvironment.getApplication());
        // Each SDK's not-paid code reaches State.code as text; for LeTV, String.valueOf(6000)
        // gives "6000".
        assertEquals(String.valueOf(ThirdPayProxy.CODE_NOT_PAID), pay(TvPaySdk.XIAOMI).failed.code);
        assertEquals(String.valueOf(LetvPaySdk.RESULT_NOT_PAID), pay(TvPaySdk.LEISHI).failed.code);
        // A null service from the factory makes TvPaySdk fall back to the Ali TV path, whose
        // onError gives code "1" and a message naming Ali TV.
        for (String other : new String[] {null, TvPaySdk.ALITV, TvPaySdk.BAISHITONG, "acme"}) {
            Outcome outcome = pay(other);
            assertEquals("1", outcome.failed.code);
            assertTrue(outcome.failed.msg.contains("Ali TV"));
        }
        LetvPaySdk.setNextPaySuccess(true);
        // On success the LeTV path reports the order's own id, TV1, through onPaySuccess.
        assertEquals("TV1", pay(TvPaySdk.LEISHI).paid);
    }
}
