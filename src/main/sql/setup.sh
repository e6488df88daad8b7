#!/usr/bin/env bash
# Makes the database of src/main/resources/sqlconf.properties ready on this machine: MariaDB on
# 127.0.0.1:3306 (installed from Debian's packages and started when none answers) with
# lower_case_table_names=1, the database and user ci/ci, and the schema mysql.sql loaded.
# Runs as root; root logs in to MariaDB through the socket with no password.
set -euo pipefail
cd "$(dirname "$0")"

up() { mysqladmin -h127.0.0.1 -P3306 -uroot ping >/dev/null 2>&1; }
start() {
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for i in $(seq 60); do up && return 0; sleep 1; done
	echo "MariaDB did not start" >&2; return 1
}

if ! up; then
	if [ ! -x /usr/sbin/mariadbd ]; then
		apt-get update -q
		DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
	fi
	up || start
fi

if [ "$(mysql -uroot -N -e 'select @@lower_case_table_names')" != "1" ]; then
	printf '\n[mariadbd]\nlower_case_table_names=1\n' >> /etc/mysql/my.cnf
	mysqladmin -uroot shutdown
	for i in $(seq 60); do up || break; sleep 1; done
	start
fi

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS ci DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ci'@'localhost' IDENTIFIED BY 'ci';
CREATE USER IF NOT EXISTS 'ci'@'127.0.0.1' IDENTIFIED BY 'ci';
GRANT ALL ON ci.* TO 'ci'@'localhost';
GRANT ALL ON ci.* TO 'ci'@'127.0.0.1';
SQL
mysql -h127.0.0.1 -P3306 -uci -pci ci < mysql.sql
echo "database ci ready"
