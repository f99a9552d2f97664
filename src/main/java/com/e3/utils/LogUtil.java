/*
 * Wraps a commons-logging Log in an autoflushing UTF-8 PrintStream; the inner stream buffers bytes
 * until a newline, then sends the buffered line to error or debug.
 */
package com.e3.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;

/**
 * Print streams into a log, e.g. e.printStackTrace(LogUtil.getErrorStream(log)): each line printed
 * becomes one log entry.
 */
public class LogUtil {

	/** Lines go to log.error. */
	public static PrintStream getErrorStream(Log log) {
		return stream(log, true);
	}

	/** Lines go to log.debug. */
	public static PrintStream getDebugStream(Log log) {
		return stream(log, false);
	}

	private static PrintStream stream(Log log, boolean error) {
		try {
			return new PrintStream(new LogOutputStream(log, error), true, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class LogOutputStream extends OutputStream {
		private final Log log;
		private final boolean error;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LogOutputStream(Log log, boolean error) {
			this.log = log;
			this.error = error;
		}

		@Override
		public void write(int b) {
			// A newline ends the line, and carriage returns are dropped, so both \r\n and \n line
			// ends give one entry without a trailing carriage return.
			if (b == '\n') {
				emit();
			} else if (b != '\r') {
				line.write(b);
			}
		}

		@Override
		public void close() {
			emit();
		}

		private void emit() {
			// Blank lines, and a close that follows a final newline, log nothing.
			if (line.size() == 0) {
				return;
			}
			String text;
			try {
				// The whole line is decoded at once, so multi-byte UTF-8 characters stay whole
				// although their bytes arrive one write at a time.
				text = line.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				text = line.toString();
			}
			line.reset();
			if (error) {
				log.error(text);
			} else {
				log.debug(text);
			}
		}
	}
}
