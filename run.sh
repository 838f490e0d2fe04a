#!/bin/sh
# Builds SmartXmX, starts the SMS gateway stand-in and opens the app in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
PORT=8765
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/gateway/SmsGateway.java "$PORT" stubs/gateway/accounts.txt target/messages.log &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dpim.contacts=stubs/contacts.txt \
    -cp "$(cat target/classpath.txt):target/SmartXmX.jar" org.microemu.app.Main \
    --impl org.microemu.cldc.file.FileSystem --appclasspath target/SmartXmX.jar dortavia.SmartXmX
