#!/usr/bin/env bash
# Builds, then starts the app from its launcher under Robolectric (native graphics) outside surefire: prints each screen, saves screenshots.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.pelnolia.app.LaunchApp
