package com.e3.mobile;

import com.e3.db.E3HibernateUtil;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.hr.HrProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserExt;

import java.util.Date;
import java.util.UUID;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/** The phone app's side: users made through the HR proxy (as HR's saveUser does), calls over HTTP. */
public class Phone {

	/** A user in unit "0" with account = user id, password "pw"; returns the id. */
	public static String newUser(String name, boolean useMobile) throws Exception {
		WebApp.start();
		String id = "m" + UUID.randomUUID().toString().substring(0, 8);
		HrUser user = new HrUser();
		user.setFid(id);
		user.setFname(name);
		user.setUserNo(id);
		user.setPinyin(id);
		user.setMobilePhone("13800000000");
		user.setState(true);
		HrUnitUser unitUser = new HrUnitUser();
		unitUser.setFid(UUID.randomUUID().toString());
		unitUser.setUnitId("0");
		unitUser.setUserId(id);
		unitUser.setIsUsed(true);
		unitUser.setStartDate(new Date());
		AccountBase account = new AccountBase();
		account.setFid(UUID.randomUUID().toString());
		account.setAccount(id);
		account.setPasswd("cHc="); // "pw", as EncodeUtil stores it
		account.setState(1);
		account.setUserId(id);
		account.setUseMobile(useMobile);
		account.setUseSpark(false);
		HrUserExt ext = new HrUserExt();
		ext.setFid(UUID.randomUUID().toString());
		ext.setUserId(id);
		ext.setIsfirst(false);
		ext.setSigningMessages("签名" + id);
		new UserSetProxy().saveHrUserExt(ext);
		new HrProxy().saveNewUser(user, unitUser, account, null);
		return id;
	}

	/** Rows the phone reads but no joined screen writes yet: one SQL insert through the program's session. */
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
