package com.st.ipmodeconfigmanager.xml;

import com.st.components.pdscmanager.xml.components.Bundle;
import com.st.components.pdscmanager.xml.components.Component;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class MxPackages: the CubeMX files (_Modes.xml and _Configs.xml) of a pack, and the names they use.
 */
public class MxPackages
{
    /**
     * Prefix of an encoded character in a normalized string
     */
    private static final String ENCODED_CHARACTER_PREFIX = "Zz";

    /**
     * An encoded character: the prefix and the four hexadecimal digits of the character
     */
    private static final Pattern ENCODED_CHARACTER = Pattern.compile(ENCODED_CHARACTER_PREFIX + "([0-9A-F]{4})");

    /**
     * Turns a pdsc string into a name made of letters and digits only (mode, parameter or semaphore name):
     * every other character is encoded.
     *
     * @param pdscString the pdsc string
     * @return the normalized string
     */
    public static String normalizePdscString(String pdscString)
    {
        StringBuilder normalized = new StringBuilder();
        for (char character : pdscString.toCharArray())
        {
            if (character < 128 && Character.isLetterOrDigit(character))
            {
                normalized.append(character);
            }
            else
            {
                normalized.append(ENCODED_CHARACTER_PREFIX).append(String.format("%04X", (int) character));
            }
        }
        return normalized.toString();
    }

    /**
     * Gives back the pdsc string of a normalized string.
     *
     * @param normalizedString the normalized string
     * @return the pdsc string
     */
    public static String unnormalizePdscString(String normalizedString)
    {
        Matcher matcher = ENCODED_CHARACTER.matcher(normalizedString);
        StringBuilder pdscString = new StringBuilder();
        while (matcher.find())
        {
            matcher.appendReplacement(pdscString,
                    Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(pdscString);
        return pdscString.toString();
    }

    /**
     * Name of the RefMode and RefConfig of a component: its class and its bundle, or its group when it has no
     * bundle.
     *
     * @param component the pdsc component
     * @return the normalized name
     */
    public static String generateRefConfigName(Component component)
    {
        String bundle = component.getCBundle();
        return normalizePdscString(component.getCClass() + "Jj" + (bundle.isEmpty() ? component.getCGroup() : bundle));
    }

    /**
     * Name of the RefMode and RefConfig of a bundle: its class and its name.
     *
     * @param bundle the pdsc bundle
     * @return the normalized name
     */
    public static String generateRefConfigName(Bundle bundle)
    {
        return normalizePdscString(bundle.getCClass() + "Jj" + bundle.getCBundle());
    }
}
