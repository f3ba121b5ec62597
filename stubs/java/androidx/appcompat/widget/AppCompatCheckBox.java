// Stand-in for androidx.appcompat.widget.AppCompatCheckBox (androidx.appcompat is not served by
// the registries this build reaches): the plain framework CheckBox, with the constructor the
// account dialogs call.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.CheckBox;

/**
 * Only the Context constructor exists here; the library class also has constructors that take an
 * AttributeSet.
 */
public class AppCompatCheckBox extends CheckBox {
    public AppCompatCheckBox(Context context) {
        super(context);
    }
}
