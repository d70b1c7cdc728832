/*
 * Holds a condition as an expression string with a diagnostic text and an optional name, and reads
 * it from or writes it to a Condition XML element. The expression can also be built in steps.
 * openLogicalLevel pushes a level onto a fixed stack, addLogicalExpression appends terms to the
 * top level's text, and closeLogicalLevel folds that text into the level below or, at the bottom,
 * into expression. logicalLevel is -1 while the stack is empty.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import com.st.ipmodeconfigmanager.engine.EngineConstants.LogicalOperator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IpModeCondition {

    static final private int MAX_LEVEL = 10;
    
    private String expression = "";
    private String diagnostic = "";
    private String name = "";
    /**
     * Index of the top open level in both arrays; only the three level methods change it.
     */
    private int logicalLevel = -1;
    private String[] expressionList = new String[MAX_LEVEL];
    private LogicalOperator[] logicalOperList = new LogicalOperator[MAX_LEVEL];

    public IpModeCondition(String expression, String diagnostic) {
        this.expression = expression;
        this.diagnostic = diagnostic;
    }

    public IpModeCondition(String expression, String diagnostic, String name) {
        this.expression = expression;
        this.diagnostic = diagnostic;
        this.name = name;
    }

    /**
     * Copies only the three strings, so the copy starts with no open levels.
     */
    public IpModeCondition(IpModeCondition ipModeCondition) {
        setExpression(ipModeCondition.getExpression());
        setDiagnostic(ipModeCondition.getDiagnostic());
        setName(ipModeCondition.getName());
    }

    public IpModeCondition(Node node) {
        NamedNodeMap namedNodeMap;
        namedNodeMap = node.getAttributes();
        if (namedNodeMap.getNamedItem("Expression") != null) {
            this.expression = namedNodeMap.getNamedItem("Expression").getNodeValue();
        }
        // Diagnostic and Name are read only when a non-empty Expression attribute exists.
        if (!this.expression.isEmpty()) {

            if (namedNodeMap.getNamedItem("Diagnostic") != null) {
                this.diagnostic = namedNodeMap.getNamedItem("Diagnostic").getNodeValue();
            }
            if (namedNodeMap.getNamedItem("Name") != null) {
                this.name = namedNodeMap.getNamedItem("Name").getNodeValue();
            }
        }
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return this.expression;
    }

    public void setDiagnostic(String diagnostic) {
        this.diagnostic = diagnostic;
    }

    public String getDiagnostic() {
        return this.diagnostic;
    }
    

    public boolean openLogicalLevel(LogicalOperator lOper) {
        boolean retStatus = true;

        // With MAX_LEVEL 10, a call at level 8 moves to 9; at level 9 it returns false and changes
        // nothing.
        if (this.logicalLevel < (MAX_LEVEL - 1)) {
            this.logicalLevel += 1;
            this.expressionList[this.logicalLevel] = "";
            this.logicalOperList[this.logicalLevel] = lOper;
        } else {
            retStatus = false;
        }
        return retStatus;
    }

    public boolean closeLogicalLevel() {
        boolean retStatus = true;
        String sRExpression = "";
        String sLExpression = "";

        if (this.logicalLevel < 0) {
            retStatus = false;
        } else {
            // The right operand is the top level's text in parentheses; the left operand is the
            // level below or, at level 0, expression. Example: expression "a" and a level 0 opened
            // with AND holding "(b)" give "(a)" + AND's operator string + "((b))".
            if (!expressionList[this.logicalLevel].isEmpty()) {
                sRExpression = "(" + expressionList[this.logicalLevel] + ")";
            }

            if (this.logicalLevel > 0) {
                if (!expressionList[this.logicalLevel - 1].isEmpty()) {
                    sLExpression = "(" + expressionList[this.logicalLevel - 1] + ")";
                }
            } else if(!expression.isEmpty())
            {
                sLExpression = "(" + expression + ")";
            }

            if (!sRExpression.isEmpty()) {
                if (!sLExpression.isEmpty()) {
                    sLExpression += logicalOperList[this.logicalLevel].getOperStr();
                } else {
                    // With only a right operand, NOT, ANDNOT and ORNOT still prefix NOT's operator
                    // string, while other operators add nothing.
                    switch (logicalOperList[this.logicalLevel]) {
                        case NOT:
                        case ANDNOT:
                        case ORNOT:
                            sLExpression = LogicalOperator.NOT.getOperStr();
                            break;
                    }
                }
            }

            // An empty top level leaves just the left operand, so expression "a" comes back as
            // "(a)".
            sLExpression += sRExpression;

            if (logicalLevel > 0) {
                expressionList[logicalLevel - 1] = sLExpression;
            } else {
                this.expression = sLExpression;
            }

            this.logicalLevel--;

        }
        return retStatus;
    }

    public void addLogicalExpression(String sExpression, LogicalOperator lOper) {
        String sCurExpression;
        boolean addInnerNot = false;

        // Opens a bottom level with AND, so a first add needs no explicit open.
        if (this.logicalLevel < 0) {
            openLogicalLevel(LogicalOperator.AND);
        }

        sCurExpression = this.expressionList[this.logicalLevel];
        // Existing text is wrapped before joining, and a bare NOT becomes ANDNOT so that it still
        // joins to that text.
        if (!sCurExpression.isEmpty()) {
            sCurExpression = "(" + sCurExpression + ")";
            if (lOper == LogicalOperator.NOT) {
                lOper = LogicalOperator.ANDNOT;
            }

        } else {
            // There is nothing to join to yet, so every operator except NOT becomes NOOP, which
            // adds no operator string.
            if (lOper != LogicalOperator.NOT) {
                lOper = LogicalOperator.NOOP;
            }
        }

        switch (lOper) {

            case NOT:
            case AND:
            case OR:
                sCurExpression += lOper.getOperStr();
                break;
            case ANDNOT:
            case ORNOT:
                sCurExpression += lOper.getOperStr();
                addInnerNot = true;
                break;
        }
        // ANDNOT and ORNOT also negate the new term: text "(x)" plus "y" with ORNOT gives "((x))"
        // + ORNOT's string + "(" + NOT's string + "(y))".
        if (addInnerNot) {
            sCurExpression += "(" + LogicalOperator.NOT.getOperStr();
        }

        sCurExpression += "(" + sExpression + ")";
        
        if (addInnerNot) {
            sCurExpression += ")";
        }

        this.expressionList[this.logicalLevel] = sCurExpression;

    }

    public Node addNode(Document document) {
        Element elementNode;
        elementNode = document.createElement("Condition");
        // Expression and Diagnostic are always written, even when empty; Name is written only when
        // set.
        elementNode.setAttribute("Expression", this.expression);
        elementNode.setAttribute("Diagnostic", this.diagnostic);
        if(!this.name.isEmpty())
        {
            elementNode.setAttribute("Name", this.name);
        }
        return elementNode;
    }

    /**
     * Compares expression and diagnostic only, so conditions that differ just in name are equal;
     * hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final IpModeCondition other = (IpModeCondition) obj;
        if (!this.expression.equals(other.expression))
            return false;
        if (!this.diagnostic.equals(other.diagnostic))
            return false;
        return true;
    }
        
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.expression == null ? 0 : this.expression.hashCode());
        result = prime * result + (this.diagnostic == null ? 0 : this.diagnostic.hashCode());
        
        return result;
    }
    
    
}
