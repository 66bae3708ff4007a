#!/bin/bash
# Prints the JDK to build with: $JAVA_HOME if it is 21 or newer (Robolectric needs it for Android
# SDK 35), else the first such JDK under /usr/lib/jvm (Temurin, then Debian's openjdk).
#   JAVA_HOME=$(bash .ci/jdk.sh) mvn ...
if [ -n "${JAVA_HOME:-}" ] && "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
	echo "$JAVA_HOME" && exit 0
fi
for d in /usr/lib/jvm/temurin-2[5-9]* /usr/lib/jvm/temurin-2[1-4]* /usr/lib/jvm/java-2[1-9]-openjdk*; do
	[ -x "$d/bin/java" ] && echo "$d" && exit 0
done
echo "${JAVA_HOME:-}"
