package com.e3;

import com.e3.config.ServerConfig;
import com.e3.db.E3MysqlSessionFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * Seed loader, run by bin/start before the web application starts: builds the session factory
 * as the server does (so Hibernate creates or updates the schema from the mappings), then runs
 * the statements of the seed SQL file (separated by ";" at a line end; lines starting with "--"
 * are comments), which are written to be run again (INSERT IGNORE).
 * Arguments: the WEB-INF folder, the seed SQL file.
 */
public class E3Seed {

	public static void main(String[] args) throws Exception {
		ServerConfig.WEBINF_PATH = args[0];
		E3MysqlSessionFactory.init();
		final String sql = FileUtils.readFileToString(new File(args[1]), "UTF-8").replaceAll("(?m)^\\s*--.*$", "");
		Session session = E3MysqlSessionFactory.getSessionFactory().openSession();
		try {
			Transaction tx = session.beginTransaction();
			session.doWork(new Work() {
				public void execute(Connection connection) throws SQLException {
					Statement statement = connection.createStatement();
					for (String one : sql.split(";\\s*(\\n|$)")) {
						if (one.trim().length() > 0) {
							statement.execute(one);
						}
					}
					statement.close();
				}
			});
			tx.commit();
		} finally {
			session.close();
			E3MysqlSessionFactory.getSessionFactory().close();
		}
	}
}
