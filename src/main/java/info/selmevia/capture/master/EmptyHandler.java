/*
 * Handler subclass that adds nothing, so every Handler default stays unchanged.
 */
package info.selmevia.capture.master;

import android.os.Handler;

class EmptyHandler extends Handler
{
}
