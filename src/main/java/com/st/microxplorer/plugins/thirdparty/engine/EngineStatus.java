/*
 * Lists the engine's result statuses, each pairing a numeric code with a message for users; a
 * constant declared with only a code gets an empty message.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

/**
 * Codes are unique but do not follow declaration order (INVALID_IP_MODE_CONFIG is 21 yet declared
 * last) and have gaps, so ordinal() cannot stand in for code.
 */
public enum EngineStatus {
	ERROR(0,"Engine error"),
    SUCCESS(1),
    INVALID_PARAMETER(2,"Invalid parameter"),
    PDSC_VERSION_NOT_SUPPORTED(3,"CMSIS pack version not supported (up to 1.4.0)"),
    PACK_CONTAINS_IP_MODE(4),
    INTEGRITY_ADD_FAILED(5),
    INTEGRITY_REMOVE_FAILED(6),
    INTEGRITY_SET_DOWNLOAD_FAILED(7),
    INTEGRITY_RESET_DOWNLOAD_FAILED(8),
    PACK_EXISTS(10,"Software pack already exists"),
    PACK_IS_MISSING(11,"Software pack is missing"),
    CANNOT_CREATE_DB_DIRECTORY(12),
    CANNOT_POPULATE_PACK(13),
    CANNOT_CREATE_POPULATE_THREAD(14),
    DATABASE_COSE_ERROR(15,"Error when closing database"),
    INVALID_PACK_NAME(16,"Invalid pack name"),
    CANNOT_REMOVE_PACK(17,"Cannot remove pack"),
    CANNOT_CREATE_COMPONENT(20,"Cannot create CMSIS pack component"),
    MISSING_UPDATER(30,"Missing updater"),
    MISSING_PROJECT_MANAGER(31,"Missing project manager"),
    INVALID_STATE(32,"Invalid engine state"),
    INVALID_IP_MODE_CONFIG(21,"Cannot add CMSIS pack containing invalid IPMode/IPConfig component");
     
    public final int code;
    public final String message;
    
    private EngineStatus(int code) {
        this(code,"");
    }

    private EngineStatus(int code,String message) {
        this.code = code;
        this.message = message;
    }
}
