/*
 * Loads server settings into public static fields that other code reads directly. It reads
 * server.xml and the optional serverextra.xml from WEBINF_PATH/config, then config.properties from
 * HOMEPATH/bin/conf. serverextra.xml also fills a shared key/value map that getProperty reads.
 * Both path fields must be set before init is called. setProperty rewrites serverextra.xml on disk
 * but does not touch the map that getProperty reads.
 */
package com.e3.config;

import com.e3.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 服务端配置单元
 * 
 */
public class ServerConfig {
	/** log for this class */
	private final static Log log = LogFactory.getLog(ServerConfig.class);

	/**
	 * Filled by loadServerExtra with one entry per prop element that has a non-blank key. It is
	 * never cleared, so calling init again adds to or overwrites the earlier entries.
	 */
	private static Properties serverProps = new Properties();

	public static String HOMEPATH;

	public static String ROOTPATH;

	public static String WEBINF_PATH;

	public static String VERSION;

	public static String VERSION_APK;

	public static boolean ISSYNETALK;

	public static boolean ISSYNBOP;

	/**
	 * Set from the root mode attribute, compared without regard to case: e3mini gives 1,
	 * e3standard gives 2, g3 gives 3, and a missing or unknown value gives 1.
	 */
	public static int START_MODE;

	/**
	 * Taken from the mode attribute of serverextra.xml; init replaces an empty value with "t6".
	 */
	public static String REG_MODE;

	public static boolean SENDSMS;
	
	public static boolean STARTETALK;

	public static boolean ISDEV = false;

	public static String APPTITLE;

	public static String LOGOURL;

	public static String LOG_IO_CLEAR;

	public static String LOG_OPERATE_CLEAR;

	public static String UPLOADDIR;

	/**
	 * Holds the suffixlimit text split on "|", so "jpg|png" becomes {"jpg","png"}. It stays null
	 * when the upload element or its suffixlimit is missing or blank.
	 */
	public static String[] UPLOADSUFFIXLIMIT;

	/**
	 * 0 when sizelimit is missing or blank. When there is no upload element at all, it keeps its
	 * previous value.
	 */
	public static int UPLOADSIZELIMIT;
	
	public static String WEB_HOST;
	
	public static String WEB_PORT;

	public static void init() throws Exception {

		// If WEBINF_PATH is still null, string concatenation turns it into the literal text
		// "null", the file is not found, and init throws.
		String configFilePath = WEBINF_PATH + File.separator + "config";
		File configFile = new File(configFilePath + File.separator
				+ "server.xml");
		if (!configFile.exists()) {
			throw new FileNotFoundException(
					"E3's server.xml not found in config path");
		}

		SAXReader reader = new SAXReader();
		Document doc = reader.read(configFile);
		Element serverE = doc.getRootElement();

		String serverStartMode = serverE.attributeValue("mode");
		if (StringUtils.equalsIgnoreCase(serverStartMode, "e3mini")) {
			START_MODE = 1;
		} else if (StringUtils.equalsIgnoreCase(serverStartMode, "e3standard")) {
			START_MODE = 2;
		} else if(StringUtils.equalsIgnoreCase(serverStartMode, "g3")) {
			START_MODE = 3;
		}else {
			START_MODE = 1;
		}

		VERSION = serverE.elementText("version");
		VERSION_APK = serverE.elementText("versionapk");
		// server.xml must contain a synchronized element; otherwise element() returns null and
		// this call throws NullPointerException. Any value other than "true" (ignoring case),
		// including a missing one, gives false.
		String toBop = serverE.element("synchronized").elementText("tobop");
		ISSYNBOP = StringUtils.equalsIgnoreCase(toBop, "true");
		String toETalk = serverE.element("synchronized").elementText("toetalk");
		ISSYNETALK = StringUtils.equalsIgnoreCase(toETalk, "true");
		String startEtalk = serverE.elementText("startetalk");
		STARTETALK = StringUtils.equalsIgnoreCase(startEtalk, "true");

		// A missing or blank logioclear falls back to the string "7"; logoperateclear below works
		// the same way.
		if (serverE.element("logioclear") != null
				&& StringUtils.isNotBlank(serverE.elementText("logioclear"))) {
			LOG_IO_CLEAR = serverE.elementText("logioclear");
		} else {
			LOG_IO_CLEAR = "7";
		}

		if (serverE.element("logoperateclear") != null
				&& StringUtils.isNotBlank(serverE.elementText("logoperateclear"))) {
			LOG_OPERATE_CLEAR = serverE.elementText("logoperateclear");
		} else {
			LOG_OPERATE_CLEAR = "7";
		}
		if (serverE.element("upload") != null) {
			Element uploadE = serverE.element("upload");
			if (uploadE.element("dir") != null
					&& StringUtils.isNotBlank(uploadE.elementText("dir"))) {
				UPLOADDIR = uploadE.elementText("dir");
			} else {
				UPLOADDIR = "/uploads/";
			}

			if (uploadE.element("suffixlimit") != null
					&& StringUtils.isNotBlank(uploadE
							.elementText("suffixlimit"))) {
				UPLOADSUFFIXLIMIT = StringUtils.split(uploadE
						.elementText("suffixlimit"), "|");
			}

			if (uploadE.element("sizelimit") != null
					&& StringUtils.isNotBlank(uploadE.elementText("sizelimit"))) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, which aborts
				// init before the settings that follow are read.
				UPLOADSIZELIMIT = Integer.parseInt(uploadE
						.elementText("sizelimit"));
			} else {
				UPLOADSIZELIMIT = 0;
			}
		}

		APPTITLE = serverE.elementText("apptitle");

		log.debug("ServerCofnig : ");
		log.debug("StartMode--" + START_MODE);
		log.debug("Version--" + VERSION);
		log.debug("IsSynBop--" + ISSYNBOP);
		log.debug("IsSynEtalk--" + ISSYNETALK);
		log.debug("SendSms--" + SENDSMS);
		log.debug("StartEtalk--" + STARTETALK);
		log.debug("AppTitle--" + APPTITLE);

		// Order matters: loadServerExtra must run before the REG_MODE default and the logo lookup,
		// because it sets REG_MODE and fills serverProps. loadProperties then sets WEB_HOST,
		// WEB_PORT and SENDSMS.
		loadServerExtra();
		loadProperties();

		// When serverextra.xml gave no mode, the mode becomes "t6" and a "regist" entry is written
		// into serverextra.xml. The new entry goes only to the file, so getProperty("regist") does
		// not see it until the next init.
		if (StringUtils.isEmpty(REG_MODE)) {
			REG_MODE = "t6";
			setProperty("regist",
					"Y29tLmUzLnJlZ2lzdC50Ni5UNlJlZ2lzdGVy");
		}

		// The logo entry comes from serverextra.xml; when it is absent the default skin image path
		// is used.
		LOGOURL = getProperty("logo");
		if (StringUtils.isEmpty(LOGOURL)) {
			LOGOURL = "../images/skin/default/ind_logo.jpg";
		}
		

	}

	/**
	 * The FileInputStream constructor throws FileNotFoundException if config.properties is
	 * missing. The stream is closed in finally even when load fails.
	 */
	private static void loadProperties() throws IOException {
		Properties props = new Properties();
		FileInputStream fis = new FileInputStream(new StringBuffer().append(
				HOMEPATH).append(File.separator).append("bin").append(File.separator).append(
						"conf").append(File.separator).append("config.properties").toString());
		try {
			props.load(fis);
		} finally {
			fis.close();
		}
		
		
		WEB_HOST = props.getProperty("webHost");
		WEB_PORT = props.getProperty("webPort");
		// True only when smsStrat equals "true" ignoring case; a missing key gives false.
		SENDSMS = StringUtils.equalsIgnoreCase(props.getProperty("smsStrat"), "true");
	}

	private static void loadServerExtra() throws Exception {
		String configFilePath = WEBINF_PATH + File.separator + "config";
		File extraFile = new File(configFilePath + File.separator
				+ "serverextra.xml");
		// serverextra.xml is optional. Without it, REG_MODE and serverProps keep whatever they
		// held before.
		if (!extraFile.exists()) {
			return;
		}

		SAXReader reader = new SAXReader();
		Document doc = reader.read(extraFile);
		Element serverE = doc.getRootElement();
		REG_MODE = serverE.attributeValue("mode");

		Element extraE = serverE.element("extra");
		if (extraE != null) {
			// Props with a blank key are skipped, and a later duplicate key overwrites an earlier
			// one. A prop with no value attribute makes put throw, because Properties rejects null
			// values.
			List<Element> propEs = extraE.elements("prop");
			for (Element propE : propEs) {
				String key = propE.attributeValue("key");
				String value = "";
				if (StringUtils.isNotBlank(key)) {
					value = propE.attributeValue("value");
					serverProps.put(key, value);
				}
			}
		}
	}

	public static String getProperty(String key) {
		return serverProps.getProperty(key);
	}

	/**
	 * Reads serverextra.xml, sets the value on every prop whose key equals key, and appends a new
	 * prop only when none matched. It creates the extra element first if that element is missing,
	 * then writes the whole document back in UTF-8 through CommonUtils.writeXmlFile.
	 */
	public static void setProperty(String key, String value) throws Exception {
		String configFilePath = WEBINF_PATH + File.separator + "config";
		File extraFile = new File(configFilePath + File.separator
				+ "serverextra.xml");
		boolean hasKey = false;
		SAXReader reader = new SAXReader();
		Document doc = reader.read(extraFile);
		Element serverE = doc.getRootElement();
		Element extraE = serverE.element("extra");
		if (extraE != null) {
			List<Element> propEs = extraE.elements("prop");
			for (Element propE : propEs) {
				String keys = propE.attributeValue("key");
				if (StringUtils.equals(keys, key)) {
					propE.setAttributeValue("value", value);
					hasKey = true;
				}
			}
		}
		if (!hasKey) {
			if (extraE == null) {
				extraE = serverE.addElement("extra");
			}
			Element propN = extraE.addElement("prop");
			propN.addAttribute("key", key);
			propN.addAttribute("value", value);
		}
		

		CommonUtils.writeXmlFile(extraFile, doc, "UTF-8");
	}
}
