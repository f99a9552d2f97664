/*
 * Stand-in for the server half of the WebOffice message exchange (the real one comes with a
 * Windows-only browser plug-in and is not part of this source tree). Written from its callers
 * (WebOfficeAction.webOfficeServer, WebOfficeProxy.ExecuteRun); the packet format below is this
 * class's own, not the plug-in's, so a client has to speak this format.
 *
 * Packet (request and response have the same shape):
 *
 *   MSG <file length> <error text>\r\n      status line; the error text may be empty
 *   NAME=value\r\n                         one line per text field, in order (0 or more)
 *   \r\n                                   empty line ends the header block
 *   <file length bytes>                    the file body (none when the length is 0)
 *
 * The header block is UTF-8. In the error text, in names and in values, a backslash, CR, LF and
 * '=' are written as \\, \r, \n and \= (so values may hold line lists such as "a\r\nb\r\n").
 * Example request: "MSG 5 \r\nDBSTEP=DBSTEP\r\nOPTION=SAVEFILE\r\nRECORDID=42\r\n\r\nhello".
 * GetMsgByName gives "" for a field that is not there. Field order matters: on SAVEBOOKMARKS,
 * WebOfficeProxy takes the names of the fields from index 7 on (0-based) as the bookmark names.
 */
package DBstep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class iMsgServer2000 {

	private static final String CHARSET = "UTF-8";
	private static final String MAGIC = "MSG";

	/** text fields in packet order: names and values at the same index */
	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();
	private byte[] fileBody;
	private String error = "";

	/** reads the request body as a packet; a body that is not a packet leaves no fields */
	public void Load(HttpServletRequest request) {
		try {
			parse(IOUtils.toByteArray(request.getInputStream()));
		} catch (Exception e) {
			names.clear();
			values.clear();
			fileBody = null;
			System.out.println(e.toString());
		}
	}

	/** writes the current fields, error text and file body as a packet to the response */
	public void Send(HttpServletResponse response) {
		try {
			byte[] packet = MsgVariant();
			response.setContentType("application/octet-stream");
			response.setContentLength(packet.length);
			ServletOutputStream out = response.getOutputStream();
			out.write(packet);
			out.flush();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	/** the current fields, error text and file body encoded as a packet */
	public byte[] MsgVariant() {
		try {
			StringBuilder head = new StringBuilder();
			head.append(MAGIC).append(' ').append(MsgFileSize()).append(' ')
					.append(escape(error)).append("\r\n");
			for (int i = 0; i < names.size(); i++) {
				head.append(escape(names.get(i))).append('=')
						.append(escape(values.get(i))).append("\r\n");
			}
			head.append("\r\n");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(head.toString().getBytes(CHARSET));
			if (fileBody != null) {
				out.write(fileBody);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String GetMsgByName(String name) {
		int i = names.indexOf(name);
		return i < 0 ? "" : values.get(i);
	}

	/** sets a field: replaces the value of a field already there, else adds it at the end */
	public void SetMsgByName(String name, String value) {
		String v = value == null ? "" : value;
		int i = names.indexOf(name);
		if (i < 0) {
			names.add(name);
			values.add(v);
		} else {
			values.set(i, v);
		}
	}

	public int GetFieldCount() {
		return names.size();
	}

	/** name of the field at index (0-based, packet order) */
	public String GetFieldName(int index) {
		return index >= 0 && index < names.size() ? names.get(index) : "";
	}

	/** removes all text fields (not the error text nor the file body) */
	public void MsgTextClear() {
		names.clear();
		values.clear();
	}

	public void MsgError(String text) {
		error = text == null ? "" : text;
	}

	public byte[] MsgFileBody() {
		return fileBody;
	}

	public void MsgFileBody(byte[] body) {
		fileBody = body;
	}

	public int MsgFileSize() {
		return fileBody == null ? 0 : fileBody.length;
	}

	public void MsgFileClear() {
		fileBody = null;
	}

	/** writes the file body to path; false when there is no body or writing fails */
	public boolean MsgFileSave(String path) {
		if (fileBody == null) {
			return false;
		}
		try {
			FileUtils.writeByteArrayToFile(new File(path), fileBody);
			return true;
		} catch (IOException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	/** reads the file at path as the file body; false when it cannot be read */
	public boolean MsgFileLoad(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		try {
			fileBody = FileUtils.readFileToByteArray(file);
			return true;
		} catch (IOException e) {
			System.out.println(e.toString());
			return false;
		}
	}

	public void MakeDirectory(String path) {
		new File(path).mkdirs();
	}

	private void parse(byte[] packet) throws IOException {
		names.clear();
		values.clear();
		fileBody = null;
		error = "";
		int end = indexOf(packet, new byte[] { '\r', '\n', '\r', '\n' });
		if (end < 0) {
			throw new IOException("no message header");
		}
		String[] lines = new String(packet, 0, end, CHARSET).split("\r\n", -1);
		String[] status = lines[0].split(" ", 3);
		if (status.length < 2 || !MAGIC.equals(status[0])) {
			throw new IOException("not a message packet");
		}
		int size = Integer.parseInt(status[1]);
		if (size < 0 || end + 4 + size > packet.length) {
			throw new IOException("file body shorter than its length");
		}
		if (status.length > 2) {
			error = unescape(status[2], false)[0];
		}
		for (int i = 1; i < lines.length; i++) {
			String[] field = unescape(lines[i], true);
			SetMsgByName(field[0], field[1]);
		}
		if (size > 0) {
			fileBody = new byte[size];
			System.arraycopy(packet, end + 4, fileBody, 0, size);
		}
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case '\r': b.append("\\r"); break;
			case '\n': b.append("\\n"); break;
			case '=': b.append("\\="); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** undoes escape; with split, the first plain '=' parts name from value */
	private static String[] unescape(String s, boolean split) {
		String[] parts = { "", "" };
		StringBuilder b = new StringBuilder();
		int part = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 'r' ? '\r' : n == 'n' ? '\n' : n);
			} else if (c == '=' && split && part == 0) {
				parts[0] = b.toString();
				b.setLength(0);
				part = 1;
			} else {
				b.append(c);
			}
		}
		parts[part] = b.toString();
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern) {
		for (int i = 0; i + pattern.length <= data.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
