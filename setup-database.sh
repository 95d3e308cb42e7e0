#!/usr/bin/env bash
# Creates the database and user of the shipped settings (src/main/resources/settings.properties)
# and its tables, on the local MariaDB, as its root user.
set -euo pipefail
cd "$(dirname "$0")"
mariadb -e "CREATE DATABASE IF NOT EXISTS obvavik CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'obvavik'@'localhost' IDENTIFIED BY 'obvavik';
  CREATE USER IF NOT EXISTS 'obvavik'@'127.0.0.1' IDENTIFIED BY 'obvavik';
  GRANT ALL ON obvavik.* TO 'obvavik'@'localhost';
  GRANT ALL ON obvavik.* TO 'obvavik'@'127.0.0.1';"
mariadb obvavik < src/main/resources/schema.sql
