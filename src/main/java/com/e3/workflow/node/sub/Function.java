/*
 * Parses a dom4j element into a condition: its toNodeId attribute names the target node, and its
 * text is a script whose #name# placeholders exec fills from a map before
 * ScriptExecutor.execScript returns the outcome. The substitution rules in replaceScript and
 * arrIsEquals match ExFunction's. Only the element layout differs, and this class is not
 * Serializable.
 */
package com.e3.workflow.node.sub;

import com.e3.workflow.WorkflowException;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class Function {

	private String script;

	private String nodeId;

	private static final Log log = LogFactory.getLog(Function.class);

	public Function(Element functionE) {
		// attributeValue returns null when the attribute is absent, so nodeId may be null while
		// construction still succeeds.
		nodeId = functionE.attributeValue("toNodeId");
		script = functionE.getText();
		log.debug(" after script =" + script);
	}

	public String getNodeId() {
		return nodeId;
	}

	public boolean exec(Map<String, String> keyValues) throws WorkflowException {
		log.debug("exec before  script =" + script);
		// The local shadows the field, so this.script keeps its placeholders and later calls start
		// from the same template.
		String script = replaceScript(this.script, keyValues);

		log.debug("exec after  script =" + script);
		ScriptExecutor executor = new ScriptExecutor();
		boolean result = executor.execScript(script);
		log.debug(" result =" + result);
		return result;
	}

	/**
	 * 替换脚本
	 */
	private String replaceScript(String script,
			Map<String, String> keyValues) throws WorkflowException {

		String[] fields = StringUtils.substringsBetween(script,
				"#", "#");
		// 脚本中没有字段占位符
		if (fields == null) {
			return script;
		}
		for (String field : fields) {
			String fieldValue = keyValues.get(field);
			// Example: with no entry for a, #a#*2 becomes 0*2.
			fieldValue = StringUtils.isEmpty(fieldValue) ? "0" : fieldValue;
			// Only values starting with the marker take the multi-value path; the marker itself is
			// stripped before splitting.
			if (StringUtils.indexOf(fieldValue, "_special_field") == 0) {
				// 真实的字段值，分隔符为全角分号（；）
				fieldValue = StringUtils.substring(fieldValue,
						"_special_field".length());
				String[] fieldValues = StringUtils.split(fieldValue,
						"\uff1b");
				// The whole stripped value is quoted, so a trailing full-width semicolon that
				// split discarded stays in the literal.
				if (fieldValues != null && fieldValues.length == 1) {
					// 单个值，直接拼上引号即可，例如：“技术编辑”
					script = StringUtils.replace(script,
							"#" + field
									+ "#",
							"\"" + StringEscapeUtils.escapeJava(fieldValue)
									+ "\"");
				} else {
					// 多个值，取原脚本中的值，若内容相同则赋为原脚本中的值
					// 查找原始脚本中的值，判断与当前值是否相同，若相同则赋为原始值
					String[] oriFields = StringUtils.substringsBetween(script,
							"#" + field
									+ "#" + ".equals(\"",
							"\")");
					// Without a matching .equals("...") literal there is nothing to reuse, so the
					// escaped value is quoted instead.
					if (oriFields == null || oriFields.length == 0
							|| fieldValues == null || fieldValues.length == 0) {
						// 若无原脚本的字段值，直接拼上双引号，存放真实值
						script = StringUtils.replace(script,
								"#" + field
										+ "#",
								"\""
										+ StringEscapeUtils.escapeJava(fieldValue)
										+ "\"");
						continue;
					}
					String oriVaule = oriFields[0];
					String[] oriVaules = StringUtils.split(oriVaule,
							"\uff1b");
					// 循环判断值是否存在
					boolean allTrue = arrIsEquals(fieldValues, oriVaules);
					// The reused literal keeps the script's own ordering: values B；A against
					// literal A；B produce "A；B", so the substituted text equals the literal it is
					// compared with.
					if (allTrue) {
						script = StringUtils.replace(script,
								"#" + field
										+ "#",
								"\""
										+ oriVaule
										+ "\"");
					} else {
						script = StringUtils.replace(script,
								"#" + field
										+ "#",
								"\""
										+ StringEscapeUtils.escapeJava(fieldValue)
										+ "\"");
					}
				}
			} else {
				// NumberUtils.isNumber is not consulted here, so a value 5 compared with .equals
				// becomes "5" in quotes, not bare 5.
				if (script.indexOf("#" + field
						+ "#" + ".equals") >= 0) {
					script = StringUtils.replace(script,
							"#" + field
									+ "#",
							"\"" + StringEscapeUtils.escapeJava(fieldValue)
									+ "\"");
				} else {
					script = StringUtils.replace(script,
							"#" + field
									+ "#", NumberUtils.isNumber(fieldValue) ? fieldValue : "\"" + StringEscapeUtils.escapeJava(fieldValue) + "\"");
				}

			}
		}
		return script;
	}

	/**
	 * 判断数组内容是否一致
	 */
	private boolean arrIsEquals(String[] fieldValues, String[] oriVaules) {
		// Returns false on null or unequal lengths before the nested scan, which costs
		// fieldValues.length × oriVaules.length comparisons.
		if (fieldValues == null || oriVaules == null
				|| fieldValues.length != oriVaules.length) {
			return false;
		}
		boolean allTrue = true;
		for (String fv : fieldValues) {
			boolean isTrue = false;
			for (String ov : oriVaules) {
				if (StringUtils.equals(fv, ov)) {
					isTrue = true;
				}
			}
			if (!isTrue) {
				allTrue = false;
				break;
			}
		}
		return allTrue;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

}
