-- Accounts read and updated by shelby.cc.DBCCAccess (certify): id is the account name,
-- user_id the number handed to the client and the data server, login_time in seconds.
CREATE TABLE IF NOT EXISTS users (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  password VARCHAR(64) NOT NULL,
  user_id INT NOT NULL AUTO_INCREMENT UNIQUE,
  login_time INT NOT NULL DEFAULT 0
);
