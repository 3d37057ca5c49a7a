/*
 * Gives the product version and build number from a properties resource that is read once, when
 * the class loads. Any key that is missing yields "".
 */
package com.obvivio.reportcast.dstruct;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product version and build number, read once from the version.properties resource of this
 * package.
 */
public class VersionInfo {

	private static final VersionInfo INSTANCE = new VersionInfo();

	private final Properties properties = new Properties();

	private VersionInfo() {
		InputStream in = VersionInfo.class.getResourceAsStream("version.properties");
		if (in != null) {
			try {
				// If loading fails partway, the clear below drops whatever was read, so both
				// getters return "".
				properties.load(in);
				in.close();
			} catch (IOException e) {
				properties.clear();
			}
		}
	}

	public static VersionInfo instance() {
		return INSTANCE;
	}

	public String getVersion() {
		return properties.getProperty("version", "");
	}

	public String getBuildNumber() {
		return properties.getProperty("build", "");
	}
}
