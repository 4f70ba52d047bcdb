#!/usr/bin/env bash
# Starts the Spark job IntentionClassification with its own positional arguments, unchanged, on
# Java 17 and a local Spark master (SPARK_MASTER, default local[2]). Build first: mvn -B install -DskipTests.
# S3_ENDPOINT=host:port points the job's S3 client at another S3 server (such as the stand-in).
here="$(cd "$(dirname "$0")" && pwd)"
opts=(-XX:+IgnoreUnrecognizedVMOptions --add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.lang.invoke=ALL-UNNAMED
  --add-opens=java.base/java.lang.reflect=ALL-UNNAMED --add-opens=java.base/java.io=ALL-UNNAMED --add-opens=java.base/java.net=ALL-UNNAMED
  --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/java.util.concurrent=ALL-UNNAMED
  --add-opens=java.base/java.util.concurrent.atomic=ALL-UNNAMED --add-opens=java.base/jdk.internal.ref=ALL-UNNAMED
  --add-opens=java.base/sun.nio.ch=ALL-UNNAMED --add-opens=java.base/sun.nio.cs=ALL-UNNAMED --add-opens=java.base/sun.security.action=ALL-UNNAMED
  --add-opens=java.base/sun.util.calendar=ALL-UNNAMED --add-opens=java.security.jgss/sun.security.krb5=ALL-UNNAMED
  -Djdk.reflect.useDirectMethodHandle=false "-Dspark.master=${SPARK_MASTER:-local[2]}")
if [ -n "${S3_ENDPOINT:-}" ]; then
  regions="$(mktemp)"
  echo "<XmlResponse><Regions><Region><Name>ap-southeast-1</Name><Domain>amazonaws.com</Domain><Endpoint><ServiceName>s3</ServiceName><Http>true</Http><Https>true</Https><Hostname>$S3_ENDPOINT</Hostname></Endpoint></Region></Regions></XmlResponse>" > "$regions"
  opts+=("-Dcom.amazonaws.regions.RegionUtils.fileOverride=$regions" -Dcom.amazonaws.sdk.disableCertChecking=true)
fi
exec java "${opts[@]}" -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" com.renririx.sherlock.IntentionClassification "$@"
