#!/bin/bash
# Starts the stub server (stubs/server/StubServer.java, data in stubs/data/) that stands in for the
# servers the app names. First it makes, in stubs/run/ (git-ignored): a self-signed certificate for
# the stub's HTTPS names (server.p12), a trust store holding it (truststore.p12, password changeit)
# and a hosts file that maps those names to 127.0.0.1 (hosts). A JVM reaches the stub through the
# app's own addresses with
#   -Djdk.net.hosts.file=stubs/run/hosts -Djavax.net.ssl.trustStore=stubs/run/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
# Usage: stubs/start.sh               run the server in the foreground (Ctrl-C stops it)
#        stubs/start.sh --background  start it detached (log: stubs/run/stub.log) and return once it
#                                     answers; if a stub started from this folder is already up,
#                                     return at once. Safe to call from several builds at a time.
# Stop a detached stub with: kill "$(cat stubs/run/stub.pid)"
set -euo pipefail
D=$(cd "$(dirname "$0")" && pwd)
R=$D/run
NAMES="speeddials.example raw.githubusercontent.com recommend.example"
PASS=changeit
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
BACKGROUND=false
[ "${1:-}" = --background ] && BACKGROUND=true

mkdir -p "$R"
# One caller at a time from here on; the others wait, then find the stub up.
exec 9>"$R/start.lock"
flock 9

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
our_pid() {
    local pid
    pid=$(cat "$R/stub.pid" 2>/dev/null) || return 1
    ps -o args= -p "$pid" 2>/dev/null | grep -qF "$D/server/StubServer.java" || return 1
    echo "$pid"
}

if pid=$(our_pid); then
    if answers 443 && answers 8089; then
        echo "stub already up (pid $pid)"
        exit 0
    fi
    kill "$pid" 2>/dev/null || true   # ours, but not answering
    sleep 1
fi
for port in 443 8089; do
    if answers $port; then
        echo "127.0.0.1:$port is taken by a process that is not this folder's stub; stop it first" >&2
        exit 1
    fi
done

# Certificate, trust store and hosts file, made aside and then moved in place.
T=$(mktemp -d "$R/new.XXXXXX")
kt() { keytool "$@" >"$T/keytool.log" 2>&1 || { cat "$T/keytool.log" >&2; exit 1; }; }
SAN=$(printf 'dns:%s,' $NAMES)
kt -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=${NAMES%% *}" \
    -ext "SAN=${SAN%,}" -keystore "$T/server.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS \
    -noprompt
kt -exportcert -alias stub -keystore "$T/server.p12" -storepass $PASS -rfc -file "$T/stub.pem"
kt -importcert -noprompt -alias stub -file "$T/stub.pem" -keystore "$T/truststore.p12" \
    -storetype PKCS12 -storepass $PASS
{
    echo "127.0.0.1 localhost"
    for name in $NAMES; do echo "127.0.0.1 $name"; done
} >"$T/hosts"
rm "$T/keytool.log"
mv -f "$T"/* "$R"/
rmdir "$T"

if ! $BACKGROUND; then
    echo $$ >"$R/stub.pid"
    exec 9>&-
    exec "$JAVA" "$D/server/StubServer.java" "$D/data" "$R/server.p12" $PASS
fi

setsid nohup "$JAVA" "$D/server/StubServer.java" "$D/data" "$R/server.p12" $PASS \
    </dev/null >"$R/stub.log" 2>&1 9>&- &
pid=$!
echo $pid >"$R/stub.pid"
for _ in $(seq 1 300); do
    if answers 443 && answers 8089; then
        echo "stub up (pid $pid, log $R/stub.log)"
        exit 0
    fi
    if ! kill -0 $pid 2>/dev/null; then
        echo "stub failed to start; $R/stub.log:" >&2
        tail -n 20 "$R/stub.log" >&2
        exit 1
    fi
    sleep 0.2
done
echo "stub did not answer within 60 s; see $R/stub.log" >&2
exit 1
