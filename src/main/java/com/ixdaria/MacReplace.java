/*
 * Customises a Mac installer tree inside a partner folder by rewriting $KEY$ placeholders. main
 * derives the partner name from the folder path. Each apply method then reads one value from
 * custom.txt, version.txt or BundleNames.txt and hands it to replace, which rewrites the whole
 * target file. postinstall and postupgrade are rewritten twice, first for $OBM$ and then for
 * $SNAME$, and each pass reads the previous pass's output.
 */
package com.ixdaria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;

public class MacReplace
{

	public static void main(String[] args) throws IOException
	{
		if(args.length != 1)
		{
			System.out.println("Usage: java MacReplace PARTNER-DIR");
			System.exit(1);
		}

		String partnerPath = args[0].trim();
		String partner = partnerPath;
	  // The partner name is the last path segment: "C:\build\Acme\" first loses its trailing
	  // separator, and then "Acme" is taken. With no separator at all, ind is -1 and the whole
	  // argument is kept.
	  int ind = partner.lastIndexOf(File.separator);
	  if(ind == partner.length() - 1)
	  {
	  	partner = partner.substring(0, ind);
	  	ind = partner.lastIndexOf(File.separator);
	  }
	  if(ind > 0)
	  	partner = partner.substring(ind + 1);

	  File parent = new File(partnerPath);
	  File postInstall = new File(parent, "obm.pkg\\Contents\\Resources\\postinstall");
	  File postUpgrade = new File(parent, "obm.pkg\\Contents\\Resources\\postupgrade");
		File resParent = new File(parent, new StringBuffer(partner)
			.append("\\BackupManager.app\\Contents\\Resources\\").toString());
		File configFile = new File(parent, "custom\\obm\\Mac_Install\\BundleNames.txt");
		File customFile = new File(parent, "custom.txt");
		File schedulerPlist = new File(parent, new StringBuffer(partner).append("\\BackupScheduler.app\\Contents\\Info.plist").toString());
		File version = new File(parent, new StringBuffer(partner).append("\\version.txt").toString());
		File managerPlist = new File(parent, new StringBuffer(partner).append("\\BackupManager.app\\Contents\\Info.plist").toString());
		File description = new File(parent, "obm.pkg\\Contents\\Resources\\Description.plist");
		applyBundleName(resParent, configFile);
		applyProductName(description, customFile);
		applyVersionNum(schedulerPlist, version);
		applyVersionNum(managerPlist, version);
		applyCopyRight(schedulerPlist, customFile);
		applyCopyRight(managerPlist, customFile);
		String sName = getSchedulerName(customFile);
		replace(postInstall, "OBM", partner);
		replace(postUpgrade, "OBM", partner);
		replace(postInstall, "SNAME", sName);
		replace(postUpgrade, "SNAME", sName);
	}

	/**
	 * Takes the text after "=" on the first line that starts with "ProductName". If no line
	 * matches, temp ends as null and that null is passed to replace.
	 */
	private static void applyProductName(File description, File customFile)
		throws IOException
	{
		String productName = "ProductName";
		BufferedReader br = new BufferedReader(new FileReader(customFile));
		String temp = null;
		while((temp = br.readLine()) != null)
		{
			if(temp.startsWith(productName))
			{
				int ind = temp.indexOf("=");
				temp = temp.substring(ind + 1).trim();
				break;
			}
		}
		br.close();

		replace(description, productName, temp);
	}

	private static void applyVersionNum(
		File plist, File version)
		throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(version));
		String temp = null;
		while((temp = br.readLine()) != null)
		{
			temp = temp.trim();
			if(!temp.equals(""))
				break;
		}
		br.close();
		// temp is null only when version.txt has no non-blank line, and "4.2" is used then.
		// Otherwise the version is the first non-blank line, trimmed.
		if(temp == null)
			temp = "4.2";
		replace(plist, "version", temp);
	}

	/**
	 * Uses the same lookup as applyProductName, but for "VendorName", and fills $VendorName$ in
	 * the plist.
	 */
	private static void applyCopyRight(
		File plist, File customFile)
		throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(customFile));
		String temp = null;
		String vendorName = "VendorName";

		while((temp = br.readLine()) != null)
		{
			if(temp.startsWith(vendorName))
			{
				int ind = temp.indexOf("=");
				temp = temp.substring(ind + 1).trim();
				break;
			}
		}
		br.close();
		replace(plist, vendorName, temp);
	}


	/**
	 * Each non-blank line must contain "BundleName": the text before it names the folder and the
	 * text after "=" is the value. For example, "deBundleName = Backup" fills $OBM$ in
	 * de.lproj\InfoPlist.strings. The file is read as UTF-8, and missing folders and files are
	 * first created empty.
	 */
	private static void applyBundleName(
		File resParent,
		File configFile) throws IOException
	{
		String bundleName = "BundleName";
		BufferedReader br = new BufferedReader(
			new InputStreamReader(new FileInputStream(configFile), "UTF-8"));
		String temp = null;
		while((temp = br.readLine()) != null)
		{
			temp = temp.trim();
			if(temp.equals(""))
				continue;
			System.out.println(temp);
			int ind = temp.indexOf(bundleName);
			String folderName = temp.substring(0, ind);
			ind = temp.indexOf("=");
			temp = temp.substring(ind + 1).trim();

			File langFolder = new File(resParent,
				new StringBuffer(folderName).append(".lproj").toString());
			if(!langFolder.exists())
				langFolder.mkdirs();
			File langFile = new File(langFolder, "InfoPlist.strings");
			if(!langFile.exists())
				langFile.createNewFile();
			replace(langFile, "OBM", temp);
		}
		br.close();
	}

	/**
	 * For example, "ProductName= Acme" gives "Acme_Scheduler.app", and with no matching line the
	 * result is just "_Scheduler.app". Unlike applyProductName, lines are trimmed first and the
	 * "=" must directly follow the key.
	 */
	private static String getSchedulerName(File customFile) throws IOException
	{
		String sName = "_Scheduler.app";
		BufferedReader br = new BufferedReader(new FileReader(customFile));
		String temp = null;
		String keyword = "ProductName=";
		while((temp = br.readLine()) != null)
		{
			temp = temp.trim();
			int ind = temp.indexOf(keyword);
			if (ind == 0)
			{
				sName = new StringBuffer(temp.substring(keyword.length()).trim()).append(sName).toString();
				break;
			}
		}
		br.close();
		return sName;
	}

	/**
	 * $keyword$ is matched as a regex and value is written as it is; a null value still throws
	 * only where the keyword is found. The file is read in the default charset and written as UTF-8,
	 * with every line ending in "\n".
	 */
	private static void replace(
		File file, String keyword, String value)
	    throws IOException
	    {
		String temp = null;
		String content = "";
		// The whole file is read and closed before the FileOutputStream below is opened, because
		// opening that stream empties the file.
		BufferedReader br = new BufferedReader(new FileReader(file));
		if(value != null)
			value = Matcher.quoteReplacement(value);
		while((temp = br.readLine()) != null)
		{
			temp = temp.replaceAll(
				new StringBuffer("\\$").append(keyword).append("\\$").toString(), value);
			content = new StringBuffer(content).append(temp).append("\n").toString();
			System.out.println(new StringBuffer("Temp: ").append(temp).toString());
		}
		br.close();
		BufferedWriter bw = new BufferedWriter(
			new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		System.out.println(new StringBuffer("Content: ").append(content).toString());
		bw.write(content);
		bw.flush();
		bw.close();
	    }

}
