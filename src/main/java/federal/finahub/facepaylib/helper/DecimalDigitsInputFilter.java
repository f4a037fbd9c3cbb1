package federal.finahub.facepaylib.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Refuses an edit that would leave more digits before the decimal point, or after it, than
 * allowed. The rupee sign and grouping commas that the amount field shows are not counted.
 */
public class DecimalDigitsInputFilter implements InputFilter {

  private final Pattern pattern;

  public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
    pattern = Pattern.compile("\\d{0," + digitsBeforeZero + "}(\\.\\d{0," + digitsAfterZero + "})?");
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
        + dest.subSequence(dend, dest.length());
    return pattern.matcher(result.replaceAll("[₹,]", "")).matches() ? null : "";
  }
}
