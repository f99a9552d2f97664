/*
 * Tests the phone's contact endpoints end to end by posting forms through a test client and
 * checking for pieces of the XML they send back. The first test lists users, units and positions
 * for a new user. The second test stores an outside group, an outside person and a colleague group
 * straight through the DAO and the address-list proxy, then reads them back through the phone
 * endpoints. It then posts a note to a colleague and checks the stored note through ScheduleProxy.
 */
package com.e3.mobile;

import static org.junit.Assert.assertTrue;

import com.e3.db.E3CommonDao;
import com.e3.harness.Client;
import com.e3.model.inneraddresslist.InnerAddressListProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.InnerAddressListGroupBase;
import com.e3.orm.e3.InnerAddressListGroupUser;
import com.e3.orm.e3.NotePaperBase;
import com.e3.orm.e3.PersonAddressListBase;
import com.e3.orm.e3.PersonAddressListGroupBase;
import com.e3.orm.e3.PersonAddressListGroupUser;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** The phone's address book: users, units, positions, outside and personal groups; a note to a colleague. */
public class MobileContactTest {

	@Test
	public void listContacts() throws Exception {
		String a = Phone.newUser("通讯甲", true);
		Client c = Phone.client();
		// Each endpoint gets the acting user as userId. The response is passed to assertTrue as
		// the message, so a failure shows the whole reply.
		String r = c.post("/mobile/contact.do?op=findAllHrUser", "userId", a);
		// The user's name must come right after its id in the same entry, along with the phone
		// number, the signature and the unit name that the response is expected to carry.
		assertTrue(r, r.contains("success") && r.contains("<userId><![CDATA[" + a + "]]></userId><userName><![CDATA[通讯甲]]>")
				&& r.contains("13800000000") && r.contains("签名" + a) && r.contains("<unitName><![CDATA[公司]]>"));
		r = c.post("/mobile/contact.do?op=findAllHrUser2", "userId", a);
		assertTrue(r, r.contains("通讯甲"));
		r = c.post("/mobile/contact.do?op=findAllHrUnit", "userId", a);
		// The unit list must include a unit whose id is "0".
		assertTrue(r, r.contains("<unitId><![CDATA[0]]>"));
		r = c.post("/mobile/contact.do?op=findAllHrPosition", "userId", a);
		assertTrue(r, r.contains("success"));
	}

	@Test
	public void groupsAndNote() throws Exception {
		String a = Phone.newUser("通讯乙", true), b = Phone.newUser("通讯丙", true);
		// outside contacts and groups have no screen in this tree: rows through the program's DAO
		PersonAddressListGroupBase og = new PersonAddressListGroupBase();
		og.setFid(UUID.randomUUID().toString());
		og.setUserId(a);
		og.setFname("客户组");
		og.setBuildDate(new Date());
		PersonAddressListBase p = new PersonAddressListBase();
		p.setFid(UUID.randomUUID().toString());
		p.setUserId(a);
		p.setFname("外部联系人");
		p.setMobilePhone("13900000000");
		PersonAddressListGroupUser ogu = new PersonAddressListGroupUser();
		ogu.setFid(UUID.randomUUID().toString());
		ogu.setGroupId(og.getFid());
		ogu.setAddressId(p.getFid());
		E3CommonDao dao = new E3CommonDao();
		dao.saveObject(og);
		dao.saveObject(p);
		dao.saveObject(ogu);
		// The colleague group belongs to a; b joins it as a member through the proxy, keyed by the
		// group's fid.
		InnerAddressListGroupBase ig = new InnerAddressListGroupBase();
		ig.setFid(UUID.randomUUID().toString());
		ig.setUserId(a);
		ig.setFname("同事组");
		ig.setFindex(1);
		InnerAddressListProxy inner = new InnerAddressListProxy();
		inner.saveOrUpdateObject(ig);
		InnerAddressListGroupUser igu = new InnerAddressListGroupUser();
		igu.setFid(UUID.randomUUID().toString());
		igu.setUserId(b);
		inner.addAddressGroupUser(ig.getFid(), Collections.singletonList(igu));

		Client c = Phone.client();
		String r = c.post("/mobile/contact.do?op=findOutGroup", "userId", a);
		assertTrue(r, r.contains("客户组"));
		r = c.post("/mobile/contact.do?op=findOutPerson", "userId", a);
		// The outside person's entry must carry its group's fid, which shows the link row was
		// followed.
		assertTrue(r, r.contains("外部联系人") && r.contains("13900000000") && r.contains(og.getFid()));
		r = c.post("/mobile/contact.do?op=findPersonalGroup", "userId", a);
		assertTrue(r, r.contains("同事组") && r.contains("<fId><![CDATA[" + b + "]]>"));
		r = c.post("/mobile/contact.do?op=findPersonalPerson", "userId", a);
		// The colleague list must give b's id followed at once by the group's id, so each member
		// is tied to its group.
		assertTrue(r, r.contains("<fId><![CDATA[" + b + "]]></fId><groupId><![CDATA[" + ig.getFid() + "]]>"));
		// The note date is sent at minute precision, and no attachment is sent with it.
		r = c.post("/mobile/contact.do?op=addNote", "userId", a, "receiverid", b, "notedate", "2030-01-02 09:00",
				"notefmemo", "下午开会");
		assertTrue(r, r.contains("success"));
		// The note is read back through ScheduleProxy with a and b as the first two arguments, and
		// exactly one note is expected.
		List<NotePaperBase> notes = new ScheduleProxy().getNoteList(a, b, null, null, null, null, null, 0, 10);
		// The date must come back at the same minute it was sent, and the note must be marked as
		// having no attachment.
		assertTrue(notes.size() == 1 && "下午开会".equals(notes.get(0).getFmemo()) && !notes.get(0).getHasAccessory()
				&& "2030-01-02 09:00".equals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(notes.get(0).getNoteDate())));
	}
}
