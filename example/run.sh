#!/usr/bin/env bash
# Starts the admin server stand-in on localhost:7443, runs the example on example/site.json, and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="target/classes:$(cat target/classpath.txt)"
java -cp "$classpath" com.esri.arcgis.webgis.stub.AdminServer 7443 admin secret &
standin=$!
trap 'kill $standin' EXIT
java -cp "$classpath" example/Example.java example/site.json
