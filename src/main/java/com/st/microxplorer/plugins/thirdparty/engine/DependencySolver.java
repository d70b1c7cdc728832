/*
 * Keeps one shared registry of offered components and of dependency components, both keyed by id,
 * plus parsers keyed by a unique id, and links each dependency to the offers that satisfy it. For
 * each offer that has a dependency expression, it parses the expression and walks the terminal
 * nodes. For each dependency those nodes reference, it scans every offer with that dependency's
 * own match test and records each match on the dependency as internal when the names are equal,
 * external otherwise. The registries must be filled before computeMatchingComponent runs, since
 * ids they lack are skipped.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.plugins.thirdparty.xml.Components;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencySolver {
    private Map<Long, FilterComponent> offerDb;
    private Map<Long, FilterComponent> dependencyDb;
    private Map<Long, DependencyParser> parsers = new HashMap<>();

    /**
     * Created once at class load; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private final static DependencySolver dependencySolver = new DependencySolver();

    
    private DependencySolver() {
        this.offerDb = new HashMap<>();
        this.dependencyDb = new HashMap<>();
    }

    public static DependencySolver getInstance() {
        return dependencySolver;
    }
    
    /**
     * Empties all three maps; matching ids already recorded on the component objects are not
     * touched.
     */
    public void clear() {
        this.offerDb.clear();
        this.dependencyDb.clear();
        this.parsers.clear();
    }
    
    /**
     * The first pass registers offers and the second registers dependencies; in each map the first
     * component seen for an id wins. Returns true if at least one new id went into either map.
     */
    public boolean addComponents(XmlPack swPack) {
        boolean bRes = false;
        List<Components> swComponents = swPack.getComponentList();
        Long id = -1L;
        for (Components cmp : swComponents) {
            List<FilterComponent> fcomps = cmp.getOfferComponents();
            for (FilterComponent fcomp : fcomps) {
                id = fcomp.getId();
                if (!this.offerDb.containsKey(id)) {
                    this.offerDb.put(id, fcomp);
                    bRes = true;
                }
            }
        }
        
        for (Components cmp : swComponents) {
            List<FilterComponent> fcomps = cmp.getDependencyComponents();
            for (FilterComponent fcomp : fcomps) {
                id = fcomp.getId();
                if (!this.dependencyDb.containsKey(id)) {
                    this.dependencyDb.put(id, fcomp);
                    bRes = true;
                }
            }
        }
        
        return bRes;
    }
    
    /**
     * putAll replaces entries that have the same id, unlike addComponents, which keeps the first.
     */
    public void initComponent(Map<Long, FilterComponent> offer) {
        this.offerDb.putAll(offer);
    }
    
    public void initDependency(Map<Long, FilterComponent> dependency) {
        this.dependencyDb.putAll(dependency);
    }
    
    /**
     * Returns the live map, so changes made through it change the registry.
     */
    public Map<Long, FilterComponent> getDependency() {
        return this.dependencyDb;
    }
    
    public FilterComponent getDependency(Long id) {
        return this.dependencyDb.get(id);
    }
    
    public Map<Long, FilterComponent> getOffer() {
        return this.offerDb;
    }

    public FilterComponent getOffer(Long id) {
        return this.offerDb.get(id);
    }
    
    public DependencyParser getParser(Long uniqueId) {
        if (this.parsers.containsKey(uniqueId)) {
            return this.parsers.get(uniqueId);
        }
        return null;
    }
    
    /**
     * A null parser is ignored; an existing parser for the same id is replaced.
     */
    public void setParser(DependencyParser parser, Long uniqueId) {
        if (parser != null) {
            this.parsers.put(uniqueId, parser);
        }
    }
    
    /**
     * Only offers with a non-empty dependency expression are examined. Returns true when at least
     * one dependency ends up with a match, and a dependency shared by several offers is counted
     * once. The lasting result is the matching ids stored on the dependency components.
     */
    public boolean computeMatchingComponent(XmlPack sw) {
        List<Components> swComponents = sw.getComponentList();
        List<FilterComponent> dependencies = new ArrayList<>();
        boolean bUpdate = false;
        
        for (Components cmp : swComponents) {
            
            List<FilterComponent> allOfferCmp = cmp.getOfferComponents();
            for (FilterComponent offer : allOfferCmp) {
                if ((offer != null) && !offer.getCmpDependencies().isEmpty()) {
                    List<FilterComponent> offerMatchings = this.searchMatchingCmp(offer);
                    if ((offerMatchings != null) && !offerMatchings.isEmpty()) {
                        for (FilterComponent matching : offerMatchings) {
                            if (!dependencies.contains(matching)) {
                                dependencies.add(matching);
                                bUpdate |= true;
                            }
                        }
                    }
                }
            }
        }
        
        return bUpdate;
    }
    
    /**
     * Returns an empty list when parsing fails. Each terminal's require/accept/deny constant is
     * passed to the match test. Ids are read with Long.parseLong, which throws
     * NumberFormatException on a non-numeric id, and ids not in dependencyDb are skipped.
     */
    private List<FilterComponent> searchMatchingCmp(FilterComponent filterComponent) {
        String logicalExpression = filterComponent.getCmpDependencies();
        DependencyParser parser = new DependencyParser(logicalExpression);
        List<FilterComponent> matchComponents = new ArrayList<>();
        if (parser.parse()) {
            DependencyNode next = parser.getNextTerminal(parser.getRoot());
            while (next != null) {
                int conditionType = next.getCondition(); 
                List<String> ids = next.getId();
                for (String s : ids) {
                    Long l = Long.parseLong(s);
                    FilterComponent dependency = this.dependencyDb.get(l);
                    if ((dependency != null) && !matchComponents.contains(dependency)) {
                        this.searchMatchingsForDependency(dependency, matchComponents, conditionType);
                    }
                }
                next = parser.getNextTerminal(next);
            }
        }
        return matchComponents;
    }
    
    /**
     * An offer whose id equals the dependency's own id is never recorded. The dependency is
     * reported when its matching list is non-empty, which includes matches left from earlier
     * calls.
     */
    private void searchMatchingsForDependency(FilterComponent dependency, List<FilterComponent> matchComponents, int conditionType) {
        for (FilterComponent possibleMatching : this.offerDb.values()) {
            long possibleMatchingId = possibleMatching.getId(); 
            if (dependency.isMatching(possibleMatching, conditionType) && (dependency.getId() != possibleMatchingId)) {
                this.addMatchingToDependency(dependency, possibleMatching, possibleMatchingId);
            }
        }
        if (!dependency.getMatchingCmp().isEmpty()) {
            matchComponents.add(dependency);
        }
    }

    /**
     * Every match goes into the general list and into exactly one of the internal list (same name)
     * or the external list.
     */
    private void addMatchingToDependency(FilterComponent dependency, FilterComponent possibleMatching, long possibleMatchingId) {
        dependency.addMatchingCmp(possibleMatchingId);
        if (dependency.getName().contentEquals(possibleMatching.getName())) {
            dependency.addInternalMatchingCmp(possibleMatchingId);
        } else {
            dependency.addExternalMatchingCmp(possibleMatchingId);
        }
    }
}
