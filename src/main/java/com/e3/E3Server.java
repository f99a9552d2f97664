/*
 * Boots the whole server as a lazily created singleton. The first getInstance call runs init,
 * which loads configuration, opens database sessions for the configured start mode, warms the HR
 * cache, validates registration and sets the search root. Any failure stops the JVM with exit code
 * -1. It then builds the session, plugin and menu managers, the timing and navigation managers and
 * the stop listener, keeping them in static fields that the getters return.
 */
package com.e3;

import com.e3.config.ServerConfig;
import com.e3.db.BopSessionFactory;
import com.e3.db.DbHibernateUtils;
import com.e3.db.E3MssqlSessionFactory;
import com.e3.db.E3MysqlSessionFactory;
import com.e3.manager.MenuManager;
import com.e3.manager.NavigateManager;
import com.e3.manager.PluginManager;
import com.e3.manager.ServerStop;
import com.e3.manager.SessionManager;
import com.e3.manager.TimingManager;
import com.e3.model.hr.HrCache;
import com.e3.regist.RegistException;
import com.e3.regist.RegistModifySystemDateException;
import com.e3.regist.Register;
import com.e3.regist.RegisterFactory;
import com.e3.utils.LogUtil;
import com.honry.Zipper;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class E3Server {

    private static final Log log = LogFactory.getLog(E3Server.class);

    private static E3Server e3Server = null;

    private static SessionManager sessionManager;

    private static PluginManager pluginManager;

    private static MenuManager menuManager;

    private static Register register;

    private static TimingManager timingManager;

    // 标识是否已经初始化
    private static Boolean hasInit = false;


    private E3Server() {
        init();
    } // private E3Server()

    public static TimingManager getTimingManager() {
        return timingManager;
    } // public static TimingManager getTimingManager()

    public void init() {

        // The flag is set before any step runs, so a second init call returns at once instead of
        // repeating startup.
        synchronized (hasInit) {
            if (hasInit) {
                return;
            } else {
                hasInit = true;
            }
        }

        log.debug("server path : " + ServerConfig.WEBINF_PATH);

        try {

            // Configuration must load first because the later steps read ServerConfig values such
            // as START_MODE, properties and HOMEPATH.
            initConfig();

            initHibernate();

            initHr();

            initRegist();

            initSoyListener();

            initWorkflowEngineer();

        } catch (RegistModifySystemDateException rse) {
            log.error("e3server system time modified");
            System.exit(-1);
        } catch (RegistException re) {
            log.error("e3server regist failed");
            re.printStackTrace(LogUtil.getErrorStream(log));
            System.exit(-1);
        } catch (Exception e) {
            log.error("部分内容初始化错误，服务将退出");
            e.printStackTrace(LogUtil.getErrorStream(log));
            System.exit(-1);
        }


        try {

            // This phase runs only when every step above succeeded, since each failure there exits
            // the process.
            sessionManager = new SessionManager();

            pluginManager = new PluginManager();

            menuManager = new MenuManager();
            timingManager = TimingManager.getInstance();

            NavigateManager.getInstance().init();

        } catch (RegistModifySystemDateException rse) {
            log.error("e3server system time modified");
            System.exit(-1);
        } catch (RegistException re) {
            log.error("e3server regist failed");
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            log.error("E3Server 初始化失败，服务将退出。");
            System.exit(-1);
        }

        try {
            // The start message below prints only if the stop listener starts without throwing.
            ServerStop.getInstance().listening();
            System.out.println("ServerStop succeed");
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            log.error("E3 Server Start Failed");
            System.exit(-1);
        }
        System.out.println("E3 Server Start succeed");
    } // public void init();


    /**
     * The method is synchronized, so a first caller builds and fully initializes the server while
     * later callers wait and then receive the same instance.
     */
    public static synchronized E3Server getInstance() {
        if (e3Server != null) {
            return e3Server;
        }

        e3Server = new E3Server();

        return e3Server;
    } // public static E3Server getInstance();


    public SessionManager getSessionManager() {
        return sessionManager;
    } // public SessionManager getSessionManager()

    public PluginManager getPluginManager() {
        return pluginManager;
    } // public PluginManager getPluginManager()


    public MenuManager getMenuManager() {
        return menuManager;
    } // public MenuManager getMenuManager()


    public Register getRegister() {
        return register;
    } // public Register getRegister()


    /**
     * 初始化配置文件
     *
     * @throws Exception
     */
    private void initConfig() throws Exception {
        ServerConfig.init();
    } // private void initConfig()

    /**
     * 初始化工作流引擎配置，当前无需处理
     *
     * @throws Exception
     *
     */
    private void initWorkflowEngineer() throws Exception {
    } // private void initWorkflowEngineer()

    /**
     * 初始化注册器
     *
     * @throws Exception
     */
    private void initRegist() throws Exception {

        // The factory must be initialized before getRegister is called. A registration failure
        // from register.init reaches init, which logs it and exits.
        RegisterFactory factory = RegisterFactory.getInstance();

        factory.init();

        register = factory.getRegister();

        register.init();

    } // private void initRegist()


    /**
     * 加载和初始化hibernate
     *
     * @throws Exception
     */
    private void initHibernate() throws Exception {

        // A start mode outside the three known codes builds no session factory but still reaches
        // the t6comm check.
        switch (ServerConfig.START_MODE) {
            case Constants.E3_STARTMODE_MINI:
                // 初始化session factory
                E3MysqlSessionFactory.init();
                break;
            case Constants.E3_STARTMODE_STANDARD:
                // 初始化session factory
                E3MssqlSessionFactory.init();
                break;
            case Constants.E3_STARTMODE_BOP:
                // 初始化session factory
                E3MssqlSessionFactory.init();
                // In BOP mode with ISSYNBOP false, this returns early and skips both the BOP
                // session factory and the t6comm setup below.
                if (!ServerConfig.ISSYNBOP) {
                    return;
                }
                BopSessionFactory.init();
                break;
            default:
                break;
        }

        // new Boolean(String) is true only for "true" in any letter case, so an absent property,
        // which is null, leaves this setup off.
        if (new Boolean(ServerConfig.getProperty("t6comm"))) {
            DbHibernateUtils hibernateUtils = DbHibernateUtils.getInstance();
            hibernateUtils.init();
        }
    }// private void initHibernate()


    /**
     * Nothing in init assigns this field, so getZipper returns null until setZipper has been
     * called.
     */
    private Zipper zipperServer;

    public Zipper getZipper() {
        return zipperServer;
    }

    public void setZipper(Zipper zipper) {
        this.zipperServer = zipper;
    }


    /**
     * 初始化专用人员缓存sql
     *
     * @throws Exception
     */
    private void initHr() throws Exception {
        HrCache.getInstance().init();
    }// private void initHr()

    // 设置检索库根目录
    private void initSoyListener() throws Exception{
        // The search root is HOMEPATH followed by db and search. For example, HOMEPATH "/opt/app"
        // on a slash-separated system gives "/opt/app/db/search".
        System.setProperty("DBBASE", ServerConfig.HOMEPATH+File.separator+"db"+File.separator+"search");
    }


}
