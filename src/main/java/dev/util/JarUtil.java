package dev.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class JarUtil
{
	/**
	 * Writes the streams as entries of the JAR, replacing entries of the same names and keeping
	 * all others. The JAR is made when it does not exist.
	 */
	public static void updateJar(File aJar, InputStream[] aStreams, String[] anEntryNames) throws IOException
	{
		// Each copied entry is looked up here by name with a linear search. A name given twice
		// among the new entries makes putNextEntry throw for the duplicate.
		List names = Arrays.asList(anEntryNames);
		if (aJar.getAbsoluteFile().getParentFile() != null)
			aJar.getAbsoluteFile().getParentFile().mkdirs();
		// The new JAR is written beside the old one and takes its place once complete.
		File temp = new File(aJar.getAbsolutePath() + ".tmp");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
		try
		{
			if (aJar.exists())
			{
				ZipFile jar = new ZipFile(aJar);
				try
				{
					for (Enumeration entries = jar.entries(); entries.hasMoreElements();)
					{
						ZipEntry entry = (ZipEntry)entries.nextElement();
						if (!names.contains(entry.getName()))
						{
							// Only the old name is carried over. The data is recompressed with the
							// stream's defaults, so the old entry's sizes and method never clash
							// with the rewritten bytes.
							out.putNextEntry(new ZipEntry(entry.getName()));
							copy(jar.getInputStream(entry), out);
						}
					}
				}
				finally
				{
					jar.close();
				}
			}
			// Streams pair with names by index. The names array must be at least as long as the
			// streams array. Each stream is read to its end and left open.
			for (int i = 0; i < aStreams.length; i++)
			{
				out.putNextEntry(new ZipEntry(anEntryNames[i]));
				copy(aStreams[i], out);
			}
		}
		finally
		{
			out.close();
		}
		// The move happens only after out is closed. A write that throws therefore leaves the
		// existing JAR as it was.
		Files.move(temp.toPath(), aJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies the rest of the stream to the output; neither is closed.
	 */
	public static void copy(InputStream anInputStream, OutputStream anOutputStream) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int count; (count = anInputStream.read(buffer)) != -1;)
			anOutputStream.write(buffer, 0, count);
	}
}
