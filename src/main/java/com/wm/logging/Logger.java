/*
 * Wraps one log4j logger per class and hands each info, warn and error call straight to it;
 * instances come only from getLogger, because the constructor is private.
 */
package com.wm.logging;

/**
 * The project's logger; it hands each call on to log4j.
 */
public class Logger {

    private final org.apache.log4j.Logger logger;

    private Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
