/*
 * Builds a tree of condition nodes from a dependency expression such as "(AND 1 2)" and checks
 * that tree against the current MCU from MxSystem and the FilterComponent entries a
 * DependencySolver supplies. A small state machine reads the string one character at a time,
 * moving the shared index, and returns one node per condition. The parse step links those nodes
 * under the root and records their condition ids and denied ids. Later queries visit the leaves
 * one at a time using each node's marked flag, so unMarkNode must run before each new walk. The
 * status methods merge per-leaf results into a DependencyStatus and, as they go, fill the internal
 * and external matching maps and the caller's peripheral set.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.ipmodeconfigmanager.xml.FilterComponent;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.util.EngineException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The DependencyParser takes depend value as a string and build a dependency
 * tree.
 */
public class DependencyParser {

    private static final Logger LOGGER = LogManager.getLogger(DependencyParser.class);
    /**
     * Maps a core string, as Mcu.getCore() reports it, to the short core name a dependency may
     * give in place of an MCU name. The static block fills it once and only nameOrCoreMatches
     * reads it; a core missing from the map can match by name only.
     */
    private static final Map<String, String> mcuNameCorePatterns = new HashMap<>();
    /**
     * Depend value
     */
    private String dependency = "";
    /**
     * Position of the next character to read in the dependency string. getNextCondition moves it
     * forward and parse never resets it, so a second parse on the same instance starts at the end
     * and adds no new nodes.
     */
    private int index = 0;
    private int length = 0;
    /**
     * parsed and parsingResult only become true together, after a parse that links the tree
     * without error; getNextTerminal returns null until both are set.
     */
    private boolean parsed = false;
    private boolean parsingResult = false;
    /**
     * Passed on to isDriverMatching for each driver component.
     */
    private boolean bestMatchingMcu = false;
    /**
     * Dependency tree root node
     */
    private DependencyNode root;
    /**
     * Insertion point while parse links nodes; it climbs toward the root as nodes complete and
     * goes back to root after a successful parse.
     */
    private DependencyNode current;
    /**
     * Every condition node in string order, plus the virtual OR node if parse inserts one;
     * unmarking and solution updates run over this list, not over the tree, and the root is not in
     * it.
     */
    private List<DependencyNode> nodes = null;

    /**
     * Distinct ids of all conditions in the order they first appear; cleared at the start of each
     * parse.
     */
    private List<String> conditionIds = new ArrayList<String>();
    /**
     * Ids of NOT and ANDNOT nodes, without duplicates; parse adds to this list and does not clear
     * it.
     */
    private List<String> denyComponent = new ArrayList<String>();
    /**
     * Both maps are keyed by FilterComponent id and hold that component's matching names split on
     * commas; getDependencyStatus fills them, and a later visit to the same id replaces the
     * earlier list.
     */
    private Map<Long, List<String>> internalMatchingComponent = new HashMap<>();
    private Map<Long, List<String>> externalMatchingComponent = new HashMap<>();

    static {
        // Each key must equal the MCU's core string exactly, since nameOrCoreMatches uses
        // containsKey and get, not a substring test.
        mcuNameCorePatterns.put("ARM Cortex-M0", "ARMCM0");
        mcuNameCorePatterns.put("ARM Cortex-M0+", "ARMCM0P");
        mcuNameCorePatterns.put("ARM Cortex-M3", "ARMCM3");
        mcuNameCorePatterns.put("ARM Cortex-M4", "ARMCM4");
        mcuNameCorePatterns.put("ARM Cortex-M7", "ARMCM7");
        mcuNameCorePatterns.put("ARM Cortex-M33", "ARMCM33");
        mcuNameCorePatterns.put("ARM Cortex-M23", "ARMCM23");
    }

    /**
     * Constructor
     * 
     * @param dependency
     */
    public DependencyParser(String dependency) {
        // The string must not be null because its length is read at once. The root is set as its
        // own root, and nothing is parsed until parse or parseNew runs.
        this.dependency = dependency;
        length = dependency.length();
        root = new DependencyNode();
        current = root;
        current.setRoot(root);

        nodes = new ArrayList<DependencyNode>();
    }

    /**
     * return dependency tree root node
     * 
     * @return
     */
    public DependencyNode getRoot() {
        return root;
    }

    /**
     * True only after a parse that finished linking the tree without error.
     */
    public boolean isParsed() {
        return parsed;
    }

    public void reset() {
    }

    /**
     * Same flag that getNextTerminal and the id queries check before they walk the tree.
     */
    public boolean getResult() {
        return parsingResult;
    }

    public Map<Long, List<String>> getInternalMatching() {
        return this.internalMatchingComponent;
    }

    public Map<Long, List<String>> getExternalMatching() {
        return this.externalMatchingComponent;
    }

    public void setBestMatchingMcu(boolean bestMatchingMcu) {
        this.bestMatchingMcu = bestMatchingMcu;
    }

    public boolean isBestMatchingMcu() {
        return this.bestMatchingMcu;
    }

    /**
     * Check if solution exist in dependency
     * 
     * @return true if solution exist else false
     */
    public boolean isResolved() {
        // The recursive pass updates the resolve flags from the leaves upward. Its return value is
        // ignored here because the root's own flag, set by updateResult, is the answer.
        isResolved(root, 0);
        boolean result = root.getResolve();

        if (LOGGER.isTraceEnabled())
            LOGGER.trace(String.format("%s = %s", this.toString(), result));

        return result;
    }

    /**
     * Add solution
     * 
     * @param id
     */
    public boolean addSolution(String id) {
        // Matches ids exactly against each node's id list and skips nodes that already hold the
        // id. For example, with nodes [3,5] and [5], addSolution("5") adds to both and returns
        // true; a second call changes nothing and returns false.
        boolean bRes = false;
        for (DependencyNode n : nodes) {
            if (n.getId().contains(id) && !n.getSolution().contains(id)) {
                n.addSolution(id);
                if (LOGGER.isTraceEnabled())
                    LOGGER.trace("add solution " + id);
                bRes = true;
            }
        }
        return bRes;
    }

    /**
     * Removes the id from every node that lists it and resets the root's resolve state so
     * isResolved must recompute it. If no node reports a removal it throws EngineException with
     * ERROR, so a normal return is always true.
     */
    public boolean removeSolution(String id) throws EngineException {
        boolean bRes = false;
        for (DependencyNode n : nodes) {
            if (n.getId().contains(id)) {
                bRes |= n.removeSolution(id);
                root.resetResolve();
            }
        }
        if (!bRes)
            throw new EngineException(EngineStatus.ERROR);
        return bRes;
    }

    /**
     * Check if solution exist in dependency
     * 
     * @param node
     *            dependency node
     * @param profondeur
     *            recursive call deep
     * @return true if solution exist else false
     */
    private boolean isResolved(DependencyNode node, int profondeur) {

        // A leaf answers with its own resolve flag. An inner node first visits every child so each
        // subtree updates, then combines them through updateResult; the value returned comes from
        // the last child visited.
        boolean result = false;
        if (!node.hasChildren()) {
            // if a leaf does not resolve, nothing that follows
            // cannot solve the node...
            // (it is a AND so far other solutions will be for
            // an AND => no no way).
            return node.getResolve();
        }

        LinkedList<DependencyNode> list = node.getChildren();
        for (DependencyNode next : list) {
            result = isResolved(next, profondeur + 1);

        }
        node.updateResult();

        if (LOGGER.isTraceEnabled())
            LOGGER.trace(String.format("%s = %s", this.toString(), result));

        return result;

    }

    /**
     * Convert dependency string into strings
     */
    @Override
    public String toString() {
        return dependency;
    }

    /**
     * Computes and stores a status on every leaf and lets each inner node fold in its children
     * through updateMcuCompatibility; the root's status is the answer.
     */
    public DependencyStatus checkMcuCompatible(DependencySolver solver, ModelComponent component) {

        getMcuCompatibility(root, solver);
        return root.getMcuStatus();
    }

    /**
     * Returns the root status from the most recent checkMcuCompatible and does not recompute it.
     */
    public DependencyStatus getMcuStatus() {
        return root.getMcuStatus();
    }

    /**
     * Visits the leaves in tree order and merges their statuses into one. The order matters: an
     * MCU_COMPATIBLE leaf cancels an earlier MCU_INCOMPATIBLE, and a later MCU_INCOMPATIBLE after
     * a compatible one stays OK. Driver leaves add their group names to the caller's peripherals
     * set.
     */
    public DependencyStatus getDependencyStatus(DependencySolver solver, Set<String> peripherals) {
        DependencyStatus status = DependencyStatus.OK;
        Map<Long, FilterComponent> dependencies = solver.getDependency();

        DependencyNode n = root;
        boolean bContinue = true;
        boolean mcuSupported = false;
        boolean periphSupported = false;

        // Clears the marks left by any earlier walk; without this getNextTerminal would return
        // null straight away.
        unMarkNode();
        while (bContinue) {
            n = getNextTerminal(n);
            if (n == null)
                break;

            DependencyStatus current = getDependencyStatus(n, dependencies, peripherals);

            switch (current) {
            // One failed required condition ends the walk at once.
            case KO:
                status = DependencyStatus.KO;
                bContinue = false;
                break;
            case MCU_COMPATIBLE:
                // This overwrites any earlier status, including an MCU_INCOMPATIBLE, and remembers
                // that a device leaf matched the MCU.
                status = DependencyStatus.OK;
                mcuSupported = true;
                break;
            case MCU_INCOMPATIBLE:
                // Counts only when no earlier device leaf matched; otherwise the status is reset
                // to OK.
                if (mcuSupported == false) {
                    status = DependencyStatus.MCU_INCOMPATIBLE;
                } else {
                    status = DependencyStatus.OK;
                }
                break;
            case PERIPHERAL_COMPATIBLE:
                // This overwrites whatever status came before.
                status = DependencyStatus.PERIPHERAL_COMPATIBLE;
                periphSupported = true;
                break;
            case PERIPHERAL_INCOMPATIBLE:
                // Recorded only when no earlier driver leaf matched; otherwise the status is left
                // as it is.
                if (periphSupported == false) {
                    status = DependencyStatus.PERIPHERAL_INCOMPATIBLE;
                }
                break;
            case OK:
                break;
            case OK_WITH_INTERNAL:
                // The OK_WITH_ statuses only raise OK, or for the last two also OK_WITH_INTERNAL,
                // so they never hide an incompatible status. For example, OK then OK_WITH_INTERNAL
                // then OK_WITH_EXTERNAL ends as OK_WITH_EXTERNAL.
                if (status == DependencyStatus.OK)
                    status = current;
                break;
            case OK_WITH_EXTERNAL:
                if (status == DependencyStatus.OK || status == DependencyStatus.OK_WITH_INTERNAL)
                    status = current;
                break;
            case OK_WITH_INTERNAL_OR_EXTERNAL:
                if (status == DependencyStatus.OK || status == DependencyStatus.OK_WITH_INTERNAL)
                    status = current;
                break;
            default:
                // Any other status ends the walk as KO.
                bContinue = false;
                status = DependencyStatus.KO;
            }
        }

        return status;
    }

    public List<String> getConditionIds() {
        return this.conditionIds;
    }

    /**
     * Returns the first leaf, in walk order, whose ids include every requested id, or null if none
     * does or parsing did not succeed. An empty request list matches the first leaf, since
     * containsAll of an empty list is true.
     */
    public DependencyNode getNode(List<String> nodeIds) {
        DependencyNode node = null;

        unMarkNode();
        if (this.getResult()) {
            DependencyNode root = this.getRoot();
            DependencyNode n = root;
            List<String> ids;
            while (true) {
                n = getNextTerminal(n);
                if (n == null)
                    break;
                ids = n.getId();
                if (ids.containsAll(nodeIds)) {
                    node = n;
                    break;
                }
            }
        }
        return (node);
    }

    public List<String> getSelectableConditionIds() {
        List<String> selectableComponent = new ArrayList<String>();

        // Parses on first use; after that, only the marks need clearing before a new walk.
        if (!this.isParsed()) {
            this.parse();
        } else {
            unMarkNode();
        }
        if (this.getResult()) {
            DependencyNode root = this.getRoot();
            DependencyNode n = root;
            while (true) {
                n = getNextTerminal(n);
                if (n == null)
                    break;
                String token = n.getToken();
                // Leaves whose token contains NOT are skipped, which also skips ANDNOT; the ids of
                // the others are gathered without duplicates in walk order.
                if (token.contains("NOT") == false) {
                    List<String> ids = n.getId();
                    for (String s : ids) {
                        if (selectableComponent.contains(s) == false)
                            selectableComponent.add(s);
                    }
                }
            }
        }
        return (selectableComponent);
    }

    public List<String> getSelectableConditionIds(String requestedToken) {
        List<String> selectableComponent = new ArrayList<String>();

        if (!this.isParsed()) {
            this.parse();
        } else {
            unMarkNode();
        }
        if (this.getResult()) {
            DependencyNode root = this.getRoot();
            DependencyNode n = root;
            while (true) {
                n = getNextTerminal(n);
                if (n == null)
                    break;
                String token = n.getToken();
                // Compares the token exactly, so asking for "NOT" picks NOT leaves but not ANDNOT
                // ones.
                if (token.contentEquals(requestedToken)) {
                    List<String> ids = n.getId();
                    for (String s : ids) {
                        if (selectableComponent.contains(s) == false)
                            selectableComponent.add(s);
                    }
                }
            }
        }
        return (selectableComponent);
    }

    public List<String> getDenyComponent() {
        return denyComponent;
    }

    /**
     * Counts the listed condition nodes, including a virtual OR node if one was inserted, but not
     * the root.
     */
    public int getSize() {
        return nodes.size();
    }

    /**
     * Returns true only when the node list is not empty. The root is cleared separately because it
     * is not in the list.
     */
    public boolean unMarkNode() {
        boolean res = false;
        if (!nodes.isEmpty()) {
            res = true;
            for (DependencyNode n : nodes)
                n.setMarked(false);
        }
        root.setMarked(false);
        return res;
    }

    /**
     * An unmarked node is marked and returned. A marked node with children gives the first
     * unmarked node in list order, which the nested call marks and returns; if all are marked it
     * returns null. A marked childless node moves on through getPrevious.
     */
    public DependencyNode getNextNode(DependencyNode n) {
        DependencyNode child = null;

        if (!n.isMarked()) {
            n.setMarked(true);
            return n;
        } else {
            if (!n.getChild().isEmpty()) {
                for (DependencyNode e : nodes) {
                    if (!e.isMarked()) {
                        return getNextNode(e);
                    }
                }
                return child;
            } else {
                return getNextNode(n.getPrevious());
            }
        }
    }

    /**
     * Walks the tree depth-first and returns one leaf per call, using marks to remember progress.
     * For a root with leaf A and inner node B holding C and D, calls starting from root and then
     * from each result return A, C and D in turn. After that the walk climbs back toward the root,
     * and it returns null once it reaches the root after the root has been marked.
     */
    public DependencyNode getNextTerminal(DependencyNode n) {
        DependencyNode n1 = null;

        if (parsed && parsingResult) {
            if (n == null)
                return null;
            if (n == root && n.isMarked()) {
                return null;
            } else {
                // An unvisited leaf is returned. Otherwise the walk goes down into an unvisited
                // first child, across to the sibling, or up to the parent, marking the node it
                // leaves.
                if (n.getChild().isEmpty() && !n.isMarked()) {
                    n.setMarked(true);
                    return n;
                } else if (!n.getChild().isEmpty() && !n.getChild().get(0).isMarked())
                    n1 = getNextTerminal(n.getChild().get(0));
                else if (n.getSibling() != null) {
                    n.setMarked(true);
                    n1 = getNextTerminal(n.getSibling());
                } else {
                    n.setMarked(true);
                    n1 = getNextTerminal(n.getParent());
                }
            }
        }
        return (n1);
    }

    /**
     * The loop stops after its first pass, so only n itself is examined: its Keil token if it has
     * one, otherwise an empty string.
     */
    public String getParentOperator(DependencyNode n) {
        String operator = "";

        if (n != null) {
            List<DependencyNode> nodes = getSibling(n);
            Iterator<DependencyNode> iterator = nodes.iterator();
            while (iterator.hasNext()) {
                DependencyNode e = iterator.next();
                if (!e.getKeilToken().isEmpty()) {
                    operator = e.getKeilToken();
                }
                break;
            }
        }
        return (operator);
    }

    /**
     * Returns n followed by each node reached through getSibling. n must not be null.
     */
    public List<DependencyNode> getSibling(DependencyNode n) {
        List<DependencyNode> sibling = new ArrayList<DependencyNode>();

        do {
            sibling.add(n);
            n = n.getSibling();
        } while (n != null);

        return (sibling);
    }

    /**
     * Works in three steps. It reads all conditions into the node list, links them under the root,
     * and then, if an OR without ids follows another node, regroups around a virtual OR node. A
     * read error returns false at once with parsed left false.
     */
    public boolean parse() {
        boolean error = false;
        DependencyNode virtualNode = null;
        DependencyNode waitNode = null;
        parsed = false;
        conditionIds.clear();

        while (index < (length)) {
            DependencyNode node = null;

            node = getNextCondition();

            if (node == null)
                return false;
            else {
                List<String> ids = node.getId();
                for (String s : ids) {
                    if (conditionIds.contains(s) == false)
                        conditionIds.add(s);
                }
            }
            // A WAIT node is held back as a copy. The next condition's token is copied onto it,
            // and the copy is added just before that condition.
            if (node.getToken().contains("WAIT")) {
                waitNode = new DependencyNode(node);
                continue;
            } else if (waitNode != null) {
                waitNode.setToken(node.getToken());
                nodes.add(waitNode);
                nodes.add(node);
                waitNode = null;
                continue;
            } else
                nodes.add(node);
        }

        // Look for OR tokens without ids; the first one, when a node precedes
        // it, is grouped under a virtual OR node
        int size = nodes.size();
        // Finds the first OR node with no ids. Those nodes stand for an OR token written before
        // its bracketed operands. The array below records their positions but has room for only
        // 100; a 101st such node would overflow it.
        int orTokenIndex = -1;
        int[] orEmptyToken = new int[100];
        
        int j = 0;
        for (int i = 0; i < size; i++) {
            DependencyNode node = nodes.get(i);
            if (node.getToken().contains("OR") && node.getId().isEmpty()) {
                if (orTokenIndex == -1) {
                    orTokenIndex = i;
                }
                orEmptyToken[j] = i;
                j++;
            }
        }

        // A virtual node is needed only when that OR is not the first node, since it groups around
        // the node before it.
        if (orTokenIndex > 0) {
            virtualNode = new DependencyNode();
            virtualNode.setToken("OR");
            virtualNode.setVirtualNode(true);
        }

        for (DependencyNode node : nodes) {
            if (node == null) {
                continue;
            }

            // Climbs past nodes that DependencyNode reports as complete, so the new node goes
            // under the nearest open one. Climbing past the root leaves current null, which is
            // treated as a linking error.
            while (current != null && current.isComplete()) {
                current = current.getParent();
            }

            if (current == null) {
                LOGGER.error("Error during parsing the tree");
                error = true;
                break;
            }

            node.setRoot(current);

            current.addChild(node);
            current = node;
        }

        if (virtualNode != null) {
            // If the node before the OR has an OR-token sibling, the virtual node takes over that
            // sibling link, replaces the node in its parent, adopts it as its only child and
            // enters the list one place earlier.
            DependencyNode node = nodes.get(orTokenIndex - 1);
            if (node.getNextSibling() != null && node.getNextSibling().getToken().contains("OR")) {
                virtualNode.setSibling(node.getNextSibling());
                node.setSibling(null);
                DependencyNode parent = node.getParent();
                if (parent != null) {
                    virtualNode.setRoot(parent);
                    parent.replaceChild(node, virtualNode);
                }
                node.setRoot(virtualNode);
                virtualNode.addChild(node);
                nodes.add(orTokenIndex - 1, virtualNode);
            } else if (node.getNextSibling() == null) {
                // If the node before the OR has no sibling, every other child of the OR node's
                // parent moves under the virtual node. The parent ends up with the virtual node
                // first and then the OR node, and the virtual node enters the list at the OR's
                // position.
                node = nodes.get(orTokenIndex);
                DependencyNode parent = node.getParent();

                if (parent != null) {
                    virtualNode.setRoot(parent);
                    List<DependencyNode> childs = new ArrayList<DependencyNode>();
                    childs.addAll(parent.getChild());
                    parent.cleanChild();
                    parent.addChild(virtualNode);
                    for (DependencyNode child : childs) {
                        if (child != node) {
                            virtualNode.addChild(child);
                            child.setPrevious(virtualNode);
                        } else {
                            parent.addChild(node);
                        }
                    }
                    nodes.add(orTokenIndex, virtualNode);
                }
            } else {
                error = true;
            }
        }

        // Success flags are set only here, so a failed link leaves parsingResult unchanged.
        if (!error) {
            parsed = true;
            parsingResult = true;
            current = root;
        }

        // Deny Component List Initialization
        for(DependencyNode n : nodes) {
            // ANDNOT also contains NOT, so this one test catches both. Each such node sets its
            // parent's resolve flag and adds its ids to the deny list; this runs even when linking
            // failed.
            if ((n.getToken().contains("NOT") || n.getToken().contains("ANDNOT"))) {
                if (n.getParent() != null)
                    n.getParent().setResolve();

                if (!n.getChild().isEmpty()) {
                }
                List<String> ids = n.getId();
                for (String s : ids) {
                    if (denyComponent.contains(s) == false)
                        denyComponent.add(s);
                }
            }
        }

        return parsingResult;
    }

    /**
     * A second tree builder. It reads conditions without WAIT handling, hangs the first node on
     * the root, and lets buildTree group the rest one bracket-balanced run at a time. An empty
     * dependency leaves the list empty, and nodes.get(0) then throws IndexOutOfBoundsException.
     */
    public boolean parseNew() {
        boolean error = true;
        int nbOpen = 0, nbClose = 0;
        int pindex = 0;
        parsed = false;
        conditionIds.clear();

        while (index < (length)) {
            DependencyNode node = null;

            node = getNextCondition();

            if (node == null)
                return false;
            else {
                List<String> ids = node.getId();
                for (String s : ids) {
                    if (conditionIds.contains(s) == false)
                        conditionIds.add(s);
                }
            }

            nodes.add(node);
        }

        DependencyNode firstNode = nodes.get(0);
        root.addChild(firstNode);
        firstNode.setPrevious(root);
        pindex = 1;

        // Each buildTree call takes one run starting at pindex and returns the index just after
        // it. The loop stops once that index reaches the end of the list.
        for (int i = 1; i < nodes.size(); i++) {
            pindex = buildTree(pindex);
            if (pindex >= nodes.size())
                break;
        }

        return error;
    }

    /**
     * Adds up opening and closing brackets from the given index. Leaves go under the last inner
     * node seen in this run, or under the root if there is none yet. Inner nodes are chained root,
     * first, second and so on. For example, inner X (1 open) then leaf Y (1 close) balances at Y:
     * Y goes under X, X under the root, and the result is Y's index plus one. If no balance is
     * reached, the result is 0.
     */
    private int buildTree(int index) {
        int newIndex = 0;
        int nbOpen = 0, nbClose = 0;
        LinkedList<DependencyNode> previousNodes = new LinkedList<DependencyNode>();
        for (int i = index; i < nodes.size(); i++) {
            DependencyNode n = nodes.get(i);
            nbOpen += n.getOpen();
            nbClose += n.getClose();
            if (n.isLeaf()) {
                if (!previousNodes.isEmpty()) {
                    DependencyNode previous = previousNodes.getLast();
                    previous.addChild(n);
                    n.setPrevious(previous);
                } else {
                    root.addChild(n);
                    n.setPrevious(root);
                }
            } else {
                previousNodes.add(n);
            }
            if ((nbOpen > 0 && nbOpen == nbClose) || (nbOpen < nbClose)) {
                newIndex = i + 1;
                break;
            }
        }

        if (!previousNodes.isEmpty()) {
            int size = previousNodes.size() - 1;
            previousNodes.get(0).setPrevious(root);
            root.addChild(previousNodes.get(0));
            for (int j = 0; j < size; j++) {
                DependencyNode n1 = previousNodes.get(j);
                DependencyNode n2 = previousNodes.get(j + 1);

                n1.addChild(n2);
                n2.setPrevious(n1);
            }
        }

        return newIndex;
    }

    /**
     * Check if a component linked to a peripheral is compatible
     * 
     * @param searchBestMatchingMcu
     * @param f
     * @return
     */
    public static boolean isDriverMatching(boolean searchBestMatchingMcu, FilterComponent f) {
        // Each alias list in PeripheriqueCompatibleListCte lines up by position with an IP name in
        // PeripheriqueListCte. The first alias found in the group or subgroup makes the current
        // MCU look up that IP, and true is returned if the MCU has it. If no alias leads to an
        // existing IP, only Device-class components in a Startup group, or in one named HAL group
        // with a Flash or Common subgroup, are accepted.
        String cClass = f.getCclass();
        String group = f.getCgroup();
        String subGroup = f.getCsub();
        String ipName = null;
        IP ip = null;
        Mcu mcu = MxSystem.getMxMcu();

        for (int iIndex = 0; iIndex < EngineConstants.PeripheriqueCompatibleListCte.length; iIndex++) {
            // Check list of names
            // which define the same
            // peripheral.
            // For example, a TFT
            // could be linked to FSMC
            // or LTDC IP.
            String[] periph = EngineConstants.PeripheriqueCompatibleListCte[iIndex];
            for (String s : periph) {
                ipName = "";

                if (getBestMatches(group, subGroup, s, searchBestMatchingMcu)) {
                    ipName = EngineConstants.PeripheriqueListCte[iIndex];
                }

                if (!ipName.isEmpty()) {
                    ip = mcu.getIpByName(ipName);
                    if (ip != null)
                        return true;
                }
            }
        }

        boolean result = false;

        if (cClass.contains("Device") || cClass.contains("device")) {
            if (group.contains("Startup")) {
                // all startup group are valid.
                result = true;
            } else if (group.contentEquals("STM32Cube HAL")) {
                if (subGroup.contains("Flash") || subGroup.contains("Common"))
                    result = true;
            }
        }

        return result;

    }

    /**
     * Recursively look in each node of the dependency tree and determine the
     * node status.
     * 
     * @param node
     * @param solver
     * @return
     */
    private DependencyStatus getMcuCompatibility(DependencyNode node, DependencySolver solver) {
        // A leaf gets its status from getMcuStatus and stores it; an incompatible one is logged.
        // An inner node visits every child, so every leaf stores its status, then passes the last
        // child's result to updateMcuCompatibility.
        DependencyStatus result = DependencyStatus.OK;

        if (!node.hasChildren()) {
            result = getMcuStatus(node, solver.getDependency());
            if (result == DependencyStatus.MCU_INCOMPATIBLE) {
                LOGGER.info("This component is not compatible with the current MCU : " + node.getId());
            }
            node.setMcuStatus(result);
            return result;
        }

        LinkedList<DependencyNode> list = node.getChildren();
        for (DependencyNode next : list) {
            result = getMcuCompatibility(next, solver);
        }
        node.updateMcuCompatibility(result);

        return result;
    }

    /**
     * Check the relation between the current MCU and the depend node.
     * 
     * @param n
     * @param dependencies
     * @return
     */
    private DependencyStatus getMcuStatus(DependencyNode n, Map<Long, FilterComponent> dependencies) {
        // The token picks the rule: AND requires, NOT and ANDNOT deny, OR accepts, and any other
        // token, including an empty one, gives KO at once. Only device components count; unknown
        // ids and non-devices are skipped. Ids must fit in a long, or parseLong throws
        // NumberFormatException.
        DependencyStatus status = DependencyStatus.OK;

        boolean result = true;
        boolean require = false;
        boolean accept = false;
        boolean deny = false;

        List<String> ids = n.getId();
        String token = n.getToken();

        if (token.contentEquals("AND")) {
            require = true;
        } else if (token.contentEquals("NOT")) {
            deny = true;
        } else if (token.contentEquals("ANDNOT")) {
            deny = true;
        } else if (token.contentEquals("OR")) {
            accept = true;
        } else
            return DependencyStatus.KO;

        for (String id : ids) {
            Long l = Long.parseLong(id);
            FilterComponent f = dependencies.get(l);
            // Node does not exist
            if (f == null)
                continue;
            // Dependency Node is a device
            else if (f.isDevice() == true) {
                result = isDeviceMatching(f);
            } else {
                continue;
            }

            // For OR(10 11) where 10 fails and 11 matches: 10 changes nothing because the OR has
            // two ids, and 11 records a solution and sets MCU_COMPATIBLE. Under AND(10 11), 10
            // alone makes the node incompatible and stops the loop.
            if (result == true && deny == false) {
                n.addSolution(Long.toString(f.getId()));
                status = DependencyStatus.MCU_COMPATIBLE;
            }
            if ((result == false && (require == true || (accept == true && ids.size() == 1)))
                    || (result == true && deny == true)) {
                status = DependencyStatus.MCU_INCOMPATIBLE;
            }

            if (status == DependencyStatus.MCU_INCOMPATIBLE)
                break;
        }

        return status;
    }

    /**
     * If the depend node is a peripherique check the status of the linked
     * component vs the current MCU.
     * 
     * @param n
     * @param dependencies
     * @param peripherals
     * @return
     */
    private DependencyStatus getDependencyStatus(DependencyNode n, Map<Long, FilterComponent> dependencies,
            Set<String> peripherals) {
        // Applies the same token rules as getMcuStatus but also handles drivers, BSPs and other
        // components, which are judged by their matching-component text. Under OR, a failing
        // non-device id leaves the status as it was, so an OR node whose components all fail can
        // still return OK.
        DependencyStatus status = DependencyStatus.OK;

        boolean result = true;
        boolean require = false;
        boolean accept = false;
        boolean deny = false;
        String matchingCmp = "";

        List<String> ids = n.getId();
        String token = n.getToken();

        if (token.contentEquals("AND")) {
            require = true;
        } else if (token.contentEquals("NOT")) {
            deny = true;
        } else if (token.contentEquals("ANDNOT")) {
            deny = true;
        } else if (token.contentEquals("OR")) {
            accept = true;
        } else
            return DependencyStatus.KO;

        for (String id : ids) {
            Long l = Long.parseLong(id);
            FilterComponent f = dependencies.get(l);
            if (f == null)
                continue;
            // Dependency Node is a device
            else if (f.isDevice() == true) {
                result = isDeviceMatching(f);
                if (result == true && deny == false) {
                    n.addSolution(Long.toString(f.getId()));
                    status = DependencyStatus.MCU_COMPATIBLE;
                } else if (f.isIDE()) {
                    result = true;
                    n.addSolution(Long.toString(f.getId()));
                }

                // FAILING : Component does not depend on any device
                // and not compatible with the current MCU ==> error
                // Example : ATF must be compatible with the current device !!!
                if (result == false && (require == true || (accept == true && ids.size() == 1))) { // FAILING
                    status = DependencyStatus.MCU_INCOMPATIBLE;
                    break;
                }

                // FAILING : Component on Deny condition and compatible
                // with the current MCU ==> error
                // Example : (Only Cortex M7 & ANDNOT(Only Cortex M7)
                if (result == true && deny == true) {
                    status = DependencyStatus.MCU_INCOMPATIBLE;
                    break;
                }
            }
            // Dependency Node is a driver
            else if (f.isDriver() == true) {
                // A driver that matches adds its group to the caller's peripheral set, which
                // getDependencyStatus callers can read afterwards.
                result = isDriverMatching(this.bestMatchingMcu, f);
                // FAILING : The component is relative to a peripheral and
                // the peripheral does not exist for the current MCU
                // ==> error
                if (result == false) {
                    status = DependencyStatus.PERIPHERAL_INCOMPATIBLE;
                    break;
                } else if (result == true) {
                    peripherals.add(f.getCgroup());
                    n.addSolution(Long.toString(f.getId()));
                    status = DependencyStatus.PERIPHERAL_COMPATIBLE;
                }
            } else if (f.isBsp()) {
                result = true;
            } else {
                // A component that is neither device, driver nor BSP needs internal or external
                // matching text. Internal text wins when both exist, and external text is used
                // only when there is no internal text.
                if (f.getInternalMatchingCmp().isEmpty() && f.getExternalMatchingCmp().isEmpty()) {
                    result = false;
                } else {
                    if (!f.getInternalMatchingCmp().isEmpty()) {
                        // Component has internal version
                        result = true;
                        // Earlier ids of the same node can raise the status: internal after
                        // external, or external after internal, becomes
                        // OK_WITH_INTERNAL_OR_EXTERNAL.
                        if (status == DependencyStatus.OK_WITH_EXTERNAL
                                || status == DependencyStatus.OK_WITH_INTERNAL_OR_EXTERNAL) {
                            status = DependencyStatus.OK_WITH_INTERNAL_OR_EXTERNAL;
                        } else {
                            status = DependencyStatus.OK_WITH_INTERNAL;
                        }
                        matchingCmp = f.getInternalMatchingCmp();
                        List<String> match = new ArrayList<>();
                        // Splitting does not trim, so "a,b" gives [a, b] but "a, b" gives [a, "
                        // b"].
                        if (matchingCmp.contains(",")) {
                            String[] m = matchingCmp.split(",");
                            for (int i = 0; i < m.length; i++) {
                                match.add(m[i]);
                            }
                        } else {
                            match.add(matchingCmp);
                        }

                        internalMatchingComponent.put(f.getId(), match);
                    } else if (!f.getExternalMatchingCmp().isEmpty()) {
                        // Component has a match from other pack(s)
                        result = true;
                        if (status == DependencyStatus.OK_WITH_INTERNAL) {
                            status = DependencyStatus.OK_WITH_INTERNAL_OR_EXTERNAL;
                        } else {
                            status = DependencyStatus.OK_WITH_EXTERNAL;
                        }
                        matchingCmp = f.getExternalMatchingCmp();
                        List<String> match = new ArrayList<>();
                        if (matchingCmp.contains(",")) {
                            String[] m = matchingCmp.split(",");
                            for (int i = 0; i < m.length; i++) {
                                match.add(m[i]);
                            }
                        } else {
                            match.add(matchingCmp);
                        }
                        externalMatchingComponent.put(f.getId(), match);
                    }
                }
            }

            // FAILING : If other condition is not required and
            // the current condition cannot be resolved then break
            // FAILING : (ANDNOT B A) or(ANDNOT B C)
            if (result == true && require == false && accept == false && deny == true) {
                status = DependencyStatus.OK;
                break;
            }

            // FAILING : The component is required and
            // the current condition cannot
            // be resolved
            if (result == false && require == true) {
                status = DependencyStatus.KO;
                break;
            }
        }

        return status;
    }

    /**
     * Check if a device is compatible with the current MCU.
     * 
     * @param f
     * @return
     */
    private boolean isDeviceMatching(FilterComponent f) {
        // Each attribute the component gives must match; empty attributes are ignored, so a device
        // with every attribute empty matches any MCU. The core test is a case-insensitive
        // substring test: a dependency core of "m4" matches an MCU core of "X-M4".
        Mcu mcu = MxSystem.getMxMcu();
        String dCore = f.getCore();
        String mcuCore = mcu.getCore();

        if (!dCore.isEmpty()) {
            if (!mcuCore.toUpperCase().contains(dCore.toUpperCase())) {
                return false;
            }
        }

        String dName = f.getDName();
        if (!dName.isEmpty()) {
            if (!nameOrCoreMatches(dName, mcu.getName(), mcuCore))
                return false;
        }

        String dFamily = f.getFamily();
        if (!dFamily.isEmpty()) {
            // The direction is reversed here: the component's family text must contain the MCU
            // family, so a list of several families is accepted.
            if (!dFamily.contains(mcu.getFamily()))
                return false;
        }

        String dVendor = f.getVendor();
        if (!dVendor.isEmpty()) {
            // Matching is by substring, and the last alternative on its own accepts any vendor
            // text that contains it.
            boolean isStVendor = dVendor.contains("STMicroelectronics:13") || dVendor.contains("ARM:82")
                    || dVendor.contains("ARM");
            if (!isStVendor) {
                return false;
            }
        }

        String dFpu = f.getFpu();
        // The component's FPU text must contain FPU and its endian text must mention
        // little-endian; other values reject the device.
        if (!dFpu.isEmpty()) {
            if (!dFpu.contains("FPU"))
            {
                // FPU not implemented 
                return false;
            }
        }

        String dEndian = f.getEndian();
        if (!dEndian.isEmpty()) {
            if (!dEndian.contains("Little-endian"))
            {
                // Little-endian expected by default for STM32
                return false;
            }
        }

        return true;
    }

    /**
     * Compares case-insensitively and accepts the alias inside either the group or the subgroup:
     * alias "usart" matches group "USART Driver".
     */
    private static boolean getBestMatches(String group, String subGroup, String ip, boolean findBestMatching) {
        boolean bRes = false;

        if (group.toLowerCase().contains(ip.toLowerCase()) || subGroup.toLowerCase().contains(ip.toLowerCase())) {
            bRes = true;
        }

        return (bRes);
    }

    /**
     * The name test is a substring test, so part of a name matches too: "X1" matches MCU name
     * "X12Y". The core form must equal the mapped value exactly.
     */
    private boolean nameOrCoreMatches(String dName, String mcuName, String mcuCore) {
        // Dependency expects the exact MCU (e.g. STM32F411RE) or its core-level
        // (e.g. if STM32F411RE core is ARM Cortex-M4 then the dependencyName
        // expected is simply ARMCM4)
        return mcuName.contains(dName) || (mcuNameCorePatterns.containsKey(mcuCore)
                && dName.equals(mcuNameCorePatterns.get(mcuCore)));
    }

    /**
     * Reads one condition from index onward and leaves index at the start of the next one. Only
     * the letters A, O, D, R, N, T, digits, spaces and brackets are accepted. For example, "(AND 1
     * 2)" gives one AND node with ids 1 and 2, one opening and one closing bracket. "(OR (AND 1)
     * (AND 2))" gives an OR node with no ids, then AND [1], then AND [2], and the last one holds
     * both closing brackets.
     */
    private DependencyNode getNextCondition() {
        DependencyNode node = new DependencyNode();
        boolean newToken = false;
        boolean error = false;
        String number = "";
        String token = "";
        int state = EngineConstants.STATE_INIT_CTE;
        int length = dependency.length();

        while (newToken == false && index < length && error == false) {
            char c = dependency.charAt(index);

            switch (state) {
            case EngineConstants.STATE_INIT_CTE: // Token Init
                switch (c) {
                case 'A':
                case 'O':
                case 'D':
                case 'R':
                case 'N':
                case 'T':
                    token += c;
                    state = EngineConstants.STATE_RCV_TK_CTE;
                    break;
                case '(':
                    node.addOpen();
                    state = EngineConstants.STATE_RCV_OPEN_CTE;
                    break;
                default:
                    error = true;
                    LOGGER.error("StateInit_Cte Bad Token : " + c);
                    break;
                }
                break;

            case EngineConstants.STATE_RCV_OPEN_CTE: // Token received '('
                switch (c) {
                case 'A':
                case 'O':
                case 'D':
                case 'R':
                case 'N':
                case 'T':
                    token += c;
                    state = EngineConstants.STATE_RCV_TK_CTE;
                    break;
                case '(':
                    node.addOpen();
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    number += c;
                    state = EngineConstants.STATE_RCV_NBR_CTE;
                    break;
                default:
                    error = true;
                    LOGGER.error("StateRcvOpen_Cte Bad Token : " + c);
                    break;
                }
                break;

            case EngineConstants.STATE_RCV_NBR_CTE: // Number Received
                switch (c) {
                case ' ':
                    state = EngineConstants.STATE_RCV_TK_CTE;
                    // A space ends the number, and the state goes back to reading tokens so more
                    // ids can follow.
                    if (!number.isEmpty()) {
                        node.addId(number);
                    }
                    number = "";
                    break;
                case ')':
                    node.addClose();
                    state = EngineConstants.STATE_RCV_CLOSE_CTE;
                    if (!number.isEmpty()) {
                        node.addId(number);
                    }
                    number = "";
                    // At the last character the node has to be finished here, since the loop is
                    // about to end; a node with no token defaults to AND, so "(1 2)" reads as AND.
                    if (index + 1 == length) {
                        newToken = true;
                        state = EngineConstants.STATE_INIT_CTE;
                        if (token.isEmpty())
                            token = "AND";

                        node.setToken(token);
                        index++;
                    }
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    number += c;
                    break;
                default:
                    error = true;
                    LOGGER.error("StateRcvNb_Cte Bad Token : " + c);
                    break;
                }
                break;

            case EngineConstants.STATE_RCV_TK_CTE: // Token Received
                switch (c) {
                case 'A':
                case 'O':
                case 'D':
                case 'R':
                case 'N':
                case 'T':
                    token += c;
                    break;
                case ' ':
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    number += c;
                    state = EngineConstants.STATE_RCV_NBR_CTE;
                    break;
                case '(':
                    state = EngineConstants.STATE_NEW_TK_CTE;
                    // Steps back one so the increment below leaves index on the bracket. The next
                    // pass then ends the node without reading it, and the following call counts it
                    // as an opening bracket.
                    index--;
                    break;
                default:
                    error = true;
                    LOGGER.error("StateRcvTk_Cte : Bad Token : " + c);
                    break;
                }
                break;

            // After a closing bracket, a space means this condition is done, and another bracket
            // is counted as an extra close.
            case EngineConstants.STATE_RCV_CLOSE_CTE: // Close Received
                switch (c) {
                case ' ':
                    state = EngineConstants.STATE_NEW_TK_CTE;
                    break;
                case ')':
                    node.addClose();
                    if (!number.isEmpty()) {
                        node.addId(number);
                    }
                    number = "";
                    if (index + 1 == length) {
                        newToken = true;
                        state = EngineConstants.STATE_INIT_CTE;
                        if (token.isEmpty())
                            token = "AND";

                        node.setToken(token);
                        index++;
                    }
                    break;
                default:
                    error = true;
                    LOGGER.error("StateRcvClose_Cte : Bad Token : " + c);
                    break;
                }
                break;

            case EngineConstants.STATE_NEW_TK_CTE: // another condition is expected.
                // Ends the node on this character without reading it, because newToken stops the
                // increment below.
                newToken = true;
                state = EngineConstants.STATE_INIT_CTE;
                if (token.isEmpty())
                    token = "AND";

                node.setToken(token);
                break;

            default:
                break;
            }
            if (newToken == false)
                index++;
        }
        // Any bad character discards the node, and parse then returns false.
        if (error)
            node = null;

        // A string that stops partway through, such as "(AND 1", leaves a node with no token and
        // no ids; it is logged and returned, not discarded.
        if (node != null && node.getToken().isEmpty())
            LOGGER.error("token is empty");
        return node;
    }
}
