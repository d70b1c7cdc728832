/*
 * Models one node of a parsed dependency expression tree and tracks whether that node is
 * satisfied. Operator nodes keep children in a linked list with forward sibling links and a back
 * link to the parent, while terminal nodes name component ids. addSolution and removeSolution feed
 * matched ids into a terminal and set its resolve flag from its token. updateResult then folds the
 * children's flags into an operator node, so children must be updated before their parent.
 * updateMcuCompatibility folds MCU status upward in the same way.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DependencyNode {

    private static final Logger LOGGER = LogManager.getLogger(DependencyNode.class);
    
    /**
     * Component ids named by this node; a non-empty list makes the node a leaf and stops it from
     * being a token node.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * Ids from the ids list that have been matched, each held at most once.
     */
    private List<String> solution = new ArrayList<>();
    private LinkedList<DependencyNode> child = new LinkedList<>();
    /**
     * Parent link; a root may point to itself, which getParent and isComplete both check.
     */
    private DependencyNode previous = null;
    private DependencyNode sibling = null;
    
    /**
     * Open and close counts raised by addOpen and addClose; isComplete sums them over leaf
     * descendants, and any non-zero count makes the node terminal.
     */
    private int nOpen = 0;
    private int nClose = 0;
    
    private boolean marked = false;
    private boolean virtual = false;
    private boolean resolve = false;
    /**
     * Starts at OK; setMcuStatus accepts only the two MCU values, so once changed the status never
     * returns to OK.
     */
    private DependencyStatus mcuStatus = DependencyStatus.OK;
    
    /**
     * An empty token keeps isToken false, and updateResult treats it like AND.
     */
    private String token = "";

    public DependencyNode() {}
    
    /**
     * Copies the token, counts, ids, links and the marked and virtual flags. The child list is new
     * but holds the same child objects, and solution, resolve and mcuStatus keep their defaults.
     */
    public DependencyNode(DependencyNode node) {
        this.token = node.token;
        this.nOpen = node.nOpen;
        this.nClose = node.nClose;
        this.ids.addAll(node.ids);
        this.child.addAll(node.child);
        this.previous = node.previous;
        this.sibling = node.sibling;
        this.marked = node.marked;
        this.virtual = node.virtual;
    }
    
    public boolean hasChildren() {
        return !child.isEmpty();
    }

    public LinkedList<DependencyNode> getChildren() {
        return this.child;
    }

    /**
     * Any other status, including OK, is ignored.
     */
    public void setMcuStatus(DependencyStatus mcuStatus) {
        if (mcuStatus == DependencyStatus.MCU_COMPATIBLE || mcuStatus == DependencyStatus.MCU_INCOMPATIBLE) {
            this.mcuStatus = mcuStatus;
        }
    }
    
    public DependencyStatus getMcuStatus() {
        return this.mcuStatus;
    }
    
    /**
     * The tests run in order with contains, so any text holding "OR" becomes OR. "ANDNOT" holds
     * both AND and NOT, so it skips the AND and NOT branches and lands on ANDNOT. NOT and ANDNOT
     * nodes start resolved while they have no solution, and adding one clears the flag.
     */
    public void setToken(String theToken) {
        if (theToken.contains("OR")) {
            token = "OR";
        } else if (theToken.contains("AND") && !theToken.contains("NOT")) {
            token = "AND";
        } else if (theToken.contains("NOT") && !theToken.contains("AND")) {
            token = "NOT";
            if (solution.isEmpty()) {
                resolve = true;
            }
        } else if (theToken.contains("ANDNOT")) {
            token = "ANDNOT";
            if (solution.isEmpty()) {
                resolve = true;
            }
        } else if (theToken.contains("WAIT")) {
            token = "WAIT";
        } else {
            token = "bad_operator";
        }
    }

    /**
     * Accepts the id only on a terminal node that names it, and returns false otherwise. A
     * repeated id is not stored twice but still reruns the check. For an AND node with ids
     * ["3","5"], adding "3" leaves it unresolved and adding "5" resolves it.
     */
    public boolean addSolution(String solution) {
        boolean result = true;
        if (isTerminal() && ids.contains(solution)) {
            if (!this.solution.contains(solution)) {
                this.solution.add(solution);
            }
            if (token.contentEquals("ANDNOT") || token.contentEquals("NOT")) {
                resolve = false;
            }
            checkResolved();

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns false when the node is not terminal, does not name the id, or never had it as a
     * solution. Otherwise it removes the id and lets checkUnResolved clear the flag, or restore it
     * for NOT and ANDNOT.
     */
    public boolean removeSolution(String solution) {
        boolean result = true;
        if (isTerminal() && ids.contains(solution)) {
            if (this.solution.contains(solution)) {
                this.solution.remove(solution);
                result = true;
                checkUnResolved();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean getResolve() {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("%s = %s", this.toString(), resolve));
        }
        return resolve;
    }
    
    public void resetResolve() {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("%s = false!", this.toString()));
        }
        this.resolve = false;
    }

    public void setVirtualNode(boolean virtual) {
        this.virtual = virtual;
    }
    
    public boolean isVirtual() {
        return this.virtual;
    }

    public void addId(String id) {
        this.ids.add(id);
    }

    public List<String> getId() {
        return this.ids;
    }

    public List<String> getSolution() {
        return solution;
    }

    public void setRoot(DependencyNode root) {
        setPrevious(root);
    }

    /**
     * A root whose previous points to itself returns itself, so walks upward stop there; otherwise
     * this returns previous, which is null if it was never set.
     */
    public DependencyNode getParent() {
        if (this.getPrevious() == this) {
            return this;
        }
        return this.getPrevious();
    }

    public DependencyNode getFirstChild() {
        DependencyNode n = null;
        if (!child.isEmpty()) {
            n = child.getFirst();
        }
        return n;
    }

    public DependencyNode getNextSibling() {
        return this.getSibling();
    }

    /**
     * Returns true only if the node was removed; sibling links of the neighbouring children are
     * left as they were.
     */
    public boolean removeChild(DependencyNode child) {
        boolean bRes = false;
        if (!this.child.isEmpty()) {
            if (this.child.contains(child)) {
                this.child.remove(child);
                bRes = true;
            }
        }
        return bRes;
    }

    /**
     * A self-linked root is never complete, and a virtual or terminal node always is. A token node
     * is complete when it has children and the close counts of its leaf descendants add up to at
     * least their open counts. For example, leaves with (open 2, close 0) and (open 0, close 2)
     * give 2 >= 2, so the node is complete.
     */
    public boolean isComplete() {
        int nbClose = 0;
        int nbOpen = 0;

        boolean bRet;
        if (this == this.getPrevious()) {
            bRet = false;
        } else if (this.isVirtual()) {
            bRet = true;
        } else if (this.isTerminal()) {
            bRet = true;
        } else if (this.isToken()) {
            bRet = false;
            if (!child.isEmpty()) {
                for (DependencyNode c : this.child) {
                    nbClose += this.getNbClose(c);
                    nbOpen += this.getNbOpen(c);
                }

                if (nbClose >= nbOpen) {
                    bRet = true;
                }
            } else {
                bRet = false;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    public void addOpen() {
        this.nOpen++;
    }

    public void addClose() {
        this.nClose++;
    }

    public int getOpen() {
        return nOpen;
    }

    public int getClose() {
        return nClose;
    }

    public String getToken() {
        return token;
    }

    /**
     * Anything that is not a token node counts as terminal, including a node with ids, with
     * non-zero counts, or with an empty token.
     */
    public boolean isTerminal() {
        return !isToken();
    }

    /**
     * Leaf here means the node names at least one id, whether or not it has children.
     */
    public boolean isLeaf() {
        return !this.ids.isEmpty();
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isToken() {
        boolean bRet = false;
        if (nOpen == 0 && nClose == 0 && ids.isEmpty() && !token.isEmpty()) {
            bRet = true;
        }
        return bRet;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Equal when the require/accept/deny words match, the id lists have the same size, and each of
     * n's ids appears in this node's ids. Duplicates are not counted: this ["1","2"] against n
     * ["1","1"] gives true, while the reverse gives false.
     */
    public boolean isEqual(DependencyNode n) {
        boolean bRes = false;

        if (this.getKeilToken().contentEquals(n.getKeilToken())) {
            if (this.getId().size() == n.getId().size()) {
                int size = ids.size();
                int i;
                for (i = 0; i < size; i++) {
                    if (!ids.contains(n.getId().get(i))) {// pas egal
                        break;
                    }
                }
                if (i == size) {
                    bRes = true;
                }
            }
        }
        return bRes;
    }

    /**
     * Recurses down to nodes without children and sums their close counts; the counts on inner
     * nodes are ignored and the receiver plays no part.
     */
    public int getNbClose(DependencyNode c) {
        int n = 0;
        if (!c.child.isEmpty()) {
            for (DependencyNode c1 : c.child) {
                n += this.getNbClose(c1);
            }
        } else {
            n = c.nClose;
        }
        return n;
    }
    
    public int getNbOpen(DependencyNode c) {
        int n = 0;
        if (!c.child.isEmpty()) {
            for (DependencyNode c1 : c.child) {
                n += this.getNbOpen(c1);
            }
        } else {
            n = c.nOpen;
        }
        return n;
    }

    /**
     * WAIT and bad_operator can come out of setToken but are not accepted here.
     */
    public static boolean isValidToken(String token) {
        boolean bRet = false;

        switch (token) {
        case "AND":
            /* fall thru */
        case "OR":
            /* fall thru */
        case "NOT":
            /* fall thru */
        case "ANDNOT":
            bRet = true;
            break;
        default:
            break;
        }
        return bRet;
    }

    /**
     * NOT and ANDNOT both map to "deny"; WAIT, bad_operator and an empty token give an empty
     * string.
     */
    public String getKeilToken() {
        String tokenId = "";
        switch (token) {
        case "AND":
            tokenId = "require";
            break;
        case "OR":
            tokenId = "accept";
            break;
        case "NOT":
            tokenId = "deny";
            break;
        case "ANDNOT":
            tokenId = "deny";
            break;
        default:
            break;
        }

        return tokenId;
    }

    /**
     * Uses the same mapping as the word form above, returning the no-condition constant for any
     * other token.
     */
    public int getCondition() {
        int tokenId = EngineConstants.CONDITIONMGR_NO_CONDITION_CTE;
        switch (token) {
        case "AND":
            tokenId = EngineConstants.CONDITIONMGR_REQUIRE_CTE;
            break;
        case "OR":
            tokenId = EngineConstants.CONDITIONMGR_ACCEPT_CTE;
            break;
        case "NOT":
            tokenId = EngineConstants.CONDITIONMGR_DENY_CTE;
            break;
        case "ANDNOT":
            tokenId = EngineConstants.CONDITIONMGR_DENY_CTE;
            break;
        default:
            break;
        }
        return tokenId;
    }

    /**
     * A node added after others inherits the last child's token when its own token is empty, and
     * the last child's sibling link is pointed at it. For example, with children [A(AND)], adding
     * B("") gives B the token AND and sets A.sibling to B. The new node's previous link is not set
     * here.
     */
    public void addChild(DependencyNode node) {
        if (child == null) {
            child = new LinkedList<>();
        }
        if (!child.isEmpty()) {
            int size = child.size();
            if (node.token.isEmpty()) {
                String newToken = child.get(size - 1).token;
                node.token = newToken;
            }
            
            child.get(size - 1).setSibling(node);
        }
        child.add(node);
    }

    /**
     * Clears each child's sibling link before emptying the list; the children's previous links
     * stay as they were.
     */
    public void cleanChild() {
        for (DependencyNode node : this.child) {
            node.sibling = null;
        }
        this.child.clear();
    }
    
    /**
     * newNode goes to the front of the list, not to oldNode's position, and sibling links are not
     * rewritten. If oldNode is absent, nothing is added and the method returns false.
     */
    public boolean replaceChild(DependencyNode oldNode, DependencyNode newNode) {
        boolean bRes = false;

        if (this.removeChild(oldNode)) {
            bRes = true;
            this.child.add(0, newNode);
        }
        return bRes;
    }

    @Override
    public String toString() {
        // Used in the trace logs; ids are appended with no separator between them.
        StringBuilder dump = new StringBuilder("Token" + this.getKeilToken() + " ");
        for (String s : this.ids) {
            dump.append("Id : " + s);
        }

        return dump.toString();
    }

    public List<DependencyNode> getChild() {
        return this.child;
    }

    public DependencyNode getPrevious() {
        return previous;
    }

    public void setPrevious(DependencyNode previous) {
        this.previous = previous;
    }

    public DependencyNode getSibling() {
        return sibling;
    }
    
    /**
     * Copies the parent's child list, so the result includes this node; for a self-linked root it
     * is the root's own children.
     */
    public List<DependencyNode> getAllSibling() {
        List<DependencyNode> siblings = new ArrayList<>();

        siblings.addAll(this.getParent().getChild());
        
        return siblings;
    }

    public void setSibling(DependencyNode sibling) {
        this.sibling = sibling;
    }

    public void setResolve() {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("%s = true!", this.toString()));
        }
        this.resolve = true;
    }
    
    /**
     * Recomputes an operator node's flag from its children's current flags; NOT, ANDNOT and other
     * tokens are left unchanged.
     */
    public void updateResult() {
        // Only this type of token is update
        boolean allRequireResolved = true;
        boolean oneAcceptResolved = false;
        int nbOfResolve = 0;
        // The loop stops at the first unresolved AND child. Resolved AND, NOT and ANDNOT children
        // are counted, while a resolved OR child only sets the accept flag. For example, children
        // AND resolved, OR resolved and OR unresolved give a count of 1 of 3, but both flags are
        // true, so the node resolves. With no children, 0 equals 0 and the node resolves.
        switch (token) {
        case "":
            /* fall thru */
        case "AND":
            allRequireResolved = true;
            oneAcceptResolved = false;
            nbOfResolve = 0;
            for (DependencyNode node : child) {
                boolean nodeResolved = node.getResolve();
                String nodeToken = node.getToken();
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace(String.format("%s = %s", node.toString(), nodeResolved));
                }
                if (!nodeResolved && nodeToken.contentEquals("AND")) {
                    allRequireResolved = false;
                    break;
                } else if (nodeResolved && nodeToken.contentEquals("OR")) {
                    oneAcceptResolved = true;
                } else if (nodeResolved && nodeToken.contentEquals("AND")) {
                    ++nbOfResolve;
                } else if (nodeResolved && nodeToken.contentEquals("NOT")) {
                    ++nbOfResolve;
                } else if (nodeResolved && nodeToken.contentEquals("ANDNOT")) {
                    ++nbOfResolve;
                }
            }
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(String.format("require: all=%s, oneAccept=%s, #resolved=%d", allRequireResolved, oneAcceptResolved, nbOfResolve));
            }
            // all children resolved, or all require and one accept resolved
            if ((nbOfResolve == child.size()) || (allRequireResolved && oneAcceptResolved)) {
                setResolve();
            } else {
                resetResolve();
            }
            break;
        // Beyond the AND rules, one counted resolved child is enough if no unresolved AND came
        // first, and any resolved OR child is enough. Because the loop stops early, child order
        // matters: [OR resolved, AND unresolved] resolves through the accept flag, while [AND
        // unresolved, OR resolved] does not.
        case "OR":
            allRequireResolved = true;
            oneAcceptResolved = false;
            nbOfResolve = 0;
            for (DependencyNode node : child) {
                boolean nodeResolved = node.getResolve();
                String nodeToken = node.getToken();
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace(String.format("%s = %s", node.toString(), nodeResolved));
                }
                if (!nodeResolved && nodeToken.contentEquals("AND")) {
                    allRequireResolved = false;
                    break;
                } else if (nodeResolved && nodeToken.contentEquals("OR")) {
                    oneAcceptResolved = true;
                } else if (nodeResolved && nodeToken.contentEquals("AND")) {
                    ++nbOfResolve;
                } else if (nodeResolved && nodeToken.contentEquals("NOT")) {
                    ++nbOfResolve;
                } else if (nodeResolved && nodeToken.contentEquals("ANDNOT")) {
                    ++nbOfResolve;
                }
            }
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(String.format("require: all=%s, oneAccept=%s, #resolved=%d", allRequireResolved, oneAcceptResolved, nbOfResolve));
            }
            // all children resolved, or all require resolved and one child resolved, or one accept resolved
            if ((nbOfResolve == child.size()) || (allRequireResolved && nbOfResolve > 0) || (oneAcceptResolved)) {
                setResolve();
            } else {
                resetResolve();
            }
            break;
        case "NOT":
            /* fall thru */
        case "ANDNOT":
            /* fall thru */
        default:
            break;
        }
    }
    /**
     * Folds the children's MCU status into this node; result is used only when there are no
     * children. Children still at OK count as neither compatible nor incompatible.
     */
    public void updateMcuCompatibility(DependencyStatus result) {
        boolean oneMcuCompatible = false;
        boolean oneMcuNotCompatible = false;
        
        switch (token) {
        // With children, the node is marked incompatible only when some child is incompatible and
        // none is compatible; it is never set compatible from its children.
        case "":
            if (!child.isEmpty()) {
                oneMcuCompatible = false;
                oneMcuNotCompatible = false;
                for (DependencyNode node : child) {
                    if (node.getMcuStatus() == DependencyStatus.MCU_COMPATIBLE) {
                        oneMcuCompatible = true;
                    } else if (node.getMcuStatus() == DependencyStatus.MCU_INCOMPATIBLE) {
                        oneMcuNotCompatible = true;
                    }
                }
                if (oneMcuNotCompatible && (!oneMcuCompatible)) {
                    setMcuStatus(DependencyStatus.MCU_INCOMPATIBLE);
                }
            } else {
                // result only for node without child
                setMcuStatus(result);
            }
            break;
        // Any compatible child makes the node compatible; otherwise an incompatible child makes it
        // incompatible, and with neither the status is unchanged.
        case "AND":
            if (!child.isEmpty()) {
                oneMcuCompatible = false;
                oneMcuNotCompatible = false;
                for (DependencyNode node : child) {
                    if (node.getMcuStatus() == DependencyStatus.MCU_COMPATIBLE) {
                        oneMcuCompatible = true;
                    } else if (node.getMcuStatus() == DependencyStatus.MCU_INCOMPATIBLE) {
                        oneMcuNotCompatible = true;
                    }
                }
                if (oneMcuNotCompatible && (!oneMcuCompatible)) {
                    setMcuStatus(DependencyStatus.MCU_INCOMPATIBLE);
                } else if (oneMcuCompatible) {
                    setMcuStatus(DependencyStatus.MCU_COMPATIBLE);
                }
            } else {
                // result only for node without child
                setMcuStatus(result);
            }
            break;
        // Runs the same two checks in the opposite order, compatible first.
        case "OR":
            if (!child.isEmpty()) {
                oneMcuCompatible = false;
                oneMcuNotCompatible = false;
                for (DependencyNode node : child) {
                    if (node.getMcuStatus() == DependencyStatus.MCU_COMPATIBLE) {
                        oneMcuCompatible = true;
                    } else if (node.getMcuStatus() == DependencyStatus.MCU_INCOMPATIBLE) {
                        oneMcuNotCompatible = true;
                    }
                }
                if (oneMcuCompatible) {
                    setMcuStatus(DependencyStatus.MCU_COMPATIBLE);
                } else if (oneMcuNotCompatible && (!oneMcuCompatible)) {
                    setMcuStatus(DependencyStatus.MCU_INCOMPATIBLE);
                }
            } else {
                // result only for node without child
                setMcuStatus(result);
            }
            break;
        case "NOT":
            /* fall thru */
        case "ANDNOT":
            /* fall thru */
        default:
            break;
        }
    }
    
    /**
     * Only sets the flag true for OR and AND, or false for NOT and ANDNOT; clearing the flag for
     * OR and AND happens in checkUnResolved.
     */
    private void checkResolved() {
        switch (token) {
        case "OR":
            if (!solution.isEmpty()) {
                resolve = true;
            }
            break;
        case "AND":
            if (solution.containsAll(ids)) {
                resolve = true;
            }
            break;
        case "NOT":
            /* fall thru */
        case "ANDNOT":
            if (!solution.isEmpty()) {
                resolve = false;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs after a removal. OR becomes unresolved once its last solution is gone, and AND becomes
     * unresolved once its solution no longer covers all ids. NOT and ANDNOT with no solution left
     * become resolved and mark the parent resolved directly, without looking at the parent's other
     * children.
     */
    private void checkUnResolved() {
        switch (token) {
        case "OR":
            if (solution.isEmpty()) {
                resolve = false;
            }
            break;
        case "AND":
            if (!solution.containsAll(ids)) {
                resolve = false;
            }
            break;
        case "NOT":
            // If we are here, it means that node::NOT exist without solution
            if (solution.isEmpty()) {
                resolve = true;
                this.getParent().setResolve();
            }
            break;
        case "ANDNOT":
            // If we are here, it means that node::ANDNOT exist without solution
            if (solution.isEmpty()) {
                resolve = true;
                this.getParent().setResolve();
            }
            break;
        default:
            break;
        }
    }
 }
