package com.e3.workflow.node.sub;

import com.e3.workflow.WorkflowException;

import org.codehaus.janino.ExpressionEvaluator;

/**
 * Evaluates the condition of a branch once its #field# placeholders are replaced: a boolean
 * expression in Java syntax, e.g. 5000 > 1000 or "a".equals("b").
 */
public class ScriptExecutor {

	public boolean execScript(String script) throws WorkflowException {
		try {
			ExpressionEvaluator evaluator = new ExpressionEvaluator();
			evaluator.setExpressionType(boolean.class);
			evaluator.cook(script);
			return Boolean.TRUE.equals(evaluator.evaluate(new Object[0]));
		} catch (Exception e) {
			throw new WorkflowException("流程条件执行错误:" + script, e);
		}
	}
}
