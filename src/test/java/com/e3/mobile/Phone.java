package com.e3.mobile;

import com.e3.db.E3HibernateUtil;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.manager.AccountProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.orm.e3.HrUserExt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/** The phone app's side: users made through the HR proxy (as HR's saveUser does), calls over HTTP. */
public class Phone {

	/** A user in unit "0" with account = user id, password "000000", a mobile number and a signature; returns the id. */
	public static String newUser(String name, boolean useMobile) throws Exception {
		String id = WebApp.newUser(null, name, "13800000000", useMobile);
		HrUserExt ext = new HrUserExt();
		ext.setFid(UUID.randomUUID().toString());
		ext.setUserId(id);
		ext.setIsfirst(false);
		ext.setSigningMessages("签名" + id);
		new UserSetProxy().saveHrUserExt(ext);
		return id;
	}

	/** One SQL insert through the program's session, for rows the phone reads that the tests make without a screen. */
	public static void sql(String insert, Object... values) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			SQLQuery q = session.createSQLQuery(insert);
			for (int i = 0; i < values.length; i++) {
				q.setParameter(i, values[i]);
			}
			q.executeUpdate();
			E3HibernateUtil.commitTransaction();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The phone app: each call is made from the phone of the user that its userId or server_nonce names (else of the
	 * last one, as are GETs without a userId), logged on by mobile/account with that user's account and password 000000 (admin's: admin).
	 */
	public static Client client() throws Exception {
		final String base = WebApp.start();
		return new Client(base) {
			private final Map<String, Client> phones = new HashMap<String, Client>();
			private Client last = new Client(base);

			@Override
			public String get(String path) throws Exception {
				String id = StringUtils.substringBefore(StringUtils.substringAfter(path, "userId="), "&");
				return answer((id.isEmpty() ? last : phoneOf("userId", id)).get(path));
			}

			@Override
			public String post(String path, String... fields) throws Exception {
				return answer(phoneOf(fields).post(path, fields));
			}

			@Override
			public String upload(String path, String field, String fileName, byte[] data, String... fields) throws Exception {
				return answer(phoneOf(fields).upload(path, field, fileName, data, fields));
			}

			private Client phoneOf(String... fields) throws Exception {
				for (int i = 0; i < fields.length; i += 2) {
					String id = fields[i + 1];
					if (fields[i].equals("userId") || fields[i].equals("server_nonce")) {
						if (!phones.containsKey(id)) {
							Client phone = new Client(base);
							phone.post("/mobile/account.do?op=logon", "username", new AccountProxy().getAccountByUserId(id).get(0).getAccount(),
									"password", "admin".equals(id) ? "admin" : "000000");
							phones.put(id, phone);
						}
						last = phones.get(id);
					}
				}
				return last;
			}

			private String answer(String r) {
				status = last.status;
				location = last.location;
				bytes = last.bytes;
				return r;
			}
		};
	}
}
