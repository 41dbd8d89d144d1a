/*
 * Defines the logging contract that concrete loggers implement: six severity levels from trace to
 * fatal, each with a plain-message method, a message-with-throwable method and an enabled check.
 * Instances are created reflectively by LoggerFactory, so a subclass needs a public constructor
 * taking one String.
 */
package com.zalrino.message.io.logger;

public abstract class Logger {
	/**
	 * The name is passed to subclasses by LoggerFactory as the requesting class's name; this base
	 * class keeps no state of its own.
	 */
	public Logger(final String name) {
		super();
	}

	public abstract void trace(final String msg);

	public abstract void trace(final String msg, final Throwable e);

	public abstract void debug(final String msg);

	public abstract void debug(final String msg, final Throwable e);

	public abstract void info(final String msg);

	public abstract void info(final String msg, final Throwable e);

	public abstract void warn(final String msg);

	public abstract void warn(final String msg, final Throwable e);

	public abstract void error(final String msg);

	public abstract void error(final String msg, final Throwable e);

	public abstract void fatal(final String msg);

	public abstract void fatal(final String msg, final Throwable e);

	public abstract boolean isTraceEnabled();

	public abstract boolean isDebugEnabled();

	public abstract boolean isInfoEnabled();

	public abstract boolean isWarnEnabled();

	public abstract boolean isErrorEnabled();

	public abstract boolean isFatalEnabled();
}
