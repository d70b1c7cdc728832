package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
    Il seguente codice definisce una classe chiamata "Mode" e alcune altre classi interne correlate. La classe "Mode" rappresenta una modalità All'interno di un sistema o 
    di un'applicazione. Ecco una descrizione dettagliata delle funzioni e delle caratteristiche di questa classe:
    
    Classi e Metodi:
    
    1) Mode (Costruttori):
        Mode(String name)`: Costruttore che crea una modalità con il nome specificato.
        Mode(String name, String userName)`: Costruttore che crea una modalità con il nome e il nome utente specificati.
        Mode(Mode mode)`: Costruttore che crea una modalità copiando gli attributi da un'altra modalità.
        Mode(Node node)`: Costruttore che crea una modalità analizzando un nodo di tipo `Node`, presumibilmente in un formato XML.
    
    2) Metodi Pubblici:
    
        Metodi Getter e Setter: Sono presenti metodi per ottenere e impostare vari attributi della modalità, come il nome, il nome utente, ecc.
    
        equals`: Sovrascrive il metodo `equals` (`Object`) per confrontare se due modalità sono uguali.
    
        getSemaphore`, `getModeLogicOperator`, `getSignalLogicalOp`: Restituiscono specifici oggetti all'interno della modalità, come semafori, operatori logici di modalità e 
                                                                      operatori logici di segnali.
    
        setCondition` e `getCondition`: Imposta o restituisce la condizione associata alla modalità.
    
        addNode`: Aggiunge questa modalità e le sue sottoentità a un documento XML tramite l'interfaccia `Document`.
    
        addModeLogicOperator` e `addSignalLogicalOp`: Aggiungono operatori logici di modalità e operatori logici di segnali alla modalità.
    
        addSemaphore`: Aggiunge un semaforo alla modalità.
    
    3) Classi Interne:
        - La classe interna `Semaphore` rappresenta un semaforo associato alla modalità. Ha un costruttore per la creazione e un metodo `equals` per il confronto.
    
    La classe `Mode` offre una rappresentazione strutturata di una modalità all'interno di un sistema o un'applicazione. Ogni modalità può contenere semafori, operatori logici di 
    modalità, operatori logici di segnali e una condizione associata. Inoltre, è possibile convertire una modalità in un nodo XML e viceversa
*/
public class Mode {

    /**
     * Mode name, read from and written to the "Name" attribute. The XML constructor ignores a node
     * whose Name is missing or empty.
     */
    private String modeName = "";
    private String userName = "";

    private IpModeCondition modeCondition = null;

    private List<Semaphore> semaphoreList = new ArrayList<>();
    private List<ModeLogicOperator> modeLogicOperatorList = new ArrayList<>();
    private List<SignalLogicalOp> signalLogicalOpList = new ArrayList<>();

    public Mode(String name) {
        this.modeName = name;
    }

    public Mode(String name, String userName) {
        this.modeName = name;
        this.userName = userName;
    }

    /**
     * Deep copy. Each Semaphore, ModeLogicOperator, SignalLogicalOp and the condition is rebuilt
     * through its own copy constructor, so changes to the copy never reach the source. Nested
     * Modes inside operators are copied recursively.
     */
    public Mode(Mode mode) {

        this.modeName = mode.modeName;
        this.userName = mode.userName;

        this.semaphoreList.clear();
        for (Semaphore semaphore : mode.semaphoreList) {
            this.semaphoreList.add(new Semaphore(semaphore));
        }

        this.modeLogicOperatorList.clear();
        for (ModeLogicOperator modeLogicOperator : mode.modeLogicOperatorList) {
            this.modeLogicOperatorList.add(new ModeLogicOperator(modeLogicOperator));
        }
                
        this.signalLogicalOpList.clear();
        for (SignalLogicalOp signalLogicalOp : mode.signalLogicalOpList) {            
            this.signalLogicalOpList.add(new SignalLogicalOp(signalLogicalOp));
        }

        if (mode.modeCondition != null) {
            this.modeCondition = new IpModeCondition(mode.modeCondition);
        }
    }

    /**
     * Child elements are read only when the Name attribute is non-empty. Children with other
     * names, including whitespace text nodes, are skipped. Children may appear in any order.
     */
    public Mode(Node node) {

        Node subNode;
        String subNodeName;
        NodeList subNodeList;
        NamedNodeMap namedNodeMap;

        namedNodeMap = node.getAttributes();
        if (namedNodeMap.getNamedItem("Name") != null) {
            this.modeName = namedNodeMap.getNamedItem("Name").getNodeValue();
        }
        if (!this.modeName.isEmpty()) {

            if (namedNodeMap.getNamedItem("UserName") != null) {
                this.userName = namedNodeMap.getNamedItem("UserName").getNodeValue();
            }

            subNodeList = node.getChildNodes();
            for (int count = 0; count < subNodeList.getLength(); count++) {
                subNode = subNodeList.item(count);

                subNodeName = subNode.getNodeName();
                if (subNodeName.equals("Semaphore")) {
                    Semaphore semaphore = new Semaphore(subNode);
                    semaphoreList.add(semaphore);
                }

                if (subNodeName.equals("ModeLogicOperator")) {
                    ModeLogicOperator modeLogicOperator = new ModeLogicOperator(subNode);
                    modeLogicOperatorList.add(modeLogicOperator);
                }

                if (subNodeName.equals("SignalLogicalOp")) {
                    SignalLogicalOp signalLogicalOp = new SignalLogicalOp(subNode);
                    signalLogicalOpList.add(signalLogicalOp);
                }

                if (subNodeName.equals("Condition")) {
                    // If several Condition children exist, the last one wins.
                    this.modeCondition = new IpModeCondition(subNode);
                }
            }
        }
    }

    public void setName(String name) {
        this.modeName = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return this.modeName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    @Override
    public boolean equals(Object obj) {

        int iSize;
        boolean bEqual = false;

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final Mode other = (Mode) obj;

        if (!this.modeName.equals(other.modeName)) {
            return false;
        }

        if (!this.userName.equals(other.userName)) {
            return false;
        }

        // Size checks run first so the nested loops below can index both lists with the same
        // bound.
        if (this.semaphoreList.size() != other.semaphoreList.size()) {
            return false;
        }

        if (this.modeLogicOperatorList.size() != other.modeLogicOperatorList.size()) {
            return false;
        }

        if (this.signalLogicalOpList.size() != other.signalLogicalOpList.size()) {
            return false;
        }

        // A null condition equals only another null condition. Otherwise IpModeCondition.equals
        // compares expression and diagnostic.
        if (this.modeCondition == null ? other.modeCondition != null : !this.modeCondition.equals(other.modeCondition)) {
            return false;
        }

        // Each element of this list must equal some element of the other list, at any position.
        iSize = this.semaphoreList.size();
        for (int i = 0; i < iSize; i++) {
            Semaphore semaphore = this.semaphoreList.get(i);
            for (int j = 0; j < iSize; j++) {
                bEqual = semaphore.equals(other.semaphoreList.get(j));
                if (bEqual == true) {
                    break;
                }
            }
            if (bEqual == false) {
                return false;
            }
        }

        iSize = this.modeLogicOperatorList.size();
        for (int i = 0; i < iSize; i++) {
            ModeLogicOperator modeLogicOperator = this.modeLogicOperatorList.get(i);
            for (int j = 0; j < iSize; j++) {
                bEqual = modeLogicOperator.equals(other.modeLogicOperatorList.get(j));
                if (bEqual == true) {
                    break;
                }
            }
            if (bEqual == false) {
                return false;
            }
        }

        iSize = this.signalLogicalOpList.size();
        for (int i = 0; i < iSize; i++) {
            SignalLogicalOp signalLogicalOp = this.signalLogicalOpList.get(i);
            for (int j = 0; j < iSize; j++) {
                bEqual = signalLogicalOp.equals(other.signalLogicalOpList.get(j));
                if (bEqual == true) {
                    break;
                }
            }
            if (bEqual == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Out-of-range indexes throw a checked Exception naming the index, unlike
     * ModeLogicOperator.getMode, which returns null.
     */
    public Semaphore getSemaphore(int index) throws Exception {

        if ((index >= 0) && (index < this.semaphoreList.size())) {
            return this.semaphoreList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    public ModeLogicOperator getModeLogicOperator(int index) throws Exception {

        if ((index >= 0) && (index < this.modeLogicOperatorList.size())) {
            return this.modeLogicOperatorList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    public SignalLogicalOp getSignalLogicalOp(int index) throws Exception {

        if ((index >= 0) && (index < this.signalLogicalOpList.size())) {
            return this.signalLogicalOpList.get(index);
        } else {
            throw new Exception("Invalid index : " + index);
        }
    }

    public IpModeCondition getCondition() {
        return this.modeCondition;
    }

    /**
     * The condition is stored by reference. Later changes to the passed object show up in this
     * Mode.
     */
    public void setCondition(IpModeCondition condition) {
        this.modeCondition = condition;
    }

    /**
     * Children are always written in a fixed order: Condition, then Semaphores, ModeLogicOperators
     * and SignalLogicalOps. The reader accepts any order, so a round trip may reorder the XML but
     * not the lists.
     */
    public Node addNode(Document document) {
        Element elementNode;
        Node subNode;

        elementNode = document.createElement("Mode");
        elementNode.setAttribute("Name", this.modeName);
        // UserName is written only when non-empty, matching the reader's default of "".
        if (!this.userName.isEmpty()) {
            elementNode.setAttribute("UserName", this.userName);
        }

        if (this.modeCondition != null) {
            subNode = this.modeCondition.addNode(document);
            elementNode.appendChild(subNode);
        }

        for (Semaphore semaphore : this.semaphoreList) {
            subNode = semaphore.addNode(document);
            elementNode.appendChild(subNode);
        }

        for (ModeLogicOperator modeLogicOperator : this.modeLogicOperatorList) {
            subNode = modeLogicOperator.addNode(document);
            elementNode.appendChild(subNode);
        }

        for (SignalLogicalOp signalLogicalOp : this.signalLogicalOpList) {
            subNode = signalLogicalOp.addNode(document);
            elementNode.appendChild(subNode);
        }

        return elementNode;
    }

    /**
     * Returns the instance that was stored, so the caller can fill it in place.
     */
    public ModeLogicOperator addModeLogicOperator(String name) {

        ModeLogicOperator modeLogicOperator = new ModeLogicOperator(name);
        this.modeLogicOperatorList.add(modeLogicOperator);

        return modeLogicOperator;
    }

    public boolean addModeLogicOperator(ModeLogicOperator modeLogicOperator)
    {
        return modeLogicOperatorList.add(modeLogicOperator);
    }
    
    public SignalLogicalOp addSignalLogicalOp(String name) {

        SignalLogicalOp signalLogicalOp = new SignalLogicalOp(name);
        this.signalLogicalOpList.add(signalLogicalOp);

        return signalLogicalOp;
    }

    public boolean addSignalLogicalOp(SignalLogicalOp signalLogicalOp)
    {
        return signalLogicalOpList.add(signalLogicalOp);
    }
    
    public boolean addSemaphore(String name) {

        return this.semaphoreList.add(new Semaphore(name));
    }

    // inner class
    public class Semaphore {

        private String semName = "";

        private Semaphore(String name) {
            this.semName = name;
        }

        private Semaphore(Semaphore semaphore) {
            this.semName = semaphore.semName;
        }

        private Semaphore(Node node) {

            NamedNodeMap namedNodeMap;

            namedNodeMap = node.getAttributes();
            // A Name attribute takes precedence. Without one, the element text is the name.
            if (namedNodeMap.getNamedItem("Name") != null) {
                this.semName = namedNodeMap.getNamedItem("Name").getNodeValue();
            } else {
                this.semName = node.getTextContent();
            }

            if (!this.semName.isEmpty()) {
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final Semaphore other = (Semaphore) obj;
            if (!this.semName.equals(other.semName))
                return false;
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Hash uses only semName, matching equals.
            final int iPrime = 31;
            int iResult = 1;
            iResult = iPrime * iResult + (this.semName == null ? 0 : this.semName.hashCode());
            
            return iResult;
        }
        
        
        public void setName(String name) {
            this.semName = name;
        }

        public String getName() {
            return this.semName;
        }

        public Node addNode(Document document) {
            Element elementNode;


            elementNode = document.createElement("Semaphore");
            // The name is always written as element text, never as a Name attribute. A semaphore
            // read from the attribute form is saved in the text form.
            elementNode.setTextContent(this.semName);

            return elementNode;
        }
    }

}
