#!/usr/bin/env bash
# Starts MariaDB (Debian's mariadb-server, no systemd) on 127.0.0.1:3306 when it is not running,
# then makes the fleetcraft database and user and loads the accounts and game data schemas. Run as root.
set -euo pipefail
cd "$(dirname "$0")"
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS fleetcraft;
  CREATE USER IF NOT EXISTS 'fleetcraft'@'localhost' IDENTIFIED BY 'fleetcraft';
  CREATE USER IF NOT EXISTS 'fleetcraft'@'127.0.0.1' IDENTIFIED BY 'fleetcraft';
  GRANT ALL ON fleetcraft.* TO 'fleetcraft'@'localhost', 'fleetcraft'@'127.0.0.1';"
mariadb fleetcraft < users.sql
mariadb fleetcraft < userdata.sql
