/*
 * Hands out one cached Logger per class name, creating it on first request by reflectively loading
 * the configured logger class and calling its single-String constructor with that name.
 */
package com.zalrino.message.io.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LoggerFactory {
	private static final Map<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();
	/**
	 * Fully qualified name of the Logger subclass to instantiate; it must have a public
	 * constructor taking one String.
	 */
	private static String defaultInstance = "com.zalrino.message.io.logger.JdkLogger";

	public static Logger getLogger(Class<?> clazz) {
		if (!loggerMap.containsKey(clazz.getName())) {
			try {
				Logger logger = (Logger) Class.forName(defaultInstance)
						.getConstructor(String.class).newInstance(clazz.getName());
				loggerMap.put(clazz.getName(), logger);
				return logger;
			} catch (Exception e) {
				// Any reflection failure, such as a missing class or constructor, reaches the
				// caller unchecked.
				throw new RuntimeException(e);
			}
		} else {
			return loggerMap.get(clazz.getName());
		}
	}

	/**
	 * Only affects loggers created afterwards; class names already in the cache keep their
	 * existing instances.
	 */
	public static void configure(String defaultInstance) {
		LoggerFactory.defaultInstance = defaultInstance;
	}
}
