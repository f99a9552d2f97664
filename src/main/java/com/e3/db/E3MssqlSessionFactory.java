package com.e3.db;

import com.e3.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Session factory of the e3standard and g3 start modes: WEB-INF/config/e3mssqldb.config.xml with
 * the same hbm/e3 mappings as the mini mode.
 */
public class E3MssqlSessionFactory {

	private static SessionFactory sessionFactory;

	/**
	 * Returns null until init() has completed.
	 */
	public static SessionFactory getSessionFactory(){
		return sessionFactory;
	}

	public static void init() throws Exception{
		String configPath = ServerConfig.WEBINF_PATH+"/config";
		File configFile = new File(configPath + "/e3mssqldb.config.xml");
		if (!configFile.exists()) {
			System.out.println("mssql配置文件不存在.");
			throw new FileNotFoundException(
					"e3mssqldb.config.xml not found in config path");
		}

		Configuration cfg = new Configuration();
		cfg.configure(configFile);
		cfg.addDirectory(new File(ServerConfig.WEBINF_PATH+"/hbm/e3"));
		sessionFactory = cfg.buildSessionFactory();
	}
}
