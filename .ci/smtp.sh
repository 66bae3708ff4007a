#!/bin/bash
# Mail server for the mail test (vdcs.util.mail.utilMailSocket): Debian's python3-aiosmtpd on
# 127.0.0.1, on a free port, with AUTH LOGIN/PLAIN without TLS for the user "vdcs", password
# "vdcs-mail" (mail is refused before AUTH). Each message received is saved to DIR as N.eml, its
# envelope recipients in an "X-Rcpt-To:" line first.
#   bash .ci/smtp.sh start DIR   prints the port (also in DIR/port)
#   bash .ci/smtp.sh stop DIR
set -euo pipefail
dir=${2:?usage: smtp.sh start|stop DIR}
case "$1" in
start)
	mkdir -p "$dir"
	rm -f "$dir/port"
	/usr/bin/python3 - "$dir" >"$dir/smtp.log" 2>&1 <<'PY' &
import pathlib, socket, sys, time
from aiosmtpd.controller import Controller
from aiosmtpd.smtp import AuthResult

out = pathlib.Path(sys.argv[1])
s = socket.socket()
s.bind(("127.0.0.1", 0))
port = s.getsockname()[1]
s.close()

class Saver:
	n = 0
	async def handle_DATA(self, server, session, envelope):
		Saver.n += 1
		rcpt = ("X-Rcpt-To: " + ", ".join(envelope.rcpt_tos) + "\r\n").encode()
		(out / ("%d.eml" % Saver.n)).write_bytes(rcpt + envelope.original_content)
		return "250 OK"

def check(server, session, envelope, mechanism, data):
	return AuthResult(success=(data.login, data.password) == (b"vdcs", b"vdcs-mail"), handled=False)

Controller(Saver(), hostname="127.0.0.1", port=port, authenticator=check,
	auth_required=True, auth_require_tls=False).start()
(out / "port").write_text(str(port))
while True:
	time.sleep(3600)
PY
	echo $! >"$dir/pid"
	for _ in $(seq 100); do
		[ -s "$dir/port" ] && cat "$dir/port" && exit 0
		kill -0 "$(cat "$dir/pid")" 2>/dev/null || break
		sleep 0.1
	done
	cat "$dir/smtp.log" >&2
	exit 1
	;;
stop)
	[ -f "$dir/pid" ] && kill "$(cat "$dir/pid")" 2>/dev/null || true
	;;
esac
