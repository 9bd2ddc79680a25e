/*
 * Callback handed to the rename dialog. call posts a file_renamed message, which
 * CaptureListFragment.onEvent answers by reloading the list, and returns null.
 */
package info.selmevia.capture.master;

import java.util.concurrent.Callable;

class RenameCallable implements Callable {
    final CaptureListFragment owner;

    RenameCallable(CaptureListFragment owner) {
        this.owner = owner;
    }

    public Object call() {
        return notifyRenamed();
    }

    public Void notifyRenamed() {
        AppUtils.postMessageEvent("file_renamed");
        return null;
    }
}
