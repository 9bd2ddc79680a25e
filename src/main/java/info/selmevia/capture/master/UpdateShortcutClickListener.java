/*
 * Turns the floating-button shortcut setting off, then refreshes the floating panel and the status
 * notification and posts an "update_shortcut" event; it does nothing without a context.
 */
package info.selmevia.capture.master;

import android.view.View;

class UpdateShortcutClickListener implements View.OnClickListener {
    final FloatingMenuView floatingMenu;

    UpdateShortcutClickListener(FloatingMenuView floatingMenuView) {
        floatingMenu = floatingMenuView;
    }

    @Override
    public void onClick(View view) {
        if (floatingMenu.context == null) return;

        AppSettings.getInstance(floatingMenu.context).setFloatingButtonShortCut(false);

        BGService.refreshFloatingPanel(floatingMenu.context);
        BGService.showStatusNotification(floatingMenu.context);

        AppUtils.postMessageEvent("update_shortcut");
    }
}
