#!/bin/bash
# Builds the project and runs every test (JDK 21+ is needed by Robolectric for Android SDK 35).
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
	for d in /usr/lib/jvm/temurin-2[5-9]* /usr/lib/jvm/temurin-2[1-4]* /usr/lib/jvm/java-2[1-9]-openjdk*; do
		[ -x "$d/bin/java" ] && export JAVA_HOME="$d" && break
	done
fi
# The database tests run against a private MariaDB server on a free loopback port (.ci/mariadb.sh),
# the mail test against an SMTP server (.ci/smtp.sh); their ports reach the tests as system properties.
db=$(mktemp -d)
SMTP_DIR=$(mktemp -d)
trap 'bash .ci/mariadb.sh stop "$db"; bash .ci/smtp.sh stop "$SMTP_DIR"; rm -rf "$SMTP_DIR"' EXIT
port=$(bash .ci/mariadb.sh start "$db")
SMTP_PORT=$(bash .ci/smtp.sh start "$SMTP_DIR") || echo "test.sh: the SMTP server did not start (python3-aiosmtpd)" >&2
mvn -B --no-transfer-progress clean verify -Dtest.mysql.port="$port" -Dsmtp.port="${SMTP_PORT:-}" -Dsmtp.dir="$SMTP_DIR" "$@"
