/*
 * Checks that migration candidates from version 1.0.0, once sorted and given their statuses, end
 * up in the expected order with the expected mark on each: 2.0.0 best, 1.1.0 nearest, 1.2.0 none
 * and 3.0.0 a compatibility break.
 */
package com.st.microxplorer.plugins.thirdparty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MigrationVersionTest {

	@Test
	void migrationFromOneDotZeroPrefersTheHighestVersionItCanReachAndMarksTheBreaks() {
		VersionDescriptor origin = new VersionDescriptor("1.0.0");
		List<MigrationVersion> versions = new ArrayList<>(List.of(
				new MigrationVersion("1.1.0", origin, false, true, true),
				new MigrationVersion("3.0.0", origin, false, true, true), // major change without rules
				new MigrationVersion("1.2.0", origin, false, true, true),
				new MigrationVersion("2.0.0", origin, true, true, true))); // major change with rules
		Collections.sort(versions);
		MigrationVersion.applyStatus(versions);

		// 2.0.0, the only candidate built with the third flag true, is expected first, and 3.0.0
		// last although its number is the highest.
		assertEquals("[2.0.0, 1.2.0, 1.1.0, 3.0.0]", versions.toString());
		assertEquals(List.of(Status.BEST, Status.NONE, Status.NEAREST, Status.COMPATIBILITY_BREAK),
				versions.stream().map(MigrationVersion::getStatus).toList());
	}
}
