package com.telviren.innovation.sample;

import java.util.ArrayList;
import java.util.List;

/**
 * Default uncaught exception handler that forwards every exception to the handlers
 * that were the default before it was installed.
 *
 * @see Thread.UncaughtExceptionHandler
 * @see Thread#getDefaultUncaughtExceptionHandler()
 * @see Thread#setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler)
 */
public class ExceptionHandlerChain implements Thread.UncaughtExceptionHandler {

    private static final ExceptionHandlerChain instance = new ExceptionHandlerChain();

    private final List<Thread.UncaughtExceptionHandler> handlers = new ArrayList<>();

    /**
     * Keeps the current default handler and installs this chain in its place.
     */
    public static void install() {
        // A missing previous default is not kept, nor this chain itself when install runs again
        // (a new Application in the same process), so forwarding never loops back here.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != null && previous != instance) {
            instance.handlers.add(previous);
        }
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Handlers run in the order they were installed, each given the same thread and throwable.
        for (Thread.UncaughtExceptionHandler handler : handlers) {
            handler.uncaughtException(t, e);
        }
    }
}
