/*
 * Appends an EditText's current text to a caller-supplied StringBuilder.
 */
package app.ui.helper;

import android.widget.EditText;

public final class EditTextUtil {
   public static void appendText(EditText editText, StringBuilder builder) {
      builder.append(editText.getText().toString());
   }
}
