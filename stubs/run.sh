#!/usr/bin/env bash
# Starts one stand-in: run.sh ElasticsearchStub|MongoStub|ServicesStub [its arguments]. Build first: mvn -B install -DskipTests.
here="$(cd "$(dirname "$0")" && pwd)"
name="$1"; shift
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "com.renririx.stubs.$name" "$@"
