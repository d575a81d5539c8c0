/*
 * Fills $term$ placeholders in a setup template from key=value config lines and writes the result
 * to a new file. The constructor loads termTable, and also stores the lang entry in supportLangs.
 * transform then passes each template line through doReplace, which substitutes every term and
 * uncomments the ;Name: lines of the listed languages.
 */
package com.ixdaria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;

public class Transformer
{
	private Hashtable termTable;
	private String setupFile;
	private String configFile;
	private String outFile;
	private String [] supportLangs = null;

	public Transformer(
	    String setupFile,
	    String configFile,
	    String outFile) throws IOException
	{
		termTable = new Hashtable();
		this.setupFile = setupFile;
		this.configFile = configFile;
		this.outFile = outFile;
		initTermTable();
	}

	// Loads the reference config first, then lets configFile override its terms
	public Transformer(
	    String setupFile,
	    String configFile,
	    String outFile,
	    String referenceFile) throws IOException
	{
	  // The second initTermTable adds to the same table. Shared keys take configFile's value, keys
	  // found only in the reference stay, and supportLangs changes only if configFile has a
	  // non-empty lang.
	  this(setupFile, referenceFile, outFile);
	  this.configFile = configFile;
	  initTermTable();
	}

	public void transform() throws IOException
	{
	  BufferedReader br = new BufferedReader(new FileReader(setupFile));
	  BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
	  String temp = null;
	  while((temp = br.readLine())!=null)
	  {
	    temp = doReplace(temp);
	    bw.write(temp);
	    // Every output line ends with the platform line separator, whatever the template used.
	    bw.newLine();
	    bw.flush();
	  }
	  bw.flush();
	  bw.close();
	  br.close();
	}

	private void initTermTable() throws IOException
	{
	  BufferedReader br = new BufferedReader(new FileReader(configFile));
	  String temp = null;
	  while((temp = br.readLine())!= null)
	  {
	  	temp = temp.trim();
	  	if(temp.equals(""))
	  		continue;
	    // Each line is split at its first "=", so "Path=a=b" gives term "Path" and value "a=b". A
	    // non-blank line without "=" stops loading with an IOException.
	    int ind = temp.indexOf("=");
	    if(ind < 0)
	    	throw new IOException("Invalid Config file");
	    String term = temp.substring(0, ind).trim();
	    String value = temp.substring(ind +1).trim();
	    // replaceAll treats "\" and "$" in the replacement specially, so "C:\a" is stored as "C:\\a"
	    // and "$5" as "\$5" to come out as written.
	    value = Matcher.quoteReplacement(value);
	    termTable.put(term, value);
	    if(term.equals("lang") && !value.equals(""))
    	{
	    	// "de,fr" gives {"de","fr"}. The parts are not trimmed, so "de, fr" gives " fr".
	    	supportLangs = value.split(",");
	    	for(int i=0; i<supportLangs.length; i++)
	    	{
	    		System.out.println(supportLangs[i]);
	    	}
      }
	  }
	  br.close();
	}

	private  String doReplace(String msg)
	{
		// Hashtable order is unspecified, so when one value contains another $term$, whether that
		// one is also replaced depends on the order.
		for(Enumeration enumeration = termTable.keys(); enumeration.hasMoreElements();)
		{
			String term = (String)enumeration.nextElement();
			String value = (String)termTable.get(term);
			msg = termReplace(msg, term, value);
			if(supportLangs != null)
			{
				// Uncomment the ;Name: lines of supported languages
				for(int i=0; i<supportLangs.length; i++)
				{
					// With lang=de, ';Name: "de"; ...' becomes 'Name: "de"; ...'. This check sits
					// inside the term loop, so it runs once per term.
					if(msg.startsWith(new StringBuffer(";Name: \"").append(supportLangs[i]).append("\"").toString()))
						msg = msg.substring(1);
				}
			}
		}
		return msg;
	}

	private String termReplace(String msg, String term, String value)
	{
		// The term goes into the regex unescaped, so any special characters in it act as regex
		// syntax: "a.b" also matches "$aXb$".
		term = new StringBuffer("\\$").append(term).append("\\$").toString();
		msg = msg.replaceAll(term, value);
		return msg;
	}

	public static void main(String[] args) throws IOException
	{
	  if(args.length != 3 && args.length != 4)
	  {
	    System.out.println("Usage 1: Transformer setupFileTemplate configFile outputFile");
	    System.out.println("Usage 2: Transformer setupFileTemplate configFile outputFile referenceConfigFile");
	    System.exit(1);
	  }
	  Transformer trans;
	  String setupFile = args[0];
	  String configFile = args[1];
	  String outFile = args[2];
	  if(args.length == 3)
	  	trans = new Transformer(setupFile, configFile, outFile);
	  else
	  {
	  	String ref = args[3];
	  	trans = new Transformer(setupFile, configFile, outFile, ref);
	  }
	  trans.transform();
	}

}
