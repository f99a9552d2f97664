/*
 * Reads a user's contact groups, contacts and a contact's group links, and raises birthday
 * reminders. The three readers each wrap one PersonAddressListDao call in a session of their own.
 * hintBirthDay reads the DAO's birthday list in one session and closes it. It then filters that
 * list in memory by today's month and day and hands all resulting reminders to AttentionProxy in a
 * single call.
 */
package com.e3.model.personaddresslist;

import com.e3.Constants;
import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.PersonAddressListBase;
import com.e3.orm.e3.PersonAddressListGroupBase;
import com.e3.orm.e3.PersonAddressListGroupUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;

/**
 * 个人通讯录。Each method takes its own session from E3HibernateUtil and closes it in finally.
 */
public class PersonAddressListProxy {

	/**
	 * 用户的全部通讯组
	 */
	public List<PersonAddressListGroupBase> getAllGroup(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PersonAddressListDao dao = new PersonAddressListDao(session);
		try {
			return dao.getAllGroup(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户的全部联系人
	 */
	public List<PersonAddressListBase> getAllAddressList(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PersonAddressListDao dao = new PersonAddressListDao(session);
		try {
			return dao.getAllAddressList(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 联系人所在的通讯组关系
	 */
	public List<PersonAddressListGroupUser> getGroupByPerson(String pid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PersonAddressListDao dao = new PersonAddressListDao(session);
		try {
			return dao.getGroupByPerson(pid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 生日提醒：今天（月、日相同）过生日的联系人，给该联系人的所属用户发一条提醒
	 */
	public void hintBirthDay() throws Exception {
		// This is declared outside the try so the list outlives the session closed in the finally
		// block.
		List<PersonAddressListBase> birthdayList;
		Session session = E3HibernateUtil.getSession();
		PersonAddressListDao dao = new PersonAddressListDao(session);
		try {
			birthdayList = dao.getAllBirthdayList();
		} finally {
			E3HibernateUtil.closeSession();
		}

		// One timestamp is taken before the loop, so every reminder from one run carries the same
		// send date.
		Date now = new Date();
		// Only month and day are compared, so the year and time are ignored: a contact born on
		// today's month and day in any year matches.
		Calendar today = Calendar.getInstance();
		// One Calendar is reused for every contact; setTime overwrites it on each pass.
		Calendar birthday = Calendar.getInstance();
		List<AttentionBase> attentions = new ArrayList<AttentionBase>();
		for (PersonAddressListBase person : birthdayList) {
			birthday.setTime(person.getBirthday());
			// Both fields must match, and a different month or a different day skips the contact.
			// MONTH is zero-based on both sides, so the comparison stays consistent.
			if (birthday.get(Calendar.MONTH) != today.get(Calendar.MONTH)
					|| birthday.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
				continue;
			}
			String memo = "今天是" + person.getFname() + "的生日";
			AttentionBase attention = new AttentionBase();
			// Each reminder gets a fresh random UUID as its fid.
			attention.setFid(UUID.randomUUID().toString());
			attention.setTitle("生日提醒：" + person.getFname());
			attention.setMemo(memo);
			attention.setContent(memo);
			attention.setMessagetype(Constants.ATTENTION_BIRTHDAY);
			// relateId points back to the contact's fid.
			attention.setRelativeId(person.getFid());
			attention.setSenddate(now);
			// Sender and recipient are both the user who owns the contact.
			attention.setSenderid(person.getUserId());
			attention.setUserid(person.getUserId());
			attention.setUrl("");
			attentions.add(attention);
		}
		// AttentionProxy is called only when at least one contact matched; on a day with no
		// birthdays nothing is sent.
		if (!attentions.isEmpty()) {
			new AttentionProxy().sendAttention(attentions);
		}
	}
}
