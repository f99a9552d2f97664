/*
 * Integer codes the workflow engine compares against: workflow statuses, node phase statuses,
 * current node run statuses, task actions, answer types and node error kinds.
 * WorkflowUtils.getApprNode, for one, tests a stored node status against WORKFLOWNODE_STATUS_END,
 * which is 4.
 */
package com.e3.workflow;

/**
 * The groups reuse the same numbers, so a value such as 1 means start, finished or assign-node
 * depending on which group it is compared against.
 */
public class WorkflowConstants {


	/**
	 * 流程状态 -1已删除 0未开始（保存）1已启动 2 暂停 3 重启 4 停止 5 结束 6 需重启
	 */
	public static final int WORKFLOW_STATUS_DEL = -1, WORKFLOW_STATUS_SAVE = 0,
			WORKFLOW_STATUS_START = 1, WORKFLOW_STATUS_PAUSE = 2,
			WORKFLOW_STATUS_RESTART = 3, WORKFLOW_STATUS_STOP = 4,
			WORKFLOW_STATUS_FINISH = 5, WORKFLOW_STATUS_NEEDRESTART = 6;

	/**
	 * 流程节点状态 0未触发，1发布阶段，2预处理阶段，3监听阶段，4待结束，5总结阶段,6检查阶段，7结束流程阶段，8暂停
	 *
	 */
	public static final int WORKFLOWNODE_STATUS_NOTRECIEVE = 0,
			WORKFLOWNODE_STATUS_START = 1, WORKFLOWNODE_STATUS_EXCUTE = 2,
			WORKFLOWNODE_STATUS_LISTENING = 3, WORKFLOWNODE_STATUS_END = 4,
			WORKFLOWNODE_STATUS_FINISHED = 5, WORKFLOWNODE_STATUS_CHECK = 6,
			WORKFLOWNODE_STATUS_ENDWORKFLOW = 7,
			// 暂停
			WORKFLOWNODE_STATUS_PAUSEWORKFLOW = 8;

	/**
	 * 流程节点当前节点状态 -1未接收,0运行,1执行完毕
	 */
	public static final int NODE_STATUS_NOTRECIEVE = -1,
			NODE_STATUS_RUNNING = 0, NODE_STATUS_FINISHED = 1;

	/**
	 * 任务操作
	 */
	public static final int NODE_ACTION_RETURN = -1, NODE_ACTION_NORMAL = 0,
			NODE_ACTION_ASSIGNNODE = 1, NODE_ACTION_RETURNNODE = 2,
			NODE_ACTION_FORWARD = 3, NODE_ACTION_TRANSMISSION = 4,
			NODE_ACTION_NORMAL_NO = 5;

	/**
	 * 响应类型
	 */
	public static final int ANSWERTYPE_AUDIT = 1, ANSWERTYPE_AUTHOR = 2;

	/**
	 * 工作流节点错误定义 1，当前节点无可审核人
	 */

	public static final int NODEERROR_TYPE_NOAUDITUSER = 1;
}
