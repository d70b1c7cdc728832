package com.st.microxplorer.plugins.thirdparty.util;

import com.st.components.util.VersionDescriptor;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;

import java.util.List;

/**
 * Class to simplify handling of versions.
 */
public class MigrationVersion implements Comparable<MigrationVersion> {
  public final VersionDescriptor version;
  public final boolean hasCompatibilityFile;
  public final boolean breaksCompatibility;
  public final boolean canBeUsedForMigration;
  public final boolean isInstalled;
  public final boolean isCompatibleWithMx;
  public final String packFullName;

  /**
   * Constructor.
   * @param packVersion the new pack, as a string
   * @param migrationOrigin the pack version to migrate, as a VersionDescriptor
   * @param hasCompatibilityFile does this pack have a compatibility file ?
   * @param isInstalled is this pack is installed on the PC ?
   * @param isCompatibleWithMx is this pack is compatible with STM32CubeMX ?
   */
  public MigrationVersion(String packVersion, VersionDescriptor migrationOrigin, boolean hasCompatibilityFile,
      boolean isInstalled, boolean isCompatibleWithMx) {
    // Packs built from a version string get "-" as their full name.
    this(new VersionDescriptor(packVersion),
        migrationOrigin, hasCompatibilityFile, isInstalled, isCompatibleWithMx, "-");
  }
  
  /**
   * Constructor.
   * @param pack the new ThirdPartyPack to be migration
   * @param migrationOrigin the pack version to migrate, as a VersionDescriptor
   */
  public MigrationVersion(ModelThirdPartyPack pack, VersionDescriptor migrationOrigin) {
    this(pack.getPackVersionDescriptor(),
        migrationOrigin, pack.hasCompatibilityFile(), pack.isDownloaded(), pack.isCompatible(), pack.getFullName());    
  }
  
  /**
   * Constructor.
   * @param packVersion the new pack to migrate, as a VersionDescriptor
   * @param migrationOrigin the pack version to migrate, as a VersionDescriptor
   * @param hasCompatibilityFile does this pack have a compatibility file ?
   * @param isInstalled is this pack is installed on the PC ?
   * @param isCompatibleWithMx is this pack is compatible with STM32CubeMX ?
   * @param packFullName the pack full name
   */
  private MigrationVersion(VersionDescriptor packVersion, VersionDescriptor migrationOrigin,
      boolean hasCompatibilityFile, boolean isInstalled, boolean isCompatibleWithMx, String packFullName) {
    this.version = packVersion;
    this.hasCompatibilityFile = hasCompatibilityFile;
    this.isInstalled = isInstalled;
    this.isCompatibleWithMx = isCompatibleWithMx;
    this.packFullName = packFullName;
    
    // Does the major version differ from the origin ?
    this.breaksCompatibility = (packVersion.major != migrationOrigin.major);
    
    // Can this pack be used to migrate the pack of origin ?
    if (packVersion.isHigherThan(migrationOrigin)) {
      this.canBeUsedForMigration = !this.breaksCompatibility || hasCompatibilityFile;
    } else {
      this.canBeUsedForMigration = !this.breaksCompatibility;
    }
  }
  
  public enum Status {
    NONE("No information for migration", ""), 
    BEST("Best CMSIS pack for migration", "best"), 
    NEAREST("Nearest CMSIS pack for migration", "nearest"), 
    COMPATIBILITY_BREAK("CMSIS pack break compatibility", "compatibility break"),;

    public final String tooltip;
    public final String shortText;

    /**
     * Constructor for Status enum.
     * @param tooltip tooltip shown when necessary.
     * @param shortText short description shown when necessary.
     */
    Status(String tooltip, String shortText) {
      this.tooltip = tooltip;
      this.shortText = shortText;
    }
  }

  private Status status = Status.NONE;

  public Status getStatus() {
    return status;
  }

  public void setStatus(final Status status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return version.toString();
  }

  /**
   * Comparison between two versions for migration.
   */
  @Override
  public int compareTo(MigrationVersion o) {
    // Usable versions sort before unusable ones, and within each group higher versions come first.
    // Equal versions compare as 0 whatever their other flags.
    if (this.canBeUsedForMigration && !o.canBeUsedForMigration)
      return -1;
    if (!this.canBeUsedForMigration && o.canBeUsedForMigration)
      return 1;
    return 0 - this.version.compareTo(o.version);
  }

  /**
   * Compute information for each pack regarding their compatibility with the one to migrate.
   * @param nextPackVersions sorted list of pack versions to check
   */
  public static void applyStatus(final List<MigrationVersion> nextPackVersions) {
    // The list must be non-empty and sorted by compareTo; an empty list throws here. The first
    // entry is BEST if usable, otherwise COMPATIBILITY_BREAK.
    MigrationVersion bestVersion = nextPackVersions.get(0);
    if (bestVersion.canBeUsedForMigration) {
      bestVersion.setStatus(Status.BEST);
    } else {
      bestVersion.setStatus(Status.COMPATIBILITY_BREAK);
    }

    int nbVersions = nextPackVersions.size();
    if (nbVersions > 1) {
      MigrationVersion nearestVersion = null;
      for (int i = 1; i < nbVersions; i++) {
        MigrationVersion mv = nextPackVersions.get(i);
        if (!mv.canBeUsedForMigration) {
          mv.setStatus(Status.COMPATIBILITY_BREAK);
        } else {
          // Later usable entries overwrite this, so the last usable entry after index 0, the
          // lowest usable version in sorted order, becomes NEAREST. Other usable entries keep
          // their status.
          nearestVersion = mv;
        }
      }
      if (nearestVersion != null) {
        nearestVersion.setStatus(Status.NEAREST);
      }
    }
  }
}
