/*
 * An EditText base that makes each subclass implement refreshContent and offers only the plain
 * Context constructor.
 */
package view;

import android.content.Context;
import android.widget.EditText;

public abstract class BaseEditText extends EditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public abstract void refreshContent();

}
