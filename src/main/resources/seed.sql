-- Seed data, run by com.e3.E3Seed (bin/start) after Hibernate has created the schema from the
-- mappings (table = class name, column = property name). Every statement can be run again.

-- The administrator: account and user id "admin", password "admin" (stored as its Base64, as
-- EncodeUtil stores passwords), state 1 (in use).
INSERT IGNORE INTO AccountBase (fid, userId, account, passwd, state, useMobile, useSpark)
	VALUES ('admin', 'admin', 'admin', 'YWRtaW4=', 1, 0, 0);

-- The root unit "0" (the company) that HrCache builds the unit trees from.
INSERT IGNORE INTO HrUnit (fid, fname, isDel) VALUES ('0', '公司', 0);

-- The one HR version row "1" that HrCache reads.
INSERT IGNORE INTO HrVersion (fid) VALUES ('1');
