#!/usr/bin/env bash
# Starts or stops the test Samba share smb://127.0.0.1/lis (user lisuser, password lispass) that
# the text-file tests use. Needs root and Debian's samba package. Usage: share.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
dir=/tmp/lisinventory-samba
port_open() { (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; }
case "${1:-}" in
start)
    if port_open; then echo "share.sh: 127.0.0.1:445 is already in use" >&2; exit 1; fi
    mkdir -p "$dir"/private "$dir"/lock "$dir"/state "$dir"/cache "$dir"/pid "$dir"/ncalrpc "$dir"/log "$dir"/share
    sed "s|@DIR@|$dir|g" smb.conf > "$dir/smb.conf"
    id lisuser >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin lisuser
    printf 'lispass\nlispass\n' | smbpasswd -c "$dir/smb.conf" -s -a lisuser >/dev/null
    chown lisuser "$dir/share"
    smbd -F -s "$dir/smb.conf" -l "$dir/log" </dev/null >"$dir/log/smbd.out" 2>&1 &
    echo $! > "$dir/smbd.pid"
    for _ in $(seq 1 100); do port_open && exit 0; sleep 0.1; done
    echo "share.sh: smbd did not start, see $dir/log" >&2; exit 1;;
stop)
    if [ -f "$dir/smbd.pid" ]; then kill "$(cat "$dir/smbd.pid")" || true; rm -f "$dir/smbd.pid"; fi;;
*)
    echo "usage: share.sh start|stop" >&2; exit 2;;
esac
