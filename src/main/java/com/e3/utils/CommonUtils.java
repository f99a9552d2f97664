package com.e3.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 常用工具: dates, text of HTML, escaping of user text, writing XML files.
 */
public class CommonUtils {

	/**
	 * 日期格式化; null for a null date.
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转日期; null for blank text, IllegalArgumentException when the text does not match
	 * the pattern.
	 */
	public static Date string2Date(String text, String pattern) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date of the form " + pattern + ": " + text, e);
		}
	}

	/** 本周一 (weeks run Monday to Sunday), as yyyy-MM-dd */
	public static String getFirstDayOfWeek() {
		return format(getFirstDayOfWeek(new Date()), "yyyy-MM-dd");
	}

	/** 本周日, as yyyy-MM-dd */
	public static String getLastDayOfWeek() {
		return format(getLastDayOfWeek(new Date()), "yyyy-MM-dd");
	}

	/** the Monday (00:00) of the week holding date */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar cal = dayStart(date);
		// DAY_OF_WEEK: Sunday 1 ... Saturday 7; days back to Monday
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return cal.getTime();
	}

	/** the Sunday (00:00) of the week holding date */
	public static Date getLastDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getFirstDayOfWeek(date));
		cal.add(Calendar.DATE, 6);
		return cal.getTime();
	}

	/** the first day (00:00) of the month holding date */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/** the last day (00:00) of the month holding date */
	public static Date getLastDayOfMonth(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	private static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * 取HTML的纯文本 (tags dropped, entities decoded, white space collapsed); "" for null.
	 */
	public static String getHtmlToText(String html) {
		if (html == null) {
			return "";
		}
		return Jsoup.parse(html).text();
	}

	/**
	 * The value of the first tagName field whose title is the given label in form HTML (text of a
	 * textarea, value attribute of an input); null if there is none.
	 */
	public static String parseHtml(String html, String tagName, String title) {
		if (html == null) {
			return null;
		}
		for (Element element : Jsoup.parse(html).getElementsByAttributeValue("title", title)) {
			if (element.tagName().equalsIgnoreCase(tagName)) {
				return element.val();
			}
		}
		return null;
	}

	/**
	 * Escapes text for a JavaScript/JSON string literal.
	 */
	public static String string2Json(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 特殊字符处理 before saving user text shown in pages: HTML special characters become
	 * entities and line breaks become &lt;br/&gt;. reverseOperationChar undoes it.
	 */
	public static String operationChar(String text) {
		if (text == null) {
			return null;
		}
		String s = StringUtils.replace(escapeMarkup(text), "\r\n", "<br/>");
		s = StringUtils.replace(s, "\r", "<br/>");
		return StringUtils.replace(s, "\n", "<br/>");
	}

	/** HTML special characters (&amp; &lt; &gt; " ') as entities; line breaks stay. */
	public static String escapeMarkup(String text) {
		return StringUtils.replaceEach(text, new String[] { "&", "<", ">", "\"", "'" },
				new String[] { "&amp;", "&lt;", "&gt;", "&quot;", "&#039;" });
	}

	/** Whether one of the values, as text, equals the value regardless of letter case. */
	public static boolean containsIgnoreCase(Object[] values, String value) {
		for (Object o : values) {
			if (o != null && value.equalsIgnoreCase(o.toString())) {
				return true;
			}
		}
		return false;
	}

	/** The text that operationChar was given. */
	public static String reverseOperationChar(String text) {
		if (text == null) {
			return null;
		}
		String s = StringUtils.replace(text, "<br/>", "\n");
		s = StringUtils.replace(s, "&#039;", "'");
		s = StringUtils.replace(s, "&quot;", "\"");
		s = StringUtils.replace(s, "&gt;", ">");
		s = StringUtils.replace(s, "&lt;", "<");
		return StringUtils.replace(s, "&amp;", "&");
	}

	/** Removes all white space (blanks, tabs, line breaks); "" for null. */
	public static String replaceBlank(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("\\s", "");
	}

	/** Writes the document to the file in the given encoding. */
	public static void writeXmlFile(File file, Document doc, String encoding) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(encoding);
		OutputStream out = new FileOutputStream(file);
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
		} finally {
			out.close();
		}
	}
}
