/*
 * Holds the name of a failed pack with the reason it failed, built from a status, a free-text
 * reason or an exception.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.util.SwPackException;

public class PackFailure {

	public final String pack;
	public final String reason;

	public PackFailure(String pack, String reason) {
		this.pack = pack;
		this.reason = reason;
	}

	/**
	 * A status declared with only a code gives an empty reason.
	 */
	public static PackFailure create(String pack, EngineStatus status) {
		return new PackFailure(pack, status.message);
	}

	/**
	 * PackLoaderException and SwPackException supply their own pack name and reason; any other
	 * exception gives pack "unknown" with the exception's message, which may be null.
	 */
	public static PackFailure create(Exception exception) {
		if (exception instanceof PackLoader.PackLoaderException) {
			PackLoader.PackLoaderException e = (PackLoader.PackLoaderException) exception;
			return new PackFailure(e.target, e.type.detail);
		} else if (exception instanceof SwPackException) {
			SwPackException e = (SwPackException) exception;
			return new PackFailure(e.packName, e.status.message);
		} else {
			return new PackFailure("unknown", exception.getMessage());
		}
	}

	public static PackFailure create(String pack, String reason) {
		return new PackFailure(pack, reason);
	}

}
