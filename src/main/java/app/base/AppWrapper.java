/*
 * Passes the log formatter on to Wrapper, whose constructor rejects null.
 */
package app.base;

import app.core.LogFormatter;
import app.core.Wrapper;

import com.mellenor.volumebooster.app.VolumeApplaction;

public class AppWrapper extends Wrapper {

    public AppWrapper(VolumeApplaction app, LogFormatter logger) {
        super(logger);
    }
}
