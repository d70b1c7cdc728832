/*
 * Edits an IP mode model, an IP config model and a PDSC pack model as one unit, and writes the
 * first two back to disk. Parameters live in named ref modes on the IP mode side, and each one can
 * get a matching argument inside a ref config file on the IP config side. Templates are ref config
 * files linked by name to a ref config. Pack name, latest release version and vendor are taken
 * from the PDSC model when saving. Only a few methods check for a null manager, so the managers
 * must be set through the constructor, setPath or the setters before most calls, or a
 * NullPointerException follows.
 */
package com.st.ipmodeconfigmanager.xmlManager;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.components.Bundle;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.ipmodeconfigmanager.engine.ConfigFile;
import com.st.ipmodeconfigmanager.xml.MxPackages;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.Argument;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.IPConfigFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefBspComponent;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfig;
import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.BspDependency;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.IPModeFileManage;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.Parameter;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefMode;
import com.st.ipmodeconfigmanager.xmlManager.ipmode.RefParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Xml Manager implementation.
 * Implement XmlManager interface.
 *
 */
public class ImpXmlManager implements XmlManager {

    /**
     * Holds the ref modes with their parameters and the ref parameter list; setPath(path,
     * TYPE_IPMODE) replaces it with a newly read instance.
     */
    private IPModeFileManage ipmodemanager;
    /**
     * Holds the ref configs, the ref config files with their arguments, and the BSP component
     * list.
     */
    private IPConfigFileManage ipconfigmanager;
    /**
     * Source of bundle and component descriptions and of the pack name, version and vendor used by
     * save.
     */
    private PdscPackages pdscmanager;

    /**
     * Stores the three managers as given, and any of them may be null; only the BSP methods and
     * getRefBspComponentList tolerate a null manager.
     */
    public ImpXmlManager(IPModeFileManage ipmodemanager, IPConfigFileManage ipconfigmanager, PdscPackages pdscmanager) {
        this.ipmodemanager = ipmodemanager;
        this.ipconfigmanager = ipconfigmanager;
        this.pdscmanager = pdscmanager;
    }

    @Override
    public final void setPath(String path, String type) {
        // A type matching none of the three constants leaves every manager unchanged, while a null
        // type makes the String switch throw NullPointerException. A matching type discards the
        // previous manager and any unsaved edits it held.
        switch(type) {
            case TYPE_IPMODE:
                ipmodemanager = new IPModeFileManage();
                ipmodemanager.setFilePathName(path);
                // The path must be set before readFile, because the new manager has no other
                // source for it.
                ipmodemanager.readFile();
                break;
            case TYPE_IPCONFIG:
                ipconfigmanager = new IPConfigFileManage();
                ipconfigmanager.setFilePathName(path);
                ipconfigmanager.readFile();
                break;
            case TYPE_PDSC:
                pdscmanager = new PdscPackages();
                pdscmanager.readFile(path, 0);
                break;
        }
    }

    @Override
    public List<RefBspComponent> getRefBspComponentList() {
        List<RefBspComponent> refBspComponentList;
        // Without an IP config manager a new empty list is returned, so anything added to it is
        // not kept anywhere.
        if ( ipconfigmanager != null ) {
            refBspComponentList = ipconfigmanager.getRefBspComponentList();
        }
        else {
            refBspComponentList = new ArrayList<RefBspComponent>();
        }
        return refBspComponentList;
    }

    @Override
    public boolean addBspDependency(String refModeName, BspDependency bspDependency) {
        boolean addedSuccessfully = false;
        RefMode refMode;
        // Returns false when there is no IP mode manager or no ref mode with that name; otherwise
        // it passes on the result of RefMode.addBspDependency.
        if ( ipmodemanager != null ) {
            refMode = ipmodemanager.getRefMode(refModeName);
            if ( refMode != null ) {
                addedSuccessfully = refMode.addBspDependency(bspDependency);
            }
        }
        return addedSuccessfully;
    }

    @Override
    public void removeBspDependency(String refModeName, BspDependency bspDependency) {
        RefMode refMode;
        // Missing manager or missing ref mode make this a silent no-op.
        if ( ipmodemanager != null ) {
            refMode = ipmodemanager.getRefMode(refModeName);
            if ( refMode != null ) {
                refMode.removeBspDependency(bspDependency);
            }
        }
    }

    @Override
    public boolean addRefBspComponent(RefBspComponent refBspComponent) {
        boolean refBspComponentAdded = false;
        if ( ipconfigmanager != null ) {
            refBspComponentAdded = ipconfigmanager.addRefBspComponent(refBspComponent);
        }
        return refBspComponentAdded;
    }

    @Override
    public void setRefBspComponentList(List<RefBspComponent> refBspComponentList) {
        if ( ipconfigmanager != null ) {
            ipconfigmanager.setRefBspComponentList(refBspComponentList);
        }
    }

    @Override
    public final List<RefMode> getListOfRefMode() {

        // No null check here, unlike the BSP methods, so a null IP mode manager throws.
        return ipmodemanager.getRefModeList();
    }

    /**
     * Modify Refconfig file.
     * @param name the name
     * @param refConfigFile the refConfigFile
     */
    public final void modifyRefConfigFile(String name, RefConfigFile refConfigFile) {
        // Renames the reference in every ref config that holds a config file with the given name;
        // the ref config file list itself is left alone and only the new object's name is used.
        List<RefConfig> listrefconfig = ipconfigmanager.getRefConfigList();
        for (RefConfig refconfig : listrefconfig) {
            if (refconfig.getConfigFile(name) != null) {
                refconfig.removeConfigFile(name);
                refconfig.addConfigFile(refConfigFile.getName());
            }
        }
    }

    @Override
    public final List<Parameter> getListOfAddedParameter(String refModeName) {
        List<Parameter> listrefmode;
        listrefmode = new ArrayList<Parameter>();
        // If no ref mode has that name, getRefMode's result is dereferenced and throws. Only
        // parameters flagged as added are returned.
        for (Parameter parameter : ipmodemanager.getRefMode(refModeName).getParameters()) {
            if (parameter.isAdded()) {
                listrefmode.add(parameter);
            }
        }
        return listrefmode;
    }

    @Override
    public final List<RefConfigFile> getListOfRefConfigFile() {
        List<RefConfigFile> addedrefconfigfile;
        addedrefconfigfile = new ArrayList<RefConfigFile>();
        // Only ref config files flagged as added are returned, so getFile can find entries that
        // this list leaves out.
        for (RefConfigFile refconfigfile : ipconfigmanager.getRefConfigFileList()) {
            if (refconfigfile.isAdded()) {
                addedrefconfigfile.add(refconfigfile);
            }
        }
        return addedrefconfigfile;
    }

    @Override
    public final String getPdscDescription(String refModeName) {
        List<Bundle> listbundles;
        // Bundles are searched before components and the first match wins, so a bundle and a
        // component producing the same generated name resolve to the bundle. Returns null when
        // neither matches.
        listbundles = pdscmanager.getBundleList();
        for (Bundle bundle : listbundles) {
            if (MxPackages.generateRefConfigName(bundle).equals(refModeName)) {
                return bundle.getDescription();
            }
        }
        Component comp = getComponent(refModeName);
        if (comp != null) {
            return comp.getDescription();
        }
        return null;
    }

    /**
     * Matches components by the name MxPackages.generateRefConfigName builds from them, not by the
     * component's own name field.
     */
    private final Component getComponent(String refModeName) {
        List<Component> listComponents;
        listComponents = pdscmanager.getComponentList(false);
        for (Component component : listComponents) {
            if (MxPackages.generateRefConfigName(component).equals(refModeName)) {
                return component;
            }
        }
        return null;
    }

    @Override
    public final boolean addParameter(String refModeName, Parameter parameter, String refConfigFileName) {
        RefMode refmode;
        refmode = ipmodemanager.getRefMode(refModeName);
        List<Parameter> listparameter;
        listparameter = new ArrayList<Parameter>();
        listparameter.addAll(ipmodemanager.getRefMode(refModeName).getParameters());
        for (Parameter param : listparameter) {
            if (parameter.getName().equals(param.getName())) {
                refmode.getParameters().remove(param);
            }
        }
        refmode.addParameter(parameter);
        Argument argument;
        // The ref config is looked up under the ref mode's name, so the two must share a name.
        // When no such ref config exists the method returns false, but the ref mode has already
        // been changed by then.
        if (ipconfigmanager.getRefConfig(refModeName) != null) {
            if (ipconfigmanager.getRefConfig(refModeName).getConfigFile(refConfigFileName) != null) {
                ipconfigmanager.getRefConfig(refModeName).addConfigFile(refConfigFileName);
            }
            else {
                // When the ref config has no entry for the file yet, the name is wrapped in a new
                // ConfigFile before adding.
                ConfigFile configFile = new ConfigFile(refConfigFileName);
                ipconfigmanager.getRefConfig(refModeName).addConfigFile(configFile);
            }
            // Each ref config file with the given name gets one argument per ref parameter of the
            // parameter, all named after the parameter. For example, a parameter holding two ref
            // parameters adds two arguments with the same name.
            for (RefConfigFile refconfigfile : ipconfigmanager.getRefConfigFileList()) {
                if (refconfigfile.getName().equals(refConfigFileName)) {
                    for (RefParameter refparameter : parameter.getRefParameterList()) {
                        argument = new Argument();
                        argument.setName(parameter.getName());
                        argument.setAdded(true);
                        // A type of exactly "array" yields generic type "array" with the ref
                        // parameter's array size; any other type yields "simple".
                        if (refparameter.getType().equals("array")) {
                            argument.setGenericType("array");
                            argument.setArraySize(refparameter.getArraySize());
                        }
                        else {
                            argument.setGenericType("simple");
                        }
                        // The comment is copied only when present, so the argument keeps its own
                        // default otherwise.
                        if (refparameter.getComment() != null) {
                            argument.setComment(refparameter.getComment());
                        }
                        refconfigfile.addArgument(argument);
                    }
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public final void addParameter(String refModeName, Parameter parameter) {
        RefMode refmode = ipmodemanager.getRefMode(refModeName);
        List<Parameter> listparameter;
        listparameter = new ArrayList<Parameter>();
        listparameter.addAll(ipmodemanager.getRefMode(refModeName).getParameters());
        for (Parameter param : listparameter) {
            if (parameter.getName().equals(param.getName())) {
                refmode.getParameters().remove(param);
            }
        }
        refmode.addParameter(parameter);
    }

    @Override
    public final boolean addParameter(String refModeName, RefParameter refparam) {
        RefMode refmode = ipmodemanager.getRefMode(refModeName);
        List<Parameter> listparameter;
        Parameter parameter;
        RefConfigFile refconfigfile;
        Argument argument;
        listparameter = new ArrayList<Parameter>();
        listparameter.addAll(refmode.getParameters());
        // Only the ref parameter that getRefParameter returns for the name is removed before the
        // new one is appended.
        if (ipmodemanager.getRefParameter(refparam.getName()) != null) {
            ipmodemanager.getRefParameterList().remove(ipmodemanager.getRefParameter(refparam.getName()));
        }
        for (Parameter param : listparameter) {
            if (param.getName().equals(refparam.getName())) {
                refmode.getParameters().remove(param);
            }
        }
        ipmodemanager.getRefParameterList().add(refparam);
        // The ref mode gets a fresh Parameter carrying only the ref parameter's name, replacing
        // any earlier parameters of that name.
        parameter = new Parameter(refparam.getName());
        refmode.addParameter(parameter);
        for (RefConfigFile r : ipconfigmanager.getRefConfigFileList()) {
            // Only a ref config file named "default_conf" receives an argument, and the early
            // return stops after the first one. Without such a file nothing is added there, yet
            // true is still returned.
            if (r.getName().equals("default_conf")) {
                refconfigfile = r;
                argument = new Argument();
                argument.setName(parameter.getName());
                if (refparam.getType().equals("array")) {
                    argument.setGenericType("array");
                    argument.setArraySize(refparam.getArraySize());
                }
                else {
                    argument.setGenericType("simple");
                }
                if (refparam.getComment() != null) {
                    argument.setComment(refparam.getComment());
                }
                refconfigfile.addArgument(argument);
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean removeTemplate(String refConfigName, RefConfigFile template) {
        // Returns false when the ref config has no entry with the template's name. Otherwise it
        // drops that entry and returns whether the template object itself was found, by equals, in
        // the ref config file list. A missing ref config throws.
        RefConfig refconfig = ipconfigmanager.getRefConfig(refConfigName);
        if (refconfig.getConfigFile(template.getName()) == null) {
            return false;
        }
        refconfig.getListOfConfigFile().remove(refconfig.getConfigFile(template.getName()));
        return ipconfigmanager.getRefConfigFileList().remove(template);
    }

    @Override
    public final boolean addTemplate(String refConfigName, RefConfigFile template) {
        RefConfig refconfig = ipconfigmanager.getRefConfig(refConfigName);
        // Any file with the template's name is removed before appending, so the list holds one
        // file per name from this path. The ref config's entry is also replaced rather than
        // duplicated. Always returns true.
        if (getFile(template.getName()) != null) {
            ipconfigmanager.getRefConfigFileList().remove(getFile(template.getName()));
        }
        ipconfigmanager.getRefConfigFileList().add(template);
        if (refconfig.getConfigFile(template.getName()) != null) {
            refconfig.getListOfConfigFile().remove(refconfig.getConfigFile(template.getName()));
        }
        refconfig.addConfigFile(template.getName());
        return true;
    }

    @Override
    public final boolean modifyTemplate(String name, RefConfigFile template) {
        List<RefConfig> listrefconfig = ipconfigmanager.getRefConfigList();
        List<ConfigFile> listconfig;
        List<RefConfigFile> listrconfig;
        // First renames every matching config file entry in all ref configs to the template's
        // name.
        for (RefConfig refconfig : listrefconfig) {
            listconfig = refconfig.getListOfConfigFile();
            for (ConfigFile configfile : listconfig) {
                if (configfile.getName().equals(name)) {
                    configfile.setName(template.getName());
                }
            }
        }
        // Only added files are candidates, and each match is replaced in place at its index in the
        // live list, so the list order is kept.
        listrconfig = getListOfRefConfigFile();
        for (RefConfigFile refconfigfile : listrconfig) {
            if (refconfigfile.getName().equals(name)) {
                ipconfigmanager.getRefConfigFileList().set(ipconfigmanager.getRefConfigFileList().indexOf(refconfigfile), template);
            }
        }
        return true;
    }

    @Override
    public final boolean removeRefParameter(String refparamname) {
        List<Parameter> listofparameter = new ArrayList<Parameter>();;
        List<Argument> listofargument = new ArrayList<Argument>();;
        // Removes the named parameter from every ref mode, then the same-named arguments from
        // every ref config file, then the ref parameter itself. The scratch lists are cleared for
        // each owner, so each copy holds only that owner's items. Always returns true.
        for (RefMode refmode : ipmodemanager.getRefModeList()) {
            listofparameter.clear();
            listofparameter.addAll(refmode.getParameters());
            for (Parameter parameter : listofparameter) {
                if (parameter.getName().equals(refparamname)) {
                    refmode.getParameters().remove(parameter);
                }
            }
        }
        for (RefConfigFile refconfigfile : ipconfigmanager.getRefConfigFileList()) {
            listofargument.clear();
            listofargument.addAll(refconfigfile.getArguments());
            for (Argument argument : listofargument) {
                if (argument.getName().equals(refparamname)) {
                    refconfigfile.getArguments().remove(argument);
                }
            }
        }
        ipmodemanager.getRefParameterList().remove(ipmodemanager.getRefParameter(refparamname));
        return true;
    }

    @Override
    public final boolean removeParameter(String refModeName,String paramName) {
        // Returns true even when no parameter matched; a missing ref mode throws.
        List<Parameter> paramlist = new ArrayList<Parameter>();
        paramlist.addAll(ipmodemanager.getRefMode(refModeName).getParameters());
        for (Parameter parameter:paramlist) {
            if (parameter.getName().equals(paramName)) {
                ipmodemanager.getRefMode(refModeName).getParameters().remove(parameter);
            }
        }
        return true;
    }

    @Override
    public final void save() {
        // The IP mode file is written with pack data from the PDSC model, then the IP config file
        // is saved, so all three managers must be set.
        ipmodemanager.createFile(this.getPackName(), this.getPackVersion(), this.getPackVendor());
        ipconfigmanager.saveFile();
    }

    @Override
    public final List<RefParameter> getListOfRefParameter() {
        List<RefParameter> addedrefparameters = new ArrayList<RefParameter>();
        // Only ref parameters flagged as added are returned.
        for (RefParameter refparameter : ipmodemanager.getRefParameterList()) {
            if (refparameter.isAdded()) {
                addedrefparameters.add(refparameter);
            }
        }
        return addedrefparameters;
    }

    @Override
    public final RefConfigFile getFile(String filename) {
        // Linear scan that returns the first file with an equal name, including files not flagged
        // as added, or null.
        for (RefConfigFile refconfigfile : ipconfigmanager.getRefConfigFileList()) {
            if (refconfigfile.getName().equals(filename)) {
                return refconfigfile;
            }
        }
        return null;
    }

    @Override
    public final String getPackVendor() {
        return pdscmanager.getPackVendor();
    }

    @Override
    public final String getPackName() {
        return pdscmanager.getPackName();
    }

    @Override
    public final String getPackVersion() {
        // Takes the latest release version from the PDSC model.
        return pdscmanager.getLatestReleaseVersion();
    }

    @Override
    public final boolean addRefParameter(RefParameter refparameter, String refConfigFileName) {
        List<RefParameter> listrefparam = new ArrayList<RefParameter>();
        Argument argument;

        List<Argument> listargument = new ArrayList<Argument>();
        // An existing ref parameter is removed only if it matches on name, type, default value,
        // group, tab name and comment. Only the comment comparison is null-safe, so a null in
        // another field throws. For example, an entry with the same name but a different default
        // value is kept, and the list then holds two entries with that name.
        listrefparam.addAll( ipmodemanager.getRefParameterList());
        for (RefParameter refparam : listrefparam) {
            if (    refparam.getName().equals(refparameter.getName()) &&
                    refparam.getType().equals(refparameter.getType()) &&
                    refparam.getDefaultValue().equals(refparameter.getDefaultValue()) &&
                    refparam.getGroup().equals(refparameter.getGroup()) &&
                    refparam.getTabName().equals(refparameter.getTabName()) &&
                    Objects.equals(refparam.getComment(), refparameter.getComment())) {

                ipmodemanager.getRefParameterList().remove(refparam);
            }
        }
        ipmodemanager.getRefParameterList().add(refparameter);
        // In each ref config file with the given name, arguments named after the parameter are
        // replaced by one new argument flagged as added. Files with other names are untouched.
        // Always returns true.
        for (RefConfigFile refconfigfile : ipconfigmanager.getRefConfigFileList()) {
            if (refconfigfile.getName().equals(refConfigFileName)) {
                listargument.clear();
                listargument.addAll(refconfigfile.getArguments());
                for (Argument arg : listargument) {
                    if (arg.getName().equals(refparameter.getName())) {
                        refconfigfile.getArguments().remove(arg);
                    }
                }
                argument = new Argument();
                argument.setName(refparameter.getName());
                argument.setAdded(true);
                if (refparameter.getType().equals("array")) {
                    argument.setGenericType("array");
                    argument.setArraySize(refparameter.getArraySize());
                }
                else {
                    argument.setGenericType("simple");
                }
                if (refparameter.getComment() != null) {
                    argument.setComment(refparameter.getComment());
                }
                refconfigfile.addArgument(argument);
            }
        }
        return true;
    }



    @Override
    public final void addRefParameter(RefParameter refparameter) {
        List<RefParameter> listrefparam = new ArrayList<RefParameter>();
        listrefparam.addAll(ipmodemanager.getRefParameterList());
        for (RefParameter refparam : listrefparam) {
            if (    refparam.getName().equals(refparameter.getName()) &&
                    refparam.getType().equals(refparameter.getType()) &&
                    refparam.getDefaultValue().equals(refparameter.getDefaultValue()) &&
                    refparam.getGroup().equals(refparameter.getGroup()) &&
                    refparam.getTabName().equals(refparameter.getTabName()) &&
                    Objects.equals(refparam.getComment(), refparameter.getComment())) {

                ipmodemanager.getRefParameterList().remove(refparam);
            }
        }
        ipmodemanager.getRefParameterList().add(refparameter);
    }

    /**
     * Replaces the manager without reading any file; the caller supplies a loaded instance.
     */
    public void setIpmodemanager(IPModeFileManage ipmodemanager) {
        this.ipmodemanager = ipmodemanager;
    }

    @Override
    public IPConfigFileManage getIpconfigmanager() {
        return ipconfigmanager;
    }

    @Override
    public boolean removeRefParameterWithComment(String refParamComment) {
        // Removes whatever getRefParameterWithComment returns and reports true regardless of
        // whether anything was removed.
        ipmodemanager.getRefParameterList().remove(ipmodemanager.getRefParameterWithComment(refParamComment));
        return true;
    }

    /**
     * Replaces the IP config manager as given; nothing is read or saved here.
     */
    public void setIpconfigmanager(IPConfigFileManage ipconfigmanager) {
        this.ipconfigmanager = ipconfigmanager;
    }

    @Override
    public IPModeFileManage getIpmodemanager() {
        return ipmodemanager;
    }

    @Override
    public PdscPackages getPdscPackages() {
        return pdscmanager;
    }

    @Override
    public void setPdscPackages(PdscPackages pdscPackage) {
        // The PDSC model replaced here feeds later descriptions and the pack data used by save.
        pdscmanager = pdscPackage;
    }

}
