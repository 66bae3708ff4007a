#!/bin/bash
# Builds the project and runs every test (JDK 21+ is needed by Robolectric for Android SDK 35).
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
	for d in /usr/lib/jvm/temurin-2[5-9]* /usr/lib/jvm/temurin-2[1-4]* /usr/lib/jvm/java-2[1-9]-openjdk*; do
		[ -x "$d/bin/java" ] && export JAVA_HOME="$d" && break
	done
fi
# the mail test's SMTP server (.ci/smtp.sh); its port reaches the tests as smtp.port, none fails that test
SMTP_DIR=$(mktemp -d)
SMTP_PORT=$(bash .ci/smtp.sh start "$SMTP_DIR") || echo "test.sh: the SMTP server did not start (python3-aiosmtpd)" >&2
trap 'bash .ci/smtp.sh stop "$SMTP_DIR"; rm -rf "$SMTP_DIR"' EXIT
mvn -B --no-transfer-progress clean verify -Dsmtp.port="${SMTP_PORT:-}" -Dsmtp.dir="$SMTP_DIR" "$@"
