package com.e3.mobile;

import com.e3.db.E3HibernateUtil;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.userset.UserSetProxy;
import com.e3.orm.e3.HrUserExt;

import java.util.UUID;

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

	/** A client with no web session: the phone app. */
	public static Client client() throws Exception {
		return new Client(WebApp.start());
	}
}
