#!/usr/bin/env bash
# Starts the ad stand-in (stubs/AdServer.java) and the MIDlet in MicroEmulator.
#   bash run.sh             in the emulator's window
#   bash run.sh --headless  without a window
set -euo pipefail
cd "$(dirname "$0")"
PORT=${AD_PORT:-8099}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java stubs/AdServer.java "$PORT" &
AD=$!
trap 'kill $AD 2>/dev/null' EXIT
MAIN=org.microemu.app.Main
if [ "${1:-}" = --headless ]; then
  MAIN="-Djava.awt.headless=true org.microemu.app.Headless"
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" \
  $MAIN --rms file --appclassloader system com.aldenex.Midlet --propertiesjad src/main/jad/calendar.jad
