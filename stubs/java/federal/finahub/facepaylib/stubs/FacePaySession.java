/*
 * Copies each of the seven extras that has a start.* property into the launch Bundle, then either
 * presses back or selects bank and id type, types id and amount, ticks consent unless told not to
 * and captures, and finally prints what was seen plus any handed-back result.
 */
package federal.finahub.facepaylib.stubs;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One payer's session for the start (FacePayStart): FacePayActivity as a calling app runs it,
 * with the payer's inputs from the start.* system properties; prints what each screen shows and
 * the JSON handed back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FacePaySession {

    private static final String[] EXTRAS = {"IIN", "purpose", "udc", "payerName", "securityToken", "environment", "Callback_URL"};

    private static String input(String name, String otherwise) {
        return System.getProperty("start." + name, otherwise);
    }

    @Test
    public void run() throws Exception {
        Bundle extras = new Bundle();
        for (String extra : EXTRAS) {
            if (input(extra, null) != null) extras.putString(extra, input(extra, null));
        }
        CallingApp app = new CallingApp(extras);
        if (!input("rd", "installed").equals("absent")) app.installRdApp();
        StringBuilder banks = new StringBuilder();
        for (int i = 0; app.activity.bankSpinner.getAdapter() != null && i < app.activity.bankSpinner.getCount(); i++) {
            banks.append(i == 0 ? "" : ", ").append(app.activity.bankSpinner.getItemAtPosition(i));
        }
        System.out.println("Banks: " + banks);
        if (input("action", "pay").equals("back")) {
            app.activity.findViewById(federal.finahub.facepaylib.R.id.backIcon).performClick();
        } else {
            if (!app.choose(app.activity.bankSpinner, input("bank", ""))) System.out.println("No bank " + input("bank", ""));
            if (!app.choose(app.activity.typeSpinner, input("idType", ""))) System.out.println("No id type " + input("idType", ""));
            System.out.println("Id type: " + app.activity.typeSpinner.getSelectedItem() + " (" + app.activity.uidText.getHint()
                    + ", " + app.activity.uidTypeString + "), off-us: " + app.activity.isOffUs);
            app.type(input("id", ""), input("amount", ""));
            System.out.println("Amount field: " + app.activity.amountText.getText());
            if (input("consent", "yes").equals("yes")) app.activity.consentCheck.performClick();
            app.capture(!input("face", "found").equals("none"));
            if (app.activity.customDialog.isShowing()) app.waitFor(app.activity::isFinishing);
        }
        String result = app.activity.isFinishing() ? app.result() : null;
        app.seen.forEach(System.out::println);
        if (app.activity.isFinishing()) System.out.println("Handed back: " + result);
    }
}
