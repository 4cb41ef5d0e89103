// Replacement for Mojang's logging library written from this mod's calls: hands loggers on to slf4j.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** {@link #getLogger()} names the logger after the calling class. */
public final class LogUtils {
    private LogUtils() {
    }

    public static Logger getLogger() {
        String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.skip(1).findFirst().map(f -> f.getClassName()).orElse("LogUtils"));
        return LoggerFactory.getLogger(caller);
    }
}
