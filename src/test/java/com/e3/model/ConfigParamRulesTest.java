/*
 * Checks two ConfigParamProxy rules. Looking up a type with no row gives null, and saving the same
 * param (same fid) twice leaves the last value readable. The random type keeps rows from earlier
 * runs from matching.
 */
package com.e3.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.e3.harness.WebApp;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.orm.e3.ConfigParam;

import java.util.UUID;

import org.junit.Test;

/** The config parameter rules the templates of plans, tasks and work logs rest on. */
public class ConfigParamRulesTest {

	@Test
	public void absentIsNullAndSaveUpserts() throws Exception {
		WebApp.start();
		ConfigParamProxy proxy = new ConfigParamProxy();
		String type = "t" + UUID.randomUUID().toString().substring(0, 8);
		assertNull(proxy.getConfigParamByFtype(type));
		ConfigParam param = new ConfigParam();
		param.setFid(UUID.randomUUID().toString());
		param.setfType(type);
		param.setfValue("a");
		proxy.saveParam(param);
		param.setfValue("b");
		// The second save reuses the fid and must update the row, not fail.
		proxy.saveParam(param);
		assertEquals("b", proxy.getConfigParamByFtype(type).getfValue());
	}
}
