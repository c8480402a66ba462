#!/usr/bin/env bash
# Starts the stand-in of the app's content server (server.py) detached on 127.0.0.1:PORT, in place of
# one this script started there before, and waits until it answers. Usage: bash stubs/server/start.sh PORT
# The first time, it makes the stand-in's TLS certificate for *.storyapp.example and a trust store
# with it, which the tests' JVM is given (javax.net.ssl.trustStore).
port="${1:?usage: start.sh PORT}"
dir="$(cd "$(dirname "$0")" && pwd)"
log="/tmp/storyapp-stub-server-$port.log"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
pid="/tmp/storyapp-stub-server-$port.pid"
tls="/tmp/storyapp-stub-server-$port"
if [ ! -f "$tls-trust.p12" ] || [ ! -f "$tls-key.pem" ] || [ ! -f "$tls-cert.pem" ]; then
	rm -f "$tls-trust.p12"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=storyapp.example" \
		-addext "subjectAltName=DNS:*.storyapp.example" -keyout "$tls-key.pem" -out "$tls-cert.pem" 2>>"$log" &&
	keytool -importcert -noprompt -alias stand-in -file "$tls-cert.pem" -keystore "$tls-trust.p12" \
		-storetype PKCS12 -storepass stand-in >>"$log" 2>&1 || exit 1
fi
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
