package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.db.ApplicableRules;
import com.st.microxplorer.db.Rule;
import com.st.microxplorer.db.RulesReader;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.util.LogicalParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * This class is responsible of the migration process of the ip for which the migration is requested,
 * source is the ip of the source pack and target is the ip of the target pack
 * 
 *
 */
public class Migration {

	public static class MigrationNotPossible extends Exception {
		public MigrationNotPossible(String message) {
			super(message);
		}
	}

	public static class NoMigrationOngoing extends Exception {
	}

	private static final Logger LOGGER = Logger.getLogger(Migration.class.getName());
	/**
	 * Migration targets per source version, filled by build(). Only non-empty, sorted lists are
	 * stored.
	 */
	private static final Map<String, List<MigrationVersion>> info = new HashMap<>();

	/**
	 * At most one migration exists at a time. create() sets it, and accept() or reject() clears
	 * it.
	 */
	private static Migration instance = null;
	/**
	 * Static, so it stays in place across successive migrations.
	 */
	private static MigrationProcessListener processListener = null;


	private final Mcu mcu;
	private final List<String> status = new ArrayList<>(0);
	private final String sourcePackName;
	private final String targetPackName;
	private final ThirdPartySw source;
	private ThirdPartySw target;
	private MigrationResultListener resultListener = null;

	private Migration(String sourcePackName, String targetPackName) throws MigrationNotPossible {
		this.mcu = MxSystem.getMxMcu();
		this.source = (ThirdPartySw) this.mcu.getIP(sourcePackName);
		if (this.source == null) {
			throw new MigrationNotPossible("Source version of migration not found: " + sourcePackName);
		}
		this.sourcePackName = sourcePackName;
		this.targetPackName = targetPackName;
	}

	/**
	 * The migration runs only when both IPs are in state NONE. They then become SOURCE and
	 * DESTINATION, and end up in SUCCESS or FAILED on the target. If either IP is already involved
	 * in a migration, nothing is touched and migrationEnded is sent instead of migrationTried.
	 */
	private boolean proceed(File compatibilityFile) {
		boolean result = true;
		if (processListener != null) {
			processListener.migrationStarted();
		}
		this.target = getTargetIp();
		if (this.target != null) {
			if (this.source.getMigrationState() == Middleware.MigrationState.NONE &&
					this.target.getMigrationState() == Middleware.MigrationState.NONE) {
				this.source.setMigrationState(Middleware.MigrationState.SOURCE);
				this.target.setMigrationState(Middleware.MigrationState.DESTINATION);
				if (compatibilityFile != null) {
					result = this.migrate(this.source, this.target, compatibilityFile);
				} else {
					result = this.source.migrate(this.target);
				}
				if (result) {
					this.target.setMigrationState(Middleware.MigrationState.SUCCESS);
					LOGGER.info("Migration Success for : " + this.target);
				} else {
					this.target.setMigrationState(Middleware.MigrationState.FAILED);
					// Failure details are kept so that getStatus() can report them until accept or
					// reject.
					this.status.addAll(this.target.getMigrationResult());
				}
				if (processListener != null) {
					processListener.migrationTried();
				}
			} else {
				result = false;
				if (processListener != null) {
					processListener.migrationEnded();
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	private ThirdPartySw getTargetIp() {
		ThirdPartySw sw = null;
		sw = (ThirdPartySw) this.mcu.getIP(this.targetPackName);
		if (sw == null) {
			// Not present in the MCU yet, create it
			sw = (ThirdPartySw) this.mcu.createThirdParty(this.targetPackName);
		}
		return sw;
	}

	/**
	 * The states are set before the notifications so that listeners observe TO_BE_REMOVED and
	 * TO_BE_ADDED.
	 */
	private void acceptIt() {
		this.source.setMigrationState(Middleware.MigrationState.TO_BE_REMOVED);
		this.target.setMigrationState(Middleware.MigrationState.TO_BE_ADDED);

		// Send notification only if listeners are setup
		if (this.resultListener != null) {
			this.resultListener.ipRemovedByMigration(this.sourcePackName, this.source);
			// The target is pushed into the MCU only when a result listener is set.
			this.mcu.pushThirdParty(this.target);
			this.resultListener.ipAddedByMigration(this.targetPackName, this.target);
			this.resultListener.userVerdict(true);
		}
		if (processListener != null) {
			processListener.migrationEnded();
		}
	}

	/**
	 * Listeners are notified with the swapped states: the source is restored and the target is
	 * discarded. Afterwards both states go back to NONE. The target is null if start() was never
	 * called.
	 */
	private void rejectIt() {
		this.source.setMigrationState(Middleware.MigrationState.TO_BE_ADDED);
		if (this.target != null) {
			this.target.setMigrationState(Middleware.MigrationState.TO_BE_REMOVED);
		}

		if (this.resultListener != null) {
			this.resultListener.ipRemovedByMigration(this.targetPackName, this.target);
			this.resultListener.ipAddedByMigration(this.sourcePackName, this.source);
			this.resultListener.userVerdict(false);
		}
		this.source.setMigrationState(Middleware.MigrationState.NONE);
		if (this.target != null) {
			this.target.setMigrationState(Middleware.MigrationState.NONE);
		}

		if (processListener != null) {
			processListener.migrationEnded();
		}
	}

	/**
	 * The file rules are applied to the source's saved properties, followed by a rule that
	 * rewrites the pack version. The result is handed to the target.
	 */
	private boolean migrate(ThirdPartySw source, ThirdPartySw target, File compatibilityFile) {
		boolean result = false;
		LogicalParser parser = MxSystem.getMxMcu().getParser();
		String fileName = compatibilityFile.getAbsolutePath();
		RulesReader rulesReader = new RulesReader(fileName);
		Properties properties = source.getPropertiesSavedInIOC();
		ApplicableRules applicableRules = rulesReader.getRules();
		List<Rule> rules = applicableRules.getlistofRules();

		// build the pack migration rule
		final String mXDbVersion = "";
		// For example, with source version 1.0.0 and target version 1.1.0, the value "X_1.0.0_Y"
		// becomes "X_1.1.0_Y" for every key containing the pack name.
		final String matcherOnKey = ".*" + source.getPackName() + ".*"; 
		final String matcherPattern = "(.*)" + source.getVersion() + "(.*)";
		final String matchToPattern = "$1" + target.getVersion() + "$2";
		final String separatorOnValue = "__No_Separator";
		final Rule packRule = new Rule(mXDbVersion, matcherOnKey, matcherPattern, matchToPattern, separatorOnValue, null);
		packRule.setRuleName(source.getPackName() + " parameters");
		// append the pack migration rule at the end of the rules list
		rules.add(packRule);


		final int sizeOfList = rules.size();
		int nbRulesApplied = 0; // counts rules that were really applied, for the log only
		for (int i = 0; i < sizeOfList; i++) {
			String condition = rules.get(i).getParserCondition();
			// A rule applies when it has no condition, when no parser is available, or when its
			// condition holds.
			if (condition == null || parser == null || parser.checkCondition(condition)) {
				nbRulesApplied ++;
				rules.get(i).applyCompatibilityRules(properties);
			}
		}
		// sizeOfList is at least 1 because of the appended pack rule.
		if (sizeOfList > 0) {
			result = true;
			LOGGER.info("Apply Compatibility (" + nbRulesApplied + "/" + sizeOfList + " Rules)");
		}

		// And finally, update the properties
		target.migrate(properties);
		return result;
	}



	/**
	 * Create a new IP migration from a source pack to the target pack
	 * 
	 * @param sourcePackName
	 *            The source pack name in the loaded project to be migrated
	 * @param targetPackName
	 *            The target pack name
	 * @throws MigrationNotPossible
	 *             If a migration is already ongoing (id est not accepted yet or rejected by the user)
	 *             or if the source IP is not found
	 */
	public static void create(final String sourcePackName, final String targetPackName)
			throws MigrationNotPossible {
		// A second create() is refused until the current migration is accepted or rejected.
		if (instance != null) {
			throw new MigrationNotPossible("Only one migration can be achieved at a time.");
		}
		instance = new Migration(sourcePackName, targetPackName);
	}

	/**
	 * Apply the migration process on the current instance
	 * 
	 * @return True if the migration ended with success or false otherwise
	 * @throws NoMigrationOngoing
	 */
	public static boolean start() throws NoMigrationOngoing {
		return start(null);
	}


	/**
	 * Apply the migration process with the given compatibility file on the current instance
	 * 
	 * @param compatibilityFile file with the parsing rules, the PackName will be used to create
	 * 							the migration rule also
	 * @return True if the migration ended with success or false otherwise
	 * @throws NoMigrationOngoing
	 */
	public static boolean start(File compatibilityFile) throws NoMigrationOngoing {
		// Calling start() does not end the migration. The caller must still call accept() or
		// reject().
		requireOngoingMigration();
		return instance.proceed(compatibilityFile);
	}

	/**
	 * Accept the current migration, the loaded target IP will be pushed in the loaded MCU, the source IP
	 * will be removed. Do nothing if the listener is not setup.
	 * 
	 * @throws NoMigrationOngoing
	 */
	public static void accept() throws NoMigrationOngoing {
		requireOngoingMigration();
		instance.acceptIt();
		// Cleared only after acceptIt, so that it can still reach the instance fields.
		instance = null;
	}

	/**
	 * Reject the current migration, the loaded target IP will be not pushed in the loaded MCU, the
	 * source IP will be not removed. Do nothing if the listener is not setup.
	 * 
	 * @throws NoMigrationOngoing
	 */
	public static void reject() throws NoMigrationOngoing {
		requireOngoingMigration();
		instance.rejectIt();
		instance = null;
	}

	/**
	 * Give the status of a successful or failed migration attempt.
	 * 
	 * @return The status of the migration, see {@link com.st.microxplorer.mcu.Middleware#getMigrationResult()}
	 * @throws NoMigrationOngoing
	 */
	public static List<String> getStatus() throws NoMigrationOngoing {
		requireOngoingMigration();
		// This is the live internal list, not a copy.
		return instance.status;
	}

	/**
	 * Define a listener when a result is obtained from the user
	 * @param listener A class implementing the interface {@link MigrationResultListener}
	 * @throws NoMigrationOngoing
	 */
	public static void setResultListener(final MigrationResultListener listener)
			throws NoMigrationOngoing {
		requireOngoingMigration();
		// This must be called after create(), because each migration has its own result listener.
		instance.resultListener = listener;
	}

	/**
	 * Define a listener to get informed of the migration processing
	 * @param listener A class implementing the interface {@link MigrationProcessListener}
	 */
	public static void setProcessListener(final MigrationProcessListener listener) {
		Migration.processListener = listener;
	}

	/**
	 * This method clears the migration info container and the ongoing instance.
	 */
	public static void reset() {
		Migration.info.clear();
		try {
			// If no migration is ongoing, NoMigrationOngoing is thrown and swallowed. Otherwise
			// the ongoing migration is rejected with the usual notifications.
			Migration.reject();
		} catch (final Exception e) {
			// Ignored: no migration to reject
		}
	}

	/**
	 * Check if a migration is currently ongoing
	 * @return true is a migration is ongoing, false otherwise
	 */
	public static boolean ongoing() {
		return instance != null;
	}

	/**
	 * Store the migrable versions related to this source pack if any
	 * 
	 * @param version
	 *            The source pack
	 * @param model
	 *            the model to query
	 * @return false if the pack is not a third party pack or an error occurred, true otherwise
	 */
	public static boolean build(final String version, final AbstractModel model) {
		boolean result = true;
		try {
			ModelPack p = model.getPacks(version);
			if (p instanceof ModelThirdPartyPack) {
				List<MigrationVersion> list = model.getNextPackVersions((ModelThirdPartyPack) p);
				// Sorting and status are applied only to a non-empty list, and only a non-empty
				// list is stored, which isMigrable relies on.
				if (!list.isEmpty()) {
					Collections.sort(list);
					MigrationVersion.applyStatus(list);
				}
				if (!list.isEmpty()) {
					info.put(version, list);
				}
			} else {
				// not applicable
				LOGGER.error("Cannot migrate integrated pack");
				result = false;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Check if the migration info is found for the given IP version
	 * 
	 * @param version
	 *            The versionof the IP to be checked
	 * @return true if migration info is found, false otherwise
	 */
	public static boolean isMigrable(final String version) {
		final List<MigrationVersion> versions = info.get(version);
		return versions != null && !versions.isEmpty();
	}

	/**
	 * Get the migrable version(s) of the given IP version
	 * 
	 * @param version
	 *            The version of the IP to check
	 * @return A List of the available versions, never null, but may be empty
	 */
	public static List<MigrationVersion> getMigrableVersion(final String version) {
		// Returns a copy of the stored list, so adding or removing entries does not change the
		// migration info.
		final List<MigrationVersion> v = new ArrayList<>();
		if (Migration.info.get(version) != null) {
			v.addAll(Migration.info.get(version));
		}
		return v;
	}

	private static void requireOngoingMigration() throws NoMigrationOngoing {
		if (instance == null) {
			throw new NoMigrationOngoing();
		}
	}

	/**
	 * 
	 * A simple interface to implement to be informed of user's result
	 *
	 */
	public interface MigrationResultListener {
		/**
		 * Inform the listener that a verdict is provided by the user, true if he accepts the
		 * replacement, false otherwise
		 * 
		 * @param verdict
		 */
		public void userVerdict(boolean verdict);

		/**
		 * Inform the listener that the version passed removed by the migration
		 * 
		 * @param version
		 * @param ip
		 */
		public void ipRemovedByMigration(String version, ThirdPartySw ip);

		/**
		 * Inform the listener that the version passed added by the migration
		 * 
		 * @param version
		 * @param ip
		 */
		public void ipAddedByMigration(String version, ThirdPartySw ip);
	}

	/**
	 * Informed of each migration's progress: migrationStarted, then either migrationTried or
	 * migrationEnded.
	 */
	public interface MigrationProcessListener {
		/**
		 * Inform the listener that migration has started
		 */
		public void migrationStarted();

		/**
		 * Inform the listener that migration has been tried
		 */
		public void migrationTried();

		/**
		 * Inform the listener that migration has ended, next migrationStarted is authorized
		 */
		public void migrationEnded();
	}
}
