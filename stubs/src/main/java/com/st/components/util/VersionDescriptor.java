/*
 * Stand-in for the STM32CubeMX version descriptor: a version "major.minor.patch[-prerelease][+build]",
 * read leniently (missing or unreadable fields count as 0) and compared as in semantic versioning.
 */
package com.st.components.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version of a pack, a component or an API.
 */
public class VersionDescriptor implements Comparable<VersionDescriptor> {

	private static final Pattern DIGITS = Pattern.compile("\\d+");

	/** First number of the version */
	public final int major;

	/** True when the version carries a pre-release label ("1.0.0-beta") */
	public final boolean isPreRelease;

	private final int minor;
	private final int patch;
	private final String preRelease;
	private final String text;

	/**
	 * @param version the version text ("" gives 0.0.0)
	 */
	public VersionDescriptor(String version) {
		text = (version == null) ? "" : version;
		String numbers = text;
		int build = numbers.indexOf('+');
		if (build >= 0) {
			numbers = numbers.substring(0, build);
		}
		int dash = numbers.indexOf('-');
		isPreRelease = dash >= 0;
		preRelease = isPreRelease ? numbers.substring(dash + 1) : "";
		if (isPreRelease) {
			numbers = numbers.substring(0, dash);
		}
		String[] fields = numbers.split("\\.");
		major = number(fields, 0);
		minor = number(fields, 1);
		patch = number(fields, 2);
	}

	/** @return the first run of digits of the field, 0 when there is none */
	private static int number(String[] fields, int index) {
		if (index < fields.length) {
			Matcher matcher = DIGITS.matcher(fields[index]);
			if (matcher.find()) {
				try {
					return Integer.parseInt(matcher.group());
				} catch (NumberFormatException e) {
					return Integer.MAX_VALUE;
				}
			}
		}
		return 0;
	}

	/**
	 * Compares major, minor and patch numbers; at equal numbers a pre-release is lower than the release and two
	 * pre-releases compare by their labels. Build metadata is ignored.
	 */
	@Override
	public int compareTo(VersionDescriptor other) {
		int result = Integer.compare(major, other.major);
		if (result == 0) {
			result = Integer.compare(minor, other.minor);
		}
		if (result == 0) {
			result = Integer.compare(patch, other.patch);
		}
		if (result == 0 && isPreRelease != other.isPreRelease) {
			result = isPreRelease ? -1 : 1;
		}
		if (result == 0) {
			result = preRelease.compareTo(other.preRelease);
		}
		return result;
	}

	/** @return true if this version is strictly higher than the other */
	public boolean isHigherThan(VersionDescriptor other) {
		return compareTo(other) > 0;
	}

	/** @return true if this version is strictly lower than the other */
	public boolean isLowerThan(VersionDescriptor other) {
		return compareTo(other) < 0;
	}

	/** @return the version text as given */
	@Override
	public String toString() {
		return text;
	}
}
