package com.st.ipmodeconfigmanager.engine;

import com.st.ipmodeconfigmanager.xmlManager.ipconfig.RefConfigFile;

/**
 * Editor view of one RefConfigFile of the IP Configs file: its name and the file it generates.
 */
public class File
{
	private String name;
	private String fileName;
	private String category;

	/**
	 * @param name the RefConfigFile name
	 * @param fileName the name of the generated file
	 * @param category the category of the generated file (source, header, ...)
	 */
	public File(String name, String fileName, String category)
	{
		this.name = name;
		this.fileName = fileName;
		this.category = category;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Apply this file's name, file name and category to the given RefConfigFile.
	 * @param refConfigFile the RefConfigFile to update
	 * @return the updated RefConfigFile
	 */
	public RefConfigFile modifyRefConfigFile(RefConfigFile refConfigFile)
	{
		refConfigFile.setName(this.name);
		// Updates the given RefConfigFile and its File in place and returns the same object.
		// getFile() must not be null.
		refConfigFile.getFile().setName(this.fileName);
		refConfigFile.getFile().setCategory(this.category);
		return refConfigFile;
	}
}
