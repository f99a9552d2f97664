package com.e3.model.workflow;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrRolerProxy;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfModule;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.ConvergeWorkNode;
import com.e3.workflow.node.EndNode;
import com.e3.workflow.node.ForkWorkNode;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MergerNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.OptionalNode;
import com.e3.workflow.node.ParallelNode;
import com.e3.workflow.node.ReplyNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Struts DispatchAction: each public method with this signature is an entry point picked by the
 * dispatch parameter of the action mapping.
 */
public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	/**
	 * Reads wfModuleId and wfId and writes a JSON list of work nodes whose handlers can be chosen
	 * at launch, or a plain success when there are none. Always returns null because the response
	 * is written directly, so Struts does no forward.
	 */
	public ActionForward workflowNodeUserCheck(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String moduleId = request.getParameter("wfModuleId");
		String wfId = request.getParameter("wfId");
		// 从数据库取对照XML
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		WorkflowEngineer engineer = null;
		WorkflowNode initorNode = null;
		List<String> nextNodeIds = new ArrayList<String>();
		try {
			wfModule = proxy.getWfModuleById(moduleId);
			wfInstance = proxy.getWfInstanceById(wfId);
			Document wfXmlDoc = DocumentHelper.parseText(wfModule.getWfXml());
			module.parseXml(wfXmlDoc);
			engineer = generEngineer(request);
			initorNode = engineer.getWorkflowInstance().getInitorNode();

			// Only a new or XML-less instance is rebuilt from the request and gets nextNodeIds.
			// For a stored instance the list stays empty, so the pre-node-decide branches below
			// never match.
			if (wfInstance == null
					|| StringUtils.isBlank(wfInstance.getWfxml())) {
				wfInstance = generWfInstanceFromRequest(request);
				nextNodeIds = getFirstNextNodeIds(engineer, initorNode);
			}

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			// Returns null after writing the failure, because the engineer or module may be unset
			// and the code below would dereference them.
			return null;
		}

		engineer.getWorkflowInstance().setWfInstance(wfInstance);

		// 组织生成返回BEAN组建
		String[] propertyNames = { "nodeId", "des", "alone", "userIds",
				"userNames", "rolerType" };
		// Names and types line up by index, so a new property needs an entry in both arrays.
		int[] propertyTypes = { 1, 1, 1, 1, 1, 1 };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(
				propertyNames, propertyTypes);

		// 返回链表
		List<DynaBean> beans = new ArrayList<DynaBean>();
		Map<String, DynaBean> beanMap = new HashMap<String, DynaBean>();
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance()
				.getNodes().values();
		try {
			for (WorkflowNode node : nodes) {
				// The else-if below is the exact complement of this test, so every node is handled
				// by exactly one of the two branches.
				if (wfModule.getFstatus() != Integer.parseInt("5")) {
					if (node.isActNode() && !(node instanceof InitorNode)) {
						WorkNode work = (WorkNode) node;
						if (work.getInitorDefine()) {
							Bean bean = beanWrapper.getBean("worknode");
							bean.setString("nodeId", work.getModuleNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "false");
							// beanMap is keyed by the instance node id, while the bean carries the
							// module node id. A later put for the same node replaces the earlier
							// bean.
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					}
				} else if (wfModule.getFstatus() == Integer.parseInt("5")) {
					if (node.isActNode() && !(node instanceof InitorNode)) {
						// For single nodes the checks are exclusive and tried in order: initiator
						// decides, then previous node decides, then role, then position. Single
						// nodes report alone=true; multi and optional nodes report alone=false.
						if (node instanceof SingleWorkNode) {
							SingleWorkNode work = (SingleWorkNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isPreNodeDecide()
									&& nextNodeIds.contains(node.getNodeId())) {// 前页选择
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isSelectJob()) {
								HrRolerProxy hrRolerProxy = new HrRolerProxy();
								List<HrUser> hrUsers = hrRolerProxy
										.getHrUserByRoler(work.getJobId());
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								// rolerType 1 marks a role-based list and 2 (below) a
								// position-based one.
								bean.setString("rolerType", "1");
								String userIds = "";
								String userNames = "";

								// Skips a user whose id text already occurs in the accumulated
								// string. Both strings keep a trailing comma, e.g. users 7, 9, 7
								// give "7,9,".
								for (HrUser hrUser : hrUsers) {
									if (StringUtils.indexOf(userIds, hrUser
											.getFid()) == -1) {
										userIds += hrUser.getFid() + ",";
										userNames += hrUser.getFname() + ",";
									}

								}
								bean.setString("userIds", userIds);
								bean.setString("userNames", userNames);
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isSelectPost()) {
								HrPositionProxy hrPositionProxy = new HrPositionProxy();
								List<HrUser> hrUsers = hrPositionProxy
										.getUserByPosition(work.getPostId());
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								bean.setString("rolerType", "2");
								String userIds = "";
								String userNames = "";
								for (HrUser hrUser : hrUsers) {
									if (StringUtils.indexOf(userIds, hrUser
											.getFid()) == -1) {
										userIds += hrUser.getFid() + ",";
										userNames += hrUser.getFname() + ",";
									}
								}
								bean.setString("userIds", userIds);
								bean.setString("userNames", userNames);
								beanMap.put(work.getNodeId(), bean.getEntity());
							}
						} else if (node instanceof MultiWorkNode) {
							MultiWorkNode work = (MultiWorkNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}

							// Not an else-if, so when both flags hold the second put overwrites an
							// identical bean.
							if (work.isPreNodeDecide()
									&& nextNodeIds.contains(node.getNodeId())) {// 前页选择
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}

						} else if (node instanceof OptionalNode) {
							OptionalNode work = (OptionalNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}
						}
					}
				}// if
			}// for

			// 排序
			sortNode(beanMap, beans, engineer, initorNode);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		// An empty result is answered with plain success rather than an empty JSON list.
		if (beans.size() > 0) {
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beans,
					beanWrapper));
		} else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}

	/**
	 * Collects the first single or multi work nodes after the given node and looks through any
	 * other node kinds in between. It does not go past a work node. Reaching an EndNode returns at
	 * once, dropping successors listed after it.
	 */
	private static List<String> getFirstNextNodeIds(
			WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		List<String> nextNodeIds = new ArrayList<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof SingleWorkNode
					|| flowNode instanceof MultiWorkNode) {
				nextNodeIds.add(flowNode.getNodeId());
				continue;
			} else if (flowNode instanceof EndNode) {
				return nextNodeIds;
			} else {
				nextNodeIds.addAll(getFirstNextNodeIds(engineer, flowNode));
			}
		}
		return nextNodeIds;

	}

	/**
	 * Maps the id of every reachable single or multi work node to its description. Merger nodes
	 * are skipped, and a parallel block is jumped over by resuming at its paired node. A parallel
	 * node whose pair does not resolve is ignored.
	 */
	private static Map<String, String> getAllNextNodeIds(
			WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Map<String, String> map = new HashMap<String, String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof MergerNode) {
				continue;
			}
			if (flowNode instanceof SingleWorkNode
					|| flowNode instanceof MultiWorkNode) {
				map.put(flowNode.getNodeId(), flowNode.getDes());
				map.putAll(getAllNextNodeIds(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				return map;
			} else if (flowNode instanceof ParallelNode) {
				ParallelNode parallelNode = (ParallelNode) flowNode;
				WorkflowNode mergerNode = engineer.getWorkflowInstance()
						.getNode(parallelNode.getCorrNodeId());
				if (mergerNode == null) {
					continue;
				}
				map.putAll(getAllNextNodeIds(engineer, mergerNode));
			} else {
				map.putAll(getAllNextNodeIds(engineer, flowNode));
			}
		}
		return map;

	}

	/**
	 * 遍历后续节点，为并行节点和分叉节点设置对应的汇合节点
	 */

	private static void traversalNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		// Walks from the given node. A parallel, fork or reply node is handed to its pairing
		// routine instead of being walked further here.
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode == null) {
				continue;
			}
			if (flowNode instanceof ParallelNode) {
				// 寻找的到属于自己的对应的MERGER节点
				getEndParallel(engineer, flowNode);
				continue;
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof ForkWorkNode
					|| flowNode instanceof ReplyNode) {
				// 寻找自己的关联 CONVERGE节点
				getEndForkNode(engineer, flowNode);
			} else {
				traversalNode(engineer, flowNode);
			}
		}
	}

	/**
	 * 查找分叉节点对应的ConvergeWorkNode节点，并互相设置关联
	 * 
	 * @param engineer
	 * @param node
	 * @return 对应的ConvergeWorkNode节点ID，找不到时为null
	 */

	private static String getEndForkNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		// Gathers the converge candidates of every outgoing branch. The set removes duplicates, so
		// branches that meet at one converge node leave a single entry. A nested fork or reply is
		// paired first, and its result is added even when null.
		Set<String> forkNodeIdSet = new HashSet<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ReplyNode) {
				forkNodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ParallelNode) {
				// 查找ParalleNode的关联节点
				String endParallelId = getEndParallel(engineer, flowNode);
				if (StringUtils.isBlank(endParallelId)) {
					continue;
				}
				forkNodeIdSet.addAll(getConvergeNode(engineer, engineer
						.getWorkflowInstance().getNode(endParallelId)));
			} else if (flowNode instanceof ForkWorkNode) {
				forkNodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ConvergeWorkNode) {
				forkNodeIdSet.add(flowNode.getNodeId());
			} else if (flowNode instanceof EndNode) {
				continue;
			} else {
				forkNodeIdSet.addAll(getConvergeNode(engineer, flowNode));
			}

		}

		if (forkNodeIdSet == null || forkNodeIdSet.size() == 0) {
			return null;
		} else if (forkNodeIdSet.size() == 1) {
			String convergeId = forkNodeIdSet.iterator().next();
			if (node instanceof ReplyNode) {
				ReplyNode rNode = (ReplyNode) node;
				rNode.setCorrNodeId(convergeId);
			} else if (node instanceof ForkWorkNode) {
				ForkWorkNode fNode = (ForkWorkNode) node;
				fNode.setCorrNodeId(convergeId);
			}
			ConvergeWorkNode cNode = (ConvergeWorkNode) engineer
					.getWorkflowInstance().getNode(convergeId);
			if (cNode == null) {
				return null;
			}
			cNode.setCorrNodeId(node.getNodeId());
			return convergeId;
		} else {
			// With several candidates, the first one whose predecessor chain reaches all the
			// others is chosen, i.e. the one furthest downstream. For example, if C2 follows C1,
			// C2 is picked. Which candidate is tested first follows HashSet order.
			List<String> listNodeIds = new ArrayList<String>(forkNodeIdSet);
			// 方向出线地址，包含关系
			for (int i = 0; i < listNodeIds.size(); i++) {
				if (containNodeIds(engineer, listNodeIds.get(i), listNodeIds,
						node.getNodeId())) {
					String convergeId = listNodeIds.get(i);
					if (node instanceof ReplyNode) {
						ReplyNode rNode = (ReplyNode) node;
						rNode.setCorrNodeId(convergeId);
					} else if (node instanceof ForkWorkNode) {
						ForkWorkNode fNode = (ForkWorkNode) node;
						fNode.setCorrNodeId(convergeId);
					}
					ConvergeWorkNode cNode = (ConvergeWorkNode) engineer
							.getWorkflowInstance().getNode(convergeId);
					cNode.setCorrNodeId(node.getNodeId());
					return convergeId;
				}
			}
			return null;
		}
	}

	/**
	 * 返回对应的MergerNode节点,找到一个，就退出，递归调用
	 * 
	 * @param engineer
	 * @param node
	 * @return 对应的MergerNode节点ID，找不到时为null
	 */

	private static String getEndParallel(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ForkWorkNode) {
				// 是否返回空
				String endForkId = getEndForkNode(engineer, flowNode);
				if (StringUtils.isBlank(endForkId)) {
					continue;
				}
				// A nested fork is passed over by resuming the merger search from its converge
				// node.
				nodeIdSet.addAll(getMergerNode(engineer, engineer
						.getWorkflowInstance().getNode(endForkId)));

			} else if (flowNode instanceof ParallelNode) {
				nodeIdSet.add(getEndParallel(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof MergerNode) {
				nodeIdSet.add(flowNode.getNodeId());
			} else {
				nodeIdSet.addAll(getMergerNode(engineer, flowNode));
			}

		}
		if (nodeIdSet == null || nodeIdSet.size() == 0) {
			return null;
		} else if (nodeIdSet.size() == 1) {
			String mergerId = nodeIdSet.iterator().next();
			// Every caller passes a ParallelNode, so this cast holds.
			ParallelNode pNode = (ParallelNode) node;
			pNode.setCorrNodeId(mergerId);
			MergerNode mNode = (MergerNode) engineer.getWorkflowInstance()
					.getNode(mergerId);
			mNode.setCorrNodeId(node.getNodeId());
			return mergerId;
		} else {
			List<String> listNodeIds = new ArrayList<String>(nodeIdSet);
			// 方向出线地址，包含关系
			for (int i = 0; i < listNodeIds.size(); i++) {
				if (containNodeIds(engineer, listNodeIds.get(i), listNodeIds,
						node.getNodeId())) {
					String mergerId = listNodeIds.get(i);
					ParallelNode pNode = (ParallelNode) node;
					pNode.setCorrNodeId(mergerId);
					MergerNode mNode = (MergerNode) engineer
							.getWorkflowInstance().getNode(mergerId);
					mNode.setCorrNodeId(node.getNodeId());
					return mergerId;
				}
			}
			return null;
		}

	}

	/**
	 * 从nodeId出发，是否包含listNodeIds所有的元素
	 * 
	 * @param nodeId
	 * @return
	 */

	private static boolean containNodeIds(WorkflowEngineer engineer,
			String nodeId, List<String> listNodeIds, String endNodeId) {
		// True when every other id in the list lies on a backward path from nodeId. An empty list
		// gives true.
		boolean isTrue = true;
		for (int i = 0; i < listNodeIds.size(); i++) {
			if (!StringUtils.equals(nodeId, listNodeIds.get(i))
					&& !containNodeId(engineer, nodeId, listNodeIds.get(i),
							endNodeId)) {
				isTrue = false;
				break;
			}
		}
		return isTrue;
	}

	/**
	 * 沿前驱节点递归判断nodeIdA之前是否有nodeIdB，遇到endNodeId或发起节点时停止
	 * 
	 * @param engineer
	 * @param nodeIdA
	 * @param nodeIdB
	 * @param endNodeId
	 * @return
	 */

	private static boolean containNodeId(WorkflowEngineer engineer,
			String nodeIdA, String nodeIdB, String endNodeId) {
		// Walks predecessors recursively. Null nodes, the initiator and endNodeId are skipped, so
		// the search never climbs above the opening fork or parallel node.
		List<WorkflowNode> preNodes = engineer.getWorkflowInstance()
				.getPreNodes(nodeIdA);
		boolean returnV = false;
		if (preNodes == null) {
			return returnV;
		}
		for (WorkflowNode node : preNodes) {
			if (node == null || (node instanceof InitorNode)
					|| StringUtils.equals(node.getNodeId(), endNodeId)) {
				continue;
			}
			if (StringUtils.equals(nodeIdB, node.getNodeId())) {
				returnV = true;
				break;
			}
			returnV = containNodeId(engineer, node.getNodeId(), nodeIdB,
					endNodeId);
			if (returnV) {
				break;
			}
		}
		return returnV;
	}

	/**
	 * Collects converge ids reachable from the node without passing one. Parallel blocks are
	 * crossed via their merger, and a nested fork or reply contributes its own converge id.
	 */
	private static Set<String> getConvergeNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ParallelNode) {
				String endParallelId = getEndParallel(engineer, flowNode);
				if (StringUtils.isBlank(endParallelId)) {
					continue;
				}
				nodeIdSet.addAll(getConvergeNode(engineer, engineer
						.getWorkflowInstance().getNode(endParallelId)));
			} else if (flowNode instanceof ReplyNode) {
				nodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ForkWorkNode) {
				nodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof ConvergeWorkNode) {
				nodeIdSet.add(flowNode.getNodeId());
			} else {
				nodeIdSet.addAll(getConvergeNode(engineer, flowNode));
			}
		}
		return nodeIdSet;

	}

}
