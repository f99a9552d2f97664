package com.e3.manager;

import com.e3.config.ServerConfig;
import com.e3.pubsub.Menu;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 菜单管理: the whole menu, read once from WEB-INF/config/menu.xml (nested menu elements with id,
 * name and url attributes).
 */
public class MenuManager {

	private final Menu rootMenu = new Menu();

	public MenuManager() throws Exception {
		Document doc = new SAXReader().read(new File(ServerConfig.WEBINF_PATH + File.separator + "config"
				+ File.separator + "menu.xml"));
		rootMenu.setId("root");
		rootMenu.setName(ServerConfig.APPTITLE);
		addChildren(rootMenu, doc.getRootElement());
	}

	@SuppressWarnings("unchecked")
	private void addChildren(Menu parent, Element parentE) {
		for (Element menuE : (List<Element>) parentE.elements("menu")) {
			Menu menu = new Menu();
			menu.setId(menuE.attributeValue("id"));
			menu.setName(menuE.attributeValue("name"));
			menu.setUrl(menuE.attributeValue("url"));
			addChildren(menu, menuE);
			parent.getChildrenMenu().add(menu);
		}
	}

	/** The whole menu (admin's); its children are the top menus. */
	public Menu getRootMenu() {
		return rootMenu;
	}
}
