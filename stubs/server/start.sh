#!/usr/bin/env bash
# Starts (or, with "stop", stops; stop.sh does the same) the stand-in backend server
# stubs/server/server.py on 127.0.0.1:443. On start it makes, in target/stub-server/ of the
# project: a fresh key store stub.p12 (keytool, SAN = every *.example host), stub.pem for Python's
# ssl, the hosts file mapping each host to 127.0.0.1, server.pid and server.log. A running server is stopped first.
# The JVM that runs the app then gets:
#   -Djdk.net.hosts.file=target/stub-server/hosts -Djavax.net.ssl.trustStore=target/stub-server/stub.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
set -e
cd "$(dirname "$0")/../.."
OUT=target/stub-server

stop() {
    [ -f "$OUT/server.pid" ] || return 0
    local pid
    pid=$(cat "$OUT/server.pid")
    rm -f "$OUT/server.pid"
    grep -qs server.py "/proc/$pid/cmdline" || return 0
    kill "$pid" 2>/dev/null || return 0
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || return 0; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null || true
}

case "${1:-start}" in
    stop) stop; exit 0 ;;
    start) stop ;;
    *) echo "usage: $0 [start|stop]" >&2; exit 2 ;;
esac

mkdir -p "$OUT"
HOSTS=$( { grep -rhoE 'https?://[a-z0-9.-]+\.example' src/main/java src/main/assets stubs/server/files 2>/dev/null \
             | sed -E 's#^https?://##'
           ls stubs/server/files
           printf '%s\n' attribution.example data.example h5.example cdn.example update.example \
                config.example images.game.example img.game.example; } | sort -u)

rm -f "$OUT/stub.p12"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=example \
    -ext "SAN=$(printf 'dns:%s,' $HOSTS | sed 's/,$//')" \
    -storetype PKCS12 -keystore "$OUT/stub.p12" -storepass changeit 2>/dev/null
openssl pkcs12 -in "$OUT/stub.p12" -passin pass:changeit -nodes -out "$OUT/stub.pem" 2>/dev/null
printf '127.0.0.1 %s\n' $HOSTS > "$OUT/hosts"

python3 stubs/server/server.py "$OUT" </dev/null >"$OUT/server.log" 2>&1 &
pid=$!
for _ in $(seq 100); do
    if [ -f "$OUT/server.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
        echo "stand-in server running (pid $(cat "$OUT/server.pid")), log $OUT/server.log"
        exit 0
    fi
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.1
done
echo "stand-in server did not start:" >&2
cat "$OUT/server.log" >&2
kill "$pid" 2>/dev/null || true
exit 1
