/*
 * Holds only shared integer codes and string keys, grouped by use: request identifiers, return and
 * dependency-status codes, indexes for component attributes, XML tag names, pack download states
 * and condition-rule values. It has no state or behavior, and the private constructor stops
 * instances. Codes in different groups reuse the same numbers. A value therefore only has meaning
 * together with the group its reader expects.
 */
package com.st.ipmodeconfigmanager.util;

public final class MvcConstants
{
    // prevent the constructor from being used
    private MvcConstants()
    {
        // Throwing here also blocks instances made through reflection, which can get past private
        // access.
        throw new AssertionError();
    }

    /* Mode */
    public final static int SET_MODE_CTE = 0;
    /**
     * MODE_PULL_CTE and MODE_PUSH_CTE take 0 and 1, and 0 is also SET_MODE_CTE, so a switch over
     * all three would have duplicate case labels.
     */
    public final static int MODE_PULL_CTE = 0;
    public final static int MODE_PUSH_CTE = 1;

    /* Filters */
    public final static int FILTERED_BY_VENDOR_CTE = 1;
    /**
     * Filter kinds run 1 to 8 with no gaps; 0 is not one of them.
     */
    public final static int FILTERED_BY_CLASS_CTE = 2;
    public final static int FILTERED_BY_NAME_CTE = 3;
    public final static int FILTERED_BY_VERSION_CTE = 4;
    public final static int FILTERED_BY_DOWNLOAD_CTE = 5;
    public final static int FILTERED_BY_GROUP_CTE = 6;
    public final static int FILTERED_BY_SUBGROUP_CTE = 7;
    public final static int FILTERED_BY_KEY_WORD_CTE = 8;
    /**
     * The set-filter codes are 10, 11, 12 and 14, with 13 unused, and APPLY_FILTER_CTE sits apart
     * at 19.
     */
    public final static int SET_VENDOR_FILTER_CTE = 10;
    public final static int SET_CLASS_FILTER_CTE = 11;
    public final static int SET_VERSION_FILTERED_CTE = 12;
    public final static int SET_LABEL_FILTERED_CTE = 14;
    public final static int APPLY_FILTER_CTE = 19;
    /**
     * Each reset code sits ten above its set code for vendor, class and version (10 to 20, 11 to
     * 21, 12 to 22), but only nine above for label (14 to 23); RESET_ALL_FILTER_CTE follows at 24.
     */
    public final static int RESET_VENDOR_FILTER_CTE = 20;
    public final static int RESET_CLASS_FILTER_CTE = 21;
    public final static int RESET_VERSION_FILTER_CTE = 22;
    public final static int RESET_LABEL_FILTER_CTE = 23;
    public final static int RESET_ALL_FILTER_CTE = 24;
    public final static int GET_FILTERED_COMPONENTS_CTE = 30;
    public final static int GET_CLASS_FILTERED_COMPONENTS_CTE = 31;
    public final static int GET_VENDOR_FILTERED_COMPONENTS_CTE = 32;
    public final static int GET_VERSION_FILTERED_COMPONENTS_CTE = 33;
    public final static int GET_GROUP_BELONG_TO_COMPONENT_CTE = 34;
    public final static int GET_SUBGROUP_BELONG_TO_COMPONENT_CTE = 35;
    public final static int GET_VARIANT_BELONG_TO_COMPONENT_CTE = 36;
    public final static int GET_SEARCH_POSSIBLE_KEYWORD_CTE = 37;
    public final static int GET_SELECTED_COMPONENT_CTE = 38;
    public final static int GET_ROOT_COMPONENT_CTE = 39;

    /* Selection */
    public final static int SELECT_PACK_CTE = 40;
    public final static int UNSELECT_PACK_CTE = 41;
    public final static int SELECT_COMPONENT_CTE = 42;
    public final static int UNSELECT_COMPONENT_CTE = 43;
    public final static int ON_OK_CTE = 50;
    public final static int ON_CANCEL_CTE = 51;
    /**
     * SET_LINK_COMPONENT_CTE is a request code. LINK_COMPONENT_CTE and UNLINK_COMPONENT_CTE reuse
     * 0 and 1, values also held by SET_MODE_CTE and FILTERED_BY_VENDOR_CTE.
     */
    public final static int SET_LINK_COMPONENT_CTE = 60;
    public final static int LINK_COMPONENT_CTE = 0;
    public final static int UNLINK_COMPONENT_CTE = 1;

    /* Model events */
    public final static int PACK_ADDED_CTE = 70;
    public final static int CLEAR_COMPONENTS_CTE = 71;
    public final static int MODEL_HAVE_BEEN_UPDATED_CTE = 72;
    public final static int IOC_HAVE_BEEN_LOADED_CTE = 73;
    public final static int DEPENDENCY_HAVE_BEEN_UPDATE_CTE = 74;
    public final static int STATE_HAVE_BEEN_UPDATE_CTE = 75;
    public final static int NEW_PROJECT_CTE = 76;
    public final static int PACK_REMOVED_CTE = 77;
    public final static int LABEL_ADDED_CTE = 78;
    public final static int LABEL_REMOVED_CTE = 79;

    /* Lists */
    public final static int GET_VENDOR_LIST_CTE = 80;
    public final static int GET_CLASS_LIST_CTE = 81;
    public final static int GET_VERSION_LIST_CTE = 82;
    public final static int GET_POSSIBLE_KEYWORD_LIST_CTE = 83;
    public final static int GET_PACK_NAME_LIST_CTE = 84;
    public final static int GET_PACK_CLASS_LIST_CTE = 85;
    public final static int GET_COMPONENTS_LIST_CTE = 86;
    public final static int GET_COMPONENTS_FROM_FILTERED_LIST_CTE = 87;
    /**
     * 88 is skipped here; VALID_ITEM_LIST_CTE takes 89.
     */
    public final static int VALID_ITEM_LIST_CTE = 89;
    public final static int GET_COMPONENT_BELONGS_TO_PACK_CTE = 90;
    public final static int GET_CLASS_SUPPORTED_BY_THIS_VENDOR_CTE = 91;
    public final static int GET_VENDOR_SUPPORTING_THIS_CLASS_CTE = 92;
    public final static int GET_ALL_VENDOR_LIST_CTE = 93;
    public final static int GET_ALL_CLASS_LIST_CTE = 94;

    /* Dependencies */
    public final static int GET_CONDITION_DESCRIPTION_CTE = 100;
    public final static int GET_DEPENDENCY_CTE = 101;
    public final static int GET_DEPENDENCY_COMPONENT_CTE = 102;
    public final static int SELECT_DEPENDENCY_COMPONENT_CTE = 103;
    public final static int UNSELECT_DEPENDENCY_COMPONENT_CTE = 104;
    public final static int RESOLVE_CONDITION_CTE = 105;
    public final static int GET_DEPENDENCY_STATUS_CTE = 106;
    public final static int DOWNLOAD_PACK_CTE = 110;

    /* Return codes */
    public final static int ERROR_CODE = -1;
    /**
     * Return codes skip 1: error is -1, success is 0, and the change and single-variant results
     * take 2 to 4.
     */
    public final static int SUCCESS_CODE = 0;
    public final static int HAS_CHANGED_CODE = 2;
    public final static int HAS_NOT_CHANGED_CODE = 3;
    public final static int ONLY_ONE_VARIANT_SELECTED = 4;

    /* Dependency status */
    public final static int DEPENDENCY_UNKNOWN = -1;
    /**
     * DEPENDENCY_UNKNOWN equals ERROR_CODE at -1. The other statuses start at 10, clear of the
     * return codes 0 to 4 but overlapping the filter codes 10 to 14.
     */
    public final static int NO_DEPENDENCY = 10;
    public final static int DEPENDENCY_OK = 11;
    public final static int DEPENDENCY_OK_WITH_INTERNAL = 12;
    public final static int DEPENDENCY_OK_WITH_EXTERNAL = 13;
    public final static int DEPENDENCY_KO = 14;
    public final static int DEPENDENCY_OK_WITH_INTERNAL_OR_EXTERNAL = 15;
    /**
     * The two incompatibility statuses jump to 20 and 21, leaving 16 to 19 unused.
     */
    public final static int DEPENDENCY_MCU_INCOMPATIBLE = 20;
    public final static int DEPENDENCY_PERIPHERAL_INCOMPATIBLE = 21;

    /* Keys */
    public final static int VENDOR_KEY_CTE = 0;
    /**
     * Key indexes run 0 to 13 without gaps, so they can serve as positions in a list or array; new
     * keys added after BUNDLE_KEY_CTE keep existing positions.
     */
    public final static int NAME_KEY_CTE = 1;
    public final static int VERSION_KEY_CTE = 2;
    public final static int CLASS_KEY_CTE = 3;
    public final static int GROUP_KEY_CTE = 4;
    public final static int SUB_GROUP_KEY_CTE = 5;
    public final static int VARIANT_KEY_CTE = 6;
    public final static int DOWNLOAD_KEY_CTE = 7;
    public final static int DESCRIPTION_KEY_CTE = 8;
    public final static int LICENSE_KEY_CTE = 9;
    public final static int API_VERSION_KEY_CTE = 10;
    public final static int DOC_KEY_CTE = 11;
    public final static int MAX_INSTANCES_KEY_CTE = 12;
    public final static int BUNDLE_KEY_CTE = 13;

    // XML tags
    /* msw elements */
    public final static String NO_BUNDLE_CTE = "noBundle";
    /**
     * Like every constant here, these are inlined into calling classes at compile time, so
     * changing a value takes effect there only after those classes are rebuilt. Some values, such
     * as "api version" and "max instances", contain a space and are matched exactly as written.
     */
    public final static String VENDOR_CTE = "vendor";
    public final static String NAME_CTE = "name";
    public final static String VERSION_CTE = "version";
    public final static String CLASS_CTE = "class";
    public final static String GROUP_CTE = "group";
    public final static String SUB_GROUP_CTE = "sub-group";
    public final static String VARIANT_CTE = "variant";
    public final static String IS_DEFAULT_VARIANT_CTE = "isDefaultVariant";
    public final static String DOWNLOADED_CTE = "downloaded";
    public final static String DESCRIPTION_CTE = "description";
    public final static String LICENSE_CTE = "license";
    public final static String API_VERSION_CTE = "api version";
    public final static String DOCUMENTATION_CTE = "documentation";
    public final static String COMPONENT_DOC_CTE = "component_doc";
    public final static String MAX_INSTANCES_CTE = "max instances";

    /* addition information */
    public final static String PACK_VERSION_CTE         = "packVersion";
    /**
     * These keys are compared as exact strings, so any change to a value renames the key for every
     * reader and writer.
     */
    public final static String PACK_DESCRIPTION_CTE     = "packDescription";
    public final static String SELECTED_CTE             = "selected";
    public final static String BUNDLE_CTE               = "bundle";
    public final static String DEPENDENCY_STATUS_CTE    = "dependencySatus";
    public final static String PERIPHERAL_STATUS_CTE    = "peripheralSatus";
    public final static String STATE_CTE                = "state";
    public final static String CONDITION_CTE            = "condition";
    public final static String LABEL_CTE                = "label";
    public final static String LABEL_VERSION_CTE        = "labelVersion";

    /* ----------------------------------------------------------------------------------------- */
    /*                        Pack download states */
    public final static String PACK_MUST_BE_DOWNLOADED = "PackMustBeDownloaded";
    /**
     * Download states are strings rather than int codes, so compare them with equals, not ==.
     */
    public final static String PACK_NOT_DOWNLOADED  ="PackNotDownloaded";
    public final static String PACK_DOWNLOADED   ="PackDownloaded";
    public final static String PACK_DOWNLOADED_WITH_IPMODE ="PackDownloadedWithIpMode";

    /* ------------------------- Matching component separator ---------------------------------- */
    public final static String MATCHING_CMP_SEPARATOR="," ;

    //--------------------------------------------------------------------------------------------------------------
    //                                             Condition Controller
    /* Condition description elements */
    static final public int CONDITION_KEY_CTE = 0;

    /**
     * Rule kinds run 1 to 3, leaving 0 free.
     */
    static final public int REQUIRED = 1;
    static final public int ACCEPT = 2;
    static final public int DENY = 3;

    /**
     * 0 means unknown, which is also the default of an unset int field.
     */
    static final public int UNKNOWN_STATE = 0;
    static final public int ENABLED = 1;
    static final public int DISABLED = 2;

    /**
     * 0 means no solution, again the default of an unset int field.
     */
    static final public int NO_SOLUTION = 0;
    static final public int INTERNAL_SOLUTION = 1;
    static final public int EXTERNAL_SOLUTION = 2;

    /**
     * Meant to be used as a pair wrapped around one piece of text.
     */
    static final public String HTML_BEGIN = "<html>";
    static final public String HTML_END = "</html>";
}
