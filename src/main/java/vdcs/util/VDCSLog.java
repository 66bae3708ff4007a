/*
 * Turns debug messages into timestamped, typed lines that are appended to files in a log folder,
 * or printed to standard output. Calls run from log to logFile to save to saver. saver resolves
 * the path with toPath, creates a missing file and appends the bytes at its end. The public static
 * fields are shared settings read on each call. PATH_LOG is filled from the root path on first use
 * and then kept, so a later change to DIR_LOG applies only after PATH_LOG is set back to null.
 */
package vdcs.util;

import java.io.File;
import java.io.RandomAccessFile;

import vdcs.util.io.utilFile;

public class VDCSLog
{
	public static boolean ISLOG = true;

	public static boolean SYS_OUT = true;

	public static String PATH_LOG = null;

	public static String DIR_LOG = "log/";

	public static String EXT_LOG = ".log";

	public static String LF = "\r\n";

	public static String DEFAULT_TYPE = "note";

	public static String toPath(String filename)
	{
		if (PATH_LOG == null)
			PATH_LOG = DCS.PATH_ROOT + DIR_LOG;
		if (filename == null)
			filename = "{date}";
		filename = pathFilter(filename);
		return PATH_LOG + filename + EXT_LOG;
	}

	public static String pathFilter(String path)
	{
		return utilCommon.rv(path, "date", DCS.sys_date());
	}

	public static void log(Object msg)
	{
		log(VDCSLog.DEFAULT_TYPE, msg);
	}

	public static void log(String type, Object msg)
	{
		VDCSLog.logFile(null, type, msg);
	}

	public static void logFile(String filename, Object msg)
	{
		logFile(filename, VDCSLog.DEFAULT_TYPE, msg);
	}

	public static void logFile(String filename, String type, Object msg)
	{
		// Each entry reads time, tab, bracketed type, tab, message, for example
		// "<time>\t[note]\t<msg>"; arrays, trees and tables in the message are rendered by
		// object2string.
		String content = DCS.sys_time();
		content += "\t[" + type + "]\t";
		content += VDCSTest.object2string(msg);
		VDCSLog.save(filename, content);
	}
	
	public static void clear(String filename)
	{
		filename = toPath(filename);
		String content = "";
		utilFile.doFileWrite(filename, content);
	}

	public static void save(String filename, Object msg)
	{
		save(filename, msg, false);
	}

	public static void save(String filename, Object msg, boolean itime)
	{
		String content = "";
		if (itime)
		{
			content = VDCSLog.LF + VDCSLog.timeString();
		}
		content += String.valueOf(msg);
		content += VDCSLog.LF;
		VDCSLog.saver(filename, content, "rw");
	}

	public static void saver(String filename, String content, String mode)
	{
		// With file logging off, the content goes to the console only while SYS_OUT is true;
		// otherwise it is dropped.
		if (!VDCSLog.ISLOG)
		{
			if (SYS_OUT)
			{
				sys(content);
			}
		}
		else
		{
			String filepath = toPath(filename);
			String charset = utilCommon.CHARSET;
			File f = new File(filepath);
			// A failed create is only printed. The isFile and canWrite check below then sends the
			// content to the console instead.
			if (!f.exists())
			{
				try
				{
					f.createNewFile();
				}
				catch (Exception e)
				{
					sys(VDCSException.getStackTrace(e, filepath), true);
				}
			}
			if ((f.isFile()) && (f.canWrite()))
			{
				try
				{
					RandomAccessFile raf = new RandomAccessFile(f, mode);
					// Seeking to the current length makes every write an append, so earlier
					// entries in the file are kept.
					raf.seek(raf.length());
					byte[] _buffer = content.getBytes(charset);
					raf.write(_buffer);
					raf.close();
				}
				catch (Exception e)
				{
					sys(VDCSException.getStackTrace(e, filepath), true);
				}
			}
			else
			{
				sys(content);
			}
		}
	}

	public static void sys(Object msg)
	{
		sys(msg, false);
	}

	public static void sys(Object msg, boolean itime)
	{
		// The printed text always starts with LF, and with itime the bracketed timestamp line
		// comes before the message.
		Object o = itime ? VDCSLog.timeString() + msg : msg;
		System.out.println(VDCSLog.LF + o);
	}

	public static String timeString()
	{
		return "[" + DCS.sys_time() + "]" + VDCSLog.LF;
	}
}
