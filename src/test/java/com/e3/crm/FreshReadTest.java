package com.e3.crm;

import static com.e3.crm.CrmData.*;
import static org.junit.Assert.assertEquals;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** A record saved is seen by every following read, also by requests on threads and connections that read before. */
public class FreshReadTest {

	@Test
	public void aContactJustMadeIsFoundByEveryParallelView() throws Exception {
		final Client c = WebApp.logon("admin", "admin");
		String cid = customer(unique("客户")), name = unique("王五");
		final String fid = hidden(c.get("/linkman.do?op=toNewLinkMan&customerId=" + cid), "fid");
		// reads before the save: a view that finds nothing, and a page whose read leaves its session open
		assertEquals(0, found(fid, name, "/worklog.do?op=toWorkLog"));
		assertEquals(cid, c.post("/linkman.do?op=addLinkMan", "fid", fid, "customerId", cid, "name", name));
		assertEquals(60, found(fid, name, null));
	}

	/** Views of the contact, 60 in parallel (each followed by the other page, if given): how many show its name. */
	private static int found(final String fid, final String name, final String other) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(20);
		List<Future<Boolean>> views = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 60; i++) {
			views.add(pool.submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					Client own = WebApp.logon("admin", "admin");
					boolean seen = own.get("/linkman.do?op=viewLinkMan&fid=" + fid).contains(name);
					if (other != null) {
						own.get(other);
					}
					return seen;
				}
			}));
		}
		int n = 0;
		for (Future<Boolean> v : views) {
			n += v.get() ? 1 : 0;
		}
		pool.shutdown();
		return n;
	}
}
