package com.st.ipmodeconfigmanager.xmlManager;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.IPConfigFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefBspComponent;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.BspDependency;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IPModeFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

import java.util.List;

/**
 * Xml Manager implementation interface.
 *
 */
public interface XmlManager {
    /**
     * These are the values setPath accepts as its type argument. ImpXmlManager ignores any other
     * value and leaves its managers unchanged.
     */
    public static final String TYPE_IPMODE = "ipmode";
    public static final String TYPE_IPCONFIG = "ipconfig";
    public static final String TYPE_PDSC = "pdsc";

    /**
     * Set path and type of the file
     * @param path the path
     * @param type the type
     */
    void setPath(String path, String type);

    /**
     * This method allow to get the list of layers
     * @return List containing layers
     */
    List<RefMode> getListOfRefMode();

    /**
     * Returns the BSP components of the ipconfig data. ImpXmlManager returns a new empty list when
     * no ipconfig manager is set, and additions to that list are not kept anywhere.
     */
    List<RefBspComponent> getRefBspComponentList();

    /**
     * Replaces the BSP component list held by the ipconfig manager. ImpXmlManager ignores the call
     * when no ipconfig manager is set.
     */
    void setRefBspComponentList(List<RefBspComponent> refBspComponentList);

    /**
     * Returns false when no ipconfig manager is set; otherwise returns that manager's own result
     * for the addition.
     */
    boolean addRefBspComponent(RefBspComponent refBspComponent);

    /**
     * This method allow to get the list of added parameters
     * @param refModeName the name of RefMode
     * @return List of Parameter
     */
    List<Parameter> getListOfAddedParameter(String refModeName);

    /**
     * This method allow to get the list of added RefConfigFile
     * @return List of RefConfigFile
     */
    List<RefConfigFile> getListOfRefConfigFile();

    /**
     * This method allow to get the list of added RefParameter
     * @return List of RefParameter
     */
    List<RefParameter> getListOfRefParameter();

    /**
     * This method allow to get the pdsc description
     * @param refModeName string to identify the pdsc
     * @return the description
     */
    String getPdscDescription(String refModeName);

    /**
     * To add a BSP dependency to a layer
     * @param parent the layer in which the dependency will be added
     * @param bspDependency the dependency
     * @return the result of the addition
     */
    boolean addBspDependency(String parent, BspDependency bspDependency);

    /**
     * To remove a BSP dependency from a layer
     * @param parent the layer from which the dependency will be removed
     * @param dependency the dependency
     */
    void removeBspDependency(String parent, BspDependency dependency);

    /**
     * To add a parameter to the XML
     * @param parent the layer in which the parameter will be added
     * @param parameter the component with the description
     * @param file the name of the file
     * @return the result of the addition
     */
    boolean addParameter(String parent, Parameter parameter, String file);

    /**
     * To add a parameter to the XML
     * @param parent the layer in which the parameter will be added
     * @param parameter the component with the description
     */
    void addParameter(String parent, Parameter parameter);

    /**
     * To add a parameter to the XML
     * @param parent the layer in which the parameter will be added
     * @param refParameter the component with the description
     * @return the result of the addition
     */
    boolean addParameter(String parent, RefParameter refParameter);

    /**
     * To add a template to the XML
     * @param parent the layer in which the template will be added
     * @param template the configuration file of the IDE which was created
     * @return the result of the addition
     */
    boolean addTemplate(String parent, RefConfigFile template);

    /**
     * To remove a template to the XML
     * @param parent the layer in which the template will be removed
     * @param template the template
     * @return outcome of the removal
     */
    boolean removeTemplate(String parent, RefConfigFile template);

    /**
     * To remove a parameter from the XML
     * @param refModeName the layer from which the parameter will be removed
     * @param paramName the name of the parameter
     * @return the result of the removal
     */
    boolean removeParameter(String refModeName, String paramName);

    /**
     *  Allow to save all the changes in the XML
     */
    void save();

    /**
     * To add a Reference Parameter to the XML
     * @param refParameter the component with the description
     * @param refConfigFileName the configuration file of the IDE which was created
     * @return the result of the addition
     */
    boolean addRefParameter(RefParameter refParameter, String refConfigFileName);

    /**
     * To add a Reference Parameter to the XML
     * @param refParameter the component with the description
     */
    void addRefParameter(RefParameter refParameter);

    /**
     * To remove a Reference Parameter to the XML
     * @param refParamName the parameter
     * @return the result of the removal
     */
    boolean removeRefParameter(String refParamName);

    /**
     * This method allow to get a file
     * @param filename the name
     * @return the file
     */
    RefConfigFile getFile(String filename);

    /**
     * To change the configuration file of the IDE
     * @param parent the name of the template to modify
     * @param template the RefConfiguration
     * @return the result of the modification
     */
    boolean modifyTemplate(String parent, RefConfigFile template);

    /**
     * This method allow to get the vendor
     * @return the vendor
     */
    String getPackVendor();

    /**
     * This method allow to get the name of the pack
     * @return the pack's name
     */
    String getPackName();

    /**
     * This method allow to get the version of the pack
     * @return the pack's version
     */
    String getPackVersion();

    /**
     * This method allow to get the ipmode manager
     * @return the ipmode manager
     */
    IPModeFileManage getIpmodemanager();

    /**
     * This method allow to get the ipconfig manager
     * @return the ipconfig manager
     */
    IPConfigFileManage getIpconfigmanager();

    /**
     * The pdsc package supplies the pack name, vendor and version that save writes into the ipmode
     * file. It also supplies the bundle and component descriptions that getPdscDescription
     * searches, bundles first.
     */
    PdscPackages getPdscPackages();

    /**
     * Replaces the pdsc source without reading any file. Later calls to save, the pack getters and
     * getPdscDescription use the new one, so it should be set before saving.
     */
    void setPdscPackages(PdscPackages pdscPackage);

    /**
     * To remove a Reference Parameter to the XML
     * @param comment the comment of the parameter
     * @return the result of the removal
     */
    boolean removeRefParameterWithComment(String comment);
}
