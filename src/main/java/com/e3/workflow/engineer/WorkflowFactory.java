/*
 * Holds one shared registry of engineers keyed by getID, created on the first getInstance call.
 * Adding an engineer whose id is already present replaces the earlier one.
 */
package com.e3.workflow.engineer;

import java.util.HashMap;
import java.util.Map;

public class WorkflowFactory {
	private final Map<String, WorkflowEngineer> engineers = new HashMap<String, WorkflowEngineer>();
	private static WorkflowFactory factory;

	private WorkflowFactory() {

	}

	public static WorkflowFactory getInstance() {
		if (factory == null) {
			factory = new WorkflowFactory();
		}
		return factory;
	}

	public void addEngineer(WorkflowEngineer engineer) {
		this.engineers.put(engineer.getID(), engineer);
	}

	public WorkflowEngineer getEngineer(String id) {
		return this.engineers.get(id);
	}

	public WorkflowEngineer getDefaultEngineer() {
		// Prefers the e3 engineer, falls back to t6, and returns null if neither was added.
		WorkflowEngineer wfEngineer = getEngineer("e3");
		if (wfEngineer == null) {
			wfEngineer = getEngineer("t6");
		}
		return wfEngineer;
	}
}
