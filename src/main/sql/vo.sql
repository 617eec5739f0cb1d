-- Schema for Database.main: safe to load again and again.
CREATE DATABASE IF NOT EXISTS vo;

CREATE TABLE IF NOT EXISTS vo.player
  (
  id       INT AUTO_INCREMENT PRIMARY KEY,
  name     VARCHAR(64),
  access   INT,
  password VARCHAR(64)
  );

CREATE USER IF NOT EXISTS 'dbuser'@'127.0.0.1' IDENTIFIED BY 'PASSWORD';
GRANT ALL PRIVILEGES ON vo.* TO 'dbuser'@'127.0.0.1';
