/*
 * Drives the login screens under Robolectric against the harness server that setUp makes sure is
 * running. Each test builds an activity, clicks its views, then polls Harness.waitUntil for the
 * asynchronous reply before checking toasts, dialogs, started intents and shared preferences.
 * Harness.answer scripts a reply for one endpoint to reach the failure paths, and the tests rely
 * on it covering only the next request, since a later login in the same test succeeds. WeChat
 * answers are built by authAnswer through the SDK's own sender, so WXEntryActivity receives an
 * intent it accepts.
 */
package com.elrovan.livepusher;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.BindAccountActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.PolicyActivity;
import com.elrovan.livepusher.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login with account and password or WeChat, binding a WeChat login to an account, the policy pages, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each test below sends requests and waits for their
        // answers.
        Harness.ensureServer();
    }

    @Test
    public void loginSavesTheAccountOpensHomeAndPrefillsTheNextStart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "lecturer01", "lecturer123");
        // The agreement box starts unticked and each click toggles it, so this one click ticks it
        // before login.
        login.findViewById(R.id.iv_agreement).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // The activity finishes only once the server has answered, so the test polls isFinishing
        // instead of asserting right after the click.
        Harness.waitUntil(login::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The token and the profile fields from the login reply are kept in the app's preferences
        // file.
        SharedPreferences sp = prefs();
        assertFalse(sp.getString(Constant.SP_TOKEN, "").isEmpty());
        assertEquals("王明", sp.getString("username", ""));
        assertEquals("lecturer01", sp.getString("useraccount", ""));
        assertEquals("市第一人民医院", sp.getString("hospital", ""));

        // A fresh LoginActivity reads the saved account back into its account field.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("lecturer01", ((EditText) next.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAnUntickedAgreementAndAWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View tvLogin = login.findViewById(R.id.tv_login);
        // The first three attempts are refused before any request: an empty account, then a
        // password of only a space, which counts as missing too.
        type(login, "", "lecturer123");
        login.findViewById(R.id.iv_agreement).performClick();
        tvLogin.performClick();
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        type(login, "lecturer01", " ");
        tvLogin.performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        type(login, "lecturer01", "lecturer123");
        // A second click unticks the box, so even valid fields are now refused for the agreement.
        login.findViewById(R.id.iv_agreement).performClick();
        tvLogin.performClick();
        assertEquals("请确定登录协议！", ShadowToast.getTextOfLatestToast());
        // None of the three sent anything: the loading dialog of a request never showed.
        assertNull(ShadowDialog.getLatestDialog());

        // Ticking the box again lets the wrong password reach the server; its refusal is awaited,
        // the activity stays open and no token is saved.
        login.findViewById(R.id.iv_agreement).performClick();
        type(login, "lecturer01", "wrong");
        tvLogin.performClick();
        Harness.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // getLatestDialog is non-null here only because this request showed its loading dialog,
        // which must be dismissed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs().getString(Constant.SP_TOKEN, "").isEmpty());

        // A refusal that isn't JSON, another 2xx status and a dropped network each say so and close the dialog.
        for (Object[] given : new Object[][]{{502, "<html>Bad Gateway</html>", "请求失败（502）"},
                {201, "{}", "请求失败（201）"}, {0, null, "网络异常，请稍后重试"}}) {
            // Status 0 with no body is the case reported with the network-failure toast; the other
            // rows put the status code into the toast, so 502 yields the request-failed text
            // ending in (502).
            Harness.answer("login", (int) given[0], (String) given[1]);
            tvLogin.performClick();
            // The reply comes back asynchronously, so the expected toast is polled rather than
            // read right after the click.
            Harness.waitUntil(() -> given[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void wechatLoginAsksTheSdkAndAnAuthAnswerOpensBinding() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the agreement ticked, the WeChat button is refused with the same toast as the
        // account login.
        login.findViewById(R.id.iv_wxlogin).performClick();
        assertEquals("请确定登录协议！", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_agreement).performClick();
        // No WeChat app is installed under Robolectric, so with the box ticked the click stops at
        // the not-installed toast.
        login.findViewById(R.id.iv_wxlogin).performClick();
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());

        // An answer with errCode 0 and the state the app expects makes WXEntryActivity finish and
        // start BindAccountActivity, carrying the auth code on as the unionid extra.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                authAnswer(0, "wechat_sdk_xb_live_state", "wx-code-7")).setup().get();
        assertTrue(entry.isFinishing());
        Intent bind = shadowOf(entry).getNextStartedActivity();
        assertEquals(BindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx-code-7", bind.getStringExtra("unionid"));

        // A refused auth, or one of another state, opens nothing; neither does an intent that is no WeChat answer.
        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class,
                authAnswer(-4, "wechat_sdk_xb_live_state", null)).setup().get();
        WXEntryActivity foreign = Robolectric.buildActivity(WXEntryActivity.class,
                authAnswer(0, "other", "c")).setup().get();
        WXEntryActivity plain = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // Each of the three finishes the entry activity at once, with no next activity queued.
        for (WXEntryActivity a : new WXEntryActivity[]{denied, foreign, plain}) {
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void bindingLogsInWithTheUnionidOrShowsTheRefusal() throws Exception {
        // The LoginActivity is built first so the end of the test can check that a successful bind
        // finishes it too.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindAccountActivity.class)
                .putExtra("unionid", "wx-code-9");
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, start).setup().get();
        ((EditText) bind.findViewById(R.id.et_account)).setText("audience01");
        ((EditText) bind.findViewById(R.id.et_passward)).setText("nope");
        // A wrong password is refused by the server and the bind screen stays open.
        bind.findViewById(R.id.tv_login).performClick();
        Harness.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // The scripted 500 covers only this next login; the later attempt with the right password
        // reaches the server normally.
        Harness.answer("login", 500, "<html>");
        bind.findViewById(R.id.tv_login).performClick();
        Harness.waitUntil(() -> "请求失败（500）".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) bind.findViewById(R.id.et_passward)).setText("audience123");
        bind.findViewById(R.id.tv_login).performClick();
        Harness.waitUntil(bind::isFinishing);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // After binding, the preferences hold the audience account's profile and a token, just as
        // a plain login leaves them.
        assertEquals("赵强", prefs().getString("username", ""));
        assertEquals("县人民医院", prefs().getString("hospital", ""));
        assertFalse(prefs().getString(Constant.SP_TOKEN, "").isEmpty());
    }

    @Test
    public void policyLinksShowTheirTitlesAndPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first link starts PolicyActivity; policy() builds it from that intent and checks the
        // title it shows.
        login.findViewById(R.id.tv_agreement1).performClick();
        PolicyActivity agreement = policy(shadowOf(login).getNextStartedActivity(), "明远会用户使用协议书");
        WebView web = agreement.findViewById(R.id.webview);
        // The agreement text is fetched and loaded as HTML data in UTF-8, so the test waits for
        // loadDataWithBaseURL rather than a URL.
        Harness.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户使用协议"));
        assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);

        // The privacy link loads a fixed page by URL instead of fetched data, so only the loaded
        // URL is awaited.
        login.findViewById(R.id.tv_agreement2).performClick();
        PolicyActivity privacy = policy(shadowOf(login).getNextStartedActivity(), "隐私政策");
        WebView privacyWeb = privacy.findViewById(R.id.webview);
        Harness.waitUntil(() -> shadowOf(privacyWeb).getLastLoadedUrl() != null);
        assertEquals("https://www.livesite.example/articel.html?id=14", shadowOf(privacyWeb).getLastLoadedUrl());
        // The back row closes the policy page.
        privacy.findViewById(R.id.ll_back).performClick();
        assertTrue(privacy.isFinishing());

        // A refusal leaves the agreement blank; the policy, a fixed page, still shows.
        Harness.answer("get_agreement", 500, "");
        Harness.answer("get_policy", 500, "");
        login.findViewById(R.id.tv_agreement1).performClick();
        WebView blank = policy(shadowOf(login).getNextStartedActivity(), "明远会用户使用协议书").findViewById(R.id.webview);
        login.findViewById(R.id.tv_agreement2).performClick();
        WebView fixed = policy(shadowOf(login).getNextStartedActivity(), "隐私政策").findViewById(R.id.webview);
        // The blank page is checked only after this wait, so the refused agreement request has had
        // that long to come back and load nothing.
        Harness.waitUntil(() -> shadowOf(fixed).getLastLoadedUrl() != null);
        assertNull(shadowOf(blank).getLastLoadDataWithBaseURL());
    }

    @Test
    public void forgottenPasswordLeavesOnlyTheContactTextAndUnderstand() {
        // Runs once for each button, because cancel and confirm both have to lead to the same
        // contact notice.
        for (int answer : new int[]{R.id.tv_cancle, R.id.tv_confirm}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.tv_forget_psd).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Either button turns the dialog into the notice: the title text changes, both buttons
            // hide and only the understand button stays, and that button closes the dialog.
            dialog.findViewById(answer).performClick();
            assertEquals("请联系项目办工作人员\n核验身份后重置密码",
                    ((TextView) dialog.findViewById(R.id.tv_forget_title)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancle).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_confirm).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_understand).getVisibility());
            dialog.findViewById(R.id.tv_understand).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Sets both fields without clicking anything, so the caller chooses what to tap next.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_passward)).setText(password);
    }

    /**
     * Opens the same preferences file, by the name and mode in Constant, that the app writes on
     * login.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Checks that the intent targets PolicyActivity, then builds the page from that same intent so
     * its extras pick the title and content, and checks the title.
     */
    private static PolicyActivity policy(Intent intent, String title) {
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_policy_title)).getText().toString());
        return page;
    }

    /**
     * The intent WeChat sends back to the app's WXEntryActivity after a SendAuth request: the answer's own bundle,
     * WeChat's token, and the content, version and checksum extras, put on by the SDK's own sender.
     */
    private static Intent authAnswer(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        Bundle bundle = new Bundle();
        // toBundle writes errCode, state and code into the bundle that the receiving side reads
        // back.
        resp.toBundle(bundle);
        // The token entry is put into the bundle by hand, next to the response fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        // The content names the app id from Constant in the form the SDK uses for a response.
        args.content = "weixin://sendresp?appid=" + Constant.WXAPPID;
        args.bundle = bundle;
        // send starts an activity on the application instead of returning an intent, so the intent
        // is taken back from the application's shadow and checked to target WXEntryActivity before
        // the caller builds that activity from it.
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        return sent;
    }
}
