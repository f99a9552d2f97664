/*
 * Stores a process report row as a DynaFormRow whose content column holds the DynaForm's values as
 * a JSON object. Its wfId and tableName are copied into their own columns so that find can query
 * by them. find reads the first matching row, closes the session, then rebuilds a DynaForm from
 * the parsed JSON. saveOrUpdate loads the row by fid, overwrites table name, wfId and content, and
 * commits on the thread's session.
 */
package com.e3.dynaform.mini;

import com.e3.db.E3HibernateUtil;
import com.e3.dynaform.DynaForm;
import com.e3.orm.e3.DynaFormRow;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 流程报表行的读写：每个流程实例在每个表单上一行（DynaFormRow），以DynaForm的fid为主键，以其"wfId"字段值
 * 和tableName查找。Each method takes its own session from E3HibernateUtil and closes it in finally;
 * writes commit, or roll back and rethrow.
 */
public class MiniDynaFormHandler {

	/** 存放流程实例id的字段名 */
	public static final String WFID_FIELD = "wfId";

	/**
	 * 流程实例wfId在表单tableName上的报表行，没有时为null
	 */
	public DynaForm find(String wfId, String tableName) throws Exception {
		DynaFormRow row = null;
		Session session = E3HibernateUtil.getSession();
		try {
			Query query = session.createQuery("from DynaFormRow where wfId = :wfId and tableName = :tableName");
			query.setString("wfId", wfId);
			query.setString("tableName", tableName);
			// The query has no order by, so when several rows match, the database decides which
			// one comes first.
			query.setMaxResults(1);
			List list = query.list();
			if (list != null && list.size() > 0) {
				row = (DynaFormRow) list.get(0);
			}
		} finally {
			// closeSession also rolls back any active transaction and detaches the session from
			// the thread.
			E3HibernateUtil.closeSession();
		}
		if (row == null) {
			return null;
		}
		DynaForm dynaForm = new DynaForm();
		dynaForm.setFid(row.getFid());
		dynaForm.setTableName(row.getTableName());
		// Each JSON value becomes a string through toString, so a stored number or array comes
		// back as its text; null values stay null.
		for (Map.Entry<String, Object> entry : parseContent(row.getContent()).entrySet()) {
			Object value = entry.getValue();
			dynaForm.setString(entry.getKey(), value == null ? null : value.toString());
		}
		return dynaForm;
	}

	/**
	 * 保存报表行：fid已有时更新，否则新增
	 */
	public void saveOrUpdate(DynaForm dynaForm) throws Exception {
		// getTransactSession begins a transaction only if none is active; the finally below closes
		// the thread's session even if a caller had opened it.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			DynaFormRow row = (DynaFormRow) session.get(DynaFormRow.class, dynaForm.getFid());
			if (row == null) {
				row = new DynaFormRow();
				row.setFid(dynaForm.getFid());
			}
			row.setTableName(dynaForm.getTableName());
			row.setWfId(dynaForm.getValue(WFID_FIELD));
			// The whole value map, wfId included, is written as JSON in the map's insertion order.
			row.setContent(JSONValue.toJSONString(dynaForm.getValueMaps()));
			session.saveOrUpdate(row);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * content中的JSON对象，字段顺序不变；content为空时为空map
	 */
	private Map<String, Object> parseContent(String content) throws ParseException {
		if (content == null || content.trim().length() == 0) {
			return new LinkedHashMap<String, Object>();
		}
		// Objects are built as LinkedHashMaps so the fields keep their stored order; e.g.
		// {"wfId":"7","a":"x"} gives the keys wfId, then a.
		return (Map<String, Object>) new JSONParser().parse(content, new ContainerFactory() {
			public Map createObjectContainer() {
				return new LinkedHashMap();
			}

			public List creatArrayContainer() {
				return new LinkedList();
			}
		});
	}
}
