/*
 * Wraps mail queries for the mobile mail module. getMailCount asks the shared InMailProxy for four
 * counters and joins them into one string. Each list method opens a Hibernate session through
 * E3HibernateUtil, runs one InMailDao query and closes the session in finally. getInMailLitterList
 * calls both list methods with the deleted flag set and flattens received and sent entries into
 * one list of dynamic beans that share a single property layout. The proxy field is used only by
 * getMailCount.
 */
package com.e3.mobile.actions.inmail;

import com.e3.db.E3HibernateUtil;
import com.e3.model.inmail.InMailDao;
import com.e3.model.inmail.InMailProxy;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class MailProxy {
    InMailProxy proxy = new InMailProxy();

    /**
     * 获得邮件数目
     */
    public String getMailCount(String userId) {
        // The result holds four numbers in fixed positions, separated by commas: the not-read
        // in-volver count, the out-volver count, the draft count and the litter count, for example
        // "3,10,2,0". A reader must split on commas and rely on this order.
        StringBuffer sf = new StringBuffer();
        try {
            int count = proxy.getInMailNotReadInVolverCount(userId, null, null, null);
            sf.append(count);
            sf.append(",");

            int outCount = proxy.getInMailOutVolverCount(userId, null, false, false, null, null, null);
            sf.append(outCount);
            sf.append(",");

            int drofCount = proxy.getInMailDraftCount(userId, null, null, null);
            sf.append(drofCount);
            sf.append(",");

            int LitterCount = proxy.getInMailLitterCount(userId, null, null, null);
            sf.append(LitterCount);
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, so the method declares no exception. The
            // finally still closes the Hibernate session on both paths.
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
        return sf.toString();
    }

    /**
     * 获取已删除的邮件列表(收件和发件)
     */
    public List getInMailLitterList(String userId, String inMailTitle, String startDate, String endDate)
            throws Exception {
        try {
            List inMailLitterList = new ArrayList();
            // propertyNames and propertyTypes are matched by index, so a new property needs its
            // type code at the same position in the second array.
            String[] propertyNames = new String[] { "fid", "ftitle", "dateTime", "hasAccessory", "inMailType",
                    "hasRead", "content" };
            // 属性类型代码,与 propertyNames 一一对应
            int[] propertyTypes = new int[] { 1, 1, 4, 5, 1, 5, 1 };
            BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames, propertyTypes);

            // Fetches received entries with isDel true and no sender, star, tag, sort or row
            // window. Every match within the title and date filters is returned in a single call.
            List inMailInVolverList = getInMailInVolverList(userId, null, inMailTitle, true, null, null, startDate,
                    endDate, null, null, null);
            if (inMailInVolverList != null && inMailInVolverList.size() > 0) {
                for (int i = 0; i < inMailInVolverList.size(); ++i) {
                    InMailInVolver inMailInVolver = (InMailInVolver) inMailInVolverList.get(i);
                    // Each row gets its own bean from the shared wrapper, so the list never holds
                    // the same bean twice.
                    Bean inMailLitter = beanWrapper.getBean("inMailLitter");
                    inMailLitter.setString("fid", inMailInVolver.getFid());
                    inMailLitter.setString("ftitle", inMailInVolver.getInMailBase().getFtitle());
                    // Received entries use the receive date, while sent entries below use the send
                    // date. Both land in the same dateTime property.
                    inMailLitter.setDate("dateTime", inMailInVolver.getRecieveDate());
                    inMailLitter.setBoolean("hasAccessory", inMailInVolver.getInMailBase().getHasAccessory());
                    // After merging, inMailType ("inmail" or "outmail") is the only property that
                    // tells the two kinds apart.
                    inMailLitter.setString("inMailType", "inmail");
                    inMailLitter.setBoolean("hasRead", inMailInVolver.getHasRead());
                    inMailLitter.setString("content", inMailInVolver.getInMailBase().getContent());
                    inMailLitterList.add(inMailLitter);
                }
            }

            // Sent entries are appended after all received ones, so the combined list is grouped
            // by kind rather than ordered by date.
            List inMailOutVolverList = getInMailOutVolverList(userId, inMailTitle, true, null, null, startDate,
                    endDate, null, null, null);
            if (inMailOutVolverList != null && inMailOutVolverList.size() > 0) {
                for (int i = 0; i < inMailOutVolverList.size(); ++i) {
                    InMailOutVolver inMailOutVolver = (InMailOutVolver) inMailOutVolverList.get(i);
                    Bean inMailLitter = beanWrapper.getBean("inMailLitter");
                    inMailLitter.setString("fid", inMailOutVolver.getFid());
                    inMailLitter.setString("ftitle", inMailOutVolver.getInMailBase().getFtitle());
                    inMailLitter.setDate("dateTime", inMailOutVolver.getSendDate());
                    inMailLitter.setBoolean("hasAccessory", inMailOutVolver.getInMailBase().getHasAccessory());
                    inMailLitter.setString("inMailType", "outmail");
                    inMailLitter.setBoolean("hasRead", inMailOutVolver.getHasRead());
                    inMailLitter.setString("content", inMailOutVolver.getInMailBase().getContent());
                    inMailLitterList.add(inMailLitter);
                }
            }
            // When neither query matches, the result is an empty list, not null.
            return inMailLitterList;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取收箱信件列表
     */
    public List getInMailInVolverList(String userId, String sendUser, String inMailTitle, Boolean isDel,
            Boolean isStar, String tagId, String startDate, String endDate, Sort sort, Integer startRow,
            Integer maxRow) throws Exception {

        // The session is closed in finally even when the DAO throws. A caller that needs two
        // queries, such as getInMailLitterList, therefore goes through two separate get/close
        // cycles.
        Session session = E3HibernateUtil.getSession();
        try {
            InMailDao inMailDao = new InMailDao(session);
            // All filters, the sort and the startRow/maxRow window are passed to InMailDao
            // unchanged.
            List inMailInVolverList = inMailDao.getInMailInVolver(userId, sendUser, inMailTitle, isDel, isStar,
                    tagId, startDate, endDate, sort, startRow, maxRow);
            return inMailInVolverList;
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 获取发箱信件列表
     */
    public List getInMailOutVolverList(String userId, String inMailTitle, boolean isDel, Boolean isStar,
            String tagId, String startDate, String endDate, Sort sort, Integer startRow, Integer maxRow)
            throws Exception {

        // Unlike the received variant, isDel here is a primitive boolean, so this query cannot be
        // asked to leave the deleted flag unfiltered with null.
        Session session = E3HibernateUtil.getSession();
        try {
            InMailDao inMailDao = new InMailDao(session);
            List inMailOutVolverList = inMailDao.getInMailOutVolver(userId, inMailTitle, isDel, isStar, tagId,
                    startDate, endDate, sort, startRow, maxRow);
            return inMailOutVolverList;
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

}
