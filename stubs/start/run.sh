#!/usr/bin/env bash
# Starts the app under Robolectric (stand-in for an Android device and launcher): builds, then runs
# com.beldelin.start.AppStart with the test class path, the device programs' stand-ins (stubs/bin)
# first on PATH and the app's log in target/start.log. Options: see AppStart.
set -e
cd "$(dirname "$0")/../.."
mvn -q -DskipTests process-test-classes dependency:build-classpath \
    -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
export PATH="$PWD/stubs/bin:$PATH"
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED \
    -Drobolectric.logging=target/start.log \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.beldelin.start.AppStart "$@"
