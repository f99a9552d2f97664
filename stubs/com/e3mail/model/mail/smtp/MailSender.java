/*
 * Stand-in for the sender of the separate mail module (not part of this source tree): sends one
 * message through JavaMail with SMTP authentication. Only reached after a dongle was read (see
 * T6Dog). A recipient may be written "name:address".
 */
package com.e3mail.model.mail.smtp;

import com.e3mail.model.mail.setting.SMTPSetting;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

	public static void sendMail(SMTPSetting setting, SendMailMessage message) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", setting.getSmtpHost());
		props.put("mail.smtp.auth", "true");
		MimeMessage mime = new MimeMessage(Session.getInstance(props));
		mime.setFrom(new InternetAddress(message.getForm()));
		for (String to : message.getTo()) {
			int i = to.lastIndexOf(':');
			InternetAddress address = i < 0 ? new InternetAddress(to)
					: new InternetAddress(to.substring(i + 1), to.substring(0, i), "UTF-8");
			mime.addRecipient(Message.RecipientType.TO, address);
		}
		mime.setSubject(message.getSubject(), "UTF-8");
		mime.setContent(message.getBody(), "text/html;charset=UTF-8");
		mime.setHeader("X-Priority", String.valueOf(message.getPriority()));
		mime.setSentDate(new Date());
		Transport.send(mime, setting.getUserName(), setting.getPwd());
	}
}
