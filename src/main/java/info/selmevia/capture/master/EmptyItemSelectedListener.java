/*
 * Selection listener whose callbacks do nothing, for adapter views that need a listener but no
 * reaction to selection.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
