/*
 * Shows a payment success screen from intent extras and the current time, plays a sound and speaks
 * the amount once text-to-speech is ready, and on the done action returns a SUCCESS result as JSON
 * to the caller. The speech engine is created in onCreate and shut down in onDestroy.
 */
package federal.finahub.facepaylib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseActivity extends Activity {

    public TextView paidText;
    public TextView amountText;
    public TextView txnText;
    public TextView dateView;
    /**
     * Created in onCreate; both the init callback and onDestroy use it.
     */
    public TextToSpeech textToSpeech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response);
        dateView = findViewById(R.id.dateTime);
        txnText = findViewById(R.id.txnText);
        paidText = findViewById(R.id.paidText);
        amountText = findViewById(R.id.amountText);

        if(getIntent().hasExtra("amountText")){
            // Strips every .00 substring for display, so 250.00 shows as 250; the spoken text
            // below reads the extra unstripped.
            String amount = getIntent().getStringExtra("amountText").replace(".00","");
            amountText.setText(amount);
        }
        if(getIntent().hasExtra("txnId")){
            txnText.setText("Transaction id: "  + getIntent().getStringExtra("txnId"));
        }
        if(getIntent().hasExtra("statusMessage")){
            paidText.setText(getIntent().getStringExtra("statusMessage"));
        }
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy:hh:mm:ss a");
        String formattedDate = dateFormat.format(date);
        dateView.setText(formattedDate);

        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.US);
                // The player releases itself once the sound completes, so no reference to it is
                // kept.
                MediaPlayer player = MediaPlayer.create(ResponseActivity.this, R.raw.success_sound);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                // Speech starts about 3000 ms after the sound begins: the engine first plays 3000 ms
                // of silence, so the main thread is not held.
                textToSpeech.playSilentUtterance(3000, TextToSpeech.QUEUE_FLUSH, null);
                // A rate of 0.5 speaks at half the normal speed.
                textToSpeech.setSpeechRate(0.5f);
                String textinput =
                        getIntent().getStringExtra("amountText") + " received on Acme Wallet";
                // QUEUE_ADD speaks after the silence.
                textToSpeech.speak(textinput, TextToSpeech.QUEUE_ADD, null, null);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the engine created in onCreate before the activity is torn down.
        textToSpeech.shutdown();
        super.onDestroy();
    }

    public void onDone(View view){
        JSONObject jsonObject = new JSONObject();
        try {
            // As on the failure screen, the code is the label text with its Transaction id prefix.
            jsonObject.put("TransactionCode", txnText.getText().toString());
            jsonObject.put("Status", "SUCCESS");
        } catch (JSONException e) {
            // A JSON failure here ends in an unchecked exception instead of returning a result.
            throw new RuntimeException(e);
        }
        Intent resultIntent = new Intent("com.example.RESULT_ACTION", Uri.parse("content://result_uri"));
        resultIntent.putExtra("data",jsonObject.toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

}
