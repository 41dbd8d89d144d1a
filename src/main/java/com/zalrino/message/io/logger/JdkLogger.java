/*
 * Adapts the Logger levels onto java.util.logging. Each method passes the message, and the
 * throwable when one is given, to a JUL logger fetched by name. Trace maps to FINEST, debug to
 * FINE, info to INFO and warn to WARNING. Each is*Enabled check asks isLoggable at the same level
 * its log methods use.
 */
package com.zalrino.message.io.logger;

import java.util.logging.Level;

/**
 * The default Logger: hands each line to java.util.logging under the given name. fatal is
 * logged as SEVERE, like error.
 */
public class JdkLogger extends Logger {
	private final java.util.logging.Logger logger;

	public JdkLogger(final String name) {
		super(name);
		// getLogger returns the same JUL instance for the same name, so JdkLoggers built with one
		// name share its level and handlers.
		logger = java.util.logging.Logger.getLogger(name);
	}

	@Override
	public void trace(String msg) {
		// Under the default JUL configuration the root level is INFO, so FINEST output is dropped.
		logger.log(Level.FINEST, msg);
	}

	@Override
	public void trace(String msg, Throwable e) {
		logger.log(Level.FINEST, msg, e);
	}

	@Override
	public void debug(String msg) {
		// Under the default configuration, FINE is also below the INFO threshold.
		logger.log(Level.FINE, msg);
	}

	@Override
	public void debug(String msg, Throwable e) {
		logger.log(Level.FINE, msg, e);
	}

	@Override
	public void info(String msg) {
		logger.log(Level.INFO, msg);
	}

	@Override
	public void info(String msg, Throwable e) {
		logger.log(Level.INFO, msg, e);
	}

	@Override
	public void warn(String msg) {
		logger.log(Level.WARNING, msg);
	}

	@Override
	public void warn(String msg, Throwable e) {
		logger.log(Level.WARNING, msg, e);
	}

	@Override
	public void error(String msg) {
		logger.log(Level.SEVERE, msg);
	}

	@Override
	public void error(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}

	@Override
	public void fatal(String msg) {
		// Sharing SEVERE with error means handlers cannot tell the two apart.
		logger.log(Level.SEVERE, msg);
	}

	@Override
	public void fatal(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}

	@Override
	public boolean isTraceEnabled() {
		// This matches trace's FINEST level.
		return logger.isLoggable(Level.FINEST);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	@Override
	public boolean isWarnEnabled() {
		return logger.isLoggable(Level.WARNING);
	}

	@Override
	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	@Override
	public boolean isFatalEnabled() {
		// This gives the same answer as isErrorEnabled, since both check SEVERE.
		return logger.isLoggable(Level.SEVERE);
	}
}
