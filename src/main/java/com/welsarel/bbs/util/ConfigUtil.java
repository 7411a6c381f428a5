/*
 * Lazily created singleton over bbs.properties, with a FileChangedReloadingStrategy so edits to
 * the file are picked up without a restart. getInstance is synchronized; if loading fails, the
 * error is logged, null is returned, and the next call tries again.
 */
package com.welsarel.bbs.util;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.lorberen.log.Log;

public class ConfigUtil extends PropertiesConfiguration {
	private static final String	FILE_NAME = "bbs.properties";
	private static ConfigUtil	instance;
	
	/**
	 *-------------------------------------------
	 * 생성자
	 *-------------------------------------------
	 */
	private ConfigUtil() throws ConfigurationException {
		super(FILE_NAME);
		super.setReloadingStrategy(new FileChangedReloadingStrategy());
	}
	
	public static synchronized ConfigUtil getInstance() {
		try {
			if(instance == null) {
				instance = new ConfigUtil();
			}
		} catch (ConfigurationException e) {
			Log.biz.err(e);
		}
		return instance;
	}
	
	/**
	 * Reads steg.dbpool through the shared static instance.
	 */
	public final String getDbPool() {
		return instance.getString("steg.dbpool");
	}
}
