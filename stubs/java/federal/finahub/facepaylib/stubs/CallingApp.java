package federal.finahub.facepaylib.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import federal.finahub.facepaylib.FacePayActivity;
import federal.finahub.facepaylib.FailedActivity;
import federal.finahub.facepaylib.R;
import federal.finahub.facepaylib.ResponseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the calling app and the device around FacePayActivity, on Robolectric: it starts
 * the activity for a result with launch extras, types and taps as the payer does, answers the
 * capture intent with FaceRdApp when that app is installed, lets the server calls run, and
 * follows to the final screen. What the screens show is kept in seen, line by line.
 */
public class CallingApp {

    public final FacePayActivity activity;
    public final List<String> seen = new ArrayList<>();
    public Activity finalScreen;
    public String spoken;
    /** The longest that one turn of the main thread took, in ms: a screen held longer freezes. */
    public long longestMainThreadMillis;
    private final ShadowPackageManager packages;
    private int toasts;
    private String dialogText;

    public CallingApp(Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        packages = shadowOf(app.getPackageManager());
        install(new ComponentName("com.example.browser", "Browser"), Intent.ACTION_VIEW, "https");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(app, FacePayActivity.class).putExtras(extras);
        activity = Robolectric.buildActivity(FacePayActivity.class, intent).setup().get();
        waitFor(() -> activity.bankSpinner.getAdapter() != null || activity.isFinishing());
    }

    public void installRdApp() throws Exception {
        install(new ComponentName("in.gov.uidai.facerd", "Capture"), FaceRdApp.ACTION, null);
    }

    private void install(ComponentName component, String action, String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Selects the first item whose text holds the given text; true when there was one. */
    public boolean choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Types the id, then the amount key by key. */
    public void type(String id, String amount) {
        activity.uidText.setText(id);
        for (char key : amount.toCharArray()) {
            activity.amountText.getText().append(key);
        }
    }

    /** Taps the capture button; answers the capture intent with the RD stand-in, if installed. */
    public void capture(boolean faceFound) throws Exception {
        activity.authBtn.performClick();
        note(activity.errorText, "Error: ");
        note(activity.errorAmountText, "Amount error: ");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null && FaceRdApp.ACTION.equals(request.intent.getAction())) {
            seen.add("Capture: " + request.intent.getStringExtra("request"));
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, FaceRdApp.capture(request.intent, faceFound));
        }
        Intent opened = shadowOf(activity).peekNextStartedActivity();
        if (opened != null && Intent.ACTION_VIEW.equals(opened.getAction())) seen.add("Opened: " + opened.getData());
        noteToasts();
    }

    /**
     * Waits for FacePayActivity to finish, follows it to the success or failed screen, taps Done
     * there, and returns the JSON handed back to the caller (null when none).
     */
    public String result() throws Exception {
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity screen = activity;
        if (next != null && next.getComponent() != null) {
            if (next.getComponent().getClassName().equals(ResponseActivity.class.getName())) {
                ResponseActivity success = Robolectric.buildActivity(ResponseActivity.class, next).setup().get();
                seen.add("Success screen: " + success.amountText.getText() + " | " + success.paidText.getText()
                        + " | " + success.txnText.getText() + " | " + success.dateView.getText());
                onMainThread(() -> shadowOf(success.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS));
                spoken = shadowOf(success.textToSpeech).getLastSpokenText();
                seen.add("Spoken: " + spoken);
                screen = success;
            } else {
                FailedActivity failed = Robolectric.buildActivity(FailedActivity.class, next).setup().get();
                seen.add("Failed screen: " + failed.reasonText.getText().toString().replace("\n", "| ")
                        + " | " + failed.txnCodeTxt.getText() + " | " + failed.dateView.getText());
                screen = failed;
            }
            finalScreen = screen;
            screen.findViewById(R.id.doneBtn).performClick();
        }
        Intent result = shadowOf(screen).getResultIntent();
        return result == null ? null : result.getStringExtra("data");
    }

    /** Runs the main thread until done, while the server calls go on in the background. */
    public void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 150_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("FacePayActivity did not get there");
            if (activity.statusTextView != null && activity.customDialog.isShowing()
                    && !activity.statusTextView.getText().toString().equals(dialogText)) {
                dialogText = activity.statusTextView.getText().toString();
                seen.add("Dialog: " + dialogText);
            }
            // The device's clock runs on with the loop, so that delayed calls come due.
            onMainThread(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
            Thread.sleep(20);
        }
        noteToasts();
    }

    private void onMainThread(Runnable turn) {
        long start = System.nanoTime();
        turn.run();
        longestMainThreadMillis = Math.max(longestMainThreadMillis, (System.nanoTime() - start) / 1_000_000);
    }

    private void note(TextView view, String label) {
        if (view.getVisibility() == View.VISIBLE) seen.add(label + view.getText());
    }

    private void noteToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            seen.add("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
