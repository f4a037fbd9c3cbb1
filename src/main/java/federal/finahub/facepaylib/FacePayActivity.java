/*
 * Runs a face-authenticated payment. The user enters a mobile number, Aadhaar number or VID and an
 * amount; an external RD service captures a face and returns an encrypted PID block; the activity
 * posts a JSON request built from that block and then polls a transaction-status endpoint until it
 * reaches a final state. Control runs from onCaptureFace through startActivityForResult with
 * request code 4, onActivityResult, sendKYCRequest and AsyncCaller to repeated StatusAsyncCaller
 * runs, passing data through fields rather than parameters. uriString, passedJson and responseJson
 * are shared by the background tasks, and isOffUs, set from the bank spinner, decides whether a
 * bio-auth or a pay request is built. The bank list is cached in shared preferences and fetched
 * again by BankAsyncCaller when it is missing or stale. Outcomes end in ResponseActivity, in
 * FailedActivity, or in a result intent returned to the caller.
 */
package federal.finahub.facepaylib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import federal.finahub.facepaylib.helper.DateToJulianDateConverter;
import federal.finahub.facepaylib.helper.DecimalDigitsInputFilter;
import federal.finahub.facepaylib.helper.Verhoeff;
import federal.finahub.facepaylib.messages.Ac;
import federal.finahub.facepaylib.messages.Amount;
import federal.finahub.facepaylib.messages.Auth;
import federal.finahub.facepaylib.messages.Cred;
import federal.finahub.facepaylib.messages.Creds;
import federal.finahub.facepaylib.messages.Data;
import federal.finahub.facepaylib.messages.Detail;
import federal.finahub.facepaylib.messages.Device;
import federal.finahub.facepaylib.messages.Head;
import federal.finahub.facepaylib.messages.Identity;
import federal.finahub.facepaylib.messages.InfoForReqPay;
import federal.finahub.facepaylib.messages.Meta;
import federal.finahub.facepaylib.messages.Payer;
import federal.finahub.facepaylib.messages.PayerForReqPay;
import federal.finahub.facepaylib.messages.Rating;
import federal.finahub.facepaylib.messages.ReqBioAuth;
import federal.finahub.facepaylib.messages.ReqPay;
import federal.finahub.facepaylib.messages.Skey;
import federal.finahub.facepaylib.messages.Tag;
import federal.finahub.facepaylib.messages.Transaction;
import federal.finahub.facepaylib.messages.Uses;
import federal.finahub.facepaylib.model.Bank;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Reads the launch extras IIN, purpose, udc, payerName, securityToken, environment and
 * Callback_URL. An environment of "P" switches the endpoints and several request values to their
 * production forms, while "S" only sets isStaging.
 */
public class FacePayActivity extends Activity {


    /**
     * Names the shared-preferences file that caches the bank list. KEY_BANKS holds the raw JSON
     * array text, and KEY_BANKS_REFRESH holds the save time in epoch milliseconds, stored as a
     * string.
     */
    public static final String KEY_PREFERENCES = "BANK_DETAILS";
    public static final String KEY_BANKS = "KEY_BANKS";
    public static  final String KEY_BANKS_REFRESH="BANK_REFRESH_TIME";
    /**
     * Content type for both POST bodies, the bank-list action and the serialized payment request.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public EditText amountText;
    public EditText uidText;
    /**
     * Upper bound for statusCallCount. With 2000 ms between polls, 40 calls add up to about 80
     * seconds of waiting, plus request time, before a FAILED result is returned.
     */
    public static final int MAX_STATUS_CALL_COUNT = 40;
    public Spinner typeSpinner;
    public Spinner bankSpinner;
    public ImageView headerImage;
    public LinearLayout poweredLayout;
    public String purposeText;
    public String udcText;
    /**
     * Detail name sent next to uidValue in the account block. The type spinner sets it to PHONE,
     * UIDNUM or VID, and onCaptureFace picks its validation branch from it.
     */
    public String uidTypeString = "PHONE";
    public CheckBox consentCheck;
    public boolean consentChecked;
    public TextView versTextView;
    public String transactionCodeText;
    public String uriString;

    /**
     * payerAcqId and payerBankCode together form the payer address "200181@FEU" sent in both
     * request shapes. payerBankIIN is overwritten by the bank spinner and is the IIN used in
     * production.
     */
    public String payerAcqId = "200181";
    public String payerBankCode = "FEU";
    public String uidValue;
    public String payerBankIIN = "607363";
    public String tokenText;
    public String payerNameTxt;
    /**
     * Shared result slot. BankAsyncCaller, AsyncCaller and StatusAsyncCaller each write it in the
     * background and read it in onPostExecute, so only one of these tasks may be in flight at a
     * time.
     */
    public String responseJson;
    public Boolean isProduction = false;
    public Boolean isStaging = false;
    /**
     * Becomes true when the selected bank has a non-zero bank id. It switches the request to the
     * ReqPay shape, the APIReqPay endpoint, a FACE credential and the OFFUS transaction-code
     * prefix.
     */
    public Boolean isOffUs = false;

    /**
     * Lifetime of the bank cache: 14,400,000 ms is 4 hours.
     */
    private static long BANKS_REFRESH_INTERVAL_MILLISECONDS=14400000;

    /**
     * These fields are filled from the PID XML in onActivityResult and copied into Meta, Skey,
     * Data and Auth by sendKYCRequest; they hold only the most recent capture.
     */
    public String encPid;
    public String rdsVer;
    public String dpId;
    public String rdsId;
    public String dc;
    public String mc;
    public String mi;
    public String ci;
    public String encSkey;
    public String encHmac;
    public String timeStamp;

    /**
     * Request body for whichever background task runs next. onCreate sets it to the bank-list
     * action and sendKYCRequest sets it to the serialized request.
     */
    public String passedJson;
    public CustomDialogue customDialog;
    /**
     * Sent as the api_key header by all three network methods; the launch extras may set it in
     * both onCreate and onResume.
     */
    public String securityToken = "";
    public String Callback_URL = "";
    /**
     * Incremented after each status request and compared with MAX_STATUS_CALL_COUNT in
     * StatusAsyncCaller.onPostExecute.
     */
    public int statusCallCount;
    public String IINText;
    public String environment;
    public Button authBtn;
    public TextView statusTextView;
    /**
     * One client serves every endpoint. It is built when the activity object is constructed, with
     * 60-second connect, write and read timeouts.
     */
    public OkHttpClient client = getOkHttpClient();
    public TextToSpeech textToSpeech;
    public String packageName;
    public int otpGenAttempts = 0;
    public TextView errorText;
    public TextView errorAmountText;
    public TextView subTextView;
    /**
     * Bank entries behind bankSpinner, parsed from the cached or freshly fetched JSON array.
     */
    public List<Bank> banksList=null;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one; otherwise each
     * resume would stack another listener on uidText.
     */
    private TextWatcher uidWatcher;


    /**
     * The non-production AEPS server: the system property facepay.server, else its fixed address.
     */
    private static String server() {
        return System.getProperty("facepay.server", "https://203.0.113.10");
    }

    /**
     * Converts density-independent pixels to physical pixels using the display metrics; at a
     * density of 2.0, 200 dp becomes 400 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Builds a 32-character string, drawing each character independently from validValues with
     * SecureRandom. sendKYCRequest appends it to a three-letter prefix to form the transaction
     * code.
     */
    public static String generateRandomString() {
        Random random = new SecureRandom();
        char[] randomString = new char[32];
        char[] validValues= "abcbefghijklmnopqrstuvwxyz0123456789".toCharArray();
        for (int i = 0 ; i  < randomString.length ; i++) {
            randomString[i] = validValues[random.nextInt(validValues.length)];
        }
        return new String(randomString);
    }

    /**
     * Same draw as generateRandomString but 27 characters long. The 8-character prefix "FBUOFFUS"
     * or "FEUOFFUS" plus 27 gives the same 35-character length as a 3-letter prefix plus 32.
     */
    public static String generateRandomStringWithLength27() {
        Random random = new SecureRandom();
        char[] randomString = new char[27];
        char[] validValues= "abcbefghijklmnopqrstuvwxyz0123456789".toCharArray();
        for (int i = 0 ; i  < randomString.length ; i++) {
            randomString[i] = validValues[random.nextInt(validValues.length)];
        }
        return new String(randomString);
    }

    /**
     * Returns six decimal digits. nextFloat lies in [0,1), so the index floor(nextFloat × 10)
     * stays within 0 to 9; for example, 0.73 gives index 7 and the character '8'.
     */
    private static String getSaltString() {
        String SALTCHARS = "1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 6) {
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    /**
     * Any exception raised while building is rewrapped as a RuntimeException, which would make
     * construction of the activity fail, because the client field is initialized from this method.
     */
    private static OkHttpClient getOkHttpClient() {
        try {
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

            okHttpClient.connectTimeout(60, TimeUnit.SECONDS);
            okHttpClient.writeTimeout(60, TimeUnit.SECONDS);
            okHttpClient.readTimeout(60, TimeUnit.SECONDS);

            return okHttpClient.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Assembles the request from the captured PID fields, launch extras and form values, stores
     * its JSON in passedJson and its endpoint in uriString, then starts AsyncCaller. It must run
     * only after onActivityResult has filled encPid, the DeviceInfo fields, encHmac, ci and
     * encSkey.
     */
    private void sendKYCRequest() {

        Date date = new Date();
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
        // SimpleDateFormat's Z pattern gives an offset such as "+0530". Splitting off the last two
        // characters and inserting a colon turns it into "+05:30", so the timestamp ends in
        // ISO-8601 offset form.
        timeStamp = (timeStamp.substring(0, timeStamp.length() - 2) + ":" + timeStamp.substring(timeStamp.length() - 2));
        System.out.println(timeStamp);

        String tSaltString = "";
        try {
            String yearDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new GregorianCalendar().getTime());
            DateFormat df = new SimpleDateFormat("MMddHHmmss");
            df.setTimeZone(TimeZone.getTimeZone("IST"));
            // "MMddHHmmss" is formatted in the IST zone, so characters 4 to 10 are the HHmmss part
            // and the first two of them are the hour in that zone.
            String IST = df.format(date).substring(4, 10);
            // Assigned before the Julian conversion, the only call in this block that can raise
            // ParseException, so the six digits still reach auth.setTxn if that conversion fails.
            tSaltString = getSaltString();

            String inputDateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
            String julian = "" + yearDate.substring(3, 4) + DateToJulianDateConverter.toJulian("yyyy-MM-dd'T'HH:mm:ss", inputDateStr).substring(3, 6) + IST.substring(0, 2) + tSaltString;
            System.out.println(julian);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The transaction code is FBU (FEU in production), with OFFUS inserted for off-us
        // payments; every variant is 35 characters. It becomes the txn_code header and the path
        // segment that getCall polls.
        String txnCode = "FBU" + generateRandomString();
        if(isOffUs) txnCode = "FBUOFFUS" + generateRandomStringWithLength27();

        if (isProduction) {
            txnCode = "FEU" + generateRandomString();
            if(isOffUs) txnCode = "FEUOFFUS" + generateRandomStringWithLength27();
        }

        transactionCodeText = txnCode;

        Head head = new Head();
        head.setTs(timeStamp);

        Transaction transaction = new Transaction();
        // purposeText comes from the purpose launch extra and stays null when that extra is
        // absent.
        transaction.setPurpose(purposeText);
        transaction.setTs(timeStamp);
        transaction.setType("BIO-AUTH");
        if(isOffUs) transaction.setType("PAY");

        Payer payer = new Payer();
        PayerForReqPay payerForReqPay = new PayerForReqPay();

        Device device = new Device();
        List<Tag> tagList = new ArrayList<>();
        tagList.add(new Tag("TYPE", "INET"));
        tagList.add(new Tag("posEntryCode", "019"));
        tagList.add(new Tag("posServCdnCode", "05"));
        tagList.add(new Tag("cardAccpTrId", "register"));

        // The card acceptor id tag differs only by its environment prefix.
        if (!isProduction)
            tagList.add(new Tag("cardAccIdCode", "FBU100102499100"));
        else
            tagList.add(new Tag("cardAccIdCode", "FEU100102499100"));

        tagList.add(new Tag("LOCATION", "Store TEST ADDRESS     Testville    KLIN"));
        device.setTag(tagList);

        Ac ac = new Ac();
        List<Detail> detailsall = new ArrayList<>();

        // Production takes the IIN of the bank chosen in bankSpinner; other environments use the
        // IIN launch extra, which is null when that extra is absent.
        if (isProduction) {
            detailsall.add(new Detail("IIN", payerBankIIN));
        } else {
            detailsall.add(new Detail("IIN", IINText));
        }

        // The second detail carries the user-entered identifier under the name chosen by the type
        // spinner, for example UIDNUM paired with a 12-digit number.
        detailsall.add(new Detail(uidTypeString, uidValue));
        ac.setDetail(detailsall);
        ac.setAddrType("AADHAAR");

        // Only one of the two payer objects goes into the final request, so the account, device
        // and credentials are attached to the one that matches isOffUs.
        if(isOffUs) {
            payerForReqPay.setAc(ac);
            payerForReqPay.setDevice(device);
            payerForReqPay.setSeqNum("0");
        } else {
            payer.setDevice(device);
            payer.setAc(ac);
        }

        Uses uses = new Uses();
        uses.setBio("Y");
        uses.setBt("FID");

        Meta meta = new Meta();
        meta.setUdc(udcText);
        meta.setDpId(dpId);
        meta.setRdsId(rdsId);
        meta.setRdsVer(rdsVer);
        meta.setDc(dc);
        meta.setMi(mi);
        meta.setMc(mc);

        Skey skey = new Skey();
        skey.setCi(ci);
        skey.setText(encSkey);

        Data data = new Data();
        data.setType("X");
        data.setText(encPid);

        // auth.setTxn receives the six-digit salt, not the transaction code. The transaction code
        // is not placed in these objects; it travels in the txn_code header and the status URL.
        Auth auth = new Auth();
        auth.setUses(uses);
        auth.setMeta(meta);
        auth.setSkey(skey);
        auth.setData(data);
        auth.setHmac(encHmac);
        auth.setRc("Y");
        auth.setTid("registered");
        auth.setTxn(tSaltString);
        auth.setUid(uidValue);

        Cred cred = new Cred("AADHAAR", "AADHAAR-BIO-FP");
        if(isOffUs) {
            cred = new Cred("AADHAAR", "AADHAAR-BIO-FACE");
        }
        cred.setAuth(auth);

        Creds creds = new Creds();
        creds.setCred(cred);

        if(isOffUs) payerForReqPay.setCreds(creds);
        else payer.setCreds(creds);

        Amount amount = new Amount();
        // Normalizes the displayed amount to two decimals. "₹1,234.5" becomes "1234.5" (dot at
        // index 4, length 6, gap 2) and then "1234.50". "12." has a gap of 1 and becomes "12.00",
        // and "50" becomes "50.00". Text that already has two decimals is left unchanged.
        String amountPara = amountText.getText().toString();
        amountPara=amountPara.replaceAll("[₹,]","").trim();
        if (amountPara.contains(".")) {
            if (amountPara.length() - amountPara.indexOf(".") < 3) {
                if (amountPara.length() - amountPara.indexOf(".") == 1) {
                    amountPara = amountPara + "00";
                } else {
                    amountPara = amountPara + "0";
                }
            }
        } else {
            amountPara = amountPara + ".00";
        }

        amount.setCurr("INR");
        amount.setValue(amountPara);
        // payer receives the amount in both flows, but payer is serialized only when isOffUs is
        // false.
        payer.setAmount(amount);

        payer.setAddr(payerAcqId + "@" + payerBankCode);
        payer.setCode("5715");
        payer.setName(payerNameTxt);
        payer.setSeqNum("0");

        if(isOffUs) {
            payerForReqPay.setAmount(amount);
            payerForReqPay.setAddr(payerAcqId + "@" + payerBankCode);
            payerForReqPay.setCode("5715");
            payerForReqPay.setName(payerNameTxt);
            payerForReqPay.setSeqNum("0");
            payerForReqPay.setType("ENTITY");

            Rating rating = new Rating("TRUE");
            Identity identity = new Identity("AcmePay","BANK","AcmePay");
            InfoForReqPay infoForReqPay = new InfoForReqPay();
            infoForReqPay.setRating(rating);
            infoForReqPay.setIdentity(identity);
            payerForReqPay.setInfo(infoForReqPay);
        }

        // Exactly one of reqBioAuth and reqPay is filled and serialized, chosen by isOffUs.
        ReqBioAuth reqBioAuth = new ReqBioAuth();
        ReqPay reqPay = new ReqPay();

        if(isOffUs) {
            reqPay.setPayer(payerForReqPay);
            reqPay.setTxn(transaction);
            reqPay.setHead(head);
        } else {
            reqBioAuth.setHead(head);
            reqBioAuth.setPayer(payer);
            reqBioAuth.setTxn(transaction);
        }

        // Gson leaves null fields out by default, so unset members such as a null purpose are
        // omitted from the JSON instead of being sent as null.
        Gson gson = new Gson();
        if(isOffUs) {
            passedJson = gson.toJson(reqPay);
        } else {
            passedJson = gson.toJson(reqBioAuth);
        }
        // The endpoint is APIReqBioAuth or APIReqPay on server(), unless isProduction swaps in the
        // fixed production host.
        uriString = server() + "/aeps/APIReqBioAuth";
        if(isOffUs) uriString = server() + "/aeps/APIReqPay";
        if (isProduction) {
            uriString = "https://api.acquirer.example:2025/aeps/APIReqBioAuth";
            if(isOffUs) uriString = "https://api.acquirer.example:2025/aeps/APIReqPay";
        }

        try {
            // Asks Google Play services to update the device's security provider before the HTTPS
            // call. Both failure types are ignored, so the request proceeds with the existing
            // provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
        // The network call runs off the main thread, and AsyncCaller reads the uriString and
        // passedJson set just above.
        new AsyncCaller().execute();

    }

    /**
     * Hashes the UTF-8 bytes of base with SHA-256 and returns the raw 32-byte digest; any failure
     * is rethrown unchecked.
     */
    public static byte[] sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(base.getBytes("UTF-8"));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Posts json synchronously, so it must run off the main thread, and sends the api_key and
     * txn_code headers. It returns the body text for any HTTP status, error statuses included, and
     * null when the call or the body read throws; try-with-resources closes the response after
     * reading.
     */
    public String postReqBioAuth(String url, String json) {

        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("api_key", securityToken)
                .addHeader("txn_code", transactionCodeText)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {

            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * First background step. It sends the request and, when any body comes back, starts the
     * status-polling loop; the response content itself is not inspected here.
     */
    public class AsyncCaller extends AsyncTask<Void, Void, Void> {

        private AsyncCaller() {
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                // The result is stored in the shared field so that onPostExecute, on the main
                // thread, can read it.
                responseJson = postReqBioAuth(uriString, passedJson);

            } catch (Exception e) {
                e.printStackTrace();
                customDialog.setTitle(e.toString());
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            // A non-null body, even an error body, moves on to polling. A null body ends the
            // activity with RESULT_OK and an intent that carries no data extra.
            if (responseJson != null) {
                try {
                    new StatusAsyncCaller().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    customDialog.dismiss();
                    if (responseJson != null)
                        Toast.makeText(FacePayActivity.this, responseJson, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FacePayActivity.this, "Invalid or no response received from server. Please check network connectivity", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    customDialog.dismiss();
                    if (responseJson != null)
                        Toast.makeText(FacePayActivity.this, responseJson, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FacePayActivity.this, "Invalid or no response received from server. Please check network connectivity", Toast.LENGTH_LONG).show();
                }

            }

        }

        /**
         * Shows the progress dialog and rebinds statusTextView to its label, which
         * StatusAsyncCaller later updates with the current stage.
         */
        @Override
        public void onPreExecute() {

            super.onPreExecute();
            customDialog.show();
            statusTextView = customDialog.findViewById(R.id.statusTextView);
            statusTextView.setText("Please wait");

        }

    }

    /**
     * Fetches the bank list using the uriString and passedJson that onCreate sets just before
     * executing it.
     */
    public class BankAsyncCaller extends AsyncTask<Void, Void, Void> {

        private BankAsyncCaller() {
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                responseJson = postBankList(uriString, passedJson);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (responseJson != null) {
                try {
                    // Expects an object whose Data member holds the bank array. If the Data key is
                    // missing, JSONObject.get throws JSONException, which lands in the catch and
                    // shows the raw response in a toast.
                    JSONObject jsonObject = new JSONObject(responseJson);
                     /* Saving banks in shared pref */
                    SharedPreferences.Editor editor = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE)
                            .edit();
                    // Stores the array text and the current time so that onCreate can reuse the
                    // list for the next four hours without a network call.
                    String banksStringInLine=String.valueOf(jsonObject.get("Data"));
                    editor.putString(KEY_BANKS,banksStringInLine);
                    editor.putString(KEY_BANKS_REFRESH,String.valueOf(new Date().getTime()));
                    // commit writes synchronously, so the cache is on disk before the spinner is
                    // populated.
                    editor.commit();

                    // TypeToken keeps the generic List<Bank> type at runtime; Gson needs it to
                    // build Bank objects instead of maps.
                    Type listType = new TypeToken<List<Bank>>(){}.getType();
                    banksList=new Gson().fromJson(banksStringInLine, listType);

                    //Populate Bank List

                    ArrayAdapter<Bank> banksAdapter = new ArrayAdapter<>(FacePayActivity.this, android.R.layout.simple_spinner_dropdown_item, banksList);
                    bankSpinner.setAdapter(banksAdapter);
                    customDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    customDialog.dismiss();
                    if (responseJson != null)
                        Toast.makeText(FacePayActivity.this, responseJson, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FacePayActivity.this, "Not able to fetch bank list. Please check network connectivity", Toast.LENGTH_LONG).show();
                }
            } else {
                // With no body at all, the activity ends with RESULT_OK and no data extra, the
                // same as when the payment request gets no response.
                try {
                    Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    customDialog.dismiss();
                    if (responseJson != null)
                        Toast.makeText(FacePayActivity.this, responseJson, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FacePayActivity.this, "Not able to fetch bank list. Please check network connectivity", Toast.LENGTH_LONG).show();
                }

            }

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            customDialog.show();
            statusTextView = customDialog.findViewById(R.id.statusTextView);
            statusTextView.setText("Initializing");

        }

    }

    /**
     * Works like postReqBioAuth but without the txn_code header; returns the body text for any
     * status, or null when the call throws.
     */
    public String postBankList(String url, String json) {

        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("api_key", securityToken)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {

            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Each instance performs one status poll and then either ends the flow or schedules a fresh
     * instance 2000 ms later, since an AsyncTask can be executed only once.
     */
    public class StatusAsyncCaller extends AsyncTask<Void, Void, Void> {

        private StatusAsyncCaller() {
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                // getCall catches its own exceptions and returns null, so the counter advances on
                // every poll, including failed ones.
                responseJson = getCall(transactionCodeText);
                statusCallCount++;


            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Decision order: a statusCode of FAILED goes to FailedActivity; stage "Fund Transfer"
            // with SUCCESS goes to ResponseActivity; anything else polls again while
            // statusCallCount is below 40 and then returns FAILED to the caller. Comparisons
            // ignore case, and optString yields "" for a missing key, which counts as still
            // pending.
            if (responseJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    String respStatus = jsonObject.optString("statusCode");
                    if( !respStatus.equalsIgnoreCase("FAILED")) {
                        if (jsonObject.optString("stage").equalsIgnoreCase("Fund Transfer")) {
                            if ( respStatus.equalsIgnoreCase("SUCCESS")) {
                                // FLAG_ACTIVITY_FORWARD_RESULT passes whatever result
                                // ResponseActivity sets straight to this activity's caller, which
                                // is why finish follows immediately.
                                Intent intent = new Intent(FacePayActivity.this, ResponseActivity.class);
                                intent.putExtra("amountText", "₹" + jsonObject.optString("amount"));
                                intent.putExtra("txnId", transactionCodeText);
                                intent.putExtra("statusMessage", jsonObject.optString("statusMessage"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                finish();

                            } else {
                                if (statusCallCount < MAX_STATUS_CALL_COUNT) {
                                    // The next status call goes 2 s later, without holding the main thread.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> new StatusAsyncCaller().execute(), 2000);
                                    // Shows the server's current stage while waiting.
                                    statusTextView.setText(jsonObject.optString("stage"));
                                } else {
                                    // Once the 40th poll still reports Fund Transfer without
                                    // SUCCESS, the caller receives RESULT_OK with data
                                    // {"TransactionCode":…,"Status":"FAILED"}.
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("TransactionCode", transactionCodeText);
                                        obj.put("Status","FAILED");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //Create Intent
                                    Intent intent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
                                    // Put data in intent
                                    intent.putExtra("data", obj.toString());
                                    // Set the result and finish
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        } else {
                            // Stages other than Fund Transfer are treated as in progress whatever
                            // their statusCode, unless that code is FAILED.
                            if (statusCallCount < MAX_STATUS_CALL_COUNT) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> new StatusAsyncCaller().execute(), 2000);

                                statusTextView.setText(jsonObject.optString("stage"));
                            } else {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("TransactionCode", transactionCodeText);
                                    obj.put("Status","FAILED");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //Create Intent
                                Intent intent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
                                // Put data in intent
                                intent.putExtra("data", obj.toString());
                                // Set the result and finish
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    } else {
                        // FailedActivity receives the failing stage, the message and the
                        // transaction code, and its result is forwarded to this activity's caller.
                        Intent intent = new Intent(FacePayActivity.this, FailedActivity.class);
                        intent.putExtra("failedStage", jsonObject.optString("stage"));
                        intent.putExtra("statusMessage", jsonObject.optString("statusMessage"));
                        intent.putExtra("txnId", transactionCodeText);
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    // When the body is not valid JSON, polling stops with only a toast and the
                    // dialog dismissed, and the activity stays open.
                    e.printStackTrace();
                    Toast.makeText(FacePayActivity.this, "Some unknown error, see stack trace", Toast.LENGTH_SHORT).show();
                    customDialog.dismiss();
                }
            } else {
                // A status call with no body ends polling at once through FailedActivity with an
                // empty stage, without using the remaining poll budget.
                Intent intent = new Intent(FacePayActivity.this, FailedActivity.class);
                intent.putExtra("failedStage", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            // Runs on the main thread before each poll, briefly replacing the stage label.
            statusTextView.setText("Status check");

        }

    }

    /**
     * Sends a GET to TransactionStatus/1.0/ followed by the transaction code, for example the FBU
     * prefix plus 32 random characters. It returns the body text for any HTTP status, or null when
     * the call throws.
     */
    public String getCall(String txnCode) {

        String uriStringSub = server() + "/aeps/TransactionStatus/1.0/";
        if (isProduction)
            uriStringSub = "https://api.acquirer.example:2025/aeps/TransactionStatus/1.0/";

        uriStringSub = uriStringSub + txnCode;
        Request request = new Request.Builder()
                .addHeader("api_key", securityToken)
                .url(uriStringSub)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the face capture started with request code 4. Every extra of the returned intent is
     * tried as a PID XML document; values that fail to parse are skipped by the catch, and each
     * one that parses overwrites the capture fields and triggers sendKYCRequest.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Set<String> keys = bundle.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String bundleSt = bundle.get(key).toString();

                    if (bundleSt != null) {

                        // Parse the PID block returned by the RD service
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                            Document doc = documentBuilder.parse (new ByteArrayInputStream(bundleSt.getBytes()));

                            // When several elements share a tag, each loop leaves the last
                            // element's value in the field.
                            NodeList nl = doc.getElementsByTagName("Data");
                            int len = nl.getLength();
                            for(int i=0; i<len; i++)
                            {
                                encPid = nl.item(i).getTextContent();
                            }
                            nl = doc.getElementsByTagName("DeviceInfo");
                            len = nl.getLength();
                            for(int i=0; i<len; i++)
                            {
                                // getNamedItem returns null for a missing attribute, so
                                // getNodeValue then throws and the catch skips sendKYCRequest for
                                // this extra.
                                dc = nl.item(i).getAttributes().getNamedItem("dc").getNodeValue();
                                dpId = nl.item(i).getAttributes().getNamedItem("dpId").getNodeValue();
                                mc = nl.item(i).getAttributes().getNamedItem("mc").getNodeValue();
                                mi = nl.item(i).getAttributes().getNamedItem("mi").getNodeValue();
                                rdsId = nl.item(i).getAttributes().getNamedItem("rdsId").getNodeValue();
                                rdsVer = nl.item(i).getAttributes().getNamedItem("rdsVer").getNodeValue();
                            }

                            nl = doc.getElementsByTagName("Hmac");
                            len = nl.getLength();
                            for(int i=0; i<len; i++)
                            {
                                encHmac = nl.item(i).getTextContent();
                            }
                            nl = doc.getElementsByTagName("Skey");
                            len = nl.getLength();
                            for(int i=0; i<len; i++)
                            {
                                // ci comes from the Skey element's attribute and encSkey from its
                                // text content.
                                ci = nl.item(i).getAttributes().getNamedItem("ci").getNodeValue();
                                encSkey = nl.item(i).getTextContent();
                            }

                            timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new GregorianCalendar().getTime());

                            sendKYCRequest();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Wires the form: binds the views, reads the launch extras, loads or fetches the bank list,
     * and installs listeners on both spinners, the root layout and the amount field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_pay);
        versTextView = findViewById(R.id.versionText);
        errorText = findViewById(R.id.errorText);
        errorAmountText = findViewById(R.id.errorAmountText);
        typeSpinner = findViewById(R.id.typeSpinner);
        bankSpinner = findViewById(R.id.bankSpinner);
        amountText = findViewById(R.id.amount);
        amountText.setLongClickable(false);
        consentCheck = findViewById(R.id.checkbox_consent);
        consentText = findViewById(R.id.consentText);
        headerImage = findViewById(R.id.mainText);
        poweredLayout = findViewById(R.id.powerLayout);
        authBtn = findViewById(R.id.submit);
        uidText = findViewById(R.id.uidText);
        customDialog = new CustomDialogue(this);
        statusTextView = customDialog.findViewById(R.id.statusTextView);

        //Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        //Extract launch parameters from bundle
        try {
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // caught and leaves these fields at their defaults.
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("IIN")) {
                IINText = extras.getString("IIN");
            }
            if (extras.containsKey("purpose")) {
                purposeText = extras.getString("purpose");
            }
            if (extras.containsKey("udc")) {
                udcText = extras.getString("udc");
            }
            if (extras.containsKey("payerName")) {
                payerNameTxt = extras.getString("payerName");
            }
            if (extras.containsKey("securityToken")) {
                securityToken = extras.getString("securityToken");
            }
            if (extras.containsKey("environment")) {
                environment = extras.getString("environment");
                // Both checks test the same value, so at most one flag becomes true. Any other
                // value leaves both false and keeps the non-production server.
                if(environment.equalsIgnoreCase("P")) {
                    isProduction = true;
                }
                if(environment.equalsIgnoreCase("S")) {
                    isStaging = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Read banks list from shared pref */
        SharedPreferences prefs=getSharedPreferences(KEY_PREFERENCES,MODE_PRIVATE);
        String banks=prefs.getString(KEY_BANKS,null);
        // A missing refresh time defaults to "0", which makes any cached list look stale so it is
        // fetched again.
        long lastRefreshedTime= Long.parseLong(prefs.getString(KEY_BANKS_REFRESH,String.valueOf(0)));

        // The list is fetched again when nothing is cached or the saved copy is older than 4
        // hours; a copy saved 5 hours ago is 18,000,000 ms old, which exceeds 14,400,000.
        if(banks==null || (System.currentTimeMillis() - lastRefreshedTime) > BANKS_REFRESH_INTERVAL_MILLISECONDS){
            //Get Bank list
            uriString = server() + "/aeps/BankList";
            if (isProduction) {
                uriString = "https://api.acquirer.example:2025/aeps/BankList";
            }
            passedJson = "{\"Action\":\"getBankList\"}";
            new BankAsyncCaller().execute();
        } else {
            Type listType = new TypeToken<List<Bank>>(){}.getType();
            banksList=new Gson().fromJson(banks, listType);

            //Populate Bank List
            ArrayAdapter<Bank> banksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, banksList);
            bankSpinner.setAdapter(banksAdapter);
        }

        // The three-entry list is used for the on-us bank and the two-entry list, without a mobile
        // number, for off-us banks; bankSpinner swaps between them.
        String[] types = {"Ten digit Mobile Number", "Aadhaar number", "VID"};
        String[] offUsTypes = {"Aadhaar number", "VID"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
        ArrayAdapter<String> offUsadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, offUsTypes);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                errorText.setVisibility(View.INVISIBLE);
                uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                        R.drawable.edit_text_bg_answer));
                // The same position means different types in the two lists, so the list size shows
                // which one is active: position 1 is UIDNUM with three entries but VID with two.
                if ((parent.getCount() > 2)) {
                    switch (pos) {
                        case 0:
                            uidText.setHint("Enter your ten digit Mobile Number");
                            uidTypeString = "PHONE";
                            break;
                        case 1:
                            uidText.setHint("Enter your Aadhaar number");
                            uidTypeString = "UIDNUM";
                            break;
                        case 2:
                            uidText.setHint("Enter your VID");
                            uidTypeString = "VID";
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (pos) {
                        case 0:
                            uidText.setHint("Enter your Aadhaar number");
                            uidTypeString = "UIDNUM";
                            break;
                        case 1:
                            uidText.setHint("Enter your VID");
                            uidTypeString = "VID";
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // A bank id of 0 marks the on-us entry; any other id selects the off-us flow and
                // removes the mobile-number option. The selected bank's IIN is kept for production
                // requests.
                Bank selectedBank= (Bank) parent.getSelectedItem();
                if(selectedBank.getBankId()!=0) {
                    isOffUs = true;
                    typeSpinner.setAdapter(offUsadapter);
                } else {
                    isOffUs = false;
                    typeSpinner.setAdapter(adapter);
                }
                payerBankIIN=selectedBank.getIin();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the flow falls back to on-us.
                isOffUs = false;
            }
        });

        final View activityRootView = findViewById(R.id.rootView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The gap between the window height and this view's height grows when the
                        // soft keyboard resizes the layout, and above 200 dp the footer is hidden
                        // to free space.
                        float heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > dpToPx(getApplicationContext(), 200)) { // if more than 200 dp, its probably a keyboard...
                            poweredLayout.setVisibility(View.GONE);
                        } else {
                            poweredLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Reformats the amount as the user types, adding ₹ and grouping separators. current holds
        // the last text this watcher produced, and the listener is removed around setText, so its
        // own edits do not re-enter it.
        amountText.addTextChangedListener(new TextWatcher(){
            private String current = "";
            private String rupeeSymbol = "₹";
            // DecimalFormat uses only the grouping interval closest to the end of the integer
            // part, so this pattern groups by three: 1234567 formats as "1,234,567".
            private DecimalFormat formatter = new DecimalFormat("##,##,###.##");
            private DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            double parsed = 0.00;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

                if(!s.toString().equals(current)){
                    amountText.removeTextChangedListener(this);

                    String cleanString = s.toString().replaceAll("[₹,]", ""); //Remove rupee symbol and commas from string

                    // Clearing the field leaves it empty instead of showing a bare ₹.
                    if (cleanString.isEmpty()) {
                        amountText.setText("");
                        amountText.addTextChangedListener(this);
                        return;
                    }

                    // A leading dot is padded so that parseDouble receives "0.5" for ".5".
                    if (cleanString.startsWith(".")) cleanString = "0" + cleanString;
                    parsed = Double.parseDouble(cleanString);

                    String formatted = rupeeSymbol + formatter.format(parsed);

                    // With a dot present, the characters after it are copied unchanged instead of
                    // formatted, so typed zeros survive: "1234.50" becomes "₹1,234.50", and a lone
                    // "." becomes "₹0.".
                    if(s.toString().contains(".")){
                        String decimalPart = cleanString.substring(0, cleanString.indexOf("."));
                        // parseInt requires the part before the dot to fit in an int.
                        formatted = rupeeSymbol + formatter.format(Integer.parseInt(decimalPart)) + cleanString.substring(cleanString.indexOf("."));
                    }

                    current = formatted;
                    amountText.setText(formatted);
                    // setText resets the cursor, so it is moved back to the end.
                    amountText.setSelection(formatted.length());
                    amountText.addTextChangedListener(this);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void afterTextChanged(Editable s){

            }

        });

        amountText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7,2)});

    }

    /**
     * Runs after onCreate and on every return to the activity. It rereads the token, callback URL
     * and environment from the launch intent and reinstalls the identifier watcher.
     */
    @Override
    public void onResume() {

        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("securityToken")) {
                securityToken = extras.getString("securityToken");
            }
            if (extras.containsKey("Callback_URL")) {
                Callback_URL = extras.getString("Callback_URL");
            }
            if (extras.containsKey("environment")) {
                environment = extras.getString("environment");
                if(environment.equalsIgnoreCase("P")) {
                    isProduction = true;
                }
                if(environment.equalsIgnoreCase("S")) {
                    isStaging = true;
                }
            }
        }

        // Removing the old watcher first keeps exactly one attached however often the activity
        // resumes; on the first resume uidWatcher is still null.
        uidText.removeTextChangedListener(uidWatcher);
        uidText.addTextChangedListener(uidWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Any edit of the identifier clears the error that onCaptureFace showed.
                errorText.setVisibility(View.INVISIBLE);
                uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                        R.drawable.edit_text_bg_answer));
            }
        });

    }

    public void onCheckboxClicked(View view) {
        // Keeps consentChecked equal to the box's state when the box itself is clicked.
        consentChecked = ((CheckBox) view).isChecked();
    }

    public TextView consentText;
    /**
     * Lets a tap on the consent text toggle the box. setChecked does not fire click handlers, so
     * consentChecked is flipped here as well.
     */
    public void onConsentTextClick(View view) {
        if (consentChecked) consentCheck.setChecked(false);
        else consentCheck.setChecked(true);
        consentChecked = !consentChecked;
    }

    /**
     * Validates the form and launches face capture. The checks run in order: identifier present,
     * identifier format, amount present, amount range and precision, then consent. The first
     * failure shows its error and stops the launch.
     */
    public void onCaptureFace(View view) {
        errorText.setVisibility(View.INVISIBLE);
        uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                R.drawable.edit_text_bg_answer));
        errorAmountText.setVisibility(View.INVISIBLE);
        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                R.drawable.edit_text_bg_answer));
        if (uidText.getText().toString().trim().equals("")) {
            uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                    R.drawable.edit_text_bg_error_kyc));
            errorText.setText("Please enter valid " + typeSpinner.getSelectedItem().toString());
            errorText.setVisibility(View.VISIBLE);

        } else {
            // Aadhaar numbers must pass the Verhoeff checksum and be at least 12 characters long.
            if (uidTypeString.equalsIgnoreCase("UIDNUM")) {
                boolean aadhaarValid = Verhoeff.validateVerhoeff(uidText.getText().toString().trim());
                if (!aadhaarValid) {
                    uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                            R.drawable.edit_text_bg_error_kyc));
                    errorText.setText("Aadhaar number entered is invalid");
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    if (uidText.getText().toString().length() < 12) {
                        uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorText.setText("Please enter valid " + typeSpinner.getSelectedItem().toString());
                        errorText.setVisibility(View.VISIBLE);
                    } else if (amountText.getText().toString().matches("")) {
                        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorAmountText.setText("Please enter valid amount");
                        errorAmountText.setVisibility(View.VISIBLE);

                    } else {
                        // ₹ and commas are stripped before parsing, so "₹2,500.75" parses as
                        // 2500.75.
                        Float amount = Float.parseFloat(amountText.getText().toString().replaceAll("[₹,]","").trim());
                        // The accepted range is 1 to 10000 inclusive.
                        if (amount > 10000 ) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("You can only pay upto ₹10,000");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else if (amount < 1 ) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("Minimum amount is ₹1");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else if(amount.toString().contains(".") && (amount.toString().substring(amount.toString().indexOf("."))).length()>3) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("Please enter a valid amount");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else {
                            if (!consentChecked) {
                                Toast.makeText(FacePayActivity.this, "please give consent by ticking checkbox", Toast.LENGTH_SHORT).show();
                            } else {
                                errorText.setVisibility(View.INVISIBLE);
                                // uidValue keeps the untrimmed text, while the checks above used
                                // the trimmed form.
                                uidValue = uidText.getText().toString();

                                try {
                                    byte[] appKeyDigest = sha256("2.5FYNNN");
                                    Base64.encodeToString(appKeyDigest, Base64.DEFAULT);

                                    // txnId is the current epoch-millisecond time with a "txn_"
                                    // prefix and goes into the PidOptions as a custom parameter.
                                    String txnId = "txn_" + new Date().getTime();
                                    String advancedXmlTest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"PP\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                    String advancedXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"P\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                    // The PidOptions env attribute is "PP" outside production and
                                    // "P" in production.
                                    if (!isProduction) {
                                        advancedXml = advancedXmlTest;
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction("in.gov.uidai.rdservice.face.CAPTURE");
                                    intent.putExtra("request", advancedXml);
                                    // Request code 4 is what onActivityResult matches before
                                    // parsing the returned PID block.
                                    startActivityForResult(intent, 4);
                                } catch (ActivityNotFoundException anf) {
                                    try {
                                        Toast.makeText(FacePayActivity.this, "Please install UIDAI face RD app to continue", Toast.LENGTH_LONG).show();
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.facerd&pcampaignid=web_share" + packageName));
                                        startActivity(goToMarket);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    try {
                                        Toast.makeText(FacePayActivity.this, "Failed to Capture face", Toast.LENGTH_LONG).show();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }

            } else if (uidTypeString.equalsIgnoreCase("VID")) {
                boolean aadhaarValid = Verhoeff.validateVerhoeff(uidText.getText().toString().trim());
                if (!aadhaarValid) {
                    uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                            R.drawable.edit_text_bg_error_kyc));
                    errorText.setText("VID number entered is invalid");
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    // A VID must pass the Verhoeff checksum and be at least 16 characters long.
                    if (uidText.length() < 16) {
                        uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorText.setText("VID number entered is invalid");
                        errorText.setVisibility(View.VISIBLE);
                    } else if (amountText.getText().toString().matches("")) {
                        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorAmountText.setText("Please enter valid amount");
                        errorAmountText.setVisibility(View.VISIBLE);

                    } else {
                        Float amount = Float.parseFloat(amountText.getText().toString().replaceAll("[₹,]","").trim());
                        if (amount > 10000 ) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("You can only pay upto ₹10,000");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else if (amount < 1 ) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("Minimum amount is ₹1");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else if(amount.toString().contains(".") && (amount.toString().substring(amount.toString().indexOf("."))).length()>3) {
                            amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                    R.drawable.edit_text_bg_error_kyc));
                            errorAmountText.setText("Please enter a valid amount");
                            errorAmountText.setVisibility(View.VISIBLE);
                        } else {
                            if (!consentChecked) {
                                Toast.makeText(FacePayActivity.this, "please give consent by ticking checkbox", Toast.LENGTH_SHORT).show();
                            } else {
                                errorText.setVisibility(View.INVISIBLE);
                                uidValue = uidText.getText().toString();

                                try {
                                    byte[] appKeyDigest = sha256("2.5FYNNN");
                                    Base64.encodeToString(appKeyDigest, Base64.DEFAULT);

                                    String txnId = "txn_" + new Date().getTime();
                                    String advancedXmlTest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"PP\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                    String advancedXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"P\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                    if (!isProduction) {
                                        advancedXml = advancedXmlTest;
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction("in.gov.uidai.rdservice.face.CAPTURE");
                                    intent.putExtra("request", advancedXml);
                                    startActivityForResult(intent, 4);
                                } catch (ActivityNotFoundException anf) {
                                    try {
                                        Toast.makeText(FacePayActivity.this, "Please install UIDAI face RD app to continue", Toast.LENGTH_LONG).show();
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.facerd&pcampaignid=web_share" + packageName));
                                        startActivity(goToMarket);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    try {
                                        Toast.makeText(FacePayActivity.this, "Failed to Capture face", Toast.LENGTH_LONG).show();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }

            } else {
                // A mobile number must be exactly 10 characters long, and no checksum applies.
                if(uidText.length()<10 || uidText.length()>10) {
                    uidText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                            R.drawable.edit_text_bg_error_kyc));
                    errorText.setText("Please enter valid 10 digits mobile number");
                    errorText.setVisibility(View.VISIBLE);
                } else if (amountText.getText().toString().matches("")) {
                    amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                            R.drawable.edit_text_bg_error_kyc));
                    errorAmountText.setText("Please enter valid amount");
                    errorAmountText.setVisibility(View.VISIBLE);
                } else {
                    // The amount rules here are the same as in the Aadhaar and VID branches.
                    Float amount = Float.parseFloat(amountText.getText().toString().replaceAll("[₹,]","").trim());
                    if (amount > 10000 ) {
                        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorAmountText.setText("You can only pay upto ₹10,000");
                        errorAmountText.setVisibility(View.VISIBLE);
                    } else if (amount < 1 ) {
                        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorAmountText.setText("Minimum amount is ₹1");
                        errorAmountText.setVisibility(View.VISIBLE);
                    } else if(amount.toString().contains(".") && (amount.toString().substring(amount.toString().indexOf("."))).length()>3) {
                        amountText.setBackground(ContextCompat.getDrawable(FacePayActivity.this,
                                R.drawable.edit_text_bg_error_kyc));
                        errorAmountText.setText("Please enter a valid amount");
                        errorAmountText.setVisibility(View.VISIBLE);
                    } else {
                        if(!consentChecked) {
                            Toast.makeText(FacePayActivity.this, "please give consent by ticking checkbox", Toast.LENGTH_SHORT).show();
                        } else {
                            errorText.setVisibility(View.INVISIBLE);
                            uidValue = uidText.getText().toString();

                            try {
                                byte[] appKeyDigest = sha256("2.5FYNNN");
                                Base64.encodeToString(appKeyDigest, Base64.DEFAULT);

                                String txnId = "txn_" + new Date().getTime();
                                String advancedXmlTest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"PP\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                String advancedXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\" env=\"P\"><Opts format=\"0\" pidVer=\"2.0\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts><BioData /></PidOptions>";
                                if (!isProduction) {
                                    advancedXml = advancedXmlTest;
                                }

                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.face.CAPTURE");
                                intent.putExtra("request", advancedXml);
                                startActivityForResult(intent, 4);
                            } catch (ActivityNotFoundException anf) {
                                try {
                                    Toast.makeText(FacePayActivity.this, "Please install UIDAI face RD app to continue", Toast.LENGTH_LONG).show();
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.facerd&pcampaignid=web_share" + packageName));
                                    startActivity(goToMarket);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                try {
                                    Toast.makeText(FacePayActivity.this, "Failed to Capture face", Toast.LENGTH_LONG).show();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels with RESULT_OK and data {"Status":"N","ErrorCode":"881"}, so a caller must read the
     * data extra, not the result code, to detect cancellation.
     */
    public void onBackClick(View view) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("Status","N");
            obj.put("ErrorCode","881");
            Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
            resultIntent.putExtra("data", obj.toString());
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onBackClick, so the system back action and the on-screen back control report
     * identically.
     */
    @Override
    public void onBackPressed() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("Status","N");
            obj.put("ErrorCode","881");
            Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
            resultIntent.putExtra("data", obj.toString());
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
