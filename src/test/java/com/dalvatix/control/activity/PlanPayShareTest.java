package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatix.AppTestBase;
import com.dalvatix.model.bean.Operate;
import com.dalvatix.utils.Util;
import com.dratavan.R;
import com.dratavan.wxapi.WXPayEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import stub.server.BuddyServer;

/**
 * Covers the plan and renewal screens, paying through WeChat and Alipay, and sharing from the shop
 * and promo pages to the seven targets in the share popup.
 */
public class PlanPayShareTest extends AppTestBase {

    private static final String PHONE = "13800000001", PWD = "1234", WID = "W1", SIM = "13900000001";

    /**
     * The SDK classes record calls in static lists that outlive a test. Clearing them keeps size
     * checks and get(0) lookups counting only this test's calls, and resets the paid answer one
     * test switches on.
     */
    @Before
    public void clearStandIns() {
        WXAPIFactory.answerPaid(false);
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
        ShareSDK.SHARED.clear();
        WeiboShareSDK.SENT.clear();
    }

    /** A parent bound to a watch that has reported, its plan set; logs in and locates the watch from the home screen. */
    private Activity home(String operator) throws Exception {
        // Sets up two location reports and one type "5" message. The plan screen counts these as
        // "2次" locations and "1次" warning.
        server.addUser(PHONE, PWD);
        BuddyServer.Watch w = server.addWatch(WID, SIM);
        w.name = "小明";
        w.operator = operator;
        w.endtime = "2027.01.15";
        w.watchtime = "150";
        w.tcSc = "1800";
        w.yySc = "2400";
        server.bindUser(PHONE, WID, "2", "爸爸");
        server.watchReports(WID, null, 39.9, 116.4, "1", "");
        server.watchReports(WID, null, 39.9, 116.4, "1", "");
        server.watchMessage(WID, null, "5", "SOS", "", "", "");
        MainActivity main = (MainActivity) login(PHONE, PWD);
        main.location(null);
        // Returns only once the app has stored the watch's name, so screens started afterwards
        // find the watch.
        waitUntil(() -> "小明".equals(Util.getWatchName(app)));
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches every view whose text contains the string, ignoring case. Exactly one must match, so
     * a repeated label fails here rather than clicking the wrong view.
     */
    private static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private MealActivity meal() throws Exception {
        home("1");
        MealActivity meal = start(MealActivity.class);
        waitUntil(() -> text(meal, R.id.tv_childname).equals("小明"));
        return meal;
    }

    private PayActivity payFromGrid(MealActivity meal, int grid, int cell) {
        return start(PayActivity.class, cellIntent(meal, grid, cell));
    }

    /**
     * Returns the intent the tap starts without starting that screen. The caller decides whether
     * to open it.
     */
    private Intent cellIntent(MealActivity meal, int grid, int cell) {
        GridView gv = (GridView) meal.findViewById(grid);
        gv.performItemClick(gv.getChildAt(cell), cell, cell);
        return nextIntent(meal);
    }

    /**
     * Takes alternating key and value pairs, and an odd count overruns the array. Extras not
     * listed are not checked.
     */
    private static void assertExtras(Intent i, String... keysAndValues) {
        for (int k = 0; k < keysAndValues.length; k += 2) {
            assertEquals(keysAndValues[k], keysAndValues[k + 1], i.getStringExtra(keysAndValues[k]));
        }
    }

    private static String loadedUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /** Taps each of the seven targets in turn in the share popup the title bar's button opens. */
    private void shareToEveryTarget(Activity a) {
        // The popup is reopened for every target because each tap closes it, as checked below.
        // Index i follows the grid order: QQ, QZone, WeChat moments, WeChat friend, e-mail, SMS,
        // Weibo.
        for (int i = 0; i < 7; i++) {
            a.findViewById(R.id.comment_right_btn).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            GridView gv = (GridView) popup.getContentView().findViewById(R.id.gv_shareds);
            gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
            assertTrue(!popup.isShowing());
        }
        // Of the seven shares only QQ and QZone toast their "onComplete" answer. Two toasts
        // therefore means both callbacks have arrived.
        waitUntil(() -> shadowOf(app).getShownToasts().size() == 2);
    }

    /** QQ, QZone, WeChat moments and friend, e-mail, SMS and Weibo each got the share; QQ and QZone report done. */
    private void assertEveryTargetGot(String title, String text, String url, String image) {
        assertEquals(2, Tencent.SHARED.size());
        for (Bundle b : Tencent.SHARED) {
            assertEquals(title, b.getString("title"));
            assertEquals(text, b.getString("summary"));
            assertEquals(url, b.getString("targetUrl"));
        }
        // QQ is tapped before QZone, so its record comes first. QQ takes one image URL, while
        // QZone takes a list whose first entry is the image.
        assertEquals("qq", Tencent.SHARED.get(0).getString("target"));
        assertEquals(image, Tencent.SHARED.get(0).getString("imageUrl"));
        assertEquals("qzone", Tencent.SHARED.get(1).getString("target"));
        assertEquals(image, Tencent.SHARED.get(1).getStringArrayList("imageUrl").get(0));
        assertTrue(ShadowToast.showedToast("onComplete: {}"));

        assertEquals(2, WXAPIFactory.SENT.size());
        // The first WeChat send is to moments and the second to a friend, matching grid cells 2
        // and 3. Both must carry a non-empty thumbnail.
        int[] scenes = {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals(title, req.message.title);
            assertEquals(text, req.message.description);
            assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
        }

        assertEquals(2, ShareSDK.SHARED.size());
        String[] platforms = {"Email", "ShortMessage"};
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> shared = ShareSDK.SHARED.get(i);
            assertEquals(platforms[i], shared.get("platform"));
            assertEquals(title, shared.get("title"));
            assertEquals(url, shared.get("titleUrl"));
            assertEquals(text, shared.get("text"));
            assertEquals(image, shared.get("imageUrl"));
        }

        // Weibo gets a single webpage object. No image is checked for it.
        assertEquals(1, WeiboShareSDK.SENT.size());
        WebpageObject page = (WebpageObject) WeiboShareSDK.SENT.get(0).message.mediaObject;
        assertEquals(title, page.title);
        assertEquals(text, page.defaultText);
        assertEquals(url, page.actionUrl);
    }

    @Test
    public void planFromSideMenuShowsTheWatchsFiguresInItsOperatorsLayout() throws Exception {
        // With operator "2" the China Unicom layout is shown.
        MainActivity main = (MainActivity) home("2");
        main.showLeftMenu(null);
        withText(main, "话费充值").performClick();
        MealActivity meal = (MealActivity) next(main);
        waitUntil(() -> text(meal, R.id.tv_childname).equals("小明"));
        withText(meal, "中国联通");
        assertEquals("服务截至：2027.01.15", text(meal, R.id.tv_endtime));
        assertEquals("1", text(meal, R.id.tv_protectday));
        assertEquals("2次", text(meal, R.id.tv_locations));
        assertEquals("1次", text(meal, R.id.tv_warnnum));
        assertEquals("0次", text(meal, R.id.tv_mobiletime));
        // Durations arrive in seconds and show in whole minutes, with the remainder dropped. So
        // 150 s shows as "2分钟", tcSc 1800 as "30分钟" and yySc 2400 as "40分钟".
        assertEquals("2分钟", text(meal, R.id.tv_watchtime));
        assertEquals("30分钟", text(meal, R.id.tv_calltime));
        assertEquals("(语音包剩余:40分钟)", text(meal, R.id.tv_voice_time));
    }

    @Test
    public void toddlerAndStudentCellsOpenPayWithTheirPlan() throws Exception {
        MealActivity meal = meal();
        // The plan screen passes the watch's current end date as endtime1, not a new one. Purpose
        // "1" marks a plan and "2" a voice pack.
        assertExtras(cellIntent(meal, R.id.gv_toddler_meal, 1),
                "type", "A", "money", "36", "time", "3", "purpose", "1", "endtime1", "2027.01.15");
        assertExtras(cellIntent(meal, R.id.gv_student_meal, 2),
                "type", "B", "money", "300", "time", "12", "purpose", "1", "endtime1", "2027.01.15");
    }

    @Test
    public void voicePackCountPricesLiveAndBuysAndSupportNumberDials() throws Exception {
        MealActivity meal = meal();
        ((EditText) meal.findViewById(R.id.et_voice_num)).setText("");
        // An empty count prices at 0 and is refused on buying. Three packs cost 30, so each is 10.
        assertEquals("0", text(meal, R.id.tv_voice_price));
        meal.findViewById(R.id.iv_voice_buy).performClick();
        assertEquals("语音包最少为1个", toast());
        ((EditText) meal.findViewById(R.id.et_voice_num)).setText("3");
        assertEquals("30", text(meal, R.id.tv_voice_price));
        meal.findViewById(R.id.iv_voice_buy).performClick();
        assertExtras(nextIntent(meal), "type", "C", "money", "30", "time", "3", "purpose", "2");
        meal.findViewById(R.id.tv_phone).performClick();
        Intent call = nextIntent(meal);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void wechatPayCreatesTheOrderAndStaysUnpaid() throws Exception {
        PayActivity pay = payFromGrid(meal(), R.id.gv_toddler_meal, 1);
        assertEquals("幼童套餐(月主叫时间30分钟)", text(pay, R.id.tv_package));
        assertEquals(SIM, text(pay, R.id.tv_mobile));
        // The end date 2027.01.15 with the cell's 3 months shows as 2027.04.30.
        assertEquals("2027.04.30", text(pay, R.id.tv_time));
        assertEquals("36元", text(pay, R.id.tv_money));
        withText(pay, "微信支付").performClick();
        WXPayEntryActivity result = (WXPayEntryActivity) next(pay);
        // WeChat answers unpaid unless answerPaid(true) was set, so the result screen reads
        // "支付取消". The order still exists on the server.
        waitUntil(() -> "支付取消".equals(text(result, R.id.result)));
        BuddyServer.Order order = server.orders().get(0);
        // Paytype 1 is WeChat and 2 is Alipay. Time carries the months for a plan.
        assertEquals("1|36|3|1|" + WID, order.paytype + "|" + order.money + "|" + order.time + "|" + order.purpose
                + "|" + order.watchid);
        // The server's order id is sent to WeChat as the prepay id.
        assertEquals(order.id, ((com.tencent.mm.sdk.modelpay.PayReq) WXAPIFactory.SENT.get(0)).prepayId);
    }

    @Test
    public void wechatPayForVoicePacksIsPaidWhenWechatAnswersPaid() throws Exception {
        MealActivity meal = meal();
        ((EditText) meal.findViewById(R.id.et_voice_num)).setText("2");
        meal.findViewById(R.id.iv_voice_buy).performClick();
        PayActivity pay = (PayActivity) next(meal);
        // Two packs give 2 × 40 = 80 minutes for 20元. A voice pack has no end date, and its
        // order's time field holds the pack count.
        assertEquals("语音包 X 2 (80分钟主叫时长)", text(pay, R.id.tv_package));
        assertEquals("长期有效", text(pay, R.id.tv_time));
        assertEquals("20元", text(pay, R.id.tv_money));
        WXAPIFactory.answerPaid(true);
        withText(pay, "微信支付").performClick();
        WXPayEntryActivity result = (WXPayEntryActivity) next(pay);
        waitUntil(() -> "支付成功".equals(text(result, R.id.result)));
        BuddyServer.Order order = server.orders().get(0);
        assertEquals("1|20|2|2", order.paytype + "|" + order.money + "|" + order.time + "|" + order.purpose);
    }

    @Test
    public void alipayCreatesTheOrderAndOpensItsPaymentPage() throws Exception {
        PayActivity pay = payFromGrid(meal(), R.id.gv_student_meal, 2);
        assertEquals("学生套餐(月主叫时间100分钟)", text(pay, R.id.tv_package));
        withText(pay, "支付宝支付").performClick();
        ActivityController<WapActivity> wap = Robolectric.buildActivity(WapActivity.class, nextIntent(pay)).setup();
        BuddyServer.Order order = server.orders().get(0);
        assertEquals("2|300|12|1", order.paytype + "|" + order.money + "|" + order.time + "|" + order.purpose);
        // The amount, uuid, type and month count are taken from the order the tap created.
        assertEquals("http://app.vendor.example:4001/kidsbuddy_paywap/alipayapi.jsp?oid=" + order.id
                + "&oname=%E7%BB%AD%E8%B4%B9&money=300&uuid=" + server.user(PHONE).uuid + "&type=2&time=12",
                loadedUrl(wap.get()));

        // the page finishes and the user leaves before the count is reached: the timer stops with the screen
        WebView web = wap.get().findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl(wap.get()));
        waitUntil(() -> wap.get().elapsedSeconds > 0);
        wap.pause().stop().destroy();
        int counted = wap.get().elapsedSeconds;
        assertFalse(poll(() -> wap.get().elapsedSeconds != counted, 2500));
    }

    @Test
    public void olderRenewalScreenOffersFourChoicesPaidThroughPayList() throws Exception {
        home("1");
        RechargeActivity recharge = start(RechargeActivity.class);
        waitUntil(() -> text(recharge, R.id.tv_childname).equals("小明"));
        // This older screen labels the end date differently from the plan screen.
        assertEquals("服务截止日期：2027.01.15", text(recharge, R.id.tv_endtime));
        assertEquals("2分钟", text(recharge, R.id.tv_watchtime));
        // Both sections are expanded first so that all four rows can be tapped.
        recharge.findViewById(R.id.iv_down1).performClick();
        recharge.findViewById(R.id.iv_down2).performClick();
        int[] rows = {R.id.ll_aoneyear, R.id.ll_atwoyear, R.id.ll_boneyear, R.id.ll_btwoyear};
        // Unlike the plan screen, this one passes the new end date. 2027.01.15 plus 12 or 24
        // months gives 2028.01.15 or 2029.01.15. For each type, two years cost less than twice one
        // year.
        String[][] extras = {{"A", "300", "12", "2028.01.15"}, {"A", "500", "24", "2029.01.15"},
                {"B", "120", "12", "2028.01.15"}, {"B", "200", "24", "2029.01.15"}};
        Intent first = null;
        for (int i = 0; i < 4; i++) {
            recharge.findViewById(rows[i]).performClick();
            Intent intent = nextIntent(recharge);
            assertExtras(intent, "type", extras[i][0], "money", extras[i][1], "time", extras[i][2],
                    "endtime1", extras[i][3]);
            // Keeps the first row's intent: type A for one year, 300元.
            first = first == null ? intent : first;
        }
        PayListActivity list = start(PayListActivity.class, first);
        assertEquals("幼童套餐(月主叫时间100分钟)", text(list, R.id.tv_package));
        assertEquals("1年年费共360元", text(list, R.id.tv_cost));
        assertEquals("300元", text(list, R.id.tv_money));
        withText(list, "微信支付").performClick();
        WXPayEntryActivity result = (WXPayEntryActivity) next(list);
        waitUntil(() -> "支付取消".equals(text(result, R.id.result)));
        // Each payment tap creates its own order, so WeChat's is at index 0 and Alipay's at index
        // 1. The Alipay screen gets the second order's id.
        withText(list, "支付宝支付").performClick();
        assertExtras(nextIntent(list), "type", "2", "money", "300", "time", "12", "id", server.orders().get(1).id);
        assertEquals("1|2", server.orders().get(0).paytype + "|" + server.orders().get(1).paytype);
    }

    @Test
    public void renewalsOfAWatchWithoutAnEndDateCountFromToday() throws Exception {
        home("1");
        // The end date is cleared after login, so the screens below see it only if they read the
        // watch from the server when they start.
        server.watch(WID).endtime = "";
        MealActivity meal = start(MealActivity.class);
        waitUntil(() -> text(meal, R.id.tv_childname).equals("小明"));
        Calendar ca = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        // With no end date the plan screen passes today, and the older screen passes today plus
        // one year.
        assertExtras(cellIntent(meal, R.id.gv_toddler_meal, 1), "type", "A", "endtime1", day.format(ca.getTime()));
        RechargeActivity recharge = start(RechargeActivity.class);
        waitUntil(() -> text(recharge, R.id.tv_childname).equals("小明"));
        recharge.findViewById(R.id.iv_down1).performClick();
        recharge.findViewById(R.id.ll_aoneyear).performClick();
        ca.add(Calendar.YEAR, 1);
        assertExtras(nextIntent(recharge), "type", "A", "endtime1", day.format(ca.getTime()));
    }

    @Test
    public void shopLoadsTheMallAddressAndItsShareButtonOpensThePopup() throws Exception {
        ShopActivity shop = start(ShopActivity.class);
        waitUntil(() -> (server.url() + "/mall.html").equals(loadedUrl(shop)));
        assertEquals("星空旗舰店", text(shop, R.id.comment_title_tv));
        shop.findViewById(R.id.comment_right_btn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(7, ((GridView) popup.getContentView().findViewById(R.id.gv_shareds)).getAdapter().getCount());
    }

    @Test
    public void shopLinkToASchemeNoAppOpensStaysOnTheShop() {
        ShopActivity shop = start(ShopActivity.class);
        waitUntil(() -> (server.url() + "/mall.html").equals(loadedUrl(shop)));
        // From here on, starting an intent that no activity handles throws. The shop must catch
        // that, report the link as handled and stay open.
        shadowOf(app).checkActivities(true);
        WebView web = (WebView) shop.findViewById(R.id.web);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertTrue(!shop.isFinishing());
    }

    @Test
    public void shopWithAnEmptyMallAddressSaysSo() {
        // An empty mall address gives a toast instead of a page load.
        server.setMallUrl("");
        start(ShopActivity.class);
        waitForToast("访问地址为空");
    }

    @Test
    public void shopSharesTheMallToEverySevenTargets() throws Exception {
        ShopActivity shop = start(ShopActivity.class);
        String mall = server.url() + "/mall.html";
        waitUntil(() -> mall.equals(loadedUrl(shop)));
        shareToEveryTarget(shop);
        // The shop's title, text and image are fixed strings. Only the URL comes from the page
        // loaded.
        assertEveryTargetGot("星空儿童卫士智能手表星空蓝、仙女红两色可选",
                "星空儿童卫士智能手表星空蓝、仙女红两色可选。全球首款内置SIM卡的儿童定位全智能可穿戴设备，购买即赠送78元的半年通话套餐http://vendor.example/shop.html",
                mall, "http://www.vendor.example/images/index-bg.jpg");
    }

    @Test
    public void promoPageFromTheJsBridgeSharesItsOperateToEverySevenTargets() throws Exception {
        // The icon is uploaded first, so its URL is one the server actually serves.
        String page = server.url() + "/mall.html", icon = server.upload(new byte[] {1, 2, 3});
        Bundle bundle = new Bundle();
        bundle.putString("from", "load");
        // Every share must carry exactly this title, text, page and icon.
        bundle.putParcelable("operate", new Operate(page, "六一活动", "手表六一特惠", icon));
        OperateActivity operate = start(OperateActivity.class, new Intent(app, OperateActivity.class).putExtras(bundle));
        assertEquals("六一活动", text(operate, R.id.comment_title_tv));
        assertEquals(page, loadedUrl(operate));
        shareToEveryTarget(operate);
        assertEveryTargetGot("六一活动", "手表六一特惠", page, icon);
    }
}
