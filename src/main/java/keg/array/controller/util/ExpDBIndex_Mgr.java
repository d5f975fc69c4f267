/*
 * Downloads a text index of expression experiments and parses it into static lookup tables keyed
 * by entry ID, plus an ordered array of IDs for display. init opens the remote table and hands the
 * reader to read, which rebuilds every table from scratch. read or init must therefore run before
 * any getter is called or experiments is used. Each record is a run of fixed-width lines whose
 * keyword sits before column 12 and whose value starts at column 12, and a "///" line closes it.
 */
package keg.array.controller.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class ExpDBIndex_Mgr
{

	/**
	 * Prefix joined with the path tail taken from each FTP line to form the data location stored
	 * in exp_path.
	 */
	private final static String BASEURL_OF_DATA = "https://fire3.scl.genome.ad.jp/kegg/expression/data/";


	private static String expression_table_URL = "https://www.genome.jp/kegg/expression/expression_table";

	private static URL url = null;
	private static BufferedReader in = null;

	/**
	 * Entry IDs in file order; experiments holds the same IDs as an array.
	 */
	public static ArrayList exps = null;
	public static String[] experiments = null;
	public static Hashtable exp_path;
	public static Hashtable exp_ctrl;
	public static Hashtable exp_targ;
	public static Hashtable exp_org;
	public static Hashtable exp_def;

	/**
	 * Returns false when the URL is malformed, the stream cannot be opened or read() fails
	 * partway.
	 */
	public static boolean init()
	{
		try
		{
			url = new URL(expression_table_URL);
			BufferedReader read = new BufferedReader(new InputStreamReader(url.openStream()));
			boolean complete = read(read);
			read.close();
			return complete;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false when the stream fails partway.
	 */
	public static boolean read(BufferedReader in)
	{
		String entry = null;
		String title = null;
		String control = null;
		String target = null;
		String url = null;
		String org = null;
		// These flags track which multi-line field is open, so continuation lines go to the
		// CONTROL text or the TARGET text.
		boolean doing_control = false;
		boolean doing_target = false;

		exp_path = new Hashtable();
		exp_ctrl = new Hashtable();
		exp_targ = new Hashtable();
		exp_def = new Hashtable();
		exp_org = new Hashtable();

		exps = new ArrayList();

		ExpDBIndex_Mgr.in = in;

		String data = "";

		try
		{
			while ((data = ExpDBIndex_Mgr.in.readLine()) != null)
			{

				if (data.indexOf("ENTRY") == 0)
				{
					entry = data.substring(12);
				}
				else if (data.indexOf("DEFINITION") == 0)
				{
					title = data.substring(12);

				}
				else if (data.indexOf("CONTROL") == 0)
				{
					doing_control = true;
					control = data.substring(12);

				}
				else if (data.indexOf("TARGET") == 0)
				{
					doing_control = false;
					doing_target = true;
					target = data.substring(12);

				}
				else if (data.indexOf("FTP") == 0)
				{
					// Keeps what follows the split marker, so "x/kegg/expression/a/b.txt" yields
					// temp[1] "a/b.txt"; with no marker the record gets no path.
					String[] temp = data.substring(12).split("kegg/expression/");

					if (temp.length > 1)
					{
						url = BASEURL_OF_DATA + temp[1];
					}
				}
				else if (data.indexOf("ORGANISM") == 0)
				{
					org = data.substring(12);

				}
				else if (data.indexOf("            ") == 0)
				{
					if (doing_control)
					{

						control += " " + data.substring(12);
					}
					else if (doing_target)
					{

						target += " " + data.substring(12);
					}
					else
					{
						continue;
					}

				}
				else if (data.indexOf("CONTACT") == 0)
				{
					doing_target = false;
					continue;
				}
				else if (data.indexOf("///") == 0)
				{
					doing_control = false;
					doing_target = false;
					// Entries whose ID starts with "exn" are parsed but not recorded; every field
					// is reset afterwards so no value carries into the next record.
					if (entry.indexOf("exn") != 0)
					{
						exps.add(entry);
						exp_def.put(entry, title);
						exp_ctrl.put(entry, control);
						exp_targ.put(entry, target);
						exp_org.put(entry, org);
						// Only entries that had an FTP line get a path.
						if (url != null) exp_path.put(entry, url);

					}
					entry = null;
					title = null;
					control = null;
					target = null;
					url = null;
					org = null;
				}

			}

			createList(exps);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies the IDs in order into experiments, the array the selector dialog lists.
	 */
	private static void createList(ArrayList exprmnts)
	{
		int count = exprmnts.size();
		experiments = new String[count];

		for (int i = 0; i < count; i++)
		{
			experiments[i] = (String)exprmnts.get(i);
		}
	}


	/**
	 * Each getter returns "" for a null or empty name and null for an ID that is not in its table.
	 */
	public static String getExpOrg(String name)
	{
		if (name == null || name.length() == 0)
		{
			return "";
		}
		return (String)exp_org.get(name);
	}

	public static String getExpDef(String name)
	{
		if (name == null || name.length() == 0)
		{
			return "";
		}
		return (String)exp_def.get(name);
	}

	public static String getExpControllInfo(String name)
	{
		if (name == null || name.length() == 0)
		{
			return "";
		}
		return (String)exp_ctrl.get(name);
	}

	public static String getExpTargetInfo(String name)
	{
		if (name == null || name.length() == 0)
		{
			return "";
		}
		return (String)exp_targ.get(name);
	}

}
