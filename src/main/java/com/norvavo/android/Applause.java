package com.norvavo.android;

import android.content.Context;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.exception.ApplauseUncaughtExceptionHandler;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.model.Version;

import ext.com.google.inject.Module;

/**
 * Entry point for starting an Applause session.
 * 
 */
public final class Applause {

	public enum Mode {
		QA, MARKET;
	};

	static boolean started = false;

	static AbstractClient client;

	/**
	 * Not instantiable.
	 */
	private Applause() {
	}

	/**
	 * Init Applause SDK for the provided application
	 * 
	 * @param context
	 *            context, used for initiation
	 * @param apiKey
	 *            application key
	 * @return true if SDK was initiated, false if a session was already
	 *         started
	 */
	public static boolean startNewSession(Context context, String apiKey) {
		return startNewSession(context, new Configuration(apiKey));
	}

	/**
	 * Init Applause SDK with given configuration
	 * 
	 * @param context
	 *            context, used for initiation
	 * @param conf
	 *            configuration, used for initiation
	 * @return true if SDK was initiated, false if a session was already
	 *         started
	 * @throws IllegalArgumentException
	 *             in case of null configuration
	 */
	public static synchronized boolean startNewSession(Context context,
			Configuration conf) {

		// This check comes before the started flag, so a null configuration does not use up the
		// single allowed start.
		if (conf == null) {
			throw new IllegalArgumentException("Configuration must not be null");
		}

		// The flag is set before init runs, so if init throws, later calls still return false and
		// no second attempt is made.
		if (!started) {
			started = true;
		} else { // started already
			return false;
		}

		return init(context, conf);
	}

	/**
	 * Initiate SDK with provided context and using configuration
	 * 
	 * @param context
	 *            context, used for initiation
	 * @param configuration
	 *            configuration, used for configure initiation
	 * @return true
	 */
	static boolean init(Context context, Configuration configuration) {
		return init(context, configuration, null);
	}

	/**
	 * Initiate SDK with provided context and using configuration. Will use
	 * externalModule with injector if needed.
	 * 
	 * @param context
	 *            context, used for initiation
	 * @param configuration
	 *            configuration, used for configure initiation
	 * @param externalModule
	 *            module, used by injector if needed
	 * @return true
	 */
	static boolean init(Context context, Configuration configuration,
			Module externalModule) {
		AppInjector.init(context, configuration, externalModule);
		client = AppInjector
				.getInstance(AbstractClient.class);
		// This replaces the process-wide default handler. It needs the client, so it must come
		// after the client is fetched.
		Thread.setDefaultUncaughtExceptionHandler(new ApplauseUncaughtExceptionHandler(
				client));
		Version appVersion = com.norvavo.android.util.System.getApplicationVersion(context);

		client.scheduleLogin(configuration.apiKey, appVersion, 6L);
		return true;
	}

	/**
	 * Returns null until a session has been initialised.
	 */
	public static AbstractClient getClient() {
		return client;
	}

}
