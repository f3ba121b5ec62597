// Stand-in for androidx.appcompat.widget.AppCompatEditText (androidx.appcompat is not served by
// the registries this build reaches): the plain framework EditText, with the constructor the
// account dialogs call.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Only the Context constructor exists here; the library class also has constructors that take an
 * AttributeSet.
 */
public class AppCompatEditText extends EditText {
    public AppCompatEditText(Context context) {
        super(context);
    }
}
