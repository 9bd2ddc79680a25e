package info.selmevia.capture.master;

/**
 * Text box watcher of the input dialog; like IgnoreTextWatcher, it ignores every change.
 */
class BlankTextWatcher extends IgnoreTextWatcher {
}
