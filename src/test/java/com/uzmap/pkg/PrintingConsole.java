/*
 * Robolectric shadow over ConsoleBridge that intercepts logWithDetails and prints one line to
 * standard output. It then calls the real method through a Direct reflector, so the program's own
 * listeners still receive every call.
 */
package com.uzmap.pkg;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.evdavex.stable.event.ConsoleBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The console of a script page, as a device's log would show it: prints every console call and
 * script error of the page (console.log ... and the errors the runtime reports), then hands it on
 * to the program's own listeners.
 */
@Implements(ConsoleBridge.class)
public class PrintingConsole {

    @RealObject
    private ConsoleBridge console;

    @Implementation
    public void logWithDetails(ConsoleBridge.LogLevel level, String message, String source, int lineNumber,
            boolean fromJS) {
        System.out.println("console." + level.name().toLowerCase() + " " + message
                + (source != null && lineNumber > 0 ? " (" + source + ":" + lineNumber + ")" : ""));
        // The Direct reflector bypasses this shadow; calling console.logWithDetails plainly would
        // land back in this method without end.
        reflector(Original.class, console).logWithDetails(level, message, source, lineNumber, fromJS);
    }

    /**
     * Reflector view of the real ConsoleBridge method, used only to reach its own implementation.
     */
    @ForType(ConsoleBridge.class)
    interface Original {
        @Direct
        void logWithDetails(ConsoleBridge.LogLevel level, String message, String source, int lineNumber,
                boolean fromJS);
    }
}
