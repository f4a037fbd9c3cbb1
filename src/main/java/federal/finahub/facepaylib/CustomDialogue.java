package federal.finahub.facepaylib;

import android.app.Dialog;
import android.content.Context;

/**
 * The progress dialog shown while the server is called; its statusTextView tells the stage.
 */
public class CustomDialogue extends Dialog {

  public CustomDialogue(Context context) {
    super(context);
    setContentView(R.layout.custom_dialogue);
  }
}
