package app.sync.log;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;


/**
 * The logger of the app. A message goes to logcat if its priority reaches the log level and to the open log file if it reaches the file log level. Priorities
 * and levels are those of {@link Log} ({@link Log#VERBOSE} to {@link Log#ERROR}), a level above {@link Log#ASSERT} (such as 8) logs nothing.
 * <p>
 * Log files live in the files dir of the app. {@link #open(Context, String, boolean)} opens a named log (e.g. "1-setup" gives "1-setup.log") that
 * {@link #openLog(Context, String)} reads back, {@link #open(Context, String)} starts a new numbered log in the "logs" dir, of which
 * {@link #setFileLogCount(Context, int)} keeps the newest ones.
 */
public final class Log2
{
	private final static String LOG_DIR = "logs";

	private final static String PRIORITIES = "VDIWEA";

	private static int sLogLevel = Log.VERBOSE;

	private static int sFileLogLevel = Log.VERBOSE;

	private static Writer sFileLog;


	private Log2()
	{
	}


	/**
	 * Opens the log file {@code name}.log in the files dir, closing the one that is open.
	 *
	 * @param append
	 *         Whether to append to an existing log rather than to start it anew.
	 */
	public static synchronized void open(Context context, String name, boolean append) throws IOException
	{
		open(new File(context.getFilesDir(), name + ".log"), append);
	}


	/**
	 * Opens a new log file {@code prefix}-<i>time</i>.log in the "logs" dir, closing the one that is open.
	 */
	public static synchronized void open(Context context, String prefix) throws IOException
	{
		File dir = new File(context.getFilesDir(), LOG_DIR);
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("can't create " + dir);
		}
		open(new File(dir, prefix + "-" + System.currentTimeMillis() + ".log"), false);
	}


	private static void open(File file, boolean append) throws IOException
	{
		close();
		sFileLog = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"));
	}


	/**
	 * Writes out what the open log file buffers.
	 */
	public static synchronized void flush() throws IOException
	{
		if (sFileLog != null)
		{
			sFileLog.flush();
		}
	}


	/**
	 * Closes the open log file, if any.
	 */
	public static synchronized void close() throws IOException
	{
		if (sFileLog != null)
		{
			try
			{
				sFileLog.close();
			}
			finally
			{
				sFileLog = null;
			}
		}
	}


	/**
	 * Returns an {@link InputStream} of the log file {@code fileName} (e.g. "1-setup.log") in the files dir, with all that has been logged to it so far.
	 */
	public static InputStream openLog(Context context, String fileName) throws IOException
	{
		flush();
		return new FileInputStream(new File(context.getFilesDir(), fileName));
	}


	/**
	 * Deletes the oldest logs of the "logs" dir, so that {@code count} of them are left.
	 */
	public static synchronized void setFileLogCount(Context context, int count)
	{
		File[] files = new File(context.getFilesDir(), LOG_DIR).listFiles();
		if (files == null || files.length <= count)
		{
			return;
		}
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File lhs, File rhs)
			{
				return Long.compare(rhs.lastModified(), lhs.lastModified());
			}
		});
		for (int i = count; i < files.length; ++i)
		{
			files[i].delete();
		}
	}


	/**
	 * Sets the lowest priority that goes to logcat.
	 */
	public static void setLogLevel(int level)
	{
		sLogLevel = level;
	}


	/**
	 * Sets the lowest priority that goes to the log file.
	 */
	public static void setFileLogLevel(int level)
	{
		sFileLogLevel = level;
	}


	public static void verbose(String tag, String message)
	{
		println(Log.VERBOSE, tag, message, null);
	}


	public static void verbose(String tag, String message, Throwable error)
	{
		println(Log.VERBOSE, tag, message, error);
	}


	public static void debug(String tag, String message)
	{
		println(Log.DEBUG, tag, message, null);
	}


	public static void debug(String tag, String message, Throwable error)
	{
		println(Log.DEBUG, tag, message, error);
	}


	public static void info(String tag, String message)
	{
		println(Log.INFO, tag, message, null);
	}


	public static void info(String tag, String message, Throwable error)
	{
		println(Log.INFO, tag, message, error);
	}


	public static void warn(String tag, String message)
	{
		println(Log.WARN, tag, message, null);
	}


	public static void warn(String tag, String message, Throwable error)
	{
		println(Log.WARN, tag, message, error);
	}


	public static void error(String tag, String message)
	{
		println(Log.ERROR, tag, message, null);
	}


	public static void error(String tag, String message, Throwable error)
	{
		println(Log.ERROR, tag, message, error);
	}


	private static void println(int priority, String tag, String message, Throwable error)
	{
		String text = error == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(error);
		if (priority >= sLogLevel)
		{
			Log.println(priority, tag, text);
		}
		synchronized (Log2.class)
		{
			if (sFileLog != null && priority >= sFileLogLevel)
			{
				try
				{
					sFileLog.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + PRIORITIES.charAt(priority - Log.VERBOSE)
						+ "/" + tag + ": " + text + "\n");
				}
				catch (IOException e)
				{
					Log.e("Log2", "can't write log file", e);
				}
			}
		}
	}
}
