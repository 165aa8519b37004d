/*
 * Callback that receives a graphics Matrix for the implementer to apply.
 */
package app.gesture;

import android.graphics.Matrix;

public interface MatrixListener {
    void applyMatrix(Matrix t);
}
