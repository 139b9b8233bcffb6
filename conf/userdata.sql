-- Game data loaded and saved by shelby.dc.GameDBAccess (the data server): each user's
-- data bytes by user_id, the number in users.
CREATE TABLE IF NOT EXISTS user_data (
  user_id INT NOT NULL PRIMARY KEY,
  data MEDIUMBLOB NOT NULL
);
