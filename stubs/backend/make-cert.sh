#!/usr/bin/env bash
# Stand-in for the hospital's backend, which can't be had here: makes (once) the stand-in server's certificate.
# server.p12: the server's key and self-signed certificate for the app's hosts (BackendServer loads it);
# truststore.p12: that certificate alone, the JVM's javax.net.ssl.trustStore (pom.xml argLine, tools/launch.sh).
# Password of both: standin.
set -euo pipefail
cd "$(dirname "$0")"
rm -f server.p12 truststore.p12 server.crt
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 9125 -storetype PKCS12 \
  -keystore server.p12 -storepass standin -keypass standin \
  -dname "CN=app.medical.example, O=Hospital backend stand-in" \
  -ext "SAN=dns:app.medical.example,dns:hospital-app.example" -ext "BC=ca:true"
keytool -exportcert -alias stand-in -keystore server.p12 -storepass standin -rfc -file server.crt
keytool -importcert -noprompt -alias stand-in -file server.crt -storetype PKCS12 -keystore truststore.p12 -storepass standin
rm -f server.crt
