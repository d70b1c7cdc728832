/*
 * Records which components a condition depends on. One map ties each FilterComponent to an id. A
 * second map keeps per-id records that bundle a DependencyNode, its token and its own component
 * map. Callers create it with the condition string, then add, replace or remove components.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.ipmodeconfigmanager.xml.FilterComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyNeeded {
    private String condition;
    /**
     * Maps each component to an id; a component keeps the first id it was added with.
     */
    private HashMap<FilterComponent, Long> dependencies;
    private HashMap<Long, DependencyStorage> data = new HashMap<>();
    
    /**
     * Holds what one call of the four-argument addDependency passed in; the component map is kept
     * as the same reference, not copied.
     */
    private class DependencyStorage {
        private Long id = 0L;
        private DependencyNode n;
        private String token;
        private Map<FilterComponent, Long> dependencies;
        
        public DependencyStorage(Long id, DependencyNode n, String token, Map<FilterComponent, Long> dependencies) {
            this.id = id;
            this.n = n;
            this.token = token;
            this.dependencies = dependencies;
        }
        
        public Long getId() {
            return this.id;
        }
        
        public DependencyNode getNode() {
            return this.n;
        }

        public String getToken() {
            return this.token;
        }
        
        public Map<FilterComponent, Long> getDependencies() {
            return this.dependencies;
        }
        
    }

    public DependencyNeeded(String condition) {
        this.condition = condition;
        this.dependencies = new HashMap<>();
    }

    public String getCondition() {
        return this.condition;
    }

    /**
     * Builds a new list from the map keys, so its order follows HashMap iteration and editing the
     * list does not change this object.
     */
    public List<FilterComponent> getComponent() {
        List<FilterComponent> fcomp = new ArrayList<>();
        for (FilterComponent f : this.dependencies.keySet()) {
            if (!fcomp.contains(f)) {
                fcomp.add(f);
            }
        }
        
        return fcomp;
    }

    /**
     * Ignores a component that is already present, so adding it with id 4 and then id 9 leaves id
     * 4.
     */
    public void addDependency(FilterComponent dependency, Long id) {
        if (!this.dependencies.containsKey(dependency)) {
            dependencies.put(dependency, id);
        }
    }
    
    /**
     * A later call with the same id replaces the earlier record.
     */
    public void addDependency(Long id, DependencyNode n, String token, Map<FilterComponent, Long> dependencies) {
        DependencyStorage d = new DependencyStorage(id, n, token, dependencies);
        this.data.put(id, d);
    }
    
    /**
     * Clears first, so components absent from the new map are dropped; the entries are copied in,
     * not the map itself.
     */
    public void setDependency(Map<FilterComponent, Long> dependencies) {
        this.dependencies.clear();
        this.dependencies.putAll(dependencies);
    }

    /**
     * Returns true only when the component was present and has been removed.
     */
    public boolean removeDependency(FilterComponent dependency) {
        boolean bRes = false;
        if (this.dependencies.containsKey(dependency)) {
            this.dependencies.remove(dependency);
            bRes = true;
        }
        return bRes;
    }
}
