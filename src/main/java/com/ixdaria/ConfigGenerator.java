/*
 * Prepares a partner build folder: it clears the previously extracted terms-of-use, icon and
 * language folders, unzips install.zip (the partner's own or a default one) into custom\obm, works
 * out which languages to offer, and appends key=value settings to custom.txt. gen drives the whole
 * run. initLangSet fills the shared langSet, and it must run after the unzip because it lists the
 * freshly extracted folders. All paths are built with backslash separators.
 */
package com.ixdaria;

import com.ixdaria.afc.util.UnZip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class ConfigGenerator
{
	private String partnerPath;
	private final String	customFile = "custom.txt";
	private final String customXML = "custom.xml";
	/**
	 * Holds the language codes found in all three sources: not hidden in custom.xml, with a
	 * terms-of-use file, and with a language file.
	 */
	private HashSet	langSet;

	public ConfigGenerator(String partnerPath)
	{
		langSet = new HashSet();
		this.partnerPath = partnerPath;
	}

	/**
	 * Each code is the text between the first "_" and the last "." of a file name, so
	 * "terms_de.txt" gives "de", and a name with no "_" is read from its start. If custom.xml
	 * cannot be read, the error is printed, xmlSet stays empty and langSet gets nothing.
	 */
	private void initLangSet(File langPath, File licensePath)
	{
		HashSet xmlSet = new HashSet();
		try
		{
	  	String temp = null;
	  	BufferedReader br = new BufferedReader(new FileReader(
	  							    							new StringBuffer(partnerPath)
		    	  											.append("\\").append(customXML).toString()));
	  	while((temp = br.readLine())!= null)
	  	{
	  		String [] names = checkOptions(temp);
	  		if(names.length > 0)
	  			xmlSet.addAll(Arrays.asList(names));
	  	}
	  	br.close();
		}
		catch(IOException exp)
		{
			exp.printStackTrace();
		}

		File [] terms = licensePath.listFiles();
		if(terms == null)
			terms = new File[0];
		HashSet tempSet = new HashSet();

		for(int i=0; i < terms.length; i++)
		{
			String name = terms[i].getName();
			String abbr = name.substring(
									name.indexOf("_")+1,
									name.lastIndexOf(".")).trim();
			// Only codes that custom.xml does not hide pass into tempSet.
			if(xmlSet.contains(abbr))
				tempSet.add(abbr);
		}

		File [] langs = langPath.listFiles();
		if(langs == null)
			langs = new File[0];

		for(int i=0; i < langs.length; i++)
		{
			String name = langs[i].getName();
			String abbr = name.substring(
									name.indexOf("_")+1,
									name.lastIndexOf(".")).trim();
			// A language file counts only when its code also passed the terms-of-use filter, so
			// langSet ends up as the intersection.
			if(tempSet.contains(abbr))
				langSet.add(abbr);
		}

	}

	// Returns the languages whose hide-language-XX option on this line is not true
	private String[] checkOptions(String aLine)
	{
		String key = "hide-language-";
		Vector myVec = new Vector();
		// For a line containing hide-language-de="false", option becomes hide-language-de=" and
		// lang becomes "de", while val is the text up to the next quote, "false". aLine is then
		// cut past the "=", so a second option on the same line is found on the next pass.
		while(aLine.indexOf(key) > 0)
		{
			int ind = aLine.indexOf(key);
			String temp = aLine.substring(ind).trim();
			String option = temp.substring(0, temp.indexOf("=") +2);
			temp = temp.substring(temp.indexOf("=") + 2);
			String lang = option.substring(key.length(), option.length() -2);
			String val = temp.substring(0, temp.indexOf("\"")).trim();

			// Only "true", in any letter case, parses as true, so any other value, including an
			// empty one, leaves the language shown.
			boolean bVal = new Boolean(val).booleanValue();
			aLine = temp;
			if(bVal == false)
				myVec.add(lang);
		}
		System.out.println(myVec.size());
		String [] names = new String[myVec.size()];
		myVec.toArray(names);
		return names;
	}

	public void gen() throws IOException
	{
  	File licensePath = new File(
		    						new StringBuffer(partnerPath)
		    	  				.append("\\custom\\obm\\termsofuse").toString());
  	File iconPath = new File(
	    						new StringBuffer(partnerPath)
	    	  				.append("\\custom\\obm\\icons").toString());
  	File langPath = new File(
	    						new StringBuffer(partnerPath)
						  				.append("\\custom\\obm\\languages").toString());

	 	System.out.println("Deleting existing files...");
	  	// The old folders are removed first so that files from an earlier unzip do not mix with
	  	// the new archive.
	  	if(licensePath.exists())
			{
				delTree(licensePath);
			}
	  	if(iconPath.exists())
			{
				delTree(iconPath);
			}
	  	if(langPath.exists())
		  {
		  	delTree(langPath);
		  }

	  					File installFile = new File(new StringBuffer(partnerPath).append("\\install.zip").toString());
						if(installFile.exists())
						{
							FileInputStream fis = new FileInputStream(installFile);
							UnZip.unzip(fis,
		  											new File(new StringBuffer(partnerPath)
		  	  										.append("\\custom\\obm").toString()));
							fis.close();
						}
						else
						{
							// When the partner has no install.zip, a default archive is read from
							// a path relative to the working directory.
							File defaultZip = new File("..\\..\\scripts\\"+"install.zip");
							FileInputStream defaultStream = new FileInputStream(defaultZip);
							UnZip.unzip(defaultStream,
		    										new File(new StringBuffer(partnerPath)
		    	  											.append("\\custom\\obm").toString()));
							defaultStream.close();
						}
	  	String binPath = new StringBuffer(partnerPath).append("\\custom\\obm\\bin").toString();
	  	// This call must follow the unzip, because it reads the language and terms-of-use folders
	  	// that were just extracted.
	  	initLangSet(langPath, licensePath);
	  	String langStr = "";
	  	Vector myVec = new Vector(langSet);
	  	for(int i=0; i<myVec.size(); i++)
	  	{
	  		langStr = new StringBuffer(langStr).append(myVec.get(i)).append(",").toString();
	  	}

	  	// Drops the trailing comma: {de, fr} builds "de,fr," and becomes "de,fr", in HashSet
	  	// iteration order. An empty set leaves "".
	  	if(langStr.length() > 0 && langStr.lastIndexOf(",") == langStr.length() - 1)
	  	{
	  		langStr = langStr.substring(0, langStr.length() - 1);
	  	}

			File out = new File(new StringBuffer(partnerPath).append("\\").append(customFile).toString());
			RandomAccessFile raf = new RandomAccessFile(out, "rwd");
			// Seeking to the current length makes the writes append. The leading line break keeps
			// the first new key off the file's last existing line.
			raf.seek(out.length());
			raf.write("\r\n".getBytes());
			HashMap settings = new HashMap();
			settings.put("PartnerCustomBin", binPath);
			settings.put("PartnerDir", partnerPath);
			settings.put("lang", langStr);
			if(licensePath.exists())
				settings.put("Licenses", licensePath.getAbsolutePath());
			if(iconPath.exists())
			{
				settings.put("IconFile", new StringBuffer(iconPath.getAbsolutePath()).append("\\icon1.ico").toString());
				settings.put("WizardImage", new StringBuffer(iconPath.getAbsolutePath()).append("\\aboutBG.bmp").toString());
				settings.put("SmallImage", new StringBuffer(iconPath.getAbsolutePath()).append("\\small.bmp").toString());
				settings.put("Icons", iconPath.getAbsolutePath());
			}
			if(langPath.exists())
				settings.put("Languages", langPath.getAbsolutePath());
			// HashMap key order is unspecified, so the order in which settings are written can
			// differ between runs.
			Vector keys = new Vector(settings.keySet());
			for(int i=0; i<keys.size(); i++)
			{
				String header = (String)keys.get(i);
				String value = (String)settings.get(header);
				raf.write(new StringBuffer(header). append("="). append(value).toString().getBytes());
				raf.write("\r\n".getBytes());
			}
			raf.close();
	}

	/**
	 * Recurses into the children. A directory is removed only when listFiles finds it empty, so a
	 * directory that had contents is emptied but left in place.
	 */
	private void delTree(File file)
	{
		if(!file.exists())
			return;
		if(file.isDirectory())
		{
			File [] files = file.listFiles();
			if(files == null || files.length == 0)
				file.delete();
			else
			{
				for(int i=0; i<files.length; i++)
				{
					delTree(files[i]);
				}
				return;
			}
		}
		else
			file.delete();
	}

	public static void main(String[] args) throws IOException
	{
		if(args.length != 1)
		{
			System.out.println("Usage: java ConfigGenerator PARTNER-PATH");
			System.exit(1);
		}

		ConfigGenerator cg = new ConfigGenerator(args[0]);
		cg.gen();
	}

}
