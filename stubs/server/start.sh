#!/usr/bin/env bash
# Starts the stand-in of the app's content server (server.py) detached on 127.0.0.1:PORT, in place of
# one this script started there before, and waits until it answers. Usage: bash stubs/server/start.sh PORT
port="${1:?usage: start.sh PORT}"
dir="$(cd "$(dirname "$0")" && pwd)"
log="/tmp/storyapp-stub-server-$port.log"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
pid="/tmp/storyapp-stub-server-$port.pid"
[ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null && for _ in $(seq 50); do up || break; sleep 0.1; done
setsid nohup python3 "$dir/server.py" "$port" </dev/null >>"$log" 2>&1 &
echo $! >"$pid"
for _ in $(seq 50); do
	up && exit 0
	sleep 0.2
done
echo "stub server did not answer on 127.0.0.1:$port; see $log" >&2
tail -n 20 "$log" >&2
exit 1
