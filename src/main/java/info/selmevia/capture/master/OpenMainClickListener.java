/*
 * Home button handler that brings up MainActivity from the floating menu; FLAG_ACTIVITY_NEW_TASK
 * is needed because the menu's context need not be an Activity.
 */
package info.selmevia.capture.master;

import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
    final FloatingMenuView floatingMenu;

    OpenMainClickListener(FloatingMenuView floatingMenuView) {
        floatingMenu = floatingMenuView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(floatingMenu.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        floatingMenu.context.startActivity(intent);
    }
}
