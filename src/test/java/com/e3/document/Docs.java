package com.e3.document;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

/** Users, document types and small checks for the document tests. */
final class Docs {

	private Docs() {
	}

	/** A new user in the root unit "0" (through the program's HR proxy), logged on; its id is user(client). */
	static Client user(String name) throws Exception {
		String id = WebApp.newUser(null, name, null, false);
		Client c = WebApp.logon(id, "000000");
		IDS.put(c, id);
		return c;
	}

	private static final java.util.Map<Client, String> IDS = new java.util.HashMap<Client, String>();

	static String id(Client c) {
		return IDS.get(c);
	}

	/** A new html document type through the type screen (prefix "E3〔", suffix "〕号"); returns its id. */
	static String type(Client admin, String name) throws Exception {
		admin.post("/documenttype.do?op=saveDocumentType", "fname", name, "rnprefix", "E3〔", "rnsuffix", "〕号", "docType", "0",
				"redheadContent", "<h1>红头 {文号}</h1>", "content", "<input id=\"sno\" value=\"\">", "signId", "");
		return WebApp.find("fid:\"([^\"]+)\",fname:\"[^\"]*\"", admin.post("/documenttype.do?op=getTypesSetList", "fname", name));
	}

	/** form fields (name, value, …): the base ones, with those named in more replaced or added */
	static String[] fields(String[] base, String... more) {
		java.util.List<String> all = new java.util.ArrayList<String>(java.util.Arrays.asList(base));
		for (int i = 0; i < more.length; i += 2) {
			int at = all.indexOf(more[i]);
			if (at % 2 == 0) {
				all.set(at + 1, more[i + 1]);
			} else {
				all.add(more[i]);
				all.add(more[i + 1]);
			}
		}
		return all.toArray(new String[0]);
	}
}
