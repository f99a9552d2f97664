/*
 * Mutable bean recording that one log, written by one user, is shared with another user: a share
 * key, the log id, the two user ids and the log date, all through plain accessors.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 工作日志共享表
 *
 */
public class WorkLogShare {
		
		/** 日志共享Id */
		private String fid;
		
		/** 日志Id */
		private String wlfid;
		
		/** 日志人员ID */
		private String wlUserId; 
		
		/** 共享人员ID */
		private String shareUserId;
		
		/** 日志提交日期 */
		private Date logDate;
		
		
		/**
		 * The same Date object is stored and returned, with no copy made.
		 */
		public Date getLogDate() {
			return logDate;
		}

		public void setLogDate(Date logDate) {
			this.logDate = logDate;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}
		
		public String getWlfid() {
			return wlfid;
		}

		public void setWlfid(String wlfid) {
			this.wlfid = wlfid;
		}

		public String getWlUserId() {
			return wlUserId;
		}

		public void setWlUserId(String wlUserId) {
			this.wlUserId = wlUserId;
		}

		public String getShareUserId() {
			return shareUserId;
		}

		public void setShareUserId(String shareUserId) {
			this.shareUserId = shareUserId;
		}

}
