package com.e3.db;

import com.e3.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Session factory of the BOP database that the g3 start mode synchronises with (only when
 * ServerConfig.ISSYNBOP): WEB-INF/config/bopdb.config.xml, whose own mapping entries name its
 * mappings; the hbm/bop directory is added when it exists.
 */
public class BopSessionFactory {

	private static SessionFactory sessionFactory;

	/**
	 * Returns null until init() has completed.
	 */
	public static SessionFactory getSessionFactory(){
		return sessionFactory;
	}

	public static void init() throws Exception{
		String configPath = ServerConfig.WEBINF_PATH+"/config";
		File configFile = new File(configPath + "/bopdb.config.xml");
		if (!configFile.exists()) {
			System.out.println("bop配置文件不存在.");
			throw new FileNotFoundException(
					"bopdb.config.xml not found in config path");
		}

		Configuration cfg = new Configuration();
		cfg.configure(configFile);
		File hbmDir = new File(ServerConfig.WEBINF_PATH+"/hbm/bop");
		if (hbmDir.isDirectory()) {
			cfg.addDirectory(hbmDir);
		}
		sessionFactory = cfg.buildSessionFactory();
	}
}
