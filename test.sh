#!/bin/bash
# Builds the project and runs every test (JDK 21+ is needed by Robolectric for Android SDK 35).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(bash .ci/jdk.sh) && export JAVA_HOME
# The database tests run against a private MariaDB server on a free loopback port (.ci/mariadb.sh),
# the mail test against an SMTP server (.ci/smtp.sh); their ports reach the tests as system properties.
db=$(mktemp -d)
SMTP_DIR=$(mktemp -d)
trap 'bash .ci/mariadb.sh stop "$db"; bash .ci/smtp.sh stop "$SMTP_DIR"; rm -rf "$SMTP_DIR"' EXIT
port=$(bash .ci/mariadb.sh start "$db")
SMTP_PORT=$(bash .ci/smtp.sh start "$SMTP_DIR") || echo "test.sh: the SMTP server did not start (python3-aiosmtpd)" >&2
mvn -B --no-transfer-progress clean verify -Dtest.mysql.port="$port" -Dsmtp.port="${SMTP_PORT:-}" -Dsmtp.dir="$SMTP_DIR" "$@"
