#!/bin/sh
# Phone stand-in: builds the project, then starts AndroidLauncher under Robolectric and follows
# one command per line from stdin: frames N, wait S, screen, tap X Y, tap TEXT, type TEXT, back,
# board, drag X1 Y1 X2 Y2, sound, quit. Storage (preferences) is kept in target/phone-storage between starts.
# Usage: ./phone.sh [fresh] [-Dname=value ...]
#   fresh                  start from empty storage (a new install)
#   -Dphone.storage=DIR    keep the storage in DIR instead
#   -Dserver.tcpPort=N, -Dserver.udpPort=N   the server stand-in's ports (default 5050, 5051)
set -e
cd "$(dirname "$0")"
# </dev/null: mvn must not read the commands meant for the phone
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/phone-classpath.txt </dev/null >&2
jvm=""
args=""
for arg in "$@"; do
    case "$arg" in
        -D*) jvm="$jvm $arg" ;;
        *) args="$args $arg" ;;
    esac
done
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED $jvm \
    -Dserver.host=127.0.0.1 \
    -cp "target/test-classes:target/classes:$(cat target/phone-classpath.txt):target/androidx-test-monitor/classes.jar" \
    phone.PhoneMain $args
