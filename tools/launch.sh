#!/usr/bin/env bash
# Builds, then starts the app from its launcher under Robolectric (native graphics) outside surefire: prints each screen, saves screenshots.
# The application class (TestCGHApplication) starts the backend stand-in in this JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
# The backend stand-in (stubs/backend) is reached through settings: the app's hosts -> 127.0.0.1, its certificate trusted.
exec java -XX:TieredStopAtLevel=1 -XX:ReservedCodeCacheSize=512m --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.graphicsMode=NATIVE -Drobolectric.useRealSpinnerSelection=true -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -Djdk.net.hosts.file=stubs/backend/hosts -Djavax.net.ssl.trustStore=stubs/backend/truststore.p12 \
  -Djavax.net.ssl.trustStorePassword=standin -Dfile.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.pelnolia.app.LaunchApp
