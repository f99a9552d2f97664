/*
 * Reads T6 system messages for one T6 user with plain JDBC, using the connection of a session from
 * the "t6" DbHibernateUtil. It maps the source, title and send time of each row into a UAMessage
 * and returns them newest first, or an empty list when none match.
 */
package com.e3.model.t;

import com.e3.db.DbHibernateUtils;
import com.e3.orm.t6.UAMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * T6消息，读自T6数据库（"t6"连接）的系统消息表ufsystem.dbo.UA_Message。
 */
public class T6MessageProxy {

	/**
	 * 发给T6用户（cuser_id）的消息，最新的在前
	 */
	@SuppressWarnings("deprecation")
	public List<UAMessage> getMessages(String t6UserId) throws Exception {
		List<UAMessage> messages = new ArrayList<UAMessage>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			// Session.connection() is deprecated in Hibernate, hence the SuppressWarnings on the
			// method.
			Connection conn = session.connection();
			stmt = conn.prepareStatement("select cMsgSrc, cMsgTitle, dSend from ufsystem.dbo.UA_Message"
					+ " where cReceiver = ? order by dSend desc");
			// The user id is bound as a statement parameter rather than joined into the SQL text.
			stmt.setString(1, t6UserId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UAMessage message = new UAMessage();
				message.setcMsgSrc(rs.getString("cMsgSrc"));
				message.setcMsgTitle(rs.getString("cMsgTitle"));
				message.setdSend(rs.getTimestamp("dSend"));
				messages.add(message);
			}
			return messages;
		} finally {
			// The result set is closed first, then the statement, then the "t6" session, even when
			// the query throws.
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
	}
}
