/*
 * Groups Mode objects under a name, which the no-argument constructor sets to "OR", and maps that
 * group to and from a ModeLogicOperator XML element whose children are Mode elements. Mode itself
 * holds a list of these operators, so parsing, copying, comparing and writing recurse through Mode
 * and ModeLogicOperator in turn.
 */
package com.st.ipmodeconfigmanager.xmlManager.ipmode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModeLogicOperator {
    private String m_sName = "";
    /**
     * Owned modes, filled by the Node constructor or by addMode, which appends the given mode as
     * is.
     */
    private List<Mode> m_ModeList = new ArrayList<>();

    public ModeLogicOperator(String name)
    {
        m_sName  = name;
    }

    public ModeLogicOperator() 
    {
        m_sName = "OR";
    }

    /**
     * Deep copy: each mode is rebuilt through Mode's copy constructor, which in turn copies its
     * nested operators.
     */
    public ModeLogicOperator(ModeLogicOperator modeLogicOperator)
    {
        m_sName = modeLogicOperator.m_sName;
        
        this.m_ModeList.clear();
        for(Mode mode : modeLogicOperator.m_ModeList)
        {
            this.m_ModeList.add(new Mode(mode));
        }
    }
    
    public ModeLogicOperator(Node node)
    {
        String subNodeName;
        
        NamedNodeMap namedNodeMap;
        
        namedNodeMap = node.getAttributes();
        if(namedNodeMap.getNamedItem("Name") != null)
        {
            m_sName = namedNodeMap.getNamedItem("Name").getNodeValue();    
        }
        
        // Children are read only when a non-empty Name attribute exists. Only children named Mode
        // are kept, and other nodes such as text are skipped.
        if(!m_sName.isEmpty())
        {
            NodeList subNodeList = node.getChildNodes();
            int subNodeListLength = subNodeList.getLength();
            for(int itemIndex = 0; itemIndex <subNodeListLength; itemIndex++)
            {
                Node subNode = subNodeList.item(itemIndex);
                
                subNodeName = subNode.getNodeName();
                if(subNodeName.equals("Mode"))
               {
                    Mode mode = new Mode(subNode);
                    m_ModeList.add(mode);
                }
            }
        }
    }

    public void setName(String name)
    {
        m_sName  = name;
    }
    
    public String getName()
    {
        return m_sName ;
    }
    
    @Override
    public boolean equals(Object obj) 
    {        
        int iSize;
        boolean bEqual = false;
        
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        final ModeLogicOperator other = (ModeLogicOperator) obj;
  
        // Compares name and list size, then requires each mode here to equal some mode in the
        // other list, in any order. Two empty lists are equal.
        if (!this.m_sName.equals(other.m_sName))
            return false;
        if (this.m_ModeList.size() != other.m_ModeList.size())
            return false;
        
        iSize = this.m_ModeList.size();
        for(int i=0; i<iSize; i++)
        {
            Mode mode = this.m_ModeList.get(i);
            for(int j=0; j<iSize; j++)
            {                
                bEqual = mode.equals(other.m_ModeList.get(j));
                if(bEqual == true)
                {
                    break;
                }
            }   
            if(bEqual == false)
            {
                return false;
            }
        }
        
        return true;
    }
    
    public boolean addMode(Mode mode) 
    {
        return m_ModeList.add(mode);
    }
    
    public Node addNode(Document document) 
    {
        Element elementNode;   
        
        elementNode = document.createElement("ModeLogicOperator");
        elementNode.setAttribute("Name", this.m_sName);
        // Modes are written in list order, each through Mode.addNode.
        for (Mode clMode : m_ModeList) 
        {
            Node subNode = clMode.addNode(document);
            elementNode.appendChild(subNode);
        }
        return elementNode;
    }
    

    /**
     * Returns null for an index outside 0 to size minus one, unlike Mode's getters, which throw.
     */
    public Mode getMode(int index)
    {
        if((index >=0) && (index < this.m_ModeList.size()))
        {
            return this.m_ModeList.get(index);
        }   
        
        return null;
    }

    public int getModeListSize()
    {
        return this.m_ModeList.size();
    }
}
