/*
 * Drives FacePayActivity end to end under Robolectric. Each test opens it through CallingApp with
 * the launch extras a caller passes, acts as the payer, and checks the screens and the JSON handed
 * back. Before each test a local AepsServer, fed from stubs/banks.json, is started, and it is
 * stopped after. Its URL reaches the activity through the facepay.server system property. Tests
 * needing other answers close it or point the property at a MockWebServer. The bank list is also
 * cached in shared preferences, which cacheBanks seeds directly.
 */
package federal.finahub.facepaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import federal.finahub.facepaylib.stubs.AepsServer;
import federal.finahub.facepaylib.stubs.CallingApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FacePayActivity as a calling app starts it, against the AEPS server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacePayActivityTest {

    /**
     * A fresh server exists for each test; a test may close it early to make the server
     * unreachable.
     */
    private AepsServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens on a free loopback port, so its URL differs per run and is passed on
        // through the system property.
        server = new AepsServer(Path.of("stubs/banks.json"));
        System.setProperty("facepay.server", server.url());
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Every test opens with the same payee extras. Only environment varies: "P" asks the RD app
     * for env P, and "S" asks for PP.
     */
    private static CallingApp open(String environment) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("IIN", "607363");
        extras.putString("purpose", "21");
        extras.putString("udc", "UDC1");
        extras.putString("payerName", "Asha");
        extras.putString("securityToken", "token");
        extras.putString("environment", environment);
        return new CallingApp(extras);
    }

    private static SharedPreferences banks() {
        // The bank cache lives in the application's private preferences under KEY_PREFERENCES; the
        // tests read and edit it directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(FacePayActivity.KEY_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void cacheBanks() throws Exception {
        // The cache is seeded with the data file and a refresh time of now, as a string of epoch
        // milliseconds. This lets an open find its banks without asking the server.
        banks().edit().putString(FacePayActivity.KEY_BANKS, Files.readString(Path.of("stubs/banks.json")))
                .putString(FacePayActivity.KEY_BANKS_REFRESH, String.valueOf(System.currentTimeMillis())).commit();
    }

    /**
     * Brings the activity to just before capture: RD app installed, bank and id type picked by
     * part of their spinner text, id and amount typed, consent ticked.
     */
    private static CallingApp payer(String bank, String idType, String id, String amount) throws Exception {
        CallingApp app = open("S");
        app.installRdApp();
        app.choose(app.activity.bankSpinner, bank);
        app.choose(app.activity.typeSpinner, idType);
        app.type(id, amount);
        app.activity.consentCheck.performClick();
        return app;
    }

    @Test
    public void opensWithTheServersBankListKeptFourHours() throws Exception {
        CallingApp app = open("S");
        // The data file yields three banks, and the first, Acme Bank, is selected by default.
        assertEquals(3, app.activity.bankSpinner.getCount());
        assertEquals("Acme Bank", app.activity.bankSpinner.getSelectedItem().toString());
        assertTrue(banks().getString(FacePayActivity.KEY_BANKS, "").contains("Gamma Bank"));

        // With the server down, the next open still shows the list and the form from the cache the
        // first open wrote.
        server.close();
        FacePayActivity cached = open("S").activity;
        assertEquals(3, cached.bankSpinner.getCount());
        assertTrue(cached.findViewById(R.id.submit).isShown() && cached.findViewById(R.id.uidText).isShown());
        // The refresh time is moved back four hours and one second, which makes the cache stale.
        // The activity fetches again, finds no server and finishes.
        banks().edit().putString(FacePayActivity.KEY_BANKS_REFRESH,
                String.valueOf(System.currentTimeMillis() - 4 * 3600_000L - 1000)).commit();
        assertTrue("a stale list is fetched again: no server, no list", open("S").activity.isFinishing());
    }

    @Test
    public void bankChoiceSetsIdTypesAndIdTypeSetsHint() throws Exception {
        CallingApp app = open("S");
        FacePayActivity activity = app.activity;
        // Beta is off-us, so isOffUs is set, its IIN becomes payerBankIIN and two id types are
        // offered. Acme, on-us, offers three.
        app.choose(activity.bankSpinner, "Beta");
        assertTrue(activity.isOffUs);
        assertEquals("608001", activity.payerBankIIN);
        assertEquals(2, activity.typeSpinner.getCount());
        // Each id type sets its own hint and uidTypeString: VID for VID, and UIDNUM for Aadhaar.
        app.choose(activity.typeSpinner, "VID");
        assertEquals("Enter your VID", activity.uidText.getHint().toString());
        assertEquals("VID", activity.uidTypeString);
        app.choose(activity.bankSpinner, "Acme");
        assertFalse(activity.isOffUs);
        assertEquals(3, activity.typeSpinner.getCount());
        app.choose(activity.typeSpinner, "Aadhaar");
        assertEquals("Enter your Aadhaar number", activity.uidText.getHint().toString());
        assertEquals("UIDNUM", activity.uidTypeString);
    }

    @Test
    public void amountFieldGroupsAndKeepsSevenDigitsAndTwoDecimals() throws Exception {
        CallingApp app = open("S");
        // Typed key by key, 1234567.891 is grouped and the third decimal is dropped, giving
        // ₹1,234,567.89. An eighth whole digit is dropped too, and a leading point gets a zero
        // before it.
        app.type("", "1234567.891");
        assertEquals("₹1,234,567.89", app.activity.amountText.getText().toString());
        app.activity.amountText.setText("");
        app.type("", "12345678");
        assertEquals("₹1,234,567", app.activity.amountText.getText().toString());
        app.activity.amountText.setText("");
        app.type("", ".5");
        assertEquals("₹0.5", app.activity.amountText.getText().toString());
    }

    @Test
    public void checkboxAndConsentTextBothTick() throws Exception {
        FacePayActivity activity = open("S").activity;
        activity.consentCheck.performClick();
        assertTrue(activity.consentChecked && activity.consentCheck.isChecked());
        // Tapping the consent text toggles both the checkbox and consentChecked, so two taps
        // return to ticked.
        activity.consentText.performClick();
        assertFalse(activity.consentChecked || activity.consentCheck.isChecked());
        activity.consentText.performClick();
        assertTrue(activity.consentChecked && activity.consentCheck.isChecked());
    }

    @Test
    public void captureShowsEachValidationMessage() throws Exception {
        // Each row gives id type, id, amount and the last line expected after tapping capture. The
        // rows cover empty and short mobile numbers, a missing amount, an Aadhaar and a VID
        // failing Verhoeff, more than ₹10,000 and less than ₹1.
        String[][] cases = {
            {"Mobile", "", "10", "Error: Please enter valid Ten digit Mobile Number"},
            {"Mobile", "98765", "10", "Error: Please enter valid 10 digits mobile number"},
            {"Mobile", "9876543210", "", "Amount error: Please enter valid amount"},
            {"Aadhaar", "234123412345", "10", "Error: Aadhaar number entered is invalid"},
            {"Aadhaar", "234123412346", "10001", "Amount error: You can only pay upto ₹10,000"},
            {"VID", "9876543210123456", "10", "Error: VID number entered is invalid"},
            {"VID", "9876543210123457", "0.5", "Amount error: Minimum amount is ₹1"},
        };
        CallingApp app = open("S");
        for (String[] c : cases) {
            app.choose(app.activity.typeSpinner, c[0]);
            // Type appends keys to what is already in the field, so the amount must be cleared
            // before each row.
            app.activity.amountText.setText("");
            app.type(c[1], c[2]);
            app.capture(true);
            assertEquals(c[3], app.seen.get(app.seen.size() - 1));
        }
        // With every field valid but consent never ticked, the only check left is consent, shown
        // as a toast.
        app.activity.amountText.setText("");
        app.type("9876543210123457", "10");
        app.capture(true);
        assertEquals("Toast: please give consent by ticking checkbox", app.seen.get(app.seen.size() - 1));
    }

    @Test
    public void captureAsksTheRdAppWithItsEnvironmentOrOpensTheStore() throws Exception {
        cacheBanks();
        // Without installRdApp nothing answers the capture action. The activity therefore opens
        // the store listing in the browser CallingApp registers, and toasts an install request.
        CallingApp absent = open("S");
        absent.type("9876543210", "10");
        absent.activity.consentCheck.performClick();
        absent.capture(true);
        assertEquals("Opened: https://play.google.com/store/apps/details?id=in.gov.uidai.facerd&pcampaignid=web_sharenull",
                absent.seen.get(0));
        assertEquals("Toast: Please install UIDAI face RD app to continue", absent.seen.get(1));
        for (String environment : new String[] {"S", "P"}) {
            CallingApp app = open(environment);
            app.installRdApp();
            app.type("9876543210", "10");
            app.activity.consentCheck.performClick();
            app.activity.authBtn.performClick();
            // The capture intent is read without being answered. Its request XML must carry env P
            // for environment P and env PP for S.
            Intent capture = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            assertEquals("in.gov.uidai.rdservice.face.CAPTURE", capture.getAction());
            assertTrue(capture.getStringExtra("request").contains(environment.equals("P") ? "env=\"P\"" : "env=\"PP\""));
        }
    }

    @Test
    public void onUsPaymentEndsOnTheSuccessScreenAndHandsBackSuccess() throws Exception {
        // Acme is on-us and the local server reports success after one pending status. The success
        // screen shows the amount as typed, the paid line with two decimals and the payer name
        // from the extras, and speaks the amount.
        CallingApp app = payer("Acme", "Mobile", "9876543210", "150");
        app.capture(true);
        JSONObject result = new JSONObject(app.result());
        ResponseActivity screen = (ResponseActivity) app.finalScreen;
        assertEquals("₹150", screen.amountText.getText().toString());
        assertEquals("Paid INR 150.00 by Asha", screen.paidText.getText().toString());
        assertEquals("Transaction id: " + app.activity.transactionCodeText, screen.txnText.getText().toString());
        assertTrue(app.activity.transactionCodeText.startsWith("FBU"));
        assertEquals("₹150.00 received on Acme Wallet", app.spoken);
        // CallingApp times each main-thread turn; staying under two seconds means the network
        // calls and waits did not run on the main thread.
        assertTrue("the screens never hold the main thread", app.longestMainThreadMillis < 2000);
        assertEquals("SUCCESS", result.getString("Status"));
        // TransactionCode here keeps the "Transaction id: " prefix of the screen text. The off-us
        // failure below hands back the bare code.
        assertEquals("Transaction id: " + app.activity.transactionCodeText, result.getString("TransactionCode"));
    }

    @Test
    public void failedTransactionEndsOnTheFailedScreenAndHandsBackFailed() throws Exception {
        CallingApp app = payer("Beta", "Aadhaar", "234123412346", "20");
        // capture(false) answers with no face, so the posted request has no biometric data and the
        // server reports FAILED at Biometric Authentication. The reason text joins the stage and
        // the message across a line break.
        app.capture(false);
        JSONObject result = new JSONObject(app.result());
        FailedActivity screen = (FailedActivity) app.finalScreen;
        assertEquals("Biometric Authentication failed! \nThe request carries no biometric data", screen.reasonText.getText().toString());
        assertEquals("Transaction id: " + app.activity.transactionCodeText, screen.txnCodeTxt.getText().toString());
        assertEquals("FAILED", result.getString("Status"));
    }

    @Test
    public void offUsPaymentPostsWithHeadersAndFailsAfterFortyPendingAnswers() throws Exception {
        cacheBanks();
        AtomicInteger statusCalls = new AtomicInteger();
        try (MockWebServer acquirer = new MockWebServer()) {
            // The dispatcher answers the pay post with an empty object and every status call with
            // stage Biometric Authentication. The first status call gets SUCCESS and every later
            // one PENDING, so the transaction never finishes.
            acquirer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (!request.getPath().startsWith("/aeps/TransactionStatus/1.0/")) return new MockResponse().setBody("{}");
                    // A stage that succeeded before the fund transfer is not the end: the status is asked again.
                    return new MockResponse().setBody("{\"statusCode\":\"" + (statusCalls.incrementAndGet() == 1 ? "SUCCESS" : "PENDING")
                            + "\",\"stage\":\"Biometric Authentication\"}");
                }
            });
            // MockWebServer's url("") ends with a slash, which is stripped before it becomes the
            // server setting.
            System.setProperty("facepay.server", acquirer.url("").toString().replaceAll("/$", ""));
            CallingApp app = payer("Beta", "Aadhaar", "234123412346", "20");
            app.capture(true);
            JSONObject result = new JSONObject(app.result());
            assertEquals("FAILED", result.getString("Status"));
            assertEquals(app.activity.transactionCodeText, result.getString("TransactionCode"));
            assertTrue("polling never holds the main thread", app.longestMainThreadMillis < 2000);

            // The first request is the pay post. Its api_key comes from securityToken and txn_code
            // is the transaction code. The verified name is AcmePay, 20 is sent as 20.00 and the
            // PID text is not empty.
            RecordedRequest pay = acquirer.takeRequest();
            assertEquals("/aeps/APIReqPay", pay.getPath());
            assertEquals("token", pay.getHeader("api_key"));
            assertEquals(app.activity.transactionCodeText, pay.getHeader("txn_code"));
            JSONObject payer = new JSONObject(pay.getBody().readUtf8()).getJSONObject("payer");
            assertEquals("AcmePay", payer.getJSONObject("info").getJSONObject("identity").getString("verifiedName"));
            assertEquals("20.00", payer.getJSONObject("amount").getString("value"));
            assertFalse(payer.getJSONObject("creds").getJSONObject("cred").getJSONObject("auth").getJSONObject("data").getString("text").isEmpty());
            // One post plus MAX_STATUS_CALL_COUNT status calls: polling stops at that limit and
            // the payment ends FAILED.
            assertEquals(1 + FacePayActivity.MAX_STATUS_CALL_COUNT, acquirer.getRequestCount());
        }
    }

    @Test
    public void noAnswerToThePostFinishesWithResultOk() throws Exception {
        cacheBanks();
        CallingApp app = payer("Acme", "Mobile", "9876543210", "10");
        // The server is closed after opening, so the post gets no answer. The activity finishes
        // with RESULT_OK but no data extra, so result gives null.
        server.close();
        app.capture(true);
        assertNull(app.result());
        assertEquals(Activity.RESULT_OK, shadowOf(app.activity).getResultCode());
    }

    @Test
    public void backIconAndBackKeyHandBackN881() throws Exception {
        CallingApp app = open("S");
        // The back icon and the back key both give Status N with ErrorCode 881.
        app.activity.findViewById(R.id.backIcon).performClick();
        assertEquals("{\"Status\":\"N\",\"ErrorCode\":\"881\"}", app.result());
        app = open("S");
        app.activity.onBackPressed();
        assertEquals("{\"Status\":\"N\",\"ErrorCode\":\"881\"}", app.result());
    }
}
