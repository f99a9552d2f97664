/*
 * Builds the Hibernate SessionFactory for the MySQL database from
 * WEB-INF/config/e3mysqldb.config.xml and the mapping files under WEB-INF/hbm/e3, and keeps it in
 * a static field. init must finish before getSessionFactory returns anything but null. If the
 * config file is missing, init throws FileNotFoundException before any Hibernate work is done.
 */
package com.e3.db;

import com.e3.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class E3MysqlSessionFactory {
	
	private static final Log log = LogFactory.getLog(E3MysqlSessionFactory.class);
	
	/**
	 * Stays null until init reaches buildSessionFactory; calling init again replaces it with a
	 * newly built factory.
	 */
	private static SessionFactory sessionFactory;
	
	public static SessionFactory getSessionFactory(){
		return sessionFactory;
	}
	
	public static void init() throws Exception{
		String configPath = ServerConfig.WEBINF_PATH+"/config";
		File configFile = new File(configPath + "/e3mysqldb.config.xml");
		//对configFile文件的存在性进行检查
		//文件不存在则抛出异常
		if (!configFile.exists()) {
			System.out.println("mysql配置文件不存在.");
			throw new FileNotFoundException(
					"e3mysqldb.config.xml not found in config path");
		}

		Configuration cfg = new Configuration();
		// 从实际的Hibernate配置文件进行配置：
		cfg.configure(configFile);
		// 数据库连接可由系统属性指定
		for (String k : new String[] { "hibernate.connection.url", "hibernate.connection.username", "hibernate.connection.password" })
			if (System.getProperty(k) != null) cfg.setProperty(k, System.getProperty(k));
		// 查询的count()按Integer读取
		cfg.addSqlFunction("count", new org.hibernate.dialect.function.ClassicCountFunction());
		// 从hbm目录加载映射文件
		cfg.addDirectory(new File(ServerConfig.WEBINF_PATH+"/hbm/e3"));
		sessionFactory = cfg.buildSessionFactory();
	}
}
