package com.ixdaria.afc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip read from a stream under a target folder. Each entry's name is joined to the
 * folder with a backslash, as the tools join their paths. The caller closes the stream.
 */
public class UnZip
{
	public static void unzip(InputStream in, File targetDir) throws IOException
	{
		ZipInputStream zis = new ZipInputStream(in);
		byte [] buf = new byte[8192];
		ZipEntry entry = null;
		while((entry = zis.getNextEntry()) != null)
		{
			File out = new File(new StringBuffer(targetDir.getPath())
				.append("\\").append(entry.getName()).toString());
			if(entry.isDirectory())
			{
				out.mkdirs();
				continue;
			}
			File parent = out.getParentFile();
			if(parent != null)
				parent.mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			int len = 0;
			while((len = zis.read(buf)) > 0)
				fos.write(buf, 0, len);
			fos.close();
		}
	}
}
