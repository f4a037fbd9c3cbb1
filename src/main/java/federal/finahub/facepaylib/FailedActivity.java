/*
 * Shows a failure screen built from intent extras plus the current time, and on the done action
 * returns a FAILED result as JSON to the calling activity.
 */
package federal.finahub.facepaylib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FailedActivity extends Activity {

    public TextView reasonText;
    public TextView txnCodeTxt;
    public TextView dateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed);
        dateView = findViewById(R.id.dateTime);
        reasonText = findViewById(R.id.reasonText);
        txnCodeTxt = findViewById(R.id.txnText);
        // A missing statusMessage extra is concatenated as the text null under the stage name.
        if(getIntent().hasExtra("failedStage")){
            reasonText.setText(getIntent().getStringExtra("failedStage") + " failed! \n" + getIntent().getStringExtra("statusMessage"));
        }
        if(getIntent().hasExtra("txnId")){
            txnCodeTxt.setText("Transaction id: "  + getIntent().getStringExtra("txnId"));
        }
        Date date = new Date();
        // The pattern gives day, abbreviated month and year, then 12-hour time with an AM/PM
        // marker; the device default locale picks the month and marker text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy:hh:mm:ss a");
        String formattedDate = dateFormat.format(date);
        dateView.setText(formattedDate);
    }

    public void onDone(View view){
        JSONObject jsonObject = new JSONObject();
        try {
            // TransactionCode takes the shown label, so it includes the Transaction id prefix, or
            // holds the layout's default text when no txnId extra arrived.
            jsonObject.put("TransactionCode", txnCodeTxt.getText().toString());
            jsonObject.put("Status", "FAILED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
        resultIntent.putExtra("data",jsonObject.toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
