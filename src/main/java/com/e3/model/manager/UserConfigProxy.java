package com.e3.model.manager;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AuthorGroup;
import com.e3.orm.e3.AuthorGroupMoudle;
import com.e3.pubsub.Menu;
import com.e3.pubsub.UserConfig;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

/**
 * 用户配置: the default topic and the part of the whole menu that the user's author groups grant.
 */
public class UserConfigProxy {

	public UserConfig getUserConfig(String userId) throws Exception {
		Set<String> moudleIds = new HashSet<String>();
		try {
			Session session = E3HibernateUtil.getSession();
			AccountDao dao = new AccountDao(session);
			for (AuthorGroup group : dao.getGroupByUserId(userId)) {
				for (AuthorGroupMoudle moudle : dao.getGroupMoudle(group.getFid())) {
					moudleIds.add(moudle.getMoudleId());
				}
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
		UserConfig userConfig = new UserConfig();
		userConfig.setTopic(Constants.TOPIC_TYPE_DEFAULT);
		userConfig.setMenu(grantedMenu(E3Server.getInstance().getMenuManager().getRootMenu(), moudleIds));
		return userConfig;
	}

	/**
	 * A copy of the menu holding each child that is granted (with all below it) and each child
	 * that has a granted menu somewhere below it (with only those parts).
	 */
	private Menu grantedMenu(Menu menu, Set<String> moudleIds) {
		Menu copy = new Menu();
		copy.setId(menu.getId());
		copy.setName(menu.getName());
		copy.setUrl(menu.getUrl());
		for (Menu child : menu.getChildrenMenu()) {
			if (moudleIds.contains(child.getId())) {
				copy.getChildrenMenu().add(child);
			} else {
				Menu childCopy = grantedMenu(child, moudleIds);
				if (!childCopy.getChildrenMenu().isEmpty()) {
					copy.getChildrenMenu().add(childCopy);
				}
			}
		}
		return copy;
	}
}
