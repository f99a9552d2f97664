package com.e3.db;

import com.e3.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Sessions of the ERP databases, by name. init() (run by E3Server when the "t6comm" property is
 * true) builds the "t6" one from WEB-INF/config/t6db.config.xml, adding the hbm/t6 mappings when
 * that directory exists. Each database keeps one session per thread. The connection URL is the
 * system property e3.&lt;name&gt;db.url, else the config's; {home} and {webinf} in it name the home
 * folder and WEB-INF.
 */
public class DbHibernateUtils {

	private static final DbHibernateUtils instance = new DbHibernateUtils();

	private final Map<String, DbHibernateUtil> utils = new HashMap<String, DbHibernateUtil>();

	private DbHibernateUtils() {
	}

	public static DbHibernateUtils getInstance() {
		return instance;
	}

	public synchronized void init() throws Exception {
		utils.put("t6", new DbHibernateUtil(buildSessionFactory("t6")));
	}

	/**
	 * @throws IllegalStateException when init() has not built the named database
	 */
	public synchronized DbHibernateUtil getDbHibernateUtil(String name) {
		DbHibernateUtil util = utils.get(name);
		if (util == null) {
			throw new IllegalStateException("database " + name + " not initialized");
		}
		return util;
	}

	private SessionFactory buildSessionFactory(String name) throws Exception {
		String configPath = ServerConfig.WEBINF_PATH + "/config";
		File configFile = new File(configPath + "/" + name + "db.config.xml");
		if (!configFile.exists()) {
			System.out.println(name + "配置文件不存在.");
			throw new FileNotFoundException(name
					+ "db.config.xml not found in config path");
		}
		Configuration cfg = new Configuration();
		cfg.configure(configFile);
		String url = System.getProperty("e3." + name + "db.url", cfg.getProperty("hibernate.connection.url"));
		if (url != null) {
			cfg.setProperty("hibernate.connection.url",
					url.replace("{home}", ServerConfig.HOMEPATH).replace("{webinf}", ServerConfig.WEBINF_PATH));
		}
		File hbmDir = new File(ServerConfig.WEBINF_PATH + "/hbm/" + name);
		if (hbmDir.isDirectory()) {
			cfg.addDirectory(hbmDir);
		}
		return cfg.buildSessionFactory();
	}

	/**
	 * One database: a session per thread over its session factory.
	 */
	public static class DbHibernateUtil {

		private final SessionFactory sessionFactory;

		private final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

		DbHibernateUtil(SessionFactory sessionFactory) {
			this.sessionFactory = sessionFactory;
		}

		/**
		 * The open session of this thread, opened when there is none.
		 */
		public Session getSession() {
			Session session = threadSession.get();
			if (session == null || !session.isOpen()) {
				session = sessionFactory.openSession();
				threadSession.set(session);
			}
			return session;
		}

		/**
		 * Closes the session of this thread, if any; work not committed is rolled back.
		 */
		public void closeSession() {
			Session session = threadSession.get();
			threadSession.remove();
			if (session != null && session.isOpen()) {
				try {
					if (session.getTransaction().isActive()) {
						session.getTransaction().rollback();
					}
				} finally {
					session.close();
				}
			}
		}
	}
}
