#!/usr/bin/env bash
# Starts the app under Robolectric (stand-in for an Android device and launcher): builds, then runs
# com.beldelin.start.AppStart with the test class path. Options: --channel NAME, --receiver, --log.
set -e
cd "$(dirname "$0")/../.."
mvn -q -DskipTests process-test-classes dependency:build-classpath \
    -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.beldelin.start.AppStart "$@"
