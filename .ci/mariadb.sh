#!/bin/bash
# A private MariaDB server for the database tests (Debian's mariadb-server): its own data folder,
# a free port on 127.0.0.1, database "vdcs" and user "vdcs" with password "vdcs".
#   .ci/mariadb.sh start DIR   prints the port once the server answers
#   .ci/mariadb.sh stop DIR    shuts it down and removes DIR
set -euo pipefail
dir=$(realpath -m "${2:?usage: $0 start|stop DIR}")
me=$(id -un)
case "$1" in
start)
	mkdir -p "$dir"
	mariadb-install-db --no-defaults --datadir="$dir/data" --user="$me" --auth-root-authentication-method=normal --skip-test-db >"$dir/install.log" 2>&1
	port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
	mariadbd --no-defaults --datadir="$dir/data" --user="$me" --bind-address=127.0.0.1 --port="$port" --skip-name-resolve \
		--socket="$dir/sock" --pid-file="$dir/pid" --character-set-server=utf8mb4 >"$dir/server.log" 2>&1 &
	for i in $(seq 60); do
		mariadb-admin --no-defaults -S "$dir/sock" -u root ping >/dev/null 2>&1 && break
		[ "$i" = 60 ] && { cat "$dir/server.log" >&2; exit 1; }
		sleep 0.5
	done
	mariadb --no-defaults -S "$dir/sock" -u root -e "CREATE DATABASE vdcs CHARACTER SET utf8mb4;
		CREATE USER 'vdcs'@'127.0.0.1' IDENTIFIED BY 'vdcs'; GRANT ALL ON vdcs.* TO 'vdcs'@'127.0.0.1';"
	echo "$port"
	;;
stop)
	[ -S "$dir/sock" ] && mariadb-admin --no-defaults -S "$dir/sock" -u root shutdown || true
	rm -rf "$dir"
	;;
esac
