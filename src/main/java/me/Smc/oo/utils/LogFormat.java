package me.Smc.oo.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats log lines as "[date] [LEVEL] message", followed by the stack trace when there is one.
 * Used by the overlay's and the updater's logs.
 */
public class LogFormat extends Formatter {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Formats one log record.
	 * @param record The record to format
	 * @return The formatted line(s)
	 */
	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(dateFormat.format(new Date(record.getMillis()))).append("] ");
		builder.append("[").append(record.getLevel().getName()).append("] ");
		builder.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(trace));
			builder.append(trace.toString());
		}
		return builder.toString();
	}

}
