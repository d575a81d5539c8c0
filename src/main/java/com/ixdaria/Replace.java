package com.ixdaria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;

public class Replace
{

	private static final String LINE_SEPARATOR = "\n";

	public static void main(String[] args) throws IOException
	{
		if(args.length != 3)
		{
			System.err.println("Java Replace InputFile Keyword Value");
			System.exit(-1);
		}

		File inputFile = new File(args[0]);
		if(!inputFile.exists() || !inputFile.isFile())
		{
			System.err.println(
				new StringBuffer(inputFile.getAbsolutePath()).append(" does not exist or is not a file").toString());
			System.exit(-1);
		}

		String keyword = args[1];
		String value = args[2];

		replace(inputFile, keyword, value);
	}

	/**
	 * Replaces $keyword$ in every line, where keyword is a regex and value is written as it is. The
	 * file is rewritten in the default charset, and each line, the last included, ends
	 * with "\n".
	 */
	private static void replace(File file, String keyword, String value)
		throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(file));
		String kw = new StringBuffer("\\$").append(keyword).append("\\$").toString();
		value = Matcher.quoteReplacement(value);
		String content = "";
		String temp = null;
		while ((temp = br.readLine()) != null)
		{
			temp = temp.replaceAll(kw, value);
			System.out.println(temp);
			content = new StringBuffer(content).append(temp).append(LINE_SEPARATOR).toString();
		}
		br.close();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		bw.write(content);
		bw.flush();
		bw.close();
	}
}
