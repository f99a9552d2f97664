package com.e3.model.logon;

import com.e3.db.E3HibernateUtil;
import com.e3.model.manager.AccountDao;
import com.e3.orm.e3.AccountBase;
import com.e3.utils.EncodeUtil;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * 登录验证. Stored passwords are the Base64 text (EncodeUtil) of the plain password, so the given
 * password is encoded and compared exactly, letter case included.
 */
public class LogonProxy {

	/**
	 * The active account (state 1) of this name when the password matches, otherwise null.
	 */
	public AccountBase checkLogon(String account, String password) throws Exception {
		if (StringUtils.isEmpty(account) || password == null) {
			return null;
		}
		AccountBase accountBase = null;
		try {
			Session session = E3HibernateUtil.getSession();
			AccountDao dao = new AccountDao(session);
			accountBase = dao.getAccountByName(account);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return checkPassword(accountBase, password);
	}

	/**
	 * For the trial: the account of this name unless it is forbidden, when the password matches,
	 * otherwise null. The caller checks the state of the HR user.
	 */
	public AccountBase checkLogonByTrial(String account, String password) throws Exception {
		if (StringUtils.isEmpty(account) || password == null) {
			return null;
		}
		AccountBase accountBase = null;
		try {
			Session session = E3HibernateUtil.getSession();
			AccountDao dao = new AccountDao(session);
			accountBase = dao.getAccountByNameByTrial(account);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return checkPassword(accountBase, password);
	}

	private AccountBase checkPassword(AccountBase accountBase, String password) throws Exception {
		if (accountBase != null && StringUtils.equals(accountBase.getPasswd(), EncodeUtil.encodeBase64(password))) {
			return accountBase;
		}
		return null;
	}
}
