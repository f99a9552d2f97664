/*
 * Stand-in for the multipart form reader that came with the WebOffice plug-in (not part of this
 * source tree). Written from its caller (WebOfficeAction.saveSignature): parses the request with
 * commons-fileupload in the constructor; text fields are decoded in the request's character
 * encoding (UTF-8 when none is set). Missing fields and files give "" (and 0, null).
 */
package DBstep;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class iFileUpLoad2000 {

	private final Map<String, String> fields = new HashMap<String, String>();
	private final Map<String, FileItem> files = new HashMap<String, FileItem>();

	public iFileUpLoad2000(HttpServletRequest request) throws Exception {
		String charset = request.getCharacterEncoding() == null ? "UTF-8"
				: request.getCharacterEncoding();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		for (FileItem item : upload.parseRequest(request)) {
			if (item.isFormField()) {
				if (!fields.containsKey(item.getFieldName()))
					fields.put(item.getFieldName(), item.getString(charset));
			} else if (item.getName() != null && item.getName().length() > 0
					&& !files.containsKey(item.getFieldName())) {
				files.put(item.getFieldName(), item);
			}
		}
	}

	/** value of a text field */
	public String Request(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	/** client file name of a file field, without its directory */
	public String FileName(String name) {
		FileItem item = files.get(name);
		if (item == null)
			return "";
		String fileName = item.getName();
		return fileName.substring(Math.max(fileName.lastIndexOf('/'),
				fileName.lastIndexOf('\\')) + 1);
	}

	/** extension of the client file name, with its dot (".png"); "" when it has none */
	public String ExtName(String name) {
		String fileName = FileName(name);
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	public int FileSize(String name) {
		FileItem item = files.get(name);
		return item == null ? 0 : (int) item.getSize();
	}

	public byte[] FileBody(String name) {
		FileItem item = files.get(name);
		return item == null ? null : item.get();
	}
}
