package com.e3;

import com.e3.config.ServerConfig;
import com.e3.db.E3HibernateUtil;
import com.e3.manager.ServerStop;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.apache.commons.io.FileUtils;

/**
 * Starts the server when the web application is deployed. The home folder (uploads, search
 * index, bin/conf/config.properties) is the system property e3.home, else the context-param
 * e3.home, else ~/e3home; a missing config.properties is copied there from
 * WEB-INF/config/config.properties. At the end of each request the thread's e3 session is closed, so
 * that no later request on the same thread inherits it.
 */
public class E3StartListener implements ServletContextListener, ServletRequestListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		String home = System.getProperty("e3.home", context.getInitParameter("e3.home"));
		if (home == null) {
			home = System.getProperty("user.home") + File.separator + "e3home";
		}
		ServerConfig.ROOTPATH = new File(context.getRealPath("/")).getPath();
		ServerConfig.WEBINF_PATH = new File(context.getRealPath("/WEB-INF")).getPath();
		ServerConfig.HOMEPATH = new File(home).getAbsolutePath();
		File conf = new File(ServerConfig.HOMEPATH, "bin" + File.separator + "conf" + File.separator + "config.properties");
		try {
			if (!conf.exists()) {
				FileUtils.copyFile(new File(ServerConfig.WEBINF_PATH, "config" + File.separator + "config.properties"), conf);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		E3Server.getInstance();
	}

	public void contextDestroyed(ServletContextEvent event) {
		ServerStop.getInstance().stop();
	}

	public void requestInitialized(ServletRequestEvent event) {
	}

	public void requestDestroyed(ServletRequestEvent event) {
		E3HibernateUtil.closeSession();
	}
}
