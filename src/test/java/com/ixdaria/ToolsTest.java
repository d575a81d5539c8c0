/*
 * Runs each command-line tool once against files built in a JUnit temporary folder and checks the
 * written output. The tools join paths with backslashes, so on Linux names such as
 * "acme\\custom.txt" are single files in the root, and paths mixing "/" and "\\" put
 * backslash-named files inside real folders. The test methods share only the helpers `write` and
 * `read`, which resolve names against the temporary root and use UTF-8.
 */
package com.ixdaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One run of each tool on files written here. The tools join paths with backslashes, so on Linux
 * the files are named that way.
 */
public class ToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException
	{
		File f = new File(tmp.getRoot(), name);
		// Creates folders only for the "/" parts of a name, as in "acme/acme\\version.txt".
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String read(String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void configGeneratorUnzipsAndAppendsSettings() throws IOException
	{
		String obm = "acme\\custom\\obm";
		// The tool is given root/acme and appends "\\install.zip", which on Linux resolves to this
		// file in the root.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "acme\\install.zip")));
		String [] entries = {"termsofuse/", "termsofuse/terms_fr.txt", "termsofuse/terms_de.txt",
			"languages/", "languages/lang_fr.properties", "icons/", "icons/icon1.ico", "bin/", "bin/setup.exe"};
		for(int i = 0; i < entries.length; i++)
		{
			zos.putNextEntry(new ZipEntry(entries[i]));
			// Folder entries get no bytes. Each file entry holds its own name as content, so the
			// later asserts can compare content to the path.
			if(!entries[i].endsWith("/"))
				zos.write(entries[i].getBytes(StandardCharsets.UTF_8));
		}
		zos.close();
		write("acme\\custom.xml", "<custom hide-language-en=\"true\" hide-language-fr=\"false\" hide-language-de=\"false\"/>\n");
		write("acme\\custom.txt", "Existing=1");
		// Placed under the unpack folder to check that old content is removed before extraction.
		write(obm + "\\termsofuse/stale.txt", "old");

		new ConfigGenerator(new File(tmp.getRoot(), "acme").getPath()).gen();

		// Lines are split on "\r\n". The original "Existing=1" must still be first, so the
		// settings are appended, not rewritten.
		List lines = Arrays.asList(read("acme\\custom.txt").split("\r\n"));
		assertEquals("Existing=1", lines.get(0));
		assertTrue(lines.contains("lang=fr"));
		// Only key prefixes are checked, because the values hold paths under the random temporary
		// root.
		String [] keys = {"PartnerCustomBin=", "PartnerDir=", "Licenses=", "Languages=", "Icons=", "IconFile="};
		for(int i = 0; i < keys.length; i++)
		{
			boolean found = false;
			for(int j = 0; j < lines.size(); j++)
				found |= ((String)lines.get(j)).startsWith(keys[i]);
			assertTrue(keys[i], found);
		}
		assertFalse(new File(tmp.getRoot(), obm + "\\termsofuse/stale.txt").exists());
		assertEquals("termsofuse/terms_fr.txt", read(obm + "\\termsofuse/terms_fr.txt"));
		assertEquals("bin/setup.exe", read(obm + "\\bin/setup.exe"));
	}

	@Test
	public void transformerFillsTermsInBothForms() throws IOException
	{
		String tpl = write("setup.tpl", "Dir=$DIR$\n;Name: \"fr\"\n;Name: \"de\"\nRef=$ONLYREF$\n").getPath();
		// The value has a backslash and "$5" to check that both are copied literally and not read
		// as replacement syntax.
		String config = write("config.txt", "DIR=C:\\Acme$5\nlang=fr\n").getPath();
		String ref = write("ref.txt", "DIR=D:\\Ref\nONLYREF=fromref\n").getPath();
		String out = new File(tmp.getRoot(), "out.iss").getPath();

		Transformer.main(new String[] {tpl, config, out});
		// With no reference file, $ONLYREF$ stays unreplaced and only the "fr" line loses its
		// leading ";".
		assertEquals("Dir=C:\\Acme$5\nName: \"fr\"\n;Name: \"de\"\nRef=$ONLYREF$\n", read("out.iss"));

		Transformer.main(new String[] {tpl, config, out, ref});
		// The reference file fills keys the config lacks, but DIR still comes from the config.
		assertEquals("Dir=C:\\Acme$5\nName: \"fr\"\n;Name: \"de\"\nRef=fromref\n", read("out.iss"));
	}

	@Test
	public void transformerRefusesLineWithoutEquals() throws IOException
	{
		String config = write("config.txt", "DIR=C:\\Acme\nno equals here\n").getPath();
		try
		{
			// The template and output names are never created, so the test passes only if the bad
			// config line is rejected first.
			new Transformer("setup.tpl", config, "out.iss");
			fail();
		}
		catch(IOException exp)
		{
			assertEquals("Invalid Config file", exp.getMessage());
		}
	}

	@Test
	public void macReplaceFillsPlaceholders() throws IOException
	{
		String res = "acme/obm.pkg\\Contents\\Resources\\";
		String app = "acme/acme\\BackupManager.app\\Contents\\";
		String sched = "acme/acme\\BackupScheduler.app\\Contents\\Info.plist";
		write(res + "postinstall", "$OBM$ $SNAME$\n");
		write(res + "postupgrade", "$OBM$ $SNAME$\n");
		write(res + "Description.plist", "$ProductName$\n");
		write(sched, "$version$ $VendorName$\n");
		write(app + "Info.plist", "$version$ $VendorName$\n");
		// The leading blank line shows that the version is taken from the second line.
		write("acme/acme\\version.txt", "\n5.1\n");
		write("acme/custom\\obm\\Mac_Install\\BundleNames.txt", "frBundleName=Sauvegarde\n");
		write("acme/custom.txt", "ProductName=AcmeBackup\nVendorName=Acme $5 Inc\n");
		write(app + "Resources\\/fr.lproj/InfoPlist.strings", "\"CFBundleName\" = \"$OBM$\";\n");

		MacReplace.main(new String[] {new File(tmp.getRoot(), "acme").getPath()});

		// $OBM$ becomes the folder name "acme" and $SNAME$ becomes ProductName plus
		// "_Scheduler.app".
		assertEquals("acme AcmeBackup_Scheduler.app\n", read(res + "postinstall"));
		assertEquals("acme AcmeBackup_Scheduler.app\n", read(res + "postupgrade"));
		assertEquals("AcmeBackup\n", read(res + "Description.plist"));
		assertEquals("5.1 Acme $5 Inc\n", read(sched));
		assertEquals("5.1 Acme $5 Inc\n", read(app + "Info.plist"));
		assertEquals("\"CFBundleName\" = \"Sauvegarde\";\n", read(app + "Resources\\/fr.lproj/InfoPlist.strings"));
	}

	@Test
	public void obsConfigSetsConnectorPorts() throws Exception
	{
		String xml = write("server.xml",
			"<Server><Connector port=\"1\" redirectPort=\"2\"/><Connector port=\"3\"/></Server>").getPath();

		OBSConfig.main(new String[] {"8080", "8443", xml});

		String out = read("server.xml");
		// Both attributes of the first Connector change, and the second Connector's port becomes
		// the second argument.
		assertTrue(out, out.contains("<Connector port=\"8080\" redirectPort=\"8443\"/><Connector port=\"8443\"/>"));
	}

	@Test
	public void replaceFillsKeyOnEveryLine() throws IOException
	{
		String f = write("f.txt", "a $KEY$ b\n$KEY$$KEY$").getPath();

		Replace.main(new String[] {f, "KEY", "$1"});

		// The input has no final newline, yet every output line ends with one.
		assertEquals("a $1 b\n$1$1\n", read("f.txt"));
	}
}
