/*
 * Holds the package configuration as one shared static tree, parsed from the XCML resource
 * /vdcs/config/configure (its extension added by toExt). Every getter calls configureInit first,
 * which loads only while treeConfigure is null; configureReload clears it to force a fresh load.
 */
package vdcs.util;

public class DCSConfig{

	public static utilTree treeConfigure = null;

	public static void configureReload()
	{
		treeConfigure = null;
		configureInit();
	}
	public static void configureInit()
	{

		if (treeConfigure == null)
		{
			treeConfigure = libConfigureTree("configure");
		}

	}
	public static String getConfigure(String key)
	{
		configureInit();
		return treeConfigure.getItem(key);
	}
	public static String getConfigureDefault(String key, String value)
	{
		String re = getConfigure(key);
		// An empty value counts as unset and is replaced by the given default.
		if (re.equals(""))
			re = value;
		return re;
	}
	public static utilTree getConfigureTree()
	{
		configureInit();
		return treeConfigure;
	}
	public static utilTree getConfigureTreeFilter(String filter)
	{
		configureInit();
		return treeConfigure.getFilter(filter);
	}
	public static utilTree getConfigureTreeFilter(String filter, String px2)
	{
		configureInit();
		return treeConfigure.getFilter(filter, px2);
	}


	public static String libConfigureContent(String file)
	{
		// A new DCSConfig instance is passed to VDCSClass with the path to read the library
		// resource.
		return VDCSClass.getLibResourceContent(new DCSConfig(), utilCommon.toExt("/vdcs/config/"+file));
	}
	public static utilTree libConfigureTree(String file)
	{
		String vxcml = libConfigureContent(file);
		return VDCSXCML.getXCML2Tree(vxcml);
	}
	
	

}
